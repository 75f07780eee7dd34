/*
 * Covers the options menu actions and the banner ad on the main screen. Export, share and rate are
 * driven through clickMenuItem, and each share is checked by unwrapping the chooser intent down to
 * the FileProvider URI and the file it points at. Analytics calls are checked through the log
 * lines that loggedEvents collects.
 */
package com.quaririo.kickcounter

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.mainfragments.InfoFragment
import com.quaririo.kickcounter.sharedpref.SharedPref
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuAndBannerTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Consumes the next started activity, which must be a chooser, and returns the wrapped share
     * intent along with the cache file named by its stream URI.
     */
    private fun sharedStream(activity: MainActivity): Pair<Intent, File> {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.quaririo.kickcounter.provider", uri.authority)
        return share to File(activity.externalCacheDir, uri.lastPathSegment!!)
    }

    @Test
    fun infoTabOpensTheInfoScreen() {
        val activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.infoFragment
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is InfoFragment)
        assertTrue(loggedEvents().any { it.startsWith("info ") })
    }

    @Test
    fun exportWritesEverySessionToBabyCsvAndSharesIt() {
        val start = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5, 14, 5) }.timeInMillis
        storeSessions(SessionData(6, start, start + 45_000, "a"), SessionData(9, start + 86_400_000, start + 86_400_000 + 3_725_000, "b"))
        val activity = launchMain()
        // Reading kickSessions may throw before the activity has received its sessions, so a throw
        // counts as not ready yet.
        idleUntil { runCatching { activity.kickSessions.size == 2 }.getOrDefault(false) }
        val csv = File(activity.externalCacheDir, "Baby.csv")

        shadowOf(activity).clickMenuItem(R.id.action_exportdata)
        var dialog = latestAlertDialog()
        assertEquals("Do you want to export data into Spreadsheet?", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Declining starts nothing and writes no file.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(csv.exists())

        shadowOf(activity).clickMenuItem(R.id.action_exportdata)
        dialog = latestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Rows follow storage order with a zero-based serial number; the date is quoted because it
        // contains a comma, and durations use the app's format, so 3_725_000 ms gives 01 hr 02
        // min.
        assertEquals(
            listOf(
                "[S.No],[Date],[Time],[Duration],[Kicks]",
                "0,\"Mar 05, 2024\",02:05 PM,45 sec,6",
                "1,\"Mar 06, 2024\",02:05 PM,01 hr 02 min,9"
            ),
            csv.readLines()
        )
        assertEquals(csv, sharedStream(activity).second)
    }

    @Test
    fun rateRunsThePlayReviewFlowAndTheAppGoesOn() {
        val activity = launchMain()
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loggedEvents().any { it.startsWith("rate ") })
        // The review flow runs without closing the app.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun shareSendsTheLogoWithTheStoreLink() {
        val activity = launchMain()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val (share, file) = sharedStream(activity)
        // A PNG stream goes out with text that ends in the address of the app's store page.
        assertEquals("image/png", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.quaririo.kickcounter"))
        assertTrue(file.length() > 0)
        assertTrue(loggedEvents().any { it.startsWith("share ") })
    }

    @Test
    fun aTappedBannerHidesAndNoAdIsAskedForUntilTheDateChanges() {
        val first = launchMain()
        val banner = first.findViewById<AdView>(R.id.adview_main)
        // The test takes a listener on the banner as the sign that an ad was requested on this
        // launch.
        assertNotNull(banner.adListener)
        banner.performClick()
        val today = SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis())
        val sharedPref = SharedPref(RuntimeEnvironment.getApplication())
        // A click stores today's date as dd/MM/yyyy and hides the banner, and a relaunch on the
        // same date attaches no listener.
        assertEquals(today, sharedPref.getClickedDate())
        assertEquals(View.GONE, banner.visibility)
        assertNull(launchMain().findViewById<AdView>(R.id.adview_main).adListener)

        // Any other stored date lets the next launch set up the banner again.
        sharedPref.saveClickedDate("01/01/2000")
        assertNotNull(launchMain().findViewById<AdView>(R.id.adview_main).adListener)
    }
}
