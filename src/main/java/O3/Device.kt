/*
 * Plays a short acknowledgement tone; GameManager.answer calls it on each right answer. The
 * secondary constructor passes the activity's own SettingsManager, so this object shares the
 * instance that SettingsFragment changes.
 */
package O3

import U5.SettingsManager
import android.media.ToneGenerator
import net.prirenia.roadsignsitaly.MainActivity

/**
 * Plays the app's sounds on the audio stream [streamType] (8 is AudioManager.STREAM_DTMF), only
 * while [SettingsManager.soundOn] is true and the device is not [muted].
 */
class Device(
    private val streamType: Int,
    activity: MainActivity,
    private val settings: SettingsManager,
    private val muted: Boolean
) {
    /** Takes the activity's loaded settings. */
    constructor(activity: MainActivity) : this(8, activity, activity.settings, false)

    /** Plays the right-answer tone. */
    fun playAnswerSound() {
        // soundOn is read on every call, not at construction, so a change made on the settings
        // screen applies to the next answer.
        if (muted || !settings.soundOn) return
        ToneGenerator(streamType, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_ACK, 200)
    }
}
