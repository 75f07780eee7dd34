// Stand-in for Firebase Crashlytics (see com.google.firebase.ktx.Firebase): recorded exceptions
// go to the Android log; nothing is sent.
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics {
    fun recordException(throwable: Throwable) {
        // Only logs, where Crashlytics would upload it as a non-fatal.
        Log.e("FirebaseCrashlytics", "recorded", throwable)
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = instance
