/*
 * Keeps the purchase state. offerings holds the packages fetched from Purchases, and preferences
 * holds entitlement flags that decide isPremium. PaywallFragment reads offerings to make its
 * buttons, and AdHelper checks isPremium before showing the banner.
 */
package U5

import android.content.Context
import android.content.SharedPreferences
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import net.prirenia.roadsignsitaly.MainActivity

/**
 * The user's purchases: the packages on offer and the entitlements a restore saved. It is the
 * purchase helper that ConsentRoleHolder reports a restore to.
 */
class PaymentsManager(val activity: MainActivity) {
    /** Saved active entitlement ids; any of them removes the ads. */
    val preferences: SharedPreferences =
        activity.getSharedPreferences("entitlements", Context.MODE_PRIVATE)

    /** The packages of the current offering, empty until they are fetched. */
    val offerings = ArrayList<Package>()

    val isPremium: Boolean
        get() = preferences.all.containsValue(true)

    fun setOfferings(offerings: Offerings) {
        // Clearing first means each call replaces the list; packages are never merged with earlier
        // ones.
        this.offerings.clear()
        // A null current offering leaves the list empty.
        this.offerings.addAll(offerings.current?.availablePackages.orEmpty())
    }
}
