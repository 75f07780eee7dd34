/*
 * Thin layer between callers and KickDao that exposes the live session list and forwards each
 * write to the matching suspend DAO call.
 */
package com.quaririo.kickcounter.db

import androidx.annotation.WorkerThread
import com.quaririo.kickcounter.data.SessionData

class KickRepository(val kickDao: KickDao) {

    /**
     * Fetched once at construction, so every observer shares this same LiveData, which Room
     * refreshes when session_data changes.
     */
    val allSessions = kickDao.getAllSession()

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun addSession(sessionData: SessionData){
        kickDao.addSession(sessionData)
    }

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun updateSession(sessionData: SessionData){
        kickDao.updateSession(sessionData)
    }

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun deleteSession(sessionData: SessionData){
        kickDao.deleteSession(sessionData)
    }
}
