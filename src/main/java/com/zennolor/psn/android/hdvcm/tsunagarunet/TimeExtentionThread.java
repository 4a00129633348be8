/*
 * Runs one time-extension registration against the configuration server and reports the outcome
 * through a TimeExtentionCfgSrv callback. The caller builds it with the contract number,
 * registration ID and terminal number, sets the callback, and then has run() executed. run() takes
 * the MAC address from the application object and calls registTimeExtention while holding that
 * object's lock. It turns IOException and JSONException into result codes.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;

import org.json.JSONException;

public class TimeExtentionThread extends ConfigServerParam{

    
    /** タイムアウトする時間 */
    private final static int TIMEOUT_VALUE = 5000; 
    
    /** インターフェース */
    private TimeExtentionCfgSrv mExtentionClassifiedCfgSrv = null;
    
    /**
     * 通信時間計測用変数
     */
    private long mTimerStart = 0;
    
    /** コンテキスト */
    private Context mContext;
 
    /**
     * プロバイダー契約番号
     */
    private String mActivationKeyNo;
    
    /**
     * 登録ID
     */
    private String mRegistrationId;
    
    /**
     * 端末番号
     */
    private String mTerminalNumber;
    
    /**
     * コンストラクタ。
     * 
     * @param context コンテキスト
     * @param activatonKeyNo プロバイダー契約番号
     * @param registrationId 登録ID
     * @param terminalNumber 端末番号
     */
    TimeExtentionThread(final Context context, final String activatonKeyNo, final String registrationId, final String terminalNumber) {
        super();        
        mContext = context;
        mActivationKeyNo = activatonKeyNo;
        mRegistrationId = registrationId;
        mTerminalNumber = terminalNumber;
    }    
    
    /**
     * タイム延長設定を実行する。
     */
    @Override
    public void run() {
        // Without a callback, run() returns at once and sends nothing, so setCallBack must come
        // first.
        if (mExtentionClassifiedCfgSrv != null) {
            /** 
             * タイム延長設定処理結果
             */
            ResultRegistTimeExtention result = new ResultRegistTimeExtention();
            // The application object must be a ConfigServerManager; otherwise this cast throws
            // ClassCastException.
            ConfigServerManager manager = (ConfigServerManager) mContext.getApplicationContext();
            String macAddress = manager.getMacAddress();
            mTimerStart = System.currentTimeMillis();
            try {
                synchronized (manager) {
                    result = manager.configServer.registTimeExtention(mActivationKeyNo,
                            mRegistrationId, macAddress, mTerminalNumber);
                }
            } catch (IOException e) {
                long time = System.currentTimeMillis();
                Log.w("TimeExtentionThread#run() IOException Time = ", Long.valueOf(time - mTimerStart));
                // Elapsed time decides the code. A failure after 7200 ms gives 4, while one after
                // 1200 ms or exactly 5000 ms gives 3, because the test is strictly greater.
                if((time - mTimerStart)>TIMEOUT_VALUE){
                    result.result = 4;
                }else{
                    result.result = 3;
                }
                
            } catch (JSONException e) {
                result.result = 6;
            }
            // Called on whatever thread executes run(), not necessarily the UI thread. An
            // unchecked exception from registTimeExtention skips this call.
            mExtentionClassifiedCfgSrv.onExtentionEnd(result);
        }
    }

    /**
     * コールバックオブジェクトを設定する
     * 
     * @param extentionCfgSrv
     *            コールバックオブジェクト
     */
    public void setCallBack(final TimeExtentionCfgSrv extentionCfgSrv) {
        mExtentionClassifiedCfgSrv = extentionCfgSrv;
    }
}
