/*
 * Calls the JS-facing Umeng wrappers under Robolectric and checks what the SDK did through its log
 * lines, UMConfigure flags, crash report files and the main looper's clock. Logs are searched in
 * ShadowLog. Where the SDK writes from its own threads, awaitLog idles the main looper and polls.
 * The crash test swaps the default uncaught exception handler and reads ShadowProcess, and the
 * trigger tests run with ShadowSignalProcess.
 */
package uts.sdk.modules.xtfUmeng

import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.system.OsConstants
import app.elnedor.yld.example.ShadowSignalProcess
import com.umeng.commonsdk.UMConfigure
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import java.io.File
import java.time.Duration
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

/** Umeng keeps its state for the whole run, so each test inits first (a repeat logs "has inited !!!"). */
@RunWith(RobolectricTestRunner::class)
class XtfUmengTest {
    // Used as the app key by every init; crash reports must carry it.
    private val key = "5f1234567890abcdef012345"
    // The OAID reported when none is available.
    private val zeros = "00000000-0000-0000-0000-000000000000"
    // A getter, so each use reads the shadow of the current main looper.
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before fun init() {
        UMsetDebugLogEnabledByJs(true)
        initUMByJs(key, "ch1")
    }

    // True once any log line so far contains the text.
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    // the SDK records on its own threads
    private fun awaitLog(text: String) = (1..200).any { looper.idle(); logged(text) || Thread.sleep(50) != Unit }

    // Reads the report files under filesDir/umcrash; the !! fails the test if that directory does
    // not exist.
    private fun reports() = File(RuntimeEnvironment.getApplication().filesDir, "umcrash").listFiles()!!.map { it.readText() }

    @Test fun setUp() {
        UMsubmitPolicyGrantResultByJs(true)
        UMenableImsiCollectionByJs(false); UMenableIccidCollectionByJs(false)
        UMenableImeiCollectionByJs(false); UMenableWiFiMacCollectionByJs(false)
        UMpreInitByJs(key, "ch1"); initUMByJs(key, "ch1") // again
        UMsetPageCollectionModeAutoByJs(); UMsetPageCollectionModeManualByJs(); UMsetProcessEventByJs(true)
        assertTrue(logged("has inited !!!") && UMConfigure.getInitStatus() && UMConfigure.isDebugLog())
        // Each collection switch that was turned off is reported as off.
        assertFalse(UMConfigure.shouldCollectImsi() || UMConfigure.shouldCollectIccid() ||
            UMConfigure.shouldCollectImei() || UMConfigure.shouldCollectWifiMac())
    }

    @Test fun users() {
        UMonProfileSignInWithProviderByJs("u3", "qq")
        // A provider sign-in is logged with its provider and puid once the account begins.
        assertTrue(awaitLog("""{"provider":"qq","puid":"u3"}""")) // the account has begun
        UMuserProfileMobileByJs("138"); UMuserProfileEMailByJs("a@b.c"); UMuserProfileByJs("k", "v")
        UMonProfileSignInsByJs("wx", "u4") // ends the account before it: the SDK logs it
        // Mobile and e-mail are stored under _$!mobile and _$!email, and custom keys are stored as
        // given.
        assertTrue(awaitLog("""{"provider":"qq","puid":"u3","up":{"_${'$'}!mobile":"138","_${'$'}!email":"a@b.c","k":"v"}}"""))
        UMonProfileSignOffByJs(); UMonProfileSignInByJs("u5")
        // A sign-in without a provider is logged under _adhoc.
        assertTrue(awaitLog("""{"provider":"_adhoc","puid":"u5"}"""))
    }

    @Test fun eventsOnlyWithAsManyValuesAsKeys() {
        UMonPageStartByJs("p1")
        UMonEventByJs("ev1")
        // The repeated key a keeps its last value, 2.
        UMonEventObjectByJs("ev2", UTSArray(listOf("a", "a")), UTSArray(listOf("1", "2")))
        UMonEventObjectByJs("bad", UTSArray(listOf("a")), UTSArray(listOf("1", "2")))
        UMonPageEndByJs("p1")
        UMonKillProcessByJs()
        // Keys and values of unequal length are refused with a log entry and are not recorded.
        assertTrue(logged("keys and values length mismatch"))
        UMonProfileSignInByJs("u6") // a new session: the SDK logs the events of the one before
        assertTrue(awaitLog(""""id":"ev1"""") && logged(""""a":"2","ds""""))
        assertFalse(logged(""""id":"bad""""))
    }

    @Test fun ids() {
        val got = LinkedBlockingQueue<String>()
        // Each answer records its value together with the calling thread's Looper.
        val cb = object : UTSCallback() { override fun invoke(vararg args: Any?) { got.add("${args.single()} ${Looper.myLooper()}") } }
        onUMgetOaidByJs(cb); onUMgetOaidByJs(cb)
        // Both requests answer with zeros from a thread with no Looper, each within ten seconds.
        repeat(2) { assertEquals("$zeros null", got.poll(10, TimeUnit.SECONDS)) }
        assertNull(UMConfigure.getUMIDString(RuntimeEnvironment.getApplication()))
        // The SDK's null UMID is turned into an empty string.
        assertEquals("", getUMIDStringByJs())
    }

    @Test fun oaidFallsBackToZeros() {
        val got = mutableListOf<String>()
        // A real OAID passes through, and null becomes zeros.
        MyOnGetOaidListener { got += it }.run { onGetOaid("abc"); onGetOaid(null) }
        assertEquals(listOf("abc", zeros), got)
    }

    @Test fun apm() {
        initUMAPMByJs(key, "ch2", true, true, true, true, true, true, 3000)
        UMAPMSetDebugByJs(true); UMAPMEnableANRLogByJs(false); UMAPMEnableNativeLogByJs(false)
        UMAPMEnableMemoryMonitorByJs(false); UMAPMEnableKillProcessAfterCrashByJs(false); UMAPMSetPaTimeoutTimeByJs(2000)
        UMAPMAddCustomInfoByJs("user", "u1")
        UMAPMGenerateCustomLogByJs("slow page", "custom_log")
        assertTrue(logged("setPaTimeoutTime 2000"))
        // The custom log is written as a report carrying its type, the init channel and the custom
        // info.
        assertTrue(reports().any { r -> listOf("type: custom_log", "channel: ch2", "custom user: u1", "slow page").all { it in r } })
    }

    @Suppress("DEPRECATION") // Bundle.get
    @Test fun initUMAPMOrderAndConfigBundle() {
        ShadowLog.clear()
        // The six flags are debug, then ANR, native, memory, launch and pa; the timeout 1500.9 is
        // cut to 1500.
        initUMAPMByJs(key, "ch3", true, false, true, false, true, false, 1500.9)
        val msgs = ShadowLog.getLogs().map { it.msg }
        val at = listOf("common version", "enableANRLog false", "enableNativeLog true", "enableMemoryMonitor false",
            "setPaTimeoutTime 1500", "initConfig", "init $key ch3").map { s -> msgs.indexOfLast { it.startsWith(s) } }
        assertTrue(msgs.indexOf("setDebug true") in 0 until at[0]) // the log switch before init
        // Every step was logged, and in this order.
        assertTrue(-1 !in at && at.sorted() == at)
        // createAPMConfig takes the same five flags and the timeout, without debug, and stores the
        // timeout as a long.
        val b = createAPMConfig(false, true, false, true, false, 1500.9)
        assertEquals(mapOf("enableANRLog" to false, "enableNativeLog" to true, "enableMemLog" to false, "enableLaunchLog" to true,
            "enablePaLog" to false, "pa_timeout_time" to 1500L), b.keySet().associateWith { b.get(it) })
    }

    @Test fun crashReportThenKillOrHandOn() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handed = mutableListOf<Throwable>()
        // Captures what the SDK hands on after a crash.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        initUMAPMByJs(key, "ch4", true, true, true, true, true, true, 0)
        UMAPMAddCustomInfoByJs("order", "42")
        fun crash(msg: String) = Thread({ throw IllegalStateException(msg) }, "worker").run { start(); join() }
        UMAPMEnableKillProcessAfterCrashByJs(true); crash("boom1")
        // With kill on, the process is killed and nothing is handed on.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()) && handed.isEmpty())
        UMAPMEnableKillProcessAfterCrashByJs(false); crash("boom2")
        Thread.setDefaultUncaughtExceptionHandler(before)
        // With kill off, only the second crash reaches the previous handler.
        assertEquals("boom2", handed.single().message)
        val report = reports().single { "boom1" in it }
        // The report keeps the app key, the channel, the custom info and the crashing thread's
        // name.
        listOf("type: crash", "appKey: $key", "channel: ch4", "custom order: 42", "thread: worker").forEach { assertTrue(it in report) }
    }

    @Test @Config(shadows = [ShadowSignalProcess::class])
    fun crashAndAnrTriggers() {
        val t0 = SystemClock.uptimeMillis()
        val segv = "Sending signal. PID: ${Process.myPid()} SIG: ${OsConstants.SIGSEGV}"
        UMAPMTriggerNativeCrashWithDelayByJs(1000)
        // The delayed SIGSEGV is sent at exactly 1000 ms, not at 999.
        looper.idleFor(Duration.ofMillis(999)); assertFalse(logged(segv))
        looper.idleFor(Duration.ofMillis(1)); assertTrue(logged(segv))
        ShadowLog.clear(); UMAPMTriggerNativeCrashByJs(); looper.idle(); assertTrue(logged(segv))
        UMAPMTriggerANRByJs(); looper.idle()
        // idle runs due tasks without moving the clock, so beyond the 1000 ms delay the ANR
        // trigger accounts for 20000 ms.
        assertEquals(21_000L, SystemClock.uptimeMillis() - t0)
    }

    @Test fun anrBlocksAtLeastFiveSeconds() {
        val t0 = SystemClock.uptimeMillis()
        UMAPMTriggerANRWithBlockMillisByJs(1000); looper.idle()
        // A 1000 ms block request still moves the clock 5000 ms.
        assertEquals(5_000L, SystemClock.uptimeMillis() - t0)
    }
}
