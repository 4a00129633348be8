/*
 * Builds and caches a table of the device's cameras through the legacy android.hardware.Camera
 * API, and answers questions about it: how many cameras there are, whether one faces the user, and
 * whether a camera lists a given preview size. Every public query first calls initCameraTable, so
 * the hardware is probed once, on first use, and the same table is reused after that. Each entry
 * records its id, facing and sensor orientation at probe time, and opens the device again only
 * when its preview sizes are first asked for.
 */
package com.zennolor.psn.android.hdvcm.mediacont.video.capture;

import android.hardware.Camera;

import com.zennolor.psn.android.hdvcm.mediacont.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidCameraConfiguration {

    //------------------------------------------------------------------------------------------

    public static class AndroidCamera {
        public int id;
        public int orientation;
        public boolean frontFacing;
        /**
         * Holds null until getResolutions has read the sizes successfully, so a null value also
         * means that the last read failed.
         */
        private List<Camera.Size> resolutions;

        /**
         * Leaves resolutions null, so the first getResolutions call queries the device.
         */
        public AndroidCamera(int aId, boolean aFrontFacing, int aOrientation) {
            this(aId, aFrontFacing, aOrientation, null);
        }

        public AndroidCamera(int aId, boolean aFrontFacing, int aOrientation, List<Camera.Size> resolutions2) {
            this.id = aId;
            this.orientation = aOrientation;
            this.frontFacing = aFrontFacing;
            this.resolutions = resolutions2;
        }

        /**
         * Opens the camera by id, reads its supported preview sizes and releases it, then caches
         * the list so later calls do not reopen the device. On any exception it logs and returns
         * null, and because the field stays null the next call tries again.
         */
        public List<Camera.Size> getResolutions() {
            if (resolutions == null) {
                try {
                    Camera camera = Camera.open(id);
                    Camera.Parameters params = camera.getParameters();
                    resolutions = params.getSupportedPreviewSizes();
                    camera.release();
                } catch (Exception e) {
                    Log.e("AndroidCameraConfiguration.AndroidCamera getResolutions error");
                    resolutions = null;
                }
            }
            return resolutions;
        }

        /**
         * Returns true only if Camera.open succeeds for this id, releasing the device at once so
         * the check leaves it free.
         */
        public boolean testOpen() {
            boolean success = true;
            try {
                Camera.open(id).release();
            } catch (Exception e) {
                Log.e("AndroidCameraConfiguration.AndroidCamera testOpen error");
                success = false;
            }
            return success;
        }
    }

    //------------------------------------------------------------------------------------------

    private static AndroidCamera[] mCameraTable;

    //------------------------------------------------------------------------------------------

    public static AndroidCamera[] retrieveCameras() {
        initCameraTable();
        // Callers get the cached array itself, so writing into it changes what every later query
        // sees.
        return mCameraTable;
    }

    public static boolean hasSeveralCameras() {
        initCameraTable();
        // True only for two or more probed cameras; an empty table from a failed probe gives
        // false.
        return (mCameraTable.length > 1);
    }

    public static boolean hasFrontCamera() {
        initCameraTable();
        for (AndroidCamera cam : mCameraTable) {
            if (cam.frontFacing) {
                return true;
            }
        }
        return false;
    }

    private static void initCameraTable() {
        if (mCameraTable == null) {
            try {
                mCameraTable = probeCameras();
            } catch (Exception e) {
                Log.e("AndroidCameraConfiguration.initCameraTable error");
                e.printStackTrace();
                // An empty array keeps mCameraTable non-null, so probing is not retried and the
                // loops in the queries simply find no cameras.
                mCameraTable = new AndroidCamera[0];
            }
        }
    }

    /**
     * Creates one entry per id from 0 up to getNumberOfCameras() minus one, in id order, so each
     * entry's index in the array equals its camera id.
     */
    private static AndroidCamera[] probeCameras() {
        List<AndroidCamera> cameras = new ArrayList<AndroidCamera>(Camera.getNumberOfCameras());

        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            android.hardware.Camera.CameraInfo i = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(id, i);
            AndroidCamera androidCamera = new AndroidCamera(id, i.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, i.orientation);
            cameras.add(androidCamera);
            Log.d("AndroidCameraConfiguration.probeCameras cameraId=" + id + " front-facing=" + i.facing + " orientation=" + i.orientation);
        }

        return cameras.toArray(new AndroidCamera[cameras.size()]);
    }

    /**
     * Matches the entry by its id field rather than by its position in the array, and returns
     * false for an id that is not in the table. Because the null check runs first, a camera whose
     * size list cannot be read refuses even 320x240. For a camera listing only 640x480, a request
     * for 320x240 passes through the loop unmatched and is accepted by the fallback, while a
     * request for 1280x720 returns false.
     */
    public static boolean isResolutionSupported(int cameraId, int width, int height) {
        initCameraTable();

        for (AndroidCamera camera : mCameraTable) {
            if (camera.id == cameraId) {
                List<Camera.Size> resolutions = camera.getResolutions();

                if (resolutions == null) {
                    return false;
                }

                for (Camera.Size resolution : resolutions) {
                    if (resolution.height == height && resolution.width == width) {
                        return true;
                    }
                }

                // 320x240 is always accepted, even when not listed by the camera
                if (width == 320 && height == 240) {
                    Log.d("AndroidCameraConfiguration.isResolutionSupported2_320x240 cameraId=" + cameraId + " width=" + width + " height=" + height);
                    return true;
                }

                return false;
            }
        }
        return false;
    }

}
