/*
 * A screen with no layout that, in onCreate, turns off registration through HdvcmManager, starts
 * LoginActivity with extra TSUNAGARUNET_SERVICE set to 3, and finishes itself.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

public class UnregistrationActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("TSUNAGARUNET_SERVICE", 3);
        
        // ナビゲーションバーの色を黒に変更
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
		
		// 端末の向きを固定
		setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
		
		//表出登録を無効にする
		try {
			HdvcmManager manager = HdvcmManager.getInstance();
			// A NullPointerException here is only logged, so LoginActivity is still started.
			manager.enableRegister(false);
		} catch (NullPointerException e) {
			// DefaultProxyConfigが無ければネットワーク応答なし
			Log.i("UnregistrationActivity : DefaultProxyConfig not found");
		}
		
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
        super.onResume();
        // Reapplies the app's chosen locale each time the screen resumes.
        Utility.setLocalLocale(getApplicationContext());
	}
	
	@Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
    	// NavigationBar Back key制御 
    	if ((event.getAction() == KeyEvent.ACTION_DOWN)
    			&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
    		// Only the press of Back is consumed; the release and every other key go to the
    		// default handling.
    		return true;
    	}
		return super.dispatchKeyEvent(event);
	}
}
