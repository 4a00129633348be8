package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.zennolor.psn.android.hdvcm.tsunagarunet.LoginActivity;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: from the launcher icon to the dial screen, as the README's start command runs it; later
 * runs, the refusals, exit, and the receivers and notification of the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver mDriver = new AppDriver();
    private final ConfigServerStub mServer = new ConfigServerStub();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before url() is read, so the app is pointed at this running server.
        mServer.start();
        mDriver.testProperties("ConfigServerUrl=" + mServer.url());
    }

    @After
    public void tearDown() {
        mDriver.close();
        mServer.stop();
    }

    /** The README's start command: a first run, from the launcher icon to the ready dial screen. */
    @Test
    public void firstRun() {
        chooseService(R.id.InitServiceCheck_RadioUnRegist);
        assertEquals(mApp.getString(R.string.app_name), mDriver.runUntil(DialerActivity.class, 20000).getTitle().toString());
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
    }

    /**
     * "Register now" on the service choice opens the provider registration (its login screen); cancelled
     * there, the first run goes on to the dial screen, no thread failing (the service is not up yet).
     */
    @Test
    public void registerNow() {
        List<Throwable> uncaught = new ArrayList<>();
        // Keeps the runner's handler to put back in the finally below; until then any thread's
        // uncaught failure is collected instead of ending the run.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            chooseService(R.id.InitServiceCheck_RadioRegist);
            LoginActivity login = mDriver.runUntil(LoginActivity.class, 5000);
            // Robolectric's WebView loads nothing, so this fires the page-loaded callbacks the
            // login screen waits on before showing its warning.
            shadowOf((WebView) login.findViewById(R.id.captchaWebView)).performSuccessfulPageLoadClientCallbacks();
            mDriver.runUntilDialog(mApp.getString(R.string.warning_stg_server_access), 10000);
            mDriver.answer(AlertDialog.BUTTON_POSITIVE);
            // Cancel does nothing until the first captcha has loaded, as for a user
            mDriver.runUntilCaptcha(null, 10000);
            mDriver.clickText(mApp.getString(R.string.msg_cancel));
            mDriver.runUntil(DialerActivity.class, 20000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Compared with an empty list so that a failure prints the throwables caught.
        assertEquals(List.of(), uncaught);
    }

    /** Once the agreement of this version is stored, the launcher goes straight to the service. */
    @Test
    public void laterRun() {
        startReady();
    }

    /** A permission denied, no MAC, no camera with 640x480: an error dialog, and OK ends the app. */
    @Test
    public void refusals() {
        // Permissions denied: the first refusal, cannot get system info.
        mDriver.grantPermissions = false;
        mDriver.device().launch();
        mDriver.runUntil(HdvcmLauncherActivity.class, 5000);
        refusedWith(R.string.err_cannot_get_system_info);

        mDriver.grantPermissions = true;
        // Permissions are back and device(null) gives a fresh device; this launch ends in not
        // compatible.
        mDriver.device(null).launch();
        refusedWith(R.string.err_not_compatible);

        mDriver.device();
        // Set after device() and before launch(), so the start check sees only 320x240 and no
        // 640x480.
        previewSizes("320x240");
        mDriver.launch();
        mDriver.runUntil(HdvcmLauncherActivity.class, 5000);
        refusedWith(R.string.err_not_compatible);
    }

    /** Exit in the dial screen's menu ends the screens and stops the service. */
    @Test
    public void exitFromMenu() {
        startReady();
        // Item 4 is the Exit of the dial screen's menu.
        mDriver.menu(4);
        assertNull(mDriver.top());
        assertNull(mDriver.service());
        assertFalse(HdvcmService.isReady());
        // Looked up in the broadcasts the application sent, as Robolectric records them.
        assertTrue(broadcast("com.zennolor.psn.android.hdvcm.STATUS_ALL_FINISH"));
    }

    /** The system's TIME_SET re-arms the core's cycle and watchdog timers (new timer threads). */
    @Test
    public void clockChangeRearmsTimers() {
        startReady();
        List<Thread> before = threads("Hdvcm scheduler", "Hdvcm watchdog timer");
        // One scheduler and one watchdog thread, each name found once.
        assertEquals(2, before.size());
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Run time for the TIME_SET receiver to replace both timers.
        mDriver.runFor(300);
        List<Thread> after = threads("Hdvcm scheduler", "Hdvcm watchdog timer");
        assertEquals(2, after.size());
        // Each live thread must be new; an old timer still found means the receiver did not re-arm
        // it.
        for (Thread thread : after) {
            assertFalse(before.contains(thread));
        }
        assertTrue(HdvcmService.isReady());
    }

    /** An incoming call wakes the screen with a wake lock; the screen going off releases it. */
    @Test
    public void screenOffReleasesWakeLock() {
        startReady();
        // Through hdvcm.stub.remote, "ring:" with an address brings the incoming call waited for
        // below.
        System.setProperty("hdvcm.stub.remote", "ring:127.0.0.1");
        mDriver.runUntil(IncomingCallActivity.class, 5000);
        // The newest wake lock, the one the incoming call screen took.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mDriver.settle();
        assertFalse(lock.isHeld());
    }

    /** Tapping the service's notification returns to the screen the user was on. */
    @Test
    public void notificationTapReturnsToScreen() throws Exception {
        startReady();
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE);
        // get(0) takes the service's notification to be the first one posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        notification.contentIntent.send();
        mDriver.settle();
        assertEquals(DialerActivity.class, mDriver.top().getClass());
        assertTrue(HdvcmService.isReady());
    }

    /** The engine's critical error (33300): its dialog over the running app, and OK ends the app. */
    @Test
    public void criticalNativeErrorEndsTheApp() {
        startReady();
        // Through the same property, the engine reports status 33300.
        System.setProperty("hdvcm.stub.remote", "status:33300");
        mDriver.runUntil(HdvcmDialogActivity.class, 5000);
        refusedWith(R.string.err_internal_error);
        assertFalse(HdvcmService.isReady());
    }

    /** A first run through the language and the agreement, to the service choice made. */
    private void chooseService(int choiceId) {
        mDriver.device().launch();
        mDriver.runUntil(InitSettingLanguageSelectActivity.class, 10000);
        mDriver.click(R.id.RightButton);
        mDriver.runUntil(InitSettingAgrryActivity.class, 5000);
        mDriver.click(R.id.RightButton);
        InitSettingServiceCheckActivity choice = mDriver.runUntil(InitSettingServiceCheckActivity.class, 5000);
        ((RadioButton) choice.findViewById(choiceId)).setChecked(true);
        mDriver.click(R.id.RightButton);
    }

    /** A later run to the ready dial screen. */
    private void startReady() {
        mDriver.laterRun(null);
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
    }

    /** The error dialog shows the message; its OK ends the app. */
    private void refusedWith(int message) {
        Dialog dialog = null;
        // Polls up to 50 times 20 ms, about one second of run time, for the dialog to appear.
        for (int i = 0; i < 50 && dialog == null; i++) {
            dialog = mDriver.dialog();
            mDriver.runFor(20);
        }
        assertNotNull(dialog);
        assertEquals(mApp.getString(message), shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mDriver.settle();
        // With no screen and no service left, the app has ended.
        assertNull(mDriver.top());
        assertNull(mDriver.service());
    }

    /** The device's cameras offer only these preview sizes. */
    private static void previewSizes(String sizes) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera camera = Camera.open(id);
            camera.getParameters().set("preview-size-values", sizes);
            // Released again so the app can open the camera itself.
            camera.release();
        }
    }

    /**
     * Live threads with any of the names; a name shared by several threads adds each of them.
     */
    private static List<Thread> threads(String... names) {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (String name : names) {
                if (thread.getName().equals(name) && thread.isAlive()) {
                    threads.add(thread);
                }
            }
        }
        return threads;
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
