package com.zennolor.psn.android.hdvcm.manager.core;

import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hdvcm call control class
 * Being control management class for SIP connection
 */
public final class HdvcmCoreImpl implements HdvcmCore {

	/**
	 * Holding the listener here keeps it reachable from Java for as long as this core is
	 * reachable.
	 */
	private final HdvcmCoreListener mListener;
	/**
	 * Handle to the native core. 0 means not created or already destroyed.
	 */
	private long nativePtr = 0;

	/** Consructor
	 * @param listener : Command listner instance(Instance of HdvcmCoreListener)
	 * @param user_agent : User-agent string transmitted in SIP message (Character string)
	 * @param userdata_path : Pass to hdvcm_coreEx library function argment (Character string)
	 * @param rootca_path : Pass to hdvcm_coreEx library function argment (Character string)
	 * @param bAllocateRtpPort : Pass to hdvcm_coreEx library function argment
	 */
	protected HdvcmCoreImpl(HdvcmCoreListener listener, String user_agent, String userdata_path, String rootca_path, boolean bAllocateRtpPort) {
		mListener = listener;
		// If the native call returns 0, the object starts out in the destroyed state and guarded
		// methods throw.
		nativePtr = newHdvcmCore(listener, user_agent, userdata_path, rootca_path, bAllocateRtpPort);
	}

	/**
	 * Destructor
	 * 
	 */
	public synchronized void destroy() {
		// Calling destroy a second time throws RuntimeException instead of deleting the same
		// handle twice.
		isValid();
		delete(nativePtr);
		// Reset so later guarded calls throw and iterate becomes a no-op instead of using a
		// deleted handle.
		nativePtr = 0;
	}

	/**
	 * Iterate Core library 
	 * 
	 */
	public synchronized void iterate() {
		// Unlike most methods this does not throw after destroy; it just does nothing once the
		// handle is 0.
		if (nativePtr != 0) {
			iterate(nativePtr);
		}
	}

	/**
	 * Guard used by most public methods. It throws an unchecked RuntimeException, not
	 * HdvcmCoreException.
	 */
	private void isValid() {
		if (nativePtr == 0) {
			throw new RuntimeException("object already destroyed");
		}
	}

	/**
	 * Set HDVCM default proxy config
	 * @param proxyCfg : HdvcmProxyConfig class instance
	 * 
	 */
	public synchronized void setDefaultProxyConfig(HdvcmProxyConfig proxyCfg) {
		isValid();
		// Only HdvcmProxyConfigImpl is accepted: any other implementation causes a
		// ClassCastException, and null causes a NullPointerException.
		setDefaultProxyConfig(nativePtr, ((HdvcmProxyConfigImpl) proxyCfg).nativePtr);
	}
	/**
	 * Returns HDVCM default proxy config
	 * @return : HdvcmProxyConfigImpl class instance
	 *
	 */
	public synchronized HdvcmProxyConfig getDefaultProxyConfig() {
		isValid();
		long ptr = getDefaultProxyConfig(nativePtr);
		if (0 != ptr) {
			// Wrapped with the non-owning constructor, so collecting the returned object never
			// deletes the core's config.
			return new HdvcmProxyConfigImpl(ptr);
		} else {
			return null;
		}
	}

	/**
	 * Add authinfo to HdvcmCore 
	 * @param authInfo : HdvcmAuthInfo class instance
	 * @throws HdvcmCoreException
	 */
	public synchronized void addAuthInfo(HdvcmAuthInfo authInfo) throws HdvcmCoreException {
		isValid();
		// Any nonzero native result counts as failure.
		if (addAuthInfo(nativePtr, ((HdvcmAuthInfoImpl)authInfo).nativePtr) != 0) 
			throw new HdvcmCoreException("bad auth info");
	}

	/**
	 * Clear authinfo list from HdvcmCore 
	 * 
	 */
	public synchronized void clearAuthInfos() {
		isValid();
		clearAuthInfos(nativePtr);
	}

	/**
	 * Add proxy config to HdvcmCore 
	 * @param proxyCfg : HdvcmProxyConfig class instance
	 * @throws HdvcmCoreException
	 */
	public synchronized void addProxyConfig(HdvcmProxyConfig proxyCfg) throws HdvcmCoreException {
		isValid();
		// The native call receives both the Java wrapper and its handle.
		if (addProxyConfig(proxyCfg, nativePtr, ((HdvcmProxyConfigImpl)proxyCfg).nativePtr) != 0) 
			throw new HdvcmCoreException("bad proxy config");
	}

	/**
	 * Clear proxy config list from HdvcmCore 
	 * 
	 */
	public synchronized void clearProxyConfigs() {
		isValid();
		clearProxyConfigs(nativePtr);
	}

	/**
	 * Terminate call by HdvcmCore
	 * @param call : HdvcmCall class instance
	 * 
	 */
	public synchronized void terminateCall(HdvcmCall call) {
		isValid();
		// A null call is ignored rather than rejected.
		if (call != null) {
			terminateCall(nativePtr, ((HdvcmCallImpl) call).nativePtr);
		}
	}

	/**
	 * Check incall if there is a call in progress 
	 * @return : boolean value ( true:incall ) 
	 */
	public synchronized boolean isIncall() {
		isValid();
		return isInCall(nativePtr);
	}


	/**
	 * Check if there is incoming pending call 
	 * @return : boolean value ( true:incoming pending exist ) 
	 */
	public synchronized boolean isInComingInvitePending() {
		isValid();
		return isInComingInvitePending(nativePtr);
	}

	/**
	 * Accept the incoming call 
	 * @param call : HdvcmCall class instance
	 */
	public synchronized void acceptCall(HdvcmCall call) {
		isValid();
		acceptCall(nativePtr, ((HdvcmCallImpl) call).nativePtr);
	}

	/**
	 * Mute the microphone 
	 * @param value : boolean value ( true:mute microphone ) 
	 */
	public synchronized void muteMic(boolean value) {
		muteMic(nativePtr, value);
	}

	/**
	 * Check if microphone mute have been set 
	 * @return : boolean value ( true:mic mute set ) 
	 */
	public synchronized boolean isMicMuted() {
		return isMicMuted(nativePtr);
	}

	/**
	 * Analyze URL 
	 * @param url : SIP URI : Character string
	 * @return : Returns HdvcmAddress instance
	 * @throws HdvcmCoreException
	 */
	public synchronized HdvcmAddress interpretUrl(String url) throws HdvcmCoreException {
		long ptr = interpretUrl(nativePtr, url);
		// 0 means the URL could not be interpreted. The exception message includes the input text.
		if (0 == ptr) {
			throw new HdvcmCoreException("Cannot interpret [" + url + "]");
		}
		return new HdvcmAddressImpl(ptr, true);
	}

	/**
	 * Find PayloadType from the registered audio/video payload
	 * @param mime_type mime_type to search
	 * @param sampling_rate Sampling rate to search
	 * @return PayloadType instance ( null for not found )
	 */
	public synchronized PayloadType findPayloadType(String mime_type, int sampling_rate) {
		isValid();
		long ptr = findPayloadType(nativePtr, mime_type, sampling_rate);
		// No match is reported as null, not as an exception.
		if (0 == ptr) {
			return null;
		}
		return new PayloadTypeImpl(ptr);
	}

	/**
	 * Set whether or not to use specified payload
	 * @param payload PayloadType instance
	 * @param enabled Whether or not to use  ( true : use payload )
	 * @throws HdvcmCoreException
	 */
	public synchronized void enablePayloadType(PayloadType payload, boolean enabled)
	throws HdvcmCoreException {
		isValid();
		// Any nonzero native result counts as failure.
		if (enablePayloadType(nativePtr, ((PayloadTypeImpl) payload).nativePtr, enabled) != 0) {
			throw new HdvcmCoreException("cannot enable payload type [" + payload + "]");
		}
	}

	/**
	 * Enable echo cancellation
	 * @param enable : boolean  (true : enable echo cancellation) 
	 */
	public synchronized void enableEchoCancellation(boolean enable) {
		isValid();
		enableEchoCancellation(nativePtr, enable);
	}

	/**
	 * Returns currently being called call 
	 * @return : HdvcmCall class instance
	 */
	public synchronized HdvcmCall getCurrentCall() {
		isValid();
		// The native side returns the Java call object directly, so only a cast is needed.
		return (HdvcmCall) getCurrentCall(nativePtr);
	}

	/**
	 * Set the output window for the local image that is being sent (ViewFinder window for CaptuerCanvas) 
	 * @param w : Preview window 
	 * @param dummy_ui : Dummy window 
	 */
	public synchronized void setPreviewWindow(Object w, Object dummy_ui) {
		Log.d("dbglog: HdvcmCoreImpl setPreviewWindow() previewWindow=" + w + " dummyWindow=" + dummy_ui);
		setPreviewWindowId(nativePtr, w, dummy_ui);
	}

	/**
	 * Set the video window 
	 * @param w : Video window 
	 */
	public synchronized void setVideoWindow(Object w) {
		Log.d("dbglog: HdvcmCoreImpl setVideoWindow() videoWindow=" + w);
		setVideoWindowId(nativePtr, w);
	}

	/**
	 * Set the device rotation angle 
	 * @param rotation : Device rotation angle 
	 */
	public synchronized void setDeviceRotation(int rotation) {
		Log.d("dbglog: HdvcmCoreImpl setDeviceRotation() rotation=" + rotation);
		setDeviceRotation(nativePtr, rotation);
	}

	/**
	 * Set the Video settings
	 * @param send_enable Enable send 
	 * @param recv_enable Enable receive 
	 */
	public synchronized void enableVideo(boolean send_enable, boolean recv_enable) {
		Log.d("dbglog: HdvcmCoreImpl enableVideo() vcapEnabled=" + send_enable + " displayEnabled=" + recv_enable);
		enableVideo(nativePtr, send_enable, recv_enable);
	}

	/**
	 * Create parameters to call 
	 * @return : HdvcmCallParams class instance
	 */
	public synchronized HdvcmCallParams createDefaultCallParameters() {
		return new HdvcmCallParamsImpl(createDefaultCallParams(nativePtr));
	}

	/**
	 * Invite with parameters 
	 * @param address : HdvcmAddress class instance
	 * @param params : HdvcmCallParams class instance
	 * @return HdvcmCall class instance 
	 */
	public synchronized HdvcmCall inviteAddressWithParams(HdvcmAddress address,
			HdvcmCallParams params) throws HdvcmCoreException {
		long nativeAddr = ((HdvcmAddressImpl) address).nativePtr;
		long nativeParams = ((HdvcmCallParamsImpl)params).nativePtr;
		HdvcmCall call = (HdvcmCall) inviteAddressWithParams(nativePtr, nativeAddr, nativeParams);
		// The native side returns null when the invite fails, and that is turned into an
		// exception.
		if (call == null) {
			throw new HdvcmCoreException("Unable to invite with params " + address.toString());
		}
		return call;
	}

	/**
	 * Update call 
	 * @param call : HdvcmCall class instance
	 * @param params : HdvcmCallParams class instance
	 */
	public synchronized int updateCall(HdvcmCall call, HdvcmCallParams params) {
		Log.d("dbglog: HdvcmCoreImpl updateCall()");
		long nativeCall = ((HdvcmCallImpl)call).nativePtr;
		// Null params are passed to the native side as handle 0.
		long nativeParams = params!=null ? ((HdvcmCallParamsImpl)params).nativePtr : 0;
		return updateCall(nativePtr, nativeCall, nativeParams);
	}

	/**
	 * Set Video device 
	 * @param video_device_id : Video device id 
	 */
	public synchronized void setVideoDevice(int video_device_id) {
		Log.d("dbglog: HdvcmCoreImpl setVideoDevice() id=" + video_device_id);
		Log.i("Setting camera id :", video_device_id);
		// A nonzero result is only logged, and the method returns normally.
		if (setVideoDevice(nativePtr, video_device_id)!=0)
		{
			Log.e("HdvcmCoreImpl#setVideoDevice() Failed to set video device to id:", video_device_id);
		}
	}

	/**
	 * Get Video device 
	 * @return : Video device id 
	 */
	public synchronized int getVideoDevice() {
		return getVideoDevice(nativePtr);
	}

	/**
	 * Get number of currently connected sessions 
	 * @return : number of sessions
	 */
	public synchronized int getCallsNb() {
		return getCallsNb(nativePtr);
	}

	/**
	 * Terminate all call 
	 * 
	 */
	public synchronized void terminateAllCalls() {
		terminateAllCalls(nativePtr);
	}

	/**
	 * Get list of connected calls 
	 * @return : list of connected calls
	 */
	public synchronized List getCalls() {
		// The count is read once and then getCall is asked for indices 0 to nb-1. For example,
		// nb=2 fetches index 0 and index 1, and nb=0 returns an empty list.
		int nb=getCallsNb(nativePtr);
		List /* HdvcmCall */ list = new ArrayList /* HdvcmCall */ (nb);
		for (int idx=0; idx<nb; idx++)
			list.add((HdvcmCall)getCall(nativePtr, idx));
		return list;
	}

	/**
	 * Set media encryption 
	 * @param menc : media encryption parameter
	 */
	public synchronized void setMediaEncryption(MediaEncryption menc) {
		// The native side receives the encryption mode's numeric value together with its key.
		setMediaEncryption(nativePtr, menc.mValue, menc.key);
	}

	/**
	 * Set location name 
	 * @param location_name : location name 
	 */
	public synchronized void setLocationName(String location_name) {
		setLocationName(nativePtr, location_name);
	}

	/**
	 * Get maximum connection number 
	 * @return : maximum connection number 
	 */
	public synchronized int getMaxCalls() {
		return getMaxCalls(nativePtr);
	}

	/**
	 * See if the argument is self 
	 * @param uri : identity 
	 * @return : boolean valure. ( true: self ) 
	 */
	public boolean isMyself(String uri) {
		// Goes through the public getter, so it throws after destroy. It returns false when there
		// is no default config.
		HdvcmProxyConfig cfg = getDefaultProxyConfig();
		if (cfg==null)
			return false;
		String identity = cfg.getIdentity();
		// Exact, case-sensitive string comparison: "sip:a@host" does not match "sip:A@host". A
		// null uri throws NullPointerException.
		return uri.equals(identity);
	}

	/**
	 * Set maximum connection number 
	 * @param maxcalls : maximum connection number 
	 */
	public synchronized void setMaxCalls(int maxcalls) {
		setMaxCalls(nativePtr, maxcalls);
	}

	/**
	 * Set video image uploading policy 
	 * @param bUptream : Set the image upload to the other party when calling ( true )
	 * @param bDownstream : Set the image display when calling ( true )
	 */
	public synchronized void setVideoPolicy(boolean bUptream, boolean bDownstream) {
		setVideoPolicy(nativePtr, bUptream, bDownstream);
	}

	/**
	 * Set user status 
	 * @param status : user status 
	 */
	public synchronized void setUserStatus(UserStatus status) {
		setUserStatus(nativePtr, status.mValue);
	}

	/**
	 * Update NAT state 
	 */
	public synchronized void checkNatState() {
		checkNatState(nativePtr);
	}

	/**
	 * Get upload video size 
	 * @return : upload video size 
	 */
	public synchronized VideoSize getUploadVideoSize() {
		int[] vs = getUploadVideoSize(nativePtr);
		// The first two array elements are passed to VideoSize in order.
		return new VideoSize(vs[0],vs[1]); 
	}

	public synchronized VideoSize getDownloadVideoSize() {
		int[] vs = getDownloadVideoSize(nativePtr);
		return new VideoSize(vs[0],vs[1]);
	}

	/**
	 * Set video bandwidth 
	 * @param bandwidth : bandwidth parameter 
	 */
	public synchronized void setBandwidth(int bandwidth) {
		setBandwidth(nativePtr, bandwidth);
	}

	/**
	 * Add stun server to HdvcmCore 
	 * @param serverAddr : stun server address 
	 * @param serverPort : stun server port 
	 * @param protocol : protocol 
	 * @param backendAddr : backend address 
	 * @throws HdvcmCoreException
	 */
	public synchronized void addStunServer(String serverAddr, int serverPort,
			int protocol, String backendAddr) throws HdvcmCoreException {
		// A null or empty address is rejected before the native call. A nonzero native result also
		// throws.
		if(TextUtils.isEmpty(serverAddr))
			throw new HdvcmCoreException("bad stun config: stun server address");
		if(addStunServer(nativePtr, serverAddr, serverPort, protocol, backendAddr) != 0)
			throw new HdvcmCoreException("bad stun config");
	}
	/**
	 * Clear the stun server list 
	 * 
	 */	
	public synchronized void clearStunServer() {
		clearStunServer(nativePtr);
	}
	/**
	 * Adjust the microphone volume level. 
	 * @param level : dB value  
	 */
	public synchronized void setMicVolume(double level){
		setMicVolume(nativePtr, level);
	}
	public synchronized void sipPause(boolean enable){
		sipPause(nativePtr, enable);
	}
	public synchronized void clearPortConfigLan(){
		clearPortConfigLan(nativePtr);
	}
	public synchronized void clearPortConfigWan(){
		clearPortConfigWan(nativePtr);
	}
	public synchronized void addPortConfigLan(PortConfiguration pt, int port) throws HdvcmCoreException{
		// Rejects port 0 and any type whose numeric value lies outside RTP_PORT_A..RTCP_PORT_S.
		// This relies on the numeric order of the PortConfiguration values.
		if(port == 0 
				|| pt.mValue < PortConfiguration.RTP_PORT_A.mValue
				|| pt.mValue > PortConfiguration.RTCP_PORT_S.mValue){
			throw new HdvcmCoreException(" invalid portConfig ptype("+pt.mValue+") = "+port);
		} else {
			addPortConfigLan(nativePtr,pt.mValue,port);
		}
	}
	public synchronized void addPortConfigWan(PortConfiguration pt, int port) throws HdvcmCoreException{
		if(port == 0 
				|| pt.mValue < PortConfiguration.RTP_PORT_A.mValue
				|| pt.mValue > PortConfiguration.RTCP_PORT_S.mValue){
			throw new HdvcmCoreException(" invalid portConfig ptype("+pt.mValue+") = "+port);
		} else {
			addPortConfigWan(nativePtr,pt.mValue,port);
		}
	}
	public synchronized void networkUp(String ipAddress){
		networkUp(nativePtr, ipAddress);
	}
	public synchronized void networkDown(){
		networkDown(nativePtr);
	}
	/**
	 * Clear the standard config 
	 * 
	 */	
	public synchronized void clearStandardConfig() {
		clearStandardConfig(nativePtr);
	}
	public synchronized void addStandardConfig(SipTransport lan, SipTransport wan, int port, boolean enableWan, boolean enableLan) 
		throws HdvcmCoreException{
		// Rejects port 0 or a lan transport whose value is 0.
		if(port == 0 || lan.mValue == 0){
			throw new HdvcmCoreException(" invalid StandardConfige("+lan+") : "+port);
		}
		addStandardConfig(nativePtr,lan.mValue,wan.mValue,port,enableWan,enableLan);
	}
	public synchronized void addStandardConfigEx(String transportStr, int port) 
	throws HdvcmCoreException{
// Only port 0 is rejected here.
if(port == 0){
	throw new HdvcmCoreException(" invalid addStandardConfigEx("+transportStr+") : "+port);
}
	addStandardConfigEx(nativePtr,transportStr,port);
}
	/**
	 * Set MTU size audio/video 
	 * @param mtu : MTU size 
	 */
	public synchronized void setMtu(int mtu) throws HdvcmCoreException {
		// Accepted range is 385 to 1499 inclusive; 384 and 1500 themselves throw.
		if (mtu <= 384 || mtu >= 1500)
			throw new HdvcmCoreException(" invalid setMtu("+mtu+")");
		setMtu(nativePtr, mtu);
	}
	public synchronized void setHD720p(boolean enable){
		setHD720p(nativePtr, enable);
	}
	public synchronized HdvcmAddress getLocalAddress(){
		long ptr =getLocalAddress(nativePtr);
		// A 0 handle is reported as null.
		if (0!=ptr) {
			return new HdvcmAddressImpl(ptr);
		} else {
			return null;
		}
	}
	public synchronized void systemBusy(boolean enable){
		systemBusy(nativePtr, enable);
	}
	public synchronized void setQos(boolean enable){
		setQos(nativePtr, enable);
	}
	public synchronized void setLanportAuto(boolean enable){
		setLanportAuto(nativePtr, enable);
	}
	public synchronized boolean getSubStream(){
		return get_subStream(nativePtr);
	}
	public synchronized void setBfcp(boolean enable){
		setBfcp(nativePtr, enable);
	}
	public synchronized void setDualStream(boolean enable) {
		// Backed by the native setDualDecode.
		setDualDecode(nativePtr, enable);
	}
	public synchronized void setBfcpPortLan(int port, boolean enable){
		setBfcpportLan(nativePtr, port, enable);
	}
	public synchronized void setBfcpPortWan(int port) {
		setBfcpportWan(nativePtr, port);
	}
	public synchronized void setStanardLicence(boolean enable) {
		setStandardLicence(nativePtr, enable);
	}
	public synchronized VideoSize getDownloadVideoSizeSub() {
		int[] vs = getDownloadVideoSizeSub(nativePtr);
		return new VideoSize(vs[0],vs[1]);
	}

	/**
	 * Native entry points. Each takes the core handle first. JNI binds them by method name and
	 * parameter types, so renaming one or changing its parameters breaks the link to the library.
	 */
	private native void acceptCall(long nativePtr, long call);

	private native void clearAuthInfos(long nativePtr);

	private native int addAuthInfo(long nativePtr, long authInfo);

	private native void clearProxyConfigs(long nativePtr);

	/**
	 * The first argument is the Java config object, and the last is that config's native handle.
	 */
	private native int addProxyConfig(HdvcmProxyConfig proxyCfg, long nativePtr,
			long nativePtr2);

	private native void terminateCall(long nativePtr, long call);

	private native boolean isInCall(long nativePtr);

	private native boolean isInComingInvitePending(long nativePtr);

	private native void delete(long nativePtr);

	private native long newHdvcmCore(HdvcmCoreListener listener,  
			String user_agent, String userdata_path, String rootca_path, boolean bAllocateRtpPort);

	private native long getDefaultProxyConfig(long nativePtr);

	private native void setDefaultProxyConfig(long nativePtr, long proxyCfg);

	private native void iterate(long nativePtr);

	private native void muteMic(long nativePtr, boolean value);

	private native boolean isMicMuted(long nativePtr);

	private native long interpretUrl(long nativePtr, String url);

	private native long findPayloadType(long nativePtr, String mime_type,
			int sampling_rate);

	private native int enablePayloadType(long nativePtr, long payload,
			boolean enabled);

	private native Object getCurrentCall(long nativePtr);

	private native void setPreviewWindowId(long nativePtr, Object w, Object dummy_ui);

	private native Object inviteAddressWithParams(long nativePtr, long nativeAddr,
												  long nativeParams);

	private native int updateCall(long nativePtr, long nativeCall, long nativeParams);

	private native int setVideoDevice(long nativePtr, int videoDeviceId);

	private native int getVideoDevice(long nativePtr);

	private native void enableVideo(long nativePtr, boolean vcapEnabled,
			boolean displayEnabled);

	private native long createDefaultCallParams(long nativePtr);

	private native void setVideoWindowId(long nativePtr, Object w);

	private native void setDeviceRotation(long nativePtr, int rotation);

	private native int getCallsNb(long nativePtr);

	private native Object getCall(long nativePtr, int i);

	private native void setMediaEncryption(long nativePtr, int mvalue, String key);

	private native void setLocationName(long nativePtr, String location_name);

	private native void enableEchoCancellation(long nativePtr, boolean enable);

	private native int getMaxCalls(long nativePtr);

	private native void terminateAllCalls(long nativePtr);

	private native void setMaxCalls(long nativePtr, int maxcalls);

	private native void setVideoPolicy(long nativePtr, boolean bUptream,
			boolean bDownstream);

	private native void setUserStatus(long nativePtr, int mvalue);

	private native void checkNatState(long nativePtr);

	private native int[] getUploadVideoSize(long nativePtr);

	private native int[] getDownloadVideoSize(long nativePtr);

	private native void setBandwidth(long nativePtr, int bandwidth);

	private native int addStunServer(long nativePtr, String serverAddr,
			int serverPort, int protocol, String backendAddr);

	private native void clearStunServer(long nativePtr);

	private native void setMicVolume(long nativePtr, double level); 

	private native void sipPause(long nativePtr, boolean enable);

	private native void clearPortConfigLan(long nativePtr);

	private native void clearPortConfigWan(long nativePtr);

	private native void addPortConfigLan(long nativePtr, int mpc, int port);

	private native void addPortConfigWan(long nativePtr, int mpc, int port);

	private native void networkUp(long nativePtr, String ipAddress);

	private native void networkDown(long nativePtr);

	private native void clearStandardConfig(long nativePtr);

	private native void addStandardConfig(long nativePtr, int lan, int wan, int port, boolean enableWan, boolean enableLan);

	private native void addStandardConfigEx(long nativePtr, String transportStr, int port);

	private native void setMtu(long nativePtr, int mtu) ;

	private native void setHD720p(long nativePtr, boolean enable) ;

	private native long getLocalAddress(long nativePtr) ;

	private native void systemBusy(long nativePtr, boolean en) ;

	private native void setQos(long nativePtr, boolean en) ;

	private native void setLanportAuto(long nativePtr, boolean en) ;

	private native boolean get_subStream(long nativePtr) ;

	private native void setBfcp(long nativePtr, boolean en) ;

	private native void setDualDecode(long nativePtr, boolean en) ;
	private native void setBfcpportLan(long nativePtr, int port, boolean enable) ;
	
	private native void setBfcpportWan(long nativePtr, int port) ;

	private native void setStandardLicence(long nativePtr, boolean en) ;
	
	private native int[] getDownloadVideoSizeSub(long nativePtr) ;
}
