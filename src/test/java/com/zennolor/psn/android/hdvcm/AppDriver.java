package com.zennolor.psn.android.hdvcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.CommonAndKeyManagder;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmSAesManager;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;
import com.zennolor.psn.android.hdvcm.mediacont.video.capture.AndroidCameraConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
    /**
     * The last element is the top screen. mStartIntents holds each screen's start intent at the
     * same index, and both lists must change together.
     */
    private final LinkedList<ActivityController<? extends Activity>> mStack = new LinkedList<>();
    private final List<Intent> mStartIntents = new ArrayList<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();
    private ServiceController<? extends Service> mService;
    private Activity mPrinted;
    private Dialog mPrintedDialog;
    private HdvcmService.SystemState mPrintedState;
    /**
     * The shadow keeps returning the last request. Comparing by identity answers each request
     * once.
     */
    private ShadowActivity.PermissionsRequest mAnsweredRequest;
    /** Results of finished screens, for the screen that was below them, delivered when it is on top again. */
    private final Map<Activity, List<Runnable>> mResults = new HashMap<>();

    /** The user's answer to the app's permission request. */
    public boolean grantPermissions = true;
    /** Print each screen reached. */
    public boolean print = true;

    /**
     * Each driver is a new process: the singletons the app builds once per process (and that keep
     * the Context, preferences and camera table they were built with) go, as an earlier test in
     * this JVM left them.
     */
    public AppDriver() {
        // Reflection by field name: renaming any of these fields in the app makes the constructor
        // throw.
        ReflectionHelpers.setStaticField(HdvcmPreferenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonAndKeyManagder.class, "instance", null);
        ReflectionHelpers.setStaticField(HdvcmSAesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AndroidCameraConfiguration.class, "mCameraTable", null);
    }

    /** The device: Wi-Fi with a MAC (or none), front and back cameras (Robolectric's offer 640x480). */
    public AppDriver device(String macAddress) {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Application.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(macAddress);
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // Cleared first so repeated calls do not add cameras. Id 0 is the back camera and id 1 the
        // front.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // every sound the app plays (ringtone, tones) is a short clip the device can play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return this;
    }

    public AppDriver device() {
        return device(MAC_ADDRESS);
    }

    /** Writes the test-mode property file at the external-storage root, as a tester would. */
    public AppDriver testProperties(String... lines) {
        // Overwrites any earlier file, one property per line.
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
        // Null if the manifest has no launcher activity.
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        startActivity(intent);
        return settle();
    }

    /**
     * A later run: this version's agreement was accepted before, the connection mode ("1" NAT, "2" IP)
     * stored unless null; the device, the launcher icon, and the app up to the dial screen.
     */
    public DialerActivity laterRun(String connectionMode) {
        HdvcmPreferenceManager prefs = HdvcmPreferenceManager.getInstance(mApp);
        // An accepted version equal to this build skips the agreement screen.
        prefs.setConfirmedEULAVersion(BuildConfig.VERSION_NAME);
        if (connectionMode != null) {
            prefs.setConnectionMode(connectionMode);
        }
        device().launch();
        return runUntil(DialerActivity.class, 20000);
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
        // The timeout is wall-clock time. Each step advances the looper 20 ms and also sleeps 20
        // ms.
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
        // 300 ms is about 15 steps.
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

    /** Picks an item of the top screen's options menu, as the menu the screen builds offers it. */
    public Activity menu(int itemId) {
        Activity top = top();
        // A fresh menu built the way the screen builds it. A hidden or disabled item fails, as a
        // user could not pick it.
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        top.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new AssertionError("no menu item " + itemId + " on " + describe(top));
        }
        top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return settle();
    }

    /** Taps the row of the top settings screen whose key or title is the given text. */
    @SuppressWarnings("deprecation")
    public Activity clickPreference(CharSequence keyOrTitle) {
        ListView list = ((PreferenceActivity) top()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && (keyOrTitle.toString().equals(((Preference) item).getKey())
                    || keyOrTitle.toString().equals(String.valueOf(((Preference) item).getTitle())))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return settle();
            }
        }
        throw new AssertionError("no preference " + keyOrTitle + " on " + describe(top()));
    }

    /** The dialog most recently shown, if it is still showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts. An older dialog still showing beneath it is not returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps, or long-presses, a row of a list on the top screen, then the app runs on. */
    public Activity tapRow(int listId, int position, boolean longPress) {
        ListView list = top().findViewById(listId);
        // Children are indexed from the first visible position, so a row scrolled off screen is
        // null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long id = list.getItemIdAtPosition(position);
        if (longPress) {
            // The list must have a long-click listener, or this throws.
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        } else {
            list.performItemClick(row, position, id);
        }
        return settle();
    }

    /** Picks an item of the showing list dialog, then the app runs on. */
    public Activity choose(int item) {
        shadowOf((AlertDialog) dialog()).clickOnItem(item);
        return settle();
    }

    /** Presses a button of the showing alert dialog (DialogInterface.BUTTON_POSITIVE, ...), then the app runs on. */
    public Activity answer(int whichButton) {
        ((AlertDialog) dialog()).getButton(whichButton).performClick();
        return settle();
    }

    /** The intents the app handed to other apps (a help address for the browser), oldest first. */
    public List<Intent> outsideIntents() {
        return mOutsideIntents;
    }

    /** Runs the app until a dialog showing the given text is up, or fails after the timeout. */
    public Dialog runUntilDialog(String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            if (dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text)) {
                return dialog();
            }
        }
        throw new AssertionError("no dialog " + text + ", on " + describe(top()));
    }

    /**
     * Runs the app until the top screen's captcha WebView has loaded an image other than {@code before},
     * and the page-load callbacks have run; returns the image's address, or fails after the timeout.
     */
    public String runUntilCaptcha(String before, long timeoutMillis) {
        WebView web = top().findViewById(R.id.captchaWebView);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            String url = shadowOf(web).getLastLoadedUrl();
            // Only a new image address ending in ".jpg" counts.
            if (url != null && !url.equals(before) && url.endsWith(".jpg")) {
                return url;
            }
        }
        throw new AssertionError("no new captcha image, on " + describe(top()));
    }

    /** Runs the app until the top screen shows the given text, or fails after the timeout. */
    public Activity runUntilText(String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            if (top() != null && texts(top().getWindow().getDecorView()).contains(text)) {
                return top();
            }
        }
        throw new AssertionError("no " + text + " on " + describe(top()));
    }

    /** Presses the system Back key on the top screen. */
    public Activity back() {
        // Calls onBackPressed directly, not through a key event.
        top().onBackPressed();
        return settle();
    }

    /** Taps the visible view of the top screen that shows the given text (a button without an id). */
    public Activity clickText(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + describe(top()));
        }
        view.performClick();
        return settle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped. The first match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ends every screen and the service, as the system does when the process goes. */
    public void close() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> controller = mStack.removeLast();
            try {
                // A screen the app already destroyed throws here.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        if (mService != null) {
            mService.destroy();
            mService = null;
        }
        // the app's last posted work runs; nothing it starts now is followed
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step(long millis) {
        // The looper clock advances, then real time passes as well, so the app's own threads
        // progress too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Each pass may post work, start screens or finish them. The loop repeats until a pass
        // changes nothing.
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            changed |= followServices();
            changed |= answerPermissionRequest();
            // screens started before their starters finished go on top first, as Android orders them
            Intent next;
            while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
                startActivity(next);
                changed = true;
                continue;
            }
            // Runs after the starts, so a screen that finished after starting another is removed
            // beneath it.
            changed |= removeFinished();
        }
        printScreen();
    }

    private boolean followServices() {
        boolean changed = false;
        Intent stopped;
        // Stops are handled before starts. Only the followed service's class is matched.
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
            // Only one service is followed. Later starts go to it with the new intent.
            if (mService == null) {
                mService = Robolectric.buildService(AppDriver.<Service>componentClass(started.getComponent()), started).create();
            }
            mService.withIntent(started).startCommand(0, 1);
            changed = true;
        }
        // stopSelf ends the service just as stopService does.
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
            // Granted on the application, so the app's later permission checks see the grant.
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        }
        ActivityController<? extends Activity> controller = mStack.getLast();
        // Paused and resumed around the result, as when the system permission dialog closes.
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
            // Computed before removal. index counts only the kept screens, so it stays aligned
            // with mStartIntents.
            boolean wasTop = index == mStack.size() - 1;
            if (activity.isFinishing() || activity.isDestroyed()) {
                // The finished screen's own start intent, which receiveResult matches by.
                Intent startIntent = mStartIntents.get(index);
                if (index > 0) {
                    // the result waits until the screen below is on top again
                    mResults.computeIfAbsent(mStack.get(index - 1).get(), a -> new ArrayList<>()).add(() ->
                            shadowOf(mStack.getLast().get()).receiveResult(startIntent,
                                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
                }
                it.remove();
                mStartIntents.remove(index);
                // finish() alone leaves the screen created, so it is torn down here.
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                if (wasTop && !mStack.isEmpty()) {
                    ActivityController<? extends Activity> below = mStack.getLast();
                    for (Runnable result : mResults.getOrDefault(below.get(), new ArrayList<>())) {
                        try {
                            result.run();
                        } catch (RuntimeException notStartedForResult) {
                            // started with plain startActivity
                        }
                    }
                    mResults.remove(below.get());
                    // The returning screen goes through restart, start, resume and visible, as
                    // Android brings it back.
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
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                mOutsideIntents.add(intent);
            }
            return;
        }
        Class<? extends Activity> screen = componentClass(component);
        // The lowest running instance of the class is kept, and every screen above it is
        // destroyed. If there is none, a new instance is started.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask(component)) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass() == screen) {
                    while (mStack.size() > i + 1) {
                        mStack.removeLast().pause().stop().destroy();
                        mStartIntents.remove(mStartIntents.size() - 1);
                    }
                    // The reused screen gets onNewIntent. Its recorded start intent stays the
                    // original one.
                    mStack.getLast().newIntent(intent).restart().start().resume().visible();
                    return;
                }
            }
        }
        // The lifecycle order is onPause of the screen below, then create to resume of the new
        // screen, then onStop of the one below. A screen below that is finishing is skipped, as
        // removeFinished destroys it.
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

    /** A singleTask screen already running takes the intent, and the screens above it go. */
    private boolean singleTask(ComponentName component) {
        try {
            return mApp.getPackageManager().getActivityInfo(component, 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's class a started intent names. */
    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> componentClass(ComponentName component) {
        try {
            return (Class<? extends T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the service reports the given state, or fails after the timeout. */
    public void runUntilState(HdvcmService.SystemState state, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            // Read from the service's static instance, not from mService.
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
        // The service state prints whenever it changes. A screen prints only when the top screen
        // or the dialog changes.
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
