/*
 * Sends one re-registration request, made of the activation key, registration ID, this device's
 * MAC address and a terminal number, to the shared config server and hands the result to a
 * callback. setCallBack must be called before run, or run does nothing. The server call runs under
 * a lock on the application object. An IOException becomes a timeout or network error by elapsed
 * time, and a JSONException becomes a value error.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

public class ReregistrationThread extends ConfigServerParam {
    private Context mContext = null;

    private String mRegistrationId = null;

    private String mTerminalNumber = null;

    private String mActivationKeyNo = null;

    private CheckRegistrationCfgSrv mCheckReregistrationCfgSrv = null;

    private long mTimerStart = 0;

    private static final int TIMEOUT_VALUE = 5000;

    ReregistrationThread(Context context, String activationKeyNo, String registrationId,
            String terminalNumber) {
        mContext = context;
        mActivationKeyNo = activationKeyNo;
        mRegistrationId = registrationId;
        mTerminalNumber = terminalNumber;
    }

    @Override
    public void run() {
        if (null != mCheckReregistrationCfgSrv) {
            ResultReregistService resultReregist = new ResultReregistService();
            ConfigServerManager csManager = (ConfigServerManager) mContext.getApplicationContext();
            // The MAC address is read before the timer starts, so its lookup time does not count
            // toward the timeout.
            String macAddress = csManager.getMacAddress();

            mTimerStart = System.currentTimeMillis();
            try {
                synchronized (csManager) {
                    resultReregist = csManager.configServer.reregistService(mActivationKeyNo,
                            mRegistrationId, macAddress, mTerminalNumber);
                }
            } catch (IOException e) {
                long timerResult = System.currentTimeMillis();

                Log.w("ReregistrationThread#run() IOException Time = ", ((Long) (timerResult - mTimerStart)));
                // More than 5000 ms elapsed, such as 5001 ms, maps to RESULT_ERROR_TIMEOUT; 5000
                // ms or less maps to RESULT_ERROR_NETWORK.
                if((timerResult - mTimerStart) > TIMEOUT_VALUE){
                    resultReregist.result = ResultReregistService.RESULT_ERROR_TIMEOUT;
                } else {
                    resultReregist.result = ResultReregistService.RESULT_ERROR_NETWORK;
                }
            } catch (JSONException e) {
                resultReregist.result = ResultReregistService.RESULT_ERROR_VALUE;
            }
            // Reached on success and after either caught exception, so the callback gets a result
            // with its status set in those cases.
            mCheckReregistrationCfgSrv.onReregisterEnd(resultReregist);
        }
    }

    public void setCallBack(CheckRegistrationCfgSrv callback) {
        mCheckReregistrationCfgSrv = callback;
    }
}
