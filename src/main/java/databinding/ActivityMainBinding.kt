package databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.meldatro.apps.fingerpicker.R
import com.meldatro.apps.fingerpicker.view.FingerPickerView

/** The views of R.layout.activity_main, as view binding would generate them. */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    val mainLayout: LinearLayout = root
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val menuType: TextInputLayout = root.findViewById(R.id.menuType)
    val selectType: TextInputLayout = root.findViewById(R.id.selectType)
    val teamCount: TextInputLayout = root.findViewById(R.id.teamCount)
    val shootingPointerView: FingerPickerView = root.findViewById(R.id.shootingPointerView)
    val pointerCountLabel: TextView = root.findViewById(R.id.pointerCountLabel)
    val pointerCountResult: TextView = root.findViewById(R.id.pointerCountResult)
    val touchResultStartBlank: View = root.findViewById(R.id.touchResultStartBlank)
    val timeProgress: ProgressBar = root.findViewById(R.id.timeProgress)
    val removeAdsBtn: Button = root.findViewById(R.id.removeAdsBtn)
    val adViewContainer: FrameLayout = root.findViewById(R.id.adViewContainer)

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityMainBinding(view as LinearLayout)
    }
}
