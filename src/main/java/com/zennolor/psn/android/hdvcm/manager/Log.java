/*
 * Wraps android.util.Log so that every message goes out under the one tag "Hdvcm", and only when
 * Android reports that level as loggable for that tag. Each method joins its varargs into one
 * string before logging. The static initializer writes one INFO line when the class first loads.
 * The method f rethrows the exception it is given only when ERROR is enabled, so the same call
 * does nothing when the tag is switched off.
 */
package com.zennolor.psn.android.hdvcm.manager;

/**
 * 本サービス用ログ
 * <p>
 * ログを実際に出すかどうかは、本サービスのインストールされている端末に対して
 * adb shell setprop log.tag.Hdvcm [V|D|I|W|E|A] のようにコマンドを実行してください。
 * </p>
 */
public final class Log {
    /** ログに表示するタグ */
    public static final String TAG = "Hdvcm";

    /** Log#isLoggable による出力制御を使う */
    private static final boolean useIsLoggable = true;

    static {
        // Runs once when the class loads. The two arguments join into "debugmode = false", and the
        // line is written only if INFO is loggable.
        i("debugmode = ", false);
    }

    public static void i(Object... info)
    {
        // The level is checked before toString runs, so the arguments are not joined when the
        // message would be dropped anyway.
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(TAG, toString(info));
        }
    }

    public static void i(Throwable tr, Object... info)
    {
        if (isLoggable(android.util.Log.INFO))
        {
            // Passing tr lets Android append the throwable's stack trace to the message.
            android.util.Log.i(TAG, toString(info), tr);
        }
    }

    public static void d(Object... info)
    {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(TAG, toString(info));
        }
    }

    public static void d(Throwable tr, Object... info)
    {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(TAG, toString(info), tr);
        }
    }

    public static void w(Object... info)
    {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(TAG, toString(info));
        }
    }

    public static void w(Throwable tr, Object... info)
    {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(TAG, toString(info), tr);
        }
    }

    public static void e(Object... info)
    {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(TAG, toString(info));
        }
    }

    public static void e(Throwable tr, Object... info)
    {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(TAG, toString(info), tr);
        }
    }

    /**
     * 破綻を知らせるデバッグ用。
     * ERRORレベルのログが有効な場合に例外をスローする。
     * 
     * @param e
     * @throws Exception
     */
    public static void f(Exception e) throws Exception
    {
        // The exception propagates only while ERROR is enabled for the tag; otherwise f returns
        // normally and the caller carries on.
        if (isLoggable(android.util.Log.ERROR)) {
            throw e;
        }
    }

    private static boolean isLoggable(int level)
    {
        // Android compares this level with the one set by the log.tag.Hdvcm property. Without that
        // property, INFO and above pass.
        return android.util.Log.isLoggable(TAG, level);
    }

    private static String toString(Object... info)
    {
        StringBuilder sb = new StringBuilder();
        for (Object obj : info)
        {
            // append(Object) writes "null" for a null element, and no separator is added, so the
            // arguments ("a", 1) give "a1".
            sb.append(obj);
        }

        return sb.toString();
    }


}
