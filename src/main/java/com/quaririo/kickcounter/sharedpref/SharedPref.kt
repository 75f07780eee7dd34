/*
 * Saves and reads one date string in a private preferences file.
 */
package com.quaririo.kickcounter.sharedpref

import android.content.Context
import android.content.SharedPreferences

class SharedPref(context: Context) {


    val sharedPref: SharedPreferences = context.getSharedPreferences("sofiakickcountersharedpref",Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor = sharedPref.edit()
    val ADCLICKED="adclicked"

    fun saveClickedDate(date:String){
        editor.putString(ADCLICKED,date)
        editor.apply()
    }

    fun getClickedDate(): String {
        // Returns the text "null", not a Kotlin null, when nothing has been saved.
        return sharedPref.getString(ADCLICKED,"null") ?: "null"
    }
}
