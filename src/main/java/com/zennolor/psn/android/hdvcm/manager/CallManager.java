/*
 * A single shared helper that places calls and refreshes the video flag of the current call
 * through the HdvcmCore returned by HdvcmManager.getHc(). inviteAddress starts from default call
 * parameters and allows video only when both the caller and the defaults allow it. updateCall
 * copies the current call's parameters, overwrites only the video flag with
 * HdvcmManager.isVideoEnabled(), and applies them.
 */
package com.zennolor.psn.android.hdvcm.manager;

import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCallParams;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCoreException;

/**
 * コール管理
 *
 */
public final class CallManager {

	/**
	 * コンストラクタ
	 */
	private CallManager() {
	}
	
	/**
	 * インスタンス
	 */
	private static CallManager instance = null;

	/**
	 * インスタンスの取得
	 * @return インスタンス
	 */
	public static synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	/**
	 * 相手先にコール<br>
	 */
	protected void inviteAddress(HdvcmAddress address, boolean video) throws HdvcmCoreException {
		final HdvcmCore hc = HdvcmManager.getHc();
		HdvcmCallParams params = hc.createDefaultCallParameters();
		boolean withVideo = params.getVideoEnabled();
		
		// Example: video true with defaults false gives false; only both true gives true.
		if (video && withVideo) {
			params.setVideoEnabled(true);
		} else {
			params.setVideoEnabled(false);
		}

		hc.inviteAddressWithParams(address, params);
	}

	/**
	 * コール情報の更新
	 * <br>
	 * 現在のコール情報のビデオ使用可否を
	 * HdvcmManager.isVideoEnabled()の設定で更新する
	 */
	public void updateCall() {

		final HdvcmCore hc = HdvcmManager.getHc();

		final HdvcmCall call = hc.getCurrentCall();

		// Without a current call there is nothing to update, so it logs and returns.
		if (call == null) {
			Log.e("Trying to updateCall while not in call: doing nothing");
			return;
		}

		// 現在のコール情報からコールパラメータを作成
		final HdvcmCallParams params = call.getCurrentParamsCopy();

		updateWidthAutoDetect(params);

		// コールを更新(コール情報を更新)
		hc.updateCall(call, params);
	}

	/**
	 * ビデオ使用可否の設定
	 * @param params コールパラメータ
	 * @return ビデオ使用可否
	 */
	private boolean updateWidthAutoDetect(final HdvcmCallParams params) {

		boolean isVideoEnabled = HdvcmManager.isVideoEnabled();

		// ビデオの使用可否
		params.setVideoEnabled(isVideoEnabled);

		return isVideoEnabled;
	}
}
