/*
 * Fetches the CAPTCHA URL from the shared config server and hands the result to a registered
 * CaptchaCfgSrv. run does nothing unless setCallback was called first. It locks the
 * application-wide ConfigServerManager around the request, maps each failure to a numeric result
 * code, and then calls onGetCaptchaEnd.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;

/**
 * CAPTCHA画像・CAPTCHA WEB画面取得 スレッド処理
 */
public class GetCaptchaThread extends ConfigServerParam {

    /** コンフィグサーバとの接続 タイムアウト時間 5秒 */
    private static final int TIMEOUT_VALUE = 5000;
    
    /** コンテキスト */
    private Context mContext;
    
    /** CAPTCHA画像・CAPTCHA WEB画面取得 コールバック */
    public CaptchaCfgSrv captchaCfgSrv = null;
    
    /** 通信開始時間 */
    private long mTimerStart = 0;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    GetCaptchaThread(Context context) {
        this.mContext = context;
    }
    
    /**
     * CAPTCHA画像・CAPTCHA WEB画面取得 処理
     */
    @Override
    public void run() {
        // Without a callback, nothing is requested and no result is reported.
        if (captchaCfgSrv != null) {
            ResultGetCaptchaUrl resultGetCaptchaUrl = new ResultGetCaptchaUrl();
            ConfigServerManager configServerManager = (ConfigServerManager) mContext.getApplicationContext();
            
            // タイムアウト時間判定用に通信開始時間を記録
            mTimerStart = System.currentTimeMillis();
            
            try {
                // The lock is taken on the application object, so calls from other code that
                // synchronizes on it cannot run at the same time as this one.
                synchronized (configServerManager) {
                    // CAPTCHA URLの取得
                    resultGetCaptchaUrl = configServerManager.configServer.getCaptchaUrl();
                }
            } catch (IOException e) {
                Log.e("IOException: " + e.getMessage());
                // Both SSL failure types get the same result code.
                if (e instanceof SSLPeerUnverifiedException) {
                    Log.e("SSL Peer Unverified Exception");
                    resultGetCaptchaUrl.result = 8;
                } else if ((e instanceof SSLHandshakeException)) {
                    Log.e("SSL Peer Unverified Exception");
                    resultGetCaptchaUrl.result = 8;
                } else {
                    // The elapsed time picks the code. A failure after 6000 ms exceeds 5000 and
                    // gives 4; a failure after 2000 ms gives 3; exactly 5000 also gives 3 because
                    // the test is strict.
                    long timerEnd = System.currentTimeMillis();
                    Log.w("GetCaptchaThread#run() IOException Time = ", timerEnd - mTimerStart);
                    if ((timerEnd - mTimerStart) > TIMEOUT_VALUE) {
                        // 通信時間がタイムアウト時間を超過している場合はタイムアウトエラー
                        resultGetCaptchaUrl.result = 4;
                    } else {
                        resultGetCaptchaUrl.result = 3;
                    }
                }
            } catch (JSONException e) {
                resultGetCaptchaUrl.result = 6;
            }
            // The callback is called on whatever thread runs run(), and it is called even after a
            // failure, carrying the code set above.
            captchaCfgSrv.onGetCaptchaEnd(resultGetCaptchaUrl);
        }
    }
    
    /**
     * CAPTCHA画像・CAPTCHA WEB画面取得 コールバック登録
     * @param captchaCfgSrv CAPTCHA画像・CAPTCHA WEB画面取得 コールバック
     */
    public void setCallback(CaptchaCfgSrv captchaCfgSrv) {
        this.captchaCfgSrv = captchaCfgSrv;
    }
}
