package com.zennolor.psn.android.hdvcm.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmBuild;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;

import java.text.DateFormat;
import java.text.ParseException;

/**
 * Application subclass used as a process-wide singleton over the default SharedPreferences. Every
 * read and write goes through mCommonAndKeyManagder.selectPreferenceKey, so the same resource id
 * can map to a different stored key depending on the selected preference type and connection mode.
 */
public final class HdvcmPreferenceManager extends Application {

    /**
     * The hier class is class HdvcmRTPPortInfo. <br>
     */
    public final class HdvcmRTPPortInfo {
        /** RTP Audio */
        public String audioRTPPort;

        /** RTCP Audio */
        public String audioRTCPPort;

        /** RTP Video */
        public String videoRTPPort;

        /** RTCP Video */
        public String videoRTCPPort;

        /** RTP subVideo */
        public String subVideoRTPPort;

        /** RTCP subVideo */
        public String subVideoRTCPPort;

        /** SIP SipPortNumber */
        public String sipPortNumber;

        /**
         * Contstructor Create new instance.
         */
        protected HdvcmRTPPortInfo() {
            audioRTPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            audioRTCPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            videoRTPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            videoRTCPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            subVideoRTPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            subVideoRTCPPort = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
            sipPortNumber = HdvcmPreferenceManager.DEFAULT_PORT_NUMBER;
        }

        /**
         * Contstructor Create new instance.
         *
         * @param audioRTPPort
         *            RTP Audio
         * @param audioRTCPPort
         *            RTCP Audio
         * @param videoRTPPort
         *            RTP Video
         * @param videoRTCPPort
         *            RTCP Video
         * @param subVideoRTPPort
         *            RTP subVideo
         * @param subVideoRTCPPort
         *            RTCP subVideo
         *
         */
        protected HdvcmRTPPortInfo(String audioRTPPort,
                                   String audioRTCPPort,
                                   String videoRTPPort,
                                   String videoRTCPPort,
                                   String subVideoRTPPort,
                                   String subVideoRTCPPort) {
            this.audioRTPPort = audioRTPPort;
            this.audioRTCPPort = audioRTCPPort;
            this.videoRTPPort = videoRTPPort;
            this.videoRTCPPort = videoRTCPPort;
            this.subVideoRTPPort = subVideoRTPPort;
            this.subVideoRTCPPort = subVideoRTCPPort;
        }

        /**
         * Validation RTPPortInfo.
         *
         * @param isFirteLaunch
         *            Whether an empty port number is allowed
         * @return true / false)
         */
        public boolean isValid(boolean isFirteLaunch) {
            // Short-circuits on the first failing field. With isFirteLaunch true, empty strings
            // pass; null always fails.
            return (isValidPortNumber(audioRTPPort, isFirteLaunch)
                    && isValidPortNumber(audioRTCPPort, isFirteLaunch)
                    && isValidPortNumber(videoRTPPort, isFirteLaunch)
                    && isValidPortNumber(videoRTCPPort, isFirteLaunch)
                    && isValidPortNumber(subVideoRTPPort, isFirteLaunch) && isValidPortNumber(subVideoRTCPPort,
                    isFirteLaunch));
        }

        /**
         * Validation RTPPortInfo From dualstream used.
         *
         * @return true / false)
         */
        public boolean isValidDualstreamUsed() {
            // Returns true when all six ports are valid and non-empty. It also returns true when
            // the four audio/video ports are not all valid. It is false only when audio/video are
            // all valid but a sub-video port is not.
            boolean tmpIsValid = isValid(false);
            if (!tmpIsValid) {
                // The negation makes a broken audio/video set count as true here. Only the
                // sub-video pair decides the result when the main ports are good.
                tmpIsValid = !(isValidPortNumber(audioRTPPort, false)
                        && isValidPortNumber(audioRTCPPort, false)
                        && isValidPortNumber(videoRTPPort, false) && isValidPortNumber(videoRTCPPort, false));
            }

            return tmpIsValid;
        }

        /**
         * Adjustment Sub video RTP Port Num
         *
         * @return int
         */
        public int adjustmentSubVideoRTPPortNum() {

            int subvideoPort = Integer.parseInt(subVideoRTPPort);
            int audioPort = Integer.parseInt(audioRTPPort);
            int videoPort = Integer.parseInt(videoRTPPort);
            int sipPort = Integer.parseInt(sipPortNumber);

            // Audio collision first. Example: audio 50000, video 50002, sub 50000, SIP 5060 gives
            // 50002, then 50004, and SIP is not hit, so the result is 50004.
            if (subvideoPort == audioPort) {
                subvideoPort = subvideoPort + 2;
                if (subvideoPort == videoPort) {
                    subvideoPort = subvideoPort + 2;
                    // SIP is compared against both the RTP value and the RTP + 1 that becomes the
                    // RTCP port. For example, sub 50004 with SIP 50005 moves on to 50006.
                    if (subvideoPort == sipPort || (subvideoPort + 1) == sipPort) {
                        subvideoPort = subvideoPort + 2;
                    }
                } else {
                    // Video did not collide after the first bump, so SIP is checked next. If SIP
                    // forces another step, video is checked once more.
                    if (subvideoPort == sipPort || (subvideoPort + 1) == sipPort) {

                        subvideoPort = subvideoPort + 2;
                        if (subvideoPort == videoPort) {
                            subvideoPort = subvideoPort + 2;
                        }
                    }
                }
            } else if (subvideoPort == videoPort) {
                subvideoPort = subvideoPort + 2;
                if (subvideoPort == audioPort) {
                    subvideoPort = subvideoPort + 2;
                    if (subvideoPort == sipPort || (subvideoPort + 1) == sipPort) {
                        subvideoPort = subvideoPort + 2;
                    }
                } else {
                    if (subvideoPort == sipPort || (subvideoPort + 1) == sipPort) {

                        subvideoPort = subvideoPort + 2;

                        if (subvideoPort == audioPort) {
                            subvideoPort = subvideoPort + 2;
                        }
                    }
                }
            } else {
                // No audio or video collision at the start, so only a SIP hit triggers a move. The
                // audio and video ports are then rechecked against the new value.
                if (subvideoPort == sipPort || (subvideoPort + 1) == sipPort) {

                    subvideoPort = subvideoPort + 2;
                    if (subvideoPort == audioPort) {
                        subvideoPort = subvideoPort + 2;
                        if (subvideoPort == videoPort) {
                            subvideoPort = subvideoPort + 2;
                        }
                    } else {
                        if (subvideoPort == videoPort) {
                            subvideoPort = subvideoPort + 2;
                            if (subvideoPort == audioPort) {
                                subvideoPort = subvideoPort + 2;
                            }
                        }
                    }
                }
            }

            // Each neighbour is compared only in the order written. The result is not
            // range-checked against MAX_PORT_NUMBER.
            return subvideoPort;
        }
    }

    /**
     * The hier class is class HdvcmStaticNATInfo. <br>
     */
    public class HdvcmStaticNATInfo {
        public static final String DEFAULT_IP_ADDRESS = "";

        public static final String DEFAULT_PORT_NUMBER = "";

        /** WAN IP auto acquisition setting flag (false:off, true:on) */
        public boolean autoIpAddressFlag;

        /** WAN IP address */
        public String outsideIpAddress;

        /** WAN SIP port number */
        public String outsideSipPort;

        /** WAN RTP/RTCP port number */
        public HdvcmRTPPortInfo outsideRTPPort;

        /** WAN subVideoBFCPPort */
        public String outsidesubVideoBFCPPort;

        /**
         * Contstructor Create new instance.
         */
        protected HdvcmStaticNATInfo() {

            autoIpAddressFlag = false;
            outsideIpAddress = DEFAULT_IP_ADDRESS;
            outsideSipPort = DEFAULT_PORT_NUMBER;
            outsideRTPPort = new HdvcmRTPPortInfo();
            outsidesubVideoBFCPPort = DEFAULT_PORT_NUMBER;
        }

        /**
         * Validation RTPPortInfo.
         *
         * @return true / false)
         */
        public boolean isValid() {
            // All fields must be non-null. Empty IP and empty ports are allowed, but any non-empty
            // value must be a dotted IPv4 address or a port in 0..65535.
            return (outsideIpAddress != null && isValidIpAddress(outsideIpAddress, true) && outsideSipPort != null
                    && isValidPortNumber(outsideSipPort, true) && outsideRTPPort != null
                    && outsideRTPPort.isValid(true) && outsidesubVideoBFCPPort != null && isValidPortNumber(
                    outsidesubVideoBFCPPort, true));
        }

        /**
         * Validation RTPPortInfo From dualstream used.
         *
         * @return always false
         */
        public boolean isValidDualstreamUsed() {
            // The validation calls below do not change reternValue; the method returns false as
            // written.
            boolean reternValue = false;
            if (!autoIpAddressFlag && outsideIpAddress != null) {

                isValidIpAddress(outsideIpAddress, false);

            }
            if (outsideSipPort != null) {
                isValidPortNumber(outsideSipPort, false);

            }
            if (outsideRTPPort != null) {

                outsideRTPPort.isValidDualstreamUsed();

            }

            if (outsideRTPPort != null && outsideRTPPort.isValid(false) && outsidesubVideoBFCPPort != null) {
                isValidPortNumber(outsidesubVideoBFCPPort, false);
            }

            return (reternValue);
        }
    }

    /**
     * The hier class is class HdvcmStunInfo. <br>
     */
    public class HdvcmStunInfo {
        public static final String DEFAULT_STUN_SERVER_ADDR = "";

        public static final String DEFAULT_STUN_SERVER_AUTH = "";

        public static final int DEFAULT_STUN_SERVER_PORT1 = 0;

        public static final int DEFAULT_STUN_SERVER_PORT2 = 0;

        /** STUN address */
        public String address;

        /** STUN auth */
        public String author;

        /** STUN port1 */
        public int port1;

        /** STUN port2 */
        public int port2;

        /**
         * Contstructor Create new instance.
         */
        public HdvcmStunInfo() {

            address = DEFAULT_STUN_SERVER_ADDR;
            author = DEFAULT_STUN_SERVER_AUTH;
            port1 = DEFAULT_STUN_SERVER_PORT1;
            port2 = DEFAULT_STUN_SERVER_PORT2;
        }

        /**
         * Validation checks the value.
         *
         * @return true / false)
         */
        public boolean isValid() {
            // The address may be empty. author must be empty or exactly 8 hex digits. Both ports
            // must lie in 0..65535.
            return address != null
                    && isValidIpAddress(address, true)
                    && author != null
                    && isValidStunServerAuth(author)
                    && isValidPortNumber(port1) && isValidPortNumber(port2);
        }
    }

    /**
     * The hier class is class HdvcmStunServerInfo. <br>
     */
    public class HdvcmStunServerInfo {

        /** STUN server1 */
        public HdvcmStunInfo stunServer1;

        /** STUN server2 */
        public HdvcmStunInfo stunServer2;

        /** STUN server3 */
        public HdvcmStunInfo stunServer3;

        /**
         * Contstructor Create new instance.
         */
        protected HdvcmStunServerInfo() {

            stunServer1 = new HdvcmStunInfo();
            stunServer2 = new HdvcmStunInfo();
            stunServer3 = new HdvcmStunInfo();
        }

        /**
         * Contstructor Create new instance.
         *
         * @param stunServer1
         *            STUN server1
         * @param stunServer2
         *            STUN server2
         * @param stunServer3
         *            STUN server3
         *
         * @throws IllegalArgumentException
         *             If any of the servers is not null.
         */
        protected HdvcmStunServerInfo(HdvcmStunInfo stunServer1,
                                      HdvcmStunInfo stunServer2,
                                      HdvcmStunInfo stunServer3) throws IllegalArgumentException {
            // Throws when any argument is non-null, so this constructor completes only with all
            // three null.
            if (stunServer1 != null || stunServer2 != null || stunServer3 != null) {
                throw new IllegalArgumentException("stunServer is null");
            }

            this.stunServer1 = stunServer1;
            this.stunServer2 = stunServer2;
            this.stunServer3 = stunServer3;
        }

        /**
         * Validation checks the value.
         *
         * @return true / false)
         */
        public boolean isValid() {
            // Requires all three servers present and individually valid.
            return stunServer1 != null && stunServer1.isValid() && stunServer2 != null && stunServer2.isValid()
                    && stunServer3 != null && stunServer3.isValid();
        }
    }

    /**
     * PREF_VERSION_OLD doubles as the default for a missing version key, so a fresh install reads
     * as "old" and runs preferenceReconstruction once.
     */
    public static final String PREF_VERSION_OLD = "NotFound";

    /**
     * Written as the final step of preferenceReconstruction. Its presence means migration is done
     * and is skipped on later starts.
     */
    public static final String PREF_VERSION_THIS = "Preference_Version_001";

    public static final String DEFAULT_PREF_VERSION = "NotFound";

    /**
     * Sentinel returned when a string key is absent. isEnabledStringDataPreferenceKey compares
     * against it to tell "missing" from "stored empty".
     */
    public static final String DEFAULT_PREF_KEY_NOT_FOUND = "Preference_Key_NotFound";

    /** Default value for setting the packet size */
    public static final String DEFAULT_PACKET_SIZE = "1280";

    /** Default value for setting the MAX bandwidth */
    public static final int DEFAULT_MAX_BANDWIDTH = 512;

    /** Default value for setting the mic use Telephone call Start Flag */
    public static final boolean DEFAULT_MIC_USE_TELEPHONE_CALL_START_FLAG = true;

    /** Default value for setting the encryption */
    public static final boolean DEFAULT_ENCRYPTION = false;

    /** Default value for setting the encrypted key */
    public static final String DEFAULT_ENCRYPTIONKEY = null;

    /** Maximum number of characters in LocationName */
    private static final int LOCATION_NAME_MAX_LENGTH = 24;

    /** Default value for setting the LocationName */
    public static final String DEFAULT_LOCATION_NAME = "HDコムモバイル";

    /** Default location value */
    public static final boolean DEFAULT_LOCATION = true;

    /** MaxBandWidth minimum value */
    public static final int MIN_BAND_WIDTH = 1;

    /** MaxBandWidth maximum value */
    public static final int MAX_BAND_WIDTH = 65535;

    /** Minimum port number */
    public static final int MIN_PORT_NUMBER = 0;

    /** Maximum port number */
    public static final int MAX_PORT_NUMBER = 65535;

    /** Maximum number of characters for encryption key */
    public final static int ENCRYPTION_KEY_MAX_LENGTH = 65535;

    /** Default value for setting RPT/RTCP port */
    public static final String DEFAULT_PORT_NUMBER = "";

    /** Default value for setting SIP port number */
    public static final String DEFAULT_SIP_PORT_NUMBER = "5060";

    /** Default value for the terminal number */
    public static final String DEFAULT_TERMINAL_NUMBER = "";

    /**
     * Not referenced in this file; getStaticNATInfo uses HdvcmStaticNATInfo.DEFAULT_IP_ADDRESS
     * instead.
     */
    public static final String DEFAULT_WAN_IP_ADDRESS = "";

    /**
     * Used as the read default for the WAN sub-video RTP key; on a failed check the value is reset
     * to HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER.
     */
    public static final String DEFAULT_WAN_RTP_FOR_SUB_VIDEO = "";

    public static final String DEFAULT_WAN_RTCP_FOR_SUB_VIDEO = "";

    public static final String DEFAULT_WAN_BFCP_PORT_NUMBER = "";

    /** Layout: auto rotate */
    public static final String LAYOUT_AUTO_ROTATE = "1";

    /** Layout: fixed portrait */
    public static final String LAYOUT_FIX_PORTRAIT = "2";

    /** Layout: fixed landscape */
    public static final String LAYOUT_FIX_LANDSCAPE = "3";

    /**
     * Default value for setting the connection mode NAT_TRAVERSAL
     */
    public static final String CONNECTION_MODE_NAT_TRAVERSAL = "1";

    /**
     * Default value for setting the connection mode IP
     */
    public static final String CONNECTION_MODE_IP = "2";

    /**
     * Default value for setting the connection mode
     */
    public static final String DEFAULT_CONNECTION_MODE = CONNECTION_MODE_IP;

    /**
     * Default value for setting the useing vpn method
     */
    public static final String DEFAULT_VPN_USE_METHOD = "1";

    /**
     * use "Wi-Fi" priority
     */
    public static final String VPN_USE_METHOD_PRIORITY = "1";

    /**
     * VPN use method: non-use
     */
    public static final String VPN_USE_METHOD_NONUSE = "2";

    /**
     * Default value for setting the AnserModeType
     */
    public static final String DEFAULT_ANSER_MODE_TYPE = "1";

    /**
     * Together with ANSER_MODE_AUTO, these are the only values isValidAnserModeType accepts.
     */
    public static final String ANSER_MODE_MANUAL = "1";

    public static final String ANSER_MODE_AUTO = "2";

    public static final boolean DEFAULT_DUALSTREAM_USE = false;

    public static final boolean DEFAULT_DUAL_DECODE_SETTING = false;

    public static final boolean DEFAULT_DUALSTREAM_ICON_STATUS = true;

    /**
     * Default RTP/RTCP pairs are consecutive even/odd ports: audio 50000/50001, video 50002/50003,
     * sub-video 50004/50005.
     */
    public static final String DEFAULT_AUDIO_RTP_PORT = "50000";

    public static final String DEFAULT_AUDIO_RTCP_PORT = "50001";

    public static final String DEFAULT_VIDEO_RTP_PORT = "50002";

    public static final String DEFAULT_VIDEO_RTCP_PORT = "50003";

    public static final String DEFAULT_RTP_FOR_SUB_VIDEO = "50004";

    public static final String DEFAULT_RTCP_FOR_SUB_VIDEO = "50005";

    public static final boolean DEFAULT_BFCP_ENABLE_FLAG = true;

    /**
     * getBfcpPortNumber falls back to this, and preferenceReconstruction adds 2 to it when it
     * equals the SIP port.
     */
    public static final String DEFAULT_BFCP_PORT_NUMBER = "5800";

    /**
     * Allowed only for the incoming protocol; isValidTransportProtocol accepts just "TCP" and
     * "UDP".
     */
    public final static String SIP_TRANSPORT_PROTOCOL_UDP_TCP = "UDP+TCP";

    public final static String SIP_TRANSPORT_PROTOCOL_UDP = "UDP";

    public final static String SIP_TRANSPORT_PROTOCOL_TCP = "TCP";

    /**
     * True if the last digit of the MAC address is even.
     */
    public boolean macAddress_Even_falg = false;

    private static final String TAG = "PreferenceManager";

    /**
     * PreferenceManager instance.
     */
    private static HdvcmPreferenceManager instance = null;

    /** Context */
    private static Context mContext;

    /** MAC Address */
    private String macAddress;

    /** SharedPreferences */
    private static SharedPreferences mSharedPreferences;

    /**
     * encryption and decryption service
     */
    private static HdvcmSAesManager mHdvcmSAesManager;

    private static Resources mResources;

    /** Default value for setting Connection Config Server URL type */
    public static final String DEF_CONNECTION_CONFIG_SERVER_URL_TYPE = "1";

    /**
     * Common & Keypreference manager.
     */
    public CommonAndKeyManagder mCommonAndKeyManagder;

    /**
     * Order matters. SharedPreferences and resources must exist before any getPreference call.
     * mCommonAndKeyManagder must be set before getConnectionMode, because every preference read
     * goes through selectPreferenceKey. Migration runs last, once everything it uses is ready.
     */
    protected HdvcmPreferenceManager(final Context context) {
        // The application context is stored in a static field so an Activity passed in is not
        // retained for the life of the process.
        mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mResources = mContext.getResources();
        mHdvcmSAesManager = HdvcmSAesManager.getInstance(mContext);
        // May block for up to about 10 seconds while Wi-Fi is toggled (see getMacAddress), so the
        // first getInstance call can be slow.
        macAddress = getMacAddress();
        mCommonAndKeyManagder = CommonAndKeyManagder.getInstance(mContext);
        // Tells the key manager the current mode before any mode-dependent key lookup happens.
        setKeyManagerConnectionMode(getConnectionMode());

        String configServerUrl = HdvcmTestPropFile.getCfgServerUrl();
        // An empty configured URL selects server type "2"; any other value selects
        // DEF_CONNECTION_CONFIG_SERVER_URL_TYPE ("1"). getCfgServerUrl must not return null here.
        if (configServerUrl.isEmpty()) {
            setKeyManagerConfigServerType("2");
        } else {
            setKeyManagerConfigServerType(DEF_CONNECTION_CONFIG_SERVER_URL_TYPE);
        }

        HdvcmBuild.load();
        // Runs on every construction. It does real work only when the stored preference version is
        // not PREF_VERSION_THIS.
        preferenceReconstruction();
    }

    /**
     * Gets to PreferenceManager.
     *
     * @param context
     *            Context
     *
     * @return PreferenceManager instance.
     */
    public static final synchronized HdvcmPreferenceManager getInstance(final Context context) {
        // Class-level synchronization makes the first call the only one that builds the instance.
        // Later calls ignore the context passed in.
        if (null == instance) {
            instance = new HdvcmPreferenceManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Gets at the saved setup information.
     *
     * @return ConfigInfo the ConfigInfoImpl
     */
    public static synchronized ConfigInfo getConfigInfo() {
        ConfigInfoImpl ci = null;

        // Returns null until the singleton has been constructed, because mContext is set only in
        // the constructor.
        if (mContext == null) {

            return ci;
        }

        ci = new ConfigInfoImpl(mContext);

        ci.load();

        return ci;
    }

    /**
     * Create the settings information.
     *
     * @param configInfo
     *            Configuration information to be set
     */
    public static synchronized void setConfigInfo(final ConfigInfo configInfo) {
        ConfigInfoImpl ci = null;

        if (mContext == null) {
            return;
        }

        // Instances of any other ConfigInfo implementation are silently ignored, not stored.
        if (!(configInfo instanceof ConfigInfoImpl)) {
            return;
        }

        ci = (ConfigInfoImpl) configInfo;
        ci.setContext(mContext);
        ci.update();
    }

    /**
     * Checks if the encoded MacAdress is an EvenOrOdd
     *
     * @param macAddresses
     *            The value to be checked
     * @return true means even number. false means odd
     * */

    private boolean checkEvenMacAddress(String macAddresses) {
        // Null or empty input counts as even.
        boolean mac_evenOrOdd = true;
        if (TextUtils.isEmpty(macAddresses) == false) {

            // Only the final character is read. For example, "...:3A" gives 0xA = 10, which is
            // even, and "...:3B" gives 11, which is odd.
            String tmpdig = macAddresses.substring(macAddresses.length() - 1);
            int last = 0;

            try {
                // A non-hex last character leaves last at 0, so it counts as even.
                last = Integer.parseInt(tmpdig, 16);
            } catch (NumberFormatException e) {
            }
            mac_evenOrOdd = (last % 2 == 0);
        }
        return mac_evenOrOdd;
    }

    /**
     * Gets the MAC Address.
     *
     * @return MacAddress
     */
    private String getMacAddress() {
        // Returns the placeholder "----" whenever no MAC address can be obtained. Later
        // encrypt/decrypt calls then use "----" as the key.
        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "----";
            }
            String macAddress = Utility.getMacAdderss(this.mContext);
            if (null != macAddress) {
                macAddress_Even_falg = checkEvenMacAddress(macAddress);

                return macAddress;
            }

            // If Wi-Fi is already on and still no MAC address was read, it does not retry.
            boolean wifiOn = wifiManager.isWifiEnabled();
            if (true == wifiOn) {

                return "----";
            }

            // Turns Wi-Fi on temporarily, since the MAC address may be unreadable while the radio
            // is off. It is switched back off only when a MAC address was found.
            wifiManager.setWifiEnabled(true);
            int retry = 0;
            // Up to 5 tries 2 s apart, about 10 s in total, blocking the calling thread.
            for (; retry < 5; retry++) {
                SystemClock.sleep(2000);
                macAddress = Utility.getMacAdderss(this.mContext);
                if (null != macAddress) {
                    wifiManager.setWifiEnabled(false);
                    break;
                }
            }
            if (null != macAddress) {
                macAddress_Even_falg = checkEvenMacAddress(macAddress);
                return macAddress;
            } else {

                return "----";
            }

        } catch (NullPointerException e) {
            Log.w("PreferenceManagerNullPointerException = ", e.toString());

            return "----";

        }

    }

    /**
     * Gets retrieved the key name.
     *
     * @param keyResId
     *            Retrieve your ID
     *
     * @return Name of the key
     */
    private String getKeyName(final int keyResId) {
        // Throws Resources.NotFoundException for an unknown id.
        return mResources.getString(keyResId);
    }

    /**
     * Gets the specified preferences to get the value of a character string.
     *
     * @param keyResId
     *            Retrieve your ID
     * @param defaultValue
     *            Default value
     *
     * @return Stored string
     */
    private synchronized String getPreference(final int keyResId, final String defaultValue) {
        // Maps the logical id to the id for the currently selected preference set before the key
        // name is resolved.
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        String keyName = getKeyName(keyMgrResId);
        // SharedPreferences throws ClassCastException if the key holds a non-string value; the
        // typed getters below have the same rule.
        return mSharedPreferences.getString(keyName, defaultValue);
    }

    /**
     * Gets the specified preferences to get the boolean value.
     *
     * @param keyResId
     *            Retrieve your ID
     * @param defaultValue
     *            Default value
     *
     * @return Stored boolean value
     */
    private synchronized boolean getPreference(final int keyResId, final boolean defaultValue) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        String keyName = getKeyName(keyMgrResId);
        return mSharedPreferences.getBoolean(keyName, defaultValue);
    }

    /**
     * Gets the specified preferences to get the int value.
     *
     * @param keyResId
     *            Retrieve your ID
     * @param defaultValue
     *            Default value
     *
     * @return Stored int value
     */
    private synchronized int getPreference(final int keyResId, final int defaultValue) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        String keyName = getKeyName(keyMgrResId);
        return mSharedPreferences.getInt(keyName, defaultValue);
    }

    /**
     * Gets the specified preferences to get the int value. <br>
     * The string to convert to an integer type.
     *
     * @param keyResId
     *            Retrieve your ID
     * @param defaultValue
     *            Default value
     *
     * @return Stored int value
     */
    private synchronized int getPreferenceAsInt(final int keyResId, final int defaultValue) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        String keyName = getKeyName(keyMgrResId);
        // The int default is stored as a string, so the value is parsed either way. A non-numeric
        // stored string throws NumberFormatException.
        String defVal = Integer.toString(defaultValue);

        return Integer.parseInt(mSharedPreferences.getString(keyName, defVal));
    }

    /**
     * Gets the specified preferences to get the int value.
     *
     * @param keyResId
     *            Retrieve your ID
     * @param defaultValue
     *            Default value
     * @param isNumeric
     *            Whether numbers
     *
     * @return Stored int value
     */
    private synchronized int getPreference(final int keyResId, final int defaultValue, final boolean isNumeric) {
        if (isNumeric) {
            return getPreferenceAsInt(keyResId, defaultValue);
        } else {
            return getPreference(keyResId, defaultValue);
        }
    }

    /**
     * Set the preferences (using boolean).
     *
     * @param keyResId
     *            Retrieve your ID
     * @param value
     *            Configuration values.
     */
    private synchronized void setPreference(final int keyResId, final boolean value) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String keyName = getKeyName(keyMgrResId);
        editor.putBoolean(keyName, value);
        // commit() writes synchronously, so the value is on disk before the next migration step
        // reads it back.
        editor.commit();
    }

    /**
     * Set the preferences (using string).
     *
     * @param keyResId
     *            Retrieve your ID
     * @param value
     *            Configuration values.
     */
    private synchronized void setPreferenceAsString(final int keyResId, final int value) {
        // Stores the decimal text, for example 512 becomes "512", so the key can be read back with
        // getPreferenceAsInt.
        setPreference(keyResId, Integer.toString(value));
    }

    /**
     * Set the preferences (using int value).
     *
     * @param keyResId
     *            Retrieve your ID
     * @param value
     *            Configuration values.
     */
    private synchronized void setPreference(final int keyResId, final int value) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String keyName = getKeyName(keyMgrResId);
        editor.putInt(keyName, value);
        editor.commit();
    }

    /**
     * Set the preferences (using int value).
     *
     * @param keyResId
     *            Retrieve your ID
     * @param value
     *            Configuration values.
     * @param isNumeric
     *            Whether numbers
     */
    private synchronized void setPreference(final int keyResId, final int value, final boolean isNumeric) {
        if (isNumeric) {
            setPreferenceAsString(keyResId, value);
        } else {
            setPreference(keyResId, value);
        }
    }

    /**
     * Set the preferences (using string).
     *
     * @param keyResId
     *            Retrieve your ID
     * @param value
     *            Configuration values.
     */
    private synchronized void setPreference(final int keyResId, final String value) {
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String keyName = getKeyName(keyMgrResId);
        editor.putString(keyName, value);
        editor.commit();
    }

    /**
     * Uses the raw resource id without selectPreferenceKey, so it checks the base key name
     * whatever set is selected. It is true for any stored string, including "".
     */
    private synchronized boolean isEnabledStringDataPreferenceKey(final int keyResId) {
        String keyName = getKeyName(keyResId);
        String val = mSharedPreferences.getString(keyName, DEFAULT_PREF_KEY_NOT_FOUND);
        return !val.equals(DEFAULT_PREF_KEY_NOT_FOUND);
    }

    /**
     * Remove the preferences.
     *
     * @param keyResId
     *            Retrieve your ID
     */
    private synchronized void removePreference(final int keyResId) {
        // Removes only the key for the currently selected set; other sets keep their copy.
        int keyMgrResId = mCommonAndKeyManagder.selectPreferenceKey(keyResId);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String keyName = getKeyName(keyMgrResId);
        editor.remove(keyName);
        editor.commit();
    }

    /**
     * Checks if the character string is an activation key.
     *
     * @param activationKeyNo
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidActivationKeyNo(final String activationKeyNo) {
        // Accepts exactly 16 hex digits or the empty string; null is rejected.
        return ((null != activationKeyNo && 16 == activationKeyNo.length() && activationKeyNo
                .matches("^[a-fA-F0-9]+$")) || (null != activationKeyNo && activationKeyNo.equals("")));
    }

    /**
     * Checks if the character string is a registration ID.
     *
     * @param registrationId
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidRegistrationId(final String registrationId) {
        // Accepts exactly 8 hex digits or the empty string.
        return ((null != registrationId && 8 == registrationId.length() && registrationId.matches("^[a-fA-F0-9]+$")) || (null != registrationId && registrationId
                .equals("")));
    }

    /**
     * Checks if the character string is a terminal ID.
     *
     * @param terminalNumber
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidTerminalNumber(final String terminalNumber) {
        // Exactly 7 decimal digits. Unlike the key checks, empty is not accepted, so
        // DEFAULT_TERMINAL_NUMBER ("") itself fails this check.
        return (null != terminalNumber && 7 == terminalNumber.length() && terminalNumber.matches("^[0-9]+$"));
    }

    /**
     * Checks if the character string is a registration key
     *
     * @param registrationKey
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidRegistrationKey(final String registrationKey) {
        // Same shape as the activation key: 16 hex digits or empty.
        return ((null != registrationKey && 16 == registrationKey.length() && registrationKey
                .matches("^[a-fA-F0-9]+$")) || (null != registrationKey && registrationKey.equals("")));
    }

    /**
     * Checks if the character string is a ServiceExpireDate
     *
     * @param str
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidServiceExpireDate(final String str) {
        // Empty or all digits; no length or calendar check.
        return (str != null && (str.equals("") || str.matches("^[0-9]+$")));
    }

    /**
     * Checks if the character string is a stun server auth
     *
     * @param str
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidStunServerAuth(final String str) {
        return (str != null
                && (str.isEmpty() || (str.length() == 8 && str.matches("^[a-fA-F0-9]+$"))));
    }

    /**
     * Checks if the character string is a port number
     *
     * @param portNumber
     *            The value to be checked
     * @param isAllowedEmpty
     *            Is zero-length string allowed
     *
     * @return true / false
     */

    private boolean isValidPortNumber(final String portNumber, boolean isAllowedEmpty) {
        // null is always invalid. Empty is valid only when isAllowedEmpty. Anything else must
        // parse as an int in 0..65535; parse failures are treated as invalid.
        boolean valid = false;
        if (null != portNumber) {
            if (isAllowedEmpty && portNumber.isEmpty()) {
                valid = true;
            } else {
                try {
                    Integer number = Integer.valueOf(Integer.parseInt(portNumber));
                    valid = isValidPortNumber(number.intValue());
                } catch (Exception e) {
                }
            }
        }

        return valid;
    }

    /**
     * Checks if the number of horizontal
     *
     * @param layout
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidLayout(final String layout) {
        return (null != layout && (layout.equals("1") || layout.equals("2") || layout.equals("3")));
    }

    /**
     * Checks if the encrypted string
     *
     * @param encryptionKey
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidEncryptionKey(final String encryptionKey) {
        // Null is rejected. Up to 65535 characters are allowed, including the empty string.
        return (null != encryptionKey && encryptionKey.length() <= ENCRYPTION_KEY_MAX_LENGTH);
    }

    /**
     * Checks if the character length is a LocationName
     *
     * @param str
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidLocationName(final String str) {
        return (str != null && (str.length() <= LOCATION_NAME_MAX_LENGTH));
    }

    /**
     * Checks if the character string is a Connection Mode string
     *
     * @param str
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidConnectionMode(final String str) {
        return (str != null && (str.equals(CONNECTION_MODE_NAT_TRAVERSAL) || str.equals(CONNECTION_MODE_IP)));
    }

    /**
     * Only these five sizes are accepted. Each is 1280 minus a multiple of 120, from 1280 down to
     * 780.
     */
    private boolean isValidPacketSize(final String packetsize) {
        return (null != packetsize && (packetsize.equals("1280") || packetsize.equals("1140")
                || packetsize.equals("1020") || packetsize.equals("900") || packetsize.equals("780")));
    }

    /**
     * Accepts only "TCP" or "UDP" exactly; case matters and "UDP+TCP" is refused.
     */
    private boolean isValidTransportProtocol(final String str) {
        return (null != str && (str.equals("TCP") || str.equals("UDP")));
    }

    /**
     * Accepts "UDP+TCP" or "UDP"; plain "TCP" is refused here.
     */
    private boolean isValidIncommingTransportProtocol(final String str) {
        return (null != str && (str.equals(SIP_TRANSPORT_PROTOCOL_UDP_TCP) || str.equals(SIP_TRANSPORT_PROTOCOL_UDP)));
    }

    /**
     * Determine the date and time.
     *
     * @param str
     *            The character string to be judged.
     *
     * @return Return value. (true:Valid Date and Time, false:Invalid Date and
     *         Time)
     */
    private boolean isValidDateTime(final String str) {
        boolean valid = false;

        if (null != str) {
            // Uses the default-locale medium date format with strict parsing. df.parse can accept
            // a valid prefix followed by trailing text.
            DateFormat df = DateFormat.getDateInstance();
            df.setLenient(false);
            try {
                df.parse(str);
                valid = true;
            } catch (ParseException e) {

            }
        }

        return valid;
    }

    /**
     * Check IP address.
     *
     * @param str
     *            Character string to be checked.
     * @param isAllowedEmpty
     *            Is zero-length string allowed
     * @return Test results.(true:Valid IP address,
     *         false:Invalid IP address)
     */
    private boolean isValidIpAddress(String str, boolean isAllowedEmpty) {
        boolean valid = false;
        String pattern = "^(((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))$";

        if (null != str) {
            if (isAllowedEmpty && str.isEmpty()) {
                valid = true;
            } else if (str.matches(pattern)) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Checks if the character string is a AnserModeType string
     *
     * @param anserModeType
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidAnserModeType(final String anserModeType) {
        return (anserModeType != null && (anserModeType.equals(ANSER_MODE_MANUAL) || anserModeType
                .equals(ANSER_MODE_AUTO)));
    }

    /**
     * Checks if the character string is a VpnUseMethod string
     *
     * @param vpnUseMethod
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidVpnUseMethod(final String vpnUseMethod) {
        return (vpnUseMethod != null && (vpnUseMethod.equals(VPN_USE_METHOD_PRIORITY) || vpnUseMethod
                .equals(VPN_USE_METHOD_NONUSE)));
    }

    /**
     * Checks if the character string is a PreferenceVersion
     *
     * @param prefVersion
     *            The value to be checked
     *
     * @return true / false
     */
    private boolean isValidPrefVersion(String prefVersion) {
        // Only the two known markers are valid. Any other stored value is read back as
        // PREF_VERSION_OLD, which triggers migration.
        return (prefVersion != null && (prefVersion.equals(PREF_VERSION_OLD) || prefVersion
                .equals(PREF_VERSION_THIS)));
    }

    /**
     * Gets the maximum amount of bandwidth of communication data settings.
     *
     * @return Maximum communication bandwidth
     */
    public int getMaxBandwidth() {
        // Throws NumberFormatException if the stored string is not numeric.
        return getPreferenceAsInt(R.string.pref_max_bandwidth_key, DEFAULT_MAX_BANDWIDTH);
    }

    /**
     * Set the maximum amount of bandwidth of communication data.
     *
     * @param maxBandwidth
     *            Maximum communication bandwidth.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with maxBandwidth.
     */
    public void setMaxBandwidth(String maxBandwidth) throws IllegalArgumentException {
        // Null or non-numeric input fails in parseInt, which the catch turns into
        // IllegalArgumentException. The range exception thrown inside the try is also caught and
        // rethrown with the same message.
        try {
            int i = Integer.parseInt(maxBandwidth);
            // The range is 1..65535 inclusive; for example "0" and "65536" are rejected.
            if (i < MIN_BAND_WIDTH || MAX_BAND_WIDTH < i) {
                throw new IllegalArgumentException("Parameter is invalid(parse error).");
            }
            setPreference(R.string.pref_max_bandwidth_key, maxBandwidth);
        } catch (Exception e) {
            throw new IllegalArgumentException("Parameter is invalid(parse error).");
        }
    }

    /**
     * Remove Maximum communication bandwidth .
     */
    public void removeMaxBandwidth() {
        removePreference(R.string.pref_max_bandwidth_key);
    }

    /**
     * Gets a TV screen at the time of horizontal.
     *
     * @return Horizontal state
     */
    public String getLayoutOnline() {
        String retValue = null;

        retValue = getPreference(R.string.pref_layout_online_format_key, LAYOUT_AUTO_ROTATE);

        // Stored values other than "1"/"2"/"3" read back as auto-rotate rather than failing.
        if (!isValidLayout(retValue)) {
            retValue = LAYOUT_AUTO_ROTATE;

        }

        return retValue;
    }

    /**
     * Set a TV screen at the time of horizontal.
     *
     * @param layoutOnline
     *            Horizontal state
     *
     * @throws IllegalArgumentException
     *             If there is a problem with layoutOnline
     */
    public void setLayoutOnline(String layoutOnline) throws IllegalArgumentException {
        if (!isValidLayout(layoutOnline)) {
            throw new IllegalArgumentException("Parameter layout is invalid．");
        }

        setPreference(R.string.pref_layout_online_format_key, layoutOnline);
    }

    /**
     * Remove a TV screen at the time of horizontal.
     */
    public void removeLayoutOnline() {
        removePreference(R.string.pref_layout_online_format_key);
    }

    /**
     * Gets a TV screen at the time of vertical.
     *
     * @return Vertical state
     */
    public String getLayoutOffline() {
        String retValue = null;

        retValue = getPreference(R.string.pref_layout_offline_format_key, LAYOUT_AUTO_ROTATE);

        if (!isValidLayout(retValue)) {
            retValue = LAYOUT_AUTO_ROTATE;

        }

        return retValue;
    }

    /**
     * Set a TV screen at the time of vertical.
     *
     * @param layoutOffline
     *            Vertical state
     *
     * @throws IllegalArgumentException
     *             If there is a problem with layoutOffline
     */
    public void setLayoutOffline(String layoutOffline) throws IllegalArgumentException {
        if (!isValidLayout(layoutOffline)) {
            throw new IllegalArgumentException("Parameter layout is invalid．");
        }

        setPreference(R.string.pref_layout_offline_format_key, layoutOffline);
    }

    /**
     * Remove a TV screen at the time of vertical.
     */
    public void removeLayoutOffline() {
        removePreference(R.string.pref_layout_offline_format_key);
    }

    /**
     * Find encryption settings.
     *
     * @return True if the ON setting. (false：OFF settings)
     */
    public boolean isEncryption() {
        return getPreference(R.string.pref_encryption_key, DEFAULT_ENCRYPTION);
    }

    /**
     * Set the presence or absence of encryption settings.
     *
     * @param encryption
     *            The presence or absence of encryption settings. (true：Set the
     *            ON, false：Set to OFF)
     */
    public void setEncryption(boolean encryption) {
        setPreference(R.string.pref_encryption_key, encryption);
    }

    /**
     * Remove the presence or absence of encryption settings .
     */
    public void removeEncryption() {
        removePreference(R.string.pref_encryption_key);
    }

    /**
     * Gets the encryption key.
     *
     * @return encryptionKey
     */
    public String getEncryptionKey() {
        String retValue = null;

        // With no stored value the default is null, and isValidEncryptionKey(null) is false, so
        // the result is DEFAULT_ENCRYPTIONKEY, which is also null.
        retValue = getPreference(R.string.pref_encryptionkey_key, DEFAULT_ENCRYPTIONKEY);

        if (!isValidEncryptionKey(retValue)) {
            retValue = DEFAULT_ENCRYPTIONKEY;
        }

        return retValue;
    }

    /**
     * Set the encryption key.
     *
     * @param encryptionKey
     *            Encryption key.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with encryptionKey
     */
    public void setEncryptionKey(String encryptionKey) throws IllegalArgumentException {
        if (!isValidEncryptionKey(encryptionKey)) {
            throw new IllegalArgumentException("Parameter encryptionKey is invalid．");
        }

        setPreference(R.string.pref_encryptionkey_key, encryptionKey);
    }

    /**
     * Remove the encryption key.
     */
    public void removeEncryptionKey() {
        removePreference(R.string.pref_encryptionkey_key);
    }

    /**
     * State determination location information acquisition.
     *
     * @return Location information acquisition enabled state (true：Enabled
     *         false：Disabled)
     */
    public boolean isLocationEnabled() {
        return getPreference(R.string.pref_location_key, DEFAULT_LOCATION);
    }

    /**
     * Set whether to get location information.
     *
     * @param location
     *            Location information acquisition enabled status (true：Enabled
     *            false：Disabled)
     */
    public void setLocation(boolean location) {
        setPreference(R.string.pref_location_key, location);
    }

    /**
     * Remove the location information acquisition.
     */
    public void removeLocation() {
        removePreference(R.string.pref_location_key);
    }

    /**
     * Gets the location information.
     *
     * @return location information.
     */
    public String getLocationName() {
        String retValue = null;

        retValue = getPreference(R.string.pref_location_name_key, DEFAULT_LOCATION_NAME);

        if (!isValidEncryptionKey(retValue)) {
            retValue = DEFAULT_LOCATION_NAME;
        }
        // The stored default marker is swapped for the localized string resource, so the constant
        // itself is never shown.
        if (retValue.equals(DEFAULT_LOCATION_NAME)) {
            // Acquire the set default location information name.
            retValue = mContext.getText(R.string.msg_location_default_value).toString();

        }

        return retValue;
    }

    /**
     * Set the location information.
     *
     * @param locationName
     *            location information.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with locationName
     */
    public void setLocationName(String locationName) throws IllegalArgumentException {

        // Names longer than 24 characters are refused; the empty string is accepted.
        if (!isValidLocationName(locationName)) {
            throw new IllegalArgumentException("Parameter locationName is invalid．");
        }
        setPreference(R.string.pref_location_name_key, locationName);
    }

    /**
     * Remove the location information.
     */
    public void removeLocationName() {
        removePreference(R.string.pref_location_name_key);
    }

    /**
     * Get the terminal ID.
     *
     * @return terminalID Terminal ID
     */
    public String getTerminalId() {
        String retValue = null;

        retValue = getPreference(R.string.pref_terminalid1_key, DEFAULT_TERMINAL_NUMBER);

        if (!isValidTerminalNumber(retValue)) {
            retValue = DEFAULT_TERMINAL_NUMBER;
        }

        return retValue;
    }

    /**
     * Set the terminal ID.
     *
     * @param terminalID
     *            Terminal ID
     *
     * @throws IllegalArgumentException
     *             If there is a problem with terminalID
     */
    public void setTerminalId(String terminalID) throws IllegalArgumentException {
        if (!isValidTerminalNumber(terminalID)) {
            throw new IllegalArgumentException("Parameter terminalID is invalid．");
        }

        setPreference(R.string.pref_terminalid1_key, terminalID);
    }

    /**
     * Remove a terminal ID.
     */
    public void removeTerminalId() {
        removePreference(R.string.pref_terminalid1_key);
    }

    /**
     * Gets the registration key.
     *
     * @return Registration key
     *
     * @throws IllegalArgumentException
     *             If there is a problem with registrationKey
     */
    public String getRegistrationKey() throws IllegalArgumentException {
        // Handles two storage forms. A plain key under pref_registration_key_key is encrypted,
        // moved to the encrypted key and deleted. Otherwise the encrypted key is decrypted. Either
        // way the result must pass isValidRegistrationKey.
        String targetKey = macAddress;
        String registrationKey = getPreference(R.string.pref_registration_key_key, "");
        // A plain stored key is encrypted and moved to the encrypted key on first read. The plain
        // value is then validated and returned as is.
        if (!registrationKey.equals("")) {

            String encryptedKey = mHdvcmSAesManager.getEncryptString(registrationKey, targetKey);
            if (encryptedKey == null) {

                throw new IllegalArgumentException("RegistrationKey Encrypt Data is invalid ．");
            }

            setPreference(R.string.pref_saes_registration_key_key, encryptedKey);
            removePreference(R.string.pref_registration_key_key);

        } else {
            registrationKey = getPreference(R.string.pref_saes_registration_key_key, "");
            if (!registrationKey.equals("")) {

                String decodedKey = null;
                decodedKey = mHdvcmSAesManager.getDecryptString(registrationKey, targetKey);
                // Retries with the upper-cased MAC string when the first key gives nothing valid,
                // so values encrypted with either case can still be read.
                if (decodedKey == null || !isValidRegistrationKey(decodedKey)) {
                    decodedKey = mHdvcmSAesManager.getDecryptString(registrationKey, targetKey.toUpperCase());
                    if (decodedKey == null) {

                        throw new IllegalArgumentException("RegistrationKey Decrypt Data is invalid ．");
                    }
                }
                registrationKey = decodedKey;
            }
        }

        // Also reached when nothing is stored; "" is a valid registration key, so the method then
        // returns "".
        if (!isValidRegistrationKey(registrationKey)) {

            throw new IllegalArgumentException("RegistrationKey Decrypt Data is invalid ．");
        }

        return registrationKey;
    }

    /**
     * Set the registration key.
     *
     * @param registrationKey
     *            Registration key
     *
     * @throws IllegalArgumentException
     *             If there is a problem with registrationKey
     */
    public void setRegistrationKey(String registrationKey) throws IllegalArgumentException {
        String targetKey = macAddress;

        if (!isValidRegistrationKey(registrationKey)) {
            throw new IllegalArgumentException("Parameter is invalid．");
        }

        // The key is stored only in encrypted form. Any leftover plain copy is deleted after the
        // encrypted write.
        String encryptedKey = mHdvcmSAesManager.getEncryptString(registrationKey, targetKey);
        if (encryptedKey == null) {

            throw new IllegalArgumentException("RegistrationKey Encrypt Data is invalid ．");
        }
        setPreference(R.string.pref_saes_registration_key_key, encryptedKey);
        removePreference(R.string.pref_registration_key_key);

    }

    /**
     * Delete the registration key.
     */
    public void removeRegistrationKey() {
        removePreference(R.string.pref_saes_registration_key_key);
    }

    /**
     * Gets the activation key number.
     *
     * @return Activation key number
     */
    public String getActivationKeyNo() {
        String retValue = null;

        retValue = getPreference(R.string.pref_activation_key_no_key, "");

        // Invalid stored values are read as "" instead of throwing.
        if (!isValidActivationKeyNo(retValue)) {
            retValue = "";
        }

        return retValue;
    }

    /**
     * Set the activation key number.
     *
     * @param activationKeyNo
     *            Activation key number
     *
     * @throws IllegalArgumentException
     *             If there is a problem with activationKeyNo
     */
    public void setActivationKeyNo(String activationKeyNo) throws IllegalArgumentException {
        if (!isValidActivationKeyNo(activationKeyNo)) {
            throw new IllegalArgumentException("Parameter is invalid.");
        }

        setPreference(R.string.pref_activation_key_no_key, activationKeyNo);
    }

    /**
     * Delete the activation key number.
     */
    public void removeActivationKeyNo() {
        removePreference(R.string.pref_activation_key_no_key);
    }

    /**
     * Get a registration ID.
     *
     * @return Registration ID
     */
    public String getRegistrationId() {
        String retValue = null;

        retValue = getPreference(R.string.pref_registration_id_key, "");

        if (!isValidRegistrationId(retValue)) {
            retValue = "";
        }

        return retValue;
    }

    /**
     * Set the registration ID.
     *
     * @param registrationId
     *            Registration ID
     *
     * @throws IllegalArgumentException
     *             If there is a problem with registrationId
     */
    public void setRegistrationId(String registrationId) throws IllegalArgumentException {
        if (!isValidRegistrationId(registrationId)) {
            throw new IllegalArgumentException("Parameter(registrationId) is invalid．");
        }

        setPreference(R.string.pref_registration_id_key, registrationId);
    }

    /**
     * Remove the registration ID.
     */
    public void removeRegistrationId() {
        removePreference(R.string.pref_registration_id_key);
    }

    /**
     * Gets the terminal ID.
     *
     * @return Terminal number
     */
    public String getTerminalNumber() {
        String retValue = null;

        retValue = getPreference(R.string.pref_terminalnumber_key, DEFAULT_TERMINAL_NUMBER);

        if (!isValidTerminalNumber(retValue)) {
            retValue = DEFAULT_TERMINAL_NUMBER;
        }

        return retValue;
    }

    /**
     * Set terminal ID.
     *
     * @param terminalNumber
     *            Terminal number
     *
     * @throws IllegalArgumentException
     *             If there is a problem with terminalNumber
     */
    public void setTerminalNumber(String terminalNumber) throws IllegalArgumentException {
        if (!isValidTerminalNumber(terminalNumber)) {
            throw new IllegalArgumentException("Parameter(terminalNumber) is invalid．");
        }

        setPreference(R.string.pref_terminalnumber_key, terminalNumber);
    }

    /**
     * Delete the terminal ID.
     */
    public void removeTerminalNumber() {
        removePreference(R.string.pref_terminalnumber_key);
    }

    /**
     * Get the connection mode.
     *
     * @return Connection mode
     */
    public String getConnectionMode() {
        String retValue = null;

        retValue = getPreference(R.string.pref_connection_mode_key, DEFAULT_CONNECTION_MODE);

        if (!isValidConnectionMode(retValue)) {
            retValue = DEFAULT_CONNECTION_MODE;
        }

        return retValue;
    }

    /**
     * Set the connection mode.
     *
     * @param connectionMode
     *            Connection mode.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with connectionMode
     */
    public void setConnectionMode(String connectionMode) throws IllegalArgumentException {
        if (!isValidConnectionMode(connectionMode)) {
            throw new IllegalArgumentException("Parameter(terminalNumber) is invalid．");
        }

        // The key manager is updated before the mode value is written.
        setKeyManagerConnectionMode(connectionMode);
        setPreference(R.string.pref_connection_mode_key, connectionMode);
    }

    /**
     * Remove the connection mode.
     */
    public void removeConnectionMode() {
        // Resets the key manager to the default mode before the stored value is removed.
        setKeyManagerConnectionMode(DEFAULT_CONNECTION_MODE);
        removePreference(R.string.pref_connection_mode_key);
    }

    /**
     * Determine whether the microphone detection.
     *
     * @return true: Detect microphone, false: Do not detect microphone
     */
    public boolean isEnabledMicDetection() {
        return getPreference(R.string.pref_mic_detection_key, true);
    }

    /**
     * Microphone detection settings.
     *
     * @param micDetection
     *            true: Detect microphone, false: Do not detect microphone
     */
    public void setMicDetection(boolean micDetection) {
        setPreference(R.string.pref_mic_detection_key, micDetection);
    }

    /**
     * Remove microphone detection settings.
     */
    public void removeMicDetection() {
        removePreference(R.string.pref_mic_detection_key);
    }

    /**
     * Determine whether the network connection status display.
     *
     * @return true: Display network connection status, false: Do not display
     *         network connection status
     */
    public boolean isEnabledNetworkConnectionStatus() {
        return getPreference(R.string.pref_network_connection_status_key, true);
    }

    /**
     * Network connection status display settings.
     *
     * @param networkConnectionStatus
     *            true: difference in network connection status between,false:
     *            Do not display
     */
    public void setNetworkConnectionStatus(boolean networkConnectionStatus) {
        setPreference(R.string.pref_network_connection_status_key, networkConnectionStatus);
    }

    /**
     * Remove network connection status display settings.
     */
    public void removeNetworkConnectionStatus() {
        removePreference(R.string.pref_network_connection_status_key);
    }

    /**
     * Acquisition setting RTP/RTCP port number.
     *
     * @return Setting RTP/RTCP port number
     */
    private HdvcmRTPPortInfo getUserRTPPort() {

        // Locks on the class object so a concurrent setRTPPort cannot interleave with this
        // multi-key read.
        synchronized (HdvcmRTPPortInfo.class) {

            HdvcmRTPPortInfo rtpPort = new HdvcmRTPPortInfo();

            rtpPort.audioRTPPort = getPreference(R.string.pref_rtp_for_audio_key, DEFAULT_AUDIO_RTP_PORT);
            rtpPort.audioRTCPPort = getPreference(R.string.pref_rtcp_for_audio_key, DEFAULT_AUDIO_RTCP_PORT);
            rtpPort.videoRTPPort = getPreference(R.string.pref_rtp_for_video_key, DEFAULT_VIDEO_RTP_PORT);
            rtpPort.videoRTCPPort = getPreference(R.string.pref_rtcp_for_video_key, DEFAULT_VIDEO_RTCP_PORT);
            rtpPort.subVideoRTPPort = getPreference(R.string.pref_rtp_for_sub_video_key, DEFAULT_RTP_FOR_SUB_VIDEO);
            rtpPort.subVideoRTCPPort = getPreference(R.string.pref_rtcp_for_sub_video_key, DEFAULT_RTCP_FOR_SUB_VIDEO);
            // sipPortNumber is read here but not saved by setRTPPort; it is stored separately by
            // setSipRcvPortNumber.
            rtpPort.sipPortNumber = getPreference(R.string.pref_sip_port_number_key, DEFAULT_SIP_PORT_NUMBER);
            // Any single invalid stored port discards all user values, and the whole set falls
            // back to the defaults.
            if (!rtpPort.isValid(true)) {
                rtpPort = getDefaultRTPPort();
            }

            return rtpPort;
        }
    }

    /**
     * Gets the default RTP/RTCP port number.
     *
     * @return Default RTP/RTCP port number
     */
    private HdvcmRTPPortInfo getDefaultRTPPort() {
        // sipPortNumber is left as the empty DEFAULT_PORT_NUMBER from the no-argument constructor.
        HdvcmRTPPortInfo rtpPort = new HdvcmRTPPortInfo();

        rtpPort.audioRTPPort = DEFAULT_AUDIO_RTP_PORT;
        rtpPort.audioRTCPPort = DEFAULT_AUDIO_RTCP_PORT;
        rtpPort.videoRTPPort = DEFAULT_VIDEO_RTP_PORT;
        rtpPort.videoRTCPPort = DEFAULT_VIDEO_RTCP_PORT;
        rtpPort.subVideoRTPPort = DEFAULT_RTP_FOR_SUB_VIDEO;
        rtpPort.subVideoRTCPPort = DEFAULT_RTCP_FOR_SUB_VIDEO;

        return rtpPort;
    }

    /**
     * Gets the RTP/RTCP port information.
     *
     * @return Value obtained.
     */
    public HdvcmRTPPortInfo getRTPPort() {
        // A true flag selects the built-in defaults (isDefault) and a false flag selects stored
        // user values. Migration therefore sets the flag false to read user ports.
        return getRTPPort(isEnabledUserRTPPortFlag());
    }

    /**
     * Gets the RTP/RTCP port information.
     *
     * @param isDefault
     *            Getting Settings (true: Getting set to default, false: Getting
     *            value set by the user)
     *
     * @return Value obtained.
     */
    public HdvcmRTPPortInfo getRTPPort(final boolean isDefault) {
        HdvcmRTPPortInfo rtpPort = null;

        if (isDefault) {
            rtpPort = getDefaultRTPPort();
        } else {
            rtpPort = getUserRTPPort();
        }

        return rtpPort;
    }

    /**
     * Set RTP/RTCP port information.
     *
     * @param rtpPort
     *            RTP/RTCP port information.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with the parameters
     */
    public void setRTPPort(HdvcmRTPPortInfo rtpPort) throws IllegalArgumentException {

        synchronized (HdvcmRTPPortInfo.class) {

            // Requires all six ports to be non-empty valid numbers; sipPortNumber is neither
            // checked nor written.
            if (rtpPort == null || !rtpPort.isValid(false)) {
                throw new IllegalArgumentException("Parameter(rtpPort) is invalid．");
            }

            setPreference(R.string.pref_rtp_for_audio_key, rtpPort.audioRTPPort);
            setPreference(R.string.pref_rtcp_for_audio_key, rtpPort.audioRTCPPort);
            setPreference(R.string.pref_rtp_for_video_key, rtpPort.videoRTPPort);
            setPreference(R.string.pref_rtcp_for_video_key, rtpPort.videoRTCPPort);
            setPreference(R.string.pref_rtp_for_sub_video_key, rtpPort.subVideoRTPPort);
            setPreference(R.string.pref_rtcp_for_sub_video_key, rtpPort.subVideoRTCPPort);

        }
    }

    /**
     * Remove RTP/RTCP port information.
     */
    public void removeRTPPort() {
        removePreference(R.string.pref_rtp_for_audio_key);
        removePreference(R.string.pref_rtcp_for_audio_key);
        removePreference(R.string.pref_rtp_for_video_key);
        removePreference(R.string.pref_rtcp_for_video_key);
        removePreference(R.string.pref_rtp_for_sub_video_key);
        removePreference(R.string.pref_rtcp_for_sub_video_key);
    }

    /**
     * Gets is Packet Size .
     *
     * @return Setting Packet Size
     */
    public String getPacketSize() {
        String packetSize = null;

        packetSize = getPreference(R.string.pref_packet_size_key, DEFAULT_PACKET_SIZE);

        if (!isValidPacketSize(packetSize)) {
            packetSize = DEFAULT_PACKET_SIZE;
        }

        return packetSize;
    }

    /**
     * Setting to packet size.
     *
     * @param packetsize
     *            setting of packetsize
     *
     * @throws IllegalArgumentException
     *             If there is a problem with the parameters
     */
    public void setPacketSize(String packetsize) throws IllegalArgumentException {

        if (!isValidPacketSize(packetsize)) {
            throw new IllegalArgumentException("Parameter(rtpPort) is invalid．");
        }

        setPreference(R.string.pref_packet_size_key, packetsize);

    }

    /**
     * Remove is Packet Size .
     */
    public void removePacketSize() {
        removePreference(R.string.pref_packet_size_key);
    }

    /**
     * Get the SIP port number.
     *
     * @return SIP Port Number.
     */
    public String getSipRcvPortNumber() {
        // A true flag returns the default 5060 and a false flag returns the stored value. The
        // result is revalidated, so a bad stored value falls back to 5060.
        String portNumber = getSipRcvPortNumber(isEnabledUserSipRcvPortNumber());
        if (!isValidPortNumber(portNumber, false)) {
            portNumber = DEFAULT_SIP_PORT_NUMBER;
        }

        return portNumber;
    }

    /**
     * Get the SIP port number.
     *
     * @param isDefault
     *            SIP Port Number Get settings (true: Obtained the preset value,
     *            false: Gets the value set by the user)
     *
     * @return SIP Port Number.
     */
    public String getSipRcvPortNumber(final boolean isDefault) {
        String portNumber = null;

        if (isDefault) {
            portNumber = DEFAULT_SIP_PORT_NUMBER;
        } else {
            portNumber = getPreference(R.string.pref_sip_port_number_key, DEFAULT_SIP_PORT_NUMBER);
        }

        return portNumber;
    }

    /**
     * Setting the value set in the SIP port number.
     *
     * @param portNumber
     *            Set the SIP Port Number
     *
     * @throws IllegalArgumentException
     *             If there is a problem with the parameters
     */
    public void setSipRcvPortNumber(String portNumber) throws IllegalArgumentException {
        if (!isValidPortNumber(portNumber, false)) {
            throw new IllegalArgumentException("Parameter(sipRcvPortNumber) is invalid．");
        }

        setPreference(R.string.pref_sip_port_number_key, portNumber);

    }

    /**
     * Remove SIP Port Number setting.
     */
    public void removeSipRcvPortNumber() {
        removePreference(R.string.pref_sip_port_number_key);
    }

    /**
     * Get the network protocol.
     *
     * @return Network protocol
     */
    public String getSipTransportProtocol() {
        String retValue = null;

        retValue = getPreference(R.string.pref_sip_transport_protocol_key, SIP_TRANSPORT_PROTOCOL_UDP);

        if (!isValidTransportProtocol(retValue)) {
            retValue = SIP_TRANSPORT_PROTOCOL_UDP;
        }

        return retValue;
    }

    /**
     * Network protocol setting.
     *
     * @param protocol
     *            Network protocol
     *
     * @throws IllegalArgumentException
     *             If there is a problem with the parameters
     */
    public void setSipTransportProtocol(String protocol) throws IllegalArgumentException {
        if (!isValidTransportProtocol(protocol)) {
            throw new IllegalArgumentException("Parameter(sipTransportProtocol) is invalid．");
        }

        setPreference(R.string.pref_sip_transport_protocol_key, protocol);

    }

    /**
     * Remove the network protocol.
     */
    public void removeSipTransportProtocol() {
        removePreference(R.string.pref_sip_transport_protocol_key);
    }

    /**
     * Gets the setting of the Static NAT.
     *
     * @return Determine whether the setting of the Static NAT. (true: Use Static
     *         NAT, false: Do not use Static NAT)
     */
    public boolean isEnabledStaticNATInfoFlag() {
        return getPreference(R.string.pref_static_nat_settings_key, false);
    }

    /**
     * Setting of the Static NAT.
     *
     * @param flag
     *            Set whether to use static NAT. (true: Use Static NAT, false: Do
     *            not use Static NAT)
     */
    public void setStaticNATInfoFlag(boolean flag) {
        setPreference(R.string.pref_static_nat_settings_key, flag);
    }

    /**
     * Static NAT information acquisition.
     *
     * @return Static NAT information
     */
    public HdvcmStaticNATInfo getStaticNATInfo() {

        HdvcmStaticNATInfo natInfo = new HdvcmStaticNATInfo();

        // natInfo is built outside the lock; only the preference reads are serialized with
        // setStaticNATInfo/removeStaticNATInfo.
        synchronized (HdvcmStaticNATInfo.class) {

            // Each field is read and validated on its own. An invalid field is reset to empty
            // without affecting the others, unlike getUserRTPPort's all-or-nothing fallback.
            natInfo.outsideIpAddress = getPreference(R.string.pref_wan_ip_address_key, HdvcmStaticNATInfo.DEFAULT_IP_ADDRESS);
            if (!isValidIpAddress(natInfo.outsideIpAddress, true)) {
                natInfo.outsideIpAddress = HdvcmStaticNATInfo.DEFAULT_IP_ADDRESS;
            }

            natInfo.autoIpAddressFlag = isEnabledAutoAcquisitionIP();

            natInfo.outsideSipPort = getPreference(R.string.pref_wan_sip_port_number_key, HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsideSipPort, true)) {
                natInfo.outsideSipPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.audioRTPPort = getPreference(R.string.pref_wan_rtp_for_audio_key, HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsideRTPPort.audioRTPPort, true)) {
                natInfo.outsideRTPPort.audioRTPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.audioRTCPPort = getPreference(R.string.pref_wan_rtcp_for_audio_key, HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsideRTPPort.audioRTCPPort, true)) {
                natInfo.outsideRTPPort.audioRTCPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.videoRTPPort = getPreference(R.string.pref_wan_rtp_for_video_key, HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsideRTPPort.videoRTPPort, true)) {
                natInfo.outsideRTPPort.videoRTPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.videoRTCPPort = getPreference(R.string.pref_wan_rtcp_for_video_key, HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsideRTPPort.videoRTCPPort, true)) {
                natInfo.outsideRTPPort.videoRTCPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.subVideoRTPPort = getPreference(R.string.pref_wan_rtp_for_sub_video_key, DEFAULT_WAN_RTP_FOR_SUB_VIDEO);
            if (!isValidPortNumber(natInfo.outsideRTPPort.subVideoRTPPort, true)) {
                natInfo.outsideRTPPort.subVideoRTPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsideRTPPort.subVideoRTCPPort = getPreference(R.string.pref_wan_rtcp_for_sub_video_key, DEFAULT_WAN_RTCP_FOR_SUB_VIDEO);
            if (!isValidPortNumber(natInfo.outsideRTPPort.subVideoRTCPPort, true)) {
                natInfo.outsideRTPPort.subVideoRTCPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            natInfo.outsidesubVideoBFCPPort = getPreference(R.string.pref_wan_bfcp_port_number_key, DEFAULT_WAN_BFCP_PORT_NUMBER);
            if (!isValidPortNumber(natInfo.outsidesubVideoBFCPPort, true)) {
                natInfo.outsidesubVideoBFCPPort = HdvcmStaticNATInfo.DEFAULT_PORT_NUMBER;
            }

            return natInfo;

        }

    }

    /**
     * Setting how to Static NAT.
     *
     * @param natInfo
     *            Static NAT information
     * @throws IllegalArgumentException
     *             If there is a problem with natInfo
     */
    public void setStaticNATInfo(HdvcmStaticNATInfo natInfo) throws IllegalArgumentException {
        // Validation happens before the lock. autoIpAddressFlag and the static-NAT on/off flag are
        // not written here.
        if (natInfo == null || !natInfo.isValid()) {
            throw new IllegalArgumentException("Parameter is invalid.");
        }

        synchronized (HdvcmStaticNATInfo.class) {

            setPreference(R.string.pref_wan_ip_address_key, natInfo.outsideIpAddress);
            setPreference(R.string.pref_wan_sip_port_number_key, natInfo.outsideSipPort);
            setPreference(R.string.pref_wan_rtp_for_audio_key, natInfo.outsideRTPPort.audioRTPPort);
            setPreference(R.string.pref_wan_rtcp_for_audio_key, natInfo.outsideRTPPort.audioRTCPPort);
            setPreference(R.string.pref_wan_rtp_for_video_key, natInfo.outsideRTPPort.videoRTPPort);
            setPreference(R.string.pref_wan_rtcp_for_video_key, natInfo.outsideRTPPort.videoRTCPPort);
            setPreference(R.string.pref_wan_rtp_for_sub_video_key, natInfo.outsideRTPPort.subVideoRTPPort);
            setPreference(R.string.pref_wan_rtcp_for_sub_video_key, natInfo.outsideRTPPort.subVideoRTCPPort);
            setPreference(R.string.pref_wan_bfcp_port_number_key, natInfo.outsidesubVideoBFCPPort);

        }

    }

    /**
     * Delete the Static NAT.
     */
    public void removeStaticNATInfo() {
        synchronized (HdvcmStaticNATInfo.class) {
            // Also clears the static-NAT on/off flag, which setStaticNATInfo never writes.
            removePreference(R.string.pref_static_nat_settings_key);
            removePreference(R.string.pref_wan_ip_address_key);
            removePreference(R.string.pref_wan_sip_port_number_key);
            removePreference(R.string.pref_wan_rtp_for_audio_key);
            removePreference(R.string.pref_wan_rtcp_for_audio_key);
            removePreference(R.string.pref_wan_rtp_for_video_key);
            removePreference(R.string.pref_wan_rtcp_for_video_key);
            removePreference(R.string.pref_wan_rtp_for_sub_video_key);
            removePreference(R.string.pref_wan_rtcp_for_sub_video_key);
            removePreference(R.string.pref_wan_bfcp_port_number_key);
        }
    }

    /**
     * Get the approval navigation.
     *
     * @return Approval Guide
     */
    public String getConfirmedEULAVersion() {
        return getPreference(R.string.pref_confirmed_eula_version_key, "");
    }

    /**
     * Set the confirmed EULA version.
     *
     * @param version
     *            Confirmed EULA version.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with version
     */
    public void setConfirmedEULAVersion(String version) throws IllegalArgumentException {
        if (null == version) {
            throw new IllegalArgumentException("Parameter is invalid.");
        }

        setPreference(R.string.pref_confirmed_eula_version_key, version);
    }

    /**
     * Removing the Settings for approval navigation.
     */
    public void removeConfirmedEULAVersion() {
        removePreference(R.string.pref_confirmed_eula_version_key);
    }

    /**
     * Gets the STUN server information from the saved setup information.
     *
     * @return STUN server information
     */
    public HdvcmStunServerInfo getStunServerInfo() {

        HdvcmStunServerInfo server = new HdvcmStunServerInfo();

        // Throws NullPointerException if called before the singleton exists, because getConfigInfo
        // returns null then. STUN data comes from ConfigInfo, not from the pref_wan_stun keys that
        // removeStunServerInfo deletes.
        ConfigInfo config = getConfigInfo();

        server.stunServer1.address = config.stunServer1Addr;
        server.stunServer1.author = config.stunServer1Auth;
        server.stunServer1.port1 = config.stunServer1Port1;
        server.stunServer1.port2 = config.stunServer1Port2;
        server.stunServer2.address = config.stunServer2Addr;
        server.stunServer2.author = config.stunServer2Auth;
        server.stunServer2.port1 = config.stunServer2Port1;
        server.stunServer2.port2 = config.stunServer2Port2;
        server.stunServer3.address = config.stunServer3Addr;
        server.stunServer3.author = config.stunServer3Auth;
        server.stunServer3.port1 = config.stunServer3Port1;
        server.stunServer3.port2 = config.stunServer3Port2;

        return server;

    }

    /**
     * Remove the STUN server settings.
     */
    public void removeStunServerInfo() {
        removePreference(R.string.pref_wan_stun_server1_addr_key);
        removePreference(R.string.pref_wan_stun_server1_auth_key);
        removePreference(R.string.pref_wan_stun_server1_port1_key);
        removePreference(R.string.pref_wan_stun_server1_port2_key);
        removePreference(R.string.pref_wan_stun_server2_addr_key);
        removePreference(R.string.pref_wan_stun_server2_auth_key);
        removePreference(R.string.pref_wan_stun_server2_port1_key);
        removePreference(R.string.pref_wan_stun_server2_port2_key);
        removePreference(R.string.pref_wan_stun_server3_addr_key);
        removePreference(R.string.pref_wan_stun_server3_auth_key);
        removePreference(R.string.pref_wan_stun_server3_port1_key);
        removePreference(R.string.pref_wan_stun_server3_port2_key);
    }

    /**
     * Acquisition setting RTP/RTCP port usage.
     *
     * @return Value of the setting RTP/RTCP port usage.
     */
    public boolean isEnabledUserRTPPortFlag() {
        return getPreference(R.string.pref_rtp_rtcp_enable_flag_key, true);
    }

    /**
     * Set RTP/RTCP port use.
     *
     * @param flag
     *            RTP/RTCP port use setting value
     */
    public void setUserRTPPortFlag(boolean flag) {
        setPreference(R.string.pref_rtp_rtcp_enable_flag_key, flag);
    }

    /**
     * Remove RTP/RTCP port use.
     */
    public void removeUserRTPPortFlag() {
        removePreference(R.string.pref_rtp_rtcp_enable_flag_key);
    }

    /**
     * Gets the date and time of download settings information.
     *
     * @return date and time of download Settings information
     */
    public String getDownloadedDateOfConfigInfo() {
        return getPreference(R.string.pref_configinfo_download_time_key, "");
    }

    /**
     * Set the date and time of download settings information.
     *
     * @param date
     *            Download date
     *
     * @throws IllegalArgumentException
     *             If there is a problem with date
     */
    public void setDownloadedDateOfConfigInfo(String date) throws IllegalArgumentException {
        // No validation; null is written as is.
        setPreference(R.string.pref_configinfo_download_time_key, date);
    }

    /**
     * Removing the date and time of download settings information.
     */
    public void removeDownloadedDateOfConfigInfo() {
        removePreference(R.string.pref_configinfo_download_time_key);
    }

    /**
     * Determine the use of echo canceller.
     *
     * @return Use of echo canceller (true: Use, false: Do not use)
     */
    public boolean isEnabledEchoCanceller() {
        return getPreference(R.string.pref_echo_canceller_key, false);
    }

    /**
     * Echo Cancellation settings.
     *
     * @param echoCanceller
     *            Use of echo canceller setting value (true: enable echo canceller
     *            false: disable echo canceller)
     */
    public void setEchoCanceller(boolean echoCanceller) {
        setPreference(R.string.pref_echo_canceller_key, echoCanceller);
    }

    /**
     * Setting to remove the use of echo canceller.
     */
    public void removeEchoCanceller() {
        removePreference(R.string.pref_echo_canceller_key);
    }

    /**
     * Determine WAN IP address auto acquisition settings.
     *
     * @return WAN IP address auto acquisition Settings (true: auto Gettings
     *         enabled / false: auto Gettings disabled)
     */
    public boolean isEnabledAutoAcquisitionIP() {
        return getPreference(R.string.pref_wan_ip_auto_gettings_key, false);
    }

    /**
     * Gets setting WAN IP address auto acquisition.
     *
     * @param autoGettings
     *            WAN IP address auto acquisition setting value
     */
    public void setAutoAcquisitionIP(boolean autoGettings) {
        setPreference(R.string.pref_wan_ip_auto_gettings_key, autoGettings);
    }

    /**
     * Removes setting WAN IP address auto acquisition.
     *
     */
    public void removeAutoAcquisitionIP() {
        removePreference(R.string.pref_wan_ip_auto_gettings_key);
    }

    /**
     * Get the use of the SIP port number.
     *
     * @return use of the SIP port number
     */
    public boolean isEnabledUserSipRcvPortNumber() {
        return getPreference(R.string.pref_sip_enable_flag_key, true);
    }

    /**
     * Set the use of SIP port number.
     *
     * @param flag
     *            Use of SIP port number setting value
     */
    public void setUserSipRcvPortNumber(boolean flag) {
        setPreference(R.string.pref_sip_enable_flag_key, flag);
    }

    /**
     * Remove the use of SIP port number.
     */
    public void removeUserSipRcvPortNumber() {
        removePreference(R.string.pref_sip_enable_flag_key);
    }

    /**
     * Determine whether the 720p communication.
     *
     * @return true: 720p communication is enabled, false: 720p communication is
     *         invalid
     */
    public boolean isEnabledHD720pCommunication() {
        return getPreference(R.string.pref_720p_communication_key, false);
    }

    /**
     * Set the HD in 720p communication.
     *
     * @param hd720pCommunication
     *            true: HD in 720p communication, false: HD in VGA communication
     */
    public void setHD720pCommunication(boolean hd720pCommunication) {
        setPreference(R.string.pref_720p_communication_key, hd720pCommunication);
    }

    /**
     * Remove HD is 720p communication setting.
     */
    public void removeHD720pCommunication() {
        removePreference(R.string.pref_720p_communication_key);
    }

    /**
     * Decide the presence or absence of the outgoing call through traversal filter.
     *
     * @return Outgoing call through traversal filter (true: use an outgoing call
     *         through traversal filter, false: do not use outgoing call through
     *         traversal filter)
     */
    public boolean isEnabledOutgoingNATTraversal() {
        return getPreference(R.string.pref_outgoing_nat_traversal_key, false);
    }

    /**
     * Setting the use of the outgoing call through traversal filter.
     *
     * @param outgoingNATTraversal
     *            Use outgoing call through traversal filter (true: use an
     *            outgoing call through traversal filter, false: do not use
     *            outgoing call through traversal filter)
     */
    public void setOutgoingNATTraversal(boolean outgoingNATTraversal) {
        setPreference(R.string.pref_outgoing_nat_traversal_key, outgoingNATTraversal);
    }

    /**
     * Outgoing call through removing the setting of the traversal filter.
     */
    public void removeOutgoingNATTraversal() {
        removePreference(R.string.pref_outgoing_nat_traversal_key);
    }

    /**
     * Judge encryption presence or absence.
     *
     * @return Presence of encryption (true: use encryption, false: encryption
     *         not used)
     */
    public boolean isEnabledEncryptionStatus() {
        return getPreference(R.string.pref_encryption_status_key, true);
    }

    /**
     * Do encryption settings.
     *
     * @param encryptionStatus
     *            Presence of encryption (true: use encryption, false: encryption
     *            not used)
     */
    public void setEncryptionStatus(boolean encryptionStatus) {
        setPreference(R.string.pref_encryption_status_key, encryptionStatus);
    }

    /**
     * Removing the setting encryption.
     */
    public void removeEncryptionStatus() {
        removePreference(R.string.pref_encryption_status_key);
    }

    /**
     * Determine the camera enable or disable.
     *
     * @return Camera Enable / Disable (true: Camera Enable, false: Camera
     *         Disable)
     */
    public boolean isEnabledCameraStatus() {
        return getPreference(R.string.pref_camera_status_key, true);
    }

    /**
     * Setting camera enable or disable.
     *
     * @param cameraStatus
     *            Camera Enable / Disable (true: Camera Enable, false: Camera
     *            Disable)
     */
    public void setCameraStatus(boolean cameraStatus) {
        setPreference(R.string.pref_camera_status_key, cameraStatus);
    }

    /**
     * Removing the enable or disable camera settings.
     */
    public void removeCameraStatus() {
        removePreference(R.string.pref_camera_status_key);
    }

    /**
     * Getting service license in camera use possible.
     *
     * @return true: Camera use is allowed, false: Camera usage is not allowed
     */
    public boolean isEnabledCameraAvailability() {
        return getPreference(R.string.pref_camera_availability_key, true);
    }

    /**
     * Set camera availability by service license.
     *
     * @param cameraAvailability
     *            true: Camera use is allowed, false: Camera usage is not allowed
     */
    public void setCameraAvailability(boolean cameraAvailability) {
        setPreference(R.string.pref_camera_availability_key, cameraAvailability);
    }

    /**
     * Removed availability setting via service license.
     */
    public void removeCameraAvailability() {
        removePreference(R.string.pref_camera_availability_key);
    }

    /**
     * Getting service license in IP mode capability.
     *
     * @return true: IP mode use is allowed, false: IP mode usage is not allowed
     */
    public boolean isEnabledIpModeAvailability() {
        return getPreference(R.string.pref_ip_mode_availability_key, true);
    }

    /**
     * Set IP mode availability by service license.
     *
     * @param ipModeAvailability
     *            true: IP mode use is allowed, false: IP mode usage is not
     *            allowed
     */
    public void setIpModeAvailability(boolean ipModeAvailability) {
        setPreference(R.string.pref_ip_mode_availability_key, ipModeAvailability);
    }

    /**
     * Removed the availability setting via service license.
     */
    public void removeIpModeAvailability() {
        removePreference(R.string.pref_ip_mode_availability_key);
    }

    /**
     * Get the network external protocol.
     *
     * @return Network external protocol
     */
    public String getSipIncommingTransportProtocol() {
        String retValue = null;
        retValue = getPreference(R.string.pref_sip_incomming_transport_protocol_key,
                SIP_TRANSPORT_PROTOCOL_UDP);

        if (!isValidIncommingTransportProtocol(retValue)) {
            retValue = SIP_TRANSPORT_PROTOCOL_UDP;
        }

        return retValue;
    }

    /**
     * Set the network external protocol.
     *
     * @param protocol
     *            Network external protocol.
     *
     * @throws IllegalArgumentException
     *             If there is a problem with the parameters
     */
    public void setSipIncommingTransportProtocol(String protocol) throws IllegalArgumentException {
        if (!isValidIncommingTransportProtocol(protocol)) {
            throw new IllegalArgumentException("Parameter(sipIncommingTransportProtocol) is invalid．");
        }

        setPreference(R.string.pref_sip_incomming_transport_protocol_key, protocol);
    }

    /**
     * Remove the network protocol.
     */
    public void removeSipIncommingTransportProtocol() {
        removePreference(R.string.pref_sip_incomming_transport_protocol_key);
    }

    /**
     * Acquisition of paid license.
     *
     * @return Value paied license.
     */
    public boolean isEnabledPaiedLicense() throws IllegalArgumentException {
        boolean retValue = false;
        // Same migration as getRegistrationKey: a plain true flag is re-stored encrypted and the
        // plain key removed. A plain false falls through to the encrypted copy.
        String targetKey = macAddress;

        retValue = getPreference(R.string.pref_license_paying_flag_key, false);
        if (retValue) {
            String encryptedKey = mHdvcmSAesManager.getEncryptBoolean(retValue, targetKey);
            if (encryptedKey == null) {

                throw new IllegalArgumentException("PaiedLicense Encrypt Data is invalid ．");
            }
            setPreference(R.string.pref_saes_license_paying_flag_key, encryptedKey);
            removePreference(R.string.pref_license_paying_flag_key);
        } else {
            String saesKeyPref = getPreference(R.string.pref_saes_license_paying_flag_key, "");
            if (!saesKeyPref.equals("")) {

                try {
                    // On any Throwable it retries with the upper-cased MAC string. A failure on
                    // the retry propagates to the caller.
                    retValue = mHdvcmSAesManager.getDecryptBoolean(saesKeyPref, targetKey);

                } catch (Throwable e) {
                    retValue = mHdvcmSAesManager.getDecryptBoolean(saesKeyPref, targetKey.toUpperCase());

                }

            }
        }

        return retValue;
    }

    /**
     * Removes only the encrypted copy, not the plain flag.
     */
    public void removeEnabledPaiedLicense() {
        removePreference(R.string.pref_saes_license_paying_flag_key);

    }

    public void setEnabledPaiedLicense(final boolean paiedLicense) throws IllegalArgumentException {
        String targetKey = macAddress;

        // Even false is stored encrypted, so a stored-but-false flag is distinguishable from an
        // absent one.
        String encryptedKey = mHdvcmSAesManager.getEncryptBoolean(paiedLicense, targetKey);
        if (encryptedKey == null) {

            throw new IllegalArgumentException("PaiedLicense Encrypt Data is invalid ．");
        }
        setPreference(R.string.pref_saes_license_paying_flag_key, encryptedKey);
        removePreference(R.string.pref_license_paying_flag_key);

    }

    /**
     * Gets whether dial tone.
     *
     * @return dial tone present of status (true:Yes false：No)
     */
    public boolean isEnabledDialToneOutPutStatus() {
        return getPreference(R.string.pref_dial_tone_output_status_key, true);
    }

    /**
     * Dial tone present set.
     *
     * @param dial_tone
     *            dial tone (true: Yes false: No)
     */
    public void setDialToneOutPutStatus(final boolean dial_tone) {
        setPreference(R.string.pref_dial_tone_output_status_key, dial_tone);
    }

    /**
     * Dial tone remove present setting.
     *
     */
    public void removeDialToneOutPutStatus() {
        removePreference(R.string.pref_dial_tone_output_status_key);
    }

    /**
     * Gets whether the camera use telephone call start.
     *
     * @return use telephone call start of status (true:Yes false：No)
     */
    public boolean isEnabledCameraUseTelephoneCallStart() {
        return getPreference(R.string.pref_camera_use_telephone_call_start_key, true);
    }

    /**
     * The camera use telephone call Start present set.
     *
     * @param use_start
     *            telephone call Start (true: Yes false: No)
     */
    public void setCameraUseTelephoneCallStart(final boolean use_start) {
        setPreference(R.string.pref_camera_use_telephone_call_start_key, use_start);
    }

    /**
     * The camera use telephone call Start removal setting present.
     *
     */
    public void removeCameraUseTelephoneCallStart() {
        removePreference(R.string.pref_camera_use_telephone_call_start_key);
    }

    /**
     * Gets whether QoS to use.
     *
     * @return QoS present of status (true:Yes false：No)
     */
    public boolean isEnabledQosUsedStatus() {
        return getPreference(R.string.pref_qos_used_status_key, true);
    }

    /**
     * Use of settings QoS.
     *
     * @param qos_use
     *            use QoS (true: Yes false: No)
     */
    public void setQosUsedStatus(final boolean qos_use) {
        setPreference(R.string.pref_qos_used_status_key, qos_use);
    }

    /**
     * Remove use of QoS Settings.
     *
     */
    public void removeQosUsedStatus() {
        removePreference(R.string.pref_qos_used_status_key);
    }

    /**
     * get ServiceUsePossible.
     *
     */
    public boolean isEnabledServiceUsePossible() {

        return getPreference(R.string.pref_service_use_possible_key, false);
    }

    /**
     * Set ServiceUsePossible.
     *
     * @param ServiceUsePossible
     *            Set
     */
    public void setServiceUsePossible(final boolean ServiceUsePossible) {
        setPreference(R.string.pref_service_use_possible_key, ServiceUsePossible);
    }

    /**
     * Removing ServiceUsePossible.
     */
    public void removeServiceUsePossible() {

        removePreference(R.string.pref_service_use_possible_key);
    }

    /**
     * Gets the ExpireDate.
     *
     * @return ExpireDate
     *
     * @throws IllegalArgumentException
     *             If there is a problem with ExpireDate
     */
    public String getServiceExpireDate() throws IllegalArgumentException {
        // Same plain-to-encrypted migration and dual-case decrypt as getRegistrationKey. "" is
        // returned when nothing is stored.
        String targetKey = macAddress;
        String serviceExpireKey = getPreference(R.string.pref_service_expire_key, "");

        if (!serviceExpireKey.equals("")) {

            String encryptedKey = mHdvcmSAesManager.getEncryptString(serviceExpireKey, targetKey);
            if (encryptedKey == null) {

                throw new IllegalArgumentException("ServiceExpireDate Encrypt Data is invalid ．");
            }

            setPreference(R.string.pref_saes_service_expire_key, encryptedKey);
            removePreference(R.string.pref_service_expire_key);

        } else {
            String saesKeyPref = getPreference(R.string.pref_saes_service_expire_key, "");
            if (!saesKeyPref.equals("")) {

                String decodedKey = null;
                decodedKey = mHdvcmSAesManager.getDecryptString(saesKeyPref, targetKey);
                if (decodedKey == null || !isValidServiceExpireDate(decodedKey)) {
                    decodedKey = mHdvcmSAesManager.getDecryptString(saesKeyPref, targetKey.toUpperCase());

                    if (decodedKey == null) {

                        throw new IllegalArgumentException("ServiceExpireDate Decrypt Data is invalid ．");
                    }
                }
                serviceExpireKey = decodedKey;
            }
        }

        if (!isValidServiceExpireDate(serviceExpireKey)) {

            throw new IllegalArgumentException("ServiceExpireDate Decrypt Data is invalid ．");
        }

        return serviceExpireKey;
    }

    /**
     * Set the ExpireDate.
     *
     * @param ServiceExpireDate
     *            of the ExpireDate
     *
     * @throws IllegalArgumentException
     *             If there is a problem with ExpireDate
     */
    public void setServiceExpireDate(String ServiceExpireDate) throws IllegalArgumentException {
        String targetKey = macAddress;

        if (!isValidServiceExpireDate(ServiceExpireDate)) {
            throw new IllegalArgumentException("Parameter is invalid．");
        }

        String encryptedKey = mHdvcmSAesManager.getEncryptString(ServiceExpireDate, targetKey);
        if (encryptedKey == null) {

            throw new IllegalArgumentException("ExpireDate is invalid ．");
        }
        setPreference(R.string.pref_saes_service_expire_key, encryptedKey);
        removePreference(R.string.pref_service_expire_key);

    }

    /**
     * Delete the ExpireDate.
     */
    public void removeServiceExpireDate() {

        removePreference(R.string.pref_saes_service_expire_key);
    }

    /**
     * Get the Mode Type.
     *
     * @return Mode Type
     */
    public String getAnserModeType() {
        String retValue = null;

        retValue = getPreference(R.string.pref_anser_mode_type_key, DEFAULT_ANSER_MODE_TYPE);

        if (!isValidAnserModeType(retValue)) {
            retValue = DEFAULT_ANSER_MODE_TYPE;
        }

        return retValue;
    }

    /**
     * Set the Mode Type.
     *
     * @param retValue
     *            Mode Type
     *
     * @throws IllegalArgumentException
     *             If there is a problem with value
     */
    public void setAnserModeType(String retValue) throws IllegalArgumentException {
        if (!isValidAnserModeType(retValue)) {
            throw new IllegalArgumentException("Parameter(anserModeType) is invalid．");
        }

        setPreference(R.string.pref_anser_mode_type_key, retValue);
    }

    /**
     * Delete the Mode Type.
     */
    public void removeAnserModeType() {
        removePreference(R.string.pref_anser_mode_type_key);
    }

    public boolean isEnabledDualstreamUsed() {
        return getPreference(R.string.pref_dualstream_used_key, DEFAULT_DUALSTREAM_USE);
    }

    public void setDualstreamUsed(boolean dualstreamUsed) throws IllegalArgumentException {
        setPreference(R.string.pref_dualstream_used_key, dualstreamUsed);
    }

    public void removeDualstreamUsed() {
        removePreference(R.string.pref_dualstream_used_key);

    }

    public void setDualDecodeSetting(boolean decodeSetting) {
        setPreference(R.string.pref_dual_decode_setting_key, decodeSetting);

    }

    public boolean isEnabledDualDecodeSetting() {
        return getPreference(R.string.pref_dual_decode_setting_key, DEFAULT_DUAL_DECODE_SETTING);
    }

    public void removeDualDecodeSetting() {
        removePreference(R.string.pref_dual_decode_setting_key);
    }

    public boolean isEnabledDualstreamIconStatus() {
        return getPreference(R.string.pref_dualstream_icon_status_key, DEFAULT_DUALSTREAM_ICON_STATUS);
    }

    public void setDualstreamIconStatus(boolean dualstreamIconStatus) {
        setPreference(R.string.pref_dualstream_icon_status_key, dualstreamIconStatus);
    }

    public void removeDualstreamIconStatus() {
        removePreference(R.string.pref_dualstream_icon_status_key);
    }

    public boolean isEnabledBfcpEnableFlag() {
        return getPreference(R.string.pref_bfcp_enable_flag_key, DEFAULT_BFCP_ENABLE_FLAG);
    }

    public void setBfcpEnableFlag(boolean bfcpEnableFlag) {
        setPreference(R.string.pref_bfcp_enable_flag_key, bfcpEnableFlag);
    }

    public void removeBfcpEnableFlag() {
        removePreference(R.string.pref_bfcp_enable_flag_key);

    }

    /**
     * When the BFCP flag is true, the default 5800 is returned; when false, the stored user value
     * is returned, falling back to 5800 if invalid.
     */
    public String getBfcpPortNumber() {
        String portNumber = getBfcpPortNumber(isEnabledBfcpEnableFlag());
        if (!isValidPortNumber(portNumber, false)) {
            portNumber = DEFAULT_BFCP_PORT_NUMBER;
        }

        return portNumber;

    }

    public String getBfcpPortNumber(final boolean isDefault) {
        String portNumber = null;

        if (isDefault) {
            portNumber = DEFAULT_BFCP_PORT_NUMBER;

        } else {
            portNumber = getPreference(R.string.pref_bfcp_port_number_key, DEFAULT_BFCP_PORT_NUMBER);
        }

        return portNumber;
    }

    public void setBfcpPortNumber(String bfcpPortNumber) throws IllegalArgumentException {
        if (!isValidPortNumber(bfcpPortNumber, false)) {
            throw new IllegalArgumentException("Parameter(bfcpPortNumber) is invalid．");
        }

        setPreference(R.string.pref_bfcp_port_number_key, bfcpPortNumber);

    }

    public void removeBfcpPortNumber() {
        removePreference(R.string.pref_bfcp_port_number_key);

    }

    public String getVpnUseMethod() {
        String retValue = null;

        retValue = getPreference(R.string.pref_vpn_use_method_key, DEFAULT_VPN_USE_METHOD);

        if (!isValidVpnUseMethod(retValue)) {
            retValue = DEFAULT_VPN_USE_METHOD;
        }

        return retValue;
    }

    public void setVpnUseMethod(String retValue) throws IllegalArgumentException {
        if (!isValidVpnUseMethod(retValue)) {
            throw new IllegalArgumentException("Parameter(vpnUseMethod) is invalid．");
        }

        setPreference(R.string.pref_vpn_use_method_key, retValue);
    }

    public void removeVpnUseMethod() {
        removePreference(R.string.pref_vpn_use_method_key);

    }

    /**
     * Gets whether the microphone use telephone call start.
     *
     * @return microphone use telephone call start of status (true:Yes false：No)
     */
    public boolean isEnabledMicUseTelephoneCallStart() {
        return getPreference(R.string.pref_mic_use_telephone_call_start_key,
                DEFAULT_MIC_USE_TELEPHONE_CALL_START_FLAG);
    }

    /**
     * The microphone use telephone call Start present set.
     *
     * @param mic_use_start
     *            telephone call Start (true: Yes false: No)
     */
    public void setMicUseTelephoneCallStart(final boolean mic_use_start) {
        setPreference(R.string.pref_mic_use_telephone_call_start_key, mic_use_start);
    }

    /**
     * The microphone use telephone call Start removal setting present.
     *
     */
    public void removeMicUseTelephoneCallStart() {
        removePreference(R.string.pref_mic_use_telephone_call_start_key);
    }

    /**
     * Get the Preference version.
     *
     * @return Preference version
     */
    public String getPrefVersion() {
        String retValue = getPreference(R.string.pref_version_key, PREF_VERSION_OLD);

        if (!isValidPrefVersion(retValue)) {
            retValue = PREF_VERSION_OLD;
        }

        return retValue;
    }

    /**
     * Set the Preference version.
     *
     * @param retValue
     *            Preference version
     *
     * @throws IllegalArgumentException
     *             If there is a problem with value
     */
    public void setPrefVersion(String retValue) throws IllegalArgumentException {
        if (!isValidPrefVersion(retValue)) {
            throw new IllegalArgumentException("Parameter(version) is invalid．");
        }

        setPreference(R.string.pref_version_key, retValue);
    }

    /**
     * Delete the Preference version.
     */
    public void removePrefVersion() {
        removePreference(R.string.pref_version_key);
    }

    /**
     * Do initialize communication-related settings.
     */
    public void initializeTheCommunicationSettings() {

        // Reads the mode before any removal. Mode-dependent keys are cleared only in the default
        // (IP) mode, so NAT-mode SIP/NAT and location settings survive.
        String connectionMode = getConnectionMode();

        removeMaxBandwidth();
        removeHD720pCommunication();
        removeEncryption();
        removeEncryptionKey();
        removeAnserModeType();
        removeDualstreamUsed();
        removeDualDecodeSetting();
        removeNetworkConnectionStatus();
        removeEncryptionStatus();
        removeCameraStatus();
        removeMicDetection();
        removeDualstreamIconStatus();

        if (connectionMode.equals(DEFAULT_CONNECTION_MODE)) {
            removeLocation();
            removeLocationName();
        }

        removeUserRTPPortFlag();
        removeRTPPort();
        removeBfcpEnableFlag();
        removeBfcpPortNumber();
        removePacketSize();
        removeQosUsedStatus();
        removeVpnUseMethod();

        if (connectionMode.equals(DEFAULT_CONNECTION_MODE)) {
            removeUserSipRcvPortNumber();
            removeSipRcvPortNumber();
            removeStaticNATInfo();
            removeAutoAcquisitionIP();
            removeOutgoingNATTraversal();
            removeSipTransportProtocol();
            removeSipIncommingTransportProtocol();
        }
        removeCameraUseTelephoneCallStart();
        removeMicUseTelephoneCallStart();
        removeDialToneOutPutStatus();

    }

    /**
     * Copies old-format preferences into the per-type key sets ("2", "1") and
     * removes the old ones ("3"), then stores the current preference version.
     */
    private void preferenceReconstruction() {

        // Type "0" is the normal key set, used for the version read here and for the final version
        // write.
        mCommonAndKeyManagder.setDualProcessingPrefType("0");
        String prefVersion = getPrefVersion();

        if (prefVersion.equals(PREF_VERSION_THIS)) {
            // If it is already built
            String msg = "preferenceReconstruction [" + prefVersion + "]Been finished rebuilding";
            Log.i("[PMGPreferenceManager]", msg);
        } else {
            // Reconstruct

            String msg = "preferenceReconstruction [Start]preference rebuilding[" + prefVersion + "]";
            Log.i("[PMGPreferenceManager]", msg);

            // Dual usage state of preference manager.
            mCommonAndKeyManagder.setDualProcessingPrefType("3");

            // An old install with a registration key but no stored mode is assumed to be NAT
            // traversal. getRegistrationKey can throw here on undecryptable data, which aborts
            // construction.
            if (!TextUtils.isEmpty(getRegistrationKey())
                    && !isEnabledStringDataPreferenceKey(R.string.pref_connection_mode_key)) {
                setConnectionMode(CONNECTION_MODE_NAT_TRAVERSAL);
            }
            String connectionMode = getConnectionMode();

            mCommonAndKeyManagder.setDualProcessingPrefType("2");
            // The mode is copied only to set "2", then cleared from the old set.
            setConnectionMode(connectionMode);

            mCommonAndKeyManagder.setDualProcessingPrefType("3");
            removeConnectionMode();

            //
            // _/-------[ConnectionManagePreference]----------------------------
            //
            {
                //
                // _/_/ Maximum communication bandwidth?[Communication]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                // The read happens first under "3", because removeMaxBandwidth afterwards deletes
                // the only copy in that set.
                int maxBandwidth = getMaxBandwidth();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setMaxBandwidth(Integer.toString(maxBandwidth));

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setMaxBandwidth(Integer.toString(maxBandwidth));

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeMaxBandwidth();

            }

            {
                //
                // _/_/ Use HD in a 720p / VGA communication communication
                // settings?[Communication]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean usedHD = isEnabledHD720pCommunication();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setHD720pCommunication(usedHD);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setHD720pCommunication(usedHD);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeHD720pCommunication();
            }

            {
                //
                // _/_/ The presence or absence of encryption
                // settings?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean encryption = isEncryption();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setEncryption(encryption);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setEncryption(encryption);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeEncryption();
            }

            {
                //
                // _/_/ The key to encryption settings?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String encryptionKey = getEncryptionKey();

                // An empty key is not copied, and the old entry is left in place.
                if (!TextUtils.isEmpty(encryptionKey)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setEncryptionKey(encryptionKey);

                    mCommonAndKeyManagder.setDualProcessingPrefType("1");
                    setEncryptionKey(encryptionKey);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeEncryptionKey();
                }
            }

            {
                //
                // _/_/ The Mode Type settings?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String mdoeType = getAnserModeType();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setAnserModeType(mdoeType);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setAnserModeType(mdoeType);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeAnserModeType();
            }

            {
                //
                // _/_/ The Dualstream use settings?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean dualstreamUsed = isEnabledDualstreamUsed();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setDualstreamUsed(dualstreamUsed);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setDualstreamUsed(dualstreamUsed);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeDualstreamUsed();
            }

            {
                //
                // _/_/ The Dualstream setting decoder It uses. [Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean dualstreamSetting = isEnabledDualDecodeSetting();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setDualDecodeSetting(dualstreamSetting);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setDualDecodeSetting(dualstreamSetting);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeDualDecodeSetting();
            }

            {
                //
                // _/_/ The network connection status display settings?[Display
                // environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean ncs = isEnabledNetworkConnectionStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setNetworkConnectionStatus(ncs);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setNetworkConnectionStatus(ncs);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeNetworkConnectionStatus();
            }

            {
                //
                // _/_/ The encryption status display settings?[Display
                // environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean es = isEnabledEncryptionStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setEncryptionStatus(es);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setEncryptionStatus(es);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeEncryptionStatus();
            }

            {
                //
                // _/_/ The camera status display settings?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean cs = isEnabledCameraStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setCameraStatus(cs);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setCameraStatus(cs);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeCameraStatus();
            }

            {
                //
                // _/_/ The microphone detection settings?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean ms = isEnabledMicDetection();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setMicDetection(ms);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setMicDetection(ms);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeMicDetection();
            }

            {
                //
                // _/_/ The DUalStream display settings?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean es = isEnabledDualstreamIconStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setDualstreamIconStatus(es);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setDualstreamIconStatus(es);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeDualstreamIconStatus();
            }

            //
            // _/-------[ConnectionIPPreference]-------------------------------
            //
            {
                //
                // _/_/ RTP / RTCP port number? [Communication] [IP]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean userSetting = isEnabledUserRTPPortFlag();
                // Forces the flag false so getRTPPort returns the stored user ports, not the
                // built-ins. This also overwrites the old flag, so the original value is saved
                // first in userSetting.
                setUserRTPPortFlag(false);
                HdvcmRTPPortInfo rtpInfo = getRTPPort();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setUserRTPPortFlag(userSetting);
                // Throws IllegalArgumentException if any stored port is empty, because setRTPPort
                // requires isValid(false).
                setRTPPort(rtpInfo);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setUserRTPPortFlag(userSetting);
                setRTPPort(rtpInfo);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeUserRTPPortFlag();
                removeRTPPort();
            }

            {
                //
                // _/_/ The BFCP settings of sub video communication?[Display
                // environment]
                //

                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean bfcpEnableFlag = isEnabledBfcpEnableFlag();
                // Same flag trick as the RTP block: false makes getBfcpPortNumber return the
                // stored user port.
                setBfcpEnableFlag(false);
                String bfcpPortString = getBfcpPortNumber();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setBfcpEnableFlag(bfcpEnableFlag);
                setBfcpPortNumber(bfcpPortString);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setBfcpEnableFlag(bfcpEnableFlag);
                setBfcpPortNumber(bfcpPortString);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeBfcpEnableFlag();
                removeBfcpPortNumber();
            }

            {
                //
                // _/_/ Packet Size? [Communication] [IP]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String userSetting = getPacketSize();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setPacketSize(userSetting);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setPacketSize(userSetting);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removePacketSize();
            }

            {
                //
                // _/_/ The use of QoS Settings?[Telephone][IP]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean use_qos = isEnabledQosUsedStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setQosUsedStatus(use_qos);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setQosUsedStatus(use_qos);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeQosUsedStatus();
            }

            {
                //
                // _/_/ The VpnUseMethod Settings?[Communication][IP]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String vpnUseMethod = getVpnUseMethod();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setVpnUseMethod(vpnUseMethod);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setVpnUseMethod(vpnUseMethod);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeVpnUseMethod();
            }

            {
                //
                // _/_/ The SIP port number use settings?[Communication] [IP]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean userSetting = isEnabledUserSipRcvPortNumber();
                // Copied only to set "2"; set "1" keeps its own SIP port settings.
                setUserSipRcvPortNumber(false);
                String portNumber = getSipRcvPortNumber();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setUserSipRcvPortNumber(userSetting);
                setSipRcvPortNumber(portNumber);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeUserSipRcvPortNumber();
                removeSipRcvPortNumber();
            }

            // Deal with the sub video port value.
            {
                // Runs on the migrated sets. The flag is temporarily forced false so the stored
                // user ports are read, then restored.
                mCommonAndKeyManagder.setDualProcessingPrefType("2");

                boolean userSetting = isEnabledUserRTPPortFlag();
                setUserRTPPortFlag(false);
                HdvcmRTPPortInfo rtpPort = getRTPPort();

                // Recomputes the sub-video pair so it avoids the audio, video and SIP ports. For
                // example, with the defaults and SIP 5060, sub stays 50004 and RTCP becomes 50005.
                int subVideoPort = rtpPort.adjustmentSubVideoRTPPortNum();
                rtpPort.subVideoRTPPort = String.valueOf(subVideoPort);
                rtpPort.subVideoRTCPPort = String.valueOf(subVideoPort + 1);

                setUserRTPPortFlag(userSetting);
                setRTPPort(rtpPort);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");

                boolean userSetting_nat = isEnabledUserRTPPortFlag();
                setUserRTPPortFlag(false);
                HdvcmRTPPortInfo rtpPort_nat = getRTPPort();

                int subVideoPort_nat = rtpPort_nat.adjustmentSubVideoRTPPortNum();
                rtpPort_nat.subVideoRTPPort = String.valueOf(subVideoPort_nat);
                rtpPort_nat.subVideoRTCPPort = String.valueOf(subVideoPort_nat + 1);

                setUserRTPPortFlag(userSetting_nat);
                setRTPPort(rtpPort_nat);

            }
            // Sub If the BFCP port value sub video SIP port number are the same,
            // adjust the port value sub video BFCP.
            {
                // _/_/ if sub video BFCP port(SIP) is same value, fix the
                // sub video BFCP(SIP) value. [Display environment] [IP]
                //
                mCommonAndKeyManagder.setDualProcessingPrefType("2");

                boolean bfcpEnableFlag = isEnabledBfcpEnableFlag();
                setBfcpEnableFlag(false);
                String bfcpPortString = getBfcpPortNumber();

                boolean userSipRcvPortNumber = isEnabledUserSipRcvPortNumber();
                setUserSipRcvPortNumber(false);

                // Both flags are forced false so stored user values are compared. A BFCP port
                // equal to the SIP port moves up by 2, for example 5060 becomes 5062.
                if (bfcpPortString.equals(getSipRcvPortNumber())) {
                    bfcpPortString = String.valueOf((Integer.parseInt(bfcpPortString) + 2));
                    setBfcpPortNumber(bfcpPortString);
                }

                // Restores the caller-visible flags after the comparison.
                setBfcpEnableFlag(bfcpEnableFlag);
                setUserSipRcvPortNumber(userSipRcvPortNumber);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");

                boolean bfcpEnableFlag_nat = isEnabledBfcpEnableFlag();
                setBfcpEnableFlag(false);
                String bfcpPortString_nat = getBfcpPortNumber();

                boolean userSipRcvPortNumber_nat = isEnabledUserSipRcvPortNumber();
                setUserSipRcvPortNumber(false);

                if (bfcpPortString_nat.equals(getSipRcvPortNumber())) {
                    bfcpPortString_nat = String.valueOf((Integer.parseInt(bfcpPortString_nat) + 2));
                    setBfcpPortNumber(bfcpPortString_nat);
                }

                setBfcpEnableFlag(bfcpEnableFlag_nat);
                setUserSipRcvPortNumber(userSipRcvPortNumber_nat);

            }

            //
            // _/-------[ConnectionNATPreference]---------------------------------
            //
            {
                //
                // _/_/ The setting of the Static NAT?[Access environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean useNat = isEnabledStaticNATInfoFlag();

                // Static NAT flag and values are copied only to set "2".
                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setStaticNATInfoFlag(useNat);
            }

            {
                // _/_/ The setting of the IP address acquiring Static
                // NAT?[Access environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                HdvcmStaticNATInfo stactInfo = getStaticNATInfo();

                // Computed from the old-set values before they are removed, then stored as the set
                // "2" dual-stream flag.
                boolean validDualstreamUsed = stactInfo.isValidDualstreamUsed();
                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setDualstreamUsed(validDualstreamUsed);

                // Throws IllegalArgumentException if the old values fail natInfo.isValid(), which
                // stops migration before the version is written.
                setStaticNATInfo(stactInfo);

                setAutoAcquisitionIP(stactInfo.autoIpAddressFlag);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeStaticNATInfo();
                removeAutoAcquisitionIP();
            }

            {
                //
                // _/_/ Outgoing call through the traversal filter settings?[NAT]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean outgoingNatTraversal = isEnabledOutgoingNATTraversal();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setOutgoingNATTraversal(outgoingNatTraversal);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeOutgoingNATTraversal();

            }

            {
                //
                // _/_/ The network protocol settings?[Communication] [NAT]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String portNumber = getSipTransportProtocol();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setSipTransportProtocol(portNumber);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeSipTransportProtocol();
            }

            {
                //
                // _/_/ The external protocol settings for the network in backward
                // Static NAT?[Communication] [NAT]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String portNumber = getSipIncommingTransportProtocol();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setSipIncommingTransportProtocol(portNumber);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeSipIncommingTransportProtocol();
            }

            //
            // _/-------[ConfigPerference]---------------------------------
            //
            {

                //
                // _/_/ Camera usage at the start of the call?[Release]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean use_start = isEnabledCameraUseTelephoneCallStart();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setCameraUseTelephoneCallStart(use_start);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setCameraUseTelephoneCallStart(use_start);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeCameraUseTelephoneCallStart();
            }

            {

                //
                // _/_/ Microphone use at the start of the call?[Release]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean mic_use_start = isEnabledMicUseTelephoneCallStart();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setMicUseTelephoneCallStart(mic_use_start);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setMicUseTelephoneCallStart(mic_use_start);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeMicUseTelephoneCallStart();
            }

            {
                //
                // _/_/ Tone present settings?[Communication] [IP] [NAT]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean more = isEnabledDialToneOutPutStatus();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setDialToneOutPutStatus(more);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setDialToneOutPutStatus(more);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeDialToneOutPutStatus();
            }

            {
                //
                // _/_/ Echo canceller settings?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean echoCanceller = isEnabledEchoCanceller();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setEchoCanceller(echoCanceller);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setEchoCanceller(echoCanceller);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeEchoCanceller();
            }

            {
                //
                // _/_/ Horizontal at a TV screen?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String layoutOnline = getLayoutOnline();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setLayoutOnline(layoutOnline);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setLayoutOnline(layoutOnline);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeLayoutOnline();
            }

            {
                //
                // _/_/ To a TV screen at the time of vertical?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String layoutOffLine = getLayoutOffline();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setLayoutOffline(layoutOffLine);

                mCommonAndKeyManagder.setDualProcessingPrefType("1");
                setLayoutOffline(layoutOffLine);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeLayoutOffline();
            }

            {
                //
                // _/_/ The registration key?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                // May throw on undecryptable old data, which aborts migration; the version is then
                // not saved, so it is retried on the next start.
                String key = getRegistrationKey();

                if (!TextUtils.isEmpty(key)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setRegistrationKey(key);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeRegistrationKey();
                }
            }

            {
                //
                // _/_/ The activation key number?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String activationKeyNo = getActivationKeyNo();

                if (!TextUtils.isEmpty(activationKeyNo)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setActivationKeyNo(activationKeyNo);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeActivationKeyNo();
                }
            }

            {
                //
                // _/_/ Registration ID?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String registrationId = getRegistrationId();

                if (!TextUtils.isEmpty(registrationId)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setRegistrationId(registrationId);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeRegistrationId();
                }
            }
            {
                //
                // _/_/ Terminal No.?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String terminalNumber = getTerminalNumber();

                if (!TextUtils.isEmpty(terminalNumber)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setTerminalNumber(terminalNumber);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeTerminalNumber();
                }
            }

            {
                //
                // _/_/ Approval of guidance?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String confirmedEULAVersion = getConfirmedEULAVersion();

                if (!TextUtils.isEmpty(confirmedEULAVersion)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setConfirmedEULAVersion(confirmedEULAVersion);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeConfirmedEULAVersion();
                }
            }

            {
                //
                // _/_/ Update date and time?[Display environment]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String configInfoDownloadTime = getDownloadedDateOfConfigInfo();

                if (!TextUtils.isEmpty(configInfoDownloadTime)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setDownloadedDateOfConfigInfo(configInfoDownloadTime);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeDownloadedDateOfConfigInfo();
                }
            }

            {
                //
                // _/_/ Has paid?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                // Both branches of isEnabledPaiedLicense may rewrite the old set before it is read
                // back. The value is copied to set "2" and the encrypted old copy is removed.
                boolean paidLicense = isEnabledPaiedLicense();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setEnabledPaiedLicense(paidLicense);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeEnabledPaiedLicense();
            }

            {
                //
                // _/_/ Service license in IP mode usage?[Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean ipModeAvailability = isEnabledIpModeAvailability();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setIpModeAvailability(ipModeAvailability);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeIpModeAvailability();
            }

            {
                //
                // _/_/ Service license? [Telephone]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                boolean servicePossible = isEnabledServiceUsePossible();

                mCommonAndKeyManagder.setDualProcessingPrefType("2");
                setServiceUsePossible(servicePossible);

                // remove
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                removeServiceUsePossible();
            }

            {
                //
                // _/_/ The expiration date?[Table information]
                //
                // before
                mCommonAndKeyManagder.setDualProcessingPrefType("3");
                String expireDate = getServiceExpireDate();

                if (!TextUtils.isEmpty(expireDate)) {
                    mCommonAndKeyManagder.setDualProcessingPrefType("2");
                    setServiceExpireDate(expireDate);

                    // remove
                    mCommonAndKeyManagder.setDualProcessingPrefType("3");
                    removeServiceExpireDate();
                }
            }

            // _/-------[preference version up]------------------------------------
            mCommonAndKeyManagder.setDualProcessingPrefType("0");
            setPrefVersion(PREF_VERSION_THIS);

            msg = "preferenceReconstruction [End]preference rebuilding";
            Log.i("[PMGPreferenceManager]", msg);
        }
    }

    /**
     * Inclusive 0..65535.
     */
    private boolean isValidPortNumber(final int number) {
        return (MIN_PORT_NUMBER <= number && number <= MAX_PORT_NUMBER);
    }

    /**
     * Package-private hook; changes which stored key set later reads and writes resolve to.
     */
    void setKeyManagerConnectionMode(final String mode) {
        mCommonAndKeyManagder.setSelectPrefTypeConnectionMode(mode);
    }

    void setKeyManagerConfigServerType(final String type) {
        mCommonAndKeyManagder.setSelectPrefTypeConfigServerType(type);
    }
}
