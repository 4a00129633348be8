/*
 * Shows the terminal number and service expiry passed in the launching Intent after registration,
 * and leaves only when onClickOkButton finishes it, since Back presses are swallowed. On destroy,
 * a background thread shuts down the config server held by the application object and re-enables
 * registration on the HdvcmManager. The locale is reapplied on create, on resume and on
 * configuration change.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * 登録処理完了画面
 */
public class CompleteRegistrationActivity extends Activity {

	private String 			mTerminalNumber;
	private TextView 		mTerminalNumberTextView;
	private String 			mExpirationDate;
	private TextView 		mExpirationDateTextView;
	private TextView 		mExpirationDisplayTextTextView;
    private boolean			mSessionReleaseFlag			= true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 言語ロケール設定
		Utility.setLocalLocale(getApplicationContext());

		setContentView(R.layout.completeregistration);

		// Without this flag, the navigation bar color set on the next line does not take effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(0xFF000000);

        Intent intent = getIntent();
        mTerminalNumber = intent.getStringExtra("TERMINALNUMBER");
        mTerminalNumberTextView = (TextView)findViewById(R.id.terminalNumber);
        // A dash is inserted after the third character, so "1234567" displays as "123-4567". The
        // extra must be at least three characters long, or insert throws
        // StringIndexOutOfBoundsException.
        StringBuilder temp = new StringBuilder();
        temp.append(mTerminalNumber);
        temp.insert(3, "-");
        mTerminalNumberTextView.setText(temp.toString());

        mExpirationDate = intent.getStringExtra("EXPIRATIONDATE");
        mExpirationDisplayTextTextView = (TextView)findViewById(R.id.expirationDisplayText);
        mExpirationDateTextView = (TextView)findViewById(R.id.expirationDate);
        // If the formatted expiry equals the not-registered text, the expired text, or "-", the
        // label and date are hidden. INVISIBLE keeps their layout space, so the screen does not
        // shift. Otherwise the formatted date is shown.
        String expireStr = Utility.getServiceExpireFormatter(mExpirationDate,this);
        if( expireStr.equals(getString(R.string.msg_not_registered).toString()) ||
        	expireStr.equals(getString(R.string.msg_expired).toString()) ||
        	expireStr.equals("-"))
        {
            mExpirationDisplayTextTextView.setVisibility(View.INVISIBLE);
            mExpirationDateTextView.setVisibility(View.INVISIBLE);
        }
        else {
        	mExpirationDateTextView.setText(expireStr);
        }

        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));

		return;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);

		// 言語ロケール設定
		Utility.setLocalLocale(getApplicationContext());
	}

	/**
	 * Finishing the activity leads to onDestroy, which starts the release thread.
	 */
	public void onClickOkButton(View view){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 言語ロケール設定
		Utility.setLocalLocale(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nothing in this class clears the flag, so the release runs on every destroy.
		if (mSessionReleaseFlag) {
			// The shutdown and manager calls run on a new thread, so onDestroy returns without
			// waiting for them. The server shutdown is skipped when configServer is null.
			Thread thread =new Thread(new Runnable() {
				public void run() {
					ConfigServerManager     cfgManager = (ConfigServerManager) getApplicationContext();
					if(cfgManager.configServer != null){
						cfgManager.configServer.shutdown();
					}

					// With no HdvcmManager (a first-run registration, before the service starts) or
					// no proxy config, the exception is logged and ignored.
					try {
						HdvcmManager manager = HdvcmManager.getInstance();
						manager.enableRegister(true);
					} catch (NullPointerException | IllegalStateException e) {
						Log.i("CompleteRegistrationActivity : DefaultProxyConfig not found");
					}
				}
			});

			thread.start();
		}
	}

	/**
	* キーイベントの処理
	* @param event KeyEvent
	*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed, so Back cannot close this screen. Every other key
		// and action goes to the default dispatch.
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			int keyCode = event.getKeyCode();
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
