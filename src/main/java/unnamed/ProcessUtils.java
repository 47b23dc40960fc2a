/*
 * Decides whether the current process is the app's main one by comparing its name with the
 * application's processName. From API 28 the name comes from Application.getProcessName; before
 * that, a reflective call to ActivityThread.currentProcessName is tried, then a scan of running
 * processes for the own pid. If no name is found it stays null, and the check gives false.
 */
package unnamed;

import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProcessUtils {

    public static final String TAG = Logger.tagWithPrefix("ProcessUtils");

    public static final boolean isMainProcess(Context context, Configuration processConfig) {
        String str;
        // The labelled block lets the reflection path jump straight to the comparison once it has
        // a String, skipping the process scan.
        resolved: {
            if (Build.VERSION.SDK_INT >= 28) {
                str = Application.getProcessName();
            } else {
                str = null;
                try {
                    // Loads the class through WorkManager's class loader without initialising it,
                    // then calls the static method with a null receiver.
                    Method declaredMethod = Class.forName("android.app.ActivityThread", false, WorkManager.class.getClassLoader()).getDeclaredMethod("currentProcessName", new Class[0]);
                    declaredMethod.setAccessible(true);
                    Object invoke = declaredMethod.invoke(null, new Object[0]);
                    if (invoke instanceof String) {
                        str = (String) invoke;
                        break resolved;
                    }
                } catch (Throwable th) {
                    // Any failure here, such as a missing class or method, is only logged at debug
                    // level and the scan below is tried; a non-String result falls through the
                    // same way.
                    Logger.get().debug(TAG, "Unable to check ActivityThread for processName", th);
                }
                // Repli : recherche du processus courant parmi les processus en cours.
                int myPid = android.os.Process.myPid();
                Object systemService = context.getSystemService("activity");
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) systemService).getRunningAppProcesses();
                // getRunningAppProcesses may return null, and then the name stays null.
                if (runningAppProcesses != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                    ActivityManager.RunningAppProcessInfo match;
                    // Ends with match null when no entry carries this pid.
                    while (true) {
                        if (!it.hasNext()) {
                            match = null;
                            break;
                        }
                        match = it.next();
                        if (match.pid == myPid) {
                            break;
                        }
                    }
                    if (match != null) {
                        str = match.processName;
                    }
                }
            }
        }
        // Intrinsics.areEqual accepts null, so a name that could not be found compares unequal to
        // a set processName.
        return Intrinsics.areEqual(str, context.getApplicationInfo().processName);
    }

}
