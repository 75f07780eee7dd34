// Stand-in for Firebase Analytics (see com.google.firebase.ktx.Firebase): events go to the
// Android log; nothing is sent.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    @Suppress("DEPRECATION")
    fun logEvent(name: String, params: Bundle?) {
        // Only logs, where the SDK uploads the event.
        Log.i("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.get(it) }}")
    }
}
