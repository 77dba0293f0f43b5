/*
 * Supplies the footer banner. The fragment's whole view is the ad view itself, which is created
 * lazily and starts loading whenever the fragment builds its view.
 */
package U5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView

/**
 * Shows a banner ad in the footer.
 */
class BannerFragment : Fragment() {
    /** Created on first use, so MainActivity can ask whether it is loaded before the view exists. */
    val bannerAdManager by lazy { AdView(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The load starts only once the fragment is asked for a view.
        bannerAdManager.loadAd()
        return bannerAdManager
    }
}
