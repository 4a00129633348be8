/*
 * Forwards screen-off broadcasts to HdvcmManager.screenStatusChanged once HdvcmService reports
 * ready. Any other action is ignored.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.psn.android.hdvcm.HdvcmService;

/**
 * 画面状態の変化を受け取る
 */
public class ScreenStatusReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Until the service is ready, each broadcast is only logged and then dropped.
        if (!HdvcmService.isReady())
        {
            Log.i("screen state broadcast received while service not ready.");
            return;
        }
        
        // 画面をロックすると ACTION_SCREEN_OFF がくる
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            Log.d("ScreenStatusReceiver ACTION_USER_PRESENT received.");
            // The returned instance is not used; the call only runs before the static
            // screenStatusChanged.
            HdvcmManager.getInstance();
            HdvcmManager.screenStatusChanged();
        }
    }
    
}
