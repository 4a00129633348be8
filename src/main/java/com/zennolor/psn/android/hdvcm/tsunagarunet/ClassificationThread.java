/*
 * Requests the service type from the config server in run(), using the activation key, the
 * registration id and the application's MAC address. The result goes to the listener set by
 * setCallBack, and run() skips everything when no listener is set. The server call is serialised
 * on the application object's lock. I/O and JSON failures are reported as result codes on a
 * default result object.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

public class ClassificationThread extends ConfigServerParam{

	private String							mActivationKeyNo;
	private String 							mRegistrationId;
	private Context							mContext;
	private ClassificationCfgSrv 			mClassificationCfgSrv		= null;
	private long							mTimerStart					= 0;
	private static final int				TIMEOUT_VALUE				= 5000;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param activationkeyno アクティベーションキー
	 * @param registrationid 登録ID
     */
	ClassificationThread(Context context, String activationkeyno, String registrationid) {

		mContext 			= context;
		mActivationKeyNo 	= activationkeyno;
		mRegistrationId 	= registrationid;
	}
	
    public void run() {

    	if (mClassificationCfgSrv != null) {
    		// 仮のレスポンス定義にしとく
    		ResultGetServiceType config = new ResultGetServiceType();
        
    		ConfigServerManager 					cfgManager 	= (ConfigServerManager)mContext.getApplicationContext();
    		String									macAddress 	= cfgManager.getMacAddress();
    		
    		// Timing starts before the lock, so a request that waits on another thread can be
    		// classed as a timeout. An IOException after 5001 ms gives code 4, and one after 3000
    		// ms gives code 3.
    		mTimerStart = System.currentTimeMillis();
 			   		
    		try {
    			synchronized(cfgManager) {
    				config = cfgManager.configServer.getServiceType(mActivationKeyNo, mRegistrationId, macAddress);
    			}

    		} catch (IOException e) {
				long time = System.currentTimeMillis();
				Log.w("ClassificationThread#run() IOException Time = ", (time - mTimerStart));

				// 4: タイムアウト, 3: IO例外
				if ((time - mTimerStart) > TIMEOUT_VALUE) {
					config.result = 4;
				} else {
					config.result = 3;
				}

			} catch (JSONException e) {
    			// Code 6 is set on the default result built above when the response cannot be
    			// parsed as JSON.
    			config.result = 6;
    		}
    		
			// The listener is called on the same thread that ran the request.
			mClassificationCfgSrv.onClassificationEnd(config);
    	}

    }

	public void setCallBack(ClassificationCfgSrv obj) {
        mClassificationCfgSrv = obj;
	}

}
