package common.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import androidx.core.graphics.ColorUtils

object UiUtils {
    fun vibrate(context: Context, milliseconds: Long) {
        context.getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun toPixels(context: Context, dp: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** True for a resolved colour on which white text reads better than black. */
    fun isDarkColor(color: Int) = ColorUtils.calculateLuminance(color) < 0.5
}
