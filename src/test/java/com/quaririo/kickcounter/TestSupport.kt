/*
 * Shared Robolectric helpers: resetting the app before each test, launching the main activity,
 * waiting on background work, and reading or writing sessions through the app's own database.
 */
package com.quaririo.kickcounter

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.db.KickDatabase
import com.quaririo.kickcounter.sharedpref.SharedPref
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

// Each Robolectric test gets fresh files, but statics live on: the database singleton, the
// FileProvider's cached paths and the in-memory flags are cleared before each test.
fun resetApp() {
    // The static sCache holds path setups resolved against an earlier test's directories.
    val paths = FileProvider::class.java.getDeclaredField("sCache")
    paths.isAccessible = true
    (paths.get(null) as HashMap<*, *>).clear()
    // The old database is closed before the singleton field is set to null.
    val field = KickDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as KickDatabase?)?.close()
    field.set(null, null)
    // If left true, it would carry one test's view-records state into the next launch.
    Constant.viewRecords = false
    // Clears the logs so that loggedEvents sees only this test's analytics calls.
    ShadowLog.clear()
}

fun prefs() = SharedPref(RuntimeEnvironment.getApplication()).sharedPref

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

// Room writes on its own threads and posts back to the main looper.
fun idleUntil(condition: () -> Boolean) {
    // Gives up after five seconds with an IllegalStateException from check.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Sleeping briefly lets the database threads make progress between looper drains.
        Thread.sleep(10)
    }
}

fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

// The stored sessions, read through the app's own DAO.
fun storedSessions(): List<SessionData> {
    val live = KickDatabase.createKickDatabase(RuntimeEnvironment.getApplication()).kickDao().getAllSession()
    var value: List<SessionData>? = null
    // LiveData delivers only while observed, so an observer stays attached until the first value
    // arrives and is then removed.
    val observer = Observer<List<SessionData>> { value = it }
    live.observeForever(observer)
    idleUntil { value != null }
    live.removeObserver(observer)
    return value!!
}

/**
 * runBlocking returns only after every insert has completed, in argument order.
 */
fun storeSessions(vararg sessions: SessionData) = runBlocking {
    val dao = KickDatabase.createKickDatabase(RuntimeEnvironment.getApplication()).kickDao()
    sessions.forEach { dao.addSession(it) }
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun latestAlertDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
