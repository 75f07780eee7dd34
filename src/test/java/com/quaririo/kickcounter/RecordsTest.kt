/*
 * Tests the records tab: the session table, the add and edit dialog with its date and time
 * pickers, and deletion. Sessions are stored and read back through the TestSupport helpers, while
 * the table is watched through its row count, which includes a header row whenever any session
 * exists. Picker dialogs are reached as the latest shown dialog, and their confirm buttons write
 * back into the add dialog.
 */
package com.quaririo.kickcounter

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.TableLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quaririo.kickcounter.data.SessionData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordsTest {

    @Before
    fun setUp() = resetApp()

    private fun openRecords(): MainActivity {
        val activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.reportFragment
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.table() = findViewById<TableLayout>(R.id.tablelayout)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calendar.clear() first zeroes every field, milliseconds included, so the result depends only
     * on the given fields and the default zone.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, minute, second) }.timeInMillis

    /**
     * Uses minute precision because the pickers set only hours and minutes.
     */
    private fun minutes(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(ms)

    @Test
    fun listsSessionsNewestFirstUnderTheHeaderOrShowsTheEmptyState() {
        val activity = openRecords()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_norecordsfoundreport).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_no_recordsreport).visibility)
        assertEquals(0, activity.table().childCount)

        val older = at(2024, Calendar.MARCH, 4, 9, 0, 0)
        val newer = at(2024, Calendar.MARCH, 5, 14, 5, 0)
        storeSessions(SessionData(6, older, older + 45_000, "a"), SessionData(9, newer, newer + 120_000, "b"))
        // One header row plus two session rows.
        idleUntil { activity.table().childCount == 3 }

        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_norecordsfoundreport).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_no_recordsreport).visibility)
        // Row 1, just under the header, is the newer session, and its 120_000 ms shows as 02 min
        // with the zero seconds left out.
        val first = activity.table().getChildAt(1)
        assertEquals(listOf("Mar 05, 2024", "02:05 PM", "02 min", "9"),
            listOf(R.id.tv_datedata, R.id.tv_startdata, R.id.tv_durationdata, R.id.tv_kicksdata).map { first.text(it) })
        val second = activity.table().getChildAt(2)
        assertEquals("Mar 04, 2024", second.text(R.id.tv_datedata))
        assertEquals("45 sec", second.text(R.id.tv_durationdata))
        val rowColor = ContextCompat.getColor(activity, R.color.app_row)
        // The second data row has the app_row colour behind its kicks cell, while the first data
        // row has no background.
        assertEquals(rowColor, (second.findViewById<View>(R.id.tv_kicksdata).background as ColorDrawable).color)
        assertEquals(null, first.findViewById<View>(R.id.tv_kicksdata).background)
    }

    @Test
    fun addOpensSeededWithTheLastHourAndSavesThePickedTimes() {
        val activity = openRecords()
        // Formatted both before and after the click so that a minute boundary crossed in between
        // still matches.
        val hourAgo = { SimpleDateFormat("hh:mm aaa").format(System.currentTimeMillis() - 3_600_000) }
        val before = hourAgo()
        activity.findViewById<View>(R.id.fab_add).performClick()
        val addDialog = latestDialog()
        val dialog = addDialog.window!!.decorView
        assertTrue(dialog.text(R.id.tv_starttimedialogdata) in setOf(before, hourAgo()))
        assertEquals(SimpleDateFormat("MMM dd, yyyy").format(System.currentTimeMillis() - 3_600_000), dialog.text(R.id.tv_datedialogdata))
        // A new session has nothing to delete.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.bt_delete).visibility)

        dialog.click(R.id.cd_dateDialog)
        val datePicker = latestDialog().window!!.decorView
        datePicker.findViewById<DatePicker>(R.id.dp_selected).updateDate(2024, Calendar.MARCH, 5)
        datePicker.click(R.id.ib_dateselected)
        assertEquals("Mar 05, 2024", dialog.text(R.id.tv_datedialogdata))
        listOf(R.id.cd_starttimedialog to 9, R.id.cd_endtime to 10).forEach { (card, hour) ->
            dialog.click(card)
            val timePicker = latestDialog().window!!.decorView
            timePicker.findViewById<TimePicker>(R.id.tp_selected).apply { this.hour = hour; minute = 15 }
            timePicker.click(R.id.ib_timeselected)
        }
        assertEquals("09:15 AM", dialog.text(R.id.tv_starttimedialogdata))
        assertEquals("10:15 AM", dialog.text(R.id.tv_endtimedata))

        dialog.click(R.id.bt_dialogsave)
        // Without a kick count the save does nothing: the dialog stays open and nothing is stored.
        assertTrue(addDialog.isShowing)
        assertTrue(storedSessions().isEmpty())
        dialog.findViewById<TextView>(R.id.ed_kicksdialog).text = "7"
        dialog.findViewById<TextView>(R.id.ed_notesdialog).text = "evening"
        dialog.click(R.id.bt_dialogsave)
        idleUntil { activity.table().childCount == 2 }
        val saved = storedSessions().single()
        // The picked date combines with both picked times, and the 09:15 to 10:15 span then shows
        // as 01 hr.
        assertEquals(listOf(7, "2024-03-05 09:15", "2024-03-05 10:15", "evening"),
            listOf(saved.kicks, minutes(saved.firsttime), minutes(saved.lasttime), saved.notes))
        assertEquals("01 hr", activity.table().getChildAt(1).text(R.id.tv_durationdata))
    }

    @Test
    fun addJustAfterMidnightStartsAnHourBackOnThePreviousDay() {
        val now = System.currentTimeMillis()
        // Picks a fixed zone offset that makes the local time now 00:30, folded into plus or minus
        // twelve hours; at 10:00 UTC, floorMod(1_800_000 - 36_000_000, 86_400_000) is 52_200_000,
        // which folds to -34_200_000, a -9:30 zone where it is 00:30.
        val offset = Math.floorMod(30 * 60_000L - now, 86_400_000L).let { if (it >= 43_200_000L) it - 86_400_000L else it }
        val zone = TimeZone.getDefault()
        // The default zone is swapped for the whole test and restored in finally so that later
        // tests keep their own zone.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "half past midnight"))
        try {
            val activity = openRecords()
            activity.findViewById<View>(R.id.fab_add).performClick()
            val dialog = latestDialog().window!!.decorView
            dialog.findViewById<TextView>(R.id.ed_kicksdialog).text = "4"
            dialog.click(R.id.bt_dialogsave)
            idleUntil { activity.table().childCount == 2 }
            val yesterday = SimpleDateFormat("MMM dd, yyyy").format(now - 86_400_000)
            // The dialog's default start, an hour back, falls at 23:30 on the previous date, and
            // the session still lasts one hour.
            assertEquals(listOf(yesterday, "11:30 PM", "01 hr"),
                listOf(R.id.tv_datedata, R.id.tv_startdata, R.id.tv_durationdata).map { activity.table().getChildAt(1).text(it) })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aRowEditsInPlaceKeepingItsTimesAndDeletes() {
        // The session starts before midnight and ends after it, with seconds that a minute-level
        // picker could not reproduce.
        val start = at(2024, Calendar.MARCH, 5, 23, 50, 27)
        val end = at(2024, Calendar.MARCH, 6, 0, 20, 5)
        storeSessions(SessionData(5, start, end, "night"))
        val activity = openRecords()
        idleUntil { activity.table().childCount == 2 }
        val id = storedSessions().single().id

        activity.table().getChildAt(1).click(R.id.ct_row)
        var dialog = latestDialog().window!!.decorView
        assertEquals("5", dialog.text(R.id.ed_kicksdialog))
        assertEquals("night", dialog.text(R.id.ed_notesdialog))
        assertEquals("11:50 PM", dialog.text(R.id.tv_starttimedialogdata))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.bt_delete).visibility)
        dialog.click(R.id.bt_dialogcancel)
        // Cancel leaves the stored row untouched.
        assertEquals(SessionData(5, start, end, "night", id), storedSessions().single())

        activity.table().getChildAt(1).click(R.id.ct_row)
        dialog = latestDialog().window!!.decorView
        dialog.findViewById<TextView>(R.id.ed_kicksdialog).text = "8"
        dialog.click(R.id.bt_dialogsave)
        idleUntil { storedSessions().single().kicks == 8 }
        // Editing only the kicks keeps the same id and the exact start and end, including their
        // seconds and the change of date.
        assertEquals(SessionData(8, start, end, "night", id), storedSessions().single())
        idleUntil { activity.table().getChildAt(1).text(R.id.tv_kicksdata) == "8" }

        activity.table().getChildAt(1).click(R.id.ct_row)
        latestDialog().window!!.decorView.click(R.id.bt_delete)
        // Deleting the last session empties the table completely, header included.
        idleUntil { storedSessions().isEmpty() && activity.table().childCount == 0 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_norecordsfoundreport).visibility)
    }
}
