package net.prirenia.roadsignsitaly

import O3.AdsManager
import O3.Device
import U5.BannerFragment
import U5.ConfettiManager
import U5.CurrencyManager
import U5.Destination
import U5.GiftNotification
import U5.PaymentsManager
import U5.SettingsManager
import V5.AdHelper
import V5.RewardManager
import Z5.GameManager
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.atomic.AtomicBoolean
import app.eldatix.internal.ConsentRoleHolder
import app.data.SignInfo
import app.data.SignRepository
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.app.AlertDialog
import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * The main activity of the application, serving as the entry point for the user interface.
 * It manages fragment transactions, handles ads using [AdsManager],
 * adjusts the footer height, and shows banner ads.
 * It also manages settings, payments, game state, currency, and rewarded videos through
 * corresponding managers and fragments.
 */
class MainActivity : AppCompatActivity() {
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var settings: SettingsManager
    lateinit var device: Device
    lateinit var footerFragmentContainerView: FragmentContainerView

    lateinit var confettiManager: ConfettiManager
    lateinit var gameManager: GameManager
    lateinit var paymentsManager: PaymentsManager
    lateinit var currencyManager: CurrencyManager
    var adsManager: AdsManager? = null
    var rewardManager: RewardManager? = null

    /**
     * Guards onStart so ads are initialized only once per activity instance. onStart runs on every
     * return to the foreground, but a recreated activity gets a fresh flag.
     */
    private val started = AtomicBoolean(false)

    /**
     * Called when the activity is first created.
     *
     * Initializes Firebase Analytics, [SettingsManager] and [Device].
     * Enables edge-to-edge display.
     * Sets the main content view and configures a window insets listener to handle system bars.
     * Locks the screen orientation to portrait.
     * Initializes various managers.
     * Calls [updateFooterHeight] to set the initial footer height.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in [onSaveInstanceState]. Otherwise it is null.
     * @see [FirebaseAnalytics.getInstance]
     * @see [SettingsManager]
     * @see [Device]
     * @see [ConfettiManager]
     * @see [GameManager]
     * @see [PaymentsManager]
     * @see [CurrencyManager]
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Firebase Analytics is used for tracking app activity and user engagement.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Load the stored settings:
        val settings = SettingsManager(this)
        // When the key has never been written, sound defaults to on.
        settings.soundOn = settings.sharedPreferences
            .getBoolean("soundOn_SHARED_PREFERENCES_KEY", true)
        // When the key is missing, the default is the second entry of timeBetweenQuestionsValues.
        settings.timeBetweenQuestions = settings.sharedPreferences.getInt(
            "timeBetweenQuestions_SHARED_PREFERENCES_KEY",
            SettingsManager.timeBetweenQuestionsValues[1]
        )
        // The property is assigned only after both stored values are loaded, so readers never see
        // defaults that differ from the saved ones.
        this.settings = settings

        // Must come after the settings are loaded, because Device receives them.
        device = Device(8, this, settings, false)

        // Enabling edge-to-edge display.
        enableEdgeToEdge()

        // Must come before every findViewById call below, otherwise those lookups find nothing.
        setContentView(R.layout.activity_main)

        // Apply window insets listener to the main view to handle system bars insets:
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With edge-to-edge enabled, content draws behind the system bars. This padding keeps
            // it inside the visible area.
            v.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Make the status bar partially transparent:
        window.statusBarColor = getColor(R.color.semi_transparent)
        // false gives light status bar icons, which stay readable on the semi-transparent
        // background.
        WindowCompat.getInsetsController(
            window, window.decorView
        ).isAppearanceLightStatusBars = false

        // Set the screen orientation to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Must be assigned before updateFooterHeight, which writes to its layout params.
        footerFragmentContainerView = findViewById(R.id.fragment_container_view_footer)

        confettiManager = ConfettiManager(findViewById<KonfettiView>(R.id.KonfettiView))
        gameManager = GameManager(Device(this), this)
        // updateFooterHeight reads isPremium, so this must exist before the call below.
        paymentsManager = PaymentsManager(this)
        currencyManager = CurrencyManager(this)

        updateFooterHeight()
    }

    /**
     * Adjust the height of the footer container view based on whether the user is a premium member.
     *
     * If the user is a premium member, existing banner fragments are removed
     * and the footer is shrunk.
     */
    fun updateFooterHeight() {
        // Check if the user has a premium status to adjust the footer height.
        if (paymentsManager.isPremium) {
            // The user has the premium status. Remove any existing banner ad fragments.
            removeFragmentsOfType(BannerFragment::class.java)
            // Set the footer height to just a part of the original one.
            footerFragmentContainerView.layoutParams.height =
                (resources.getDimensionPixelSize(R.dimen.banner_height) * 0.3).toInt()
        }
    }


    /**
     * Show a banner ad.
     *
     * The banner fragment replaces the content of the footer container,
     * unless exactly one banner fragment exists and its ad is already loaded.
     */
    fun showBannerFragment() {
        // Get a list of all current banner fragments:
        val bannerFragments =
            supportFragmentManager.fragments.filterIsInstance<BannerFragment>()

        // If there's exactly one banner fragment and its ad is already loaded,
        // then simply show the footer view. No need to create a new one:
        if (bannerFragments.size == 1 && bannerFragments.first()
                .bannerAdManager.isLoaded
        ) {
            // Returning here keeps the loaded ad instead of replacing it. With zero banners, or
            // two or more, a fresh fragment is created instead.
            setFooterVisibility(View.VISIBLE)
            return
        }

        // Otherwise, create and show a new banner fragment:
        val ft = supportFragmentManager.beginTransaction()

        // replace removes every fragment currently in the footer container, so no stale banners
        // remain.
        ft.replace(
            R.id.fragment_container_view_footer,
            BannerFragment(),
            null
        )
        // This runs before commit(), which is asynchronous. The footer therefore becomes visible
        // before the new fragment is attached.
        setFooterVisibility(View.VISIBLE)

        ft.commit()
    }

    /**
     * Places the given fragment into the main fragment container.
     *
     * @param fragment The fragment to navigate to.
     * @param destination [Destination.MAIN] adds the fragment,
     * [Destination.BANNER] replaces the current content with it.
     * @param addToBackStack `true` to add this transaction to the back stack, `false` otherwise.
     */
    fun navigateTo(
        fragment: Fragment,
        destination: Destination,
        addToBackStack: Boolean
    ) {
        val ft = supportFragmentManager.beginTransaction()

        // MAIN stacks the fragment over the existing ones. BANNER removes everything in the
        // container first.
        when (destination) {
            Destination.MAIN ->
                ft.add(R.id.fragment_container_view, fragment, null)

            Destination.BANNER ->
                ft.replace(R.id.fragment_container_view, fragment, null)
        }

        ft.setReorderingAllowed(true)

        if (addToBackStack) {
            // A back press then reverses this add or replace.
            ft.addToBackStack(null)
        }

        // commit() throws IllegalStateException if called after the activity has saved its state.
        ft.commit()
    }

    /**
     * Sets the visibility of the footer view.
     *
     * @param visibility Use the visibility constants from the View class:
     * [View.VISIBLE],
     * [View.INVISIBLE],
     * or [View.GONE].
     *
     * [View.INVISIBLE] hides the banner ad and takes up space for it,
     * but does not draw it, which won't cause layout changes.
     * @see [View]
     */
    fun setFooterVisibility(
        visibility: Int
    ) {
        footerFragmentContainerView.visibility = visibility
    }

    /**
     * Removes all fragment instances of a specific [fragmentClass] from the fragment manager.
     *
     * This is useful, for example, when a fragment doesn't have its own tag
     * but an instance of it is currently in the back stack.
     *
     * @param fragmentClass The class of the fragments to be removed.
     */
    fun removeFragmentsOfType(fragmentClass: Class<*>) {
        val fragmentManager = supportFragmentManager
        val fragmentsToRemove = ArrayList<Fragment>()

        // Iterate through all active fragments in the FragmentManager:
        for (fragment in fragmentManager.fragments) {
            // Check if the current fragment's class matches the given fragmentClass
            if (fragmentClass.isInstance(fragment)) {
                // isInstance also matches subclasses of fragmentClass. Only fragments known to
                // this manager are checked, not child fragments.
                fragmentsToRemove.add(fragment)
            }
        }

        // Remove the collected fragments from the FragmentManager in separate transactions:
        for (fragment in fragmentsToRemove) {
            // Each removal is committed asynchronously, so the fragments may still be present
            // right after this method returns. An empty list commits nothing.
            val transaction = fragmentManager.beginTransaction().remove(fragment)
            transaction.commit()
        }
    }

    override fun onResume() {
        super.onResume()

        // Grant a pending gift for rating the app:
        currencyManager.sharedPreferences
            .getString("typeOfCurrencyGiftAfterRating_SHARED_PREFERENCES_KEY", "")
            ?.takeIf { it.isNotEmpty() }
            ?.let { type ->
                try {
                    // The stored value is an enum name. An unknown name throws, and the catch
                    // below swallows it, so the key stays set and is retried on every resume.
                    when (TypeOfCurrency.valueOf(type)) {
                        TypeOfCurrency.COINS -> {
                            currencyManager.addCurrency(200)
                        }
                    }
                    // The key is cleared only after the currency has been added. If adding fails,
                    // the gift is retried on the next resume.
                    currencyManager.sharedPreferences.edit()
                        .putString("typeOfCurrencyGiftAfterRating_SHARED_PREFERENCES_KEY", "")
                        .apply()
                    // The "+200" text must match the amount added above.
                    GiftNotification(this, R.string.thank_you, "+200")
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Initializes ads the first time the activity is started.
     *
     * @see [AdHelper.initializeAds]
     * @see [started]
     */
    override fun onStart() {
        super.onStart()

        // Ensure it's executed only once
        if (started.getAndSet(true)) return

        // getAndSet returns the previous value, so only the first start reaches this line.
        AdHelper.initializeAds(this)
    }

    /**
     * Cancels the pending requests for our other apps.
     */
    override fun onStop() {
        super.onStop()

        // Cancels only the requests tagged with this string. If the queue was never created,
        // nothing happens.
        ConsentRoleHolder.requestQueue?.cancelAll("TagForOurAppsRequest")
    }

    /**
     * Preloads an interstitial ad if a user is not a premium user and no ad is currently loaded.
     * Initializes ads if the [AdsManager] doesn't exist yet.
     *
     * @see [AdHelper.initializeAds]
     */
    fun preloadInterstitial() {
        // Copied to a local so the nullable property can be smart-cast.
        val adsManager = adsManager
        if (adsManager != null) {
            if (!adsManager.payments.isPremium) {
                val loader = adsManager.loader
                if (loader.loadedAd == null) {
                    loader.load()
                }
            }
        } else {
            // With no manager yet, this call only initializes ads and loads nothing.
            AdHelper.initializeAds(this)
        }
    }

    /**
     * Shows a rewarded ad if the user is not a premium user.
     * If the ad is already loaded, it will be shown from a posted task.
     * Otherwise, it will start loading the ad.
     * Initializes ads if the [AdsManager] doesn't exist yet.
     *
     * @param typeOfReward The type of reward to be associated with the rewarded ad,
     * typically a string identifier (e.g., for analytics purposes).
     * @param isFromButton A boolean flag indicating whether the rewarded ad was
     * triggered by a user clicking a button (`true`)
     * or was initiated automatically (`false`).
     *
     * @see [AdsManager.placement]
     * @see [AdsManager.payments]
     * @see [AdsManager.isFromButton]
     * @see [AdsManager.loader]
     * @see [AdHelper.initializeAds]
     */
    fun showRewardedAd(
        typeOfReward: String,
        isFromButton: Boolean
    ) {
        val adsManager = adsManager
        if (adsManager != null) {
            // These are stored even for premium users, before the premium check.
            adsManager.isFromButton = isFromButton
            adsManager.placement = typeOfReward
            if (!adsManager.payments.isPremium) {
                adsManager.loader.loadedAd?.let {
                    // Handler() binds to the calling thread's looper, which is the main thread
                    // here. A zero delay runs the show after the current call returns.
                    Handler().postDelayed({
                        it.show(this)
                    }, 0)
                } ?: run {
                    // Only starts loading. This call does not show the ad once it finishes
                    // loading.
                    adsManager.loader.load()
                }
            }
        } else {
            AdHelper.initializeAds(this)
        }
    }

    /**
     * Shows a rewarded video ad that rewards coins.
     *
     * If the rewarded video ad is already loaded, it will be shown to the user.
     * Otherwise, a toast message will be displayed indicating that the video is not
     * loaded yet, and an attempt to load the ad will be made.
     * Initializes ads if the [RewardManager] doesn't exist yet.
     *
     * @param typeOfReward The type of reward the user will receive upon completing
     * the rewarded video. This value will be stored in the [RewardManager.currency] property.
     * @see [RewardManager]
     * @see [Toast]
     */
    fun showRewardedVideo(
        typeOfReward: String
    ) {
        rewardManager?.let { rewardManager ->
            rewardManager.typeOfRewardCurrency = TypeOfCurrency.COINS
            rewardManager.currency = typeOfReward

            rewardManager.holder.let { holder ->
                holder.rewardedAd?.show(holder.activity) { rewardItem ->
                    holder.onUserEarnedReward(rewardItem)
                }
                    ?: run {
                        // If no ad is loaded, the user is told and a load is started. The video is
                        // not shown automatically afterwards.
                        Toast.makeText(
                            rewardManager.activity.applicationContext,
                            R.string.video_not_loaded_yet,
                            Toast.LENGTH_LONG
                        ).show()

                        holder.loadAd()
                    }
            }

        } ?: run {
            // With no reward manager yet, this call only initializes ads.
            AdHelper.initializeAds(this)
        }
    }

    private val repository by lazy { SignRepository(assets) }

    /** The sign catalog, read from the assets on first use. */
    fun getSignRepository() = repository

    /** Shows a sign's picture, name and what the catalog says of it. */
    fun showSignDetails(sign: SignInfo) {
        AlertDialog.Builder(this)
            .setIcon(BitmapDrawable(resources, sign.loadBitmap(this)))
            .setTitle(sign.name)
            .setMessage(sign.description)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
