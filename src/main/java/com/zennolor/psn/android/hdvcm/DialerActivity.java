/*
 * Shows a dial pad that builds a destination in an AddressText field and places an outgoing call
 * through HdvcmManager, and it finishes at once unless HdvcmService reports ready. The connection
 * mode from HdvcmPreferenceManager drives most branches: mode "1" allows at most 7 digits and
 * hides the period, colon and at-sign keys, while other modes allow up to 42 characters and show
 * those keys. The action bar's background and icon reflect the service state, first in
 * InitActionbar and then in four broadcast receivers that onCreate registers and onDestroy
 * unregisters. Switching to history or the address book starts that activity and finishes this one
 * without animation. An options menu and an inner dialog menu lead to a device-info popup,
 * settings, online help or exit.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;
import com.zennolor.psn.android.hdvcm.ui.AddressText;

/**
 * Acts as its own tab listener. The action bar tab at position 0 is this dialer, so only positions
 * 1 and 2 navigate away.
 */
public class DialerActivity extends Activity implements ActionBar.TabListener {

    /**
     * Bundle key for the typed address text, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String CURRENT_ADDRESS = "current-address";
    /**
     * Bundle key for the displayed name, which is stored only when it is non-null.
     */
    private static final String CURRENT_DISPLAYNAME = "current-displayname";

    /**
     * Prefix placed before every value in the device-info popup. It is also the whole text when
     * the static NAT address is not shown.
     */
    private static final String STRING_HEAD = ": ";
    /** テスト機能起動用の入力番号 */
    private static final String MSG_TEST_INPUT_NUMBER = "0000000";
    /** 最大番号桁数(NAT方式)  */
    private static final int MAX_NUMBER_DUGUTS = 7;
    /** IPアドレスおよびポート番号の最大文字数 */
    private static final int MAX_IP_ADDRESS_PORT = 42;

    /**
     * Process-wide flag. It is set before the readiness check in onCreate, so it is true even when
     * onCreate finishes early, and onDestroy clears it.
     */
    public static boolean mExistActivityFlag = false;

    /**
     * Holds the dial string. The keypad methods edit it, dialTelClick passes the whole view to
     * newOutgoingCall, and it is emptied after each call.
     */
    private AddressText mAddress;

    /**
     * Set in onCreate before InitActionbar and before the receivers are built. Those, and almost
     * every other method, read getConnectionMode from it.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    /**
     * Recomputed from the field's height on every global layout pass.
     */
    private float mAddressFontSize = 0;

    /**
     * Keypad buttons looked up in onCreate. onDestroy clears the drawable of each of these keypad
     * and action buttons and drops the reference, but not those of the three tab buttons.
     */
    private ImageButton mDial00Btn = null;
    private ImageButton mDial01Btn = null;
    private ImageButton mDial02Btn = null;
    private ImageButton mDial03Btn = null;
    private ImageButton mDial04Btn = null;
    private ImageButton mDial05Btn = null;
    private ImageButton mDial06Btn = null;
    private ImageButton mDial07Btn = null;
    private ImageButton mDial08Btn = null;
    private ImageButton mDial09Btn = null;
    private ImageButton mDialBackBtn = null;
    private ImageButton mDialTelBtn = null;
    private ImageButton mDialPeriodBtn = null;
    private ImageButton mDialColonBtn = null;
    private ImageButton mDialAtSignBtn = null;
    private ImageButton mTabDialBtn = null;
    private ImageButton mTabHistoryBtn = null;
    private ImageButton mTabAddressBtn = null;

    /**
     * Inflated again on each setPopupwindow call, so every lookup of a device-info field goes
     * through the most recent inflation.
     */
    private View mPopupView = null;
    /**
     * Null until the device-info item is first chosen, so isShowPopupWindow and
     * popupWindowDissmiss check for null first.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * When it is set, onPause dismisses it and resets it to null.
     */
    private DialerActivityMenu mDialerActivityMenu = null;

    /**
     * The four receivers stay null when onCreate returns early, and onDestroy unregisters only the
     * non-null ones.
     */
    private BroadcastReceiver mStatusReadyReceiver = null;
    private BroadcastReceiver mStatusNoReadyReceiver = null;
    private BroadcastReceiver mStatusFinishReceiver = null;
    private BroadcastReceiver mStatusRestrictedReceiver = null;

    /**
     * Set in InitActionbar. The receivers and onResume change its drawables and navigation mode,
     * so InitActionbar must run before either of them.
     */
    ActionBar mBar;
    boolean bTabFlag = false;

    /**
     * Checks readiness before anything else, then inflates the layout, wires the keys and tabs,
     * sets up the action bar and registers the state receivers. An early return leaves the views,
     * the action bar and the receivers unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : DialerActivity onCreate()");

        // Set before the readiness check so the flag also covers an instance that finishes at
        // once.
        mExistActivityFlag = true;

        // A throwing instance() or isReady() is treated the same as a not-ready service. The
        // activity finishes before any layout is set.
        try {
            if (!HdvcmService.instance().isReady()) {
                Log.i("DialerActivity:onCreate:HdvcmService is not ready.");
                this.finish();
                return;
            }
        } catch (Exception e) {
            Log.i("DialerActivity:onCreate:HdvcmService is not ready.");
            this.finish();
            return;
        }

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.dialer);

        // 端末の言語設定を取得して設定
        Utility.setLocalLocale(getApplicationContext());

        // アドレス入力欄設定
        mAddress = (AddressText) findViewById(R.id.SipUri);

        // Later lines and callbacks rely on this singleton being set before InitActionbar runs.
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
        Log.d("HdvcmGUI : DialerActivity onCreate() ipModeAvailFlag = " + mHdvcmPreferenceMng.isEnabledIpModeAvailability());

        // カメラを使用可に設定
        mHdvcmPreferenceMng.setCameraAvailability(true);

        // The ids must exist in R.layout.dialer. The click listeners below call methods on these
        // results without a null check.
        mDial00Btn = (ImageButton) findViewById(R.id.MainViewDial00Button);
        mDial01Btn = (ImageButton) findViewById(R.id.MainViewDial01Button);
        mDial02Btn = (ImageButton) findViewById(R.id.MainViewDial02Button);
        mDial03Btn = (ImageButton) findViewById(R.id.MainViewDial03Button);
        mDial04Btn = (ImageButton) findViewById(R.id.MainViewDial04Button);
        mDial05Btn = (ImageButton) findViewById(R.id.MainViewDial05Button);
        mDial06Btn = (ImageButton) findViewById(R.id.MainViewDial06Button);
        mDial07Btn = (ImageButton) findViewById(R.id.MainViewDial07Button);
        mDial08Btn = (ImageButton) findViewById(R.id.MainViewDial08Button);
        mDial09Btn = (ImageButton) findViewById(R.id.MainViewDial09Button);
        mDialBackBtn = (ImageButton) findViewById(R.id.MainViewDialBackButton);
        mDialTelBtn = (ImageButton) findViewById(R.id.MainViewDiallTelButton);
        mDialPeriodBtn = (ImageButton) findViewById(R.id.MainViewDiallPeriodButton);
        mDialColonBtn = (ImageButton) findViewById(R.id.MainViewDiallColonButton);
        mDialAtSignBtn =  (ImageButton) findViewById(R.id.MainViewDialAtSignButton);
        mTabDialBtn = (ImageButton) findViewById(R.id.MainViewTab01Button);
        mTabHistoryBtn = (ImageButton) findViewById(R.id.MainViewTab02Button);
        mTabAddressBtn = (ImageButton) findViewById(R.id.MainViewTab03Button);


        // Each digit key appends its own character through dialNumberClick, which reads only the
        // string argument and enforces the length limit of the current mode.
        mDial00Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("0", 0);
            }
        });

        mDial01Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("1", 1);
            }
        });

        mDial02Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("2", 2);
            }
        });

        mDial03Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("3", 3);
            }
        });

        mDial04Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("4", 4);
            }
        });

        mDial05Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("5", 5);
            }
        });

        mDial06Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("6", 6);
            }
        });

        mDial07Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("7", 7);
            }
        });

        mDial08Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("8", 8);
            }
        });

        mDial09Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("9", 9);
            }
        });

        // The period, colon and at-sign keys append their symbol. onResume makes them visible only
        // when the mode is not "1".
        mDialPeriodBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick(".", 9);
            }
        });

        mDialColonBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick(":", 9);
            }
        });

        mDialAtSignBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumberClick("@", 9);
            }
        });

        // A single tap removes the last character.
        mDialBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialBackClick();
            }
        });

        // Returning true consumes the long press, so the ordinary click that deletes one character
        // does not also fire after the field is cleared.
        mDialBackBtn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                dialAllClear();
                return true;
            }
        });

        // Starts validation and dialing of the current field contents.
        mDialTelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialTelClick();
            }
        });

        /**
         * タブボタン押下時のリスナー登録
         */
        mTabDialBtn.setOnClickListener(new OnClickListener() {
            // The dial tab button does nothing, because this activity is already the dialer.
            @Override
           public void onClick(View v) {
            }
        });

        // Opens history without animation and finishes this activity. Together with the finish
        // override, the switch happens with no transition in either direction.
        mTabHistoryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getApplicationContext(), HistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });

        // Same switching pattern as the history tab, going to the address book.
        mTabAddressBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getApplicationContext(), AddressBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });


        /**
         * アドレス入力欄の高さに合わせてフォントサイズを設定する
         */
        mAddress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onGlobalLayout() {

                // Converts the field's pixel height to density-independent units and takes half as
                // the text size in sp. For example, 96 px at density 2.0 gives 48, so the text is
                // set to 24 sp.
                mAddressFontSize = (float) (mAddress.getHeight()
                                / (getResources().getDisplayMetrics().density) * 0.5);
                mAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAddressFontSize);

            }
        });

        /*
         * アクションバーの初期化
         */
        InitActionbar();

        /*
         * ブロードキャストレシーバの登録
         * システム初期化完了通知
         */
        IntentFilter filterReady = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        // For the ready broadcast, this uses the same drawables as the READY branch of
        // InitActionbar: title_1 and icon_ct_2 in mode "1", otherwise title_3 and icon_ct_4.
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                    mBar.setIcon(R.drawable.icon_ct_2);

                } else {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                    mBar.setIcon(R.drawable.icon_ct_4);
                }
                // The title is switched on and then off, which leaves it hidden as InitActionbar
                // left it.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusReadyReceiver, filterReady);

        /*
         * 登録制限
         */
        IntentFilter filterRestrict = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        // Mirrors the RESTRICTED branch of InitActionbar. Outside mode "1" it logs a warning and
        // shows the same drawables that the not-ready state shows in that mode.
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else {
                    Log.w("DialerActivity BroadcastReceiver() Restricted in IP mode error :" );
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, filterRestrict);

        /*
         * システム初期化未完了、もしくは登録状態未確認
         */
        IntentFilter filterNoReady = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        // Mirrors the last branch of InitActionbar: background title_2 in every mode, with only
        // the icon depending on the mode.
        mStatusNoReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else {
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusNoReadyReceiver, filterNoReady);

        /*
         * システム終了時のメッセージ
         */
        IntentFilter filterFinish = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_ALL_FINISH");
        // Closes this dialer when the service announces a full shutdown, through the finish
        // override.
        mStatusFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mStatusFinishReceiver, filterFinish);

        Window window = this.getWindow();

        // setNavigationBarColor takes effect only when the window draws the system bar
        // backgrounds, so this flag has to be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.BLACK);

        super.onCreate(savedInstanceState);

    }

    /**
     * Every finish in this class goes through here, including tab switches, menu exit and the
     * shutdown broadcast. Passing 0 and 0 removes the exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * The positions follow the order in which InitActionbar adds the tabs. The select() call at
     * the end of InitActionbar reaches case 0, which does nothing, so setup never navigates away.
     */
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        int ind = tab.getPosition();
        switch (ind) {
        case 0:
            break;
        case 1:
            Intent intent1 = new Intent().setClass(getApplicationContext(), HistoryActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent1);
            finish();
            break;
        case 2:
            Intent intent2 = new Intent().setClass(getApplicationContext(), AddressBookActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent2);
            finish();
            break;
        }
    }

    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }

    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Adds the three tabs, then styles the bar from the service's current state with the same
     * mapping the receivers use later. The receivers only keep the styling up to date after
     * start-up.
     */
    private void InitActionbar() {
        mBar = this.getActionBar();
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        Tab tab = mBar.newTab().setTabListener(this).setCustomView(R.layout.custom_tab_dial_on_widget);
        mBar.addTab(tab);
        Tab tab2 = mBar.newTab().setTabListener(this).setCustomView(R.layout.custom_tab_history_off_widget);
        mBar.addTab(tab2);
        Tab tab3 = mBar.newTab().setTabListener(this).setCustomView(R.layout.custom_tab_address_off_widget);
        mBar.addTab(tab3);

        // Not wrapped in a try block like the check in onCreate, which ran earlier and confirmed
        // that the service is ready.
        HdvcmService.SystemState stat_ready = HdvcmService.instance().getStateReady();
        if (stat_ready.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
            }
        } else if (stat_ready.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                mBar.setIcon(R.drawable.icon_ct_5);
            } else {
                Log.w("DialerActivity InitActionbar() Restricted in IP mode error :" );
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        } else {
            mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setIcon(R.drawable.icon_ct_1);
            } else {
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        }

        // The mask limits the change to the title bit. The title is hidden and the other display
        // options keep their values.
        mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setDisplayShowHomeEnabled(true);

        // Marks the dial tab as current so the tab strip highlights it when it is shown in
        // landscape.
        mBar.getTabAt(0).select();

    }

    /**
     * Keeps the typed text and the name across recreation, for example on rotation. A null name is
     * not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(CURRENT_ADDRESS, mAddress.getText());
        if (mAddress.getDisplayedName() != null) {
            outState.putString(CURRENT_DISPLAYNAME, mAddress.getDisplayedName());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // getCharSequence returns null when the key is absent, and then the field keeps whatever
        // it already has.
        CharSequence address = state.getCharSequence(CURRENT_ADDRESS);
        if (address != null) {
            if (mAddress != null) {
                mAddress.setText(address);
            }
        }

        // A missing name key gives null, so the displayed name is reset in that case.
        mAddress.setDisplayedName(state.getString(CURRENT_DISPLAYNAME));
    }

    /**
     * Runs on every return to the dialer. It re-applies the locale, the orientation lock, the tab
     * visibility and the mode-dependent keys, so a mode change made in settings shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("HdvcmGUI : DialerActivity onResume()");

        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = true;

        // 着信応答UIを有効にする
        HdvcmManager mng = HdvcmManager.getInstance();
        // Turns the incoming-call answer UI back on while the dialer is in front.
        mng.setAutoCallResponseUI(true);

        HdvcmService.mKindOfActivityState = 1;

        Utility.setLocalLocale(getApplicationContext());

        // Locks orientation to the value Utility gives for the non-communicating state.
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));

        int orientation = getResources().getConfiguration().orientation;

        // Only landscape uses tab navigation, so the action bar tabs appear in landscape and are
        // hidden in portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        } else {
            mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Clears the call-end flag of HdvcmActivity, but only when that activity exists and the
        // flag is set.
        if (HdvcmActivity.isInstanciated()) {
            if (HdvcmActivity.instance().isCallendFlg()) {
             HdvcmActivity.instance().setCallendFlg(false);
            }
        }

        // The extra keys exist only for entering IP addresses and ports. Mode "1" accepts digits
        // only, so it hides them.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mDialPeriodBtn.setVisibility(ImageButton.INVISIBLE);
            mDialColonBtn.setVisibility(ImageButton.INVISIBLE);
            mDialAtSignBtn.setVisibility(ImageButton.INVISIBLE);
        } else {
            mDialPeriodBtn.setVisibility(ImageButton.VISIBLE);
            mDialColonBtn.setVisibility(ImageButton.VISIBLE);
            mDialAtSignBtn.setVisibility(ImageButton.VISIBLE);
        }

        mAddress.setHorizontallyScrolling(true);

    }

    /**
     * Closes the menu dialog and the device-info popup so they do not stay on screen after the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : DialerActivity onPause()");

        /* 開いたメニューを閉じる */
        if (mDialerActivityMenu != null) {
            mDialerActivityMenu.dismiss();
            mDialerActivityMenu = null;
        }

        /* popupWindowを閉じる */
        if (isShowPopupWindow()) {
            popupWindowDissmiss();
        }
    }

    /**
     * Releases the keypad images and unregisters the receivers. Because of the null checks, an
     * instance that finished in onCreate never unregisters receivers it did not register.
     */
    @Override
    protected void onDestroy() {
        Log.d("DialerActivity onDestroy() called.");
        super.onDestroy();
        Log.i("HdvcmGUI : DialerActivity onDestroy()");
        mExistActivityFlag = false;

        /* ImageButtonのリソース解放 */
        if (mDial00Btn != null) {
            mDial00Btn.setImageDrawable(null);
            mDial00Btn = null;
        }
        if (mDial01Btn != null) {
            mDial01Btn.setImageDrawable(null);
            mDial01Btn = null;
        }
        if (mDial02Btn != null) {
            mDial02Btn.setImageDrawable(null);
            mDial02Btn = null;
        }
        if (mDial03Btn != null) {
            mDial03Btn.setImageDrawable(null);
            mDial03Btn = null;
        }
        if (mDial04Btn != null) {
            mDial04Btn.setImageDrawable(null);
            mDial04Btn = null;
        }
        if (mDial05Btn != null) {
            mDial05Btn.setImageDrawable(null);
            mDial05Btn = null;
        }
        if (mDial06Btn != null) {
            mDial06Btn.setImageDrawable(null);
            mDial06Btn = null;
        }
        if (mDial07Btn != null) {
            mDial07Btn.setImageDrawable(null);
            mDial07Btn = null;
        }
        if (mDial08Btn != null) {
            mDial08Btn.setImageDrawable(null);
            mDial08Btn = null;
        }
        if (mDial09Btn != null) {
            mDial09Btn.setImageDrawable(null);
            mDial09Btn = null;
        }
        if (mDialBackBtn != null) {
            mDialBackBtn.setImageDrawable(null);
            mDialBackBtn = null;
        }
        if (mDialTelBtn != null) {
            mDialTelBtn.setImageDrawable(null);
            mDialTelBtn = null;
        }
        if (mDialPeriodBtn != null) {
            mDialPeriodBtn.setImageDrawable(null);
            mDialPeriodBtn = null;
        }
        if (mDialColonBtn != null) {
            mDialColonBtn.setImageDrawable(null);
            mDialColonBtn = null;
        }
        if (mDialAtSignBtn != null) {
            mDialAtSignBtn.setImageDrawable(null);
            mDialAtSignBtn = null;
        }
        /* Broadcastレシーバ解除 */
        if (mStatusReadyReceiver != null) {
            unregisterReceiver(mStatusReadyReceiver);
        }
        if (mStatusNoReadyReceiver != null) {
            unregisterReceiver(mStatusNoReadyReceiver);
        }
        if (mStatusFinishReceiver != null) {
            unregisterReceiver(mStatusFinishReceiver);
        }
        if (mStatusRestrictedReceiver != null) {
            unregisterReceiver(mStatusRestrictedReceiver);
        }
    }
    /**
     * Initialize the generic menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0,
                R.string.msg_menu_system_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 2, 0,
                R.string.msg_menu_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3, 0,
                R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 0,
                R.string.msg_menu_exit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Rewrites each title as a span that is white over its whole length. Any exception here is
        // printed, and the menu is still returned and shown.
        try{
            for (int j = 0; j < menu.size(); j++) {
                MenuItem item = menu.getItem(j);
                SpannableString string = new SpannableString(menu.getItem(j).getTitle().toString());
                string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), 0);
                item.setTitle(string);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true for every id, including ids not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Builds a new popup, fills it, and anchors it below the first child of the content
            // view. A failure to show it is printed rather than thrown.
            setPopupwindow();
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                setDeviseInfomationText();
                try {
                    mPopupWindow.showAsDropDown(((ViewGroup) this
                            .findViewById(android.R.id.content)).getChildAt(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case 2:
            // Opens settings through the HdvcmActivity instance and then closes the dialer.
            HdvcmActivity.instance().startprefActivity();
            this.finish();
            break;
        case 3:
            // Mode "1" gets the NAT-traversal help URL, and every other mode gets the IP-mode help
            // URL. Both open with ACTION_VIEW.
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(this.getString(R.string.url_help_dialer_nat_traversal_mode)));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(this.getString(R.string.url_help_dialer_ip_mode)));
                startActivity(intent);
            }
            break;
        case 4:
            // Runs the app's shutdown step before this activity finishes.
            Utility.doBeforeFinish(getApplicationContext());
            this.finish();
            break;
        }
        return true;
    }

    /**
     * Back never finishes the dialer. It first closes an open popup, otherwise it moves the task
     * to the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowPopupWindow()) {
                popupWindowDissmiss();
                return true;
            } else {
                moveTaskToBack(true);
                return true;
            }
        }
        // The menu key is swallowed while the popup is showing, so no menu opens over it.
        // Otherwise it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isShowPopupWindow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * ポップアップウィンドウを生成する
     */

    private void setPopupwindow() {
        // Chooses the NAT layout in mode "1" and the IP layout otherwise. The font sizing must
        // come after inflation because it searches mPopupView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mPopupView = inflater.inflate(R.layout.device_info_view, null);
        } else {
            mPopupView = inflater.inflate(R.layout.device_info_view_ip, null);
        }
        mPopupView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPopupWindow = new PopupWindow(mPopupView);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        setPopUpwindowFontSize();
    }

    private void setPopUpwindowFontSize() {
        // Masks out the size class from screenLayout. Only the XLARGE class sets the 20 sp size,
        // and all other screens keep the sizes from the layout.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setTextFontSize(R.id.DeviceInfo_TitleString, 0);
            setTextFontSize(R.id.DeviceInfo_SoftwareVersion_Title,
                            R.id.DeviceInfo_SoftwareVersion_Content);
            setTextFontSize(R.id.DeviceInfo_ExpirationDate_Title,
                            R.id.DeviceInfo_ExpirationDate_Content);
            setTextFontSize(R.id.DeviceInfo_MacAddress_Tttle,
                            R.id.DeviceInfo_MacAddress_Content);
            setTextFontSize(R.id.DeviceInfo_IpAddress_Title,
                            R.id.DeviceInfo_IpAddress_Content);
            setTextFontSize(R.id.DeviceInfo_Encryption_Title,
                            R.id.DeviceInfo_Encryption_Content);
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                setTextFontSize(R.id.DeviceInfo_NatTraversalTest_Title,
                                R.id.DeviceInfo_NatTraversalTest_Content);
                setTextFontSize(R.id.DeviceInfo_SipDomainName_Title,
                                R.id.DeviceInfo_SipDomainName_Content);
                setTextFontSize(R.id.DeviceInfo_TerminalId_Title,
                                R.id.DeviceInfo_TerminalId_Content);
            } else {
                // The IP layout has a static NAT row instead of the three NAT-mode rows.
                setTextFontSize(R.id.DeviceInfo_Static_NAT,
                                R.id.DeviceInfo_Static_NAT_Content);

            }

        }

    }

    /**
     * Sets both views to 20 sp. The null checks skip any id that is not found in the popup, as
     * with the 0 passed for the title row's content.
     */
    private void setTextFontSize(int id_Title, int id_Content) {
        TextView textView = null;
        textView = (TextView) mPopupView.findViewById(id_Title);
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        textView = (TextView) mPopupView.findViewById(id_Content);
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

    }

    /**
     * ポップアップウィンドウに端末情報を表示する
     */
    private void setDeviseInfomationText() {

        // Returns before writing any field when the configuration or the service is missing, and
        // the popup then shows the layout's default texts.
        ConfigInfo settings = HdvcmPreferenceManager.getConfigInfo();
        if (settings == null) {
            return;
        }

        final HdvcmService hdvcm = HdvcmService.instance();
        if (hdvcm == null) {
            return;
        }
        ((TextView) mPopupView.findViewById(R.id.DeviceInfo_SoftwareVersion_Content))
                .setText(STRING_HEAD
                    + Utility.getPackageVersion(getApplicationContext()));

        ((TextView) mPopupView.findViewById(R.id.DeviceInfo_ExpirationDate_Content))
                .setText(STRING_HEAD
                    + Utility.getServiceExpireFormatter(settings.serviceExpire, getApplicationContext()));

        ((TextView) mPopupView.findViewById(R.id.DeviceInfo_MacAddress_Content))
                .setText(STRING_HEAD + Utility.getMacAdder(getApplicationContext()));

        ((TextView) mPopupView.findViewById(R.id.DeviceInfo_IpAddress_Content))
                .setText(STRING_HEAD + Utility.getIpAdder(getApplicationContext()));

        ((TextView) mPopupView.findViewById(R.id.DeviceInfo_Encryption_Content)).setText(STRING_HEAD
            + Utility.getEncryptionVal(getApplicationContext()));

        // Mode "1" shows the NAT test result from the service's NAT state, the SIP domain and the
        // terminal id.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            ((TextView) mPopupView.findViewById(R.id.DeviceInfo_NatTraversalTest_Content))
                    .setText(STRING_HEAD + Utility.getNatTraversalTest(getApplicationContext(),
                                                                       hdvcm.getNatState()));
            ((TextView) mPopupView.findViewById(R.id.DeviceInfo_SipDomainName_Content))
                    .setText(STRING_HEAD
                            + Utility.stringNullCheck(settings.sipSvcdomain));

            ((TextView) mPopupView.findViewById(R.id.DeviceInfo_TerminalId_Content))
                    .setText(STRING_HEAD
                            + Utility.getTerminalIdFormat(getApplicationContext(), settings.terminalid1));
        } else {
            // Other modes show the local static NAT address only when that preference is enabled.
            // Otherwise the row shows just the prefix.
            TextView tView = (TextView) mPopupView.findViewById(R.id.DeviceInfo_Static_NAT_Content);
            if (mHdvcmPreferenceMng.isEnabledStaticNATInfoFlag()) {
                // Static NAT address for local
                HdvcmAddress hdvcmAddr = HdvcmManager.getInstance().getLocalAddress();
                // substring(4) drops the first four characters, the scheme prefix named in the
                // comment below. This assumes the URI string is at least that long.
                if ((hdvcmAddr != null) && (hdvcmAddr.asStringUriOnly() != null)) {
                    // "sip:"の文字を省く
                    tView.setText(STRING_HEAD + Utility.removeDefaultPortString(hdvcmAddr.asStringUriOnly().substring(4)));
                } else {
                    tView.setText(STRING_HEAD);
                }
            } else {
                tView.setText(STRING_HEAD);
            }
            // These five separator lines are hidden in the IP layout.
            mPopupView.findViewById(R.id.DeviceInfo_line1).setVisibility(View.GONE);
            mPopupView.findViewById(R.id.DeviceInfo_line2).setVisibility(View.GONE);
            mPopupView.findViewById(R.id.DeviceInfo_line3).setVisibility(View.GONE);
            mPopupView.findViewById(R.id.DeviceInfo_line4).setVisibility(View.GONE);
            mPopupView.findViewById(R.id.DeviceInfo_line5).setVisibility(View.GONE);
        }

        // Hides the call statistics rows in both modes, since there is no call while the dialer is
        // shown.
        mPopupView.findViewById(R.id.DeviceInfo_Resolution_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_ResolutionSend_Content)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_SeoaratorLine).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Name_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Name_Content).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Site_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Site_Content).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Resolution_Content).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Bandwidth_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Bandwidth_Content_Send)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Bandwidth_Content_Receive)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_FrameRate_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_FrameRate_Content_Send)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_FrameRate_Content_Receive)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_loss_Title).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_loss_Contents_Send).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_loss_Contents).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Text).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Receive_Text).setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Receive_Line1)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Receive_Line2)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Receive_Line3)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Receive_Line4)
                .setVisibility(View.GONE);
        mPopupView.findViewById(R.id.DeviceInfo_Send_Receive_Line5)
                .setVisibility(View.GONE);
    }

    /**
     * ポップアップウィンドウが表示されているか調べる。
     *
     * @return true:表示されている false:表示されていない
     */

    private boolean isShowPopupWindow() {
        // A popup that was never built counts as not showing.
        if (mPopupWindow == null) {
            return false;
        } else if (mPopupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ポップアップウィンドウが表示されている場合に閉じる。
     */
    private void popupWindowDissmiss() {
        // Safe to call before any popup exists and when it is already closed.
        if (mPopupWindow == null) {
            return;
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Define the operation in the event when we clicked one of buttons of the number.
     *
     * @param number Number
     */
    private void dialNumberClick(String number, int index) {

        // Always appends at the end whatever the cursor position, then moves the caret to the end.
        // In mode "1", "123456" plus "7" gives seven characters, and further presses are ignored.
        // Other modes stop at 42 characters.
        String str = mAddress.getText().toString();  // EditTextからの取得
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            if (str.length() < MAX_NUMBER_DUGUTS) {
                str = str + number;
                mAddress.setText(str);
                mAddress.setSelection(mAddress.getText().length());
            }
        } else { // IP_CONNECT mode
            if (str.length() < MAX_IP_ADDRESS_PORT) {
                str = str + number;
                mAddress.setText(str);
                mAddress.setSelection(mAddress.getText().length());
            }
        }
    }

    /**
     * Define the operation in the event when we clicked the back button.
     */
    private void dialBackClick() {
        // Removes the last character, not the one at the cursor. An empty field is left as it is.
        String str = mAddress.getText().toString();
        if (str.length() > 0) {
            // 最終文字列を削除
            str = str.substring(0, str.length() - 1);
            mAddress.setText(str);
            mAddress.setHorizontallyScrolling(true);
            mAddress.setSelection(mAddress.getText().length());
        }
    }

    /**
     * Defines the operation in the event when the back button is long-pressed,
     * clears all the characters.
     */
    private void dialAllClear() {
        // Clears the field only when it has text, so an empty field is not rewritten.
        String str = mAddress.getText().toString();
        if (str.length() > 0) {
            mAddress.setText("");
        }
    }

    /**
     * Define the operation in the event when we clicked an icon of the keypad dialog.
     */
    private void dialTelClick() {
        // Runs the test hook, validates by mode, trims a default port, looks up a display name,
        // places the call, writes history and clears the field, in that order.
        String str = mAddress.getText().toString();
        if (hasExecutedOption(str)) {
            return;
        } else {
            // Only mode "2" runs the IP format check and shows an error dialog on failure. Every
            // other mode takes the numeric path and requires exactly 7 characters, so shorter
            // input is dropped silently.
            if (mHdvcmPreferenceMng.getConnectionMode().equals("2")) {
                // IP Connection Mode
                if (Utility.ipModeInputCheck(str) == false) {
                    showAddressErrDialog();
                    return;
                }
            } else {
                // NAT Traveral Mode
                if (str.length() != MAX_NUMBER_DUGUTS) {
                    // 7桁未満の短縮ダイヤルの場合は、発信しない
                    return;
                }
            }
        }

        //Port番号指定 対応
        String strHost[] = str.toString().split(":");

        // "host:5060" has two parts, so the field is set to "host" alone, while str keeps ":5060"
        // for the lookup and history below. Strings with more than one colon split into more than
        // two parts and are left unchanged.
        if (strHost.length == 2) {
            if (strHost[1].equals("5060")) {
                mAddress.setText(strHost[0]);
            }
        }

        // アドレス帳のアドレスでダイアルした場合に表示名を取得するために検索する。
        String displayName = null;
        {
            // Opens the address book database just for this lookup and closes it right away. The
            // lookup uses str, the text as it was typed.
            AddressBookDatabaseAdapter adapter = new AddressBookDatabaseAdapter(getApplicationContext());
            adapter.open();
            displayName = adapter.getDialName(str);
            adapter.close();
        }

        // アドレス帳のアドレスでない場合で、数字のみの場合は「3桁-アドレス」形式に変更、表示。
        if (TextUtils.isEmpty(displayName)) {
            // Falls back to the field text, which may already have lost the default port.
            displayName = mAddress.getText().toString();
            // A string with no period and no hyphen at index 3 gets a hyphen after its first three
            // characters, so "1234567" becomes "123-4567". Text that already reads "123-..." is
            // kept as it is.
            if ((str.indexOf(".") == -1) && (str.indexOf("-") != 3)) {
                displayName = new StringBuilder((String)displayName).insert(3, "-").toString();
            }
        }
        // The name must be set before the call, because newOutgoingCall receives the whole
        // AddressText view.
        mAddress.setDisplayedName(displayName);    // 表示名を設定
        HdvcmManager.getInstance().newOutgoingCall(mAddress);

        // Records the dialed string with any port it was typed with.
        Utility.writeHistory(getApplicationContext(), 4, str);

        // Cleared only after newOutgoingCall has used the field.
        mAddress.setText("");
        return;
    }

    /**
     * Modal error for an IP-mode address that fails the format check. OK just closes it.
     */
    private void showAddressErrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialerActivity.this);
        builder.setMessage(R.string.err_ipaddress_mismatch);
        builder.setPositiveButton(R.string.msg_ok, null);
        builder.create();
        builder.show();
    }

    /**
     * Returns true only when the text equals the test number and the test property file enables
     * it. dialTelClick then stops before validation, so in mode "1" that seven-digit input is not
     * dialed.
     */
    private boolean hasExecutedOption(String str) {
        boolean isOpitonExecuted = false;
        // 0000000を入力して発呼すると、テスト用アクティビティを起動する
        if (str.equals(MSG_TEST_INPUT_NUMBER) && HdvcmTestPropFile.enableMsgTest()) {
            Intent intent = new Intent(getApplicationContext(), HdvcmTestActivity.class);
            startActivity(intent);
            isOpitonExecuted = true;
        }
        return isOpitonExecuted;
    }


    /**
     * Dialog menu with image buttons. Every click on a button or on the background layout is
     * handled in onClick and then closes the dialog.
     */
    private class DialerActivityMenu extends Dialog implements
            View.OnClickListener {
        private ImageButton mMenuExit = null;
        private ImageButton mMenuSettings = null;
        private ImageButton mMenuDeviceinfo = null;
        private ImageButton mMenuHelp = null;
        private RelativeLayout mMenuRelativeLayout = null;

        /**
         * The ids must exist in R.layout.hdvcm_activity_menu. The background layout is also wired,
         * so a tap outside the buttons falls to the default case and just dismisses.
         */
        public DialerActivityMenu(Context context) {
            super(context, R.style.MenuDialog);
            setContentView(R.layout.hdvcm_activity_menu);
            mMenuExit = (ImageButton) findViewById(R.id.menu_exit);
            mMenuSettings = (ImageButton) findViewById(R.id.menu_settings);
            mMenuDeviceinfo = (ImageButton) findViewById(R.id.menu_deviceinfo);
            mMenuHelp = (ImageButton) findViewById(R.id.menu_help);
            mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.menu_RelativeLayout);
            mMenuExit.setOnClickListener(this);
            mMenuSettings.setOnClickListener(this);
            mMenuDeviceinfo.setOnClickListener(this);
            mMenuHelp.setOnClickListener(this);
            mMenuRelativeLayout.setOnClickListener(this);
        }

        @Override
        public void show() {
            // Re-enables help each time before the dialog is shown.
            setHelpEnabler();
            super.show();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.menu_deviceinfo:
                // Same device-info flow as the options menu. Here this.findViewById looks in the
                // dialog's own window, so the anchor is the dialog content's first child.
                setPopupwindow();
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    setDeviseInfomationText();
                    try {
                        mPopupWindow.showAsDropDown(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.menu_settings:
                // Unlike the options menu's settings item, this one does not finish the dialer.
                HdvcmActivity.instance().startprefActivity();
                break;
            case R.id.menu_help:
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(DialerActivity.this.getString(R.string.url_help_dialer_nat_traversal_mode)));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(DialerActivity.this.getString(R.string.url_help_dialer_ip_mode)));
                    startActivity(intent);
                }
                break;
            case R.id.menu_exit:
                // Runs the app's shutdown step, then finishes the outer activity rather than the
                // dialog.
                Utility.doBeforeFinish(getApplicationContext());
                DialerActivity.this.finish();
                break;
            default:
                break;
            }
            // Runs after every case, so the dialog closes whatever was tapped.
            dismiss();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The menu key toggles the dialog closed rather than opening another menu.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                dismiss();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        private void setHelpEnabler() {
            mMenuHelp.setEnabled(true);
        }
    }
}
