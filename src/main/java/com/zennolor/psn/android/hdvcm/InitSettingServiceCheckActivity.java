/*
 * Asks during first-run setup whether to register with the service, then hands off to the launcher
 * screen. If the register radio button is checked, the right button opens the registration screen
 * for a result, and the launcher starts once that screen returns. Otherwise the launcher starts at
 * once. Only the right button acts, and Back is swallowed.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.tsunagarunet.RegistrationActivity;

public class InitSettingServiceCheckActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognize the return from the registration
	 * screen.
	 */
	private static final int SERVER_REGISTER_RESPONCE = 10;

	RadioButton mRadioButtonRegist;
	RadioButton mRadioButtonUnRegist;

	/**
	 * onCreate process.
	 * @param savedInstanceState Bandle for object.
	 * @return Nothing.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("HdvcmGUI : InitSettingServiceCheckActivity onCreate()");
		Utility.setLocalLocale(getApplicationContext());
		setContentView(R.layout.init_setting_service_check_activity);

		mRadioButtonRegist = (RadioButton) findViewById(R.id.InitServiceCheck_RadioRegist);
		mRadioButtonUnRegist = (RadioButton) findViewById(R.id.InitServiceCheck_RadioUnRegist);

		this.findViewById(R.id.LeftButton).setOnClickListener(this);
		this.findViewById(R.id.RightButton).setOnClickListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i("HdvcmGUI : InitSettingServiceCheckActivity onResume()");
		Utility.setLocalLocale(getApplicationContext());
		setRequestedOrientation(Utility
				.getNonCommunicatingOrientationLockParam(getApplicationContext()));
	}


	/** {@inheritDoc} */
	public void onClick(final View view) {
		int id = view.getId();
		if(id == R.id.RightButton) {
			// Having neither radio button checked also leads straight to the launcher, since only
			// the register button is tested.
			if (mRadioButtonRegist.isChecked()) {
				// 認証処理が必要な場合は、認証用画面に遷移
				startActivityForResult(new Intent().setClass(this, RegistrationActivity.class),
								 SERVER_REGISTER_RESPONCE);
			} else {
				startHdvcmActivity();
			}

		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The result code is not checked, so the launcher starts whether registration succeeded,
		// failed or was cancelled.
		case SERVER_REGISTER_RESPONCE:
			startHdvcmActivity();
			break;
		default:
			break;
		}
	}


	/**
	 * HdvcmActivity起動処理
	 */
	private void startHdvcmActivity() {
		// finish() drops this screen, so going back from the launcher does not return here.
		final Intent nextIntent = new Intent().setClass(this, HdvcmLauncherActivity.class);
		startActivity(nextIntent);
		finish();
	}
}
