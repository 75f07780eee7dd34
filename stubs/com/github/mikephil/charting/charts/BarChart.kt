// Small replacement for MPAndroidChart (see ValueFormatter): a bar chart that draws one bar per
// entry, from the y axes' minimum up to its value, scaled to the largest value; the value labels,
// the x labels, the y labels at the bottom and top of the scale, and the legend, each through the
// formatter and in the colour and size it was given.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

/**
 * Unlike the library's BarChart, it draws nothing while data is null, where the library shows a
 * no-data message, and it never draws the description or checks isEnabled.
 */
class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var data: BarData? = null
    private var drawValueAboveBar = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    fun setDrawValueAboveBar(enabled: Boolean) {
        drawValueAboveBar = enabled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data ?: return
        val entries = data.dataSets.flatMap { set -> set.entries.map { set to it } }
        if (entries.isEmpty()) return
        val yMin = axisLeft.axisMinimum
        // No headroom above the largest value, where the library adds some by default.
        val yMax = maxOf(entries.maxOf { it.second.y }, yMin + 1f)
        val xMin = entries.minOf { it.second.x }
        val slots = entries.maxOf { it.second.x } - xMin + 1f

        val labelHeight = (maxOf(xAxis.textSize, legend.textSize) + 4f) * density
        val left = axisWidth(axisLeft, yMin, yMax)
        val right = width - axisWidth(axisRight, yMin, yMax)
        val top = (data.valueTextSize + 4f) * density
        val bottom = height - 2 * labelHeight
        val slot = (right - left) / slots
        fun yOf(value: Float) = bottom - (value - yMin) / (yMax - yMin) * (bottom - top)

        // Two labels per axis, at yMin and yMax, where the library spreads about six.
        drawAxis(canvas, axisLeft, yMin, yMax, left - 2 * density, Paint.Align.RIGHT, ::yOf)
        drawAxis(canvas, axisRight, yMin, yMax, right + 2 * density, Paint.Align.LEFT, ::yOf)
        paint.textAlign = Paint.Align.CENTER
        entries.forEach { (set, entry) ->
            val center = left + (entry.x - xMin + 0.5f) * slot
            val barTop = yOf(entry.y)
            if (xAxis.drawGridLines) {
                paint.color = xAxis.textColor
                canvas.drawLine(center, top, center, bottom, paint)
            }
            paint.color = set.color
            // Bars fill 0.8 of a slot, where the library's default bar width is 0.85.
            canvas.drawRect(center - slot * 0.4f, barTop, center + slot * 0.4f, bottom, paint)
            paint.color = data.valueTextColor
            paint.textSize = data.valueTextSize * density
            val valueY = if (drawValueAboveBar) barTop - 2 * density else barTop + paint.textSize
            canvas.drawText(data.valueFormatter.getFormattedValue(entry.y), center, valueY, paint)
            if (xAxis.granularity <= 0f || (entry.x - xMin) % xAxis.granularity == 0f) {
                paint.color = xAxis.textColor
                paint.textSize = xAxis.textSize * density
                canvas.drawText(xAxis.valueFormatter.getFormattedValue(entry.x), center, bottom + paint.textSize, paint)
            }
        }
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = legend.textSize * density
        var legendX = left
        data.dataSets.forEach { set ->
            paint.color = set.color
            canvas.drawRect(legendX, height - labelHeight, legendX + paint.textSize, height - labelHeight + paint.textSize, paint)
            paint.color = legend.textColor
            canvas.drawText(set.label, legendX + paint.textSize * 1.5f, height - labelHeight + paint.textSize, paint)
            legendX += paint.textSize * 2f + paint.measureText(set.label)
        }
    }

    private fun axisWidth(axis: AxisBase, yMin: Float, yMax: Float): Float {
        paint.textSize = axis.textSize * density
        return listOf(yMin, yMax).maxOf { paint.measureText(axis.valueFormatter.getFormattedValue(it)) } + 4 * density
    }

    private fun drawAxis(canvas: Canvas, axis: AxisBase, yMin: Float, yMax: Float, x: Float, align: Paint.Align, yOf: (Float) -> Float) {
        paint.textAlign = align
        paint.textSize = axis.textSize * density
        listOf(yMin, yMax).forEach { value ->
            val y = yOf(value)
            paint.color = axis.textColor
            canvas.drawText(axis.valueFormatter.getFormattedValue(value), x, y + paint.textSize / 2, paint)
            if (axis.drawGridLines) canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
