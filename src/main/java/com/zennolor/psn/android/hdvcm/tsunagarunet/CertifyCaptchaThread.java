/*
 * Sends a captcha string and a language to the config server from run() and reports the outcome
 * through a CaptchaCfgSrv callback. The server call is made while holding the application object's
 * lock. Failures come back as a result code in the result object instead of being thrown.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

public class CertifyCaptchaThread extends ConfigServerParam{

	private String					mLanguage;
	private Context					mContext;
	private String					mCaptchaString;
	private CaptchaCfgSrv 			captchaCfgSrv	= null;
	private long					mTimerStart		= 0;
	private static final int		TIMEOUT_VALUE	= 5000;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param language 言語
	 * @param captchastring CAPTCHA文字列
     */
	CertifyCaptchaThread(Context context, String language, String captchastring) {
		mContext 			= context;
		mLanguage 			= language;
		mCaptchaString		= captchastring;
	}
	
    /**
     * Does nothing at all, not even the server call, unless setCallback was called first.
     */
    public void run() {

    	if (captchaCfgSrv != null) {
    		// 仮のレスポンス定義にしとく
    		ResultCertifyCaptcha config = new ResultCertifyCaptcha();
        
    		// The application object must be a ConfigServerManager, or this cast throws.
    		ConfigServerManager cfgManager = (ConfigServerManager)mContext.getApplicationContext();

    		// The timer starts before the lock is taken, so time spent waiting for another request
    		// counts toward the timeout check. An IOException after 6000 ms gives code 4, and one
    		// after 1200 ms gives code 3. Exactly 5000 ms also gives 3, because the test is
    		// strictly greater than.
    		mTimerStart = System.currentTimeMillis();
    		
    		try {
    			synchronized(cfgManager) {
    				config = cfgManager.configServer.certifyCaptcha(mLanguage,mCaptchaString);
    			}

    		} catch (IOException e) {
    			long time = System.currentTimeMillis();
    			Log.w("CertifyCaptchaThread#run() IOException Time = ", (time - mTimerStart));

				// 4: タイムアウト, 3: IO例外
				if ((time - mTimerStart) > TIMEOUT_VALUE) {
					config.result = 4;
				} else {
					config.result = 3;
				}

			} catch (JSONException e) {
    			// On a JSON error the default result object built above is sent with code 6.
    			config.result = 6;
    		}
    		
    		// The callback runs on whichever thread executes run(), so a listener that updates
    		// views must move to the main thread itself.
    		captchaCfgSrv.onCertifyCaptchaEnd(config);
    	}

    }

	/**
	 * コールバック設定
	 * @param obj
     */
	public void setCallback(CaptchaCfgSrv obj) {
        captchaCfgSrv 	= obj;
	}

}
