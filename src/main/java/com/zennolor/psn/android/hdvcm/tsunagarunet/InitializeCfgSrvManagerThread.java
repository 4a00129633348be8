/*
 * Calls setMacAddressToConfigServer on the shared ConfigServerManager and creates its config info
 * only if that call returns true. It then reports that boolean to the registered InitializeCfgSrv.
 * setCallBack must be called before run, or run does nothing.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

/**
 * 【スレッド】コンフィグサーバーマネージャ初期化を行うスレッド。
 */
public class InitializeCfgSrvManagerThread extends ConfigServerParam {

    /** コンテキスト */
    private Context mContext;
    
    /** MACアドレスのセット結果 */
    private boolean mMacAddresscheck;

    /** コンフィグサーバーマネージャ初期化のコールバックの実装 */
    private InitializeCfgSrv mCfgSrvManagerInit = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    InitializeCfgSrvManagerThread(Context context) {
        this.mContext = context;
    }

    /**
     * コンフィグサーバーマネージャ初期化処理
     */
    @Override
    public void run() {
        if (mCfgSrvManagerInit != null) {
            ConfigServerManager configServerManager = (ConfigServerManager) mContext.getApplicationContext();

            // MACアドレスをセット
            mMacAddresscheck = configServerManager.setMacAddressToConfigServer(mContext);
            
            // MACアドレス登録時のみConfigInfo生成
            if (true == mMacAddresscheck) {
                // When the MAC address call returns false, no config info is created, but the
                // callback still receives false.
                configServerManager.createConfigInfo();
            }
            // コールバックの結果を渡す
            mCfgSrvManagerInit.onInitCfgSrvManagerEnd(mMacAddresscheck);
        }
    }

    /**
     * 終了通知のコールバックを登録します。
     * @param callback コンフィグサーバーマネージャ初期化の終了を通知するコールバック
     */
    public void setCallBack(InitializeCfgSrv callback) {
        // A later call replaces any earlier callback; only the last one is notified.
        this.mCfgSrvManagerInit = callback;
    }

}
