package com.zennolor.psn.android.hdvcm.manager.core;

import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Routing factory for the core library of Hdvcm Android Java wrapper
 */
public abstract class HdvcmCoreFactory {

	/**
	 * Resolved by name in instance(), so the implementation class needs a public no-argument
	 * constructor for newInstance to succeed.
	 */
	private static String sFactoryName = HdvcmCoreFactoryImpl.class.getName();
	private static HdvcmCoreFactory sTheHdvcmCoreFactory;
	
	/**
	 * Returns a singleton of HdvcmCoreFactory
	 * @return singleton of HdvcmCoreFactory
	 */
	public static final synchronized HdvcmCoreFactory instance() {
		try {
			// Created on the first call only. The method is synchronized on the class, so
			// concurrent callers get the same instance.
			if (sTheHdvcmCoreFactory == null) {
				sTheHdvcmCoreFactory = (HdvcmCoreFactory) Class.forName(sFactoryName)
						.newInstance();
			}
		} catch (Exception e) {
			// On failure the error is only logged and null is returned. The field stays null, so
			// the next call tries again.
			Log.e("HdvcmCoreFactory#instance() Cannot instanciate factory [" + sFactoryName + "]");
		}
		return sTheHdvcmCoreFactory;
	}

	/**
	 * Returns instance of HdvcmCore
	 * @param listener : Registered command listener instance (Instance of HdvcmCoreListener)
	 * @param user_agent : User-agent string transmitted in SIP message (Character string)
	 * @param iring : Pass to hdvcm_core library function argment (Character string)
	 * @param rootca : Pass to hdvcm_core library function argment (Character string)
	 * @param bAllocateRtpPort : Pass to hdvcm_core library function argment
	 * @return HdvcmCore instance
	 * @throws HdvcmCoreException
	 */
	public abstract HdvcmCore createHdvcmCore(HdvcmCoreListener listener, String user_agent, 
					String iring, String rootca, boolean bAllocateRtpPort) throws HdvcmCoreException;
	
	/**
	 * Returns instance of HdvcmProxyConfigImpl
	 * @param identity User name of account  string
	 * @param proxy Called SIP server URI string
	 * @param password Password string
	 * @return HdvcmProxyConfig instance
	 * @throws HdvcmCoreException
	 */
	public abstract HdvcmProxyConfig createProxyConfig(String identity, String proxy, String password, boolean localize) throws HdvcmCoreException;

	/**
	 * Returns instance of HdvcmAuthInfoImpl
	 * @param userid Authentication ID Character string
	 * @param passwd Password Character string
	 * @return HdvcmAuthInfo Class instance
	 * @throws HdvcmCoreException 
	 */
	public abstract HdvcmAuthInfo createAuthInfo(String userid, String passwd) throws HdvcmCoreException;

}
