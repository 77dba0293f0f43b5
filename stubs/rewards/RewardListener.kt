// Stand-in for the Google ads SDK's reward listener (not served).
package rewards

import adreward.EarnedReward

fun interface RewardListener {
    fun onUserEarnedReward(reward: EarnedReward)
}
