package com.meldatro.apps.fingerpicker

import android.graphics.Color
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.animation.Transformation
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldatro.apps.fingerpicker.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerRoundTest : AppTest() {
    private val activity: MainActivity = startFromLauncher().get()
    private val binding = activity.binding
    private val picker = binding.shootingPointerView

    @Test
    fun modeDropdownShowsItsCountDropdownAndSetsTheType() {
        val shown = { listOf(binding.selectType.visibility, binding.teamCount.visibility) }
        choose(binding.menuType, 1)
        assertEquals(1, picker.type)
        assertEquals(listOf(View.GONE, View.VISIBLE), shown())
        choose(binding.menuType, 2)
        assertEquals(2, picker.type)
        assertEquals(listOf(View.GONE, View.GONE), shown())
        choose(binding.menuType, 0)
        assertEquals(0, picker.type)
        assertEquals(listOf(View.VISIBLE, View.GONE), shown())
    }

    @Test
    fun countAndTeamDropdownsSetTheirNumbers() {
        choose(binding.selectType, 2)
        choose(binding.teamCount, 1)
        assertEquals(3, picker.select)
        assertEquals(3, picker.team)
    }

    @Test
    fun pickModeKeepsOneTouchedCircleThenReportsTheResult() {
        val points = putFingers(picker, 3)
        waitMillis(2000)
        val picked = Drawing(picker).circles.single().first
        assertTrue(picked in points)

        waitMillis(2000)
        assertEquals(0, Drawing(picker).circles.size)
        assertEquals(View.VISIBLE, binding.pointerCountLabel.visibility)
        assertEquals(View.VISIBLE, binding.pointerCountResult.visibility)
        assertEquals(View.GONE, binding.timeProgress.visibility)
    }

    @Test
    fun haloStopsPulsingOnceNoCircleIsLeft() {
        val pulsing = { shadowOf(picker).clearWasInvalidated(); waitMillis(100); shadowOf(picker).wasInvalidated() }
        val points = putFingers(picker, 2)
        touch(picker, MotionEvent.ACTION_POINTER_UP, points)
        touch(picker, MotionEvent.ACTION_UP, points.take(1))
        assertFalse("after the last finger lifts", pulsing())
        putFingers(picker, 3)
        waitMillis(4000)
        assertFalse("after the result", pulsing())
    }

    @Test
    fun cancelledGestureRemovesEveryCircle() {
        val points = putFingers(picker, 3)
        touch(picker, MotionEvent.ACTION_CANCEL, points)
        assertEquals(0, Drawing(picker).circles.size)
    }

    @Test
    fun teamModeDealsTwoColoursRoundRobin() {
        choose(binding.menuType, 1)
        putFingers(picker, 5)
        waitMillis(2000)
        val sizes = Drawing(picker).circles.groupingBy { it.second.color }.eachCount().values.sorted()
        assertEquals(listOf(2, 3), sizes)
    }

    @Test
    fun numberModeNumbersEveryCircleOnceInAReadableColour() {
        choose(binding.menuType, 2)
        putFingers(picker, 20)
        waitMillis(2000)
        val drawing = Drawing(picker)
        assertEquals((1..20).map { "$it" }, drawing.texts.map { it.first }.sortedBy { it.toInt() })
        val textColourOn = { colour: Int ->
            val circle = drawing.circles.single { it.second.color == ContextCompat.getColor(activity, colour) }
            drawing.texts.single { it.second == circle.first.x }.third.color
        }
        assertEquals(Color.BLACK, textColourOn(R.color.category_yellow))
        assertEquals(Color.WHITE, textColourOn(R.color.category_indigo))
    }

    @Test
    fun tooFewFingersShowTheMessageAndVibrate() {
        choose(binding.selectType, 1)
        putFingers(picker, 2)
        waitMillis(1000)
        val message = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.campersPlz), message.text.toString())
        assertEquals(10, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        waitMillis(3000)
        assertEquals(2, Drawing(picker).circles.size)
    }

    @Test
    fun countdownBarFillsPastTheThresholdAndResetsWhenAFingerLifts() {
        val points = putFingers(picker, 2)
        assertEquals(View.GONE, binding.touchResultStartBlank.visibility)
        assertEquals(View.VISIBLE, binding.timeProgress.visibility)
        waitMillis(100)
        val animation = binding.timeProgress.animation
        animation.getTransformation(animation.startTime + 1000, Transformation())
        assertEquals(50, binding.timeProgress.progress)
        animation.getTransformation(animation.startTime + 2000, Transformation())
        assertEquals(100, binding.timeProgress.progress)

        touch(picker, MotionEvent.ACTION_POINTER_UP, points)
        assertEquals(View.VISIBLE, binding.touchResultStartBlank.visibility)
        assertEquals(View.GONE, binding.timeProgress.visibility)
    }

    @Test
    fun countdownStartsOnlyPastEachModesThreshold() {
        for ((type, needed) in listOf(0 to 3, 1 to 3, 2 to 2)) {
            val main = startFromLauncher().get().binding
            choose(main.menuType, type)
            choose(main.selectType, 1)
            val points = putFingers(main.shootingPointerView, needed - 1)
            assertEquals("type $type", View.GONE, main.timeProgress.visibility)
            touch(main.shootingPointerView, MotionEvent.ACTION_POINTER_DOWN, points + points.last())
            assertEquals("type $type", View.VISIBLE, main.timeProgress.visibility)
        }
    }
}
