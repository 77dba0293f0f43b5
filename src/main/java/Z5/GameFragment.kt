/*
 * Draws one question at a time into a single root layout, reading all quiz state from the
 * activity's GameManager. Clicking a choice disables every child of root, then scores the choice
 * through GameManager.answer, which advances index. After the configured delay, the screen either
 * redraws for the next question or calls finish. showQuestion rebuilds root from scratch each
 * time, so the new buttons start enabled.
 */
package Z5

import U5.Destination
import Y5.HelpFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

/**
 * The game screen: the current question's sign and its choices.
 */
class GameFragment : Fragment() {
    /**
     * Kept as a field because each question replaces its children.
     */
    private lateinit var root: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Uses GameManager's current index, so a continued quiz opens at its saved question.
        showQuestion()
        return root
    }

    private fun showQuestion() {
        val mainActivity = activity as MainActivity
        val game = mainActivity.gameManager
        val context = root.context
        val sign = game.currentSign()
        // Also drops the previous question's disabled buttons.
        root.removeAllViews()
        root.addView(TextView(context).apply {
            // index is zero-based, so the first of 20 questions reads as 1 of 20.
            text = getString(R.string.question_number, game.index + 1, game.questions.size)
        })
        // loadBitmap may return null, which leaves the image empty.
        root.addView(ImageView(context).apply { setImageBitmap(sign.loadBitmap(context)) })
        // Created before the buttons so their listeners can refer to it, but added below them.
        val feedback = TextView(context)
        for (choice in game.choices()) {
            root.addView(Button(context).apply {
                text = choice.name
                setOnClickListener {
                    // One answer a question: the choices stay disabled until the next one.
                    root.children.forEach { it.isEnabled = false }
                    // When this returns, index already points past the answered question.
                    feedback.setText(if (game.answer(choice)) R.string.right else R.string.wrong)
                    // The delay is read at click time, so a changed setting applies from the next
                    // answer.
                    root.postDelayed({
                        // Nothing moves on once the user has left the game screen.
                        if (view == null) return@postDelayed
                        // index now counts the answered questions; with 10 questions, answering
                        // the tenth makes index 10, which ends the quiz.
                        if (game.index < game.questions.size) showQuestion() else game.finish()
                    }, mainActivity.settings.timeBetweenQuestions.toLong())
                }
            })
        }
        root.addView(feedback)
        root.addView(Button(context).apply {
            setText(R.string.help)
            // MAIN keeps this fragment and its view in place, so a delayed move already posted
            // still runs while help is showing.
            setOnClickListener { mainActivity.navigateTo(HelpFragment(), Destination.MAIN, true) }
        })
    }
}
