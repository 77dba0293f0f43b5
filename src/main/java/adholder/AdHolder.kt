/*
 * Owns the rewarded-video loader of one RewardManager and exposes whatever video is loaded.
 * RewardManager starts the first load when it is set up. After each earned reward,
 * ConsentRoleHolder credits it through this holder and a new load starts.
 */
package adholder

import V5.RewardManager
import adreward.EarnedReward
import app.eldatix.internal.ConsentRoleHolder
import com.google.android.gms.ads.AdLoader

/**
 * Holds the rewarded video of [controller] and grants its reward.
 */
class AdHolder(@JvmField val controller: RewardManager) {
    val activity = controller.activity
    val loader = AdLoader()

    /** The loaded video, or null when none is loaded. */
    val rewardedAd get() = loader.loadedAd

    fun loadAd() = loader.load()

    /** Credits the reward, then loads the next video, since a shown one is used up. */
    fun onUserEarnedReward(reward: EarnedReward) {
        ConsentRoleHolder(this, 0).onUserEarnedReward(reward)
        // Runs after crediting, so the next video is requested only once the reward has been
        // handed on.
        loadAd()
    }
}
