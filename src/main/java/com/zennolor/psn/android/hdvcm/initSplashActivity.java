/*
 * Shows a splash screen at start-up, after first checking that Utility can read the device's MAC
 * address. If no address is found while Wi-Fi is already on, or there is still none after Wi-Fi is
 * switched on for a short poll, it shows an OK dialog with the ERROR_LOGIN_NOT_SUPPORT message and
 * finishes when that dialog closes. Otherwise it sets the splash layout and, after SPLASH_TIME
 * milliseconds, starts HdvcmLauncherActivity and finishes itself. onDestroy clears that pending
 * start.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.Log;

public class initSplashActivity extends Activity implements ApplicationErrorCode {

    // Bundleのキー 
    private static final String ITEM_RESOURCEID = "resourceid";

    private static final String ITEM_RETRYFLAG = "retryflag";
    
    // ダイアログのダイアログID 
    private static final int DIALOG_ID_OK = 1;

    // スプラッシュ表示時間(ミリ秒)
    static final int SPLASH_TIME = 1000;

    // スプラッシュ後の起動を遅延実行するHandler
    private Handler handler;

    /* (非 Javadoc)
     * 画面起動時処理 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.i("HdvcmGUI : initSplashActivity onCreate()");
    	
		Utility.setLocalLocale(getApplicationContext());

		// A null address is the only thing that starts the support check; any non-null value goes
		// straight to the splash layout.
		String macAddress = Utility.getMacAdderss(getApplicationContext());
    	if (macAddress == null) {
    		Log.d("HdvcmGUI : initSplashActivity getMacAddress null.");
    		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    		// 元から有効か否か
    		if (true == wifiManager.isWifiEnabled()) {
        		Log.d("HdvcmGUI : initSplashActivity wifiManager.isWifiEnabled() == true.");
    			// 有効の場合は、不正端末
        		showDialogForNotSupport();
        		// Returning here sets no layout and posts no Handler, so handler stays null and
        		// only the dialog is shown.
        		return;
       		}
    		else {
        		Log.d("HdvcmGUI : initSplashActivity wifiManager.isWifiEnabled() == false.");
	    		// 無効の場合、有効にして再度処理
	    		wifiManager.setWifiEnabled(true);
	    		
	    		// Polls at most twice, 500 ms apart, so onCreate waits up to about 1000 ms for the
	    		// address after Wi-Fi is turned on.
	    		for(int i = 0; i < 2; i++) {
	    			SystemClock.sleep(500);
	    			macAddress = Utility.getMacAdderss(getApplicationContext());
	    	    	if (macAddress != null) {
	    	    		Log.d("HdvcmGUI : initSplashActivity getMacAddress OK.");
	    	    		break;
	    	    	}
	    		}
	    		
	    		// もとに戻しておく
	    		wifiManager.setWifiEnabled(false);

	    		// 取得できない場合は、不正端末
	        	if (macAddress == null) {
	        		Log.d("HdvcmGUI : initSplashActivity getMacAddress null. Not support.");
	        		showDialogForNotSupport();
	        		return;
	        	}
    		}
		}

        // This call must come before setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash_activity);

        handler = new Handler();
        // After SPLASH_TIME (1000 ms) the launcher is started and finish removes the splash, so
        // Back from the launcher does not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(initSplashActivity.this, HdvcmLauncherActivity.class);
                startActivity(intent);

                finish();
            }
        }, SPLASH_TIME);
        

		// setNavigationBarColor only takes effect when the window draws the system bar
		// backgrounds, so the flag is added first; the colour is opaque black.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    getWindow().setNavigationBarColor(0xFF000000);
    }

    /** 
     * 復帰処理 
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("HdvcmGUI : initSplashActivity onResume()");
     
        Utility.setLocalLocale(getApplicationContext());

        this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending runnable, so closing the splash before the 1000
            // ms elapse does not open the next screen.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    /** 
     * ハードキー押下時処理 
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Returning false without calling super skips Activity's default back handling, so Back
        // does not close the splash screen.
        case KeyEvent.KEYCODE_BACK:
            // バックキーは処理しない
            return false;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * ダイアログの表示（アプリサポート外端末）
     */
    private void showDialogForNotSupport() {
    	// 表示メッセージの種類を設定リソースIDに設定
    	int resourceId = ResourceId.fromCode(ApplicationErrorCode.ERROR_LOGIN_NOT_SUPPORT);
		// showDialog caches each dialog by id and would reuse the cached one without calling
		// onCreateDialog again. Removing it first forces a new dialog built from the new bundle.
		removeDialog(DIALOG_ID_OK);

		// 表示メッセージ
		// メッセージ表示に必要な情報をBundleに設定
		Bundle bundle = new Bundle();
		bundle.putInt(ITEM_RESOURCEID, resourceId);
		bundle.putBoolean(ITEM_RETRYFLAG, false);

		// The first time this id is shown, the Activity calls onCreateDialog(int, Bundle) below
		// with this bundle.
		showDialog(DIALOG_ID_OK, bundle);
    }

    /**
     * ダイアログの作成
     * 
     * @param id ID
     * @param bundle バンドル
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
    	Dialog dialog = null;

    	switch (id) {
    	case DIALOG_ID_OK:
    		dialog = setDialogOk(bundle);
    		break;
    	default:
    		// Unknown ids fall to the base implementation, which creates no dialog.
    		dialog = super.onCreateDialog(id);
    		break;
    	}

    	return dialog;
    }
    
    /**
     * ダイアログの作成処理（OK）
     * 
     * @param bundle バンドル
     */
    private Dialog setDialogOk(Bundle bundle) {
    	// With no bundle there is no message id, so null is returned and showDialog displays
    	// nothing.
    	if (null == bundle) {
    		Log.w("HdvcmLauncherActivity#setDialogOk() bundle is NULL! Check the argument");
    		return null;
    	}

    	final int resourceId = bundle.getInt(ITEM_RESOURCEID);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// ダイアログ作成
		// メッセージ設定
		builder.setMessage(resourceId);

		// OkボタンのdefaultでDismissになるため個別に処理
		builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
			// Finishing on OK ends the activity, and no launcher start was posted, so an
			// unsupported device never reaches the launcher.
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return;
			}
		});

		// Back or a touch outside cancels the dialog, and cancelling also finishes the activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

    	return builder.create();        
    }
}
