package net.prirenia.roadsignsitaly

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would and uses it as a person would; not a test (its name keeps it out
 * of the test run). Run: mvn -q test -Dtest=AppLauncher -Dsteps="Rules;Sign list;back".
 * A step taps a visible text, or with #N the N-th control listed; "type:TEXT" types into the
 * focused field; "back" presses back; "restart" closes the app and starts it again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private var app = Robolectric.buildActivity(MainActivity::class.java).setup()
    private var toastsShown = 0
    private val controls = ArrayList<Pair<String, () -> Unit>>()

    @Test
    fun launch() {
        idle()
        show(0, "start")
        val steps = System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        for ((n, step) in steps.withIndex()) {
            when {
                step == "back" -> roots().last().let {
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                }
                step == "restart" -> {
                    app.pause().stop().destroy()
                    app = Robolectric.buildActivity(MainActivity::class.java).setup()
                }
                step.startsWith("type:") -> type(step.substring(5))
                step.startsWith("#") -> controls[step.substring(1).toInt() - 1].second()
                else -> (controls.firstOrNull { it.first == step } ?: controls.first { step in it.first }).second()
            }
            idle()
            show(n + 1, step)
        }
        for (name in listOf("settings", "game", "entitlements")) {
            println("saved $name: " + app.get().getSharedPreferences(name, 0).all.toSortedMap())
        }
    }

    private fun roots() = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.map { wm.getRootView(it) }.filter { it.isShown }
    }

    // Runs what is due, giving background threads (the our-apps request) time to answer.
    private fun idle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(30)
    }

    private fun show(n: Int, step: String) {
        println("=== after $step ===")
        controls.clear()
        val texts = ArrayList<String>()
        roots().forEach { walk(it, texts) }
        println("texts: " + texts.joinToString(" | "))
        println("controls: " + controls.withIndex().joinToString("  ") { "[${it.index + 1}] ${it.value.first}" })
        if (ShadowToast.shownToastCount() > toastsShown) println("toast: " + ShadowToast.getTextOfLatestToast())
        toastsShown = ShadowToast.shownToastCount()
        try {
            val decor = app.get().window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            roots().forEach { root ->
                val at = IntArray(2).also { root.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            val file = File("target/screens/$n.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: ${file.path}")
        } catch (e: Throwable) {
            println("no picture: $e")
        }
    }

    private fun walk(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is ViewRootForTest) walk(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { texts += it.toString() }
        if (view.isClickable && view.isEnabled) {
            val label = ArrayList<String>().also { collect(view, it) }.joinToString(" ")
            controls += (label.ifEmpty { "(${view.contentDescription ?: view.javaClass.simpleName})" }) to { view.performClick(); Unit }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), texts)
    }

    private fun collect(view: View, into: MutableList<String>) {
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { into += it.toString() }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }

    private fun walk(node: SemanticsNode, texts: MutableList<String>) {
        texts += nodeTexts(node)
        node.config.getOrNull(SemanticsActions.OnClick)?.action?.let { click ->
            val label = all(node).flatMap { nodeTexts(it) }.joinToString(" ")
            val described = all(node).mapNotNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull() }
            controls += label.ifEmpty { "(" + described.joinToString(" ") + ")" } to { click(); Unit }
        }
        node.children.forEach { walk(it, texts) }
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun nodeTexts(node: SemanticsNode) =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }

    private fun type(text: String) {
        (app.get().currentFocus as? EditText)?.setText(text)?.let { return }
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsProperties.Focused) == true) node else node.children.firstNotNullOfOrNull { find(it) }
        roots().flatMap { r -> all(r) }.filterIsInstance<ViewRootForTest>().firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}
