/*
 * Runs the provider registration, resuming, extension and release flows through the app's own
 * screens against a config server started per test in setUp. The flows are built from helpers in a
 * fixed order: login (captcha) and then card (activation key, registration id and MAC consent),
 * optionally preceded by settings, which starts a later run and opens the preferences. registered
 * pre-creates terminals with the app's ConfigServer client, and registeredHere also writes them
 * into the preferences. The last tests call ConfigServer, ConfigInformationParam.check and the
 * error-code mappers directly. setUp clears statics and starts the server before the driver gets
 * its URL, and tearDown closes the driver before stopping the server.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import static com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode.ResourceId.fromCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.AppDriver;
import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.DialerActivity;
import com.zennolor.psn.android.hdvcm.HdvcmActivity;
import com.zennolor.psn.android.hdvcm.HdvcmDialogActivity;
import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.InitSettingAgrryActivity;
import com.zennolor.psn.android.hdvcm.InitSettingLanguageSelectActivity;
import com.zennolor.psn.android.hdvcm.InitSettingServiceCheckActivity;
import com.zennolor.psn.android.hdvcm.PreferenceMain;
import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.TransparentActivity;
import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Consumer;

/**
 * Provider registration against the config-server stand-in: each job from the start, through
 * the app's own screens, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** A free key (first block ends in 01) and its card's registration id. */
    private static final String FREE_KEY = "AB01CDEF01234567";
    /**
     * Eight characters; dropping its first one gives the seven-character id that
     * newRegistrationFromTheFirstRun expects to be rejected.
     */
    private static final String CARD_ID = "0A1B2C3D";
    /**
     * The device MAC in the form the server records, upper-case hex without colons; for example
     * "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
     */
    private static final String MAC = AppDriver.MAC_ADDRESS.replace(":", "").toUpperCase();
    /**
     * A MAC other than this device's, used for terminals that another install registered.
     */
    private static final String OTHER_MAC = "001B638445E7";
    /**
     * A well-formed key that no test registers, so the server knows it as neither an activation
     * key nor a registration key.
     */
    private static final String UNKNOWN_KEY = "0123456789ABCDEF";

    private final AppDriver mDriver = new AppDriver();
    private final ConfigServerStub mStub = new ConfigServerStub();

    @Before
    public void setUp() throws Exception {
        // each test is a fresh install: what an earlier test's app left in statics goes with it
        ReflectionHelpers.setStaticField(HdvcmPreferenceManager.class, "instance", null);
        // Reset with the preference singleton so no test sees the value an earlier test left in
        // this static.
        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = true;
        // The server must be listening before its URL goes into the test properties.
        mStub.start();
        mDriver.device().testProperties("ConfigServerUrl=" + mStub.url());
    }

    @After
    public void tearDown() {
        mDriver.close();
        mStub.stop();
    }

    /**
     * Formats a string resource with arguments; for example msg_please_select_terminal_id_numbers
     * with 5 gives the prompt for five numbers.
     */
    private static String text(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    private static boolean shows(Activity screen, String... texts) {
        // True only if every given text equals some whole text on the screen; substrings do not
        // count.
        return AppDriver.texts(screen.getWindow().getDecorView()).containsAll(List.of(texts));
    }

    /** Types as a keyboard does: each character through the field's filters. */
    private void type(int id, String typed) {
        // Always works on the current top activity, so the field must belong to the screen on top;
        // for example "AB0G" typed into a key field leaves "AB0".
        EditText field = mDriver.top().findViewById(id);
        field.setText("");
        for (char c : typed.toCharArray()) {
            field.getText().append(c);
        }
    }

    private void ok(int message) {
        // Waits up to 10 seconds for a dialog with the message, then presses its positive button.
        mDriver.runUntilDialog(text(message), 10000);
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** The captcha login: the test server warning, maybe a wrong word (its error, a new image), the word shown. */
    private void login(boolean wrongFirst) {
        LoginActivity login = mDriver.runUntil(LoginActivity.class, 5000);
        // The WebView must report its page loaded before the login screen goes on to the
        // test-server warning.
        shadowOf((WebView) login.findViewById(R.id.captchaWebView)).performSuccessfulPageLoadClientCallbacks();
        ok(R.string.warning_stg_server_access);
        // Returns the first captcha image; a later wait with this value waits for a different
        // image.
        String image = mDriver.runUntilCaptcha(null, 10000);
        if (wrongFirst) {
            // Picks "abce" when the real word is "abcd" and "abcd" otherwise, so the first answer
            // is always wrong.
            type(R.id.captchaInputEditText, mStub.captchaWord().equals("abcd") ? "abce" : "abcd");
            mDriver.clickText("Next");
            ok(R.string.err_invalid_input);
            mDriver.runUntilCaptcha(image, 10000);
        }
        // Typed in upper case, yet the field must end up holding exactly the server's word, so its
        // filters have to restore that case.
        type(R.id.captchaInputEditText, mStub.captchaWord().toUpperCase());
        assertEquals(mStub.captchaWord(),
            ((EditText) login.findViewById(R.id.captchaInputEditText)).getText().toString());
        mDriver.clickText("Next");
    }

    /** The activation key and registration id screen, with the MAC consent. */
    private void card(String key, String id) {
        mDriver.runUntil(RegistrationConfirmServiceActivity.class, 10000);
        // Each key block is typed in lower case; for example FREE_KEY goes in as "ab01", "cdef",
        // "0123", "4567", and the confirm screen later shows "AB01-CDEF-0123-4567".
        int[] parts = {R.id.activationKeyNo1EditText, R.id.activationKeyNo2EditText, R.id.activationKeyNo3EditText,
            R.id.activationKeyNo4EditText};
        for (int i = 0; i < 4; i++) {
            type(parts[i], key.substring(4 * i, 4 * i + 4).toLowerCase());
        }
        type(R.id.registrationIdEditText, id);
        // With key and id filled, Next stays disabled until the MAC consent Yes is checked.
        assertFalse(mDriver.top().findViewById(R.id.Nextbutton).isEnabled());
        ((RadioButton) mDriver.top().findViewById(R.id.MacSend_RadioButton_Yes)).setChecked(true);
        mDriver.click(R.id.Nextbutton);
    }

    /** A later run: the app started to the ready dial screen, then its settings. */
    private void settings() {
        later();
        // Menu item 2 of the dial screen opens the preferences.
        mDriver.menu(2);
        mDriver.runUntil(PreferenceMain.class, 5000);
    }

    /** A terminal registered (and released) through the app's own client, as an install on that MAC did. */
    private String[] registered(String key, String mac, boolean released) throws Exception {
        // Certifies with mStub's word, takes the first offered number, then requests and
        // registers; the registerService result must be 0, and a release must return an empty
        // serverError.
        ConfigServer server = new ConfigServer(mStub.url(), "earlier install");
        server.getCaptchaUrl();
        server.certifyCaptcha(null, mStub.captchaWord());
        String number = server.getTerminalNumber(null).numberList.get(0);
        String registrationKey = server.requestNewRegistration(key, CARD_ID, mac, number).registrationKey;
        assertEquals(0, server.registerService(registrationKey).result);
        if (released) {
            assertTrue(server.registRelease(mac, number, registrationKey).serverError.isEmpty());
        }
        server.shutdown();
        // Index 0 is the terminal number and index 1 the registration key, for every caller.
        return new String[] {number, registrationKey};
    }

    /** This device registered before: the terminal with the stand-in and what the app stored of it. */
    private String[] registeredHere() throws Exception {
        String[] terminal = registered(FREE_KEY, MAC, false);
        // Stores what a finished registration would, so a later run treats this device as
        // registered with that terminal.
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        pref.setTerminalNumber(terminal[0]);
        pref.setRegistrationKey(terminal[1]);
        pref.setActivationKeyNo(FREE_KEY);
        pref.setRegistrationId(CARD_ID);
        return terminal;
    }

    private static String dashed(String number) {
        // Inserts a dash after the third digit; for example "5100001" becomes "510-0001".
        return number.substring(0, 3) + "-" + number.substring(3);
    }

    @Test
    public void newRegistrationFromTheFirstRun() {
        mDriver.launch();
        mDriver.runUntil(InitSettingLanguageSelectActivity.class, 10000);
        mDriver.click(R.id.RightButton);
        mDriver.runUntil(InitSettingAgrryActivity.class, 5000);
        mDriver.click(R.id.RightButton);
        InitSettingServiceCheckActivity choice = mDriver.runUntil(InitSettingServiceCheckActivity.class, 5000);
        ((RadioButton) choice.findViewById(R.id.InitServiceCheck_RadioRegist)).setChecked(true);
        mDriver.click(R.id.RightButton);
        login(true);
        mDriver.runUntil(RegistrationConfirmServiceActivity.class, 10000);
        // G is rejected by the field, leaving "AB0", as the next line checks.
        type(R.id.activationKeyNo1EditText, "AB0G");
        assertEquals("AB0", ((EditText) mDriver.top().findViewById(R.id.activationKeyNo1EditText)).getText().toString());
        ((RadioButton) mDriver.top().findViewById(R.id.MacSend_RadioButton_Yes)).setChecked(true);
        // Three characters in the first block alone give the invalid activation key error.
        mDriver.click(R.id.Nextbutton);
        ok(R.string.err_invalid_activation_key_no);
        // After the error the consent is no longer Yes, so Next is disabled again until card
        // checks it.
        assertFalse(mDriver.top().findViewById(R.id.Nextbutton).isEnabled());
        // The id without its first character is seven characters long and gives the invalid
        // registration id error.
        card(FREE_KEY, CARD_ID.substring(1));
        ok(R.string.err_invalid_registration_id);
        card(FREE_KEY, CARD_ID);

        LicenseAgreementActivity terms = mDriver.runUntil(LicenseAgreementActivity.class, 10000);
        // A free key gets the free license text.
        assertTrue(shows(terms, text(R.string.msg_agree_free_license_english_aoa)));
        mDriver.clickText("Agree");
        String number = chooseNumber();
        CheckRegistrationActivity confirm = mDriver.runUntil(CheckRegistrationActivity.class, 5000);
        // The confirm screen shows the new-registration message, the dashed number, the key in
        // upper-case blocks and the card id.
        assertTrue(shows(confirm, text(R.string.msg_new_register), dashed(number), "AB01-CDEF-0123-4567", CARD_ID));
        mDriver.clickText("Next");

        CompleteRegistrationActivity done = mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        assertTrue(shows(done, dashed(number)));
        // The server's first registration must match what the app sent: the chosen number, the
        // free key, the card id, this MAC and the REGISTERED state.
        ConfigServerStub.Registration r = mStub.registrations().get(0);
        assertEquals(List.of(number, FREE_KEY, CARD_ID, MAC, ConfigServerStub.REGISTERED),
            List.of(r.terminalNumber, r.activationKeys.get(0), r.registrationId, r.macAddress, r.state));
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(done);
        assertEquals(List.of(r.registrationKey, number, FREE_KEY, CARD_ID), List.of(pref.getRegistrationKey(),
            pref.getTerminalNumber(), pref.getActivationKeyNo(), pref.getRegistrationId()));
        ConfigInfo config = HdvcmPreferenceManager.getConfigInfo();
        // The new terminal's config is not yet enabled, has no expiry, uses the terminal number as
        // both SIP auth id and terminal id, and points at the proxy 127.0.0.1.
        assertEquals(List.of("N", "", number, number, "127.0.0.1"), List.of(config.serviceEnable,
            config.serviceExpire, config.sipAuthid, config.terminalid1, config.sipProxyAddr1));
        assertFalse(pref.isEnabledPaiedLicense());
        assertFalse("a free key without service gives no IP mode", pref.isEnabledIpModeAvailability());

        mDriver.clickText(text(R.string.msg_ok));
        mDriver.runUntil(DialerActivity.class, 20000);
    }

    /** The terminal number screen: other numbers once (none shown again), Next with the first one checked. */
    private String chooseNumber() {
        mDriver.runUntil(TerminalNumberSelectionActivity.class, 5000);
        // Waits for the prompt for five numbers and snapshots every text before asking for others.
        Activity screen = mDriver.runUntilText(text(R.string.msg_please_select_terminal_id_numbers, 5), 5000);
        List<String> first = AppDriver.texts(screen.getWindow().getDecorView());
        mDriver.clickText("Other numbers");
        // After "Other numbers" the prompt asks for four, and none of the first three numbers
        // shown may appear in the earlier snapshot.
        mDriver.runUntilText(text(R.string.msg_please_select_terminal_id_numbers, 4), 5000);
        for (int id : new int[] {R.id.terminalNumberTextView1, R.id.terminalNumberTextView2, R.id.terminalNumberTextView3}) {
            assertFalse(first.contains(((TextView) screen.findViewById(id)).getText().toString()));
        }
        String shown = ((TextView) screen.findViewById(R.id.terminalNumberTextView1)).getText().toString();
        mDriver.clickText("Next");
        // Strips the dash, for example "510-0001" becomes "5100001", to compare with the stored
        // number.
        return shown.replace("-", "");
    }

    @Test
    public void reregistrationOfAReleasedTerminal() throws Exception {
        // The terminal was registered on another MAC and then released, so registering the same
        // key and card here offers to reregister that number.
        String[] old = registered(FREE_KEY, OTHER_MAC, true);
        settings();
        mDriver.clickPreference(text(R.string.pref_registoryService_key));
        login(false);
        card(FREE_KEY, CARD_ID);
        mDriver.runUntilDialog(text(R.string.msg_reregistration_confirm, dashed(old[0])), 10000);
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        LicenseAgreementActivity terms = mDriver.runUntil(LicenseAgreementActivity.class, 5000);
        assertTrue(shows(terms, text(R.string.msg_agree_free_license_english_aoa)));
        mDriver.clickText("Agree");
        mDriver.runUntilText(text(R.string.msg_reregistration), 5000);
        mDriver.clickText("Next");
        mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        ConfigServerStub.Registration r = mStub.registrations().get(0);
        // The one registration now carries this device's MAC and is REGISTERED again; the app
        // keeps the old number with the new registration key.
        assertEquals(List.of(MAC, ConfigServerStub.REGISTERED), List.of(r.macAddress, r.state));
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(List.of(r.registrationKey, old[0]), List.of(pref.getRegistrationKey(), pref.getTerminalNumber()));
    }

    @Test
    public void resumingATerminalInUse() throws Exception {
        // The terminal is registered on this MAC and not released, so the flow goes from the
        // license agreement straight to completion, with no confirm step.
        String[] terminal = registered(FREE_KEY, MAC, false);
        settings();
        mDriver.clickPreference(text(R.string.pref_registoryService_key));
        login(false);
        card(FREE_KEY, CARD_ID);
        mDriver.runUntil(LicenseAgreementActivity.class, 10000);
        mDriver.clickText("Agree");
        mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // The app takes over the earlier registration key and number rather than creating new
        // ones, and its config's SIP auth id is that number.
        assertEquals(List.of(terminal[1], terminal[0]), List.of(pref.getRegistrationKey(), pref.getTerminalNumber()));
        assertEquals(terminal[0], HdvcmPreferenceManager.getConfigInfo().sipAuthid);
    }

    @Test
    public void extensionOfTheService() throws Exception {
        String[] terminal = registeredHere();
        settings();
        mDriver.clickPreference(text(R.string.pref_extensionOfTime_key));
        login(false);
        mDriver.runUntil(ExtentionConfirmServiceActivity.class, 10000);
        // A paid key whose first block does not end in 01, unlike FREE_KEY; it is typed in as
        // written, without lower-casing.
        String paidKey = "0C02DEAD0BEEF123";
        int[] parts = {R.id.activationKeyNo1EditText, R.id.activationKeyNo2EditText, R.id.activationKeyNo3EditText,
            R.id.activationKeyNo4EditText};
        for (int i = 0; i < 4; i++) {
            type(parts[i], paidKey.substring(4 * i, 4 * i + 4));
        }
        // Goes through the field's filters as typed, so only what they leave of this text reaches
        // the server.
        type(R.id.registrationIdEditText, "0E0F10G11");
        mDriver.clickText("Next");
        LicenseAgreementActivity terms = mDriver.runUntil(LicenseAgreementActivity.class, 10000);
        // The paid key gets the paid license text.
        assertTrue(shows(terms, text(R.string.msg_agree_paid_license_english_aoa)));
        mDriver.clickText("Agree");
        mDriver.runUntilText(text(R.string.msg_extention), 5000);
        mDriver.clickText("Next");
        mDriver.runUntil(CompleteRegistrationActivity.class, 10000);
        ConfigServerStub.Registration r = mStub.registrations().get(0);
        // The extension adds the paid key after the free one on the same registration.
        assertEquals(List.of(FREE_KEY, paidKey), r.activationKeys);
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // An extension issues a new registration key yet keeps the terminal number.
        assertTrue(!terminal[1].equals(r.registrationKey));
        assertEquals(List.of(r.registrationKey, paidKey, terminal[0]),
            List.of(pref.getRegistrationKey(), pref.getActivationKeyNo(), pref.getTerminalNumber()));
    }

    @Test
    public void releaseOfTheTerminal() throws Exception {
        String[] terminal = registeredHere();
        settings();
        mDriver.clickPreference(text(R.string.pref_terminalRelease_key));
        login(false);
        mDriver.runUntil(UnregistrationCheckActivity.class, 10000);
        // The release screen must show this terminal's dashed number within 1 second.
        mDriver.runUntilText(dashed(terminal[0]), 1000);
        mDriver.clickText("Release");
        mDriver.runUntilDialog(text(R.string.msg_quit_service_release), 5000);
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        mDriver.runUntil(CompleteUnregistrationActivity.class, 10000);
        assertEquals(ConfigServerStub.RELEASED, mStub.registrations().get(0).state);
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // A release empties the stored key and number and resets the config version to "00.00".
        assertEquals(List.of("", "", "00.00"), List.of(pref.getRegistrationKey(), pref.getTerminalNumber(),
            HdvcmPreferenceManager.getConfigInfo().configVersion));
        mDriver.clickText(text(R.string.msg_ok));
        mDriver.runUntil(PreferenceMain.class, 5000);
    }

    @Test
    public void serverAndNetworkErrors() throws Exception {
        // The free key is already registered on another MAC and not released, so entering it here
        // gives the already-applied error.
        registered(FREE_KEY, OTHER_MAC, false);
        settings();
        mDriver.clickPreference(text(R.string.pref_registoryService_key));
        login(false);
        card(FREE_KEY, CARD_ID);
        ok(R.string.err_applied_activation_key_card_already);
        // After that error the MAC consent falls back to No.
        assertTrue(((RadioButton) mDriver.top().findViewById(R.id.MacSend_RadioButton_No)).isChecked());
        // With the server stopped, the next Next gives the network error and returns to the
        // preferences.
        mStub.stop();
        ((RadioButton) mDriver.top().findViewById(R.id.MacSend_RadioButton_Yes)).setChecked(true);
        mDriver.click(R.id.Nextbutton);
        ok(R.string.err_network_connection_failure);
        mDriver.runUntil(PreferenceMain.class, 5000);
        mDriver.clickPreference(text(R.string.pref_registoryService_key));
        // Opening registration again still shows the test-server warning first, then the network
        // retry prompt; the negative answer returns to the preferences.
        ok(R.string.warning_stg_server_access);
        mDriver.runUntilDialog(text(R.string.err_confirm_retry_in_network_connection_failure), 10000);
        mDriver.answer(AlertDialog.BUTTON_NEGATIVE);
        mDriver.runUntil(PreferenceMain.class, 5000);
    }

    /** A later run: the app started to the ready dial screen, its service refreshing this terminal's config. */
    private HdvcmPreferenceManager later() {
        // Taken before the later run starts, so callers hold the same instance the running app
        // writes to.
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        mDriver.laterRun(null);
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        return pref;
    }

    private void untilConfig(String serviceEnable) {
        // Polls up to 250 steps of 20 ms, 5 seconds of app time, for the downloaded config's
        // serviceEnable.
        for (int i = 0; i < 250 && !serviceEnable.equals(HdvcmPreferenceManager.getConfigInfo().serviceEnable); i++) {
            mDriver.runFor(20);
        }
        assertEquals(serviceEnable, HdvcmPreferenceManager.getConfigInfo().serviceEnable);
    }

    @Test
    public void backgroundConfigRefresh() throws Exception {
        String[] terminal = registeredHere();
        // Set before the later run, so the service's refresh downloads the paid config: enabled,
        // expiring 20991231, with the same number and registration key.
        mStub.setPaid("20991231");
        HdvcmPreferenceManager pref = later();
        untilConfig("Y");
        ConfigInfo config = HdvcmPreferenceManager.getConfigInfo();
        assertEquals(List.of("20991231", terminal[0], terminal[1]),
            List.of(config.serviceExpire, config.sipAuthid, pref.getRegistrationKey()));
        // A successful refresh records a download date.
        assertFalse(pref.getDownloadedDateOfConfigInfo().isEmpty());
    }

    @Test
    public void refreshOfATerminalReleasedElsewhereClearsItsRegistration() throws Exception {
        String[] terminal = registeredHere();
        // A second client under another user agent releases this device's terminal, so the app's
        // next refresh finds it released.
        ConfigServer other = new ConfigServer(mStub.url(), "other install");
        other.getCaptchaUrl();
        other.certifyCaptcha(null, mStub.captchaWord());
        assertTrue(other.registRelease(MAC, terminal[0], terminal[1]).serverError.isEmpty());
        HdvcmPreferenceManager pref = later();
        // Polls up to 5 seconds of app time for the refresh to clear the registration key.
        for (int i = 0; i < 250 && !pref.getRegistrationKey().isEmpty(); i++) {
            mDriver.runFor(20);
        }
        assertEquals(List.of("", "00.00"),
            List.of(pref.getRegistrationKey(), HdvcmPreferenceManager.getConfigInfo().configVersion));
    }

    @Test
    public void sipRegistrationRetryDialog() throws Exception {
        registeredHere();
        later();
        // The first download must leave the free config, "N", before the server switches to paid.
        untilConfig("N");
        mStub.setPaid("20991231");
        // This system property makes the app's SIP registration fail, which brings up the retry
        // dialog on TransparentActivity.
        System.setProperty("hdvcm.stub.remote", "regfail");
        mDriver.runUntil(TransparentActivity.class, 10000);
        ok(R.string.err_sip_registration_failure);
        // After OK the retried refresh reaches the paid config and the failure dialog is gone.
        untilConfig("Y");
        assertFalse(TransparentActivity.isShowingRegistrationFailDialog());
    }

    @Test
    public void providerNoticeDialog() throws Exception {
        registeredHere();
        mStub.setNotice("Maintenance on Sunday night");
        // Stores an agreed EULA version before launching, so the run starts from the stored
        // agreement and not from the first-run screens.
        HdvcmPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setConfirmedEULAVersion("3.2.0");
        mDriver.launch();
        // the notice screen may come up before the dial screen or after it
        Dialog notice = mDriver.runUntilDialog(text(R.string.msg_tsunagarunet_infomation_update), 20000);
        assertTrue(notice.getOwnerActivity() instanceof HdvcmDialogActivity);
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        // OK finishes the notice's owner activity, and the notice text is kept in the config's
        // serverInfo.
        assertTrue(notice.getOwnerActivity().isFinishing());
        assertEquals("Maintenance on Sunday night", HdvcmPreferenceManager.getConfigInfo().serverInfo);
    }

    @Test
    public void configServerResults() throws Exception {
        ConfigServer server = new ConfigServer(mStub.url(), "ua");
        // A malformed registration key is rejected before any request is made, so no server reply
        // is involved.
        assertEquals("checked, not sent", ResultConfigServer.RESULT_ERROR_PARAM, server.registerService("0123-4567").result);
        assertEquals(ResultConfigServer.RESULT_ERROR_REGKEY_NOT_FOUND, server.registerService(UNKNOWN_KEY).result);
        assertEquals(ResultConfigServer.RESULT_ERROR_REGKEY_NOT_FOUND, server.getConfigInformation(UNKNOWN_KEY, "1").result);
        // Prefixing the paths with "v0/" gets another HTTP status from the server, which maps to
        // RESULT_ERROR_HTTPSTATUS.
        assertEquals("any other status", ResultConfigServer.RESULT_ERROR_HTTPSTATUS,
            new ConfigServer(mStub.url() + "v0/", "ua").registerService(UNKNOWN_KEY).result);
    }

    @Test
    public void configCheck() throws Exception {
        String key = registered(FREE_KEY, MAC, false)[1];
        ConfigInformationParam param = new ConfigInformationParam();
        // The unaltered download must pass before any field is changed.
        ResultGetConfigInformation download = new ConfigServer(mStub.url(), "ua").getConfigInformation(key, "1");
        assertTrue(param.check(download));
        List<Consumer<ConfigInfo>> faults = List.of(c -> c.serviceEnable = "y", c -> c.serviceExpire = "20111231",
            c -> c.serviceExpire = "20121301", c -> c.serviceExpire = "20120132", c -> c.configVersion = "01.000",
            c -> c.sipProxyAddr1 = "127.0.0.256", c -> c.sipProxyAddr1 = "proxy.example", c -> c.proxyPort1 = 65536,
            c -> c.sipPass = "p\u00e4ss", c -> c.sipUri1 = "u".repeat(33), c -> c.sipSvcdomain = "d".repeat(128),
            c -> c.stunServer2Auth = "0123456789", c -> c.stunServer3Auth = "STUN", c -> c.stunServer1Port2 = 65536);
        for (Consumer<ConfigInfo> fault : faults) {
            ResultGetConfigInformation config = new ConfigServer(mStub.url(), "ua").getConfigInformation(key, "1");
            fault.accept(config.configInformation);
            assertFalse(config.configInformation.toString(), param.check(config));
        }
        List<Consumer<ConfigInfo>> edges = List.of(c -> c.serviceExpire = "", c -> c.serviceExpire = "20991231",
            c -> c.sipProxyAddr1 = "", c -> c.sipSvcdomain = "d".repeat(127), c -> c.stunServer1Auth = "");
        // The edges are applied one after another to the same download, so each must pass with all
        // earlier edges still in place; sipSvcdomain passes at 127 characters while 128 fails.
        for (Consumer<ConfigInfo> edge : edges) {
            edge.accept(download.configInformation);
            assertTrue(download.configInformation.toString(), param.check(download));
        }
    }

    @Test
    public void errorMapping() {
        // The mapping depends on both the result and the status: result 0 gives no message, result
        // 3 gives the network failure without retry, and status 0 gives the internal error.
        assertEquals(0, NetworkErrorCode.convertToResouceId(0, NetworkErrorCode.STATUS_REGIST).resourceId);
        ResultNetworkErrorCode refused = NetworkErrorCode.convertToResouceId(3, NetworkErrorCode.STATUS_CONFIRMSERVICE);
        assertEquals(List.of(R.string.err_network_connection_failure, false), List.of(refused.resourceId, refused.retryFlag));
        assertEquals(fromCode(ApplicationErrorCode.ERROR_COMMON_SERVER_CONNECTION_FAILURE),
            NetworkErrorCode.convertToResouceId(4, NetworkErrorCode.STATUS_RELEASE).resourceId);
        assertEquals(R.string.err_unexpected_server_response,
            NetworkErrorCode.convertToResouceId(7, NetworkErrorCode.STATUS_LOGIN).resourceId);
        assertEquals(R.string.err_internal_error, NetworkErrorCode.convertToResouceId(3, 0).resourceId);
        // Outside the captcha, results 1 and 8 throw FatalErrorException instead of returning a
        // message.
        for (int unmapped : new int[] {1, 8}) {
            try {
                NetworkErrorCode.convertToResouceId(unmapped, NetworkErrorCode.STATUS_CONFIRMSERVICE);
                throw new AssertionError("result " + unmapped + " has no message");
            } catch (FatalErrorException expected) {
                // a parameter or certificate result has no message outside the captcha
            }
        }
        // In the captcha, result 3 gives the retry prompt with retry allowed, and result 8 depends
        // on the step: GETCAPTCHA gives the certificate error, DISPLAYCHAPTCHA the internal error.
        ResultNetworkErrorCode captcha = NetworkErrorCode.retryCaptchaErrorconvertToResouceId(3, NetworkErrorCode.GETCAPTCHA);
        assertEquals(List.of(R.string.err_confirm_retry_in_network_connection_failure, true),
            List.of(captcha.resourceId, captcha.retryFlag));
        assertEquals(fromCode(ApplicationErrorCode.ERROR_SSL_PEER_UNVERIFIED),
            NetworkErrorCode.retryCaptchaErrorconvertToResouceId(8, NetworkErrorCode.GETCAPTCHA).resourceId);
        assertEquals(R.string.err_internal_error,
            NetworkErrorCode.retryCaptchaErrorconvertToResouceId(8, NetworkErrorCode.DISPLAYCHAPTCHA).resourceId);

        // Server code 1010 is a retryable wrong word only at login; at any other status it is the
        // internal error.
        ResultServerErrorCode wrongWord = ServerErrorCode.convertToResouceId(1010, ServerErrorCode.STATUS_LOGIN);
        assertEquals(List.of(R.string.err_invalid_input, true), List.of(wrongWord.resourceId, wrongWord.retryFlag));
        assertEquals(R.string.err_internal_error,
            ServerErrorCode.convertToResouceId(1010, ServerErrorCode.STATUS_CONFIRMSERVICE).resourceId);
        // Code 102 maps by step: retryable already-applied at the precheck, the same error without
        // retry when saving, and the internal error on reregistration.
        ResultServerErrorCode usedAtPrecheck = ServerErrorCode.convertToResouceId(102, ServerErrorCode.STATUS_CONFIRMSERVICE);
        assertEquals(List.of(R.string.err_applied_activation_key_card_already, true),
            List.of(usedAtPrecheck.resourceId, usedAtPrecheck.retryFlag));
        ResultServerErrorCode usedAtSave = ServerErrorCode.convertToResouceId(102, ServerErrorCode.STATUS_NEWREGISTRATION);
        assertEquals(List.of(fromCode(ApplicationErrorCode.ERROR_COMMON_APPLIED_ACTIVATION_KEY_CARD_ALREADY), false),
            List.of(usedAtSave.resourceId, usedAtSave.retryFlag));
        assertEquals(R.string.err_internal_error,
            ServerErrorCode.convertToResouceId(102, ServerErrorCode.STATUS_REREGISTRATION).resourceId);
        // A code with no mapping gives the internal error, while SERVER_OK gives resource 0.
        assertEquals(R.string.err_internal_error, ServerErrorCode.convertToResouceId(4242, ServerErrorCode.STATUS_RELEASE).resourceId);
        assertEquals(0, ServerErrorCode.convertToResouceId(ServerErrorCode.SERVER_OK, ServerErrorCode.STATUS_RELEASE).resourceId);
    }
}
