/*
 * Shows the info layout and logs an analytics event each time its view is created.
 */
package com.quaririo.kickcounter.mainfragments

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.R

class InfoFragment:Fragment(R.layout.fragment_info) {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics= Firebase.analytics
        // This runs in onViewCreated, so a new event goes out each time the view is rebuilt, not
        // once per fragment.
        firebaseAnalytics.logEvent("info") {
            param("info", "true")
        }

    }
}
