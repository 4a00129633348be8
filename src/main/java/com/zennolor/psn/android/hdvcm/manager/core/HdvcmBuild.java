/*
 * Static helpers for the native engine and for device quirks. load() pulls in the native library
 * once. isSupported() asks native code whether NEON is available and caches the answer. Small
 * Build checks pick the mic gain and the echo-canceller handling from the device name prefix.
 * load() must run before isSupported(), because the NEON answer comes from a native method.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.zennolor.psn.android.hdvcm.manager.Log;

public final class HdvcmBuild {

    private static final int buildVersion = Integer.parseInt(Build.VERSION.SDK);

    private static Boolean sHasNeon = null;

    /**
     * Set after the first load attempt whether or not it succeeded, because loadOptionalLibrary
     * only logs a failure; later load() calls return at once without retrying.
     */
    private static Boolean sLoadLibrary = false;
    
    private static void loadOptionalLibrary(String libName) {
        try {
            System.loadLibrary(libName); /* calling JNI_OnLoad */
            Log.w("HdvcmBuild#loadOptionalLibrary() load optional library lib" + libName + ".so");
        } catch (Throwable ex) {
            Log.e("HdvcmBuild#loadOptionalLibrary() Unable to load optional library lib" + libName + ".so");
        }
    }
    
    public static void load () {
        if(!sLoadLibrary){
            loadOptionalLibrary("hdvcm_android");
            sLoadLibrary = true;
            }
    }
    
    public static boolean isSupported() {
        boolean hasNeon = hasNeon();
        Log.e("isSupported NEON: " + hasNeon + " CPU: " + true);
        return hasNeon && true;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_ACTIVITIES);

            version = info.versionName;
            return version;
        } catch (NameNotFoundException e) {
            Log.d("package not found.");
            return null;
        }
    }

    protected static boolean isArmv7() {
        try {
            return Build.CPU_ABI.startsWith("armeabi-v7");
        } catch (Throwable e) {
            return false;
        }
    }

    private static native boolean nativeHasNeon();

    /**
     * The first call queries native code and stores the boxed result, so null means not yet asked.
     * If the library did not load, the native call throws UnsatisfiedLinkError instead of
     * returning false.
     */
    private static boolean hasNeon() {
        if (sHasNeon == null) {
            sHasNeon = nativeHasNeon();
        }
        return sHasNeon;
    }

    public static double getMicVolume() {
        // Returns 10 for devices whose Build.DEVICE starts with the prefix checked in isP07D, and
        // 1 for all others.
        return needLouderMicVolume() ? 10 : 1;
    }

    private static boolean needLouderMicVolume() {
        return isP07D();
    }

    private static boolean isP07D() {
        return Build.DEVICE.startsWith("P-07D");
    }

    public static boolean hasBuiltInEchoCanceller() {
        return isGTI9100();
    }

    private static boolean isGTI9100() {
        return Build.DEVICE.startsWith("GT-I9100");
    }
}
