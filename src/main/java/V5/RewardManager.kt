/*
 * Carries a rewarded video's state from request to reward: the currency and reward type set before
 * the video is shown, and the rewarded flag. It captures the activity's wallet and analytics at
 * construction.
 */
package V5

import adholder.AdHolder
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.TypeOfCurrency

/**
 * The rewarded video's controller: what the next reward pays in and the wallet it goes to.
 */
class RewardManager(val activity: MainActivity) {
    /** Only [TypeOfCurrency.COINS] credits coins. */
    var typeOfRewardCurrency = TypeOfCurrency.COINS

    /** The reward type, which names the analytics event of the reward. */
    var currency = ""

    /** Set once the user has earned the reward of a video. */
    var rewarded = false

    val wallet = activity.currencyManager
    val analytics = activity.firebaseAnalytics
    /**
     * Initializers run in declaration order, so the AdHolder is created last and receives a
     * controller whose activity is already set.
     */
    val holder = AdHolder(this)
}
