/*
 * Shows three settings checkboxes, for speed-alarm voice, places-alarm voice and prayer-time push
 * notifications. initializeViews loads each stored flag into its checkbox. setListener then
 * attaches listeners that write every change straight back to Preferences, with no separate save
 * step.
 */
package com.pelnetro

import android.os.Bundle
import android.view.Gravity
import com.pelnetro.databinding.ActivitySettingsBinding
import com.pelnetro.util.Preferences

class SettingsActivity : BaseActivity(R.string.settings, true, true, false,
    false, false, true) {

    lateinit var binding: ActivitySettingsBinding
    override fun doOnCreate(savedInstanceState: Bundle?) {
        binding = putContentView(R.layout.activity_settings) as ActivitySettingsBinding
        setTitleGravity(Gravity.START)
        // Runs before setListener, so loading the stored values into the checkboxes does not fire
        // the listeners and rewrite the same values.
        initializeViews()
        setListener()
    }

    override fun initializeViews() {
        binding.checkboxEnableSpeedAlarmsSettingsActivity.isChecked = Preferences.getInstance().getSpeedAlarmsVoice()
        binding.checkboxEnablePlacesAlarmsSettingsActivity.isChecked = Preferences.getInstance().getPlacesAlarmsVoice()
        binding.checkboxEnableNotificationsSettingsActivity.isChecked = Preferences.getInstance().getPrayerTimesPush()
    }

    override fun setListener() {
        // Each toggle is persisted the moment it changes.
        binding.checkboxEnableSpeedAlarmsSettingsActivity.setOnCheckedChangeListener { compoundButton, isChecked ->
            Preferences.getInstance().saveSpeedAlarmsVoice(isChecked)
        }
        binding.checkboxEnablePlacesAlarmsSettingsActivity.setOnCheckedChangeListener { compoundButton, isChecked ->
            Preferences.getInstance().savePlacesAlarmsVoice(isChecked)
        }
        binding.checkboxEnableNotificationsSettingsActivity.setOnCheckedChangeListener { compoundButton, isChecked ->
            Preferences.getInstance().savePrayerTimesPush(isChecked)
        }
    }
}
