package com.b.a;

import android.util.Log;

/**
 * Stand-in for an outside, obfuscated crash-reporting SDK (its entry class com.b.a.e, whose
 * a(Throwable) sends a handled exception to the vendor's service). This one only logs the
 * throwable and keeps the last one reported, so a test can read it.
 */
public final class e {

    private static volatile Throwable last;

    private e() {
    }

    /**
     * Reports a handled exception; never throws.
     */
    public static void a(Throwable throwable) {
        last = throwable;
        try {
            Log.e("CrashReport", "Reported exception", throwable);
        } catch (Throwable ignored) {
            // Reporting must never break the caller.
        }
    }

    /**
     * The last throwable reported, or null.
     */
    public static Throwable lastReported() {
        return last;
    }
}
