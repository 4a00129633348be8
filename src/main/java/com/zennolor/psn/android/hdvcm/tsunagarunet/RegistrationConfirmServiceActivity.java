/*
 * Collects a 16 character activation key in four 4 character fields and an 8 character
 * registration ID, moving focus forward as each field fills, and enables the next button only
 * while the yes radio button is checked. Pressing next checks the lengths, shows a progress dialog
 * and starts a ClassificationThread with this activity registered as its callback, and the result
 * arrives in onClassificationEnd. That method stores the error codes and service data in fields,
 * then posts a Runnable to the activity's handler. The Runnable shows an error dialog, shows a
 * re-registration confirmation, or starts LicenseAgreementActivity with the collected values as
 * extras. mSessionReleaseFlag decides whether onDestroy shuts down the shared config server; it is
 * cleared only on the paths that move on to the license screen.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * サービス種別入力画面
 */
public class RegistrationConfirmServiceActivity extends Activity implements ClassificationCfgSrv {

	/**
	 * Dialog IDs used with showDialog, removeDialog and dismissDialog, and dispatched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_ID_PROGRESS = 1;
	private static final int DIALOG_ID_OK = 2;
	private static final int DIALOG_ID_TERMINALID = 3;
	/**
	 * Bundle keys the showDialog callers use to pass the message resource, the retry flag and the
	 * terminal number to the dialog builders.
	 */
	private static final String ITEM_RESOURCEID = "resourceid";
	private static final String ITEM_RETRYFLAG = "retryflag";
	private static final String ITEM_TERMINALID = "terminalid";

	/** 有効化キー No.の最大入力文字数 */
	private static final int ACTIVATION_KEY_NO_MAX_INPUT = 4;

	/** 反映IDの最大入力文字数 */
	private static final int REGISTRATION_ID_MAX_INPUT = 8;

	/** 有効化キーNo.1 EditText */
	private EditText mActivationKeyNo1EditText;

	/** 有効化キーNo.2 EditText */
	private EditText mActivationKeyNo2EditText;

	/** 有効化キーNo.3 EditText */
	private EditText mActivationKeyNo3EditText;

	/** 有効化キーNo.4 EditText */
	private EditText mActivationKeyNo4EditText;

	/** 反映ID EditText */
	private EditText mRegistrationIdEditText;

	/** 利用ステータス取得スレッド */
	private ClassificationThread mClassificationThread;

	/** 利用ステータス取得Handler */
	private Handler mClassificationHandler = new Handler();

	/** 接続中ダイアログ */
	private ProgressDialog mConfirmServiceProgressDialog;

	/** 有効化キー No. */
	private String mActivationKeyNo;

	/** 反映ID */
	private String mRegistrationId;

	/** サービス種別 */
	private int mServiceType;

	/** リトライフラグ */
	private boolean mRetryFlag;

	/** ネットワークエラーコード */
	private int mNetworkResourceId;

	/** サーバエラーコード */
	private int mServerResourceId;

	/** リトライ要否 */
	private boolean mServerRetryFlag;

	/** リトライ要否 */
	private boolean mNetworkRetryFlag;

	/** 有料サービスの判別サービスチェックフラグ */
	boolean mPayingFlag = false;

	/** ライセンスフリー判定 */
	private boolean mLicenseFreeCheck;

	/** サーバーエラーコード */
	private int mServerError;

	/** 登録キー */
	private String mRegistrationKey;

	/** 登録端末番号 */
	private String mTerminalNumber;

	/** 次へボタン */
	private Button mNextButton;

	/**
	 * Cleared in onDestroy so that a classification result posted after the activity is gone does
	 * not touch dialogs or start another screen.
	 */
	private boolean mRunning = true;

	/** ネットワークエラーコード */
	private int mResultError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 端末のロケールを取得、設定する
		Utility.setLocalLocale(getApplicationContext());

		// メイン画面の設定
		setContentView(R.layout.confirmservice);

		// ナビゲーションバーの色を変更
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);

		// 有効化キーNo.1～4と反映ID
		mActivationKeyNo1EditText = (EditText) findViewById(R.id.activationKeyNo1EditText);
		mActivationKeyNo2EditText = (EditText) findViewById(R.id.activationKeyNo2EditText);
		mActivationKeyNo3EditText = (EditText) findViewById(R.id.activationKeyNo3EditText);
		mActivationKeyNo4EditText = (EditText) findViewById(R.id.activationKeyNo4EditText);
		mRegistrationIdEditText = (EditText) findViewById(R.id.registrationIdEditText);
		// 次へボタン
		mNextButton = (Button) findViewById(R.id.Nextbutton);
		//MACアドレス承認促進ラジオボタン
		mMsgPleaseCheckMacAddressTextView = (TextView) findViewById(R.id.msgPleaseCheckMacAddressTextView);
		mRadioButtonNo = (RadioButton) findViewById(R.id.MacSend_RadioButton_No);
		mRadioButtonYes = (RadioButton) findViewById(R.id.MacSend_RadioButton_Yes);
		mRadioGroup = (RadioGroup) findViewById(R.id.MacSend_RadioGroup);
		mActivationKeyNo1EditText.setWidth(mActivationKeyNo1EditText.getWidth());
		mActivationKeyNo2EditText.setWidth(mActivationKeyNo2EditText.getWidth());
		mActivationKeyNo3EditText.setWidth(mActivationKeyNo3EditText.getWidth());
		mActivationKeyNo4EditText.setWidth(mActivationKeyNo4EditText.getWidth());

		// 入力値を4桁に制限と入力文字を全て大文字に強制変換
		InputFilter[] activation = new InputFilter[] {
				new InputFilter.AllCaps(), new InputFilter.LengthFilter(ACTIVATION_KEY_NO_MAX_INPUT) };
		// One filter array is shared by all four key fields: AllCaps upper-cases typed letters and
		// LengthFilter rejects anything beyond 4 characters.
		mActivationKeyNo1EditText.setFilters(activation);
		mActivationKeyNo2EditText.setFilters(activation);
		mActivationKeyNo3EditText.setFilters(activation);
		mActivationKeyNo4EditText.setFilters(activation);

		// 4桁入力後に次の入力欄へフォーカスを当てる処理
		// textChangeListenerを用いて入力されてから(afterText)の文字数が4～0まで
		// で推移したかどうかでフォーカスを移動する
		mActivationKeyNo1EditText.addTextChangedListener(new TextWatcher() {
			// Length before the edit, set in beforeTextChanged and compared in afterTextChanged so
			// that deletions never trigger a focus move.
			int currentLength = 0;

			/* この処理の前に以前のEditText文字数を取得しておく 以前の文字数 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// afterText前の文字数取得
				currentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/* Afterの処理 現在の文字数 */
			public void afterTextChanged(Editable s) {

				// afterText後の文字数取得
				int afterLength = s.toString().length();

				// 入力が4～0で推移しているか
				if (afterLength < currentLength) {
					// A shorter text means a deletion, for example a backspace from 4 to 3
					// characters, so focus stays in this field.
					return;
				}

				// 変換中の文字があるかチェック
				boolean isSurrogatePair = false;
				int len = s.length();
				// Scans every span for the SPAN_COMPOSING flag, which the input method sets while
				// text is still being converted; isSurrogatePair becomes true if at least one such
				// span exists, and focus is then not moved mid-conversion.
				Object[] spans = s.getSpans(0, len, Object.class);
				if (spans != null) {
					for (Object span : spans) {
						if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)  {
							isSurrogatePair = true;
						}
					}
				}
				if (isSurrogatePair == false) {
					// moveForcus checks the caret itself, so the jump happens only once the caret
					// sits after the fourth character.
					moveForcus(mActivationKeyNo1EditText, mActivationKeyNo2EditText);

				}
			}
		});

		// 4桁入力後に次の入力欄へフォーカスを当てる処理
		// textChangeListenerを用いて入力されてから(afterText)の文字数が4～0まで
		// で推移したかどうかでフォーカスを移動する
		mActivationKeyNo2EditText.addTextChangedListener(new TextWatcher() {
			// Same logic as the first field's watcher, here moving focus from the second key field
			// to the third.
			int currentLength = 0;

			/* この処理の前に以前のEditText文字数を取得しておく 以前の文字数 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// afterText前の文字数取得
				currentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/* Afterの処理 現在の文字数 */
			public void afterTextChanged(Editable s) {

				// afterText後の文字数取得
				int afterLength = s.toString().length();

				// 入力が4～0で推移しているか
				if (afterLength < currentLength) {
					return;
				}

				// 変換中の文字があるかチェック
				boolean isSurrogatePair = false;
				int len = s.length();
				Object[] spans = s.getSpans(0, len, Object.class);
				if (spans != null) {
					for (Object span : spans) {
						if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)  {
							isSurrogatePair = true;
						}
					}
				}
				if (isSurrogatePair == false) {
					moveForcus(mActivationKeyNo2EditText, mActivationKeyNo3EditText);
				}
			}
		});

		// 4桁入力後に次の入力欄へフォーカスを当てる処理
		// textChangeListenerを用いて入力されてから(afterText)の文字数が4～0まで
		// で推移したかどうかでフォーカスを移動する
		mActivationKeyNo3EditText.addTextChangedListener(new TextWatcher() {
			// Same logic again, moving focus from the third key field to the fourth.
			int currentLength = 0;

			/* この処理の前に以前のEditText文字数を取得しておく 以前の文字数 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// afterText前の文字数取得
				currentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/* Afterの処理 現在の文字数 */
			public void afterTextChanged(Editable s) {

				// afterText後の文字数取得
				int afterLength = s.toString().length();

				// 入力が4～0で推移しているか
				if (afterLength < currentLength) {
					return;
				}

				// 変換中の文字があるかチェック
				boolean isSurrogatePair = false;
				int len = s.length();
				Object[] spans = s.getSpans(0, len, Object.class);
				if (spans != null) {
					for (Object span : spans) {
						if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)  {
							isSurrogatePair = true;
						}
					}
				}
				if (isSurrogatePair == false) {
					moveForcus(mActivationKeyNo3EditText, mActivationKeyNo4EditText);
				}
			}
		});

		// 4桁入力後に次の入力欄へフォーカスを当てる処理
		// textChangeListenerを用いて入力されてから(afterText)の文字数が4～0まで
		// で推移したかどうかでフォーカスを移動する
		mActivationKeyNo4EditText.addTextChangedListener(new TextWatcher() {
			int currentLength = 0;

			/* この処理の前に以前のEditText文字数を取得しておく 以前の文字数 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// afterText前の文字数取得
				currentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/* Afterの処理 現在の文字数 */
			public void afterTextChanged(Editable s) {

				// afterText後の文字数取得
				int afterLength = s.toString().length();

				// 入力が4～0で推移しているか
				if (afterLength < currentLength) {
					return;
				}

				// 変換中の文字があるかチェック
				boolean isSurrogatePair = false;
				int len = s.length();
				Object[] spans = s.getSpans(0, len, Object.class);
				if (spans != null) {
					for (Object span : spans) {
						if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)  {
							isSurrogatePair = true;
						}
					}
				}
				if (isSurrogatePair == false) {
					// The last key field hands focus to the registration ID field instead of
					// another key field.
					moveForcus(mActivationKeyNo4EditText, mRegistrationIdEditText);
				}
			}
		});

		// 入力値を8桁に制限と入力文字を全て大文字に強制変換
		InputFilter[] registrationId = new InputFilter[] {
				new InputFilter.AllCaps(), new InputFilter.LengthFilter(REGISTRATION_ID_MAX_INPUT) };
		// The registration ID gets its own filters: upper case, at most 8 characters.
		mRegistrationIdEditText.setFilters(registrationId);

		// 8桁入力後にラジオグループへフォーカスを当てる処理
		mRegistrationIdEditText.addTextChangedListener(new TextWatcher() {
			int currentLength = 0;

			/* この処理の前に以前のEditText文字数を取得しておく 以前の文字数 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// afterText前の文字数取得
				currentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/* Afterの処理 現在の文字数 */
			public void afterTextChanged(Editable s) {

				// afterText後の文字数取得
				int afterLength = s.toString().length();

				// 文字数が減った場合は何もしない
				if (afterLength < currentLength) {
					return;
				}

				// 変換中の文字があるかチェック
				boolean isSurrogatePair = false;
				int len = s.length();
				Object[] spans = s.getSpans(0, len, Object.class);
				if (spans != null) {
					for (Object span : spans) {
						if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)  {
							isSurrogatePair = true;
						}
					}
				}
				if (isSurrogatePair == false) {
					// Acts only when the caret is at offset 8, meaning the eighth character was
					// just typed at the end. The caret is reset to the start, and the group is
					// made focusable, including in touch mode, so that requestFocus can move focus
					// to it.
					if (mRegistrationIdEditText.getSelectionEnd() == REGISTRATION_ID_MAX_INPUT) {
						mRegistrationIdEditText.setSelection(0);
						mRadioGroup.setFocusable(true);
						mRadioGroup.setFocusableInTouchMode(true);
						mRadioGroup.requestFocus();
					}
				}
			}
		});

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Next starts disabled; only the radio group listener below enables it.
		mNextButton.setEnabled(false);
		mNextButton.setClickable(false);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(final RadioGroup group, final int checkedId) {

				// Enabled only when yes is checked and no is not. Any other state disables it
				// again, including the reset to no made by the OK dialog.
				if (mRadioButtonYes.isChecked() && !mRadioButtonNo.isChecked()) {
					mNextButton.setEnabled(true);
					mNextButton.setClickable(true);
				} else {
					mNextButton.setEnabled(false);
					mNextButton.setClickable(false);
				}
			}
		});

		// 画面の自動回転をロックする
		setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Reapplies the locale after a configuration change, as onCreate, onResume and
		// onCreateDialog also do.
		super.onConfigurationChanged(newConfig);

		// 端末のロケールを取得、設定する
		Utility.setLocalLocale(getApplicationContext());
	}

	/**
	 * フォーカスを移動する
	 * 
	 * @param myActivationKey
	 *            　4桁入力済みのEditText
	 * @param nextActivationKey
	 *            　 次のフォーカスを当てるEditText
	 */
	public void moveForcus(final EditText myActivationKey, final EditText nextActivationKey) {

		// Does nothing unless the caret end is at offset 4, which matches
		// ACTIVATION_KEY_NO_MAX_INPUT; typing the fourth character at the end of "ABC" qualifies.
		if (myActivationKey.getSelectionEnd() == 4) {
			// The caret in the finished field goes back to its start before focus moves to the
			// next field.
			myActivationKey.setSelection(0);
			nextActivationKey.requestFocus();
		}
	}

	/**
	 * Only fields are set directly here. All dialog and screen work happens in the Runnable posted
	 * to mClassificationHandler, which was created along with the activity and runs on its thread.
	 */
	@Override
	public void onClassificationEnd(final ResultGetServiceType resultGetServiceType) {

		// ネットワークエラーコード、サーバエラーコード設定
		mResultError = resultGetServiceType.result;
		// An empty serverError list counts as no server error; otherwise only the first code in
		// the list is used.
		if (resultGetServiceType.serverError.size() == 0) {
			mServerError = 0;
		} else {
			mServerError = resultGetServiceType.serverError.get(0);
		}
		// サービス種別設定
		if (mResultError == 0 && mServerError == 0) {
			mServiceType = resultGetServiceType.serviceType;
			mPayingFlag = resultGetServiceType.payingFlag;
			// Type 4 keeps both the registration key and the terminal number, and type 3 keeps
			// only the terminal number; these are the values later sent as extras for those types.
			if (mServiceType == 4) {
				mRegistrationKey = resultGetServiceType.registrationKey;
				mTerminalNumber = resultGetServiceType.terminalNumber;
			}
			if (mServiceType == 3) {
				mTerminalNumber = resultGetServiceType.terminalNumber;
			}
		}

		// ネットワークエラーコードを画面表示用のエラーメッセージリソースIDに変換
		ResultNetworkErrorCode networkErrorCode = NetworkErrorCode.convertToResouceId(mResultError, 2);
		// Both conversions run even on success, but each resource ID is shown only when its
		// matching code is nonzero.
		mNetworkResourceId = networkErrorCode.resourceId;
		mNetworkRetryFlag = networkErrorCode.retryFlag;

		// サーバエラーコードを画面表示用のエラーメッセージリソースIDに変換
		ResultServerErrorCode serverErrorCode = ServerErrorCode.convertToResouceId(mServerError, 2);
		mServerResourceId = serverErrorCode.resourceId;
		mServerRetryFlag = serverErrorCode.retryFlag;

		mClassificationHandler.post(new Runnable() {

			public void run() {
				// Skips everything once onDestroy has run.
				if (mRunning) {
					// Closes the progress dialog that requestClassification opened.
					dismissDialog(DIALOG_ID_PROGRESS);
					// ネットワークエラーの場合にエラーメッセージを表示
					if (mResultError != 0) {
						// removeDialog discards the cached dialog so that onCreateDialog builds it
						// again from this bundle; otherwise showDialog would reuse the earlier
						// dialog with its old message and retry flag. Network errors are checked
						// first, so when both codes are nonzero only the network message appears.
						removeDialog(DIALOG_ID_OK);
						Bundle networkBundle = new Bundle();
						networkBundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
						networkBundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
						showDialog(DIALOG_ID_OK, networkBundle);
						return;
					}
					if (mServerError != 0) {
						removeDialog(DIALOG_ID_OK);
						Bundle serverBundle = new Bundle();
						serverBundle.putInt(ITEM_RESOURCEID, mServerResourceId);
						serverBundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
						showDialog(DIALOG_ID_OK, serverBundle);
						return;
					}
					// ライセンスフリーの判定
					EditText licenseFreeEdtiText = (EditText) findViewById(R.id.activationKeyNo1EditText);
					// The license free decision is read from the current text of the first key
					// field, not from the value that was sent. Its endsWith check is true only
					// when that 4 character part ends in "01", for example "AB01". The re-registration
					// dialog (service type 3) sends it too.
					mLicenseFreeCheck = licenseFreeEdtiText.getText().toString().endsWith("01");
					// Type 2 ends here with a message whose retry flag is true, so pressing OK
					// keeps the screen open for another attempt.
					if (mServiceType == 2) {
						int resourceId = ApplicationErrorCode.ResourceId.fromCode(366145);
						Log.i("RegistrationConfirmServiceActivity#onClassificationEnd() resourceID = ",
								resourceId, "Activity = ", 2);
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID, resourceId);
						bundle.putBoolean(ITEM_RETRYFLAG, true);
						showDialog(DIALOG_ID_OK, bundle);
					} else if (mServiceType == 3) {

						// Type 3 asks for confirmation first; the terminal number travels in the
						// bundle and is formatted by setDialogTerminalId.
						removeDialog(DIALOG_ID_TERMINALID);
						Bundle bundle = new Bundle();
						bundle.putString(ITEM_TERMINALID, mTerminalNumber);
						showDialog(DIALOG_ID_TERMINALID, bundle);
					} else {
						// ライセンス同意画面へ遷移。

						Intent intent = new Intent(RegistrationConfirmServiceActivity.this,
								LicenseAgreementActivity.class);
						// Every other service type goes straight to the license screen with the
						// values captured in requestClassification.
						intent.putExtra("LICENSE", mLicenseFreeCheck);
						intent.putExtra("SERVICETYPE", mServiceType);
						intent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
						intent.putExtra("REGISTRATIONID", mRegistrationId);
						intent.putExtra("PAYINGFLAG", mPayingFlag);
						if (mServiceType == 4) {
							intent.putExtra("REGISTRATIONKEY", mRegistrationKey);
							intent.putExtra("TERMINALNUMBER", mTerminalNumber);
						}

						// Cleared before finish so that onDestroy leaves the config server session
						// in place for the next screen.
						mSessionReleaseFlag = false;
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/** MACアドレス承認促進メッセージ用ラジオボタン */
	private RadioButton mRadioButtonYes;

	/** MACアドレス承認促進メッセージ用ラジオボタン */
	private RadioButton mRadioButtonNo;
	/** MACアドレス承認促進メッセージ用ラジオグループ */
	private RadioGroup mRadioGroup;
	/** MACアドレス承認促進メッセージ用テキストビュー */
	private TextView mMsgPleaseCheckMacAddressTextView;

	/** セッション解放 */
	private boolean mSessionReleaseFlag = true;
	/**
	 * 次へボタン押下時の入力チェック処理<br>
	 * ・入力必須チェック<br>
	 * ・サービス種別取得
	 * 
	 * @param v
	 *            Button
	 */
	public void onClickNextButton(final View v) {
		// 有効化キーと反映IDの入力チェック
		int activationKeyNo1Length = mActivationKeyNo1EditText.getText().toString().length();
		int activationKeyNo2Length = mActivationKeyNo2EditText.getText().toString().length();
		int activationKeyNo3Length = mActivationKeyNo3EditText.getText().toString().length();
		int activationKeyNo4Length = mActivationKeyNo4EditText.getText().toString().length();

		int registrationIdLength = mRegistrationIdEditText.getText().toString().length();


		// Each key part must be exactly 4 characters, so a short part such as "AB" fails here. The
		// key is checked before the ID, so only one message is shown per press.
		if (activationKeyNo1Length != 4 || activationKeyNo2Length != 4 || activationKeyNo3Length != 4 || activationKeyNo4Length != 4) {

			int resourceId = ApplicationErrorCode.ResourceId.fromCode(366120);
			removeDialog(DIALOG_ID_OK);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, resourceId);
			bundle.putBoolean(ITEM_RETRYFLAG, true);
			showDialog(DIALOG_ID_OK, bundle);
		} else if (registrationIdLength != 8) {

			// The registration ID must be exactly 8 characters. After both checks pass, the
			// request runs only if yes is still checked.
			int resourceId = ApplicationErrorCode.ResourceId.fromCode(366121);
			removeDialog(DIALOG_ID_OK);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, resourceId);
			bundle.putBoolean(ITEM_RETRYFLAG, true);
			showDialog(DIALOG_ID_OK, bundle);
		} else if (mRadioButtonYes.isChecked() && !mRadioButtonNo.isChecked()) {
			// 利用ステータス取得中ダイアログ生成および表示
			requestClassification();
		}
	}

	/**
	 * 利用ステータス取得
	 */
	private void requestClassification() {

		// 有効化キーNo.1～4および反映IDを取得して変数に設定
		mActivationKeyNo = mActivationKeyNo1EditText.getText().toString() + mActivationKeyNo2EditText.getText().toString()
				+ mActivationKeyNo3EditText.getText().toString() + mActivationKeyNo4EditText.getText().toString();
		// The key is the four parts joined with no separator; "ABCD", "EFGH", "IJKL" and "MNOP"
		// give "ABCDEFGHIJKLMNOP". These captured values go to the thread and later into the
		// license screen extras.
		mRegistrationId = mRegistrationIdEditText.getText().toString();

		// 利用ステータス取得の接続中ダイアログ表示
		if (mConfirmServiceProgressDialog != null && mConfirmServiceProgressDialog.isShowing()) {
			// A progress dialog that is still showing is dismissed first so that showDialog
			// presents it again cleanly.
			dismissDialog(DIALOG_ID_PROGRESS);
		}
		showDialog(DIALOG_ID_PROGRESS);

		// A new thread is created on each press.
		mClassificationThread = new ClassificationThread(this, mActivationKeyNo, mRegistrationId);
		mClassificationThread.setCallBack(this);
		mClassificationThread.start();
	}

	/**
	 * キャンセルボタン押下時<br>
	 * 画面を閉じる
	 * 
	 * @param v
	 *            Button
	 */
	public void onClickCancelButton(final View v) {
		// Leaves mSessionReleaseFlag true, so onDestroy shuts down the session.
		finish();
	}

	@Override
	protected void onResume() {
		// Reapplies the locale each time the screen returns to the foreground.
		super.onResume();
		// 端末のロケールを取得、設定する
		Utility.setLocalLocale(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Set at the start of teardown so that any Runnable already queued by onClassificationEnd
		// does nothing.
		mRunning = false;

		if (mSessionReleaseFlag) {
			// セッション解放
			new Thread(new Runnable() {

				public void run() {
					// Shutdown runs on a new thread instead of the main thread. The application
					// context is cast to ConfigServerManager, and a null configServer is skipped.
					ConfigServerManager configServerManager = (ConfigServerManager) getApplicationContext();
					if (configServerManager.configServer != null) {
						configServerManager.configServer.shutdown();
					}
				}
			}).start();
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// 戻るボタンを押下不可にする
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only BACK key-down events are consumed, so back never closes this screen and the
			// cancel button is the way out. Key-up events and all other keys pass through.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {

		// 端末のロケールを取得、設定する
		Utility.setLocalLocale(getApplicationContext());

		switch (id) {

		// 接続中ダイアログ表示
		case DIALOG_ID_PROGRESS:
			return setDialogProgress(bundle);

			// OKボタンダイアログ表示
		case DIALOG_ID_OK:
			return setDialogOk(bundle);

			// 端末ID設定
		case DIALOG_ID_TERMINALID:
			return setDialogTerminalId(bundle);

			// 例外エラー
		default:
			// Unknown IDs are logged and fall through to the base implementation.
			Log.e("RegistrationConfirmActivity#onCreateDialog() Invalid id Error");
			break;

		}

		return super.onCreateDialog(id);
	}

	private Dialog setDialogProgress(final Bundle bundle) {
		// Kept in a field so that requestClassification can check whether it is still showing.
		mConfirmServiceProgressDialog = new ProgressDialog(this);
		mConfirmServiceProgressDialog.setMessage(getString(R.string.msg_connecting));
		mConfirmServiceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mConfirmServiceProgressDialog.setCanceledOnTouchOutside(false);
		// BACK is swallowed and outside touches are ignored, so the dialog stays up until the
		// result Runnable dismisses it.
		mConfirmServiceProgressDialog.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// 戻るボタンを押下不可にする
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		return mConfirmServiceProgressDialog;
	}

	private Dialog setDialogOk(final Bundle bundle) {
		int resourceId = bundle.getInt(ITEM_RESOURCEID);
		// mRetryFlag is a field read by both listeners below. It is set only when the dialog is
		// built, which is why every caller removes the dialog before showDialog.
		mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resourceId);
		builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				// リトライ判定
				if (!mRetryFlag) {
					finish();
				}
				// Whether or not the screen finishes, the radio selection is reset to no. Through
				// the group's listener this disables next until yes is chosen again.
				mRadioButtonYes.setChecked(false);
				mRadioButtonNo.setChecked(true);
			}
		});
		// Cancelling the dialog, for example with back, behaves the same as OK.
		builder.setOnCancelListener(new OnCancelListener() {

			public void onCancel(final DialogInterface dialog) {
				// リトライ判定
				if (!mRetryFlag) {
					finish();
				}
				mRadioButtonYes.setChecked(false);
				mRadioButtonNo.setChecked(true);
			}
		});
		return builder.create();
	}

	private Dialog setDialogTerminalId(final Bundle bundle) {
		String terminalId = bundle.getString(ITEM_TERMINALID);
		// Formats the terminal number as its first 3 characters, a hyphen and the next 4, so
		// "1234567" becomes "123-4567". It requires a non-null value of at least 7 characters.
		String confirmMessage = getString(R.string.msg_reregistration_confirm,
				terminalId.substring(0, 3) + "-" + terminalId.substring(3, 7));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(confirmMessage);
		builder.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				// ライセンス同意画面へ遷移
				Intent intent = new Intent(RegistrationConfirmServiceActivity.this, LicenseAgreementActivity.class);
				// Same extras as the direct path in onClassificationEnd, plus the terminal number,
				// but without the registration key.
				intent.putExtra("LICENSE", mLicenseFreeCheck);
				intent.putExtra("SERVICETYPE", mServiceType);
				intent.putExtra("ACTIVATIONKEYNO", mActivationKeyNo);
				intent.putExtra("REGISTRATIONID", mRegistrationId);
				intent.putExtra("TERMINALNUMBER", mTerminalNumber);
				intent.putExtra("PAYINGFLAG", mPayingFlag);

				// Cleared so that onDestroy keeps the session for the license screen.
				mSessionReleaseFlag = false;
				startActivity(intent);
				finish();
			}
		});
		// No and cancel only close the dialog. The inputs stay as they are for another attempt,
		// and the session flag stays true.
		builder.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {

			public void onCancel(final DialogInterface dialog) {
			}
		});
		return builder.create();
	}
}
