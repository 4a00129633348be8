/*
 * Reads test-mode settings from a Java properties file at the root of external storage and writes
 * one integer setting back. Every getter reopens and reparses the file through getKeyValue, so
 * edits take effect on the next call. A missing file, a read error or an absent key yields the
 * caller's default. The setter loads the file, changes one key and rewrites it, and the
 * registration data file path is built from the same storage root.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

import android.os.Environment;
import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class HdvcmTestPropFile {
	public final static String PROPERTY_FILE = "HDComMobile_TestMode.Prop";
	private static final String KEY_CFG_SRV_URL = "ConfigServerUrl";
	public static final String KEY_TERMINAL_NUMBER = "TerminalNumber";
	public static final String KEY_ACTIVATION_KEY = "ActivationKeyNo";
	public static final String KEY_REGISTRATION_KEY = "RegistrationKey";
	public static final String KEY_REGISTRATION_ID = "RegistrationID";
	private static final String KEY_ENABLE_MSG_TEST = "EnableMsgTest";
	private static final String KEY_ENABLE_UPDATE_PREFERENCE = "EnableUpdatePreference";
	public static final String HDVCM_REGIST_DATA_FILE = "HdvcmRegistData.dat";
	private static final String KEY_ENABLE_OPERATE_REGIST_DATA = "EnableOperateRegistData";
	private static final String KEY_CONFIGURATION_FOR_IT = "ConfigurationForIT";

	public static String getCfgServerUrl() {
		String retStr;
		retStr = getKeyValue(KEY_CFG_SRV_URL);
		// getKeyValue gives null for an absent file or key; it becomes an empty string here, so
		// callers never receive null.
		if (retStr == null) {
			retStr = "";
		}
		return retStr;
	}
	public static boolean enableMsgTest() {
		return getKeyValue(KEY_ENABLE_MSG_TEST,false);
	}

	public static boolean enableUpdatePreference(){
		return getKeyValue(KEY_ENABLE_UPDATE_PREFERENCE,false);
	}
	
	public static int getConfigurationForIT(){
		// A missing or empty value gives 0; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which nothing here catches.
		return getKeyValue(KEY_CONFIGURATION_FOR_IT,0);
	}
	
	public static void setConfigurationForIT(int value){
		setKeyValue(KEY_CONFIGURATION_FOR_IT,value);
	}
	

	private static String getKeyValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		Properties prop = new Properties();
		String propFileName;
		InputStream inputStream = null;

		try {

			// The file is reopened on every lookup, and the finally block closes it even on the
			// early return below.
			propFileName = getSdCardPath() + PROPERTY_FILE;
			inputStream = new FileInputStream(propFileName);
			prop.load(inputStream);
			return prop.getProperty(key);

		} catch (IOException e) {
			Log.i("HdvcmTestPropFile#getKeyValue() =>Properties#getProperty() err");
		} finally {
			closeQuietly(inputStream);
		}
		return null;
	}

	private static int getKeyValue(String key, int defaultVal) {
		int ret = defaultVal;
		String str = getKeyValue(key);
		if (str != null && !str.isEmpty())
			ret = Integer.parseInt(str);
		return ret;
	}

	private static boolean getKeyValue(String key, boolean defaultVal){
		boolean ret = defaultVal;
		String str = getKeyValue(key);
		// Only "true" in any letter case gives true; any other non-empty text gives false, and
		// only a missing or empty value falls back to the default.
		if (str != null && !str.isEmpty())
			ret = Boolean.parseBoolean(str);
		return ret;
	}
	
	private static void setKeyValue(String key,String value){
		if (TextUtils.isEmpty(key)) {
			return;
		}

		Properties prop = new Properties();
		String propFileName;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {

			propFileName = getSdCardPath() + PROPERTY_FILE;
			// The file must already exist: if opening it for reading fails, the IOException is
			// logged and nothing is written.
			inputStream = new FileInputStream(propFileName);
			prop.load(inputStream);
			prop.setProperty(key, value);
			// The output stream is opened only after load has finished, because opening it
			// truncates the same file.
			outputStream = new FileOutputStream(propFileName);
            // Every loaded entry is written back, but comment lines in the original file are not
            // kept.
            prop.store (outputStream,"UTF-8");

		} catch (IOException e) {
			Log.i("HdvcmTestPropFile#getKeyValue() =>Properties#getProperty() err");
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
	}
	
	private static void setKeyValue(String key,int value){
		setKeyValue(key, Integer.toString(value));
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Log.i("HdvcmTestPropFile#closeQuietly() err");
		}
	}

	public static String getSdCardPath() {
		String retStr = Environment.getExternalStorageDirectory().getPath();
		// Adds a trailing slash so callers can append a file name directly, e.g. "/sdcard" becomes
		// "/sdcard/".
		if (!retStr.endsWith("/")) {
			retStr += "/";
		}
		return retStr;
	}

	public static String getRegistDataFilePath() {
		String retStr = getSdCardPath() + HDVCM_REGIST_DATA_FILE;
		return retStr;
	}
}
