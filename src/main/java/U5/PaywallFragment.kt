/*
 * Builds a vertical layout with one button per package in paymentsManager.offerings, in list
 * order, plus a restore button. The list is read only while the view is built, so packages fetched
 * later appear only after the view is rebuilt. A package tap starts a purchase through Purchases,
 * and the restore result goes to a ConsentRoleHolder that wraps the payments manager.
 */
package U5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.eldatix.internal.ConsentRoleHolder
import com.revenuecat.purchases.Purchases
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

/**
 * Offers the packages that MainMenuFragment fetched, and restores earlier purchases.
 */
class PaywallFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mainActivity = activity as MainActivity
        val paymentsManager = mainActivity.paymentsManager
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // With no packages fetched yet, only the restore button is shown.
            for (offered in paymentsManager.offerings) {
                addView(Button(context).apply {
                    text = offered.title
                    setOnClickListener {
                        // The lambda given to purchase shows its error's message in a long toast.
                        Purchases.sharedInstance.purchase(mainActivity, offered) { error ->
                            Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                        }
                    }
                })
            }
            addView(Button(context).apply {
                setText(R.string.restore_purchases)
                setOnClickListener {
                    // Wrapping the payments manager lets the restore result reach the entitlements
                    // that isPremium reads.
                    Purchases.sharedInstance.restorePurchases(ConsentRoleHolder(paymentsManager, 0))
                }
            })
        }
    }
}
