/*
 * Wraps the KonfettiView that GameManager.answer fires on each right answer. Each call starts a
 * new party on the same view.
 */
package U5

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.xml.KonfettiView
import java.util.concurrent.TimeUnit

/**
 * Fires confetti over the whole screen, for a right answer.
 */
class ConfettiManager(private val konfettiView: KonfettiView) {

    /** Starts a short burst from the top centre. */
    fun fire() {
        // Runs the emitter for 300 milliseconds, capped at 60 particles, spread over the full 360
        // degrees.
        konfettiView.start(
            Party(spread = 360, emitter = Emitter(300, TimeUnit.MILLISECONDS).max(60))
        )
    }
}
