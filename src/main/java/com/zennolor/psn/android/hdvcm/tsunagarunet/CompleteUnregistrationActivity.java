/*
 * Shows the screen that follows a completed unregistration, leaving only through onClickOkButton
 * because Back key-downs are consumed. When destroyed, it starts a thread that shuts down the
 * application's config server, if there is one, and then enables registration on the HdvcmManager.
 * The locale is reapplied on create, resume and configuration change.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * 登録解除完了画面
 */
public class CompleteUnregistrationActivity extends Activity {

    private boolean			mSessionReleaseFlag			= true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 言語ロケール設定
		Utility.setLocalLocale(getApplicationContext());

		setContentView(R.layout.completeunregistration);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(0xFF000000);

        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));

		return;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);

		// 言語ロケール設定
		Utility.setLocalLocale(getApplicationContext());
	}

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

		// The flag is never cleared in this class, so this release always runs when the activity
		// is destroyed.
		if (mSessionReleaseFlag) {
			Thread thread =new Thread(new Runnable() {
				public void run() {
					ConfigServerManager     cfgManager = (ConfigServerManager) getApplicationContext();
					if(cfgManager.configServer != null){
						cfgManager.configServer.shutdown();
					}

					// Only a NullPointerException from getting the manager or enabling
					// registration is logged and ignored here.
					try {
						HdvcmManager manager = HdvcmManager.getInstance();
						manager.enableRegister(true);
					} catch (NullPointerException e) {
						Log.i("CompleteUnregistrationActivity : DefaultProxyConfig not found");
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
		// Consuming Back's key-down keeps the user from leaving before pressing OK; other keys
		// reach the default handler.
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			int keyCode = event.getKeyCode();
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
