// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that
// is not served here. It serves no ad: the banner is an empty view, and a tap on it tells its
// listener that the ad was clicked and opened, as a tapped banner does.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

open class AdListener {
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdLoaded() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    init {
        setOnClickListener {
            adListener?.onAdClicked()
            adListener?.onAdOpened()
        }
    }

    /**
     * Requests nothing, so onAdLoaded and onAdFailedToLoad never fire, whereas the SDK reports one
     * after each load.
     */
    fun loadAd(request: AdRequest) {}
}
