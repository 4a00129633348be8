/*
 * Shows a yes/no SIP registration failure dialog from an activity with no other content, and
 * finishes on every way out of it. onResume raises the static flag and shows the dialog. The
 * REGISTDIALOG_CLOSE broadcast, the two buttons, cancelling and a ten-minute timer each clear the
 * flag and finish. Yes and the timeout both refresh configuration through ConfigManager and
 * HdvcmManager before finishing, and onDestroy cancels any pending timer and unregisters the
 * receiver.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigManager;

import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends Activity {

    /**
     * 10 * 60 * 1000 = 600000 ms, so ten minutes pass before the timer acts on the dialog's
     * behalf.
     */
    private static final int DISABLE_TIME_MSEC = 10 * 60 * 1000;

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * the Timer thread run on the main thread.
	 */
	private Handler mDisableHandler = new Handler();
	private TimerTask mDisableTask = null;
	private Timer mDisableTimer = null;
	private BroadcastReceiver mStatusReadyReceiver ;
	private AlertDialog.Builder mSipRegistDialogbuilder=null;
	private static final int DIALOG_ID_MESSAGE = 1;
    private AlertDialog mSipRegistAlertDialog = null;
    
    /**
     * Static, so every instance shares it and other code can read it through
     * isShowingRegistrationFailDialog without an activity reference; it stays true from onResume
     * until one of the closing paths clears it.
     */
    private static boolean showingRegistrationFailDialogFlg = false;
	
	
	public static boolean isShowingRegistrationFailDialog() {
		return showingRegistrationFailDialogFlg;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// no transition animation
		this.overridePendingTransition(0, 0);
		Log.i("HdvcmGUI : TransparentActivity onCreate()");
	
	    IntentFilter statusReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.REGISTDIALOG_CLOSE");
	    mStatusReadyReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            Log.i("HdvcmGUI : TransparentActivity remove dialog");
	            showingRegistrationFailDialogFlg = false;
	            finish(); // close the dialog activity on request
	        }
	    };
	    registerReceiver(mStatusReadyReceiver, statusReadyFilter);
	    // Draw system bar backgrounds with a black navigation bar
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    getWindow().setNavigationBarColor(Color.BLACK);

	}

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("HdvcmGUI : TransparentActivity onResume()");
        // Abnormal processing used when application was terminated
        try {
            if(!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : TransparentActivity onResume() No service running  ");
                finish();
                return;
            }
        }
        catch (Exception e)
        {
            Log.i("HdvcmGUI : TransparentActivity onResume() No service running Exception!!!  ");
            finish();
            return;
        }
        // showDialog with a managed id creates the dialog through onCreateDialog on the first call
        // and reuses it afterwards, so setDialogMessage and its timer run once per activity
        // instance.
        showingRegistrationFailDialogFlg = true;
		showDialog(DIALOG_ID_MESSAGE);
    }
    @Override
    protected void onDestroy()
    {
        Log.i("HdvcmGUI : TransparentActivity onDestroy()");
		// Cancelling here stops the scheduled task from posting work after the activity has been
		// destroyed.
		if (mDisableTimer != null) {
			mDisableTimer.cancel();
			mDisableTimer = null;
		}
	    unregisterReceiver(mStatusReadyReceiver);
        super.onDestroy();
    }

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_ID_MESSAGE:
			return setDialogMessage();
		}

		return super.onCreateDialog(id);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	
	private Dialog setDialogMessage() {

		// Any earlier timer is cancelled before a new one is made, so at most one timeout is
		// pending.
		if(mDisableTimer != null){
			mDisableTimer.cancel();
			mDisableTimer = null;
		}
		
		mSipRegistDialogbuilder = new AlertDialog.Builder(this);
		
		mSipRegistDialogbuilder.setMessage(R.string.err_sip_registration_failure);
		
		mSipRegistDialogbuilder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showingRegistrationFailDialogFlg = false;
				if(mDisableTimer != null){
					mDisableTimer.cancel();
					mDisableTimer = null;
				}
				TransparentActivity.this.finish();
			}
		});
		// Yes clears the flag and cancels the timer so the timeout cannot repeat this work. It
		// then calls updateInfoUnsync(false) and resetFromConf; a HdvcmConfigException is only
		// logged, and the activity still finishes.
		mSipRegistDialogbuilder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showingRegistrationFailDialogFlg = false;
				if(mDisableTimer != null){
					mDisableTimer.cancel();
					mDisableTimer = null;
				}
				
			     ConfigManager mConfMng = new ConfigManager(getApplicationContext());
		         mConfMng.updateInfoUnsync(false);
		         try {
		             HdvcmManager hmng = HdvcmManager.getInstance();
			     hmng.resetFromConf();
                 } catch(HdvcmManager.HdvcmConfigException e) {
                     Log.w("TransparentActivity#onResume() Cannot update config");
            	}
				
				TransparentActivity.this.finish();
			}
		});

		mSipRegistDialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				showingRegistrationFailDialogFlg = false;
				if(mDisableTimer != null){
					mDisableTimer.cancel();
					mDisableTimer = null;
				}
				TransparentActivity.this.finish();
			}
		});
		
		// The timer runs on its own thread, so the task only posts to mDisableHandler. The posted
		// runnable does the same refresh as Yes on the main thread, then cancels the timer and
		// finishes.
		mDisableTimer = new Timer("buttonDiableTimer");
		mDisableTask = new TimerTask() {
			@Override
			public void run() {
				mDisableHandler.post(new Runnable() {
					public void run() {
				        showingRegistrationFailDialogFlg = false;
				        // 設定値を更新
				        ConfigManager mConfMng = new ConfigManager(getApplicationContext());
				        mConfMng.updateInfoUnsync(false);

				        try {
				            HdvcmManager hmng = HdvcmManager.getInstance();
				            hmng.resetFromConf();
				           } catch(HdvcmManager.HdvcmConfigException e) {
				                Log.w("TransparentActivity#onResume() Cannot update config");
				           }

						mDisableTimer.cancel();
						mDisableTimer = null;
						TransparentActivity.this.finish();
					}
				});
			}
		};
		mDisableTimer.schedule(mDisableTask, DISABLE_TIME_MSEC);
		return mSipRegistDialogbuilder.create();
	}
}
