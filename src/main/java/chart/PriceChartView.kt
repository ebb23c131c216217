/*
 * Draws a background with rounded bottom corners and, over it, a price line scaled to the view.
 * bindData stores the points and the colour choice, then invalidates. The three setters only store
 * values, so they show at the next draw.
 */
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * A price series as a line over its time range: green when the latest change is up or flat, red
 * when it is down, on a background that the bottom corners round off.
 */
class PriceChartView(context: Context) : View(context) {
    private var points: List<List<Number>> = emptyList()
    private var isDown = false
    private var backgroundColor = Color.TRANSPARENT
    private var bottomStartCorner = 0f
    private var bottomEndCorner = 0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The 2 dp stroke width also serves as the inset in onDraw, so the line is not clipped at
        // the edges.
        strokeWidth = 2f * resources.displayMetrics.density
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTransparentColor(color: Int) {
        backgroundColor = color
    }

    fun setBottomStartCorner(radius: Int) {
        bottomStartCorner = radius.toFloat()
    }

    fun setBottomEndCorner(radius: Int) {
        bottomEndCorner = radius.toFloat()
    }

    /** Each point is [time, price]; deltaPrice picks the colour. */
    fun bindData(data: List<List<Number>>, deltaPrice: String?) {
        points = data.filter { it.size >= 2 }
        // A null or non-numeric delta counts as 0 and draws green; "-0.5" draws red.
        isDown = (deltaPrice?.toDoubleOrNull() ?: 0.0) < 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Radii go in x/y pairs clockwise from top-left, so the end radius lands bottom-right and
        // the start radius bottom-left.
        val corners = floatArrayOf(0f, 0f, 0f, 0f, bottomEndCorner, bottomEndCorner, bottomStartCorner, bottomStartCorner)
        backgroundPaint.color = backgroundColor
        canvas.drawPath(Path().apply { addRoundRect(RectF(0f, 0f, w, h), corners, Path.Direction.CW) }, backgroundPaint)
        if (points.size < 2) return
        val times = points.map { it[0].toDouble() }
        val prices = points.map { it[1].toDouble() }
        val minT = times.min()
        // A zero span becomes 1.0 to avoid dividing by zero; equal prices then all sit on the
        // bottom line at h - pad.
        val spanT = (times.max() - minT).takeIf { it > 0 } ?: 1.0
        val minP = prices.min()
        val spanP = (prices.max() - minP).takeIf { it > 0 } ?: 1.0
        val pad = linePaint.strokeWidth
        val line = Path()
        points.indices.forEach { i ->
            val x = ((times[i] - minT) / spanT * (w - 2 * pad) + pad).toFloat()
            val y = (h - pad - (prices[i] - minP) / spanP * (h - 2 * pad)).toFloat()
            if (i == 0) line.moveTo(x, y) else line.lineTo(x, y)
        }
        linePaint.color = if (isDown) Color.rgb(0xC6, 0x28, 0x28) else Color.rgb(0x2E, 0x7D, 0x32)
        canvas.drawPath(line, linePaint)
    }
}
