/*
 * Checks the action bar title for each bottom navigation tab, and checks that each launch raises
 * the stored usage count, with the rate flow logged only once the count reaches 25.
 */
package com.quaririo.kickcounter

import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun opensOnKickScreenAndBottomBarNavigates() {
        val activity = launchMain()
        assertEquals("Kick Counter", activity.supportActionBar?.title)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        listOf(
            R.id.statisticsFragment to "Kick Charts",
            R.id.reportFragment to "Kick Records",
            R.id.infoFragment to "Kick Info",
            R.id.kickFragment to "Kick Counter"
        ).forEach { (item, title) ->
            navView.selectedItemId = item
            // Idles so that the navigation change, and with it the new title, is applied.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(title, activity.supportActionBar?.title)
        }
    }

    @Test
    fun eachLaunchCountsAndTheTwentyFifthStartsTheRateFlow() {
        // Starting from 23, the first launch makes 24 with no rate event, and the second makes 25
        // and logs one.
        prefs().edit().putInt(Constant.APPUSAGECOUNT, 23).commit()
        launchMain()
        assertEquals(24, prefs().getInt(Constant.APPUSAGECOUNT, 0))
        assertTrue(loggedEvents().none { it.startsWith("rate ") })
        launchMain()
        assertEquals(25, prefs().getInt(Constant.APPUSAGECOUNT, 0))
        assertTrue(loggedEvents().any { it.startsWith("rate ") })
    }
}
