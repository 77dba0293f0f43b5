/*
 * Runs the action of one main menu button when it is clicked. Game buttons call the activity's
 * GameManager, which opens the game screen itself. The video button asks the activity for a
 * rewarded video under the reward type coins_for_video, and the remaining buttons open their
 * screen through open. Each listener is bound to one MenuButton at construction.
 */
package U5

import W5.RulesFragment
import X5.SettingsFragment
import android.view.View
import androidx.fragment.app.Fragment
import b6.ScoreFragment
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.MenuButton

/**
 * Does what a main menu button stands for.
 *
 * @param addToBackStack Whether a screen opened from the menu goes on the back stack, so that the
 * back button returns to the menu.
 */
class MenuClickListener(
    private val menuButton: MenuButton,
    private val mainActivity: MainActivity,
    private val addToBackStack: Boolean
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Read at click time, not at construction, so the listener uses whatever GameManager the
        // activity holds when tapped.
        val gameManager = mainActivity.gameManager
        // Every MenuButton constant has a branch here; a new constant needs its own branch to do
        // anything.
        when (menuButton) {
            MenuButton.START_GAME -> gameManager.startGame()
            MenuButton.CONTINUE_GAME -> gameManager.continueGame()
            MenuButton.START_JSON_TEST -> gameManager.startJsonTest()
            MenuButton.SHOW_SCORE -> open(ScoreFragment())
            MenuButton.SETTINGS -> open(SettingsFragment())
            MenuButton.SHOWING_REWARDED_VIDEO -> mainActivity.showRewardedVideo("coins_for_video")
            MenuButton.SHOW_RULES -> open(RulesFragment())
            MenuButton.SHOWING_MAIN_MENU_PAYWALL -> open(PaywallFragment())
        }
    }

    // Replacing the menu makes it build its view again on return, which clears the pending reward.
    private fun open(fragment: Fragment) =
        mainActivity.navigateTo(fragment, Destination.BANNER, addToBackStack)
}
