/*
 * Shows a "disconnecting" screen after a call and closes it only when two conditions both hold: a
 * one-second timer has fired, and the call has reached IDLE or ERROR (or HdvcmActivity already
 * reports idle on resume). Each condition is a static flag, set from the timer thread, the call
 * listener or onResume. Whichever path sets the second flag calls finishTask, which cancels the
 * timer, resets both flags, shows a call-end toast built from the intent extras and, when asked,
 * brings HdvcmActivity back. The action bar look follows the service state and connection mode,
 * both at creation and through three broadcast receivers.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class displays finish Activity.
 *
 */
public class CuttingCallActivity extends Activity implements HdvcmSimpleListener.HdvcmOnCallStateChangedListener {

    private static boolean sCuttingFlg = false;

    /**
     * Non-null means a one-second check is pending. It is created only in startCheckTimer and
     * cancelled and cleared only in finishTask.
     */
    private static volatile Timer mTimer = null;
    /**
     * Set by the timer task once one second has passed. Being static, it outlives a single
     * instance and is cleared only in finishTask.
     */
    private static boolean sTimerFlg = false;
    /**
     * Set once the call is known to have ended (IDLE or ERROR, or idle already on resume). It is
     * cleared only in finishTask.
     */
    private static boolean sMsgFlg = false;
    ActionBar mBar;
    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;

    private static void setTimerFlg(final boolean timerFlg) {
        sTimerFlg = timerFlg;
    }

    private boolean isTimerFlg() {
        return sTimerFlg;
    }

    private static void setMsgFlg(final boolean msgFlg) {
        sMsgFlg = msgFlg;
    }

    private boolean isMsgFlg() {
        return sMsgFlg;
    }

    public static boolean isCuttingCallFlg() {
        return sCuttingFlg;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : CuttingCallActivity onCreate()");
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.incall_activity);
        mHdvcmPreferenceMng = HdvcmPreferenceManager
        .getInstance(getApplicationContext()); 
		((ImageView) findViewById(R.id.incall_IconImage)).setImageResource(R.drawable.info_c);
		findViewById(R.id.incall_CallButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.incall_AdressText).setVisibility(View.INVISIBLE);
		findViewById(R.id.incall_CutButton).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.incall_MessageText)).setText(R.string.msg_disconnecting);
        mBar = getActionBar();

        // The bar is chosen from service state and connection mode. READY with mode "1" gives
        // title_1/icon_ct_2, and any other mode gives title_3/icon_ct_4. RESTRICTED outside mode
        // "1" logs a warning and uses the not-ready look.
        HdvcmService.SystemState stateReady = HdvcmService.instance().getStateReady();
        if (stateReady.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
           }
        } else if (stateReady.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                mBar.setIcon(R.drawable.icon_ct_5);
            } else {
                Log.w("CuttingCallActivity onCreate() Restricted in IP mode error :");
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                mBar.setIcon(R.drawable.icon_ct_3);
           }
        } else {
            mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setIcon(R.drawable.icon_ct_1);
            } else {
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        }
        // Clears only the show-title bit and leaves the other display options as they were.
        mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mBar.setDisplayShowHomeEnabled(true);


        // Register broadcast receiver
        IntentFilter statusReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        // Each receiver repeats the onCreate mapping for its state, so the bar changes while this
        // screen is up. Each ends with the title hidden.
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                    mBar.setIcon(R.drawable.icon_ct_2);
                } else {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                    mBar.setIcon(R.drawable.icon_ct_4);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusReadyReceiver, statusReadyFilter);

        // Register broadcast receiver
        IntentFilter statusRestrictedFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            		mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
            		mBar.setIcon(R.drawable.icon_ct_5);
            	} else {
            		Log.w("CuttingCallActivity BroadcastReceiver() Restricted in IP mode error :");
					mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
					mBar.setIcon(R.drawable.icon_ct_3);
				}
                    mBar.setDisplayShowTitleEnabled(true);
                    mBar.setDisplayShowTitleEnabled(false);
                }
        };
        registerReceiver(mStatusRestrictedReceiver, statusRestrictedFilter);

        // Register broadcast receiver
        IntentFilter statusNoReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        mStatusNoReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else {
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        // The receivers stay registered until onDestroy, so they also update the bar while the
        // activity is paused.
        registerReceiver(mStatusNoReadyReceiver, statusNoReadyFilter);            


      

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);


    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("CuttingCallActivity onResume called.");
        Log.i("HdvcmGUI : CuttingCallActivity onResume()");
        HdvcmManager.getInstance().setAutoCallResponseUI(false);

        try {
            // If the service is not ready, or the check throws, the screen closes at once. No
            // listener is added, no timer is started and no toast is shown.
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : CuttingCallActivity onResume() No service running  ");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : CuttingCallActivity onResume() No service running Exception!!!  ");
            finish();
            return;
        }
        Utility.setLocalLocale(getApplicationContext());
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
        
        // Added here and removed in onPause, so call state changes count only while the screen is
        // in the foreground.
        HdvcmManager.addListener(this);

        // When HdvcmActivity is already idle, the call-end flag is set without waiting for a
        // callback. If the timer flag is also still set, the screen finishes right away.
        if(HdvcmActivity.instance().isIdleFlg()) {
            setMsgFlg(true);
            if(isAllCheckFlg()) {
                finishTask();
                return;
            }
        }

        // Otherwise the screen waits for the timer, the call callback, or both.
        startCheckTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : CuttingCallActivity onPause()");

        HdvcmManager.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        Log.i("HdvcmGUI : CuttingCallActivity onDestroy()");

        // Unregister broadcast receiver
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver); 
        super.onDestroy();
    }

    /**
     * The synchronized null check allows one pending timer at a time, so a second onResume before
     * it fires schedules nothing new. The task runs on the Timer's background thread and may call
     * finishTask from there.
     */
    private synchronized void startCheckTimer() {
        if(mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(new TimerTask(){
                @Override
                public void run(){
                    setTimerFlg(true);
                    if(isAllCheckFlg()){
                        finishTask();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Both flags are required. For example, if the timer has fired but the call is still active,
     * the result is false and the screen stays.
     */
    protected boolean isAllCheckFlg() {
    	Log.d("isAllCheckFlg called. isTimerFlg()=", isTimerFlg(), "isMsgFlg()=", isMsgFlg());
        return(isTimerFlg() && isMsgFlg());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, so the user cannot leave before the checks complete.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishTask() {
    	Log.d("CuttingCall finishTask()");
        // The recheck means that once one caller has reset both flags, a later timer or listener
        // call returns here without acting.
        if(isAllCheckFlg()){
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            // Both flags are reset before finishing, so the next instance starts with both
            // conditions unmet.
            setMsgFlg(false);
            setTimerFlg(false);
            Intent intent = getIntent();
            // The message extra is a string resource id, turned into text with getString. Both it
            // and the duration default to 0 when the extra is absent.
            int message = intent.getIntExtra(ConstDefine.KEY_MESSAGE, 0);
            int duration = intent.getIntExtra(ConstDefine.KEY_DURATION, 0);
            Utility.showCallEndToaust(getApplicationContext(),getString(message), duration); 
            // Only when the calling flag extra is true: HdvcmActivity, if it exists, is told the
            // call ended and is brought to the front. FLAG_ACTIVITY_CLEAR_TOP removes any
            // activities stacked above it.
            if(intent.getBooleanExtra(ConstDefine.KEY_CALLINGFLG, false)){
                    if(HdvcmActivity.isInstanciated() ){
                     HdvcmActivity.instance().setCallendFlg(true);
                     }
                Intent intent2 = new Intent().setClass(getApplicationContext(), HdvcmActivity.class); 
                 // Clear HdvcmActivity in activity stack
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
            }
            finish();
        }

    }

    @Override
    public void onCallStateChanged(HdvcmCall call, HdvcmCall.State state, int statusCode) {
    	Log.d("CuttingCallActivity onCallStateChanged called.");
        // Only IDLE and ERROR count as the call ending. Every other state leaves the flags
        // untouched.
        if (state == HdvcmCall.State.IDLE || state == HdvcmCall.State.ERROR ) {
            setMsgFlg(true);
            if(isAllCheckFlg()){
                finishTask();
            }
        }
    }

}
