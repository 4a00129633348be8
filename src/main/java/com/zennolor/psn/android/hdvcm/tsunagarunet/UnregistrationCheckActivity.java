/*
 * Shows the stored terminal number and, once the user confirms, cancels the service contract. The
 * confirm dialog calls releaseService, which shows a progress dialog and starts an
 * UnregistrationThread with this activity as callback. onUnregister receives the result on that
 * worker thread, stores the error codes and message IDs in fields, and posts the UI work to a
 * Handler created with the activity. On error, an OK dialog shows the message and either stays for
 * a retry or closes the screen. On success, stored settings are cleared and
 * CompleteUnregistrationActivity opens. onDestroy shuts the server session down and re-enables
 * registration unless the release succeeded.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

public class UnregistrationCheckActivity extends Activity implements ApplicationErrorCode,UnregistrationCfgSrv {
    
	/** 呼び出し元を特定する値 */
	private static final String ITEM_RESOURCEID = "resourceid";
		
	/** 解約処理中表示のダイアログ ID*/
	private static final int DIALOG_ID_PROGRESS = 1;

	/** OKボタンのみのダイアログ ID*/
	private static final int DIALOG_ID_OK = 2;

	/** OK、キャンセルボタンが表示されるダイアログ ID*/
	private static final int DIALOG_ID_OK_CANCEL = 3;
	
	/** ダイアログの内容を特定する値*/
	private static final String ITEM_RETRYFLAG = "retryflag";

	/** リトライフラグ */
	private boolean mRetryFlag = false;
	
	/** 解約処理中表示用 */
	private ProgressDialog mUnregistrationCheckProgressDialog = null;
    
	/** 解約処理を行うスレッド */
	private UnregistrationThread mUnregistrationThread = null;
	
	/** 解約処理がセットするコールバックを処理するハンドラ */
	private Handler mUnregistrationHandler = new Handler();
	
	/** 端末番号のTextView */
	private TextView mTerminalNumberTextView;
	
	/**
	 * 端末番号。
	 */
	private String mTerminalNumber;
	
	/**
	 * 登録IDキー。
	 */
	private String mRegistrationKey;
	
	/** 
	 * ネットワーク層のエラーコード.
	 * 正常時は0
	 * */
	private int mResultError;

	/** 
	 * サーバー側のエラーコード.
	 * 正常時は0
	 * */
	private int mServerError;

	/** ネットワーク層のエラーコードに対応するメッセージリソースID */
    private int mNetworkResourceId;

    /** ネットワーク層のエラーが発生した際に再実行できるかどうかを保持する */
    private boolean mNetworkRetryFlag;

    /** サーバ層のエラーコードに対応するメッセージリソースID */
    private int mServerResourceId;

    /** サーバ層のエラーが発生した際に再実行できるかどうかを保持する */
    private boolean mServerRetryFlag;

	/**　セッション開放フラグ */
	private boolean mSessionReleaseFlag = true;
	
	/** アプリケーション実行フラグ */
    private boolean mRunning = true;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Utility.setLocalLocale(getApplicationContext());

		setContentView(R.layout.checkunregistration); 
		
		// ナビゲーションバーの色を黒に変更
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
		
		mTerminalNumberTextView = (TextView)findViewById(R.id.terminalNumber);
		// Read once at creation; both the display and releaseService use this copy.
		mTerminalNumber  = HdvcmPreferenceManager.getInstance(UnregistrationCheckActivity.this).getTerminalNumber();
		displayTerminalNumber(mTerminalNumber);
		
		setRequestedOrientation(
                Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
		
	}
    
    /**
     * @param terminalNumber 端末番号
     * TerminalNumberの表示のみ行う
     */
    private void displayTerminalNumber(String terminalNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(terminalNumber);        
        // Puts a hyphen after the third character, so "12345678" shows as "123-45678". A number
        // shorter than three characters makes insert throw StringIndexOutOfBoundsException.
        sb.insert(3,"-");
        mTerminalNumberTextView.setText(sb.toString());
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's own locale so that later string lookups keep using it after the
        // configuration change.
        Utility.setLocalLocale(getApplicationContext());        
    }
	
	/**
	 * 「解約」ボタンを押した際にSBへ解約処理を行う
	 * 
	 * @param view front layoutのView
	 */
	public void onClickReleaseButton(final View view) {
		//解約の実行
		//解約するか否かのダイアログを表示する
		removeDialog(DIALOG_ID_OK_CANCEL);
		// Removing the dialog first forces onCreateDialog to build a fresh one, so its strings
		// come out in the current locale.
		showDialog(DIALOG_ID_OK_CANCEL);
	}

	/**
	 * 解約を行う.
	 */
	private void releaseService(){
		
        HdvcmPreferenceManager mHdvcmPreferenceManager = HdvcmPreferenceManager
                .getInstance(this);
        // Read again on each attempt, so a retry sends the key stored at that moment.
        mRegistrationKey = mHdvcmPreferenceManager.getRegistrationKey();

    	//リトライのためにダイアログが残っている場合は削除する
    	if (mUnregistrationCheckProgressDialog != null
    			&& mUnregistrationCheckProgressDialog.isShowing()) {
    		// dismissDialog keeps the dialog cached, so the showDialog below reuses the same
    		// ProgressDialog rather than building another.
    		dismissDialog(DIALOG_ID_PROGRESS);
    	}

        // プログレスダイアログを表示する(解約処理中であることをユーザに知らせるため)
    	showDialog(DIALOG_ID_PROGRESS);

		//解約処理を行うスレッドを作製しコールバックを登録
		mUnregistrationThread = new UnregistrationThread(UnregistrationCheckActivity.this, 
				mTerminalNumber, mRegistrationKey);
		mUnregistrationThread.setCallBack(this);
		mUnregistrationThread.start();
		
	}
	
	/** 
	 * 解約処理完了時の処理
	 * 
	 * @param result
	 */
	@Override
	public void onUnregister(final ResultRegistRelease result) {
		// These fields are written here on the worker thread and read by the Runnable posted below
		// on the main thread.
		mResultError = result.result;
		
        if (result.serverError.size() == 0) {
            mServerError  = 0;
        } else {
            // Only the first server error code is used; an empty list counts as success (0).
            mServerError  = result.serverError.get(0);
        }
        
		// Both codes are converted even when they are 0, so the message IDs and retry flags are
		// set before the Runnable reads them.
		ResultNetworkErrorCode nec =  NetworkErrorCode.convertToResouceId(mResultError, 8);
		mNetworkResourceId = nec.resourceId;
		mNetworkRetryFlag = nec.retryFlag;
		
		ResultServerErrorCode sec =  ServerErrorCode.convertToResouceId(mServerError, 8);
		mServerResourceId = sec.resourceId;
		mServerRetryFlag = sec.retryFlag;
		
		// 本処理はサブスレッド内で実行されるため UI の処理を行う際には本処理を Message または Runnable で
		// メインスレッドの Handler 経由で実行 する必要がある
		mUnregistrationHandler.post(new Runnable(){
			@Override
			public void run() {
				// False once onDestroy has run, so a result that arrives after the screen closes
				// changes no UI and starts nothing.
				if (mRunning) {
					//UIスレッドに対して処理を行う。
					dismissDialog(DIALOG_ID_PROGRESS);
					
					// A network error wins over a server error: with mResultError 3 and
					// mServerError 5, only the network message is shown. removeDialog before each
					// showDialog makes the new bundle's message and retry flag take effect.
					if(mResultError != 0){
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID , mNetworkResourceId);
						bundle.putBoolean(ITEM_RETRYFLAG , mNetworkRetryFlag);
						showDialog(DIALOG_ID_OK, bundle);						
					}else if(mServerError != 0){
						removeDialog(DIALOG_ID_OK);
						Bundle bundle = new Bundle();
						bundle.putInt(ITEM_RESOURCEID , mServerResourceId);
						bundle.putBoolean(ITEM_RETRYFLAG , mServerRetryFlag);
						showDialog(DIALOG_ID_OK, bundle);
					}else{
						// On success, the stored configuration is reset to what
						// ConfigInformationParam.init fills into a new result. Then the terminal
						// number, STUN server info, IP-mode setting and paid-license flag are
						// removed.
						ConfigInformationParam configInformationParam = new ConfigInformationParam();
						ResultGetConfigInformation info = new ResultGetConfigInformation();
						info = configInformationParam.init(info);
						HdvcmPreferenceManager.getInstance(UnregistrationCheckActivity.this);
						HdvcmPreferenceManager.setConfigInfo(info.configInformation);
					
						HdvcmPreferenceManager mHdvcmPreferenceManager = HdvcmPreferenceManager
			                    .getInstance(UnregistrationCheckActivity.this);	
						mHdvcmPreferenceManager.removeTerminalNumber();
	
						mHdvcmPreferenceManager.removeStunServerInfo();
						mHdvcmPreferenceManager.setIpModeAvailability(false);
						mHdvcmPreferenceManager.removeIpModeAvailability();
						mHdvcmPreferenceManager.removeEnabledPaiedLicense();
						
						HdvcmService.instance().clearConfigInfoCash();
					
						Intent intent = new Intent(UnregistrationCheckActivity.this, CompleteUnregistrationActivity.class);
						// Cleared before finish so that onDestroy neither shuts the session down
						// nor turns registration back on.
						mSessionReleaseFlag = false;
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * 「いいえ」ボタンを押した際は前画面へ戻る
	 * 
	 * @param view front layoutのView
	 */
	public void onClickCancelButton(final View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Utility.setLocalLocale(getApplicationContext());
  	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any Runnable still queued on the Handler sees this and does nothing.
		mRunning = false;

		// 解約処理スレッドを起動している場合、session.shutdown()に失敗する場合があるため、
		// SBとのセッションが開いている場合のみshutdown処理を行う
		if (mSessionReleaseFlag) {
            // Shutdown and enableRegister(true) run on a separate thread, so onDestroy does not
            // wait for them. This runs on every exit except a successful release, and a
            // NullPointerException or IllegalStateException from HdvcmManager is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //セッションクローズ
                    ConfigServerManager manager = (ConfigServerManager) getApplicationContext();
                    if (manager.configServer != null) {
                        manager.configServer.shutdown();
                    }
                    
                    //表出登録を有効にする
            		try {
            			HdvcmManager hdvcmManager = HdvcmManager.getInstance();
            			hdvcmManager.enableRegister(true);
            		} catch (NullPointerException | IllegalStateException e) {
            			// DefaultProxyConfigが無ければネットワーク応答なし
            			Log.i("UnregistrationCheckActivity : DefaultProxyConfig not found");
            		}
                }
            }).start();
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
    	// NavigationBar Back key制御 
    	if ((event.getAction() == KeyEvent.ACTION_DOWN)
    			&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
    		// Back presses are swallowed, so the screen is left only through the no button, a
    		// non-retry error dialog or a successful release.
    		return true;
    	}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {
	    
	    // Sets the locale before any getString call in the builders below.
	    Utility.setLocalLocale(getApplicationContext());
	    
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ID_PROGRESS:
			dialog = setDialogProgress(bundle);
			break;
		case DIALOG_ID_OK:
			dialog = setDialogOk(bundle);
			break;
		case DIALOG_ID_OK_CANCEL:
			dialog = setDialogOkCancel(bundle);
			break;
		default:
			Log.e("UnregistrationCheckActivity#onCreateDialog() Invalid id Error");
			// An unknown id is logged and passed to the base class, which returns null.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/** 解約処理中の進捗ダイアログを作成
	 * 
	 * @param bundle 呼び出し元を特定する値
	 * @return 解約処理中の進捗ダイアログ
	 */
	private Dialog setDialogProgress(final Bundle bundle) {
	    mUnregistrationCheckProgressDialog = new ProgressDialog(this);
	    mUnregistrationCheckProgressDialog.setMessage(getString(R.string.msg_connecting));
	    mUnregistrationCheckProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Neither a touch outside nor Back closes this dialog, so it stays until the Runnable
	    // posted by onUnregister dismisses it.
	    mUnregistrationCheckProgressDialog.setCanceledOnTouchOutside(false);
	    mUnregistrationCheckProgressDialog.setOnKeyListener(new OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	    });
        return mUnregistrationCheckProgressDialog;
	}
	
	/** OKボタンを表示するダイアログを作成
	 * 
	 * @param bundle 呼び出し元を特定する値
	 * @return OKボタンを表示するダイアログ
	 */
	private Dialog setDialogOk(final Bundle bundle) {
		int resourceId;

		AlertDialog.Builder alert = null;

		resourceId = bundle.getInt(ITEM_RESOURCEID); 
		// Kept in a field because the button and cancel listeners read it. Each showDialog of
		// DIALOG_ID_OK follows removeDialog, so the value comes from the newest bundle.
		mRetryFlag = bundle.getBoolean(ITEM_RETRYFLAG); 

		alert = new AlertDialog.Builder(this);
		alert.setMessage(resourceId);
		alert.setPositiveButton(getString(R.string.msg_ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When retry is allowed, the dialog just closes and the user stays here to press
				// the release button again; otherwise the screen finishes.
				if (!mRetryFlag) {
					finish();
				}
			}
		});

		alert.setOnCancelListener(
				new OnCancelListener(){
					@Override
					public void onCancel(final DialogInterface dialog) {
						if (!mRetryFlag) {
							finish();
						}
					}
				}
		);

		return alert.create();
	}
	
	/** OK、キャンセルボタンを表示するダイアログを作成
	 * 
	 * @param bundle 呼び出し元を特定する値
	 * @return OK、キャンセルボタンを表示するダイアログ
	 */
	private Dialog setDialogOkCancel(final Bundle bundle) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
        alert.setMessage(getString(R.string.msg_quit_service_release)); 
        alert.setPositiveButton(getString(R.string.msg_yes), new OnClickListener(){
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		releaseService();
        	}
        });
        alert.setNegativeButton(getString(R.string.msg_no), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
        alert.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    // Returns false so keys are not consumed, and Back cancels the dialog just as the
			    // no button does.
			    return false;
			}
		});
        return alert.create();
	}
}
