package com.zennolor.psn.android.hdvcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The host's part under Robolectric, as a device and Android would do it: a Wi-Fi MAC, two cameras, the
 * user's answer to the permission request, the config-server setting, and an activity stack that follows
 * what the app starts (each startActivity becomes the running screen, finish() returns to the one below with
 * its result, startForegroundService creates and starts the service), while the main looper runs the app's
 * posted and delayed work and its own threads run for real.
 */
public final class AppDriver {

    /** A globally administered address (the 0x02 bit of the first octet is clear). */
    public static final String MAC_ADDRESS = "00:1b:63:84:45:e6";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LinkedList<ActivityController<? extends Activity>> mStack = new LinkedList<>();
    private final List<Intent> mStartIntents = new ArrayList<>();
    private ServiceController<? extends Service> mService;
    private Activity mPrinted;
    private Dialog mPrintedDialog;
    private HdvcmService.SystemState mPrintedState;
    private ShadowActivity.PermissionsRequest mAnsweredRequest;

    /** The user's answer to the app's permission request. */
    public boolean grantPermissions = true;
    /** Print each screen reached. */
    public boolean print = true;

    /** The device: Wi-Fi with a MAC (or none), front and back cameras (Robolectric's offer 640x480), a media player. */
    public AppDriver device(String macAddress) {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Application.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(macAddress);
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // the device plays every tone and ringtone it is given (one second long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return this;
    }

    public AppDriver device() {
        return device(MAC_ADDRESS);
    }

    /** Writes the test-mode property file at the external-storage root, as a tester would. */
    public AppDriver testProperties(String... lines) {
        File file = new File(HdvcmTestPropFile.getSdCardPath(), HdvcmTestPropFile.PROPERTY_FILE);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /** Taps the launcher icon: the MAIN/LAUNCHER activity of the manifest. */
    public Activity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        startActivity(intent);
        return settle();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.getLast().get();
    }

    public Service service() {
        return mService == null ? null : mService.get();
    }

    /** Runs the app until the given screen is on top, or fails after the timeout. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> screen, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            if (top() != null && top().getClass() == screen) {
                return (T) top();
            }
        }
        throw new AssertionError("did not reach " + screen.getSimpleName() + ", on " + describe(top()));
    }

    /** Runs the app for the given time (real and looper time alike). */
    public Activity runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step(20);
        }
        return top();
    }

    /** Runs the app until nothing new is started for a while. */
    public Activity settle() {
        return runFor(300);
    }

    /** A view's click, then the app runs on. */
    public Activity click(int viewId) {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + viewId + " on " + describe(top()));
        }
        view.performClick();
        return settle();
    }

    /** The dialog most recently shown, if it is still showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the showing dialog. */
    public Activity dialogButton(int which) {
        Dialog dialog = dialog();
        if (!(dialog instanceof AlertDialog)) {
            throw new AssertionError("no alert dialog on " + describe(top()));
        }
        ((AlertDialog) dialog).getButton(which).performClick();
        return settle();
    }

    /** Presses the system Back key on the top screen. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Ends every screen and the service, as the system does when the process goes. */
    public void close() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> controller = mStack.removeLast();
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        if (mService != null) {
            mService.destroy();
            mService = null;
        }
        step(0);
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            changed |= followServices();
            changed |= answerPermissionRequest();
            changed |= removeFinished();
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null) {
                startActivity(next);
                changed = true;
            }
        }
        printScreen();
    }

    private boolean followServices() {
        boolean changed = false;
        Intent stopped;
        while ((stopped = shadowOf(mApp).getNextStoppedService()) != null) {
            if (mService != null && stopped.getComponent() != null
                    && stopped.getComponent().getClassName().equals(mService.get().getClass().getName())) {
                mService.destroy();
                mService = null;
                changed = true;
            }
        }
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(serviceClass(started.getComponent()), started).create();
            }
            mService.withIntent(started).startCommand(0, 1);
            changed = true;
        }
        if (mService != null && shadowOf(mService.get()).isStoppedBySelf()) {
            mService.destroy();
            mService = null;
            changed = true;
        }
        return changed;
    }

    private boolean answerPermissionRequest() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == mAnsweredRequest) {
            return false;
        }
        mAnsweredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermissions) {
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        }
        ActivityController<? extends Activity> controller = mStack.getLast();
        controller.pause();
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        return true;
    }

    private boolean removeFinished() {
        boolean changed = false;
        Iterator<ActivityController<? extends Activity>> it = mStack.iterator();
        int index = 0;
        while (it.hasNext()) {
            ActivityController<? extends Activity> controller = it.next();
            Activity activity = controller.get();
            boolean wasTop = index == mStack.size() - 1;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Intent startIntent = mStartIntents.get(index);
                it.remove();
                mStartIntents.remove(index);
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                if (wasTop && !mStack.isEmpty()) {
                    ActivityController<? extends Activity> below = mStack.getLast();
                    try {
                        shadowOf(below.get()).receiveResult(startIntent,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started with plain startActivity
                    }
                    below.restart().start().resume().visible();
                }
                changed = true;
                continue;
            }
            index++;
        }
        return changed;
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // an implicit intent (a help address in a browser): nothing of the app's to run
            return;
        }
        Class<? extends Activity> screen = activityClass(component);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass() == screen) {
                    while (mStack.size() > i + 1) {
                        mStack.removeLast().pause().stop().destroy();
                        mStartIntents.remove(mStartIntents.size() - 1);
                    }
                    mStack.getLast().newIntent(intent).restart().start().resume().visible();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.getLast();
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        mStack.add(controller);
        mStartIntents.add(intent);
        controller.setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the service reports the given state, or fails after the timeout. */
    public void runUntilState(HdvcmService.SystemState state, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            if (HdvcmService.isReady() && HdvcmService.instance().getStateReady() == state) {
                return;
            }
        }
        throw new AssertionError("service did not reach " + state + ", on " + describe(top()));
    }

    private void printScreen() {
        Activity top = top();
        Dialog dialog = dialog();
        HdvcmService.SystemState state = HdvcmService.isReady() ? HdvcmService.instance().getStateReady() : null;
        if (print && state != mPrintedState) {
            System.out.println("[service] " + state);
            mPrintedState = state;
        }
        if (!print || (top == mPrinted && dialog == mPrintedDialog)) {
            return;
        }
        mPrinted = top;
        mPrintedDialog = dialog;
        System.out.println("[screen] " + describe(top));
        if (dialog != null) {
            System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The screen's name and the texts it shows. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "(no screen)";
        }
        return activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
