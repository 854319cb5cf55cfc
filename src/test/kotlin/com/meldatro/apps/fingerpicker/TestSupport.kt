/*
 * Shared base for the app's Robolectric tests. startFromLauncher replays app start through the
 * manifest's launcher intent, so the splash screen's own route to MainActivity is used. waitMillis
 * advances the main looper in 10 ms steps and drops any remainder, so 2505 waits 2500 ms. touch
 * and putFingers build multi-finger MotionEvents. Drawing is a Canvas that records what a view
 * draws into it.
 */
package com.meldatro.apps.fingerpicker

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.meldatro.apps.fingerpicker.ui.main.MainActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Starts the app as the launcher does and touches the screen as fingers would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** The manifest's launcher activity, then the MainActivity that it starts. */
    fun startFromLauncher(): ActivityController<MainActivity> {
        // Frames run only as the test advances the clock, so animations do not move it on by themselves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // Fails the test at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // visible() lets the MainActivity views be drawn and touched by the tests.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().visible()
    }

    /**
     * Calls the dropdown's item listener as a tap on row position would; parent and view are null.
     * The edit text must be an AutoCompleteTextView, or the cast throws.
     */
    fun choose(dropdown: TextInputLayout, position: Int) =
        (dropdown.editText as AutoCompleteTextView).onItemClickListener.onItemClick(null, null, position, 0)

    /** Lets the clock run in small steps, so that tasks which repost themselves keep their delays. */
    fun waitMillis(millis: Long) = repeat((millis / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

    /** Sends [action] for fingers 0 until points.size at [points]; pointer actions concern the last one. */
    fun touch(view: View, action: Int, points: List<PointF>) {
        // Pointer ids equal their index, so finger n keeps id n across the events of one gesture.
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].x; y = points[it].y } }
        // Packs the index of the last finger into the action. For example, ACTION_POINTER_DOWN
        // with 3 points gives 5 or (2 shl 8) = 517; ACTION_DOWN with one point stays unchanged.
        val indexed = action or ((points.size - 1) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, indexed, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Puts [count] fingers down one after another and returns where they are. */
    fun putFingers(view: View, count: Int): List<PointF> {
        // Fingers sit 40 px apart in x and 30 px apart in y, so the third one is at (130, 130).
        val points = List(count) { PointF(50f + 40f * it, 100f + 30f * it) }
        // Each event carries every finger down so far. With count 3 this sends DOWN with 1 point,
        // then POINTER_DOWN with 2 and then with 3.
        for (n in 1..count) touch(view, if (n == 1) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_POINTER_DOWN, points.take(n))
        return points
    }
}

/** What [view] draws: its solid circles (halos left out) and its texts, each with a copy of its paint. */
class Drawing(view: View) : Canvas() {
    /**
     * Paints are copied because the view may reuse and change one paint object for later shapes.
     */
    val circles = mutableListOf<Pair<PointF, Paint>>()
    val texts = mutableListOf<Triple<String, Float, Paint>>()

    /**
     * Stays below the list initializers, because draw calls the overrides, which need both lists
     * to exist already.
     */
    init {
        view.draw(this)
    }

    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
        // Only fully opaque paints count, so shapes drawn with lower alpha, such as halos, are
        // skipped.
        if (paint.alpha == 255) circles += PointF(cx, cy) to Paint(paint)
    }

    /**
     * Only this String overload is recorded, keeping the x position but not y.
     */
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += Triple(text, x, Paint(paint))
    }
}
