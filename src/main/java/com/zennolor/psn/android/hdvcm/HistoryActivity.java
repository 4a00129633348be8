/*
 * Shows the call history list as the middle one of three screens: dialer, history and address
 * book. The tab buttons and action bar tabs start the other screens without animation and then
 * finish this one. History rows come from the list view's own data and are rebuilt in onResume by
 * listViewInit, which reapplies the scroll position saved in onPause, onSaveInstanceState or just
 * before a single delete. A tap opens a call confirmation, and a long press opens an action list;
 * both go through showDialog and onCreateDialog with a Bundle of row values. Four broadcast
 * receivers are registered in onCreate and unregistered in onDestroy; three recolor the action bar
 * when the service state changes, and one closes the screen.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.ui.AddressText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryActivity extends Activity implements ActionBar.TabListener {
	/**
	 * Dialog IDs passed to showDialog and routed by onCreateDialog run from 1 to 5, and
	 * DIALOG_ID_MAX equals the highest, so onResume can remove every dialog with a loop from 1 to
	 * DIALOG_ID_MAX.
	 */
	private static final int DIALOG_ID_INCALLING = 1;
	private static final int DIALOG_ID_MAX = 5;
	private static final int DIALOG_ID_ERR_DIALOG = 5;
	private static final int DIALOG_ID_HISTORY_ALL_DELETE = 4;
	private static final int DIALOG_ID_HISTORY_DELETE = 3;
	private static final int DIALOG_ID_LONGTAP = 2;
	/**
	 * Item constants are indexes into the full three-entry long-press list (add, delete, call);
	 * setDialogLongtap adds an offset when the shorter list is shown so these values still match
	 * the tapped entry.
	 */
	private static final int DIALOG_ITEM_HISTORY_DELETE = 1;
	private static final int DIALOG_ITEM_OUTGOING = 2;
	private static final int DIALOG_ITEM_ADDRESSLIST_ADD = 0;
	private static final int FIRST_ENTRY = 0; // List first entry
	/**
	 * Static, so it is shared by every instance: set true in onCreate and false in onDestroy, so
	 * other code can check whether a history screen exists.
	 */
	public static boolean mExistActivityFlag = false; // check existence of this
														// view
	private HistoryList mHistoryList = null;

	private HistoryDatabaseAdapter mHistoryDbAdapter;
	private AddressBookDatabaseAdapter mAddressDbAdapter;

	/**
	 * Scroll state of the list: the adapter position of the first visible row and that row's top
	 * offset in pixels, both passed to setSelectionFromTop in listViewInit.
	 */
	private int mListSelectionPos = 0;
	private int mListSelectionY = 0;

	private ImageButton mTabDialBtn = null;
	private ImageButton mTabHistoryBtn = null;
	private ImageButton mTabAddressBtn = null;

	private HistoryActivityMenu mHistoryMenu = null;

	// for status
	private BroadcastReceiver mStatusReadyReceiver;
	private BroadcastReceiver mStatusNoReadyReceiver;
	private BroadcastReceiver mStatusRestrictedReceiver;
	private BroadcastReceiver mStatusFinishReceiver;
	private HdvcmPreferenceManager mHdvcmPreferenceMng;
	// ActionBar
	ActionBar mBar;
	boolean bTabFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("HdvcmGUI : HistoryActivity onCreate()");

		mExistActivityFlag = true;
		Utility.setLocalLocale(this.getApplicationContext());
		setContentView(R.layout.history_fream);

		mHdvcmPreferenceMng = HdvcmPreferenceManager
				.getInstance(this.getApplicationContext());

		mHistoryDbAdapter = new HistoryDatabaseAdapter(
				this.getApplicationContext());

		mAddressDbAdapter = new AddressBookDatabaseAdapter(
				this.getApplicationContext());

		// Row taps are forwarded to itemClick and itemLongClick; the long-click listener returns
		// true so a long press is consumed and no ordinary click follows it.
		mHistoryList = (HistoryList) this.findViewById(R.id.listView1);
		mHistoryList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						itemClick(parent, view, position, id);
					}
				});
		mHistoryList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						itemLongClick(parent, view, position, id);
						return true;
					}
				});

		mTabDialBtn = (ImageButton) this.findViewById(R.id.MainViewTab01Button);
		mTabHistoryBtn = (ImageButton) this
				.findViewById(R.id.MainViewTab02Button);
		mTabAddressBtn = (ImageButton) this.findViewById(R.id.MainViewTab03Button);
		// Each switching tab button starts its screen with no animation and then finishes this
		// activity, so this screen does not stay under the new one.
		mTabDialBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialer screen transition
				Intent intent = new Intent().setClass(
						HistoryActivity.this.getApplicationContext(),
						DialerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();

			}
		});
		// The history button has an empty listener because this screen is already the history tab.
		mTabHistoryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mTabAddressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AddressBook screen transition
				Intent intent = new Intent().setClass(
						HistoryActivity.this.getApplicationContext(),
						AddressBookActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();

			}
		});
		// InitActionbar must run after mHdvcmPreferenceMng is set, since it reads the connection
		// mode, and before any receiver fires, since all of them use mBar.
		InitActionbar();

		IntentFilter updateIntentReady = new IntentFilter(
				"com.zennolor.psn.android.hdvcm.STATUS_READY");
		mStatusReadyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ready state: connection mode "1" selects title_1 and icon_ct_2, and any other
				// mode selects title_3 and icon_ct_4, the same choice InitActionbar makes at
				// startup.
				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_1));
					mBar.setIcon(R.drawable.icon_ct_2);
				} else {
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_3));
					mBar.setIcon(R.drawable.icon_ct_4);
				}
				// Showing and then hiding the title leaves it hidden, matching the display options
				// set in InitActionbar.
				mBar.setDisplayShowTitleEnabled(true);
				mBar.setDisplayShowTitleEnabled(false);
			}
		};
		this.registerReceiver(mStatusReadyReceiver, updateIntentReady);
		IntentFilter updateIntentWmfail = new IntentFilter(
				"com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
		mStatusRestrictedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Restricted state: only mode "1" has its own drawables; any other mode logs a
				// warning and uses the not-ready look (title_2, icon_ct_3).
				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_11));
					mBar.setIcon(R.drawable.icon_ct_5);
				} else {
					Log
							.w("HistoryActivity BroadcastReceiver() Restricted in IP mode error :");
					mBar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_2));
					mBar.setIcon(R.drawable.icon_ct_3);
				}
				mBar.setDisplayShowTitleEnabled(true);
				mBar.setDisplayShowTitleEnabled(false);
			}
		};
		this.registerReceiver(mStatusRestrictedReceiver, updateIntentWmfail);
		IntentFilter updateIntentNoReady = new IntentFilter(
				"com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
		mStatusNoReadyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Not-ready state always uses title_2; only the icon depends on the connection
				// mode.
				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_2));

				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
					mBar.setIcon(R.drawable.icon_ct_1);
				} else {
					mBar.setIcon(R.drawable.icon_ct_3);
				}
				mBar.setDisplayShowTitleEnabled(true);
				mBar.setDisplayShowTitleEnabled(false);
			}
		};
		this.registerReceiver(mStatusNoReadyReceiver, updateIntentNoReady);

		IntentFilter updateIntentFinish = new IntentFilter(
				"com.zennolor.psn.android.hdvcm.STATUS_ALL_FINISH");
		mStatusFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A finish broadcast closes this screen directly, without the doBeforeFinish step
				// that the exit menu runs.
				finish();

			}
		};
		this.registerReceiver(mStatusFinishReceiver, updateIntentFinish);

		// Black navigation bar
		getWindow().addFlags(0x80000000);
		getWindow().setNavigationBarColor(0xff000000);
	}

	public void onTabSelected(android.app.ActionBar.Tab tab,
			android.app.FragmentTransaction ft) {
		// Tab positions follow the order in InitActionbar: 0 is the dialer, 1 is this history
		// screen so nothing happens, and 2 is the address book; the other two start their target
		// with no animation and finish this activity.
		switch (tab.getPosition()) {
		case 0:
			Intent intent = new Intent().setClass(this.getApplicationContext(),
					DialerActivity.class);
			// For non Animation
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			finish();
			break;
		case 1:
			break;
		case 2:
			// AddressBook screen transition
			intent = new Intent().setClass(this.getApplicationContext(),
					AddressBookActivity.class);
			// For non Animation
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			finish();
			break;
		}
	}

	public void onTabReselected(android.app.ActionBar.Tab tab,
			android.app.FragmentTransaction ft) {
	}

	public void onTabUnselected(android.app.ActionBar.Tab tab,
			android.app.FragmentTransaction ft) {
	}

	private void InitActionbar() {
		// ActionBarの表示設定
		mBar = this.getActionBar();
		mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// １つ目のタブ
		android.app.ActionBar.Tab tab = mBar
				.newTab()
				.setTabListener(this)
				.setCustomView(R.layout.custom_tab_dial_off_widget);
		mBar.addTab(tab);

		// ２つ目のタブ
		tab = mBar.newTab().setTabListener(this)
				.setCustomView(R.layout.custom_tab_history_on_widget);
		mBar.addTab(tab);

		// ３つ目のタブ
		tab = mBar.newTab().setTabListener(this)
				.setCustomView(R.layout.custom_tab_address_off_widget);
		mBar.addTab(tab);

		// The service state is read once to paint the bar at startup; later changes arrive through
		// the broadcast receivers registered in onCreate.
		HdvcmService.SystemState state = HdvcmService.instance().getStateReady();
		if (state.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)) {
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_1));
				mBar.setIcon(R.drawable.icon_ct_2);
			} else {
				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_3));
				mBar.setIcon(R.drawable.icon_ct_4);
			}
		} else if (state.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)) {
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_11));
				mBar.setIcon(R.drawable.icon_ct_5);
			} else {
				Log
						.w("HistoryActivity InitActionbar() Restricted in IP mode error :");
				mBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_2));
				mBar.setIcon(R.drawable.icon_ct_3);
			}
		} else {
			mBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_2));
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				mBar.setIcon(R.drawable.icon_ct_1);
			} else {
				mBar.setIcon(R.drawable.icon_ct_3);
			}
		}

		// The mask clears only the DISPLAY_SHOW_TITLE bit and leaves the other display options as
		// they are.
		mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		mBar.setDisplayShowHomeEnabled(true);

		// 初期選択状態はタブ2つ目
		mBar.getTabAt(1).select();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations suppresses the closing transition, so every finish here is
		// instant, including those from the tabs and the receivers.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		Log.i("HdvcmGUI : HistoryActivity onDestroy()");
		mExistActivityFlag = false;

		// Each receiver is unregistered only if it was created, which pairs with the four
		// registrations in onCreate.
		if (mStatusReadyReceiver != null)
			this.unregisterReceiver(mStatusReadyReceiver);
		if (mStatusNoReadyReceiver != null)
			this.unregisterReceiver(mStatusNoReadyReceiver);
		if (mStatusFinishReceiver != null)
			this.unregisterReceiver(mStatusFinishReceiver);
		if (mStatusRestrictedReceiver != null)
			this.unregisterReceiver(mStatusRestrictedReceiver);

		super.onDestroy();
	}

	/**
	 * Builds a fresh adapter from the list's current data on each call, so database changes show
	 * up, then restores the saved scroll position; onResume and the single-delete handler call it.
	 */
	private void listViewInit() {
		// Database Access
		ArrayList<HashMap<String, Object>> addrEntory = mHistoryList
				.getAddrData();

		HistoryList.CustumAdapter addrDataset = new HistoryList.CustumAdapter(
				this.getApplicationContext(), addrEntory, 0, null, null);

		mHistoryList.setAdapter(addrDataset);

		mHistoryList.setSelectionFromTop(mListSelectionPos, mListSelectionY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("HdvcmGUI : HistoryActivity onResume()");

		HdvcmActivity.tsunagaruInfoDialogDisplayFlag = true;
		HdvcmManager manager = HdvcmManager.getInstance();
		manager.setAutoCallResponseUI(true);

		boolean isReady = false;
		try {
			// If the service check fails or throws, the screen finishes at once and skips the rest
			// of onResume, including the list rebuild.
			isReady = HdvcmService.isReady();
			if (!isReady) {
				Log
						.i("HdvcmGUI : HistoryActivity onResume() No service running  ");
				finish();
				return;
			}
		} catch (Exception e) {
			Log
					.i("HdvcmGUI : HistoryActivity onResume() No service running Exception!!!  ");
			finish();
			return;
		}
		// Mark the history screen as the current activity
		HdvcmService.mKindOfActivityState = 2;
		// Get and set OrientionLockParam
		setRequestedOrientation(Utility
				.getNonCommunicatingOrientationLockParam(this
						.getApplicationContext()));

		// レイアウトを現在の言語環境に合わせて設定する
		Utility.setLocalLocale(this.getApplicationContext());

		// Landscape shows the three tabs in the action bar; portrait keeps standard navigation
		// mode.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// After an outgoing call ends, every dialog ID from 1 to DIALOG_ID_MAX is dropped and the
		// flag is cleared so this runs once. Control then goes to the dialer tab without building
		// the list.
		if (HdvcmActivity.isInstanciated()) {
			if (HdvcmActivity.instance().isCallendFlg()) { // outgoing end call
															// -> dialer screen
				int i = 0;
				for (i = 1; i <= DIALOG_ID_MAX; i++) {
					removeDialog(i);
				}
				// Dialer screen transition
				HdvcmActivity.instance().setCallendFlg(false);
				HdvcmActivity.instance().selectDialerTab();

				return;
			}
		}
		listViewInit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("HdvcmGUI : HistoryActivity onPause()");

		try {
			if (mHistoryList != null) {
				// getChildAt(0) is null when the list shows no rows; the exception is caught and
				// logged, and the previous position values are kept.
				mListSelectionPos = mHistoryList.getFirstVisiblePosition();
				mListSelectionY = mHistoryList.getChildAt(0).getTop();
			}
		} catch (Exception e) {
			Log.w("HistoryActivity#onPause()  List position save err.");
			Log.w(e.toString());
		}

		if (mHistoryMenu != null) {
			// Dismiss menu
			mHistoryMenu.dismiss();
			mHistoryMenu = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item IDs Menu.FIRST + 0, 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, (Menu.FIRST + 0), 0, R.string.msg_menu_allclear)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, (Menu.FIRST + 1), 0, R.string.msg_menu_online_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, (Menu.FIRST + 2), 0, R.string.msg_menu_exit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		try {
			// Each title is rebuilt as a span with a white foreground color over its full length;
			// any failure only prints the stack trace, and the menu is still shown.
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				SpannableString spanString = new SpannableString(menu.getItem(i).getTitle()
						.toString());
				spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
						spanString.length(), 0); // fix the color to white
				item.setTitle(spanString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case (Menu.FIRST + 0):// All deletion
			int lEntory = 0;
			// The confirmation appears only when the history table has at least one record;
			// removeDialog first discards any cached instance so onCreateDialog builds it again.
			lEntory = getHistoryEntory();
			if (lEntory != 0) {
				Bundle databundle1 = new Bundle();
				removeDialog(DIALOG_ID_HISTORY_ALL_DELETE);
				showDialog(DIALOG_ID_HISTORY_ALL_DELETE, databundle1);
			}

			break;
		case (Menu.FIRST + 1):// Help
			// Connection mode "1" opens one help URL resource and any other value opens the other,
			// through an ACTION_VIEW intent.
			if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(this
								.getString(R.string.url_help_history_nat_traversal_mode)));
				startActivity(intent);
			} else {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(this
								.getString(R.string.url_help_history_ip_mode)));
				startActivity(intent);
			}
			break;
		case (Menu.FIRST + 2):// Exit
			// Exit runs Utility.doBeforeFinish with the application context before closing the
			// screen.
			Utility.doBeforeFinish(HistoryActivity.this
					.getApplicationContext());
			finish();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Stores the same two values that onPause keeps, under "topPosition" and "topPositionY"; with
	 * no visible row the exception is logged and nothing is stored.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (mHistoryList != null) {
				outState.putInt("topPosition",
						mHistoryList.getFirstVisiblePosition());
				outState.putInt("topPositionY", mHistoryList.getChildAt(0)
						.getTop());
			}
		} catch (Exception e) {
			Log
					.w("HistoryActivity#onSaveInstanceState()  List position save err.");
			Log.w(e.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored values land in the fields before onResume, where listViewInit applies them; a
		// missing key reads as 0, which scrolls to the top.
		mListSelectionPos = savedInstanceState.getInt("topPosition");
		mListSelectionY = savedInstanceState.getInt("topPositionY");
	}

	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is ignored when the history table is empty, so a tap there does nothing in that
		// case; otherwise the row's "Dial" and "Name" values go to the call confirmation dialog.
		if (position == 0) {
			int lEntory = 0;
			lEntory = getHistoryEntory();
			if (lEntory == 0) {
				return;
			}
		}
		ListView MyList = (ListView) parent;
		String strlDial = getListItem(MyList, position, "Dial");
		String strName = getListItem(MyList, position, "Name");

		Bundle databundle = new Bundle();
		databundle.putString("Dial", strlDial);
		databundle.putString("Name", strName);

		removeDialog(DIALOG_ID_INCALLING);
		showDialog(DIALOG_ID_INCALLING, databundle);
	}

	private boolean itemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same empty-table guard as itemClick; the bundle also carries the record "Id",
		// which the delete dialog later parses as an integer.
		if (position == FIRST_ENTRY) {
			int lEntory = 0;
			lEntory = getHistoryEntory();
			if (lEntory == 0) {
				return false;
			}
		}
		ListView MyList = (ListView) parent;
		String strlDial = getListItem(MyList, position, "Dial");
		String strName = getListItem(MyList, position, "Name");
		String strID = getListItem(MyList, position, "Id");

		Bundle databundle = new Bundle();
		databundle.putString("Dial", strlDial);
		databundle.putString("Name", strName);
		databundle.putString("Id", strID);

		removeDialog(DIALOG_ID_LONGTAP);
		showDialog(DIALOG_ID_LONGTAP, databundle);
		return true;
	}

	/**
	 * * Check the record table of SQLite
	 * 
	 * @return int
	 */
	private int getHistoryEntory() {
		// Opens the adapter, counts the rows of the full descending query, and closes both cursor
		// and adapter before returning, so callers need no open connection; an empty table returns
		// 0.
		mHistoryDbAdapter.open();
		Cursor c = mHistoryDbAdapter.getAllDataToSortDesc();
		int lCount = c.getCount();
		c.close();
		mHistoryDbAdapter.close();
		return lCount;
	}

	/**
	 * * Check the record table of SQLite
	 * 
	 * @return int
	 */
	private int getAddressBookEntory() {
		// Follows the same open-count-close pattern for the address book; the long-press handler
		// compares this count with 300.
		mAddressDbAdapter.open();
		Cursor c = mAddressDbAdapter.getAllData();
		int lCount = c.getCount();
		c.close();
		mAddressDbAdapter.close();
		return lCount;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// Every caller calls removeDialog before showDialog, so a fresh dialog is built each time
		// with the current row's Bundle; an unknown ID falls to the one-argument base method.
		switch (id) {
		case DIALOG_ID_LONGTAP:
			dialog = setDialogLongtap(args);
			break;
		case DIALOG_ID_INCALLING:
			dialog = setDialogIncalling(args);
			break;
		case DIALOG_ID_HISTORY_DELETE:
			dialog = setDialogHistoryDelete(args);
			break;
		case DIALOG_ID_HISTORY_ALL_DELETE:
			dialog = setDialogHistoryAllDelete();
			break;
		case DIALOG_ID_ERR_DIALOG:
			dialog = setDialogErrDialog(args);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * * Calling confirmation dialog display
	 * 
	 * @param args
	 */
	private Dialog setDialogIncalling(Bundle args) {
		// "Dial" and "Name" are captured as finals for the Yes handler; No only closes the dialog.
		final String mStrlDial = args.getString("Dial");
		final String mStrName = args.getString("Name");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.msg_make_call);
		dialog.setTitle(mStrName);
		dialog.setPositiveButton(R.string.msg_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// get address on selected item
						AddressText addr = new AddressText(
								HistoryActivity.this, null);
						addr.setText(mStrlDial);
						addr.setDisplayedName(mStrName);
						String strDial = addr.getText().toString();
						if (strDial.length() > 0) {
							HdvcmManager manger = HdvcmManager.getInstance();
							manger.newOutgoingCall(addr);
							// add call record history
							Utility.writeHistory(
									HistoryActivity.this
											.getApplicationContext(),
									4, strDial);
						}
					}
				});
		dialog.setNegativeButton(R.string.msg_no, null);
		return (dialog.create());
	}

	/**
	 * * Long tap dialog display
	 * 
	 * @param args
	 */
	private Dialog setDialogLongtap(Bundle args) {
		final String mStrlDial = args.getString("Dial");
		final String mStrName = args.getString("Name");
		int flg = 0;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Make a list
		final String[] LONGTAP_COUNTRY_1 = { getString(R.string.msg_addcontact_list),
				getString(R.string.msg_clear_history),
				getString(R.string.msg_call) };
		final String[] LONGTAP_COUNTRY_2 = {
				getString(R.string.msg_clear_history),
				getString(R.string.msg_call) };

		/* Check Address book regist */
		String strAddName;
		// The dial string is looked up in the address book: an empty name means it is not
		// registered, so the three-entry list with "add contact" is shown; otherwise the two-entry
		// list leaves it out.
		mAddressDbAdapter.open();
		strAddName = mAddressDbAdapter.getDialName(mStrlDial);
		mAddressDbAdapter.close();

		final String[] items;
		if (TextUtils.isEmpty(strAddName)) {
			items = LONGTAP_COUNTRY_1;
			flg = 0;
		} else {
			items = LONGTAP_COUNTRY_2;
			flg = 1;
		}
		// The offset maps a tap to the item constants. Example: with the two-entry list, which 0
		// becomes 0+1=1 (delete) and which 1 becomes 2 (call); with three entries the offset is 0
		// and which is used as is.
		final int choiceOffset = (flg == 0 ? 0 : 1);

		dialog.setTitle(mStrName);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				switch (which + choiceOffset) {
				case DIALOG_ITEM_ADDRESSLIST_ADD:

					// Add selected item to address book
					// Max 300 address records
					if (getAddressBookEntory() >= 300) {
						Bundle databundle = new Bundle();
						databundle.putString("Message",
								getString(R.string.err_full_contact));
						removeDialog(DIALOG_ID_ERR_DIALOG);
						showDialog(DIALOG_ID_ERR_DIALOG, databundle);
					} else {
						int pID;
						mAddressDbAdapter.open();
						// The edit screen receives the dial string and the ID returned by
						// getDialid, passed as a string.
						pID = mAddressDbAdapter.getDialid(mStrlDial);
						mAddressDbAdapter.close();
						intent.putExtra("Dial", mStrlDial);
						intent.putExtra("Id", String.valueOf(pID));
						intent.setClass(
								HistoryActivity.this.getApplicationContext(),
								AddressEditActivity.class);
						startActivity(intent);
					}
					break;
				case DIALOG_ITEM_HISTORY_DELETE:
					removeDialog(DIALOG_ID_HISTORY_DELETE);
					// The same args bundle, including "Id", is reused for the delete confirmation
					// or the call confirmation.
					showDialog(DIALOG_ID_HISTORY_DELETE, args);
					break;
				case DIALOG_ITEM_OUTGOING:
					removeDialog(DIALOG_ID_INCALLING);
					showDialog(DIALOG_ID_INCALLING, args);
					break;
				}
			}
		});
		return (dialog.create());
	}

	/**
	 * * Delete dialog display
	 * 
	 * @param args
	 */
	private Dialog setDialogHistoryDelete(Bundle args) {
		String mStrName = args.getString("Name");
		final String mStrPosition = args.getString("Id");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(mStrName);
		dialog.setMessage(R.string.msg_delete_history_confirm);
		dialog.setPositiveButton(R.string.msg_yes,
				new DialogInterface.OnClickListener() {

					/**
					 * * Delete call record history
					 * 
					 * @param dialog
					 * @param which
					 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
					 *      int)
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String delPos;
						mHistoryDbAdapter.open();
						delPos = mStrPosition;
						// The "Id" string must parse as an integer, since Integer.valueOf throws
						// on anything else; the adapter is opened only around the delete.
						mHistoryDbAdapter.delete(Integer.valueOf(delPos));
						mHistoryDbAdapter.close();

						// The scroll position is captured after the delete, so the rebuilt list
						// reopens near where the user was.
						try {
							if (mHistoryList != null) {
								mListSelectionPos = mHistoryList
										.getFirstVisiblePosition();
								mListSelectionY = mHistoryList.getChildAt(0)
										.getTop();
							}
						} catch (Exception e) {
							Log
									.w("HistoryActivity#setDialogHistoryDelete#onClick() DIALOG_ID_HISTORY_DELETE "
											+ " List position save err.");
							Log.w(e.toString());
						}

						listViewInit();
					}
				});
		dialog.setNegativeButton(R.string.msg_no, null);

		return (dialog.create());
	}

	/**
	 * * Delete all dialog
	 */
	private Dialog setDialogHistoryAllDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.msg_clear_history_confirm);
		dialog.setPositiveButton(R.string.msg_yes,
				new DialogInterface.OnClickListener() {

					/**
					 * * delete record table from SQLite
					 * 
					 * @param dialog
					 * @param which
					 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
					 *      int)
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A separate adapter runs deleteAll inside a transaction, which is
						// committed before the adapter is closed.
						HistoryDatabaseAdapter dbAdapter = new HistoryDatabaseAdapter(
								HistoryActivity.this.getApplicationContext());

						dbAdapter.open();
						dbAdapter.transactionStart();
						dbAdapter.deleteAll();
						dbAdapter.transactionCommit();
						dbAdapter.close();

						// Calling onResume directly reruns all its steps, including the service
						// check, which may finish the screen, and listViewInit, which shows the
						// now empty list.
						onResume();
					}
				});
		dialog.setNegativeButton(R.string.msg_no, null);

		return (dialog.create());
	}

	/**
	 * * Error dialog display
	 * 
	 * @param args
	 */
	private Dialog setDialogErrDialog(Bundle args) {
		String mStrMess = args.getString("Message");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// An empty or missing message makes this return null, so no dialog is built.
		if (TextUtils.isEmpty(mStrMess)) {
			return null;
		}
		dialog.setMessage(mStrMess);
		dialog.setPositiveButton(R.string.msg_ok, null);
		return (dialog.create());
	}

	/**
	 * * Get value from List
	 * 
	 * @param list
	 * @param idx
	 * @param key
	 * @return String
	 */
	private String getListItem(final ListView list, int idx, String key) {
		// The row object is cast to a map of strings; a missing key or null value gives "" instead
		// of null, so a row without "Name" yields an empty dialog title.
		Map<String, String> item = (Map<String, String>) list
				.getItemAtPosition(idx);
		String strRet = item.get(key);
		if (strRet == null)
			strRet = "";
		return strRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background instead of finishing, so the activity and
		// its receivers stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * History Menu Dialog Class
	 */
	private class HistoryActivityMenu extends Dialog implements
			android.view.View.OnClickListener {
		/**
		 * Custom menu dialog with exit, clear-history and help buttons; a tap on the surrounding
		 * layout only closes it.
		 */
		private ImageButton mMenuExit = null;
		private ImageButton mMenuClearHistory = null;
		private ImageButton mMenuHelp = null;
		private RelativeLayout mMenuRelativeLayout = null;

		public HistoryActivityMenu(Context context) {
			super(context, R.style.MenuDialog);
			setContentView(R.layout.history_activity_menu);
			mMenuExit = (ImageButton) this.findViewById(R.id.menu_exit);
			mMenuClearHistory = (ImageButton) this.findViewById(R.id.menu_clear_history);
			mMenuHelp = (ImageButton) this.findViewById(R.id.menu_help);
			mMenuRelativeLayout = (RelativeLayout) this.findViewById(R.id.menu_RelativeLayout);

			// Set click listener
			mMenuExit.setOnClickListener(this);
			mMenuClearHistory.setOnClickListener(this);
			mMenuHelp.setOnClickListener(this);
			mMenuRelativeLayout.setOnClickListener(this);

		}

		@Override
		public void show() {
			// The help button is re-enabled before each show.
			setHelpEnabler();
			super.show();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The menu key closes the dialog while it is open.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				dismiss();
				return (true);
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public void onClick(View v) {
			// Every branch, including a tap on the background layout, ends with dismiss;
			// clear-history shows the confirmation only when records exist, the same guard the
			// options menu uses.
			switch (v.getId()) {
			case R.id.menu_exit:
				Utility.doBeforeFinish(HistoryActivity.this
						.getApplicationContext());
				finish();
				break;
			case R.id.menu_clear_history:
				if (getHistoryEntory() == 0) {
					break;
				}
				Bundle databundle1 = new Bundle();
				removeDialog(DIALOG_ID_HISTORY_ALL_DELETE);
				showDialog(DIALOG_ID_HISTORY_ALL_DELETE, databundle1);

				break;
			case R.id.menu_help:
				if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(HistoryActivity.this
									.getString(R.string.url_help_history_nat_traversal_mode)));
					HistoryActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(HistoryActivity.this
									.getString(R.string.url_help_history_ip_mode)));
					HistoryActivity.this.startActivity(intent);
				}
				break;

			case R.id.menu_RelativeLayout:
				break;
			default:
				Log
						.e("HistoryActivity#onClick() Unknown menu item [" + v
								+ "]");
				break;
			}
			this.dismiss();

		}

		private void setHelpEnabler() {
			mMenuHelp.setEnabled(true);
		}

	}
}
