/*
 * Shows the incoming-call screen and lets the user answer or reject the ringing call, or answers
 * it automatically after three seconds in answer mode. Each time the screen resumes it finds the
 * core's call in INCOMING_RECEIVED state, resolves a display name from the address book or formats
 * the raw user name, and, once per call, writes history, plays the ring and may schedule the
 * auto-answer timer. Call-state callbacks from HdvcmManager close the screen on CALL_END or show
 * an error dialog on ERROR. Four broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, keep the action bar in step with the service state. Static flags shared between
 * onPause, onUserLeaveHint and onDestroy decide whether the ringing call is hung up when the
 * screen is destroyed, while a rotation leaves it alone.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSimpleListener;
import com.zennolor.psn.android.hdvcm.manager.HdvcmUtils;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 着信を知らせるActivity
 */
public class IncomingCallActivity extends Activity implements HdvcmSimpleListener.HdvcmOnCallStateChangedListener,
        View.OnClickListener, ApplicationErrorCode {
    // タイマーで呼び出す時間<ms>
    private static final int BUTTON_AUTO_CALL_TIME_MSEC = 3000;

    /**
     * Dialog ids passed to showDialog and removeDialog; onCreateDialog dispatches on them.
     */
    private static final int DIALOG_ID_ERROR = 1;
    private static final int DIALOG_ID_PROGRESS = 2;
    /**
     * Shared by all instances and read by other classes through isActive; set true in onResume
     * when a call or a restored address is shown, and false in onPause.
     */
    private static boolean sActive;
    /**
     * Static so that an instance created after a rotation can still cancel a timer scheduled by
     * the old one; clearBtnCallTimer runs before each new timer, so at most one auto-answer is
     * pending.
     */
    private static Timer mBtnCallTimer;
    /**
     * Set in onUserLeaveHint and cleared in onResume and at the end of onDestroy; onDestroy hangs
     * up the ringing call only while it is true.
     */
    private static boolean sOtherTaskCalled;
    /**
     * True after onPause and false again in onResume; onDestroy requires it before ending the
     * call.
     */
    private static boolean sPaused;
    /**
     * The core's current call captured in onCreate; onDestroy terminates a call only if the core
     * still reports this same object.
     */
    private static HdvcmCall sCall;
    /**
     * The instance that is currently alive. The auto-answer timer acts on this instance, so a
     * timer that outlives a rotation answers through the new instance.
     */
    private static IncomingCallActivity sCurrent;

    ActionBar mBar;

    /**
     * Incoming call found in onResume; onCallStateChanged compares it by identity, and the answer
     * and reject paths act on it.
     */
    private HdvcmCall mCall = null;
    /**
     * Makes history writing, ringing and auto-answer happen once per call; it is saved across
     * rotation, so a recreated instance does not repeat them.
     */
    private boolean mHistryFlg = false;
    private ImageButton mIbCallButton;

    private ImageButton mIbCutButton;

    /**
     * True while the error dialog is up; it keeps onResume from finishing when the call is already
     * gone, and it is saved across rotation together with mDisplayAddress.
     */
    private boolean mDisplayDialogFlg = false;
    private String mDisplayAddress = null;
    /**
     * Built on the thread that constructs the activity, so posted error dialogs are shown on that
     * thread.
     */
    private Handler mCallbackHandler = new Handler();
    private BroadcastReceiver mStatusReadyReceiver = null;
    private BroadcastReceiver mStatusNoReadyReceiver = null;
    private BroadcastReceiver mStatusFinishReceiver = null;
    private BroadcastReceiver mStatusRestrictedReceiver = null;
    /**
     * The Timer runs its task on its own thread; posting through this handler moves the answer
     * back to the thread that built the activity.
     */
    private Handler mBtnCallHandler = new Handler();
    private TimerTask mBtnCallTask = null;
    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    /**
     * Keeps the listener from being added or removed twice; set in onResume, and cleared in
     * onPause when finishing or in onDestroy.
     */
    private boolean mListenerAliveFlag = false;

    /**
     * 着信画面が表示されているか。
     *
     * @param active true = 表示中／false= 非表示中
     */
    protected static void setActive(boolean active) {
        sActive = active;
    }

    /**
     * 着信画面が表示されているかの問い合わせ。
     *
     * @return true = 表示中／false= 非表示中
     */
    protected static boolean isActive() {
        return sActive;
    }

    /**
     * @param savedInstanceState
     * @category Activityイベント:
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("IncomingCallActivity onCreate");
        Log.i("HdvcmGUI : IncomingCallActivity onCreate()");

        HdvcmService.mGotoDialerActivityFlag = true;
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.incall_activity);

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(this.getApplicationContext());

        this.findViewById(R.id.incall_CallButton).setOnClickListener(this);
        this.findViewById(R.id.incall_CutButton).setOnClickListener(this);
        ((ImageView) this.findViewById(R.id.incall_IconImage)).setImageResource(R.drawable.info_b);
        ((TextView) this.findViewById(R.id.incall_MessageText)).setText(R.string.msg_incoming_call);

        // ボタンイネーブル設定
        mIbCallButton = (ImageButton) this.findViewById(R.id.incall_CallButton);
        mIbCutButton = (ImageButton) this.findViewById(R.id.incall_CutButton);

        // In answer mode "2" with auto call response on, both buttons are hidden because the timer
        // scheduled in onResume answers instead.
        if (mHdvcmPreferenceMng.getAnserModeType().equals("2")
                && HdvcmManager.getInstance().isAutoCallResponse() == true) {
            // 「着信自動応答」「アンサーモード」の場合
            mIbCallButton.setVisibility(View.INVISIBLE);
            mIbCutButton.setVisibility(View.INVISIBLE);
        }
        // Lets the screen appear over the lock screen and dismiss a non-secure keyguard, so the
        // call can be answered without unlocking first.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Captured before any callback can end the call; onDestroy compares against it.
        sCall = HdvcmManager.getHc().getCurrentCall();
        // A pending auto-answer timer reads sCurrent when it fires, so a timer scheduled before a
        // rotation answers through this new instance.
        sCurrent = this;
        mBar = getActionBar();

        // Background and icon depend on the service state and connection mode; the receivers below
        // repeat the same choices. For example, Restricted in IP mode logs a warning and uses the
        // not-ready look, title_2 with icon_ct_3.
        HdvcmService.SystemState stateReady = HdvcmService.instance().getStateReady();

        if (stateReady.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else { // IPモード
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
            }
        } else {
            if (stateReady.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else { // IPモード
                    Log.w("IncomingCallActivity onCreate() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
            } else { // 未接続状態
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else { // IPモード
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
            }
        }
        // Hides the title text and keeps the home icon shown.
        mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mBar.setDisplayShowHomeEnabled(true);

        // Each receiver lives as long as this instance, including while it is paused, because
        // unregistering happens only in onDestroy.
        IntentFilter readyfilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                    mBar.setIcon(R.drawable.icon_ct_2);
                } else { // IPモード
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                    mBar.setIcon(R.drawable.icon_ct_4);
                }
                // Toggling the option leaves the title hidden, the same state onCreate sets.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusReadyReceiver, readyfilter);

        IntentFilter restrictedfilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ネットワークステータスをCT or IPで判別
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else { // IPモード
                    Log.w("IncomingCallActivity BroadcastReceiver() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, restrictedfilter);

        IntentFilter noReadyfilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        mStatusNoReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { // CTモード
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else { // IPモード
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusNoReadyReceiver, noReadyfilter);

        IntentFilter finishfilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_INCOMING_FINISH");
        mStatusFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finishing here makes onPause remove the call listener, since isFinishing is then
                // true.
                finish();
            }
        };
        registerReceiver(mStatusFinishReceiver, finishfilter);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setNavigationBarColor(Color.BLACK);

        // The content view, window flags and receivers are all set up before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * アクティビティ再開時の処理
     */
    @Override
    protected void onResume() {
        Log.d("IncomingCallActivity onResume called.");
        super.onResume();
        Log.i("HdvcmGUI : IncomingCallActivity onResume()");

        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = false;

        // If the service is not ready or the check throws, the screen closes before adding a
        // listener or searching for calls.
        try {
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : IncomingCallActivity onResume() No service running  ");
                finish();
                return;
            }
        } catch (Exception ex) {
            Log.i("HdvcmGUI : IncomingCallActivity onResume() No service running Exception!!!  ");
            finish();
            return;
        }

        HdvcmService.mHistoryWrite_IncallStateFlag = true;

        // いったんOFFにする
        sPaused = false;
        // 別のActivityに移動したフラグをクリアしておく
        sOtherTaskCalled = false;

        // The listener is added once per instance; from then on onCallStateChanged receives call
        // events.
        if (mListenerAliveFlag == false) {
            Log.d("HdvcmGUI : IncomingCallActivity addListener");
            mListenerAliveFlag = true;
            // コールバックの設定
            HdvcmManager.addListener(this);
        }
        Utility.setLocalLocale(getApplicationContext());
        // Locks orientation to the value Utility gives for the non-communicating state.
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
        // After a rotation while the error dialog is up, the saved address is shown again and the
        // screen is marked active even if the call no longer exists.
        if (mDisplayDialogFlg == true) {
            TextView textView = (TextView) this.findViewById(R.id.incall_AdressText);

            if (TextUtils.isEmpty(mDisplayAddress) == false) {
                textView.setText(mDisplayAddress);
                setActive(true);
            }
        }

        // HdvcmCoreが存在しない場合
        HdvcmCore hc = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
        // Without a core there is no call to show, so the screen closes.
        if (hc == null) {
            finish();
            return;
        }

        // IncomingStateの発信先を取得する
        for (HdvcmCall call : HdvcmUtils.getHdvcmCalls(hc)) {
            if (HdvcmCall.State.INCOMING_RECEIVED == call.getState()) {
                mCall = call;
                break;
            }
        }
        // 着信コール状態をチェック

        if ((mCall != null) && ((mCall == null) || (HdvcmCall.State.INCOMING_RECEIVED == mCall.getState()))) {
            HdvcmAddress address = mCall.getRemoteAddress();
            TextView textView = (TextView) this.findViewById(R.id.incall_AdressText);
            AddressBookDatabaseAdapter adapter = new AddressBookDatabaseAdapter(this.getApplicationContext());

            String addressString = address.getUserName();
            // Drops a trailing ":5060" port: "1234:5060" becomes "1234". Any other port, or more
            // than one colon as in "a:b:5060", leaves the string as it is.
            String[] an = addressString.toString().split(":");
            if ((an.length == 2) && (an[1].equals("5060"))) {
                addressString = an[0];
            }

            // The lookup uses the port-stripped string, and the adapter is closed right after.
            adapter.open();
            String dialName = adapter.getDialName(addressString);
            adapter.close();

            if (TextUtils.isEmpty(dialName)) {
                // With no address book name and no dot, a hyphen is inserted after the third
                // character, e.g. "1234567" becomes "123-4567". If a hyphen is already at index 3
                // the string is kept as is. A string shorter than three characters is also kept
                // as is.
                if ((addressString.length() >= 3) && (addressString.indexOf(".") == -1)
                        && (addressString.indexOf("-") != 3)) {
                    StringBuilder sb = new StringBuilder(addressString);
                    sb.insert(3, "-");
                    dialName = sb.toString();
                } else {
                    dialName = addressString;
                }
            }

            // Kept so onSaveInstanceState can store it and a rotated instance can show it again.
            mDisplayAddress = dialName;

            textView.setText(dialName);
            // The same name is also set on the call's remote address object.
            address.setDisplayName(dialName);
            if (mHistryFlg == false) {
                // History is written with type 2 and the raw address, not the display name.
                Utility.writeHistory(getApplicationContext(), 2, addressString);
                mHistryFlg = true;

                HdvcmService instance = HdvcmService.instance();
                // With no service instance the ring is skipped, but auto-answer below still runs.
                if (instance != null) {
                    instance.playIncallSound();
                }

                // アンサーモードの場合に自動応答を実行
                if (mHdvcmPreferenceMng.getAnserModeType().equals("2")
                        && HdvcmManager.getInstance().isAutoCallResponse() == true) {
                    // Any earlier timer is cancelled first; the new one fires once after 3000 ms.
                    clearBtnCallTimer();
                    mBtnCallTimer = new Timer("btnCallTimer");
                    mBtnCallTask = new TimerTask() {
                        @Override
                        public void run() {
                            mBtnCallHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads sCurrent when the timer fires rather than when it was
                                    // scheduled; if no instance is alive, nothing is answered but
                                    // the timer is still cleared.
                                    IncomingCallActivity current = sCurrent;
                                    if (current != null) {
                                        current.incall_response();
                                    }
                                    Log.d("IncomingCallActivity mBtnCallTimer incall_response running");

                                    // Cancels the Timer so its thread ends after the single task
                                    // has run.
                                    clearBtnCallTimer();
                                }
                            });
                        }
                    };
                    mBtnCallTimer.schedule(mBtnCallTask, BUTTON_AUTO_CALL_TIME_MSEC);
                }
            }

            setActive(true);
        } else {
            Log.d("IncomingCallActivity#onResume() Couldn't find incoming call");
            // With no incoming call and no error dialog the screen closes; while the error dialog
            // is up it stays until the dialog is dismissed.
            if (mDisplayDialogFlg == false) {
                finish();
            }
        }

    }

    /**
     * アクティビティ一時停止時の処理
     */
    @Override
    protected void onPause() {
        Log.d("IncomingCallActivity onPause called.");
        super.onPause();

        Log.i("HdvcmGUI : IncomingCallActivity onPause()");

        // The listener is removed here only when finishing; otherwise it stays so callbacks still
        // arrive while paused, and onDestroy removes it later.
        if (isFinishing()) {
            if (mListenerAliveFlag == true) {
                Log.d("HdvcmGUI : IncomingCallActivity onPause removeListener");
                mListenerAliveFlag = false;
                HdvcmManager.removeListener(this);
            }
        }
        // Recorded so onDestroy can tell that the screen went through onPause.
        sPaused = true;
        setActive(false);
    }

    /**
     * アクティビティ終了時の処理
     */
    @Override
    protected void onDestroy() {
        Log.d("IncomingCallActivity onDestroy called.");
        Log.i("HdvcmGUI : IncomingCallActivity onDestroy()");
        // Covers destruction without finishing, such as a rotation, where onPause kept the
        // listener.
        if (mListenerAliveFlag == true) {
            Log.d("HdvcmGUI : IncomingCallActivity onDestroy removeListener");
            mListenerAliveFlag = false;
            HdvcmManager.removeListener(this);
        }

        // All four receivers registered in onCreate are unregistered here.
        if (null != mStatusReadyReceiver) {
            unregisterReceiver(mStatusReadyReceiver);
        }

        if (null != mStatusNoReadyReceiver) {
            unregisterReceiver(mStatusNoReadyReceiver);
        }

        if (null != mStatusFinishReceiver) {
            unregisterReceiver(mStatusFinishReceiver);
        }

        if (null != mStatusRestrictedReceiver) {
            unregisterReceiver(mStatusRestrictedReceiver);
        }

        // A set orientation bit means the instance is being destroyed for a rotation.
        int config = this.getChangingConfigurations();
        Log.d("getChangingConfigurations=", config);

        try {
            Log.d("IncomingCallActivity mPaused=", sPaused);
            Log.d("IncomingCallActivity isFinishing=", isFinishing());
            Log.d("IncomingCallActivity sOtherTaskCalled=", sOtherTaskCalled);

            // 画面回転で破棄されたときは呼を解放しないようにする
            if (sPaused && ((config & ActivityInfo.CONFIG_ORIENTATION) == 0)) {
                if (sOtherTaskCalled) {
                    HdvcmCall call = HdvcmManager.getHc().getCurrentCall();
                    if (call != null) {
                        if (call == sCall) {
                            if (HdvcmCall.State.CONNECTED != call.getState()) {
                                Log.d("IncomingCallActivity onDestroy() terminateCall");
                                HdvcmManager.getHc().terminateCall(call);
                            }
                        }
                    }
                } else {
                    Log.d("IncomingCallActivity onDestroy() return onDestroy");
                }
            }
        } finally {
            // Runs even if the core lookup throws. sCurrent is cleared only while it still points
            // to this instance, so a newer instance's reference is kept.
            sOtherTaskCalled = false;
            sCall = null;
            if (sCurrent == this) {
                sCurrent = null;
            }
            super.onDestroy();
        }
    }

    /**
     * 他画面移行動作時の処理
     */
    @Override
    public void onUserLeaveHint() {
        // 呼び出し元判定のためのフラグをON
        Log.d("@@@ IncomingCallActivity onUserLeaveHint called. isFinishing=", isFinishing());

        super.onUserLeaveHint();

        // Android calls onUserLeaveHint when the user leaves on purpose, such as by pressing Home;
        // this flag lets onDestroy hang up the call.
        sOtherTaskCalled = true;
    }

    /**
     * onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onRestoreInstanceState, which runs before onResume, so onResume sees the
        // restored values.
        outState.putBoolean("data", mHistryFlg);
        outState.putBoolean("DialogDisplay", mDisplayDialogFlg);
        outState.putString("Address", mDisplayAddress);
    }

    /**
     * onRestoreInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mHistryFlg = savedInstanceState.getBoolean("data", false);
        mDisplayDialogFlg = savedInstanceState.getBoolean("DialogDisplay", false);
        mDisplayAddress = savedInstanceState.getString("Address");
    }

    /**
     * バックキーの無効化
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るキー無効のみ
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false for Back without calling super keeps Back from closing the screen;
            // other keys get the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ボタン処理ハンドラ
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 応答
            case R.id.incall_CallButton:
                this.incall_response();
                break;
            // 拒否
            case R.id.incall_CutButton:
                // Only asks the core to end the call; the screen closes later when the CALL_END
                // callback arrives.
                HdvcmManager.getHc().terminateCall(mCall);
                break;
            default:
                break;
        }
    }

    /**
     * ダイアログ作成時の処理
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle Args) {
        Log.d("IncomingCallActivity#onCreateDialog() Dialog Id [" + id + "]");
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ID_PROGRESS: {
                dialog = setDialogProgress(Args);
                break;
            }
            case DIALOG_ID_ERROR: {
                // Set when the error dialog is built, so onResume will not finish the screen while
                // it is shown.
                mDisplayDialogFlg = true;
                dialog = createDialogErrot(Args);
                break;
            }
            default: {
                Log.e("IncomingCallActivity#onCreateDialog() Unknown Dialog Id [" + id + "]");
                // Unknown ids fall back to the default handling after logging an error.
                dialog = super.onCreateDialog(id, Args);
                break;
            }
        }
        return dialog;
    }

    /**
     * エラーダイアログを作成する
     */
    private Dialog createDialogErrot(Bundle Args) {
        // The message is a string resource id, put into the bundle by onCallStateChanged from its
        // detail value.
        int resourceId = Args.getInt("Message");

        // 着信自動応答設定を初期化
        HdvcmManager hm = HdvcmManager.getInstance();
        // Runs each time the error dialog is built.
        hm.setAutoCallResponseUI(true);

        // Error時のダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resourceId);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK and cancel both clear the flag and close the screen.
                mDisplayDialogFlg = false;
                IncomingCallActivity.this.finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mDisplayDialogFlg = false;
                IncomingCallActivity.this.finish();
            }
        });
        AlertDialog alertDlg = builder.create();

        return alertDlg;
    }

    /**
     * タイマーstop処理
     */
    private void clearBtnCallTimer() {
        // Cancelling discards the scheduled task; once the field is null, further calls do
        // nothing.
        if (mBtnCallTimer != null) {
            Log.d("IncomingCallActivity mBtnCallTimer cancel");
            mBtnCallTimer.cancel();
            mBtnCallTimer = null;
        }
    }

    /**
     * 状態変更時の処理
     */
    @Override
    public void onCallStateChanged(HdvcmCall call, HdvcmCall.State state, int detail) {
        // Called for every call; only events for mCall, compared by identity, are handled.
        Log.d("IncomingCallActivity onCallStateChanged called state=", state.toString());

        // 回線を落とすプログレスは出ているはずなので、それは無視して画面のみを閉じる
        if ((call == mCall) && (HdvcmCall.State.CALL_END == state)) {
            // Cancels a pending auto-answer so it cannot accept a call that has already ended.
            clearBtnCallTimer();

            Log.d("IncomingCallActivity onCallStateChanged CALL_END mExistActivityFlag = ",
                    HdvcmActivity.mExistActivityFlag);
            // CuttingCallActivity opens only when HdvcmActivity's flag is false, and it receives
            // the detail code and the call duration.
            if (HdvcmActivity.mExistActivityFlag == false) {
                Intent intent = new Intent().setClass(this.getApplicationContext(), CuttingCallActivity.class);
                intent.putExtra("Message", detail);
                intent.putExtra("Duration", call.getDuration());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                this.startActivity(intent);
            }
            // Closes the screen whether or not CuttingCallActivity was started.
            this.finish();
        } else if ((call == mCall) && (HdvcmCall.State.ERROR == state)) {
            // プログレスダイアローグを削除
            this.removeDialog(DIALOG_ID_PROGRESS);

            // When detail equals the resource id for code 33300, the screen closes without a
            // dialog; otherwise the error dialog is posted with detail as its message resource id.
            if (detail != ResourceId.fromCode(33300)) {
                mCallbackHandler.post(new Runnable() {
                    public void run() {
                        Bundle resourceBundle = new Bundle();
                        resourceBundle.putInt("Message", detail);

                        // エラーダイアローグを表示。
                        IncomingCallActivity.this.removeDialog(DIALOG_ID_ERROR);
                        IncomingCallActivity.this.showDialog(DIALOG_ID_ERROR, resourceBundle);
                    }
                });
            } else {
                this.finish();
            }
        }
    }

    /**
     * 通信中ダイアログを作成する
     */
    private Dialog setDialogProgress(Bundle Args) {
        Log.d("IncomingCallActivity progress dialog start");

        // It cannot be cancelled by the user; it stays until the ERROR path removes it or the
        // activity finishes.
        final Dialog progressDialog = new Dialog(this, R.style.Theme_CustomProgressDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customTitleView = inflater.inflate(R.layout.custom_progress_dialog, null);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(customTitleView);
        return progressDialog;
    }

    /**
     * Runs on the main thread from the answer button or the auto-answer timer. It stops the dial
     * tone and vibration before accepting mCall, then shows the progress dialog until a call-state
     * callback arrives.
     */
    private void incall_response() {
        MediaPlayer dp;

        dp = HdvcmService.instance().getDialTone();
        if (dp != null) {
            Utility.stopSound(this.getApplicationContext(), dp);
            HdvcmService.instance().clearDialTone();
        }

        HdvcmService.instance().stopVibrator();

        HdvcmManager.getInstance().acceptCall(mCall);

        // プログレスダイアログ表示
        this.showDialog(DIALOG_ID_PROGRESS);

    }
}
