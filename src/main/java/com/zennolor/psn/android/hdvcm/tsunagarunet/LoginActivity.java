/*
 * Runs a captcha login screen in three background steps. On creation it starts a thread that
 * initializes the config server manager, then fetches a captcha URL on a second thread and shows
 * the image in a WebView. When the user enters a four-character answer, it sends that answer with
 * a server language code on a third thread. Each callback stores its results in fields and posts
 * its UI work to a main-thread Handler, which acts only while mRunning is true. Errors become
 * managed dialogs built from a Bundle holding a message resource ID and, for the OK dialog, a
 * retry flag.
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
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;

import java.util.Locale;

/**
 * The three End callbacks receive the results of the worker threads, which are given this object
 * through setCallBack or setCallback before start.
 */
public class LoginActivity extends Activity implements ApplicationErrorCode,
		CaptchaCfgSrv, InitializeCfgSrv {

	/**
	 * Dialog IDs passed to showDialog and removeDialog; onCreateDialog switches on them to pick a
	 * builder.
	 */
	private static final int DIALOG_ID_PROGRESS = 1;
	private static final int DIALOG_ID_OK = 2;
	private static final int DIALOG_ID_OK_CANCEL = 3;
	private static final int DIALOG_ID_WARNING = 4;
	/**
	 * Used both as the LengthFilter cap on the input and as the exact length onClickNextButton
	 * demands.
	 */
	private static final int CAPTCHA_LENGTH_MAX = 4;
	
    /**
     * Bundle keys for dialog arguments; the retry flag is read only by the OK dialog.
     */
    private static final String ITEM_RESOURCEID = "resourceid";
    private static final String ITEM_RETRYFLAG = "retryflag";
	
	EditText mCaptchaInputEditText;
	private WebView mCaptchaWebView;

	private CertifyCaptchaThread mCertifyCaptchaThread;
	private GetCaptchaThread mGetCaptchaThread;
	private InitializeCfgSrvManagerThread mInitCfgSrvManagerThread;

	private Intent mPreIntent;
	private ProgressDialog mConnectingProgressDialog;

	/**
	 * Created with the Activity, so they post to the main looper where dialogs and the WebView may
	 * be touched.
	 */
	private Handler mGetCaptcharHandler = new Handler();
	private Handler mCertifyCaptcharHandler = new Handler();
	private Handler mInitCfgSrvManagerHandler = new Handler();

	private String mCaptchaUrl;
	/**
	 * Overwritten by both onGetCaptchaEnd and onCertifyCaptchaEnd, then read by the Runnable each
	 * one posts.
	 */
	private int mResultError;
	private int mNetworkResourceId;
	private boolean mNetworkRetryFlag;
	private int mServerError;
	private int mServerResourceId;
	private boolean mServerRetryFlag;
	/**
	 * Because every caller removes DIALOG_ID_OK before showing it, the dialog is rebuilt each time
	 * and this flag is reloaded from the new Bundle.
	 */
	private boolean mRetryFlag;
	private boolean mMacAddressCheck;
	/**
	 * Stays true unless a successful login hands over to the next screen; onDestroy does its
	 * shutdown work only while it is true.
	 */
	private boolean mSessionReleaseFlag = true;
	/**
	 * True from onCreate until the first captcha page finishes loading; while it is true the
	 * Cancel button is ignored.
	 */
	private boolean mloginInitCheckFlag = false;
	/**
	 * Values 1, 2 and 3 select the next activity after a successful certify; any other value,
	 * including the default 0, ends in an error dialog instead.
	 */
	private int mTsunagarunetService = 0;
	/**
	 * Cleared in onDestroy so that Runnables still queued by worker callbacks skip all UI work.
	 */
	private boolean mRunning = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("HdvcmGUI : LoginActivity onCreate()");

		mloginInitCheckFlag = true;

		Utility.setLocalLocale(getApplicationContext());
		setContentView(R.layout.registration);

		//ナビゲーションバーの色設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);

		mCaptchaInputEditText = (EditText) findViewById(R.id.captchaInputEditText);
		// The input is capped at four characters and also passes through SmallLetterFilter.
		InputFilter[] filter = { new SmallLetterFilter(),
				new InputFilter.LengthFilter(CAPTCHA_LENGTH_MAX) };
		mCaptchaInputEditText.setFilters(filter);

		mCaptchaWebView = (WebView) findViewById(R.id.captchaWebView);
		mCaptchaWebView.setWebViewClient(new CustomViewClient());

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mPreIntent = getIntent();
		
		setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam (getApplicationContext()));

		// A missing extra gives 0, which fails the service check on the success path.
		mTsunagarunetService = mPreIntent.getIntExtra(
				"TSUNAGARUNET_SERVICE",
				0);

		// Starts the chain that leads to fetching the captcha.
		initConfigServerManager();

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Utility.setLocalLocale(getApplicationContext());
	}

	private void initConfigServerManager() {
		// getCaptchaImage and certifyInputCaptcha use the same pattern: dismiss a visible spinner,
		// then show it again for the new request.
		if (mConnectingProgressDialog != null
				&& mConnectingProgressDialog.isShowing()) {
			dismissDialog(DIALOG_ID_PROGRESS);
		}
		showDialog(DIALOG_ID_PROGRESS);

		mInitCfgSrvManagerThread = new InitializeCfgSrvManagerThread(this);
		mInitCfgSrvManagerThread.setCallBack(this);
		mInitCfgSrvManagerThread.start();
	}

	@Override
	public void onInitCfgSrvManagerEnd(boolean responceMacAddress) {
		// Kept in a field because the posted Runnable reads it on the main thread.
		mMacAddressCheck = responceMacAddress;

		mInitCfgSrvManagerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRunning) { // アクティビティが存在する時のみ処理実行
					dismissDialog(DIALOG_ID_PROGRESS);
					// A false check shows the OK dialog with retry false, so pressing OK closes
					// the screen.
					if (!mMacAddressCheck) {
						int resourceID = ApplicationErrorCode.ResourceId
								.fromCode(36960);
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID, resourceID);
				        bundle.putBoolean(ITEM_RETRYFLAG, false);
						showDialog(DIALOG_ID_OK, bundle);
						Log.w("LoginActivity#onInitCfgSrvManagerEnd()#run() Mac address is false.");
						Log.w("resourceID = ", resourceID);
					} else {
						// ConfigServerのURLが指定されている場合
						if (!(HdvcmTestPropFile.getCfgServerUrl().isEmpty())) {

							// ダイアログはOKボタンのみをセットする
							int resourceID = ApplicationErrorCode.ResourceId.fromCode(999999);
							removeDialog(DIALOG_ID_WARNING);
							Bundle bundle = new Bundle();
					        bundle.putInt(ITEM_RESOURCEID, resourceID);
							showDialog(DIALOG_ID_WARNING, bundle);
							
							// 上記の処理の後、getcaptchualを実行する
						} else {
							getCaptchaImage();
						}
					}
				}
			}
		});
	}

	/**
	 * Reached from the init callback, the Reload button and the retry dialogs. The spinner shown
	 * here stays until onPageFinished, an error dialog path or the next request dismisses it.
	 */
	public void getCaptchaImage() {
		if (mConnectingProgressDialog != null
				&& mConnectingProgressDialog.isShowing()) {
			dismissDialog(DIALOG_ID_PROGRESS);
		}
		showDialog(DIALOG_ID_PROGRESS);

		mGetCaptchaThread = new GetCaptchaThread(this);
		mGetCaptchaThread.setCallback(this);
		mGetCaptchaThread.start();
	}

	@Override
	public void onGetCaptchaEnd(ResultGetCaptchaUrl resultGetCaptcha) {
		// The URL is copied only on success, so after a failure mCaptchaUrl keeps any earlier
		// value.
		mResultError = resultGetCaptcha.result;
		if (mResultError == 0) {
			mCaptchaUrl = resultGetCaptcha.captchaUrl;
		}

		// The resource ID is computed even for result 0, but it is only used when the result is
		// nonzero.
		mNetworkResourceId = NetworkErrorCode
				.retryCaptchaErrorconvertToResouceId(mResultError,
						1).resourceId;

		mGetCaptcharHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRunning) { // アクティビティが存在する時のみ処理実行
					if (mResultError != 0) {
						dismissDialog(DIALOG_ID_PROGRESS);
						// Result 8 shows the OK dialog without retry, which closes the screen. Any
						// other error shows the yes/no dialog, whose "yes" fetches again.
						if (mResultError == 8) {
							removeDialog(DIALOG_ID_OK);
							Bundle bundle = new Bundle();
							bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
					        bundle.putBoolean(ITEM_RETRYFLAG, false);
							showDialog(DIALOG_ID_OK, bundle);
						} else {
							removeDialog(DIALOG_ID_OK_CANCEL);
							Bundle bundle = new Bundle();
							bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
							showDialog(DIALOG_ID_OK_CANCEL, bundle);
						}
					} else {
						// Only URLs ending in ".jpg" are loaded. A URL ending in ".png" takes the
						// else branch and shows the yes/no dialog.
						if (mCaptchaUrl.endsWith(".jpg")) {
							mCaptchaWebView.loadUrl(mCaptchaUrl);

						} else {
							Log.w("LoginActivity#onGetCaptchaEnd() CaptchaUrl is not jpg.");
							dismissDialog(DIALOG_ID_PROGRESS);
							int resourceID = ApplicationErrorCode.ResourceId
									.fromCode(37923);
							Log.d("resourceID = ", resourceID, "Activity = ",
									1);

							removeDialog(DIALOG_ID_OK_CANCEL);
							Bundle bundle = new Bundle();
							bundle.putInt(ITEM_RESOURCEID, resourceID);
							showDialog(DIALOG_ID_OK_CANCEL, bundle);
						}
					}
				}
			}
		});

	}

	/**
	 * The input must be exactly four characters. With three, the OK dialog appears with retry
	 * true, so OK clears the field and fetches a new captcha.
	 */
	public void onClickNextButton(View v) {
		if (mCaptchaInputEditText.getText().toString().length() != CAPTCHA_LENGTH_MAX) {
			int resourceID = ApplicationErrorCode.ResourceId
					.fromCode(36950);
			removeDialog(DIALOG_ID_OK);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, resourceID);
	        bundle.putBoolean(ITEM_RETRYFLAG, true);
			showDialog(DIALOG_ID_OK, bundle);
		} else {
			certifyInputCaptcha();
		}
	}

	/**
	 * For country US or GB, the American or British resource string is mapped. Otherwise the
	 * locale language, e.g. "ja" for ja_JP, is passed to changetoServerLocale. A null result falls
	 * back to American English.
	 */
	private void certifyInputCaptcha() {
		Locale locale = Locale.getDefault();
		LanguageId languageId = new LanguageId(this);
		String language;

		if (locale.getCountry().equals("US")) {
			language = languageId.changetoServerLocale(getApplicationContext()
					.getString(R.string.val_language_english_american)
					.toString());
		} else if (locale.getCountry().equals("GB")) {
			language = languageId.changetoServerLocale(getApplicationContext()
					.getString(R.string.val_language_english_british)
					.toString());
		} else {
			language = languageId.changetoServerLocale(locale.getLanguage()
					.toString());
		}

		if (language == null) {
			language = languageId
					.changetoServerLocale(getApplicationContext().getString(
							R.string.val_language_english_american).toString());
		}

		String captcha = mCaptchaInputEditText.getText().toString();

		if (mConnectingProgressDialog != null
				&& mConnectingProgressDialog.isShowing()) {
			dismissDialog(DIALOG_ID_PROGRESS);
		}
		showDialog(DIALOG_ID_PROGRESS);

		mCertifyCaptchaThread = new CertifyCaptchaThread(this, language,
				captcha);
		mCertifyCaptchaThread.setCallback(this);
		mCertifyCaptchaThread.start();
	}

	@Override
	public void onCertifyCaptchaEnd(ResultCertifyCaptcha resultCertifyCaptcha) {
		mResultError = resultCertifyCaptcha.result;

		// Only the first server error is used; an empty list counts as no server error.
		if (resultCertifyCaptcha.serverError.size() == 0) {
			mServerError = 0;
		} else {
			mServerError = resultCertifyCaptcha.serverError.get(0);
		}

		// Network and server codes are both converted here, but the Runnable checks the network
		// result first, so a network error hides any server error.
		ResultNetworkErrorCode retCode = NetworkErrorCode.convertToResouceId(
				mResultError, 1);

		mNetworkResourceId = retCode.resourceId;
		mNetworkRetryFlag = retCode.retryFlag;

		ResultServerErrorCode serverRetCode = ServerErrorCode.convertToResouceId(mServerError,
				1);

		mServerResourceId = serverRetCode.resourceId;
		mServerRetryFlag = serverRetCode.retryFlag;

		mCertifyCaptcharHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRunning) { // アクティビティが存在する時のみ処理実行
					dismissDialog(DIALOG_ID_PROGRESS);

					if (mResultError != 0) {
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID, mNetworkResourceId);
				        bundle.putBoolean(ITEM_RETRYFLAG, mNetworkRetryFlag);
						showDialog(DIALOG_ID_OK, bundle);
					} else if (mServerError != 0) {
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID, mServerResourceId);
				        bundle.putBoolean(ITEM_RETRYFLAG, mServerRetryFlag);
						showDialog(DIALOG_ID_OK, bundle);
					} else {
						// Success path: the next screen is chosen by mTsunagarunetService.
						Intent intent = null;
						if (mTsunagarunetService == 1) {
							intent = new Intent(LoginActivity.this, RegistrationConfirmServiceActivity.class);
						} else if (mTsunagarunetService == 2) {
							intent = new Intent(LoginActivity.this, ExtentionConfirmServiceActivity.class);
						} else if (mTsunagarunetService == 3) {
							intent = new Intent(LoginActivity.this, UnregistrationCheckActivity.class);
						} else {
							int resourceID = ApplicationErrorCode.ResourceId.fromCode(33300);
							removeDialog(DIALOG_ID_OK);
							Bundle bundle = new Bundle();
							bundle.putInt(ITEM_RESOURCEID, resourceID);
					        bundle.putBoolean(ITEM_RETRYFLAG, false);
							showDialog(DIALOG_ID_OK, bundle);
							return;
						}
						// Cleared before leaving so onDestroy skips the config server shutdown and
						// the re-enabling of registration when handing over to the next screen.
						mSessionReleaseFlag = false;
						startActivity(intent);
						LoginActivity.this.finish();
					}
				}
			}
		});
	}

	public void onClickCancelButton(View v) {
		if (mloginInitCheckFlag == true) {
			// 通信チェック中にcanselされないように何もしない
			return;
		}
		finish();
	}

	/**
	 * Clears any typed answer, because a newly fetched captcha makes it stale.
	 */
	public void onClickReloadButton(View v) {
		mCaptchaInputEditText.getEditableText().clear();
		getCaptchaImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("HdvcmGUI : LoginActivity onResume()");
		Utility.setLocalLocale(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("HdvcmGUI : LoginActivity onDestroy()");
		// Cleared first so pending posted Runnables stop touching this destroyed activity.
		mRunning = false;
		if (mCaptchaWebView != null) {
			mCaptchaWebView.stopLoading();
			// Detaching the clients keeps CustomViewClient callbacks from reaching this activity
			// after destroy.
			mCaptchaWebView.setWebChromeClient(null);
			mCaptchaWebView.setWebViewClient(null);
			mCaptchaWebView.destroy();
			mCaptchaWebView = null;
		}

		// Runs off the UI thread because the shutdown and re-enabling registration may block. A
		// NullPointerException from enableRegister, or the IllegalStateException of a first run with
		// no service yet, is caught and only logged.
		if (mSessionReleaseFlag) { // LoginActivity→Config画面は処理しない
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The application context is cast to ConfigServerManager; its configServer may
					// be null, in which case no shutdown is attempted.
					ConfigServerManager configServerManager = (ConfigServerManager) getApplicationContext();
					if (configServerManager.configServer != null) {
						configServerManager.configServer.shutdown();
					}

					try {
						HdvcmManager.getInstance().enableRegister(true);
					} catch (NullPointerException | IllegalStateException e) {
						Log.i("LoginActivity : DefaultProxyConfig not found");
					}
				}
			}).start();

		}

	}

	// バックキーを無効化
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of BACK is consumed; its ACTION_UP and all other keys reach super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// The locale is reapplied before any dialog strings are loaded, as in onCreate, onResume
		// and onConfigurationChanged.
		Utility.setLocalLocale(getApplicationContext());
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_PROGRESS:
			dialog = setDialogProgress(bundle);
			break;
		case DIALOG_ID_OK:
			dialog = setDialogOk(bundle);
			break;
		case DIALOG_ID_OK_CANCEL:
			dialog = setDialogOkCancel(bundle);
			break;
		case DIALOG_ID_WARNING:
			dialog = setDialogWarning(bundle);
			break;
		default:
			Log.e("LoginActivity#onCreateDialog() Invalid id Error");
			// Unknown IDs are logged and delegated to super.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private Dialog setDialogProgress(Bundle bundle) {
		// A new ProgressDialog is made each time this ID is created. The field keeps the latest
		// one for the isShowing guards.
		mConnectingProgressDialog = new ProgressDialog(this);
		mConnectingProgressDialog.setMessage(getString(R.string.msg_connecting));
		mConnectingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		mConnectingProgressDialog.setCanceledOnTouchOutside(false);
		
		// Consuming BACK, together with setCanceledOnTouchOutside(false), means the user cannot
		// dismiss the spinner.
		mConnectingProgressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				return false;
			}
		});
		return mConnectingProgressDialog;
	}

	private Dialog setDialogOk(Bundle bundle) {
		int resourceID = bundle.getInt(ITEM_RESOURCEID);
		
		mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(resourceID);
		dialog.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry false closes the screen; retry true clears the input and fetches a
						// new captcha.
						if (!mRetryFlag) {
							LoginActivity.this.finish();							
						} else {
							mCaptchaInputEditText.getEditableText().clear();
							getCaptchaImage();
						}
					}
				});

		// Dismissal by cancel behaves exactly like pressing OK.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mRetryFlag) {
					LoginActivity.this.finish();							
				} else {
					mCaptchaInputEditText.getEditableText().clear();
					getCaptchaImage();
				}
			}
		});

		return dialog.create();
	}

	/**
	 * "Yes" fetches the captcha again, while "no" or cancel closes the screen; no retry flag is
	 * read here.
	 */
	private Dialog setDialogOkCancel(Bundle bundle) {
		int resourceID = bundle.getInt(ITEM_RESOURCEID);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(resourceID);
		dialog.setPositiveButton(getString(R.string.msg_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getCaptchaImage();
					}
				});
		dialog.setNegativeButton(getString(R.string.msg_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.this.finish();
					}
				});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginActivity.this.finish();
			}
		});

		Log.d("resourceID = ", resourceID);

		return dialog.create();
	}

	/**
	 * Both OK and cancel continue to getCaptchaImage, so the warning only delays the fetch.
	 */
	private Dialog setDialogWarning(Bundle bundle) {
		int resourceID = bundle.getInt(ITEM_RESOURCEID);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(resourceID);
		dialog.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getCaptchaImage();
					}
				});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getCaptchaImage();
			}
		});

		return dialog.create();
	}

	/**
	 * Receives the WebView events for the captcha image load and turns failures into dialogs.
	 */
	public final class CustomViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the spinner shown by getCaptchaImage and clears the init flag, which enables
			// the Cancel button.
			dismissDialog(DIALOG_ID_PROGRESS);
			mloginInitCheckFlag = false;
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// An SSL error shows the same non-retry OK dialog as a failed MAC check, so OK closes
			// the screen.
			if (mConnectingProgressDialog != null
					&& mConnectingProgressDialog.isShowing()) {
				dismissDialog(DIALOG_ID_PROGRESS);
			}
			Log.d("HdvcmGUI ： LoginActivity SSLエラー");
			
			int resourceID = ApplicationErrorCode.ResourceId
					.fromCode(36960);
			removeDialog(DIALOG_ID_OK);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, resourceID);
	        bundle.putBoolean(ITEM_RETRYFLAG, false);
			showDialog(DIALOG_ID_OK, bundle);
			
		};

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {

			// An HTTP auth request is handled like an SSL error: close the spinner and show the
			// non-retry OK dialog.
			if (mConnectingProgressDialog != null
					&& mConnectingProgressDialog.isShowing()) {
				dismissDialog(DIALOG_ID_PROGRESS);
			}
			Log.d("HdvcmGUI ： LoginActivity HTTP 認証エラー");
			
			int resourceID = ApplicationErrorCode.ResourceId
					.fromCode(36960);
			removeDialog(DIALOG_ID_OK);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, resourceID);
	        bundle.putBoolean(ITEM_RETRYFLAG, false);
			showDialog(DIALOG_ID_OK, bundle);
			
		};

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			ResultNetworkErrorCode retCode = new ResultNetworkErrorCode();

			// A timeout maps with code 4, a connect or host-lookup failure with 3, and anything
			// else with 5, all with the second argument 2. The result feeds the yes/no retry
			// dialog.
			switch (errorCode) {
			case ERROR_TIMEOUT:
				retCode = NetworkErrorCode.retryCaptchaErrorconvertToResouceId(
						4,
						2);
				break;
			case ERROR_CONNECT:
			case ERROR_HOST_LOOKUP:
				retCode = NetworkErrorCode.retryCaptchaErrorconvertToResouceId(
						3,
						2);
				break;
			default:
				retCode = NetworkErrorCode.retryCaptchaErrorconvertToResouceId(
						5,
						2);
				break;
			}

			removeDialog(DIALOG_ID_OK_CANCEL);
			Bundle bundle = new Bundle();
			bundle.putInt(ITEM_RESOURCEID, retCode.resourceId);
			showDialog(DIALOG_ID_OK_CANCEL, bundle);
		}

	}
}
