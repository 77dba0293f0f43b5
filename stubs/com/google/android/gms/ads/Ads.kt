// Stand-in for the Google Mobile Ads SDK (not served): ads load at once when asked and show a
// plain placeholder.
package com.google.android.gms.ads

import adreward.EarnedReward
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import rewards.RewardListener

/** A full-screen ad; it is used up once shown. */
class FullScreenAd(private val usedUp: () -> Unit) {

    /** Shows the placeholder; closing it ends the ad and earns [listener]'s reward. */
    fun show(activity: Activity, listener: RewardListener? = null) {
        usedUp()
        AlertDialog.Builder(activity)
            .setMessage("Ad")
            .setPositiveButton("Close", null)
            .setOnDismissListener { listener?.onUserEarnedReward(EarnedReward("coins", 1)) }
            .show()
    }
}

/** Loads full-screen ads. */
class AdLoader {
    /** The loaded ad, or null when none is loaded. */
    var loadedAd: FullScreenAd? = null

    fun load() {
        loadedAd = FullScreenAd { loadedAd = null }
    }
}

/** A banner: a grey bar with the word Ad once loaded. */
class AdView(context: Context) : TextView(context) {
    var isLoaded = false
        private set

    /**
     * Loads at once, unlike the Mobile Ads SDK, whose AdView.loadAd takes an AdRequest and loads
     * asynchronously.
     */
    fun loadAd() {
        text = "Ad"
        setBackgroundColor(Color.LTGRAY)
        isLoaded = true
    }
}
