// The View extension properties that Kotlin's removed Android Extensions plugin generated from
// layout/fragment_statistics, each one a findViewById of its id.
package kotlinx.android.synthetic.main.fragment_statistics.view

import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.quaririo.kickcounter.R

/**
 * Every read searches the receiver's view tree again, so nothing is cached, and the !! turns an id
 * missing from that tree into a NullPointerException.
 */
val View.cd_hourly: MaterialCardView get() = findViewById(R.id.cd_hourly)!!
val View.cd_daily: MaterialCardView get() = findViewById(R.id.cd_daily)!!
val View.tv_hourly: TextView get() = findViewById(R.id.tv_hourly)!!
val View.tv_daily: TextView get() = findViewById(R.id.tv_daily)!!
val View.cd_charthourly: MaterialCardView get() = findViewById(R.id.cd_charthourly)!!
val View.cd_chartdaily: MaterialCardView get() = findViewById(R.id.cd_chartdaily)!!
/**
 * ChartsTest expects these two to be visible and ct_statistics invisible while no sessions are
 * stored, and the reverse once any session is.
 */
val View.iv_norecordsfoundstat: ImageView get() = findViewById(R.id.iv_norecordsfoundstat)!!
val View.tv_no_recordsstat: TextView get() = findViewById(R.id.tv_no_recordsstat)!!
val View.ct_statistics: ConstraintLayout get() = findViewById(R.id.ct_statistics)!!
/**
 * Offers the ranges Last 7 days, Last 14 days and Last 30 days, in that order.
 */
val View.sp_filter: Spinner get() = findViewById(R.id.sp_filter)!!
/**
 * These are the four totals, read in the order kicks, duration, sessions and kicks per session.
 */
val View.tv_totalkicsdata: TextView get() = findViewById(R.id.tv_totalkicsdata)!!
val View.tv_totaldurationdata: TextView get() = findViewById(R.id.tv_totaldurationdata)!!
val View.tv_totalsessionsdata: TextView get() = findViewById(R.id.tv_totalsessionsdata)!!
val View.tv_kickspersessiondata: TextView get() = findViewById(R.id.tv_kickspersessiondata)!!
