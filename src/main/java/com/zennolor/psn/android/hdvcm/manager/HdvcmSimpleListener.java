package com.zennolor.psn.android.hdvcm.manager;

import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;

/**
 * Interface群
 * <p>
 * 本クラスは、Interface を持つクラスです。プログラムを UI部と Core部に分離し対応します。<br>
 * アプリは、本Interface を実装しそれ以降の開発を進めることになります。<br>
 * </p>
 */
public interface HdvcmSimpleListener
{
    /**
     * NATの状態が通知された場合に呼び出されるListener。
     */
    interface HdvcmOnNatStateNotifiedListener extends HdvcmSimpleListener
    {
        /**
         * NATの状態が通知された場合に呼び出される。
         * @param state NATの状態。
         */
        void onNatStateNotified(HdvcmCore.NatState state);
    }
    
    /**
     * mediastreamではエラーなど特殊なイベントが発生しユーザのアクションに対処する必要がある状況が存在する。
     * そのような場合に呼び出される予定のListener。
     */
    interface HdvcmOnMediastreamStateNotifiedListener extends HdvcmSimpleListener
    {
        /**
         * mediastreamではエラーなど特殊なイベントが発生しユーザのアクションに対処する必要がある状況が存在する。
         * そのような場合に呼び出される予定のListener。
         * @param call イベントを通知したコール。
         * @param state mediastreamで発生したイベント通知。
         */
        void onMediastreamStateNotified(HdvcmCall call, HdvcmCall.MediastreamState state);
    }
    
    /**
     * コール状態の推移を通知する。
     */
    interface HdvcmOnCallStateChangedListener extends HdvcmSimpleListener
    {
        /**
         * コールの状態が遷移した際に通知される。
         * 
         * @param call 状態が遷移したコール。
         * @param state コールの新しい状態。
         * @param status 通知が発せられた原因を識別できるコード。
         */
        void onCallStateChanged(HdvcmCall call, HdvcmCall.State state, int status);
    }
    
    /**
     * サービスの状態推移や特殊なイベントをListenerに通知する。
     * 登録されたListenerの種別にしたがって適切なコールバックが呼ばれる。
     */
    interface HdvcmServiceListener extends HdvcmOnCallStateChangedListener,
            HdvcmOnNatStateNotifiedListener, HdvcmOnMediastreamStateNotifiedListener
    {
        /**
         * 表示ステータスが変化した際に通知される。
         * 
         * @param pStatus
         *            表示ステータス
         */
        void onDisplayStatus(final int pStatus);
        
        /**
         * 登録状態が遷移した、あるいはエラーが発生した際に通知される。
         * 
         * @param state
         *            変更後のステート。
         * @param status
         *            通知が発せられた原因を識別できるコード。
         */
        void onRegistrationStateChanged(HdvcmCore.RegistrationState state, int status);
    }
}
