package logging

import android.util.Log

object Logger {
    const val TAG = "FingerPicker"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
