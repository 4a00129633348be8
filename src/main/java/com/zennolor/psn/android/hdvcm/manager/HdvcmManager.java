/*
 * Runs one process-wide manager around the call core. It creates the core, drives the core's event
 * loop from a 100 ms timer, guards that loop with a watchdog, and pushes settings from the
 * preference store into the core. Core callbacks for calls, registration, NAT, media and status
 * arrive through the HdvcmCoreListener methods and go to a ListenerDispatcher, which forwards them
 * to the service listener and to registered simple listeners; call-state changes also drive wake
 * locks, audio routing, and headset and Bluetooth monitoring. The nested HdvcmCofiguratuon keeps
 * the network, busy and licence flags and decides on each enable whether to rebuild the core setup
 * fully, reapply only media settings or shut it down, using an IP-mode or NAT-traversal config
 * that latches pending (_Next) values and backs up applied (_Curt) ones. createAndStart must run
 * before getInstance or getHc, and destroy or endHdvcmLibrary tears the core down again.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.Utility.HdvcmLicenceType;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmRTPPortInfo;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmStaticNATInfo;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmStunServerInfo;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener.HdvcmOnCallStateChangedListener;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener.HdvcmOnMediastreamStateNotifiedListener;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener.HdvcmServiceListener;
import com.zennolor.psn.android.hdvcm.manager.core.CallDirection;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmBuild;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall.MediastreamState;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall.State;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore.MediaEncryption;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore.NatState;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore.PortConfiguration;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore.RegistrationState;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore.SipTransport;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCoreException;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCoreFactory;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCoreListener;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmProxyConfig;
import com.zennolor.psn.android.hdvcm.mediacont.audio.AudioInOutController;
import com.zennolor.psn.android.hdvcm.mediacont.video.capture.AndroidCameraConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton held in sInstance and built by createAndStart. Most public methods dereference mHc,
 * which is null after endHdvcmLibrary until startHdvcmLibrary runs again.
 */
public final class HdvcmManager implements HdvcmCoreListener, ApplicationErrorCode {

    /**
     * Bit flags kept in mAutoCallResponseNG. Value 1 is set when the UI forbids automatic
     * answering and value 2 when the service does; automatic response is allowed only while both
     * bits are clear.
     */
    public static final int
                    AUTO_CALL_RESPONSE_NG_UI = 1,
                    AUTO_CALL_RESPONSE_NG_SERVICE = 1 << 1;

    public final static String FIRST_LOOPBACK_ADDRESS = "127";

    /**
     * Supplies the dialled text and the display name for newOutgoingCall. The text is read with
     * toString, so getText must not return null.
     */
    public static interface AddressType {
        CharSequence getText();

        void setText(CharSequence text);

        String getDisplayedName();

        void setDisplayedName(String displayedName);
    }

    /**
     * Static, so registrations survive destroy and re-creation of the manager. The list is not
     * synchronized; dispatch iterates over a filtered copy made by getSimpleListeners.
     */
    private static List<HdvcmSimpleListener> sHdvcmSimpleListeners = new ArrayList<HdvcmSimpleListener>();

    /**
     * Set by createAndStart and cleared only by destroy. endHdvcmLibrary keeps it, so the same
     * object can be restarted.
     */
    private static HdvcmManager sInstance;
    /**
     * Becomes true on destroy, which lets getInstance and getHcIfManagerNotDestroyedOrNull tell a
     * destroyed manager apart from one never created.
     */
    private static boolean sIsExited;
    /**
     * Context passed to the constructor. It is used for system services, receiver registration,
     * file output and IP lookup, and is kept static so the static helpers can reach it.
     */
    private static Context sServiceContext;
    private HdvcmCore mHc;
    /**
     * Drives mHc.iterate. setCycleTimer replaces it with a fresh Timer because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer mHdvcmTimer = new Timer("Hdvcm scheduler");
    /**
     * Runs the watchdog, which checks every 10 s whether mIterateCounter has moved. Each
     * setWdogTimer call replaces it.
     */
    private Timer mWdogTimer = new Timer("Hdvcm watchdog timer");
    /**
     * Counts iterate calls made by the cycle timer. The watchdog treats 0 as not started and
     * compares the count with mIterateCounterPrev to detect a stalled loop.
     */
    private int mIterateCounter = 0;
    private int mIterateCounterPrev = 0;
    /**
     * Number of watchdog detections. It is never reset in this class, so the first detection
     * reports a status and the second ends the process.
     */
    private int mWdogExpire = 0;
    /**
     * Wall-clock times of the current and previous cycle-timer ticks. They are used to skip a tick
     * that comes within 50 ms of the last one.
     */
    private long mItrateTimeC = 0L;
    private long mItrateTimeP = 0L;
    /**
     * Wall-clock times bounding the current watchdog interval. A detection also needs more than
     * 1000 ms between them.
     */
    private long mWdogStart = 0L;
    private long mWdogEnd = 0L;
    /**
     * Set on the first watchdog detection. doDestroy then skips mHc.destroy, so teardown does not
     * call into a core whose loop was seen stuck.
     */
    private boolean mWdogErr = false;
    /**
     * App files directory. The core is created with it as base path, and the camera-off images are
     * copied into it through mDataFileDir.
     */
    private String mBasePath;
    /**
     * Holds isVideoEnabled as read at start-up. It serves both as the core video policy and as the
     * video flag of every outgoing invite.
     */
    private boolean mIsVideoEnabled;
    private final ListenerDispatcher mListenerDispatcher;
    private final String mLibFilePath;
    private final String mDataFileDir;
    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    private WakeLockManager mIncallWakeLockManager;
    /**
     * Static and shared by instances. setIncomingWakeLock creates it and removeIncomingWakeLock
     * sets it back to null, both under mWakeLock.
     */
    private static WakeLockManager sIncomingWakeLockManager;
    private static ScreenStatusReceiver sScreenStatusReceiver;

    /**
     * Static, so it is built once and kept across restarts. The static audio helpers check it for
     * null because they may run before any start.
     */
    private static AudioInOutController mAudioInOutController;
    /**
     * Maximum call count saved by preventSIPCalls while a phone call is off-hook. 0 means nothing
     * is saved, which allowSIPCalls reads as not blocked.
     */
    private int mSavedMaxCallWhileGsmIncall;
    private HdvcmPreferenceManager mHdvcmPreferenceManager;
    private boolean mIsWiredHeadset;
    private HdvcmCofiguratuon mConfiguration;
    private TimerTask mScreenTimerTask;
    private Resources mResources;
    private Timer mHeadsetTimer = new Timer("headset plug timer");
    private Timer mReleaseLockTimer = new Timer("release lock timer");
    private boolean mHasCameraError = false; // not use
    private boolean mHasMicError = false; // not use
    /**
     * Cached device IP. getMyIPAddress fills it on demand and initFromConfWithUpdateIP refreshes
     * it.
     */
    private String mMyIPAddress = "";
    /**
     * True while a network is thought to be connected. startLibHdvcm reads it to bring the network
     * up again after a restart.
     */
    private boolean mNetConnect = false;
    /**
     * True once networkup and initFromConf have succeeded for the current address.
     * initFromConfWithUpdateIP uses it to choose between a first bring-up and an address change.
     */
    private boolean mHdvcmCoreEnabled = false;
    /**
     * Busy flag last set by enableRegister. startLibHdvcm passes it to the new configuration, so a
     * restart keeps it.
     */
    private boolean mSystemBusy = false;
    /**
     * True while a phone call keeps SIP calls blocked. startLibHdvcm reapplies max calls 0 to a
     * newly created core when it is set.
     */
    private boolean m3GHooked = false;
    /**
     * True while a dual-stream sub stream is on. Media-stream notifications set and clear it, and
     * IDLE, OUTGOING_INIT and INCOMING_RECEIVED clear it.
     */
    private boolean mSubStream = false;

    // Bluetooth
    private TimerTask mHeadsetTimerTask;
    /**
     * Receivers registered while a call rings or dials. stopBluetoothMonitor unregisters them on
     * IDLE.
     */
    private BroadcastReceiver bluetooth_headset_connection_monitor_bc_receiver = null;
    private BroadcastReceiver bluetooth_sco_monitor_bc_receiver = null;
    /**
     * Last Bluetooth headset connection state and SCO audio state read from broadcasts; each is 0
     * when the extra is absent.
     */
    private int bt_headset_connection_state = 0;
    private int sco_audio_state = 0;

    // Lock objects
    private final Object mWakeLock = new Object();

    // Output RINGING
    private TimerTask mOutgoingRingingTimerTask;
    /**
     * OUTGOING_RINGING state and detail held back by callState until sendOUTGOING_RINGINGOn
     * delivers them. Both are reset on IDLE.
     */
    private HdvcmCall.State mReceivedRingingState = null;
    private int mReceivedRingingDetail = 0;
    private Timer mOutgoingRingingTimer = new Timer("Ringing Send Timer");
    /**
     * Held by both callState and sendOUTGOING_RINGINGOn, so a delayed OUTGOING_RINGING delivery
     * never interleaves with a direct call-state dispatch.
     */
    private ReentrantLock mOnCallStateLock = new ReentrantLock();

    /**
     * Only stores paths and system services. The core is not created until startLibHdvcm, which
     * createAndStart calls next.
     */
    private HdvcmManager(Context context, HdvcmServiceListener serviceListener) {
        sIsExited = false;
        sServiceContext = context;
        mListenerDispatcher = new ListenerDispatcher(serviceListener);
        mBasePath = context.getFilesDir().getAbsolutePath();
        mLibFilePath = context.getFilesDir().getParent() + "/lib/";
        mDataFileDir = mBasePath + "/";
        mAudioManager = ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE));
        mPowerManager = ((PowerManager) context
                .getSystemService(Context.POWER_SERVICE));
        mHdvcmPreferenceManager = HdvcmPreferenceManager.getInstance(context);
        mResources = sServiceContext.getResources();

    }

    /**
     * Returns the live instance. It throws IllegalStateException with one message after destroy
     * and another if createAndStart was never called.
     */
    public final static synchronized HdvcmManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        if (sIsExited) {
            throw new IllegalStateException("HdvcmManager was already destroyed. "
                    + "Better use getHcIfManagerNotDestroyed and check returned value");
        }
        throw new IllegalStateException("Hdvcm Manager should be created before accessed");
    }

    /**
     * Throws through getInstance when no manager exists, and returns null while endHdvcmLibrary
     * has the core stopped.
     */
    public final static synchronized HdvcmCore getHc() {
        return getInstance().mHc;
    }

    /**
     * Only one instance may exist; a second call throws until destroy clears sInstance. After
     * start it reads the telephony call state, so a phone call already off-hook blocks SIP calls
     * from the beginning.
     */
    public final static synchronized HdvcmManager createAndStart(Context context,
                                                                HdvcmServiceListener serviceListener) {
        if (sInstance != null) {
            throw new IllegalStateException("Hdvcm Manager is already initialized");
        }
        sInstance = new HdvcmManager(context, serviceListener);
        sInstance.startLibHdvcm();
        setGsmOffhook(isGsmOffhook());
        return sInstance;
    }

    /**
     * True only for CALL_STATE_OFFHOOK; ringing and idle both count as not off-hook.
     */
    private static boolean isGsmOffhook() {
        TelephonyManager telephonyManager = (TelephonyManager) sServiceContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager
                .getCallState();
    }

    /**
     * The order matters. Images are copied and the configuration built before the core exists, and
     * the core is created before busy, video and max-call settings are pushed to it. Timers start
     * only after settings are applied. Any exception is logged and leaves the start half done. A
     * missing configuration is only a warning, because initFromConf runs again when the network
     * comes up.
     */
    private synchronized void startLibHdvcm() {
        try {
            copyFiles();

            // Connection mode "2" selects IP mode (HdvcmIpConfig); any other value selects the
            // NAT-traversal config.
            boolean ipMode = mHdvcmPreferenceManager.getConnectionMode().equals("2");
            mConfiguration = new HdvcmCofiguratuon(ipMode);
            HdvcmBuild.load();
            String buildStr = HdvcmBuild.getVersionName(sServiceContext);
            String mMyMACAddr = Utility.getMacAdderss(sServiceContext);
            // The core receives this manager as its listener, so the HdvcmCoreListener methods
            // below get its callbacks.
            mHc = HdvcmCoreFactory.instance().createHdvcmCore(
                    this, mBasePath, buildStr, mMyMACAddr, mConfiguration.isIpMode());
            // A fresh configuration starts busy. This call applies the manager's current busy flag
            // and, when not busy, may already enable the config (see busy).
            mConfiguration.busy(mSystemBusy);

            mHc.setMicVolume(HdvcmBuild.getMicVolume());

            // Created only on the first start because the field is static; later restarts reuse
            // the same controller.
            if (mAudioInOutController == null)
                mAudioInOutController = new AudioInOutController(mAudioManager);

            mIsVideoEnabled = isVideoEnabled();
            mHc.setVideoPolicy(mIsVideoEnabled, mIsVideoEnabled);

            // Reapplies a block set before a restart, since the new core starts with its own
            // max-call count.
            if (m3GHooked)
                mHc.setMaxCalls(0);

            // On a restart with the network already connected, the new core is brought up on the
            // current address without waiting for a connectivity event.
            if (mNetConnect) {
                String ipAddress = Utility.getIPAddressFromContext(sServiceContext).ipAddress;
                mConfiguration.networkup(ipAddress);
            }

            try {
                initFromConf();
            } catch (HdvcmException he) {
                Log.w("HdvcmManager#startLibHdvcm() No config ready yet.");
            }

            // Timers start last, so iterate never runs on a core that has not been configured yet.
            setCycleTimer();
            setWdogTimer();

            // Screen-off broadcasts reach ScreenStatusReceiver; doDestroy unregisters it.
            sScreenStatusReceiver = new ScreenStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            sServiceContext.registerReceiver(sScreenStatusReceiver, filter);
        } catch (Exception e) {
            Log.e(e, "Cannot start hdvcm");
        }
    }

    /**
     * Replaces any earlier cycle timer and restarts the iterate count at 0, so the watchdog does
     * not flag the restart.
     */
    private synchronized void setCycleTimer() {
        if (this.mHdvcmTimer != null) {
            this.mHdvcmTimer.cancel();
            this.mHdvcmTimer = null;
        }
        this.mHdvcmTimer = new Timer("Hdvcm scheduler");
        this.mItrateTimeC = this.mItrateTimeP = System.currentTimeMillis();
        this.mIterateCounter = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks 100 ms apart give a gap of about 100, which is above 50, so iterate runs.
                // The first tick runs right after scheduling, sees a gap near 0 and only records
                // its time.
                mItrateTimeC = System.currentTimeMillis();
                if ((mItrateTimeC - mItrateTimeP) > 50) {
                    // Each completed tick raises the counter so the watchdog can see progress. A
                    // value of -1 restarts the count at 1.
                    if (mIterateCounter == -1)
                        mIterateCounter = 1;
                    else
                        mIterateCounter++;
                    // Runs on the timer thread. If it blocks, later ticks stop and mIterateCounter
                    // stays still, which is what the watchdog looks for.
                    mHc.iterate();
                }
                mItrateTimeP = mItrateTimeC;
            }
        };
        try {
            // Fixed-delay schedule: the first run is immediate, then each run starts 100 ms after
            // the previous one ends.
            this.mHdvcmTimer.schedule(timerTask, 0, 100);
        } catch (IllegalStateException e) {
            Log.e(e, "Cannot set Timer");
        }
    }

    /**
     * Replaces any earlier watchdog and restarts its baseline; mWdogExpire is kept.
     */
    private synchronized void setWdogTimer() {
        if (this.mWdogTimer != null) {
            this.mWdogTimer.cancel();
            this.mWdogTimer = null;
        }
        this.mWdogTimer = new Timer("Hdvcm watchdog timer");
        this.mIterateCounterPrev = 0;
        this.mWdogStart = this.mWdogEnd = System.currentTimeMillis();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mWdogEnd = System.currentTimeMillis();
                // Both counts must be nonzero, so a just-reset cycle timer (counter 0) or the
                // first check (previous 0) is never flagged. With previous 57, current 57 and a
                // gap of 10000 ms this is a detection; a current count of 58 is not.
                if (mIterateCounter != 0 &&
                        mIterateCounterPrev != 0 &&
                        mIterateCounter == mIterateCounterPrev &&
                        (mWdogEnd - mWdogStart) > 1000) {
                    Log.e("cycle-timer WatchDog Timeout! Native-library is dead-locked.");
                    // Only the first detection sets mWdogErr and reports status 33301 through the
                    // dispatcher.
                    if (mWdogExpire == 0) {
                        mWdogErr = true;
                        mListenerDispatcher.onDisplayStatus(33301);
                    }
                    mWdogExpire++;
                    // On the second detection the process ends itself.
                    if (mWdogExpire >= 2) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
                // The current count becomes the baseline for the next check 10 s later.
                mWdogStart = mWdogEnd;
                mIterateCounterPrev = mIterateCounter;
            }
        };
        try {
            // The first check comes 10 s after start, then one every 10 s.
            this.mWdogTimer.schedule(timerTask, 10000, 10000);
        } catch (IllegalStateException e) {
            Log.e(e, "Cannot set WatchDog Timer");
        }
    }

    /**
     * Disabling first clears mRunningSip, so the following enable always takes the full setupCore
     * path even when no setting changed. With no licence the config stays disabled.
     */
    public synchronized void resetFromConf() throws HdvcmConfigException {
        try {
            mConfiguration.disable();
            HdvcmLicenceType licence = Utility.getEnableLicense(sServiceContext);
            if (licence != HdvcmLicenceType.NONE) {
                // A STANDARD licence passes true and any other non-NONE type passes false; a
                // change of value sets mForceReset in the config.
                mConfiguration.licence(licence == HdvcmLicenceType.STANDARD);
                mConfiguration.enable();
            } else {
                mConfiguration.licence(false);
            }
        } catch (HdvcmConfigException he) {
            throw he;
        }
    }

    /**
     * Unlike resetFromConf, a running config is not shut down first, so enable may only reapply
     * media settings when nothing changed. With no licence the config is shut down.
     */
    public synchronized void initFromConf() throws HdvcmConfigException {
        try {
            HdvcmLicenceType licence = Utility.getEnableLicense(sServiceContext);
            if (licence != HdvcmLicenceType.NONE) {
                mConfiguration.licence(licence == HdvcmLicenceType.STANDARD);
                mConfiguration.enable();
            } else {
                mConfiguration.licence(false);
                mConfiguration.disable();
            }
        } catch (HdvcmConfigException he) {
            throw he;
        }
    }

    /**
     * Adding the same listener twice keeps one entry. The method is not synchronized, so
     * concurrent calls are not guarded against each other.
     */
    public static void addListener(HdvcmSimpleListener listener) {
        if (!sHdvcmSimpleListeners.contains(listener)) {
            sHdvcmSimpleListeners.add(listener);
        }
    }

    public static void removeListener(HdvcmSimpleListener listener) {
        sHdvcmSimpleListeners.remove(listener);
    }

    /**
     * Returns 0 once the invite is sent, or an error code otherwise. Every failure except an
     * address the core cannot interpret is also reported through displayStatus.
     */
    public int newOutgoingCall(AddressType addressType) {
        {
            // A nonzero code comes only from NAT-traversal mode, when the service is unregistered
            // or disabled.
            int outcome = enableOutgoingCall();
            if (outcome != 0) {
                displayStatus(null, outcome);
                return outcome;
            }
        }

        HdvcmAddress hdvcmAddress = null;
        String address = addressType.getText().toString();
        boolean ipMode = mHdvcmPreferenceManager.getConnectionMode().equals("2");

        if (ipMode) {
            Log.i("newOutgoingCall:IpMode");
            try {
                // The host is the part after '@' if there is one, else the whole text; it is then
                // split on ':' to find a port.
                String[] addrsplit = address.split("@");
                String[] addrsplit2;

                if (addrsplit.length > 1)
                    addrsplit2 = addrsplit[1].split(":");
                else
                    addrsplit2 = addrsplit[0].split(":");

                // Calls to this device's own address, or to any address whose host starts with
                // "127", are refused with ERROR_OUTGOING_LOOPBACK.
                if (isMyIPAddress(addrsplit2[0])) {
                    displayStatus(null, ERROR_OUTGOING_LOOPBACK);
                    return ERROR_OUTGOING_LOOPBACK;
                }

                if ((addrsplit2.length == 2) && (addrsplit2[1].length() > 0)) {
                    hdvcmAddress = mHc.interpretUrl("sip:" + address);
                } else {
                    hdvcmAddress = mHc.interpretUrl("sip:" + address + ":5060");
                }
            } catch (HdvcmCoreException hce) {
                // An address the core cannot interpret returns ERROR_UNREGISTERED_SERVICE without
                // a status display.
                return ERROR_UNREGISTERED_SERVICE;
            }
        } else {
            Log.i("newOutgoingCall:NatTraversMode");

            ConfigInfo cInfo = HdvcmPreferenceManager.getConfigInfo();

            // In NAT-traversal mode the dialled text is a terminal id, and dialling the device's
            // own terminalid1 counts as loopback.
            if (address.compareTo(cInfo.terminalid1) == 0) {
                displayStatus(null, ERROR_OUTGOING_LOOPBACK);
                return ERROR_OUTGOING_LOOPBACK;
            }

            try {
                // Dialled text T with service domain D gives sip:T@D.
                hdvcmAddress = mHc.interpretUrl("sip:" + address + "@" + cInfo.sipSvcdomain);
            } catch (HdvcmCoreException hce) {
                return ERROR_UNREGISTERED_SERVICE;
            }
        }

        hdvcmAddress.setDisplayName(addressType.getDisplayedName());
        try {
            CallManager mCallManager = CallManager.getInstance();
            // The invite goes through CallManager, with video requested only when mIsVideoEnabled
            // was true at start.
            mCallManager.inviteAddress(hdvcmAddress, mIsVideoEnabled);
        } catch (HdvcmCoreException e) {
            Log.e(e, "Cannot invite address");
            displayStatus(null, ERROR_UNREGISTERED_SERVICE);
            return ERROR_UNREGISTERED_SERVICE;
        }
        
        return 0;
    }

    /**
     * Registration is checked before enablement, so a service that is both unregistered and
     * disabled reports 35129. IP mode has no preconditions and always returns 0.
     */
    private int enableOutgoingCall() {
        boolean ipMode = mHdvcmPreferenceManager.getConnectionMode().equals("2");
        if (!ipMode) {
            ConfigInfo cInfo = HdvcmPreferenceManager.getConfigInfo();

            if (!cInfo.isServiceRegistered())
                return 35129;

            if (!cInfo.isServiceEnable())
                return 35120;
        }

        return 0;
    }

    /**
     * A null call is ignored. The in-call icon is refreshed from the core's current call, not from
     * the call passed in.
     */
    public void enableCamera(HdvcmCall call, boolean front) {
        if (call != null) {
            call.enableCamera(front);
            HdvcmService.instance().refreshIncallIcon(mHc.getCurrentCall());
        }
    }

    /**
     * Ends only the core's current call, and only when the core reports being in a call.
     */
    public void terminateCall() {
        if (mHc.isIncall()) {
            mHc.terminateCall(mHc.getCurrentCall());
        }
    }

    public boolean isSubStream() {
        return mSubStream;
    }

    @Override
    public void mediastreamState(HdvcmCall call, MediastreamState state) {
        if (MediastreamState.MIC_OPEN_ERROR == state)
            mHasMicError = true;
        if (MediastreamState.CAMERA_OPEN_ERROR == state)
            mHasCameraError = true;
        mListenerDispatcher.onMediastreamStateNotified(call, state);
    }

    @Override
    public void natState(HdvcmCore hdvcmCore, NatState state) {
        mListenerDispatcher.onNatStateNotified(state);
    }

    @Override
    public void displayStatus(HdvcmCore hdvcmCore, int status) {
        mListenerDispatcher.onDisplayStatus(status);
    }

    @Override
    public void registrationState(HdvcmCore hdvcmCore, HdvcmProxyConfig proxyConfig, RegistrationState state, int cause) {
        Log.i("new state [" + state + "]");
        mListenerDispatcher.onRegistrationStateChanged(state, cause);
    }

    @Override
    public void callState(final HdvcmCore hdvcmCore, final HdvcmCall call,
                          final State state, final int detail) {
        Log.i("new state [", state, "]");

        mOnCallStateLock.lock();
        try {
            mAudioInOutController.stateDisplay("<REC STATE START : " + state + ">");

            // Incoming ring: wakes the screen, starts the Bluetooth monitors, switches audio to
            // the ringer path, and starts the 300 ms headset poll and the 200 ms ringing poll.
            if (State.INCOMING_RECEIVED == state) {
                setIncomingWakeLock();
                startBluetoothSCOMonitor();
                startBluetoothMonitor();
                mAudioInOutController.setRingerToneDeviceOn();
                // for Wired
                startHeadsetTimer();
                startOutgoingRingingTimer();
            }

            // Outgoing dial: the same monitors and polls as an incoming ring, but no wake lock,
            // and audio goes to the dial-tone device path.
            if (State.OUTGOING_PROGRESS == state) {
                startBluetoothSCOMonitor();
                startBluetoothMonitor();
                mAudioInOutController.setDialToneDeviceOn();
                // for Wired
                startHeadsetTimer();
                startOutgoingRingingTimer();
            }

            // On connect the ringing sound stops if the service is ready, audio goes to the call
            // device path, the full video-call wake lock is taken and the incoming wake lock is
            // dropped.
            if (State.CONNECTED == state) {
                if(HdvcmService.isReady()){
                    HdvcmService.instance().stopSound();
                }
                // for Wired
                mAudioInOutController.setReceivedRingingStatusOn(false);
                mAudioInOutController.setTelephoneCallDeviceOn();
                setVideoCallWakeLock();
                removeIncomingWakeLock();
            }

            if (State.STREAMS_RUNNING == state) {
            	mAudioInOutController.setStreams_RunningOn();
            }

            // Wake locks are released only when no call remains, so ending one of two calls keeps
            // the screen on.
            if (State.CALL_END == state || State.ERROR == state) {
                mAudioInOutController.setReceivedRingingStatusOn(false);
                if (mHc.getCallsNb() == 0) {
                    removeVideoCallWakeLock();
                    removeIncomingWakeLock();
                }
            }

            // IDLE clears the held ringing state and stops the polls and the Bluetooth receivers.
            // stopHeadsetTimer and stopOutgoingRingingTimer cancel their tasks but keep their
            // Timers for the next call.
            if (State.IDLE == state) {
                mAudioInOutController.setReceivedRingingStatusOn(false);
                mReceivedRingingState = null;
                mReceivedRingingDetail = 0;
            	// for Wired
                stopOutgoingRingingTimer();
                stopHeadsetTimer();
                stopBluetoothMonitor();
                mAudioInOutController.initAudioModeOn();
            }

            // 呼び出し側が、着信コールバックをしない対策--------------------
            // OUTGOING_RINGING is held here and delivered later by the ringing send timer
            if (State.OUTGOING_RINGING == state) {
                // Sets the controller's received-ringing flag; sendOUTGOING_RINGINGOn clears it
                // again when it forwards the held state.
                mAudioInOutController.setReceivedRingingStatusOn(true);
                mReceivedRingingState = state;
                mReceivedRingingDetail = detail;
            } else
                mListenerDispatcher.onCallStateChanged(call, state, detail);


        } finally {
            mOnCallStateLock.unlock();
        }

        Log.i("new state [", state, "] end");
    }

    /**
     * Static entry points that do nothing until the first start has created the audio controller.
     */
    public static void changeAudioRouteOn() {
        Log.w("changeAudioRouteOn");
        if (mAudioInOutController != null)
            mAudioInOutController.changeAudioRouteOn();
    }

    public static void setSpeakerOnAfterMicrophone() {
        Log.w("setSpeakerOnAfterMicrophone");
        if (mAudioInOutController != null)
            mAudioInOutController.setSpeakerOnAfterMicrophoneOn();
    }

    public static void setAudioModeNormal() {
        Log.w("AUDOUT-CTRL setAudioModeNormal(FROM native)");
        if (mAudioInOutController != null)
            mAudioInOutController.setAudioModeNormalOn();
    }

    /**
     * Accepts the core's current call only when the core reports an incoming invite pending, and
     * returns whether it did.
     */
    public boolean acceptCallIfIncomingPending() {
        if (mHc.isInComingInvitePending()) {
            mHc.acceptCall(mHc.getCurrentCall());
            return true;
        }
        return false;
    }

    public void acceptCall(HdvcmCall call){
        mHc.acceptCall(call);
    }

    /**
     * Returns null after destroy. If createAndStart was never called, getHc still throws
     * IllegalStateException.
     */
    public synchronized static HdvcmCore getHcIfManagerNotDestroyedOrNull() {
        if (sIsExited) {
            Log.w("Trying to get hdvcm core while HdvcmManager already destroyed");
            return null;
        }
        return getHc();
    }

    /**
     * Unsynchronized read of sInstance; false both before creation and after destroy.
     */
    public static final boolean isInstanciated() {
        return sInstance != null;
    }

    /**
     * Returns the current call only if it is incoming and still ringing (INCOMING_RECEIVED or
     * CALL_INCOMING_EARLY_MEDIA); otherwise null.
     */
    public synchronized HdvcmCall getPendingIncomingCall() {
        HdvcmCall currentCall = mHc.getCurrentCall();
        if (currentCall == null) {
            return null;
        }
        HdvcmCall.State state = currentCall.getState();
        CallDirection callDirection = currentCall.getDirection();
        boolean incomingPending = (CallDirection.INCOMING == callDirection)
                && ((HdvcmCall.State.INCOMING_RECEIVED == state) || (HdvcmCall.State.CALL_INCOMING_EARLY_MEDIA == state));
        return incomingPending ? currentCall : null;
    }

    /**
     * Does nothing when no manager exists. For a phone call already off-hook at start, the check
     * in createAndStart applies the block.
     */
    public static void setGsmOffhook(boolean isOffhook) {
        HdvcmManager manager = HdvcmManager.sInstance;
        if (manager == null) {
            return;
        }
        if (!isOffhook) {
            manager.allowSIPCalls();
        } else {
            manager.preventSIPCalls();
        }
    }

    /**
     * A lost connection (null info or not connected) takes the core down only once, guarded by
     * mNetConnect. A connected network always goes through initFromConfWithUpdateIP, which ignores
     * an unchanged address.
     */
    public void connectivityChanged(NetworkInfo info) {
        if (null == info || !info.isConnected()) {
            if (mNetConnect) {
                try {
                    mNetConnect = false;
                    mHdvcmCoreEnabled = false;
                    mConfiguration.networkdown();
                    mConfiguration.disable();
                } catch (HdvcmConfigException he) {
                    Log.e("HdvcmCore Function-down Failer");
                }
            }
        } else {
            Log.i("***** TypeName:" + info.getTypeName() + " SubTypeName:"
                    + info.getSubtypeName() + " ExtraInfo:" + info.getExtraInfo());
            try {
                initFromConfWithUpdateIP();
            } catch (HdvcmConfigException he) {
                Log.e("HdvcmCore Function-down Failer");
            }
        }
    }

    public synchronized void initFromConfWithUpdateIP() throws HdvcmConfigException {
        mNetConnect = true;
        try {
            String ipAddress = Utility.getIPAddressFromContext(sServiceContext).ipAddress;
            // The cached address used by isMyIPAddress follows the network, even when the lookup
            // comes back empty.
            if (!mMyIPAddress.equals(ipAddress)) {
                mMyIPAddress = ipAddress;
            }
            if (!TextUtils.isEmpty(ipAddress)) {
                if (mHdvcmCoreEnabled) {
                    if (!mConfiguration.getIpAddress_current().equals(ipAddress)) {
                        mConfiguration.networkdown();
                        mConfiguration.disable();
                        mConfiguration.networkup(ipAddress);
                        initFromConf();
                        mHdvcmCoreEnabled = true;
                    }
                } else {
                    mConfiguration.networkup(ipAddress);
                    initFromConf();
                    mHdvcmCoreEnabled = true;
                }
            } else {
                // No address while enabled tears the config down and marks the network as lost.
                if (mHdvcmCoreEnabled) {
                    mHdvcmCoreEnabled = false;
                    mNetConnect = false;
                    mConfiguration.networkdown();
                    mConfiguration.disable();
                }
            }
        } catch (HdvcmConfigException he) {
            Log.e("HdvcmCore Function-up Failer");
            mHdvcmCoreEnabled = false;
            mNetConnect = false;
        }
    }

    /**
     * Phone IDLE clears the 3G flag and, if a SIP call is still active, reconnects the audio
     * device and switches the call's audio mode back on. RINGING sets the flag, and other states
     * change nothing. getHc throws if the manager was destroyed.
     */
    public void phoneStateChanged(String state) {
        if (mAudioInOutController != null) {
            mAudioInOutController.stateDisplay("< phoneStateChanged() : " + state + ">");
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                mAudioInOutController.set3GStatus(false);
                HdvcmCall call = getHc().getCurrentCall();
                if (null == call) {
                    return;
                }
                HdvcmCall.State callState = call.getState();
                if (HdvcmCall.State.IDLE != callState && HdvcmCall.State.CALL_END != callState && HdvcmCall.State.ERROR != callState) {
                    mAudioInOutController.changeAudioDeviceConnectOn();
                    call.setAudioMode(true);
                }
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                mAudioInOutController.set3GStatus(true);
            }
        }
    }

    /**
     * Both timers measure gaps with System.currentTimeMillis, so a clock change would distort
     * them. Restarting rebases the timestamps, and the zeroed counter keeps the watchdog from
     * firing on the restart.
     */
    public void clockChanged() {
        mIterateCounter = 0;
        this.setCycleTimer();
        this.setWdogTimer();
    }

    /**
     * Saves the core's max-call count and sets it to 0, so no SIP call can start during a phone
     * call; a second call while blocked is ignored. If the saved count is itself 0, the block is
     * not recorded and allowSIPCalls will not restore it.
     */
    private synchronized void preventSIPCalls() {
        if (mSavedMaxCallWhileGsmIncall != 0) {
            Log.w("SIP calls are already blocked due to GSM call running");
            return;
        }
        mSavedMaxCallWhileGsmIncall = mHc.getMaxCalls();
        m3GHooked = true;
        mHc.setMaxCalls(0);
    }

    /**
     * Restores the saved count and clears the saved value, so a second allow does nothing.
     */
    private synchronized void allowSIPCalls() {
        if (mSavedMaxCallWhileGsmIncall == 0) {
            Log.w("SIP calls are already allowed as no GSM call " + "knowned to be running");
            return;
        }
        mHc.setMaxCalls(mSavedMaxCallWhileGsmIncall);
        m3GHooked = false;
        mSavedMaxCallWhileGsmIncall = 0;
    }

    /**
     * Marks the manager as exited before tearing down, so getInstance reports destruction instead
     * of absence.
     */
    public synchronized static void destroy() {
        if (null == sInstance) {
            return;
        }
        sIsExited = true;
        sInstance.doDestroy();
    }

    private void doDestroy() {
        doDestroy(true);
    }

    /**
     * Builds a new list on each dispatch, so a listener may add or remove listeners while being
     * called without disturbing the loop. The cast cannot fail because isInstance checked it
     * first.
     */
    private <T> List<T> getSimpleListeners(Class<T> listenerType) {
        List<T> ret = new ArrayList<T>();
        for (HdvcmSimpleListener listener : sHdvcmSimpleListeners) {
            if (listenerType.isInstance(listener))
                ret.add((T) listener);
        }
        return ret;
    }

    /**
     * Sits between the core callbacks and the outside. It translates codes with
     * ResourceId.fromCode, keeps mSubStream current and fans events out; a null service listener
     * suppresses most events.
     */
    private class ListenerDispatcher implements HdvcmSimpleListener.HdvcmServiceListener {
        private HdvcmServiceListener mServiceListener;

        public ListenerDispatcher(HdvcmServiceListener serviceListener) {
            mServiceListener = serviceListener;
        }

        /**
         * The detail is translated once, and the same value goes to the service listener and to
         * each call-state simple listener. Simple listeners are called even without a service
         * listener.
         */
        public void onCallStateChanged(HdvcmCall call, State state, int detail) {
            detail = ResourceId.fromCode(detail);
            if (mServiceListener != null) {
                mServiceListener.onCallStateChanged(call, state, detail);
            }
            // These states start or end a call, so any earlier sub stream no longer applies.
            if ((state == State.IDLE) || 
                (state == State.OUTGOING_INIT) || 
                (state == State.INCOMING_RECEIVED)) {
                mSubStream = false;
            }

            for (HdvcmOnCallStateChangedListener callStateChangedListener : getSimpleListeners(HdvcmOnCallStateChangedListener.class)) {
                callStateChangedListener.onCallStateChanged(call, state, detail);
            }
        }

        /**
         * Status and registration events go only to the service listener, never to simple
         * listeners.
         */
        public void onDisplayStatus(final int status) {
            if (mServiceListener == null) {
                return;
            }
            int res = ResourceId.fromCode(status);
            mServiceListener.onDisplayStatus(res);
        }

        public void onRegistrationStateChanged(RegistrationState state, int cause) {
            if (mServiceListener == null) {
                return;
            }
            int causeString = ResourceId.fromCode(cause);
            mServiceListener.onRegistrationStateChanged(state, causeString);
        }

        public void onNatStateNotified(NatState state) {
            if (mServiceListener == null) {
                return;
            }

            mServiceListener.onNatStateNotified(state);
        }

        /**
         * The sub-stream flag is updated before the null check, so isSubStream stays current even
         * without a service listener. In that case the simple listeners are skipped too.
         */
        public void onMediastreamStateNotified(HdvcmCall call, MediastreamState state) {
        	if (state == MediastreamState.DUALSTREAM_SUB_ON) {
        		mSubStream = true;
        	} else if (state == MediastreamState.DUALSTREAM_SUB_OFF) {
        		mSubStream = false;
        	}
        	
            if (mServiceListener == null) {
                return;
            }

            mServiceListener.onMediastreamStateNotified(call, state);

            for (HdvcmOnMediastreamStateNotifiedListener mNL : getSimpleListeners(HdvcmOnMediastreamStateNotifiedListener.class)) {
                mNL.onMediastreamStateNotified(call, state);
            }
        }
    }

    /**
     * Decided by AndroidCameraConfiguration.hasSeveralCameras; startLibHdvcm reads the result once
     * per start.
     */
    protected static boolean isVideoEnabled() {
        return AndroidCameraConfiguration.hasSeveralCameras();
    }

    /**
     * Existing files are left as they are, so a changed resource does not reach a device that
     * already has a copy.
     */
    private void copyFiles() throws IOException {
        copyIfNotExist(R.raw.camera_off_4x3_vga, mDataFileDir + "camera_off_4x3_vga.yuv");
        copyIfNotExist(R.raw.camera_off_4x3_qvga, mDataFileDir + "camera_off_4x3_qvga.yuv");
    }

    /**
     * Only the file name is passed on, because openFileOutput writes inside the app files
     * directory, the same directory as mDataFileDir.
     */
    private void copyIfNotExist(int ressourceId, String target) throws IOException {
        File targetFile = new File(target);
        if (!targetFile.exists()) {
            copyFromRawResource(ressourceId, targetFile.getName());
        }
    }

    /**
     * Streams the raw resource through an 8192-byte buffer into a private file, replacing any
     * earlier content under that name.
     */
    private void copyFromRawResource(int ressourceId, String targetFile)
            throws IOException {
        FileOutputStream fos = sServiceContext.openFileOutput(targetFile, Context.MODE_PRIVATE);
        InputStream ins = mResources.openRawResource(ressourceId);
        int ret = 0;
        byte[] buf = new byte[0x2000];
        // read returns -1 only at end of stream, and each chunk writes just the ret bytes actually
        // read.
        while (-1 != (ret = ins.read(buf))) {
            fos.write(buf, 0, ret);
        }
        fos.flush();
        fos.close();
        ins.close();
    }

    /**
     * The lock manager is made once per instance and reused by later calls.
     * removeVideoCallWakeLock stops it without discarding it.
     */
    private void setVideoCallWakeLock() {
        if (this.mIncallWakeLockManager == null) {
            this.mIncallWakeLockManager = new WakeLockManager(mPowerManager,
                    PowerManager.FULL_WAKE_LOCK, "videoCall");
        }
        this.mIncallWakeLockManager.startWakeLock();
    }

    private void removeVideoCallWakeLock() {
        if (this.mIncallWakeLockManager != null) {
            this.mIncallWakeLockManager.stopWakeLock();
        }
    }

    /**
     * Under mWakeLock, takes a screen-waking full wake lock and schedules ScreenOffTask to release
     * it after 10 s unless something releases it first. Any exception is printed and swallowed.
     */
    private void setIncomingWakeLock() {
        synchronized (mWakeLock) {
            try {
                if (this.sIncomingWakeLockManager == null) {
                    this.sIncomingWakeLockManager = new WakeLockManager(mPowerManager,
                            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "incoming");
                }
                this.sIncomingWakeLockManager.startWakeLock();

                mScreenTimerTask = new ScreenOffTask();
                // removeIncomingWakeLock cancels and drops this Timer, and a cancelled Timer
                // cannot schedule again, so a fresh one is made here.
                if (mReleaseLockTimer == null) {
                    mReleaseLockTimer = new Timer("release lock timer");
                }
                mReleaseLockTimer.schedule(mScreenTimerTask, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the lock and cancels its pending 10 s release; a second call finds the manager null
     * and does nothing. Callers are ScreenOffTask, screenStatusChanged, a connected call and the
     * end of the last call.
     */
    private void removeIncomingWakeLock() {
        synchronized (mWakeLock) {
            try {
                if (this.sIncomingWakeLockManager != null) {
                    this.sIncomingWakeLockManager.stopWakeLock();
                    this.sIncomingWakeLockManager = null;

                    if (mReleaseLockTimer != null) {
                        mReleaseLockTimer.cancel();
                        mReleaseLockTimer = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the incoming-call wake lock of the live instance; does nothing when no manager exists.
     */
    protected static void screenStatusChanged() {
        HdvcmManager instance = HdvcmManager.sInstance;
        if (null == instance) {
            return;
        }
        instance.removeIncomingWakeLock();
    }

    /**
     * True when Build.DEVICE begins with any of the listed prefixes. These devices take a
     * different audio path in changeNativeAudioDeviceConectOn.
     */
    private synchronized boolean isNonCallBackTerminal() {
        boolean ret = false;

        if (Build.DEVICE.startsWith("P-02D")) ret = true;
        if (Build.DEVICE.startsWith("P-02E")) ret = true;
        if (Build.DEVICE.startsWith("P-03E")) ret = true;
        if (Build.DEVICE.startsWith("P-04D")) ret = true;
        if (Build.DEVICE.startsWith("P-05D")) ret = true;
        if (Build.DEVICE.startsWith("P-06D")) ret = true;
        if (Build.DEVICE.startsWith("P-07D")) ret = true;
        if (Build.DEVICE.startsWith("P-08D")) ret = true;

        if (ret == true)
            Log.i("##NonCallBackTerminal [", Build.DEVICE, "]");

        return ret;
    }

    /**
     * Runs every 300 ms from the headset timer. When the controller reports an audio device
     * connected and a call exists, listed devices reroute audio and re-enable the speaker path,
     * and all others switch the call's audio mode on.
     */
    private synchronized void changeNativeAudioDeviceConectOn() {
        if (mAudioInOutController.isAudioDeviceConnectOn()) {
            HdvcmCall call = mHc.getCurrentCall();
            if (call != null) {
                if (isNonCallBackTerminal()) {
                    this.changeAudioRouteOn();
                    this.setSpeakerOnAfterMicrophone();
                } else
                    call.setAudioMode(true);
            }
        }
    }

    /**
     * Each call schedules a new task at a fixed 300 ms rate, starting at once. The Timer is
     * recreated only if doDestroy dropped it.
     */
    private void startHeadsetTimer() {
        if (mHeadsetTimer == null) {
            mHeadsetTimer = new Timer("headset plug timer");
        }
        mHeadsetTimerTask = new TimerTask() {
            public void run() {
                changeNativeAudioDeviceConectOn();
            }
        };
        mHeadsetTimer.scheduleAtFixedRate(mHeadsetTimerTask, 0, 300);
    }

    /**
     * Cancels only the task and keeps the Timer for the next call.
     */
    private void stopHeadsetTimer() {
        if (mHeadsetTimerTask != null) {
            mAudioInOutController.stateDisplay("<stopHeadsetTimer>");
            mHeadsetTimerTask.cancel();
            mHeadsetTimerTask = null;
        }
    }

    /**
     * Called by the ringing poll every 200 ms. It delivers the held OUTGOING_RINGING state only
     * when the controller reports output ringing and a current call exists, clearing the
     * received-ringing flag first.
     */
    private synchronized void sendOUTGOING_RINGINGOn() {
        mOnCallStateLock.lock();
        try {
            if (mAudioInOutController.isOutputRingingStatusOn()) {
                HdvcmCall currentCall = mHc.getCurrentCall();
                if (currentCall != null) {
                    mAudioInOutController.setReceivedRingingStatusOn(false);
                    mAudioInOutController.stateDisplay("<StartOutputRinging>");
                    mListenerDispatcher.onCallStateChanged(currentCall, mReceivedRingingState, mReceivedRingingDetail);
                }
            }
        } finally {
            mOnCallStateLock.unlock();
        }
    }

    /**
     * Fixed 200 ms rate, starting at once; the task is cancelled on IDLE.
     */
    private void startOutgoingRingingTimer() {
        if (mOutgoingRingingTimer == null) {
            mOutgoingRingingTimer = new Timer("Ringing Send Timer");
        }
        mOutgoingRingingTimerTask = new TimerTask() {
            public void run() {
                sendOUTGOING_RINGINGOn();
            }
        };
        mOutgoingRingingTimer.scheduleAtFixedRate(mOutgoingRingingTimerTask, 0, 200);
    }

    /**
     * Cancels only the task; the Timer lives until doDestroy.
     */
    private void stopOutgoingRingingTimer() {
        if (mOutgoingRingingTimerTask != null) {
            mAudioInOutController.stateDisplay("<stopOutgoingRingingTimer>");
            mOutgoingRingingTimerTask.cancel();
            mOutgoingRingingTimerTask = null;
        }
    }

    /*
     * Bluetooth Monitor
     */
    private void startBluetoothMonitor() {

        // Each call creates and registers a new receiver for headset connection changes and stores
        // it in the field that stopBluetoothMonitor unregisters.
        IntentFilter intentFilter = null;
        bluetooth_headset_connection_monitor_bc_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0. The state is kept in bt_headset_connection_state and
                // passed to the controller.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                bt_headset_connection_state = state;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mAudioInOutController.changeBluetoothStatusOn(bt_headset_connection_state);
            }
        };

        intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        sServiceContext.registerReceiver(bluetooth_headset_connection_monitor_bc_receiver, intentFilter);
    }

    private void startBluetoothSCOMonitor() {

        // Works like the headset monitor, but for SCO audio-state broadcasts.
        IntentFilter intentFilter = null;
        bluetooth_sco_monitor_bc_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                sco_audio_state = state;
                mAudioInOutController.changeBluetoothSCOOn(sco_audio_state);
            }
        };

        intentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        sServiceContext.registerReceiver(bluetooth_sco_monitor_bc_receiver, intentFilter);
    }

    /**
     * Unregisters whichever receivers are set and nulls them, so a repeat call does nothing.
     */
    private void stopBluetoothMonitor() {
        if (bluetooth_headset_connection_monitor_bc_receiver != null) {
            sServiceContext.unregisterReceiver(bluetooth_headset_connection_monitor_bc_receiver);
            bluetooth_headset_connection_monitor_bc_receiver = null;
        }
        if (bluetooth_sco_monitor_bc_receiver != null) {
            sServiceContext.unregisterReceiver(bluetooth_sco_monitor_bc_receiver);
            bluetooth_sco_monitor_bc_receiver = null;
        }
    }

    /**
     * true clears the busy flag and may enable the config; false marks it busy and tells the core.
     * A config failure is only logged. The manager keeps its own copy of the flag so a restart
     * applies it again.
     */
    public void enableRegister(boolean isOn) {

        try {
            if (isOn) {
                Log.d("[[[SystemBufsy OFF]]]");
                mSystemBusy = false;
                mConfiguration.busy(false);
            } else {
                Log.d("[[[SystemBusy ON]]]");
                mSystemBusy = true;
                mConfiguration.busy(true);
            }
        } catch (HdvcmConfigException he) {
            Log.w("enableRegister:" + he.getMessage());
        }
    }

    /**
     * Calls the config's pause with false; a failure is only logged.
     */
    public void recoveryRegister() {
        try {
            mConfiguration.pause(false);
        } catch (HdvcmConfigException he) {
            Log.w("recoveryRegister:" + he.getMessage());
        }
    }

    /**
     * Holds the flags that decide how the core is set up. They are: network up and its address,
     * system busy, licence, mRunningSip (a setup is active), mBackup (a _Curt snapshot exists) and
     * mForceReset (the next enable must rebuild). Every change to the core setup goes through
     * enable, disable, networkup, networkdown, busy and licence.
     */
    private final class HdvcmCofiguratuon {
        private boolean mIpMode;
        private boolean mNetworkEnable;
        private String mIpAddress;
        private boolean mForceReset;
        private boolean mSystemBusy;
        private boolean mBackup;
        private boolean mRunningSip;
        private boolean mLicence;
        private HdvcmCoreConfig mCoreconfig;

        /**
         * Starts busy with mForceReset set, so the first non-busy enable on an up network does a
         * full setup.
         */
        HdvcmCofiguratuon(boolean ipmode) {
            mIpMode = ipmode;
            mNetworkEnable = false;
            mIpAddress = null;
            mForceReset = true;
            mSystemBusy = true;
            mBackup = false;
            mRunningSip = false;
            mLicence = false;

            if (mIpMode) {
                mCoreconfig = new HdvcmIpConfig();
                Log.w("HdvcmCofiguratuon HdvcmIpConfig ");
            } else {
                mCoreconfig = new HdvcmNatTraversConfig();
                Log.w("HdvcmCofiguratuon HdvcmNatTraversConfig ");
            }
        }

        public boolean isIpMode() {
            return mIpMode;
        }

        public String getIpAddress_current() {
            return mIpAddress;
        }

        /**
         * Ignored while the network is already up. An empty address or a core failure is logged
         * and leaves the network down, without throwing.
         */
        public synchronized void networkup(String ipaddress) throws HdvcmConfigException {
            if (!mNetworkEnable) {
                try {
                    if (TextUtils.isEmpty(ipaddress)) {
                        throw new HdvcmCoreException("non ip-address");
                    }
                    HdvcmManager.this.mHc.networkUp(ipaddress);
                    mNetworkEnable = true;
                    mIpAddress = ipaddress;
                } catch (HdvcmCoreException e) {
                    Log.w("networkup: non ip-address");
                }
            }
        }

        /**
         * Clears the address and forces a full setup on the next enable.
         */
        public synchronized void networkdown() throws HdvcmConfigException {
            if (mNetworkEnable) {
                mNetworkEnable = false;
                mIpAddress = null;
                mForceReset = true;
                HdvcmManager.this.mHc.networkDown();
            }
        }

        /**
         * Latches preferences into _Next, then picks a path. Not busy with network: if running,
         * not forced and nothing changed, only media settings are reapplied; otherwise a full
         * setup from _Next runs and is backed up to _Curt. Not busy without network: the core
         * shuts down but the snapshot is kept. Busy, only when forced or not running: rebuild from
         * _Curt if network and backup exist, else shut down. A first enable after networkup is
         * forced and sets up fully, and a repeat with the same preferences only reapplies media
         * settings.
         */
        public synchronized void enable() throws HdvcmConfigException {
            try {
                Log.d("HdvcmConfiguration enable");

                // Throws on missing or invalid preferences, which lands in the catch below and
                // shuts the core down.
                mCoreconfig.latchParameter();
                if (!mSystemBusy) {
                    if (mNetworkEnable) {
                        if (mRunningSip && !mForceReset && !mCoreconfig.isUpdate()) {
                            mCoreconfig.nonUpdatableSetting();
                        } else {
                            mForceReset = false;
                            mCoreconfig.setupCore(false, mLicence);
                            mCoreconfig.backupParameter();
                            mBackup = true;
                        }
                        mRunningSip = true;
                    } else {
                        if (mRunningSip) {
                            mCoreconfig.shutdownCore();
                        }
                        mCoreconfig.backupParameter();
                        mBackup = true;
                        mRunningSip = false;
                    }
                    // Tells the core it is no longer busy only on the non-busy paths; busy(true)
                    // has already set it busy otherwise.
                    HdvcmManager.this.mHc.systemBusy(mSystemBusy);
                } else {
                    if (mForceReset || !mRunningSip) {
                        if (mNetworkEnable && mBackup) {
                            mRunningSip = true;
                            mForceReset = false;
                            mCoreconfig.setupCore(true, mLicence);
                        } else {
                            if (mRunningSip) {
                                mCoreconfig.shutdownCore();
                            }
                            mRunningSip = false;
                        }
                    }
                }
            } catch (HdvcmCoreException e) {
                // Any failure leaves the config stopped with no usable backup, so a later enable
                // on a busy system cannot rebuild from stale values.
                Log.w(e);
                mForceReset = false;
                mBackup = false;
                mRunningSip = false;
                mCoreconfig.shutdownCore();
                throw new HdvcmConfigException("CORE:setup failer");
            } finally {
                // Runs on every path, so _Next values never outlive one enable call and isUpdate
                // always compares freshly latched ones.
                mCoreconfig.dropGabage();
            }
        }

        /**
         * Leaves mForceReset and mBackup unchanged. The next enable sees mRunningSip false and
         * takes the full setup path.
         */
        public synchronized void disable() {
            Log.d("HdvcmConfiguration disable");
            mRunningSip = false;
            mCoreconfig.shutdownCore();
        }

        public synchronized void pause(boolean status) throws HdvcmConfigException {
            try {
                mCoreconfig.pause(status);
            } catch (HdvcmCoreException e) {
                throw new HdvcmConfigException(e);
            }
        }

        /**
         * Not synchronized itself, though enable is. Leaving busy enables the config only with a
         * licence or in IP mode; entering busy only tells the core and leaves the current setup in
         * place.
         */
        public void busy(boolean s) throws HdvcmConfigException {
            mSystemBusy = s;
             if ( !mSystemBusy) {
               if (mLicence || mHdvcmPreferenceManager.getConnectionMode().equals("2")) {
                   enable();
               }
            } else {
                HdvcmManager.this.mHc.systemBusy(true);
            }
        }

        /**
         * A changed licence forces a full setup on the next enable, because the licence reaches
         * the core only through setupCore.
         */
        public void licence(boolean s) {
            if (mLicence != s) {
                mForceReset = true;
            }
            mLicence = s;
        }

        /**
         * Each setting comes in two copies: _Next, latched from preferences for one enable, and
         * _Curt, the last values applied by a full setup. Port arrays have one slot per
         * PortConfiguration value, indexed by toInt().
         */
        private abstract class HdvcmCoreConfig {
            private boolean mUseMediaEncryption = false;
            private String mMediaEncryptioKey = null;
            private int mBandwidth = 0;
            private boolean mHD720pSupport = false;
            private boolean mEchoChancel = false;
            private boolean mBfcpSupport = false;
            private boolean mDualDecodeSupport = false;
            private boolean mBfcpAuto_Next = false;
            private boolean mBfcpAuto_Curt = false;
            private int mBfcpPort_Next = 0;
            private int mBfcpPort_Curt = 0;
            private int mPacktSize_Next = 0;
            private int mPacktSize_Curt = 0;
            private int[] mLanPortConfig_Next = new int[EnumSet.allOf(PortConfiguration.class).size()];
            private int[] mLanPortConfig_Curt = new int[EnumSet.allOf(PortConfiguration.class).size()];
            private boolean mLanportAuto_Next = false;
            private boolean mLanportAuto_Curt = false;
            private boolean mQoS_Next = false;
            private boolean mQoS_Curt = false;

            HdvcmCoreConfig() {
            }

            /**
             * Reads LAN ports, packet size and media options from preferences, and rejects
             * encryption without a key and any LAN or BFCP port of 0. Parse errors are not caught
             * here; both subclasses turn them into HdvcmCoreException.
             */
            public void latchParameter() throws HdvcmCoreException {
                try {
                    HdvcmRTPPortInfo rtpport = mHdvcmPreferenceManager.getRTPPort();
                    mPacktSize_Next = Integer.parseInt(mHdvcmPreferenceManager.getPacketSize());
                    mUseMediaEncryption = mHdvcmPreferenceManager.isEncryption();
                    mMediaEncryptioKey = mHdvcmPreferenceManager.getEncryptionKey();
                    mBandwidth = mHdvcmPreferenceManager.getMaxBandwidth();
                    mHD720pSupport = mHdvcmPreferenceManager.isEnabledHD720pCommunication();
            		mEchoChancel = mHdvcmPreferenceManager.isEnabledEchoCanceller();
            		mBfcpSupport = mHdvcmPreferenceManager.isEnabledDualstreamUsed();
            		mDualDecodeSupport = mHdvcmPreferenceManager.isEnabledDualDecodeSetting();
                    if (mUseMediaEncryption && TextUtils.isEmpty(mMediaEncryptioKey)) {
                        throw new HdvcmCoreException("bad ecryption key");
                    }
                    mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] = Integer.parseInt(rtpport.audioRTPPort);
                    mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] = Integer.parseInt(rtpport.audioRTCPPort);

                    mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] = Integer.parseInt(rtpport.videoRTPPort);
                    mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] = Integer.parseInt(rtpport.videoRTCPPort);

                    mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = Integer.parseInt(rtpport.subVideoRTPPort);
                    mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = Integer.parseInt(rtpport.subVideoRTCPPort);

                    if (mHdvcmPreferenceManager.isEnabledBfcpEnableFlag()) {
                        mBfcpPort_Next = Integer.parseInt(mHdvcmPreferenceManager.getBfcpPortNumber(true));
                    } else {
                        mBfcpPort_Next = Integer.parseInt(mHdvcmPreferenceManager.getBfcpPortNumber(false));
                    }

                    if (
                            (mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] == 0) ||
                            (mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] == 0) ||
                            (mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] == 0) ||
                            (mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] == 0) ||
                            (mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] == 0) ||
                            (mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] == 0) ||
                            (mBfcpPort_Next == 0)) {
                        throw new HdvcmCoreException("bad rtp/rtcp port");
                    }
                    mBfcpAuto_Next = mHdvcmPreferenceManager.isEnabledBfcpEnableFlag();
                    mLanportAuto_Next = mHdvcmPreferenceManager.isEnabledUserRTPPortFlag();
                    mQoS_Next = mHdvcmPreferenceManager.isEnabledQosUsedStatus();
                } catch (HdvcmCoreException e) {
                    throw e;
                }
            }

            /**
             * True if any LAN port, the BFCP port or its auto flag, the packet size, the LAN-port
             * auto flag or QoS differ. Encryption, bandwidth and the other media settings are left
             * out because nonUpdatableSetting reapplies them on every enable.
             */
            public boolean isUpdate() throws HdvcmCoreException {
                if ((mLanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()] != mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()]) ||
                        (mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()] != mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()]) ||
                        (mLanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()] != mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()]) ||
                        (mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()] != mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()]) ||
                        (mLanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()] != mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()]) ||
                        (mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()] != mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()]) ||
                        (mBfcpPort_Curt != mBfcpPort_Next))
                    return true;

                if (mPacktSize_Curt != mPacktSize_Next)
                    return true;

                if (mBfcpAuto_Curt != mBfcpAuto_Next)
                    return true;

                if (mLanportAuto_Curt != mLanportAuto_Next)
                    return true;

                if (mQoS_Curt != mQoS_Next)
                    return true;

                return false;
            }

            /**
             * With isSameConf true (busy rebuild) the _Curt snapshot is reapplied, with false the
             * freshly latched _Next values. Either way the LAN port list is cleared before it is
             * refilled.
             */
            public void setupCore(boolean isSameConf, boolean licence) throws HdvcmCoreException {
                try {
                    HdvcmManager.this.mHc.setStanardLicence(licence);
                    nonUpdatableSetting();
                    if (!isSameConf) {
                        HdvcmManager.this.mHc.clearPortConfigLan();

                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_A, mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_A, mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_V, mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_V, mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_S, mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_S, mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()]);
                        HdvcmManager.this.mHc.setBfcpPortLan(mBfcpPort_Next, mBfcpAuto_Next);

                        HdvcmManager.this.mHc.setLanportAuto(mLanportAuto_Next);
                        HdvcmManager.this.mHc.setMtu(mPacktSize_Next);
                        HdvcmManager.this.mHc.setQos(mQoS_Next);
                    } else {

                        HdvcmManager.this.mHc.clearPortConfigLan();
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_A, mLanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_A, mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_V, mLanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_V, mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTP_PORT_S, mLanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()]);
                        HdvcmManager.this.mHc.addPortConfigLan(PortConfiguration.RTCP_PORT_S, mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()]);
                        HdvcmManager.this.mHc.setBfcpPortLan(mBfcpPort_Curt, mBfcpAuto_Curt);

                        HdvcmManager.this.mHc.setLanportAuto(mLanportAuto_Curt);
                        HdvcmManager.this.mHc.setMtu(mPacktSize_Curt);
                        HdvcmManager.this.mHc.setQos(mQoS_Curt);
                    }
                } catch (HdvcmCoreException e) {
                    throw e;
                }
            }

            /**
             * Called only after a successful full setup or a network-less enable, so _Curt always
             * holds values that passed latchParameter.
             */
            public void backupParameter() {
                mLanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()] = mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()];
                mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()] = mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()];

                mLanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()] = mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()];
                mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()] = mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()];

                mLanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()] = mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()];
                mLanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()] = mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()];
                mBfcpPort_Curt = mBfcpPort_Next;
                mBfcpAuto_Curt = mBfcpAuto_Next;
                mPacktSize_Curt = mPacktSize_Next;
                mLanportAuto_Curt = mLanportAuto_Next;
                mQoS_Curt = mQoS_Next;
            }

            /**
             * Zeroes every _Next value at the end of each enable.
             */
            public void dropGabage() {
                mLanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] = 0;
                mLanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] = 0;

                mLanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] = 0;
                mLanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] = 0;

                mLanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = 0;
                mLanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = 0;
                mBfcpPort_Next = 0;
                mBfcpAuto_Next = false;
                mPacktSize_Next = 0;
                mLanportAuto_Next = false;
                mQoS_Next = false;
            }

            /**
             * Clears only the LAN ports; subclasses add their own clearing.
             */
            public void shutdownCore() {
                HdvcmManager.this.mHc.clearPortConfigLan();
            }

            /**
             * The SRTP key is written into the shared static MediaEncryption.SRTP object itself,
             * so every later use of SRTP sees the last key set.
             */
            public void nonUpdatableSetting() throws HdvcmCoreException {
                MediaEncryption enc = MediaEncryption.NONE;
                if (mUseMediaEncryption) {
                    enc = MediaEncryption.SRTP;
                    enc.key = mMediaEncryptioKey;
                }
                HdvcmManager.this.mHc.setMediaEncryption(enc);
                HdvcmManager.this.mHc.setHD720p(mHD720pSupport);
                HdvcmManager.this.mHc.enableEchoCancellation(mEchoChancel);
                HdvcmManager.this.mHc.setBandwidth(mBandwidth);
                HdvcmManager.this.mHc.setBfcp(mBfcpSupport);
                HdvcmManager.this.mHc.setDualStream(mDualDecodeSupport);
            }

            public void pause(boolean status) throws HdvcmCoreException {
                HdvcmManager.this.mHc.sipPause(status);
            }
        }

        /**
         * NAT-traversal variant: adds server settings from ConfigInfo (proxy, authentication and
         * three STUN servers) to the base ports and media options.
         */
        private final class HdvcmNatTraversConfig
                extends HdvcmCoreConfig {
            private ConfigInfo mTsunagaruConfig_Next = null;
            private ConfigInfo mTsunagaruConfig_Curt = null;

            HdvcmNatTraversConfig() {
                super();
            }

            /**
             * Requires the service to be enabled, every server field to be non-empty and every
             * port nonzero. Any failure, including a base parse error, is rethrown as
             * HdvcmCoreException.
             */
            public void latchParameter() throws HdvcmCoreException {
                try {
                    super.latchParameter();
                    mTsunagaruConfig_Next = HdvcmPreferenceManager.getConfigInfo();

                    if (!mTsunagaruConfig_Next.isServiceEnable())
                        throw new Exception("Service is not enabled.");

                    if (
                            TextUtils.isEmpty(mTsunagaruConfig_Next.sipProxyAddr1)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.sipAuthid)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.sipPass)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.sipSvcdomain)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.sipUri1)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.terminalid1)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer1Addr)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer1Auth)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer2Addr)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer2Auth)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer3Addr)
                                    || TextUtils.isEmpty(mTsunagaruConfig_Next.stunServer3Auth)
                                    || (0 == mTsunagaruConfig_Next.proxyPort1)
                                    || (0 == mTsunagaruConfig_Next.stunServer1Port1)
                                    || (0 == mTsunagaruConfig_Next.stunServer1Port2)
                                    || (0 == mTsunagaruConfig_Next.stunServer2Port1)
                                    || (0 == mTsunagaruConfig_Next.stunServer2Port2)
                                    || (0 == mTsunagaruConfig_Next.stunServer3Port1)
                                    || (0 == mTsunagaruConfig_Next.stunServer3Port2))
                        throw new Exception("invalid parameter");
                } catch (Exception e) {
                    throw new HdvcmCoreException(e);
                }
            }

            /**
             * With no backup yet it always reports a change; otherwise any difference in the
             * compared ConfigInfo fields does.
             */
            public boolean isUpdate() throws HdvcmCoreException {
                try {
                    if (super.isUpdate()) {
                        return true;
                    }
                    if (mTsunagaruConfig_Curt == null) {
                        return true;
                    } else {
                        return (
                                !(mTsunagaruConfig_Curt.sipProxyAddr1.equals(mTsunagaruConfig_Next.sipProxyAddr1)
                                        && mTsunagaruConfig_Curt.sipAuthid.equals(mTsunagaruConfig_Next.sipAuthid)
                                        && mTsunagaruConfig_Curt.sipPass.equals(mTsunagaruConfig_Next.sipPass)
                                        && mTsunagaruConfig_Curt.sipSvcdomain.equals(mTsunagaruConfig_Next.sipSvcdomain)
                                        && mTsunagaruConfig_Curt.sipUri1.equals(mTsunagaruConfig_Next.sipUri1)
                                        && mTsunagaruConfig_Curt.terminalid1.equals(mTsunagaruConfig_Next.terminalid1)
                                        && mTsunagaruConfig_Curt.stunServer1Addr.equals(mTsunagaruConfig_Next.stunServer1Addr)
                                        && mTsunagaruConfig_Curt.stunServer1Auth.equals(mTsunagaruConfig_Next.stunServer1Auth)
                                        && mTsunagaruConfig_Curt.stunServer2Addr.equals(mTsunagaruConfig_Next.stunServer2Addr)
                                        && mTsunagaruConfig_Curt.stunServer2Auth.equals(mTsunagaruConfig_Next.stunServer2Auth)
                                        && mTsunagaruConfig_Curt.stunServer3Addr.equals(mTsunagaruConfig_Next.stunServer3Addr)
                                        && mTsunagaruConfig_Curt.stunServer3Auth.equals(mTsunagaruConfig_Next.stunServer3Auth)
                                        && mTsunagaruConfig_Curt.proxyPort1 == mTsunagaruConfig_Next.proxyPort1
                                        && mTsunagaruConfig_Curt.stunServer1Port1 == mTsunagaruConfig_Next.stunServer1Port1
                                        && mTsunagaruConfig_Curt.stunServer1Port2 == mTsunagaruConfig_Next.stunServer1Port2
                                        && mTsunagaruConfig_Curt.stunServer2Port1 == mTsunagaruConfig_Next.stunServer2Port1
                                        && mTsunagaruConfig_Curt.stunServer2Port2 == mTsunagaruConfig_Next.stunServer2Port2
                                        && mTsunagaruConfig_Curt.stunServer3Port1 == mTsunagaruConfig_Next.stunServer3Port1
                                        && mTsunagaruConfig_Curt.stunServer3Port2 == mTsunagaruConfig_Next.stunServer3Port2));
                    }
                } catch (Exception e) {
                    throw new HdvcmCoreException(e);
                }
            }

            /**
             * Server lists are cleared before they are refilled, so a rebuild never stacks
             * entries. With no snapshot (null) the lists are only cleared.
             */
            public void setupCore(boolean isSameConf, boolean licence) throws HdvcmCoreException {
                try {
                    super.setupCore(isSameConf, licence);
                    HdvcmManager.this.mHc.clearStunServer();
                    HdvcmManager.this.mHc.clearAuthInfos();
                    HdvcmManager.this.mHc.clearProxyConfigs();
                    ConfigInfo tsunagaruConfig = isSameConf ? mTsunagaruConfig_Curt : mTsunagaruConfig_Next;
                    if (tsunagaruConfig != null) {
                        HdvcmManager.this.mHc.addStunServer(tsunagaruConfig.stunServer1Addr,
                                tsunagaruConfig.stunServer1Port1, tsunagaruConfig.stunServer1Port2,
                                tsunagaruConfig.stunServer1Auth);
                        HdvcmManager.this.mHc.addStunServer(tsunagaruConfig.stunServer2Addr,
                                tsunagaruConfig.stunServer2Port1, tsunagaruConfig.stunServer2Port2,
                                tsunagaruConfig.stunServer2Auth);
                        HdvcmManager.this.mHc.addStunServer(tsunagaruConfig.stunServer3Addr,
                                tsunagaruConfig.stunServer3Port1, tsunagaruConfig.stunServer3Port2,
                                tsunagaruConfig.stunServer3Auth);

                        HdvcmManager.this.mHc.addAuthInfo(HdvcmCoreFactory.instance()
                                .createAuthInfo(tsunagaruConfig.sipAuthid, tsunagaruConfig.sipPass));
                        // For uri U, domain D, proxy address P and port 5060, identity is sip:U@D
                        // and proxy is sip:P:5060.
                        String identity = "sip:" + tsunagaruConfig.sipUri1 + "@" + tsunagaruConfig.sipSvcdomain;
                        String proxy = "sip:" + tsunagaruConfig.sipProxyAddr1 + ":" + tsunagaruConfig.proxyPort1;
                        HdvcmProxyConfig proxyConfig = HdvcmCoreFactory.instance().createProxyConfig(identity, proxy, null, true);
                        // A missing proxy config counts as a setup failure, which makes enable
                        // stop everything.
                        if (proxyConfig == null) {
                            throw new HdvcmCoreException("proxy create error");
                        }
                        HdvcmManager.this.mHc.addProxyConfig(proxyConfig);
                        HdvcmManager.this.mHc.setDefaultProxyConfig(proxyConfig);
                    }
                } catch (HdvcmCoreException e) {
                    throw e;
                }
            }

            /**
             * Keeps the ConfigInfo reference; isUpdate later compares it field by field against
             * the next latch.
             */
            public void backupParameter() {
                super.backupParameter();
                mTsunagaruConfig_Curt = mTsunagaruConfig_Next;
            }

            public void dropGabage() {
                super.dropGabage();
                mTsunagaruConfig_Next = null;
            }

            public void shutdownCore() {
                super.shutdownCore();
                HdvcmManager.this.mHc.clearStunServer();
                HdvcmManager.this.mHc.clearAuthInfos();
                HdvcmManager.this.mHc.clearProxyConfigs();
            }
        }

        /**
         * IP-mode variant. It adds the SIP port and transports, plus either outgoing NAT traversal
         * through STUN or static NAT with WAN address and ports, and the location name.
         */
        private final class HdvcmIpConfig
                extends HdvcmCoreConfig {
            private HdvcmCore.SipTransport mSipTransport_Next = SipTransport.SIP_TRANSPORT_NON;
            private HdvcmCore.SipTransport mSipIncoming_Next;
            private int mLanSipPort_Next = 0;

            private HdvcmCore.SipTransport mSipTransport_Curt = SipTransport.SIP_TRANSPORT_NON;
            private HdvcmCore.SipTransport mSipIncoming_Curt;
            private int mLanSipPort_Curt = 0;
            
            private boolean mStaticNat_Next = false;
            private boolean mOutgoingNAT_Next;
            private boolean mAutoIp_Next = false;
            private String mWanIpAddress_Next = null;
            private int mWanSipPort_Next = 0;
            private int[] mWanPortConfig_Next = new int[EnumSet.allOf(PortConfiguration.class).size()];
            private int mWanBfcpPort_Next = 0;

            private boolean mStaticNat_Curt = false;
            private boolean mOutgoingNAT_Curt;
            private boolean mAutoIp_Curt = false;
            private String mWanIpAddress_Curt = null;
            private int mWanSipPort_Curt = 0;
            private int[] mWanPortConfig_Curt = new int[EnumSet.allOf(PortConfiguration.class).size()];
            private int mWanBfcpPort_Curt = 0;
            
            private boolean mLocationNameNotification;
            private String mLocationName;

            private HdvcmStunServerInfo mStanServer_Next = null;
            private HdvcmStunServerInfo mStanServer_Curt = null;

            HdvcmIpConfig() {
                super();
                mLocationNameNotification = false;
                mLocationName = null;
            }

            /**
             * Handles three exclusive NAT cases, checked in order: outgoing NAT traversal, static
             * NAT, none. The WAN fields of cases not chosen are left or reset as shown.
             */
            public void latchParameter() throws HdvcmCoreException {
                try {
                    super.latchParameter();

                    mLanSipPort_Next = Integer.parseInt(mHdvcmPreferenceManager.getSipRcvPortNumber());
                    if (mLanSipPort_Next == 0) {
                        throw new HdvcmCoreException("bad sip port");
                    }

                    // Outgoing transport is TCP only for exactly "TCP", else UDP; incoming is UDP
                    // only for exactly "UDP", else both.
                    if (mHdvcmPreferenceManager.getSipTransportProtocol().equals("TCP")) {
                        mSipTransport_Next = SipTransport.SIP_TRANSPORT_TCP;
                    } else {
                        mSipTransport_Next = SipTransport.SIP_TRANSPORT_UDP;
                    }

                    if (mHdvcmPreferenceManager.getSipIncommingTransportProtocol().equals("UDP")) {
                        mSipIncoming_Next = SipTransport.SIP_TRANSPORT_UDP;
                    } else {
                        mSipIncoming_Next = HdvcmCore.SipTransport.Sip_TRANSPORT_UDP_TCP;
                    }
                    
                    mOutgoingNAT_Next = mHdvcmPreferenceManager.isEnabledOutgoingNATTraversal();
                    
                    // With outgoing NAT traversal on, a set user SIP-port flag replaces the
                    // latched SIP port with 15060. Static NAT is off, the public address comes
                    // from STUN, and STUN info is required.
                    if (mOutgoingNAT_Next == true) {
                    	if (mHdvcmPreferenceManager.isEnabledUserSipRcvPortNumber()) {
                            mLanSipPort_Next = 15060;
                        }
                        mStaticNat_Next = false;                        
                        mWanSipPort_Next = 0;
                        mAutoIp_Next = true;
                        mWanIpAddress_Next = null;
                        mStanServer_Next = mHdvcmPreferenceManager.getStunServerInfo();
                        if (mStanServer_Next == null) {
                            throw new HdvcmCoreException("no stun info");
                        }
                        if (
                                TextUtils.isEmpty(mStanServer_Next.stunServer1.address)
                                        || TextUtils.isEmpty(mStanServer_Next.stunServer1.author)
                                        || TextUtils.isEmpty(mStanServer_Next.stunServer1.address)
                                        || TextUtils.isEmpty(mStanServer_Next.stunServer1.author)
                                        || TextUtils.isEmpty(mStanServer_Next.stunServer1.address)
                                        || TextUtils.isEmpty(mStanServer_Next.stunServer1.author)
                                        || (0 == mStanServer_Next.stunServer1.port1)
                                        || (0 == mStanServer_Next.stunServer1.port2)
                                        || (0 == mStanServer_Next.stunServer2.port1)
                                        || (0 == mStanServer_Next.stunServer2.port2)
                                        || (0 == mStanServer_Next.stunServer3.port1)
                                        || (0 == mStanServer_Next.stunServer3.port2)) {
                            throw new HdvcmCoreException("invalid stun info");
                        }
                    } else if(mHdvcmPreferenceManager.isEnabledStaticNATInfoFlag()) {         
                        HdvcmStaticNATInfo staticNATInfo = mHdvcmPreferenceManager.getStaticNATInfo();
                        
                        mStaticNat_Next = true;
                        HdvcmRTPPortInfo rtpPort = staticNATInfo.outsideRTPPort;
                        mWanSipPort_Next = Integer.parseInt(staticNATInfo.outsideSipPort);
                        if (mWanSipPort_Next == 0) {
                            throw new HdvcmCoreException("bad sip port(wan)");
                        }
                        
                        // Assigns the auto-IP flag and tests it at once. When on, the WAN address
                        // is found through STUN; when off, the fixed outside address is used and
                        // no STUN info is kept.
                        if (mAutoIp_Next = staticNATInfo.autoIpAddressFlag) {
                            mWanIpAddress_Next = null;
                            mStanServer_Next = mHdvcmPreferenceManager.getStunServerInfo();
                        } else {
                            mWanIpAddress_Next = staticNATInfo.outsideIpAddress;
                            mStanServer_Next = null;
                        }
                                                
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] = Integer.parseInt(rtpPort.audioRTPPort);
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] = Integer.parseInt(rtpPort.audioRTCPPort);
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] = Integer.parseInt(rtpPort.videoRTPPort);
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] = Integer.parseInt(rtpPort.videoRTCPPort);
                        // Sub-video WAN ports and the BFCP port are taken only when all three are
                        // filled in; otherwise all three become 0 and setupCore skips them.
                        if (TextUtils.isEmpty(rtpPort.subVideoRTPPort) == false
                            && TextUtils.isEmpty(rtpPort.subVideoRTCPPort) == false
                            && TextUtils.isEmpty(staticNATInfo.outsidesubVideoBFCPPort) == false) {
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = Integer.parseInt(rtpPort.subVideoRTPPort);
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = Integer.parseInt(rtpPort.subVideoRTCPPort);
                        mWanBfcpPort_Next = Integer.parseInt(staticNATInfo.outsidesubVideoBFCPPort);
                        } else {
                            mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = 0;
                            mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = 0;
                            mWanBfcpPort_Next = 0;
                        }
                    
                        // Audio and video WAN ports are required; sub-video ones are optional.
                        if (
                            (mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] == 0)
                                || (mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] == 0)
                                || (mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] == 0)
                                || (mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] == 0)
                        ) {
                            throw new HdvcmCoreException("bad rtp/rtcp/bfcp port(wan)");
                        }
                    } else {                    	
                        mStaticNat_Next = false;
                        mWanSipPort_Next = 0;
                        mWanIpAddress_Next = null;
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] = 0;
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] = 0;
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] = 0;
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] = 0;
                        mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = 0;
                        mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = 0;
                        mWanBfcpPort_Next = 0;
                    }

                    // The location name goes to the core here, wrapped in double quotes, rather
                    // than in setupCore; when location is off an empty string is sent. A name N is
                    // sent as "N" with the quotes.
                    mLocationNameNotification = mHdvcmPreferenceManager.isLocationEnabled();
                    mLocationName = mHdvcmPreferenceManager.getLocationName();
                    if (mLocationNameNotification)
                        HdvcmManager.this.mHc.setLocationName("\"" + mLocationName + "\"");
                    else
                        HdvcmManager.this.mHc.setLocationName("");

                } catch (HdvcmCoreException e) {
                    throw e;
                } catch (NumberFormatException e) {
                    // An empty static NAT port (the static NAT screen accepts one) is refused like 0.
                    throw new HdvcmCoreException("bad port(wan)", e);
                }
            }

            /**
             * After the base check and the SIP and NAT-mode flags, the cases differ. Outgoing NAT
             * compares only STUN info, no NAT compares nothing more, and static NAT compares WAN
             * SIP port, auto-IP flag, STUN info or WAN address, then WAN ports. Runtime errors in
             * these comparisons become HdvcmCoreException, which enable treats as a failed setup.
             */
            public boolean isUpdate() throws HdvcmCoreException {
                try {
                    if (super.isUpdate()) {
                        return true;
                    }
                    if ((mLanSipPort_Curt != mLanSipPort_Next) ||
                            (mSipTransport_Curt != mSipTransport_Next) ||
                            (mSipIncoming_Curt != mSipIncoming_Next) 
                            || mOutgoingNAT_Curt != mOutgoingNAT_Next
                            || (mStaticNat_Curt != mStaticNat_Next)) {
                        return true;
                    }
                    if (mOutgoingNAT_Next) {
                    	if ((mStanServer_Next.stunServer1.address.equals(mStanServer_Curt.stunServer1.address)) &&
                    		(mStanServer_Next.stunServer2.address.equals(mStanServer_Curt.stunServer2.address)) &&
                    		(mStanServer_Next.stunServer3.address.equals(mStanServer_Curt.stunServer3.address)) &&
                    		(mStanServer_Next.stunServer1.author.equals(mStanServer_Curt.stunServer1.author)) &&
                    		(mStanServer_Next.stunServer2.author.equals(mStanServer_Curt.stunServer2.author)) &&
                    		(mStanServer_Next.stunServer3.author.equals(mStanServer_Curt.stunServer3.author)) &&
                    		(mStanServer_Next.stunServer1.port1 == mStanServer_Curt.stunServer1.port1) &&
                    		(mStanServer_Next.stunServer2.port1 == mStanServer_Curt.stunServer2.port1) &&
                    		(mStanServer_Next.stunServer3.port1 == mStanServer_Curt.stunServer3.port1) &&
                    		(mStanServer_Next.stunServer1.port2 == mStanServer_Curt.stunServer1.port2) &&
                    		(mStanServer_Next.stunServer2.port2 == mStanServer_Curt.stunServer2.port2) &&
                    		(mStanServer_Next.stunServer3.port2 == mStanServer_Curt.stunServer3.port2)) {
                    		return false;
                    	} else {
                    		return true;
                    	}
                    }                                      
                    if (mStaticNat_Next == false) {
                        return false;
                    }
                    
                    if (mWanSipPort_Curt != mWanSipPort_Next) {
                        return true;
                    }
                    if (mAutoIp_Curt != mAutoIp_Next) {
                        return true;
                    }

                    if (mAutoIp_Next) {
                        if ((mStanServer_Next.stunServer1.address.equals(mStanServer_Curt.stunServer1.address)) &&
                                (mStanServer_Next.stunServer2.address.equals(mStanServer_Curt.stunServer2.address)) &&
                                (mStanServer_Next.stunServer3.address.equals(mStanServer_Curt.stunServer3.address)) &&
                                (mStanServer_Next.stunServer1.author.equals(mStanServer_Curt.stunServer1.author)) &&
                                (mStanServer_Next.stunServer2.author.equals(mStanServer_Curt.stunServer2.author)) &&
                                (mStanServer_Next.stunServer3.author.equals(mStanServer_Curt.stunServer3.author)) &&
                                (mStanServer_Next.stunServer1.port1 == mStanServer_Curt.stunServer1.port1) &&
                                (mStanServer_Next.stunServer2.port1 == mStanServer_Curt.stunServer2.port1) &&
                                (mStanServer_Next.stunServer3.port1 == mStanServer_Curt.stunServer3.port1) &&
                                (mStanServer_Next.stunServer1.port2 == mStanServer_Curt.stunServer1.port2) &&
                                (mStanServer_Next.stunServer2.port2 == mStanServer_Curt.stunServer2.port2) &&
                                (mStanServer_Next.stunServer3.port2 == mStanServer_Curt.stunServer3.port2)) {
                            // NO update
                        } else {
                            return true;
                        }
                    } else if (!mWanIpAddress_Curt.equals(mWanIpAddress_Next)) {
                        return true;
                    }
                    

                    if (
                            mWanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()] == mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] &&
                                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()] == mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] &&
                                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()] == mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] &&
                                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()] == mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] &&
                                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()] == mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] &&
                                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()] == mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] &&
                                    (mWanBfcpPort_Curt == mWanBfcpPort_Next)) {
                    } else {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    throw new HdvcmCoreException(e);
                }
            }

            /**
             * Clears the standard config, WAN ports and STUN servers, then refills them from _Next
             * (new setup) or _Curt (busy rebuild). Static NAT turns LAN port auto off, overriding
             * the value set in the base setupCore.
             */
            public void setupCore(boolean isSameConf, boolean licence) throws HdvcmCoreException {
                try {
                    super.setupCore(isSameConf, licence);
                    HdvcmManager.this.mHc.clearStandardConfig();
                    HdvcmManager.this.mHc.clearPortConfigWan();
                    HdvcmManager.this.mHc.clearStunServer();
                    if (!isSameConf) {
                        HdvcmManager.this.mHc.addStandardConfig(mSipTransport_Next, mSipIncoming_Next, mLanSipPort_Next, mOutgoingNAT_Next, mStaticNat_Next);
                    	if(mOutgoingNAT_Next) {
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer1.address, mStanServer_Next.stunServer1.port1, mStanServer_Next.stunServer1.port2,
                    	            mStanServer_Next.stunServer1.author);
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer2.address, mStanServer_Next.stunServer2.port1, mStanServer_Next.stunServer2.port2,
                    	            mStanServer_Next.stunServer2.author);
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer3.address, mStanServer_Next.stunServer3.port1, mStanServer_Next.stunServer3.port2,
                    	            mStanServer_Next.stunServer3.author);
                    	} else {
                            if(mStaticNat_Next) {
                                HdvcmManager.this.mHc.setLanportAuto(false);
                                HdvcmManager.this.mHc.addStandardConfigEx( mWanIpAddress_Next, mWanSipPort_Next);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_A, mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_A, mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_V, mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_V, mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()]);
                                // From _Next, sub-video WAN ports and BFCP are added only when all
                                // three are nonzero; the _Curt branch below adds them as stored, 0
                                // included.
                                if ((mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] != 0)
                                    && (mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] != 0)
                                    && (mWanBfcpPort_Next != 0) ) {
                                    HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_S, mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()]);
                                    HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_S, mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()]);
                                    HdvcmManager.this.mHc.setBfcpPortWan(mWanBfcpPort_Next);
                                }
                                if (mAutoIp_Next) {
                            	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer1.address, mStanServer_Next.stunServer1.port1, mStanServer_Next.stunServer1.port2,
                                            mStanServer_Next.stunServer1.author);
                            	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer2.address, mStanServer_Next.stunServer2.port1, mStanServer_Next.stunServer2.port2,
                            	    		mStanServer_Next.stunServer2.author);
                            	    HdvcmManager.this.mHc.addStunServer(mStanServer_Next.stunServer3.address, mStanServer_Next.stunServer3.port1, mStanServer_Next.stunServer3.port2,
                            	    		mStanServer_Next.stunServer3.author);
                                }
                            }
                    	}
                    } else {
                        HdvcmManager.this.mHc.addStandardConfig(mSipTransport_Curt, mSipIncoming_Curt, mLanSipPort_Curt, mOutgoingNAT_Curt, mStaticNat_Curt);
                        if(mOutgoingNAT_Curt) {
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer1.address, mStanServer_Curt.stunServer1.port1, mStanServer_Curt.stunServer1.port2,
                                    mStanServer_Curt.stunServer1.author);
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer2.address, mStanServer_Curt.stunServer2.port1, mStanServer_Curt.stunServer2.port2,
                                    mStanServer_Curt.stunServer2.author);
                    	    HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer3.address, mStanServer_Curt.stunServer3.port1, mStanServer_Curt.stunServer3.port2,
                                    mStanServer_Curt.stunServer3.author);
                    	} else {
                            if(mStaticNat_Curt) {
                                HdvcmManager.this.mHc.setLanportAuto(false);
                                HdvcmManager.this.mHc.addStandardConfigEx(mWanIpAddress_Curt, mWanSipPort_Curt);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_A, mWanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_A, mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_V, mWanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_V, mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTP_PORT_S, mWanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()]);
                                HdvcmManager.this.mHc.addPortConfigWan(PortConfiguration.RTCP_PORT_S, mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()]);
                                HdvcmManager.this.mHc.setBfcpPortWan(mWanBfcpPort_Curt);
                                if (mAutoIp_Curt) {
                            	   HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer1.address, mStanServer_Curt.stunServer1.port1, mStanServer_Curt.stunServer1.port2,
                                            mStanServer_Curt.stunServer1.author);
                                   HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer2.address, mStanServer_Curt.stunServer2.port1, mStanServer_Curt.stunServer2.port2,
                                            mStanServer_Curt.stunServer2.author);
                                   HdvcmManager.this.mHc.addStunServer(mStanServer_Curt.stunServer3.address, mStanServer_Curt.stunServer3.port1, mStanServer_Curt.stunServer3.port2,
                                            mStanServer_Curt.stunServer3.author);
                                }
                    	    }
                    	}
                    }
                } catch (HdvcmCoreException e) {
                    throw e;
                }
            }

            /**
             * Static NAT copies the WAN values. Otherwise WAN values are zeroed, and auto IP with
             * STUN info is kept only for outgoing NAT traversal, whose isUpdate branch compares
             * that STUN info.
             */
            public void backupParameter() {
                super.backupParameter();
                mSipTransport_Curt = mSipTransport_Next;
                mSipIncoming_Curt = mSipIncoming_Next;
                mLanSipPort_Curt = mLanSipPort_Next;
                mStaticNat_Curt = mStaticNat_Next;
                mOutgoingNAT_Curt = mOutgoingNAT_Next;
                mWanIpAddress_Curt = mWanIpAddress_Next;
                mWanSipPort_Curt = mWanSipPort_Next;
                if (mStaticNat_Curt) {
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()] = mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()];
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()] = mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()];
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()] = mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()];
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()] = mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()];
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()] = mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()];
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()] = mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()];
                    mWanBfcpPort_Curt = mWanBfcpPort_Next;
                    mAutoIp_Curt = mAutoIp_Next;
                    mStanServer_Curt = mStanServer_Next;
                } else {
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_A.toInt()] = 0;
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_A.toInt()] = 0;
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_V.toInt()] = 0;
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_V.toInt()] = 0;
                    mWanPortConfig_Curt[PortConfiguration.RTP_PORT_S.toInt()] = 0;
                    mWanPortConfig_Curt[PortConfiguration.RTCP_PORT_S.toInt()] = 0;
                    mWanBfcpPort_Curt = 0;

                    if (mOutgoingNAT_Curt) {
                        mAutoIp_Curt = true;
                        mStanServer_Curt = mStanServer_Next;
                    } else {
                        mAutoIp_Curt = false;
                        mStanServer_Curt = null;
                    }
                }
            }

            /**
             * Incoming transport resets to SIP_TRANSPORT_NON, although it starts as null before
             * the first latch.
             */
            public void dropGabage() {
                super.dropGabage();
                mSipTransport_Next = SipTransport.SIP_TRANSPORT_NON;
                mSipIncoming_Next = SipTransport.SIP_TRANSPORT_NON;
                mLanSipPort_Next = 0;
                mStaticNat_Next = false;
                mWanIpAddress_Next = null;
                mWanSipPort_Next = 0;
                mWanPortConfig_Next[PortConfiguration.RTP_PORT_A.toInt()] = 0;
                mWanPortConfig_Next[PortConfiguration.RTCP_PORT_A.toInt()] = 0;
                mWanPortConfig_Next[PortConfiguration.RTP_PORT_V.toInt()] = 0;
                mWanPortConfig_Next[PortConfiguration.RTCP_PORT_V.toInt()] = 0;
                mWanPortConfig_Next[PortConfiguration.RTP_PORT_S.toInt()] = 0;
                mWanPortConfig_Next[PortConfiguration.RTCP_PORT_S.toInt()] = 0;
                mWanBfcpPort_Next = 0;
                mOutgoingNAT_Next = false;
                mAutoIp_Next = false;
                mStanServer_Next = null;
            }

            public void shutdownCore() {
                super.shutdownCore();
                HdvcmManager.this.mHc.clearStandardConfig();
                HdvcmManager.this.mHc.clearPortConfigWan();
                HdvcmManager.this.mHc.clearStunServer();
            }
        }
    }

    /**
     * Thrown by the configuration layer; each of the four constructors passes straight through to
     * HdvcmException.
     */
    public static class HdvcmConfigException
            extends HdvcmException {
        public HdvcmConfigException() {
            super();
        }

        public HdvcmConfigException(String detailMessage, Throwable tr) {
            super(detailMessage, tr);
        }

        public HdvcmConfigException(String detailMessage) {
            super(detailMessage);
        }

        public HdvcmConfigException(Throwable tr) {
            super(tr);
        }
    }

    /**
     * Scheduled 10 s after an incoming ring to release the incoming wake lock if nothing has
     * released it earlier.
     */
    private class ScreenOffTask extends TimerTask {
        public void run() {
            removeIncomingWakeLock();
        }
    }

    /**
     * True only when neither the UI bit nor the service bit is set. UI off makes the mask 1
     * (false), service off then makes it 3, and UI back on clears bit 0 to leave 2, still false.
     */
    public boolean isAutoCallResponse() {
        if (mAutoCallResponseNG == 0) {
            return true;
        }
        return false;
    }

    /**
     * true clears the UI bit and false sets it; the service bit is untouched.
     */
    public void setAutoCallResponseUI(boolean flag) {
        if (true == flag) {
            mAutoCallResponseNG &= ~AUTO_CALL_RESPONSE_NG_UI;
        } else {
            mAutoCallResponseNG |= AUTO_CALL_RESPONSE_NG_UI;
        }
    }

    /**
     * true clears the service bit and false sets it; the UI bit is untouched.
     */
    public void setAutoCallResponseServie(boolean flag) {
        if (true == flag) {
            mAutoCallResponseNG &= ~AUTO_CALL_RESPONSE_NG_SERVICE;
        } else {
            mAutoCallResponseNG |= AUTO_CALL_RESPONSE_NG_SERVICE;
        }
    }

    /**
     * Bit mask of the AUTO_CALL_RESPONSE_NG_* flags; 0 allows automatic response.
     */
    private int mAutoCallResponseNG = 0;

    /**
     * null never matches. Otherwise the cached own IP (filled on demand) or a
     * FIRST_LOOPBACK_ADDRESS prefix matches.
     */
    private boolean isMyIPAddress(String ipaddress) {
        return ((ipaddress != null) && (getMyIPAddress().equals(ipaddress)
                || (ipaddress.indexOf(FIRST_LOOPBACK_ADDRESS) == 0)));
    }

    /**
     * Looks the address up only while the cache is empty, so an empty lookup result is retried on
     * the next call.
     */
    public String getMyIPAddress() {
        if (mMyIPAddress.isEmpty()) {
            setMyIPAddress(Utility.getIPAddressFromContext(sServiceContext).ipAddress);
        }

        return mMyIPAddress;
    }

    private void setMyIPAddress(String address) {
        mMyIPAddress = address;
    }

    public HdvcmAddress getLocalAddress() {
        return mHc.getLocalAddress();
    }

    /**
     * Works through sInstance, not this, and restarts the core after endHdvcmLibrary; it throws if
     * no manager exists.
     */
    public void startHdvcmLibrary() {
        HdvcmManager instance = HdvcmManager.sInstance;
        if (null == instance) {
            throw new IllegalStateException("Hdvcm Manager is not initialized");
        }
        instance.startLibHdvcm();
    }

    /**
     * Tears down the core and timers but keeps sInstance, so startHdvcmLibrary can restart the
     * same manager.
     */
    public void endHdvcmLibrary() {
        this.doDestroy(false);
    }

    /**
     * Stops every timer first, so no iterate, watchdog, headset or ringing task runs against a
     * core being destroyed; the start helpers recreate the nulled Timers. The core is destroyed
     * only if the watchdog never flagged it, and mHc (and sInstance when asked) is cleared even if
     * a step throws.
     */
    private void doDestroy(boolean clearInstance) {
        if (mAudioInOutController != null)
            mAudioInOutController.stateDisplay("<<<doDestroy>>>");

        try {
            this.mIterateCounterPrev = 0;
            this.mIterateCounter = 0;

            if (this.mWdogTimer != null) {
                this.mWdogTimer.cancel();
                this.mWdogTimer = null;
            }
            if (this.mHdvcmTimer != null) {
                this.mHdvcmTimer.cancel();
                this.mHdvcmTimer = null;
            }
            if (this.mHeadsetTimer != null) {
                this.mHeadsetTimer.cancel();
                this.mHeadsetTimer = null;
            }
            if (this.mReleaseLockTimer != null) {
                this.mReleaseLockTimer.cancel();
                this.mReleaseLockTimer = null;
            }
            if (this.mScreenTimerTask != null) {
                mScreenTimerTask.cancel();
                mScreenTimerTask = null;
            }
            if (this.mOutgoingRingingTimer != null) {
                mOutgoingRingingTimer.cancel();
                mOutgoingRingingTimer = null;
            }

            if (mHc != null) {
                if (!mWdogErr) {
                    mHc.destroy();
                }
                // The screen receiver is unregistered only when a core exists, matching
                // startLibHdvcm, which registers it after creating the core.
                sServiceContext.unregisterReceiver(sScreenStatusReceiver);
            }
        } finally {
            mHc = null;
            if (clearInstance) {
                sInstance = null;
            }
        }
    }

}
