/*
 * Bundles many unrelated roles into one holder: an integer kind and a target object picked by the
 * constructors, with most methods casting target to the one type they need. As a result, a method
 * works only on a holder whose target has that type, and a mismatch fails with a
 * ClassCastException. The roles include encoding consent sources as a string, a scope map whose
 * values grow from one object into a set, big-endian reads and skips on an InputStream, and child
 * and parent bounds for a list layout. Further roles are callbacks for ads web view startup,
 * purchase restore and profile install results, plus an activity constructor that opens a dialog
 * and queues a network request. Consent state flows from parseConsentString or setConsent into the
 * EnumMap target and back out through toString in the same format.
 */
package app.eldatix.internal

import adholder.AdHolder

import adreward.EarnedReward

import adsconfig.AdsConfig

import adsruntime.AdsRuntime

import analytics.Analytics

import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.util.Pools

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import appui.ClickHandler
import U5.PaymentsManager
import appui.RequestQueue

import cipher.EngineFactory
import cipher.EngineProvider

import collection.HashedMap

import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack

import androidx.collection.MutableScatterSet

import com.google.android.gms.common.internal.e_2
import com.google.android.gms.internal.ads.zzbcu
import com.google.android.gms.internal.ads.zzbdc
import com.google.android.gms.internal.ads.zzcbn
import com.google.android.gms.internal.ads.zzdtk
import com.google.android.gms.internal.ads.zzdtu
import com.google.android.gms.internal.ads.zzgax
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.measurement.zzs
import com.google.android.gms.internal.measurement.zzv
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

import compat.CompatImplementation

import contextual.ContextHolder


import enums.EnumSupport

import execution.ExecutorHandle

import fetch.AssetPathFetcher
import fetch.Fetcher

import fileload.PooledLoader

import fragments.FragmentNode
import fragments.ManagerFragment

import gmsclient.ServiceClient
import gmsclient.ServiceInterface

import handlers.MultiCallback

import http.TagRequest

import imageheader.ByteReader

import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.HashSet

import javax.crypto.NoSuchPaddingException

import measurement.ConsentSource
import measurement.ConsentType
import measurement.LogChannel
import measurement.Logger
import measurement.MeasurementComponent
import measurement.MeasurementRuntime

import modelload.AssetFetcherFactory
import modelload.AssetLoader
import modelload.Loader
import modelload.LoaderFactory
import modelload.MultiLoaderFactory

import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

import netstack.CacheFolderSupplier

import pipeline.Pipeline
import pipeline.PipelineBuilder
import pipeline.Stage

import platform.ApiImplementation


import providers.InstanceProvider

import recycler.BoundsCallback
import recycler.ItemLayoutParams
import recycler.ListLayoutManager

import rewards.RewardListener

import shared.Reporter

import signals.SignalGenerator

import support.RequestCallback

import tasks.TaskSource

import textutil.TextViewHelper

import units.PackedUnit
import units.UnitType

/**
 * The kind chooses the branch in build and toString, and initialTarget turns a bare kind into a
 * fresh target. Target is a var, so its type can change after construction, and every later cast
 * then depends on the new value.
 */
class ConsentRoleHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : InstanceProvider,
    zzgax,
    LoaderFactory,
    AssetFetcherFactory,
    EngineFactory,
    ByteReader,
    e_2,
    ProfileInstaller.DiagnosticsCallback,
    FragmentNode,
    ReceiveCustomerInfoCallback,
    RewardListener,
    BoundsCallback,
    zzv {

    /**
     * Uses kind 9, wrapping the context in a ContextHolder built with false.
     */
    constructor(context: Context) : this(9, ContextHolder(context, false))

    constructor(value: Any?, kindCode: Int) : this(kindCode, value) {
    }

    /**
     * Fills the target from initialTarget, so new ConsentRoleHolder(27) holds an empty consent map
     * and new ConsentRoleHolder(12) holds a pool that build can pass to PooledLoader.
     */
    constructor(kindCode: Int) : this(kindCode, initialTarget(kindCode)) {
    }

    /**
     * Copies the entries into a new EnumMap, so later changes to the caller's map do not reach
     * this holder.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        27,
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) }
    ) {
    }

    constructor(view: TextView) : this(4, TextViewHelper(view)) {
    }

    /**
     * Builds and shows a fullscreen dialog with a transparent background in the constructor
     * itself, so creating the holder has visible side effects. The close button's handler receives
     * both this holder and the dialog.
     */
    constructor(activity: MainActivity) : this(22, activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_our_apps)

        val closeButton = dialog.findViewById<ImageButton>(R.id.our_apps_close)
        closeButton.setOnClickListener(ClickHandler(1, this, dialog))

        val footerTextView = dialog.findViewById<TextView>(R.id.our_apps_footer)
        val appsListView = dialog.findViewById<ListView>(R.id.our_apps_list)

        // A BasicNetwork over HurlStack with a disk cache under a folder given by
        // CacheFolderSupplier for code 22.
        val network = BasicNetwork(HurlStack())
        val applicationContext = activity.applicationContext
        val volleyRequestQueue =
            RequestQueue(DiskBasedCache(CacheFolderSupplier(applicationContext, 22)), network)

        // Any dispatcher threads already present are stopped before fresh ones are started, so
        // starting never leaves two sets running against the same queues.
        volleyRequestQueue.cacheDispatcher?.quit()
        for (thread in volleyRequestQueue.dispatchers) {
            if (thread != null) {
                thread.quit()
            }
        }

        // One cache thread serves the cache queue and hands misses to the network queue. It shares
        // the cache and delivery with the network threads.
        val cacheThread =
            CacheDispatcher(
                volleyRequestQueue.cacheQueue,
                volleyRequestQueue.networkQueue,
                volleyRequestQueue.cache,
                volleyRequestQueue.delivery
            )

        volleyRequestQueue.cacheDispatcher = cacheThread
        cacheThread.start()

        // Starts one network thread for each slot in dispatchers, so the array's length sets how
        // many requests can run on the network at once.
        for (i in 0 until volleyRequestQueue.dispatchers.size) {
            val networkThread = NetworkDispatcher(
                volleyRequestQueue.networkQueue,
                volleyRequestQueue.network,
                volleyRequestQueue.cache,
                volleyRequestQueue.delivery
            )

            volleyRequestQueue.dispatchers[i] = networkThread
            networkThread.start()
        }

        // Held in the companion, so every holder shares this queue; an earlier holder's queue stops.
        requestQueue?.cacheDispatcher?.quit()
        requestQueue?.dispatchers?.forEach { it?.quit() }
        requestQueue = volleyRequestQueue

        // The request carries two callbacks built from the same list and footer views. Which one
        // fires on success and which on error depends on TagRequest, whose code is not part of
        // this holder.
        val footerRequest = TagRequest(
            RequestCallback(
                this,
                appsListView,
                footerTextView,
                17,
                false
            ),
            MultiCallback(
                9,
                footerTextView,
                appsListView,
                false
            )
        )

        // Requests can later be found by this tag on the shared queue.
        footerRequest.tag = "TagForOurAppsRequest"

        val queue = requestQueue!!
        footerRequest.queue = queue

        // currentRequests is locked because dispatcher threads may touch it at the same time.
        synchronized(queue.currentRequests) {
            queue.currentRequests.add(footerRequest)
        }

        // Each request gets a number from the queue's shared counter, so later requests get larger
        // numbers.
        footerRequest.sequence = queue.sequence.incrementAndGet()
        footerRequest.addMarker("add-to-queue")
        queue.notifyRequestAdded()

        // Requests that may be cached go through the cache thread first, and the rest go straight
        // to the network threads.
        if (!footerRequest.shouldCache()) {
            queue.networkQueue.add(footerRequest)
        } else {
            queue.cacheQueue.add(footerRequest)
        }

        // The animation is set before show so that it applies to the dialog's entrance.
        dialog.window!!.attributes.windowAnimations = R.style.OurAppsDialogAnimation
        dialog.show()
    }

    /**
     * Handles a failed web view startup by reporting an "sgf" event with the error message and the
     * current retry count. It may then start another attempt on the SignalGenerator held in
     * target.
     */
    override fun zza(e: Throwable) {
        AdsRuntime.instance.exceptionReporter.zzw(e, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val signalGenerator = target as SignalGenerator
        val eventLogger: zzdtu = signalGenerator.eventLogger
        val eventSource: zzdtk = signalGenerator.eventSource
        Reporter.report(
            eventLogger,
            eventSource,
            "sgf",
            arrayOf(
                Pair("sgf_reason", e.message),
                Pair("sgi_rn", signalGenerator.retryCount.get().toString())
            )
        )
        zzcbn.zzh("Failed to initialize webview for loading SDKCore. ", e)
        val zzjs: zzbcu = zzbdc.zzjs
        // Retries only when the Boolean read for zzjs is true and zzb has not yet marked the
        // generator initialized.
        if (AdsConfig.instance.flags.zza(zzjs) as Boolean && !signalGenerator.initialized.get()) {
            // getAndIncrement compares the count from before this failure with the limit. With a
            // limit of 3, the failures seen at counts 0, 1 and 2 retry, and the one seen at count
            // 3 stops.
            val attempt = signalGenerator.retryCount.getAndIncrement()
            val zzjt: zzbcu = zzbdc.zzjt
            if (attempt < (AdsConfig.instance.flags.zza(zzjt) as Int)) {
                signalGenerator.initializeWebView()
            }
        }
    }

    /**
     * Picks a LogChannel from the level's ordinal and the two flags, then logs str with up to
     * three arguments. A null level or list throws a NullPointerException at the !! operator.
     */
    override fun zza(level: zzs?, str: String?, list: List<*>?, flagged: Boolean, alternate: Boolean) {
        // For ordinals 1 and 4, flagged wins over alternate. Ordinal 2 and any ordinal above 4
        // fall to thirdLevel.
        val t: LogChannel =
            when (level!!.ordinal) {
                0 -> (target as MeasurementComponent).zzj().firstLevel
                1 -> {
                    if (flagged) {
                        (target as MeasurementComponent).zzj().secondLevelFlagged
                    } else {
                        if (alternate) {
                            (target as MeasurementComponent).zzj().secondLevelAlt
                        } else {
                            (target as MeasurementComponent).zzj().secondLevel
                        }
                    }
                }

                4 -> {
                    if (flagged) {
                        (target as MeasurementComponent).zzj().fifthLevelFlagged
                    } else if (alternate) {
                        (target as MeasurementComponent).zzj().fifthLevelAlt
                    } else {
                        (target as MeasurementComponent).zzj().fifthLevel
                    }
                }

                3 -> (target as MeasurementComponent).zzj().fourthLevel
                else -> (target as MeasurementComponent).zzj().thirdLevel
            }

        // Exactly one, two or three arguments are forwarded, and logBetween puts the first
        // argument ahead of str. An empty list or one with four or more items logs str alone and
        // drops the arguments.
        when (list!!.size) {
            1 -> t.logWithArg(str, list[0])
            2 -> t.logBetween(list[0], str, list[1])
            3 -> t.logWithArgs(str, list[0], list[1], list[2])
            else -> t.log(str)
        }
    }

    /**
     * Kind 11 builds an AssetLoader over the AssetManager in target and passes this holder as its
     * fetcher factory, which ends up in buildFetcher. Every other kind wraps target as a
     * SimplePool in a PooledLoader.
     */
    override fun build(factory: MultiLoaderFactory?): Loader =
        when (kind) {
            11 -> AssetLoader(0, target as AssetManager, this)
            else -> {
                PooledLoader(target as Pools.SimplePool<*>)
            }
        }

    /**
     * Gets a parcel from the client's service, writes the target into it through zac.zac, and
     * sends it with code 1. The task is completed with null as soon as zad returns.
     */
    override fun accept(o: Any?, o1: Any?) {
        val client: com.google.android.gms.common.internal.f = o as ServiceClient
        val taskSource = o1 as TaskSource
        val service: zaa = client.service as ServiceInterface
        val parcelZaa = service.zaa()

        zac.zac(parcelZaa, target as com.google.android.gms.common.internal.r_2)
        service.zad(1, parcelZaa)

        taskSource.setResult(null)
    }

    /**
     * Keeps skipping until count bytes are passed or the stream ends, and returns how many bytes
     * were actually passed.
     */
    @Throws(IOException::class)
    override fun skip(count: Long): Long {
        // A negative count skips nothing and reports 0.
        if (count < 0L) {
            return 0L
        }

        var remaining = count

        while (remaining > 0L) {
            // With count 10, a skip of 4 leaves 6. A skip of 0 followed by one byte read leaves 5.
            // If read then returns -1, the method returns 10 − 5 = 5.
            val skipped = (target as InputStream).skip(remaining)

            if (skipped > 0L) {
                remaining -= skipped
            } else {
                // skip() made no progress: read one byte to tell end of stream from a stall
                if ((target as InputStream).read() == -1) {
                    break
                }

                remaining--
            }
        }

        return count - remaining
    }

    /**
     * Turns the install result code into its constant's name and logs it. It then stores the code
     * in the ProfileInstallReceiver held in target, so the receiver sees every result, including
     * failures.
     */
    override fun onResultReceived(resultCode: Int, data: Any?) {
        val str =
            when (resultCode) {
                ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
                ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
                ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
                ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
                ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
                ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
                ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }

        // The three failures are logged as errors with the data as the cause. Code 9 and any
        // unlisted code log an empty message.
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND ||
            resultCode == ProfileInstaller.RESULT_IO_EXCEPTION ||
            resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION
        ) {
            Log.e("ProfileInstaller", str, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }

        (target as ProfileInstallReceiver).resultCode = resultCode
    }

    /**
     * The right edge available to children: for a width of 1080 and a right padding of 24, the
     * result is 1056.
     */
    override fun getParentEnd(): Int =
        (target as ListLayoutManager).width - (target as ListLayoutManager).getPaddingRight()

    /**
     * Returns whatever EngineProvider.getInstance gives for a null argument, and lets its checked
     * exceptions propagate.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun create(): Any? =
        (target as EngineProvider).getInstance(null)

    /**
     * Reads two bytes big-endian: 0x12 then 0x34 give 0x1234 (4660). If both reads hit the end of
     * the stream, each -1 is masked, so the result is 0xFFFF.
     */
    @Throws(IOException::class)
    override fun readUInt16(): Int =
        ((target as InputStream).read() shl 8 and 0xff00) or ((target as InputStream).read() and 0xff)

    /**
     * The child's outer left edge, moved left past its decoration inset and its left margin. For a
     * left of 40, an inset of 4 and a margin of 8, the result is 28.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ItemLayoutParams
        return view.left - (view.layoutParams as ItemLayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    /**
     * Ignores target and always builds an AssetPathFetcher with mode 1 for the given path.
     */
    override fun buildFetcher(manager: AssetManager, str: String): Fetcher =
        AssetPathFetcher(manager, str, 1)

    /**
     * Assembles a Pipeline from the builder's seven fields. Each field is cast to a non-null type,
     * so a missing field makes this call throw.
     */
    override fun get(): Any? {
        val builder = target as PipelineBuilder
        return Pipeline(
            builder.first as ExecutorHandle,
            builder.second as ExecutorHandle,
            builder.third as ExecutorHandle,
            builder.fourth as ExecutorHandle,
            builder.firstStage as Stage,
            builder.secondStage as Stage,
            builder.callback as RequestCallback
        )
    }

    override fun getChildAt(index: Int): View? =
        (target as ListLayoutManager).getChildAt(index)

    /**
     * Logs the same message for every diagnostic code and ignores data.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The parent's start edge is just its left padding.
     */
    override fun getParentStart(): Int =
        (target as ListLayoutManager).getPaddingLeft()

    /**
     * Mirrors getChildStart on the right side by adding the decoration inset and the right margin
     * to view.right.
     */
    override fun getChildEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ItemLayoutParams
        return view.right + (view.layoutParams as ItemLayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    /**
     * Returns one byte as 0 to 255, or -1 at the end of the stream, straight from read().
     */
    @Throws(IOException::class)
    override fun readUInt8(): Int =
        (target as InputStream).read()

    /**
     * Adds value under key in the scope map held in target, keeping a single value bare until a
     * second distinct instance arrives.
     */
    fun mergeEntry(key: Any?, value: Any?) {
        val scopeMap = target as HashedMap<Any?, Any?>
        // For example, an index of -6 means key is absent and belongs in slot 5, which index.inv()
        // recovers.
        val index = scopeMap.findInsertIndex(key)
        // A negative index is the inverted slot for a key not yet present
        val newKey = index < 0
        val k: Any? = if (newKey) null else scopeMap.values[index]
        var v = value

        // The first value for a key is stored bare. A second distinct instance turns it into a
        // MutableScatterSet of both, and later values join that set. Repeating the same instance leaves
        // the entry unchanged.
        if (k != null) {
            if (k is MutableScatterSet<*>) {
                (k as MutableScatterSet<Any?>).add(value)
                v = k
            } else if (k !== value) {
                val merged = MutableScatterSet<Any?>()
                merged.add(k)
                merged.add(value)
                v = merged
            } else {
                v = k
            }
        }

        // A new key is written into both the keys array and the values array at the same slot. An
        // existing key only has its value replaced.
        if (newKey) {
            val inv = index.inv()
            scopeMap.keys[inv] = key
            scopeMap.values[inv] = v
        } else {
            scopeMap.values[index] = v
        }
    }

    /**
     * Any restore error shows the same long toast on the manager's activity, whatever the error
     * was.
     */
    override fun onError(e: PurchasesError) {
        Toast.makeText((target as PaymentsManager).activity, R.string.restore_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Handles restored purchases by marking each active entitlement as owned, then shows a toast
     * saying whether anything was restored. Any exception while reading entitlements or while
     * applying them is swallowed, with no toast and no log.
     */
    override fun onReceived(info: CustomerInfo) {
        val entitlements: EntitlementInfos
        try {
            entitlements = info.entitlements
        } catch (_: Exception) {
            return
        }

        val paymentsManager = target as PaymentsManager
        val context = paymentsManager.activity

        try {
            if (entitlements != null) {
                val active: Map<String, EntitlementInfo>? = entitlements.active
                if (active != null && active.size > 0) {
                    val activeEntitlementIds = active.keys
                    // Each entitlement id becomes a preference key set to true, and every key is
                    // written with its own apply call.
                    for (key in activeEntitlementIds) {
                        val editor = paymentsManager.preferences.edit()
                        editor.putBoolean(key, true)
                        editor.apply()
                    }

                    // updateFooterHeight runs only after at least one entitlement was stored.
                    Toast.makeText(context, R.string.purchases_restored, Toast.LENGTH_LONG).show()
                    context.updateFooterHeight()
                } else {
                    Toast.makeText(context, R.string.nothing_to_restore, Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, R.string.nothing_to_restore, Toast.LENGTH_LONG).show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Grants 60 units of currency only when the currency type's ordinal is 0, and records that
     * balance. For any other type the reported balance is 0. In both cases the controller is
     * marked rewarded and an event named after controller.currency is logged.
     */
    override fun onUserEarnedReward(reward: EarnedReward) {
        val controller = (target as AdHolder).controller
        val balance: Int
        if (EnumSupport.ordinal(controller.typeOfRewardCurrency) != 0) {
            balance = 0
        } else {
            val wallet = controller.wallet
            wallet.addCurrency(60)
            balance = wallet.balance
        }
        // Marked rewarded even when no currency was added.
        controller.rewarded = true
        val eventName = controller.currency
        val params = arrayOf(MultiCallback(10, "currency_balance_after_reward", balance, false))
        Analytics.logEvent(controller.analytics, eventName, params)
        Log.d("EldaTixItaly", "The user earned the reward.")
    }

    /**
     * Removes one value from key's entry, and drops the whole key once nothing is left. Returns
     * true only if something was removed.
     */
    fun removeValue(key: Any?, value: Any?): Boolean {
        val scopeMap = target as HashedMap<Any?, Any?>
        val stored = scopeMap.get(key)
        if (stored == null) {
            return false
        }

        // A set entry loses the value, and the key goes when the set becomes empty. If the value
        // was absent, the result is false and nothing changes.
        if (stored is MutableScatterSet<*>) {
            val removed = (stored as MutableScatterSet<Any?>).remove(value)
            if (removed && stored.isEmpty()) {
                scopeMap.remove(key)
            }

            return removed
        }

        // A bare entry is removed only when it equals value under ==.
        if (stored == value) {
            scopeMap.remove(key)
            return true
        }

        return false
    }

    /**
     * Walks every full slot in the scope map and removes outerScope from it. Slots whose set
     * becomes empty, or whose bare value is outerScope itself, are removed entirely.
     */
    fun removeScope(outerScope: Any?) {
        val scopeMap = target as HashedMap<Any?, Any?>
        val status = scopeMap.metadata
        // The loop runs over metadata words 0 to i2 and stops after the last one.
        val i2 = status.size - 2

        if (i2 >= 0) {
            var j = 0

            while (true) {
                var j2 = status[j]

                // Skip groups of eight metadata bytes that hold no full slot
                if (((j2.inv() shl 7) and j2 and -9187201950435737472L) != -9187201950435737472L) {
                    // j3 is 8 for every group before i2 and 7 for the group at i2. For example,
                    // with three metadata words, i2 is 1, so word 0 checks 8 slots and word 1
                    // checks 7 and then returns.
                    val j3 = 8 - ((j - i2).inv() ushr 31)

                    for (j4 in 0 until j3) {
                        // A metadata byte below 0x80 marks a full slot
                        if ((j2 and 255L) < 128L) {
                            val slot = (j shl 3) + j4

                            val obj = scopeMap.values[slot]
                            // A set entry has outerScope removed and is dropped once empty. A bare
                            // value is dropped only when it is the same instance.
                            val z = if (obj is MutableScatterSet<*>) {
                                (obj as MutableScatterSet<Any?>).remove(outerScope)
                                obj.isEmpty()
                            } else {
                                obj === outerScope
                            }

                            if (z) {
                                scopeMap.removeValueAt(slot)
                            }
                        }

                        j2 = j2 shr 8
                    }

                    // Only the final group scans fewer than eight slots, so finishing it ends the
                    // walk.
                    if (j3 != 8) {
                        return
                    }
                }

                if (j == i2) {
                    return
                }

                j++
            }
        }
    }

    /**
     * Kind 18 appends the ManagerFragment in target, and kind 27 encodes the consent map. Other
     * kinds use the default toString.
     */
    override fun toString(): String =
        when (kind) {
            18 -> super.toString() + "{fragment=" + (target as ManagerFragment) + "}"
            // Produces "1" followed by one code character for each ConsentType in declaration
            // order, the same layout parseConsentString reads. A type missing from the map is
            // written as UNSET's code, so an empty map still yields a string of full length.
            27 -> {
                val sb = StringBuilder("1")
                for (y in ConsentType.values()) {
                    var source = (target as EnumMap<*, *>).get(y) as ConsentSource?
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    sb.append(source.code)
                }
                sb.toString()
            }
            else -> super.toString()
        }

    /**
     * Stores the consent source matching the given numeric code for the consent type; codes
     * without a match store [ConsentSource.UNSET].
     *
     * @param y The consent type.
     * @param code The numeric source code.
     */
    fun setConsentFromCode(y: ConsentType, code: Int) {
        // Codes -20 and 0 both map to API, and any code not listed here, such as 10, stores UNSET.
        val source =
            when (code) {
                -30 -> ConsentSource.TCF
                -20 -> ConsentSource.API
                -10 -> ConsentSource.MANIFEST
                0 -> ConsentSource.API
                30 -> ConsentSource.INITIALIZATION
                else -> ConsentSource.UNSET
            }
        (target as EnumMap<ConsentType, ConsentSource>).put(y, source)
    }

    /**
     * Replaces any earlier source for y in the consent map held in target.
     */
    fun setConsent(y: ConsentType, source: ConsentSource) {
        (target as EnumMap<ConsentType, ConsentSource>).put(y, source)
    }

    /**
     * Takes the measurement runtime's logger for the Service held in target and runs it through
     * checkInitialized before returning it.
     */
    fun bindService(): Logger {
        val service = this.target as Service
        val logger = MeasurementRuntime.getInstance(service, null, null).logger

        MeasurementRuntime.checkInitialized(logger)
        return logger
    }

    /**
     * Writes the packed value's unit type as code 1 or 2, or 0 for the zero type, and then writes
     * the float value whenever the type is not zero.
     */
    fun writeCompactLong(packed: Long) {
        val unitType = PackedUnit.getType(packed)
        var typeCode = 0

        // The unit type goes out as one byte; the value follows only for a non-zero type
        if (!UnitType.same(unitType, 0L)) {
            if (UnitType.same(unitType, 4294967296L)) {
                typeCode = 1
            } else if (UnitType.same(unitType, 8589934592L)) {
                typeCode = 2
            }
        }

        // The type byte is always written first, so a reader can decide from it whether a float
        // follows.
        writeByte2(typeCode.toByte())

        // The type is read again from packed rather than reused from unitType.
        if (!UnitType.same(PackedUnit.getType(packed), 0L)) {
            writeFloat2(PackedUnit.getValue(packed))
        }
    }

    fun writeByte2(b: Byte) {
        (target as Parcel).writeByte(b)
    }

    fun writeFloat2(f: Float) {
        (target as Parcel).writeFloat(f)
    }

    /**
     * Handles a successful web view startup. When the Boolean read for zzjs is true, it reports an
     * "sgs" event with the retry count and marks the generator initialized, which stops further
     * retries in zza.
     */
    override fun zzb(o: Any?) {
        zzcbn.zze("Initialized webview successfully for SDKCore.")

        val zzjs: zzbcu = zzbdc.zzjs

        if (AdsConfig.instance.flags.zza(zzjs) as Boolean) {
            val signalGenerator = target as SignalGenerator
            val eventLogger: zzdtu = signalGenerator.eventLogger
            val eventSource: zzdtk = signalGenerator.eventSource

            Reporter.report(
                eventLogger,
                eventSource,
                "sgs",
                arrayOf(
                    Pair("sgi_rn", signalGenerator.retryCount.get().toString())
                )
            )

            // Left unset when the Boolean read for zzjs is false, so that case records no success.
            signalGenerator.initialized.set(true)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var sInstance: ConsentRoleHolder? = null

        @JvmField
        var requestQueue: RequestQueue? = null

        /**
         * Chooses the default target for the kind-only constructor. Kind 2 gets null, and any kind
         * not listed gets an empty HashSet.
         */
        private fun initialTarget(kindCode: Int): Any? =
            when (kindCode) {
                2 -> null
                8 -> ArrayDeque<Any>()
                12 -> Pools.SimplePool<Any>(12)
                // Android P and later get ApiImplementation(22), and older releases get
                // CompatImplementation(23).
                16 ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ApiImplementation(22)
                    } else {
                        CompatImplementation(23)
                    }

                20 -> HashedMap<Any?, Any?>()
                27 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
                else -> HashSet<Any>()
            }

        /**
         * Parses the string that toString writes for kind 27. If the string is too short or does
         * not start with '1', an empty consent map is returned instead.
         */
        @JvmStatic
        fun parseConsentString(s: String): ConsentRoleHolder {
            val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            // The string is "1" followed by one source code per consent type
            if (s.length > ConsentType.values().size && s[0] == '1') {
                var i2 = 1

                for (y in ConsentType.values()) {
                    val i4 = i2 + 1
                    val charAt = s[i2]

                    var value: ConsentSource = ConsentSource.UNSET

                    // A character that matches no ConsentSource code leaves that type as UNSET.
                    for (source in ConsentSource.values()) {
                        if (source.code == charAt) {
                            value = source

                            break
                        }
                    }

                    map[y] = value
                    i2 = i4
                }

                // The EnumMap constructor copies map, so the returned holder has kind 27 and its
                // own map.
                return ConsentRoleHolder(map)
            }
            return ConsentRoleHolder(27)
        }
    }
}
