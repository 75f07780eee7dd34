/*
 * Exercises the kick counter screen, its save and reset flows, the result screen and the duration
 * format that several screens share, all under Robolectric. The in-progress session lives in
 * shared preferences, so tests seed or read it there, while saved sessions go through the database
 * helpers in TestSupport. Each click is followed by idling the main looper so that posted UI
 * updates land before the assertions run.
 */
package com.quaririo.kickcounter

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.mainfragments.ReportFragment
import com.quaririo.kickcounter.mainfragments.StatisticsFragment
import com.quaririo.kickcounter.mainfragments.fragments.ShowResultActivity
import java.io.File
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KickScreenTest {

    @Before
    fun setUp() = resetApp()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks, then drains the main looper so any update the click posted is visible to the next
     * assertion.
     */
    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapsCountUndoTakesOneOffAndTheSessionComesBack() {
        val activity = launchMain()
        repeat(3) { activity.tap(R.id.cd_kickcount) }
        assertEquals("3", activity.text(R.id.tv_totalcountdata))
        // The circular indicator advances one step per kick.
        assertEquals(3, activity.findViewById<CircularProgressIndicator>(R.id.circularprogress_kick).progress)
        assertTrue(activity.text(R.id.tv_firsttimedata).isNotEmpty())
        activity.tap(R.id.cd_undopreviouskick)
        assertEquals("2", activity.text(R.id.tv_totalcountdata))

        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        navView.selectedItemId = R.id.infoFragment
        navView.selectedItemId = R.id.kickFragment
        shadowOf(Looper.getMainLooper()).idle()
        // Leaving the tab and coming back keeps the count, and the unsaved session keeps the save
        // card showing.
        assertEquals("2", activity.text(R.id.tv_totalcountdata))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cd_save).visibility)
        // Three undos from 2 end at 0, so undo at zero does not go negative.
        repeat(3) { activity.tap(R.id.cd_undopreviouskick) }
        assertEquals("0", activity.text(R.id.tv_totalcountdata))
        activity.tap(R.id.cd_kickcount)
        // A new activity reads the count back, so each tap is persisted rather than held only by
        // the first activity.
        assertEquals("1", launchMain().text(R.id.tv_totalcountdata))
    }

    @Test
    fun resetAsksThenClearsTheSession() {
        val activity = launchMain()
        activity.tap(R.id.cd_kickcount)
        activity.tap(R.id.cd_reset)
        val dialog = latestAlertDialog()
        assertEquals("Do you want to reset ?", shadowOf(dialog).message)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_title).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_totalcountdata).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.cd_save).visibility)
        // Reset must store false under ISTHEREDATA, because the default of true makes a missing
        // key fail the check.
        assertFalse(prefs().getBoolean(Constant.ISTHEREDATA, true))
        assertEquals(View.VISIBLE, launchMain().findViewById<View>(R.id.tv_title).visibility)
    }

    @Test
    fun saveStoresTheSessionAndShowsItsResult() {
        // Seeds an unsaved session directly in preferences: 4 kicks, from start to 65 seconds
        // later.
        val start = 1_700_000_000_000L
        prefs().edit().putBoolean(Constant.ISTHEREDATA, true).putLong(Constant.FIRSTTIMEPREF, start)
            .putLong(Constant.LASTTIMEPREF, start + 65_000).putInt(Constant.KICKSPREF, 4).commit()
        val activity = launchMain()
        activity.tap(R.id.cd_save)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.ed_notesave).setText("after lunch")
        dialog.findViewById<Button>(R.id.bt_save).performClick()

        idleUntil { storedSessions().isNotEmpty() }
        val saved = storedSessions().single()
        // The id is whatever the database assigned, so it is copied from the stored row; every
        // other field must match the seeded session and the typed note.
        assertEquals(SessionData(4, start, start + 65_000, "after lunch", saved.id), saved)
        // Saving finishes the main screen and opens the result screen for the new session.
        assertTrue(activity.isFinishing)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShowResultActivity::class.java.name, started.component?.className)

        val result = Robolectric.buildActivity(ShowResultActivity::class.java, started).setup().get()
        assertEquals(SimpleDateFormat("hh:mm aaa").format(start),
            result.findViewById<TextView>(R.id.tv_starttimeresultdata).text.toString())
        // 65_000 ms is 1 minute 5 seconds.
        assertEquals("01 min 05 sec", result.findViewById<TextView>(R.id.tv_durationresultdata).text.toString())
        assertEquals("4", result.findViewById<TextView>(R.id.tv_totalkicksresultdata).text.toString())
    }

    @Test
    fun resultScreenOpensRecordsSharesItsCardAndGoesBack() {
        val result = Robolectric.buildActivity(ShowResultActivity::class.java).setup().get()
        result.findViewById<View>(R.id.cd_shareresults).performClick()
        val chooser = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.quaririo.kickcounter.provider", uri.authority)
        // The last segment of the shared URI names the written file in the external cache.
        val file = File(result.externalCacheDir, uri.lastPathSegment!!)
        assertTrue(file.length() > 0)

        result.findViewById<View>(R.id.cd_viewrecords).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component?.className)
        assertTrue(result.isFinishing)
        // The count is read before launching because opening records from the result screen must
        // not count as another app use; that launch also lands on the records tab.
        val count = prefs().getInt(Constant.APPUSAGECOUNT, 0)
        val main = launchMain()
        assertEquals("Kick Records", main.supportActionBar?.title)
        assertEquals(count, prefs().getInt(Constant.APPUSAGECOUNT, 0))

        val other = Robolectric.buildActivity(ShowResultActivity::class.java).setup().get()
        // Back from the result screen also returns to the main screen instead of only closing.
        other.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(other).nextStartedActivity.component?.className)
        assertTrue(other.isFinishing)
    }

    @Test
    fun durationsShowSecondsOnlyUnderAnHour() {
        val formats = listOf<(Long) -> String>(
            MainActivity()::formatDuration,
            ShowResultActivity()::formatDuration,
            ReportFragment()::formatDuration,
            StatisticsFragment()::formatDuration
        )
        // All four screens format durations the same way: seconds alone under a minute, minutes
        // and seconds under an hour, then hours with minutes only when non-zero and seconds
        // dropped; 3_725_000 ms is 1 h 2 min 5 s, shown as 01 hr 02 min, and 100 hours keeps all
        // three digits.
        formats.forEach { format ->
            assertEquals("00 sec", format(0))
            assertEquals("45 sec", format(45_000))
            assertEquals("01 min 05 sec", format(65_000))
            assertEquals("01 hr", format(3_600_000))
            assertEquals("01 hr 02 min", format(3_725_000))
            assertEquals("100 hr", format(360_000_000))
        }
    }
}
