/*
 * Drives the app's call flows end to end under Robolectric. Each test writes the preferences it
 * needs, starts the app through AppDriver and waits for the service to report SYSTEM_STATE_READY.
 * It then acts through views and dialogs while runFor, runUntil and settle advance the app. The
 * remote party's behaviour is scripted by writing an action into the REMOTE system property.
 * Results are read from the top activity, open dialogs, the latest toast, the newest history row
 * and the call count reported by HdvcmManager.getHc().
 */
package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls: from the dial screen, the history and the address book to the call screens and
 * back, incoming calls, the in-call controls and the GSM block, on the native core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * System property key that carries the scripted remote action; a value stays in force until
     * the next remote() call or tearDown clears it.
     */
    private static final String REMOTE = "hdvcm.stub.remote";
    /**
     * Peer address dialled by most tests; it is a dotted IPv4 address with first octet 192, so it
     * passes the IP-mode address check shown in addressInputErrors.
     */
    private static final String PEER = "192.0.2.10";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own driver,
     * which tearDown closes.
     */
    private final AppDriver mDriver = new AppDriver();
    private HdvcmPreferenceManager mPref;

    @Before
    public void setUp() {
        // Fetched before each test so that tests can write settings such as the answer mode or
        // dual stream before start() launches the app.
        mPref = HdvcmPreferenceManager.getInstance(mApp);
    }

    @After
    public void tearDown() {
        // Cleared first, so an action set by one test, including a failed one, is not seen by the
        // next test's remote side.
        System.clearProperty(REMOTE);
        mDriver.close();
    }

    /**
     * Starts the app. The tests of this class run one after another in one process, as later runs
     * of the app would, so each stores the user's purchase itself, before the service starts: paid,
     * IP mode runs the standard licence; unpaid, the floating one.
     */
    private DialerActivity start(boolean paid) {
        // Written before laterRun so the licence choice is already stored when the service starts.
        mPref.setEnabledPaiedLicense(paid);
        DialerActivity dialer = mDriver.laterRun(null);
        // Waits up to 10000 ms for the ready state; only then is the dialer returned to the test.
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        return dialer;
    }

    /** Types the address on the dial pad and presses the call button. */
    private void dial(String address) {
        // Indexed by c - '0', so '7' selects MainViewDial07Button. Addresses may hold only digits,
        // '.', ':' and '@'; any other character gives an index outside 0..9 and throws
        // ArrayIndexOutOfBoundsException.
        int[] digits = {R.id.MainViewDial00Button, R.id.MainViewDial01Button, R.id.MainViewDial02Button,
                R.id.MainViewDial03Button, R.id.MainViewDial04Button, R.id.MainViewDial05Button,
                R.id.MainViewDial06Button, R.id.MainViewDial07Button, R.id.MainViewDial08Button,
                R.id.MainViewDial09Button};
        // Done before typing so input left from an earlier dial does not prefix the new address;
        // addressInputErrors dials several addresses in a row on the same screen.
        mDriver.top().findViewById(R.id.MainViewDialBackButton).performLongClick();
        for (char c : address.toCharArray()) {
            int id = c == '.' ? R.id.MainViewDiallPeriodButton
                    : c == ':' ? R.id.MainViewDiallColonButton
                    : c == '@' ? R.id.MainViewDialAtSignButton : digits[c - '0'];
            mDriver.top().findViewById(id).performClick();
        }
        mDriver.click(R.id.MainViewDiallTelButton);
    }

    /** A tap of the user's finger on a view, then the app runs on (buttons re-enable after 1.1 s). */
    private void tap(View view) {
        // Touch events are dispatched directly instead of calling performClick, so the view's own
        // touch handling runs. DOWN and UP use the same point with UP 50 ms later, which reads as
        // a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // 1200 ms outlasts the 1.1 s during which the buttons stay disabled, so a following tap on
        // the same control is accepted.
        mDriver.runFor(1200);
    }

    /** Taps a row of the screen's list (listView1). */
    private void tapRow(int position) {
        ListView list = mDriver.top().findViewById(R.id.listView1);
        // getChildAt counts only the views currently laid out, so position matches the adapter
        // position only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        mDriver.settle();
    }

    /** The remote party (the stand-in) acts, e.g. "hangup", "ring:192.0.2.20". */
    private void remote(String action) {
        // Overwrites any earlier action. The app sees it only as it runs on, which is why callers
        // advance the driver after setting it.
        System.setProperty(REMOTE, action);
    }

    /**
     * Dials, waits up to 5 s for the calling screen, then up to 10 s for the video screen, and
     * returns that screen.
     */
    private VideoCallActivity connect(String address) {
        dial(address);
        mDriver.runUntil(IncallActivity.class, 5000);
        return mDriver.runUntil(VideoCallActivity.class, 10000);
    }

    /** The call-ended screen, then the toast it leaves with its result and duration. */
    private String callEnded() {
        // The toast is read only once the dial screen is back on top, after the call-ended screen
        // has gone.
        mDriver.runUntil(CuttingCallActivity.class, 5000);
        mDriver.runUntil(DialerActivity.class, 10000);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The newest history row: {state, talk time, address}. */
    private String[] lastHistory() {
        // Rows are sorted descending, so the first row of the cursor is the newest call.
        HistoryDatabaseAdapter adapter = new HistoryDatabaseAdapter(mApp).open();
        try (Cursor c = adapter.getAllDataToSortDesc()) {
            // An empty history fails the test here; the adapter is still closed by the finally
            // block.
            assertTrue("no history row", c.moveToFirst());
            // Values come back as strings. Callers compare them with String.valueOf of the status
            // constants and parse the talk time with Integer.parseInt.
            return new String[] {
                    c.getString(c.getColumnIndexOrThrow(HistoryDatabaseAdapter.COL_STATE)),
                    c.getString(c.getColumnIndexOrThrow(HistoryDatabaseAdapter.COL_TALK_TIME)),
                    c.getString(c.getColumnIndexOrThrow(HistoryDatabaseAdapter.COL_CONNECT_NUM))};
        } finally {
            adapter.close();
        }
    }

    private String dialogText() {
        // Fails with a description of the top activity when no dialog is open; otherwise the texts
        // of the dialog's whole window are joined.
        assertNotNull("no dialog on " + AppDriver.describe(mDriver.top()), mDriver.dialog());
        return AppDriver.texts(mDriver.dialog().getWindow().getDecorView()).toString();
    }

    private String text(int resId) {
        return mApp.getString(resId);
    }

    @Test
    public void outgoingCallConnectsAndHangsUp() {
        start(true);
        dial(PEER);
        IncallActivity calling = mDriver.runUntil(IncallActivity.class, 5000);
        assertEquals(PEER, ((TextView) calling.findViewById(R.id.incall_AdressText)).getText().toString());
        // The driver runs 300 ms first so the tone has started before it is checked.
        mDriver.runFor(300);
        // the ring-back tone plays while the remote side rings
        assertTrue(HdvcmService.instance().getDialTone() != null && HdvcmService.instance().getDialTone().isPlaying());

        mDriver.runUntil(VideoCallActivity.class, 10000);
        // Once the call connects the tone object is released and getDialTone returns null.
        assertNull(HdvcmService.instance().getDialTone());
        // 2200 ms of talk makes the stored talk time at least 2 seconds, which the row check below
        // relies on.
        mDriver.runFor(2200);
        mDriver.clickText("Hang up");
        String toast = callEnded();

        // an outgoing row with the talk time, which the call-ended screen showed too
        String[] row = lastHistory();
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_OUTGOING), row[0]);
        assertTrue("talk time " + row[1], Integer.parseInt(row[1]) >= 2);
        assertEquals(PEER, row[2]);
        // The toast is msg_disconnect, a newline, msg_duration and the talk time formatted by
        // Utility.createTimeFormat, so it must match the stored row exactly.
        assertEquals(text(R.string.msg_disconnect) + "\n" + text(R.string.msg_duration)
                + Utility.createTimeFormat(Integer.parseInt(row[1])), toast);
    }

    @Test
    public void cancelWhileCalling() {
        start(true);
        // Set before dialling so the remote side keeps ringing; the 300 ms run lets the app pick
        // the action up first.
        remote("noanswer");
        mDriver.runFor(300);
        dial(PEER);
        mDriver.runUntil(IncallActivity.class, 5000);
        mDriver.runFor(1500);
        // After 1.5 s without an answer the calling screen is still on top.
        assertTrue(mDriver.top() instanceof IncallActivity);
        mDriver.click(R.id.incall_CutButton);
        String toast = callEnded();
        assertTrue(toast, toast.startsWith(text(R.string.msg_disconnect)));
        // A call cut before it connects is stored as STATUS_OUTGOING_FAILURE, and the ring-back
        // tone is gone.
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_OUTGOING_FAILURE), lastHistory()[0]);
        assertNull(HdvcmService.instance().getDialTone());
    }

    @Test
    public void remoteBusyThenRemoteHangUp() {
        start(true);
        remote("noanswer");
        mDriver.runFor(300);
        dial(PEER);
        mDriver.runUntil(IncallActivity.class, 5000);
        // Switched to busy while the call is ringing; the app reacts with an err_busy dialog
        // within about one second.
        remote("busy");
        mDriver.runFor(1000);
        assertTrue(dialogText(), dialogText().contains(text(R.string.err_busy)));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(DialerActivity.class, 5000);

        // Switched back to answering so the second call connects.
        remote("answer");
        mDriver.runFor(300);
        connect(PEER);
        mDriver.runFor(1200);
        remote("hangup");
        String toast = callEnded();
        // A hang-up by the remote side gives msg_disconnected, while a local hang-up elsewhere
        // gives msg_disconnect.
        assertTrue(toast, toast.startsWith(text(R.string.msg_disconnected)));
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_OUTGOING), lastHistory()[0]);
    }

    @Test
    public void unpaidFloatingLicenceRefusesTheCall() {
        // Unpaid, so the floating licence is used, and the call is refused with
        // err_floating_license_get_failure.
        start(false);
        dial(PEER);
        mDriver.runUntil(IncallActivity.class, 5000);
        mDriver.runFor(1000);
        assertTrue(dialogText(), dialogText().contains(text(R.string.err_floating_license_get_failure)));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(DialerActivity.class, 5000);
        // The refused call is still stored, as an outgoing failure.
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_OUTGOING_FAILURE), lastHistory()[0]);
    }

    @Test
    public void addressInputErrors() {
        start(true);
        // IP mode: a dotted IPv4 address, whose first octet is 1 to 223 and not 127
        for (String wrong : new String[] {"192.0.2", "127.0.0.2"}) {
            dial(wrong);
            // Each wrong address is rejected on the dial screen itself: a dialog opens and the
            // dialer stays on top.
            assertTrue(wrong + " " + dialogText(), dialogText().contains(text(R.string.err_ipaddress_mismatch)));
            mDriver.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(mDriver.top() instanceof DialerActivity);
        }
        // this device's own address is refused before any call
        String own = HdvcmManager.getInstance().getMyIPAddress();
        dial(own);
        // The own address is refused in a separate HdvcmDialogActivity instead of an in-place
        // dialog.
        mDriver.runUntil(HdvcmDialogActivity.class, 3000);
        assertTrue(own + " " + dialogText(), dialogText().contains(text(R.string.err_confirm_outgoing_address)));
        // No call was created for the refused address.
        assertEquals(0, HdvcmManager.getHc().getCallsNb());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(DialerActivity.class, 3000);
    }

    @Test
    public void incomingCallAnsweredThenOneRejected() {
        // Answer mode "1": the incoming screen offers its call button and the call waits for the
        // user.
        mPref.setAnserModeType("1");
        start(true);
        remote("ring:192.0.2.20");
        IncomingCallActivity incoming = mDriver.runUntil(IncomingCallActivity.class, 5000);
        assertEquals("192.0.2.20", ((TextView) incoming.findViewById(R.id.incall_AdressText)).getText().toString());
        // The ringing tone plays while the incoming screen is shown.
        assertTrue(HdvcmService.instance().getDialTone().isPlaying());
        mDriver.click(R.id.incall_CallButton);
        VideoCallActivity video = mDriver.runUntil(VideoCallActivity.class, 5000);
        assertNull(HdvcmService.instance().getDialTone());
        // 1200 ms of talk makes the stored talk time at least 1 second.
        mDriver.runFor(1200);
        video.findViewById(R.id.videoCall_Cutting).performClick();
        callEnded();
        String[] row = lastHistory();
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_INCOMING), row[0]);
        assertTrue("talk time " + row[1], Integer.parseInt(row[1]) >= 1);
        assertEquals("192.0.2.20", row[2]);

        // A second caller is rejected with the cut button and is stored as STATUS_INCOMING_FAILURE
        // with its own address.
        remote("ring:192.0.2.21");
        mDriver.runUntil(IncomingCallActivity.class, 5000);
        mDriver.click(R.id.incall_CutButton);
        String toast = callEnded();
        assertTrue(toast, toast.startsWith(text(R.string.msg_disconnect)));
        row = lastHistory();
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_INCOMING_FAILURE), row[0]);
        assertEquals("192.0.2.21", row[2]);
        assertNull(HdvcmService.instance().getDialTone());

        // a caller whose user name is shorter than three characters is shown as it is
        remote("ring:ab@192.0.2.22");
        incoming = mDriver.runUntil(IncomingCallActivity.class, 5000);
        assertEquals("ab", ((TextView) incoming.findViewById(R.id.incall_AdressText)).getText().toString());
        mDriver.click(R.id.incall_CutButton);
        callEnded();
    }

    @Test
    public void incomingCallAutoAnsweredInAnswerMode() {
        // Answer mode "2": the call button is hidden and the call is answered without user action.
        mPref.setAnserModeType("2");
        start(true);
        remote("ring:192.0.2.20");
        IncomingCallActivity incoming = mDriver.runUntil(IncomingCallActivity.class, 5000);
        assertEquals(View.INVISIBLE, incoming.findViewById(R.id.incall_CallButton).getVisibility());
        mDriver.runFor(2000);
        // After 2 s the incoming screen is still on top, so the automatic answer comes only after
        // a delay; the video screen follows within 5 s.
        assertTrue(mDriver.top() instanceof IncomingCallActivity);
        mDriver.runUntil(VideoCallActivity.class, 5000);
        remote("hangup");
        String toast = callEnded();
        assertTrue(toast, toast.startsWith(text(R.string.msg_disconnected)));
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_INCOMING), lastHistory()[0]);
    }

    @Test
    public void inCallControls() {
        // Set before start so the dual stream icon reacts to the remote second stream below.
        mPref.setDualstreamUsed(true);
        start(true);
        VideoCallActivity video = connect(PEER);
        // Kept for the camera checks; the same call object is queried after each tap.
        HdvcmCall call = HdvcmManager.getHc().getCurrentCall();

        // microphone: on at the start (settings default), mute and unmute
        assertFalse(HdvcmManager.getHc().isMicMuted());
        tap(video.findViewById(R.id.videoCall_Mute));
        assertTrue(HdvcmManager.getHc().isMicMuted());
        assertEquals(View.VISIBLE, video.findViewById(R.id.micicon).getVisibility());
        tap(video.findViewById(R.id.videoCall_Mute));
        assertFalse(HdvcmManager.getHc().isMicMuted());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.micicon).getVisibility());

        // camera: front at the start, then back, then off, then front again
        assertEquals(1, HdvcmManager.getHc().getVideoDevice());
        // The camera button cycles device 1 to device 0, then camera off with the camera icon and
        // imageView1 shown, then device 1 again, three taps in all.
        tap(video.findViewById(R.id.Videocall_CameraChange));
        assertEquals(0, HdvcmManager.getHc().getVideoDevice());
        assertTrue(call.cameraEnabled());
        tap(video.findViewById(R.id.Videocall_CameraChange));
        assertFalse(call.cameraEnabled());
        assertEquals(View.VISIBLE, video.findViewById(R.id.cameraicon).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageView1).getVisibility());
        tap(video.findViewById(R.id.Videocall_CameraChange));
        assertTrue(call.cameraEnabled());
        assertEquals(1, HdvcmManager.getHc().getVideoDevice());

        // layout: the remote video goes from the whole frame to the small corner
        View remoteVideo = video.findViewById(R.id.video_surface);
        tap(video.findViewById(R.id.Videocall_ComInfo));
        // Switching the layout replaces the view with this id, so the reference taken before the
        // tap is stale afterwards.
        assertNotSame(remoteVideo, video.findViewById(R.id.video_surface));
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT,
                ((FrameLayout.LayoutParams) video.findViewById(R.id.video_surface).getLayoutParams()).gravity);

        // the remote side starts and stops its second stream
        remote("substream:on");
        // 500 ms lets the app pick up the remote action and update the dual stream icon.
        mDriver.runFor(500);
        assertEquals(View.VISIBLE, video.findViewById(R.id.dualstreamicon).getVisibility());
        remote("substream:off");
        mDriver.runFor(500);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.dualstreamicon).getVisibility());

        // statistics of the call from the engine
        tap(video.findViewById(R.id.Videocall_Deviceinfo));
        // The popup is found through the application shadow, since the tap leaves no other handle
        // on it.
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String stats = AppDriver.texts(popup.getContentView()).toString();
        // The text must contain the resolution, the frame rate and the remote terminal label
        // reported for the call.
        assertTrue(stats, stats.contains("640x480") && stats.contains("30 fps") && stats.contains("Remote terminal"));
        // The back key closes the statistics popup; a null event is passed because only the key
        // code is used here.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(popup.isShowing());

        video.findViewById(R.id.videoCall_Cutting).performClick();
        callEnded();
    }

    @Test
    public void tapOnRemoteVideoInLandscapeOpensTheMenu() {
        // Set before start so every screen of this test is created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        start(true);
        VideoCallActivity video = connect(PEER);
        assertNull(mDriver.dialog());
        tap(video.findViewById(R.id.video_surface));
        assertNotNull(mDriver.dialog());
        // The menu is checked by simple class name, then its cut entry ends the call.
        assertTrue(mDriver.dialog().getClass().getSimpleName(), mDriver.dialog().getClass().getSimpleName().equals("VideoCallActivityMenu"));
        mDriver.dialog().findViewById(R.id.menu_cutting).performClick();
        callEnded();
    }

    @Test
    public void callsFromAddressBookEntryAndHistoryRow() {
        AddressBookDatabaseAdapter contacts = new AddressBookDatabaseAdapter(mApp).open();
        // Stored before start so the address book list already holds the entry.
        contacts.saveData("Branch office", "branch office", PEER);
        contacts.close();
        start(true);

        // contacts: row 0 adds a contact, row 1 is the entry; its confirm dialog starts the call
        mDriver.click(R.id.MainViewTab03Button);
        mDriver.runUntil(AddressBookActivity.class, 3000);
        // Row 1 is used because row 0 is the add-contact row.
        tapRow(1);
        assertTrue(dialogText(), dialogText().contains("Branch office") && dialogText().contains(text(R.string.msg_make_call)));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        IncallActivity calling = mDriver.runUntil(IncallActivity.class, 5000);
        // The calling screen shows the entry's name rather than the dialled address.
        assertEquals("Branch office", ((TextView) calling.findViewById(R.id.incall_AdressText)).getText().toString());
        mDriver.click(R.id.incall_CutButton);
        mDriver.runUntil(CuttingCallActivity.class, 5000);
        // A call started from the address book returns to that screen, not the dialer, so
        // callEnded() cannot be used here.
        mDriver.runUntil(AddressBookActivity.class, 10000);

        // history: the newest row is that call; calling it back connects
        mDriver.click(R.id.MainViewTab02Button);
        mDriver.runUntil(HistoryActivity.class, 3000);
        // Row 0 of the history list is the call just cut, and its confirm dialog also names the
        // contact.
        tapRow(0);
        assertTrue(dialogText(), dialogText().contains("Branch office") && dialogText().contains(text(R.string.msg_make_call)));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(IncallActivity.class, 5000);
        VideoCallActivity video = mDriver.runUntil(VideoCallActivity.class, 10000);
        // The connected call's remote user name begins with the entry's stored address.
        assertTrue(HdvcmManager.getHc().getCurrentCall().getRemoteAddress().getUserName().startsWith(PEER));
        // after a video call the app returns to the dial screen (VideoCallActivity sets it)
        video.findViewById(R.id.videoCall_Cutting).performClick();
        callEnded();
        String[] row = lastHistory();
        // The callback connected, so it is stored as an outgoing call to PEER.
        assertEquals(String.valueOf(HistoryDatabaseAdapter.STATUS_OUTGOING), row[0]);
        assertEquals(PEER, row[2]);
    }

    @Test
    public void gsmCallOffHookBlocksSipCalls() {
        start(true);
        // An OFFHOOK phone-state broadcast marks a GSM call as active; settle lets the app's
        // receiver handle it before dialling.
        Intent offHook = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        mApp.sendBroadcast(offHook);
        mDriver.settle();
        dial(PEER);
        // The outgoing call is refused with an err_outgoing_failure dialog.
        mDriver.runUntil(HdvcmDialogActivity.class, 3000);
        assertTrue(dialogText(), dialogText().contains(text(R.string.err_outgoing_failure)));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        mDriver.runUntil(DialerActivity.class, 3000);
        // An incoming call is ignored while the GSM call is active: after 1.5 s the dialer is
        // still on top and no call exists.
        remote("ring:192.0.2.20");
        mDriver.runFor(1500);
        assertTrue(AppDriver.describe(mDriver.top()), mDriver.top() instanceof DialerActivity);
        assertEquals(0, HdvcmManager.getHc().getCallsNb());

        // An IDLE broadcast ends the GSM call, after which a call connects normally.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        mDriver.settle();
        connect(PEER);
        // Taken from the top activity, which is the video screen connect() waited for.
        mDriver.top().findViewById(R.id.videoCall_Cutting).performClick();
        callEnded();
    }
}
