/*
 * Shows kick statistics for the last 7, 14 or 30 days: totals, a per-day bar chart and a chart of
 * kicks by four-hour slot of the day. Each time the session list from KickViewmodel changes, the
 * spinner is rebuilt, and picking a range redraws both charts from that list. The per-day path
 * filters sessions from the cutoff midnight with getLastData, groups them newest-first by day
 * string, sums the kicks and inserts zeros for empty days. It then reverses the result so the
 * oldest day sits at x=0, matching the reversed axis labels. The hourly and daily cards switch
 * which chart is visible, and DAYS must be rotated by dayOfWeek before the 7-day chart is
 * labelled.
 */
package com.quaririo.kickcounter.mainfragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.R
import com.quaririo.kickcounter.data.HourlyData
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.data.SessionListData
import com.quaririo.kickcounter.db.KickFactory
import com.quaririo.kickcounter.db.KickViewmodel

import kotlinx.android.synthetic.main.fragment_statistics.view.*

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class StatisticsFragment : Fragment(R.layout.fragment_statistics) {
    /**
     * Set in onViewCreated; its allSessions feed drives the whole screen.
     */
    lateinit var kickViewmodel: KickViewmodel
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Sunday-first defaults, overwritten by dayOfWeek so the last entry is today's weekday and
     * index 0 is six days ago.
     */
    private var DAYS = listOf(
        "SUN",
        "MON",
        "TUE",
        "WED",
        "THU",
        "FRI",
        "SAT",
    )


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hourly tab is the default, so it is selected here before any data arrives.
        firebaseAnalytics = Firebase.analytics
        setHourly()
        val kickFactory = KickFactory(requireActivity().application)
        kickViewmodel = ViewModelProvider(this, kickFactory).get(KickViewmodel::class.java)
        // Runs before the observer is attached, so DAYS is already rotated when the first 7-day
        // chart is labelled.
        dayOfWeek()

        // The tab buttons only swap colors and chart visibility; both charts are already drawn by
        // the spinner listener.
        requireView().cd_hourly.setOnClickListener {

            setHourly()
            firebaseAnalytics.logEvent("statistics") {
                param("hourly", "true")
            }

        }
        requireView().cd_daily.setOnClickListener {

            setDaily()
            firebaseAnalytics.logEvent("statistics") {
                param("daily", "true")
            }
        }
        // Fires again on every database change; each emission re-creates the spinner adapter and
        // listener with the new list.
        kickViewmodel.allSessions.observe(viewLifecycleOwner
        ) { data ->

            if (data.isEmpty())
            {
                requireView().iv_norecordsfoundstat.visibility=View.VISIBLE
                requireView().tv_no_recordsstat.visibility=View.VISIBLE
                requireView().ct_statistics.visibility=View.INVISIBLE
            }
            else{
                requireView().iv_norecordsfoundstat.visibility=View.INVISIBLE
                requireView().tv_no_recordsstat.visibility=View.INVISIBLE
                requireView().ct_statistics.visibility=View.VISIBLE
            }

            // The spinner is rebuilt even for an empty list, so the charts then show no bars and
            // the totals read zero.
            val spinner = requireView().sp_filter
            setspinner(spinner, data)
        }

    }

    /**
     * Mirror of setHourly: daily card in app_primary with white text, hourly card white with black
     * text, and only the daily chart visible.
     */
    fun setDaily() {
        requireView().tv_daily.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        requireView().cd_daily.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.app_primary
            )
        )

        requireView().tv_hourly.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black
            )
        )
        requireView().cd_hourly.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        requireView().cd_charthourly.visibility=View.GONE
        requireView().cd_chartdaily.visibility=View.VISIBLE



    }

    /**
     * GONE rather than INVISIBLE on the other chart so the visible chart takes its space.
     */
    fun setHourly() {
        requireView().tv_hourly.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        requireView().cd_hourly.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.app_primary
            )
        )
        requireView().tv_daily.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black
            )
        )
        requireView().cd_daily.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        requireView().cd_charthourly.visibility=View.VISIBLE
        requireView().cd_chartdaily.visibility=View.GONE
    }

    /**
     * Sums kicks per four-hour slot over sessions starting from midnight six days ago, so seven
     * calendar days including today.
     */
    fun get7daysHYchart(sessionList: List<SessionData>) {
        val template=getLastData(sessionList,-6)
        val hourlyData = divideSessionHourly(
            template
        )
        // Order must match x_label: tp1 is the 0–3 hour slot and tp6 the 20–23 slot.
        val hourlyKicks = listOf(

            hourlyData.tp1.toFloat(),
            hourlyData.tp2.toFloat(),
            hourlyData.tp3.toFloat(),
            hourlyData.tp4.toFloat(),
            hourlyData.tp5.toFloat(),
            hourlyData.tp6.toFloat(),)
        // x values run 0..5, so each bar picks its label from x_label by index.
        val chartData = createChartData(hourlyKicks, requireContext(),
            R.color.app_secondary,"Kicks")
        val x_label= listOf("12am-4am", "4am-8am", "8am-12pm", "12pm-4pm", "4pm-8pm", "8pm-12am")
        val chart=requireView().findViewById<BarChart>(R.id.cd_hourlychart)
        configureChartAppearance(chart,null,x_label,"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_hourlychart),"7")
        }
    }

    /**
     * Same as the 7-day hourly chart but with the cutoff thirteen days back, covering fourteen
     * days.
     */
    fun get14daysHYchart(sessionList: List<SessionData>) {
        val template=getLastData(sessionList,-13)
        val hourlyData = divideSessionHourly(
            template
        )
        val hourlyKicks = listOf(

            hourlyData.tp1.toFloat(),
            hourlyData.tp2.toFloat(),
            hourlyData.tp3.toFloat(),
            hourlyData.tp4.toFloat(),
            hourlyData.tp5.toFloat(),
            hourlyData.tp6.toFloat(),)
        val chartData = createChartData(hourlyKicks, requireContext(),
            R.color.app_secondary,"Kicks")
        val x_label= listOf("12am-4am", "4am-8am", "8am-12pm", "12pm-4pm", "4pm-8pm", "8pm-12am")
        val chart=requireView().findViewById<BarChart>(R.id.cd_hourlychart)
        configureChartAppearance(chart,null,x_label,"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_hourlychart),"7")
        }
    }

    /**
     * Same as the 7-day hourly chart but with the cutoff twenty-nine days back, covering thirty
     * days.
     */
    fun get30daysHYchart(sessionList: List<SessionData>) {
        val template=getLastData(sessionList,-29)
        val hourlyData = divideSessionHourly(
            template
        )
        val hourlyKicks = listOf(

            hourlyData.tp1.toFloat(),
            hourlyData.tp2.toFloat(),
            hourlyData.tp3.toFloat(),
            hourlyData.tp4.toFloat(),
            hourlyData.tp5.toFloat(),
            hourlyData.tp6.toFloat(),)
        val chartData = createChartData(hourlyKicks, requireContext(),
            R.color.app_secondary,"Kicks")
        val x_label= listOf("12am-4am", "4am-8am", "8am-12pm", "12pm-4pm", "4pm-8pm", "8pm-12am")
        val chart=requireView().findViewById<BarChart>(R.id.cd_hourlychart)
        configureChartAppearance(chart,null,x_label,"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_hourlychart),"7")
        }
    }

    /**
     * A session counts wholly in the slot of its start hour in the device time zone, even if it
     * runs into the next slot; a session starting at 13:20 with 4 kicks adds 4 to tp4.
     */
    fun divideSessionHourly(sessionList: List<SessionData>): HourlyData {
        var tp1=0
        var tp2=0
        var tp3=0
        var tp4=0
        var tp5=0
        var tp6=0

        sessionList.forEach {

            val calendar = Calendar.getInstance()
            calendar.clear()
            // Setting timeInMillis fixes every field, so the clear above has no effect on the hour
            // read next.
            calendar.timeInMillis = it.firsttime

            when(calendar.get(Calendar.HOUR_OF_DAY))
            {
                in 0..3 -> {
                    tp1+=it.kicks
                }
                in 4..7 -> {
                    tp2+=it.kicks
                }
                in 8..11 -> {
                    tp3+=it.kicks
                }
                in 12..15 -> {
                    tp4+=it.kicks

                }
                in 16..19 -> {
                    tp5+=it.kicks

                }
                in 20..23 -> {
                    tp6+=it.kicks

                }

            }
        }
        return HourlyData(tp1, tp2, tp3, tp4, tp5, tp6)

    }

    /**
     * The list passed on is also what setData totals, so the summary and the daily chart cover the
     * same sessions.
     */
    fun get7DaysData(sessionList: List<SessionData>) {
        val template=getLastData(sessionList,-6)
        setData(template)
        // days7=6 gives seven dates, today through six days ago, matching the window that
        // getLastData kept.
        val missingdatespos=getmissingdates(template,6)
        // Sorting newest first makes the grouped counts line up with createlastdays, where
        // index 0 is today.
        val separatedlistfor7datesstarting = separatedatabydate(template.sortedByDescending { t-> t.firsttime })
        // Gives one sum per day that has sessions, newest first; days without sessions are absent
        // until fillMissingDays.
        val kicksPerDay = getnumtimes(separatedlistfor7datesstarting, "7")
        val fixdatlist=fillMissingDays(missingdatespos,kicksPerDay)
        // Reversed so the oldest day is x=0 and today is x=6, in step with the rotated DAYS list.
        val oldestFirst=fixdatlist.reversed()
        val chartData = createChartData(
            oldestFirst,
            requireContext(),
            R.color.app_secondary,
            "Kicks"
        )
        val chart=requireView().findViewById<BarChart>(R.id.cd_dailychart)
        // Passing DAYS as weekly_list and null for the other list labels bars by weekday instead
        // of by date.
        configureChartAppearance(chart,DAYS,null,"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_dailychart),"7")
        }

    }
    fun get14DaysData(sessionList: List<SessionData>) {
        val template=getLastData(sessionList,-13)

        setData(template)
        // 13 gives fourteen dates, the same span as the -13 cutoff.
        val missingdatespos=getmissingdates(template,13)
        val separatedlistfor14datesstarting = separatedatabydate(template.sortedByDescending { t-> t.firsttime })
        val kicksPerDay = getnumtimes(separatedlistfor14datesstarting, "14")
        val fixdatlist=fillMissingDays(missingdatespos,kicksPerDay)
        val oldestFirst=fixdatlist.reversed()

        val chartData = createChartData(
            oldestFirst,
            requireContext(),
            R.color.app_secondary,
            "Kicks"
        )
        val chart=requireView().findViewById<BarChart>(R.id.cd_dailychart)
        // The label list is built today first, so it is reversed to match the oldest-first bars.
        configureChartAppearance(chart,null,get14daysdataforxaxis().reversed(),"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_dailychart),"14")
        }

    }
    /**
     * Thirty days: cutoff -29 and 29 past days give thirty entries, labelled by month.day strings.
     */
    fun get30DaysData(sessionList: List<SessionData>) {

        val template=getLastData(sessionList,-29)

        setData(template)
        val missingdatespos=getmissingdates(template,29)
        val separatedlistfor30datesstarting = separatedatabydate(template.sortedByDescending { t-> t.firsttime })
        val kicksPerDay = getnumtimes(separatedlistfor30datesstarting, "30")
        val fixdatlist=fillMissingDays(missingdatespos,kicksPerDay)
        val oldestFirst=fixdatlist.reversed()

        val chartData = createChartData(
            oldestFirst,
            requireContext(),
            R.color.app_secondary,
            "Kicks"
        )
        val chart=requireView().findViewById<BarChart>(R.id.cd_dailychart)
        configureChartAppearance(chart,null,get30daysdataforxaxis().reversed(),"kicks")
        chartData?.let {
            prepareChartData(it,requireView().findViewById(R.id.cd_dailychart),"30")
        }

    }

    /**
     * The adapter and listener capture sessionList, so a later database change takes effect only
     * through a new call from the observer.
     */
    fun setspinner(
        spinner: Spinner,
        sessionList: List<SessionData>,
    ) {

        val arraySpinner = arrayOf(
            getString(R.string.last7days),
            getString(R.string.last14days),
            getString(R.string.last30days)


        )
        val sp_list: List<String> = arraySpinner.toList()

        // ArrayAdapter<Any?> lets the String list fill a generic adapter; each row uses the
        // sp_layoul_feeding layout.
        val spinneradapter = object : ArrayAdapter<Any?>(
            requireContext(),
            R.layout.sp_layoul_feeding,
            sp_list
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)

                // Only the row matching the spinner's current selection gets the highlight color.
                if (position == spinner.selectedItemPosition)
                    view.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.spinnerhighlighted
                        )
                    )

                return view
            }

        }

        spinneradapter.setDropDownViewResource(R.layout.sp_layoul_feeding)
        spinner.adapter = spinneradapter


        // Setting the adapter makes the spinner report its first item, so the 7-day view is drawn
        // without user input.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Branches match on the displayed text, so they depend on the spinner labels being
                // the same strings as these resources.
                if (spinner.selectedItem.toString() == getString(R.string.last14days)) {


                    firebaseAnalytics.logEvent("statistics") {
                        param("14days", "true")
                    }

                        // Both charts are redrawn for the chosen range, whichever tab is visible.
                        get14DaysData(sessionList)
                        get14daysHYchart(sessionList)

                }
                if (spinner.selectedItem.toString() == getString(R.string.last7days)) {
                    firebaseAnalytics.logEvent("statistics") {
                        param("7days", "true")
                    }

                        get7DaysData(sessionList)
                        get7daysHYchart(sessionList)


                }
                if (spinner.selectedItem.toString() == getString(R.string.last30days)) {

                    firebaseAnalytics.logEvent("statistics") {
                        param("30days", "true")
                    }

                        get30DaysData(sessionList)
                        get30daysHYchart(sessionList)

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                if (sp_list.isEmpty()) {
                    return
                }
            }


        }


    }
    /**
     * Duration is the sum of each session's lasttime minus firsttime, so gaps between sessions are
     * not counted.
     */
    fun setData(list:List<SessionData>)
    {
        var tkicks=0
        var tdurationmil=0L

        list.forEach {
            tkicks+=it.kicks
            tdurationmil+=it.lasttime-it.firsttime
        }

        requireView().tv_totalkicsdata.text=tkicks.toString()
        requireView().tv_totaldurationdata.text=formatDuration(tdurationmil)
        requireView().tv_totalsessionsdata.text=list.size.toString()
        // Guards the division by zero: an empty list shows 0. The division is integer, so 7 kicks
        // over 2 sessions shows 3.
        requireView().tv_kickspersessiondata.text=(if (list.isNotEmpty()) tkicks/list.size else 0).toString()
    }
    /**
     * Splits into whole hours, minutes and seconds, pads each to two digits and drops the smaller
     * parts: 3,725,000 ms (1 h 2 min 5 s) gives "01 hr 02 min".
     */
    fun formatDuration(timeinmil:Long):String
    {
        val hours=TimeUnit.MILLISECONDS.toHours(timeinmil)
        val remainingmillis=timeinmil-TimeUnit.HOURS.toMillis(hours)
        val minutes=TimeUnit.MILLISECONDS.toMinutes(remainingmillis)
        val remainingmil2=remainingmillis-TimeUnit.MINUTES.toMillis(minutes)
        val seconds=TimeUnit.MILLISECONDS.toSeconds(remainingmil2)
        val hoursstring=if (hours>=10) {hours.toString()}else{"0$hours"}
        val minutesstring=if (minutes>=10) {minutes.toString()}else{"0$minutes"}
        val secondsstring=if (seconds>=10) {seconds.toString()}else{"0$seconds"}


        // Seconds show only when there are no hours: 65,000 ms gives "01 min 05 sec", 120,000 ms
        // gives "02 min", 0 gives "00 sec".
        return if (hours==0L)
        {

                    if (minutes==0L)
                    {secondsstring+" sec"}
                    else
                    {
                        if (seconds==0L) minutesstring+" min"
                        else
                        minutesstring+" min $secondsstring sec"
                    }
        } else{
            if (minutes==0L)
            {hoursstring+" hr"}
            else
            hoursstring+" hr $minutesstring min"
        }
    }

    /**
     * Keeps sessions that start at or after a cutoff: `days` days back from now, then moved back
     * by the current hour to that day's midnight, so at 14:35 with days=-6 the cutoff is 00:00
     * six days ago.
     */
    fun getLastData(sessionList: List<SessionData>,days:Int):List<SessionData>
    {
        // The hour is read before the date is moved, so subtracting it lands on midnight of the
        // target day.
        val calendar=Calendar.getInstance()
        val hours=calendar.get(Calendar.HOUR_OF_DAY)
        calendar.add(Calendar.DATE,days)
        calendar.add(Calendar.HOUR_OF_DAY,-hours)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.SECOND,0)
        calendar.set(Calendar.MILLISECOND,0)
        val ms=calendar.timeInMillis
        val newlist = mutableListOf<SessionData>()
        sessionList.forEach { session ->

            if (session.firsttime>=ms)
            {
                newlist.add(session)
            }

        }
        return newlist
    }

    /**
     * Returns indices into createlastdays(days7), where index 0 is today and index i is i
     * days ago, for each day with no session. days7=6 checks 7 days.
     */
    fun getmissingdates(sessionList: List<SessionData>,days7: Int):List<Int>
    {
        // Both lists come from the same date pattern, so a day with a session matches exactly.
        val sevendatesstring=createlastdays(days7)
        val datesstring=getalldatesstringformates(sessionList)
        val list=mutableListOf<Int>()

        sevendatesstring.forEach { date ->
            if (!datesstring.contains(date))
            {
                // Dates are distinct, so indexOf equals the loop position and the result is
                // ascending: sessions only today and three days ago give [1, 2, 4, 5, 6].
                list.add(sevendatesstring.indexOf(date))
            }
        }
        return list
    }
    /**
     * One string per session, duplicates kept; only membership is checked by the caller.
     */
    fun getalldatesstringformates(sessionList: List<SessionData>):List<String>
    {
        val stringdates= mutableListOf<String>()
        sessionList.forEach { session ->
            stringdates.add(getDate(session.firsttime))
        }

        return stringdates

    }


    /**
     * Formats in the default time zone and locale, so grouping by day follows the device's local
     * calendar.
     */
    fun getDate(ms: Long):String
    {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = ms
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")
        return dateFormat.format(calendar.time)
    }
    /**
     * Returns numberofpast + 1 day strings, today first, each one day earlier. Uses the same
     * pattern as getDate so entries compare equal.
     */
    fun createlastdays(numberofpast: Int):MutableList<String>{
        // Each past date comes from a fresh Calendar moved back i days, so month and year rollover
        // is handled by Calendar.
        val dates = mutableListOf<String>()

        val today = Calendar.getInstance().time
        val df = SimpleDateFormat("MMM dd, yyyy")

        dates.add(df.format(today))
        for (i in 1..numberofpast) {
            val ago = Calendar.getInstance()
            ago.add(Calendar.DATE, -i)
            dates.add(df.format(ago.time))}
        return dates

    }

    /**
     * Returns the distinct day strings in first-seen order.
     */
    fun pickdates(list: List<SessionData>): List<String> {
        val stringdates= mutableListOf<String>()
        list.forEach { session ->

            if (!stringdates.contains(getDate(session.firsttime))) {
                stringdates.add(getDate(session.firsttime))
            }

        }
        return stringdates


    }

    /**
     * Groups keep the order of pickdates, so input sorted newest first gives groups newest first;
     * every session is compared against every day string.
     */
    fun separatedatabydate(
        list: List<SessionData>
    ): MutableList<SessionListData> {
        val separatedlist = mutableListOf<SessionListData>()

        val singledatelist = pickdates(list)

        singledatelist.forEach { s ->
            val listofsession = mutableListOf<SessionData>()
            list.forEach { session ->
                if (s == getDate(session.firsttime)) {
                    listofsession.add(session)
                }
            }
            val data = SessionListData(listofsession)
            separatedlist.add(data)
        }

        return separatedlist

    }

    /**
     * Returns one summed float per group, in the group order; the days argument does not affect
     * the result.
     */
    fun getnumtimes(
        separatedlistfor14datesstarting: List<SessionListData>,
        days:String
    ): MutableList<Float> {
        val timesamountlist = mutableListOf<Float>()



         separatedlistfor14datesstarting.forEach { data ->

             var sum=0f
             data.sessionListData.forEach {
                 sum+=it.kicks.toFloat()
             }
             timesamountlist.add(sum)



         }
        return timesamountlist
    }

    /**
     * Bars get x positions 0, 1, 2 and so on in list order, which the axis formatters index into.
     */
    fun createChartData(
        values: List<Float>,
        context: Context,
        colorRes: Int,
        label:String
    ): BarData? {
        val entries = ArrayList<BarEntry>()
        var x=0f
        for (value in values) {
            entries.add(BarEntry(x, value))
            x++
        }

        val barDataSetdaily = BarDataSet(entries, label)
        val color = ContextCompat.getColor(context, colorRes)
        barDataSetdaily.color = color

        val barDataSets:MutableList<IBarDataSet> = mutableListOf()


        barDataSets.add(barDataSetdaily)


        val data = BarData(barDataSets)
        data.setValueTextColor(color)


        // Values of 0.1 or less show no label, so zero-filled days draw without a "0"; 12.0 shows
        // as "12".
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value>.1f)
                {
                    DecimalFormat("#.#").format(value)
                }
                else
                    ""
            }
        })



        return data
    }



    /**
     * Rotates the weekday list so today's name is last; on a Wednesday the list starts with THU,
     * the day six days back.
     */
    fun dayOfWeek()
    {
        val calendar = Calendar.getInstance()
        DAYS = when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> listOf(

                "MON",
                "TUE",
                "WED",
                "THU",
                "FRI",
                "SAT",
                "SUN",
            )
            Calendar.MONDAY -> listOf(
                "TUE",
                "WED",
                "THU",
                "FRI",
                "SAT",
                "SUN",
                "MON",

                )

            Calendar.TUESDAY -> listOf(

                "WED",
                "THU",
                "FRI",
                "SAT",
                "SUN",
                "MON",
                "TUE",
            )

            Calendar.WEDNESDAY -> listOf(
                "THU",
                "FRI",
                "SAT",
                "SUN",
                "MON",
                "TUE",
                "WED",
            )

            Calendar.THURSDAY -> listOf(

                "FRI",
                "SAT",
                "SUN",
                "MON",
                "TUE",
                "WED",
                "THU",

                )

            Calendar.FRIDAY -> listOf(

                "SAT",
                "SUN",
                "MON",
                "TUE",
                "WED",
                "THU",
                "FRI",
            )

            Calendar.SATURDAY -> listOf(

                "SUN",
                "MON",
                "TUE",
                "WED",
                "THU",
                "FRI",
                "SAT",
            )

            else -> DAYS
        }


    }
    /**
     * When both label lists are given, days14list wins because its formatter is assigned second;
     * with neither, the default formatter stays.
     */
    fun configureChartAppearance(chart: BarChart, weekly_list: List<String>?, days14list: List<String>?, unit:String) {

        chart.description.isEnabled = false
        chart.setDrawValueAboveBar(true)

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = ContextCompat.getColor(requireContext(), R.color.black)
        chart.legend.textColor = ContextCompat.getColor(requireContext(), R.color.black)

        if (weekly_list!=null) {
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // value.toInt() is the bar's x position, so bar 0 takes the first label.
                    return weekly_list[value.toInt()]
                }
            }
        }
        if (days14list!=null) {
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return days14list[value.toInt()]
                }
            }
        }
        val yAxis = chart.axisLeft
        yAxis.valueFormatter =object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return DecimalFormat("#.##").format(value).toString()
            }
        }
        // The hourly chart has longer slot labels, so its axis text is set smaller.
        if (chart== view?.findViewById<View>(R.id.cd_hourlychart))
        {
            xAxis.textSize=8f
        }
        xAxis.granularity = 1f  // Ensure that only integers are used for x-axis values

        val leftAxis = chart.axisLeft
        leftAxis.setDrawGridLines(false)
        // Get the right Y-axis and hide the grid lines
        val rightAxis = chart.axisRight
        rightAxis.setDrawGridLines(false)
        // Both y axes start at 0 so bars are measured from zero.
        leftAxis.axisMinimum = 0f
        rightAxis.axisMinimum = 0f

        leftAxis.textColor=ContextCompat.getColor(requireContext(), R.color.black)
        rightAxis.textColor=ContextCompat.getColor(requireContext(), R.color.black)

        // Set the formatter for the right Y-axis to "#.##"
        rightAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return DecimalFormat("#.##").format(value).toString()
            }
        }

    }


    /**
     * Value label size follows the range string: "7" gives 12f, "14" gives 10f, and "30" falls to
     * the else case at 8f.
     */
    fun prepareChartData(
        data: BarData,
        chart: BarChart,
        days: String
    ) {

        when(days)
        {
            "7"->data.setValueTextSize(12f)
            "14"->data.setValueTextSize(10f)
            "40"->data.setValueTextSize(6f)
            else->data.setValueTextSize(8f)

        }


        // invalidate makes the chart redraw with the new data.
        chart.data = data
        chart.invalidate()
    }

    /**
     * Inserting zeros at ascending indices keeps later indices correct: kicks [5, 3] with missing
     * [1, 3, 4, 5, 6] becomes [5, 0, 3, 0, 0, 0, 0].
     */
    fun fillMissingDays(
        pos: List<Int>,
        kicksPerDay: List<Float>
    ): MutableList<Float> {
        val list = kicksPerDay.toMutableList()
        pos.forEach {
            list.add(it,0f)
        }
        return list
    }

    /**
     * Builds thirty month.day labels, today first, going back a day each step; on 10 April it
     * gives 4.10 down to 4.1, then 3.31 down to 3.12.
     */
    fun get30daysdataforxaxis(): List<String> {
        val calendar=Calendar.getInstance()
        val currentmonth=calendar.get(Calendar.MONTH)
        val daytoday=calendar.get(Calendar.DAY_OF_MONTH)
        val daysforxaxis= mutableListOf<String>()

        val lastmonthcalendar=Calendar.getInstance()
        lastmonthcalendar.add(Calendar.MONTH,-1)
        // Length of the previous month, so labels borrowed from it count down from its last day.
        val maxpreviousmonth=lastmonthcalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Number of labels that must come from the previous month when the current one is too
        // short; it is negative or zero when daytoday is 30 or more, and that branch is skipped.
        val lastmonthdaystodisplay=30-daytoday
        // Calendar.MONTH is zero-based, so January's previous month is 12
        val previousmonth=if (currentmonth==0) 12 else currentmonth


        if (daytoday<30) {
            for (s in daytoday downTo 1) {
                daysforxaxis.add((currentmonth+1).toString() + "." + s)
            }
            // Only after a 28-day February (on March 1) does this reach day 0, which is January 31.
            for (s in maxpreviousmonth downTo (maxpreviousmonth - lastmonthdaystodisplay + 1)) {
                daysforxaxis.add(if (s > 0) (previousmonth).toString() + "." + s else "1." + (31 + s))
            }
        }
        // On day 30 or 31 all thirty labels come from the current month, from today down to
        // daytoday-29.
        if (daytoday>=30) {
            for (s in daytoday downTo (daytoday-30+1)) {
                daysforxaxis.add((currentmonth + 1).toString() + "." + s)
            }
        }
        return daysforxaxis
    }

    /**
     * Same scheme with fourteen labels: on 5 March it gives 3.5 down to 3.1, then 2.28 down to
     * 2.20 when February has 28 days.
     */
    fun get14daysdataforxaxis(): List<String> {
        val calendar=Calendar.getInstance()
        val currentmonth=calendar.get(Calendar.MONTH)
        val daytoday=calendar.get(Calendar.DAY_OF_MONTH)
        val daysforxaxis= mutableListOf<String>()

        val lastmonthcalendar=Calendar.getInstance()
        lastmonthcalendar.add(Calendar.MONTH,-1)
        val maxpreviousmonth=lastmonthcalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // How many labels the previous month supplies; from day 14 on, all fourteen come from the
        // current month.
        val lastmonthdaystodisplay=14-daytoday
        // Calendar.MONTH is zero-based, so January's previous month is 12
        val previousmonth=if (currentmonth==0) 12 else currentmonth


        if (daytoday<14) {
            for (s in daytoday downTo 1) {
                daysforxaxis.add((currentmonth+1).toString() + "." + s)
            }
            for (s in maxpreviousmonth downTo (maxpreviousmonth -lastmonthdaystodisplay +1)) {
                daysforxaxis.add((previousmonth).toString() + "." + s)
            }
        }
        // From day 14 onward the range daytoday down to daytoday-13 stays within the current
        // month.
        if (daytoday>=14) {
            for (s in daytoday downTo (daytoday-14+1)) {
                daysforxaxis.add((currentmonth + 1).toString() + "." + s)
            }
        }
        return daysforxaxis
    }

}
