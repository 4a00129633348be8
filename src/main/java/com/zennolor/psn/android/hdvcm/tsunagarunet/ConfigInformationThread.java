/*
 * Performs one config-information request on a separate thread and reports the outcome through a
 * callback. run does nothing unless setCallBack was called before the thread starts. The request
 * goes through the application-wide ConfigServerManager while holding its lock. Exceptions become
 * numeric result codes, and the callback receives a result object in every case.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.manager.ConfigInfoFactory;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigInformationThread extends ConfigServerParam
{
	/**
	 * Milliseconds; an IOException arriving later than this after the request began yields result
	 * 4, an earlier one yields 3.
	 */
	private static final int TIMEOUT_VALUE = 5000;
	private ConfigInformationCfgSrv mConfigInformationCfgSrv = null;

	private Context mContext;
	private String mRegistrationKey;
	private String mLanguage;
	private long mTimerStart = 0;//TimeOut
	/**
	 * Set through setResetConnection before start; when true, the server connection is shut down
	 * inside the lock before the request.
	 */
	private boolean mResetConnectionForIT = false;

	ConfigInformationThread(Context context, String registrationKey, String language)
	{
		mContext = context;
		mRegistrationKey = registrationKey;
		mLanguage = language;
	}

	@Override
	public void run()
	{
		// Without a callback no request is made at all.
		if (null != mConfigInformationCfgSrv)
		{
			ResultGetConfigInformation resultGetConfigInformation = new ResultGetConfigInformation();
			resultGetConfigInformation.configInformation = (ConfigInfo) new ConfigInfoFactory().create();
			// The cast requires the application object to be a ConfigServerManager; the default
			// object built above stays in use when the request throws.
			ConfigServerManager cfgSrvManager = (ConfigServerManager) mContext.getApplicationContext();

			mTimerStart = System.currentTimeMillis();
			try
			{
				// Same lock that ConfigManager.updateInfoSync takes, so a shutdown and request
				// here never interleave with another request.
				synchronized (cfgSrvManager)
				{
					if(mResetConnectionForIT) {
						cfgSrvManager.configServer.shutdown();
					}
					resultGetConfigInformation = cfgSrvManager.configServer.getConfigInformation(mRegistrationKey,
							mLanguage);
				}
			}
			catch (IOException e)
			{
				long timer = System.currentTimeMillis();
				Log.w("ConfigInformationThread#run() IOException Time = ", (timer - mTimerStart));
				// longer than the timeout counts as a communication error
				if(( timer - mTimerStart) > TIMEOUT_VALUE) {
					resultGetConfigInformation.result = 4;
				}
				else {
					resultGetConfigInformation.result = 3;
				}
			}
			catch (ParserConfigurationException e)
			{
				// Parser setup failure gives result 2 and a SAXException gives 6; other exceptions
				// are not caught and skip the callback.
				resultGetConfigInformation.result = 2;
			}
			catch (SAXException e)
			{
				resultGetConfigInformation.result = 6;
			}

			Log.d("Call ConfigServer#getConfigInformation() in ConfigInformationThread result = "
					+ resultGetConfigInformation.result);
			// Runs on this worker thread, so the callback's storing and shutdown work happens off
			// the caller's thread.
			mConfigInformationCfgSrv.onGetCfgInfoEnd(resultGetConfigInformation);
		}
	}

	/*
	 * Sets the callback notified when the request ends.
	 */
	public void setCallBack(ConfigInformationCfgSrv configInformationCfgSrv)
	{
		mConfigInformationCfgSrv = configInformationCfgSrv;
	}

	/**
	 * @param resetConnectionForIT
	 *            shut the config server connection down before the request
	 */
	public void setResetConnection(boolean resetConnectionForIT) {
		mResetConnectionForIT = resetConnectionForIT;
	}
}
