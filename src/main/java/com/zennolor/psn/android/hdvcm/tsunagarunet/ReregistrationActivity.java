/*
 * Shows the activation key and registration ID passed in by the previous screen, takes a
 * 7-character terminal number, and moves on to CheckRegistrationActivity. Input of the wrong
 * length opens an OK dialog built through onCreateDialog instead. mSessionReleaseFlag links the
 * screens: leaving through Next clears it so the config server session stays open, while exits
 * such as Cancel shut the session down on a background thread in onDestroy. The Back key is
 * swallowed, leaving the on-screen buttons to close the screen.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

public class ReregistrationActivity extends Activity {
    private static final String ITEM_RESOURCEID = "resourceid"; //$NON-NLS-1$

    private static final String ITEM_RETRYFLAG = "retryflag"; //$NON-NLS-1$

    /**
     * Exact length a terminal number must have; shorter and longer input are both rejected.
     */
    private static final int CONNECTION_NO_LENGTH_MAX = 7;

    private static final int DIALOG_ID_OK = 1;

    private TextView mCheckRegistrationId;

    private TextView mCheckActivationKeyNo;

    private TextView mCheckTerminalNumber;

    private String mActivationKeyNo;

    private String mRegistrationId;

    private String mTerminalNumber;

    private int mServiceType;

    /**
     * Stays true until the user proceeds with Next; onDestroy reads it to decide whether to shut
     * down the config server session.
     */
    private boolean mSessionReleaseFlag = true;

    /**
     * Taken from the dialog arguments; when true, dismissing the OK dialog keeps the activity open
     * so the user can correct the input.
     */
    private boolean mRetryFlag = false;

    private Intent mPreIntent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.setLocalLocale(getApplicationContext());

        setContentView(R.layout.reregistration);

        // Customize StatusBar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.BLACK);

        // Set Service Registration Parameters
        mPreIntent = getIntent();
        mActivationKeyNo = mPreIntent.getStringExtra("ACTIVATIONKEYNO");
        mCheckActivationKeyNo = (TextView) findViewById(R.id.activationKeyNo);
        StringBuilder actBuilder = new StringBuilder();
        actBuilder.append(mActivationKeyNo);
        // Dashes go in from the rightmost position first so earlier offsets don't shift: a
        // 16-character key ABCDEFGHIJKLMNOP becomes ABCD-EFGH-IJKL-MNOP. The key needs at least 12
        // characters or insert(12) throws.
        actBuilder.insert(12, '-');
        actBuilder.insert(8, '-');
        actBuilder.insert(4, '-');

        mCheckActivationKeyNo.setText(actBuilder.toString());

        mRegistrationId = mPreIntent.getStringExtra("REGISTRATIONID");
        mCheckRegistrationId = (TextView) findViewById(R.id.registrationId);
        mCheckRegistrationId.setText(mRegistrationId);

        // 再登録時は端末番号も表示
        if (mPreIntent.getBooleanExtra("RETRY_REREGIST", false) == true) {
            // Prefills the entry field, so the user can press Next without retyping the number.
            mTerminalNumber = mPreIntent.getStringExtra("TERMINALNUMBER");
            mCheckRegistrationId = (TextView) findViewById(R.id.terminalNumberEditText);
            mCheckRegistrationId.setText(mTerminalNumber);
        }

        // Set SoftInputMode
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // フィーチャーフォン、iPhoneサイズ端末以外の端末で画面向きを固定する
        this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(this.getApplicationContext()));
    }

    public void onClickNextButton(final View v) {
        Bundle args;

        TextView checkTerminalNumber = (TextView) findViewById(R.id.terminalNumberEditText);
        mTerminalNumber = checkTerminalNumber.getText().toString();
        mCheckTerminalNumber = (TextView) findViewById(R.id.terminalNumberEditText);
        // For example, 7 characters proceed while 6 or 8 show the error dialog; the characters
        // themselves are not checked.
        if (mCheckTerminalNumber.getText().toString().length() != CONNECTION_NO_LENGTH_MAX) {
            int resourceId = ApplicationErrorCode.ResourceId
                    .fromCode(366320);
            // Removing the cached dialog first makes onCreateDialog run again, so the new
            // arguments are used instead of a previously built dialog.
            removeDialog(DIALOG_ID_OK);
            args = new Bundle();
            args.putInt(ITEM_RESOURCEID, resourceId);
            // Retry true keeps the activity open after the dialog, letting the user fix the
            // number.
            args.putBoolean(ITEM_RETRYFLAG, true);
            showDialog(DIALOG_ID_OK, args);
        } else {
            Intent intent = new Intent(this, CheckRegistrationActivity.class);
            // SERVICETYPE falls back to 0 when the extra is absent and is forwarded unchanged.
            mServiceType = mPreIntent.getIntExtra("SERVICETYPE", 0);
            intent.putExtra("TERMINALNUMBER", mTerminalNumber);
            intent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
            intent.putExtra("REGISTRATIONID", mRegistrationId);
            intent.putExtra("SERVICETYPE", mServiceType);

            // セッション切断を行わない場合のフラグを設定
            mSessionReleaseFlag = false;

            startActivity(intent);
            // Finishing here leads to onDestroy, which now skips the session shutdown because the
            // flag was cleared above.
            this.finish();
        }
    }

    public void onClickCancelButton(final View v) {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.setLocalLocale(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // セッション切断処理を行う場合のみ
        if (mSessionReleaseFlag == true) {
            // Shutdown runs on a new thread so onDestroy returns without waiting for it; a null
            // configServer is skipped.
            new Thread(new Runnable() {
                public void run() {
                    ConfigServerManager csManager = (ConfigServerManager) getApplicationContext();

                    if (csManager.configServer != null) {
                        csManager.configServer.shutdown();
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Returning true for the Back key-down event swallows Back; every other event goes to the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Do Nothing
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Utility.setLocalLocale(getApplicationContext());

        Dialog dialog = null;

        switch (id) {
        case DIALOG_ID_OK:
            dialog = setDialogOk(args);
            break;

        // Unknown ids are logged and passed to the base class, which returns null for ids it does
        // not know.
        default:
            Log.e("ReregistrationActivity#onCreateDialog() Invalid id Error"); //$NON-NLS-1$
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    private Dialog setDialogOk(final Bundle args) {
        int resourceId = args.getInt(ITEM_RESOURCEID);
        // Kept in a field because the button and cancel listeners below read it when the dialog is
        // dismissed, not when it is built.
        mRetryFlag = args.getBoolean(ITEM_RETRYFLAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resourceId);

        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // With retry false, both OK and cancelling the dialog close the activity; with
                // true they only dismiss it.
                if (mRetryFlag == false) {
                    finish();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                if (mRetryFlag == false) {
                    finish();
                }
            }
        });
        return builder.create();
    }
}
