package com.meldatro.apps.fingerpicker

import android.app.Activity
import android.graphics.Canvas
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.firebase.FirebaseApp
import com.meldatro.apps.fingerpicker.ui.main.MainActivity
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas

/** Starts the app as the launcher does and clears Firebase's static registry after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    /** The manifest's launcher activity, then the MainActivity that it starts. */
    fun startFromLauncher(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().visible()
    }

    /** Sends [action] for fingers 0 until points.size at [points]; pointer actions concern the last one. */
    fun touch(view: View, action: Int, points: List<PointF>) {
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].x; y = points[it].y } }
        val indexed = action or ((points.size - 1) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, indexed, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Puts [count] fingers down one after another and returns where they are. */
    fun putFingers(view: View, count: Int): List<PointF> {
        val points = List(count) { PointF(50f + 40f * it, 100f + 30f * it) }
        for (n in 1..count) touch(view, if (n == 1) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_POINTER_DOWN, points.take(n))
        return points
    }

    /** What the view draws, recorded by Robolectric's legacy canvas. */
    fun drawn(view: View): ShadowCanvas = Canvas().also { view.draw(it) }.let { Shadow.extract(it) }
}
