package com.meldatro.apps.fingerpicker.ui.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.meldatro.apps.fingerpicker.R
import common.utils.CommonUtils

/**
 * The push notification switch, stored as NOTIFICATION_IS_ENABLE (1 on, 0 off). Leaving after a
 * change returns RESULT_CODE_CHANGED, so the main screen restarts.
 */
class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val enabled = CommonUtils.getInt(this, KEY_NOTIFICATION, 1) == 1
        setContentView(SwitchCompat(this).apply {
            id = R.id.notificationSwitch
            setText(R.string.push_notifications)
            isChecked = enabled
            setOnCheckedChangeListener { _, isChecked ->
                CommonUtils.putInt(this@SettingActivity, KEY_NOTIFICATION, if (isChecked) 1 else 0)
                setResult(if (isChecked == enabled) RESULT_CANCELED else RESULT_CODE_CHANGED)
            }
        })
    }

    companion object {
        const val KEY_NOTIFICATION = "NOTIFICATION_IS_ENABLE"
        const val RESULT_CODE_CHANGED = 5
    }
}
