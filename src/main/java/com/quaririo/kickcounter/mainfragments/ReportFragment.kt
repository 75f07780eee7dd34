/*
 * Shows the stored kick-counting sessions as a table, newest first, and lets the user add, edit or
 * delete a session through one dialog. The fragment observes the view model's session list and
 * rebuilds the whole table on each emission; the add button opens the dialog with null, and a row
 * tap opens it with that row's session. The dialog, the date and time pickers and the seeding
 * helpers share the twelve ...Uni fields as pending state. The seeding helpers fill those fields
 * from the session or from the clock, the pickers overwrite them on confirm, and saving turns them
 * into millisecond timestamps. Because the fields are fragment-wide, each dialog seeds them before
 * any picker or save reads them.
 */
package com.quaririo.kickcounter.mainfragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.R
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.db.KickFactory
import com.quaririo.kickcounter.db.KickViewmodel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The layout is passed to the Fragment constructor, so it is inflated without an onCreateView
 * override.
 */
class ReportFragment : Fragment(R.layout.fragment_report) {

    /**
     * Assigned in onViewCreated, before any click handler or observer that uses it can run.
     */
    lateinit var kickViewmodel: KickViewmodel

    /**
     * Pending start and end date and time parts for the add/edit dialog. Month is
     * 0-based, as in Calendar, and hour is 0–23.
     */
    var hourUni = 0
    var minutesUni = 0
    var secondsUni = 0
    var dayUni = 0
    var monthUni = 0
    var yearUni = 0
    /**
     * selectDate writes the picked date into both the start and end date fields, so after a date
     * pick both timestamps fall on the same day; only the seeding helpers give them different
     * days.
     */
    var endhourUni = 0
    var endminutesUni = 0
    var endsecondsUni = 0
    var enddayUni = 0
    var endmonthUni = 0
    var endyearUni = 0

    /**
     * Set in onViewCreated; the row and add-button handlers log to it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = Firebase.analytics

        val application = requireActivity().application
        val kickFactory = KickFactory(application)
        // Scoped to this fragment and built through KickFactory from the application, so the same
        // view model instance is returned while the fragment lives.
        kickViewmodel = ViewModelProvider(this, kickFactory).get(KickViewmodel::class.java)

        // Opens the dialog in add mode; the analytics event is logged after the dialog is shown.
        requireView().findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            showAddManuallyDialog(null)
            firebaseAnalytics.logEvent("addmanually") {
                param("addmanually", "true")
            }

        }


        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; every emitted
        // list, add, update or delete alike, redraws the table from scratch.
        kickViewmodel.allSessions.observe(viewLifecycleOwner, Observer {

            // Show the empty-state image and text if no data exists.
            if (it.isEmpty()){
                requireView().findViewById<ImageView>(R.id.iv_norecordsfoundreport).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_recordsreport).visibility = View.VISIBLE
            }
            else{
                requireView().findViewById<ImageView>(R.id.iv_norecordsfoundreport).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_recordsreport).visibility = View.INVISIBLE
            }

            // Newest sessions first
            val sortedList = it.sortedWith(Comparator { o1, o2 -> compareValues(o2.firsttime, o1.firsttime)})

            createTable(sortedList)

        })



    }

    /**
     * Clears the table, then adds the header only before the first data row, so an empty list
     * leaves the table with no header at all, alongside the empty-state image.
     */
    private fun createTable(sortedList: List<SessionData>) {


        requireView().findViewById<TableLayout>(R.id.tablelayout).removeAllViews()

            sortedList.forEachIndexed {
                    index, sessionData ->

                val tableRow = LayoutInflater.from(context).inflate(R.layout.table_kickrecord, null, false)

                val headerRow = LayoutInflater.from(context).inflate(R.layout.table_kickrecordtitle, null, false)

                if (index == 0)
                requireView().findViewById<TableLayout>(R.id.tablelayout).addView(headerRow)

                // The lambda captures this row's sessionData, so the dialog opens in edit mode for
                // exactly that record.
                tableRow.findViewById<ConstraintLayout>(R.id.ct_row).setOnClickListener {


                    firebaseAnalytics.logEvent("updatedata") {
                        param("update", "true")
                    }
                    showAddManuallyDialog(sessionData)

                }



                val datedata = tableRow.findViewById<TextView>(R.id.tv_datedata)
                val startdata = tableRow.findViewById<TextView>(R.id.tv_startdata)
                val durationdata = tableRow.findViewById<TextView>(R.id.tv_durationdata)
                val kicksdata = tableRow.findViewById<TextView>(R.id.tv_kicksdata)

                datedata.text = getDate(sessionData.firsttime)
                startdata.text = getTime(sessionData.firsttime)
                // Duration is the gap between the last and first timestamps in milliseconds; for
                // example 3,725,000 ms shows as "01 hr 02 min".
                durationdata.text = formatDuration(sessionData.lasttime - sessionData.firsttime)
                kicksdata.text = sessionData.kicks.toString()

                // Alternate row background
                if (index > 0 && index % 2 != 0){
                    // Only odd indexes reach here, so the second, fourth and later even-numbered
                    // data rows are tinted.
                    datedata.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.app_row))
                    startdata.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.app_row))
                    durationdata.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.app_row))
                    kicksdata.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.app_row))
                }


                requireView().findViewById<TableLayout>(R.id.tablelayout).addView(tableRow)
        }
    }

    /**
     * Twelve-hour clock with an AM/PM marker, using the default locale and time zone; format
     * accepts the Long because DateFormat treats a Number as epoch milliseconds.
     */
    fun getTime(ms:Long):String{
        return SimpleDateFormat("hh:mm aaa").format(ms)
    }

    /**
     * Abbreviated month name, two-digit day and four-digit year, in the default time zone.
     */
    fun getDate(ms:Long):String{
        return SimpleDateFormat("MMM dd, yyyy").format(ms)
    }

    /**
     * Splits the milliseconds into whole hours, then the minutes left, then the seconds left, each
     * padded to two digits; 3,725,000 ms gives 1 hour, 125,000 ms left, 2 minutes, 5,000 ms left,
     * 5 seconds. Hours of 100 or more print unpadded.
     */
    fun formatDuration(time: Long):String{

        val timeinhour = TimeUnit.MILLISECONDS.toHours(time)
        val millisafterhours = time - TimeUnit.HOURS.toMillis(timeinhour)
        val displayminutes = TimeUnit.MILLISECONDS.toMinutes(millisafterhours)
        val millisafterminutes = millisafterhours - TimeUnit.MINUTES.toMillis(displayminutes)

        val displayseconds = TimeUnit.MILLISECONDS.toSeconds(millisafterminutes)

        val hour = if (timeinhour >= 10) timeinhour.toString() else "0$timeinhour"
        val min = if (displayminutes >= 10) displayminutes.toString() else "0$displayminutes"
        val sec = if (displayseconds >= 10) displayseconds.toString() else "0$displayseconds"


        // Under an hour, zero minutes shows seconds only ("00 sec" for zero), zero seconds shows
        // minutes only, otherwise both, e.g. 90,000 ms gives "01 min 30 sec". From an hour up,
        // seconds are never shown and minutes only when nonzero.
        if (timeinhour ==0L){
            if (displayminutes == 0L){
                return "$sec sec"
            }
            if (displayseconds == 0L)
                return "$min min"

            return "$min min $sec sec"
        }
        else if (displayminutes == 0L)
            return "$hour hr"

        return "$hour hr $min min"

    }

    /**
     * The picker's listener only moves a local calendar; the pending fields and the shown text
     * change only when the confirm button is tapped, so closing the dialog any other way leaves
     * them as they were.
     */
    fun selectDate(textView: TextView, initialDay: Int, initialMonth: Int, initialYear: Int) {
        val dialog = AlertDialog.Builder(requireContext()).create()

        val view =
            layoutInflater.inflate(R.layout.dialog_spdate, null, false)

        val datePicker = view.findViewById<DatePicker>(R.id.dp_selected)
        val dateok = view.findViewById<ImageButton>(R.id.ib_dateselected)

        // Starts at the current instant, then takes the given date; its time of day is never read.
        val caledited = Calendar.getInstance()

        caledited.set(Calendar.YEAR, initialYear)
        caledited.set(Calendar.MONTH, initialMonth)
        caledited.set(Calendar.DAY_OF_MONTH, initialDay)

        dateok.setOnClickListener {

            textView.text = SimpleDateFormat("MMM dd, yyyy").format(caledited.time)

            dayUni = caledited.get(Calendar.DAY_OF_MONTH)
            monthUni = caledited.get(Calendar.MONTH)
            yearUni = caledited.get(Calendar.YEAR)
            enddayUni = caledited.get(Calendar.DAY_OF_MONTH)
            endmonthUni = caledited.get(Calendar.MONTH)
            endyearUni = caledited.get(Calendar.YEAR)
            dialog.dismiss()
        }

        // Month is 0-based here, as in Calendar, so the pending fields pass straight through.
        datePicker.init(
            initialYear, initialMonth, initialDay
        ) { view, year, monthOfYear, dayOfMonth ->

            caledited.set(Calendar.YEAR, year)
            caledited.set(Calendar.MONTH, monthOfYear)
            caledited.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }

        dialog.setView(view)
        dialog.show()


    }

    /**
     * The picker has no seconds, so the initial seconds are re-applied on each change and a
     * confirmed pick keeps the seconds the fields already held.
     */
    fun selectTime(textView: TextView, initialHour: Int, initialMinute: Int, seconds: Int) {

        val dialog = AlertDialog.Builder(requireContext()).create()

        val view =
            layoutInflater.inflate(R.layout.dialog_sptime, null, false)

        val timePicker = view.findViewById<TimePicker>(R.id.tp_selected)
        val timeok = view.findViewById<ImageButton>(R.id.ib_timeselected)

        val caledited = Calendar.getInstance()
        caledited.set(Calendar.HOUR_OF_DAY, initialHour)
        caledited.set(Calendar.MINUTE, initialMinute)
        caledited.set(Calendar.SECOND, seconds)
        timePicker.currentHour = initialHour
        timePicker.currentMinute = initialMinute
        // Shows AM/PM; the listener still reports hours as 0–23, matching HOUR_OF_DAY.
        timePicker.setIs24HourView(false)
        timePicker.setOnTimeChangedListener { timePicker, hour, minute->

            caledited.set(Calendar.HOUR_OF_DAY, hour)
            caledited.set(Calendar.MINUTE, minute)
            caledited.set(Calendar.SECOND, seconds)

        }

        dialog.setView(view)
        timeok.setOnClickListener {

                textView.text = SimpleDateFormat("hh:mm aaa").format(caledited.time)

                // The target text view chooses the fields: the start-time view writes the start
                // fields, and any other view writes the end fields.
                if (textView.id == R.id.tv_starttimedialogdata){
                    minutesUni = caledited.get(Calendar.MINUTE)
                    hourUni = caledited.get(Calendar.HOUR_OF_DAY)
                    secondsUni = caledited.get(Calendar.SECOND)
                }
                else{
                    endminutesUni = caledited.get(Calendar.MINUTE)
                    endhourUni = caledited.get(Calendar.HOUR_OF_DAY)
                    endsecondsUni = caledited.get(Calendar.SECOND)
                }
                dialog.dismiss()

        }
        dialog.show()

    }

    /**
     * Null opens add mode, seeded from the clock; a session opens edit mode, seeded from its
     * timestamps, with the delete button shown. The picker listeners read the pending fields at
     * click time, so a second pick opens on the first pick's result.
     */
    fun showAddManuallyDialog(sessionData: SessionData?) {

        val dialog = AlertDialog.Builder(requireContext()).create()

        val view =
            layoutInflater.inflate(R.layout.dialog_addmanually, null, false)

        val startime = view.findViewById<MaterialCardView>(R.id.cd_starttimedialog)
        val startimedata = view.findViewById<TextView>(R.id.tv_starttimedialogdata)
        val delete = view.findViewById<ImageButton>(R.id.bt_delete)
        val lastime = view.findViewById<MaterialCardView>(R.id.cd_endtime)
        val lastimedata = view.findViewById<TextView>(R.id.tv_endtimedata)
        val date = view.findViewById<MaterialCardView>(R.id.cd_dateDialog)
        val datedata = view.findViewById<TextView>(R.id.tv_datedialogdata)
        val ekicks = view.findViewById<TextView>(R.id.ed_kicksdialog)
        val enotes = view.findViewById<TextView>(R.id.ed_notesdialog)
        val buttonsave = view.findViewById<Button>(R.id.bt_dialogsave)
        val buttoncancel = view.findViewById<Button>(R.id.bt_dialogcancel)

        if (sessionData != null){
            // Start fields come from firsttime and end fields from lasttime, so a session that
            // crosses midnight keeps both days until a date is picked.
            startimedata.text = getUpdateStartTime(sessionData.firsttime)
            lastimedata.text = getUpdateLastTime(sessionData.lasttime)
            datedata.text = getdaymonth(sessionData.firsttime)
            ekicks.text = sessionData.kicks.toString()
            delete.visibility = View.VISIBLE
            enotes.text = sessionData.notes

            delete.setOnClickListener {

                // The deletion reaches the table through the allSessions observer, which rebuilds
                // it.
                kickViewmodel.deleteSession(sessionData)
                Toast.makeText(requireContext(), "Removed Successfully", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

        }
        else{
            // Time helpers seed the time fields and getcurrentdaymonth seeds the date fields; the
            // default start is an hour before now.
            startimedata.text = getStartTime()
            lastimedata.text = getLastTime()
            delete.visibility = View.INVISIBLE
            datedata.text = getcurrentdaymonth()
        }

        date.setOnClickListener {
            selectDate(datedata, dayUni, monthUni, yearUni)
        }

        startime.setOnClickListener {
            selectTime(startimedata, hourUni, minutesUni, secondsUni)
        }

        lastime.setOnClickListener {
            selectTime(lastimedata, endhourUni, endminutesUni, endsecondsUni)
        }

        buttonsave.setOnClickListener {

            // An empty or non-numeric count keeps the dialog open instead of saving.
            val kicks = ekicks.text.toString().toIntOrNull()
            if (kicks == null) {
                Toast.makeText(requireContext(), "Enter the number of kicks", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The update passes the existing id so that record is replaced; the add path builds
            // SessionData without an id.
            if (sessionData != null){


                // Timestamps are rebuilt from the pending fields, not parsed from the shown texts.
                val updatekickdata = SessionData(
                    kicks,
                    getStartTimeinMs(),
                    getLastTimeinMs(),
                    enotes.text.toString(),
                    sessionData.id
                )

                kickViewmodel.updateSession(updatekickdata)
                Toast.makeText(requireContext(), "Updated Successfully", Toast.LENGTH_SHORT).show()
            }

            else{


                val sessiondata = SessionData(
                    kicks,
                    getStartTimeinMs(),
                    getLastTimeinMs(),
                    enotes.text.toString()
                )

                kickViewmodel.addSession(sessiondata)

                Toast.makeText(requireContext(), "Saved Successfully", Toast.LENGTH_SHORT).show()

            }

            // Reached only after a valid kick count has been saved.
            dialog.dismiss()

        }

        buttoncancel.setOnClickListener {
            dialog.dismiss()
        }


        dialog.setView(view)
        dialog.show()

    }

    /**
     * clear() resets every field, so the result depends only on the pending start fields, with
     * milliseconds zero, read in the default time zone.
     */
    fun getStartTimeinMs():Long{

        val startCal = Calendar.getInstance()
        startCal.timeInMillis = System.currentTimeMillis()
        startCal.clear()
        startCal[Calendar.SECOND] = secondsUni
        // Kotlin's indexed assignment calls Calendar.set(year, month, day, hourOfDay, minute);
        // with hour 14, minutes 5 and seconds 30 the result is 14:05:30.000 on the pending date. A
        // lenient Calendar rolls values out of range into the next unit.
        startCal[yearUni, monthUni, dayUni, hourUni] = minutesUni

        return startCal.timeInMillis
    }

    /**
     * Same as the start time, but built from the end fields.
     */
    fun getLastTimeinMs():Long{

        val endCal = Calendar.getInstance()
        endCal.timeInMillis = System.currentTimeMillis()
        endCal.clear()
        endCal[Calendar.SECOND] = endsecondsUni
        endCal[endyearUni, endmonthUni, enddayUni, endhourUni] = endminutesUni
        return endCal.timeInMillis

    }

    /**
     * Loads a stored timestamp into the six start fields, so the pickers open on it and an
     * unchanged save rebuilds the same instant, minus its milliseconds.
     */
    fun getUpdateStartTime(ms:Long):String{
        val calupdatestart = Calendar.getInstance()
        calupdatestart.clear()
        calupdatestart.timeInMillis = ms
        minutesUni = calupdatestart.get(Calendar.MINUTE)
        hourUni = calupdatestart.get(Calendar.HOUR_OF_DAY)
        dayUni = calupdatestart.get(Calendar.DAY_OF_MONTH)
        monthUni = calupdatestart.get(Calendar.MONTH)
        yearUni = calupdatestart.get(Calendar.YEAR)
        secondsUni = calupdatestart.get(Calendar.SECOND)
        return SimpleDateFormat("hh:mm aaa").format(calupdatestart.time)
    }

    /**
     * Same as the start version, but fills the end fields from the session's last timestamp.
     */
    fun getUpdateLastTime(ms:Long):String{
        val calupdatelast = Calendar.getInstance()
        calupdatelast.clear()
        calupdatelast.timeInMillis = ms
        endminutesUni = calupdatelast.get(Calendar.MINUTE)
        endhourUni = calupdatelast.get(Calendar.HOUR_OF_DAY)
        enddayUni = calupdatelast.get(Calendar.DAY_OF_MONTH)
        endmonthUni = calupdatelast.get(Calendar.MONTH)
        endyearUni = calupdatelast.get(Calendar.YEAR)
        endsecondsUni = calupdatelast.get(Calendar.SECOND)
        return SimpleDateFormat("hh:mm aaa").format(calupdatelast.time)

    }

    /**
     * Only formats the date; no pending field is touched.
     */
    fun getdaymonth(ms: Long):String{

        val cal = Calendar.getInstance()
        cal.timeInMillis = ms
        return SimpleDateFormat("MMM dd, yyyy").format(cal.time)
    }
    /**
     * Seeds the start date fields, and the date shown, with the date of the default start an hour
     * back (the day before, between midnight and one), and the end date fields with today's date.
     */
    fun getcurrentdaymonth():String{

        val caldate = Calendar.getInstance()
        val calstart = Calendar.getInstance()
        calstart.add(Calendar.MINUTE, -60)
        dayUni = calstart.get(Calendar.DAY_OF_MONTH)
        monthUni = calstart.get(Calendar.MONTH)
        yearUni = calstart.get(Calendar.YEAR)
        enddayUni = caldate.get(Calendar.DAY_OF_MONTH)
        endmonthUni = caldate.get(Calendar.MONTH)
        endyearUni = caldate.get(Calendar.YEAR)

        // Returns the start date, so the date shown matches the start fields, not the end fields.
        return SimpleDateFormat("MMM dd, yyyy").format(calstart.time)
    }

    // Default start time is one hour before now
    fun getStartTime():String{

        val calinit = Calendar.getInstance()
        calinit.add(Calendar.MINUTE, -60)
        minutesUni = calinit.get(Calendar.MINUTE)
        hourUni = calinit.get(Calendar.HOUR_OF_DAY)
        secondsUni = calinit.get(Calendar.SECOND)
        return SimpleDateFormat("hh:mm aaa").format(calinit.time )

    }

    /**
     * Seeds the end time fields from the current instant, down to the second.
     */
    fun getLastTime():String{

        val calinitlast = Calendar.getInstance()
        endminutesUni = calinitlast.get(Calendar.MINUTE)
        endhourUni = calinitlast.get(Calendar.HOUR_OF_DAY)
        endsecondsUni = calinitlast.get(Calendar.SECOND)
        return SimpleDateFormat("hh:mm aaa").format(calinitlast.time )
    }
}
