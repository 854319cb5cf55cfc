package startup

import android.Manifest
import android.app.Activity
import android.os.Build
import com.meldatro.apps.fingerpicker.R
import common.utils.CommonUtils

/** What the main screen needs before it works. Firebase starts from its provider in the manifest. */
object AppInitializer {
    fun initialize(activity: Activity) {
        CommonUtils.putString(
            activity,
            "admob_interstitial_ad_unitId",
            activity.getString(R.string.admob_interstitial_ad_unit_id),
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }
}
