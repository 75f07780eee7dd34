package com.quaririo.kickcounter.db

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quaririo.kickcounter.data.SessionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KickViewmodel (application : Application) : AndroidViewModel(application){

    //initializing our repository and database

    var kickDao : KickDao
    var kickRepository : KickRepository

    /**
     * This block must stay above allSessions: initializers run in declaration order, so moving
     * allSessions up would read an unset repository.
     */
    init {
        kickDao =
            KickDatabase.createKickDatabase(application.applicationContext).kickDao()
        kickRepository = KickRepository(kickDao)
    }
    //holding everything under a liveData object to let the UI know about newly added data
    val allSessions = kickRepository.allSessions

    //creating function to add data through our repository
    //executing everything inside a coroutine scope
    fun addSession(sessionData: SessionData) = viewModelScope.launch(Dispatchers.IO) {
        // Runs on Dispatchers.IO in viewModelScope; the job is cancelled when the ViewModel is
        // cleared.
        kickRepository.addSession(sessionData)
    }

    fun updateSession(sessionData: SessionData) = viewModelScope.launch(Dispatchers.IO) {
        kickRepository.updateSession(sessionData)
    }

    fun deleteSession(sessionData: SessionData) = viewModelScope.launch(Dispatchers.IO) {
        kickRepository.deleteSession(sessionData)
    }
}
