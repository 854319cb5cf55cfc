package common.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's values kept in its shared preferences. */
object CommonUtils {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean) =
        prefs(context).getBoolean(key, defaultValue)

    fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    fun getInt(context: Context, key: String, defaultValue: Int) = prefs(context).getInt(key, defaultValue)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getString(context: Context, key: String): String = prefs(context).getString(key, null) ?: ""

    fun putString(context: Context, key: String, value: String) =
        prefs(context).edit().putString(key, value).apply()
}
