/*
 * Runs one service registration request against the shared config server and reports the outcome
 * through a callback. The owner builds it with a context and a key and must call setCallBack
 * before run; otherwise run does nothing. run calls registerService under a lock on the
 * application object, turns an IOException into a timeout or network error by elapsed time, and
 * then hands the result to onRegistServiceEnd.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

public class RegistrationServiceThread extends ConfigServerParam {
    private Context mContext = null;

    private String mRegistrationKey = null;

    private CheckRegistrationCfgSrv mCheckRegistrationCfgSrv = null;

    /**
     * Start of the request in milliseconds, used only to classify an IOException.
     */
    private long mTimerStart = 0;

    private static final int TIMEOUT_VALUE = 5000;

    RegistrationServiceThread(Context context, String key) {
        mContext = context;
        mRegistrationKey = key;
    }

    @Override
    public void run() {
        if (null != mCheckRegistrationCfgSrv) {
            ResultRegistService resultRegistration = new ResultRegistService();
            ConfigServerManager csManager = (ConfigServerManager) mContext.getApplicationContext();

            mTimerStart = System.currentTimeMillis();
            try {
                // Locking the application object serializes this call with any other code that
                // synchronizes on the same ConfigServerManager.
                synchronized (csManager) {
                    resultRegistration = csManager.configServer.registerService(mRegistrationKey);
                }
            } catch (IOException e) {
                long timerResult = System.currentTimeMillis();

                Log.w("RegistrationServiceThread#run() IOException Time = ", ((Long)(timerResult - mTimerStart)));

                // An IOException after more than 5000 ms, for example 6200 ms, counts as a
                // timeout; one after 1200 ms, or exactly 5000 ms, counts as a network error.
                if((timerResult - mTimerStart) > TIMEOUT_VALUE){
                    resultRegistration.result = ResultRegistService.RESULT_ERROR_TIMEOUT;
                } else {
                    resultRegistration.result = ResultRegistService.RESULT_ERROR_NETWORK;
                }
            }
            mCheckRegistrationCfgSrv.onRegistServiceEnd(resultRegistration);
        }
    }

    public void setCallBack(CheckRegistrationCfgSrv callback) {
        mCheckRegistrationCfgSrv = callback;
    }
}
