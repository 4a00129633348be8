/*
 * Tests fall into two groups: jobs a user does on a settings screen, and the input rules those
 * jobs rest on, such as key lengths, dropped characters, port ranges and clashes. Every test goes
 * through helpers that act as a user would: tap or choose an entry by its key string, type into a
 * text dialog key by key, press OK and read any error dialog, always on whatever screen AppDriver
 * has on top. Some tests store preferences before the start so the app comes up with them, and the
 * provider tests point the app at a ConfigServerStub and store a registration's state directly.
 * The driver is closed after each test and the server stopped when one was started.
 */
package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.Switch;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmRTPPortInfo;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.tsunagarunet.LoginActivity;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Settings: from the dial screen's menu into PreferenceMain and the screens it opens, each
 * change followed to the value HdvcmPreferenceManager keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** DialerActivity's options-menu item "Settings". */
    private static final int MENU_SETTINGS = 2;
    /** The online-help item of the settings screens' options menu. */
    private static final int MENU_HELP = 1;

    /**
     * JUnit builds a new instance for each test, so the driver and the server field never carry
     * over between tests.
     */
    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set only by configServer; it stays null in tests that never talk to the provider.
     */
    private ConfigServerStub mServer;

    @After
    public void tearDown() {
        mDriver.close();
        if (mServer != null) {
            mServer.stop();
        }
    }

    // ---- jobs

    @Test
    public void switchingTheConnectionModeRestartsTheCoreAndReloadsTheScreen() {
        // The core object is held so the test can tell it was replaced, not merely reconfigured.
        PreferenceMain ipScreen = openSettings("2");
        HdvcmCore ipCore = HdvcmManager.getHc();
        choose(R.string.pref_com_connection_mode_key, "1");
        // Changing the mode rebuilds the settings screen; runUntilRecreated waits for a new
        // PreferenceMain instead of taking the old one still on top.
        PreferenceMain natScreen = runUntilRecreated(ipScreen);
        assertEquals("1", mgr().getConnectionMode());
        // A different core instance shows the mode switch restarted the core.
        assertNotSame(ipCore, HdvcmManager.getHc());
        // The rebuilt screen carries NAT-mode entries and drops IP-mode ones such as the location
        // name.
        assertNotNull(pref(R.string.pref_nat_max_bandwidth_key));
        assertNull(pref(R.string.pref_ip_location_name_key));
        assertEquals(s(R.string.prefxml_connection_mode_nat), pref(R.string.pref_com_connection_mode_key).getSummary());

        // Switching back restores the IP-mode entries, so the rebuild works in both directions.
        choose(R.string.pref_com_connection_mode_key, "2");
        runUntilRecreated(natScreen);
        assertEquals("2", mgr().getConnectionMode());
        assertNotNull(pref(R.string.pref_ip_location_name_key));
    }

    @Test
    public void mainItemsReachTheManager() {
        openSettings("2");
        // 1024 is stored as a number and summarised as 1 Mbps.
        choose(R.string.pref_ip_max_bandwidth_key, "1024");
        assertEquals(1024, mgr().getMaxBandwidth());
        assertEquals("1 Mbps", pref(R.string.pref_ip_max_bandwidth_key).getSummary());
        // Each tap flips a checkbox from its starting state; the assert after each shows which
        // entries start off (720p, echo canceller) and which start on.
        tap(R.string.pref_ip_720p_communication_key);
        assertTrue(mgr().isEnabledHD720pCommunication());
        tap(R.string.pref_ip_camera_use_telephone_call_start_key);
        assertFalse(mgr().isEnabledCameraUseTelephoneCallStart());
        tap(R.string.pref_ip_mic_use_telephone_call_start_key);
        assertFalse(mgr().isEnabledMicUseTelephoneCallStart());
        tap(R.string.pref_ip_dial_tone_output_status_key);
        assertFalse(mgr().isEnabledDialToneOutPutStatus());
        tap(R.string.pref_ip_echo_canceller_key);
        assertTrue(mgr().isEnabledEchoCanceller());
        choose(R.string.pref_ip_layout_online_format_key, "2");
        assertEquals("2", mgr().getLayoutOnline());
        // Offline layout "3" is the fixed-landscape choice, and the settings screen itself turns
        // to landscape at once.
        choose(R.string.pref_ip_layout_offline_format_key, "3");
        assertEquals("3", mgr().getLayoutOffline());
        assertEquals(s(R.string.prefxml_layout_fix_landscape), pref(R.string.pref_ip_layout_offline_format_key).getSummary());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mDriver.top().getRequestedOrientation());
        // Back leaves settings for the dial screen.
        mDriver.back();
        mDriver.runUntil(DialerActivity.class, 5000);
    }

    @Test
    public void encryptionKeyTurnsEncryptionOnAndOff() {
        openSettings("2");
        CheckBoxPreference encryption = (CheckBoxPreference) pref(R.string.pref_ip_encryption_key);
        // Encryption cannot be switched on while no key is stored.
        assertFalse(encryption.isEnabled());

        // Four characters is the shortest key accepted; storing one turns encryption on and both
        // enables and checks the box.
        enter(R.string.pref_ip_encryptionkey_key, "abcd");
        assertEquals("abcd", mgr().getEncryptionKey());
        assertTrue(mgr().isEncryption());
        assertTrue(encryption.isEnabled() && encryption.isChecked());
        // The key's summary shows PreferenceMain.ASTARISK_PLESS instead of the key itself.
        assertEquals(PreferenceMain.ASTARISK_PLESS, pref(R.string.pref_ip_encryptionkey_key).getSummary());

        tap(R.string.pref_ip_encryption_key);
        assertFalse(mgr().isEncryption());

        // An empty key is accepted, unlike one of one to three characters, and disables the
        // checkbox again.
        enter(R.string.pref_ip_encryptionkey_key, "");
        assertEquals("", mgr().getEncryptionKey());
        assertFalse(encryption.isEnabled());
    }

    @Test
    public void locationNameIsSentInIpMode() {
        openSettings("2");
        // Storing a name also turns location sending on, and the name becomes the entry's summary.
        enter(R.string.pref_ip_location_name_key, "Room 3");
        assertEquals("Room 3", mgr().getLocationName());
        assertTrue(mgr().isLocationEnabled());
        assertEquals("Room 3", pref(R.string.pref_ip_location_name_key).getSummary());

        tap(R.string.pref_ip_location_key);
        assertFalse(mgr().isLocationEnabled());

        // An empty name is stored as is and disables the on/off entry.
        enter(R.string.pref_ip_location_name_key, "");
        assertEquals("", mgr().getLocationName());
        assertFalse(pref(R.string.pref_ip_location_key).isEnabled());
    }

    @Test
    public void answerModeDialogStoresTheChoice() {
        openSettings("2");
        mDriver.clickPreference(s(R.string.pref_ip_anser_mode_type_key));
        // Picking the auto radio button closes the dialog without any OK press and stores "2";
        // settle lets the close run before the dialog is checked.
        mDriver.dialog().findViewById(R.id.anser_auto_mode).performClick();
        mDriver.settle();
        assertNull(mDriver.dialog());
        assertEquals("2", mgr().getAnserModeType());
        assertEquals(s(R.string.msg_anser_auto_mode), pref(R.string.pref_ip_anser_mode_type_key).getSummary());
    }

    @Test
    public void providerNoticeAndFreeServiceTerms() throws Exception {
        // The server is set up and the registration stored before the settings screen is built, so
        // PreferenceMain reads a registered state when it opens.
        configServer();
        start("2");
        registered("ab01cdef01234567", "Maintenance on Sunday");
        settings();
        // In this registered state the agreement entry is titled with the free-service terms.
        assertEquals(s(R.string.msg_terms_free_servise), pref(R.string.pref_agreement_key).getTitle());
        // The notification entry shows the stored serverInfo text in a dialog.
        mDriver.clickPreference(s(R.string.pref_notification_view_key));
        assertTrue(dialogTexts().contains("Maintenance on Sunday"));
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        mDriver.clickPreference(s(R.string.pref_agreement_key));
        assertTrue(dialogTexts().contains(s(R.string.msg_agree_free_license_english_aoa)));
    }

    @Test
    public void licenceTextAndOnlineHelp() {
        openSettings("2");
        // With no registration stored the notification entry stays disabled.
        assertFalse(pref(R.string.pref_notification_view_key).isEnabled());
        mDriver.clickPreference(s(R.string.pref_licenseInformation_key));
        assertTrue(dialogTexts().contains(s(R.string.msg_opensorce_license)));
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        mDriver.menu(MENU_HELP);
        // The help intent is taken from the end of the list, the latest one sent.
        List<Intent> outside = mDriver.outsideIntents();
        assertEquals(s(R.string.url_help_settings_ip_mode), outside.get(outside.size() - 1).getDataString());
    }

    @Test
    public void dualStreamScreen() {
        openSettings("2");
        mDriver.clickPreference(s(R.string.pref_ip_dualstream_used_key));
        mDriver.runUntil(PreferenceDualstreamMenu.class, 5000);
        // The decode setting stays disabled until dual stream is on.
        assertFalse(pref(R.string.pref_ip_dual_decode_setting_key).isEnabled());
        // Turning dual stream on first shows a warning; only the positive answer stores it.
        tap(R.string.pref_ip_dualstream_used_key);
        assertTrue(dialogTexts().contains(s(R.string.msg_dualstream_hdcom_warning)));
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mgr().isEnabledDualstreamUsed());
        tap(R.string.pref_ip_dual_decode_setting_key);
        assertTrue(mgr().isEnabledDualDecodeSetting());
    }

    @Test
    public void iconStatusScreen() {
        // The icon-status entries are NAT-mode ones, hence mode "1"; all five start on, and one
        // tap each turns them off.
        openSettings("1");
        mDriver.clickPreference(s(R.string.pref_icon_status_key));
        mDriver.runUntil(PreferenceIconStatusMenu.class, 5000);
        tap(R.string.pref_nat_network_connection_status_key);
        tap(R.string.pref_nat_encryption_status_key);
        tap(R.string.pref_nat_camera_status_key);
        tap(R.string.pref_nat_mic_detection_key);
        tap(R.string.pref_nat_dualstream_icon_status_key);
        assertFalse(mgr().isEnabledNetworkConnectionStatus());
        assertFalse(mgr().isEnabledEncryptionStatus());
        assertFalse(mgr().isEnabledCameraStatus());
        assertFalse(mgr().isEnabledMicDetection());
        assertFalse(mgr().isEnabledDualstreamIconStatus());
    }

    @Test
    public void advancedSettingsInNatMode() {
        // Mode and dual stream are stored before the start, so the app comes up in NAT mode with
        // dual stream on, which the reset below is then seen to clear.
        mgr().setConnectionMode("1");
        mgr().setDualstreamUsed(true);
        openSettings("1");
        mDriver.clickPreference(s(R.string.pref_advanced_menu_key));
        mDriver.runUntil(PreferenceAdvancedMenu.class, 5000);
        // The service flags the advanced screen while it is open; the flag is checked again after
        // leaving.
        assertTrue(HdvcmService.instance().isStateAdvancedMenu());

        // Manual even RTP ports are taken as given and each RTCP port is the next number: audio
        // 50010 gives 50011, sub video 50030 gives 50031.
        assertNull(rtpPorts("50010", "50020", "50030"));
        HdvcmRTPPortInfo ports = mgr().getRTPPort(false);
        assertEquals("50011", ports.audioRTCPPort);
        assertEquals("50020", ports.videoRTPPort);
        assertEquals("50031", ports.subVideoRTCPPort);
        // Turning the dialog's switch off for manual ports clears this flag; the reset below sets
        // it again.
        assertFalse(mgr().isEnabledUserRTPPortFlag());
        // A manual BFCP port of 5900 is accepted, stored and shown as the entry's summary.
        assertNull(bfcpPort("5900"));
        assertEquals("5900", mgr().getBfcpPortNumber(false));
        assertEquals("5900", pref(R.string.pref_nat_bfcp_port_number_key).getSummary());
        choose(R.string.pref_nat_packet_size_key, "900");
        assertEquals("900", mgr().getPacketSize());
        tap(R.string.pref_nat_qos_used_status_key);
        assertFalse(mgr().isEnabledQosUsedStatus());
        choose(R.string.pref_nat_vpn_use_method_key, "2");
        assertEquals("2", mgr().getVpnUseMethod());

        // Initialising call settings, once confirmed, restores packet size 1280, QoS on, VPN
        // method 1 and both port flags, and turns dual stream off.
        mDriver.clickPreference(s(R.string.pref_call_settting_initialize_key));
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1280", mgr().getPacketSize());
        assertTrue(mgr().isEnabledQosUsedStatus());
        assertEquals("1", mgr().getVpnUseMethod());
        assertTrue(mgr().isEnabledUserRTPPortFlag());
        assertTrue(mgr().isEnabledBfcpEnableFlag());
        assertFalse(mgr().isEnabledDualstreamUsed());

        mDriver.back();
        mDriver.runUntil(PreferenceMain.class, 5000);
        // Back on the main settings screen, the service no longer reports the advanced screen.
        assertFalse(HdvcmService.instance().isStateAdvancedMenu());
    }

    @Test
    public void advancedSettingsInIpModeAndStaticNat() {
        openSettings("2");
        mDriver.clickPreference(s(R.string.pref_advanced_menu_key));
        mDriver.runUntil(PreferenceAdvancedMenuIPMode.class, 5000);
        // The IP-mode advanced screen has its own packet-size list, stored in the same packet-size
        // value.
        choose(R.string.pref_ip_packet_size_key, "780");
        assertEquals("780", mgr().getPacketSize());
        // Static NAT is turned on before its own screen is opened.
        tap(R.string.pref_ip_static_nat_settings_key);
        assertTrue(mgr().isEnabledStaticNATInfoFlag());

        mDriver.clickPreference(s(R.string.ipmode_static_nat_settings));
        mDriver.runUntil(PreferenceStaticNAT.class, 5000);
        // Each field has its own dialog; accepted values land in getStaticNATInfo, with ports
        // under outsideRTPPort by stream.
        assertNull(port(R.string.pref_ip_wan_ip_address_key, R.id.ip_address_id, "203.0.113.7"));
        assertNull(port(R.string.pref_ip_wan_sip_port_number_key, R.id.portnum_id, "5070"));
        assertNull(port(R.string.pref_ip_wan_rtcp_for_sub_video_key, R.id.portnum_id, "40005"));
        HdvcmPreferenceManager.HdvcmStaticNATInfo nat = mgr().getStaticNATInfo();
        assertEquals("203.0.113.7", nat.outsideIpAddress);
        assertEquals("5070", nat.outsideSipPort);
        assertEquals("40005", nat.outsideRTPPort.subVideoRTCPPort);
        assertEquals("5070", pref(R.string.pref_ip_wan_sip_port_number_key).getSummary());

        // Automatic WAN address acquisition disables manual address entry.
        tap(R.string.pref_ip_wan_ip_auto_gettings_key);
        assertTrue(mgr().isEnabledAutoAcquisitionIP());
        assertFalse(pref(R.string.pref_ip_wan_ip_address_key).isEnabled());
    }

    @Test
    public void registerExtendAndReleaseEntriesOpenTheirScreens() throws Exception {
        configServer();
        openSettings("2");
        // Extension of time is disabled until a registration is stored.
        assertFalse(pref(R.string.pref_extensionOfTime_key).isEnabled());
        mDriver.clickPreference(s(R.string.pref_registoryService_key));
        LoginActivity login = mDriver.runUntil(LoginActivity.class, 5000);
        // The register entry opens the login screen with service 1; extension and release use 2
        // and 3, checked below.
        assertEquals(1, login.getIntent().getIntExtra("TSUNAGARUNET_SERVICE", 0));
        // The registration is stored while the login screen is on top, so settings shows it on
        // return.
        registered("ab02cdef01234567", "");
        login.finish(); // what the registration screens do is the registration issue's
        mDriver.runUntil(PreferenceMain.class, 5000);
        // Once registered, the register entry is disabled and the agreement is titled with the
        // official-service terms.
        assertFalse(pref(R.string.pref_registoryService_key).isEnabled());
        assertEquals(s(R.string.msg_terms_official_service), pref(R.string.pref_agreement_key).getTitle());
        assertEquals(2, serviceOf(R.string.pref_extensionOfTime_key));
        assertEquals(3, serviceOf(R.string.pref_terminalRelease_key));
    }

    // ---- the rules the jobs rest on

    @Test
    public void encryptionKeyIsEmptyOrFourTo256Characters() {
        openSettings("2");
        // Three characters are refused: an error dialog appears and nothing is stored, so the key
        // is still null and encryption off.
        enter(R.string.pref_ip_encryptionkey_key, "abc");
        assertTrue(dialogTexts().contains(s(R.string.err_confirm_encryption_key)));
        assertNull(mgr().getEncryptionKey());
        assertFalse(mgr().isEncryption());
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);

        // A 300-character input is cut to 256 characters.
        enter(R.string.pref_ip_encryptionkey_key, "k".repeat(300));
        assertEquals(256, mgr().getEncryptionKey().length());
        // Typed key by key, the & is dropped, leaving key5.
        enter(R.string.pref_ip_encryptionkey_key, "ke&y5");
        assertEquals("key5", mgr().getEncryptionKey());
    }

    @Test
    public void locationNameDropsMarkedCharactersAndStopsAt24() {
        openSettings("2");
        // Each of / . * ! % & < > , ' " \ is dropped, leaving the 13 letters a to m; the 30 n's
        // then fill only up to 24 characters, 13 + 11.
        enter(R.string.pref_ip_location_name_key, "a/b.c*d!e%f&g<h>i,j'k\"l\\m" + "n".repeat(30));
        assertEquals("abcdefghijklm" + "n".repeat(11), mgr().getLocationName());
    }

    @Test
    public void rtpPortDialogRules() {
        mgr().setConnectionMode("1");
        mgr().setDualstreamUsed(true);
        openSettings("1");
        mDriver.clickPreference(s(R.string.pref_advanced_menu_key));
        mDriver.runUntil(PreferenceAdvancedMenu.class, 5000);
        String mismatch = s(R.string.err_port_mismatch);
        String different = s(R.string.err_port_different_numbers);
        // Each case is one dialog's OK: err_port_mismatch for odd, empty or out-of-range ports
        // (audio below 50000, video below 50002, sub video below 50004, above 65534) and
        // err_port_different_numbers for clashes.
        assertEquals("odd", mismatch, rtpPorts("50001", "50002", "50004"));
        assertEquals("audio below 50000", mismatch, rtpPorts("49998", "50002", "50004"));
        assertEquals("video below 50002", mismatch, rtpPorts("50010", "50000", "50004"));
        assertEquals("sub video below 50004", mismatch, rtpPorts("50010", "50012", "50002"));
        assertEquals("above 65534", mismatch, rtpPorts("65536", "50002", "50004"));
        assertEquals("empty", mismatch, rtpPorts("", "50002", "50004"));
        assertEquals("same ports", different, rtpPorts("50010", "50010", "50004"));
        // BFCP 50021 is stored first, so the next set clashes: video RTP 50020 has its RTCP on
        // 50021.
        assertNull(bfcpPort("50021"));
        assertEquals("RTCP on the BFCP port", different, rtpPorts("50010", "50020", "50030"));
        // None of the refused sets changed the stored audio port.
        assertEquals("50000", mgr().getRTPPort(false).audioRTPPort);
        assertEquals("BFCP 0", mismatch, bfcpPort("0"));
        // 50003 clashes with an RTCP port in use, so it is refused as a duplicate.
        assertEquals("BFCP on an RTCP port", different, bfcpPort("50003"));
        // A leading zero is accepted and dropped: 05900 is stored as 5900.
        assertNull(bfcpPort("05900"));
        assertEquals("5900", mgr().getBfcpPortNumber(false));
    }

    @Test
    public void staticNatDialogRules() {
        openSettings("2");
        mDriver.clickPreference(s(R.string.pref_advanced_menu_key));
        mDriver.runUntil(PreferenceAdvancedMenuIPMode.class, 5000);
        mDriver.clickPreference(s(R.string.ipmode_static_nat_settings));
        mDriver.runUntil(PreferenceStaticNAT.class, 5000);
        String badIp = s(R.string.err_ipaddress_mismatch);
        for (String ip : new String[] {"0.1.2.3", "224.1.1.1", "1.2.3", "1.02.3.4", "1.2.3.256", "1.2.3.4:80", "a.b.c.d"}) {
            assertEquals(ip, badIp, port(R.string.pref_ip_wan_ip_address_key, R.id.ip_address_id, ip));
        }
        assertNull(port(R.string.pref_ip_wan_ip_address_key, R.id.ip_address_id, "223.0.0.1"));

        String mismatch = s(R.string.err_port_mismatch);
        // Ports of 0 or 65536 and a non-digit entry are all refused as mismatches.
        for (String number : new String[] {"0", "65536", "x"}) {
            assertEquals(number, mismatch, port(R.string.pref_ip_wan_bfcp_port_number_key, R.id.portnum_id, number));
        }
        assertNull(port(R.string.pref_ip_wan_rtp_for_audio_key, R.id.portnum_id, "40000"));
        // SIP port 40000 clashes with the audio RTP port just stored.
        assertEquals(s(R.string.err_port_different_numbers),
                port(R.string.pref_ip_wan_sip_port_number_key, R.id.portnum_id, "40000"));
        // The same field takes 040000, and an empty entry is accepted and clears the port to an
        // empty string.
        assertNull(port(R.string.pref_ip_wan_rtp_for_audio_key, R.id.portnum_id, "040000"));
        assertNull(port(R.string.pref_ip_wan_rtp_for_audio_key, R.id.portnum_id, ""));
        assertEquals("", mgr().getStaticNATInfo().outsideRTPPort.audioRTPPort);
    }

    @Test
    public void dualStreamNeedsEveryStaticNatPort() {
        openSettings("2");
        mDriver.clickPreference(s(R.string.pref_advanced_menu_key));
        mDriver.runUntil(PreferenceAdvancedMenuIPMode.class, 5000);
        // Static NAT is turned on with no WAN ports entered at all.
        tap(R.string.pref_ip_static_nat_settings_key);
        mDriver.back();
        mDriver.runUntil(PreferenceMain.class, 5000);
        mDriver.clickPreference(s(R.string.pref_ip_dualstream_used_key));
        mDriver.runUntil(PreferenceDualstreamMenu.class, 5000);
        tap(R.string.pref_ip_dualstream_used_key);
        // Turning dual stream on then shows msg_dualstream_on_instaticnat and leaves both the
        // stored value and the checkbox off.
        assertTrue(dialogTexts().contains(s(R.string.msg_dualstream_on_instaticnat)));
        assertFalse(mgr().isEnabledDualstreamUsed());
        assertFalse(((CheckBoxPreference) pref(R.string.pref_ip_dualstream_used_key)).isChecked());
    }

    // ---- helpers

    /** A later run (agreement stored) in the given connection mode, then the dial screen's menu: Settings. */
    private PreferenceMain openSettings(String connectionMode) {
        start(connectionMode);
        return settings();
    }

    private void start(String connectionMode) {
        mDriver.laterRun(connectionMode);
    }

    private PreferenceMain settings() {
        mDriver.menu(MENU_SETTINGS);
        return mDriver.runUntil(PreferenceMain.class, 5000);
    }

    /** The app pointed at the config-server stand-in, by its own setting. */
    private void configServer() throws Exception {
        // mDriver.device() comes first; the server is started before its url is written to the
        // app's test properties as ConfigServerUrl.
        mDriver.device();
        mServer = new ConfigServerStub();
        mServer.start();
        mDriver.testProperties("ConfigServerUrl=" + mServer.url());
    }

    /** The stored state a provider registration leaves. */
    private void registered(String activationKey, String serverInfo) {
        // The registration key and the config info's activation key and server info are all
        // stored; the object from getConfigInfo is changed and written back with setConfigInfo.
        mgr().setRegistrationKey("0123456789abcdef");
        ConfigInfo info = HdvcmPreferenceManager.getConfigInfo();
        info.activationKeyNo = activationKey;
        info.serverInfo = serverInfo;
        HdvcmPreferenceManager.setConfigInfo(info);
    }

    /** Taps an entry that opens a registration screen: the login screen it leads to, and its service. */
    private int serviceOf(int keyId) {
        // Returns the TSUNAGARUNET_SERVICE extra of the login screen, 0 when absent, and goes back
        // to PreferenceMain so the next tap starts from settings.
        mDriver.clickPreference(s(keyId));
        LoginActivity login = mDriver.runUntil(LoginActivity.class, 5000);
        int service = login.getIntent().getIntExtra("TSUNAGARUNET_SERVICE", 0);
        login.finish(); // what the registration screens do is the registration issue's
        mDriver.runUntil(PreferenceMain.class, 5000);
        return service;
    }

    private PreferenceMain runUntilRecreated(PreferenceMain old) {
        // Polls in 100 ms driver steps until the top screen is no longer the old instance, giving
        // up after 10 s of real clock time; the final runUntil then fetches the new
        // PreferenceMain.
        long end = System.currentTimeMillis() + 10000;
        while (mDriver.top() == old && System.currentTimeMillis() < end) {
            mDriver.runFor(100);
        }
        return mDriver.runUntil(PreferenceMain.class, 100);
    }

    private HdvcmPreferenceManager mgr() {
        // The manager is fetched through getInstance on each call rather than held in a field.
        return HdvcmPreferenceManager.getInstance(mApp);
    }

    private String s(int id) {
        return mApp.getString(id);
    }

    @SuppressWarnings("deprecation")
    private Preference pref(int keyId) {
        // Looks the key up on whatever screen is on top, which must be a PreferenceActivity; it
        // gives null when that screen lacks the entry, which the mode test checks.
        return ((PreferenceActivity) mDriver.top()).findPreference(s(keyId));
    }

    private void tap(int keyId) {
        mDriver.clickPreference(s(keyId));
    }

    /** Picks the entry with the given value in a list setting. */
    private void choose(int keyId, String value) {
        // The index is looked up before the click, from the entry's own values; a value not listed
        // gives -1.
        int index = ((ListPreference) pref(keyId)).findIndexOfValue(value);
        mDriver.clickPreference(s(keyId));
        mDriver.choose(index);
    }

    /** Types into a text setting's dialog, key by key, and presses OK. */
    private void enter(int keyId, String text) {
        mDriver.clickPreference(s(keyId));
        EditText field = mDriver.dialog().findViewById(android.R.id.edit);
        // The field is cleared, then filled one character at a time, so input filters act on each
        // key as in real typing.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
    }

    private List<String> dialogTexts() {
        return AppDriver.texts(mDriver.dialog().getWindow().getDecorView());
    }

    /** The error message the OK of a dialog brought up, or null. */
    private String okAndError() {
        // OK on the open dialog; if no dialog remains the entry was accepted. Otherwise the error
        // dialog's message is read and that dialog dismissed with OK too, so the next helper call
        // starts with no dialog open.
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        if (mDriver.dialog() == null) {
            return null;
        }
        String message = String.valueOf(((android.widget.TextView) mDriver.dialog().findViewById(android.R.id.message)).getText());
        mDriver.answer(AlertDialog.BUTTON_POSITIVE);
        return message;
    }

    /** The RTP/RTCP dialog of the advanced screen, set to manual ports. */
    private String rtpPorts(String audio, String video, String subVideo) {
        // The dialog is opened through the entry found by the msg_rtp_for_audio text; switching
        // switch_rtp_rtcp off selects manual ports before the three fields are filled.
        mDriver.clickPreference(s(R.string.msg_rtp_for_audio));
        ((Switch) mDriver.dialog().findViewById(R.id.switch_rtp_rtcp)).setChecked(false);
        ((EditText) mDriver.dialog().findViewById(R.id.rtp_audio_id)).setText(audio);
        ((EditText) mDriver.dialog().findViewById(R.id.rtp_video_id)).setText(video);
        ((EditText) mDriver.dialog().findViewById(R.id.rtp_sub_video_id)).setText(subVideo);
        return okAndError();
    }

    /** The BFCP port dialog of the advanced screen, set to a manual port. */
    private String bfcpPort(String number) {
        // Switching switch_bfcpport_flag off selects a manual port before the number is filled in.
        mDriver.clickPreference(s(R.string.msg_bfcp_port_number));
        ((Switch) mDriver.dialog().findViewById(R.id.switch_bfcpport_flag)).setChecked(false);
        ((EditText) mDriver.dialog().findViewById(R.id.bfcp_portnum_id)).setText(number);
        return okAndError();
    }

    /** One dialog of the static NAT screen. */
    private String port(int keyId, int fieldId, String text) {
        // Fills the dialog's one field, then presses OK: null when accepted, otherwise the error
        // text.
        mDriver.clickPreference(s(keyId));
        ((EditText) mDriver.dialog().findViewById(fieldId)).setText(text);
        return okAndError();
    }
}
