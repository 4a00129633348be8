/*
 * Refreshes the locally stored config information from the config server, either in the background
 * or on the calling thread. The background path chains threads: updateInfoUnsync starts an
 * initializer thread, its callback onInitCfgSrvManagerEnd starts a ConfigInformationThread, and
 * that thread's callback onGetCfgInfoEnd handles the result. updateInfoSync makes the same request
 * directly and then calls onGetCfgInfoEnd itself. When onlyFlg is true, both paths skip the update
 * unless compareConfigInfoDate finds the last download at least six hours old. onGetCfgInfoEnd
 * stores validated data on result 0, resets stored data on result 7 and always shuts the server
 * connection down at the end.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;
import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ConfigInfoFactory;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigManager implements  ConfigInformationCfgSrv, InitializeCfgSrv
{

	private static final int TIMEOUT_VALUE = 5000;
	/**
	 * UPDATE_START and UPDATE_OK share the value 0.
	 */
	public static final int UPDATE_START = 0;
	public static final int UPDATE_OK = 0;
	public static final int UPDATE_NG = 1;

	private HdvcmPreferenceManager mHdvcmPreferenceMng;
	private InitializeCfgSrvManagerThread mInitCfgSrvManagerThread;
	private ConfigInformationThread mGetConfigInformationThread;

	private Context			mContext;
	/**
	 * Both fields are written by onGetCfgInfoEnd, which in the background path runs on the
	 * ConfigInformationThread.
	 */
	private int 			mResultError;
	private ResultGetConfigInformation mResultGetConfigInformation;

	public ConfigManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Only whether the chain was started is returned; the request's own outcome never reaches this
	 * return value.
	 */
	public int updateInfoUnsync(boolean onlyFlg) {
		if (true == onlyFlg)
		{
			if (false == compareConfigInfoDate())
			{
				mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mContext);
				String date = mHdvcmPreferenceMng.getDownloadedDateOfConfigInfo();

				Log.d("ConfigManager#updateInfoSync() ConfigInfo not get[ " + date + " ]");
				return UPDATE_NG;
			}
		}

		initConfigServerManager();
		return UPDATE_OK;
	}

	private void initConfigServerManager()
	{
		mInitCfgSrvManagerThread = new InitializeCfgSrvManagerThread(mContext);
		mInitCfgSrvManagerThread.setCallBack(this);
		mInitCfgSrvManagerThread.start();
	}

	/**
	 * Requests the config information once the config server manager is initialized.
	 */
	@Override
	public void onInitCfgSrvManagerEnd(boolean result)
	{
		// A failed initialization ends the chain and no config request is sent.
		if (false == result)
		{
			return;
		}

		getConfigInformation();
	}

	/**
	 *getConfigInformationリクエストを実行します。
	 * 
	 */
	private void getConfigInformation()
	{
		//getLanguageCode()
		Locale locale = Locale.getDefault();
		LanguageId lngId = new LanguageId(mContext);
		String language = null;
		// US and GB locales use the American and British English resource strings, and any other
		// locale uses its language code; each goes through changetoServerLocale, and a null result
		// falls back to American English.
		if (locale.getCountry().equals("US"))
		{
			language = mContext.getString(R.string.val_language_english_american).toString();
			language = lngId.changetoServerLocale(language);
		}
		else if (locale.getCountry().equals("GB"))
		{
			language = mContext.getString(R.string.val_language_english_british).toString();
			language = lngId.changetoServerLocale(language);
		}
		else
		{
			language = locale.getLanguage().toString();
			language = lngId.changetoServerLocale(language);
		}
		if (language == null)
		{
			language = mContext.getString(R.string.val_language_english_american).toString();
			language = lngId.changetoServerLocale(language);
		}

		HdvcmPreferenceManager prefMng = HdvcmPreferenceManager.getInstance(mContext);
		String registrationKey = prefMng.getRegistrationKey();
		// The request runs on the new thread, and onGetCfgInfoEnd is called from there when it
		// finishes.
		mGetConfigInformationThread = new ConfigInformationThread(mContext, registrationKey, language);
		mGetConfigInformationThread.setCallBack(this);
		mGetConfigInformationThread.start();
	}

	/*
	 * Stores the received config information if it is valid,
	 * or resets it when access was denied.
	 */
	@Override
	public void onGetCfgInfoEnd(ResultGetConfigInformation resultGetConfigInformation)
	{
		// Result 0 means success and 7 triggers the reset below; every other code leaves stored
		// data untouched.
		mResultError = resultGetConfigInformation.result;
		mResultGetConfigInformation = resultGetConfigInformation;
		//NoError
		if (0 == mResultError)
		{
			HdvcmPreferenceManager prefMng = HdvcmPreferenceManager.getInstance(mContext);
			// These three values come from local preferences, which replace whatever the server
			// sent for them.
			mResultGetConfigInformation.configInformation.activationKeyNo = prefMng.getActivationKeyNo();
			mResultGetConfigInformation.configInformation.registrationId = prefMng.getRegistrationId();
			mResultGetConfigInformation.configInformation.registrationKey = prefMng.getRegistrationKey();

			// turn escaped "\n" sequences into line breaks

			if (!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.expireMessage))
			{
				mResultGetConfigInformation.configInformation.expireMessage = mResultGetConfigInformation.configInformation.expireMessage
						.replaceAll("\\\\n", "\n");
			}
			if (!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.serverInfo))
			{
				mResultGetConfigInformation.configInformation.serverInfo = mResultGetConfigInformation.configInformation.serverInfo
						.replaceAll("\\\\n", "\n");
			}

			ConfigInformationParam configInformationParam = new ConfigInformationParam();
			// A failed check stores nothing and leaves the download date unchanged, though the
			// result code stays 0.
			if (true == configInformationParam.check(mResultGetConfigInformation))
			{
				HdvcmPreferenceManager mHdvcmPrefManager = HdvcmPreferenceManager.getInstance(mContext);
				mHdvcmPrefManager.setConfigInfo(mResultGetConfigInformation.configInformation);

				//Date and timesetting
				mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mContext);
				// compareConfigInfoDate later splits this string on space, slash and colon, so it
				// must keep the DATE_PATTERN layout.
				String DateOfConfigInfo = Utility.getDateTime();
				mHdvcmPreferenceMng.setDownloadedDateOfConfigInfo(DateOfConfigInfo);

				String terminalNumberConfig = mResultGetConfigInformation.configInformation.terminalid1;

				// take over the terminal number from the server when it differs
				String terminalNumber = mHdvcmPreferenceMng.getTerminalNumber();
				// An empty terminal id from the server keeps the local number; otherwise the local
				// number is replaced whenever the two differ.
				if ((0 != terminalNumberConfig.length()) && (0 != terminalNumberConfig.compareTo(terminalNumber)))
				{
					mHdvcmPreferenceMng.setTerminalNumber(terminalNumberConfig);
				}
			}
		}
		else if(7 == mResultError)
		{
			ConfigInformationParam configInformationParam = new ConfigInformationParam();
			// init changes the same object that mResultGetConfigInformation points to, so the next
			// lines store the defaults.
			resultGetConfigInformation= configInformationParam.init(resultGetConfigInformation);
			
			HdvcmPreferenceManager mHdvcmPrefManager = HdvcmPreferenceManager.getInstance(mContext);
			mHdvcmPrefManager.setConfigInfo(mResultGetConfigInformation.configInformation);
			
			// Also clears the service's cached copy so later reads do not use the previous values.
			HdvcmService.instance().clearConfigInfoCash();
		}
		//applicationConfigServerManager
		ConfigServerManager cfgSrvManager = (ConfigServerManager) mContext.getApplicationContext();
		// Runs after every result, error codes included, so each request closes its connection.
		if(null != cfgSrvManager.configServer) {
			cfgSrvManager.configServer.shutdown();
		}
	}

	/**
	 * @return UpdateInfoResult
	 * @param	onlyFlg: only update when the downloaded info is old enough
	 */
	public int updateInfoSync(boolean onlyFlg)
	{
		//get configserverManager
		ConfigServerManager cfgSrvManager = (ConfigServerManager) mContext.getApplicationContext();

		//setMacAddressToConfigServer
		boolean flg = cfgSrvManager.setMacAddressToConfigServer(mContext);
		// The MAC address must be set before anything else; on failure the method returns
		// UPDATE_NG without making a request.
		if (false == flg)
		{
			Log.e("ConfigManager#updateInfoSync() ConfigServerManager#setMacAddressToConfigServer() fale");
			return UPDATE_NG;
		}
		else
		{
			//create
			cfgSrvManager.createConfigInfo();
		}

		// This check runs after createConfigInfo, so that step happens even when the update is
		// then skipped.
		if (true == onlyFlg)
		{
			if (false == compareConfigInfoDate())
			{
				mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mContext);
				String date = mHdvcmPreferenceMng.getDownloadedDateOfConfigInfo();

				Log.d("ConfigManager#updateInfoSync() ConfigInfo not get[ " + date + " ]");
				return UPDATE_NG;
			}
		}

		//languageCode
		Locale locale = Locale.getDefault();
		LanguageId lngId = new LanguageId(mContext);
		String language = null;
		if (locale.getCountry().equals("US"))
		{
			language = mContext.getString(R.string.val_language_english_american).toString();
			language = lngId.changetoServerLocale(language);
		}
		else if (locale.getCountry().equals("GB"))
		{
			language = mContext.getString(R.string.val_language_english_british).toString();
			language = lngId.changetoServerLocale(language);
		}
		else
		{
			language = locale.getLanguage().toString();
			language = lngId.changetoServerLocale(language);
		}
		if (language == null)
		{
			language = mContext.getString(R.string.val_language_english_american).toString();
			language = lngId.changetoServerLocale(language);
		}

		//registrationKey
		HdvcmPreferenceManager prefMng = HdvcmPreferenceManager.getInstance(mContext);
		String registrationKey = prefMng.getRegistrationKey();

		//getConfigInformation
		ResultGetConfigInformation resultGetConfigInformation = new ResultGetConfigInformation();
		resultGetConfigInformation.configInformation = (ConfigInfo) new ConfigInfoFactory().create();
		long timer = System.currentTimeMillis();
		try
		{
			// Holds the same lock as ConfigInformationThread.run, so the two paths never send
			// requests at the same time.
			synchronized (cfgSrvManager)
			{
				resultGetConfigInformation = cfgSrvManager.configServer.getConfigInformation(registrationKey, language);
			}
		}
		catch (IOException e)
		{
			// Same mapping as the thread: an IOException after more than 5000 ms gives 4, an
			// earlier one gives 3, and the default result object is kept.
			if ((System.currentTimeMillis() - timer) > TIMEOUT_VALUE)
			{
				resultGetConfigInformation.result = 4;
			}
			else
			{
				resultGetConfigInformation.result = 3;
			}
		}
		catch (ParserConfigurationException e)
		{
			resultGetConfigInformation.result = 2;
		}
		catch (SAXException e)
		{
			resultGetConfigInformation.result = 6;
		}

		Log.d("Call ConfigServer#getConfigInformation() in ConfigManager result = " + resultGetConfigInformation.result);
		// Runs the storing and shutdown logic on the calling thread before the return value is
		// decided.
		onGetCfgInfoEnd(resultGetConfigInformation);

		Log.d("ConfigManager#updateInfoSync() result = " + resultGetConfigInformation.result);
		// Any nonzero code, including 7 after the stored data was reset, yields UPDATE_NG.
		if (0 != resultGetConfigInformation.result)
		{
			return UPDATE_NG;
		}
		return UPDATE_OK;
	}

	/**
	 * Returns the config info stored in the preferences.
	 */
	public ConfigInfo getConfigInfo()
	{
		ConfigInfo configInfo = HdvcmPreferenceManager.getConfigInfo();
		return configInfo;
	}

	public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Returns true when the current time is at or past the stored download time plus six hours,
	 * and false when no download time is stored.
	 */
	private boolean compareConfigInfoDate()
	{
		//get Date data
		Date date = new Date();
		// The current time is formatted and parsed back so that both calendars are built the same
		// way from text fields.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String strNow = sdf.format(date);

		String strNowDate = strNow;
		String[] strTokennow = strNowDate.split(" ");
		strNowDate = strTokennow[0];
		String strNowTime = strTokennow[1];

		strTokennow = strNowDate.split("/");
		int indexnow = 0;
		String strNowDate_y = strTokennow[indexnow++];
		String strNowDate_m = strTokennow[indexnow++];
		String strNowDate_d = strTokennow[indexnow++];

		strTokennow = strNowTime.split(":");
		indexnow = 0;
		String strNowTime_h = strTokennow[indexnow++];
		String strNowTime_m = strTokennow[indexnow++];
		String strNowTime_s = strTokennow[indexnow++];

		Calendar calNow = Calendar.getInstance();
		// Both calendars convert the written month number to the zero-based Calendar month.
		// Milliseconds are kept from
		// getInstance() and may differ slightly.
		calNow.set(Integer.valueOf(strNowDate_y).intValue(), Integer.valueOf(strNowDate_m).intValue() - 1,
				Integer.valueOf(strNowDate_d).intValue(), Integer.valueOf(strNowTime_h).intValue(),
				Integer.valueOf(strNowTime_m).intValue(), Integer.valueOf(strNowTime_s).intValue());

		//get download date
		mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mContext);
		String strDownloadedDate = mHdvcmPreferenceMng.getDownloadedDateOfConfigInfo();

		// With no stored download time this returns false, so callers passing onlyFlg as true
		// refuse to update until a download has been recorded.
		if (strDownloadedDate.equals(""))
		{
			return false;
		}

		String strDate = strDownloadedDate;
		String[] strToken = strDate.split(" ");
		strDate = strToken[0];
		String strTime = strToken[1];

		strToken = strDate.split("/");
		int index = 0;
		String strDate_y = strToken[index++];
		String strDate_m = strToken[index++];
		String strDate_d = strToken[index++];

		strToken = strTime.split(":");
		index = 0;
		String strTime_h = strToken[index++];
		String strTime_m = strToken[index++];
		String strTime_s = strToken[index++];

		// the downloaded info is considered old 6 hours after the download
		Calendar cal = Calendar.getInstance();
		// Six is added to the hour field, and lenient Calendar carries the overflow: hour 20
		// becomes 26, which lands at 02:00 on the next day.
		cal.set(Integer.valueOf(strDate_y).intValue(), Integer.valueOf(strDate_m).intValue() - 1,
				Integer.valueOf(strDate_d).intValue(), Integer.valueOf(strTime_h).intValue() + 6,
				Integer.valueOf(strTime_m).intValue(), Integer.valueOf(strTime_s).intValue());

		// A comparison result of 0 or more means the six hours have passed, so an exactly six-hour
		// gap counts as old.
		int compare = calNow.compareTo(cal);
		if (0 <= compare)
		{
			return true;
		}
		return false;
	}

}
