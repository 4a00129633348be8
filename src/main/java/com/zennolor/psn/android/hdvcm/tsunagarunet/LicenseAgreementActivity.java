/*
 * Shows the free or paid license agreement text for the current locale and, once the user agrees,
 * either forwards to the next registration screen or runs registration and configuration download
 * itself. Pressing Next reads the credentials passed in the starting intent: service types 1 to 3
 * hand them to another activity, and type 4 starts a registration thread. That thread's result
 * either raises an error dialog or is followed by a configuration thread, whose callback stores
 * what it gets in the preference manager and then opens the completion screen whatever the result
 * code. Worker results are posted to handlers, so dialogs and navigation run on the activity's
 * thread, and each posted step checks mRunning first. onDestroy shuts the config server down
 * unless mSessionReleaseFlag was cleared by a forward navigation.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

import java.util.Locale;

/**
 * Receives callbacks from both worker threads through the implemented interfaces; only the
 * registration and configuration callbacks do work here.
 */
public class LicenseAgreementActivity extends Activity implements ApplicationErrorCode, ConfigInformationCfgSrv, CheckRegistrationCfgSrv {

    /**
     * Credentials copied from the starting intent when Next is pressed; they are not set in
     * onCreate.
     */
    private String mActivationKeyNo;
    private String mRegistrationId;
    /**
     * Set only for service type 4, just before register(), and sent with both the registration and
     * the configuration request.
     */
    private String mRegistrationKey;
    private String mTerminalNumber;
    /**
     * Server language code computed in getConfigInformation and sent with the configuration
     * request.
     */
    private String mLanguage;
    /**
     * Read from the SERVICETYPE extra, defaulting to 0; values 1 to 4 select the Next-button path,
     * and any other value gives the error dialog.
     */
    private int mServiceType;

    /** ProgressDialog. */
    private static final int DIALOG_ID_PROGRESS = 1;
    /**
     * Error dialog with one button; its message resource and retry flag arrive in the args bundle.
     */
    private static final int DIALOG_ID_OK = 2;
    /**
     * Yes/No confirmation used by the cancel button; its message text arrives under ITEM_STRING.
     */
    private static final int DIALOG_ID_OK_CANCEL = 3;

    /**
     * Bundle keys shared by the code that shows dialogs and the builders that read them back.
     */
    private static final String ITEM_RESOURCEID = "resourceid";
    private static final String ITEM_STRING = "string";
    private static final String ITEM_RETRYFLAG = "retryflag";
    private ProgressDialog mCheckRegistrationProgressDialog;
    private ConfigInformationThread mGetConfigInformationThread;
    /**
     * Created when the activity is instantiated, so it posts to that thread's looper; the worker
     * callbacks use it to reach the UI thread.
     */
    private Handler mGetConfigInformationHandler = new Handler();
    private RegistrationServiceThread mRegistrationServiceThread;
    private Handler mRegistrationServiceHandler = new Handler();
    /**
     * Stays true unless a forward navigation clears it; onDestroy then releases the session only
     * when the user leaves some other way, such as cancel or an error dialog.
     */
    private boolean mSessionReleaseFlag = true;

    /**
     * Copied from the dialog args when the OK dialog is built; the OK and cancel listeners read it
     * to decide whether to finish.
     */
    private boolean mRetryFlag;
    /**
     * Written by the worker callbacks before they post, and read inside the posted runnables.
     */
    private int mResultError;
    private ResultGetConfigInformation mResultGetConfigInformation;
    /**
     * Error message resource and retry flag taken from the registration result, carried into the
     * OK dialog.
     */
    private int mNetworkResourceId;
    private boolean mNetworkRetryFlag;
    TextView licenseFreeTextView;
    private Intent mPreIntent;
    private ProgressDialog mAgreeLicenseProgressDialog;

    /**
     * Read from the PAYINGFLAG extra on Next, and stored as the paid-license setting once
     * configuration arrives.
     */
    boolean mPayingFlag = false;
    /**
     * Cleared in onDestroy so runnables posted after the activity is gone skip dialogs and
     * navigation.
     */
    private boolean mRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app locale is reapplied here, on configuration change, on resume and before each
        // dialog is built, so resource strings follow the app setting rather than the system one.
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.agreelicense);

        licenseFreeTextView = (TextView) findViewById(R.id.licenseTextView);
        Window window = getWindow();

        // The system-bar flag has to be set for the navigation bar colour below to be drawn by the
        // window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.BLACK);

        mPreIntent = getIntent();
        mServiceType = mPreIntent.getIntExtra("SERVICETYPE", 0x00);

        // The LICENSE extra picks the free text when true and the paid text when false or absent.
        changeLicenseText(mPreIntent.getBooleanExtra("LICENSE", false));

        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * Shows the progress spinner and starts the registration thread; the result arrives in
     * onRegistServiceEnd.
     */
    private void register() {

        // Any progress dialog still showing is dismissed first so the managed dialog can be shown
        // again cleanly.
        if (null != mCheckRegistrationProgressDialog && mCheckRegistrationProgressDialog.isShowing() == true) {
            dismissDialog(DIALOG_ID_PROGRESS);
        }
        showDialog(DIALOG_ID_PROGRESS);
        mRegistrationServiceThread = new RegistrationServiceThread(this, mRegistrationKey);
        mRegistrationServiceThread.setCallBack(this);
        mRegistrationServiceThread.start();
    }

    /**
     * Maps the registration result to an error resource and retry flag before posting, then on the
     * UI thread either shows the error dialog (non-zero result) or goes on to fetch configuration
     * (zero). The progress dialog is dismissed before either branch, which lets
     * getConfigInformation show it again.
     */
    public void onRegistServiceEnd(final ResultRegistService resultRegistService) {

        mResultError = resultRegistService.result;
        ResultNetworkErrorCode networkErrorCodeRes = new ResultNetworkErrorCode();
        // The error-code conversion is passed the fixed argument 9; the mapped resource and flag
        // are stored in fields for the posted runnable.
        networkErrorCodeRes = NetworkErrorCode.convertToResouceId(mResultError, 9);
        mNetworkResourceId = networkErrorCodeRes.resourceId;
        mNetworkRetryFlag = networkErrorCodeRes.retryFlag;

        mRegistrationServiceHandler.post(new Runnable() {
            @Override
            public void run() {

                if (true == mRunning) {
                    dismissDialog(DIALOG_ID_PROGRESS);
                    if (mResultError != 0x00) {
                        // The dialog is removed before being shown so onCreateDialog runs again
                        // with the new args; a managed dialog that already exists would otherwise
                        // keep its earlier message.
                        removeDialog(DIALOG_ID_OK);
                        Bundle args = new Bundle();
                        args.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        args.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, args);
                        return;
                    }
                    getConfigInformation();
                }
            }
        });
    }

    /**
     * Works out the server language code, then shows the spinner and starts the configuration
     * thread, whose result comes back in onGetCfgInfoEnd. A US or GB country selects the American
     * or British English resource string, and any other country sends the bare language code. For
     * example fr_FR sends "fr" through changetoServerLocale, and if that yields null the American
     * English value is converted instead.
     */
    private void getConfigInformation() {
        Locale locale = Locale.getDefault();
        String language;
        LanguageId languageidClass = new LanguageId(this);
        if (locale.getCountry().equals("US")) {
            language = getApplicationContext().getString(R.string.val_language_english_american).toString();
            mLanguage = languageidClass.changetoServerLocale(language);
        } else if (locale.getCountry().equals("GB")) {
            language = getApplicationContext().getString(R.string.val_language_english_british).toString();
            mLanguage = languageidClass.changetoServerLocale(language);
        } else {
            language = locale.getLanguage().toString();
            mLanguage = languageidClass.changetoServerLocale(language);
        }

        // Fallback for languages the converter does not recognise, so a null code is never sent.
        if (mLanguage == null) {
            language = getApplicationContext().getString(R.string.val_language_english_american).toString();
            mLanguage = languageidClass.changetoServerLocale(language);
        }

        if (null != mAgreeLicenseProgressDialog && mAgreeLicenseProgressDialog.isShowing() == true) {
            mAgreeLicenseProgressDialog.cancel();
        }

        showDialog(DIALOG_ID_PROGRESS);
        mGetConfigInformationThread = new ConfigInformationThread(this, mRegistrationKey, mLanguage);
        mGetConfigInformationThread.setCallBack(this);
        mGetConfigInformationThread.start();
    }

    /**
     * Runs before anything is posted, and saves to preferences according to the result code. Zero:
     * copy in the local credentials, unescape the text fields, and save the config only when it
     * passes the check. 0x0007: save a reset config, clear the terminal number and the service's
     * cached config. Any other code: save a reset config along with the local credentials. Every
     * path then moves to the completion screen with the terminal number and serviceExpire.
     */
    public void onGetCfgInfoEnd(ResultGetConfigInformation result) {

        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(this);
        // These defaults are written before the branches, so IP mode is on unless the
        // service-disabled check below turns it off.
        manager.setIpModeAvailability(true);
        manager.setEnabledPaiedLicense(mPayingFlag);

        mResultGetConfigInformation = result;
        mResultError = result.result;

        if (mResultError == 0x00) {
            // Credentials from the intent are put into the received config before it is checked
            // and stored, so the saved config holds them.
            mResultGetConfigInformation.configInformation.activationKeyNo = mActivationKeyNo;
            mResultGetConfigInformation.configInformation.registrationId = mRegistrationId;
            mResultGetConfigInformation.configInformation.registrationKey = mRegistrationKey;

            // The regex "\\\\n" matches a literal backslash followed by n, which becomes a real
            // newline; for example text containing a\nb with a real backslash turns into two lines
            // a and b.
            if (!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.expireMessage)) {
                mResultGetConfigInformation.configInformation.expireMessage
                = mResultGetConfigInformation.configInformation.expireMessage.replaceAll("\\\\n", "\n");
            }
            if (!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.serverInfo)) {
                mResultGetConfigInformation.configInformation.serverInfo
                        = mResultGetConfigInformation.configInformation.serverInfo.replaceAll("\\\\n", "\n");
            }

            // A config that fails the check is not saved at all, but the completion screen is
            // still opened below.
            if (true == new ConfigInformationParam().check(mResultGetConfigInformation)) {
                HdvcmPreferenceManager.getInstance(this);
                HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);

                manager = HdvcmPreferenceManager.getInstance(this);
                manager.setTerminalNumber(mTerminalNumber);
                manager.setDownloadedDateOfConfigInfo(Utility.getDateTime());

                if (false == mResultGetConfigInformation.configInformation.isServiceEnable()) {
                    // Takes characters 2 and 3 of the stored activation key, so the key must be at
                    // least four characters long or substring throws. For example a key beginning
                    // "AB01" yields "01", and IP mode is then turned off.
                    String serviceType = manager.getActivationKeyNo().substring(2, 4).toString();
                    if (true == serviceType.endsWith("01")) {
                        manager.setIpModeAvailability(false);
                    }
                }
            }
        } else if (mResultError == 0x0007) {
            // Here the received config is passed through init before it is stored, instead of
            // being validated.
            new ConfigInformationParam().init(mResultGetConfigInformation);
            HdvcmPreferenceManager.getInstance(this);
            HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);

            HdvcmPreferenceManager hdvcmPreferenceManager = HdvcmPreferenceManager.getInstance(this);
            // The terminal number is stored as an empty string, and HdvcmService's cached config
            // is cleared right after.
            hdvcmPreferenceManager.setTerminalNumber("");

            HdvcmService.instance().clearConfigInfoCash();
        } else {
            // For other error codes the reset config is saved together with the credentials the
            // user brought from the previous screen.
            new ConfigInformationParam().init(mResultGetConfigInformation);
            HdvcmPreferenceManager.getInstance(this);
            HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);

            manager = HdvcmPreferenceManager.getInstance(this);

            manager.setActivationKeyNo(mActivationKeyNo);
            manager.setRegistrationId(mRegistrationId);
            manager.setRegistrationKey(mRegistrationKey);
            manager.setTerminalNumber(mTerminalNumber);
        }

        mGetConfigInformationHandler.post(new Runnable() {
            @Override
            public void run() {

                if (true == mRunning) {
                    dismissDialog(DIALOG_ID_PROGRESS);
                    Intent intent = new Intent(LicenseAgreementActivity.this, CompleteRegistrationActivity.class);

                    intent.putExtra("TERMINALNUMBER", mTerminalNumber);
                    // serviceExpire is taken from the result as it stands, whichever branch ran
                    // above.
                    intent.putExtra("EXPIRATIONDATE", mResultGetConfigInformation.configInformation.serviceExpire);

                    // Cleared before finish() so onDestroy does not release the session the next
                    // screen continues to use.
                    mSessionReleaseFlag = false;
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Credentials are read from the starting intent only now, so the fields stay null until Next
     * is pressed.
     */
    public void onClickNextButton(final View view) {
        mActivationKeyNo = mPreIntent.getStringExtra("ACTIVATIONKEYNO");
        mRegistrationId = mPreIntent.getStringExtra("REGISTRATIONID");

        mTerminalNumber = mPreIntent.getStringExtra("TERMINALNUMBER");
        mPayingFlag = mPreIntent.getBooleanExtra("PAYINGFLAG", false);

        Intent intent = null;

        if (mServiceType == 1) {
            intent = new Intent(LicenseAgreementActivity.this, TerminalNumberSelectionActivity.class);
            intent.putExtra("PAYINGFLAG", mPayingFlag);
        } else if (mServiceType == 2) {
            intent = new Intent(LicenseAgreementActivity.this, CheckRegistrationActivity.class);

            intent.putExtra("TERMINALNUMBER", mTerminalNumber);
            intent.putExtra("PAYINGFLAG", mPayingFlag);
        } else if (mServiceType == 3) {
            intent = new Intent(LicenseAgreementActivity.this, CheckRegistrationActivity.class);

            intent.putExtra("TERMINALNUMBER", mTerminalNumber);
            intent.putExtra("PAYINGFLAG", mPayingFlag);
        } else if (mServiceType == 4) {
            // Type 4 stays on this screen and registers directly; the registration key is read
            // only in this branch.
            mRegistrationKey = mPreIntent.getStringExtra("REGISTRATIONKEY");
            register();
            return;
        } else {
            // Unknown or missing service type: the retry flag is false, so dismissing the dialog
            // finishes the activity.
            int resourceId = ApplicationErrorCode.ResourceId.fromCode(1);
            removeDialog(DIALOG_ID_OK);
            Bundle args = new Bundle();
            args.putInt(ITEM_RESOURCEID, resourceId);
            args.putBoolean(ITEM_RETRYFLAG, false);
            showDialog(DIALOG_ID_OK, args);
            return;
        }

        // Extras shared by every forwarding branch; the intent here is never null because the
        // other branches return early.
        intent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
        intent.putExtra("REGISTRATIONID", mRegistrationId);

        intent.putExtra("SERVICETYPE", mServiceType);

        mSessionReleaseFlag = false;
        startActivity(intent);
        finish();
    }

    /**
     * Only the message differs by service type, extension text for type 2 and registration text
     * otherwise; choosing Yes finishes the activity, and onDestroy then releases the session.
     */
    public void onClickCancelButton(View view) {
        if (mServiceType == 2) {
            removeDialog(DIALOG_ID_OK_CANCEL);
            Bundle args = new Bundle();
            args.putString(ITEM_STRING, getString(R.string.msg_quit_service_extention));
            showDialog(DIALOG_ID_OK_CANCEL, args);
        } else {
            removeDialog(DIALOG_ID_OK_CANCEL);
            Bundle args = new Bundle();
            args.putString(ITEM_STRING, getString(R.string.msg_quit_service_registration));
            showDialog(DIALOG_ID_OK_CANCEL, args);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.setLocalLocale(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the release work so any pending handler runnables see the activity as gone.
        mRunning = false;
        if (true == mSessionReleaseFlag) {
            // Release runs on a new thread; it shuts down the application's config server and
            // re-enables HdvcmManager registration. The application context must be a
            // ConfigServerManager or the cast fails.
            new Thread(new Runnable() {
                public void run() {
                    ConfigServerManager manager = (ConfigServerManager) getApplicationContext();
                    if (manager.configServer != null) {
                        manager.configServer.shutdown();
                    }
                    try {
                        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
                        hdvcmManager.enableRegister(true);
                    } catch (NullPointerException | IllegalStateException ex) {
                        Log.i("LicenseAgreementActivity : DefaultProxyConfig not found");
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are consumed on key-down, so the user leaves only through the Next or
        // cancel buttons or a dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        Utility.setLocalLocale(getApplicationContext());

        // Called by showDialog only when no managed dialog with that id exists yet, which is why
        // callers remove OK dialogs before showing them with fresh args.
        switch (id) {

        case DIALOG_ID_PROGRESS:

            return setDialogProgress(args);

        case DIALOG_ID_OK:

            return setDialogOk(args);

        case DIALOG_ID_OK_CANCEL:

            return setDialogOkCancel(args);

        default:

            Log.e("LicenseAgreementActivity#onCreateDialog() Invalid id Error");
            return super.onCreateDialog(id);
        }
    }

    /**
     * ProgressDialogを設定する
     * 
     * @param args ダイアログ初期化時 パラメータ
     * @return Dialog ダイアログ
     */
    private Dialog setDialogProgress(final Bundle args) {

        // The instance is kept in a field so register() can check whether it is showing; the Back
        // key listener below stops the user from dismissing it while a request runs.
        mCheckRegistrationProgressDialog = new ProgressDialog(this);
        mCheckRegistrationProgressDialog.setMessage(getString(R.string.msg_connecting));
        mCheckRegistrationProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCheckRegistrationProgressDialog.setCanceledOnTouchOutside(false);
        mCheckRegistrationProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return mCheckRegistrationProgressDialog;
    }

    /**
     * ダイアログ(ＯＫボタンのみ表示)を設定する
     * 
     * @param args ダイアログ初期化時 パラメータ
     * @return Dialog ダイアログ
     */
    private Dialog setDialogOk(final Bundle args) {

        // The retry flag is stored in a field shared by both listeners below.
        int resourceId = args.getInt(ITEM_RESOURCEID);
        mRetryFlag = args.getBoolean(ITEM_RETRYFLAG);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(resourceId);

        dialog.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface aDialog, final int aWhichButton) {

                // With retry allowed the dialog only closes and the user stays here to press Next
                // again; without it the activity finishes.
                if (!mRetryFlag) {
                    finish();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface arg0) {

                if (!mRetryFlag) {
                    finish();
                }
            }
        });
        return dialog.create();
    }

    /**
     * ダイアログ(ＯＫ，Ｃａｎｃｅｌボタン表示)を設定する
     * 
     * @param args ダイアログ初期化時 パラメータ
     * @return Dialog ダイアログ
     */
    private Dialog setDialogOkCancel(final Bundle args) {

        // The message is plain text from the args, not a resource id as in the OK dialog.
        String message = args.getString(ITEM_STRING);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);

        dialog.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface aDialog, final int aWhichButton) {

                finish();
            }
        });

        // No and cancel only close the dialog and leave the user on the agreement screen.
        dialog.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface aDialog, final int aWhichButton) {

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {

            }
        });
        return dialog.create();
    }

    /**
     * Callbacks from the implemented interface that this screen leaves empty.
     */
    public void onCheckRegistrationEnd(final ResultRequestNewRegistration res) {}

    public void onReregisterEnd(final ResultReregistService resultReregService) {}

    /**
     * Builds a "language-COUNTRY" tag (e.g. "de-DE") and maps it through TermsOfUseLangID, then
     * picks the free or paid text from the resulting code. A null code falls back on the bare
     * language, where only "zh" gets the Chinese texts and every other language, the listed ones
     * included, gets the English aoa texts.
     */
    private void changeLicenseText(boolean flagFree) {
        Locale locale = Locale.getDefault();
        TermsOfUseLangID languageIdClass = new TermsOfUseLangID(this);
        String language;
        language = languageIdClass.changetoServerLocale(locale.getLanguage().toString() + "-" + locale.getCountry());

        if (language == null) {
            if (locale.getLanguage().toString().equals("de")) {
                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            } else if (locale.getLanguage().toString().equals("fr")) {
                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            } else if (locale.getLanguage().toString().equals("it")) {

                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            } else if (locale.getLanguage().toString().equals("nl")) {

                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            } else if (locale.getLanguage().toString().equals("pt")) {

                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            } else if (locale.getLanguage().toString().equals("zh")) {

                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_chinese);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_chinese);
                }
            } else {
                if (true == flagFree) {
                    licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
                } else {
                    licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
                }
            }

        } else if (language.equals("1")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
            }
        } else if (language.equals("2")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_spanish_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_spanish_eu);
            }
        } else if (language.equals("3")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_english_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_eu);
            }
        } else if (language.equals("4")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_deutsch_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_deutsch_eu);
            }
        } else if (language.equals("5")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_french_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_french_eu);
            }
        } else if (language.equals("6")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_italian_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_italian_eu);
            }
        } else if (language.equals("7")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_dutch_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_dutch_eu);
            }
        } else if (language.equals("8")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_portuguese_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_portuguese_aoa);
            }
        } else if (language.equals("11")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_portuguese_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_eu);
            }
        } else if (language.equals("9")) {
            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_chinese);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_chinese);
            }
        } else if (language.equals("10")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_japanease);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_japanease);
            }
        } else if (language.equals("12")) {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_french_eu);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
            }
        } else {

            if (true == flagFree) {
                licenseFreeTextView.setText(R.string.msg_agree_free_license_english_aoa);
            } else {
                licenseFreeTextView.setText(R.string.msg_agree_paid_license_english_aoa);
            }
        }
    }
}
