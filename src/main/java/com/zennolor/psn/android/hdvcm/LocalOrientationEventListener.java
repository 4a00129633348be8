/*
 * Turns raw sensor orientation angles into one of four display rotations and logs each change.
 * Readings are ignored while the system auto-rotate setting is off. start() and stop() enable and
 * disable a separate listener instance, built lazily on the same context, not this object.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Detector for orientation changed.
 *
 *
 */
public class LocalOrientationEventListener extends OrientationEventListener {
	private LocalOrientationEventListener mLocalOrientationEventListener;

	private Context mContext;

	/**
	 * Last rotation seen; -1 makes sure the first valid reading always counts as a change.
	 */
	private int mAlwaysChangingPhoneAngle = -1;

	/**
	 * Constructor.
	 *
	 * @param context
	 *            Context.
	 */
	public LocalOrientationEventListener(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Listen orientation changed.
	 *
	 * @param orientation
	 *            orientation changed.
	 *
	 *            AccelerometerによるOrientation取得処理
	 *
	 * @return void
	 */
	@Override
	public void onOrientationChanged(int orientation) {

		if (orientation == ORIENTATION_UNKNOWN)
			return;

		ContentResolver resolver = mContext.getContentResolver();
		// The system setting reads 0 when auto-rotate is off, and the default of 0 is also used
		// when the setting is absent.
		if (Settings.System.getInt(resolver,
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			return;
		}

		// Convert the orientation to degree of display.
		int rotation;
		// Buckets: above 315 or below 45 gives 0, 45 to 134 gives 90, 135 to 224 gives 180, and
		// 225 to 315 gives 270; for example, 300 gives 270.
		if (orientation > 315 || orientation < 45) {
			// In this case, we use holding in default position.
			rotation = 0;
		} else if (orientation < 135) {
			rotation = 90;
		} else if (orientation < 225) {
			rotation = 180;
		} else {
			rotation = 270;
		}

		if (mAlwaysChangingPhoneAngle == rotation)
			return;

		mAlwaysChangingPhoneAngle = rotation;
		Log.d("Phone orientation changed to ", Integer.valueOf(rotation));

		int angle = (360 - rotation) % 360;


		HdvcmManager.getHcIfManagerNotDestroyedOrNull();
	}


	public synchronized void start() {

		if(null == mLocalOrientationEventListener) {
			mLocalOrientationEventListener = new LocalOrientationEventListener(mContext);
		}

		mLocalOrientationEventListener.enable();
	}


	public void stop() {
		synchronized(this) {
			if(null != mLocalOrientationEventListener) {
				mLocalOrientationEventListener.disable();
			}
		}
	}

}
