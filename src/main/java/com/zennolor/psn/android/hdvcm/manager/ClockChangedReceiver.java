/*
 * Handles a system clock change broadcast by logging it and, only when HdvcmService reports ready,
 * passing it to the HdvcmManager singleton's clockChanged.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.psn.android.hdvcm.HdvcmService;

/**
 * システムクロックの変動を受け取るBroadcastReceiver.
 */
public final class ClockChangedReceiver extends BroadcastReceiver {

	/**
	 * 指定されたインテントを受け取る.<br>
	 * サービスが準備完了している場合はクロック変更処理を実施。
	 * @param context このレシーバが動作するコンテキスト
	 * @param intent 受け取ったインテント
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
    	Log.i("System Clock has changed.");
    	// An early return drops the event; nothing here keeps it for later delivery.
    	if (HdvcmService.isReady() == false) {
        	Log.i("Clock Changed broadcast received while service not ready.");
    		return;
    	}
    	// クロック変更処理を実施させる
    	HdvcmManager.getInstance().clockChanged();
	}
}
