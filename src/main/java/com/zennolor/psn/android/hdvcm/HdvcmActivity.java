/*
 * Routes the user between call screens in response to HdvcmManager call-state and status
 * callbacks: the incoming-call screen, the outgoing in-call screen, the video call screen, and
 * back to the dialer, history or address book once a call ends. onCreate continues only when the
 * confirmed EULA version matches the installed version and HdvcmService is ready; otherwise it
 * hands off to the launcher and finishes. onResume starts a one-minute timer whose task decides
 * whether to show an information dialog, at most once a day unless an update or retry flag forces
 * it. Static flags shared with the service and other screens carry navigation state between
 * activities. mProcessKillRequest makes onPause and onDestroy kill the process.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity that receives call state changes from HdvcmManager
 * and starts the matching call screens.
 */
public class HdvcmActivity extends Activity implements HdvcmSimpleListener.HdvcmOnCallStateChangedListener,
HdvcmSimpleListener.HdvcmServiceListener, ApplicationErrorCode {
	
	private boolean mStartFlag = false;
	/**
	 * Created lazily under synchronized(this) and set to null in onPause, so each resume builds a
	 * fresh listener.
	 */
	private LocalOrientationEventListener mOrientationListener;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on VIDEO_ACTIVITY, and
	 * CONNECTED uses PREF_ACTIVITY to close the preferences screen.
	 */
	private static final int INCOMING_CALL_ACTIVITY = 101;
	private static final int VIDEO_ACTIVITY = 100;
	private static final int INCALL_ACTIVITYY = 102;
	private static final int PREF_ACTIVITY = 103;
	private static final int DIALOG_ID_MSG_DIALOG = 0;
	public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
	
	private Timer mInfomationTimer = null;
	/**
	 * Timer period in milliseconds: 1000 * 60 = 60000, so CycleTask runs once a minute.
	 */
	private static final int REFRESH_TIME = 1000*60;
	
	private boolean mActive = false;
	/**
	 * Set for certain status codes and by showInternalErrorDialgo; it is passed to
	 * HdvcmDialogActivity, and when it is true the OK button of onCreateDialog requests a process
	 * kill.
	 */
	private boolean mNativeCriticalState = false; 
	/**
	 * When true, the next onPause or onDestroy moves the task to the back and kills the process.
	 */
	public boolean mProcessKillRequest = false;
	
	private boolean mCallendFlg = false;
	public boolean isCallendFlg() {
		return mCallendFlg;
	}

	public void setCallendFlg(boolean flg) {
		mCallendFlg = flg;
	}
	
	/**
	 * Set to true when a callback reports IDLE and reset to false by any other call state.
	 */
	private boolean mStateIdleFlg = false;
	public boolean isIdleFlg() {
		return mStateIdleFlg;
	}

	public void setIdleFlg(boolean flg) {
		mStateIdleFlg = flg;
	}
	
	private HdvcmPreferenceManager mHdvcmPreferenceMng;

	/**
	 * Assigned in onCreate before any launch check, and reassigned in onResume and onNewIntent
	 * when null; this class never sets it back to null.
	 */
	private static HdvcmActivity sInstance;

	protected static final boolean isInstanciated() {
		return sInstance != null;
	}

	/**
	 * Throws instead of returning null, so callers that can run before onCreate should check
	 * isInstanciated first.
	 */
	public static final HdvcmActivity instance() {
		if (sInstance == null) {
			throw new RuntimeException("HdvcmActivity not instantiated");
		}
		return sInstance;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		Log.d("HdvcmActivity onCreate()");
		Log.i("HdvcmGUI : HdvcmActivity onCreate()");
		sInstance = this;
		Utility.setLocalLocale(getApplicationContext());
		// onFirstLaunch has already started the launcher and finished this activity when it
		// returns false, so nothing here registers as a listener.
		if (onFirstLaunch() == false) {
			return;
		}
		// Registration happens only when the service is ready. Clearing the start-check flag means
		// onDestroy will later stop the service and broadcast the finish status. On the launcher
		// path the flag keeps its value.
		if (HdvcmService.isReady()) {
			HdvcmService.mServiceStartCheckFlag = false;
			HdvcmManager.addListener(this);
		} else {
			Log.i("No service running: starting the launcher, starting service");
			Intent launcherActivity = new Intent()
			.setClass(getApplicationContext(), HdvcmLauncherActivity.class);
			startActivity(launcherActivity);
			finish();
			return;
		}
		
		/*
		 * システムバーの背景を描画し、ナビゲーションバーを黒にする
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
	}
		
	/**
	 * Runs on the Timer thread, not the UI thread, so checkDisplayInfomationDialog posts its UI
	 * work through mHandler.
	 */
	class CycleTask extends TimerTask {
		
		@Override
		public void run() {
			if (HdvcmService.isReady() == false) {
				Log.w("HdvcmService is not ready");
				return;
			}
			checkDisplayInfomationDialog();
		}
	}
	
	public static boolean mExistActivityFlag;
	public static boolean mInitSettingServiceFlag;
	public static boolean mVideoCallStateCallEndFlag;
	public static boolean tsunagaruInfoDialogDisplayFlag = true;
	public static boolean retryTsunagaruInfoDialogDisplayFlag = false;
	/**
	 * Earliest time the information dialog may show again. It is static, so it outlives this
	 * activity instance; null means it has not been shown since the last reset, and the dialog may
	 * then show at once.
	 */
	private static Calendar sNextInfomationtime = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables start
	 * activities on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Example: the notify flag is true, the update flag is false, and the dialog was last shown at
	 * 10:00, so sNextInfomationtime is 10:00 the next day. A tick at 09:59 the next day leaves
	 * displayFlag false. A tick at 10:01 shows the dialog and moves the window one more day ahead.
	 * Synchronized because the timer thread and onStateReadyChange both call it.
	 */
	private synchronized void checkDisplayInfomationDialog() {
		
		boolean displayFlag = false;
		
		/// まず、着信系のイベントのBLOCKを優先する 
		try {
			// While any call exists, or if fetching the core throws, the whole check is skipped
			// and the retry flag stays as it was, so the next tick tries again.
			if (HdvcmManager.getHc().getCallsNb() != 0) {
				Log.d("checkDisplayInformationDialog : CHECK BLOCKING ... in CALL ");
				return ; // call中なのでCHECK処理出来ない
			}
		} catch (Exception e) {
			return ; // 想定外
		}
		
		if (!tsunagaruInfoDialogDisplayFlag) {
			return ; // 表示抑止中 
		}
		
		boolean tunagaruServNotifiFlg = HdvcmService.instance().isTunagaruServNotifiFlg();
		boolean tunagaruServNotifUpdateFlg = HdvcmService.instance().isTunagaruServNotifUpdateFlg();
		Log.i("checkDisplayInformationDialog : INFO-FLAG " + tunagaruServNotifiFlg + " INFO-NOW-FLAG " + tunagaruServNotifUpdateFlg);
		if (tunagaruServNotifiFlg) { // INFOMATION UPDATE
			displayFlag = false;
			// A true update flag bypasses the 24-hour window and allows display at once.
			if (null != sNextInfomationtime && !tunagaruServNotifUpdateFlg) {
				Log.d("checkDisplayInformationDialog : (FALSE) ALREADY DISPLAYED. (AFTER 24H)");
				// すでに実行された場合、24H以内は抑止
				Calendar now = Calendar.getInstance();
				if (true == sNextInfomationtime.before(now)) {
					displayFlag = true; // 表示許可(24H経過したので)
				}
			} else {
				displayFlag = true; // 表示許可
			}
			// The retry flag is set by an earlier attempt that another dialog blocked, and it
			// forces display whatever the time window says.
			if (true == retryTsunagaruInfoDialogDisplayFlag) {
				Log.d("checkDisplayInformationDialog : (TRUE) RETRY FLAG.");
				retryTsunagaruInfoDialogDisplayFlag = false;
				displayFlag = true;	
			}
			
			if (displayFlag) {
				// The update flag is cleared and the window advanced before checking for another
				// dialog, so a blocked attempt is shown later only through the retry flag.
				HdvcmService.instance().setTunagaruServNotifUpdateFlg(false); // 一旦FALSEにして通知済みとする

				sNextInfomationtime = Calendar.getInstance();
				sNextInfomationtime.add(Calendar.DATE, 1); // 現在日+1日
				boolean flgs = HdvcmDialogActivity.isShowingMessageDialog();
				if (true == flgs) {
					retryTsunagaruInfoDialogDisplayFlag = true;
					Log.d("checkDisplayInformationDialog : DISPLAY BLOCKING.... by other DIALOG ");							
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
								Log.i("checkDisplayInformationDialog : DISPLAY DIALOG");
								Intent intent = new Intent(getApplicationContext(), HdvcmDialogActivity.class);
								// NEW_TASK is set because the intent is built from the application
								// context.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("DIALOG_KEY_MESSAGE", R.string.msg_tsunagarunet_infomation_update);
								intent.putExtra("DIALOG_NATIVE_CRITICAL_STATE", mNativeCriticalState);
								startActivity(intent);
							}
						});
					}
			}
		}
	}
	
	/**
	 * Cancels the timer and resets the window, so a later instance starts a fresh timer and treats
	 * the dialog as never shown.
	 */
	protected void clearInfomationCheck() {
		if (null != mInfomationTimer) {
			mInfomationTimer.cancel();
			mInfomationTimer = null;
		}
		sNextInfomationtime = null;
		finish(); // このActivity終了でINFO表示抑止 ********
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();

		Log.d("HdvcmActivity onResume()");
		Log.i("HdvcmGUI : HdvcmActivity onResume()");

		try {
			// If the service is not ready, or checking it throws, a kill is requested and the
			// activity finishes, so the following onPause kills the process.
			if (HdvcmService.isReady() == false) {
				Log.i("HdvcmGUI : HdvcmActivity onResume() No service running  ");
				mProcessKillRequest = true; 
				finish();
				return;
			}
		} catch (Exception e) {
			Log.i("HdvcmGUI : HdvcmActivity onResume() No service running Exception!!!  ");
			mProcessKillRequest = true;
			finish();
			return;
		}
		
		// LOCALE対応
		Utility.setLocalLocale(getApplicationContext());

		if (sInstance == null) {
			sInstance = this;
		}
		mActive = true;
		
		// 非通話中の画面向き設定を適用
		setRequestedOrientation(
				Utility.getNonCommunicatingOrientationLockParam(
						getApplicationContext()));
		
		// When returning to this screen with a pending incoming call and at least one call active,
		// the incoming-call screen is shown again.
		if(HdvcmManager.isInstanciated()){
			Log.i("HdvcmGUI : HdvcmActivity onResume() pendingCall");
			HdvcmCall pendingCall = HdvcmManager.getInstance().getPendingIncomingCall();
			if ((pendingCall != null) && (HdvcmManager.getHc().getCallsNb() !=0)) {
				startIncomingCallActivity();
			}
		}
		
		
		/// TSUNAGARU INFOMATION対応 TIMER START //////////////////////////
		
		if (null == mInfomationTimer) {
			// Created only while null, with its first run immediate. onPause does not cancel it,
			// so it keeps ticking while paused until onDestroy or clearInfomationCheck cancels it.
			mInfomationTimer = new Timer("Hdvcm activity cycle");
			mInfomationTimer.schedule(new CycleTask(), 0, REFRESH_TIME);
		}
		
		startOrientationListener();
		
		Log.i("HdvcmGUI : HdvcmActivity onResume() GotoDialerActivityFlag = " + HdvcmService.mGotoDialerActivityFlag);
		
		// The flag is set at CALL_END or ERROR. mKindOfActivityState picks the target: 2 is
		// history, 3 is the address book, and any other value is the dialer. When the target
		// already exists, this activity finishes instead of starting a second copy. This code does
		// not clear the flag.
		if (true == HdvcmService.mGotoDialerActivityFlag) {
			Intent newIntent = null;
			// ここでActivityを作成しなおす。
			if(HdvcmService.mKindOfActivityState == 2) { // HISTORY
				Log.i("HdvcmGUI : HdvcmActivity onResume() move to HistoryActivity");
				if(true == HistoryActivity.mExistActivityFlag){
					Log.d("HdvcmGUI : HdvcmActivity onResume() move to HistoryActivity but exist!");
					finish();
					return ;
				}
				newIntent = new Intent().setClass(getApplicationContext(), HistoryActivity.class); 
			} else if(HdvcmService.mKindOfActivityState == 3) { // ADDRESS
				Log.i("HdvcmGUI : HdvcmActivity onResume() move to AddressBookActivity");
				if(true == AddressBookActivity.mExistActivityFlag){
					Log.d("HdvcmGUI : HdvcmActivity onResume() move to AddressBookActivity but exist!");
					finish();
					return ;
				}
				newIntent = new Intent().setClass(getApplicationContext(), AddressBookActivity.class);
			} else { // DIALER
				Log.i("HdvcmGUI : HdvcmActivity onResume() move to DialerActivity");
				if(true == DialerActivity.mExistActivityFlag){
					Log.d("HdvcmGUI : HdvcmActivity onResume() move to DialerActivity but exist!");
					finish();
					return ;
				}
				newIntent = new Intent().setClass(getApplicationContext(), DialerActivity.class);
			}
			if (null != newIntent) {
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(newIntent);
			}
		}
	}

	@Override
	protected void onPause() {
		
		Log.d("HdvcmActivity onPause()");
		Log.i("HdvcmGUI : HdvcmActivity onPause()");
		// The listener is removed only when finishing, so a paused activity that is still alive
		// keeps receiving call callbacks.
		if(isFinishing()){
			HdvcmManager.removeListener(this);
		}
		
		
		mActive = false;
		stopOrientationListener();
		mOrientationListener = null;

		super.onPause();

		// The task is moved to the back before the kill; if that throws, the failure is logged and
		// the kill still happens.
		if (true == mProcessKillRequest) {
			Log.d("Process.killProcess... ");
			try{
				moveTaskToBack(true);
			}catch(Exception e) {
				Log.d( "moveTaskToBack Exception!!!" );
			}

			killProcess();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("HdvcmActivity onDestroy()");
		Log.i("HdvcmGUI : HdvcmActivity onDestroy()");
		if(HdvcmManager.isInstanciated()){
			HdvcmManager.removeListener(this);
		}
		
		
		/// ２重起動で終了する時　サービスも動いてないので、サービス終了は行わない ///////////////////////
		if (false == HdvcmService.mServiceStartCheckFlag) {
			Log.i("HdvcmGUI : HdvcmActivity onDestroy() DEATH!!!");

			if (null != mInfomationTimer) {
				mInfomationTimer.cancel();
				mInfomationTimer = null;
			}
			sNextInfomationtime = null;
			
			// APPLIの終了を通知する
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_ALL_FINISH");
			sendBroadcast(intentBrodcast);
			
			
			Log.i("HdvcmGUI : HdvcmActivity onDestroy() Service finish");
			
			// 終了を要求
			final Intent intentService = new Intent(Intent.ACTION_MAIN).setClass(getApplicationContext(), HdvcmService.class);
			getApplicationContext().stopService(intentService);
		}
		
		if (true == mProcessKillRequest) {
			Log.d("HdvcmActivity onDestroy() Process.killProcess... ");
			try{
				moveTaskToBack(true);
			} catch(Exception e) {
				Log.d( "moveTaskToBack Exception!!!" );
			}
			killProcess();
		}
	}
		
	/**
	 * Asks ActivityManager to kill the background processes of each listed package name, then
	 * kills this app's own process by pid.
	 */
	private void killProcess() {
		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.manager" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.manager.core" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.tsunagarunet" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.ui" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.mediacont" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.mediacont.audio" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.mediacont.video" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.mediacont.video.capture" );
		am.killBackgroundProcesses( "com.zennolor.psn.android.hdvcm.mediacont.video.display" );
		
		Process.killProcess( Process.myPid() ); 
		
		mProcessKillRequest = false;
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		if (sInstance == null) {
			sInstance = this;
		}
		// Only intents without a data URI are handled. recoveryRegister may throw
		// NullPointerException when no default proxy config exists, and that is logged. The three
		// exist flags are reset so the next onResume navigation can start those screens again.
		if (newIntent.getData() == null) {
			
			Log.i("HdvcmActivity onNewIntent() received intent");
			
			try {
				HdvcmManager.getInstance().recoveryRegister();
			} catch(NullPointerException e) {
				Log.i("HdvcmActivity UnregistrationActivity : DefaultProxyConfig not found");
			}
			
			DialerActivity.mExistActivityFlag = false;
			HistoryActivity.mExistActivityFlag = false;
			AddressBookActivity.mExistActivityFlag = false;

			// Routing: with no calls nothing happens; a pending incoming invite opens the incoming
			// screen; an outgoing state opens the in-call screen; any other state opens the video
			// screen and copies this intent's flags.
			if (HdvcmManager.getHc().getCallsNb() == 0) {
				return;
			}
			if (HdvcmManager.getHc().isInComingInvitePending()) {
				startIncomingCallActivity();
			} else {
				HdvcmCall call = HdvcmManager.getHc().getCurrentCall();
				if (call == null) {
				} else {
					if (isOutgoing(call.getState()) == true) {
						startIncallActivity();
					} else {
						stopOrientationListener();
						instance().startVideoActivity(call, newIntent);
					}
				}
			}
		}
		
	}

	/**
	 * True for the four outgoing states before connection: INIT, PROGRESS, RINGING and
	 * EARLY_MEDIA.
	 */
	private boolean isOutgoing(HdvcmCall.State state) {
		return ((state.equals(HdvcmCall.State.OUTGOING_EARLY_MEDIA)) ||
				(state.equals(HdvcmCall.State.OUTGOING_INIT)) ||
				(state.equals(HdvcmCall.State.OUTGOING_PROGRESS)) ||
				(state.equals(HdvcmCall.State.OUTGOING_RINGING)));
	}

	/**
	 * Compares the installed versionName with the EULA version the user last confirmed. Any
	 * mismatch, such as after an upgrade, starts the launcher, finishes this activity and returns
	 * false.
	 */
	private boolean onFirstLaunch() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			versionName = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES)
					.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
		String eulaVersion = mHdvcmPreferenceMng.getConfirmedEULAVersion();
		if (versionName.equals(eulaVersion)) {
			return true;
		}
		Intent launcherActivity = new Intent()
		.setClass(getApplicationContext(), HdvcmLauncherActivity.class);
		startActivity(launcherActivity);
		finish();

		return false;
	}

	/**
	 * Synchronized with stopOrientationListener on this. A second call restarts the existing
	 * listener rather than creating a new one.
	 */
	public void startOrientationListener() {
		synchronized (this) {
			if (null == mOrientationListener) {
				mOrientationListener = new LocalOrientationEventListener(getApplicationContext());
			}
			mOrientationListener.start();
		}
	}

	public void stopOrientationListener() {
		synchronized (this) {
			if (null != mOrientationListener) {
				mOrientationListener.stop();
			}
		}
	}
	
	/**
	 * Posted through mHandler so the dialer starts on the UI thread even when called from another
	 * thread.
	 */
	protected void selectDialerTab() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent().setClass(getApplicationContext(), DialerActivity.class);
				startActivity(intent);
			}
		});
	}

	private final static String DIALER_TAB = "Dialer";
	private final static String ADDRESS_TAB = "Address";
	private final static String HISTORY_TAB = "History";
	
	public void startprefActivity() {
		Intent intent = new Intent().setClass(getApplicationContext(), PreferenceMain.class);
		startActivityForResult(intent, PREF_ACTIVITY);
	}

	public void startVideoActivity(HdvcmCall call) {
		startVideoActivity(call, null);
	}

	/**
	 * The isLaunched guard means repeated CONNECTED callbacks start the video screen once. The
	 * dial tone is stopped first. Flags come from newIntent when given, otherwise NO_USER_ACTION
	 * is used. The launched mark is reset when a call reaches IDLE.
	 */
	public void startVideoActivity(HdvcmCall call, Intent newIntent) {
		if(false == VideoCallActivity.isLaunched()){
			if (null != call) {
				MediaPlayer ringTone = HdvcmService.instance().getDialTone();
				if(null != ringTone){
					Utility.stopSound(getApplicationContext(), ringTone);
					HdvcmService.instance().clearDialTone();
				}
				
				VideoCallActivity.setStartFlag();
				
				Intent intent = new Intent().setClass(getApplicationContext(), VideoCallActivity.class);
				if (newIntent != null) {
					intent.addFlags(newIntent.getFlags());
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivityForResult(intent, VIDEO_ACTIVITY);
				VideoCallActivity.setLaunched(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d( "@@@ HdvcmActivity onActivityResult called. requestCode=", requestCode,
				" resultCode=", resultCode);
		
		if (VIDEO_ACTIVITY == requestCode) {
			// A result code of 200 from the video screen ends the current call through
			// HdvcmManager.
			if(200 == resultCode) {
		        HdvcmManager.getInstance().terminateCall();				
			}
		}
	}

	/**
	 * Returns early when IncallActivity is already active, so repeated OUTGOING_INIT events do not
	 * stack screens.
	 */
	public synchronized void startIncallActivity() {
    	if(IncallActivity.isActive() == true){
    		return;
    	}
		Intent intent = new Intent().setClass(getApplicationContext(), IncallActivity.class);
		startActivityForResult(intent,INCALL_ACTIVITYY);
	}

	/**
	 * An active IncomingCallActivity is sent a finish broadcast, and the calling thread then
	 * sleeps 500 ms, giving the old screen time to close before the new one starts.
	 */
	public void startIncomingCallActivity() {
		// PREV INCOMING CALL ACTIVITY CHECK
		if (IncomingCallActivity.isActive()) {
			// STOP OLD IncmingCallActivity
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_INCOMING_FINISH");
			sendBroadcast(intentBrodcast);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {} 
		}
		
		Intent intent = new Intent().setClass(getApplicationContext(), IncomingCallActivity.class);
		startActivityForResult(intent, INCOMING_CALL_ACTIVITY);
	}

	private void volumeControlStreamReset() {
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	/**
	 * READY and RESTRICTED each broadcast their status and run the information check at once if
	 * the service is ready; any other state only broadcasts NOREADY.
	 */
	protected void onStateReadyChange(HdvcmService.SystemState state) {
		if(state == HdvcmService.SystemState.SYSTEM_STATE_READY) {
			// Readyが通知された
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_READY");
			sendBroadcast(intentBrodcast);
			
			if (HdvcmService.isReady()) {
				checkDisplayInfomationDialog();
			} else {
				Log.d("HdvcmService is not ready");
			}
		}
		else if(state == HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED) {
			// 制限状態が通知された
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
			sendBroadcast(intentBrodcast);
			
			if (HdvcmService.isReady()) {
				checkDisplayInfomationDialog();
			} else {
				Log.d("HdvcmService is not ready");
			}
			
		} else {
			// 未Readyが通知された
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
			sendBroadcast(intentBrodcast);
		}
	}

	//IMPLEMENTATION of HdvcmCallListener
	@Override
	public void onCallStateChanged(HdvcmCall call, HdvcmCall.State state,
			int errorCode) {
		Log.d( "HdvcmActivity onCallStateChanged called. state=", state.toString());
		
		// A null core means the manager is being destroyed, so the callback is ignored.
		HdvcmCore hc = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
		if (null == hc) {
			return ;
		}
		// Incoming and outgoing both clear the dialer-return flag and the exist and call-end flags
		// before opening their screens.
		if (state == HdvcmCall.State.INCOMING_RECEIVED) {
			HdvcmService.mGotoDialerActivityFlag = false;
			mExistActivityFlag = false;
			mVideoCallStateCallEndFlag = false;
			Log.d( "HdvcmActivity onCallStateChanged INCOMING_RECEIVED mExistActivityFlag = ", mExistActivityFlag);
			Log.d( "HdvcmActivity onCallStateChanged INCOMING_RECEIVED mVideoCallStateCallEndFlag = ", mVideoCallStateCallEndFlag);
			startIncomingCallActivity();
		}
		if (state == HdvcmCall.State.OUTGOING_INIT) {
			HdvcmService.mGotoDialerActivityFlag = false;
			mExistActivityFlag = false;
			mVideoCallStateCallEndFlag = false;
			Log.d( "HdvcmActivity onCallStateChanged OUTGOING_INIT mExistActivityFlag = ", mExistActivityFlag);
			Log.d( "HdvcmActivity onCallStateChanged OUTGOING_INIT mVideoCallStateCallEndFlag = ", mVideoCallStateCallEndFlag);
			startIncallActivity();
		}
		// CONNECTED broadcasts the finish status to the other screens, closes the preferences
		// screen started for result, stops the orientation listener and opens the video screen.
		if (state == HdvcmCall.State.CONNECTED) {
			HdvcmService.mGotoDialerActivityFlag = false;
			mExistActivityFlag = true;
			mVideoCallStateCallEndFlag = true;
			Log.d( "HdvcmActivity onCallStateChanged CONNECTED mExistActivityFlag = ", mExistActivityFlag);
			Log.d( "HdvcmActivity onCallStateChanged CALL_END/ERROR mVideoCallStateCallEndFlag = ", mVideoCallStateCallEndFlag);
			// 終了を通知
			Intent intentBrodcast = new Intent("com.zennolor.psn.android.hdvcm.STATUS_FINISH");
			sendBroadcast(intentBrodcast);
			
			finishActivity(PREF_ACTIVITY);
			stopOrientationListener();
			startVideoActivity(call);
		}
		// Ending or failing sets the dialer-return flag so the next onResume navigates back,
		// writes history and marks the camera available. Only when no calls remain are the volume
		// stream reset and the orientation listener restarted.
		if (state == HdvcmCall.State.ERROR || state == HdvcmCall.State.CALL_END) {
			HdvcmService.mGotoDialerActivityFlag = true;
			setVideocallHistryUpdate(call);
			mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
			mHdvcmPreferenceMng.setCameraAvailability(true);
			if (0 == hc.getCallsNb()) {
				volumeControlStreamReset();
				startOrientationListener(); // 受信用ロックのチェック用
			}
		}
		// IDLE状態であることを保持しておく
		if (state == HdvcmCall.State.IDLE) {
			setIdleFlg(true);
			VideoCallActivity.setLaunched(false);
		}else {
			setIdleFlg(false);
		}
	}
	

	/**
	 * Opens the history DB inside a transaction and looks up the row by the call's history index.
	 * When the video success flag is set, a stored keyState of 2 becomes 1 and any other value
	 * becomes 3, and the flag is consumed. Otherwise the state is written back unchanged with the
	 * call duration. With a null call, index stays -1 and only an empty transaction is committed.
	 */
	private boolean setVideocallHistryUpdate(HdvcmCall call) {
		HistoryDatabaseAdapter historyDatabaseAdapter = new HistoryDatabaseAdapter(getApplicationContext());
        Cursor dbCursor;
        historyDatabaseAdapter.open();
        historyDatabaseAdapter.transactionStart();// トランザクションを制御する
		int index = -1;
		if (null != call) {
			index = call.getHistoryIndex();
		}
		if (-1 != index) {
	        dbCursor = historyDatabaseAdapter.getData(index);
	        if (dbCursor.moveToFirst()) {
	        	int state = dbCursor.getInt(dbCursor.getColumnIndex("keyState"));
	        	if (state == 2) {
	        		if(VideoCallActivity.mVideoCallSuccessFlag){
	        			VideoCallActivity.mVideoCallSuccessFlag = false;
	        			state = 1;
	        		}
	        	} else {
	        		if(VideoCallActivity.mVideoCallSuccessFlag){
	        			VideoCallActivity.mVideoCallSuccessFlag = false;
	        			state = 3;
	        		}
	        	}
	        	// call is non-null here, because index can differ from -1 only when call was
	        	// given.
	        	historyDatabaseAdapter.updateData(index, state, call.getDuration());
	        }
	        dbCursor.close();
		}
		historyDatabaseAdapter.transactionCommit();// トランザクションを制御する
		historyDatabaseAdapter.close();
		HdvcmService.mHistoryWrite_IncallStateFlag = false;
		return true;
	}

	@Override
	public void onRegistrationStateChanged(HdvcmCore.RegistrationState state,
			int errorCode) {
	}

	@Override
	public void onNatStateNotified(HdvcmCore.NatState state) {
	}

	@Override
	public void onMediastreamStateNotified(HdvcmCall call,
			HdvcmCall.MediastreamState state) {
	}

	@Override
	public void onDisplayStatus(int messageCode) {
		
		// A message code of 0 means no status and is ignored.
		if(0 == messageCode) return;
		
		// A media stream timeout shows no dialog; it runs the pre-finish cleanup, requests a kill
		// and finishes.
		if(messageCode == R.string.err_internal_error_mediastream_timeout) {
			// does not display the error dialog when media strems time out
			Utility.doBeforeFinish(getApplicationContext());
			mProcessKillRequest = true;
			finish();
			return;
		} else if( messageCode == ResourceId.fromCode(33306)) {
			// These two resource codes are handled per device: on devices whose name starts with
			// the checked prefix, the received code is shown. On other devices the first code
			// shows a different code, and the second cleans up and ends the process.
			if (Build.DEVICE.startsWith("P-03E")) {
				//表示するを呼び出す
				showInternalErrorDialgo(messageCode); 
			} else {
				//表示するを呼び出す
				showInternalErrorDialgo(ResourceId.fromCode(33300));
			}
		} else if( messageCode == ResourceId.fromCode(33307)) {
			if (Build.DEVICE.startsWith("P-03E")) {
				//表示するを呼び出す
				showInternalErrorDialgo(messageCode);
			} else {
				Utility.doBeforeFinish(getApplicationContext());
				mProcessKillRequest = true; 
				finish();
			}
			return;
		} else {
			if (isInstanciated() == false) {
				return;
			}
			// These two codes mark the native layer as critical before the dialog is posted, so
			// the dialog receives true.
			if( (messageCode == ResourceId.fromCode(33300))
					|| (messageCode == ResourceId.fromCode(33302)) ) {
				mNativeCriticalState = true;
			}

			final int detail = messageCode;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("HdvcmGUI : HdvcmActivity onDisplayStatus = "+ detail);
					Intent intent = new Intent(getApplicationContext(), HdvcmDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("DIALOG_KEY_MESSAGE", detail);
					intent.putExtra("DIALOG_NATIVE_CRITICAL_STATE", mNativeCriticalState);
					startActivity(intent);
				}
			});
		}
	}

	private void showInternalErrorDialgo(int resId) {
		final int detail = resId;
		// Set before posting, so the dialog is always told the state is critical.
		mNativeCriticalState = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(), HdvcmDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("DIALOG_KEY_MESSAGE", detail);
				intent.putExtra("DIALOG_NATIVE_CRITICAL_STATE", mNativeCriticalState);
				startActivity(intent);
			}
		});
	
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The message resource id is read from the "Message" int in args; without args no dialog
		// is created.
		if (args == null) {
			Log.w("HdvcmActivity#onCreateDialog() args is NULL! Check the argument");
			return null;
		}
		int msg = args.getInt("Message");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK requests a process kill and finishes only when the native layer was marked
				// critical; otherwise it just dismisses the dialog.
				if(mNativeCriticalState == true) {
					mProcessKillRequest = true; 
					Utility.doBeforeFinish(getApplicationContext());
					finish();
				}
			}
		}
				);
		return builder.create();
	}
	
}
