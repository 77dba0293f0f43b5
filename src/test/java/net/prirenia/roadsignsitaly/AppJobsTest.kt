/*
 * Drives MainActivity under Robolectric through the shared Screen helper, tapping visible labels
 * as a user would and checking the menu, settings, quiz, sign list, coins, paywall, rating gift,
 * ads and the our-apps dialog. JUnit builds a new instance for each test, so each test starts from
 * a freshly set-up activity held in app. restart() tears that activity down and builds another, so
 * later assertions can only see what was saved. Screen.controls is refreshed only by Screen.texts
 * or Screen.tap, so a test calls texts() before it reads controls itself. Screen.idle runs before
 * each test and after most actions, so main-looper work and background answers land before the
 * asserts.
 */
package net.prirenia.roadsignsitaly

import U5.BannerFragment
import U5.Destination
import U5.SettingsManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.eldatix.internal.ConsentRoleHolder
import app.signlist.SignListFragment
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.sun.net.httpserver.HttpServer
import nl.dionsegijn.konfetti.xml.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** The app's jobs, tapped from its start as a user would. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Rebuilt by restart(); every other member reads the activity through this field.
     */
    private var app = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A getter and not a stored value, so after restart() it returns the new activity and not the
     * destroyed one.
     */
    private val activity get() = app.get()

    /**
     * Setup leaves work queued on the main looper; idling first lets the screen settle before the
     * first texts() call.
     */
    @Before
    fun idle() = Screen.idle()

    private fun restart() {
        // The old activity goes through pause, stop and destroy before the new one is built, as
        // when the app is closed.
        app.pause().stop().destroy()
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen.idle()
    }

    /**
     * Every catalog sign name, used to pick sign rows out of screen texts that also hold headings,
     * buttons and the ad.
     */
    private fun names() = activity.getSignRepository().catalog.signs.map { it.name }

    @Test
    fun startShowsMenuBannerAndSettings() {
        // Called only to refresh Screen.controls for the next assertion.
        Screen.texts()
        // This order is reading order, top to bottom and then left to right, as Screen sorts the
        // controls.
        assertEquals(
            listOf("Start game", "Continue", "JSON test", "Results", "Settings", "Get coins", "Rules", "Remove ads"),
            Screen.controls.map { it.first }
        )
        assertEquals(View.VISIBLE, activity.footerFragmentContainerView.visibility)
        assertTrue("Ad" in Screen.texts())
        assertTrue(activity.settings.soundOn)
        // The default time between questions is the second of the allowed values.
        assertEquals(SettingsManager.timeBetweenQuestionsValues[1], activity.settings.timeBetweenQuestions)

        Screen.tap("Settings")
        Screen.tap("Sound")
        // These choices must survive restart(): sound goes off, and 3.0 s is stored as 3000 ms.
        Screen.tap("3.0 s")
        restart()
        assertFalse(activity.settings.soundOn)
        assertEquals(3000, activity.settings.timeBetweenQuestions)
    }

    @Test
    fun quizScoresWaitsAndListsMistakes() {
        Screen.tap("Start game")
        val game = activity.gameManager
        val missed = ArrayList<String>()
        // The answer is wrong whenever index % 4 == 0, so of 12 questions indexes 0, 4 and 8 are
        // missed, and 9 are right, as the final asserts expect.
        while (game.index < game.questions.size) {
            val sign = game.currentSign()
            Screen.texts()
            if (game.index % 4 == 0) {
                missed += sign.name
                // A wrong answer is the first control that is neither the right sign nor Help.
                Screen.controls.first { it.first != sign.name && it.first != "Help" }.second()
            } else {
                Screen.controls.first { it.first == sign.name }.second()
                // Confetti must be running right after each correct answer.
                assertTrue(activity.findViewById<KonfettiView>(R.id.KonfettiView).isActive())
            }
            // The next question waits for the time between questions.
            val question = Screen.texts().first()
            // After 900 ms of looper time the same question still shows, so the wait is longer
            // than that; the Screen.idle below gives 5 s and moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(question, Screen.texts().first())
            Screen.idle()
        }
        // Nine tones for nine right answers, so the three wrong ones play none.
        assertEquals(9, ShadowToneGenerator.getPlayedTones().size)
        assertTrue("Last result: 9 of 12" in Screen.texts())
        Screen.tap("Mistakes")
        val texts = Screen.texts()
        assertTrue("Your mistakes" in texts)
        // The mistakes screen lists exactly the missed signs, in the order they were asked.
        assertEquals(missed, texts.filter { it in names() })
        // One control per missed sign plus back; a search button would make the count one higher.
        assertEquals(missed.size + 1, Screen.controls.size) // the signs and back, no search
    }

    @Test
    fun answerSoundOnlyWhileSoundOn() {
        // Set straight on the settings object, without opening the Settings screen.
        activity.settings.soundOn = false
        Screen.tap("Start game")
        Screen.tap(activity.gameManager.currentSign().name)
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size)
        // With sound off the answer plays no tone but still scores.
        assertEquals(1, activity.gameManager.score)
    }

    @Test
    fun unfinishedQuizContinuesAfterRestart() {
        Screen.tap("Start game")
        Screen.tap(activity.gameManager.currentSign().name)
        Screen.texts()
        // One right answer and then one wrong one, so two answered questions must carry over the
        // restart.
        Screen.controls.first { it.first != activity.gameManager.currentSign().name }.second()
        Screen.idle()
        restart()
        Screen.tap("Continue")
        assertEquals("Question 3 of 12", Screen.texts().first())
        assertEquals(1, activity.gameManager.score)
        assertEquals(listOf(2), activity.gameManager.mistakes)
    }

    @Test
    fun jsonTestPlaysItsFileQuestions() {
        Screen.tap("JSON test")
        // The JSON test plays exactly these questions in this order, and the header counts them as
        // 4.
        assertEquals(listOf(3, 5, 10, 8), activity.gameManager.questions)
        assertEquals("Question 1 of 4", Screen.texts().first())
        assertTrue("Pedestrian crossing" in Screen.texts())
    }

    @Test
    fun signListExpandsSearchesAndShowsDetails() {
        Screen.tap("Rules")
        Screen.tap("Sign list")
        // Collapsed, the list shows only the five group headings; "Ad" is removed because it is
        // the banner's text.
        val collapsed = listOf("Danger signs", "Prohibition signs", "Mandatory signs", "Priority signs", "Road signs")
        assertEquals(collapsed, Screen.texts() - "Ad")
        Screen.tap("Danger signs")
        assertTrue(Screen.texts().containsAll(listOf("Dangerous curve", "Road works", "Pedestrian crossing")))
        Screen.tap(Screen.controls.size) // the search button
        // The search ignores case: "STOP" finds Stop and keeps its group heading.
        Screen.type("STOP")
        assertEquals(listOf("Priority signs", "Stop"), Screen.texts().filter { "sign" in it || it in names() })
        // When nothing matches, both sign rows and group headings disappear.
        Screen.type("zzz")
        assertTrue(Screen.texts().none { it in names() || "signs" in it })
        // Typed again in lower case so that the Stop row can be tapped.
        Screen.type("stop")
        Screen.tap("Stop")
        assertTrue("Stop at the line and give way to all traffic." in Screen.texts())
        // Back from the details returns to the searched list, and texts() refreshes the controls
        // before they are counted.
        Screen.back()
        Screen.texts()
        Screen.tap(Screen.controls.size) // the close button
        assertEquals(collapsed, Screen.texts() - "Ad")
        // With the search closed, the back arrow is the second-to-last control.
        Screen.tap(Screen.controls.size - 1) // the back arrow
        assertTrue("Sign list" in Screen.texts())
    }

    @Test
    fun signListsKeepTheirSearchAndPlaceWhenTheirViewIsBuiltAgain() {
        // Scrolls so that item 4 is at the top, covers the list with an empty Fragment and goes
        // back, so the list's view is built again; the same sign must then be at the top.
        fun keepsPlaceWhenBuiltAgain() {
            Screen.scroll(4)
            val top = Screen.texts().first { it in names() }
            activity.navigateTo(Fragment(), Destination.BANNER, true)
            Screen.idle()
            Screen.back()
            assertEquals(top, Screen.texts().first { it in names() })
        }
        Screen.tap("Rules")
        Screen.tap("Sign list")
        Screen.texts()
        Screen.tap(Screen.controls.size) // the search button
        // The filter "r" stays on, so the search text and the scroll place must both survive the
        // rebuild.
        Screen.type("r")
        keepsPlaceWhenBuiltAgain()
        // Mistakes mode over sign ids 1 to 12 is a second list that must also keep its place.
        val mistakes = SignListFragment().apply {
            arguments = bundleOf("isDisplayingMistakesMode" to true, "mistakesSignIds" to ArrayList((1..12).toList()))
        }
        activity.navigateTo(mistakes, Destination.BANNER, true)
        Screen.idle()
        keepsPlaceWhenBuiltAgain()
    }

    @Test
    fun rewardedVideoAddsCoinsOrTellsItIsNotLoaded() {
        // Two rounds giving a balance of 120 means each watched video adds 60 coins.
        repeat(2) {
            Screen.tap("Get coins")
            Screen.tap("Close")
        }
        assertEquals(120, activity.currencyManager.balance)
        assertTrue(activity.rewardManager!!.rewarded)
        // The analytics event reaches the log under the FirebaseAnalytics tag, with the balance
        // after the reward.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "coins_for_video currency_balance_after_reward=120" })

        val holder = activity.rewardManager!!.holder
        // With no loaded ad, Get coins must show the not-loaded toast, and the holder still has a
        // rewarded ad afterwards.
        holder.loader.loadedAd = null
        Screen.tap("Get coins")
        assertEquals(activity.getString(R.string.video_not_loaded_yet), ShadowToast.getTextOfLatestToast())
        assertNotNull(holder.rewardedAd)
    }

    @Test
    fun paywallRefusesPurchasesAndRestores() {
        Screen.tap("Remove ads")
        Screen.tap("Remove ads for ever")
        assertEquals("Purchases are not available", ShadowToast.getTextOfLatestToast())
        Screen.tap("Restore purchases")
        assertEquals("No purchases to restore", ShadowToast.getTextOfLatestToast())
        // Calls the restore error callback directly so the failure toast can be checked.
        ConsentRoleHolder(activity.paymentsManager, 0).onError(PurchasesError("offline"))
        assertEquals("Could not restore purchases", ShadowToast.getTextOfLatestToast())
        // Purchases.sharedInstance is static state, so finally puts back an empty entitlement set
        // even if the tap fails; otherwise later tests could start as premium.
        try {
            Purchases.sharedInstance.customerInfo =
                CustomerInfo(EntitlementInfos(mapOf("premium" to EntitlementInfo())))
            Screen.tap("Restore purchases")
        } finally {
            Purchases.sharedInstance.customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))
        }
        assertEquals("Purchases restored", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.paymentsManager.isPremium)
        assertTrue(activity.supportFragmentManager.fragments.none { it is BannerFragment })
        // Once premium, the banner is gone and the footer shrinks to 30% of the banner height, for
        // example 50 px giving (50 * 0.3).toInt() = 15 px.
        assertEquals(
            (activity.resources.getDimensionPixelSize(R.dimen.banner_height) * 0.3).toInt(),
            activity.footerFragmentContainerView.layoutParams.height
        )
        Screen.back()
        // Back on the menu, Remove ads is no longer offered.
        assertFalse("Remove ads" in Screen.texts())
    }

    @Test
    fun ratingGiftAddsCoinsOnce() {
        // This preference is set as if the user had just rated; two pause/resume cycles must give
        // the 200-coin gift once, so the balance is 200 and not 400 and only one toast shows.
        activity.currencyManager.sharedPreferences.edit()
            .putString("typeOfCurrencyGiftAfterRating_SHARED_PREFERENCES_KEY", "COINS").apply()
        repeat(2) { app.pause().resume() }
        assertEquals(200, activity.currencyManager.balance)
        assertEquals("Thank you for rating! +200", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun returningToMenuDropsPendingReward() {
        // A pending reward is set directly, and leaving the menu and coming back must drop it.
        activity.currencyManager.pendingReward = 60
        Screen.tap("Settings")
        Screen.back()
        assertNull(activity.currencyManager.pendingReward)
    }

    @Test
    fun adsStartOnceAndLoadOrShowThroughAdsManager() {
        val ads = activity.adsManager!!
        // A full stop/start cycle must keep the same adsManager instance.
        app.pause().stop().start().resume()
        assertSame(ads, activity.adsManager)
        activity.preloadInterstitial()
        assertNotNull(ads.loader.loadedAd)
        // With true, the loaded ad is shown and used up, and its window is on top with Ad and
        // Close as its last texts.
        activity.showRewardedAd("hint", true)
        Screen.idle()
        assertNull(ads.loader.loadedAd) // shown, so used up
        assertEquals(listOf("Ad", "Close"), Screen.texts().takeLast(2))
        assertEquals("hint", ads.placement)
        // With false, the call ends with an ad loaded again, without showing one.
        activity.showRewardedAd("hint", false)
        assertNotNull(ads.loader.loadedAd)
        // With no adsManager, preloadInterstitial must create one.
        activity.adsManager = null
        activity.preloadInterstitial()
        assertNotNull(activity.adsManager)
    }

    @Test
    fun ourAppsDialogListsServedAppsOrTellsOfFailure() {
        // A local server on port 8077 serves apps.json from disk, 300 ms late, so the dialog's
        // request stays pending for a while.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8077), 0)
        server.createContext("/apps.json") {
            Thread.sleep(300)
            val body = File("stubs/ourapps/apps.json").readBytes()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        try {
            Screen.tap("Settings")
            Screen.tap("Our other apps")
            // waitFor polls for up to 20 rounds of idle before it fails.
            Screen.waitFor("Road Signs Quiz France")
            assertTrue("Driving Licence Theory" in Screen.texts())
            Screen.tap("Close")
            assertFalse("Road Signs Quiz France" in Screen.texts())

            // Stopping the activity cancels the pending request, so its answer is not delivered.
            Screen.controls.first { it.first == "Our other apps" }.second()
            // Stopped right after the tap; the 1 s sleep gives the server time to answer, yet the
            // footer must still read Loading….
            app.pause().stop()
            Thread.sleep(1000)
            Screen.idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("Loading…", dialog.findViewById<TextView>(R.id.our_apps_footer).text.toString())
            dialog.dismiss()
            app.start().resume()
        } finally {
            // Stopped in finally so the port is freed even when an assert fails; with no server
            // left, the last tap must show the failure text.
            server.stop(0)
        }
        Screen.tap("Our other apps")
        Screen.waitFor("The list could not be loaded")
    }
}
