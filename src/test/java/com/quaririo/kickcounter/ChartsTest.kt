/*
 * Drives the statistics tab under Robolectric against sessions stored in the app's database, and
 * checks the empty state, the range spinner, the four totals and the daily and hourly bar charts
 * for each range. Timestamps are built relative to the current day, so expected daily bar
 * positions count back from today, which sits at the right-hand end. A separate test calls the
 * fragment's gap-filling and four-hour bucketing helpers directly.
 */
package com.quaririo.kickcounter

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.mainfragments.StatisticsFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChartsTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Gives the given hour and minute on the calendar day `days` before today, with seconds and
     * milliseconds zeroed, so daysAgo(2, 4) is 04:00:00 two days back.
     */
    private fun daysAgo(days: Int, hour: Int, minute: Int = 0) = Calendar.getInstance().apply {
        add(Calendar.DATE, -days)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Ends the session `minutes` after start, so 25 minutes adds 1_500_000 ms.
     */
    private fun session(kicks: Int, start: Long, minutes: Int) = SessionData(kicks, start, start + minutes * 60_000L, "")

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.bars(id: Int) = findViewById<BarChart>(id).data!!.dataSets.single().entries

    private fun MainActivity.xLabel(x: Int) = findViewById<BarChart>(R.id.cd_dailychart).xAxis.valueFormatter.getFormattedValue(x.toFloat())

    private fun dayLabel(days: Int) = SimpleDateFormat("M.d").format(daysAgo(days, 12))

    @Test
    fun rangesTotalAndChartTheSessionsByDayAndHour() {
        val activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.statisticsFragment
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_norecordsfoundstat).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_no_recordsstat).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ct_statistics).visibility)

        storeSessions(
            session(5, daysAgo(0, 1, 30), 10), session(3, daysAgo(2, 4), 25),
            session(7, daysAgo(10, 20), 30), session(11, daysAgo(20, 12), 60), session(100, daysAgo(40, 9), 5)
        )
        // Waits for the stored sessions to reach the fragment; only today's session and the one
        // from two days ago fall in the default 7-day range, hence 2.
        idleUntil { activity.text(R.id.tv_totalsessionsdata) == "2" }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_norecordsfoundstat).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ct_statistics).visibility)
        val spinner = activity.findViewById<Spinner>(R.id.sp_filter)
        assertEquals(listOf("Last 7 days", "Last 14 days", "Last 30 days"), (0..2).map { spinner.getItemAtPosition(it) })

        // Last 7 days gives 5 + 3 kicks, 10 + 25 minutes, 2 sessions and 8 / 2 = 4 per session;
        // today is bar 6 and two days ago is bar 4.
        assertEquals(listOf("8", "35 min", "2", "4"), totals(activity))
        assertEquals(listOf(0f, 0f, 0f, 0f, 3f, 0f, 5f), activity.bars(R.id.cd_dailychart).map { it.y })
        assertEquals((0..6).map { it.toFloat() }, activity.bars(R.id.cd_dailychart).map { it.x })
        assertEquals(SimpleDateFormat("EEE").format(System.currentTimeMillis()).uppercase(), activity.xLabel(6))
        // There are six four-hour buckets: the 01:30 start lands in the first and the 04:00 start
        // in the second.
        assertEquals(listOf(5f, 3f, 0f, 0f, 0f, 0f), activity.bars(R.id.cd_hourlychart).map { it.y })

        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        // Adds the 7-kick session from ten days ago: 15 kicks, 65 minutes, 3 sessions and 5 per
        // session, at bar 13 - 10 = 3, and its 20:00 start fills the last bucket.
        assertEquals(listOf("15", "01 hr 05 min", "3", "5"), totals(activity))
        assertEquals(List(14) { when (it) { 3 -> 7f; 11 -> 3f; 13 -> 5f; else -> 0f } }, activity.bars(R.id.cd_dailychart).map { it.y })
        assertEquals(listOf(dayLabel(13), dayLabel(0)), listOf(activity.xLabel(0), activity.xLabel(13)))
        assertEquals(listOf(5f, 3f, 0f, 0f, 0f, 7f), activity.bars(R.id.cd_hourlychart).map { it.y })

        spinner.setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        // The 11-kick noon session from twenty days back joins, so 26 kicks over 4 sessions gives
        // 6.5, shown as 6; the 100-kick session from 40 days ago stays out of every range.
        assertEquals(listOf("26", "02 hr 05 min", "4", "6"), totals(activity))
        assertEquals(List(30) { when (it) { 9 -> 11f; 19 -> 7f; 27 -> 3f; 29 -> 5f; else -> 0f } }, activity.bars(R.id.cd_dailychart).map { it.y })
        assertEquals(dayLabel(0), activity.xLabel(29))
        assertEquals(listOf(5f, 3f, 0f, 11f, 0f, 7f), activity.bars(R.id.cd_hourlychart).map { it.y })
    }

    private fun totals(activity: MainActivity) = listOf(
        R.id.tv_totalkicsdata, R.id.tv_totaldurationdata, R.id.tv_totalsessionsdata, R.id.tv_kickspersessiondata
    ).map { activity.text(it) }

    /**
     * Clicking a tab card shows its own chart card, removes the other with GONE and gives the tab
     * the primary colour; after the hourly tab is clicked, the daily card is white again and the
     * hourly label text is white.
     */
    @Test
    fun tabsSwapTheChartCardsAndTheirColours() {
        val activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.statisticsFragment
        shadowOf(Looper.getMainLooper()).idle()
        val primary = ContextCompat.getColor(activity, R.color.app_primary)
        val white = ContextCompat.getColor(activity, R.color.white)
        listOf(
            Triple(R.id.cd_daily, R.id.cd_chartdaily, R.id.cd_charthourly),
            Triple(R.id.cd_hourly, R.id.cd_charthourly, R.id.cd_chartdaily)
        ).forEach { (tab, shown, hidden) ->
            activity.findViewById<View>(tab).performClick()
            assertEquals(View.VISIBLE, activity.findViewById<View>(shown).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(hidden).visibility)
            assertEquals(primary, activity.findViewById<MaterialCardView>(tab).cardBackgroundColor.defaultColor)
        }
        assertEquals(white, activity.findViewById<MaterialCardView>(R.id.cd_daily).cardBackgroundColor.defaultColor)
        assertEquals(white, activity.findViewById<TextView>(R.id.tv_hourly).currentTextColor)
    }

    @Test
    fun missingDaysGetZerosInPlaceAndHoursFallIntoTheirFourHourBuckets() {
        val fragment = StatisticsFragment()
        // Zeros are inserted at indices 1, 3 and 5 while the given values keep their order, giving
        // 5, 0, 3, 0, 2, 0.
        assertEquals(listOf(5f, 0f, 3f, 0f, 2f, 0f), fragment.fillMissingDays(listOf(1, 3, 5), listOf(5f, 3f, 2f)))
        val withGaps = listOf(session(1, daysAgo(0, 9), 1), session(2, daysAgo(3, 9), 1))
        // With sessions today and three days back, the offsets 0 to 6 that have no session are 1,
        // 2, 4, 5 and 6.
        assertEquals(listOf(1, 2, 4, 5, 6), fragment.getmissingdates(withGaps, 6))

        // These are the first and last minute of each four-hour bucket, and session i carries 1
        // shl i kicks, so each bucket's sum names its two sessions: 00:00 and 03:59 give 1 + 2 =
        // 3, and 20:00 and 23:59 give 1024 + 2048 = 3072.
        val edges = listOf(0 to 0, 3 to 59, 4 to 0, 7 to 59, 8 to 0, 11 to 59, 12 to 0, 15 to 59, 16 to 0, 19 to 59, 20 to 0, 23 to 59)
        val hourly = fragment.divideSessionHourly(edges.mapIndexed { i, (h, m) -> session(1 shl i, daysAgo(1, h, m), 1) })
        assertEquals(listOf(3, 12, 48, 192, 768, 3072),
            listOf(hourly.tp1, hourly.tp2, hourly.tp3, hourly.tp4, hourly.tp5, hourly.tp6))
    }
}
