// Stand-in for the Google ads SDK's reward item (not served).
package adreward

class EarnedReward(val type: String, val amount: Int)
