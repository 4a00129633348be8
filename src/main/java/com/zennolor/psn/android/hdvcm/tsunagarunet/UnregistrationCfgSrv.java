package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * 解約処理実行のコールバックインターフェース
 *
 */
public interface UnregistrationCfgSrv {
    /**
     * UnregistrationThreadのrun()での処理が完了した場合にコールバックされる。
     * 
     * @param result 処理結果
     */
    void onUnregister(ResultRegistRelease result);
}
