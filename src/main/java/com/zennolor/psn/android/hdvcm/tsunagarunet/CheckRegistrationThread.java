/*
 * Asks the config server to confirm a new registration from run() and reports the result through
 * onCheckRegistrationEnd. The request carries the activation key, the registration id, the
 * terminal number and the MAC address read from the application object. Nothing is sent unless
 * setCallBack has supplied a listener first. The call holds the application object's lock, and
 * failures become result codes on a default result instead of exceptions.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

public class CheckRegistrationThread extends ConfigServerParam{

	private String							mActivationKeyNo;
	private String 							mRegistrationId;
	private String 							mTerminalNumber;
	private Context							mContext;
	private CheckRegistrationCfgSrv 		mCheckRegistrationCfgSrv		= null;
	private long							mTimerStart						= 0;
	private static final int				TIMEOUT_VALUE					= 5000;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param activationkeyno アクティベーションキー
	 * @param registrationid 登録ID
	 * @param terminalnumber 連携端末番号
     */
	CheckRegistrationThread(Context context, String activationkeyno, String registrationid, String terminalnumber) {

		mContext 			= context;
		mActivationKeyNo 	= activationkeyno;
		mRegistrationId 	= registrationid;
		mTerminalNumber 	= terminalnumber;
	}
	
    public void run() {

    	if (mCheckRegistrationCfgSrv != null) {
    		// 仮のレスポンス定義にしとく
    		ResultRequestNewRegistration config = new ResultRequestNewRegistration();
        
    		ConfigServerManager 					cfgManager 	= (ConfigServerManager)mContext.getApplicationContext();
    		// The MAC address is read before the timer starts, so its cost is not counted toward
    		// the timeout.
    		String									macAddress 	= cfgManager.getMacAddress();
    		
    		// Lock waiting counts toward the elapsed time. An IOException after 7000 ms yields
    		// code 4, while one after 800 ms, or exactly 5000 ms, yields code 3.
    		mTimerStart = System.currentTimeMillis();
 			   		
    		try {
    			synchronized(cfgManager) {
   					config = cfgManager.configServer.requestNewRegistration(mActivationKeyNo,mRegistrationId,macAddress,mTerminalNumber);
    			}

    		} catch (IOException e) {
    			long time = System.currentTimeMillis();
    			Log.w("CheckRegistrationThread#run() IOException Time = ", (time-mTimerStart));

				// 4: タイムアウト, 3: IO例外
				if ((time - mTimerStart) > TIMEOUT_VALUE) {
					config.result = 4;
				} else {
					config.result = 3;
				}

			} catch (JSONException e) {
    			// A JSON error sends the untouched default result with code 6.
    			config.result = 6;
    		}
    		
			// Only onCheckRegistrationEnd is called here; the interface's other two callbacks are
			// never invoked by this class. The call runs on the thread executing run().
			mCheckRegistrationCfgSrv.onCheckRegistrationEnd(config);
    	} 

    }

	public void setCallBack(CheckRegistrationCfgSrv obj) {
        mCheckRegistrationCfgSrv = obj;
	}

}
