package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * タイム延長設定実行のコールバックインターフェース
 *
 */
public interface TimeExtentionCfgSrv {
    /**
     * TimeExtentionThreadのrun()での処理が完了した場合にコールバックされる。
     * 
     * @param result 処理結果
     */
    void onExtentionEnd(ResultRegistTimeExtention result);
}
