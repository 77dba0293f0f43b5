/*
 * Launches MainActivity under Robolectric with native graphics and runs the steps from the "steps"
 * system property in order. After the start and after each step, show() prints the screen texts,
 * the numbered controls, any new toast and a PNG of all shown windows under target/screens. At the
 * end it prints the settings, game and entitlements preference files with their keys sorted.
 */
package net.prirenia.roadsignsitaly

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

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
    /**
     * The toast count when show() last printed, so a toast is printed only if it is new since
     * then.
     */
    private var toastsShown = 0

    @Test
    fun launch() {
        Screen.idle()
        show(0, "start")
        // Blank steps are dropped; with no property, only the start screen is shown.
        val steps = System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        for ((n, step) in steps.withIndex()) {
            when {
                step == "back" -> Screen.back()
                step == "restart" -> {
                    app.pause().stop().destroy()
                    app = Robolectric.buildActivity(MainActivity::class.java).setup()
                    Screen.idle()
                }
                step.startsWith("type:") -> Screen.type(step.substring(5))
                // "#3" taps the third control, counted from 1 like the printed [N] numbers.
                step.startsWith("#") -> Screen.tap(step.substring(1).toInt())
                else -> Screen.tap(step)
            }
            show(n + 1, step)
        }
        for (name in listOf("settings", "game", "entitlements")) {
            println("saved $name: " + app.get().getSharedPreferences(name, 0).all.toSortedMap())
        }
    }

    private fun show(n: Int, step: String) {
        println("=== after $step ===")
        println("texts: " + Screen.texts().joinToString(" | "))
        println("controls: " + Screen.controls.withIndex().joinToString("  ") { "[${it.index + 1}] ${it.value.first}" })
        if (ShadowToast.shownToastCount() > toastsShown) println("toast: " + ShadowToast.getTextOfLatestToast())
        toastsShown = ShadowToast.shownToastCount()
        try {
            val decor = app.get().window.decorView
            // The bitmap has the size of the activity's decor view, and each shown root is drawn
            // at its screen position, so dialogs are painted over the activity.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (root in Screen.roots()) {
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
}
