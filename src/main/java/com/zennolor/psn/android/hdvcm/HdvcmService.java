/*
 * Keeps the app resident as a foreground service that owns one ongoing status-bar notification and
 * decides whether the terminal can place or receive calls. Readiness flags for network, stored
 * config info, service term, SIP registration and NAT state are set from connectivity broadcasts,
 * core listener callbacks and timers. checkStateReady folds these flags into a SystemState and
 * posts it to HdvcmActivity on the handler thread. Call-state callbacks drive ringtone, ring-back,
 * vibration, the Wi-Fi lock and deferred SIP re-registration. Three timers run alongside: a config
 * refresh every six hours, an IP address check every 15 seconds and a one-second video-call
 * watchdog. The static instance is set near the end of the synchronous part of onCreate and
 * cleared first in onDestroy, and instance() throws outside that window.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service which maintain the application has run in the resident.
 * <p>
 * Service class, which is inherited from android.app.Service.<br>
 */
public final class HdvcmService extends Service implements HdvcmSimpleListener.HdvcmServiceListener{
	
	/**
	 * One id is used for startForeground, every notify and the final cancel, so each update
	 * replaces the same status-bar entry instead of adding a new one.
	 */
	private final static int NOTIF_ID = 1;
	private final static int DIALOG_ID_ERROR = 1;
	
	/**
	 * The watchdog ends a call only when the counter exceeds this value. Ticks start at delay 0
	 * and repeat every second, so four straight failing ticks at 0, 1, 2 and 3 seconds push the
	 * count to 4 and end the call.
	 */
	private static final int VIDEO_CALL_NULL_COUNTER = 3;
	/**
	 * Period in milliseconds between video-call watchdog ticks.
	 */
	private static final int VIDEO_CALL_WAIT_TIME = 1000;
	/**
	 * 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours and still fits in an int. It is the
	 * config-refresh period used by startUpdateConfigInfoTimer.
	 */
	private static final int WATCH_WAIT_TIME = 1000 * 60 * 60 * 6;
	/**
	 * 1000 * 15 = 15,000 ms between IP address checks.
	 */
	private static final int IP_ADDRESS_MONITORING_INTERVAL = 1000 * 15;
	
	/**
	 * Copied from HdvcmActivity in onCreate so other classes can read it through the service
	 * class.
	 */
	public static boolean mInitSettingServiceFlag;
	/**
	 * Set to true in onCreate and not reset anywhere in this class.
	 */
	public static boolean mServiceStartCheckFlag;
	public static boolean mGotoDialerActivityFlag = true;
	/**
	 * Reset to 0 in onDestroy.
	 */
	public static int      mKindOfActivityState = 0;
	public static boolean mHistoryWrite_IncallStateFlag;

	/**
	 * Inquiry audio system.
	 */
	private AudioManager mAudioManager;

	/**
	 * Incoming call notify (ringtone play, vibrator executed).
	 */
	private Vibrator mVibrator;

	/**
	 * Config information checking flag.
	 */
	private static boolean mFirstConfigInfoCheckedFlag = false;


	private NotificationManager mNotificationManager;
	private Notification mNotif;
	/**
	 * Created only on API 26 and higher, and only when the notification manager exists. Later
	 * notification updates on that branch reuse this builder, so it keeps the icon and category
	 * set in onCreate.
	 */
	private NotificationCompat.Builder mBuilder;
	private String mNotificationTitle;
	/**
	 * Replaced for each call state in setNotificationMessage. The no-argument refreshIncallIcon
	 * reuses whatever intent was stored last.
	 */
	private PendingIntent mNotifContentIntent;
	/**
	 * Bound to the thread that constructs the service, which for an Android service is the main
	 * thread. Runnables posted here reach activities on that thread.
	 */
	private Handler mHandler = new Handler();
	private WifiManager mWifiManager;

	/**
	 * Created with reference counting turned off, so one release undoes any number of acquire
	 * calls.
	 */
	private WifiManager.WifiLock mWifiLock;

	/**
	 * Network state is whether connected.
	 */
	private boolean mStateNetwork = false;

	/**
	 * True while HdvcmPreferenceManager holds a stored ConfigInfo. checkStateReady requires it
	 * outside connection mode "2".
	 */
	private boolean mStateConfigInfo = false;

	/**
	 * Service of configuration information on the server,
	 * and judges whether it is a state. Service termination
	 * date is included.
	 */
	private boolean mStateTermServise = false;

	/**
	 * Sip server, whether registration is a state.
	 */
	private boolean mStateSipRegist = false;

	/**
	 * Interface communication is available.
	 */
	private HdvcmCore.NatState mNatStateProp = HdvcmCore.NatState.TRAVERSAL_FAILURE;
	
	/**
	 * HdvcmService state shows the two to be ready to communicate.
	 */
	private SystemState mStateReady = SystemState.SYSTEM_STATE_NOTREADY;

	/**
	 * Network monitoring timers. Periodically,
	 * it is executed a monitoring process of the IP network.
	 */
	private Timer mIpAddressMonitoringTimer = null;

	/**
	 * Cycle timer of regular maintenance processes are executed.
	 */
	private Timer mTimer = new Timer("Hdvcm service cycle");

	/**
	 * Constants for the communication state of the notification bar.<br>
	 */
	private enum NotificationState {
		/** incomming */
		INCALL,
		/** outgoing */
		OUTGOING,
		/** talking */
		VIDEO,		
		/**
		 * Shows booting or standby text depending on readiness. It is also the starting icon
		 * state.
		 */
		IDLE,
		/**
		 * Shown while a call is being torn down.
		 */
		CALLEND,
		/**
		 * Used once in onCreate before the core starts.
		 */
		INIT
	};

	/**
	 * Carries watchdog ticks from the Timer thread onto the thread that created the service.
	 */
	private Handler mVideoCallHandler = new Handler();
	private TimerTask mVideoCallTask = null;
	private Timer mVideoCallTimer = null;
	/**
	 * Counts consecutive watchdog ticks where streams are running but no video screen exists. It
	 * resets to 0 whenever the video activity is present.
	 */
	private int mVideoCallNullCheckCnt = 0;
	/**
	 * String resource id of the text currently shown in the notification.
	 */
	private int mNowNotificationState = R.string.msg_notifi_booting;

	/**
	 * These markers bracket the device dump in the log so it can be found among other lines.
	 */
	private static final String START_DEVICE_LOGS =     " ==== Device information dump ====";
	private static final String END_DEVICE_LOGS =       " =================================";

	/**
	 * Sip server, if the re-registration required flag.
	 */
	private boolean mSipRegistRequestFlg = false;

	/**
	 * Tsunagaru notification service update flag.
	 */
	private boolean mTunagaruServNotifUpdateFlg = false;

	/**
	 * Tsunagaru notification service flag.
	 */
	private boolean mTunagaruServNotifiFlg = false;

	/**
	 * Advanced menu state with state capable of communication.
	 */
	private boolean mStateAdvancedMenu = false;

	/**
	 * Storing configuration information of the previous period.
	 */
	private ConfigInfo mConfigInfoBackup;

	/**
	 * It means only service instance only once. <br>
	 * Used when creating a service,
	 * and the service is created during the instance variable.
	 */
	private static HdvcmService instance;

	/**
	 * Destination address of the call.<br>
	 */
	private HdvcmAddress mCallAddres = null;
	/**
	 * Call state information.<br>
	 */
	private int mCalldetailCode = 0;
	
	/**
	 * 着信音・発信音を再生する MediaPlayer。
	 */
	private MediaPlayer mDialTone;

	/**
	 * All state setters lock the service monitor, as does checkStateReady, so a readiness check
	 * never sees a flag half-updated by another thread.
	 */
	private synchronized void setStateNetwork(boolean state) {
		mStateNetwork = state;
	}

	private synchronized void setStateConfigInfo(boolean state) {
		mStateConfigInfo = state;
	}

	/**
	 * Only the exact string "Y" enables the service term; any other value disables it. The
	 * argument must not be null, because equals is called on it.
	 */
	private synchronized void setStateTermServise(String state) {
		if (state.equals("Y")) {
			mStateTermServise = true;
		} else {
			mStateTermServise = false;
		}
	}

	private synchronized void setStateSipRegist(boolean state) {
		mStateSipRegist = state;
	}

	private synchronized void setNatStateProp(HdvcmCore.NatState state) {
		mNatStateProp = state;
	}

	/**
	 * Tsunagaru notification service update flag.
	 * 
	 * @return Tsunagaru notification service update flag.
	 */
	synchronized public boolean isTunagaruServNotifUpdateFlg() {
		return mTunagaruServNotifUpdateFlg;
	}

	/**
	 * Setting Tsunagaru notification service update flag.
	 * 
	 * @param flg Tsunagaru notification service update flag.
	 */
	public void setTunagaruServNotifUpdateFlg(boolean flg) {
		// Set to true by checkConfigInfoUpdate when server message text first appears or changes.
		mTunagaruServNotifUpdateFlg = flg;
	}

	/**
	 * Tsunagaru notification service flag.
	 * 
	 * @return Tsunagaru notification service flag.
	 */
	synchronized public boolean isTunagaruServNotifiFlg() {
		return mTunagaruServNotifiFlg;
	}

	/**
	 * Setting Tsunagaru notification service flag.
	 * 
	 * @param flg Tsunagaru notification service flag.
	 */
	public void setTunagaruServNotifiFlg(boolean flg) {
		mTunagaruServNotifiFlg = flg;
	}

	/**
	 * Gets the destination address of the call.
	 * 
	 * @return destination address of the call
	 */
	public HdvcmAddress getCallAddres() {
		// Filled by resetCallStatus from the current call's remote address. It stays null when the
		// core or the current call is missing.
		return mCallAddres;
	}

	/**
	 * Gets the call state information.
	 * 
	 * @return call state information
	 */
	public int getCalldetailCode() {
		// Holds -1 after resetCallStatus, and the detail code passed with the last CALL_END or
		// ERROR once no calls remain.
		return mCalldetailCode;
	}

	/**
	 * Whether the service initialization has been completed judged.
	 * 
	 * @return true : initialization completed <br>
	 * 		   false: In the middle of initialization
	 */
	public static boolean isReady() {
		// True only between the assignment in onCreate and the clearing in onDestroy. The worker
		// thread may still be starting the core during that time.
		return instance != null;
	}

	/**
	 * Service provides an entry point through the instance.
	 * 
	 * @return the instance of Service
	 */
	public static HdvcmService instance() {
		// Throws instead of returning null, so callers should check isReady first.
		if (!isReady()) {
			throw new RuntimeException("Service not instantiated yet");
		}
		return instance;
	}

	/**
	 * Initialization process.<br>
	 * <p>
	 * - Notification setup<br>
	 * - Core initialization.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Snapshots the activity's flag at creation; later changes in the activity are not
		// mirrored here.
		mInitSettingServiceFlag = HdvcmActivity.mInitSettingServiceFlag;
		mServiceStartCheckFlag  = true;

		// Log start.
		Log.i("HdvcmGUI : HdvcmService onCreate()");

		// Sets the app locale before any getString call so notification text uses it.
		Utility.setLocalLocale(getApplicationContext());

		// Loads the defaults from preference_main. With readAgain true the defaults are applied
		// again, but values the user already set are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preference_main, true);

		Log.i(START_DEVICE_LOGS);
		dumpDeviceInformation();
		dumpInstalledDeviceInformation();
		Log.i(END_DEVICE_LOGS);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Forces the next config fetch to be treated as the first one of this service instance.
		mFirstConfigInfoCheckedFlag = false;

		mNotificationTitle = getString(R.string.app_name);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// API 26 and higher require a channel before a notification can be posted. The same
		// channel id is then used for the builder.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if (mNotificationManager != null) {
				// Low importance keeps the resident notification silent, and the badge is turned
				// off.
				NotificationChannel channel = new NotificationChannel("Hdvcm-service id", mNotificationTitle, NotificationManager.IMPORTANCE_LOW);
				channel.setShowBadge(false);
				mNotificationManager.createNotificationChannel(channel);
				mBuilder = new NotificationCompat.Builder(this, "Hdvcm-service id")
						.setSmallIcon(R.drawable.status)
						.setContentTitle(mNotificationTitle)
						.setCategory(NotificationCompat.CATEGORY_SERVICE);

				mNotif = mBuilder.build();
				// The ongoing flag stops the user from swiping the notification away.
				mNotif.flags |= Notification.FLAG_ONGOING_EVENT;
			}
		} else {
			mNotif = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.status)
					.setContentTitle(mNotificationTitle)
					.build();
			mNotif.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		Intent notifIntent = new Intent();
		notifIntent.setClass(this, HdvcmActivity.class);
		// Initial tap target is HdvcmActivity, and setNotificationMessage later replaces it.
		mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);

		// The icon state starts as IDLE, so INIT is not skipped. Because instance is still null
		// here, the notification itself is discarded, but the state becomes INIT so the IDLE call
		// at the end of startup is not skipped either.
		setNotificationMessage(NotificationState.INIT);
		
		ConfigInfo cfg;
		cfg = HdvcmPreferenceManager.getConfigInfo();
		if (cfg != null) {
			// Blanks the server message texts kept from an earlier run, so old messages are not
			// treated as current before a fresh fetch.
			cfg.expireMessage = "";
			cfg.serverInfo = "";
			HdvcmPreferenceManager.setConfigInfo(cfg);
		}
		// Published only after the notification setup, so callbacks arriving earlier are dropped
		// by their instance checks.
		instance = this;

		// Start the core, network monitoring and timers on a worker thread.
		new Thread(new Runnable() {
			public void run() {
				HdvcmManager.createAndStart(HdvcmService.this, HdvcmService.this);
				mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Lock mode 1 is passed as a literal. The tag uses the package name so the lock is
				// identifiable.
				mWifiLock = mWifiManager.createWifiLock(1,
                        getPackageName() + "-wifi-call-lock");
				mWifiLock.setReferenceCounted(false);

				ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// Evaluates the network that is active right now. A null NetworkInfo takes the
				// disconnected branch.
				onNetworkStateChange(networkInfo);
				if (HdvcmManager.getHcIfManagerNotDestroyedOrNull() != null) {
					HdvcmManager.getHc().checkNatState();
				}
				// onDestroy is synchronized on the service and clears instance. Checking instance
				// == this under the same lock means the receiver is never registered after
				// teardown has already run its unregister step.
				synchronized (HdvcmService.this) {
					if (instance == HdvcmService.this) {
						mNetworkStateBroadcastReceiver = networkStateChangeBroadcastReceiver;
						registerReceiver(mNetworkStateBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					}
				}
				// Seeds the config-info and service-term flags from storage before any server
				// fetch.
				ConfigInfo cfg = HdvcmPreferenceManager.getConfigInfo();
				if (cfg == null) {
					setStateConfigInfo(false);
				} else {
					setStateConfigInfo(true);
					setStateTermServise(cfg.serviceEnable);
				}

				// Only connection mode "1" starts the periodic config refresh. Other modes rely on
				// the refreshes triggered by network changes.
				if (HdvcmPreferenceManager.getInstance(HdvcmService.this).getConnectionMode().equals("1")) {
					startUpdateConfigInfoTimer();
				}
				startIpAddressMonitoringTimer();
				// The service becomes foreground only after the core has started and the timers
				// are scheduled.
				startForeground(NOTIF_ID, mNotif);
				// Switches the text from booting to standby if readiness was reached during
				// startup. It stays booting otherwise.
				setNotificationMessage(NotificationState.IDLE);
			}
		}).start();
	}

	private BroadcastReceiver mNetworkStateBroadcastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; other components reach the service through instance().
		return null;
	}

	/**
	 * Destroy the service process.
	 * 
	 */
	@Override
	public synchronized void onDestroy() {
		Log.d("HdvcmService onDestroy called.");

		// Log output.
		Log.i("HdvcmGUI : HdvcmService onDestroy()");
		
		// Cleared first so that registration and call callbacks arriving during teardown are
		// discarded, and notifications are no longer posted.
		instance = null;

		stopIpAddressMonitoringTimer();

		stopUpdateConfigInfoTimer();

		// The receiver field is set only if the worker thread registered it, so the null check
		// covers a teardown that happens before registration.
		if (mNetworkStateBroadcastReceiver != null) {
			unregisterReceiver(mNetworkStateBroadcastReceiver);
			mNetworkStateBroadcastReceiver = null;
		}

		HdvcmManager.destroy();

		stopForeground(true);
		mNotificationManager.cancel(NOTIF_ID);
		
		// Null when the worker thread never got to create the lock.
		if (mWifiLock != null) {
			mWifiLock.release();
		}

		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
		
		// Stops any ringtone or ring-back that is still playing before the reference is dropped.
		Utility.stopSound(getApplicationContext(), mDialTone);
		mDialTone = null;
		mFirstConfigInfoCheckedFlag = false;
		// Static, so it must be reset or a later service instance would inherit the value.
		mKindOfActivityState = 0;

		super.onDestroy();
	}

	/**
	 * Stop an audio playback.
	 * 
	 */
	public void stopSound() {
		// Does nothing when no player exists. Otherwise it stops the player and drops the
		// reference so the next play creates a fresh one.
		if (mDialTone != null) {
			Utility.stopSound(getApplicationContext(), mDialTone);
			mDialTone = null;
		}
	}

	protected void checkConfigInfoUpdate() {
		// Routine refresh used by the six-hour timer; it re-registers only if the SIP account
		// changed.
		checkConfigInfoUpdate(false);
	}

	/**
	 * criticalUpdate forces re-registration even when checkSipAccount finds no change. The method
	 * performs a synchronous server fetch, so callers run it off the main thread.
	 */
	protected void checkConfigInfoUpdate(boolean criticalUpdate) {
		// Without a registration key nothing is fetched and no readiness flag changes.
		if ("".equals(HdvcmPreferenceManager.getInstance(this).getRegistrationKey())) {
			Log.d("HdvcmService#checkConfigInfoUpdate() RegistrationKey Not Found.");
			return;
		}
		ConfigManager mConfigManager = new ConfigManager(getApplicationContext());
		// Blocks until the fetch completes. The first-check flag becomes true afterwards whatever
		// the fetch returned.
		mConfigManager.updateInfoSync(mFirstConfigInfoCheckedFlag);
		mFirstConfigInfoCheckedFlag = true;
		// Reads the result that the fetch stored, not a return value.
		ConfigInfo cfg = HdvcmPreferenceManager.getConfigInfo();
		if (cfg == null) {
			setStateConfigInfo(false);
			Log.w("HdvcmService#CycleTask#run() ConfigInfo get error");
		} else {
			setStateConfigInfo(true);
			if (mConfigInfoBackup != null) {
				Log.d("========================================");
				Log.d("[Configinfo]\n[Backup]\n", mConfigInfoBackup.toString());
			} else {
				Log.d("========================================");
				Log.d("[Configinfo]\n[Backup]\n"
						+ ":No Data");
			}
			Log.d("----------------------------------------");
			Log.d("[Getdata]\n", cfg.toString());
			Log.d("========================================");
			// First successful read since creation, or since clearConfigInfoCash. It only records
			// the baseline and the message flags; it never re-registers.
			if (mConfigInfoBackup == null) {
				Log.d("HdvcmService#checkConfigInfoUpdate() ConfigInfo first update");
				Log.d("Configration data check start");
				setStateTermServise(cfg.serviceEnable);
				// Either message being non-empty marks both the notify flag and the update flag.
				if(!TextUtils.isEmpty(cfg.expireMessage) || !TextUtils.isEmpty(cfg.serverInfo)) {
					mTunagaruServNotifiFlg = true;
					setTunagaruServNotifUpdateFlg(true);
				}
				mConfigInfoBackup = cfg;
			} else {
				setStateTermServise(cfg.serviceEnable);
				// Both messages empty clears the notify flag. The update flag is raised only when
				// a text differs from the backup; for example, a backup expireMessage of "" and a
				// new "X" raises it, while identical texts leave it untouched.
				if(TextUtils.isEmpty(cfg.expireMessage) && TextUtils.isEmpty(cfg.serverInfo)) {
					mTunagaruServNotifiFlg = false;
				} else {
					mTunagaruServNotifiFlg = true;
					if(!mConfigInfoBackup.expireMessage.equals(cfg.expireMessage) || !mConfigInfoBackup.serverInfo.equals(cfg.serverInfo)) {
						setTunagaruServNotifUpdateFlg(true);
					}
				}

				// Re-registers when any SIP or STUN field differs from the previous period, or
				// when the caller forces it.
				if(!checkSipAccount(mConfigInfoBackup, cfg) || criticalUpdate){
					
					HdvcmCore hc = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
					if (hc == null){
						return;
					}

					// During a pending incoming invite or an active call, the request is only
					// recorded. onCallStateChanged runs initFromConf after the last call ends.
					if( hc.isInComingInvitePending() || hc.isIncall()){
						Log.d("[In calling. Sip Regist is weight until the call end ]");
						mSipRegistRequestFlg = true;//for Not Change Registration Data.
					} else {
						Log.d("[Sip Regist start.]");
						try {
							HdvcmManager.getInstance().initFromConf();
						} catch (IllegalStateException e) {
							Log.w("HdvcmService#checkConfigInfoUpdate() initFromConf() error : ", e.getMessage());
						} catch (HdvcmManager.HdvcmConfigException e) {
							Log.w("HdvcmService#checkConfigInfoUpdate() initFromConf() error :");
						}
					}
				}
				// The new config becomes the baseline for the next comparison, even if
				// re-registration was deferred or failed.
				mConfigInfoBackup = cfg;
			}
			Log.d("[Nat state check start.]");
			// The core is looked up again because it may have been destroyed during the fetch.
			if (HdvcmManager.getHcIfManagerNotDestroyedOrNull() != null) {
				HdvcmManager.getHc().checkNatState();
			}
			checkStateReady();
		}
	}

	/**
	 * This will examine the configuration information before and after,
	 * sip server is to confirm that there is no change in the account.
	 * 
	 * @param before setting information of the previous period
	 * @param after setting information of the current period
	 * 
	 * @return true : Sip account has not changed <br>
	 * 		   false: Sip account has changed
	 */
	private boolean checkSipAccount(ConfigInfo before, ConfigInfo after) {
		// Compares the SIP proxy, credentials, domain, URI, terminal id and three STUN servers in
		// a fixed order. It logs and returns false at the first field that differs. Strings are
		// compared with equals and ports with !=.
		try {
			if (before.sipProxyAddr1.equals(after.sipProxyAddr1) == false) {
				Log.d("HdvcmService#checkSipAccount() Different sipProxyAddr1");
				return false;
			}
			if (before.proxyPort1 != after.proxyPort1) {
				Log.d("HdvcmService#checkSipAccount() Different proxyPort1");
				return false;
			}
			if (before.sipAuthid.equals(after.sipAuthid) == false) {
				Log.d("HdvcmService#checkSipAccount() Different sipAuthid");
				return false;
			}
			if (before.sipPass.equals(after.sipPass) == false) {
				Log.d("HdvcmService#checkSipAccount() Different sipPass");
				return false;
			}
			if (before.sipSvcdomain.equals(after.sipSvcdomain) == false) {
				Log.d("HdvcmService#checkSipAccount() Different sipSvcdomain");
				return false;
			}
			if (before.sipUri1.equals(after.sipUri1) == false) {
				Log.d("HdvcmService#checkSipAccount() Different sipUri1");
				return false;
			}
			if (before.terminalid1.equals(after.terminalid1) == false) {
				Log.d("HdvcmService#checkSipAccount() Different terminalid1");
				return false;
			}
			if (before.stunServer1Addr.equals(after.stunServer1Addr) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer1Addr");
				return false;
			}
			if (before.stunServer1Auth.equals(after.stunServer1Auth) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer1Auth");
				return false;
			}
			if (before.stunServer1Port1 != after.stunServer1Port1) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer1Port1");
				return false;
			}
			if (before.stunServer1Port2 != after.stunServer1Port2) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer1Port2");
				return false;
			}
			if (before.stunServer2Addr.equals(after.stunServer2Addr) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer2Addr");
				return false;
			}
			if (before.stunServer2Auth.equals(after.stunServer2Auth) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer2Auth");
				return false;
			}
			if (before.stunServer2Port1 != after.stunServer2Port1) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer2Port1");
				return false;
			}
			if (before.stunServer2Port2 != after.stunServer2Port2) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer2Port2");
				return false;
			}
			if (before.stunServer3Addr.equals(after.stunServer3Addr) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer3Addr");
				return false;
			}
			if (before.stunServer3Auth.equals(after.stunServer3Auth) == false) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer3Auth");
				return false;
			}
			if (before.stunServer3Port1 != after.stunServer3Port1) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer3Port1");
				return false;
			}
			if (before.stunServer3Port2 != after.stunServer3Port2) {
				Log.d("HdvcmService#checkSipAccount() Different stunServer3Port2");
				return false;
			}
		} catch (Exception e) {
			// An exception from any comparison, such as a null string field in before, is logged,
			// and the method then reports the account as unchanged.
			Log.e("HdvcmService#checkSipAccount() sip account check error");
			e.printStackTrace();
		}
		Log.d("HdvcmService#checkSipAccount() Sip account checked no different");
		return true;
	}

	/**
	 * Status information of the application.<br>
	 */
	public enum SystemState {
		/**
		 * State of Not Ready. <br>
		 * Connection is not ready because of any reason.  No connection to SIP regiter, IP address, Terminal id, Telephone number, Service period, Nat type.
		 */
		SYSTEM_STATE_NOTREADY,
		/**
		 * State of Ready. <br>
		 *  It is ready for communication.
		 */
		SYSTEM_STATE_READY,
		/**
		 * State of Restricted. <br>
		 * It is ready for communication and CallDiverter route might be used for a communication.
		 */
		SYSTEM_STATE_RESTRICTED
	}

	/** HdvcmService state value indicating whether the ready state.  */
	public synchronized boolean isStateReady() {
		// RESTRICTED counts as ready as well as READY.
		return (mStateReady == SystemState.SYSTEM_STATE_READY || mStateReady == SystemState.SYSTEM_STATE_RESTRICTED);
	}

	/** HdvcmService state value indicating whether the ready state.  */
	public synchronized SystemState getStateReady() {
		return mStateReady;
	}

	/**
	 * Only transitions are made: a ready state drops to NOTREADY when a requirement fails, and
	 * NOTREADY rises when all requirements hold. An already-ready state is not switched between
	 * READY and RESTRICTED when only the NAT state changes. The advanced menu forces NOTREADY in
	 * both modes.
	 */
	private synchronized void checkStateReady() {
		Log.d("========================================");
		// Connection mode "2" needs only the network and SIP registration. Every other mode also
		// needs stored config info, an enabled service term and a NAT state of OK or RESTRICTED.
		if (HdvcmPreferenceManager.getInstance(this).getConnectionMode().equals("2")) {
			if (isStateAdvancedMenu()) {
				Log.d("State Change: AdvancedMenu CONNECTION_MODE_IP Ready --> NotReady");
				mStateReady = SystemState.SYSTEM_STATE_NOTREADY;
				refreshIncallIcon();
			} else if (isStateReady()) {
				if (mStateNetwork == false
						|| mStateSipRegist == false) {
					Log.d("State Change: Ready --> NotReady");
					mStateReady = SystemState.SYSTEM_STATE_NOTREADY;
					refreshIncallIcon();
				}
			} else {
				if (mStateNetwork
						&& mStateSipRegist) {
					Log.d("State Change: NotReady --> Ready");
					// NAT does not gate readiness in mode "2", so a NAT state of NA still gives
					// READY here; only TRAVERSAL_RESTRICTED gives RESTRICTED.
					mStateReady = mNatStateProp == HdvcmCore.NatState.TRAVERSAL_RESTRICTED ? SystemState.SYSTEM_STATE_RESTRICTED : SystemState.SYSTEM_STATE_READY;
					refreshIncallIcon();
				}
			}
		} else {
			if (isStateAdvancedMenu()){
				Log.d("State Change: AdvancedMenu CONNECTION_MODE_TSUNAGARU Ready --> NotReady");
				mStateReady = SystemState.SYSTEM_STATE_NOTREADY;
				refreshIncallIcon();
			} else if (isStateReady()) {
				if (mStateNetwork == false
						|| mStateConfigInfo == false
						|| mStateTermServise == false
						|| mStateSipRegist == false
						|| !isNatStateReady()) {
					Log.d("State Change: Ready --> NotReady");
					mStateReady = SystemState.SYSTEM_STATE_NOTREADY;
					refreshIncallIcon();
				}
			} else {
				if (mStateNetwork
						&& mStateConfigInfo
						&& mStateTermServise
						&& mStateSipRegist
						&& isNatStateReady()) {
					Log.d("State Change: NotReady --> %s", mNatStateProp == HdvcmCore.NatState.TRAVERSAL_OK ? "Ready" : "Restricted");
					mStateReady = mNatStateProp == HdvcmCore.NatState.TRAVERSAL_RESTRICTED ? SystemState.SYSTEM_STATE_RESTRICTED : SystemState.SYSTEM_STATE_READY;
					refreshIncallIcon();
				}
			}
		}
		// Runs on every check, even when nothing changed, so the activity always receives the
		// current state.
		onStateReadyChange(mStateReady);
		Log.d("HdvcmService State result:");
		Log.d(" StateNetwork    : ", mStateNetwork);
		Log.d(" StateConfigInfo : ", mStateConfigInfo);
		Log.d(" StateTermServise: ", mStateTermServise);
		Log.d(" StateSipRegist  : ", mStateSipRegist);
		Log.d(" StateNatProp    : ", mNatStateProp.toString());
		Log.d("========================================");
	}

	private boolean isNatStateReady() {
		return (mNatStateProp == HdvcmCore.NatState.TRAVERSAL_OK) || (mNatStateProp == HdvcmCore.NatState.TRAVERSAL_RESTRICTED);
	}

	/**
	 * The runnable reads the field when it runs, so if the state changes again before then, the
	 * newer value is delivered.
	 */
	private void onStateReadyChange(SystemState state) {
		mStateReady = state;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (HdvcmActivity.isInstanciated()) {
					HdvcmActivity.instance().onStateReadyChange(mStateReady);
				}
			}
		});
	}

	/**
	 * Handle a network state change.
	 * 
	 * @param networkInfo the active network information
	 */
	private void onNetworkStateChange(NetworkInfo networkInfo) {
		// The connected branch marks the network up, tells the core, and then refreshes config on
		// a new thread because that refresh blocks on a server fetch. Its readiness check runs at
		// the end of that refresh.
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.d("[Network state change State:CONNECTED]");
			setStateNetwork(true);
			try {
				HdvcmManager.getInstance().connectivityChanged(networkInfo);
			} catch (IllegalStateException e) {
				Log.w(e.getMessage());
			}
			// Skipped when the manager does not exist yet, for example when this runs before
			// createAndStart.
			if (HdvcmManager.isInstanciated()) {
				(new Thread(new Runnable() {
					public void run() {
						checkConfigInfoUpdate(false);
					}
				})).start();
			}
		} else {
			Log.d("[Network state change State:DISCONNECTED]");
			setStateNetwork(false);
			// setNatState already runs checkStateReady. The second check below runs again after
			// the core has been told about the disconnection.
			setNatState(HdvcmCore.NatState.NA);
			try {
				HdvcmManager.getInstance().connectivityChanged(networkInfo);
			} catch (IllegalStateException e) {
				Log.w(e.getMessage());
			}
			checkStateReady();
		}
	}

	/**
	 * Ignores the broadcast extras and re-queries the active network, handling it the same way as
	 * the startup check.
	 */
	private BroadcastReceiver networkStateChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {  
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			onNetworkStateChange(networkInfo);
		}  
	};

	/**
	 * Starts as IDLE so that the INIT call made in onCreate is not treated as a repeat.
	 */
	private NotificationState mCurrentIncallIconState = NotificationState.IDLE;
	/**
	 *	Setting notification bar and ticker icon or start receiver. <br><br>
	 * - Starting Activity of when touch it in the Notification progress bar. <br>
	 * - Setting icon and ticker to open it described in Notification progress bar etc. <br>
	 * 
	 * @param incallState 通話状態
	 */
	private synchronized void setNotificationMessage(NotificationState incallState) {
		// A repeat of the current state is ignored, so the same call state reported twice posts
		// only once.
		if (incallState == mCurrentIncallIconState) {
			return;
		}
		mCurrentIncallIconState = incallState;

		Intent notifIntent = new Intent();
		// Booting text is the default, used for INIT and for IDLE while the service is not ready.
		int messageId = R.string.msg_notifi_booting;

		switch (incallState) {
		case INCALL:
			messageId = R.string.msg_notifi_incoming_call;
			notifIntent.setClass(this, IncomingCallActivity.class);
			// The call-screen states pass a non-zero flag value for the PendingIntent, while the
			// HdvcmActivity states pass 0.
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 3407872);
			break;
		case OUTGOING:
			messageId = R.string.msg_notifi_colling;
			notifIntent.setClass(this, IncallActivity.class);
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 3407872);
			break;
		case VIDEO:
			messageId = R.string.msg_notifi_communicating;
			notifIntent.setClass(this, VideoCallActivity.class);
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 3407872);
			break;
		case CALLEND:
			messageId = R.string.msg_notifi_disconnecting;
			notifIntent.setClass(this, HdvcmActivity.class);
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);
			break;
		case IDLE:
			switch (getStateReady()) {
                case SYSTEM_STATE_NOTREADY:
                	break;
                case SYSTEM_STATE_READY:
                case SYSTEM_STATE_RESTRICTED:
                	messageId = R.string.msg_notifi_standby;
                	break;
			}

			notifIntent.setClass(this, HdvcmActivity.class);
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);
			break;

		case INIT:
			notifIntent.setClass(this, HdvcmActivity.class);
			mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);
			break;

		default:
			throw new IllegalArgumentException("Unknown state " + incallState);
		}

		mNowNotificationState = messageId;
		
		// On API 26 and higher the builder from onCreate is reused, so the icon and category carry
		// over. Older versions build a fresh notification with the icon set again.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			mNotif = mBuilder
					.setContentIntent(mNotifContentIntent)
					.setContentTitle(mNotificationTitle)
					.setContentText(getString(messageId))
					.build();
		} else  {
			Context context = getApplicationContext();
			
			mNotif = new Notification.Builder(context)
					.setSmallIcon(R.drawable.status)
					.setContentIntent(mNotifContentIntent)
					.setContentTitle(mNotificationTitle)
					.setContentText(getString(messageId))
					.build();
		}
		
		// A when value of 0 stops the notification from showing a timestamp.
		mNotif.when = 0;
		mNotif.flags |= Notification.FLAG_ONGOING_EVENT;
		// Before onCreate publishes instance, or after onDestroy clears it, the notification is
		// built but not posted.
		if (instance != null) {
			mNotificationManager.notify(NOTIF_ID, mNotif);
		} else {
			Log.i("Service not ready, discarding notification");
		}
	}
	/**
	 * Set communication state icon.
	 * 
	 * @param call callback
	 */
	public void refreshIncallIcon(HdvcmCall call) {
		// A null call is ignored. States not listed below, such as OUTGOING_RINGING, leave the
		// notification unchanged.
		if (call == null) {
			return;
		}

		Log.d("Notification message changed. new state: ", call.getState().toString());
		if (call.getState() == HdvcmCall.State.OUTGOING_INIT) {
			setNotificationMessage(NotificationState.OUTGOING);
		} else if (call.getState() == HdvcmCall.State.INCOMING_RECEIVED) {
			setNotificationMessage(NotificationState.INCALL);
		} else if (call.getState() == HdvcmCall.State.CONNECTED) {
			setNotificationMessage(NotificationState.VIDEO);
		} else if(call.getState() == HdvcmCall.State.CALL_END) {
			setNotificationMessage(NotificationState.CALLEND);
		} else if ((call.getState() == HdvcmCall.State.IDLE) || call.getState() == HdvcmCall.State.ERROR) {
			setNotificationMessage(NotificationState.IDLE);
		}
	}

	/**
	 * Sets the text from readiness alone and keeps the last content intent. It neither checks nor
	 * changes mCurrentIncallIconState, so it is not deduplicated.
	 */
	public void refreshIncallIcon() {
		Utility.setLocalLocale(getApplicationContext());
		switch(getStateReady()) {
            case SYSTEM_STATE_NOTREADY:
            	mNowNotificationState = R.string.msg_notifi_booting;
            	break;
            case SYSTEM_STATE_READY:
            case SYSTEM_STATE_RESTRICTED:
            	mNowNotificationState = R.string.msg_notifi_standby;
            	break;
            default: mNowNotificationState = R.string.msg_notifi_booting; break;
		}
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			mNotif = mBuilder
					.setContentIntent(mNotifContentIntent)
					.setContentTitle(mNotificationTitle)
					.setContentText(getString(mNowNotificationState))
					.build();
		} else  {
			Context context = getApplicationContext();
			
			mNotif = new Notification.Builder(context)
					.setSmallIcon(R.drawable.status)
					.setContentIntent(mNotifContentIntent)
					.setContentTitle(mNotificationTitle)
					.setContentText(getString(mNowNotificationState))
					.build();
		}

		mNotif.when = 0;
		mNotif.flags |= Notification.FLAG_ONGOING_EVENT;
		if (instance != null) {
			mNotificationManager.notify(NOTIF_ID, mNotif);
		} else {
			Log.i("Service not ready, discarding notification");
		}
	}

	/**
	 * Application information output lines.<br>
	 * <p>
	 * - Device information<br>
	 */
	private void dumpDeviceInformation() {
		// Logs the device name, model and SDK level once per service creation.
		StringBuilder info = new StringBuilder();
		info.append("DEVICE=").append(Build.DEVICE).append("\n");
		info.append("MODEL=").append(Build.MODEL).append("\n");
		info.append("SDK=").append(Build.VERSION.SDK);

		Log.i(info.toString());
	}

	/**
	 * Outputs the version number of the application to the log.<br>
	 */
	private void dumpInstalledDeviceInformation() {
		PackageInfo info = null;
		try {
			// A lookup failure is only logged, and the version is then reported as unknown.
			info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.w("HdvcmService#dumpInstalledDeviceInformation() PackageInfo get error");
		}
		if (info != null) {
			Log.i("APK VERSION=", info.versionCode);
		} else {
			Log.i("Application version is unknown");
		}
	}

	/*
	 * HdvcmSimpleListener override methods.
	 */

	@Override
	public void onDisplayStatus(final int detail) {
		// Forwarded on the handler thread. The update is dropped if no HdvcmActivity instance
		// exists.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (HdvcmActivity.isInstanciated()) {
					HdvcmActivity.instance().onDisplayStatus(detail);
				}
			}
		});
	}

	@Override
	public void onRegistrationStateChanged(HdvcmCore.RegistrationState state, int status) {
		//protect instance parameter null
		if (instance == null) {
			Log.i("Service not ready, discarding registration state change to ", state.toString());
			return;
		}
		if (state == HdvcmCore.RegistrationState.REGISTRATION_OK) {
			Log.d("[Registration state changed :" + state.toString() + " ]");
			setStateSipRegist(true);
			checkStateReady();
			// Logs the local SIP address that the registration now uses.
			Log.d("LocalAddress "+HdvcmManager.getInstance().getLocalAddress().asStringUriOnly());
		}
		if (state == HdvcmCore.RegistrationState.REGISTRATION_CLEARED) {
			// If the registration-failure dialog is showing, a broadcast asks it to close, because
			// registration has been cleared.
			if (true == TransparentActivity.isShowingRegistrationFailDialog()) { //registerフェイルダイアログ表示中なら、ダイアログcancel処理
				this.sendBroadcast(new Intent("com.zennolor.psn.android.hdvcm.REGISTDIALOG_CLOSE")); //ダイアログ閉じるブロードキャスト送信
			}
			Log.d("[Registration state changed :" + state.toString() + " ]");
			setStateSipRegist(false);
			checkStateReady();
		}
		// A failure does not change mStateSipRegist. It opens TransparentActivity, which needs
		// FLAG_ACTIVITY_NEW_TASK because it is started from a service.
		if (state == HdvcmCore.RegistrationState.REGISTRATION_FAILED) {
			Log.d("[Registration state changed :" + state.toString() + " ]");

			Intent intent = new Intent(getApplicationContext(),TransparentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
    }

	@Override
	public void onCallStateChanged(HdvcmCall call, HdvcmCall.State callstate, int detail) {
		
		if (instance == null) {
			Log.i("Service not ready, discarding call state change to ", callstate.toString());
			return;
		}
		if( callstate == HdvcmCall.State.INCOMING_RECEIVED ||
	        callstate == HdvcmCall.State.CONNECTED){
				
			// Captures the remote address of the current call and resets the detail code to -1 at
			// the start of each incoming or connected call.
			resetCallStatus();

			boolean isBackground = !isForgroundApp();
			if( isBackground ){
				Intent startIntent = new Intent();
				startIntent.setClass( getApplicationContext() , HdvcmActivity.class);
				// The flag value is passed as a literal number.
				startIntent.setFlags(335806464);
				startActivity(startIntent);
			}
			
			if (callstate == HdvcmCall.State.INCOMING_RECEIVED) {
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(HdvcmService.KEYGUARD_SERVICE);
				// Used to decide whether an incoming call may be answered automatically.
				boolean isScreenLock = mKeyguardManager.inKeyguardRestrictedInputMode();

				// Auto response is enabled only when the app is in the foreground, the screen is
				// not locked and answer mode is "2". For example, foreground, unlocked and mode
				// "2" gives true, while the same case with the screen locked gives false.
				boolean autoResponse = HdvcmPreferenceManager.getInstance(this).getAnserModeType().equals("2");
				Log.d("setAutoCallResponseService( isBackground = " + isBackground + ", isScreenLock = " + isScreenLock + ", autoResponse = " + autoResponse + " ) => " + (!isBackground & !isScreenLock & autoResponse));
				HdvcmManager.getInstance().setAutoCallResponseServie(!isBackground & !isScreenLock & autoResponse);
				if (HdvcmActivity.isInstanciated()) {
					HdvcmActivity.instance().setVolumeControlStream(AudioManager.STREAM_RING);
				}
			}
		}
		
		// Outgoing calls also clear the address and detail code, then record the new call's remote
		// address.
		if (callstate == HdvcmCall.State.OUTGOING_INIT) {
			resetCallStatus();
		}
		// Ring-back plays on the voice-call stream, and the activity's volume keys are pointed at
		// that stream.
		if (callstate == HdvcmCall.State.OUTGOING_RINGING) {
			if (HdvcmActivity.isInstanciated()) {
				HdvcmActivity.instance().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
			//Create a ringer tone at this time.
			playOutgoingSound();
		}
		// Cleanup runs only when no calls remain, so ending one of several calls leaves the tones,
		// vibration and Wi-Fi lock as they are.
		if ((callstate == HdvcmCall.State.CALL_END
				|| callstate == HdvcmCall.State.ERROR)
				&& HdvcmManager.getHc().getCallsNb() < 1){
			updateCallStatus(detail);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			Utility.stopSound(getApplicationContext(), mDialTone);
			mDialTone = null;

			if (HdvcmActivity.isInstanciated()) {
				HdvcmActivity.instance().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
			mWifiLock.release();

			// Performs the re-registration that checkConfigInfoUpdate deferred while a call was
			// active.
			if (mSipRegistRequestFlg) {//for Registration data changed.
				//If it is in the process of re-registration flag, the initFromConf()
				mSipRegistRequestFlg = false;
				try {
					HdvcmManager.getInstance().initFromConf();
				} catch (HdvcmManager.HdvcmConfigException e) {
					Log.e("HdvcmService#onCallStateChanged()");
					Log.e("initFromConf() error :", e.toString());
				}
			}
		}
		// The answered call stops the ringtone or ring-back, and the Wi-Fi lock is held until the
		// last call ends.
		if (callstate == HdvcmCall.State.CONNECTED) {
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			Utility.stopSound(getApplicationContext(), mDialTone);
			mDialTone = null;
			this.mWifiLock.acquire();
		}
		// Runs for every call state, after the audio and lock handling, so the notification shows
		// the latest state.
		refreshIncallIcon(call);
	}

    /**
     * -1 marks that no end detail has been recorded yet. The address stays null if there is no
     * core or no current call.
     */
    private void resetCallStatus(){
    	mCallAddres = null;
    	mCalldetailCode = -1;
    	
    	HdvcmCall call;
    	HdvcmCore hc = HdvcmManager.getHc();
    	if( hc == null )
    		return;
    	call = hc.getCurrentCall();             	
    	if( call == null )
    		return;        	
    	mCallAddres = call.getRemoteAddress();
	}

    private void updateCallStatus(int detail) {
    	mCalldetailCode = detail;
	}
    
    public MediaPlayer getDialTone() {
    	return mDialTone;
    }
    
    /**
     * Drops the reference without stopping playback. The player must already have been stopped by
     * the caller.
     */
    public void clearDialTone() {
    	mDialTone = null;
    }

	/**
	 * 着信音を鳴らす。
	 * 
	 */
	public boolean playIncallSound() {
		// Pattern {0,1000,1000} with repeat index 1 starts at once, then alternates 1 s of
		// vibration and 1 s of pause until cancel is called.
		if (mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
				if (mVibrator != null) {
				mVibrator.vibrate(new long[]{0,1000,1000}, 1);
			}
		}

		// A player is created only when none exists, so a repeated call does not restart or stack
		// the ringtone. Setup exceptions are logged, and playSound is still called with the
		// player.
		if (mDialTone == null) {
			try {
				Log.w("AUDOUT-CTRL", "**** IncomingCall Ringing");
				mDialTone = new MediaPlayer();

				mDialTone.setAudioStreamType(AudioManager.STREAM_RING);
				// Plays the device's default ringtone on the ring stream and loops it until
				// stopped.
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mDialTone.setDataSource(getApplicationContext(), uri);
				mDialTone.prepare();
				mDialTone.setLooping(true);
			} catch (IllegalArgumentException e) {
				Log.e("HdvcmService#playIncallSound() Error");
				e.printStackTrace();
			} catch (SecurityException e) {
				Log.e("HdvcmService#playIncallSound() Error");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("HdvcmService#playIncallSound() Error");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("HdvcmService#playIncallSound() Error");
				e.printStackTrace();
			}
			Utility.playSound(getApplicationContext(), mDialTone);
		}
		return true;
	}

	/**
	 * Do ringing outgoing.
	 */
	private boolean playOutgoingSound() {
		// Ring-back uses a bundled raw resource addressed by an android.resource URI. The player
		// is prepared whatever the preference says.
		if (mDialTone == null) {
			try {
				Log.w("AUDOUT-CTRL", "**** OutgoingCall Ringing");
				mDialTone = new MediaPlayer();

				mDialTone.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				String packageName = this.getPackageName();
				int tone = R.raw.peach_breeze;
				mDialTone.setDataSource(getApplicationContext(), Uri.parse("android.resource://"+packageName+"/"+tone));
				mDialTone.prepare();
				mDialTone.setLooping(true);
			} catch (IllegalArgumentException e) {
				Log.e("HdvcmService#playOutgoingSound() Error");
				e.printStackTrace();
			} catch (SecurityException e) {
				Log.e("HdvcmService#playOutgoingSound() Error");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("HdvcmService#playOutgoingSound() Error");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("HdvcmService#playOutgoingSound() Error");
				e.printStackTrace();
			}
		}

		// The user preference decides only whether the prepared ring-back is started.
		if (HdvcmPreferenceManager.getInstance(this).isEnabledDialToneOutPutStatus()) {
			Utility.playSound(getApplicationContext(), mDialTone);
		}
		return true;
	}

	/**
	 * call on notify nat state.
	 * 
	 * state NatState value
	 */
	public void onNatStateNotified(HdvcmCore.NatState state) {
		setNatState(state);
	}

	/**
	 * Sets the nat state.
	 * 
	 * state NatState value
	 */
	private void setNatState(HdvcmCore.NatState state) {
		// The state must not be null, because toString is called on it. Each new NAT state
		// triggers a readiness check.
		Log.d("[New NatState: " + state.toString() +" ]");
		setNatStateProp(state);
		checkStateReady();
	}

	/**
	 * Acquires the nat state.
	 * 
	 * @return NatState
	 */
	synchronized protected HdvcmCore.NatState getNatState() {
		return mNatStateProp;
	}

	public void onMediastreamStateNotified(HdvcmCall call, HdvcmCall.MediastreamState state) {

	}

	/**
	 * Lets callers run a readiness check, for example after changing the advanced-menu flag.
	 */
	public void isReadyCheckStatusBar() {
		checkStateReady();
	}

	/**
	 * Any previous watchdog is stopped first, so only one runs. The first tick fires at once and
	 * then every second, each posted to the handler thread.
	 */
	public void startVideoCallTimer() {
		stopVideoCallTimer();

		mVideoCallTimer = new Timer("VideoCallTimer");
		mVideoCallTask = new TimerTask() {
			@Override
			public void run() {
				mVideoCallHandler.post(new Runnable() {
					@Override
					public void run() {
						// Counting happens only while VideoCallActivity does not exist. A missing
						// current call stops the watchdog, while the video activity being present
						// resets the counter.
						if(!VideoCallActivity.isInstanciated()) {
							HdvcmCall call = HdvcmManager.getHc().getCurrentCall();
							if(call != null) {
								// Streams are running without a video screen: end the call after a few checks.
								if(call.getState() == HdvcmCall.State.STREAMS_RUNNING) {
									mVideoCallNullCheckCnt++;
									if(VIDEO_CALL_NULL_COUNTER < mVideoCallNullCheckCnt) {
										Log.d("startVideoCallTimer terminateCall called.");
										HdvcmManager.getHc().terminateCall(call);
										stopVideoCallTimer();
									}
								}
							} else {
								stopVideoCallTimer();
							}
						} else {
							mVideoCallNullCheckCnt = 0;
						}
					}
				});
			}
		};
		mVideoCallNullCheckCnt = 0;
		Log.d("HdvcmService startVideoCallTimer()");
		mVideoCallTimer.schedule(mVideoCallTask, 0, VIDEO_CALL_WAIT_TIME);
	}

	public void stopVideoCallTimer() {
		if(mVideoCallTimer != null) {
			Log.d("HdvcmService stopVideoCallTimer()");
			mVideoCallTimer.cancel();
			mVideoCallTimer = null;
			mVideoCallNullCheckCnt = 0;
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so a new one is created after
	 * stopUpdateConfigInfoTimer.
	 */
	public void startUpdateConfigInfoTimer(){
		if (mTimer == null) {
			mTimer = new Timer("Hdvcm service cycle");
		}
		// The first refresh runs at once on the timer thread, then every six hours.
		mTimer.schedule(new CycleTask(), 0, WATCH_WAIT_TIME);
	}

	public void stopUpdateConfigInfoTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Runs the blocking config refresh on the timer's own thread, not the main thread.
	 */
	class CycleTask extends TimerTask{
		@Override
		public void run() {
			Log.d("HdvcmService#CycleTask#run() Processing cycle start: checkConfigInfoUpdate");
			checkConfigInfoUpdate();
			Log.d("Processing cycle end :checkConfigInfoUpdate");
		}
	}

	/**
	 * Examine if the advanced menu state with state capable of communication.
	 * 
	 * @return true : If you are in Config state <br>
	 * 		   false: If you are not Config state
	 */
	synchronized public boolean isStateAdvancedMenu() {
		return mStateAdvancedMenu;
	}

	/**
	 * Set the state of whether the advanced menu allows you to communicate.
	 * 
	 * @param state If you communicate in Config state the true <br>
	 * 				If it communicates except Config state false <br>
	 */
	synchronized public void setStateAdvancedMenu(boolean state) {
		// Setting the flag does not re-evaluate readiness; isReadyCheckStatusBar has to be called
		// for that.
		mStateAdvancedMenu = state;
	}

	/**
	 * Reloads the config-info and service-term flags from storage without running a readiness
	 * check.
	 */
	synchronized public void setServiceExpire() {
		ConfigInfo cfg = HdvcmPreferenceManager.getConfigInfo();
		if (cfg == null){
			setStateConfigInfo(false);
		} else {
			setStateConfigInfo(true);
			setStateTermServise(cfg.serviceEnable);
		}
	}

	/**
	 * Makes the next checkConfigInfoUpdate treat its result as a first read, with no SIP
	 * comparison.
	 */
	synchronized public void clearConfigInfoCash() {
		mConfigInfoBackup = null;
	}

	public void stopVibrator(){
		if (mVibrator != null){
			mVibrator.cancel();
		}
	}

	/**
	 * The first check runs at once, then every 15 seconds. The Timer is recreated after a stop
	 * because a cancelled Timer cannot be reused.
	 */
	public void startIpAddressMonitoringTimer(){
		if (mIpAddressMonitoringTimer == null) {
			mIpAddressMonitoringTimer = new Timer("Hdvcm network monitoring timer");
		}
		mIpAddressMonitoringTimer.schedule(new IpAddressMonitoringTask(), 0, IP_ADDRESS_MONITORING_INTERVAL);
	}

	public void stopIpAddressMonitoringTimer() {
		if (mIpAddressMonitoringTimer != null) {
			mIpAddressMonitoringTimer.cancel();
			mIpAddressMonitoringTimer = null;
		}
	}

	/**
	 * Timer task that checks whether the terminal's IP address has changed.
	 * 
	 */
	class IpAddressMonitoringTask extends TimerTask {

		@Override
		public void run() {
			Context context = getApplicationContext();
			// When the device's current IP differs from the one the manager holds, the change is
			// handled like a connectivity broadcast, which refreshes the config and readiness.
			String currentIpAddress = Utility.getIPAddressFromContext(context).ipAddress;
			if(!HdvcmManager.getInstance().getMyIPAddress().equals(currentIpAddress)) {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				onNetworkStateChange(networkInfo);
			}
		}

	}

	/**
	 * Reports foreground only when a running process has this package's name and the importance
	 * value checked below.
	 */
	private boolean isForgroundApp(){
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
			if (processInfo.processName.equals(getPackageName()) && (processInfo.importance == 100)) {
				Log.d("myApp is FOREGROUND");
				return true;
			}
		}
		Log.d("myApp is FOREGROUND");
		return false;
	}

	/**
	 * Call-state and status-display callbacks with the same signatures this service receives from
	 * the core.
	 */
	public interface HdvcmGuiListener {
		public void onCallStateChanged(HdvcmCall call, HdvcmCall.State callstate, int detail);
		public void onDisplayStatus(final int detail);
	}
}
