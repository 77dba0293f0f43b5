/*
 * Holds the in-memory settings that Device and GameFragment read. It never reads preferences
 * itself, so both fields keep their defaults, sound on and 1000 ms, until MainActivity loads the
 * saved values.
 */
package U5

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's settings. MainActivity loads them from [sharedPreferences]; SettingsFragment saves
 * them there under the same keys.
 */
class SettingsManager(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Whether the answer sound plays. */
    var soundOn = true

    /** Milliseconds from an answer to the next question, one of [timeBetweenQuestionsValues]. */
    var timeBetweenQuestions = timeBetweenQuestionsValues[1]

    companion object {
        /** The file that holds the settings, the coins and the rating gift. */
        const val PREFERENCES_NAME = "settings"

        /** The choices for [timeBetweenQuestions], in milliseconds. */
        val timeBetweenQuestionsValues = intArrayOf(500, 1000, 2000, 3000)
    }
}
