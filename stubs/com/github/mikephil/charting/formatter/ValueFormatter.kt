// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry
// reachable here serves: the members StatisticsFragment calls, drawn by BarChart.
package com.github.mikephil.charting.formatter

/** Turns an axis or bar value into its label. */
abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
