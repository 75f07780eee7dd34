/*
 * Holds preference key strings and mutable in-memory session state (start time, last time, kick
 * count) shared across the process.
 */
package com.quaririo.kickcounter

object Constant {

    val ISRATED = "israted"
    val APPUSAGECOUNT = "appusagecount"

    val ISTHEREDATA = "istheredata"

    val FIRSTTIMEPREF = "firsttime"

    val LASTTIMEPREF = "secondtime"
    val KICKSPREF = "kicks"

    var starttime = 0L
    var lasttime = 0L
    var kick = 0

    var viewRecords = false

}
