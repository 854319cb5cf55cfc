package model

import android.graphics.PointF

/** One finger on the picker: its pointer id, where it is, its colour resource and its number. */
data class PointerCircle(
    var pointerId: Int = 0,
    var position: PointF? = null,
    var color: Int? = null,
    var number: Int = 0,
) {
    fun clone() = copy(position = position?.let { PointF(it.x, it.y) })
}
