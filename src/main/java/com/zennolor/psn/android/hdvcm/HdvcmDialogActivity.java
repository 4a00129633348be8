/*
 * Shows a single OK alert whose text is the string resource id in the DIALOG_KEY_MESSAGE extra.
 * onCreate reads the extras. onResume checks the service and the info-update gate, then sets the
 * static showing flag and requests the managed dialog, which onCreateDialog builds. OK and cancel
 * both clear the flag and finish; in the native critical state they first return to HdvcmActivity,
 * set its process kill request and run Utility.doBeforeFinish. Open and close animations are
 * suppressed.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * This class displays Dialog Activity.
 * 
 */

public class HdvcmDialogActivity extends Activity {

    /**
     * Holds the intent that started this activity; its extras are read once in onCreate.
     */
    private Intent mPreIntent = null;

    /**
     * Message Dialog
     */
    private static final int DIALOG_ID_MESSAGE = 1;

    /**
     * Showing Message Dialog flag
     */
    private static boolean showingMessageDialogFlg = false;

    private AlertDialog.Builder mDialogbuilder = null;
    private AlertDialog mAlertDialog = null;

    /**
     * A string resource id for the dialog text, or 0 when the extra is missing.
     */
    private int mDialogDetail = 0;
    /**
     * When true, closing the dialog in either way also returns to HdvcmActivity and starts
     * shutdown steps.
     */
    private boolean mNativeCriticalState = false;

    /**
     * True if dialog is displayed.
     * 
     * @return True if dialog is displayed.
     */
    public static boolean isShowingMessageDialog() {
        // Set true in onResume just before the dialog is shown. Set false in the OK and cancel
        // handlers.
        return showingMessageDialogFlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both resources turns off the open animation. finish does the same for closing.
        overridePendingTransition(0, 0);
        Log.i("HdvcmGUI : HdvcmDialogActivity onCreate()");

        mPreIntent = getIntent();
        mDialogDetail = mPreIntent.getIntExtra("DIALOG_KEY_MESSAGE", 0);
        mNativeCriticalState = mPreIntent.getBooleanExtra("DIALOG_NATIVE_CRITICAL_STATE", false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);        
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("HdvcmGUI : HdvcmDialogActivity onResume()");

        try {
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : HdvcmDialogActivity onResume() No service running  ");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : HdvcmDialogActivity onResume() No service running Exception!!!  ");
            finish();
            return;
        }
        // The info update dialog shows only while HdvcmActivity allows it. Otherwise a retry is
        // flagged and the activity finishes without showing the dialog.
        if (mDialogDetail == R.string.msg_tsunagarunet_infomation_update) {
            if (HdvcmActivity.tsunagaruInfoDialogDisplayFlag) {
                HdvcmActivity.retryTsunagaruInfoDialogDisplayFlag = false;
            } else {
                HdvcmActivity.retryTsunagaruInfoDialogDisplayFlag = true;
                finish();
                return;
            }
        }

        // The flag is set before showDialog, so other code sees it while the dialog is up.
        showingMessageDialogFlg = true;
        // The managed dialog API builds the dialog through onCreateDialog the first time. It shows
        // the same dialog on a later resume.
        showDialog(DIALOG_ID_MESSAGE, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("HdvcmGUI : HdvcmDialogActivity onDestroy()");
    }

    /**
     * Creates these dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Only DIALOG_ID_MESSAGE is built here; other ids fall back to the Activity default.
        switch (id) {
        case DIALOG_ID_MESSAGE:
            return setDialogMessage();
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void finish() {
        // The transition override follows super.finish, so it applies to the closing animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * This is the dialogue that is used commonly
     * 
     * @return Dialog
     */
    private Dialog setDialogMessage() {
        mDialogbuilder = new AlertDialog.Builder(this);
        // mDialogDetail is passed as a resource id, not literal text.
        mDialogbuilder.setMessage(mDialogDetail);

        mDialogbuilder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showingMessageDialogFlg = false;
                // In the critical state, HdvcmActivity is brought to the front with the stack
                // above it cleared. Its process kill request is set and Utility.doBeforeFinish
                // runs before this activity closes.
                if (mNativeCriticalState) {
                    Intent intent = new Intent().setClass(getApplicationContext(), HdvcmActivity.class);
                    // Clear HdvcmActivity in activity stack
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    HdvcmActivity.instance().mProcessKillRequest = true;
                    Utility.doBeforeFinish(getApplicationContext());
                }
                finish();
            }

        });
        
        // Cancelling, for example with the back key, runs the same steps as OK, so both ways end
        // in the same state.
        mDialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showingMessageDialogFlg = false;
                if (mNativeCriticalState) {
                    Intent intent = new Intent().setClass(getApplicationContext(), HdvcmActivity.class);
                    // Clear HdvcmActivity in activity stack
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    HdvcmActivity.instance().mProcessKillRequest = true;
                    Utility.doBeforeFinish(getApplicationContext());
                }
                finish();
            }
        });
        

        return mDialogbuilder.create();
    }

}
