/*
 * Defines a JobDispatcher job that does no work: starting reports nothing still running, and
 * stopping asks for no retry.
 */
package com.pelnetro.fcm

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class MyJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {

        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
