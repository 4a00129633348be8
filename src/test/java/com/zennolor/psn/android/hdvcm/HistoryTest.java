/*
 * Drives the app under Robolectric through its call-history screen, the switch between the dial,
 * history and address-book screens, and the dial screen's options menu. Each test starts a later
 * run through AppDriver in connection mode "2" or "1" and often waits for the service to reach
 * SYSTEM_STATE_READY. It then seeds rows through Utility.writeHistory and HistoryDatabaseAdapter
 * the way calls leave them, opens the history screen with its tab button, and reads back the list
 * rows, dialogs, popup and outgoing intents. The helpers open and close their own database
 * adapters, so a test and the screens see the same stored rows.
 */
package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * History, switching between the dial, history and address-book screens, and the dial screen's menu, from
 * the start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The Robolectric application, used as the context for database adapters, preferences and
     * string lookups.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver and no screen
     * state carries over.
     */
    private final AppDriver mDriver = new AppDriver();

    @After
    public void tearDown() {
        // An @After method runs after every test, passed or failed, so whatever the driver opened
        // is released before the next test starts.
        mDriver.close();
    }

    /** A later run (agreement already accepted) in the given connection mode, up to the dial screen. */
    private DialerActivity start(String mode) {
        return mDriver.laterRun(mode);
    }

    /** A call's history row as the call code writes it: when it starts, and at its end when it connected. */
    private void historyRow(int type, String number, int endState, int talkSeconds) {
        // writeHistory returns the new row's id as a long; it is narrowed to int to pass to
        // updateData.
        int id = (int) Utility.writeHistory(mApp, type, number);
        // Rows with no talk time are left as written, so endState is ignored then; the unanswered
        // row in historyListsCallsNewestFirst relies on this to show no duration.
        if (talkSeconds > 0) {
            HistoryDatabaseAdapter db = new HistoryDatabaseAdapter(mApp);
            db.open();
            db.updateData(id, endState, talkSeconds);
            db.close();
        }
    }

    private HistoryActivity openHistory() {
        mDriver.click(R.id.MainViewTab02Button);
        return mDriver.runUntil(HistoryActivity.class, 5000);
    }

    /**
     * Reads the first text of each row the ListView has attached as a child view, in screen order,
     * so it sees what the screen shows rather than the whole table.
     */
    private List<String> names(Activity screen) {
        ListView list = screen.findViewById(R.id.listView1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.ListLowTextView1)).getText().toString());
        }
        return names;
    }

    private String message() {
        // The shown dialog must be an AlertDialog for the cast to hold; its message is read from
        // Robolectric's shadow.
        return shadowOf((AlertDialog) mDriver.dialog()).getMessage().toString();
    }

    /**
     * Counts every stored history row straight from the database, independent of what the history
     * screen shows.
     */
    private int historyCount() {
        HistoryDatabaseAdapter db = new HistoryDatabaseAdapter(mApp);
        db.open();
        Cursor cursor = db.getAllData();
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Every route between the three tab buttons, in both directions, must bring up the target
     * screen.
     */
    @Test
    public void tabButtonsSwitchScreens() {
        start("2");
        mDriver.click(R.id.MainViewTab02Button);
        mDriver.runUntil(HistoryActivity.class, 5000);
        mDriver.click(R.id.MainViewTab03Button);
        mDriver.runUntil(AddressBookActivity.class, 5000);
        mDriver.click(R.id.MainViewTab02Button);
        mDriver.runUntil(HistoryActivity.class, 5000);
        mDriver.click(R.id.MainViewTab01Button);
        mDriver.runUntil(DialerActivity.class, 5000);
        mDriver.click(R.id.MainViewTab03Button);
        mDriver.runUntil(AddressBookActivity.class, 5000);
        mDriver.click(R.id.MainViewTab01Button);
        mDriver.runUntil(DialerActivity.class, 5000);
        // each switch finished the screen it left
        assertFalse(HistoryActivity.mExistActivityFlag);
        assertFalse(AddressBookActivity.mExistActivityFlag);
    }

    @Test
    public void landscapeActionBarTabsSwitchScreens() {
        // The qualifier is set before the start so the dial screen is created in landscape, where
        // the screens use action-bar tabs: index 0 dial, 1 history, 2 address book.
        RuntimeEnvironment.setQualifiers("+land");
        DialerActivity dialer = start("2");
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, dialer.getActionBar().getNavigationMode());
        dialer.getActionBar().getTabAt(1).select();
        HistoryActivity history = mDriver.runUntil(HistoryActivity.class, 5000);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, history.getActionBar().getNavigationMode());
        // The history screen comes up with its own tab marked selected, not the tab that was
        // tapped on the dial screen.
        assertEquals(1, history.getActionBar().getSelectedNavigationIndex());
        history.getActionBar().getTabAt(2).select();
        AddressBookActivity book = mDriver.runUntil(AddressBookActivity.class, 5000);
        assertEquals(2, book.getActionBar().getSelectedNavigationIndex());
        book.getActionBar().getTabAt(0).select();
        mDriver.runUntil(DialerActivity.class, 5000);
    }

    @Test
    public void historyListsCallsNewestFirst() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        AddressBookDatabaseAdapter book = new AddressBookDatabaseAdapter(mApp);
        book.open();
        book.saveData("Alice", "", "10.0.0.1");
        book.close();
        historyRow(2, "10.0.0.1", 0, 0);          // an incoming call nobody answered
        // Lets over a second pass between the two writes, so the second row carries a later start
        // time and the expected order is decided by time.
        mDriver.runFor(1100);
        // 3725 talk seconds are 1 h 2 min 5 s, which the row shows as 01:02:05; the :5060 part of
        // the number does not appear in the displayed name.
        historyRow(4, "10.0.0.2:5060", 3, 3725);  // an outgoing call that connected
        HistoryActivity history = openHistory();

        // Newest first: the connected outgoing call, written second, heads the list, and the older
        // row shows the address-book name.
        assertEquals(Arrays.asList("10.0.0.2", "Alice"), names(history));
        ListView list = history.findViewById(R.id.listView1);
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        // Both rows were written during the test, so the date column starts with today's date in
        // the device's short date format.
        String today = DateFormat.getDateFormat(mApp).format(new Date());
        assertTrue(((TextView) newest.findViewById(R.id.ListLowTextView2)).getText().toString().startsWith(today));
        assertEquals("01:02:05", ((TextView) newest.findViewById(R.id.ListLowTextView3)).getText().toString());
        // A row never updated with talk time shows the dashed placeholder instead of a duration.
        assertEquals(" -- : -- : -- ", ((TextView) oldest.findViewById(R.id.ListLowTextView3)).getText().toString());
        // The connected outgoing row uses hist_a and the unanswered incoming row hist_d.
        assertEquals(R.drawable.hist_a,
                shadowOf(((ImageView) newest.findViewById(R.id.ListLowImageView1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.hist_d,
                shadowOf(((ImageView) oldest.findViewById(R.id.ListLowImageView1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callBackFromARow() {
        // The paid-licence flag is stored before the start, so it holds from the first screen on.
        HdvcmPreferenceManager.getInstance(mApp).setEnabledPaiedLicense(true);
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        historyRow(4, "10.0.0.2", 0, 0);
        openHistory();
        // A short tap (last argument false) asks whether to call the row's number; the other tests
        // pass true for a long tap, which lists the row's actions.
        mDriver.tapRow(R.id.listView1, 0, false);
        assertEquals(mApp.getString(R.string.msg_make_call), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(IncallActivity.class, 5000);
        // The call back wrote its own history row next to the seeded one, making two.
        assertEquals(2, historyCount());
    }

    @Test
    public void addARowToTheAddressBook() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        historyRow(4, "10.0.0.2", 0, 0);
        openHistory();
        mDriver.tapRow(R.id.listView1, 0, true);
        mDriver.choose(0);  // "Add to address book"
        // The edit screen opens with the row's number filled in and disabled, so only the name can
        // be typed.
        AddressEditActivity edit = mDriver.runUntil(AddressEditActivity.class, 5000);
        TextView dial = edit.findViewById(R.id.DialogAddressEdit_ConnectNo_TextEdit);
        assertEquals("10.0.0.2", dial.getText().toString());
        assertFalse(dial.isEnabled());
        ((TextView) edit.findViewById(R.id.DialogAddressEdit_MeetingName_TextEdit)).setText("Bob");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        // After OK the history screen is back and the row now resolves to the new name.
        HistoryActivity history = mDriver.runUntil(HistoryActivity.class, 5000);
        assertEquals(Arrays.asList("Bob"), names(history));
        // a known number offers no second "add"
        mDriver.tapRow(R.id.listView1, 0, true);
        assertEquals(2, shadowOf((AlertDialog) mDriver.dialog()).getItems().length);
    }

    @Test
    public void deleteOneRowAfterItsConfirm() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        historyRow(4, "10.0.0.1", 0, 0);
        mDriver.runFor(1100);
        historyRow(4, "10.0.0.2", 0, 0);
        HistoryActivity history = openHistory();
        mDriver.tapRow(R.id.listView1, 0, true);
        mDriver.choose(1);  // "Delete from history"
        assertEquals(mApp.getString(R.string.msg_delete_history_confirm), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        // The list is read from the same screen object, so the delete refreshes the list in place
        // without reopening the screen.
        assertEquals(Arrays.asList("10.0.0.1"), names(history));
    }

    @Test
    public void clearAllAfterItsConfirm() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        historyRow(4, "10.0.0.1", 0, 0);
        historyRow(2, "10.0.0.2", 0, 0);
        HistoryActivity history = openHistory();
        // Menu.FIRST is the history screen's clear-all item; it only clears after its
        // confirmation.
        mDriver.menu(Menu.FIRST);
        assertEquals(mApp.getString(R.string.msg_clear_history_confirm), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, historyCount());
        // With no rows left the list shows a single row carrying the msg_no_history text.
        assertEquals(Arrays.asList(mApp.getString(R.string.msg_no_history)), names(history));
    }

    @Test
    public void historyKeepsAtMost100Rows() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        // Fills the table to 100 rows; the 101st write, a second later, still leaves 100 and shows
        // as newest, so the cap drops an older row rather than refusing the new one.
        for (int i = 0; i < 100; i++) {
            historyRow(4, "10.0.0.1", 0, 0);
        }
        mDriver.runFor(1100);
        historyRow(4, "10.0.0.2", 0, 0);
        assertEquals(100, historyCount());
        HistoryActivity history = openHistory();
        assertEquals("10.0.0.2", names(history).get(0));
    }

    @Test
    public void dialScreenMenuInIpMode() {
        start("2");
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        // Item 1 of the dial screen's menu shows the device-info popup.
        mDriver.menu(1);
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View info = popup.getContentView();
        // Each value is shown after ": "; the MAC is shown in upper case and the address is
        // whatever Utility.getIpAdder reports.
        assertEquals(": 3.2.0", text(info, R.id.DeviceInfo_SoftwareVersion_Content));
        assertEquals(": " + AppDriver.MAC_ADDRESS.toUpperCase(), text(info, R.id.DeviceInfo_MacAddress_Content));
        assertEquals(": " + Utility.getIpAdder(mApp), text(info, R.id.DeviceInfo_IpAddress_Content));
        assertEquals(": " + mApp.getString(R.string.msg_off), text(info, R.id.DeviceInfo_Encryption_Content));
        assertEquals(": " + mApp.getString(R.string.msg_not_registered), text(info, R.id.DeviceInfo_ExpirationDate_Content));
        assertEquals(": ", text(info, R.id.DeviceInfo_Static_NAT_Content));  // static NAT off
        // Back closes the popup before the next menu item is chosen.
        mDriver.back();

        // Item 3 sends a view intent for the IP-mode help page to another app instead of opening a
        // screen.
        mDriver.menu(3);
        Intent help = mDriver.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(mApp.getString(R.string.url_help_dialer_ip_mode), help.getDataString());

        // Item 2 opens the settings screen.
        mDriver.menu(2);
        mDriver.runUntil(PreferenceMain.class, 5000);
    }

    @Test
    public void deviceInfoAndHelpInNatMode() {
        // In mode "1" the popup is read right after the start, with no wait for the ready state.
        start("1");
        mDriver.menu(1);
        View info = shadowOf(mApp).getLatestPopupWindow().getContentView();
        // The NAT traversal line is checked against the app's own formatting of the service's
        // current NAT state, whatever that state is.
        assertEquals(": " + Utility.getNatTraversalTest(mApp, HdvcmService.instance().getNatState()),
                text(info, R.id.DeviceInfo_NatTraversalTest_Content));
        // not registered with the provider yet
        assertEquals(": -", text(info, R.id.DeviceInfo_SipDomainName_Content));
        assertEquals(": " + mApp.getString(R.string.msg_terminal_id_not_assigned),
                text(info, R.id.DeviceInfo_TerminalId_Content));
        mDriver.back();
        // In this mode the help item points at the NAT traversal help page instead of the IP-mode
        // one.
        mDriver.menu(3);
        assertEquals(mApp.getString(R.string.url_help_dialer_nat_traversal_mode),
                mDriver.outsideIntents().get(0).getDataString());
    }

    /**
     * Text of the TextView with the given id under root; the cast fails if that view is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
