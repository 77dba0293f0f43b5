/*
 * Robolectric tests that drive ConsentRoleHolder through its library roles, one test per group of
 * roles. Each test builds the holder the way the calling library would: around the object that
 * library passes, with a kind number choosing the role. The tests then check its effects through
 * what can be observed from outside: the target, toString, parcel contents, logs, event lists and
 * binder calls. The last test shows which target each kind starts with.
 */
package app.eldatix.internal

import adsconfig.AdsConfig
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import android.content.Intent
import android.os.Binder
import android.os.Parcel
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.collection.mutableScatterSetOf
import androidx.core.util.Pools
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import collection.HashedMap
import com.google.android.gms.common.internal.r_2
import com.google.android.gms.internal.ads.zzbdc
import com.google.android.gms.internal.measurement.zzs
import execution.ExecutorHandle
import fetch.AssetPathFetcher
import fileload.PooledLoader
import fragments.ManagerFragment
import gmsclient.ServiceClient
import gmsclient.ServiceInterface
import measurement.ConsentSource
import measurement.ConsentType
import measurement.MeasurementComponent
import measurement.MeasurementRuntime
import modelload.AssetLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pipeline.Pipeline
import pipeline.PipelineBuilder
import pipeline.Stage
import platform.ApiImplementation
import recycler.ItemLayoutParams
import recycler.ListLayoutManager
import signals.SignalGenerator
import support.RequestCallback
import tasks.TaskSource
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.EnumMap
import javax.crypto.Cipher

/** The library roles of ConsentRoleHolder, each called as its library would call it. */
@RunWith(RobolectricTestRunner::class)
class ConsentRoleHolderTest {
    /**
     * The Robolectric application, used as the context for views, broadcasts and assets.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun consentStringRoundTripsAndRejectsMalformed() {
        // Kind 27 holds consent settings keyed by ConsentType.
        val consent = ConsentRoleHolder(27)
        consent.setConsent(ConsentType.AD_STORAGE, ConsentSource.TCF)
        // Codes outside the usual range, here -10 and 7, are accepted; the expected string fixes
        // how they are stored.
        consent.setConsentFromCode(ConsentType.AD_USER_DATA, -10)
        consent.setConsentFromCode(ConsentType.AD_PERSONALIZATION, 7)
        assertEquals("12030", consent.toString())
        // Parsing the serialized form and serializing it again must give the same string.
        assertEquals("12030", ConsentRoleHolder.parseConsentString("12030").toString())
        // A string that can't be parsed returns a holder instead of throwing, still of kind 27,
        // with an empty EnumMap as its target.
        val malformed = ConsentRoleHolder.parseConsentString("9203")
        assertEquals(27, malformed.kind)
        assertTrue((malformed.target as EnumMap<*, *>).isEmpty())
    }

    @Test
    fun headerReaderReadsBigEndianAndSkipsToEnd() {
        // One unsigned byte, one big-endian 16-bit value, then three bytes left for skip.
        val bytes = byteArrayOf(0xFF.toByte(), 0x12, 0x34, 1, 2, 3)
        // A stream whose skip makes no progress, so skip must read.
        val reader = ConsentRoleHolder(object : FilterInputStream(ByteArrayInputStream(bytes)) {
            override fun skip(n: Long) = 0L
        }, 0)
        // 0xFF reads as 255, so the byte is taken as unsigned.
        assertEquals(255, reader.readUInt8())
        // The high byte comes first: 0x12 then 0x34 give 0x1234.
        assertEquals(0x1234, reader.readUInt16())
        // A negative count skips nothing and returns 0.
        assertEquals(0L, reader.skip(-1))
        // Asking for 10 with 3 bytes left returns 3: skip stops at the end of the stream without
        // failing.
        assertEquals(3L, reader.skip(10))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun scopeMapMergesAndRemovesValues() {
        // Kind 20 keeps a HashedMap from each key to either a single value or a set of values.
        val scopes = ConsentRoleHolder(20)
        val map = scopes.target as HashedMap<Any?, Any?>
        val a = Any()
        val b = Any()
        scopes.mergeEntry("k", a)
        // Merging the same value twice keeps one plain value, not a set.
        scopes.mergeEntry("k", a)
        assertSame(a, map.get("k"))
        scopes.mergeEntry("k", b)
        // A second, different value turns the entry into a scatter set holding both.
        assertEquals(mutableScatterSetOf(a, b), map.get("k"))
        assertTrue(scopes.removeValue("k", a))
        // Removing a value that is no longer there returns false.
        assertFalse(scopes.removeValue("k", a))
        assertEquals(mutableScatterSetOf(b), map.get("k"))
        // b goes under keys 0 to 19 and a joins it under key 5, so removeScope(b) has to clear
        // keys where b was alone and keep key 5.
        repeat(20) { scopes.mergeEntry(it, b) }
        scopes.mergeEntry(5, a)
        scopes.removeScope(b)
        // Keys whose only value was b read back as null, not as empty sets.
        assertNull(map.get("k"))
        assertNull(map.get(19))
        // Key 5 keeps only a after b is removed.
        assertEquals(mutableScatterSetOf(a), map.get(5))
    }

    @Test
    fun compactUnitsWriteTypeThenValue() {
        val parcel = Parcel.obtain()
        // Kind 0 wrapping a Parcel writes compact values into it.
        val writer = ConsentRoleHolder(parcel, 0)
        // The upper 32 bits carry a type tag and the lower 32 a float's raw bits; each is written
        // as the tag byte followed by the float.
        writer.writeCompactLong(0x1_0000_0000L or 16f.toRawBits().toLong())
        writer.writeCompactLong(0x2_0000_0000L or 1.5f.toRawBits().toLong())
        // A zero value writes only the tag byte 0, with no float after it.
        writer.writeCompactLong(0L)
        // Rewinds so the reads start at the first byte written.
        parcel.setDataPosition(0)
        assertEquals(listOf<Any>(1.toByte(), 16f, 2.toByte(), 1.5f, 0.toByte()),
            listOf(parcel.readByte(), parcel.readFloat(), parcel.readByte(), parcel.readFloat(), parcel.readByte()))
        // The reads end exactly at the data size, so nothing extra was written.
        assertEquals(parcel.dataSize(), parcel.dataPosition())
    }

    @Test
    fun boundsIncludePaddingInsetsAndMargins() {
        val parent = FrameLayout(context)
        parent.setPadding(10, 0, 20, 0)
        // One child gives getChildAt something to return.
        parent.addView(View(context))
        // Width 300 with padding 10 and 20 leaves the range 10 to 280.
        parent.layout(0, 0, 300, 100)
        val child = View(context)
        child.layoutParams = ItemLayoutParams(100, 50).apply {
            leftMargin = 4
            rightMargin = 4
            // Each side adds inset 8 and margin 4, so a child laid out from 100 to 200 spans 88 to
            // 212.
            decorInsets.set(8, 0, 8, 0)
        }
        child.layout(100, 0, 200, 50)
        val bounds = ConsentRoleHolder(ListLayoutManager(parent), 0)
        assertEquals(listOf(10, 280, 88, 212),
            listOf(bounds.getParentStart(), bounds.getParentEnd(), bounds.getChildStart(child), bounds.getChildEnd(child)))
        // Child lookups go to the parent and return its own view.
        assertSame(parent.getChildAt(0), bounds.getChildAt(0))
    }

    @Test
    fun profileResultsAreLoggedAndSetTheResultCode() {
        // Installer returns whatever code the broadcast carries, so the test picks each result.
        context.registerReceiver(Installer(), IntentFilter("install"), Context.RECEIVER_EXPORTED)
        fun install(code: Int, cause: IOException?): Int {
            var result = -1
            // An ordered broadcast with a final receiver, so the result code Installer sets can be
            // read back after it runs.
            context.sendOrderedBroadcast(Intent("install").putExtra("code", code).putExtra("cause", cause), null,
                object : BroadcastReceiver() {
                    override fun onReceive(c: Context, i: Intent) {
                        result = resultCode
                    }
                }, null, 0, null, null)
            // Delivers the queued broadcasts; without this, result would still be -1.
            shadowOf(Looper.getMainLooper()).idle()
            return result
        }
        // The code passed to onResultReceived comes back as the broadcast's result code.
        assertEquals(7, install(7, IOException("disk")))
        assertEquals(1, install(1, null))
        // A diagnostic is logged under the same tag, named by its constant.
        ConsentRoleHolder(0).onDiagnosticReceived(ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED, null)
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf(Log.ERROR, Log.DEBUG, Log.DEBUG), logs.map { it.type })
        assertEquals(listOf("RESULT_IO_EXCEPTION", "RESULT_INSTALL_SUCCESS", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.map { it.msg })
        // The error entry keeps the exception passed in the broadcast.
        assertEquals("disk", logs[0].throwable.message)
    }

    @Test
    fun measurementLogsGoToTheChannelOfLevelAndFlags() {
        // Each zza call logs under the Measurement tag, with a prefix chosen by its level and the
        // two flags.
        val router = ConsentRoleHolder(MeasurementComponent(), 0)
        // Here the message comes first, then the argument.
        router.zza(zzs.zzb, "m", listOf("a"), true, true)
        // Same level with the first flag false: another channel, with the message placed between
        // the first argument and the rest.
        router.zza(zzs.zzb, "m", listOf("a", "b"), false, true)
        // Arguments after the message are joined with a comma and a space.
        router.zza(zzs.zze, "m", listOf(1, 2, 3), false, false)
        // With no arguments, only the message is logged.
        router.zza(zzs.zzc, "m", emptyList<Any>(), true, true)
        // This channel leaves all four arguments out of the message.
        router.zza(zzs.zza, "m", listOf(1, 2, 3, 4), false, false)
        assertEquals(
            listOf("[secondLevelFlagged] m a", "[secondLevelAlt] a m b", "[fifthLevel] m 1, 2, 3", "[thirdLevel] m", "[firstLevel] m"),
            ShadowLog.getLogsForTag("Measurement").map { it.msg }
        )
    }

    @Test
    fun webViewFailuresRetryUpToTheLimitUntilASuccess() {
        val failing = SignalGenerator()
        val callback = ConsentRoleHolder(failing, 0)
        // Five failures start the web view again only three times, so the retries stop at the
        // limit.
        repeat(5) { callback.zza(IllegalStateException("boom")) }
        assertEquals(3, failing.webViewStarts.get())
        // The first event logged carries the failure's message under sgf_reason.
        assertEquals(mapOf("action" to "sgf", "sgf_reason" to "boom", "sgi_rn" to "0"), failing.eventLogger.events[0])

        val succeeded = SignalGenerator()
        // zzb(null) reports a success; a failure that arrives after it is logged but starts no web
        // view.
        ConsentRoleHolder(succeeded, 0).apply { zzb(null); zza(IllegalStateException("late")) }
        assertEquals(0, succeeded.webViewStarts.get())
        // Events are logged in call order: the success, then the late failure.
        assertEquals(listOf("sgs", "sgf"), succeeded.eventLogger.events.map { it["action"] })

        // Turning off zzbdc.zzjs in the shared AdsConfig flags stops the retries.
        val flags = AdsConfig.instance.flags.values
        flags[zzbdc.zzjs] = false
        try {
            val off = SignalGenerator()
            ConsentRoleHolder(off, 0).zza(IllegalStateException("off"))
            assertEquals(0, off.webViewStarts.get())
        } finally {
            // Clearing the map keeps the changed flag from reaching other tests.
            flags.clear()
        }
    }

    @Test
    fun loadersFetchersServiceCallsAndEngines() {
        val assets = context.assets
        // Kind 11 wrapping the AssetManager builds an AssetLoader over those same assets.
        assertSame(assets, (ConsentRoleHolder(assets, 11).build(null) as AssetLoader).assets)
        val pooled = ConsentRoleHolder(12)
        // Kind 12's pool target is handed to the loader it builds.
        assertSame(pooled.target, (pooled.build(null) as PooledLoader).pool)
        // A fetcher keeps the asset path exactly as given.
        assertEquals("signs.json", (pooled.buildFetcher(assets, "signs.json") as AssetPathFetcher).path)

        var sent: List<Any?> = emptyList()
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The binder checks the interface token, then records the code and the two values
                // the client wrote.
                data.enforceInterface("svc")
                sent = listOf(code, data.readInt(), data.readString())
                return true
            }
        }
        val task = TaskSource()
        ConsentRoleHolder(r_2("hello"), 0).accept(ServiceClient(ServiceInterface(binder, "svc")), task)
        // The expected list fixes the transaction code, the int written first and the string from
        // r_2.
        assertEquals(listOf<Any?>(1, 1, "hello"), sent)
        // The task completes with a null result once the call returns.
        assertTrue(task.isComplete)
        assertNull(task.result)

        // An engine provider creates a Cipher for the exact transformation string.
        val cipher = ConsentRoleHolder(cipher.EngineProvider("AES/CBC/PKCS5Padding"), 0).create() as Cipher
        assertEquals("AES/CBC/PKCS5Padding", cipher.algorithm)

        val handle = ExecutorHandle()
        val stage = Stage()
        // Any holder can back the callback; the pooled one is reused here.
        val callback = RequestCallback(pooled, ListView(context), TextView(context), 17, false)
        // get builds a Pipeline that keeps the seven builder arguments in order.
        val pipeline = ConsentRoleHolder(PipelineBuilder(handle, handle, handle, handle, stage, stage, callback), 0).get() as Pipeline
        assertEquals(listOf(handle, handle, handle, handle, stage, stage, callback),
            with(pipeline) { listOf(first, second, third, fourth, firstStage, secondStage, callback) })
    }

    @Test
    fun measurementLoggerIsHandedOutOnlyOnceInitialized() {
        val service = Robolectric.setupService(MeasurementService::class.java)
        val binding = ConsentRoleHolder(service, 0)
        // The runtime's logger for this service, flipped between states below.
        val logger = MeasurementRuntime.getInstance(service, null, null).logger
        logger.initialized = false
        // bindService throws IllegalStateException while the logger is not initialized.
        assertThrows(IllegalStateException::class.java) { binding.bindService() }
        logger.initialized = true
        // Once the logger is initialized, bindService returns that same instance.
        assertSame(logger, binding.bindService())
    }

    @Test
    fun initialTargetsFollowKind() {
        val fragment = ManagerFragment()
        // toString for kind 18 ends with the fragment it wraps.
        assertTrue(ConsentRoleHolder(fragment, 18).toString().endsWith("{fragment=$fragment}"))
        // Kind 2 starts with no target; each other kind starts with a new object of the type
        // checked.
        assertNull(ConsentRoleHolder(2).target)
        assertTrue(ConsentRoleHolder(8).target is ArrayDeque<*>)
        assertTrue(ConsentRoleHolder(12).target is Pools.SimplePool<*>)
        assertTrue(ConsentRoleHolder(16).target is ApiImplementation)
        assertTrue(ConsentRoleHolder(20).target is HashedMap<*, *>)
        assertTrue(ConsentRoleHolder(3).target is HashSet<*>)
    }

    /** Reports the result its broadcast names, as the profile installer does. */
    class Installer : ProfileInstallReceiver() {
        /**
         * getIntExtra gives 0 when code is missing; cause is null in the success case.
         */
        override fun onReceive(context: Context, intent: Intent?) =
            ConsentRoleHolder(this, 0).onResultReceived(intent!!.getIntExtra("code", 0), intent.getSerializableExtra("cause"))
    }

    class MeasurementService : Service() {
        /**
         * Returns no binder; the test only needs a created Service for the holder to wrap.
         */
        override fun onBind(intent: Intent?) = null
    }
}
