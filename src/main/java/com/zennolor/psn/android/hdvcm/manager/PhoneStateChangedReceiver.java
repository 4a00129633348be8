/*
 * Handles phone-state broadcasts by reading the EXTRA_STATE string and, once HdvcmService is
 * ready, passing it to HdvcmManager. Off-hook terminates all calls and sets the GSM off-hook flag.
 * Ringing notifies the manager and sets the flag. Idle clears the flag and then notifies the
 * manager.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zennolor.psn.android.hdvcm.HdvcmService;

/**
 * 電話の状態変化を受け取る
 */
public final class PhoneStateChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the intent has no state. Each equals test below then
        // returns false, so no branch runs.
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        
        // Broadcasts that arrive before the service is ready are logged and dropped.
        if (!HdvcmService.isReady()) {
            Log.i("phone state broadcast received while service not ready.");
            return;
        }
        
        if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals( extraState ))
        {
            HdvcmManager.getHc().terminateAllCalls(); // 手持ちのcallをTerminateする
            HdvcmManager.setGsmOffhook(true);
            if( !HdvcmManager.isInstanciated() ){
                Log.i("GSM call state changed but manager not instantiated");
                return;
            }

        }
        else if(TelephonyManager.EXTRA_STATE_RINGING.equals( extraState ))
        {
            HdvcmManager.getInstance().phoneStateChanged(extraState);
            HdvcmManager.setGsmOffhook(true);
        }
        else if(TelephonyManager.EXTRA_STATE_IDLE.equals( extraState ))
        {
            // In the idle branch the flag is cleared before the manager is notified, while in the
            // ringing branch it is set after.
            HdvcmManager.setGsmOffhook(false);
            HdvcmManager.getInstance().phoneStateChanged(extraState);
        }
    }
}
