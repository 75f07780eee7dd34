package com.quaririo.kickcounter.data

//using a list to hold the data and sending it as a single item from
//above data class
data class SessionListData(
    val sessionListData : List<SessionData>
)
