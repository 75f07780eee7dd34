// Small replacement for MPAndroidChart (see ValueFormatter): the parts of a BarChart that its
// caller styles. Text sizes are in dp.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
    var textSize = 10f
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var drawGridLines = true
        private set
    var valueFormatter: ValueFormatter = object : ValueFormatter() {}
    var granularity = 0f
    var axisMinimum = 0f

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    /**
     * Defaults to BOTTOM, where the library defaults to TOP.
     */
    var position = XAxisPosition.BOTTOM
}

class YAxis : AxisBase()
