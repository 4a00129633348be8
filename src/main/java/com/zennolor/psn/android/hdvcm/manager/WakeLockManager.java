/*
 * Owns one PowerManager wake lock, built lazily with the flags and tag given to the constructor.
 * startWakeLock creates it on first use and acquires it only when it is not held. stopWakeLock
 * releases it only when it is held, so repeated start or stop calls leave at most one acquisition.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.os.PowerManager;

/**
 * ロック管理
 * <p>
 * 本クラスは、wakelock を管理します。
 * 非同期処理で明示的に解除する場合はこちらのクラスを利用します。
 * </p>
 */
public final class WakeLockManager
{
    /** 電源管理サービス */
    private final PowerManager mPowerManager;

    /** WakeLockインスタンス */
    private PowerManager.WakeLock mWakeLock;

    /** WAKE_LOCK_FLAGS */
    private final int mFlag;

    /** WAKE_LOCK_TAG */
    private final String mTag;

    /**
     * コンストラクタ
     * 
     * @param pPowerManager 電源管理サービス
     * @param pFlag WAKE_LOCK_FLAGS
     * @param pTag WAKE_LOCK_TAG
     */
    protected WakeLockManager(final PowerManager pPowerManager, final int pFlag, final String pTag)
    {
        mPowerManager = pPowerManager;
        mFlag = pFlag;
        mTag = pTag;

        Log.e("***** WAKELOCK (" + mTag + ") " + "NEW **** ");
    }

    /**
     * スタート wakeLock
     *
     */
    protected void startWakeLock()
    {
        // The lock is created only once and then reused across later start and stop cycles.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(mFlag, mTag);
        }
        // Wake locks are reference-counted by default. This guard keeps the count at one, so a
        // single stopWakeLock always releases the lock.
        if (!mWakeLock.isHeld())
        {
            Log.w("***** WAKELOCK (" + mTag + ") " + "ON **** ");
            mWakeLock.acquire();
        }
    }

    /**
     * ロック解除
     *
     */
    protected void stopWakeLock()
    {
        // The null check covers a stop that comes before any start, and isHeld skips a release
        // when the lock is not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            Log.w("***** WAKELOCK (" + mTag + ") " + "OFF ****");
        }
    }
}
