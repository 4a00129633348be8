package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * コンフィグサーバーマネージャ初期化の完了を通知するコールバックインターフェース。
 */
public interface InitializeCfgSrv {

    /**
     * コンフィグサーバーマネージャ初期化の結果を通知します。
     * @param result 有効なMACアドレス:true 無効なMACアドレス:false
     * @see InitializeCfgSrvManagerThread
     */
    public void onInitCfgSrvManagerEnd(boolean result);

}
