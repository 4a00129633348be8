package com.zennolor.psn.android.hdvcm.manager.core;

import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Routing factory for the core library of Hdvcm Android Java wrapper
 */
public final class HdvcmCoreFactoryImpl extends HdvcmCoreFactory {

	/**
	 * Set after every library has been attempted, whether or not each load succeeded. From then on
	 * loadLibrary does nothing, so a failed load is never retried.
	 */
	private static Boolean sLoadLibrary = false;	// Load library status flag
	
	/**
	 * Loading optional library function. 
	 * @param libraryName name of loading library (Character string)
	 */
	private static void loadOptionalLibrary(String libraryName) {
		// Throwable is caught so that an UnsatisfiedLinkError from a missing library is only
		// logged. The caller is not told whether loading worked.
		try {
			System.loadLibrary(libraryName);
			Log.w("HdvcmCoreFactoryImpl#loadOptionalLibrary() load optional library lib" + libraryName + ".so");
		} catch (Throwable e) {
			Log.e("HdvcmCoreFactoryImpl#loadOptionalLibrary() Unable to load optional library lib" + libraryName + ".so");
		}
	}
	
	/**
	 * Library load execution function. 
	 * Loads the dependent libraries first and libhdvcm_core.so last.
	 * A load error of any library is logged and ignored.
	 */
	private void loadLibrary() {
		// hdvcm_core stays last so the libraries it depends on are already loaded. A new
		// dependency goes above it.
		if (!sLoadLibrary) {
			loadOptionalLibrary("pstreamer");	// media streamer library
			loadOptionalLibrary("mediacont");	// media controller library
			loadOptionalLibrary("port"); 		// port controller library 
			loadOptionalLibrary("sip");			// SIP controller library
			loadOptionalLibrary("signaling");	// Signaling control library
			loadOptionalLibrary("sigtest");		// Signaling test library 
			loadOptionalLibrary("sipua");		// SIP UA control library
			loadOptionalLibrary("stun");		// STUN library
			loadOptionalLibrary("sessioncont");	// Session controller library
			loadOptionalLibrary("hdvcm_core");	// HDVCM core library 
			sLoadLibrary = true;
		}
	}
	
	/**
	 * Returns HdvcmAuthInfo instance
	 * @param userid Authentication ID (Character string)
	 * @param passwd Password (Character string)
	 */
	@Override
	public HdvcmAuthInfo createAuthInfo(String userid, String passwd) throws HdvcmCoreException {
		return new HdvcmAuthInfoImpl(userid, passwd);
	}

	/**
	 * Returns HdvcmCore instance
	 * @param listener : Command listner instance(Instance of HdvcmCoreListener)
	 * @param user_agent : User-agent string transmitted in SIP message (Character string)
	 * @param userdata_path : Pass to hdvcm_coreEx library function argment (Character string)
	 * @param rootca_path : Pass to hdvcm_coreEx library function argment (Character string)
	 * @param bAllocateRtpPort : Pass to hdvcm_coreEx library function argment
	 */
	@Override
	public HdvcmCore createHdvcmCore(HdvcmCoreListener listener,   
			String user_agent, String userdata_path, String rootca_path, boolean bAllocateRtpPort) {
		// Must run before HdvcmCoreImpl is built, because its constructor calls the native
		// newHdvcmCore.
		loadLibrary();
		return new HdvcmCoreImpl(listener, user_agent, userdata_path, rootca_path, bAllocateRtpPort);
	}

	/**
	 * Returns HdvcmProxyConfig instance
	 * @param uri SIP URI of registered user : Character string
	 * @param prox URI of registered SIP proxy server : Character string
	 * @param passwd Password : Character string
	 * @param phone_localize Enable registration
	 */
	@Override
	public HdvcmProxyConfig createProxyConfig(String uri, String prox, String passwd, boolean phone_localize)
			throws HdvcmCoreException {
		// The constructor calls native code but loads no library itself. The libraries must
		// already be loaded, for example by an earlier createHdvcmCore.
		return new HdvcmProxyConfigImpl(uri, prox, passwd, phone_localize);
	}
}
