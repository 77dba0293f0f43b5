package net.prirenia.roadsignsitaly

import U5.MenuClickListener
import W5.RulesFragment
import X5.SettingsFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import b6.ScoreFragment
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import androidx.fragment.app.Fragment
import Y5.HelpFragment

/**
 * Displays the main menu of the application.
 *
 * The main menu provides access to key app features and information by utilizing
 * click listeners defined in the [MenuClickListener] class for each menu button
 * (which are then passed to the [MainActivity]).
 *
 * @see [MainActivity]
 */
class MainMenuFragment : Fragment() {

    /**
     * Set in onCreateView. Calling updateRemoveAdsVisibility before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: MainActivity

    lateinit var removeAdsButton: LinearLayout

    /**
     * Requests the offerings if they aren't loaded already when a view is created.
     * Clears the pending reward and removes score, settings, rules and help fragments.
     * Sets click listeners for the buttons and describes what to do when they are clicked
     * defined in [MenuClickListener].
     *
     * @param inflater The [LayoutInflater] object that can be used to inflate
     * views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to. The fragment should not add the view itself,
     * but this can be used to generate the [LayoutParams] of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state.
     * @return Return the [View] for the fragment's UI.
     *
     * @see [CurrencyManager.pendingReward]
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment:
        val view = inflater.inflate(R.layout.fragment_main_menu, container, false)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity
        mainActivity.paymentsManager.let {paymentsManager ->
            if (paymentsManager.offerings.isEmpty()) {
                // Offerings are fetched only while the list is empty. The result goes to
                // paymentsManager rather than to this view, so a late callback still takes effect.
                Purchases.sharedInstance.getOfferings(
                    object : ReceiveOfferingsCallback {
                        override fun onReceived(offerings: Offerings) {
                            paymentsManager.setOfferings(offerings)
                        }

                        // Errors are ignored, which leaves offerings empty. The fetch is then
                        // retried the next time this view is created.
                        override fun onError(error: PurchasesError) {
                        }
                    }
                )
            }
        }

        // Returning to the menu drops any reward that was waiting to be granted.
        mainActivity.currencyManager.pendingReward = null

        // These screens may still be on the back stack. Removing them keeps them from reappearing
        // over the menu.
        mainActivity.removeFragmentsOfType(ScoreFragment::class.java)
        mainActivity.removeFragmentsOfType(SettingsFragment::class.java)
        mainActivity.removeFragmentsOfType(RulesFragment::class.java)
        mainActivity.removeFragmentsOfType(HelpFragment::class.java)
        // Other screens may have hidden the footer, so it is shown again here.
        mainActivity.setFooterVisibility(View.VISIBLE)

        view.findViewById<View>(R.id.start_game_linear_layout).setOnClickListener {
            MenuClickListener(MenuButton.START_GAME, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.continue_text_view).setOnClickListener {
            MenuClickListener(MenuButton.CONTINUE_GAME, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.json_tests_text_view).setOnClickListener {
            MenuClickListener(MenuButton.START_JSON_TEST, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.results_drawable_text_view).setOnClickListener {
            MenuClickListener(MenuButton.SHOW_SCORE, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.settings_linear_layout).setOnClickListener {
            MenuClickListener(MenuButton.SETTINGS, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.get_coins_text_view).setOnClickListener {
            MenuClickListener(MenuButton.SHOWING_REWARDED_VIDEO, mainActivity, true)
                .onClick(it)
        }
        view.findViewById<View>(R.id.seeRules_linear_layout).setOnClickListener {
            MenuClickListener(MenuButton.SHOW_RULES, mainActivity, true)
                .onClick(it)
        }
        removeAdsButton = view.findViewById(R.id.remove_ads_linear_layout)
        removeAdsButton.setOnClickListener {
            MenuClickListener(MenuButton.SHOWING_MAIN_MENU_PAYWALL, mainActivity, true)
                .onClick(it)
        }

        // Must run after removeAdsButton is assigned above.
        updateRemoveAdsVisibility()

        return view
    }

    /**
     * Hides the remove ads button for premium users.
     */
    fun updateRemoveAdsVisibility() {
        // This only hides the button. A non-premium user keeps the layout's default visibility,
        // because the view is inflated again each time.
        if (mainActivity.paymentsManager.isPremium) {
            removeAdsButton.visibility = View.GONE
        }
    }
}
