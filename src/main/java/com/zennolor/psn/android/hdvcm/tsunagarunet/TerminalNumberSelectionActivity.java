/*
 * Lets the user pick one of three terminal identification numbers fetched from the config server,
 * then passes the choice on to CheckRegistrationActivity. setTerminalNumber shows a progress
 * dialog and starts a TerminalNumberSelectionThread. That thread's callback,
 * onSelectTerminalNumberEnd, runs on the worker thread, stores the results in fields and posts the
 * UI update to the main-thread Handler. Each re-fetch adds the three shown numbers to an exclusion
 * list and uses up one of five re-fetches. Unless Next was used, onDestroy shuts down the config
 * server session. Errors show a dialog that closes the screen unless the code allows a retry.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

import java.util.ArrayList;

public class TerminalNumberSelectionActivity extends Activity implements
    TerminalNumberSelectionCfgSrv {
    /**
     * Bundle keys that carry the error message resource id and the retry flag from
     * onSelectTerminalNumberEnd to setDialogOk.
     */
    private static final String ITEM_RESOURCEID = "resourceid";
    private static final String ITEM_RETRYFLAG = "retryflag";
    /**
     * Managed-dialog ids handled by onCreateDialog; any other id is logged and passed to the
     * superclass.
     */
    private static final int DIALOG_ID_PROGRESS = 1;
    private static final int DIALOG_ID_OK = 2;
    private TerminalNumberSelectionThread mTerminalNumberSelectionThread;
    private ProgressDialog mTerminalNumberSelectionProgressDialog;
    private Intent mPreIntent;
    private int mResultError;
    private int mServerError;
    private int mNetworkResourceId;
    private int mServerResourceId;
    private boolean mNetworkRetryFlag;
    private boolean mServerRetryFlag;
    /**
     * Retry flag of the error dialog last built. Its listeners read this field when tapped, so the
     * activity finishes only when it is false.
     */
    private boolean mRetryFlag;
    private String mTerminalNumber1;
    private String mTerminalNumber2;
    private String mTerminalNumber3;
    /**
     * Number behind the checked radio button. It stays null until a button is chosen, and
     * onClickNextButton does nothing while it is null.
     */
    private String mNowSelectNumber;
    private String mActivationKeyNo;
    private String mRegistrationId;
    private TextView mDisplayText;
    private TextView mTerminalNumberTop;
    private TextView mTerminalNumberMiddle;
    private TextView mTerminalNumberBottom;
    private RadioButton mTerminalNumberTopRadioButton;
    private RadioButton mTerminalNumberMiddleRadioButton;
    private RadioButton mTerminalNumberBottomRadioButton;
    private TextView mRemainSelectNumberText;
    private Button mReGetButton;
    /**
     * Created with the activity on the main thread, so runnables posted from the worker thread's
     * callback run on the UI thread.
     */
    private Handler mTerminalNumberSelectionHandler = new Handler();
    /**
     * Re-fetches left. It starts at 5 and drops by one per Reget tap; at 0 the Reget button stays
     * hidden.
     */
    private int mRemainNumOfNumber = 5;
    /**
     * Every number shown before a Reget tap, kept for the whole activity so the server is asked to
     * exclude all of them; each new thread gets this list.
     */
    private ArrayList<String> mUnUsedNumber = new ArrayList<String>();
    private int mServiceType = 0;
    /**
     * Stays true unless Next was used; while it is true, onDestroy shuts down the config server
     * session.
     */
    private boolean mSessionReleaseFlag = true;
    boolean mPayingFlag = false;
    /**
     * Cleared in onDestroy so a result that arrives after destruction no longer touches dialogs or
     * views.
     */
    private boolean mRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.selectterminalnumber);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.BLACK);
        mPreIntent = getIntent();
     // findViewById
        mDisplayText = (TextView) this.findViewById(R.id.chooseTerminalNumberTextView);
        mTerminalNumberTop = (TextView) this.findViewById(R.id.terminalNumberTextView1);
        mTerminalNumberMiddle = (TextView) this.findViewById(R.id.terminalNumberTextView2);
        mTerminalNumberBottom = (TextView) this.findViewById(R.id.terminalNumberTextView3);
        mTerminalNumberTopRadioButton = (RadioButton) this.findViewById(R.id.terminalNumberRadioButton1);
        mTerminalNumberMiddleRadioButton = (RadioButton) this.findViewById(R.id.terminalNumberRadioButton2);
        mTerminalNumberBottomRadioButton = (RadioButton) this.findViewById(R.id.terminalNumberRadioButton3);
        mTerminalNumberTopRadioButton.setOnClickListener(onTerminalNumberTopRadioButton);
        mTerminalNumberMiddleRadioButton.setOnClickListener(onTerminalNumberMiddleRadioButton);
        mTerminalNumberBottomRadioButton.setOnClickListener(onTerminalNumberBottomRadioButton);
        mRemainSelectNumberText = (TextView) this.findViewById(R.id.selectTerminalNumberTextView);
        mReGetButton = (Button) this.findViewById(R.id.RegetButton);
        // 番号取得完了まで非表示
        mDisplayText.setVisibility(View.INVISIBLE);
        mTerminalNumberTop.setVisibility(View.INVISIBLE);
        mTerminalNumberMiddle.setVisibility(View.INVISIBLE);
        mTerminalNumberBottom.setVisibility(View.INVISIBLE);
        mTerminalNumberTopRadioButton.setVisibility(View.INVISIBLE);
        mTerminalNumberMiddleRadioButton.setVisibility(View.INVISIBLE);
        mTerminalNumberBottomRadioButton.setVisibility(View.INVISIBLE);
        mRemainSelectNumberText.setVisibility(View.INVISIBLE);
        mReGetButton.setVisibility(View.INVISIBLE);
        // 画面回転固定
        this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
        // Starts the first fetch; the screen stays hidden behind the progress dialog until the
        // callback posts its result.
        setTerminalNumber();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * Shows the progress dialog and starts a fresh worker thread with the current exclusion list.
     * The thread copies the list into its own set in its constructor, so numbers added later do
     * not change a request already running.
     */
    private void setTerminalNumber() {
        // A leftover progress dialog is dismissed before it is shown again, since the managed
        // dialog is reused across re-fetches.
        if (mTerminalNumberSelectionProgressDialog != null) {
            if (mTerminalNumberSelectionProgressDialog.isShowing()) {
                dismissDialog(DIALOG_ID_PROGRESS);
            }
        }
        showDialog(DIALOG_ID_PROGRESS);
        mTerminalNumberSelectionThread =
            new TerminalNumberSelectionThread(this, mUnUsedNumber);
        // The callback must be set before start(); run does nothing without it.
        mTerminalNumberSelectionThread.setCallBack(this);
        mTerminalNumberSelectionThread.start();
    }

    /**
     * Called on the worker thread. Error codes and numbers are copied into fields here, and all
     * dialog and view work is posted to the main-thread Handler.
     */
    @Override
    public void onSelectTerminalNumberEnd(ResultGetTerminalNumber result) {
        mResultError = result.result;
        // Only the first server error is used; an empty list counts as no error (0).
        if (result.serverError.size() == 0) {
            mServerError = 0;
        } else {
            mServerError = result.serverError.get(0);
        }
        if (mResultError == 0 && mServerError == 0) {
            // A success must carry exactly three numbers. Any other count becomes the fixed server
            // error 1021, so the error dialog appears instead of the list.
            if (result.numberList.size() == 3) {
                mTerminalNumber1 = result.numberList.get(0);
                mTerminalNumber2 = result.numberList.get(1);
                mTerminalNumber3 = result.numberList.get(2);
            } else {
                mServerError = 1021;
            }
        }
        // Both conversions run on every result, even a successful one, so the dialog fields always
        // match the latest codes.
        ResultNetworkErrorCode resultNetworkErrorCode =
            NetworkErrorCode.convertToResouceId(mResultError, 4);
        mNetworkResourceId = resultNetworkErrorCode.resourceId;
        mNetworkRetryFlag = resultNetworkErrorCode.retryFlag;
        ResultServerErrorCode resultServerErrorCode =
            ServerErrorCode.convertToResouceId(mServerError, 3);
        mServerResourceId = resultServerErrorCode.resourceId;
        mServerRetryFlag = resultServerErrorCode.retryFlag;
        mTerminalNumberSelectionHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips all UI work if onDestroy has already run.
                if (mRunning) {
                    dismissDialog(DIALOG_ID_PROGRESS);
                    // A network error wins over a server error, so only one dialog is shown.
                    // DIALOG_ID_OK is removed first so that onCreateDialog builds it again with
                    // this bundle; otherwise the managed dialog would be reused with its old
                    // message.
                    if (mResultError != 0) {
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                        return;
                    }
                    if (mServerError != 0) {
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    } else {
                        mTerminalNumberTop.setText(displayTerminalNumber(mTerminalNumber1));
                        mTerminalNumberMiddle.setText(displayTerminalNumber(mTerminalNumber2));
                        mTerminalNumberBottom.setText(displayTerminalNumber(mTerminalNumber3));
                        // The radio choice survives a re-fetch, so the selection is re-pointed to
                        // the new number in the same position; with no button checked it stays
                        // null.
                        if (mTerminalNumberTopRadioButton.isChecked()) {
                            mNowSelectNumber = mTerminalNumber1;
                        } else if (mTerminalNumberMiddleRadioButton.isChecked()) {
                            mNowSelectNumber = mTerminalNumber2;
                        } else if (mTerminalNumberBottomRadioButton.isChecked()) {
                            mNowSelectNumber = mTerminalNumber3;
                        }
                        mDisplayText.setVisibility(View.VISIBLE);
                        mTerminalNumberTop.setVisibility(View.VISIBLE);
                        mTerminalNumberMiddle.setVisibility(View.VISIBLE);
                        mTerminalNumberBottom.setVisibility(View.VISIBLE);
                        mTerminalNumberTopRadioButton.setVisibility(View.VISIBLE);
                        mTerminalNumberMiddleRadioButton.setVisibility(View.VISIBLE);
                        mTerminalNumberBottomRadioButton.setVisibility(View.VISIBLE);
                        mRemainSelectNumberText.setVisibility(View.VISIBLE);
                        mReGetButton.setVisibility(View.VISIBLE);
                        Utility.setLocalLocale(getApplicationContext());
                        // Picks the hint by re-fetches left. Starting at 5, the fourth Reget tap
                        // leaves 1 and shows the singular text. The fifth tap leaves 0, which
                        // clears the text and hides Reget. Values 2 to 5 get the formatted plural
                        // text.
                        switch (mRemainNumOfNumber) {
                        case 0:
                            {
                                mRemainSelectNumberText.setText("");
                                // 再取得の残り回数がない場合は再取得禁止
                                mReGetButton.setVisibility(View.INVISIBLE);
                                break;
                            }
                        case 1:
                            {
                                mRemainSelectNumberText.setText(R.string.msg_please_select_terminal_id_number);
                                break;
                            }
                        default:
                            {
                                mRemainSelectNumberText.setText(getString(R.string.msg_please_select_terminal_id_numbers,
                                        mRemainNumOfNumber));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts a hyphen after the third character, so "1234567" becomes "123-4567". The number
     * needs at least three characters, or insert throws StringIndexOutOfBoundsException.
     */
    private String displayTerminalNumber(String terminalNumber) {
        StringBuilder buffer;
        buffer = new StringBuilder();
        buffer.append(terminalNumber);
        buffer.insert(3, "-");
        return buffer.toString();
    }

    /**
     * Marks the three shown numbers as excluded, uses up one re-fetch and starts a new fetch;
     * mUnUsedNumber grows by three per tap and is never cleared.
     */
    public void onClickRegetButton(View view) {
        mUnUsedNumber.add(mTerminalNumber1);
        mUnUsedNumber.add(mTerminalNumber2);
        mUnUsedNumber.add(mTerminalNumber3);
        mRemainNumOfNumber--;
        setTerminalNumber();
    }

    /**
     * Forwards the activation key, registration id, service type and paying flag from the
     * launching intent, together with the chosen number. mSessionReleaseFlag is cleared before
     * finish() so that onDestroy leaves the config server session open for the next screen.
     */
    public void onClickNextButton(View view) {
        if (mNowSelectNumber == null) {
            return;
        }
        Intent intent =
            new Intent(this, CheckRegistrationActivity.class);
        mActivationKeyNo = mPreIntent.getStringExtra("ACTIVATIONKEYNO");
        mRegistrationId = mPreIntent.getStringExtra("REGISTRATIONID");
        mServiceType = mPreIntent.getIntExtra("SERVICETYPE", 0);
        mPayingFlag = mPreIntent.getBooleanExtra("PAYINGFLAG", false);
        intent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
        intent.putExtra("REGISTRATIONID", mRegistrationId);
        intent.putExtra("SERVICETYPE", mServiceType);
        intent.putExtra("TERMINALNUMBER", mNowSelectNumber);
        intent.putExtra("PAYINGFLAG", mPayingFlag);
        mSessionReleaseFlag = false;
        startActivity(intent);
        finish();
    }

    /**
     * Finishing here leaves mSessionReleaseFlag true, so onDestroy shuts down the session.
     */
    public void onClickCancelButton(View view) {
        finish();
    }

    /**
     * Each listener checks its own button, unchecks the other two and records that slot's current
     * number, so the three separate buttons act as one group.
     */
    View.OnClickListener onTerminalNumberTopRadioButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTerminalNumberTopRadioButton.setChecked(true);
            mTerminalNumberMiddleRadioButton.setChecked(false);
            mTerminalNumberBottomRadioButton.setChecked(false);
            mNowSelectNumber = mTerminalNumber1;
        }
    };
    View.OnClickListener onTerminalNumberMiddleRadioButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTerminalNumberTopRadioButton.setChecked(false);
            mTerminalNumberMiddleRadioButton.setChecked(true);
            mTerminalNumberBottomRadioButton.setChecked(false);
            mNowSelectNumber = mTerminalNumber2;
        }
    };
    View.OnClickListener onTerminalNumberBottomRadioButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTerminalNumberTopRadioButton.setChecked(false);
            mTerminalNumberMiddleRadioButton.setChecked(false);
            mTerminalNumberBottomRadioButton.setChecked(true);
            mNowSelectNumber = mTerminalNumber3;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Utility.setLocalLocale(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the session shutdown so that runnables still queued on the Handler skip their
        // UI work.
        mRunning = false;
        if (mSessionReleaseFlag) {
            // The shutdown runs on its own thread, off the main thread; the application object is
            // the same ConfigServerManager the worker thread uses.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 外部サーバセッションをログアウトする
                    ConfigServerManager configServerManager =
                        (ConfigServerManager) getApplicationContext();
                    if (configServerManager.configServer != null) {
                        configServerManager.configServer.shutdown();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is swallowed; other keys and all key-up events go to the
        // default handling. The screen's own exits are Cancel, Next and the error dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                /** 端末のBackキー押下は不可 */
                return true;
            default:
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Utility.setLocalLocale(getApplicationContext());
        switch (id) {
        case DIALOG_ID_PROGRESS: {
            return setDialogProgress(args);
        }
        case DIALOG_ID_OK: {
            return setDialogOk(args);
        }
        default: {
            Log.e("TerminalNumberSelectionActivity#onCreateDialog() Invalid id Error");
            return super.onCreateDialog(id);
        }
        }
    }

    /**
     * The spinner cannot be dismissed by Back or by touching outside, so it stays until the posted
     * result dismisses it.
     */
    private Dialog setDialogProgress(Bundle bundle) {
        mTerminalNumberSelectionProgressDialog = new ProgressDialog(this);
        mTerminalNumberSelectionProgressDialog.setMessage(getString(R.string.msg_connecting));
        mTerminalNumberSelectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTerminalNumberSelectionProgressDialog.setCanceledOnTouchOutside(false);
        mTerminalNumberSelectionProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    /** 端末のBackキー押下は不可 */
                    return true;
                }
                return false;
            }
        });
        return mTerminalNumberSelectionProgressDialog;
    }

    /**
     * Needs a bundle holding ITEM_RESOURCEID and ITEM_RETRYFLAG, as set in
     * onSelectTerminalNumberEnd. OK and cancel behave alike: with retry allowed the dialog just
     * closes and the user stays on the screen; otherwise the activity finishes.
     */
    private Dialog setDialogOk(Bundle bundle) {
        int resourceId = bundle.getInt(ITEM_RESOURCEID);
        mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resourceId);
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!mRetryFlag) {
                    finish();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mRetryFlag) {
                    finish();
                }
            }
        });
        return builder.create();
    }
}
