/*
 * Runs the agreement step of first-run setup. The left button sends the task to the background and
 * closes the screen. The right button stores the installed version name as the confirmed agreement
 * version, sets the agreement flag in default shared preferences and opens the service choice
 * screen. If a registration key exists but no version was ever confirmed, it first enables IP mode
 * and sets the paid-license flag from the activation key.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Agreement screen of the first-run flow. The left button leaves the app and the right button
 * records the confirmed version and opens the service choice (InitSettingServiceCheckActivity).
 */
public class InitSettingAgrryActivity extends Activity implements View.OnClickListener {

	/**
	 * Fetched only in the right-button path, so it is null until then.
	 */
	private HdvcmPreferenceManager mHdvcmPreferenceMng;

	/**
	 * onCreate process.
	 *
	 * @param savedInstanceState
	 *            Bandle for object.
	 *
	 * @return Nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("HdvcmGUI : InitSettingAgrryActivity onCreate()");
		Utility.setLocalLocale(getApplicationContext());
		setContentView(R.layout.init_setting_agrry_activity);
		this.findViewById(R.id.LeftButton).setOnClickListener(this);
		this.findViewById(R.id.RightButton).setOnClickListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("HdvcmGUI : InitSettingAgrryActivity onResume()");
		Utility.setLocalLocale(getApplicationContext());
		setRequestedOrientation(Utility
				.getNonCommunicatingOrientationLockParam(getApplicationContext()));
	}


	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning false without calling super skips the default Back handling, so Back does not
		// leave this screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	public void onClick(final View view) {
		int id = view.getId();
		if(id == R.id.LeftButton){
			// Sends the whole task to the background, then finish() removes this screen from it.
			moveTaskToBack(true);
			finish();
		}	else if(id == R.id.RightButton) {
			final PackageManager pm = this.getPackageManager();
			// Stays empty if the package lookup fails, and that empty string is then stored as the
			// confirmed version.
			String versionName = "";
			try {
				final PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
				versionName = packageInfo.versionName;
			} catch (final NameNotFoundException e) {}

			mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(this.getApplicationContext());
			// Only installs that already hold a registration key but have no confirmed version get
			// the settings below; a fresh install goes straight to storing the version.
			if(!mHdvcmPreferenceMng.getRegistrationKey().equals("")) {
				Log.d("HdvcmGUI : InitSettingAgrryActivity before EULAVersion = " ,mHdvcmPreferenceMng.getConfirmedEULAVersion());
				//for version 1.0
				if(mHdvcmPreferenceMng.getConfirmedEULAVersion().equals("")) {
					Log.i("HdvcmGUI : Version 1.0 VerUP!!");
					mHdvcmPreferenceMng.setIpModeAvailability(true);
					//Trial License flag
					if (mHdvcmPreferenceMng.getActivationKeyNo().substring(2, 4).toString().endsWith("01")) {
						Log.d("HdvcmGUI : InitSettingAgrryActivity trial lisence");
						mHdvcmPreferenceMng.setEnabledPaiedLicense(false);
					} else {
						Log.d("HdvcmGUI : InitSettingAgrryActivity paied lisence ");
						mHdvcmPreferenceMng.setEnabledPaiedLicense(true);
					}
				}
			}
			// This is written after the check above, so the empty-version test sees only the value
			// from before this click.
			mHdvcmPreferenceMng.setConfirmedEULAVersion(versionName);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
					.putBoolean(getString(R.string.flag_eula_check_key), true).commit();
			final Intent nextIntent = new Intent().setClass(this, InitSettingServiceCheckActivity.class);
			startActivity(nextIntent);


			finish();
		}
	}
}
