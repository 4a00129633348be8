/*
 * Acts as a pass-through screen: onCreate starts LoginActivity with the extra TSUNAGARUNET_SERVICE
 * set to 1 and then finishes at once, so no screen of its own stays on the back stack. Before
 * that, it sets a black navigation bar and the orientation lock from Utility. The back key is
 * consumed only on ACTION_DOWN, and all other key events, including the matching ACTION_UP, go to
 * the default handling.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.Utility;

/**
 * ログイン画面を登録用に開くアクティビティ。
 */
public class RegistrationActivity extends Activity {
	
	/**
	 * ログイン画面を開いて、本アクティビティを終了する。
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// スーパークラスの既定の操作を実行する。
		super.onCreate(savedInstanceState);
		
		// ログイン画面に遷移するインテントを生成する。
		Intent intent = new Intent(this, LoginActivity.class);
		// The value 1 under TSUNAGARUNET_SERVICE is the only data passed to the login screen.
		intent.putExtra("TSUNAGARUNET_SERVICE", 1);
		
		// システムバー背景の描画を有効にし、ナビゲーションバーの色を黒に設定する。
		Window window = this.getWindow();
		// The navigation bar color set on the next line is drawn only while the window has this
		// flag.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setNavigationBarColor(Color.BLACK);
		// 画面の縦横向きを設定する。
		this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
		
		// ログイン画面を表示する。
		this.startActivity(intent);
		// アクティビティを終了する。
		this.finish();
	}
	
	/**
	 * Reapplies the app locale each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		// スーパークラスの既定の操作を実行する。
		super.onResume();
		
		Utility.setLocalLocale(getApplicationContext());
	}
	
	/**
	 * Back ボタンを無効化する。
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back ボタンの押下を検知した場合。
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// スーパークラスの既定の操作は呼び出さない。
			return true;
		}
		// 「スーパークラスの既定動作」の値を返す。
		return super.dispatchKeyEvent(event);
	}
}
