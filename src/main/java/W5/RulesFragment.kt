/*
 * Builds its view in code: a vertical layout with the rules text and a button that opens
 * SignListFragment. The sign list replaces this screen and goes on the back stack, so back returns
 * to the rules. No arguments are passed, so the list does not open in the mistakes mode that
 * ScoreFragment requests.
 */
package W5

import U5.Destination
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.signlist.SignListFragment
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

/**
 * Shows the quiz's rules and opens the sign list.
 */
class RulesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The context is taken once for all three views.
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.rules_text) })
            addView(Button(context).apply {
                setText(R.string.sign_list)
                setOnClickListener {
                    (activity as MainActivity).navigateTo(SignListFragment(), Destination.BANNER, true)
                }
            })
        }
    }
}
