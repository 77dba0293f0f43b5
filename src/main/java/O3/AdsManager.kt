/*
 * Holds the full-screen ad state of one activity. It keeps the payments manager, read from the
 * activity when this object is built, and its own loader. Two mutable fields record what asked for
 * the ad now being shown.
 */
package O3

import com.google.android.gms.ads.AdLoader
import net.prirenia.roadsignsitaly.MainActivity

/**
 * The activity's full-screen ads: their [loader] and where the ad being shown was asked for.
 */
class AdsManager(activity: MainActivity) {
    val payments = activity.paymentsManager
    val loader = AdLoader()

    /** The reward type that asked for the ad. */
    var placement = ""

    /** Whether a user's tap asked for the ad. */
    var isFromButton = false
}
