/*
 * Shows a summary of one kick-counting session, read from shared Constant fields: start clock
 * time, elapsed duration and kick count. One card sends the user to MainActivity with a records
 * flag set. The other captures the result panel as a PNG and opens a share chooser. hideViews and
 * showViews switch between the on-screen layout and the branded layout used for the image, and
 * onResume restores the on-screen one.
 */
package com.quaririo.kickcounter.mainfragments.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.quaririo.kickcounter.Constant
import com.quaririo.kickcounter.MainActivity
import com.quaririo.kickcounter.R

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.TimeUnit

class ShowResultActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_result)
        firebaseAnalytics = Firebase.analytics
        hideViews()
        findViewById<TextView>(R.id.tv_starttimeresultdata).text = getTime(Constant.starttime)
        // Elapsed milliseconds between the stored start and last timestamps, which formatDuration
        // turns into text.
        val totalTime = Constant.lasttime - Constant.starttime
        findViewById<TextView>(R.id.tv_durationresultdata).text =
            formatDuration(totalTime)
        findViewById<TextView>(R.id.tv_totalkicksresultdata).text = Constant.kick.toString()

        findViewById<CardView>(R.id.cd_viewrecords).setOnClickListener {
            firebaseAnalytics.logEvent("viewrecords") {
                param("viewrecords", "true")
            }
            // Set before MainActivity starts so it can read the flag. This screen then finishes,
            // so back won't return here.
            Constant.viewRecords = true
            startActivity(
                Intent(
                    this@ShowResultActivity,
                    MainActivity::class.java
                )
            )
            finish()
        }

        findViewById<CardView>(R.id.cd_shareresults).setOnClickListener {
            firebaseAnalytics.logEvent("shareresult") {
                param("shareresult", "true")
            }
            // Must run before share so the capture leaves out both cards and includes the app
            // name, logo and badge.
            showViews()
            findViewById<ImageView>(R.id.iv_playstore).visibility = View.VISIBLE
            val view = findViewById<ConstraintLayout>(R.id.ct_shareresult)
            share(view)
        }

    }

    /**
     * Opens MainActivity and finishes this screen instead of just popping it.
     */
    override fun onBackPressed() {
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            )
        )
        finish()
    }

    override fun onResume() {
        super.onResume()
        // After the share chooser closes, this brings the buttons back and hides the branding that
        // showViews revealed.
        hideViews()
    }

    fun hideViews() {
        findViewById<CardView>(R.id.cd_viewrecords).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cd_shareresults).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_playstore).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_appname).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_applogo).visibility = View.INVISIBLE
    }

    fun showViews() {
        findViewById<CardView>(R.id.cd_viewrecords).visibility = View.INVISIBLE
        findViewById<CardView>(R.id.cd_shareresults).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_playstore).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_appname).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_applogo).visibility = View.VISIBLE
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default time zone and locale, and reads the
     * Long as epoch milliseconds.
     */
    fun getTime(mtime: Long): String {
        val sdf = SimpleDateFormat("hh:mm aaa")
        return sdf.format(mtime)
    }

    /**
     * Splits milliseconds into two-digit hour, minute and second parts, and drops seconds once
     * hours are present. Example: 3,725,000 ms gives hrs 1, min 2, sec 5 and returns "01 hr 02
     * min"; 65,000 ms returns "01 min 05 sec"; 5,000 ms returns "05 sec".
     */
    fun formatDuration(time: Long): String {
        val hrs = TimeUnit.MILLISECONDS.toHours(time)
        var totalTimeInMillis = time
        totalTimeInMillis -= TimeUnit.HOURS.toMillis(hrs)
        val min = TimeUnit.MILLISECONDS.toMinutes(totalTimeInMillis)
        totalTimeInMillis -= TimeUnit.MINUTES.toMillis(min)
        val sec = TimeUnit.MILLISECONDS.toSeconds(totalTimeInMillis)
        val strHrs = if (hrs < 10) "0$hrs" else hrs.toString()
        val strMin = if (min < 10) "0$min" else min.toString()
        val strsec = if (sec < 10) "0$sec" else sec.toString()
        if (hrs == 0L) {
            return if (min == 0L) {
                "$strsec sec"
            } else "$strMin min $strsec sec"
        }
        return if (min == 0L) {
            "$strHrs hr"
        } else "$strHrs hr $strMin min"
    }

    private fun share(view: View) {
        //this approach just exports a picture of the current screen display.
        val bitmap = createViewBitmap(view)
        // The first 15 characters of a random UUID give each share its own file name, so earlier
        // cached images aren't overwritten.
        val uuid = UUID.randomUUID().toString().substring(0, 15)
        try {
            val file = File(this.externalCacheDir, "pic_$uuid.png")
            val fout = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fout)
            fout.flush()
            fout.close()
            // Add read permission
            file.setReadable(true, false)

            // Builds a content URI the receiving app can open. getUriForFile throws when the
            // authority or path doesn't match a configured provider, and the catch below handles
            // that.
            val photoUri: Uri =
                FileProvider.getUriForFile(this, "com.quaririo.kickcounter.provider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK


            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey, Please check this app https://play.google.com/store/apps/details?id=" + this.packageName
            )
            intent.putExtra(Intent.EXTRA_STREAM, photoUri)

            intent.type = "image/png"
            this.startActivity(Intent.createChooser(intent, "share by"))
        } catch (e: Exception) {
            // Any failure while writing or sending is logged to Crashlytics and shown as a short
            // toast.
            Firebase.crashlytics.recordException(e)
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    fun createViewBitmap(v: View): Bitmap? {
        // The bitmap takes the view's laid-out size, so the view must already be measured.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        //Get the view's background
        val bgDrawable = v.background
        // Painting a base first keeps transparent areas from staying empty in the PNG.
        if (bgDrawable != null) //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas) else  //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)

        // draw the view on the canvas
        v.draw(canvas)

        //return the bitmap
        return bitmap
    }
}
