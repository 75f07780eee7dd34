// Small replacement for MPAndroidChart (see ValueFormatter): the bars a BarChart draws.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class BarEntry(val x: Float, val y: Float)

class BarDataSet(override val entries: List<BarEntry>, override val label: String) : IBarDataSet {
    /**
     * Color.BLUE by default, where the library starts a set with a different default colour.
     */
    override var color: Int = Color.BLUE
}

class BarData(val dataSets: List<IBarDataSet>) {
    var valueTextColor: Int = Color.BLACK
        private set
    var valueTextSize: Float = 8f
        private set
    var valueFormatter: ValueFormatter = object : ValueFormatter() {}
        private set

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    fun setValueFormatter(formatter: ValueFormatter) {
        valueFormatter = formatter
    }
}
