/*
 * Declares the engine-wide contract that the call, address, params and credential wrappers plug
 * into. It covers credentials and proxy configurations; placing, accepting, updating and ending
 * calls; and video, port, transport, encryption, STUN and network settings. Its nested enums
 * translate integer codes to constants. Each fromInt scans values() and throws
 * IllegalArgumentException for a code that no constant carries. The enums that have toInt turn a
 * constant back into its code.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

import java.util.List;

public interface HdvcmCore {

    /**
     * The shown implementation of HdvcmAuthInfo checks the user name and the native allocation in
     * its own constructor, so a bad credential fails there, before it reaches this method.
     */
    public void addAuthInfo(final HdvcmAuthInfo authInfo) throws HdvcmCoreException;

    /**
     * Starts a call to the given address using the given call parameters.
     */
    public HdvcmCall inviteAddressWithParams(final HdvcmAddress url, final HdvcmCallParams params) throws HdvcmCoreException;

    public void acceptCall(HdvcmCall call);

    /**
     * Will prepare a variant of CallParams which is Hdvcm-friendly. The
     * resulting object can later be modified at will by the application before
     * being passed to acceptCall() . Hdvcm holds the ownership of the returned
     * structure.
     */
    public HdvcmCallParams createDefaultCallParameters();

    /**
     * Disable or enable echo cancellation
     *
     * @param value enable(true) or disable(false)
     */
    void enableEchoCancellation(boolean value);

    /**
     * Enables or disables specified payload type.
     */
    public void enablePayloadType(final PayloadType pt, final boolean enabled) throws HdvcmCoreException;

    /**
     * Enable or disable video all together
     *
     * @param enabled to enable video to pass
     * @param forAllCodecs the value of video policy to use for capabilities, once a call is established
     */
    public void enableVideo(final boolean enabled, final boolean forAllCodecs);

    public void setVideoPolicy(final boolean implicitlyAllowed, final boolean automaticallyAccepted);

    /**
     * Typed as Object, so the compiler checks nothing about the surface passed in; the same holds
     * for both arguments of setPreviewWindow.
     */
    public void setVideoWindow(final Object hWnd);

    /**
     * Returns payload type matching given MIME and clock rate.
     */
    public PayloadType findPayloadType(final String mime, int clockRate);

    /**
     * Returns address that was last set with call to setLocationName() or
     * NULL if none. Hdvmcm holds the ownership of the returned HdvcmAddress.
     */
    public HdvcmAddress getLocalAddress();

    /* The following method must be called before and after network up/down state change.
      they will close/open RTP prots when they are blocked or not reachable respectively.
      setMtu(mtu) should be called before networkUp()
    */
    /** The network is reachable */
    public void networkUp(String ipAddressOfInterface);

    /** The network is no longer reachable */
    public void networkDown();

    public void iterate();

    public void setDeviceRotation(int value);

    public void setBandwidth(int value);

    public void setLanportAuto(boolean b);

    public void setLocationName(String locationName);

    public void setQos(boolean value);

    public void addProxyConfig(HdvcmProxyConfig proxyCfg) throws HdvcmCoreException;

    public void clearProxyConfigs();

    public HdvcmProxyConfig getDefaultProxyConfig();

    public void setDefaultProxyConfig(HdvcmProxyConfig proxyCfg);

    /**
     * Transport choice for the SIP ports set by addStandardConfig. Code 0 marks an unknown
     * transport and code 3 combines UDP and TCP. Unlike the state enums, it overrides toString
     * with its descriptive text and has toInt to give back the code.
     */
    public enum SipTransport {
        SIP_TRANSPORT_NON(0, "sip transport unKnown"),
        SIP_TRANSPORT_UDP(1, "sip transport is UPD"),
        SIP_TRANSPORT_TCP(2, "sip transport is TCP"),
        Sip_TRANSPORT_UDP_TCP(3, "sip transport is UDP+TCP");

        protected final int mValue;
        private final String mStringValue;

        SipTransport(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        public String toString() {
            return mStringValue;
        }

        public int toInt() {
            return mValue;
        }

        /**
         * fromInt(2) returns SIP_TRANSPORT_TCP, and fromInt(4) or any negative code throws
         * IllegalArgumentException.
         */
        public static SipTransport fromInt(int value) {
            final SipTransport[] sipTrans = SipTransport.values();
            for (SipTransport sipTran : sipTrans) {
                if (sipTran.mValue == value) {
                    return sipTran;
                }
            }
            throw new IllegalArgumentException("PortConfiguration not found [" + value + "]");
        }
    }

    /**
     * Primary and secondary are both SipTransport constants. The port is a plain int, and nothing
     * at this level checks its range.
     */
    public void addStandardConfig(SipTransport primary, final SipTransport secondary, int port, boolean atStartup,
            boolean isServer) throws HdvcmCoreException;

    public void addStandardConfigEx(String portName, int port) throws HdvcmCoreException;

    public void clearStandardConfig();

    public void setStanardLicence(boolean b);

    /**
     * Nested types of an interface are implicitly public and static, so this enum is public
     * despite having no modifier. It names six RTP/RTCP port slots, one pair each for audio, video
     * and sub, which addPortConfigWan and addPortConfigLan fill; each side has its own clear
     * method.
     */
    enum PortConfiguration {
        RTP_PORT_A(0, "rtp audio"),
        RTCP_PORT_A(1, "rtcp audio"),
        RTP_PORT_V(2, "rtp video"),
        RTCP_PORT_V(3, "rtcp video"),
        RTP_PORT_S(4, "rtp_sub"),
        RTCP_PORT_S(5, "rtcp_sub");

        protected final int mValue;
        private final String mStringValue;

        PortConfiguration(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        @Override
        public String toString() {
            return mStringValue;
        }

        public int toInt() {
            return mValue;
        }

        /**
         * fromInt(5) returns RTCP_PORT_S, while 6 or any negative code throws.
         */
        public static PortConfiguration fromInt(int value) {
            final PortConfiguration[] confs = PortConfiguration.values();
            for (PortConfiguration conf : confs) {
                if (conf.mValue == value) {
                    return conf;
                }
            }
            throw new IllegalArgumentException("PortConfiguration not found [" + value + "]");
        }
    }

    public void clearPortConfigWan();

    public void addPortConfigWan(PortConfiguration portConf, int port) throws HdvcmCoreException;

    public void clearPortConfigLan();

    public void addPortConfigLan(PortConfiguration portConf, int port) throws HdvcmCoreException;

    public void setBfcpPortWan(int port);

    public void setBfcpPortLan(int port, boolean autoLference);

    public void setBfcp(boolean enable);

    /**
     * HdvcmCallParamsImpl.getMediaEncryption reads this back for each call through fromInt, so any
     * engine code other than 0 or 1 makes that getter throw.
     */
    enum MediaEncryption {
        NONE(0, "None"),
        SRTP(1, "SRTP");

        protected final int mValue;

        /**
         * Public and mutable on an enum constant. Each constant is one shared instance, so a key
         * set here is seen by every holder of NONE or SRTP. The key is not part of the integer
         * code that fromInt matches.
         */
        public String key;

        private final String mStringValue;

        MediaEncryption(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        @Override
        public String toString() {
            return mStringValue;
        }

        public static MediaEncryption fromInt(int value) {
            final MediaEncryption[] encTypes = MediaEncryption.values();
            for (MediaEncryption encType : encTypes) {
                if (encType.mValue == value) {
                    return encType;
                }
            }
            throw new IllegalArgumentException("MediaEncryption not found [" + value + "]");
        }
    }

    public void setMediaEncryption(MediaEncryption encType);

   public abstract void addStunServer(String stunServerAddr, int iceType, int stunType, String btAddr)
         throws HdvcmCoreException;

    /**
     * Account registration progress coded 0 to 4. It has toString, which returns the descriptive
     * text, and toInt, which returns the code.
     */
    public enum RegistrationState {
        REGISTRATION_NONE(0, "RegistrationNone"),
        REGISTRATION_PROGRESS(1, "RegistrationProgress"),
        REGISTRATION_OK(2, "RegistrationOk"),
        REGISTRATION_CLEARED(3, "RegistrationCleared"),
        REGISTRATION_FAILED(4, "RegistrationFailed");

        private final int mValue;
        private final String mStringValue;

        RegistrationState(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        /**
         * fromInt(2) returns REGISTRATION_OK, and any code outside 0 to 4 throws.
         */
        public static RegistrationState fromInt(int value) {
            final RegistrationState[] states = RegistrationState.values();
            for (RegistrationState state : states) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("state not found [" + value + "]");
        }

        @Override
        public String toString() {
            return mStringValue;
        }

        public int toInt() {
            return mValue;
        }
    }

    /**
     * NAT traversal outcome read back after checkNatState. NA carries -1, so it is the only
     * constant with a negative code.
     */
    public enum NatState {
        TRAVERSAL_OK(0, "TraversalOk"),
        TRAVERSAL_FAILURE(1, "TraversalFailure"),
        TRAVERSAL_RESTRICTED(2, "TraversalRestricted"),
        NA(-1, "NA");

        private final int mValue;
        private final String mStringValue;

        NatState(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        @Override
        public String toString() {
            return mStringValue;
        }

        /**
         * fromInt(-1) returns NA and fromInt(1) returns TRAVERSAL_FAILURE; codes below -1 or above
         * 2 throw. This enum has no toInt.
         */
        public static NatState fromInt(int value) {
            final NatState[] states = NatState.values();
            for (NatState state : states) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("state not found [" + value + "]");
        }

    }

    public void clearStunServer();

    public void checkNatState();

    public void sipPause(boolean value);

    public void systemBusy(boolean value);

    public void setMtu(int value) throws HdvcmCoreException;

    public void clearAuthInfos();

    public boolean isInComingInvitePending();

    public boolean isIncall();

    public boolean isMyself(String value);

   public abstract int updateCall(HdvcmCall call, HdvcmCallParams params);

   public abstract void muteMic(boolean muted);

   /**
    * Takes a double; HdvcmBuild.getMicVolume returns a double of either 10 or 1.
    */
   public abstract void setMicVolume(double volume);

   public abstract void terminateCall(HdvcmCall call);

   public VideoSize getDownloadVideoSize();

   public VideoSize getDownloadVideoSizeSub();

   public VideoSize getUploadVideoSize();

   public boolean isMicMuted();

   public int getCallsNb();

   public void setPreviewWindow(Object surface, Object surface2);

   public void setUserStatus(UserStatus userStatus);

   public HdvcmCall getCurrentCall();

   public abstract void destroy();

   public HdvcmAddress interpretUrl(String location) throws HdvcmCoreException;

   public void setVideoDevice(int value);

   public void setMaxCalls(int value);

   public int getMaxCalls();

   public void setDualStream(boolean value);

   public int getVideoDevice();

   public void setHD720p(boolean value);

   public boolean getSubStream();

   /**
    * Raw List, so callers get Object elements and must cast them; no element type is declared.
    */
   public List getCalls();

    /**
     * terminates all calls
     */
    public abstract void terminateAllCalls();

}
