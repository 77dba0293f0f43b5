/*
 * Keeps the quiz state in memory and mirrors it to the game preferences file after every start and
 * every answer. Sign id lists are stored as comma-joined strings and read back by ids. Every way
 * to start a quiz goes through start, which resets the state and opens GameFragment. GameFragment
 * then calls currentSign, choices and answer for each question, and finish once index reaches the
 * end. finish saves the last and best results and removes the saved questions, so continueGame
 * afterwards starts a new game.
 */
package Z5

import O3.Device
import U5.Destination
import android.content.Context
import app.data.SignInfo
import b6.ScoreFragment
import net.prirenia.roadsignsitaly.MainActivity
import org.json.JSONArray

/**
 * Runs a quiz: its signs, the current question, the score and the missed signs. The unfinished
 * quiz is saved after every answer, so it can be continued after a restart.
 */
class GameManager(private val device: Device, private val mainActivity: MainActivity) {
    /**
     * One file holds both the quiz in progress and the finished results, under different keys.
     */
    private val preferences = mainActivity.getSharedPreferences("game", Context.MODE_PRIVATE)

    /** The ids of the signs asked, in order. */
    var questions: List<Int> = emptyList()
    /**
     * Zero-based position of the current question in questions; it equals questions.size once all
     * are answered.
     */
    var index = 0
    var score = 0
    /**
     * Ids of missed signs in the order they were missed; a sign asked and missed twice appears
     * twice.
     */
    var mistakes: List<Int> = emptyList()

    /** A quiz over every sign of the catalog. */
    fun startGame() = start(mainActivity.getSignRepository().catalog.signs.map { it.id })

    /** A quiz over the sign ids listed in assets/test.json. */
    fun startJsonTest() {
        // The asset must be a JSON array of integers. An id that is not in the catalog throws only
        // when its question is shown.
        val json = JSONArray(mainActivity.assets.open("test.json").bufferedReader().readText())
        // Keeps the file's order; for example [3,7] asks sign 3 and then sign 7.
        start(List(json.length()) { json.getInt(it) })
    }

    /** Resumes the saved quiz where it stopped, or starts a new one when none is saved. */
    fun continueGame() {
        // Missing or empty after finish or before any game, which gives an empty list.
        questions = ids("questions")
        // With no saved quiz, a full new game starts instead.
        if (questions.isEmpty()) return startGame()
        index = preferences.getInt("index", 0)
        score = preferences.getInt("score", 0)
        mistakes = ids("mistakes")
        mainActivity.navigateTo(GameFragment(), Destination.BANNER, true)
    }

    private fun start(signIds: List<Int>) {
        questions = signIds
        index = 0
        score = 0
        mistakes = emptyList()
        // Saving at once lets continueGame resume even before the first answer.
        save()
        mainActivity.navigateTo(GameFragment(), Destination.BANNER, true)
    }

    /**
     * Valid only while index is below questions.size; GameFragment checks this before showing the
     * next question.
     */
    fun currentSign(): SignInfo = sign(questions[index])

    /** The current sign and two others, in random order. */
    fun choices(): List<SignInfo> {
        val sign = currentSign()
        // The wrong choices come from the whole catalog, not only the quiz's questions; only the
        // right sign's id is left out.
        val others = mainActivity.getSignRepository().catalog.signs.filter { it.id != sign.id }
        // take returns what exists, so a catalog with fewer than three signs gives fewer than
        // three choices.
        return (others.shuffled().take(2) + sign).shuffled()
    }

    /**
     * Scores [choice] for the current question and moves on to the next one.
     *
     * @return Whether the answer was right.
     */
    fun answer(choice: SignInfo): Boolean {
        // Compares ids, so any SignInfo with the right id counts as right.
        val right = choice.id == questions[index]
        if (right) {
            // A right answer also fires confetti and asks Device for the tone, which Device skips
            // when sound is off.
            score++
            mainActivity.confettiManager.fire()
            device.playAnswerSound()
        } else {
            // A new list is built for each miss.
            mistakes = mistakes + questions[index]
        }
        // index moves on after right and wrong answers alike. The state is saved before returning,
        // so a restart resumes at the next question.
        index++
        save()
        return right
    }

    /** Keeps the result and the best one, drops the saved quiz and shows the score screen. */
    fun finish() {
        // lastMistakes keeps the comma-string form, which ids reads back for ScoreFragment.
        val edit = preferences.edit()
            .putInt("lastScore", score).putInt("lastTotal", questions.size)
            .putString("lastMistakes", mistakes.joinToString(","))
            .remove("questions")
        // The comparison uses >=, so a tie replaces the best total too; best 8 of 10, then 8 of
        // 20, stores 8 of 20.
        if (score >= preferences.getInt("bestScore", 0)) {
            edit.putInt("bestScore", score).putInt("bestTotal", questions.size)
        }
        // One apply commits the results and the removal of questions together.
        edit.apply()
        // Clears the in-memory list to match the removed preference.
        questions = emptyList()
        // Pops the top back stack entry before showing the score, so back from the score screen
        // does not return to the finished game when that game screen is on top.
        mainActivity.supportFragmentManager.popBackStack()
        mainActivity.navigateTo(ScoreFragment(), Destination.BANNER, true)
    }

    /** A saved count: lastScore, lastTotal, bestScore or bestTotal. */
    fun result(key: String) = preferences.getInt(key, 0)

    /** The missed signs of the last finished quiz. */
    fun lastMistakes() = ids("lastMistakes")

    /**
     * A linear search of the catalog; it throws NoSuchElementException when no sign has the id.
     */
    private fun sign(id: Int) = mainActivity.getSignRepository().catalog.signs.first { it.id == id }

    private fun save() {
        // Lists are saved comma-joined; for example [4, 9] is stored as 4,9.
        preferences.edit()
            .putString("questions", questions.joinToString(","))
            .putInt("index", index).putInt("score", score)
            .putString("mistakes", mistakes.joinToString(","))
            .apply()
    }

    /**
     * Splitting an empty string yields one empty element, so the filter is what turns a missing or
     * empty value into an empty list.
     */
    private fun ids(key: String) =
        preferences.getString(key, "")!!.split(",").filter { it.isNotEmpty() }.map { it.toInt() }
}
