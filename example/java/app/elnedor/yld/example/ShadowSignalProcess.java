package app.elnedor.yld.example;

import android.os.Process;
import android.system.OsConstants;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Robolectric shadow of android.os.Process for the example host: sendSignal and killProcess log what a
 * device logs for them (the signal sent; a SIGSEGV or SIGKILL to the app's own process: the crash and its death)
 * without ending the JVM.
 */
@Implements(Process.class)
public class ShadowSignalProcess extends ShadowProcess {
    @Implementation
    protected static void sendSignal(int pid, int signal) {
        Log.i("Process", "Sending signal. PID: " + pid + " SIG: " + signal);
        if (pid != Process.myPid() || signal != Process.SIGNAL_KILL && signal != OsConstants.SIGSEGV) return;
        String app = RuntimeEnvironment.getApplication().getPackageName();
        if (signal == OsConstants.SIGSEGV) {
            Log.println(Log.ASSERT, "libc", "Fatal signal " + signal + " (SIGSEGV), code 0 (SI_USER from pid " + pid
                    + ", uid " + Process.myUid() + ") in tid " + Process.myTid() + " (" + Thread.currentThread().getName()
                    + "), pid " + pid + " (" + app + ")");
        }
        Log.i("ActivityManager", "Process " + app + " (pid " + pid + ") has died");
    }

    @Implementation
    protected static void killProcess(int pid) {
        sendSignal(pid, Process.SIGNAL_KILL);
        ShadowProcess.killProcess(pid);
    }
}
