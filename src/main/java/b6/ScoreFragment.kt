/*
 * Reads the saved last and best results through GameManager.result while its view is built; counts
 * never saved show as 0. Its mistakes button opens SignListFragment in mistakes mode, passing the
 * missed ids of the last finished quiz.
 */
package b6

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
 * Shows the last result and the best one, and opens the mistakes of the last quiz.
 */
class ScoreFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mainActivity = activity as MainActivity
        val game = mainActivity.gameManager
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                // The values are read from preferences each time the view is built, so returning
                // here after a new quiz shows current numbers.
                text = getString(R.string.last_result, game.result("lastScore"), game.result("lastTotal"))
            })
            addView(TextView(context).apply {
                text = getString(R.string.best_result, game.result("bestScore"), game.result("bestTotal"))
            })
            addView(Button(context).apply {
                setText(R.string.mistakes)
                setOnClickListener {
                    // A new fragment per click, with its arguments set before navigateTo adds it.
                    val fragment = SignListFragment()
                    fragment.arguments = Bundle().apply {
                        // The sign list gets the mode flag and the ids under these two keys.
                        putBoolean("isDisplayingMistakesMode", true)
                        // Read at click time; the copy into an ArrayList is what
                        // putIntegerArrayList takes, and repeated misses stay in it.
                        putIntegerArrayList("mistakesSignIds", ArrayList(game.lastMistakes()))
                    }
                    mainActivity.navigateTo(fragment, Destination.BANNER, true)
                }
            })
        }
    }
}
