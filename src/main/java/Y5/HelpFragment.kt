/*
 * Returns a plain TextView with the help text, placed over the game screen.
 */
package Y5

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.prirenia.roadsignsitaly.R

/**
 * Shows how to play. It is added over the game screen, so it hides that screen and takes its taps.
 */
class HelpFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = TextView(requireContext()).apply {
        setText(R.string.help_text)
        // Opaque, because MAIN adds this view on top rather than replacing the game screen, which
        // would otherwise show through.
        setBackgroundColor(Color.WHITE)
        // A clickable view consumes taps, so the answer buttons underneath can't be pressed while
        // help is shown.
        isClickable = true
    }
}
