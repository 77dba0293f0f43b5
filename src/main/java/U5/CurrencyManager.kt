/*
 * Stores the coin balance as one integer in the shared settings preferences file. The balance is
 * never cached, so every read goes to preferences. addCurrency reads the current value, adds the
 * amount and writes the sum back with apply.
 */
package U5

import android.content.Context
import android.content.SharedPreferences
import net.prirenia.roadsignsitaly.MainActivity

/**
 * The user's coins, saved in [sharedPreferences]. ConsentRoleHolder credits rewards to it as the
 * wallet.
 */
class CurrencyManager(activity: MainActivity) {
    val sharedPreferences: SharedPreferences =
        activity.getSharedPreferences(SettingsManager.PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** A reward waiting to be granted; returning to the main menu drops it. */
    var pendingReward: Int? = null

    /** The saved number of coins. */
    val balance: Int
        get() = sharedPreferences.getInt(BALANCE_KEY, 0)

    /** Adds [amount] coins to the saved balance. */
    fun addCurrency(amount: Int) {
        // apply updates the in-memory preferences at once, so balance shows the new sum right
        // away; for example 40 plus 10 stores 50. A negative amount lowers the total.
        sharedPreferences.edit().putInt(BALANCE_KEY, balance + amount).apply()
    }

    companion object {
        const val BALANCE_KEY = "coins_SHARED_PREFERENCES_KEY"
    }
}
