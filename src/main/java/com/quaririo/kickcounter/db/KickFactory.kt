/*
 * Supplies ViewModelProvider with a KickViewmodel for the given application, whatever class is
 * requested, because create ignores modelClass.
 */
package com.quaririo.kickcounter.db

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// Hands ViewModelProvider a KickViewmodel built with the application.
class KickFactory(val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return KickViewmodel(application) as T
    }
}
