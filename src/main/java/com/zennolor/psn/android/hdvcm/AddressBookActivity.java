/*
 * Shows the contact list screen: stored address book entries with tap-to-call, long-press edit,
 * delete and call, navigation to the dialer and history screens, and CSV import and export on
 * external storage. Rows come from AddressBookList and the database through
 * AddressBookDatabaseAdapter. Confirmations and messages are managed dialogs built in
 * onCreateDialog from a Bundle, and each caller runs removeDialog first so the new arguments are
 * used. Four broadcast receivers registered in onCreate restyle the action bar on service state
 * changes or close the screen, and onDestroy unregisters them. Import replaces all rows inside one
 * database transaction; export writes a temporary file and then renames it over the previous
 * export.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennolor.psn.android.hdvcm.HdvcmService.SystemState;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.UserStatus;
import com.zennolor.psn.android.hdvcm.ui.AddressText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements TabListener so the three action bar tabs added in InitActionbar can switch screens.
 * The dialer and history screens are started without animation and this one finishes, so the
 * screens replace each other rather than stacking.
 */
public class AddressBookActivity extends Activity implements TabListener {
    /**
     * Fallback returned by getListItem for a missing row value, and the kana stored for imports
     * outside a Japanese locale.
     */
    private static final String STRING_BRANK = "";

    /**
     * IDs passed to showDialog and matched in onCreateDialog. They run consecutively from 1, so
     * onResume can remove all of them with one loop.
     */
    private static final int DIALOG_ID_OUTGOING = 1;
    private static final int DIALOG_ID_LONGTAP = 2;
    private static final int DIALOG_ID_ADDRESS_DELETE = 3;
    private static final int DIALOG_ID_MESSAGE = 4;
    private static final int DIALOG_ID_FAITAL_ERR_DIALOG = 5;
    private static final int DIALOG_ID_IMPORT_CONFIRM = 6;
    private static final int DIALOG_ID_IMPORT_CONTACT_DELETE_CONFIRM = 7;
    private static final int DIALOG_ID_EXPORT_CONFIRM = 8;
    /**
     * Upper bound of that removal loop in onResume. A new dialog id above it would stay cached
     * after a call ends unless this value is raised.
     */
    private static final int DIALOG_ID_MAX = 8;

    /**
     * Positions of the three items built in setDialogLongtap. Their order must match the items
     * array there: edit, delete, call.
     */
    private static final int DIALOG_ITEM_ADDRESSLIST_ADD = 0;
    private static final int DIALOG_ITEM_HISTORY_DELETE = 1;
    private static final int DIALOG_ITEM_OUTGOING = 2;

    /**
     * Request code for both ways of starting AddressEditActivity; onActivityResult checks it.
     */
    private static final int ADDRESS_EDIT_ACTIVITY = 500;

    private AddressBookList mAddressList = null;
    /**
     * Saved scroll state: the first visible row and its top offset in pixels. It is saved before
     * the list is rebuilt or the screen pauses, and listViewInit passes it to setSelectionFromTop
     * so the scroll position survives.
     */
    private int mListSelectionPos = 0;
    private int mListSelectionY = 0;

    private ImageButton mTabDialBtn = null;
    private ImageButton mTabHistoryBtn = null;
    private ImageButton mTabAddressBtn = null;

    /**
     * Custom menu dialog. onPause dismisses it and clears this reference.
     */
    private AddressBookActivityMenu mAddressBookActivityMenu = null;
    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusFinishReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;

    /**
     * Preference access, read for the connection mode that selects file names, help URLs and
     * action bar styling.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    /**
     * Created once in onCreate. Each user opens and closes it around a single operation, so it is
     * not held open between them.
     */
    private AddressBookDatabaseAdapter mAddressDbAdapter;
    /**
     * True between onCreate and onDestroy. It is static, so other classes can read whether an
     * instance of this screen exists.
     */
    public static boolean mExistActivityFlag = false;
    ActionBar mBar;

    boolean bTabFlag = false;

    /**
     * CSV file name for the connection mode, appended to the directory from getTergetFilePath.
     * mFilePassTmp is the name export writes to before renaming the file to mFilePass.
     */
    String mFilePass;
    String mFilePassTmp;

    /**
     * Menu shown as a dialog with exit, import, export and help buttons. Every click, including
     * one on the background layout, ends by dismissing it.
     */
    private class AddressBookActivityMenu extends Dialog implements
            View.OnClickListener {
        private ImageButton mMenuExit = null;
        private ImageButton mMenuImportAddress = null;
        private ImageButton mMenuExportAddress = null;
        private ImageButton mMenuHelp = null;
        private RelativeLayout mMenuRelativeLayout = null;

        private Context mContext = null;

        public AddressBookActivityMenu(Context context) {
            super(context, R.style.MenuDialog);
            setContentView(R.layout.addressbook_activity_menu);
            mMenuExit = (ImageButton) findViewById(R.id.menu_exit);
            mMenuImportAddress = (ImageButton) findViewById(R.id.menu_import_address);
            mMenuExportAddress = (ImageButton) findViewById(R.id.menu_export_address);
            mMenuHelp = (ImageButton) findViewById(R.id.menu_help);
            mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.menu_RelativeLayout);

            mMenuExit.setOnClickListener(this);
            mMenuImportAddress.setOnClickListener(this);
            mMenuExportAddress.setOnClickListener(this);
            mMenuHelp.setOnClickListener(this);
            mMenuRelativeLayout.setOnClickListener(this);

            mContext = context.getApplicationContext();
        }

        /**
         * Re-enables the help button before each display.
         */
        @Override
        public void show() {
            setHelpEnabler();
            super.show();
        }

        public void setHelpEnabler() {
            mMenuHelp.setEnabled(true);
        }

        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.menu_exit:
                // Exit runs the shared pre-finish step, then closes this screen.
                Utility.doBeforeFinish(getApplicationContext());
                AddressBookActivity.this.finish();
                break;
            case R.id.menu_import_address:
                csvImport();
                break;
            case R.id.menu_export_address:
                csvExport();
                break;
            case R.id.menu_help:
                // The help page depends on the connection mode: "1" selects the NAT traversal help
                // URL, and any other value selects the IP mode URL.
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.url_help_contact_nat_traversal_mode)));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.url_help_contact_ip_mode)));
                    startActivity(browserIntent);
                }
                break;
            case R.id.menu_RelativeLayout:
                // do nothing
                break;
            default:
                Log.w("Unknown menu item [" + v + "]");
            }
            // Reached after every button, so the menu closes after any choice.
            dismiss();
        }

        /**
         * The menu key closes the menu; other keys keep the default dialog handling.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Loads the layout, picks the CSV file names for the connection mode, wires the list and tab
     * button listeners, builds the action bar and registers the status receivers. The receivers
     * write to mBar, so InitActionbar must run before they are registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : AddressBookActivity onCreate()");
        mExistActivityFlag = true;
        // Setting local of system
        Utility.setLocalLocale(getApplicationContext());
        mAddressDbAdapter = new AddressBookDatabaseAdapter(getApplicationContext());

        setContentView(R.layout.addressbook_fream);
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(
                getApplicationContext());
        // Connection mode "1" uses the NAT traversal file names; any other value uses the IP mode
        // names. The choice is made only here, so a mode change applies from the next onCreate.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mFilePass = ConstDefine.CSV_NAT_TRAVERSAL_FILENAME;
            mFilePassTmp = ConstDefine.CSV_NAT_TRAVERSAL_FILENAM_TMPE;
        } else {
            mFilePass = ConstDefine.CSV_IP_MODE_FILENAME;
            mFilePassTmp = ConstDefine.CSV_IP_MODE_FILENAM_TMPE;
        }

        // listView1 is an AddressBookList; listViewInit later takes its row data from getAddrData.
        mAddressList = (AddressBookList) findViewById(R.id.listView1);
        mTabDialBtn = (ImageButton) findViewById(R.id.MainViewTab01Button);
        mTabHistoryBtn = (ImageButton) findViewById(R.id.MainViewTab02Button);
        mTabAddressBtn = (ImageButton) findViewById(R.id.MainViewTab03Button);

        // Taps and long presses are forwarded to itemClick and itemLongClick, which read the row's
        // map.
        mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                itemClick(parent, view, position, id);
            }
        });

        mAddressList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        return itemLongClick(parent, view, position, id);
                    }
                });

        // Starts DialerActivity without animation and closes this screen, the same as selecting
        // tab 0.
        mTabDialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent().setClass(getApplicationContext(),
                        DialerActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(it);
                finish();
            }
        });

        mTabHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent().setClass(getApplicationContext(),
                        HistoryActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(it);
                finish();
            }
        });

        // Returns at once because this screen already shows the address book.
        mTabAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        // Must run before the receivers below are registered, because each of them writes to mBar.
        this.InitActionbar();

        // StatusReady broadcast receiver registration
        IntentFilter intentFilter = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_READY");
        // Same styling as the ready branch of InitActionbar: the title background and icon depend
        // on the connection mode.
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.title_1));
                    mBar.setIcon(R.drawable.icon_ct_2);
                } else {
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.title_3));
                    mBar.setIcon(R.drawable.icon_ct_4);
                }
                // Turning the title flag on and then off leaves the title hidden, matching the
                // display options set in InitActionbar.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusReadyReceiver, intentFilter);
        // StatusRestricted broadcast receiver registration
        IntentFilter intentFilter1 = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        // Mirrors the restricted branch of InitActionbar.
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else {
                    // Restricted in IP mode is logged as a warning and shown with the same
                    // background and icon as not ready in IP mode.
                    Log.w("AddressBookActivity BroadcastReceiver() Restricted in IP mode error :");

                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, intentFilter1);
        // StatusNoReady broadcast receiver registration
        IntentFilter intentFilter2 = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        // Not ready uses the title_2 background in both modes; only the icon depends on the
        // connection mode.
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
        registerReceiver(mStatusNoReadyReceiver, intentFilter2);
        // StatusAllFinish broadcast receiver registration
        IntentFilter intentFilter3 = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_ALL_FINISH");
        // Closes this screen when the service broadcasts STATUS_ALL_FINISH.
        mStatusFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mStatusFinishReceiver, intentFilter3);

        // setNavigationBarColor only takes effect when the window draws system bar backgrounds, so
        // that flag is added first.
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setNavigationBarColor(Color.BLACK);
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Tab positions follow the order in which InitActionbar adds the tabs: 0 dialer, 1 history, 2
     * this screen. Choosing 0 or 1 starts that activity without animation and finishes this one; 2
     * does nothing.
     */
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        switch (tab.getPosition()) {
        case 0:
            Intent it = new Intent().setClass(getApplicationContext(),
                    DialerActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(it);
            finish();
            break;
        case 1:
            it = new Intent().setClass(getApplicationContext(),
                    HistoryActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(it);
            finish();
            break;
        case 2:
            break;
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Adds three tabs with custom views; only the address tab uses the "on" layout. It then styles
     * the bar from the service's current state, using the same three branches as the receivers.
     * The bar stays in standard mode here; onResume switches to tab mode in landscape.
     */
    private void InitActionbar() {
        mBar = getActionBar();
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        Tab tab1 = mBar
                .newTab()
                .setTabListener(this)
                .setCustomView(R.layout.custom_tab_dial_off_widget);
        mBar.addTab(tab1);

        Tab tab2 = mBar
                .newTab()
                .setTabListener(this)
                .setCustomView(R.layout.custom_tab_history_off_widget);
        mBar.addTab(tab2);

        Tab tab3 = mBar
                .newTab()
                .setTabListener(this)
                .setCustomView(R.layout.custom_tab_address_on_widget);
        mBar.addTab(tab3);

        // Reads the state once from HdvcmService.instance(); later changes arrive through the
        // broadcast receivers.
        SystemState SysState = HdvcmService.instance().getStateReady();
        if (SysState.equals(SystemState.SYSTEM_STATE_READY)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
            }
        } else if (SysState.equals(SystemState.SYSTEM_STATE_RESTRICTED)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                mBar.setIcon(R.drawable.icon_ct_5);
            } else {
                Log.w("AddressBookActivity InitActionbar() Restricted in IP mode error :");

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
        // Clears only DISPLAY_SHOW_TITLE, which hides the title, while the home icon stays shown.
        mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setDisplayShowHomeEnabled(true);
        // Marks this screen's own tab as selected. onTabSelected ignores position 2, so this
        // starts no activity.
        mBar.getTabAt(2).select();
    }

    /**
     * Leaves at once if the service is not ready. Otherwise it locks orientation and reapplies the
     * locale, then picks tab navigation for landscape. After a call has ended it clears every
     * dialog and hands over to the dialer tab; in all other cases it rebuilds the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("HdvcmGUI : AddressBookActivity onResume()");
        // These flags on HdvcmActivity and HdvcmManager are set before the service check, so they
        // are set even when this screen then finishes.
        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = true;
        HdvcmManager.getInstance().setAutoCallResponseUI(true);

        // An exception while checking the service is handled the same way as a service that is not
        // ready.
        try {
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : AddressBookActivity onResume() No service running  ");
                this.finish();
                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : AddressBookActivity onResume() No service running Exception!!!  ");
            this.finish();
            return;
        }
        // Stores 3 as the current activity kind in HdvcmService.
        HdvcmService.mKindOfActivityState = 3;

        setRequestedOrientation(Utility
                .getNonCommunicatingOrientationLockParam(getApplicationContext()));
        // Setting local of system
        Utility.setLocalLocale(getApplicationContext());

        // The bar shows tabs only in landscape; in portrait it stays in standard mode.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } else {
            mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // After a call ends, dialogs 1 to DIALOG_ID_MAX are removed so none reappears. The flag is
        // cleared so this runs once, and the dialer tab is selected instead of refreshing the
        // list.
        if (HdvcmActivity.isInstanciated() == true
                && HdvcmActivity.instance().isCallendFlg() == true) {
            for (int i = DIALOG_ID_OUTGOING; i <= DIALOG_ID_MAX; i++) {
                removeDialog(i);
            }
            HdvcmActivity.instance().setCallendFlg(false);
            HdvcmActivity.instance().selectDialerTab();
        } else {
            // list view rewrite
            listViewInit();
        }
    }

    /**
     * Saves the scroll position for the next listViewInit. It also closes the menu dialog, if one
     * exists, and drops the reference.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : AddressBookActivity onPause()");
        
        try {
            if (mAddressList != null) {
                mListSelectionPos = mAddressList.getFirstVisiblePosition();
                // getChildAt(0) is null when no row is laid out. The resulting exception is caught
                // and logged; the position read just before stays updated and the offset keeps its
                // earlier value.
                mListSelectionY = mAddressList.getChildAt(0).getTop();
            }
        } catch (Exception e) {
            Log.w("AddressBookActivity#onPause()"
                    + "  List position save err.");
            Log.w(e.toString());
        }

        if (mAddressBookActivityMenu != null) {
            mAddressBookActivityMenu.dismiss();
            mAddressBookActivityMenu = null;
        }
    }

    /**
     * Builds a new adapter from the rows returned by getAddrData and restores the saved scroll
     * position. It runs after every data change: resume, delete, a successful import, and each way
     * out of the import delete prompt.
     */
    private void listViewInit() {
        // making addr address data array.
        ArrayList<HashMap<String, Object>> data = mAddressList.getAddrData();
        
        AddressBookList.CustumAdapter sAdapter = null;
        sAdapter = new AddressBookList.CustumAdapter(
                getApplicationContext(), data, 0, null, null);
        mAddressList.setAdapter(sAdapter);
        // For example, with mListSelectionPos 12 and mListSelectionY -30, row 12 is placed 30
        // pixels above the top of the list, matching the partial scroll saved earlier.
        mAddressList.setSelectionFromTop(mListSelectionPos, mListSelectionY);
    }

    /**
     * Every finish skips the exit animation, including those from tab switches, receivers and the
     * menu.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Clears the static existence flag and unregisters each receiver, but only if it was assigned.
     */
    @Override
    protected void onDestroy() {
        Log.i("HdvcmGUI : AddressBookActivity onDestroy()");
        mExistActivityFlag = false;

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
        super.onDestroy();

    }

    /**
     * Item ids 1 to 4 match the cases in onOptionsItemSelected: 1 export, 2 import, 3 help, 4
     * exit. None is shown as an action. Each title is recolored white with a span over its whole
     * length.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, 1, 0, R.string.msg_menu_export).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 2, 0, R.string.msg_menu_import).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3, 0, R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 0, R.string.msg_menu_exit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        try {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                menuItem.setTitle(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handles the ids added in onCreateOptionsMenu the same way as the custom menu's buttons. It
     * returns true for any id, including unknown ones.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            csvExport();
            break;
        case 2:
            csvImport();
            break;
        case 3:
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_contact_nat_traversal_mode)));
                startActivity(browserIntent);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_contact_ip_mode)));
                startActivity(browserIntent);
            }
            break;
        case 4:
            Utility.doBeforeFinish(getApplicationContext());
            AddressBookActivity.this.finish();
            break;
        }
        return true;
    }

    /**
     * Stores the same scroll values as onPause under "topPosition" and "topPositionY";
     * onRestoreInstanceState reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (mAddressList != null) {
                // If no row is laid out, getChildAt(0) is null. The exception is caught, so
                // "topPosition" may be stored without "topPositionY".
                outState.putInt("topPosition", mAddressList.getFirstVisiblePosition());
                outState.putInt("topPositionY", mAddressList.getChildAt(0).getTop());
            }
        } catch (Exception e) {
            Log.w("AddressBookActivity#onSaveInstanceState()" + "  List position save err.");
            Log.w(e.toString());
        }
    }

    /**
     * Runs before onResume, so the listViewInit called there applies these values. A missing key
     * gives 0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mListSelectionPos = outState.getInt("topPosition");
        mListSelectionY = outState.getInt("topPositionY");
    }

    /**
     * Only ADDRESS_EDIT_ACTIVITY is expected. A result code of -99 from the edit screen runs the
     * shared pre-finish step and closes this screen too. Any other result leaves it open, and
     * onResume then refreshes the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case ADDRESS_EDIT_ACTIVITY:
            switch (resultCode) {
            case -99:
                Utility.doBeforeFinish(getApplicationContext());
                AddressBookActivity.this.finish();
                break;
            default:
                break;
            }
            break;
        default:
            Log.w("AddressBookActivity#onActivityResult()"
                    + " do not requestCode [" + requestCode + "]");
            break;
        }
    }

    /**
     * Row 0 starts AddressEditActivity without an Id extra, unlike the edit path in
     * setDialogLongtap. If the database already holds 300 or more entries, the full message
     * appears instead. Any other row opens the call confirmation with that row's Dial, Name and
     * Id.
     */
    private void itemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List View Object Create
        ListView lv = (ListView) parent;

        // listData
        final String strDial = getListItem(lv, position, "Dial");
        final String strName = getListItem(lv, position, "Name");
        final String strPosition = getListItem(lv, position, "Id");

        if (position == 0) {
            // With 299 stored entries the editor opens; with 300 it does not. This matches the
            // 300-line limit that doCsvImport applies.
            if (getAddressBookEntory() >= 300) {
                Bundle bd = new Bundle();
                bd.putString("Message", getString(R.string.err_full_contact));
                removeDialog(DIALOG_ID_MESSAGE);
                showDialog(DIALOG_ID_MESSAGE, bd);
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AddressEditActivity.class);
                startActivityForResult(intent, ADDRESS_EDIT_ACTIVITY);
            }
        } else {
            Bundle bd = new Bundle();
            bd.putString("Dial", strDial);
            bd.putString("Name", strName);
            bd.putString("Id", strPosition);

            removeDialog(DIALOG_ID_OUTGOING);
            showDialog(DIALOG_ID_OUTGOING, bd);
        }
    }

    /**
     * Returns false for row 0, so the long press is not consumed there. Other rows open the edit,
     * delete and call chooser with the row's values.
     */
    private boolean itemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List View Object Create
        ListView lv = (ListView) parent;

        // listData
        final String strDial = getListItem(lv, position, "Dial");
        final String strName = getListItem(lv, position, "Name");
        final String strPosition = getListItem(lv, position, "Id");

        if (position == 0) {
            return false;
        }

        Bundle bd = new Bundle();
        bd.putString("Dial", strDial);
        bd.putString("Name", strName);
        bd.putString("Id", strPosition);

        removeDialog(DIALOG_ID_LONGTAP);
        showDialog(DIALOG_ID_LONGTAP, bd);

        return true;
    }

    /**
     * Counts stored entries by opening the adapter, taking the row count of getAllDataToSort, then
     * closing both the cursor and the adapter.
     */
    private int getAddressBookEntory() {
        Cursor cursor = null;
        mAddressDbAdapter.open();
        cursor = mAddressDbAdapter.getAllDataToSort();
        int ret = cursor.getCount();
        cursor.close();
        mAddressDbAdapter.close();
        return ret;
    }

    /**
     * Each list item is read as a Map keyed by "Dial", "Name" and "Id". A missing or null value
     * comes back as STRING_BRANK, so callers get a non-null String.
     */
    private String getListItem(ListView list, int position, String itemName) {
        @SuppressWarnings("unchecked")
        Map<String, Object> B = (Map<String, Object>) list
                .getItemAtPosition(position);
        String ITEM1 = (String) B.get(itemName);

        if (ITEM1 == null) {
            return STRING_BRANK;
        }
        return ITEM1;
    }

    /**
     * showDialog calls this only when no dialog for the id is cached. That is why every caller
     * runs removeDialog first; otherwise a dialog built from an earlier Bundle would be shown
     * again.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case DIALOG_ID_OUTGOING:
            return setDialogOutgoing(args);

        case DIALOG_ID_LONGTAP:
            return setDialogLongtap(args);

        case DIALOG_ID_ADDRESS_DELETE:
            return setDialogAddressDelete(args);

        case DIALOG_ID_MESSAGE:
            return setDialogMessate(args);

        case DIALOG_ID_FAITAL_ERR_DIALOG:
            return setDialogFaitalError();

        case DIALOG_ID_IMPORT_CONFIRM:
            return setDialogImportConfirm(args);

        case DIALOG_ID_IMPORT_CONTACT_DELETE_CONFIRM:
            return setDialogImportContactDeleteConfirm(args);

        case DIALOG_ID_EXPORT_CONFIRM:
            return setDialogExportConfirm(args);

        default:
            return super.onCreateDialog(id);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Dialog Settings
    // //////////////////////////////////////////////////////////////////////////////////////
    private Dialog setDialogOutgoing(Bundle args) {
        // Asks whether to call the entry. On yes, an AddressText holding the dial string and name
        // goes to HdvcmManager.newOutgoingCall, and Utility.writeHistory is called with 4 and the
        // number.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String strDial = args.getString("Dial");
        final String strName = args.getString("Name");

        builder.setMessage(R.string.msg_make_call);
        builder.setTitle(strName);
        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddressText addressText = new AddressText(AddressBookActivity.this, null);
                        addressText.setText(strDial);
                        addressText.setDisplayedName(strName);

                        // The number is read back from AddressText rather than taken from strDial.
                        // An empty result skips both the call and the history entry.
                        String addNumber = addressText.getText().toString();

                        if (addNumber.length() > 0) {
                            HdvcmManager.getInstance().newOutgoingCall(addressText);

                            Utility.writeHistory(getApplicationContext(), 4, addNumber);
                        }
                    }
                });
        builder.setNegativeButton(R.string.msg_no, null);
        return builder.create();
    }

    /**
     * Lists edit, delete and call in the order of the DIALOG_ITEM_ constants. Delete and call
     * reuse this dialog's Bundle, so they see the same Name, Dial and Id.
     */
    private Dialog setDialogLongtap(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String strName = args.getString("Name");
        final String strPosition = args.getString("Id");

        CharSequence[] items = { getText(R.string.msg_edit_contact),
                getText(R.string.msg_delete_contact),
                getText(R.string.msg_call) };

        builder.setTitle(strName);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent();
                switch (item) {
                case DIALOG_ITEM_ADDRESSLIST_ADD:
                    // Unlike the new-entry path in itemClick, Id is passed here. Both paths use
                    // ADDRESS_EDIT_ACTIVITY, so onActivityResult handles them alike.
                    intent.putExtra("Id", strPosition);
                    intent.setClass(getApplicationContext(),
                            AddressEditActivity.class);
                    startActivityForResult(intent, ADDRESS_EDIT_ACTIVITY);
                    break;
                case DIALOG_ITEM_HISTORY_DELETE:
                    removeDialog(DIALOG_ID_ADDRESS_DELETE);
                    showDialog(DIALOG_ID_ADDRESS_DELETE, args);
                    break;
                case DIALOG_ITEM_OUTGOING:
                    removeDialog(DIALOG_ID_OUTGOING);
                    showDialog(DIALOG_ID_OUTGOING, args);
                    break;
                default:
                    break;
                }
            }
        });
        return builder.create();
    }

    /**
     * On yes, deletes the row keyed by the Bundle's Id, saves the scroll position and rebuilds the
     * list, so the view stays near where it was.
     */
    private Dialog setDialogAddressDelete(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String strName = args.getString("Name");
        final String strPosition = args.getString("Id");

        builder.setTitle(strName);
        builder.setMessage(R.string.msg_delete_contact_confirm);
        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // delete
                        mAddressDbAdapter.open();
                        mAddressDbAdapter.deleteKeyId(strPosition);
                        mAddressDbAdapter.close();
                        
                        try {
                            if (mAddressList != null) {
                                mListSelectionPos = mAddressList.getFirstVisiblePosition();
                                mListSelectionY = mAddressList.getChildAt(0).getTop();
                            }
                        } catch (Exception e) {
                            Log.w("DIALOG_ID_ADDRESS_DELETE"
                                    + "  List position save err.");
                            Log.w(e.toString());
                        }

                        // list view rewrite
                        listViewInit();
                    }
                });
        builder.setNegativeButton(R.string.msg_no, null);
        return builder.create();
    }

    /**
     * Generic message dialog. Returning null when "Message" is missing means no dialog is shown.
     */
    private Dialog setDialogMessate(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = args.getString("Message");
        if (message == null) {
            return null;
        }

        builder.setMessage(message);
        builder.setPositiveButton(R.string.msg_ok, null);
        return builder.create();
    }

    /**
     * Cannot be cancelled, so the only way out is OK, which runs the shared pre-finish step and
     * closes the screen. doCsvImport shows it when saving a row fails.
     */
    private Dialog setDialogFaitalError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.err_internal_error);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.doBeforeFinish(getApplicationContext());
                        AddressBookActivity.this.finish();
                    }
                });
        return builder.create();
    }

    /**
     * Only yes starts doCsvImport; csvImport fills the message with the full file path.
     */
    private Dialog setDialogImportConfirm(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = args.getString("Message");

        builder.setMessage(message);
        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCsvImport();
                    }
                });
        builder.setNegativeButton(R.string.msg_no, null);
        return builder.create();
    }

    /**
     * Shown after a successful import to offer deleting the imported file. Yes deletes it and
     * reports a failure with the full path. Yes, no and cancel all rebuild the list afterwards.
     */
    private Dialog setDialogImportContactDeleteConfirm(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = args.getString("Message");

        builder.setMessage(message);
        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!doDeleteFile(getTergetFilePath(), mFilePass)) {
                            Bundle bd = new Bundle();
                            bd.putString(
                                    "Message",
                                    String.format(
                                            getString(R.string.err_delete_contact_failure),
                                            getTergetFilePath() + mFilePass));
                            removeDialog(DIALOG_ID_MESSAGE);
                            showDialog(DIALOG_ID_MESSAGE, bd);
                        }

                        // list view rewrite
                        listViewInit();
                    }
                });
        // dialog cancel is same action.
        builder.setNegativeButton(R.string.msg_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // csv cancel
                        // list view rewrite
                        listViewInit();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // csv cancel
                // list view rewrite
                listViewInit();
            }
        });
        return builder.create();
    }

    /**
     * csvExport shows this only when an earlier export file exists. Yes runs doCsvExport, which
     * replaces that file.
     */
    private Dialog setDialogExportConfirm(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = args.getString("Message");

        builder.setMessage(message);
        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCsvExport();
                    }
                });
        builder.setNegativeButton(R.string.msg_no, null);
        return builder.create();
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // CSV Import / Export
    // //////////////////////////////////////////////////////////////////////////////////////
    private void csvImport() {
        // Import always asks first; the work happens in doCsvImport, started from the confirm
        // dialog.
        String filePath = getTergetFilePath();

        Bundle bd = new Bundle();
        bd.putString("Message", String.format(
                getString(R.string.msg_contact_import_confirm),
                filePath + mFilePass));
        removeDialog(DIALOG_ID_IMPORT_CONFIRM);
        showDialog(DIALOG_ID_IMPORT_CONFIRM, bd);
    }

    /**
     * Replaces the whole address book with the rows of the CSV file. The file must exist and open.
     * Then, with the user status BUSY, every row is deleted and each line is checked and saved
     * inside one transaction. A bad line, a save failure or more than 300 lines rolls everything
     * back, so the previous contents return. Reaching the end commits, rebuilds the list and asks
     * whether to delete the file.
     */
    private void doCsvImport() {
        String filePath = getTergetFilePath();
        // check target file
        if (!isExistExportFile(filePath, mFilePass)) {
            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.err_no_contact),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_MESSAGE);
            showDialog(DIALOG_ID_MESSAGE, bd);
            return;
        }

        AddressBookCsvAdapter mCsv = new AddressBookCsvAdapter();

        // file open (read mode)
        if (!mCsv.open(filePath, mFilePass, 1)) {
            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.err_access_contact_failure),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_MESSAGE);
            showDialog(DIALOG_ID_MESSAGE, bd);
            return;
        }

        // transaction start
        HdvcmManager.getHc().setUserStatus(UserStatus.BUSY);

        mAddressDbAdapter.open();
        mAddressDbAdapter.transactionStart();
        // Deleting inside the transaction means a rollback restores the old entries. An empty file
        // reaches the end with no lines read and commits, leaving the address book empty.
        mAddressDbAdapter.deleteAll();

        int entoryNum = 0;
        boolean resultFault = false;
        int errId = -1;
        boolean langJapan = Utility.isAplLocaleJapanese(getApplicationContext());
        for (;;) {
            String csvLineStr[];
            csvLineStr = mCsv.readLine();
            // A null line marks the end of the file, the normal way out of the loop.
            if (csvLineStr == null) {
                errId = -1;
                break;
            }

            String name;
            String kana;
            String dial;
            // Every line must read as exactly three fields, even when the locale ignores the
            // second one; two or four fields stop the import with the format error.
            if (csvLineStr.length != 3) {
                errId = R.string.err_invalid_contact_format;
                resultFault = true;
                Log.w("AddressBookActivity#doCsvImport()"
                        + " Element error str.length : [" + csvLineStr.length
                        + "]");
                break;
            }

            // In a Japanese locale the second field is stored as kana. Otherwise it is dropped and
            // kana is STRING_BRANK.
            if (langJapan) {
                name = csvLineStr[0];
                kana = csvLineStr[1];
                dial = csvLineStr[2];
            } else {
                name = csvLineStr[0];
                dial = csvLineStr[2];
                kana = STRING_BRANK;
            }

            // Every field must pass the adapter's column check before saving; the first failure
            // stops the import.
            if (!mAddressDbAdapter.checkColName(name)
                    || !mAddressDbAdapter.checkColKana(kana)
                    || !mAddressDbAdapter.checkColDial(dial, true)) {
                // Error
                Log.w("AddressBookActivity#doCsvImport()"
                        + " DB input check error:");
                Log.d(" Name:", name);
                Log.d(" Kana:", kana);
                Log.d(" Dial:", dial);
                errId = R.string.err_invalid_contact_format;
                resultFault = true;
                break;
            }

            if (!mAddressDbAdapter.saveData(name, kana, dial)) {
                Log.e("AddressBookActivity#doCsvImport()"
                        + " DB saveData error");
                Log.d(" Name:", name);
                Log.d(" Kana:", kana);
                Log.d(" Dial:", dial);
                errId = R.string.err_internal_error;
                resultFault = true;
                break;
            }
            
            // The count rises after the row is saved. So 300 lines commit, but the 301st line is
            // saved, counted as 301 and triggers the rollback.
            entoryNum++;
            if (entoryNum > 300) {
                Log.w("AddressBookActivity#doCsvImport()"
                        + " entry over. Max entry is ",
                        300);
                resultFault = true;
                errId = R.string.err_invalid_contact_format;
                break;
            }
        }

        // Rolling back before closing the adapter discards the deleteAll and every saved row.
        if (resultFault) {
            // transaction rollback
            mAddressDbAdapter.transactionRollback();
            mCsv.close();
            mAddressDbAdapter.close();
            HdvcmManager.getHc().setUserStatus(UserStatus.NONE);

            Bundle bd = new Bundle();
            // A save failure goes to the non-cancelable fatal dialog; format and count errors show
            // a message with the file path.
            switch (errId) {
            case R.string.err_internal_error:
                removeDialog(DIALOG_ID_FAITAL_ERR_DIALOG);
                showDialog(DIALOG_ID_FAITAL_ERR_DIALOG, bd);
                break;

            case R.string.err_invalid_contact_format:
                bd.putString(
                        "Message",
                        String.format(
                                getString(R.string.err_invalid_contact_format),
                                filePath + mFilePass));
                removeDialog(DIALOG_ID_MESSAGE);
                showDialog(DIALOG_ID_MESSAGE, bd);
                break;

            case R.string.err_full_contact:
                bd.putString("Message", getString(R.string.err_full_contact));
                removeDialog(DIALOG_ID_MESSAGE);
                showDialog(DIALOG_ID_MESSAGE, bd);
                break;

            default:
                Log.w("AddressBookActivity#doCsvImport()"
                        + " No Err Message id id:[" + errId + "]");
                break;
            }
            return;
        }
        // transaction commit
        mAddressDbAdapter.transactionCommit();
        mCsv.close();
        mAddressDbAdapter.close();
        HdvcmManager.getHc().setUserStatus(UserStatus.NONE);
        
        // list view rewrite
        listViewInit();

        // complete of import
        // confirm delete contact (with cancel)
        Bundle bd = new Bundle();
        // The import succeeded, so the user is asked whether to delete the source file. Every
        // answer rebuilds the list.
        bd.putString(
                "Message",
                String.format(
                        getString(R.string.msg_contact_import_delete_confirm),
                        filePath + mFilePass));
        removeDialog(DIALOG_ID_IMPORT_CONTACT_DELETE_CONFIRM);
        showDialog(DIALOG_ID_IMPORT_CONTACT_DELETE_CONFIRM, bd);
    }

    // /////////////////////////////////////////////////////////////////////////
    private void csvExport() {
        // If an earlier export file exists, the user must confirm overwriting it; otherwise the
        // export runs at once.
        String filePath = getTergetFilePath();

        if (isExistExportFile(filePath, mFilePass)) {
            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.msg_contact_export_confirm),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_EXPORT_CONFIRM);
            showDialog(DIALOG_ID_EXPORT_CONFIRM, bd);
        } else {
            doCsvExport();
        }
    }

    /**
     * Writes every entry, in the order getAllDataToSort returns, to mFilePassTmp. It then deletes
     * any existing mFilePass and renames the temporary file to it. Failures show an access-failure
     * message naming mFilePass; success shows the finish message. The return value reports
     * success.
     */
    private boolean doCsvExport() {
        String filePath = getTergetFilePath();

        AddressBookCsvAdapter mCsv = new AddressBookCsvAdapter();
        // file open (write mode)
        if (!mCsv.open(filePath, mFilePassTmp, 2)) {
            Log.e("doCsvExport()", " CSV File open err: fullPath:", filePath
                    + mFilePassTmp);
            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.err_access_contact_failure),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_MESSAGE);
            showDialog(DIALOG_ID_MESSAGE, bd);
            return false;
        }
        // BUSY is set only after the file opens, so the early return above needs no reset. Every
        // later path reaches the NONE reset below.
        HdvcmManager.getHc().setUserStatus(UserStatus.BUSY);
        boolean bErrFlag = false;

        Cursor cursor = null;
        try {
            mAddressDbAdapter.open();
            cursor = mAddressDbAdapter.getAllDataToSort();

            // With no rows, moveToFirst is false and nothing is written. The close, delete and
            // rename steps below still run as for a full export.
            if (cursor.moveToFirst()) {
                // export line
                do {
                    // Fields go out in the order name, kana, dial, the same order doCsvImport
                    // reads.
                    String[] columnStr = {
                            cursor.getString(cursor
                                    .getColumnIndex("keyName")),
                            cursor.getString(cursor
                                    .getColumnIndex("keyKana")),
                            cursor.getString(cursor
                                    .getColumnIndex("keyDial")) };
                    // writing
                    if (!mCsv.writeLine(columnStr)) {
                        // csv file writing err
                        Log.w("CSV write error:");
                        Log.d(" Name:",
                                cursor.getString(cursor
                                        .getColumnIndex("keyName")));
                        Log.d(" Kana:",
                                cursor.getString(cursor
                                        .getColumnIndex("keyKana")));
                        Log.d(" Dial:",
                                cursor.getString(cursor
                                        .getColumnIndex("keyDial")));
                        bErrFlag = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            bErrFlag = true;
        } finally {
            // Cursor, adapter and CSV file are each closed in their own block, so one failure does
            // not skip the others. Any failure, including an unsuccessful CSV close, marks the
            // export as failed.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bErrFlag = true;
            }
            try {
                if (mAddressDbAdapter != null) {
                    mAddressDbAdapter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bErrFlag = true;
            }
            if (!mCsv.close()) {
                bErrFlag = true;
            }
        }
        
        HdvcmManager.getHc().setUserStatus(UserStatus.NONE);
        // On failure the temporary file is deleted, and any earlier export is left untouched
        // because it has not been removed yet.
        if (bErrFlag) {
            // delete csv file
            doDeleteFile(filePath, mFilePassTmp);

            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.err_access_contact_failure),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_MESSAGE);
            showDialog(DIALOG_ID_MESSAGE, bd);
            return false;
        }

        // delete old file
        if (isExistExportFile(filePath, mFilePass)) {
            // If the old export cannot be deleted, the temporary file stays in place and the
            // access-failure message is shown.
            if (!doDeleteFile(filePath, mFilePass)) {
                Bundle bd = new Bundle();
                bd.putString(
                        "Message",
                        String.format(
                                getString(R.string.err_access_contact_failure),
                                filePath + mFilePass));
                removeDialog(DIALOG_ID_MESSAGE);
                showDialog(DIALOG_ID_MESSAGE, bd);
                return false;
            }
        }

        // file name block
        if (!doRenameFile(filePath, mFilePassTmp, mFilePass)) {

            // A failed rename deletes the temporary file. The old export was already deleted
            // above, so after this path neither CSV file is present.
            Log.w("AddressBookActivity#doCsvExport()"
                    + "#doRenameFile() err");
            // delete csv file
            doDeleteFile(filePath, mFilePassTmp);

            Bundle bd = new Bundle();
            bd.putString(
                    "Message",
                    String.format(
                            getString(R.string.err_access_contact_failure),
                            filePath + mFilePass));
            removeDialog(DIALOG_ID_MESSAGE);
            showDialog(DIALOG_ID_MESSAGE, bd);
            return false;
        }

        // The finish message shows the final path: the storage directory plus mFilePass.
        Bundle bd = new Bundle();
        bd.putString("Message", String.format(
                getString(R.string.msg_contact_export_finish),
                filePath + mFilePass));
        removeDialog(DIALOG_ID_MESSAGE);
        showDialog(DIALOG_ID_MESSAGE, bd);
        return true;
    }

    // csv file move
    private boolean doRenameFile(final String filename, final String oldName, final String newName) {
        // filename is a directory ending in "/" from getTergetFilePath, and the names are joined
        // to it by plain concatenation. File.renameTo reports failure by returning false rather
        // than throwing.
        File fSource = new File(filename + oldName);
        File fNew = new File(filename + newName);

        Log.d("File rename ", filename + oldName, " to ", filename + newName);

        if (fSource.renameTo(fNew)) {
            Log.d("File rename success");
            return true;
        } else {
            Log.d(fSource.toString() + " renameTo " + fNew.toString());
            Log.d("File rename fail");
            return false;
        }

    }

    // csv file delete
    private boolean doDeleteFile(final String filename, final String deleteName) {
        // File.delete returns false for a missing file as well, so callers see false in that case
        // too.
        File fDelete = new File(filename + deleteName);

        if (fDelete.delete()) {
            Log.d("File delete success");
            return true;
        } else {
            Log.d(fDelete.toString() + " delete error");
            Log.d("File delete fail");
            return false;
        }
    }

    // csv exist check
    private boolean isExistExportFile(final String filename, final String name) {
        // Used both to require the import file and to decide whether export needs an overwrite
        // prompt.
        File fExist = new File(filename + name);

        if (fExist.exists()) {
            Log.d("exist check path ok");
            return true;
        } else {
            Log.d(fExist.toString() + " exists error");
            Log.d("exist check path error");
            return false;
        }
    }

    /**
     * Returns the external storage directory with one trailing "/", so appending a file name forms
     * a full path. For example, "/storage/emulated/0" becomes "/storage/emulated/0/", and an
     * existing trailing slash is not doubled.
     */
    private String getTergetFilePath() {
        String path = "";

        path = Environment.getExternalStorageDirectory().getPath();
        if (path.endsWith("/") == false) {
            path += "/";
        }
        return path;
    }

    /**
     * Back moves the whole task to the background instead of finishing, so this screen and its
     * state stay alive. Other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
