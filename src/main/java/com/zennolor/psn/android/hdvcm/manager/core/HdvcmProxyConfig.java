package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * Class for proxy information
 */
public interface HdvcmProxyConfig {
	
	/**
	 * Set registration information to proxy config
	 * @param enable : Enable registration ( true = enabled )
	 */
	public void enableRegister(boolean enable);
	
	/**
	 * Start editing of the proxy config information
	 */
	public void edit();
	
	/**
	 * Finish editing of the proxy config information
	 */
	public void done();
	
	/**
	 * Set user information as proxy config
	 * @param identity : User information : Character string
	 */
	public void setIdentity(String identity);
	
	/**
	 * Set called SIP server to proxy config
	 * @param proxy : Set called SIP server : Character string
	 * @throws HdvcmCoreException
	 */
	public void setProxy(String proxy)throws HdvcmCoreException;
	
	/**
	 * Returns enabled user information
	 * @return user information 
	 */
	public String getIdentity();
	
	/**
	 * Returns SIP server registration status
	 * @return Server registration status
	 */
	public boolean isRegistered();

}
