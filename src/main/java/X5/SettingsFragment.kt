/*
 * Builds the settings screen from controls bound to the activity's shared SettingsManager. Each
 * change first updates the in-memory field, which Device and GameFragment read on their next use,
 * then saves the preference with apply. The key strings here must equal the ones MainActivity
 * loads with, or changes last only until the app restarts.
 */
package X5

import U5.SettingsManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.eldatix.internal.ConsentRoleHolder
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

/**
 * Turns the sound on or off and picks the time between questions, saving both under the keys
 * MainActivity loads them from. Also opens the list of our other apps.
 */
class SettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mainActivity = activity as MainActivity
        val settings = mainActivity.settings
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(CheckBox(context).apply {
                setText(R.string.sound)
                // The state is set before the listener is attached, so showing the screen writes
                // nothing.
                isChecked = settings.soundOn
                setOnCheckedChangeListener { _, on ->
                    settings.soundOn = on
                    settings.sharedPreferences.edit()
                        .putBoolean("soundOn_SHARED_PREFERENCES_KEY", on).apply()
                }
            })
            addView(TextView(context).apply { setText(R.string.time_between_questions) })
            addView(RadioGroup(context).apply {
                for (time in SettingsManager.timeBetweenQuestionsValues) {
                    addView(RadioButton(context).apply {
                        // Labels each choice in seconds by passing a float; for example 2000
                        // passes 2.0 to the seconds string.
                        text = getString(R.string.seconds, time / 1000f)
                        // Only an exact match is checked, so a saved value outside the array
                        // leaves every button unchecked.
                        isChecked = time == settings.timeBetweenQuestions
                        // A click listener, not a checked-change listener, so building the group
                        // with one button checked does not save anything.
                        setOnClickListener {
                            settings.timeBetweenQuestions = time
                            settings.sharedPreferences.edit()
                                .putInt("timeBetweenQuestions_SHARED_PREFERENCES_KEY", time).apply()
                        }
                    })
                }
            })
            addView(Button(context).apply {
                setText(R.string.our_apps)
                // Any effect comes from the constructor alone, since the new holder is not kept.
                setOnClickListener { ConsentRoleHolder(mainActivity) }
            })
        }
    }
}
