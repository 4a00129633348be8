package com.zennolor.psn.android.hdvcm.manager;

import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;

import java.util.List;

/**
 * 動画通話サービス　共用 util クラス
 */
public final class HdvcmUtils
{
    /**
     * コンストラクタ
     */
    private HdvcmUtils()
    {
        // 特にロジックなし。
    }

    /**
     * @param pHdvcmCore 本サービスのコア
     * @return　コアが保持するHdvcmCallのリスト。
     */
    public static final List<HdvcmCall> getHdvcmCalls(final HdvcmCore pHdvcmCore)
    {
        // A null core throws NullPointerException. The list is returned as the core gives it.
        return pHdvcmCore.getCalls();
    }
}
