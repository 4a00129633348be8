package com.zennolor.psn.android.hdvcm.manager.core;

import android.text.TextUtils;

/**
 * Class for proxy information
 */
public final class HdvcmProxyConfigImpl implements HdvcmProxyConfig {
	/**
	 * Native handle of the proxy config. ownPtr tells whether this wrapper created it and must
	 * delete it.
	 */
	protected final long nativePtr;
	private boolean ownPtr = false;
	
	/** Consructor
	 * @param ptr Pointer of proxy config
	 */
	protected HdvcmProxyConfigImpl(long ptr) {
		// Non-owning wrapper: the handle belongs to the native core and is never deleted here.
		nativePtr = ptr;
		ownPtr = false;
	}
	
	/** Consructor
	 * @param identity User name of account : Character string
	 * @param proxy Called SIP server URI : Character string
	 * @param password Password : Character string (not used)
	 * @param localize Enable registration
	 */
	protected HdvcmProxyConfigImpl(String identity, String proxy, String password, boolean localize)  throws HdvcmCoreException  {
		// The handle is created before the setters, which all use it. ownPtr is set last, so only
		// a fully built config is marked as owned.
		nativePtr=newHdvcmProxyConfig();
		setIdentity(identity);
		setProxy(proxy);
		enableRegister(localize);
		ownPtr = true;
	}
	
	/**
	 * Finalize function
	 */
	protected void finalize() throws Throwable {
		// Deletes only a handle this wrapper created, then lets the superclass finalize.
		if (ownPtr) delete (nativePtr);
		super.finalize();
	}
	
	/**
	 * Set registration information to proxy config
	 * @param enable : Enable registration ( true = enabled )
	 */
	public void enableRegister(boolean enable) {
		enableRegister(nativePtr, enable);
	}
	
	/**
	 * Start editing of the proxy config information
	 */
	public void edit() {
		edit(nativePtr);
	}
	
	/**
	 * Finish editing of the proxy config information
	 */
	public void done() {
		done(nativePtr);
	}
	
	/**
	 * Set user information as proxy config
	 * @param identity : User information : Character string
	 */
	public void setIdentity(String identity) {
		setIdentity(nativePtr, identity);
	}
	
	/**
	 * Set called SIP server to proxy config
	 * @param proxy : Set called SIP server : Character string
	 * @throws HdvcmCoreException
	 */
	public void setProxy(String proxy) throws HdvcmCoreException {
		// Null, empty, or anything starting with "sip::" (for example "sip::host") is rejected
		// before reaching native code. A nonzero native result throws with the same message.
		boolean fatal=TextUtils.isEmpty(proxy)||proxy.startsWith("sip::");
		if (fatal)
			throw new HdvcmCoreException("bad proxy config: address [" + proxy + "]");
		if (setProxy(nativePtr, proxy) != 0)
			throw new HdvcmCoreException("bad proxy config: address [" + proxy + "]");
	}
	
	/**
	 * Returns enabled user information
	 * @return user information 
	 */
	public String getIdentity() {
		return getIdentity(nativePtr);
	}
	
	/**
	 * Returns SIP server registration status
	 * @return Server registration status
	 */
	public boolean isRegistered() {
		return isRegistered(nativePtr);
	}

	private native void delete(long ptr);
	private native long newHdvcmProxyConfig();
	private native void setIdentity(long ptr, String identity);
	private native int setProxy(long ptr, String proxy);
	private native void edit(long ptr);
	private native void done(long ptr);
	private native String getIdentity(long ptr);
	private native void enableRegister(long ptr, boolean enable);
	private native boolean isRegistered(long ptr);
}
