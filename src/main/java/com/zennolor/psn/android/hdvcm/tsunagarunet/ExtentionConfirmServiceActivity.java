/*
 * Screen where the user enters a license activation key in four four-character boxes plus an
 * eight-character registration ID, then asks the configuration server which service type that pair
 * belongs to. While the user types, a full box hands focus to the next one. The Next button checks
 * lengths; requestClassification then joins the key, shows a progress dialog and starts a
 * ClassificationThread. Its callback onClassificationEnd stores the results in fields and posts a
 * Runnable that dismisses the progress dialog and either shows an error dialog or opens the
 * license agreement screen. Error dialogs get their message resource and a retry flag through a
 * Bundle, and without retry, closing the dialog finishes the activity; on destroy, unless it
 * handed off to the agreement screen, it shuts down the config server on a background thread and
 * re-enables registration.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

/**
 * Tsunagaru.net製品延長確認(有償・ライセンス認証済み)画面クラス
 */
public class ExtentionConfirmServiceActivity extends Activity implements ClassificationCfgSrv {

    /** ダイアログID : プログレスダイアログ */
    private static final int      DIALOG_ID_PROGRESS = 1;

    /** ダイアログID : エラーダイアログ */
    private static final int      DIALOG_ID_OK = 2;

    /** ライセンス認証キー入力 項目のバイト数 */
    private static final int      ACTIVATION_KEY_NO_MAX_INPUT = 4;

    /** 登録ID 最大入力数 */
    private static final int      REGISTRATION_ID_MAX_INPUT = 8;

    /** エラーダイアログ引数のキー : メッセージのリソースID */
    private static final String   ITEM_RESOURCEID = "resourceid";

    /** エラーダイアログ引数のキー : リトライフラグ */
    private static final String   ITEM_RETRYFLAG = "retryflag";

    /** ライセンス認証キー入力 1項目目 */
    private EditText              mActivationKeyNo1EditText;

    /** ライセンス認証キー入力 2項目目 */
    private EditText              mActivationKeyNo2EditText;

    /** ライセンス認証キー入力 3項目目 */
    private EditText              mActivationKeyNo3EditText;

    /** ライセンス認証キー入力 4項目目 */
    private EditText              mActivationKeyNo4EditText;

    /** 登録ID */
    private EditText              mRegistrationIdEditText;

    /** ライセンス認証キー番号 */
    private String                mActivationKeyNo;

    /** 登録ID */
    private String                mRegistrationId;

    /** サービス分類スレッドハンドラ */
    private Handler               mClassificationHandler = new Handler();

    /** 【スレッド】サービス分類スレッド */
    private ClassificationThread  mClassificationThread;

    /** 【ダイアログ】プログレスダイアログ */
    private ProgressDialog        mExtentionConfirmServiceProgressDialog;

    /** 【エラー】通信結果 */
    private int                   mResultError;

    /** 【エラー】サーバー結果 */
    private int                   mServerError;

    /** 【ID】ネットワークエラーリソースID */
    private int                   mNetworkResourceId;

    /** 【ID】サーバーエラーリソースID */
    private int                   mServerResourceId;

    /** 【フラグ】通信エラー終了時の終了フラグ */
    private boolean               mRetryFlag;

    /** 【フラグ】ネットワークエラー終了時の終了フラグ */
    private boolean               mNetworkRetryFlag;

    /** 【フラグ】サーバーエラー終了時の終了フラグ */
    private boolean               mServerRetryFlag;

    /** 【フラグ】RUN状態 */
    private boolean               mRunning = true;

    /** サービス種別 */
    private int                   mServiceType;

    /** 終了時にコンフィグサーバのshutdownを行うかのフラグ
     * 使用許諾画面へ遷移する場合、false */
    private boolean               mSessionReleaseFlag = true;

    /** 有償フラグ */
    boolean              mPayingFlag = false; 

    /**
     * 初期処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates in the app's chosen
        // language; onResume, onConfigurationChanged and onCreateDialog apply it again.
        Utility.setLocalLocale(getApplicationContext());
        setContentView(R.layout.extentionconfirmservice);

        //ナビゲーションバーの背景を黒にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The black color only takes effect because the window was flagged on the line above to
        // draw the system bar backgrounds itself.
        getWindow().setNavigationBarColor(Color.BLACK);

        mActivationKeyNo1EditText = (EditText) findViewById(R.id.activationKeyNo1EditText);
        mActivationKeyNo2EditText = (EditText) findViewById(R.id.activationKeyNo2EditText);
        mActivationKeyNo3EditText = (EditText) findViewById(R.id.activationKeyNo3EditText);
        mActivationKeyNo4EditText = (EditText) findViewById(R.id.activationKeyNo4EditText);
        mRegistrationIdEditText = (EditText) findViewById(R.id.registrationIdEditText);

        mActivationKeyNo1EditText.setWidth(mActivationKeyNo1EditText.getWidth());
        mActivationKeyNo2EditText.setWidth(mActivationKeyNo2EditText.getWidth());
        mActivationKeyNo3EditText.setWidth(mActivationKeyNo3EditText.getWidth());
        mActivationKeyNo4EditText.setWidth(mActivationKeyNo4EditText.getWidth());

        // One filter array is shared by all four key boxes. Letters are upper-cased as they are
        // entered and input is cut at 4 characters, so pasting "abcdef" leaves "ABCD" and a box
        // can never hold more than 4.
        InputFilter[] filters = new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(ACTIVATION_KEY_NO_MAX_INPUT) };

        mActivationKeyNo1EditText.setFilters(filters);
        mActivationKeyNo2EditText.setFilters(filters);
        mActivationKeyNo3EditText.setFilters(filters);
        mActivationKeyNo4EditText.setFilters(filters);

        // The four watchers differ only in their source and target boxes. beforeTextChanged
        // records the length before each edit so that afterTextChanged can ignore deletions. An
        // edit that keeps or grows the length and has no span with flag bit 256 set calls
        // moveForcus, which moves on only when the cursor ends at position 4.
        mActivationKeyNo1EditText.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, a length of 3 before and 2 after is a deletion and returns here; a
                // same-length replacement still goes on to the span check.
                if (s.toString().length() < currentLength) {
                    return;
                }
                
                // 変換中(IME入力中)の文字がある場合はフォーカスを移動しない
                int len = s.length(); 
                boolean flag = false;
                // A single span with bit 256 set is enough to block the move; the loop keeps
                // scanning, but the outcome cannot change after that.
                Object[] spans = s.getSpans(0, len, Object.class);
                if (spans != null) {
                    for (Object o : spans) {
                        if ((s.getSpanFlags(o) & 256) == 256) {
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    moveForcus(mActivationKeyNo1EditText, mActivationKeyNo2EditText);
                }
                
            }
        });
        
        // Same logic as the first box, moving from box 2 to box 3.
        mActivationKeyNo2EditText.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() < currentLength) {
                    return;
                }
                
                // 変換中(IME入力中)の文字がある場合はフォーカスを移動しない
                int len = s.length(); 
                boolean flag = false;
                Object[] spans = s.getSpans(0, len, Object.class);
                if (spans != null) {
                    for (Object o : spans) {
                        if ((s.getSpanFlags(o) & 256) == 256) {
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    moveForcus(mActivationKeyNo2EditText, mActivationKeyNo3EditText);
                }
            }
        });

        // Same logic as the first box, moving from box 3 to box 4.
        mActivationKeyNo3EditText.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文字列長を取得
                currentLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文字数が減った場合はフォーカスを移動しない
                if (s.toString().length() < currentLength) {
                    return;
                }
                
                // 変換中(IME入力中)の文字がある場合はフォーカスを移動しない
                int len = s.length(); 
                boolean flag = false;
                Object[] spans = s.getSpans(0, len, Object.class);
                if (spans != null) {
                    for (Object o : spans) {
                        if ((s.getSpanFlags(o) & 256) == 256) {
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    moveForcus(mActivationKeyNo3EditText, mActivationKeyNo4EditText);
                }
            }
        });
        
        // Same logic as the first box, but a full box 4 moves focus to the registration ID field.
        mActivationKeyNo4EditText.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文字数が減った場合はフォーカスを移動しない
                if (s.toString().length() < currentLength) {
                    return;
                }
                
                // 変換中(IME入力中)の文字がある場合はフォーカスを移動しない
                int len = s.length(); 
                boolean flag = false;
                Object[] spans = s.getSpans(0, len, Object.class);
                if (spans != null) {
                    for (Object o : spans) {
                        if ((s.getSpanFlags(o) & 256) == 256) {
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    moveForcus(mActivationKeyNo4EditText, mRegistrationIdEditText);
                }
            }
        });

        // The registration ID gets its own filters (upper case, at most 8 characters) and no
        // watcher, so focus stays in it once it is full.
        InputFilter[] filtersRegistId = new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(REGISTRATION_ID_MAX_INPUT) };
        mRegistrationIdEditText.setFilters(filtersRegistId);

        // The soft keyboard starts hidden until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 画面の向き設定
        this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(this.getApplicationContext()));
    }

    /**
     * 言語切り替え処理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale設定
        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * フォーカス移動
     * @param now 移動元
     * @param next 移動先
     */
    public void moveForcus(EditText now, EditText next){
        // 移動元の全選択状態を解除
        if (ACTIVATION_KEY_NO_MAX_INPUT == now.getSelectionEnd()) {
            // This is reached only when the selection end equals 4, that is, when the cursor sits
            // at the end of a full box. For example, typing the fourth character of "AB12" resets
            // the cursor to 0 here so that returning to the box starts at the front, then focus
            // moves. Replacing a middle character leaves the cursor before 4, so no move happens.
            now.setSelection(0);
            // 移動先のフォーカス移動
            next.requestFocus();
        }
    }

    /**
     * NEXTボタン押下イベント処理
     */
    public void onClickNextButton(View view) {
        // Only lengths are checked, not content. Since the filter caps each box at 4, a mismatch
        // here always means a box holds fewer than 4 characters.
        int value_no1 = mActivationKeyNo1EditText.getText().toString().length();
        int value_no2 = mActivationKeyNo2EditText.getText().toString().length();
        int value_no3 = mActivationKeyNo3EditText.getText().toString().length();
        int value_no4 = mActivationKeyNo4EditText.getText().toString().length();

        // The key boxes are checked before the registration ID, so when both are short only the
        // key error is shown.
        if ((ACTIVATION_KEY_NO_MAX_INPUT != value_no1) || (ACTIVATION_KEY_NO_MAX_INPUT != value_no2) || (ACTIVATION_KEY_NO_MAX_INPUT != value_no3) || (ACTIVATION_KEY_NO_MAX_INPUT != value_no4)) {
            int resourceId = ApplicationErrorCode.ResourceId.fromCode(366120);
            // removeDialog comes before every showDialog with a Bundle because Android's managed
            // dialogs call onCreateDialog only once per id until it is removed. Without it, an
            // earlier dialog would reappear with its old message and retry flag.
            removeDialog(DIALOG_ID_OK);
            Bundle bundle = new Bundle();
            bundle.putInt(ITEM_RESOURCEID, resourceId);
            // Retry true means closing the dialog leaves the screen open so the input can be
            // corrected.
            bundle.putBoolean(ITEM_RETRYFLAG, true);
            showDialog(DIALOG_ID_OK, bundle);

            return;
        } else if (REGISTRATION_ID_MAX_INPUT != mRegistrationIdEditText.getText().toString().length()) {
            int resourceId = ApplicationErrorCode.ResourceId.fromCode(366121);
            removeDialog(DIALOG_ID_OK);
            Bundle bundle = new Bundle();
            bundle.putInt(ITEM_RESOURCEID, resourceId);
            bundle.putBoolean(ITEM_RETRYFLAG, true);
            showDialog(DIALOG_ID_OK, bundle);

            return;
        } else {
            // Reached only when all four boxes hold 4 characters and the ID holds 8.
            requestClassification();
        }

    }

    /**
     * サービス分類処理
     */
    private void requestClassification() {
        // For example, "AB12", "CD34", "EF56" and "GH78" become "AB12CD34EF56GH78" (16
        // characters). The key and the ID are kept in fields because the agreement screen's extras
        // are built from them later.
        mActivationKeyNo = mActivationKeyNo1EditText.getText().toString() + mActivationKeyNo2EditText.getText().toString() + mActivationKeyNo3EditText.getText().toString()
                + mActivationKeyNo4EditText.getText().toString();
        mRegistrationId = mRegistrationIdEditText.getText().toString();
        
        // A progress dialog left over from an earlier request is cancelled before the new one is
        // shown.
        if (mExtentionConfirmServiceProgressDialog != null && mExtentionConfirmServiceProgressDialog.isShowing()) {
            mExtentionConfirmServiceProgressDialog.cancel();
        }

        // プログレスダイアログ表示
        showDialog(DIALOG_ID_PROGRESS);

        // The activity serves as both context and callback; the result comes back through
        // onClassificationEnd after start().
        mClassificationThread = new ClassificationThread(this, mActivationKeyNo, mRegistrationId);
        mClassificationThread.setCallBack(this);
        mClassificationThread.start();

    }

    /**
     * サービス分類処理 コールバック
     */
    @Override
    public void onClassificationEnd(ResultGetServiceType resultGetServiceType) {

        // 通信結果の取得
        mResultError = resultGetServiceType.result;
        
        // サーバーエラーの取得
        if ((resultGetServiceType.serverError.size()) == 0) {
            // An empty server error list counts as no server error; when the list is not empty,
            // only its first entry is used.
            mServerError = 0;
        } else {
            mServerError = resultGetServiceType.serverError.get(0);
        }
        
        // サービス種別の取得
        if ((mResultError == 0) && (mServerError == 0)) {
            // Service type and paying flag are taken only on full success. Otherwise they keep
            // earlier values, which the error branches below never read.
            mServiceType = resultGetServiceType.serviceType;
            mPayingFlag = resultGetServiceType.payingFlag;
        }

        // エラーコードの変換
        ResultNetworkErrorCode resultNetworkErrorCode = null;
        // Both codes are converted on every call, zero included, so the resource ID and retry
        // fields always reflect the latest result.
        resultNetworkErrorCode = NetworkErrorCode.convertToResouceId(mResultError, 3);
        mNetworkResourceId = resultNetworkErrorCode.resourceId;
        mNetworkRetryFlag = resultNetworkErrorCode.retryFlag;

        ResultServerErrorCode resultServerErrorCode = null;
        resultServerErrorCode = ServerErrorCode.convertToResouceId(mServerError, 5);
        mServerResourceId = resultServerErrorCode.resourceId;
        mServerRetryFlag = resultServerErrorCode.retryFlag;

        // The UI work goes through the handler built with the activity, so the Runnable runs on
        // that thread rather than on the caller's; results reach it only through the fields set
        // above.
        mClassificationHandler.post(new Runnable() {
            @Override
            public void run() {
                // mRunning turns false in onDestroy, so a result that arrives late does not touch
                // the dialogs of a destroyed activity.
                if (mRunning) {
                    // プログレスダイアログ終了
                    dismissDialog(DIALOG_ID_PROGRESS);

                    // A communication error outranks a server error, which outranks the service
                    // type. If both errors are nonzero, only the network message is shown.
                    if (0 != mResultError) {
                        // エラーダイアログ表示
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    } else if (0 != mServerError) {
                        // エラーダイアログ表示
                        removeDialog(DIALOG_ID_OK);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
                        bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
                        showDialog(DIALOG_ID_OK, bundle);
                    } else {
                        // Type 2 opens the agreement screen, type 1 shows an error that closes
                        // this screen, types 3 and 4 allow another try, and any other value shows
                        // an error that closes the screen.
                        if (2 == mServiceType) {
                            // 使用許諾画面へ遷移する
                            String macAddress = HdvcmPreferenceManager.getInstance(ExtentionConfirmServiceActivity.this).getTerminalNumber();
                            // The LICENSE extra is true only when the first key box ends with
                            // "01": "AB01" gives true and "AB10" gives false.
                            boolean is01 = mActivationKeyNo1EditText.getText().toString().endsWith("01");
                            Intent licenseAgreementActivityIntent = new Intent(ExtentionConfirmServiceActivity.this, LicenseAgreementActivity.class);
                            licenseAgreementActivityIntent.putExtra("TERMINALNUMBER", macAddress);
                            licenseAgreementActivityIntent.putExtra("LICENSE", is01);
                            licenseAgreementActivityIntent.putExtra("SERVICETYPE", mServiceType);
                            licenseAgreementActivityIntent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
                            licenseAgreementActivityIntent.putExtra("REGISTRATIONID", mRegistrationId);
                            licenseAgreementActivityIntent.putExtra("PAYINGFLAG", mPayingFlag);
                            // The flag is cleared before finish so that onDestroy leaves the
                            // config server session and the registration state for the agreement
                            // screen.
                            mSessionReleaseFlag = false;
                            startActivity(licenseAgreementActivityIntent);
                            // finish removes this screen from the back stack once the agreement
                            // screen has been launched.
                            finish();
                            return;
                        } else if (1 == mServiceType) {
                            // エラーダイアログ表示(画面終了)
                            int resourceId = ApplicationErrorCode.ResourceId.fromCode(36840);
                            // Retry false here, so tapping OK or cancelling the dialog ends the
                            // screen.
                            removeDialog(DIALOG_ID_OK);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ITEM_RESOURCEID, resourceId);
                            bundle.putBoolean(ITEM_RETRYFLAG, false);
                            showDialog(DIALOG_ID_OK, bundle);
                            return;
                        } else if ((4 == mServiceType) || (3 == mServiceType)) {
                            // エラーダイアログ表示(再入力可)
                            int resourceId = ApplicationErrorCode.ResourceId.fromCode(366142);
                            // Retry true here, so the user stays on the screen and can re-enter
                            // the key and ID.
                            removeDialog(DIALOG_ID_OK);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ITEM_RESOURCEID, resourceId);
                            bundle.putBoolean(ITEM_RETRYFLAG, true);
                            showDialog(DIALOG_ID_OK, bundle);
                            return;
                        } else {
                            // This branch catches every other service type and closes the screen
                            // once the dialog is dismissed.
                            int resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
                            removeDialog(DIALOG_ID_OK);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ITEM_RESOURCEID, resourceId);
                            bundle.putBoolean(ITEM_RETRYFLAG, false);
                            showDialog(DIALOG_ID_OK, bundle);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * CANCELボタン押下イベント処理
     */
    public void onClickCancelButton(View view) {
        // The release flag is still true here, so onDestroy shuts down the config server and
        // re-enables registration.
        finish();
    }

    /**
     * resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 言語切り替え対応
        Utility.setLocalLocale(getApplicationContext());
    }

    /**
     * 終了処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is cleared first so that a pending Runnable from onClassificationEnd does nothing.
        mRunning = false;

        // release対象の場合のみ実行
        if (mSessionReleaseFlag) {

            // The cleanup runs on a new thread so the server shutdown stays off the UI thread; it
            // may finish after the activity is gone.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // コンフィグサーバとの通信を終了する
                    ConfigServerManager configServerManager = (ConfigServerManager) getApplicationContext();
                    // The shutdown is skipped when no config server instance exists.
                    if (configServerManager.configServer != null) {
                        configServerManager.configServer.shutdown();
                    }

                    // 登録処理許可
                    try {
                        // A NullPointerException here is caught and logged so the cleanup thread
                        // ends quietly instead of crashing.
                        HdvcmManager.getInstance().enableRegister(true);
                    } catch (NullPointerException e) {
                        Log.i("ExtentionConfirmServiceActivity : DefaultProxyConfig not found");
                    }
                }
            }).start();

        }
    }

    /**
     * 戻るボタンの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The Back key down event is consumed, so the user can leave only through Cancel or a
        // dialog that finishes the screen; every other event goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // =====================================================================
    // 以下 ダイアログ関連の処理
    // =====================================================================

    /**
     * CreateDialog
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // 言語切り替え対応
        Utility.setLocalLocale(getApplicationContext());

        // Bundle-carrying ids build fresh dialogs because callers remove the old one before
        // showing a new one.
        switch (id) {
        case DIALOG_ID_PROGRESS: // プログレス
            return setDialogProgress(bundle);
        case DIALOG_ID_OK: // エラー
            return setDialogOk(bundle);
        default:
            // An unknown id is logged and handed to the default implementation.
            Log.e("ExtentionConfirmServiceActivity#onCreateDialog() Invalid id Error");
            return super.onCreateDialog(id);
        }

    }

    private Dialog setDialogProgress(Bundle bundle) {
        mExtentionConfirmServiceProgressDialog = new ProgressDialog(this);
        mExtentionConfirmServiceProgressDialog.setMessage(getString(R.string.msg_connecting));
        mExtentionConfirmServiceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither touching outside nor pressing Back closes the progress dialog; only
        // dismissDialog in the posted result Runnable does.
        mExtentionConfirmServiceProgressDialog.setCanceledOnTouchOutside(false);
        mExtentionConfirmServiceProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return mExtentionConfirmServiceProgressDialog;
    }

    private Dialog setDialogOk(Bundle bundle) {
        // The message resource ID and retry flag come from the Bundle that was passed to
        // showDialog.
        int resourceId = bundle.getInt(ITEM_RESOURCEID);
        // The flag is kept in a field because both listeners read it later; only one alert exists
        // at a time, since callers remove it before each show.
        mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(resourceId);
        alert.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the screen only for errors that do not allow a retry.
                if (!mRetryFlag) {
                    // 画面終了
                    finish();
                }
            }
        });

        // Cancelling the alert, for example with Back, follows the same retry rule as OK.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mRetryFlag) {
                    // 画面終了
                    finish();
                }
            }
        });

        return alert.create();
    }

}
