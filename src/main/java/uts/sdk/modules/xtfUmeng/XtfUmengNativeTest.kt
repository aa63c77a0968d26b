/*
 * Crashes the app process or freezes its main thread on request, so that crash and ANR reporting
 * can be exercised. Both paths post work to the main looper through a Handler, so the effect
 * happens on the main thread after the caller returns, with the delay or block time clamped first.
 */
package uts.sdk.modules.xtfUmeng

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.system.OsConstants

import io.dcloud.uts.console

object XtfUmengNativeTest {
  private const val DEFAULT_ANR_BLOCK_MILLIS = 20_000L
  private const val MIN_ANR_BLOCK_MILLIS = 5_000L

  fun triggerProcessCrash(): Unit {
    triggerProcessCrashWithDelay(0)
  }

  fun triggerProcessCrashWithDelay(delayMillis: Number): Unit {
    // A negative delay becomes 0, so -500 posts the crash immediately.
    val delay = delayMillis.toLong().coerceAtLeast(0L)
    val mainHandler = Handler(Looper.getMainLooper())
    val crashRunnable = Runnable {
      // Raise a native segfault; if signalling fails, kill the process instead
      try {
        android.os.Process.sendSignal(android.os.Process.myPid(), OsConstants.SIGSEGV)
      } catch (_: Throwable) {
        android.os.Process.killProcess(android.os.Process.myPid())
      }
    }
    if (delay > 0) {
      mainHandler.postDelayed(crashRunnable, delay)
      return
    }
    mainHandler.post(crashRunnable)
  }

  fun triggerMainThreadAnr(): Unit {
    triggerMainThreadAnrWithBlockMillis(DEFAULT_ANR_BLOCK_MILLIS)
  }

  fun triggerMainThreadAnrWithBlockMillis(blockMillis: Number): Unit {
    // Values below the 5000 ms floor are raised to it, so 1000 blocks for 5000 ms, while 30000
    // stays 30000.
    val normalizedBlockMillis = blockMillis.toLong().let { value ->
      if (value < MIN_ANR_BLOCK_MILLIS) MIN_ANR_BLOCK_MILLIS else value
    }
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post {
      console.log("xtf-umeng: start ANR test, blocking main thread for ${normalizedBlockMillis}ms")
      // SystemClock.sleep ignores interrupts, so the main looper stays blocked for the full
      // duration.
      SystemClock.sleep(normalizedBlockMillis)
      console.log("xtf-umeng: end ANR test")
    }
  }
}
