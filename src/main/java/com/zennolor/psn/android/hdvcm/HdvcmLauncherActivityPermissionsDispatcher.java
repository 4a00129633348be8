/*
 * Checks four runtime permissions before HdvcmLauncherActivity.showInitialAgreementActivity runs.
 * Any missing ones are requested with request code 0, and the result is routed back to the
 * activity.
 */
package com.zennolor.psn.android.hdvcm;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class HdvcmLauncherActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWINITIALAGREEMENTACTIVITY = 0;

    private static final String[] PERMISSION_SHOWINITIALAGREEMENTACTIVITY = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    private HdvcmLauncherActivityPermissionsDispatcher() {
    }

    /**
     * With every permission already held, the activity continues at once. Otherwise the system
     * prompt is shown and the answer arrives through onRequestPermissionsResult.
     */
    static void showInitialAgreementActivityWithPermissionCheck(HdvcmLauncherActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINITIALAGREEMENTACTIVITY)) {
            target.showInitialAgreementActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWINITIALAGREEMENTACTIVITY, REQUEST_SHOWINITIALAGREEMENTACTIVITY);
        }
    }

    static void onRequestPermissionsResult(HdvcmLauncherActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWINITIALAGREEMENTACTIVITY:
                // If any permission was denied, the result goes to onPermissionDenied instead.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showInitialAgreementActivity();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
