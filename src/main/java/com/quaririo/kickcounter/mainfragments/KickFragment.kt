/*
 * Runs a kick-counting session on one screen. The first tap on the count card starts a session and
 * stamps its first time, and every tap raises the count and updates the last time. After each tap,
 * the flag, both times and the count go to SharedPref, and getSharedPref reads them back in
 * onViewCreated, so a session survives the view being recreated. Undo lowers the count, and reset
 * clears everything after a confirm. Save stores a SessionData through KickViewmodel, logs
 * analytics, then opens ShowResultActivity and finishes the host activity. startSession and reset
 * set the two view states, showing or hiding the session widgets and the title.
 */
package com.quaririo.kickcounter.mainfragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.Constant.FIRSTTIMEPREF
import com.quaririo.kickcounter.Constant.ISTHEREDATA
import com.quaririo.kickcounter.Constant.KICKSPREF
import com.quaririo.kickcounter.Constant.LASTTIMEPREF
import com.quaririo.kickcounter.Constant.kick
import com.quaririo.kickcounter.Constant.lasttime
import com.quaririo.kickcounter.Constant.starttime
import com.quaririo.kickcounter.R
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.db.KickFactory
import com.quaririo.kickcounter.db.KickViewmodel
import com.quaririo.kickcounter.mainfragments.fragments.ShowResultActivity
import com.quaririo.kickcounter.sharedpref.SharedPref

import java.text.SimpleDateFormat
import java.util.Calendar

class KickFragment:Fragment(R.layout.fragment_kick) {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * False until the first tap of a session; the tap handler and getSharedPref set it true, and
     * startSession and reset clear it.
     */
    var firsttime =false
    /**
     * Current session count; undo never takes it below zero.
     */
    var kicks=0
    /**
     * These hold epoch milliseconds from Calendar for the first and the last tap, and stay 0 while
     * no session is running.
     */
    var firsttimeData=0L
    var lasttimeData=0L
    /**
     * Assigned in onViewCreated, so showSaveDialog must not run before that.
     */
    lateinit var  kickViewmodel: KickViewmodel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics= Firebase.analytics
        val sharedPref=  SharedPref(requireContext())
        // Runs before the click listeners are set, so the screen already shows either a restored
        // session or the empty state when taps arrive.
        getSharedPref(sharedPref)


        // The provider keys the view model to this fragment and is handed the application through
        // KickFactory; save passes finished sessions to it.
        kickViewmodel = ViewModelProvider(this,KickFactory(requireActivity().application)).get(KickViewmodel::class.java)
        requireView().findViewById<MaterialCardView>(R.id.cd_kickcount).setOnClickListener{
            val currTime = Calendar.getInstance().timeInMillis
            // On the first tap of a session, startSession zeroes the fields and shows the widgets,
            // so the first time must be stored after it. firsttime is set last, so later taps skip
            // this branch. Example: a first tap at 10:00 leaves kicks at 1, with both times
            // showing 10:00.
            if(firsttime==false){
                startSession()
                requireView().findViewById<TextView>(R.id.tv_firsttimedata).text = getTime(currTime)
                firsttimeData = currTime

                firsttime = true
            }
            //its count a kick
            ++kicks
            requireView().findViewById<TextView>(R.id.tv_lasttimedata).text = getTime(currTime)
            lasttimeData = currTime
            requireView().findViewById<TextView>(R.id.tv_totalcountdata).text = kicks.toString()
            requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick).setProgress(kicks)
            // Every tap writes all four values, so getSharedPref can rebuild the session if the
            // view is recreated.
            val editor = sharedPref.editor
            editor.putBoolean(ISTHEREDATA,true)
            editor.putLong(FIRSTTIMEPREF,firsttimeData)
            editor.putLong(LASTTIMEPREF,lasttimeData)
            editor.putInt(KICKSPREF,kicks)
            editor.apply()

        }
        requireView().findViewById<MaterialCardView>(R.id.cd_save).setOnClickListener { showSaveDialog(sharedPref) }

        requireView().findViewById<MaterialCardView>(R.id.cd_undopreviouskick).setOnClickListener {
            // Only the count, never below zero, and the progress ring change here. The last-kick
            // time stays as it was; prefs get the new count so a restored session keeps the undo.
            if (kicks > 0) --kicks
            sharedPref.editor.putInt(KICKSPREF,kicks).apply()
            requireView().findViewById<TextView>(R.id.tv_totalcountdata).text = kicks.toString()
            requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick).setProgress(kicks)
        }
        requireView().findViewById<MaterialCardView>(R.id.cd_reset).setOnClickListener { showResetDialog(sharedPref) }

    }
    fun showSaveDialog(sharedPref: SharedPref){
        // show dialog to enter notes
        // click save
        // go to show result activity
        val dialog = AlertDialog.Builder(requireContext()).create()
        val view = layoutInflater.inflate(R.layout.dialog_savecounting,null,false)
        val edtext = view.findViewById<EditText>(R.id.ed_notesave)
        val btn_save = view.findViewById<Button>(R.id.bt_save)
        val btn_cancel = view.findViewById<Button>(R.id.bt_cancel)
        // SessionData is built from the fields before reset() zeroes them. The values are also
        // copied into the Constant fields so the duration below still has them after the reset.
        btn_save.setOnClickListener {
            val sessionData = SessionData(kicks,firsttimeData,lasttimeData,edtext.text.toString())
            kickViewmodel.addSession(sessionData)
            starttime = firsttimeData
            lasttime = lasttimeData
            kick = kicks
            // Because reset() runs first, the prefs below get a cleared flag and zero times and
            // count, so a later getSharedPref shows the empty state.
            reset()
          val editor = sharedPref.editor
            editor.putBoolean(ISTHEREDATA,false)
            editor.putLong(FIRSTTIMEPREF,firsttimeData)
            editor.putLong(LASTTIMEPREF,lasttimeData)
            editor.putInt(KICKSPREF,kicks)
            editor.apply()
            // reset() cleared the fields, so use the saved session values
            val kickTime= lasttime-starttime
            firebaseAnalytics.logEvent("kickfragment") {
                param("kicks", kick.toString())
                param("notes", if(edtext.text.toString().length>0) "True" else "False")
                // Buckets the session length in milliseconds. Example: 45 minutes is 2,700,000,
                // which is not under 1,800,000 but is under 3,600,000, so it logs below1hr.
                param("duration", if(kickTime<1800000) "Below30min"
                else if (kickTime<3600000) "below1hr"
                else if (kickTime<7200000) "below2hr" else "above2hr")
            }
            dialog.dismiss()
            // Starts the result screen, then closes the host activity, which ends this fragment
            // along with it.
            startActivity(Intent(requireContext(), ShowResultActivity::class.java))
            activity?.finish()
        }
        btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.setView(view)
        dialog.show()
    }
    /**
     * Puts the screen into the session state: it zeroes the fields, clears firsttime, shows the
     * count, time, save, reset and undo widgets, and hides the title. Callers fill in the times
     * and count afterwards.
     */
    fun startSession(){
        kicks=0
        firsttimeData=0L
        lasttimeData =0L
        firsttime=false
        requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick).setProgress(0)
        requireView().findViewById<TextView>(R.id.tv_totalcountdata).text = kicks.toString()
        requireView().findViewById<TextView>(R.id.tv_totalcountdata).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_totalcount).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_firsttime).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_firsttimedata).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_lasttime).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_lasttimedata).visibility = View.VISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_save).visibility = View.VISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_reset).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_undo).visibility = View.VISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_undopreviouskick).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
    }
    /**
     * Puts the screen into the empty state, mirroring startSession: it clears the same fields,
     * hides the session widgets and shows the title. It does not touch prefs; callers write those.
     */
    fun reset(){
        kicks=0
        firsttimeData=0L
        lasttimeData =0L
        firsttime=false
        if (requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick) != null) {
            requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick)
                .setProgress(kicks)
        }
        requireView().findViewById<TextView>(R.id.tv_totalcountdata).text = kicks.toString()
        requireView().findViewById<TextView>(R.id.tv_totalcountdata).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_totalcount).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_firsttime).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_firsttimedata).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_lasttime).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_lasttimedata).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_undo).visibility = View.INVISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_save).visibility = View.INVISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_reset).visibility = View.INVISIBLE
        requireView().findViewById<MaterialCardView>(R.id.cd_undopreviouskick).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
    }
    /**
     * Formats epoch milliseconds as 12-hour clock time with the locale's AM/PM marker, dropping
     * the date; for example, 14:05 becomes 02:05 PM.
     */
    fun getTime( ms: Long): String {
        return SimpleDateFormat("hh:mm aaa").format(ms)
    }
    /**
     * Restores a session only when ISTHEREDATA is true. startSession runs first because it zeroes
     * the fields and shows the widgets; the stored count and times then overwrite them, and
     * missing keys fall back to 0. Otherwise reset() shows the empty state.
     */
    fun getSharedPref(sharedPref : SharedPref){
        val pref =  sharedPref.sharedPref
        val issharedPref = pref.getBoolean(ISTHEREDATA,false)
        if(issharedPref==true){
            startSession()
            val kickPref = pref.getInt(KICKSPREF,0)
            val firsttimePref = pref.getLong(FIRSTTIMEPREF,0L)
            val lasttimePref = pref.getLong(LASTTIMEPREF,0L)
            // Marks the session as started, so the next tap adds to the restored count instead of
            // restarting.
            firsttime=true
            kicks=kickPref
            firsttimeData=firsttimePref
            lasttimeData = lasttimePref
            requireView().findViewById<TextView>(R.id.tv_lasttimedata).text = getTime(lasttimeData)
            requireView().findViewById<TextView>(R.id.tv_firsttimedata).text = getTime(firsttimeData)
            requireView().findViewById<TextView>(R.id.tv_totalcountdata).text = kicks.toString()
            requireView().findViewById<CircularProgressIndicator>(R.id.circularprogress_kick).setProgress(kicks)
        }else{
            reset()
        }
    }
    fun showResetDialog(sharedPref: SharedPref){
        AlertDialog.Builder(requireContext()).apply {
            setMessage("Do you want to reset ?")
            // Uses the same order as save: reset() runs first, so the prefs store the cleared
            // flag, zero times and a zero count.
            setPositiveButton("Reset"){dialog:DialogInterface?,_:Int->
                reset()
                val editor = sharedPref.editor
                editor.putBoolean(ISTHEREDATA,false)
                editor.putLong(FIRSTTIMEPREF,firsttimeData)
                editor.putLong(LASTTIMEPREF,lasttimeData)
                editor.putInt(KICKSPREF,kicks)
                editor.apply()
                dialog?.dismiss()
            }
            // Declining changes nothing; the session and its prefs stay as they were.
            setNegativeButton("No"){dialog:DialogInterface?,_:Int->
                dialog?.dismiss()
            }

        }.show()
    }

}
