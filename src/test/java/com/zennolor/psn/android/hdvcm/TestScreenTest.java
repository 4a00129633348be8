/*
 * Drives the app through AppDriver to reach the hidden test screen by dialing 0000000 from the
 * dial screen, and checks what that screen shows and what its switches change. The
 * "EnableMsgTest=true" test property decides whether the number opens the screen or ends in an
 * address error. The two IT tests start mStub, tap an IT switch on the test screen, then run a new
 * registration from the confirm screen. They compare the config server's HTTP client, read by
 * reflection, before and after that registration.
 */
package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.tsunagarunet.CheckRegistrationActivity;
import com.zennolor.psn.android.hdvcm.tsunagarunet.CompleteRegistrationActivity;
import com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigServer;
import com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigServerManager;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The hidden test screen: opened from the dial pad, its error message list, the IT mode as a
 * registration sees it, and the preference self-test.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    private final AppDriver mDriver = new AppDriver();
    private final ConfigServerStub mStub = new ConfigServerStub();
    /**
     * The cast runs when each test instance is built, so the application Robolectric creates must
     * implement ConfigServerManager or every test fails with a ClassCastException.
     */
    private final ConfigServerManager mApp = (ConfigServerManager) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // mStub is started only inside registerWithITMode, yet it is stopped after every test,
        // always after the driver has closed the app.
        mDriver.close();
        mStub.stop();
    }

    /** A later run to the dial screen, then 0000000 and the call button. */
    private void dialTestNumber(String... properties) {
        // Test properties are set only when some are given, so a call with none leaves
        // EnableMsgTest unset and takes the address-error path.
        if (properties.length > 0) {
            mDriver.testProperties(properties);
        }
        // The dial buttons exist only once the later run has brought the dial screen up, so the
        // presses must follow laterRun.
        mDriver.laterRun(null);
        for (int i = 0; i < 7; i++) {
            mDriver.click(R.id.MainViewDial00Button);
        }
        mDriver.click(R.id.MainViewDiallTelButton);
    }

    private HdvcmTestActivity openTestScreen(String... properties) {
        // Fails after 5 seconds if the dialed number did not bring HdvcmTestActivity to the top.
        dialTestNumber(properties);
        return mDriver.runUntil(HdvcmTestActivity.class, 5000);
    }

    @Test
    public void opensFromDialPad() {
        openTestScreen("EnableMsgTest=true");
    }

    @Test
    public void withoutFlagTheNumberIsAnAddressError() {
        // With no properties the number is not the test code, so the dial screen stays on top and
        // shows the IP address mismatch message in a dialog.
        dialTestNumber();
        assertEquals(DialerActivity.class, mDriver.top().getClass());
        Dialog dialog = mDriver.dialog();
        assertNotNull(dialog);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains(mApp.getString(R.string.err_ipaddress_mismatch)));
    }

    @Test
    public void listsEveryErrorMessage() {
        HdvcmTestActivity screen = openTestScreen("EnableMsgTest=true");
        ListView list = find(screen.getWindow().getDecorView(), ListView.class, null);
        // The list must hold one row per entry in ApplicationErrorCode.ResourceId, none missing
        // and none added.
        assertEquals(ApplicationErrorCode.ResourceId.getListCount(), list.getAdapter().getCount());
        int floating = 0;
        // Finds the index of key 35146 by walking the keys in order; the row at that same index
        // must read "35146 : " plus its message, which ties row order to key order.
        while (ApplicationErrorCode.ResourceId.getKeyFromIndex(floating) != 35146) {
            floating++;
        }
        assertEquals("35146 : " + mApp.getString(R.string.err_floating_license_get_failure),
                list.getAdapter().getItem(floating));
    }

    @Test
    public void selfTestShowsItsResult() {
        HdvcmTestActivity screen = openTestScreen("EnableMsgTest=true");
        // find returns null when no TextView reads exactly "Run preference self-test", and the
        // click then throws a NullPointerException.
        find(screen.getWindow().getDecorView(), TextView.class, "Run preference self-test").performClick();
        mDriver.settle();
        String result = null;
        // Each match overwrites the last, so when several texts start with the prefix the last one
        // in view order is checked.
        for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
            if (text.startsWith("Preference self-test: ")) {
                result = text;
            }
        }
        System.out.println("[self-test] " + result);
        assertNotNull(result);
        // (?s) lets ".+" run across lines; for example "Preference self-test: failed at
        // testPreferenceFoo (TestMethod.java:42)\n..." matches, and so does plain "Preference
        // self-test: passed".
        assertTrue(result, result.matches("(?s)Preference self-test: (passed|failed at "
                + "testPreference\\w+ \\(TestMethod\\.java:\\d+\\)\n.+)"));
    }

    @Test
    public void itConfirmAsksBeforeTheConfigDownload() throws Exception {
        Object client = registerWithITMode("IT: confirm before config download");
        Dialog it = null;
        // Polls in 100 ms steps of app time, up to 10 seconds of wall-clock time, for a dialog
        // whose texts include the IT marker string.
        for (long end = System.currentTimeMillis() + 10000; it == null && System.currentTimeMillis() < end; ) {
            mDriver.runFor(100);
            Dialog dialog = mDriver.dialog();
            if (dialog != null && AppDriver.texts(dialog.getWindow().getDecorView()).contains("IT用")) {
                it = dialog;
            }
        }
        assertNotNull(it);
        // The prompt appears while the confirm screen is still on top, after mStub has already
        // recorded the registration as REGISTERED, so it comes between registering and downloading
        // the config.
        assertEquals(CheckRegistrationActivity.class, mDriver.top().getClass());
        assertEquals(ConfigServerStub.REGISTERED, mStub.registrations().get(0).state);
        ((AlertDialog) it).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        // In confirm mode the download reuses the HTTP client captured before the registration.
        assertSame(client, httpClient());
    }

    @Test
    public void itResetDownloadsOnANewConnection() throws Exception {
        Object client = registerWithITMode("IT: reset connection before config download");
        mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        // In reset mode the client exists after the download but is a different object from the
        // one captured before it.
        assertNotNull(httpClient());
        assertNotSame(client, httpClient());
    }

    /**
     * Sets the IT mode on the test screen, then presses Next on the confirm screen of a new
     * registration, signed in as the login screen would have. Returns the config server's HTTP
     * client of the session.
     */
    private Object registerWithITMode(String itSwitch) throws Exception {
        // mStub must be running before its URL goes into the test properties and before the
        // certification below.
        mStub.start();
        HdvcmTestActivity screen = openTestScreen("EnableMsgTest=true", "ConfigServerUrl=" + mStub.url());
        find(screen.getWindow().getDecorView(), TextView.class, itSwitch).performClick();
        // Back leaves the test screen so the IT setting is in place before the registration
        // starts.
        mDriver.back();

        // These calls stand in for the login screen: MAC, config info, captcha URL and then a
        // certification that must return 0 with mStub's word.
        mApp.setMacAddressToConfigServer(mApp);
        mApp.createConfigInfo();
        mApp.configServer.getCaptchaUrl();
        assertEquals(0, mApp.configServer.certifyCaptcha("en", mStub.captchaWord()).result);
        // The client is read after certification, so the IT tests compare the session's client
        // with whatever the config download leaves.
        Object client = httpClient();
        // Started from the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK
        // is required.
        mApp.startActivity(new Intent(mApp, CheckRegistrationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SERVICETYPE", 1)
                .putExtra("TERMINALNUMBER", "5100001")
                .putExtra("ACTIVATIONKEYNO", "0123456789ABCDEF")
                .putExtra("REGISTRATIONID", "89ABCDEF"));
        CheckRegistrationActivity check = mDriver.runUntil(CheckRegistrationActivity.class, 5000);
        // Calls the Next handler directly with a null view, as a tap on the button would.
        check.onClickNextButton(null);
        return client;
    }

    private Object httpClient() throws Exception {
        // Reads the private field by name; getDeclaredField throws NoSuchFieldException if
        // ConfigServer has no field called httpClient.
        Field field = ConfigServer.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        return field.get(mApp.configServer);
    }

    /** The first view of the type under root, with the given text if one is given. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A non-null text requires type to be TextView or a subclass, because root is cast to
        // TextView before comparing.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Searches depth-first, children in index order, so the first match in layout order wins;
        // null means nothing under root matched.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
