package com.zennolor.psn.android.hdvcm.mediacont;

/**
 * Forwards log messages to the manager logger; verbose messages are logged at info level.
 */
public final class Log {
    public static void e(Object... objects) {
        com.zennolor.psn.android.hdvcm.manager.Log.e(objects);
    }

    /**
     * Verbose messages go to info level, so they appear wherever info logging is enabled.
     */
    public static void v(Object... ob) {
        com.zennolor.psn.android.hdvcm.manager.Log.i(ob);
    }

    public static void d(Object... objects) {
        com.zennolor.psn.android.hdvcm.manager.Log.d(objects);
    }

    public static void i(Object... objects) {
        com.zennolor.psn.android.hdvcm.manager.Log.i(objects);
    }

    /**
     * Each method forwards its arguments unchanged to the manager logger at the same level.
     */
    public static void w(Object... ob) {
        com.zennolor.psn.android.hdvcm.manager.Log.w(ob);
    }
}
