/*
 * Callback through which TerminalNumberSelectionThread hands its fetch result to the activity, on
 * the worker thread.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public interface TerminalNumberSelectionCfgSrv {
    /**
     * 端末識別番号の選択が終了した事を示す
     * 
     * @param result 選択結果
     */
    public void onSelectTerminalNumberEnd(final ResultGetTerminalNumber result);
}
