/*
 * Robolectric tests of the main screen's trip to settings and of its back button. Each test gets a
 * MainActivity that was reached through the splash screen. visitSettings clicks the toolbar
 * button, then builds SettingActivity from the intent that click started. It flips the
 * notification switch, presses back and hands the result code back to main. The tests then check
 * that code, the stored notification flag, whether the splash screen is started next and whether
 * main finishes.
 */
package com.meldatro.apps.fingerpicker

import android.app.Activity
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.meldatro.apps.fingerpicker.ui.main.MainActivity
import com.meldatro.apps.fingerpicker.ui.setting.SettingActivity
import com.meldatro.apps.fingerpicker.ui.splash.SplashActivity
import common.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own freshly launched
     * main screen.
     */
    private val main: MainActivity = startFromLauncher().get()

    /** Opens settings from the toolbar, toggles the switch [toggles] times and goes back. */
    private fun visitSettings(toggles: Int): Int {
        val toolbar = main.binding.toolbar
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is Button }.performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so later checks in a test
        // see only activities started after this point.
        val request = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingActivity::class.java, request).setup().get()
        repeat(toggles) { settings.findViewById<SwitchCompat>(R.id.notificationSwitch).performClick() }
        settings.onBackPressed()
        // Delivers the settings result to main as the system would, which is what lets main react
        // to it.
        shadowOf(main).receiveResult(request, shadowOf(settings).resultCode, null)
        return shadowOf(settings).resultCode
    }

    @Test
    fun turningNotificationsOffRestartsFromTheSplash() {
        // One flip from the default on state turns notifications off, and settings answers with
        // result code 5.
        assertEquals(5, visitSettings(1))
        // The default of 1 makes a missing key read as enabled, so 0 proves that settings stored
        // the off state.
        assertEquals(0, CommonUtils.getInt(main, "NOTIFICATION_IS_ENABLE", 1))
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun leavingWithoutAChangeKeepsTheMainScreen() {
        // Two flips bring the switch back to where it was, so settings reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, visitSettings(2))
        assertEquals(1, CommonUtils.getInt(main, "NOTIFICATION_IS_ENABLE", 1))
        assertNotEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertFalse(main.isFinishing)
    }

    @Test
    fun backLeavesOnlyWhenPressedTwiceQuickly() {
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // Waits past the interval between presses, so the next press counts as a first press
        // again.
        waitMillis(2500)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
