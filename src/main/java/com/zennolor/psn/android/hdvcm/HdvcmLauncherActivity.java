/*
 * Gates app start-up. onResume asks the permissions dispatcher to confirm camera, audio, storage
 * and phone-state access, and the dispatcher calls back into showInitialAgreementActivity or
 * onPermissionDenied. When the installed version name differs from the EULA version stored in
 * HdvcmPreferenceManager, the CPU ABI and cameras are checked and the user is sent to language
 * selection. Otherwise HdvcmService is started if needed, and a background thread polls until it
 * is ready, then posts onServiceReady to the main thread to open HdvcmActivity. Each failure path
 * shows the one OK dialog, whose dismissal finishes the activity.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmBuild;
import com.zennolor.psn.android.hdvcm.mediacont.video.capture.AndroidCameraConfiguration;
import com.zennolor.psn.android.hdvcm.mediacont.video.capture.AndroidCameraConfiguration.AndroidCamera;

import java.util.List;

/**
 * This activity is for checking the CPU / Application Version and starting the Application.
 */
public class HdvcmLauncherActivity extends AppCompatActivity implements
        ApplicationErrorCode {

    /**
     * Managed dialog id that onCreateDialog maps to setDialogOk; callers remove it before each
     * show so the dialog is rebuilt with the new message.
     */
    private static final int DIALOG_ID_OK = 1;

    /**
     * Bundle key for the string resource id that the OK dialog displays.
     */
    private static final String ITEM_RESOURCEID = "resourceid";
    private static final String ITEM_RETRYFLAG = "retryflag";

    /**
     * Values stored in mCameraErrorCheck by cameraInfoCheck to choose the error message: 1 when
     * camera or resolution data could not be read, 2 when the cameras do not meet the VGA rule.
     */
    private static final int DONT_GET_CAMERA_INFO = 1;
    private static final int DONT_SUPPORT_CAMERA = 2;

    static final String EULA_VERSION = null;

    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * ServiceWaitThread run on the main thread.
     */
    private Handler mHandler = new Handler();
    private ServiceWaitThread mThread;
    /**
     * Reason for the last cameraInfoCheck failure; it is read only right after that method returns
     * false.
     */
    private int mCameraErrorCheck = 0;

    private static final int QVGA_WIDTH = 320;
    private static final int QVGA_HEIGHT = 240;
    /**
     * 640x480 is the only size cameraInfoCheck looks for.
     */
    private static final int VGA_HEIGHT = 480;
    private static final int VGA_WIDTH = 640;

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        Log.d("HdvcmLauncherActivity onCreate() " + Build.CPU_ABI);

        Log.i("HdvcmGUI : HdvcmLauncherActivity onCreate()");
        setContentView(R.layout.launcher);

        // Let the window draw the system bar backgrounds and change the navigation bar color to black
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setNavigationBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
        // which is why the flag is added first.
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * Makes onResume request permissions only once per activity instance. The system permission
     * prompt pauses and resumes this activity, so without the flag every return from the prompt
     * would request again.
     */
    private boolean mPermissionAlreadyRequest = false;
    /**
     * Set by onPermissionDenied and cleared by showInitialAgreementActivity; while it is true,
     * each resume shows the permission error dialog.
     */
    private boolean mPermissionDenied = false;

    @Override
    protected void onResume() {
        super.onResume();
        //permission check
        if (!mPermissionAlreadyRequest) {
            Log.i("HdvcmGUI : HdvcmLauncherActivity onResume() mPermissionAlreadyRequest");
            mPermissionAlreadyRequest = true;
            HdvcmLauncherActivityPermissionsDispatcher.showInitialAgreementActivityWithPermissionCheck(this);
        } else if (mPermissionDenied) {
            Log.i("HdvcmGUI : HdvcmLauncherActivity onResume() mPermissionDenied");
            // Same message code as the unreadable-camera case in showInitialAgreementActivity.
            int resourceId = ResourceId.fromCode(36961);
            // showDialog reuses a dialog it has already created for this id, so removing it first
            // makes onCreateDialog build it again from the new bundle.
            removeDialog(DIALOG_ID_OK);

            Bundle bundle = new Bundle();
            bundle.putInt(ITEM_RESOURCEID, resourceId);
            bundle.putBoolean(ITEM_RETRYFLAG, false);
            showDialog(DIALOG_ID_OK, bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the dispatcher, which ignores request codes it did not issue.
        HdvcmLauncherActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached only with all four permissions granted, either at once or after the system prompt.
     */
    public void showInitialAgreementActivity() {
        mPermissionDenied = false;
        Log.i("HdvcmGUI : HdvcmLauncherActivity onResume() showInitialAgreementActivity");

        //EULA Activity
        String appVer = "";
        PackageManager pkgMan = getPackageManager();
        try {
            PackageInfo pkgInfo = pkgMan.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appVer = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
        final String confirmedVer = mHdvcmPreferenceMng.getConfirmedEULAVersion();
        // Only an exact match of the installed version name with the confirmed one skips the
        // agreement flow; any other value goes through the CPU and camera checks first.
        if (!appVer.equals(confirmedVer)) {

            //Check CPU ABI
            if (HdvcmBuild.isSupported() == false) {
                Log.i("HdvcmGUI : HdvcmLauncherActivity onResume() not-support-cpu");
                int resourceId = ResourceId.fromCode(36960);
                removeDialog(DIALOG_ID_OK);

                Bundle bundle = new Bundle();
                bundle.putInt(ITEM_RESOURCEID, resourceId);
                bundle.putBoolean(ITEM_RETRYFLAG, false);

                showDialog(DIALOG_ID_OK, bundle);

                return;
            }

            //Check Camera VGA support
            if (cameraInfoCheck() == false) {
                Log.i("HdvcmGUI : HdvcmLauncherActivity onResume() not-support-camera");
                int resourceId;
                if (mCameraErrorCheck == DONT_GET_CAMERA_INFO) {
                    resourceId = ResourceId.fromCode(36961);
                } else if (mCameraErrorCheck == DONT_SUPPORT_CAMERA) {
                    resourceId = ResourceId.fromCode(36960);
                } else {
                    resourceId = ResourceId.fromCode(33300);
                }
                removeDialog(DIALOG_ID_OK);

                Bundle bundle = new Bundle();
                bundle.putInt(ITEM_RESOURCEID, resourceId);
                bundle.putBoolean(ITEM_RETRYFLAG, false);

                showDialog(DIALOG_ID_OK, bundle);

                return;
            }

            /* Call EULA Activity: the language choice first, then this version's agreement */
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.flag_eula_check_key), false).commit();
            // The EULA-checked preference is reset to false, and commit writes it before the
            // language screen starts. finish() keeps the launcher out of the back stack.
            Intent nextView = new Intent();
            nextView.setClass(HdvcmLauncherActivity.this, InitSettingLanguageSelectActivity.class);
            startActivity(nextView);
            finish();
        } else {
            //Start Application
            if (HdvcmService.isReady()) {
                // service active check.
                Log.d("HdvcmLauncherActivity service active.");
                // The service is already running, so the app goes straight to the main screen.
                onServiceReady();
            } else {
                // start service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("startForegroundService");
                    // From Android O the platform expects a service started this way to call
                    // startForeground promptly.
                    startForegroundService(new Intent(Intent.ACTION_MAIN).setClass(HdvcmLauncherActivity.this, HdvcmService.class));
                } else {
                    Log.d("startService");
                    startService(new Intent(Intent.ACTION_MAIN).setClass(HdvcmLauncherActivity.this, HdvcmService.class));
                }
                //  service build finish wait thread start
                mThread = new ServiceWaitThread();
                // The thread only polls; once HdvcmService.isReady() turns true, onServiceReady
                // runs on the main thread through mHandler.
                mThread.start();
            }
        }
    }

    public void onPermissionDenied() {
        // Only records the denial; the dialog appears on the next onResume.
        mPermissionDenied = true;
    }

    private void onServiceReady() {
        // Forwards the launch intent's data URI to HdvcmActivity. FLAG_ACTIVITY_CLEAR_TOP clears
        // activities above an existing HdvcmActivity in the task.
        Log.d("HdvcmLauncherActivity onServiceReady()");

        // start application
        startActivity(new Intent().setClass(HdvcmLauncherActivity.this, HdvcmActivity.class)
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * check camera info
     *
     * @return true:OK false:NG
     */
    @SuppressWarnings("deprecation")
    private boolean cameraInfoCheck() {
        // Null means the camera list could not be read at all.
        AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();
        if (cameras == null) {
            mCameraErrorCheck = DONT_GET_CAMERA_INFO;
            return false;
        }
        // cntFront and cntBack record whether at least one camera of that facing exists. The VGA
        // flags record whether any camera of that facing lists exactly 640x480. All four stay 0 or
        // 1 however many cameras there are.
        int cntFront = 0; //自端末カメラ
        int cntBack = 0;  //外部カメラ
        int vgaFlagFront = 0; //自端末カメラ VGA解像度対応チェックフラグ
        int vgaFlagBack = 0;  //外部カメラ VGA解像度対応チェックフラグ

        for (AndroidCamera rawInfo : cameras) {
            // Check app supported camera. Currently supports front and/or rear Camera.
            if (rawInfo.frontFacing) {
                List<Camera.Size> sizes = rawInfo.getResolutions();
                // A camera whose resolution list cannot be read fails the whole check at once,
                // before the remaining cameras are examined.
                if (sizes == null) {
                    mCameraErrorCheck = DONT_GET_CAMERA_INFO;
                    return false;
                }
                for (Camera.Size size : sizes) {
                    int w = size.width;
                    int h = size.height;
                    Log.d("BackCamera width = ", w, " , height = ", h);
                    // Exact match only: 1280x720 or 480x640 do not count.
                    if ((w == VGA_WIDTH) && (h == VGA_HEIGHT)) {
                        vgaFlagFront = 1;
                    }
                }
                cntFront = 1;
            } else if (!rawInfo.frontFacing) {
                List<Camera.Size> sizes = rawInfo.getResolutions();
                if (sizes == null) {
                    mCameraErrorCheck = DONT_GET_CAMERA_INFO;
                    return false;
                }
                for (Camera.Size size : sizes) {
                    int w = size.width;
                    int h = size.height;
                    Log.d("BackCamera width = ", w, " , height = ", h);
                    if ((w == VGA_WIDTH) && (h == VGA_HEIGHT)) {
                        vgaFlagBack = 1;
                    }
                }
                cntBack = 1;
            }
        }

        //カメラの組み合わせが前のみカメラで且つVGA解像度サポート時はtrue
        if ((cntFront == 1) && (cntBack == 0) && (vgaFlagFront == 1)) {
            return true;
        }

        //カメラの組み合わせが後のみカメラで且つVGA解像度サポート時はtrue
        if ((cntFront == 0) && (cntBack == 1) && (vgaFlagBack == 1)) {
            return true;
        }

        //カメラの組み合わせが前後両方カメラで且つ両方カメラがVGA解像度サポート時true
        if ((cntFront == 1) && (cntBack == 1) && (vgaFlagFront == 1) && (vgaFlagBack == 1)) {
            return true;
        }

        // Reached when none of the three accepted layouts holds: front only with VGA, back only
        // with VGA, or both facings each with VGA. Example: a front camera with 640x480 and a back
        // camera without it fails all three tests. An empty camera array leaves both counts at 0
        // and fails the same way.
        mCameraErrorCheck = DONT_SUPPORT_CAMERA;
        return false;

    }

    private class ServiceWaitThread extends Thread {

        @Override
        public void run() {
            Log.d("HdvcmLauncherActivity ServiceInitWait....");

            //wait for finish service build
            while(HdvcmService.isReady() == false) {
                try {
                    // Polls every 30 ms; interrupting the thread ends it with a RuntimeException
                    // instead of continuing to wait.
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }

            // call onServiceReady()
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, where startActivity and finish are called.
                    onServiceReady();
                    Log.d("HdvcmLauncherActivity ServiceInit finish");
                }
            });

            mThread = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only DIALOG_ID_OK is built here; other ids go to the default implementation.
        switch (id) {
            case DIALOG_ID_OK:
                return setDialogOk(args);
            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * @param bundle 必須項目:  ITEM_RESOURCEID       : Integer : 文字列リソースID
     */
    private Dialog setDialogOk(final Bundle bundle) {
        // showDialog(id) without a bundle reaches this method with null and gets no dialog.
        if (bundle == null) {
            Log.w("HdvcmLauncherActivity#setDialogOk() bundle is NULL! Check the argument");
            return null;
        }

        int resourceId = bundle.getInt(ITEM_RESOURCEID);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resourceId);

        // Pressing OK and cancelling with back both finish the launcher, so every error dialog
        // ends this start-up attempt.
        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        final AlertDialog alert = builder.create();
        return alert;

    }
}
