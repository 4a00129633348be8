/*
 * Forwards to LoginActivity with the extension service type, after locking the orientation and
 * disabling registration, and finishes at once so it leaves no screen of its own. Back presses are
 * swallowed while it exists.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * 延長処理クラス.
 * <p>
 * e-じゃんのサービス契約延長処理を起動するクラスである.
 * </p>
 *
 */
public class ExtentionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LoingActivityへの引数を作成
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra carries ConfigServerParam.EXTENTION (2) under the key TSUNAGARUNET_SERVICE.
        intent.putExtra("TSUNAGARUNET_SERVICE", ConfigServerParam.EXTENTION);

        // 非通信時の画面向きを固定する。
        setRequestedOrientation(
                Utility.getNonCommunicatingOrientationLockParam(
                        getApplicationContext()));
        // 登録を無効化する。
        try {
            // If the manager or its default proxy config is missing, the NullPointerException is
            // only logged and the login still starts.
            HdvcmManager.getInstance().enableRegister(false);
        } catch (NullPointerException e) {
            // DefaultProxyConfigが無い場合はログのみ出力する
            Log.i("ExtentionActivity : DefaultProxyConfig not found");
        }

        // LoginActivityに起動する。
        startActivity(intent);
        // ExtentionActivityはここまでの処理で終了する。
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the app locale on every resume.
        Utility.setLocalLocale(getApplicationContext());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // キー入力が押下時の処理
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {

            // BACKキー押下時の処理
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Consuming Back on key-down stops it from closing the activity; other keys and
                // key-up events get default handling.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
