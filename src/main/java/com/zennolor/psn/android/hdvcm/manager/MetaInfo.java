package com.zennolor.psn.android.hdvcm.manager;

/**
 * 通話機能拡張情報
 */
public interface MetaInfo {
    /**
     * @param obj
     * @return true if equals otherwise false.
     */
    @Override
    boolean equals(Object obj);

    /**
     * @return 各項目を識別できる文字列
     */
    @Override
    String toString();
}
