package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

/**
 * Task Thread with TSUNAGARUNET unregistration.
 */
public class UnregistrationThread extends ConfigServerParam {
    /**
     * Callback for the result; when null, run() does no work.
     */
    private UnregistrationCfgSrv mUnregistrationCfgSrv = null;
    // Timer information
    private long mTimerStart = 0;
    private static final int TIMEOUT_VALUE = 5000;  // 5.0sec

    private Context mContext;
    private String mTerminalNumber;
    private String mRegistrationKey;

    /**
     * Constructor.
     * 
     * @param context              Context in the caller.
     * @param terminalNumber       Terminal Number.
     * @param registrationKey      Registration Key.
     */
    /* package */ UnregistrationThread(Context context, String terminalNumber, String registrationKey) {
        
        mContext = context;
        mTerminalNumber = terminalNumber;
        mRegistrationKey = registrationKey;
    }

    @Override
    public void run() {

        // Nothing runs and no result is sent when no callback was set, so setCallBack must be
        // called before the thread starts.
        if (mUnregistrationCfgSrv != null) {
            ResultRegistRelease result = new ResultRegistRelease();
    
            ConfigServerManager app = (ConfigServerManager)mContext.getApplicationContext();
    
            String macAddress = app.getMacAddress();
    
            // Start timer
            mTimerStart = System.currentTimeMillis();
            try {
                // Calls to the shared configServer are serialized on the application object, so
                // only one config server request runs at a time.
                synchronized (app) {
                    result = app.configServer.registRelease(macAddress, mTerminalNumber, mRegistrationKey);
                }
            } catch (IOException e) {
                // When Timed out: Timeout
                // Except that: Connecting failed
                long timerStop = System.currentTimeMillis();
                Log.w("UnregistrationThread#run() IOException Time = ", timerStop - mTimerStart);
                // An IOException that arrives after more than TIMEOUT_VALUE ms (5000) is counted
                // as a timeout (4); an earlier one is a connection failure (3).
                if ((timerStop - mTimerStart) > TIMEOUT_VALUE) {
                    result.result = 4;
                } else {
                    result.result = 3;
                }
            } catch (JSONException e) {
                // A response that cannot be parsed as JSON is reported as result 6.
                result.result = 6;
            }
    
            // Notification of unregistration.
            mUnregistrationCfgSrv.onUnregister(result);
        }
    }

    /**
     * Set Callback of TSUNAGARUNET unregistration. 
     * 
     *  @param unregistrationCfgSrv Instance of UnregistrationCfgSrv.
     *            If null, no notification.
     */
    public void setCallBack(UnregistrationCfgSrv unregistrationCfgSrv) {
        mUnregistrationCfgSrv = unregistrationCfgSrv;
    }
}
