package handler

import android.os.SystemClock

/** Back leaves the screen only when pressed twice within two seconds. */
object BackPressHandler {
    private const val EXIT_INTERVAL_MS = 2000L
    private var firstPressTime = 0L

    /** True while the press is consumed; false for the second press, so back goes on. */
    fun handleBackPressed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (firstPressTime != 0L && now - firstPressTime < EXIT_INTERVAL_MS) {
            firstPressTime = 0L
            return false
        }
        firstPressTime = now
        return true
    }
}
