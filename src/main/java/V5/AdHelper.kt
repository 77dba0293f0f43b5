/*
 * Sets up the ads of one activity in a fixed order: the AdsManager, then the RewardManager with
 * its first video load, then the banner unless the user is premium.
 */
package V5

import O3.AdsManager
import net.prirenia.roadsignsitaly.MainActivity

/**
 * Starts the ads of an activity.
 */
object AdHelper {

    /**
     * Creates the activity's [AdsManager] and [RewardManager], loads a rewarded video and shows the
     * banner unless the user is premium.
     */
    fun initializeAds(activity: MainActivity) {
        activity.adsManager = AdsManager(activity)
        // RewardManager reads the activity's currencyManager and firebaseAnalytics while it is
        // built.
        activity.rewardManager = RewardManager(activity).also { it.holder.loadAd() }
        // Premium status is checked only here, so a later purchase does not take away a banner
        // already shown.
        if (!activity.paymentsManager.isPremium) {
            activity.showBannerFragment()
        }
    }
}
