package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * Callback interface for HdvcmCore
 */
public interface HdvcmCoreListener {

	/**
	 * Callback for call state changes
	 * @param cr : HdvcmCore instance
	 * @param call : HdvcmCall instance
	 * @param cstate : Status changes from HdvcmCall.State class 
	 * @param message : Error code, etc.
	 */
	public void callState(HdvcmCore cr, HdvcmCall call, HdvcmCall.State cstate, int message);

	/**
	 * Callback for SIP state changes
	 * @param cr : HdvcmCore instance
	 * @param cfg : proxy info
	 * @param cstate : Status changes from registrationState class
	 * @param message : Error code, etc.
	 */
	public void registrationState(HdvcmCore cr,  HdvcmProxyConfig cfg, HdvcmCore.RegistrationState cstate, int message);

	/**
	 * Callback for mediastream state changes
	 * @param call : HdvcmCall instance
	 * @param mstate : Status changes from HdvcmCall.MediastreamState
	 */
	public void mediastreamState(HdvcmCall call, HdvcmCall.MediastreamState mstate);

	/**
	 * Callback for display changes
	 * @param cr : HdvcmCore instance
	 * @param message : Error code, etc.
	 */
	public void displayStatus(HdvcmCore cr, int message);

	/**
	 * Callback for NAT Type notification
	 * @param cr : HdvcmCore instance
	 * @param type : NAT Type of from HdvcmCore.NatState class
	 */
	public void natState(HdvcmCore cr, HdvcmCore.NatState type);
}
