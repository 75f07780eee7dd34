/*
 * Room data-access contract for the session_data table, with suspend writes for insert, update and
 * delete and one observable read of every row.
 */
package com.quaririo.kickcounter.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.quaririo.kickcounter.data.SessionData

@Dao
interface KickDao {

    /**
     * With REPLACE, inserting a row whose id already exists overwrites that row, while a null id
     * gets a generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addSession(sessionData : SessionData)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSession(sessionData: SessionData)

    @Delete
    suspend fun deleteSession(sessionData: SessionData)

    @Query("select * from session_data")
    fun getAllSession() : LiveData<List<SessionData>>

}
