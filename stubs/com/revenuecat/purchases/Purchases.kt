// Stand-in for RevenueCat's billing SDK (not served). It answers unpaid: no active entitlement and
// no purchase; only a test's own call may set customerInfo.
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback

class Purchases private constructor() {
    /** What a restore answers. */
    var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))

    fun getOfferings(callback: ReceiveOfferingsCallback) =
        callback.onReceived(Offerings(Offering(listOf(Package("Remove ads for ever")))))

    fun restorePurchases(callback: ReceiveCustomerInfoCallback) = callback.onReceived(customerInfo)

    /** Refuses: this build can't take payments. */
    fun purchase(activity: Activity, packageToPurchase: Package, onError: (PurchasesError) -> Unit) =
        onError(PurchasesError("Purchases are not available"))

    companion object {
        // Ready without setup, unlike RevenueCat, whose sharedInstance throws until
        // Purchases.configure has run.
        val sharedInstance = Purchases()
    }
}

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>)

class Package(val title: String)

class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(val active: Map<String, EntitlementInfo>)

class EntitlementInfo

class PurchasesError(val message: String)
