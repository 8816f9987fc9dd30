/*
 * Holds the three settings switches for speed alarms, places alarms and notifications. The
 * checkbox-named fields are Switch widgets, each found by id at construction.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.Switch
import com.pelnetro.R

class ActivitySettingsBinding(root: View) : BaseBinding(root) {
    val checkboxEnableSpeedAlarmsSettingsActivity = root.findViewById<Switch>(R.id.checkboxEnableSpeedAlarmsSettingsActivity)!!
    val checkboxEnablePlacesAlarmsSettingsActivity = root.findViewById<Switch>(R.id.checkboxEnablePlacesAlarmsSettingsActivity)!!
    val checkboxEnableNotificationsSettingsActivity = root.findViewById<Switch>(R.id.checkboxEnableNotificationsSettingsActivity)!!
}
