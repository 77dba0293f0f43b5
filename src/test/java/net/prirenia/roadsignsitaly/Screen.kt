/*
 * Reads every shown window root from WindowManagerGlobal and walks both View trees and Compose
 * semantics trees to collect texts and clickable controls. User actions become performClick calls,
 * semantics actions or back key events. controls is shared mutable state that only texts()
 * refreshes: tap calls texts() itself, but callers reading controls directly must call it first.
 * Every action ends with idle(), which advances the main looper and also sleeps in real time so
 * background threads can answer.
 */
package net.prirenia.roadsignsitaly

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What a user sees and does: the texts of the shown windows (Compose texts included) and the
 * controls of the top window, each with its words or, lacking them, its description.
 */
object Screen {
    /**
     * Each entry is a label and the click it performs, numbered in reading order once texts() has
     * sorted them.
     */
    val controls = ArrayList<Pair<String, () -> Unit>>()
    /**
     * Kept in step with controls, with the same index; these window positions are used only for
     * sorting.
     */
    private val places = ArrayList<Pair<Float, Float>>()

    /**
     * Roots in WindowManagerGlobal's order with hidden ones dropped; texts() and back() treat the
     * last one as the top window.
     */
    fun roots(): List<View> = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.map { wm.getRootView(it) }.filter { it.isShown }
    }

    /** The shown texts; also lists the top window's [controls]. */
    fun texts(): List<String> {
        val texts = ArrayList<String>()
        // Only the top window takes taps; the texts of every window show.
        roots().forEach { controls.clear(); places.clear(); walk(it, texts) }
        // Numbered as a user reads them: top to bottom, then left to right.
        val order = controls.withIndex().sortedWith(compareBy({ places[it.index].second }, { places[it.index].first }))
        controls.clear()
        controls += order.map { it.value }
        return texts
    }

    /** Taps the control whose words are [label], or else contain it. */
    fun tap(label: String) {
        texts()
        (controls.firstOrNull { it.first == label } ?: controls.firstOrNull { label in it.first }
            ?: error("no control \"$label\" on the screen")).second()
        idle()
    }

    /** Taps the [n]-th control, counted from 1. */
    fun tap(n: Int) {
        texts()
        // An n outside 1..controls.size throws IndexOutOfBoundsException.
        controls[n - 1].second()
        idle()
    }

    /** Idles until [text] shows, for some seconds at most. */
    fun waitFor(text: String) {
        // Each round is 5 s of looper time and about 300 ms of sleep, so the wait lasts about 6 s
        // of real time at most.
        repeat(20) {
            if (text in texts()) return
            idle()
        }
        error("\"$text\" did not show")
    }

    fun back() {
        // Down and then up go to the top root, as a full press of the back key.
        roots().last().let {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        idle()
    }

    /** Types [text] into the focused field. */
    fun type(text: String) {
        // A focused View EditText is tried first, then the first Compose node marked Focused; if
        // neither exists, node() throws NoSuchElementException.
        val edit = roots().flatMap { all(it) }.firstOrNull { it is EditText && it.isFocused } as EditText?
        if (edit != null) {
            edit.setText(text)
        } else {
            node { it.config.getOrNull(SemanticsProperties.Focused) == true }
                .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        }
        idle()
    }

    /** Scrolls the shown list until its [index]-th item (from 0) is at the top. */
    fun scroll(index: Int) {
        // Acts on the first node that offers ScrollToIndex, such as a lazy list.
        node { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(index)
        idle()
    }

    /** The first Compose node of the shown windows that [has]. */
    private fun node(has: (SemanticsNode) -> Boolean): SemanticsNode {
        fun find(node: SemanticsNode): SemanticsNode? =
            if (has(node)) node else node.children.firstNotNullOfOrNull { find(it) }
        // Compose hosts are views that implement ViewRootForTest; each host's unmerged tree is
        // searched depth-first, and the first match wins.
        return roots().flatMap { all(it) }.filterIsInstance<ViewRootForTest>()
            .firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** Runs what is due, giving background threads (the our-apps request) time to answer. */
    fun idle() = repeat(10) {
        // Ten rounds give 5 s of looper time and about 300 ms of real sleep for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(30)
    }

    private fun walk(view: View, texts: MutableList<String>) {
        // A hidden view and its whole subtree add no texts and no controls.
        if (!view.isShown) return
        // A Compose host adds its semantics texts and controls before its own View children.
        if (view is ViewRootForTest) walk(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let {
            // A CompoundButton's text gets its state, for example "Sound [off]".
            texts += "$it" + ((view as? CompoundButton)?.let { b -> if (b.isChecked) " [on]" else " [off]" } ?: "")
        }
        if (view.isClickable && view.isEnabled) {
            // The label joins the non-empty TextView texts of the whole subtree, the view
            // included; an enclosed clickable view is listed too.
            val label = all(view).mapNotNull { (it as? TextView)?.text?.takeIf { t -> t.isNotEmpty() } }.joinToString(" ")
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            places += at[0].toFloat() to at[1].toFloat()
            // With no text, the label is the content description in parentheses, or "(no text)".
            controls += label.ifEmpty { "(${view.contentDescription ?: "no text"})" } to { view.performClick(); Unit }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), texts)
    }

    private fun walk(node: SemanticsNode, texts: MutableList<String>) {
        texts += nodeTexts(node)
        node.config.getOrNull(SemanticsActions.OnClick)?.action?.let { click ->
            val label = all(node).flatMap { nodeTexts(it) }.joinToString(" ")
            val described = all(node).mapNotNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull() }
            // The top-left of the node's bounds in its window, used only for reading order.
            places += node.boundsInWindow.left to node.boundsInWindow.top
            controls += label.ifEmpty { "(" + described.joinToString(" ").ifEmpty { "no text" } + ")" } to { click(); Unit }
        }
        node.children.forEach { walk(it, texts) }
    }

    /**
     * The node itself and then its descendants, depth-first.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Plain text plus editable text, so a field's typed contents show among the texts.
     */
    private fun nodeTexts(node: SemanticsNode) =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }
}
