/*
 * Converts thread priorities between Android nice values and a 0..1 scale.
 */
package com.microsoft.maps.platformabstraction;

public class Thread {
    public static double getCurrentThreadPriority() {
        // Nice 19 gives 0 and -20 gives 1: (-1+20+20)/39 = 1.
        return ((double)-1 - (double)getCurrentThreadLinuxPriority() + 20) / 39.0;
    }

    public static boolean setCurrentThreadPriority(double priority) {
        // Rounded inverse; returns false if the priority read back differs.
        int linuxPriority = (int)Math.round(priority * -39.0 + 19.0);
        android.os.Process.setThreadPriority(linuxPriority);
        return getCurrentThreadLinuxPriority() == linuxPriority;
    }

    private static int getCurrentThreadLinuxPriority() {
        return android.os.Process.getThreadPriority(android.os.Process.myTid());
    }

    public static long getHeapSize() {
        return Runtime.getRuntime().totalMemory();
    }
}
