/*
 * Reads total and available RAM from a fresh ActivityManager.MemoryInfo snapshot on each call and
 * converts bytes to whole megabytes. It also asks the system to kill the background processes of
 * every package listed in the running app processes.
 */
package com.androidlibproject;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * RAM figures in MB, and freeing RAM by killing the background processes of running apps.
 */
public class ClearMemory {
    /**
     * 1024 * 1024 = 1,048,576 bytes, and dividing by it truncates, so 1.9 MB reads as 1.
     */
    private static final long MB = 1024 * 1024;

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static int avalableMemory(Context context) {
        return (int) (memoryInfo(context).availMem / MB);
    }

    public static int getTotalRAM(Context context) {
        return (int) (memoryInfo(context).totalMem / MB);
    }

    public static void clearMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The platform may return null here instead of an empty list.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // One process can list several packages, and each one gets its own kill request.
            for (String pack : process.pkgList) {
                am.killBackgroundProcesses(pack);
            }
        }
    }
}
