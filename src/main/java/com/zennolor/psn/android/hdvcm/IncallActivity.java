/*
 * Shows the screen for an outgoing or active call. It has a hang-up button and the remote party's
 * name, and its action bar styling follows the service's ready, restricted or not-ready state
 * through broadcasts. onCreate builds the layout and registers four receivers, and onDestroy
 * unregisters them. onResume either restores a shown error, shows the service's stored error code,
 * finishes, or subscribes to call-state changes until onPause. Static flags set by onCreate,
 * onPause, onResume and onUserLeaveHint let onDestroy hang up the call captured at creation when
 * the user left for another task before it connected.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.HdvcmUtils;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;

import java.util.Collections;
import java.util.List;

/**
 * インコール（集中）画面を構成します。
 */
public class IncallActivity extends Activity implements View.OnClickListener, HdvcmSimpleListener.HdvcmOnCallStateChangedListener, ApplicationErrorCode {

    /**
     * Set true in onResume and false in onPause through setActive, and read through isActive.
     */
    private static boolean sActive;
    /** Dialog ID for the error dialog. */
    private static final int DIALOG_ID_ERROR = 1;
    

    /** List of all call s in all calling sessions. */
    private List<HdvcmCall> mSpecificCalls = Collections.emptyList();
    /**
     * The four status receivers are created and registered in onCreate and all unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusFinishActivityReceiver;
    /**
     * Lets onCallStateChanged defer showing the error dialog by posting to this handler's queue.
     */
    private Handler mHandler = new Handler();
    /**
     * True from onCreateDialog until the error dialog is confirmed or cancelled. It is saved and
     * restored so that onResume after recreation only redraws the address instead of re-evaluating
     * the call list.
     */
    private boolean mDisplayDialogFlg = false;
    /**
     * Formatted text shown in the address view, kept across recreation through the saved state.
     */
    private String mDisplayAddress = null;
    private String mUserName = null;
    /**
     * Its connection mode decides which drawable set the action bar uses: mode "1" picks one set,
     * any other value the other.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    ActionBar mBar;
    private BroadcastReceiver mStatusRestrictedReceiver;
    
    /**
     * The call that was current when onCreate ran. onDestroy hangs up only if the current call is
     * this same object, and then clears it.
     */
    private static HdvcmCall sCall;
    /**
     * True between onPause and the next onResume. onDestroy acts only when it is true, so a
     * destroy without a prior pause does nothing.
     */
    private static boolean sPaused;
    /**
     * Set by onUserLeaveHint, cleared by onResume and at the end of onDestroy.
     */
    private static boolean sOtherTaskCalled;
    
    protected static void setActive(boolean active){
        sActive = active;
    }
    protected static boolean isActive() {
        return sActive;
    }
    
    /**
     * Builds the screen, captures the current call into sCall and styles the action bar for the
     * present system state. It then registers the receivers that keep that styling current or
     * close the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	Log.d("IncallActivity onCreate");
    	Log.i("HdvcmGUI : IncallActivity onCreate()");

    	
        HdvcmService.mGotoDialerActivityFlag = true;
        // Published early, so isReady is true from here until onDestroy clears it.
        instance = this;


        // Volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        
        Utility.setLocalLocale(getApplicationContext());        
        setContentView(R.layout.incall_activity);

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
        
        ImageView icon = (ImageView)findViewById(R.id.incall_IconImage);
        icon.setImageResource(R.drawable.info_a);
        
        // Only the cut button stays visible and is wired to onClick; the call button is removed
        // from the layout.
        View button = findViewById(R.id.incall_CallButton);
        button.setVisibility(View.GONE);
        
        button = findViewById(R.id.incall_CutButton);
        button.setOnClickListener(this);
        
        // In portrait the centre spacer is removed, and each side spacer gets weight 0.9 against
        // the cut button's 1.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {    // 縦画面の場合
            final int DISPLAY_INVISIBLE = View.GONE;
            final float SPACEWEIGHT = 0.9f;
            
            findViewById(R.id.CenterSpaceTextView).setVisibility(DISPLAY_INVISIBLE);

            TextView textView = (TextView) findViewById(R.id.leftSpaceTextView);
            TextView textView2 = (TextView) findViewById(R.id.RightSpaceTextView);
            ImageView imageView = (ImageView) findViewById(R.id.incall_CutButton);
        
            // 余白を広げるために、レイアウトのウェイトを一時的に変更
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
            leftParams.weight = SPACEWEIGHT;
        
            LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            middleParams.weight = 1;
        
            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)textView2.getLayoutParams();
            rightParams.weight = SPACEWEIGHT;
        
            // Setting the modified params back makes the views lay out again with the new weights.
            textView.setLayoutParams(leftParams);
            imageView.setLayoutParams(middleParams);
            textView2.setLayoutParams(rightParams);
        }
        
        TextView msgtextview = (TextView)(findViewById(R.id.incall_MessageText));
        msgtextview.setText(R.string.msg_calling);

        sCall = HdvcmManager.getHc().getCurrentCall();

      //アクションバーにアイコンと背景適用
		
		mBar = getActionBar();
		
		// Mirrors the three receivers below: ready, restricted, or anything else treated as not
		// ready. Restricted outside mode "1" logs a warning and falls back to the not-ready
		// drawables title_2 and icon_ct_3.
		HdvcmService.SystemState State = HdvcmService.instance().getStateReady();
		if (State.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)) {
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
				mBar.setIcon(R.drawable.icon_ct_2);
			} else {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
				mBar.setIcon(R.drawable.icon_ct_4);
			}
		} else if (State.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)) {
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
				mBar.setIcon(R.drawable.icon_ct_5);
			} else {
				Log.w("IncallActivity onCreate() Restricted in IP mode error :");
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

		// A mask of DISPLAY_SHOW_TITLE with value 0 clears only the title bit and leaves the other
		// display options as they are.
		mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mBar.setDisplayShowHomeEnabled(true);

		
		// ACTION_READY
		IntentFilter intentFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
		// Reapplies the ready styling of onCreate whenever the status changes while this screen
		// exists.
		mStatusReadyReceiver = new BroadcastReceiver () {
			public void onReceive(Context context, Intent intent) {

				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_1));

				} else {
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_3));
				}

				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {

					mBar.setIcon(R.drawable.icon_ct_2);
				} else {
					mBar.setIcon(R.drawable.icon_ct_4);
				}

				// The toggle ends with the title hidden, matching the state set in onCreate.
				mBar.setDisplayShowTitleEnabled(true);
				mBar.setDisplayShowTitleEnabled(false);
			}
		};
		registerReceiver(mStatusReadyReceiver, intentFilter);
		
		// ACTION_RESTRICTED
				IntentFilter intentFilterRestricted = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
				// Same styling as the restricted branch in onCreate, including the warning and
				// fallback outside mode "1".
				mStatusRestrictedReceiver = new BroadcastReceiver () {
					public void onReceive(Context context, Intent intent) {

						if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
							mBar.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.title_11));

						} else {
							Log.w("IncallActivity BroadcastReceiver() Restricted in IP mode error :");
							mBar.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.title_2));
						}

						if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {

							mBar.setIcon(R.drawable.icon_ct_5);
						} else {
							mBar.setIcon(R.drawable.icon_ct_3);
						}

						mBar.setDisplayShowTitleEnabled(true);
						mBar.setDisplayShowTitleEnabled(false);
					}
				};
				registerReceiver(mStatusRestrictedReceiver, intentFilterRestricted);
				
		
		// ACTION_NOREADY
		IntentFilter intentFilterNoready = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
		// Not ready always uses background title_2; only the icon depends on the mode.
		mStatusNoReadyReceiver = new BroadcastReceiver () {
			public void onReceive(Context context, Intent intent) {

				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_2));

				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {

					mBar.setIcon(R.drawable.icon_ct_1);
				} else {
					mBar.setIcon(R.drawable.icon_ct_3);
				}

				mBar.setDisplayShowTitleEnabled(true);
				mBar.setDisplayShowTitleEnabled(false);

			}
		};
		
		registerReceiver(mStatusNoReadyReceiver, intentFilterNoready);

		IntentFilter intentFilterFinish = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_FINISH");
		// Any STATUS_FINISH broadcast closes this screen.
		mStatusFinishActivityReceiver = new BroadcastReceiver () {
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		
		registerReceiver(mStatusFinishActivityReceiver, intentFilterFinish);
		
	    // The flag to draw system bar backgrounds is required for the navigation bar colour set on
	    // the next line to take effect.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    getWindow().setNavigationBarColor(Color.BLACK);
	        
        super.onCreate(savedInstanceState);
    }
	
    /**
     * Closes the screen if the service is unavailable, otherwise decides what the screen shows
     * from the dialog flag and the current call list.
     */
    protected void onResume() {
    	Log.d("IncallActivity onResume called.");
    	Log.i("HdvcmGUI : IncallActivity onResume()");


        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = false;
        HdvcmManager.getInstance().setAutoCallResponseUI(true);

        // Both failure paths return before the static flags, the active state and the listener are
        // touched.
        try {
        	if (!HdvcmService.isReady()) {
        		Log.i("HdvcmGUI : IncallActivity onResume() No service running  ");
        		finish();
        		return;
        	}
        } catch (Exception e) {
        	Log.i("HdvcmGUI : IncallActivity onResume() No service running Exception!!!  ");
    		finish();
    		return;
        }
        
    	// Clears the leave flags so that onDestroy hangs up only if the user leaves again after
    	// this resume.
    	sPaused = false;
        sOtherTaskCalled = false;
    	
    	
    	setActive(true);
    	
    	Utility.setLocalLocale(getApplicationContext());
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
        
        // The call list is fetched fresh on every resume and also cached in mSpecificCalls.
        List<HdvcmCall> calls = mSpecificCalls = updateSpecificCallsList();
        // Three outcomes. If a dialog was showing, the saved address is redrawn. With no calls,
        // the service's stored detail code is shown as an error, or the screen finishes when the
        // code is not positive. Otherwise the screen subscribes and shows the remote address.
        if (mDisplayDialogFlg) {
        	final TextView infoAddress = (TextView)findViewById(R.id.incall_AdressText);
		    if (!TextUtils.isEmpty(mDisplayAddress)) {
	        	infoAddress.setText(mDisplayAddress);
	        }
        } else if ((calls.size() == 0)) {
        	HdvcmService hs = HdvcmService.instance();
        	
        	if (hs == null) {
        		finish();
        	}
        	
            // The detail code is later passed to AlertDialog.Builder.setMessage(int), so it is
            // used as a string resource ID.
            if (hs != null && hs.getCalldetailCode() > 0) {
            	setAddressTextView(hs.getCallAddres());
                int mError = hs.getCalldetailCode();
                
                Bundle bundle = new Bundle();
        	    bundle.putInt("Message", mError);
        	    // removeDialog drops the cached dialog, so showDialog calls onCreateDialog again
        	    // with the new bundle instead of reusing an old message.
        	    removeDialog(DIALOG_ID_ERROR);
        	    showDialog(DIALOG_ID_ERROR, bundle);
            } else {
                finish();
            }
        } else {
            // This is the only place the listener is added; onPause removes it.
            HdvcmManager.addListener(this);
            // 相手名表示
            setAddressTextView(HdvcmManager.getHc().getCurrentCall().getRemoteAddress());
        }

        super.onResume();
    }

    /**
     * 相手先名を表示します。
     */
    private boolean setAddressTextView(HdvcmAddress address) {
        final TextView infoAddress = (TextView)findViewById(R.id.incall_AdressText);
        if (address == null) {
            infoAddress.setText("");
            return false;
        }
        mDisplayAddress = address.getDisplayName();
        mUserName = address.getUserName();
        if (TextUtils.isEmpty(address.getDisplayName())) {
        	
        	//5060情報を取り外す。
        	
        	mDisplayAddress = mUserName;
        	StringBuilder sb;
        	
            String[] Str = mDisplayAddress.toString().split(":");
             
            // Only a name with exactly one colon is checked for the 5060 suffix. Names with other
            // numbers of colons go to the hyphen rule.
            if(Str.length == 2) {
            	if (Str[1].equals("5060")){
            		mDisplayAddress = Str[0];
            	}
            }else if ((mDisplayAddress.length() >= 3) && (mDisplayAddress.indexOf(".") == -1) && (mDisplayAddress.indexOf("-") != 3)) {	
            	// 3文字目の後ろにハイフンを挿入
        		sb = new StringBuilder();
        		sb.append(mDisplayAddress);
        		
	        	// This insert needs at least three characters. A shorter user name is shown as
	        	// it is.
	        	sb.insert(3, "-");
	        	mDisplayAddress = new String(sb);

            }
        }
        infoAddress.setText(mDisplayAddress);
        
        return true;
    }
    
    /**
     * Stops call-state events and marks the screen inactive and paused, which onDestroy and
     * onResume read.
     */
    protected void onPause() {
    	Log.d("IncallActivity onPause called.");
    	Log.i("HdvcmGUI : IncallActivity onPause()");
        HdvcmManager.removeListener(this);
        
        setActive(false);
        sPaused = true;
        super.onPause();
    }
    
    /**
     * Unregisters the receivers and may hang up an unconnected call when the user left the app.
     */
    @Override
    protected void onDestroy() {
    	Log.d("sakalog: IncallActivity onDestroy()");
    	Log.i("HdvcmGUI : IncallActivity onDestroy()");
    	unregisterReceiver(mStatusReadyReceiver);
    	unregisterReceiver(mStatusNoReadyReceiver);
    	unregisterReceiver(mStatusFinishActivityReceiver);
    	unregisterReceiver(mStatusRestrictedReceiver);

    	
        // getChangingConfigurations has bits set when the destroy comes from a configuration
        // change such as rotation.
        int flag = getChangingConfigurations();
        
        Log.d("getChangingConfigurations=", flag);
        try {
            Log.d("IncallActivity mPaused=", sPaused);
            Log.d("IncallActivity isFinishing=", isFinishing());
            Log.d("IncomingCallActivity sOtherTaskCalled=", sOtherTaskCalled);
            //画面回転の場合は何もしない
            if (!sPaused || (flag & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            	return;
            }
            
            // Hangs up only when the user left through onUserLeaveHint and the current call is the
            // one captured in onCreate and is not CONNECTED. A connected call survives leaving the
            // app.
            if (sOtherTaskCalled) {
            	HdvcmCall call = HdvcmManager.getHc().getCurrentCall();
	            if (call != null) {
	            	if (call == sCall && HdvcmCall.State.CONNECTED != call.getState() ) {
            			Log.d("IncallActivity terminateCall()");
            			HdvcmManager.getHc().terminateCall(call);
	            	}
	            }
            }
            
        } finally {
            // Runs on every path, including the early return and a throwing terminateCall.
            sOtherTaskCalled = false;
            sCall = null;
            // Clears instance only if it still refers to this object, so a newer IncallActivity
            // that has already set it keeps it.
            if (instance == this) {
                instance = null;
            }
            super.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The three keys are read back in onRestoreInstanceState, which runs before onResume, so
        // onResume sees the restored flag.
        super.onSaveInstanceState(outState);

        // ダイアログを表示しているかのフラグを保存
        outState.putBoolean("DialogDisplay", mDisplayDialogFlg);
        outState.putString("Address", mDisplayAddress);
        outState.putString("UserName", mUserName);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mDisplayDialogFlg = savedInstanceState.getBoolean("DialogDisplay", false);
        mDisplayAddress = savedInstanceState.getString("Address");
        mUserName = savedInstanceState.getString("UserName");
    }
    
    /**
     * Delegates to HdvcmUtils with the core returned by HdvcmManager.getHc().
     */
    private static List<HdvcmCall> updateSpecificCallsList() {
        return HdvcmUtils.getHdvcmCalls(HdvcmManager.getHc());
    }
    
    @Override
    public void onClick(View v) {
        // Only the cut button is handled. It ends the current call, or all calls when there is no
        // current one.
        switch (v.getId()) {
        case R.id.incall_CutButton:
            HdvcmCall call = HdvcmManager.getHc().getCurrentCall();	
            if (call != null) {
            	HdvcmManager.getHc().terminateCall(call); 
            } else {
            	HdvcmManager.getHc().terminateAllCalls();
            }
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back does not leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the error dialog from the bundle's "Message" resource ID. OK and cancel both clear
     * the dialog flag and finish.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle message) {
        // A null bundle returns no dialog and leaves the flag untouched.
        if (message == null) {
            Log.w("IncallActivity#onCreateDialog() args is NULL! Check the argument");
            return null;
        }
        
        // Set before the switch; the default branch resets it for unknown IDs.
        mDisplayDialogFlg = true;
        switch (id) {
        case DIALOG_ID_ERROR:
            int strId = message.getInt("Message");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strId);
            builder.setCancelable(true);
            builder.setPositiveButton(this.getString(R.string.msg_ok), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface di, int which) {
                    mDisplayDialogFlg = false;
                    finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

                public void onCancel(DialogInterface arg0) {
                    mDisplayDialogFlg = false;
                    finish();
                }

            });
            return builder.create();
            
            default:
                Log.e("IncallActivity#onCreateDialog() Unknown Dialog Id [" + id + "]");
                mDisplayDialogFlg = false;
                break;    
        }

        // The error case returns earlier, so only unknown IDs reach this call.
        return super.onCreateDialog(id, message);
    }

    /**
     * CALL_END hands over to CuttingCallActivity with the detail code and call duration. ERROR
     * shows the error dialog or, for one code, just finishes; other states are ignored.
     */
    @Override
    public void onCallStateChanged(HdvcmCall call, HdvcmCall.State state, int detail) {
    	
    	Log.d("IncallActivity onCallStateChanged() state:"+state, " detail=", detail);
    	
        if (state == HdvcmCall.State.CALL_END) {
            Intent intent = new Intent().setClass(getApplicationContext(),CuttingCallActivity.class);
            intent.putExtra("Message", detail);
            intent.putExtra("Duration", call.getDuration());
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CuttingCallActivity
            // in the task before this screen finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    	    finish();
        } else if (state == HdvcmCall.State.ERROR) {
            // The detail is compared with the value that ApplicationErrorCode.ResourceId.fromCode
            // returns for 33300. A match finishes without a dialog, and any other detail is shown.
            if (detail != ApplicationErrorCode.ResourceId.fromCode(33300)) {
                // Showing the dialog is posted through mHandler instead of done directly in the
                // callback.
                mHandler.post(new Runnable() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Message", detail);
                        removeDialog(DIALOG_ID_ERROR);
                        showDialog(DIALOG_ID_ERROR, bundle);
                    }
                });
            } else {
                finish();
            }
        }
    }

    /**
     * Indicates whether or not the IncallActivity instance exists.
     * @return true if does, false if does not
     */
    public static boolean isReady() {
        // This field is set in onCreate and cleared in onDestroy.
        return (instance != null);
    }

    /**
     * Returns HdvcmOnCallStateChangedListener instance.
     * @return HdvcmOnCallStateChangedListener instance (null if does not exist)
     */
    public static HdvcmSimpleListener.HdvcmOnCallStateChangedListener instance() {
        // Exposes the screen only through its listener interface, or null when onDestroy has
        // cleared it or onCreate has not yet run.
        if (isReady()) {
            return instance;
        }
        return null;
    }
    
    /** An instance of IncallActivity. */
    private static IncallActivity instance;

	/**
	 * The platform calls this when the user chooses to move the activity to the background, for
	 * example with the Home key. The flag it sets lets onDestroy end an unconnected call.
	 */
	@Override
	public void onUserLeaveHint() {
		Log.d("@@@ IncallActivity onUserLeaveHint called. isFinishing=", isFinishing());

	    super.onUserLeaveHint();
	    sOtherTaskCalled = true;
	}
    
}
