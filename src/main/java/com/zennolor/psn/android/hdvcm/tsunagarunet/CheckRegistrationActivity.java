/*
 * Walks the user through confirming a terminal number, activation key and registration id, then
 * runs a chain of background requests. The chain is one of new registration, time extension or
 * reregistration, then service registration, then fetching configuration information. Each worker
 * thread reports back through a callback method here. That callback stores the result in shared
 * fields and posts a Runnable to a Handler, which closes the progress dialog and either shows an
 * OK dialog for the first error or starts the next step. The last step writes preferences and
 * opens CompleteRegistrationActivity. The mRunning and mSessionReleaseFlag fields decide what
 * still happens after the activity is destroyed.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.HdvcmTestActivity;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

import java.util.Locale;

/**
 * The activity is its own callback for all four request kinds, so every worker thread is given
 * this instance through setCallBack.
 */
public class CheckRegistrationActivity extends Activity implements ApplicationErrorCode, CheckRegistrationCfgSrv, ConfigInformationCfgSrv, TimeExtentionCfgSrv {

    /**
     * Taken from the SERVICETYPE extra: 1 runs new registration, 2 time extension, 3
     * reregistration; onCreate and onClickNextButton show a non-retryable error dialog for any
     * other value.
     */
    private int mServiceType = 0;
    private String mTerminalNumber;
    private TextView mCheckTerminalNumber;
    private String mActivationKeyNo;
    private TextView mCheckActivationKeyNo;
    private String mRegistrationId;
    private TextView mCheckRegistrationId;
    private TextView mClassificationTextView;
    private Intent mPreIntent;
    private String mLanguage;
    /**
     * Each Handler is created when the activity object is constructed, so it posts to that
     * thread's looper; the callbacks use them to run dialog and navigation work there.
     */
    private Handler mCheckRegistrationHandler = new Handler();
    private Handler mReregistrationHandler = new Handler();
    private Handler mRegistrationServiceHandler = new Handler();
    private Handler mTimeExtentionHandler = new Handler();
    private Handler mGetConfigInformationHandler = new Handler();
    private CheckRegistrationThread mCheckRegistrationThread;
    private ReregistrationThread mReregistrationThread;
    private TimeExtentionThread mTimeExtentionThread;
    private RegistrationServiceThread mRegistrationServiceThread;
    private ConfigInformationThread mGetConfigInformationThread;
    private ProgressDialog mCheckRegistrationProgressDialog;
    private String mRegistrationKey;
    private ResultGetConfigInformation mResultGetConfigInformation;
    /**
     * Stays true unless configuration retrieval reaches the completion screen; while true,
     * onDestroy shuts down the config server and calls enableRegister(true).
     */
    private boolean mSessionReleaseFlag = true;
    /**
     * Written to preferences as the paid-license flag once configuration information arrives.
     */
    boolean mPayingFlag = false;
    // Thread end flag
    private boolean mRunning = true;
    // Intent table
    private static final String ITEM_RESOURCEID = "resourceid";
    /**
     * Bundle keys for DIALOG_ID_OK: the string resource shown as the message and whether the
     * activity survives dismissing it.
     */
    private static final String ITEM_RETRYFLAG = "retryflag";
    // Dialog
    private boolean mRetryFlag;
    // Error code
    private int mResultError;
    /**
     * Only the first entry of a result's serverError list, or 0 when the list is empty;
     * mResultError is checked first, so a network error hides any server error.
     */
    private int mServerError;
    /**
     * Resource ids and retry flags are filled by each callback and read later inside the posted
     * Runnable, so they hold only the latest step's values.
     */
    private int mNetworkResourceId;
    private int mServerResourceId;
    private boolean mNetworkRetryFlag;
    private boolean mServerRetryFlag;

    /**
     * Managed-dialog ids for showDialog/onCreateDialog; onCreateDialog builds only PROGRESS and OK
     * and hands any other id to the superclass.
     */
    private static final int DIALOG_ID_PROGRESS = 1;
    private static final int DIALOG_ID_OK = 2;
    private static final int DIALOG_ID_OK_REREGISTRATION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up the app's own locale
        // rather than only the system one.
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.checkregistration);
        // setNavigationBarColor takes effect only while the window draws its system bar
        // backgrounds, hence the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(0xFF000000);

        mPreIntent = getIntent();
        mPayingFlag = mPreIntent.getBooleanExtra("PAYINGFLAG",false);
        mTerminalNumber = mPreIntent.getStringExtra("TERMINALNUMBER");
        mCheckTerminalNumber = (TextView)findViewById(R.id.terminalNumber);
        StringBuilder terminalNumber = new StringBuilder();
        terminalNumber.append(mTerminalNumber);
        // Puts a dash after the third character, e.g. "1234567" becomes "123-4567"; a value
        // shorter than three characters makes insert throw StringIndexOutOfBoundsException.
        terminalNumber.insert(3, "-");
        mCheckTerminalNumber.setText(terminalNumber.toString());
        mActivationKeyNo = mPreIntent.getStringExtra("ACTIVATIONKEYNO");
        mCheckActivationKeyNo = (TextView)findViewById(R.id.activationKeyNo);
        StringBuilder activationKeyNo = new StringBuilder();
        activationKeyNo.append(mActivationKeyNo);
        // Dashes are inserted from the highest index down so earlier positions don't shift:
        // "ABCDEFGHIJKLMNOP" becomes "ABCD-EFGH-IJKL-MNOP"; the key needs at least twelve
        // characters.
        activationKeyNo.insert(12, "-");
        activationKeyNo.insert(8, "-");
        activationKeyNo.insert(4, "-");
        mCheckActivationKeyNo.setText(activationKeyNo.toString());
        mRegistrationId = mPreIntent.getStringExtra("REGISTRATIONID");
        mCheckRegistrationId = (TextView)findViewById(R.id.registrationId);
        mCheckRegistrationId.setText(mRegistrationId);
        mClassificationTextView = (TextView)findViewById(R.id.classificationTextView);
        mServiceType = mPreIntent.getIntExtra("SERVICETYPE", 0);
        if( mServiceType == 1 ){
            mClassificationTextView.setText(R.string.msg_new_register);
        }else if( mServiceType == 2 ){
            mClassificationTextView.setText(R.string.msg_extention);
        }else if( mServiceType == 3 ){
            mClassificationTextView.setText(R.string.msg_reregistration);
        }else{
            // An unknown service type shows error code 33300 with retry off, so pressing OK or
            // cancelling finishes the activity; the return also skips the orientation lock.
            int errorCode = ResourceId.fromCode(33300);
            removeDialog(DIALOG_ID_OK);
            Bundle bundle = new Bundle();
            bundle.putInt(ITEM_RESOURCEID, errorCode);
            bundle.putBoolean(ITEM_RETRYFLAG, false);
            showDialog(DIALOG_ID_OK, bundle);
            return;
        }

        // set orientation
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * Entry point for the Next button; starts the first request of the chain chosen by
     * mServiceType, and each thread's end callback drives the rest.
     */
    public void onClickNextButton(View view){
        // ProgressDialog
        if(mCheckRegistrationProgressDialog != null && mCheckRegistrationProgressDialog.isShowing() ) {
            // dismissDialog throws for a managed dialog id that was never shown, so it is called
            // only when the tracked progress dialog is currently showing.
            dismissDialog(DIALOG_ID_PROGRESS);
        }
        showDialog(DIALOG_ID_PROGRESS);
        if( mServiceType == 1 ) {
            // CheckRegistration Start (New)
            mCheckRegistrationThread = new CheckRegistrationThread(this, mActivationKeyNo, mRegistrationId, mTerminalNumber);
            mCheckRegistrationThread.setCallBack(this);
            mCheckRegistrationThread.start();
        }else if( mServiceType == 2 ){
            // TimeExtention Start
            mTimeExtentionThread = new TimeExtentionThread(this, mActivationKeyNo, mRegistrationId, mTerminalNumber);
            mTimeExtentionThread.setCallBack(this);
            mTimeExtentionThread.start();
        }else if( mServiceType == 3 ){
            // Reregistration Start
            mReregistrationThread = new ReregistrationThread(this, mActivationKeyNo, mRegistrationId, mTerminalNumber);
            mReregistrationThread.setCallBack(this);
            mReregistrationThread.start();
        }else{
            int errorCode = ResourceId.fromCode(33300);
            removeDialog(DIALOG_ID_OK);
            Bundle bundle = new Bundle();
            bundle.putInt(ITEM_RESOURCEID, errorCode);
            bundle.putBoolean(ITEM_RETRYFLAG, false);
            showDialog(DIALOG_ID_OK, bundle);
        }
    }

    /**
     * Called when the new-registration request finishes; the registration key is kept only when
     * both the network and server codes are 0, and everything else waits for the posted Runnable.
     */
    @Override
    public void onCheckRegistrationEnd(ResultRequestNewRegistration result) {
        // Error code
        mResultError = result.result;
        if(result.serverError.size() == 0){
            mServerError = 0;
        }else{
            mServerError = result.serverError.get(0);
        }
        // Data Set
        if( mResultError == 0 && mServerError == 0 ){
            mRegistrationKey = result.registrationKey;
        }
        // The check and the dialog work run in the Runnable, which also reads the shared error
        // fields set just above.
        mCheckRegistrationHandler.post(new Runnable() {
                public void run() {
                    // mRunning turns false in onDestroy, so a result arriving after the activity
                    // is gone opens no dialog and starts no further step.
                    if( mRunning ) {
                        // ProgressDialog Dismiss
                        dismissDialog(DIALOG_ID_PROGRESS);
                        // get network error resource id
                        ResultNetworkErrorCode result = NetworkErrorCode.convertToResouceId(mResultError, 5);
                        mNetworkResourceId = result.resourceId;
                        mNetworkRetryFlag = result.retryFlag;
                        // get server error resource id
                        ResultServerErrorCode serverErrorResult = ServerErrorCode.convertToResouceId(mServerError, 4);
                        mServerResourceId = serverErrorResult.resourceId;
                        mServerRetryFlag = serverErrorResult.retryFlag;
                        // removeDialog drops the cached OK dialog so showDialog calls
                        // onCreateDialog again and the new bundle's message and retry flag are
                        // used; without it the first error's dialog would be reused.
                        if( mResultError != 0 ){
                            removeDialog(DIALOG_ID_OK);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                            bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                            showDialog(DIALOG_ID_OK, bundle);
                        }else if( mServerError != 0 ){
                            removeDialog(DIALOG_ID_OK);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
                            bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
                            showDialog(DIALOG_ID_OK, bundle);
                        }else {
                            // Regist Service
                            register();
                        }
                    }
                }
            });
    }

    /**
     * Second step for all three service types: starts RegistrationServiceThread with the key from
     * the previous step, and onRegistServiceEnd continues from its result.
     */
    private void register(){
        if(mCheckRegistrationProgressDialog != null && mCheckRegistrationProgressDialog.isShowing() ) {
            dismissDialog(DIALOG_ID_PROGRESS);
        }
        // The previous Runnable has already dismissed the progress dialog, so here it is normally
        // shown again fresh for this step.
        showDialog(DIALOG_ID_PROGRESS);

        mRegistrationServiceThread = new RegistrationServiceThread(this, mRegistrationKey);
        mRegistrationServiceThread.setCallBack(this);
        mRegistrationServiceThread.start();
    }

    /**
     * Result of service registration; only a network code is checked here, and on 0 the chain
     * moves on to configuration retrieval.
     */
    @Override
    public void onRegistServiceEnd(ResultRegistService result) {
        mResultError = result.result;

        // get network error resource id
        ResultNetworkErrorCode networkResult = NetworkErrorCode.convertToResouceId(mResultError, 9);
        mNetworkResourceId = networkResult.resourceId;
        mNetworkRetryFlag = networkResult.retryFlag;

        mRegistrationServiceHandler.post(new Runnable() {
            public void run() {
                if( mRunning ) {
                    // ProgressDialog Dismiss
                    dismissDialog(DIALOG_ID_PROGRESS);

                    if( mResultError != 0 ){
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    }else {
                        // GetConfigInformation Start
                        getConfigInformation();
                    }
                }
            }
        });
    }

    /**
     * 構成情報取得実行
     */
    private void getConfigInformation(){
        // Picks the locale sent to the server: US and GB map to the American and British English
        // string values, any other country uses the language code, e.g. fr_FR gives "fr"; each
        // goes through changetoServerLocale.
        Locale en = Locale.getDefault();
        LanguageId language = new LanguageId(this);
        if (en.getCountry().equals("US")) {
            mLanguage = language.changetoServerLocale(((getApplicationContext().getString(R.string.val_language_english_american).toString())));
        } else if ( en.getCountry().equals("GB") ) {
            mLanguage = language.changetoServerLocale(((getApplicationContext().getString(R.string.val_language_english_british).toString())));
        } else {
            mLanguage = language.changetoServerLocale(en.getLanguage().toString());
        }
        // When changetoServerLocale yields null, e.g. for an unsupported language, American
        // English is used instead.
        if( mLanguage == null ){
            // English American
            mLanguage = language.changetoServerLocale(((getApplicationContext().getString(R.string.val_language_english_american).toString())));
        }
        // ProgressDialog
        if(mCheckRegistrationProgressDialog != null && mCheckRegistrationProgressDialog.isShowing() ) {
            dismissDialog(DIALOG_ID_PROGRESS);
        }
        // When isShowConfirmBeforeGetConfig is true for this mode, a confirmation dialog waits for
        // OK before the request; otherwise the request starts at once.
        final int modeIT = HdvcmTestPropFile.getConfigurationForIT();
        if(HdvcmTestActivity.isShowConfirmBeforeGetConfig(modeIT)){
            // The thread is built now but started only from the OK button; the dialog is
            // cancelable, and cancelling it leaves the thread unstarted with no progress dialog
            // showing.
            mGetConfigInformationThread = new ConfigInformationThread(this, mRegistrationKey, mLanguage);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = "構成情報の取得を行いますか？\n"+
                "構成情報の取得を失敗させるテストを行う場合には、このタイミングでWiFiをOFFなどしてください。\n"+
                "OKを押すと構成情報を取得します。";

            builder.setTitle("IT用");
            builder.setMessage(message);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths apply setResetConnection from the same mode value before
                            // starting, so they differ only in the wait for OK.
                            showDialog(DIALOG_ID_PROGRESS);
                            mGetConfigInformationThread.
                                    setResetConnection(HdvcmTestActivity.isResetConnectionBeforeGetConfig(modeIT));
                            mGetConfigInformationThread.setCallBack(CheckRegistrationActivity.this);
                            mGetConfigInformationThread.start();
                        }
                    }
            );

            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Normal path: progress dialog, thread configured and started immediately;
            // onGetCfgInfoEnd handles the outcome.
            showDialog(DIALOG_ID_PROGRESS);
            mGetConfigInformationThread = new ConfigInformationThread(this, mRegistrationKey, mLanguage);
            mGetConfigInformationThread.
                    setResetConnection(HdvcmTestActivity.isResetConnectionBeforeGetConfig(modeIT));
            mGetConfigInformationThread.setCallBack(this);
            mGetConfigInformationThread.start();
        }
    }

    /**
     * Final step; preferences are written here before posting, and whatever the result code, the
     * posted Runnable ends on CompleteRegistrationActivity.
     */
    @Override
    public void onGetCfgInfoEnd(final ResultGetConfigInformation resultGetConfigInformation) {
        HdvcmPreferenceManager mPref = HdvcmPreferenceManager.getInstance(this);
        // IPモードフラグ及び有料/無料フラグ 設定
        mPref.setIpModeAvailability(true);
        mPref.setEnabledPaiedLicense(mPayingFlag);

        mResultGetConfigInformation = resultGetConfigInformation;
        int result = mResultGetConfigInformation.result;
        // Error code
        mResultError = result;
        // Result 0 copies this screen's activation key, registration id and registration key into
        // the received configuration before it is checked and saved.
        if (result == 0) {
            mResultGetConfigInformation.configInformation.activationKeyNo = mActivationKeyNo;
            mResultGetConfigInformation.configInformation.registrationId = mRegistrationId;
            mResultGetConfigInformation.configInformation.registrationKey = mRegistrationKey;

            // "\n" (backslash + n) => LF
            if(!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.expireMessage)){
                mResultGetConfigInformation.configInformation.expireMessage = mResultGetConfigInformation.configInformation.expireMessage.replaceAll("\\\\n", "\n");
            }
            if(!TextUtils.isEmpty(mResultGetConfigInformation.configInformation.serverInfo)){
                mResultGetConfigInformation.configInformation.serverInfo = mResultGetConfigInformation.configInformation.serverInfo.replaceAll("\\\\n", "\n");
            }

            ConfigInformationParam configInfoParam = new ConfigInformationParam();
            // Configuration, terminal number and download time are stored only when check passes;
            // if it fails, only the two flags above have been written, yet the activity still
            // moves on.
            if( true == configInfoParam.check(mResultGetConfigInformation)){
                HdvcmPreferenceManager.getInstance(this);
                HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);
                HdvcmPreferenceManager preference = HdvcmPreferenceManager.getInstance(this);
                preference.setTerminalNumber(mTerminalNumber);
                preference.setDownloadedDateOfConfigInfo(Utility.getDateTime());

                if(!mResultGetConfigInformation.configInformation.isServiceEnable()) {
                    // Looks at characters 2 and 3 of the stored activation key, e.g. "AB01CD..."
                    // gives "01"; with a disabled service and that value, IP mode becomes
                    // unavailable.
                    if(mPref.getActivationKeyNo().substring(2, 4).toString().endsWith("01")){
                        mPref.setIpModeAvailability(false);
                    }
                }
            }
        } else if( result == 7) {
            // Result 7 replaces the configuration with init's version, stores it, clears the
            // service's configuration cache and stores an empty terminal number.
            ConfigInformationParam configInfoParam = new ConfigInformationParam();
            mResultGetConfigInformation = configInfoParam.init(mResultGetConfigInformation);
            HdvcmPreferenceManager.getInstance(this);
            HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);

            // サービス停止の場合はキャッシュを削除
            HdvcmService.instance().clearConfigInfoCash();

            HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(CheckRegistrationActivity.this);
            manager.setTerminalNumber("");
        } else {
            // Any other non-zero result also stores init's configuration but keeps the entered
            // identifiers in preferences.
            ConfigInformationParam configInfoParam = new ConfigInformationParam();
            mResultGetConfigInformation = configInfoParam.init(mResultGetConfigInformation);
            HdvcmPreferenceManager.getInstance(this);
            HdvcmPreferenceManager.setConfigInfo(mResultGetConfigInformation.configInformation);

            HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(CheckRegistrationActivity.this);
            manager.setActivationKeyNo(mActivationKeyNo);
            manager.setRegistrationId(mRegistrationId);
            manager.setRegistrationKey(mRegistrationKey);
            manager.setTerminalNumber(mTerminalNumber);
        }

        // Navigation runs through the Handler so it happens on the handler's looper thread, and
        // only if the activity is still alive.
        mGetConfigInformationHandler.post(new Runnable() {
            public void run() {
                if( mRunning ) {
                    // ProgressDialog Dismiss
                    dismissDialog(DIALOG_ID_PROGRESS);
                    // CompleteRegistrationActivity 表示
                    Intent intent = new Intent(CheckRegistrationActivity.this, CompleteRegistrationActivity.class);
                    intent.putExtra("TERMINALNUMBER", mTerminalNumber);
                    // In the non-zero branches this reads serviceExpire from the configuration
                    // that init returned.
                    intent.putExtra("EXPIRATIONDATE", mResultGetConfigInformation.configInformation.serviceExpire);
                    // Cleared just before finish so the coming onDestroy skips the config server
                    // shutdown and the enableRegister(true) call.
                    mSessionReleaseFlag = false;
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Result of the time-extension request; same handling as new registration but converts both
     * codes with 6, and on success goes on to register.
     */
    @Override
    public void onExtentionEnd(ResultRegistTimeExtention result) {
        mResultError = result.result;
        // An empty serverError list counts as no server error; only index 0 is ever read.
        if(result.serverError.size() == 0){
            mServerError = 0;
        }else{
            mServerError = result.serverError.get(0);
        }
        // Data Set
        if( mResultError == 0 && mServerError == 0 ){
            mRegistrationKey = result.registrationKey;
        }

        // get network error resource id
        ResultNetworkErrorCode networkResult = NetworkErrorCode.convertToResouceId(mResultError, 6);
        mNetworkResourceId = networkResult.resourceId;
        mNetworkRetryFlag = networkResult.retryFlag;
        // get server error resource id
        ResultServerErrorCode serverErrorResult = ServerErrorCode.convertToResouceId(mServerError, 6);
        mServerResourceId = serverErrorResult.resourceId;
        mServerRetryFlag = serverErrorResult.retryFlag;

        mTimeExtentionHandler.post(new Runnable() {
            public void run() {
                if( mRunning ) {
                    // ProgressDialog Dismiss
                    dismissDialog(DIALOG_ID_PROGRESS);

                    if( mResultError != 0 ){
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    }else if( mServerError != 0 ){
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    }else {
                        // Regist Service
                        register();
                    }
                }
            }
        });
    }

    /**
     * Result of the reregistration request; identical in shape to onExtentionEnd, with 7 passed to
     * both converters.
     */
    @Override
    public void onReregisterEnd(ResultReregistService result) {
        mResultError = result.result;
        if(result.serverError.size() == 0){
            mServerError = 0;
        }else{
            mServerError = result.serverError.get(0);
        }
        // Data Set
        if( mResultError == 0 && mServerError == 0 ){
            mRegistrationKey = result.registrationKey;
        }
        // get network error resource id
        ResultNetworkErrorCode networkResult = NetworkErrorCode.convertToResouceId(mResultError, 7);
        mNetworkResourceId = networkResult.resourceId;
        mNetworkRetryFlag = networkResult.retryFlag;
        // get server error resource id
        ResultServerErrorCode serverErrorResult = ServerErrorCode.convertToResouceId(mServerError, 7);
        mServerResourceId = serverErrorResult.resourceId;
        mServerRetryFlag = serverErrorResult.retryFlag;

        mReregistrationHandler.post(new Runnable() {
            public void run() {
                if( mRunning ) {
                    // ProgressDialog Dismiss
                    dismissDialog(DIALOG_ID_PROGRESS);

                    if( mResultError != 0 ){
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    }else if( mServerError != 0 ){
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    }else {
                        // Regist Service
                        register();
                    }
                }
            }
        });
    }

    /**
     * Leaves without finishing registration; mSessionReleaseFlag is still true, so onDestroy runs
     * the release thread.
     */
    public void onClickCancelButton(View view){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * Stops pending Runnables from acting, and unless the completion screen was reached, releases
     * the session on a separate thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Thread Destroy
        mRunning = false;
        // False only after onGetCfgInfoEnd reached the completion screen.
        if(mSessionReleaseFlag) {
            Thread thread = new Thread(new Runnable(){
                public void run(){
                    // Close Socket
                    ConfigServerManager globalCheck = (ConfigServerManager)getApplicationContext();
                    if (globalCheck.configServer != null) {
                        globalCheck.configServer.shutdown();
                    }
                    // enableRegister throws a NullPointerException when no default proxy config
                    // exists, and getInstance an IllegalStateException before the service starts
                    // (a first-run registration). Both are only logged so the rest of the cleanup
                    // still counts as done.
                    try {
                        // ActivationKey登録モード解除
                        HdvcmManager.getInstance().enableRegister(true);
                    } catch (NullPointerException | IllegalStateException npe) {
                        //DefaultProxyConfig未設定時はException発生
                        Log.i("CheckRegistrationActivity : DefaultProxyConfig not found");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Swallowing the Back key's down event means the user can leave only through Cancel or an OK
     * dialog without retry.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Backキーを無効にする
        if( event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            // Returning true marks the event handled, so the superclass never sees the Back press.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * ダイアログ生成
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // Re-applied so strings in newly built dialogs follow the app's locale.
        Utility.setLocalLocale(getApplicationContext());
        switch (id) {
        case DIALOG_ID_PROGRESS: {
            // 進捗ダイアログ
            return setDialogProgress(bundle);
        }
        case DIALOG_ID_OK: {
            // OKボタン有りのダイアログ
            return setDialogOk(bundle);
        }
        // Any other id, including DIALOG_ID_OK_REREGISTRATION, goes to the superclass.
        default:
            Log.e("CheckRegistrationActivity#onCreateDialog() Error");
            return super.onCreateDialog(id);
        }
    }

    /**
     * 進捗ダイアログ生成
     *
     */
    private Dialog setDialogProgress(Bundle bundle) {
        // Kept in a field so other methods can check isShowing before calling dismissDialog; the
        // bundle is not read.
        mCheckRegistrationProgressDialog = new ProgressDialog(this);
        mCheckRegistrationProgressDialog.setMessage(getString(R.string.msg_connecting));
        mCheckRegistrationProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touching outside and pressing Back are both blocked, so the dialog closes only when a
        // callback's Runnable dismisses it.
        mCheckRegistrationProgressDialog.setCanceledOnTouchOutside(false);
        mCheckRegistrationProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Disable the Back key
                    return true;
                }
                // Process other keys
                return false;
            }
        });
        return mCheckRegistrationProgressDialog;
    }

    /**
     * OKボタン有りのダイアログ生成
     *
     */
    private Dialog setDialogOk(Bundle bundle) {
        // Both values come from the bundle given to showDialog; removeDialog before each
        // showDialog makes sure this runs with the current bundle.
        int resourceId = bundle.getInt(ITEM_RESOURCEID);
        // Stored in a field because the listeners below read it after this method returns; a later
        // OK dialog overwrites it.
        mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The int is treated as a string resource id, the one chosen by NetworkErrorCode,
        // ServerErrorCode or ResourceId.
        builder.setMessage(resourceId);
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With retry off the activity finishes; with retry on the dialog just closes and
                // the user can press Next to start the chain again.
                if(!mRetryFlag){
                    finish();
                }
            }
        });
        // Cancelling, e.g. with the dialog's Back key, follows the same retry rule as pressing OK.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(!mRetryFlag){
                    finish();
                }
            }
        });
       return builder.create();
    }
}
