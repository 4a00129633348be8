/*
 * Runs the in-call video screen. It hands the call core a surface for the remote video and one for
 * the local camera preview, then sizes and stacks the two in one of three layouts that cycle, with
 * status icons on top, a statistics popup, and landscape and portrait control menus. The lifecycle
 * methods work in pairs around the call: onPause turns the camera off, and onResume or the
 * user-present broadcast turns it back on, while the call listener is added on resume and removed
 * on finish, call end or destroy. Static fields carry the layout number, camera type, dual-stream
 * flag and camera-return flag into the instances the system recreates. Call end, a missing call or
 * a terminate request go through moveFromVideotoCutting and doFinish, which open the call-ending
 * screen and close this one.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.mediacont.video.capture.AndroidCameraConfiguration;
import com.zennolor.psn.android.hdvcm.mediacont.video.display.AndroidRemoteSelector;
import com.zennolor.psn.android.hdvcm.mediacont.video.display.Preview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both call-core listener interfaces: call state changes and media-stream
 * notifications. ApplicationErrorCode supplies constants such as ERROR_TALKING_DISCONNECTED.
 */
public class VideoCallActivity extends Activity implements
		HdvcmSimpleListener.HdvcmOnCallStateChangedListener,
		HdvcmSimpleListener.HdvcmOnMediastreamStateNotifiedListener, ApplicationErrorCode {

	/**
	 * Layout numbers cycle 1, 2, 3 and back to 1 through progressToNextLayoutNo. NOTSET_LAYOUT (0)
	 * means no layout has been chosen yet, and onCreate replaces it with FIRST_LAYOUT.
	 */
	private static final int FIRST_LAYOUT = 1;
	private static final int SECOND_LAYOUT = 2;
	private static final int THERD_LAYOUT = 3;
	private static final int NOTSET_LAYOUT = 0;

	/**
	 * Checked after incrementing, so a value above 3 wraps to FIRST_LAYOUT.
	 */
	private static final int MAX_LAYOUT_COUNT = 3;

	private ViewGroup mVideoViewGroup = null;
	private SurfaceView mVideoView = null;
	private SurfaceView mVideoViewReady = null;
	private Preview mVideoCaptureViewReady = null;
	private Preview mVideoCaptureView = null;
	private ImageView mImageView = null;
	/**
	 * True only while a user-requested layout change runs, because it is set and cleared around
	 * updateLayout. While it is set, updateLayout may switch the dual-stream selector instead of
	 * moving to the next layout.
	 */
	static private boolean mLayoutChangeFlag = false;

	/**
	 * Stream ids passed to the remote selector: the main stream, and the sub stream of a
	 * dual-stream call.
	 */
	private static final int VIDEOVIEW_VIDEO_ID_MAIN = 0;
	private static final int VIDEOVIEW_VIDEO_ID_SUB = 1;
	private static final int VIDEOVIEW_VIDEO_ID_BLANK = 2;

	/**
	 * Static, so the chosen layout survives a recreated instance. It is reset to NOTSET_LAYOUT
	 * when the activity finishes, when the shown call ends, and when onDestroy ends the call.
	 */
	static private int mNowScreenLayout = NOTSET_LAYOUT;
	/**
	 * Public and static; set to true each time onResume gets past its service check.
	 */
	static public boolean mVideoCallSuccessFlag = false;

	private Context mContext;

	/**
	 * Records whether this activity is registered as an HdvcmManager listener. addListener then
	 * runs only when the flag is clear, and removeListener runs at most once across onPause,
	 * onCallStateChanged and doDestroy.
	 */
	static private boolean mHdvcmManagerActiveFlg = false;
	/**
	 * Set when onPause turns a running camera off. onResume, when the screen is not locked, or the
	 * user-present broadcast turns the camera back on and clears it.
	 */
	static private boolean mCameraReturnFlg = false;

	/**
	 * Whether the remote side is sending a second stream. Media-stream events change it, and
	 * onCreate brings it in line with HdvcmManager.isSubStream().
	 */
	static private boolean mDualStreamFlag = false;
	/**
	 * Bound to the thread that builds the activity. Used for the rotation-release timer and the
	 * delayed device-rotation update.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by terminateCurrentCallOrAll and cleared in onResume. When it is set, onPause finishes
	 * the activity.
	 */
	private boolean mTerminateCalled = false;
	private Handler mRefreshHandler = new Handler();
	private Handler mCallbackHandler = new Handler();
	/**
	 * 3000 ms between statistics refreshes while the popup is up; the first refresh also comes
	 * after this delay.
	 */
	private static final int REFRESH_TIME = 3 * 1000;
	/**
	 * The pending statistics refresh. It is kept so it can be removed when the popup closes or the
	 * activity pauses, and it is nulled when the loop stops on its own.
	 */
	private Runnable mDeviceInfoRunable = null;
	private HdvcmCall mCall = null;
	/**
	 * Rebuilt by each setLayout call around the new remote SurfaceView. Its stream id chooses the
	 * main or the sub stream.
	 */
	private AndroidRemoteSelector mVideoAndroidRemoteSelector = null;

	/**
	 * The most recently created instance. onDestroy compares against it to tell whether a newer
	 * instance has already taken over.
	 */
	static private VideoCallActivity sInstance = null;
	private View mPopupView = null;
	private PopupWindow mPopupWindow = null;
	private ImageButton mMicImageButton = null;
	private ImageButton mCameraImageButton = null;

	/**
	 * Buttons tapped on the call screen or in the portrait menu stay disabled for this long.
	 */
	private static final int BUTTON_DISABLE_TIME_MSEC = 1100;
	private Handler mButtonDisableHandler = new Handler();
	private TimerTask mButtonDisableTask = null;
	private Timer mButtonDisableTimer = null;

	private ImageView mNetworkIcon = null;
	private ImageView mMicIcon = null;
	private ImageView mCameraIcon = null;
	private ImageView mEncryptionIcon = null;
	private ImageView mDualStreamIcon = null;

	private boolean mCameraEnableFlag = true;
	/**
	 * Cleared by setViewVisibility; set by onPause and by the landscape Help entry while the third
	 * landscape layout is up.
	 */
	private boolean mLandBackGroundFlag = false;
	/**
	 * Set by setViewVisibility when the third layout is laid out in landscape with the camera on.
	 */
	private boolean mLandLayout3Flag = false;
	/**
	 * Set from outside through setStartFlag before launch. onCreate then applies the preference
	 * defaults for camera and mic and clears it, so an instance recreated after rotation keeps the
	 * current camera and mic.
	 */
	static private boolean mStartActivityFlag = false;
	/**
	 * True between ACTION_SCREEN_OFF and ACTION_USER_PRESENT. While it is true, onResume leaves
	 * the camera off.
	 */
	static private boolean sScreenLockFlg = false;

	/**
	 * Paused state shared by all instances. It is read by isPaused, and by setViewVisibility and
	 * onDestroy.
	 */
	static protected boolean sPaused = false;
	static private boolean sKeyDownHome = false;
	/**
	 * Set by onUserLeaveHint and cleared in onResume and onDestroy. A destroy that is not a
	 * rotation ends the call while this is set.
	 */
	static private boolean sOtherTaskCalled = false;
	private HdvcmPreferenceManager mHdvcmPreferenceMng;

	protected static final boolean isInstanciated() {
		return sInstance != null;
	}

	protected static final boolean isPaused() {
		return sPaused;
	};

	/**
	 * True from onResume until onPause or doFinish. The statistics refresh reschedules itself only
	 * while it holds.
	 */
	static private boolean sLaunched = false;

	protected static void setLaunched(boolean launched) {
		sLaunched = launched;
	}

	protected static boolean isLaunched() {
		return sLaunched;
	}

	static private void setNowScreenLayout(int value) {
		mNowScreenLayout = value;
	}

	private int getNowScreenLayout() {
		return mNowScreenLayout;
	}

	static private void setCameraReturnFlg(boolean value) {
		mCameraReturnFlg = value;
	}

	private boolean isCameraReturnFlg() {
		return mCameraReturnFlg;
	}

	static private void setHdvcmManagerActiveFlg(boolean value) {
		mHdvcmManagerActiveFlg = value;
	}

	private boolean isHdvcmManagerActiveFlg() {
		return mHdvcmManagerActiveFlg;
	}

	static private void setScreenLockFlg(boolean value) {
		sScreenLockFlg = value;
	}

	private boolean isScreenLockFlg() {
		return sScreenLockFlg;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("@@@ onNewIntent called.");
	}

	//
	// Preview video setting
	//
	private int mDisplayRotation = 0;

	/**
	 * Converts the default display's rotation index (0 to 3) to degrees, so ROTATION_90, which is
	 * 1, gives 90. A null display yields 0.
	 */
	private int getDisplayRotation() {
		int degrees = 0;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display == null) {
			Log.d("sakalog: VideoCallActivity getDisplayRotation() display == null");
		} else {
			degrees = display.getRotation() * 90; // 0..3 => 0..270
		}
		return degrees;
	}

	/**
	 * Derives the preview rotation from the camera's mounting angle and mDisplayRotation. Facing 1
	 * is the front camera, whose result is mirrored: orientation 270 with rotation 90 gives (270 +
	 * 90) % 360 = 0, then (360 - 0) % 360 = 0. A back camera at 90 with rotation 90 gives (90 - 90
	 * + 360) % 360 = 0, and the added 360 keeps the difference from going negative.
	 */
	private int getDisplayOrientation(int id) {
		int displayOrientation;

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(id, cameraInfo);
		int rotation = mDisplayRotation;

		if (cameraInfo.facing == 1) {
			displayOrientation = (cameraInfo.orientation + rotation) % 360;
			displayOrientation = (360 - displayOrientation) % 360;
		} else {
			displayOrientation = (cameraInfo.orientation - rotation + 360) % 360;
		}

		return displayOrientation;
	}

	static public void setStartFlag() {
		mStartActivityFlag = true;
	}

	/**
	 * Starting value for the static mCameraType below, which then keeps its value across recreated
	 * instances.
	 */
	static private final CameraType DEFAULT_CAMERA_TYPE = CameraType.FACING_FRONT;

	/**
	 * The numbers match the platform camera facing constants, front 1 and back 0. NONE marks the
	 * camera turned off and is the third step of the front, back, off cycle in updateCameraType.
	 */
	private enum CameraType {
		FACING_FRONT(1), FACING_BACK(0), NONE(-1);

		private int mValue;

		CameraType(int value) {
			mValue = value;
		}

		/**
		 * Linear search over the values; any number without a match maps to NONE.
		 */
		private CameraType fromInt(int value) {
			for (CameraType cameraType : values()) {
				if (cameraType.mValue == value) {
					return cameraType;
				}
			}
			return NONE;
		}
	};

	static private CameraType mCameraType = DEFAULT_CAMERA_TYPE;

	/**
	 * The order matters. Rotation policy and device rotation are set first, then the instance is
	 * recorded, then the call is checked. Without a current call the activity may hand off to the
	 * cutting screen, and it finishes before any view is built. With a call, the start-only camera
	 * and mic defaults run before updateLayout builds the views, and the popup and the dual-stream
	 * state are prepared after them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("sakalog: VideoCallActivity onCreate()");

		super.onCreate(savedInstanceState);
		Log.i("HdvcmGUI : VideoCallActivity onCreate()");

		// systemUI
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag added above is what lets
		// setNavigationBarColor paint the navigation bar black.
		getWindow().setNavigationBarColor(Color.BLACK);

		HdvcmService.mGotoDialerActivityFlag = true;

		mHdvcmPreferenceMng = HdvcmPreferenceManager
				.getInstance(getApplicationContext());

		// for Camera Pictures rotation
		mDisplayRotation = getDisplayRotation();
		Log.d("sakalog: VideoCallActivity onCreate() DisplayRotation="
				+ mDisplayRotation);

		//
		// device orientation
		//

		mContext = this.getApplicationContext();
		// An unspecified lock from Utility means the screen follows the sensor.
		// startProhibitRotation then holds the screen in its current orientation for five seconds.
		// Any other value is applied as a fixed requested orientation.
		final int defaultLockParam = Utility
				.getCommunicatingOrientationLockParam(mContext);
		if (defaultLockParam == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			startProhibitRotation();
		} else {
			setRequestedOrientation(defaultLockParam);
		}
		// Passes the current display rotation in degrees to the call core.
		setDeviceRotation();

		if (savedInstanceState == null) {
			Log.d("onCreate savedInstanceState is null.");
		}

		if (sInstance != this) {
			if (sInstance == null) {
				Log.d("@@@ onCreate another Instance created. mInstance = ",
						null, " this.hash= ", this.hashCode());
			} else {
				Log.d("@@@ onCreate another Instance created. mInstance = ",
						sInstance.hashCode(), " this.hash= ", this.hashCode());
			}
		}
		// Recorded before the call check, so onDestroy's instance comparison also sees an activity
		// that finishes at once.
		sInstance = this;

		HdvcmService currentservice = HdvcmService.instance();
		if (currentservice != null) {
			currentservice.startVideoCallTimer();
		}

		// The hardware volume keys adjust the voice-call stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		mCall = HdvcmManager.getHc().getCurrentCall();

		// Any one of these ends the start: no manager, no calls, or no current call. The cutting
		// screen is opened only if HdvcmActivity's call-end flag is still set, and the activity
		// then finishes with no views built.
		if (HdvcmManager.isInstanciated() == false
				|| HdvcmManager.getHc().getCallsNb() == 0 || mCall == null) {
			Log.d("sakalog: VideoCallActivity onCreate() no service runninng. avoid crash by finishing ",
					this.getClass().getName());
			if (HdvcmActivity.mVideoCallStateCallEndFlag == true) {
				moveFromVideotoCutting(ResourceId.fromCode(ERROR_TALKING_DISCONNECTED), 0, false);
			}
			doFinish();
			return;
		}

		// Only a fresh start marked by setStartFlag applies the preference camera choice;
		// recreated instances keep the camera as it was.
		if (mStartActivityFlag) {
			resetCamera();
		}

		// A first launch starts at layout 1. A recreated instance keeps the static layout number
		// it inherits.
		if (getNowScreenLayout() == VideoCallActivity.NOTSET_LAYOUT) {
			VideoCallActivity.setNowScreenLayout(VideoCallActivity.FIRST_LAYOUT);
		}

		if (mStartActivityFlag) {
			initMic();
		}

		// false rebuilds the current layout without moving on to the next one.
		updateLayout(false);

		setPopupwindow();

		//
		// Dual Stream
		//
		if (HdvcmManager.getInstance().isSubStream()) {
			// After recreation the static flag can disagree with the manager. These branches bring
			// it in line, set the selector's stream to match, and show or hide the dual-stream
			// icon through the callback handler.
			Log.d("muralog: VideoCallActivity now Dual Stream");
			if (!mDualStreamFlag) {
				Log.d("muralog: VideoCallActivity recover Dual Stream ON");
				mDualStreamFlag = true;
				mVideoAndroidRemoteSelector.setStreamId(VIDEOVIEW_VIDEO_ID_SUB);

				mCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mHdvcmPreferenceMng
								.isEnabledDualstreamIconStatus()) {
							mDualStreamIcon.setVisibility(View.VISIBLE);
						}
						// The icons are raised again after any visibility change so they stay
						// above the video surfaces.
						mNetworkIcon.bringToFront();
						mEncryptionIcon.bringToFront();
						mCameraIcon.bringToFront();
						mMicIcon.bringToFront();
						mDualStreamIcon.bringToFront();

						mVideoViewGroup.requestLayout();
					}
				});
			}
		} else {
			Log.d("muralog: VideoCallActivity never Dual Stream");
			if (mDualStreamFlag) {
				Log.d("muralog: VideoCallActivity recover Dual Stream Off");
				mDualStreamFlag = false;
				mVideoAndroidRemoteSelector
						.setStreamId(VIDEOVIEW_VIDEO_ID_MAIN);

				mCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						mDualStreamIcon.setVisibility(View.INVISIBLE);
					}
				});
			}
		}

		// Cleared only on the path that reaches this point; the early finish above leaves it set.
		mStartActivityFlag = false;
	}

	//
	// lock rotation to the current screen orientation
	//

	private void freezeScreenOrientation() {
		// Locks the screen to the sensor variant of its current orientation. The device can still
		// flip 180 degrees but cannot switch between portrait and landscape. An undefined
		// orientation is only logged, and nothing is locked.
		String strOrientation = "";

		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			strOrientation = "LANDSCAPE";
			Log.d("sakalog: ORIENTATION:LANDSCAPE ROTATION:" + 90 * rotation);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			strOrientation = "PORTRAIT";
			Log.d("sakalog: ORIENTATION:PORTRAIT ROTATION:" + 90 * rotation);
		} else {
			strOrientation = "???(" + orientation + ")";
			Log.d("sakalog: ORIENTATION:" + strOrientation + " ROTATION:"
					+ 90 * rotation);
		}

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("sakalog: VideoCallActivity freeze SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("sakalog: VideoCallActivity freeze SCREEN_ORIENTATION_SENSOR_PORTRAIT");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * Sends 90 times the display rotation index to the core, for example 3 gives 270. Skipped when
	 * the manager has been destroyed.
	 */
	private void setDeviceRotation() {
		HdvcmCore manager = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = 90 * display.getRotation();
		Log.d("sakalog: VideoCallActivity setDeviceRotation " + rotation);
		if (manager != null) {
			manager.setDeviceRotation(rotation);
		}
	}

	/**
	 * Acts only while no orientation is requested; a fixed or frozen orientation already in place
	 * is left alone. After freezing, a OneshotTimer restores SCREEN_ORIENTATION_UNSPECIFIED on
	 * mHandler five seconds later.
	 */
	private void startProhibitRotation() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			Log.d("sakalog: VideoCallActivity ProhibitRotation skipped. current!=unspecified");
			return;
		}

		freezeScreenOrientation();

		final long RELEASE_DELAY = 5 * 1000;
		Log.d("sakalog: VideoCallActivity ProhibitRotation start. delay="
				+ RELEASE_DELAY);
		OneshotTimer timer = new OneshotTimer(mHandler, new Runnable() {
			@Override
			public void run() {
				Log.d("sakalog: VideoCallActivity ProhibitRotation timeup.");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}, RELEASE_DELAY);
		timer.start();
	}

	/**
	 * USER_PRESENT, which comes after unlocking, turns the camera back on if onPause turned it
	 * off, and clears the lock flag. SCREEN_OFF sets the lock flag so onResume keeps the camera
	 * off. Any other action is only logged.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				Log.d("ACTION_USER_PRESENT received.");

				if (isCameraReturnFlg()) {
					setCameraReturnFlg(false);
					if (mCall != null) {
						HdvcmManager.getInstance()
								.enableCamera(mCall, true /** enable **/
								);

						setViewVisibility();
					}

					if (getWindowOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						setMicIcon();
						setCameraIcon();
					}
				}

				setScreenLockFlg(false);

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("ACTION_SCREEN_OFF received.");

				setScreenLockFlg(true);

			} else {
				Log.d("ACTION_SCREEN_ON received.");

			}

		}
	};

	/**
	 * Finishes at once when the service is not ready or the readiness check throws. Otherwise it
	 * marks the activity running, resumes the GL surface, restores the camera, registers the
	 * listener, restacks the views and starts an orientation listener. A missing current call
	 * calls doFinish, but the method still runs the rest of its steps.
	 */
	@Override
	public void onResume() {
		Log.d("sakalog: VideoCallActivity onResume() otherTaskCalled=",
				sOtherTaskCalled);
		Log.i("HdvcmGUI : VideoCallActivity onResume()");

		try {
			if (HdvcmService.isReady() == false) {
				Log.i("HdvcmGUI : VideoCallActivity onResume() No service running  ");
				finish();
				return;
			}
		} catch (Exception e) {
			Log.i("HdvcmGUI : VideoCallActivity onResume() No service running Exception!!!  ");
			finish();
			return;
		}

		sOtherTaskCalled = false;

		HdvcmService.mKindOfActivityState = 1;
		// A new resume cancels a terminate request left over from before.
		mTerminateCalled = false;

		super.onResume();

		Log.d("@@@ onResume Instance check. mInstance.hash= ",
				(sInstance != null ? sInstance.hashCode() : null),
				" this.hash= ", this.hashCode());

		mVideoCallSuccessFlag = true;
		Log.d("mCameraType= ", mCameraType.toString());

		if (HdvcmManager.getHc().getCurrentCall() == null) {
			if (HdvcmActivity.mVideoCallStateCallEndFlag == true) {
				moveFromVideotoCutting(ResourceId.fromCode(ERROR_TALKING_DISCONNECTED), 0, false);
			}
			doFinish();
		}

		Utility.setLocalLocale(mContext);

		setLaunched(true);

		// mVideoViewReady is the surface the remote selector handed back. It is cast to
		// GLSurfaceView so its rendering resumes with the activity, matching the onPause call.
		if (null != mVideoViewReady) {
			Log.d("sakalog: VideoCallActivity onResume() mVideoViewReady.onResume()");
			((GLSurfaceView) mVideoViewReady).onResume();
		}

		// Only a camera that onPause switched off is switched back on here.
		if (isCameraReturnFlg()) {
			// while the screen is locked the camera stays disabled
			if (!isScreenLockFlg()) {
				setCameraReturnFlg(false);

				final HdvcmCall hdvcmCall = HdvcmManager.getHc()
						.getCurrentCall();
				Log.d("sakalog: VideoCallActivity onResume() enableCamera(true)");
				HdvcmManager.getInstance().enableCamera(hdvcmCall,
						true /** enable **/
						);
			}
		}

		if (!isHdvcmManagerActiveFlg()) {
			HdvcmManager.addListener(this);
			setHdvcmManagerActiveFlg(true);
		}

		setViewVisibility();

		if (getWindowOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setMicIcon();
			setCameraIcon();
		}

		// Kept so doDestroy can remove the layout listener from this same observer.
		mVideoCaptureViewTreeObserver = mVideoCaptureView.getViewTreeObserver();
		mVideoCaptureViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Log.d("@@@ mVideoCaptureView onGlobalLayout called.");

				mVideoCaptureView.setVisibility(View.VISIBLE);
			}
		};

		sPaused = false;

		// Any listener left from an earlier resume is dropped before a new one is made.
		if (null != mOrientationListener) {
			mOrientationListener.disable();
		}

		// watch for the device being turned by 180 degrees, which does not
		// trigger a configuration change
		final float ROUTATION_LIMITS = 45;
		// Each reading is bucketed with a 45 degree margin and then inverted into a display
		// rotation. For example, 100 is below 135, which gives 90, and (360 - 90) % 360 = 270.
		// Only a result opposite mDisplayRotation, such as 90 against 270, counts as a change. A
		// reading of -1, which the platform reports when the device lies flat, falls into the
		// first bucket.
		mOrientationListener = new OrientationEventListener(mContext,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int degrees) {
				int rotation = 0;
				if (degrees < ROUTATION_LIMITS ||
						(360.0f - ROUTATION_LIMITS) < degrees) {
					rotation = 0;
				}
				else if (degrees < (90.0f + ROUTATION_LIMITS)) {
					rotation = 90;
				}
				else if (degrees < (180.0f + ROUTATION_LIMITS)) {
					rotation = 180;
				}
				else {
					rotation = 270;
				}
				rotation = ( 360 - rotation ) % 360;

				if (mDisplayRotation == 0 && rotation == 180 || mDisplayRotation == 90 && rotation == 270
						|| mDisplayRotation == 180 && rotation == 0 || mDisplayRotation == 270 && rotation == 90) {
					Log.d("sakalog: screen rotated 180 degrees.");

					mDisplayRotation = rotation;

					try {
						// Acts only when system auto-rotate is on and the requested orientation
						// still lets the sensor turn the screen. The core update then runs 600 ms
						// later on mHandler. Reading the setting can throw
						// SettingNotFoundException, which is only logged.
						int access = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
						if (access == 1) {
							if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
									|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
									|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										HdvcmCore manager = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
										if (manager != null) {
											manager.setDeviceRotation(mDisplayRotation);
										}
									}
								}, 600);
							}
						}
					} catch (Exception e) {
						Log.d("sakalog: setDeviceRotation error.");
					}
				}
			}
		};

		mOrientationListener.enable();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("VideoCallActivity onSaveInstanceState called.");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("VideoCallActivity onRestoreInstanceState called.");
	}

	/**
	 * Runs in this order: mark paused, stop the orientation listener, finish if a terminate was
	 * requested, unregister when finishing, close the popup, turn the camera off when staying
	 * alive, stop the refresh, pause the GL surface and hide the preview, then call super.
	 */
	@Override
	protected void onPause() {

		Log.d("sakalog: VideoCallActivity onPause() isFinishing=",
				isFinishing(), " otherTaskCalled=", sOtherTaskCalled);
		Log.d("@@@ onPause Instance check. mInstance.hash= ",
				(sInstance != null ? sInstance.hashCode() : null),
				" this.hash= ", this.hashCode());
		Log.i("HdvcmGUI : VideoCallActivity onPause()");

		sPaused = true;

		mLandBackGroundFlag = true;

		// stop listening for device orientation
		if (mOrientationListener != null) {
			mOrientationListener.disable();
			mOrientationListener = null;
		}

		// A terminate requested earlier finishes the activity here. Before that, the call-ending
		// screen is opened if the call-end flag is still set.
		if (isFinishing() == false) {
			if (mTerminateCalled) {
				Log.d("terminateCall called. finishing..");
				if (HdvcmActivity.mVideoCallStateCallEndFlag == true) {
					moveFromVideotoCutting(ResourceId.fromCode(ERROR_TALKING_DISCONNECTED), 0, false);
				}
				doFinish();
			}
		}

		// Finishing drops the call reference and the layout number, so the next start begins at
		// layout 1.
		if (isFinishing()) {
			mCall = null;
			VideoCallActivity.setNowScreenLayout(NOTSET_LAYOUT);

			if (isHdvcmManagerActiveFlg()) {
				HdvcmManager.removeListener(this);
				setHdvcmManagerActiveFlg(false);
			}
		}

		setLaunched(false);

		// setTogglePopupWindow dismisses the showing popup and stops its refresh. The guard is
		// reset so the device-info button works again.
		if (mPopupWindow.isShowing()) {
			setTogglePopupWindow();
			mDeviceInfoFlag = false;
		}

		// Paused but not finishing: a running camera is turned off and the return flag is set, so
		// onResume or the unlock broadcast can turn it on again.
		if (!isFinishing()) {
			final HdvcmCore connection = HdvcmManager
					.getHcIfManagerNotDestroyedOrNull();
			if (connection != null) {

				final HdvcmCall hdvcmCall = connection.getCurrentCall();
				if (hdvcmCall != null) {
					if (hdvcmCall.cameraEnabled()) {
						Log.d("sakalog: VideoCallActivity onPause() enableCamera(false)");
						HdvcmManager.getInstance().enableCamera(hdvcmCall,
								false /** disable **/
								);
						setCameraReturnFlg(true);
					}
				}
			}
		}

		if (mDeviceInfoRunable != null) {
			mRefreshHandler.removeCallbacks(mDeviceInfoRunable);
			mDeviceInfoRunable = null;
		}

		if (null != mVideoViewReady) {
			Log.d("sakalog: VideoCallActivity onPause() mVideoViewReady.onPause()");
			((GLSurfaceView) mVideoViewReady).onPause();
		}

		// Hidden while paused; setViewVisibility and the layout listener show it again.
		if (null != mVideoCaptureView) {
			mVideoCaptureView.setVisibility(View.INVISIBLE);
		}

		super.onPause();
	}

	/**
	 * The menu dialog and its countdown are dropped first. The finally block makes sure doDestroy
	 * and super.onDestroy run even if ending the call throws.
	 */
	@Override
	protected void onDestroy() {
		Log.d("sakalog: VideoCallActivity onDestroy() isFinishing=",
				isFinishing(), " otherTaskCalled=", sOtherTaskCalled);
		Log.i("HdvcmGUI : VideoCallActivity onDestroy()");

		if(mVideoCallActivityMenu != null && mVideoCallActivityMenu.isShowing() == true)
		{
			removeDialog(DIALOG_ID_MENU);
			mVideoCallActivityMenu = null;
		}

		if(mMenuCountTimer != null)
		{
			mMenuCountTimer.cancel();
			mMenuCountTimer = null;
		}

		// The configuration-change bits behind this destroy. CONFIG_ORIENTATION set means the
		// instance is being recreated for rotation.
		final int configDest = getChangingConfigurations();
		Log.d("getChangingConfigurations=", configDest);

		// stop listening for device orientation
		if (mOrientationListener != null) {
			mOrientationListener.disable();
			mOrientationListener = null;
		}

		try {
			// True when a newer instance has already replaced sInstance; its reference must then
			// be kept.
			boolean existDifferentInstance = existDifferentInstance();
			if ((configDest & ActivityInfo.CONFIG_ORIENTATION) != 0) {
				// keep the reference when a new instance has already replaced this one
				if (!existDifferentInstance) {
					sInstance = null;
				}
			}

			// destroyed without a rotation while another task took the foreground
			if (sPaused && ((configDest & ActivityInfo.CONFIG_ORIENTATION) == 0)) {
				// onUserLeaveHint sets this flag. The call is then ended and the layout number
				// reset.
				if (sOtherTaskCalled) {
					terminateCurrentCallOrAll();
					mNowScreenLayout = NOTSET_LAYOUT;
				}
			}

		} finally {
			// The camera-return flag is cleared only on a real finish. A rotation keeps it for the
			// new instance's onResume.
			if( isFinishing() )
			{
				setCameraReturnFlg(false);
			}
			mLayoutChangeFlag = false;
			sOtherTaskCalled = false;

			doDestroy(configDest);

			super.onDestroy();
		}
	}

	private boolean existDifferentInstance() {
		return sInstance != this;
	}

	/**
	 * Releases the remote selector, unregisters the listener if it is still registered, and
	 * removes the preview layout listener. The observer throws IllegalStateException once it is no
	 * longer alive, and that is ignored. A garbage collection request follows.
	 */
	private void doDestroy(int configDest) {
		if (mVideoAndroidRemoteSelector != null) {
			mVideoAndroidRemoteSelector.release();
			mVideoAndroidRemoteSelector = null;
		}

		if (isHdvcmManagerActiveFlg()) {
			HdvcmManager.removeListener(this);
			setHdvcmManagerActiveFlg(false);
		}

		try {
			if (mVideoCaptureViewTreeObserver != null) {
				mVideoCaptureViewTreeObserver
						.removeGlobalOnLayoutListener(mVideoCaptureViewOnGlobalLayoutListener);
			}
		} catch (IllegalStateException e) {
			// the observer is no longer alive
		}

		System.gc();
	}

	/**
	 * Returns false so no system options menu appears. The custom menu dialog is shown instead,
	 * and its 10 second dismiss countdown restarts.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if(mVideoCallActivityMenu == null)
		{
			// Built before showDialog because onCreateDialog returns this field.
			mVideoCallActivityMenu = new VideoCallActivityMenu(this);
		}

		showDialog(DIALOG_ID_MENU);

		if(mMenuCountTimer != null)
		{
			mMenuCountTimer.cancel();
			mMenuCountTimer = null;
		}

		mMenuCountTimer = new Timer("menuDisplayCountdown");
		mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);

		return false;
	}

	/**
	 * In portrait, touches are consumed and ignored. In landscape, each finger lift toggles the
	 * menu. A hidden menu is shown with a fresh 10 s countdown. Open extra entries are closed and
	 * the countdown restarts. Otherwise the dialog is removed and the field cleared, so the next
	 * tap builds a new menu.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int rot = getResources().getConfiguration().orientation;
		if( Configuration.ORIENTATION_PORTRAIT == rot )
		{
			return true;
		}

		int action = event.getAction();

		if(action == MotionEvent.ACTION_UP)
		{

			if(mVideoCallActivityMenu == null)
			{
				mVideoCallActivityMenu = new VideoCallActivityMenu(this);
			}

			if(mVideoCallActivityMenu.isShowing() == false)
			{
				showDialog(DIALOG_ID_MENU);

				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}

				mMenuCountTimer = new Timer("menuDisplayCountdown");
				mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
			}
			else if(mVideoCallActivityMenu.isExtMenuDisplay())
			{
				mVideoCallActivityMenu.extMenuClose();

				//MENUTimerSet
				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}

				mMenuCountTimer = new Timer("menuDisplayCountdown");
				mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
			}
			else
			{
				if(mVideoCallActivityMenu != null)
				{
					// removeDialog drops the activity's cached dialog for this id, so
					// onCreateDialog runs again on the next show. Nulling the field keeps the two
					// in step.
					removeDialog(DIALOG_ID_MENU);
					mVideoCallActivityMenu = null;

					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}
				}
			}
		}
		return true;

	}

	/**
	 * Menu is swallowed while the popup is up or in portrait; otherwise it reaches super and
	 * onPrepareOptionsMenu. Back is always consumed: it only closes the statistics popup and stops
	 * its refresh, so it never leaves the call screen. Home is only recorded.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (mPopupWindow.isShowing() == true) {
				return true;
			}
			int rot = VideoCallActivity.this.getWindowOrientation();
			if( Configuration.ORIENTATION_PORTRAIT == rot )
			{
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow.isShowing() == true) {
				if ((mDeviceInfoRunable != null)) {
					mRefreshHandler.removeCallbacks(mDeviceInfoRunable);
					mDeviceInfoRunable = null;
				}

				mPopupWindow.dismiss();
				mDeviceInfoFlag = false;

			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("VideoCallActivity onKeyDown KEYCODE_HOME");
			sKeyDownHome = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Guards the device-info button against a second tap while the popup is up. It is cleared when
	 * the popup closes through Back or onPause.
	 */
	private boolean mDeviceInfoFlag = false;
	/**
	 * True after setViewVisibility lays out a disabled camera. The camera-open-error handler skips
	 * changeCamera while it is set.
	 */
	private boolean mCameraOff = false;

	/**
	 * When the popup is showing, the refresh is stopped and the popup dismissed. When it is
	 * hidden, the texts are filled, which also schedules the refresh, and the popup drops below
	 * the first child of the content view. A failure to show is printed and ignored.
	 */
	private void setTogglePopupWindow() {
		if (mPopupWindow.isShowing() == true) {
			if ((mDeviceInfoRunable != null)) {
				mRefreshHandler.removeCallbacks(mDeviceInfoRunable);
				mDeviceInfoRunable = null;
			}

			mPopupWindow.dismiss();
		} else {
			setDeviseInfomationText();
			try {
				View parent = ((ViewGroup) findViewById(android.R.id.content))
						.getChildAt(0);
				mPopupWindow.showAsDropDown(parent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Layout button handler. The change flag is set only for this updateLayout call, so
	 * updateLayout may cycle the dual stream; the buttons are then locked.
	 */
	public synchronized void onVideocall_ComInfo(View v) {
		Log.d("sakalog: VideoCallActivity onVideocall_ComInfo()");

		mLayoutChangeFlag = true;

		updateLayout(true);

		mLayoutChangeFlag = false;
		setDisableButtonTimer();
	}

	/**
	 * With the change flag set, and dual stream used, active and enabled for dual decode, each
	 * press alternates. A selector on the sub stream goes back to main and the layout is left as
	 * it is. Otherwise the selector goes to sub, the layout number advances if requested, and the
	 * layout is rebuilt. In every other case the layout advances when requested and is rebuilt.
	 * The mic and camera icons refresh in portrait.
	 */
	private void updateLayout(boolean layoutChanged) {
		Log.d("sakalog: VideoCallActivity updateLayout() isLayoutChanged="
				+ layoutChanged);

		if (mLayoutChangeFlag && mHdvcmPreferenceMng.isEnabledDualstreamUsed()
				&& mDualStreamFlag
				&& mHdvcmPreferenceMng.isEnabledDualDecodeSetting()) {
			if (VIDEOVIEW_VIDEO_ID_SUB == mVideoAndroidRemoteSelector
					.getStreamId()) {
				Log.d("muralog: VideoCallActivity updateLayout() VIDEOVIEW_VIDEO_ID_SUB");
				mVideoAndroidRemoteSelector
						.setStreamId(VIDEOVIEW_VIDEO_ID_MAIN);
			} else {
				Log.d("muralog: VideoCallActivity updateLayout() VIDEOVIEW_VIDEO_ID_MAIN");
				mVideoAndroidRemoteSelector.setStreamId(VIDEOVIEW_VIDEO_ID_SUB);
				//
				// layout change service
				//
				if (layoutChanged) {
					progressToNextLayoutNo();
				}

				setLayout();
			}
		} else {
			Log.d("muralog: VideoCallActivity updateLayout() DualStream off / DualFlag off / DualDecode off ");
			//
			// layout change service
			//
			if (layoutChanged) {
				progressToNextLayoutNo();
			}

			setLayout();
		}

		if (getWindowOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setMicIcon();
			setCameraIcon();
		}
	}

	/**
	 * Ignored while the popup from an earlier tap is still up.
	 */
	public void onVideocall_DeviceinfoClick(View v) {
		if (mDeviceInfoFlag) {
			return;
		}
		mDeviceInfoFlag = true;

		setDisableButtonTimer();

		setTogglePopupWindow();

	}

	/**
	 * The second setDisableButtonTimer cancels the first timer and restarts the 1100 ms lock from
	 * after the terminate request.
	 */
	public void onVideoCall_CuttingClick(View v) {
		setDisableButtonTimer();
		terminateCurrentCallOrAll();
		setDisableButtonTimer();
	}

	public void onVideoCall_MuteClick(View v) {
		setDisableButtonTimer();
		toggleMicMute();
		setMicIcon();
	}

	/**
	 * Advances the camera through front, back and off, skipping facings the device lacks, then
	 * locks the buttons for 1100 ms.
	 */
	public synchronized void onVideocall_CameraChangeClick(View v) {
		setDisableButtonTimer();
		Log.d("sakalog: VideoCallActivity onVideocall_CameraChangeClick()");
		changeCamera();
		setCameraIcon();
	}
	
	public void onVideocall_HelpClick(View v) {
		setDisableButtonTimer();

		final String url = getString(R.string.url_help_call);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Portrait menu entry point. When no menu exists, one is built with PORTRAIT_MENU; a landscape
	 * menu already held in the field is reused as it is. A menu that is showing is removed rather
	 * than hidden, so the next tap builds a new one.
	 */
	public void onVideocall_MenuEtc(View v) {

		if(mVideoCallActivityMenu == null)
		{
			mVideoCallActivityMenu = new VideoCallActivityMenu(this, PORTRAIT_MENU);
		}

		if(mVideoCallActivityMenu.isShowing() == false)
		{
			showDialog(DIALOG_ID_MENU);

			if(mMenuCountTimer != null)
			{
				mMenuCountTimer.cancel();
				mMenuCountTimer = null;
			}

			mMenuCountTimer = new Timer("menuDisplayCountdown");
			mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
		}
		else if(mVideoCallActivityMenu != null)
		{
			removeDialog(DIALOG_ID_MENU);
			mVideoCallActivityMenu = null;

			if(mMenuCountTimer != null)
			{
				mMenuCountTimer.cancel();
				mMenuCountTimer = null;
			}
		}

	}

	/**
	 * Inflates the layout for mNowScreenLayout. Any number other than 1 or 2, including
	 * NOTSET_LAYOUT, gets the third layout. The view references are looked up again in the new
	 * tree, icons are set from preferences, stacking and sizes are applied, and new surface
	 * callbacks and a new remote selector are attached. init() runs last, after the listener has
	 * been set.
	 */
	private void setLayout() {
		Utility.setLocalLocale(mContext);

		int resourceId = R.layout.videocall_layout3;
		if (mNowScreenLayout == FIRST_LAYOUT) {
			Log.d("sakalog: VideoCallActivity setLayout() videocall_layout1");
			resourceId = R.layout.videocall_layout1;
		} else if (mNowScreenLayout == SECOND_LAYOUT) {
			Log.d("sakalog: VideoCallActivity setLayout() videocall_layout2");
			resourceId = R.layout.videocall_layout2;
		} else {
			Log.d("sakalog: VideoCallActivity setLayout() videocall_layout3");
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(resourceId, null, false);
		setContentView(view);

		mVideoViewGroup = null;
		mVideoView = null;
		mVideoViewReady = null;
		mVideoCaptureViewReady = null;
		mVideoCaptureView = null;

		mVideoViewGroup = (ViewGroup) findViewById(R.id.video_frame);
		mVideoView = (SurfaceView) findViewById(R.id.video_surface);
		mVideoCaptureView = (Preview) findViewById(R.id.video_capture_surface);

		mImageView = (ImageView) findViewById(R.id.imageView1);

		mNetworkIcon = (ImageView) findViewById(R.id.networkicon);
		mEncryptionIcon = (ImageView) findViewById(R.id.encryptionicon);
		mCameraIcon = (ImageView) findViewById(R.id.cameraicon);
		mMicIcon = (ImageView) findViewById(R.id.micicon);
		mDualStreamIcon = (ImageView) findViewById(R.id.dualstreamicon);

		mNetworkIcon.bringToFront();
		mEncryptionIcon.bringToFront();
		mCameraIcon.bringToFront();
		mMicIcon.bringToFront();
		mDualStreamIcon.bringToFront();

		if (mHdvcmPreferenceMng.isEnabledNetworkConnectionStatus()) {
			mNetworkIcon.setVisibility(View.VISIBLE);
		} else {
			mNetworkIcon.setVisibility(View.INVISIBLE);
		}

		if (mHdvcmPreferenceMng.isEnabledEncryptionStatus()) {
			if (mHdvcmPreferenceMng.isEncryption()) {
				mEncryptionIcon.setImageResource(R.drawable.icon_7_2);
				mEncryptionIcon.setVisibility(View.VISIBLE);
			} else {
				mEncryptionIcon.setImageResource(R.drawable.icon_7_3);
				mEncryptionIcon.setVisibility(View.VISIBLE);
			}
		} else {
			mEncryptionIcon.setVisibility(View.INVISIBLE);
		}

		// set camera & mic

		if (mHdvcmPreferenceMng.isEnabledCameraStatus()) {
			// Visible only when the camera-status display is on and the stored availability is
			// false, which changeCamera and resetCamera write when the camera ends up off.
			if (mHdvcmPreferenceMng.isEnabledCameraAvailability()) {
				mCameraIcon.setVisibility(View.INVISIBLE);
			} else {
				mCameraIcon.setVisibility(View.VISIBLE);
			}
		} else {
			mCameraIcon.setVisibility(View.INVISIBLE);
		}

		// Mirrors the core's mute state when the mic-detection display is enabled.
		if (mHdvcmPreferenceMng.isEnabledMicDetection()) {
			if (HdvcmManager.getHc().isMicMuted()) {
				mMicIcon.setVisibility(View.VISIBLE);
			} else {
				mMicIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			mMicIcon.setVisibility(View.INVISIBLE);
		}

		if (mHdvcmPreferenceMng.isEnabledDualstreamIconStatus()) {
			if (mDualStreamFlag) {
				mDualStreamIcon.setVisibility(View.VISIBLE);
			} else {
				mDualStreamIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			mDualStreamIcon.setVisibility(View.INVISIBLE);
		}

		// Stacking is set before adjustViewSize gives the views their pixel sizes.
		setViewVisibility();

		adjustViewSize();

		// Hands the preview surface to the core on the first surfaceChanged after each creation;
		// mVideoCaptureViewReady blocks repeats. On destroy, the guard is cleared and the core's
		// preview window removed, unless the manager is already gone.
		mVideoCaptureView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

				Log.d("sakalog: VideoCallActivity mVideoCaptureView.surfaceChanged() "
						+ width + "x" + height);

				if (mVideoCaptureViewReady == null) {
					Log.d("sakalog: VideoCallActivity mVideoCaptureView.surfaceChanged() setPreviewWindow()");

					mHandler.sendEmptyMessageDelayed(0, 300);

					mVideoCaptureViewReady = mVideoCaptureView;

					HdvcmManager.getHc().setPreviewWindow(null,
							mVideoCaptureViewReady);
				}

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d("sakalog: VideoCallActivity mVideoCaptureView.surfaceCreated()");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("sakalog: VideoCallActivity mVideoCaptureView.surfaceDestroyed()");
				mVideoCaptureViewReady = null;

				final HdvcmCore connection = HdvcmManager
						.getHcIfManagerNotDestroyedOrNull();
				if (connection == null) {
					return;
				}
				connection.setPreviewWindow(null, null);
			}
		});

		mVideoAndroidRemoteSelector = new AndroidRemoteSelector(mVideoView);
		mVideoAndroidRemoteSelector.setListener(new AndroidRemoteSelector.VideoViewListener() {

			@Override
			public void onVideoRenderingSurfaceTap(final AndroidRemoteSelector view) {
				Log.d("sakalog: VideoCallActivity mVideoAndroidVideoView.onVideoRenderingSurfaceTap()");

				int rot = VideoCallActivity.this.getResources().getConfiguration().orientation;
				if( Configuration.ORIENTATION_PORTRAIT == rot )
				{
					return;
				}

				if(mVideoCallActivityMenu == null)
				{
					mVideoCallActivityMenu = new VideoCallActivityMenu(VideoCallActivity.this);
				}

				if(mVideoCallActivityMenu.isShowing() == false)
				{
					showDialog(DIALOG_ID_MENU);

					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}

					mMenuCountTimer = new Timer("menuDisplayCountdown");
					mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
				}
				else if(mVideoCallActivityMenu.isExtMenuDisplay())
				{
					mVideoCallActivityMenu.extMenuClose();

					//MENUTimerSet
					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}

					mMenuCountTimer = new Timer("menuDisplayCountdown");
					mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
				}
				else
				{
					if(mVideoCallActivityMenu != null)
					{
						removeDialog(DIALOG_ID_MENU);
						mVideoCallActivityMenu = null;

						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}
					}
				}
			}

			@Override
			public void onVideoRenderingSurfaceReady(AndroidRemoteSelector view, SurfaceView surface) {
				Log.d("sakalog: VideoCallActivity mVideoAndroidVideoView.onVideoRenderingSurfaceReady()");
				mVideoViewReady = surface;

				mHandler.sendEmptyMessageDelayed(0, 300);

				HdvcmManager.getHc().setVideoWindow(view);
			}

			@Override
			public void onVideoRenderingSurfaceDestroyed(AndroidRemoteSelector view) {
				Log.d("sakalog: VideoCallActivity mVideoAndroidVideoView.onVideoRenderingSurfaceDestroyed()");

				final HdvcmCore connection = HdvcmManager
						.getHcIfManagerNotDestroyedOrNull();
				if (connection == null) {
					return;
				}
				connection.setVideoWindow(null);
			}
		});

		mNetworkIcon.bringToFront();
		mEncryptionIcon.bringToFront();
		mCameraIcon.bringToFront();
		mMicIcon.bringToFront();
		mDualStreamIcon.bringToFront();

		mVideoAndroidRemoteSelector.init();
	}

	private boolean isWindowLandscape() {
		return (getWindowOrientation() == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Sets the visibility and stacking of the remote view, the camera preview and the camera-off
	 * image for the current orientation, layout and camera state. Stacking is controlled by
	 * removing both surface views and adding them back, with the later one drawn over the earlier,
	 * together with setZOrderMediaOverlay. The remove and add steps run only on API level 11 and
	 * above. With no call, only the three flags are reset.
	 */
	private void setViewVisibility() {
		mLandLayout3Flag = false;
		mLandBackGroundFlag = false;
		mCameraOff = false;

		if (mCall == null) {
			return;
		}

		boolean isCameraEnable = mCall.cameraEnabled();

		Log.d("sakalog: VideoCallActivity setViewVisibility() isCameraEnable="
				+ isCameraEnable);
		boolean isLandscape = isWindowLandscape();

		Preview videoCaptureView = (Preview) findViewById(R.id.video_capture_surface);

		Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoView="
				+ mVideoView.getVisibility());
		Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView="
				+ videoCaptureView.getVisibility());
		Log.d("sakalog: VideoCallActivity setViewVisibility() mImageView="
				+ mImageView.getVisibility());

		// re-add the preview on top after returning from the background
		if (sPaused) {
			if (isLandscape) {
				if (mNowScreenLayout == FIRST_LAYOUT) {
					mVideoViewGroup.removeView(videoCaptureView);
					videoCaptureView.setZOrderMediaOverlay(true);
					mVideoViewGroup.addView(videoCaptureView);
				}
			}
		}

		// Camera on: the camera-off image is hidden and the branches below order the two surfaces.
		if (isCameraEnable) {
			Log.d("sakalog: VideoCallActivity setViewVisibility() mImageView.setVisibility(INVISIBLE)");
			mImageView.setVisibility(View.INVISIBLE);

			// Landscape layout 1: the remote view gets the large size and the preview the small
			// one. The remote view is added first and the preview last with media overlay, so the
			// preview sits over the remote video.
			if (isLandscape) {
				if (mNowScreenLayout == FIRST_LAYOUT) {
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(VISIBLE)");

					ViewGroup parent = (ViewGroup) mVideoView.getParent();

					if (Build.VERSION.SDK_INT > 10) {
						parent.removeView(videoCaptureView);
						parent.removeView(mVideoView);
					}

					videoCaptureView.setVisibility(View.VISIBLE);
					videoCaptureView.setZOrderMediaOverlay(true);

					mVideoView.setZOrderMediaOverlay(false);

					if (Build.VERSION.SDK_INT > 10) {
						parent.addView(mVideoView);
						parent.addView(videoCaptureView);
					}

				} else if (mNowScreenLayout == SECOND_LAYOUT) {
					// Landscape layout 2 swaps the sizes. The large preview is added first, and
					// the small remote view is added back over it with media overlay.
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(VISIBLE)");

					if (Build.VERSION.SDK_INT > 10) {
						mVideoViewGroup.removeView(mVideoView);
						mVideoViewGroup.removeView(videoCaptureView);
						mVideoViewGroup.addView(videoCaptureView);
					}

					videoCaptureView.setVisibility(View.VISIBLE);

					mVideoView.setZOrderMediaOverlay(true);

					if (Build.VERSION.SDK_INT > 10) {
						mVideoViewGroup.addView(mVideoView);
					}
				} else {
					// Landscape layout 3 shows only the remote video. The preview is placed at x =
					// display width and y = display height, past the visible window, and a
					// runnable posted to the remote view makes it visible again after the views
					// settle.
					if (!mLandLayout3Flag) {
						mLandLayout3Flag = true;
					}

					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(VISIBLE)");
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoView.setZOrderOnTop(true)");

					if (Build.VERSION.SDK_INT > 10) {
						mVideoViewGroup.removeView(videoCaptureView);
						mVideoViewGroup.removeView(mVideoView);
					}

					videoCaptureView.setVisibility(View.INVISIBLE);

					mVideoView.setZOrderMediaOverlay(false);

					videoCaptureView.setZOrderMediaOverlay(false);

					// move the preview out of the visible window area
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Log.d("WindowSize x=" + display.getWidth() + " y="
							+ display.getHeight());
					videoCaptureView.setX(display.getWidth());
					videoCaptureView.setY(display.getHeight());

					mVideoView.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT > 10) {
						mVideoViewGroup.addView(mVideoView);
						mVideoViewGroup.addView(videoCaptureView);
					}

					final Preview videoCaptureView2 = (Preview) findViewById(R.id.video_capture_surface);
					mVideoView.post(new Runnable() {
						@Override
						public void run() {
							videoCaptureView2.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				// Portrait layout 1: the preview is added first and the remote view last, with no
				// media overlay on the remote view.
				if (mNowScreenLayout == FIRST_LAYOUT) {
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(VISIBLE)");

					ViewGroup parent = (ViewGroup) mVideoView.getParent();

					if (Build.VERSION.SDK_INT > 10) {
						parent.removeView(videoCaptureView);
						parent.removeView(mVideoView);
					}

					videoCaptureView.setVisibility(View.VISIBLE);

					mVideoView.setZOrderMediaOverlay(false);

					mVideoView.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT > 10) {
						parent.addView(videoCaptureView);
						parent.addView(mVideoView);
					}
				} else if (mNowScreenLayout == SECOND_LAYOUT) {
					// Portrait layout 2: the preview stays visible and only the remote view is
					// moved to the front of the group.
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(VISIBLE)");

					videoCaptureView.setVisibility(View.VISIBLE);

					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mVideoView)");
					mVideoViewGroup.bringChildToFront(mVideoView);

				} else {
					// Portrait layout 3: the preview is placed past the window edge and shown
					// again later by a posted runnable, as in landscape, while the remote view is
					// given media overlay.
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mVideoView)");

					ViewGroup parent = (ViewGroup) videoCaptureView
							.getParent();

					if (Build.VERSION.SDK_INT > 10) {
						parent.removeView(videoCaptureView);
						parent.removeView(mVideoView);
					}

					videoCaptureView.setVisibility(View.INVISIBLE);

					mVideoView.setZOrderMediaOverlay(true);

					videoCaptureView.setZOrderMediaOverlay(false);

					// move the preview out of the visible window area
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Log.d("WindowSize x=" + display.getWidth() + " y="
							+ display.getHeight());
					videoCaptureView.setX(display.getWidth());
					videoCaptureView.setY(display.getHeight());

					mVideoView.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT > 10) {
						parent.addView(videoCaptureView);
						parent.addView(mVideoView);
					}

					final Preview videoCaptureView2 = (Preview) findViewById(R.id.video_capture_surface);
					mVideoView.post(new Runnable() {
						@Override
						public void run() {
							videoCaptureView2.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		} else {
			// Camera off: the preview is hidden. The image view, which adjustViewSize gives the
			// preview's size, stands in for it except in layout 3.
			mCameraOff = true;

			Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoCaptureView.setVisibility(INVISIBLE)");
			videoCaptureView.setVisibility(View.INVISIBLE);

			if (mNowScreenLayout == THERD_LAYOUT) {
				Log.d("sakalog: VideoCallActivity setViewVisibility() mImageView.setVisibility(INVISIBLE)");
				mImageView.setVisibility(View.INVISIBLE);
			} else {
				Log.d("sakalog: VideoCallActivity setViewVisibility() mImageView.setVisibility(VISIBLE)");
				mImageView.setVisibility(View.VISIBLE);
			}

			// The order of bringChildToFront calls decides which of the image and the remote view
			// ends up on top: the view brought last is drawn over the other.
			if (isLandscape) {
				if (mNowScreenLayout == FIRST_LAYOUT) {
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mVideoView)");
					mVideoViewGroup.bringChildToFront(mVideoView);

					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mImageView)");
					mVideoViewGroup.bringChildToFront(mImageView);

				} else if (mNowScreenLayout == SECOND_LAYOUT) {
					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mImageView)");
					mVideoViewGroup.bringChildToFront(mImageView);

					Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mVideoView)");
					mVideoViewGroup.bringChildToFront(mVideoView);
				}
			} else {
				Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mImageView)");
				mVideoViewGroup.bringChildToFront(mImageView);

				Log.d("sakalog: VideoCallActivity setViewVisibility() mVideoViewGroup.bringChildToFront(mVideoView)");
				mVideoViewGroup.bringChildToFront(mVideoView);

			}
		}

		// The icons are raised last, then a single layout pass is requested for the group.
		mNetworkIcon.bringToFront();
		mEncryptionIcon.bringToFront();
		mCameraIcon.bringToFront();
		mMicIcon.bringToFront();
		mDualStreamIcon.bringToFront();

		mVideoViewGroup.requestLayout();
	}

	/**
	 * Takes the top of the window's visible frame. If that is 0 or throws, it falls back to the
	 * platform's status_bar_height dimension, and then to 25 dp rounded up, so density 2.625 gives
	 * ceil(65.625) = 66.
	 */
	public int getStatusBarHeight(Activity activity, float density) {

		int statusBarHeight = 0;
		try {
			Rect rectangle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
		} catch (Exception e) {
			// fall back below
		}
		// in case of failure
		if (statusBarHeight == 0) {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(
						resourceId);
			} else {
				statusBarHeight = (int) Math.ceil(25 * density);
			}
		}
		return statusBarHeight;
	}

	/**
	 * Works out the video area from the display size minus the status bar, and in portrait minus
	 * 104 dp more, which is 312 px at density 3. For a 1080 × 1920 portrait display with a 63 px
	 * status bar, that leaves 1080 × 1545. mainSize is then 1079 × 809 (4:3 across the width less
	 * one pixel), and petitSize is 486 × 324 (45% by 21%). Layout 2 swaps which of the remote and
	 * preview views gets the large size, and the camera-off image always takes the preview's size.
	 */
	private void adjustViewSize() {
		Log.d("sakalog: VideoCallActivity adjustSize()");
		boolean isLandscape = isWindowLandscape();
		int x = 0;
		int y = 0;

		//Windowsize
		Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE))
		.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Point size = new Point();
		disp.getSize(size);
		x = size.x;
		y = size.y;
		Log.w("****** WINDOW AREA ("+x+","+y+")");

		disp.getMetrics(dm);
		y = y - getStatusBarHeight(this, dm.density);
		Log.w("****** APPLICATION AREA ("+x+","+y+")");

		// in portrait, reserve 104dp below the video area
		if(isLandscape  == false)
		{
			y -= (int)(getResources().getDisplayMetrics().density * 104);
		}
		Log.w("****** VIDEO AREA ("+x+","+y+")");

		ViewInfo petitSize, petitReverseSize, mainSize, mainReverseSize;
		petitSize = new ViewInfo(x, y, 0.45, 0.21, isLandscape);
		petitReverseSize = new ViewInfo(x, y, 0.28, 4.0, 3.0, !isLandscape);
		if (isLandscape) {
			mainSize = new ViewInfo(x, y - 1, 0.5, 1.0, isLandscape);
		} else {
			mainSize = new ViewInfo(x - 1, y, 1.0, 4.0, 3.0, isLandscape);
		}
		mainReverseSize = new ViewInfo(x - 1, y - 1, 1.0, 1.0, !isLandscape);

		ViewInfo mainViewInfo = null, videoCaptureInfo = null;
		// Landscape example, 1920 × 1017 after the status bar: mainReverseSize is 1919 × 1016, and
		// petitReverseSize is 537 × 403 (28% of the width at 4:3). Here isLandscape is true, so
		// both are built with reverse false.
		if (isLandscape) {
			if (mNowScreenLayout != SECOND_LAYOUT) {
				mainViewInfo = mainReverseSize;
				videoCaptureInfo = petitReverseSize;

				Log.w("**** 1st/3rd Land VideoCapV: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 1st/3rd Land ImageView: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 1st/3rd Land VideoView: " + mainViewInfo.width + "," + mainViewInfo.height);

			} else {

				mainViewInfo = petitReverseSize;
				videoCaptureInfo = mainReverseSize;

				Log.w("**** 2nd     Land VideoCapV: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 2nd     Land ImageView: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 2nd     Land VideoView: " + mainViewInfo.width + "," + mainViewInfo.height);
			}

			updateViewParams(mVideoCaptureView, videoCaptureInfo);
			updateViewParams(mImageView, videoCaptureInfo);
			updateViewParams(mVideoView, mainViewInfo);

		} else {
			if (mNowScreenLayout != SECOND_LAYOUT) {
				mainViewInfo = mainSize;
				videoCaptureInfo = petitSize;

				Log.w("**** 1st/3rd Port VideoCapV: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 1st/3rd Port ImageView: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 1st/3rd Port VideoView: " + mainViewInfo.width + "," + mainViewInfo.height);

			} else {

				mainViewInfo = petitSize;
				videoCaptureInfo = mainSize;

				Log.w("**** 2nd     Port VideoCapV: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 2nd     Port ImageView: " + videoCaptureInfo.width + "," + videoCaptureInfo.height);
				Log.w("**** 2nd     Port VideoView: " + mainViewInfo.width + "," + mainViewInfo.height);
			}

			updateViewParams(mVideoCaptureView, videoCaptureInfo);
			updateViewParams(mImageView, videoCaptureInfo);
			updateViewParams(mVideoView, mainViewInfo);

		}

		// The preview's maximum size follows the size just chosen for it, which is the large size
		// in layout 2.
		mVideoCaptureView.setMaxSize(videoCaptureInfo.width,videoCaptureInfo.height);

		mVideoViewGroup.requestLayout();
	}

	/**
	 * A pixel size built from an area and two scale factors. With reverse set, the area's height
	 * times heightScale becomes the width, and its width times widthScale the height. For an area
	 * of 1000 × 600 with scales 0.5 and 0.25, normal gives 500 × 150 and reversed gives 150 × 500.
	 * Fractions are cut off by the int casts.
	 */
	private class ViewInfo {

		public int width = 0;
		public int height = 0;
		public double widthScale = 0.0;
		public double heightScale = 0.0;
		public boolean reverse = false;

		public ViewInfo(int myWidth, int myHeight, double widthScaleVal,
				double heightScaleVal, boolean isReverse) {
			if (!isReverse) {
				width = (int) (myWidth * widthScaleVal);
				height = (int) (myHeight * heightScaleVal);
			} else {
				width = (int) (myHeight * heightScaleVal);
				height = (int) (myWidth * widthScaleVal);
			}

			widthScale = widthScaleVal;
			heightScale = heightScaleVal;
			reverse = isReverse;
		}

		/**
		 * Calculates heightScaleVal so that width/height = softWidth /
		 * softHeight
		 */
		public ViewInfo(int myWidth, int myHeight, double widthScaleVal,
				double softWidth, double softHeight, boolean isReverse) {
			// Worked case: an area of 1000 × 600, widthScale 0.5 at 4:3, gives heightScale 1000 ×
			// 0.5 × 0.75 / 600 = 0.625, and so a size of 500 × 375.
			this(myWidth, myHeight, widthScaleVal, myWidth * widthScaleVal
					* (softHeight / softWidth) / myHeight, isReverse);
		}

		public String toString() {
			return new StringBuffer().append("[ViewInfo]: ")
					.append("width = ").append(width).append(", ")
					.append("height = ").append(height).append(", ")
					.append("widthScale = ").append(widthScale).append(", ")
					.append("heightScale = ").append(heightScale).append(", ")
					.append("reverse = ").append(reverse)
					.toString();
		}
	}

	/**
	 * Writes into the view's existing layout params without calling setLayoutParams.
	 * adjustViewSize follows with requestLayout on the group.
	 */
	private void updateViewParams(View view, ViewInfo viewInfo) {
		view.getLayoutParams().width = viewInfo.width;
		view.getLayoutParams().height = viewInfo.height;
	}

	/**
	 * Flips the core's mute state, then updates the mic icon from the new state.
	 */
	private void toggleMicMute() {
		if (HdvcmManager.getHc().isMicMuted() == true) {
			HdvcmManager.getHc().muteMic(false);
		} else {
			HdvcmManager.getHc().muteMic(true);
		}

		setMicMuteVisble();
	}

	/**
	 * Shows the mic icon while muted and hides it otherwise, in both cases only when the
	 * mic-detection display is enabled. Showing it also raises the icons and requests a layout.
	 */
	private void setMicMuteVisble() {
		if(HdvcmManager.getHc().isMicMuted())
		{
			if (mHdvcmPreferenceMng.isEnabledMicDetection()) {
				mMicIcon.setVisibility(View.VISIBLE);
				mNetworkIcon.bringToFront();
				mEncryptionIcon.bringToFront();
				mCameraIcon.bringToFront();
				mMicIcon.bringToFront();
				mDualStreamIcon.bringToFront();

				mVideoViewGroup.requestLayout();
			}
		}
		else
		{
			if(mHdvcmPreferenceMng.isEnabledMicDetection())
			{
				mMicIcon.setVisibility(View.INVISIBLE);

			}
		}
	}

	/**
	 * 1 → 2 → 3 → 1; NOTSET (0) moves to 1.
	 */
	private void progressToNextLayoutNo() {
		mNowScreenLayout++;
		if (getNowScreenLayout() > MAX_LAYOUT_COUNT) {
			VideoCallActivity.setNowScreenLayout(FIRST_LAYOUT);
		}
	}

	/**
	 * Steps the camera type until a camera of that facing exists, or until NONE stops the loop.
	 * For a device with only a front camera, starting at front: back is not found, then NONE ends
	 * the loop with null. The next call goes from NONE to front and finds it. At most three steps
	 * run.
	 */
	private AndroidCameraConfiguration.AndroidCamera getNextCamera() {
		AndroidCameraConfiguration.AndroidCamera newAndroidCamera = null;
		for (;;) {
			final CameraType newCameraType = updateCameraType();
			if (CameraType.NONE == newCameraType) {
				break;
			}
			newAndroidCamera = findCamera(newCameraType);
			if (newAndroidCamera != null) {
				break;
			}
		}
		return newAndroidCamera;
	}

	/**
	 * Returns the first camera whose facing matches. Returns null for NONE or when no camera list
	 * is available.
	 */
	private AndroidCameraConfiguration.AndroidCamera findCamera(CameraType cameraType) {
		if (CameraType.NONE == cameraType) {
			return null;
		}

		AndroidCameraConfiguration.AndroidCamera[] androidCameras = AndroidCameraConfiguration
				.retrieveCameras();
		if (null == androidCameras) {
			return null;
		}

		for (final AndroidCameraConfiguration.AndroidCamera androidCamera : androidCameras) {
			if (androidCamera.frontFacing == (CameraType.FACING_FRONT == cameraType)) {
				return androidCamera;
			}
		}

		return null;
	}

	/**
	 * Advances the static type one step through front → back → none → front and returns the new
	 * value.
	 */
	private CameraType updateCameraType() {
		final CameraType newCameraType;
		if (mCameraType == CameraType.FACING_FRONT) {
			newCameraType = CameraType.FACING_BACK;
		} else if (mCameraType == CameraType.FACING_BACK) {
			newCameraType = CameraType.NONE;
		} else {
			newCameraType = CameraType.FACING_FRONT;
		}
		mCameraType = newCameraType;
		return newCameraType;
	}

	/**
	 * When no further camera is found, the camera is disabled, the icon shown and the availability
	 * stored as false. When one is found, the core switches to it and enables it, the icon is
	 * hidden and the availability stored as true. The icons, preference and views change only
	 * while a call is held.
	 */
	private void changeCamera() {
		final AndroidCameraConfiguration.AndroidCamera newAndroidCamera = getNextCamera();
		if (newAndroidCamera == null) {
			if (mCall != null) {
				Log.d("sakalog: VideoCallActivity changeCamera() enableCamera(false)");
				HdvcmManager.getInstance().enableCamera(mCall,
						false /** disable **/
						);

				if (mHdvcmPreferenceMng.isEnabledCameraStatus()) {
					mCameraIcon.setVisibility(View.VISIBLE);
				}
				mHdvcmPreferenceMng.setCameraAvailability(false);

				setViewVisibility();
			}
		} else {
			Log.d("newAndroidCamera.id: ", newAndroidCamera.id);
			changeCamera(newAndroidCamera, true /** enable **/
			);
			if (mCall != null) {

				if (mHdvcmPreferenceMng.isEnabledCameraStatus()) {
					mCameraIcon.setVisibility(View.INVISIBLE);
				}
				mHdvcmPreferenceMng.setCameraAvailability(true);

				setViewVisibility();
			}
		}
	}

	/**
	 * The device id is set on the core first; the camera is then enabled or disabled for the held
	 * call, if there is one.
	 */
	private void changeCamera(AndroidCameraConfiguration.AndroidCamera newAndroidCamera, boolean enable) {
		HdvcmManager.getHc().setVideoDevice(newAndroidCamera.id);
		if (mCall != null) {
			Log.d("sakalog: VideoCallActivity changeCamera() enableCamera(true)");
			HdvcmManager.getInstance().enableCamera(mCall, enable);
		}
	}

	private void setCameraIcon() {
	}

	private void setMicIcon() {
		mMicImageButton = (ImageButton) findViewById(R.id.videoCall_Mute);
		HdvcmManager.getHc().isMicMuted();
	}

	/**
	 * Rebuilds the statistics popup for the current orientation and connection mode. A popup that
	 * is showing is dismissed first and shown again at the end. Connection mode "1" uses the
	 * layout with NAT traversal, SIP domain and terminal id rows; any other mode uses the one with
	 * the static NAT row. In landscape, the separator line is set to GONE.
	 */
	private void setPopupwindow() {
		boolean isRestored = false;
		if(mPopupWindow != null)
		{
			isRestored = mPopupWindow.isShowing();
			if (isRestored) {
				Log.d("sakalog: VideoCallActivity setPopupwindow() mPopupWindow.dismiss()");
	            mPopupWindow.dismiss();
	            mPopupWindow = null;
			}
		}

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        if( mHdvcmPreferenceMng.getConnectionMode().equals("1") ){
			mPopupView = inflater.inflate(R.layout.device_info_view, null,false);
        } else {
			mPopupView = inflater.inflate(R.layout.device_info_view_ip, null,false);
        }
		mPopupView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mPopupWindow = new PopupWindow(mPopupView);
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			View line = mPopupView.findViewById(R.id.DeviceInfo_SeoaratorLine);
			line.setVisibility(View.GONE);
		}

		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setPopUpwindowFontSize();

        // show it again if it was showing before being rebuilt
        if (isRestored) {
    		setTogglePopupWindow();
		}
	}

	/**
	 * Only on extra-large screens, title and value text views are set to 20 sp. setTextFontSize
	 * skips any id it does not find in the popup.
	 */
	private void setPopUpwindowFontSize(){
		Configuration config = getResources().getConfiguration();
		if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			setTextFontSize(R.id.DeviceInfo_TitleString, 0);

	        setTextFontSize(R.id.DeviceInfo_SoftwareVersion_Title, R.id.DeviceInfo_SoftwareVersion_Content);
			setTextFontSize(R.id.DeviceInfo_ExpirationDate_Title, R.id.DeviceInfo_ExpirationDate_Content);
			setTextFontSize(R.id.DeviceInfo_MacAddress_Tttle, R.id.DeviceInfo_MacAddress_Content);
			setTextFontSize(R.id.DeviceInfo_IpAddress_Title, R.id.DeviceInfo_IpAddress_Content);
			setTextFontSize(R.id.DeviceInfo_Encryption_Title, R.id.DeviceInfo_Encryption_Content);

	        if( mHdvcmPreferenceMng.getConnectionMode().equals("1") ){
				setTextFontSize(R.id.DeviceInfo_NatTraversalTest_Title, R.id.DeviceInfo_NatTraversalTest_Content);
				setTextFontSize(R.id.DeviceInfo_SipDomainName_Title, R.id.DeviceInfo_SipDomainName_Content);
				setTextFontSize(R.id.DeviceInfo_TerminalId_Title, R.id.DeviceInfo_TerminalId_Content);
	        } else {
				setTextFontSize(R.id.DeviceInfo_Static_NAT, R.id.DeviceInfo_Static_NAT_Content);
	        }

			setTextFontSize(R.id.DeviceInfo_Site_Title, R.id.DeviceInfo_Site_Content);
			setTextFontSize(R.id.DeviceInfo_Name_Title, R.id.DeviceInfo_Name_Content);
			setTextFontSize(R.id.DeviceInfo_Name_Title2, R.id.DeviceInfo_Name_Content2);
			setTextFontSize(R.id.DeviceInfo_Send_Text, R.id.DeviceInfo_Receive_Text);
			setTextFontSize(R.id.DeviceInfo_Bandwidth_Title, R.id.DeviceInfo_Bandwidth_Content_Send);
			setTextFontSize(R.id.DeviceInfo_Bandwidth_Title, R.id.DeviceInfo_Bandwidth_Content_Receive);
			setTextFontSize(R.id.DeviceInfo_Resolution_Title, R.id.DeviceInfo_ResolutionSend_Content);
			setTextFontSize(R.id.DeviceInfo_Resolution_Title, R.id.DeviceInfo_Resolution_Content);
			setTextFontSize(R.id.DeviceInfo_FrameRate_Title, R.id.DeviceInfo_FrameRate_Content_Send);
			setTextFontSize(R.id.DeviceInfo_FrameRate_Title, R.id.DeviceInfo_FrameRate_Content_Receive);
			setTextFontSize(R.id.DeviceInfo_loss_Title, R.id.DeviceInfo_loss_Contents_Send);
			setTextFontSize(R.id.DeviceInfo_loss_Title, R.id.DeviceInfo_loss_Contents);
		}
	}

	/**
	 * Applies the 20 sp size to both ids, each one only if its view is found.
	 */
	private void setTextFontSize( int id_1, int id_2 ){
		TextView tv = (TextView)mPopupView.findViewById(id_1);
		if(tv != null){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		tv = (TextView)mPopupView.findViewById(id_2);
		if(tv != null){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	private int getWindowOrientation() {
		int val;
		Configuration config = getResources().getConfiguration();
		val = config.orientation;

		return val;
	}

	/**
	 * Fills the popup once with static details, each prefixed by STRING_HEAD ": ", and with
	 * current statistics written without the prefix, then starts the 3 s refresh loop. Returns
	 * early, with no refresh scheduled, when the config info, the core or the service is missing.
	 */
	private void setDeviseInfomationText() {
		ConfigInfo preferencesData = HdvcmPreferenceManager.getConfigInfo();
		if (preferencesData == null) {
			return;
		}

		HdvcmCore connection = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
		if (connection == null) {
			return;
		}

		HdvcmService hdvcmService = HdvcmService.instance();
		if (hdvcmService == null) {
			return;
		}

		String strTmp = "";

		TextView textViewSoftwareVerson = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_SoftwareVersion_Content);
		strTmp = Utility.getPackageVersion(this.mContext);
		textViewSoftwareVerson.setText(STRING_HEAD
				+ strTmp);

		TextView textViewExpiration = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_ExpirationDate_Content);
		strTmp = Utility.getServiceExpireFormatter(preferencesData.serviceExpire,this.mContext);

		textViewExpiration.setText(STRING_HEAD
				+ strTmp);

		TextView textViewMac = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_MacAddress_Content);
		strTmp = Utility.getMacAdder(this.mContext);

		textViewMac.setText(STRING_HEAD
				+ strTmp);

		TextView textViewIp = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_IpAddress_Content);
		strTmp = Utility.getIpAdder(this.mContext);

		textViewIp.setText(STRING_HEAD
				+ strTmp);

		TextView textViewEncoding = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Encryption_Content);
		strTmp = Utility.getEncryptionVal(this.mContext);

		textViewEncoding.setText(STRING_HEAD
				+ strTmp);

		String tmp = mHdvcmPreferenceMng.getConnectionMode();
		if (tmp.equals("1")){

			TextView textViewNATTest = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_NatTraversalTest_Content);
			strTmp = Utility.getNatTraversalTest(this.mContext,
					hdvcmService.getNatState());

			textViewNATTest.setText(STRING_HEAD
					+ strTmp);

			TextView textViewSipDomainName = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_SipDomainName_Content);
			strTmp = Utility.stringNullCheck(preferencesData.sipSvcdomain);

			textViewSipDomainName.setText(STRING_HEAD
					+ strTmp);

			TextView textViewTerminalId = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_TerminalId_Content);
			strTmp = Utility.getTerminalIdFormat(this.mContext,preferencesData.terminalid1);

			textViewTerminalId.setText(STRING_HEAD
					+ strTmp);
		} else {
			TextView textViewStaticNAT = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_Static_NAT_Content);
			// The static NAT row shows the local SIP address with its first four characters
			// dropped (the length of "sip:") and passed through Utility's default-port removal. A
			// disabled flag, a null address or a null string leaves the row empty after the
			// prefix.
			if(mHdvcmPreferenceMng.isEnabledStaticNATInfoFlag()) {
				HdvcmAddress localAddress = HdvcmManager.getInstance().getLocalAddress();
				if(localAddress != null){
					String address = localAddress.asStringUriOnly();
					if(address != null){
						strTmp = address.substring("sip:".length());
						strTmp = Utility.removeDefaultPortString(strTmp);
					} else {
						strTmp = "";
					}
				} else {
					strTmp = "";
				}
			} else {
				strTmp = "";
			}
			textViewStaticNAT.setText(STRING_HEAD + strTmp);
		}

		TextView textViewSite = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Site_Content);
		strTmp = Utility.getRemoteName(HdvcmManager.getHc()
				.getCurrentCall(), this.mContext);

		textViewSite.setText(STRING_HEAD
				+ strTmp);

		TextView textViewName1 = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Name_Content);
		TextView textViewName2 = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Name_Content2);

		tmp = Utility.getTerminatedName(HdvcmManager.getHc()
				.getCurrentCall());

		// Utility splits the terminated name into two parts shown on two rows. When Utility's
		// check on the name matches, its removal step runs on the name before the split.
		if( true == Utility.checkPanasonicStr(tmp) ){

			tmp = Utility.getRemovedPanasonicStr(tmp);
			String dispArray[] = Utility.getSplitTerminalName(tmp);
			textViewName1.setText(STRING_HEAD + dispArray[0]);
			textViewName2.setText(" "+dispArray[1]);

		} else {
			String dispArray[] = Utility.getSplitTerminalName(tmp);
			textViewName1.setText(STRING_HEAD + dispArray[0]);
			textViewName2.setText(" "+dispArray[1]);
		}

		TextView textViewUp = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Bandwidth_Content_Send);
		strTmp = Utility.getUploadBandWidthVal(HdvcmManager.getHc()
				.getCurrentCall());

		textViewUp.setText(strTmp);

		TextView textViewDown = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Bandwidth_Content_Receive);
		strTmp = Utility.getDownloadBandWidthVal(HdvcmManager
				.getHc().getCurrentCall());

		textViewDown.setText(strTmp);

		TextView textViewResoultionSend = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_ResolutionSend_Content);
		strTmp = Utility.getResolutionVal(HdvcmManager.getHc()
				.getUploadVideoSize());

		textViewResoultionSend.setText(strTmp);

		
		TextView textViewResoultionReceive = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_Resolution_Content);
		// Receive resolution and frame rate follow the stream the selector shows. The sub stream
		// is used only when dual stream is used, active and selected.
		if(      mHdvcmPreferenceMng.isEnabledDualstreamUsed()
			  && mDualStreamFlag 
		      && VIDEOVIEW_VIDEO_ID_SUB == mVideoAndroidRemoteSelector.getStreamId()
		      ){ 
			Log.d("muralog: VideoCallActivity setDeviseInfomationText() getResolutionVal sub");
		    strTmp = Utility.getResolutionVal(HdvcmManager
					.getHc().getDownloadVideoSizeSub());
		} else {
			Log.d("muralog: VideoCallActivity setDeviseInfomationText() getResolutionVal main");
		    strTmp = Utility.getResolutionVal(HdvcmManager
					.getHc().getDownloadVideoSize());
		}

		textViewResoultionReceive.setText(strTmp);
		
		TextView textViewFrameRateSend = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_FrameRate_Content_Send);
		strTmp = Utility.getUploadFrameRateVal(HdvcmManager
				.getHc().getCurrentCall());
		textViewFrameRateSend.setText(strTmp);

		TextView textViewFrameRateReceive = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_FrameRate_Content_Receive);
		
		if(      mHdvcmPreferenceMng.isEnabledDualstreamUsed()
			  && mDualStreamFlag 
		      && VIDEOVIEW_VIDEO_ID_SUB == mVideoAndroidRemoteSelector.getStreamId()
		      ){ 
			Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadFrameRateVal sub");
		    strTmp = Utility.getDownloadFrameRateSubVal(HdvcmManager
					.getHc().getCurrentCall());
		} else {
			Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadFrameRateVal main");
		    strTmp = Utility.getDownloadFrameRateVal(HdvcmManager
					.getHc().getCurrentCall());
		}
		
		textViewFrameRateReceive.setText(strTmp);

		TextView textViewLossSend = (TextView) mPopupView
				.findViewById(R.id.DeviceInfo_loss_Contents);
		strTmp = Utility.getPacketLostRatioVal(mContext,HdvcmManager
				.getHc().getCurrentCall());
		textViewLossSend.setText(strTmp);

		// refresh the statistics periodically while the activity is launched
		mRefreshHandler.postDelayed(mDeviceInfoRunable = new Runnable() {
			// This runnable is stored in mDeviceInfoRunable as it is posted, and it looks up its
			// text views once, in the popup of that moment. Each run clears the handle and stops
			// when the call is gone. Otherwise it refreshes bandwidth, frame rate, resolution and
			// loss, and reposts itself after 3000 ms only while isLaunched() holds.
			TextView mTextViewBandwidth_Send = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_Bandwidth_Content_Send);
			TextView mTextViewBandwidth_Receive = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_Bandwidth_Content_Receive);
			TextView mTextViewFrameRate_Send = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_FrameRate_Content_Send);
			TextView mTextViewFrameRate_Receive = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_FrameRate_Content_Receive);
			TextView mTextViewLoss = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_loss_Contents);
			
            TextView mTextViewResolution = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_ResolutionSend_Content);
            
            TextView mTextViewResolution_Recv = (TextView) mPopupView
					.findViewById(R.id.DeviceInfo_Resolution_Content);
            

			@Override
			public void run() {
				if (HdvcmManager.getHc().getCurrentCall() == null) {
					mDeviceInfoRunable = null;
					return;
				}

				mTextViewBandwidth_Send.setText(Utility
						.getUploadBandWidthVal(HdvcmManager.getHc()
								.getCurrentCall()));
				mTextViewBandwidth_Receive.setText(Utility
						.getDownloadBandWidthVal(HdvcmManager.getHc()
								.getCurrentCall()));
				mTextViewFrameRate_Send.setText(Utility.getUploadFrameRateVal(HdvcmManager.getHc()
								.getCurrentCall()));

				if(      mHdvcmPreferenceMng.isEnabledDualstreamUsed()
					  && mDualStreamFlag 
				      && VIDEOVIEW_VIDEO_ID_SUB == mVideoAndroidRemoteSelector.getStreamId()
				      ){ 
					Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadFrameRateVal sub run!!!");
				    mTextViewFrameRate_Receive.setText(Utility
							.getDownloadFrameRateSubVal(HdvcmManager
									.getHc().getCurrentCall()));
				} else {
					Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadFrameRateVal main run!!!");
					mTextViewFrameRate_Receive.setText(Utility
							.getDownloadFrameRateVal(HdvcmManager
									.getHc().getCurrentCall()));
				}
				
				mTextViewResolution.setText(Utility.getResolutionVal(HdvcmManager
							.getHc().getUploadVideoSize()));
				
				if(      mHdvcmPreferenceMng.isEnabledDualstreamUsed()
					  && mDualStreamFlag 
				      && VIDEOVIEW_VIDEO_ID_SUB == mVideoAndroidRemoteSelector.getStreamId()
				      ){ 
					Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadVideoSize sub run!!!");
					mTextViewResolution_Recv.setText(Utility
							.getResolutionVal(HdvcmManager.getHc().getDownloadVideoSizeSub()));
				} else {
					Log.d("muralog: VideoCallActivity setDeviseInfomationText() getDownloadVideoSize main run!!!");
					mTextViewResolution_Recv.setText(Utility
							.getResolutionVal(HdvcmManager.getHc().getDownloadVideoSize()));
				}

				mTextViewLoss.setText(Utility
						.getPacketLostRatioVal( VideoCallActivity.this.mContext,HdvcmManager
								.getHc().getCurrentCall()));

				Log.d("VideoCallActivity() mRefreshHandler");

				if (isLaunched()) {
					mRefreshHandler.postDelayed(this, REFRESH_TIME);
				} else {
					mDeviceInfoRunable = null;
				}
			}
		}, REFRESH_TIME);

	}

	/**
	 * Sets mTerminateCalled first, so a later onPause finishes the activity even when no manager
	 * or call is left. Only the current call is ended.
	 */
	private void terminateCurrentCallOrAll() {
		Log.d("terminateCurrentCallOrAll called.");

		mTerminateCalled = true;

		final HdvcmCore connection = HdvcmManager
				.getHcIfManagerNotDestroyedOrNull();
		if (connection == null) {
			return;
		}
		HdvcmCall call = connection.getCurrentCall();
		if (call != null) {
			connection.terminateCall(call /** current **/
			);
		}
	}

	/**
	 * Acts only on CALL_END or ERROR for the call this screen shows. It drops the call, resets the
	 * layout and unregisters. Unless message equals ResourceId.fromCode(33300), it opens the
	 * call-ending screen with the call duration when the call-end flag allows. It then finishes.
	 */
	@Override
	public void onCallStateChanged(HdvcmCall call, HdvcmCall.State newState, int message) {
		Log.d("sakalog: VideoCallActivity onCallStateChanged() state=" + newState);

		if (call == mCall && newState == HdvcmCall.State.CALL_END
				|| call == mCall && newState == HdvcmCall.State.ERROR) {
			mCall = null;

			VideoCallActivity.setNowScreenLayout(NOTSET_LAYOUT);

			if (isHdvcmManagerActiveFlg()) {
				HdvcmManager.removeListener(this);
				setHdvcmManagerActiveFlg(false);
			}

			if (message != ResourceId.fromCode(33300)) {
				if (HdvcmActivity.mVideoCallStateCallEndFlag == true) {
					moveFromVideotoCutting(message, call.getDuration(), false);
				}
			}
			doFinish();
		}
	}

	/**
	 * Stores flg in HdvcmActivity's call-end flag before launching. Every caller here first checks
	 * that the flag is true and passes false, so later teardown paths in this class skip the
	 * launch unless the flag is set again. Message and Duration carry the reason and the call
	 * length. CLEAR_TOP closes any activities above an existing cutting screen in the task.
	 */
	private synchronized void moveFromVideotoCutting(int message, int temp, boolean flg) {

		HdvcmActivity.mVideoCallStateCallEndFlag = flg;

		Intent intentcallVideo = new Intent().setClass(mContext,
				CuttingCallActivity.class);

		intentcallVideo.putExtra("Message", message);
		intentcallVideo.putExtra("Duration", temp);
		intentcallVideo.putExtra("CallFlg", true);

		intentcallVideo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentcallVideo);

	}

	/**
	 * With the start preference off, the camera is disabled and the type set to NONE. With it on,
	 * the front camera is preferred, then the back one, and with neither the camera is disabled.
	 * The stored availability is updated in every case. Nothing happens without a call.
	 */
	private void resetCamera()
	{
		if (mCall != null) {
			if(mHdvcmPreferenceMng.isEnabledCameraUseTelephoneCallStart() == false)
			{
				Log.d("VideoCallActivity: Default Camera OFF");
				HdvcmManager.getInstance().enableCamera(mCall, false /** disable **/);
				mCameraType = CameraType.NONE;
				mHdvcmPreferenceMng.setCameraAvailability(false);
			}
			else
			{
				Log.d("VideoCallActivity: Default Camera ON");

				final AndroidCameraConfiguration.AndroidCamera frontCamera = findCamera(CameraType.FACING_FRONT);
				final AndroidCameraConfiguration.AndroidCamera backCamera = findCamera(CameraType.FACING_BACK);

				if(frontCamera != null)
				{
					HdvcmManager.getInstance().enableCamera(mCall, true /** enable **/);
					HdvcmManager.getHc().setVideoDevice(frontCamera.id);
					mCameraType = CameraType.FACING_FRONT;
					mHdvcmPreferenceMng.setCameraAvailability(true);
				}
				else if(backCamera != null)
				{
					HdvcmManager.getInstance().enableCamera(mCall, true /** enable **/ );
					HdvcmManager.getHc().setVideoDevice(backCamera.id);
					mCameraType = CameraType.FACING_BACK;
					mHdvcmPreferenceMng.setCameraAvailability(true);
				}
				else
				{
					HdvcmManager.getInstance().enableCamera(mCall, false /** disable **/);
					mCameraType = CameraType.NONE;
					mHdvcmPreferenceMng.setCameraAvailability(false);
				}
			}
		}
	}

	/**
	 * Disables the five call buttons found in the current layout, then enables them again 1100 ms
	 * later. The Timer thread only posts to mButtonDisableHandler, so the views are touched on the
	 * activity's thread. A new call cancels the pending timer, which restarts the interval. The
	 * buttons are looked up again at re-enable time, so those of a rebuilt layout are the ones
	 * enabled.
	 */
	private void setDisableButtonTimer(){
		View cominfo = findViewById(R.id.Videocall_ComInfo);
		View camera = findViewById(R.id.Videocall_CameraChange);
		View info   = findViewById(R.id.Videocall_Deviceinfo);
		View cut    = findViewById(R.id.videoCall_Cutting);
		View mute   = findViewById(R.id.videoCall_Mute);

		if(cominfo != null)
		{
			enableButton(cominfo, false);
		}
		if(camera != null)
		{
			enableButton(camera, false);
		}
		if(info != null)
		{
			enableButton(info, false);
		}
		if(cut != null)
		{
			enableButton(cut, false);
		}
		if(mute != null)
		{
			enableButton(mute, false);
		}

		if(mButtonDisableTimer != null)
		{
			mButtonDisableTimer.cancel();
			mButtonDisableTimer = null;
		}

		mButtonDisableTimer = new Timer("buttonDisableTimer");

		mButtonDisableTask = new TimerTask() {
			@Override
			public void run() {
				mButtonDisableHandler.post(new Runnable() {
					@Override
					public void run() {

				        View cominfo = findViewById(R.id.Videocall_ComInfo);
				        View camera = findViewById(R.id.Videocall_CameraChange);
				        View info   = findViewById(R.id.Videocall_Deviceinfo);
				        View cut    = findViewById(R.id.videoCall_Cutting);
				        View mute   = findViewById(R.id.videoCall_Mute);

						if(cominfo != null)
						{
							enableButton(cominfo, true);
						}
						if(camera != null)
						{
							enableButton(camera, true);
						}
						if(info != null)
						{
							enableButton(info, true);
						}
						if(cut != null)
						{
							enableButton(cut, true);
						}
						if(mute != null)
						{
							enableButton(mute, true);
						}

						mButtonDisableTimer.cancel();
						mButtonDisableTimer = null;

					}
				});
			}
		};

		mButtonDisableTimer.schedule(mButtonDisableTask, BUTTON_DISABLE_TIME_MSEC);
	}

	/**
	 * The id under which showDialog and removeDialog manage the menu dialog.
	 */
	private static final int DIALOG_ID_MENU = 0x01;
	private static final String KEY_CAMERA_ENABLE_FLAG = "camera-enable-flag";
	private static final String KEY_CUREENT_CAMERA = "current-camera";
	private static final int PORTRAIT_MENU = 0;
	private static final int LANDSCAPE_MENU = 1;
	private static final int NETWORK_STATUS_ICON_3 = 3;
	private static final int NETWORK_STATUS_ICON_2 = 2;
	private static final int NETWORK_STATUS_ICON_1 = 1;
	private static final int NETWORK_STATUS_ICON_0 = 0;
	/**
	 * Prefix placed before each static value in the statistics popup.
	 */
	private static final String STRING_HEAD = ": ";
	/**
	 * 10000 ms: the menu dismisses itself 10 s after it was last shown or touched.
	 */
	private static final int MENU_DISPLAY_TIME = 10000;
	private VideoCallActivityMenu mVideoCallActivityMenu = null;
	private Timer mMenuCountTimer = null;
	private OrientationEventListener mOrientationListener = null;
	private ViewTreeObserver mVideoCaptureViewTreeObserver;
	private ViewTreeObserver.OnGlobalLayoutListener mVideoCaptureViewOnGlobalLayoutListener;

    /**
     * Returns the menu built beforehand rather than creating one, so every showDialog caller sets
     * mVideoCallActivityMenu first. Errors from the window flags are printed and ignored, and
     * unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch(id)
            {
	            case DIALOG_ID_MENU:
	            	dialog = mVideoCallActivityMenu;
	            	try
	            	{
	            		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        	    dialog.getWindow().setNavigationBarColor(Color.BLACK);
	            	}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            break;
            }
            return dialog;
    }

	/**
	 * Control menu dialog. The one-argument constructor builds the landscape variant, whose Info,
	 * Help and Volume entries start hidden and open with the etc button. The two-argument
	 * constructor builds the portrait variant with the PortraitMenuDialog style and leaves those
	 * entries as the layout sets them. Button taps go to onClick, while the three text entries
	 * have their own listeners.
	 */
	private class VideoCallActivityMenu extends Dialog implements View.OnClickListener
	{
		private ImageButton mMenuCutting = null;
		private ImageButton mMenuMute = null;
		private ImageButton mMenuCameraChange = null;
		private ImageButton mMenuLayoutChange = null;
		private ImageButton mMenuExtra = null;

		private TextView mMenuCominfo = null;
		private TextView mMenuHelp = null;
		private TextView mMenuVolume = null;
		private RelativeLayout mMenuRelativeLayout = null;

		/**
		 * True while the extra entries are shown.
		 */
		boolean mMenuExtOnFlag = false;

		private Handler mMenuButtonDisableHandler = new Handler();
		private TimerTask mMenuButtonDisableTask = null;
		private Timer mMenuButtonDisableTimer = null;

		public VideoCallActivityMenu(Context context)
		{
			super(context,R.style.MenuDialog);
			setContentView(R.layout.videocall_activity_menu);

			mMenuCutting = (ImageButton)findViewById(R.id.menu_cutting);
			mMenuMute = (ImageButton)findViewById(R.id.menu_mute);
			mMenuCameraChange = (ImageButton)findViewById(R.id.menu_camera_change);
			mMenuLayoutChange = (ImageButton)findViewById(R.id.menu_layout_change);
			mMenuExtra = (ImageButton)findViewById(R.id.menu_etc);

			mMenuCominfo = (TextView)findViewById(R.id.menu_cominfo);
			mMenuHelp = (TextView)findViewById(R.id.menu_help);
			mMenuVolume = (TextView)findViewById(R.id.menu_volume);

			mMenuRelativeLayout = (RelativeLayout)findViewById(R.id.menu_RelativeLayout);

			mMenuCutting.setOnClickListener(this);
			mMenuMute.setOnClickListener(this);
			mMenuCameraChange.setOnClickListener(this);
			mMenuLayoutChange.setOnClickListener(this);
			mMenuExtra.setOnClickListener(this);

			mMenuRelativeLayout.setOnClickListener(this);

			mMenuCominfo.setVisibility(View.GONE);
			mMenuHelp.setVisibility(View.GONE);
			mMenuVolume.setVisibility(View.GONE);

			// Closes the extra entries, stops the countdown, dismisses the menu and toggles the
			// popup. The entry is disabled only for the length of the toggle call.
			mMenuCominfo.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							extMenuClose();

							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();
							enableButton(v, false);
							setTogglePopupWindow();
							enableButton(v, true);
						}
					});

			mMenuHelp.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							extMenuClose();

							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();
							enableButton(v, false);

							// Marks the third landscape layout as going to the background before
							// the browser opens.
							if(mLandLayout3Flag)
							{
								mLandBackGroundFlag = true;
							}

							final String url = getString(R.string.url_help_call);
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
							enableButton(v, true);
						}
					});

			mMenuVolume.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							extMenuClose();

							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();


							// ADJUST_SAME with FLAG_SHOW_UI only brings up the system volume panel
							// for the voice-call stream; the level does not change.
							final AudioManager manager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
							manager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
									AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

						}
					});
		}

		public VideoCallActivityMenu(Context context,int orientation)
		{
			super(context,R.style.PortraitMenuDialog);
			setContentView(R.layout.videocall_activity_menu);

			mMenuCutting = (ImageButton)findViewById(R.id.menu_cutting);
			mMenuMute = (ImageButton)findViewById(R.id.menu_mute);
			mMenuCameraChange = (ImageButton)findViewById(R.id.menu_camera_change);
			mMenuLayoutChange = (ImageButton)findViewById(R.id.menu_layout_change);
			mMenuExtra = (ImageButton)findViewById(R.id.menu_etc);

			mMenuCominfo = (TextView)findViewById(R.id.menu_cominfo);
			mMenuHelp = (TextView)findViewById(R.id.menu_help);
			mMenuVolume = (TextView)findViewById(R.id.menu_volume);

			mMenuRelativeLayout = (RelativeLayout)findViewById(R.id.menu_RelativeLayout);

			mMenuCutting.setOnClickListener(this);
			mMenuMute.setOnClickListener(this);
			mMenuCameraChange.setOnClickListener(this);
			mMenuLayoutChange.setOnClickListener(this);
			mMenuExtra.setOnClickListener(this);

			mMenuRelativeLayout.setOnClickListener(this);

			// Portrait entries lock the menu buttons for 1100 ms instead of closing extra entries.
			mMenuCominfo.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {					

							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();	

							setDisableMenuButtonTimer();
							
							setTogglePopupWindow();
						}
					});

			mMenuHelp.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();						

							setDisableMenuButtonTimer();

							final String url = getString(R.string.url_help_call);
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
						}
					});

			mMenuVolume.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							if(mMenuCountTimer != null)
							{
								mMenuCountTimer.cancel();
								mMenuCountTimer = null;
							}

							dismiss();

							setDisableMenuButtonTimer();

							final AudioManager manager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
							manager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
									AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

						}
					});
		}

		public boolean isExtMenuDisplay()
		{
			if(mMenuExtOnFlag)
			{
				return true;
			}
			return false;
		}

		/**
		 * Hidden with GONE, so the entries take no room in the menu.
		 */
		public void extMenuClose()
		{
			mMenuCominfo.setVisibility(View.GONE);
			mMenuHelp.setVisibility(View.GONE);
			mMenuVolume.setVisibility(View.GONE);

			mMenuExtOnFlag = false;
		}

		public void extMenuOpen()
		{
			mMenuCominfo.setVisibility(View.VISIBLE);
			mMenuHelp.setVisibility(View.VISIBLE);
			mMenuVolume.setVisibility(View.VISIBLE);

			mMenuExtOnFlag = true;
		}

		/**
		 * Help is enabled again on every show, before the dialog appears.
		 */
		@Override
		public void show()
		{
			setHelpEnabler();

			setMicIcon();
			setCameraIcon();

			super.show();
		}
		
	    public void setHelpEnabler()
	    {
			mMenuHelp.setEnabled(true);
	    }

		private void setMicIcon() {
			HdvcmManager.getHc().isMicMuted();
		}

		private void setCameraIcon() {
		}

		/**
		 * The same 1100 ms lock as the activity's button timer, applied with setEnabled only, to
		 * the six menu buttons and entries.
		 */
		private void setDisableMenuButtonTimer(){
			View cominfo = findViewById(R.id.menu_cominfo);
			View camera = findViewById(R.id.menu_camera_change);
			View cut    = findViewById(R.id.menu_cutting);
			View mute   = findViewById(R.id.menu_mute);
			View layout   = findViewById(R.id.menu_layout_change);
			View etc   = findViewById(R.id.menu_etc);

			if(cominfo != null)
			{
				cominfo.setEnabled(false);
			}
			if(camera != null)
			{
				camera.setEnabled(false);
			}
			if(cut != null)
			{
				cut.setEnabled(false);
			}
			if(mute != null)
			{
				mute.setEnabled(false);
			}
			if(layout != null)
			{
				layout.setEnabled(false);
			}
			if(etc != null)
			{
				etc.setEnabled(false);
			}

			if(mMenuButtonDisableTimer != null)
			{
				mMenuButtonDisableTimer.cancel();
				mMenuButtonDisableTimer = null;
			}

			mMenuButtonDisableTimer = new Timer("menuButtonDisableTimer");

			mMenuButtonDisableTask = new TimerTask() {
				@Override
				public void run() {
					mMenuButtonDisableHandler.post(new Runnable() {
						@Override
						public void run() {

							View cominfo = findViewById(R.id.menu_cominfo);
							View camera = findViewById(R.id.menu_camera_change);
							View cut    = findViewById(R.id.menu_cutting);
							View mute   = findViewById(R.id.menu_mute);
							View layout   = findViewById(R.id.menu_layout_change);
							View etc   = findViewById(R.id.menu_etc);

							if(cominfo != null)
							{
								cominfo.setEnabled(true);
							}
							if(camera != null)
							{
								camera.setEnabled(true);
							}
							if(cut != null)
							{
								cut.setEnabled(true);
							}
							if(mute != null)
							{
								mute.setEnabled(true);
							}
							if(layout != null)
							{
								layout.setEnabled(true);
							}
							if(etc != null)
							{
								etc.setEnabled(true);
							}

							mMenuButtonDisableTimer.cancel();
							mMenuButtonDisableTimer = null;

						}
					});
				}
			};

			mMenuButtonDisableTimer.schedule(mMenuButtonDisableTask, BUTTON_DISABLE_TIME_MSEC);
		}

		/**
		 * Handles the menu buttons. Closing actions set menuCloseFlag, while mute, camera and
		 * layout leave it false, so the menu stays up with a fresh countdown. The tail after the
		 * switch settles what stays on screen.
		 */
		@Override
		public void onClick(final View v) {

			boolean menuCloseFlag = false;

			switch(v.getId())
			{
				case R.id.menu_cominfo:
					enableButton(v, false);
					setTogglePopupWindow();
					enableButton(v, true);
					menuCloseFlag = true;
				break;
				case R.id.menu_help:
					enableButton(v, false);
					final String url = getString(R.string.url_help_call);
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
					enableButton(v, true);
					menuCloseFlag = true;
				break;
				// In portrait, every button only dismisses the menu. In landscape, when extra
				// entries are open, the first tap just closes them and restarts the countdown;
				// otherwise the call is ended and the menu closes.
				case R.id.menu_cutting:
					int rot = VideoCallActivity.this.getWindowOrientation();
					if( Configuration.ORIENTATION_PORTRAIT == rot ) {
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						dismiss();

						return;
					}

					if(mMenuExtOnFlag)
					{
						extMenuClose();
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						mMenuCountTimer = new Timer("menuDisplayCountdown");
						mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
						return;
					}
					enableButton(v, false);
					terminateCurrentCallOrAll();
					enableButton(v, true);
					menuCloseFlag = true;
				break;
				case R.id.menu_mute:
					rot = VideoCallActivity.this.getWindowOrientation();
					if( Configuration.ORIENTATION_PORTRAIT == rot ) {
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						dismiss();

						return;
					}

					if(mMenuExtOnFlag)
					{
						extMenuClose();
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						mMenuCountTimer = new Timer("menuDisplayCountdown");
						mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
						return;
					}
					setDisableMenuButtonTimer();
					toggleMicMute();
				break;
				case R.id.menu_camera_change:
					rot = VideoCallActivity.this.getWindowOrientation();
					if( Configuration.ORIENTATION_PORTRAIT == rot ) {
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						dismiss();

						return;
					}

					if(mMenuExtOnFlag)
					{
						extMenuClose();
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						mMenuCountTimer = new Timer("menuDisplayCountdown");
						mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
						return;
					}
					Log.d("sakalog: VideoCallActivity onClick() menu_camera_change");
					setDisableMenuButtonTimer();
					changeCamera();
				break;
				case R.id.menu_layout_change:
					rot = VideoCallActivity.this.getWindowOrientation();
					if( Configuration.ORIENTATION_PORTRAIT == rot ) {
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						dismiss();

						return;
					}

					if(mMenuExtOnFlag)
					{
						extMenuClose();
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						mMenuCountTimer = new Timer("menuDisplayCountdown");
						mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
						return;
					}
					Log.d("sakalog: VideoCallActivity onClick() menu_layout_change");
					setDisableMenuButtonTimer();
					// The flag is set only around this updateLayout call, so updateLayout may
					// cycle the dual stream.
					mLayoutChangeFlag = true;
					updateLayout(true);
					mLayoutChangeFlag = false;
				break;
				// Toggles the extra entries and restarts the countdown, returning before the
				// common tail.
				case R.id.menu_etc:
					rot = VideoCallActivity.this.getWindowOrientation();
					if( Configuration.ORIENTATION_PORTRAIT == rot ) {
						if(mMenuCountTimer != null)
						{
							mMenuCountTimer.cancel();
							mMenuCountTimer = null;
						}

						dismiss();

						return;
					}

					if(mMenuExtOnFlag)
					{
						extMenuClose();
					}
					else
					{
						extMenuOpen();
					}

					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}
					mMenuCountTimer = new Timer("menuDisplayCountdown");
					mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
					return;
				case R.id.menu_RelativeLayout:
					menuCloseFlag = true;
				break;

				default:
					menuCloseFlag = true;
					Log.e("VideoCallActivity#onClick() Unknown menu item ["+ v +"]");
				 break;
			}

			// Common tail: the countdown is stopped. Portrait then dismisses; open extra entries
			// close with a new countdown; closing actions dismiss; and the rest restart the
			// countdown.
			if(mMenuCountTimer != null)
			{
				mMenuCountTimer.cancel();
				mMenuCountTimer = null;
			}

			int rot = VideoCallActivity.this.getWindowOrientation();
			if( Configuration.ORIENTATION_PORTRAIT == rot ) {
				dismiss();

				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}

				return;
			}

			if(mMenuExtOnFlag)
			{
				extMenuClose();
				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}

				mMenuCountTimer = new Timer("menuDisplayCountdown");
				mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);

				return;
			}

			if(menuCloseFlag)
			{
				extMenuClose();
				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}
				dismiss();
			}
			else
			{
				mMenuCountTimer = new Timer("menuDisplayCountdown");
				mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
			}
		}

		/**
		 * Menu and Back close open extra entries first and otherwise dismiss the menu. Menu is
		 * always consumed, while Back still goes on to Dialog's handler after dismissing.
		 */
		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {

			if(keyCode == KeyEvent.KEYCODE_MENU)
			{
				if(mMenuExtOnFlag)
				{
					extMenuClose();
					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}

					mMenuCountTimer = new Timer("menuDisplayCountdown");
					mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
					return true;
				}
				

				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}

				dismiss();
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(mMenuExtOnFlag)
				{
					extMenuClose();
					if(mMenuCountTimer != null)
					{
						mMenuCountTimer.cancel();
						mMenuCountTimer = null;
					}

					mMenuCountTimer = new Timer("menuDisplayCountdown");
					mMenuCountTimer.schedule(new MenuDismissTask(), MENU_DISPLAY_TIME);
					return true;
				}

				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}
				dismiss();

			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onStop()
		{
			Log.d("VideoCall Menu onStop()");
			super.onStop();
		}
	}

	/**
	 * Runs on the countdown Timer's thread after MENU_DISPLAY_TIME. It removes the dialog and
	 * clears the field and timer only if a menu still exists.
	 */
	private class MenuDismissTask extends TimerTask
	{
		@Override
		public void run() {
			if(mVideoCallActivityMenu != null)
			{
				removeDialog(DIALOG_ID_MENU);
				mVideoCallActivityMenu = null;

				if(mMenuCountTimer != null)
				{
					mMenuCountTimer.cancel();
					mMenuCountTimer = null;
				}
			}
		}
	}

	// posts a runnable to a handler once after the given delay
	private class OneshotTimer
	{
		/**
		 * Each instance owns its own Timer, used once.
		 */
		private long mDelay = 0;
		private Handler mHandler = null;
		private Runnable mRunnable = null;
		private Timer mTimer = new Timer("OneshotTimer");
		/**
		 * After the delay, posts the runnable to the handler's thread and cancels its Timer, which
		 * ends that Timer's thread.
		 */
		private TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (this) {
					if (mHandler != null && mRunnable != null) {
						mHandler.post(mRunnable);
						mTimer.cancel();
					}
				}
			}
		};

		public OneshotTimer(Handler handler, Runnable runnable, long delay)
		{
			mHandler = handler;
			mRunnable = runnable;
			mDelay = delay;
		}

		/**
		 * A TimerTask can be scheduled only once, so a second start on the same object throws
		 * IllegalStateException.
		 */
		public void start()
		{
			synchronized (this) {
				if (mTimer != null && mTask != null) {
					mTimer.schedule(mTask, mDelay);
				}
			}
		}

		public void cancel()
		{
			synchronized (this) {
			}
		}
	}

	/**
	 * Mutes when the preference for using the mic at call start is off, and unmutes when it is on.
	 * Nothing happens without a call.
	 */
	private void initMic() {
		if (mCall == null) {
			return;
		}

		final boolean state = !mHdvcmPreferenceMng.isEnabledMicUseTelephoneCallStart();

		HdvcmManager.getHc().muteMic(state);
	}

	/**
	 * Dual-stream on and off switch the flag and the selector's stream at once and post the icon
	 * change. Camera and mic open errors, and stream condition levels 0 to 3, are each handled on
	 * mCallbackHandler. A camera error moves to the next camera unless the camera is already off,
	 * and the camera ends up off when no other camera exists.
	 */
	@Override
	public void onMediastreamStateNotified(HdvcmCall call,
			HdvcmCall.MediastreamState mediastreamState) {
		Log.d("sakalog: VideoCallActivity onMediastreamStateNotified() mediastreamState=" + mediastreamState);

		if (mediastreamState == HdvcmCall.MediastreamState.DUALSTREAM_SUB_ON) {
			Log.d("muralog: VideoCallActivity Dual Stream event has come");
			if (!mDualStreamFlag) {
				Log.d("muralog: VideoCallActivity Dual Stream Start now");
				mDualStreamFlag = true;
				mVideoAndroidRemoteSelector.setStreamId(VIDEOVIEW_VIDEO_ID_SUB);

				mCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mHdvcmPreferenceMng
								.isEnabledDualstreamIconStatus()) {
							mDualStreamIcon.setVisibility(View.VISIBLE);
						}
						mNetworkIcon.bringToFront();
						mEncryptionIcon.bringToFront();
						mCameraIcon.bringToFront();
						mMicIcon.bringToFront();
						mDualStreamIcon.bringToFront();

						mVideoViewGroup.requestLayout();
					}
				});
			}
		} else if (mediastreamState == HdvcmCall.MediastreamState.DUALSTREAM_SUB_OFF) {
			Log.d("muralog: VideoCallActivity Dual Stream event gone");
			if (mDualStreamFlag) {
				Log.d("muralog: VideoCallActivity Dual Stream End now");
				mDualStreamFlag = false;
				mVideoAndroidRemoteSelector.setStreamId(VIDEOVIEW_VIDEO_ID_MAIN);

				mCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						mDualStreamIcon.setVisibility(View.INVISIBLE);
					}
				});
			}
		}

		if (mediastreamState == HdvcmCall.MediastreamState.CAMERA_OPEN_ERROR) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("sakalog: VideoCallActivity onMediastreamStateNotified() CAMERA_OPEN_ERROR");

					if(!mCameraOff)
					{
						changeCamera();
					}

					if (getWindowOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						setCameraIcon();
					}
				}
			});
		}
		if (mediastreamState == HdvcmCall.MediastreamState.MIC_OPEN_ERROR) {
			Log.d("sakalog: VideoCallActivity onMediastreamStateNotified() MIC_OPEN_ERROR");
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					setMicMuteVisble();
				}
			});
		}
		if (mediastreamState == HdvcmCall.MediastreamState.STREAM_CONDITION_LEVEL0) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("HdvcmGUI: VideoCallActivity onMediastreamStateNotified() STREAM_CONDITION_LEVEL0");
					setNetworkIcon(NETWORK_STATUS_ICON_0);
				}
			});
		}
		if (mediastreamState == HdvcmCall.MediastreamState.STREAM_CONDITION_LEVEL1) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("HdvcmGUI: VideoCallActivity onMediastreamStateNotified() STREAM_CONDITION_LEVEL1");
					setNetworkIcon(NETWORK_STATUS_ICON_1);
				}
			});
		}
		if (mediastreamState == HdvcmCall.MediastreamState.STREAM_CONDITION_LEVEL2) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("HdvcmGUI: VideoCallActivity onMediastreamStateNotified() STREAM_CONDITION_LEVEL2");
					setNetworkIcon(NETWORK_STATUS_ICON_2);
				}
			});
		}
		if (mediastreamState == HdvcmCall.MediastreamState.STREAM_CONDITION_LEVEL3) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("HdvcmGUI: VideoCallActivity onMediastreamStateNotified() STREAM_CONDITION_LEVEL3");
					setNetworkIcon(NETWORK_STATUS_ICON_3);
				}
			});
		}
	}

	/**
	 * Levels 3, 2, 1 and 0 select icons 6_a to 6_d; any other value leaves the current image.
	 */
	private void setNetworkIcon(int mode) {
		switch (mode) {
		case 3:
			mNetworkIcon.setImageResource(R.drawable.icon_6_a);
			break;
		case 2:
			mNetworkIcon.setImageResource(R.drawable.icon_6_b);
			break;
		case 1:
			mNetworkIcon.setImageResource(R.drawable.icon_6_c);
			break;
		case 0:
			mNetworkIcon.setImageResource(R.drawable.icon_6_d);
			break;
		default:
			break;
		}
	}

    /**
     * Sets both flags, so a disabled button neither takes clicks nor shows its enabled state.
     */
    private void enableButton( View button, boolean enable )
    {
        button.setClickable(enable);
        button.setEnabled(enable);
    }

    /**
     * Restacks the views when the window attaches, before calling super.
     */
    @Override
    public void onAttachedToWindow() {
    	setViewVisibility();

		super.onAttachedToWindow();
		Log.d("@@@ VideoCallActivity onAttachedToWindow called.");
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		Log.d("@@@ VideoCallActivity onWindowAttributesChanged called.");
    }

    @Override
    public void onContentChanged() {
		super.onContentChanged();
		Log.d("@@@ VideoCallActivity onContentChanged called.");
    }

    @Override
    public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d("@@@ VideoCallActivity onDetachedFromWindow called.");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
		Log.d("@@@ VideoCallActivity onRetainNonConfigurationInstance called.");
		return super.onRetainNonConfigurationInstance();
    }

    protected static final int RESULT_TERMINATE_READY = 200;

    /**
     * Clears the launched flag first, so a pending statistics refresh stops rescheduling, then
     * finishes with result code 200.
     */
    private void doFinish()
    {
		Log.d("@@@ VideoCallActivity doFinish.");

		setLaunched(false);
    	setResult(RESULT_TERMINATE_READY);
		finish();
    }

    @Override
    public void onStop() {
		Log.d("@@@ VideoCallActivity onStop called. isFinishing=", isFinishing());
		super.onStop();
    }

    /**
     * Sets the flag onDestroy uses to end the call when the activity is destroyed without a
     * rotation.
     */
    @Override
	public void onUserLeaveHint() {
		Log.d("@@@ VideoCallActivity onUserLeaveHint called. isFinishing=", isFinishing());
		super.onUserLeaveHint();
		sOtherTaskCalled = true;
	}

    @Override
    protected void finalize() throws Throwable {
		Log.d("@@@ VideoCallActivity finalize. hash= ", this.hashCode());
		super.finalize();
	}
}
