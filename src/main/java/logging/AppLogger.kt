package logging

import android.util.Log

object AppLogger {
    fun log(message: String) {
        Log.d(Logger.TAG, message)
    }
}
