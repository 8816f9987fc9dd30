// Stand-in for Firebase JobDispatcher's JobParameters (the scheduler is not available here): identifies a job by tag.
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;

    public JobParameters(String tag) { this.tag = tag; }

    public String getTag() { return tag; }
}
