package com.quaririo.kickcounter.data

import androidx.room.Entity
import androidx.room.PrimaryKey

//the data class with parameters as kicks(No of kicks), firsttime(starttime)
// lasttime(endtime), notes and the generated id
@Entity(tableName = "session_data")
data class SessionData(
        val kicks : Int,
        val firsttime : Long,
        val lasttime : Long,
        val notes : String,
        @PrimaryKey(autoGenerate = true)
        var id : Int? = null
)
