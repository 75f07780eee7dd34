package com.quaririo.kickcounter

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.quaririo.kickcounter.db.KickDatabase
import com.quaririo.kickcounter.sharedpref.SharedPref
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// Each Robolectric test gets fresh files, but statics live on: the database singleton and the
// in-memory flags are cleared before each test.
fun resetApp() {
    val field = KickDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as KickDatabase?)?.close()
    field.set(null, null)
    Constant.viewRecords = false
    ShadowLog.clear()
}

fun prefs() = SharedPref(RuntimeEnvironment.getApplication()).sharedPref

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

// Room writes on its own threads and posts back to the main looper.
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(10)
    }
}

fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
