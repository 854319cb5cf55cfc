/*
 * Shows a colored circle with a pulsing halo under each finger on the screen and, once the fingers
 * stay down long enough, picks a random result for them. onTouchEvent adds, moves and removes
 * PointerCircle entries in pointList, starts the halo animation, and (re)starts a countdown
 * runnable on the main-looper handler. Lifting a finger while no result is shown stops that
 * countdown. When the countdown finishes, the runnable rewrites pointList for the current type,
 * sets result, and two seconds later clears everything and sends {"result": true} through
 * dataCallbackEvent. While result is true, touches leave the list unchanged and no per-touch data
 * is reported.
 */
package com.meldatro.apps.fingerpicker.view

import android.annotation.SuppressLint
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import callback.DataCallback
import com.meldatro.apps.fingerpicker.R
import com.google.android.material.snackbar.Snackbar
import common.utils.UiUtils
import databinding.FingerPickerBinding
import logging.AppLogger
import model.PointerCircle

class FingerPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {
    // 콜백 핸들러
    var dataCallbackEvent: DataCallback? = null

    /**
     * Mode switch read by the runnable and onDraw: 0 keeps `select` random fingers, 1 splits
     * fingers into `team` colors, 2 gives each finger a shuffled number.
     */
    var type = 0
    var binding: FingerPickerBinding? = null
        private set

    /**
     * Key that ties the PropertyValuesHolder to the value read back in the update listener.
     */
    val PROPERTY_SCALE = "PROPERTY_SCALE"

    // 애니메이션되는 반지름
    private var animatedScale = 0f
    /**
     * Only one animator is kept; startScaleAnimation cancels the previous one before replacing it.
     */
    private var scaleAnimator: ValueAnimator? = null

    // 위치들
    private var pointList: MutableList<PointerCircle>? = null

    // Pointer 색상
    private var fillPaint: Paint? = null
    private var haloPaint: Paint? = null
    private var textPaint: Paint? = null
    /**
     * True from the moment a result is drawn until the delayed reset two seconds later; touch
     * handling skips list changes while it is set.
     */
    var result = false

    /**
     * 최소 필요 인원
     */
    var select: Int = 1
    /**
     * Number of team colors cycled in type 1, and the finger count that must be exceeded before a
     * type 1 pick runs.
     */
    var team: Int = 2


    /**
     * Color resource palette; it is reshuffled on each first finger down, so colors change from
     * round to round.
     */
    private var baseColors = listOf(
        R.color.category_blue,
        R.color.category_deep_purple,
        R.color.category_indigo,
        R.color.category_light_blue,
        R.color.category_cyan,
        R.color.category_teal,
        R.color.category_green,
        R.color.category_light_green,
        R.color.category_lime,
        R.color.category_yellow,
        R.color.category_amber,
        R.color.category_orange,
        R.color.category_deep_orange,
        R.color.category_red,
        R.color.category_pink,
        R.color.category_purple,
        R.color.category_brown,
        R.color.category_grey,
        R.color.category_blue_grey,
        R.color.category_g_09,
    )
    /**
     * Working copy of the palette, indexed by pointer id on touch down and by team index in type
     * 1.
     */
    var randomColorsValue = baseColors.toMutableList()

    // 포인터 원 반지름
    private val circleRadius = 210f

    //랜덤 시작 시간(ms)
    var fingerPickerRandomTime: Long = 1000
    /**
     * Handler that runs the countdown; touch handling removes and reposts the runnable on it to
     * restart or stop the count.
     */
    val fingerPickerHandler = Handler(Looper.getMainLooper())

    //랜덤 번경 핸들러
    private var fingerPickerRunnable: Runnable = object : Runnable {
        @SuppressLint("MissingPermission")
        override fun run() {
            // The guard is checked on every tick: type 0 needs more fingers than select, type 1
            // more than team, type 2 at least two. On failure the runnable is not reposted, so
            // counting waits for the next touch.
            val pointSize = pointList?.size ?: 0
            if (result.not() && (
                        (type == 0/*사다리*/&&pointSize <= select)
                                || (type==1/*팀전*/&&pointSize <= team)
                                || (type==2/*번호표*/&& pointSize == 1))) {
                Snackbar.make(
                    this@FingerPickerView,
                    context.getString(R.string.campersPlz),
                    Snackbar.LENGTH_SHORT,
                ).show()
                UiUtils.vibrate(context,10L)
                return
            }


            // Each tick adds fingerPickerDelay (1000). Starting from the initial 1000, the pick
            // happens on the second tick. After a reset to 0 it happens on the third tick, three
            // seconds after the last down.
            if (fingerPickerRandomTime == 2000L) {
                UiUtils.vibrate(context,10L)
                fingerPickerRandomTime = 0
                if(type == 0){
                    //사다리
                    val shuffleFingerList = pointList?.shuffled()?.toMutableList()
                    // shuffled() returned a separate list, so clearing pointList here leaves the
                    // shuffled copy intact. The guard above ensures it holds more than select
                    // entries for the loop below.
                    pointList?.clear()

                    repeat(select){
                        val clone = shuffleFingerList?.get(it)?.clone()!!
                        pointList?.add(clone)
                    }
                }else if(type == 1){
                    //팀전
                    val shuffleFingerList = pointList?.shuffled()?.toMutableList()
                    // Colors are assigned cyclically by team index. For example, team = 2 and five
                    // fingers give palette indices 0, 1, 0, 1, 0.
                    pointList?.clear()
                    var inc = 0
                    repeat(shuffleFingerList?.size ?: 0){
                        shuffleFingerList?.get(it)?.clone()!!.let {
                            it.color = randomColorsValue[inc]
                            inc++
                            pointList?.add(it)
                            if(inc == team)
                                inc = 0

                        }

                    }


                }else if(type == 2){
                    //번호표
                    val numberList = mutableListOf<Int>()
                    // Builds 1..n and assigns a permutation in place. For example, three fingers
                    // receive some order of 1, 2 and 3.
                    repeat(pointList?.size?:0){
                        numberList.add(it + 1)
                    }

                    val shuffledNumberList = numberList.shuffled().toMutableList()

                    repeat(pointList?.size?:0){
                        pointList?.get(it)?.number = shuffledNumberList[it]
                    }

                }
                result = true
                invalidate()

                // Keeps the result on screen for two seconds, then clears the circles, stops the
                // halo and countdown, resets the state and reports completion.
                Handler(Looper.getMainLooper()).postDelayed({
                    pointList?.clear()
                    scaleAnimator?.cancel()
                    fingerPickerHandler.removeCallbacks(this)
                    fingerPickerRandomTime = 0
                    result = false
                    invalidate()
                    val rtnData = HashMap<String, Any>()
                    rtnData["result"] = true
                    dataCallbackEvent?.onData(rtnData)
                }, 2000)
            } else {
                // Not finished yet: count one more step and schedule the next tick.
                fingerPickerRandomTime += fingerPickerDelay
                fingerPickerHandler.postDelayed(this, fingerPickerDelay)
            }
        }
    }

    init {
        initPaints()

    }

    private fun initPaints() {
        AppLogger.log("initView")

        // Created here so pointList exists before the first touch event.
        pointList = ArrayList()

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint!!.color = Color.BLUE
        fillPaint?.style = Paint.Style.FILL_AND_STROKE

        haloPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        haloPaint!!.color = Color.BLUE
        haloPaint?.style = Paint.Style.FILL_AND_STROKE
        haloPaint?.alpha = 50

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textPaint?.textSize = UiUtils.toPixels(context, 60.0f)
    }

    /**
     * Each call restarts the halo from circleRadius + 80 down to circleRadius over one second,
     * reversing forever. Every frame stores the radius in animatedScale and redraws.
     */
    private fun startScaleAnimation() {
        scaleAnimator?.cancel()
        val animator = ValueAnimator()
        scaleAnimator = animator
        val scaleHolder =
            PropertyValuesHolder.ofFloat(PROPERTY_SCALE, circleRadius + 80f, circleRadius)

        animator.setValues(scaleHolder)
        animator.setDuration(1000)
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { updatedAnimation: ValueAnimator ->
            animatedScale = (updatedAnimation.getAnimatedValue(PROPERTY_SCALE) as Float)
            invalidate()
        })
        animator.start()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Halo is drawn first and the solid circle second, so the circle covers the halo's center
        // and only the animated rim shows.
        pointList?.forEach {point ->
            point?.let {
                val position = point.position
                val color = point.color!!

                if (position != null) {

                    // Paints are shared by all circles, so colors are set per circle. Alpha is
                    // reapplied after the color because setting a color also resets alpha.
                    fillPaint!!.color = ContextCompat.getColor(context, color)
                    haloPaint!!.color = ContextCompat.getColor(context, color)
                    haloPaint!!.alpha = 50
                    canvas.drawCircle(
                        position.x, position.y, animatedScale, haloPaint!!
                    )
                    canvas.drawCircle(
                        position.x, position.y, circleRadius, fillPaint!!
                    )

                    // Numbers appear only in type 2 after the pick. Text is white or black
                    // depending on how dark the circle color is.
                    if(type ==2 && result){

                        if(UiUtils.isDarkColor(ContextCompat.getColor(context, color))){
                            textPaint?.color = Color.WHITE
                        }else{
                            textPaint?.color = Color.BLACK
                        }

                        val nStr: String = point.number.toString()

                        val textBounds = Rect()
                        textPaint?.getTextBounds(nStr,0,nStr.length,textBounds)

                        textPaint?.textAlign = Paint.Align.CENTER

                        // drawText places y at the baseline, so adding half the text bounds height
                        // roughly centers the digits vertically.
                        canvas.drawText(nStr, position.x, position.y+textBounds.height()/2, textPaint!!)
                    }

                }
            }

        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerCount = event.pointerCount
        val pointerIndex = event.actionIndex
        val pointerId = event.getPointerId(pointerIndex)
        val maskedAction = event.actionMasked

        when (maskedAction) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                AppLogger.log("MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN : pointerId : $pointerId, pointerIndex : $pointerIndex")

                if(result.not()){
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        // First finger of a new gesture: reshuffle the palette so this round's
                        // colors differ.
                        baseColors = baseColors.shuffled()
                        randomColorsValue = baseColors.toMutableList()
                    } else if(pointList?.size == 1){
                        randomColorsValue = baseColors.toMutableList()
                    }


                    // Any new finger restarts the countdown from scratch.
                    fingerPickerHandler.removeCallbacks(fingerPickerRunnable)
                    fingerPickerHandler.postDelayed(fingerPickerRunnable, fingerPickerDelay)
                    val pointF = PointF()
                    pointF.x = event.getX(pointerIndex)
                    pointF.y = event.getY(pointerIndex)

                    val pointerCircle = PointerCircle()
                    pointerCircle.pointerId = pointerId
                    pointerCircle.position = pointF
                    // Color is chosen by pointer id from the working palette. Type 1 shows a
                    // single team color until the pick.
                    val pointerColor = randomColorsValue[pointerId]
                    pointerCircle.color = if(type==1) R.color.team else pointerColor

                    pointList?.add(pointerCircle)

                    startScaleAnimation()
                }

            }

            MotionEvent.ACTION_MOVE -> {
                if(result.not()){
                    try {
                        // Circles are found by pointer id, not by index, because pointer indices
                        // can shift between events while ids stay fixed.
                        repeat(pointerCount){
                            val id = event.getPointerId(it)

                            // 포인터 ID로 해당 원을 찾음
                            pointList?.firstOrNull { circle -> circle.pointerId == id }?.let { pointerCircle ->
                                pointerCircle.position?.x = event.getX(it)
                                pointerCircle.position?.y = event.getY(it)
                            }

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                AppLogger.log("MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL")

                if (result.not()) {
                    // CANCEL removes every circle; UP or POINTER_UP removes only the circle of the
                    // lifted pointer.
                    pointList?.removeIf { maskedAction == MotionEvent.ACTION_CANCEL || it.pointerId == pointerId }
                    if (pointList!!.isEmpty()) scaleAnimator?.cancel()
                    fingerPickerHandler.removeCallbacks(fingerPickerRunnable)
                    fingerPickerRandomTime = 0
                    result = false
                }

                // After a non-final finger lifts with more than one circle left, the countdown
                // that was just stopped is started again.
                if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && pointList!!.size > 1 ) {
                    fingerPickerHandler.removeCallbacks(fingerPickerRunnable)
                    fingerPickerHandler.postDelayed(fingerPickerRunnable, fingerPickerDelay)
                }

            }

            else -> {}
        }



        // Reports the action and the current circle count to the callback on every touch event
        // while no result is shown.
        if(result.not()){
            val map = HashMap<String, Any>()

            map["actionMasked"] = maskedAction
            map["pointerCount"] = pointList!!.size
            dataCallbackEvent?.onData(map)
        }

        invalidate()

        return true
    }

    /**
     * Tick interval of the countdown runnable and step added to fingerPickerRandomTime.
     */
    private var fingerPickerDelay: Long = 1000 // 변경 시간(1초)
}
