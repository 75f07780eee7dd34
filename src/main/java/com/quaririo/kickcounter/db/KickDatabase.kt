/*
 * Builds and caches one Room database file named kickDatabase holding the SessionData table, and
 * exposes its DAO; once created, callers get the cached instance.
 */
package com.quaririo.kickcounter.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.quaririo.kickcounter.data.SessionData

@Database(entities = [SessionData::class], version = 1, exportSchema = false)
abstract class KickDatabase : RoomDatabase() {

    abstract fun kickDao() : KickDao

    companion object{
        /**
         * Volatile so that a database written under the lock is seen by other threads on the
         * unlocked read below.
         */
        @Volatile
        private var INSTANCE : KickDatabase? = null

        fun createKickDatabase(context: Context) : KickDatabase{
            val tempInstance = INSTANCE
            if (tempInstance != null){
                return tempInstance
            }
            synchronized(this){
                // Passing the application context keeps the database from holding on to an
                // Activity.
                val roomDatabaseInstance = Room.databaseBuilder(
                    context.applicationContext,
                    KickDatabase::class.java,
                    "kickDatabase"
                ).build()
                INSTANCE = roomDatabaseInstance
                return roomDatabaseInstance
            }
        }
    }
}
