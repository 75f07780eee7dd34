/*
 * Hosts the app's bottom-navigation screens and adds app-wide extras around them: a launch counter
 * that triggers in-app review prompts, a banner ad that stops showing for the day once it is
 * tapped, a CSV export of recorded kick sessions, and an app share. onCreate wires the view model,
 * navigation and the session observer, and that observer keeps kickSessions current so the export
 * can read it later. SharedPref holds both the launch count and the date of the last ad
 * interaction, which onResume compares with today's date. Analytics events record the outcome of
 * the export, share and review actions.
 */
package com.quaririo.kickcounter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.github.doyaaaaaken.kotlincsv.dsl.csvWriter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.data.SessionData
import com.quaririo.kickcounter.db.KickFactory
import com.quaririo.kickcounter.db.KickViewmodel
import com.quaririo.kickcounter.sharedpref.SharedPref
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var kickViewmodel: KickViewmodel
    /**
     * Latest session list from kickViewmodel.allSessions, replaced wholesale on each update. It
     * stays unset until the observer's first delivery, and reading an unset lateinit throws, so
     * the export depends on data having arrived.
     */
    lateinit var kickSessions: List<SessionData>
    lateinit var sharedPref : SharedPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this)
        sharedPref = SharedPref(this)

        firebaseAnalytics = Firebase.analytics

        // An absent ISRATED key counts as true, so review prompts are allowed until something
        // stores false.
        val isRated = sharedPref.sharedPref.getBoolean(Constant.ISRATED, true)
        var appCount = sharedPref.sharedPref.getInt(Constant.APPUSAGECOUNT, 0)
        // A launch that came in only to view records does not count as usage. This check must run
        // before viewRecords is cleared further down, or such launches would be counted.
        if (!Constant.viewRecords) {
            appCount += 1
            sharedPref.editor.putInt(Constant.APPUSAGECOUNT, appCount).apply()
        }
        // Prompts only on exactly the 25th, 50th, 100th or 150th counted launch. For example, a
        // count of 51 never prompts.
        if ((appCount == 25 || appCount == 150 || appCount == 50 || appCount == 100) && isRated) {
            rateDialog()
        }



        val viewModelFactory = KickFactory(application)
        kickViewmodel = ViewModelProvider(this, viewModelFactory).get(KickViewmodel::class.java)

        val bottomNavigationView: BottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setupWithNavController(findNavController(R.id.fragmentContainerView))


        // One-shot flag: it is cleared before navigating, so later onCreate calls do not jump to
        // the records screen again.
        if (Constant.viewRecords) {
            Constant.viewRecords = false
            val navHostFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainerView)
            navHostFragment!!.findNavController().navigate(R.id.reportFragment)
        }

        kickViewmodel.allSessions.observe(this, Observer { datas ->
            kickSessions = datas
        })

        // Sets the action bar title for each known destination. Any other destination keeps
        // whatever title was last set.
        findNavController(R.id.fragmentContainerView).addOnDestinationChangedListener{_: NavController, destination: NavDestination, _: Bundle? ->

            when(destination.id){
                R.id.kickFragment ->{
                    supportActionBar?.title = "Kick Counter"
                }
                R.id.infoFragment ->{
                    supportActionBar?.title = "Kick Info"
                }
                R.id.statisticsFragment ->{
                    supportActionBar?.title = "Kick Charts"
                }
                R.id.reportFragment ->{
                    supportActionBar?.title = "Kick Records"
                }
            }

        }



    }

    override fun onResume() {
        super.onResume()
        // Compares dd/MM/yyyy strings. Once an ad interaction has stored today's date, no ad is
        // requested until the date string changes, for example on the next calendar day.
        if (getTodayDate() != sharedPref.getClickedDate()) {
            setAd()
        }
    }


    /**
     * Loads the banner and records the day of interaction. onAdOpened hides the view and saves the
     * date captured when setAd ran. onAdClicked saves the date current at click time.
     */
    fun setAd() {
        var todayDate = getTodayDate()
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adview_main).loadAd(adRequest)
        findViewById<AdView>(R.id.adview_main).adListener = object : AdListener() {
            override fun onAdOpened() {
                findViewById<AdView>(R.id.adview_main).visibility = View.GONE

                // Here the date is written on an IO coroutine, while onAdClicked writes it on the
                // calling thread.
                CoroutineScope(Dispatchers.IO).launch {
                    sharedPref.saveClickedDate(todayDate)
                }
            }

            override fun onAdClicked() {
                sharedPref.saveClickedDate(getTodayDate())
            }

            override fun onAdClosed() {}

            override fun onAdFailedToLoad(adError: LoadAdError) {}

            override fun onAdLoaded() {}
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.overflow_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each handled item still returns the superclass result rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_exportdata -> {
                exportDialog()
            }
            R.id.action_rate->{
                rateDialog()
            }
            R.id.action_share -> {
                var bundle = bundleOf()
                bundle.putString("share", "shared")
                firebaseAnalytics.logEvent("share", bundle)
                share()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Export happens only after the user confirms. The logged result is "True" only when the CSV
     * file existed after creation.
     */
    fun exportDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage("Do you want to export data into Spreadsheet?")
        dialogBuilder.setPositiveButton("Yes",
            DialogInterface.OnClickListener { dialog, id ->
                val result = exportDatabaseToCSVFile()
                val bundle = bundleOf()
                bundle.putString("result", if (result) "True" else "False")
                firebaseAnalytics.logEvent("exportdata", bundle)
                dialog?.dismiss()
            })
            dialogBuilder.setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                })

        dialogBuilder.show()

    }

    /**
     * Requests review info and, if it arrives, launches the in-app review flow. actionresult is
     * shared by every listener, so the value logged is whichever listener wrote it last before the
     * logging listener ran.
     */
    fun rateDialog() {
        var actionresult = "rated"
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            try {
                if (task.isSuccessful) {
                    actionresult = "successful"
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    // reviewInfo is taken from the successful task. The flow's own listener sets
                    // "completed" when the launched flow finishes, independently of the logging
                    // below.
                    val flow = manager.launchReviewFlow(this, reviewInfo!!)
                    flow.addOnCompleteListener { _ ->
                        actionresult = "completed"

                    }
                } else {
                    // There was some problem
                    actionresult = "notsuccessful"
                }
            } catch (e: Exception) {
                // Exceptions from reading the result or launching the flow are reported here
                // instead of escaping the listener.
                Firebase.crashlytics.recordException(e)
                actionresult = "Exception"
            }
        }.addOnFailureListener { e ->
            actionresult = "Failure"
        }.addOnSuccessListener {
            actionresult = "Success"
        }.addOnCompleteListener {
            // Listeners run in the order they were added, so this logs the request's outcome.
            val bundle = bundleOf()
            bundle.putString("rate", actionresult)
            firebaseAnalytics.logEvent("rate", bundle)
        }
    }

    /**
     * Uses the device's default time zone and locale, so "today" follows device settings. The
     * string only has to match what setAd stored through this same method.
     */
    fun getTodayDate(): String {

        val todayDateFormat = "dd/MM/yyyy"
        val todayDateMillis = Calendar.getInstance().timeInMillis
        val todayDate = SimpleDateFormat(todayDateFormat).format(todayDateMillis)

        return todayDate
    }

    /**
     * Creates the file, fills it, then offers it to other apps through a chooser. It returns false
     * only when the file does not exist after creation.
     */
    private fun exportDatabaseToCSVFile(): Boolean {
        val csvFile = generateFile(this, "Baby.csv")
        return if (csvFile != null) {
            exportSessionsToCSVFile(csvFile)
            Toast.makeText(this, "csv generated", Toast.LENGTH_LONG).show()
            startActivity(Intent.createChooser(goToFileIntent(this, csvFile), "share by"))
            true
        } else {
            Toast.makeText(this, "not generated", Toast.LENGTH_LONG).show()
            false
        }
    }

    fun generateFile(context: Context, fileName: String): File? {
        // Always the same name in the external cache, so each export replaces the previous one.
        val csvFile = File(context.getExternalCacheDir(), fileName)
        // Returns false without error when the file already exists, which is why existence, not
        // this result, decides success.
        csvFile.createNewFile()
        return if (csvFile.exists()) {
            csvFile
        } else null
    }

    fun goToFileIntent(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // The authority must match a FileProvider registered for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(context, "com.quaririo.kickcounter.provider", file)
        // The MIME type comes from the provider, which derives it from the file name.
        val type = context.contentResolver.getType(uri)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setDataAndType(uri, type)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        return intent
    }

    fun exportSessionsToCSVFile(csvFile: File) {
        // append = false truncates any earlier export before the header is written.
        csvWriter().open(csvFile, append = false) {
            writeRow(listOf("[S.No]", "[Date]", "[Time]", "[Duration]", "[Kicks]"))

            // Columns follow the header order. S.No is the zero-based list index, so the first
            // session is written as 0.
            for ((index, session) in kickSessions.withIndex()) {
                // Duration is the last kick time minus the first. For example, 65,000 ms becomes
                // "01 min 05 sec".
                writeRow(
                    listOf(
                        index,
                        getDate(session.firsttime),
                        getTime(session.firsttime),
                        formatDuration(session.lasttime - session.firsttime),
                        session.kicks
                    )
                )
            }
        }
    }

    /**
     * Formats a 12-hour clock with an AM/PM marker in the default locale. For example, 14:05
     * becomes "02:05 PM".
     */
    fun getTime(ms: Long): String {
        val formatter = SimpleDateFormat("hh:mm aaa")
        return formatter.format(ms)
    }

    /**
     * Formats an abbreviated month name in the default locale. For example, 3 March 2024 becomes
     * "Mar 03, 2024".
     */
    fun getDate(ms: Long): String {
        val formatter = SimpleDateFormat("MMM dd, yyyy")
        return formatter.format(ms)
    }

    /**
     * Splits milliseconds into whole hours, then minutes of the remainder, then seconds, and pads
     * each to two digits. Under an hour it shows seconds alone, minutes alone, or both. From an
     * hour up it shows hours with or without minutes and drops seconds. For example, 3,725,000 ms
     * gives h=1, m=2, s=5 and returns "01 hr 02 min"; 45,000 returns "45 sec"; 120,000 returns "02
     * min".
     */
    fun formatDuration(time: Long): String {
        val h: Long = TimeUnit.MILLISECONDS.toHours(time)
        var millis = time - TimeUnit.HOURS.toMillis(h)
        val m: Long = TimeUnit.MILLISECONDS.toMinutes(millis)
        millis -= TimeUnit.MINUTES.toMillis(m)
        val s: Long = TimeUnit.MILLISECONDS.toSeconds(millis)

        var hr = if (h >= 10) h.toString() else "0" + h
        var min = if (m >= 10) m.toString() else "0" + m
        var se = if (s >= 10) s.toString() else "0" + s
        return if (h == 0L) {
            // With zero hours and zero minutes, seconds are shown even when zero, so 0 ms returns
            // "00 sec".
            if (m == 0L) {
                "$se sec"
            } else if (s == 0L) {
                "$min min"
            } else {
                "$min min $se sec"
            }

        } else {
            // Seconds are never shown once hours are non-zero. For example, 3,605,000 ms returns
            // "01 hr".
            if (m == 0L) {
                "$hr hr"
            } else {
                "$hr hr $min min"
            }
        }
    }



    /**
     * Writes the app logo as a PNG into the external cache and shares it through a chooser
     * together with a store-link text.
     */
    private fun share() {
        val b: Bitmap? = BitmapFactory.decodeResource(getResources(), R.drawable.kicklogo)
        var randomId = UUID.randomUUID().toString()
        // Keeps the first 15 characters of a random UUID, giving a fresh file name for each share.
        randomId = randomId.substring(0, 15)
        try {
            val f = File(externalCacheDir, "pic_$randomId.png")
            val outputStream: OutputStream = FileOutputStream(f)
            // PNG is lossless, so the quality value of 100 does not change the output.
            b?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            // Makes the file readable by all, in addition to the read access granted through the
            // content URI.
            f.setReadable(true, false)
            val uri: Uri = FileProvider.getUriForFile(this, "com.quaririo.kickcounter.provider", f)
            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey, "
                        + "Please check this app "
                        + "https://play.google.com/store/apps/details?id=" + packageName
            )
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/png"
            startActivity(Intent.createChooser(intent, "share by"))
        } catch (e: Exception) {
            // Any failure while writing or sharing is reported, and its message is shown to the
            // user.
            Firebase.crashlytics.recordException(e)
            Toast.makeText(this, "" + e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
