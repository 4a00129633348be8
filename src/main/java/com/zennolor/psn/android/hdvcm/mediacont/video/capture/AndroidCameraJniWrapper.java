/*
 * Connects a native capture engine to the legacy Android camera: the static methods here are
 * called to list cameras, to start capture on one of them, and to stop it. startRecording opens
 * the camera, sets focus, preview size and frame rate, queues two reusable frame buffers, and
 * passes each preview frame to putImage together with the nativePtr it was given. The opened
 * Camera is returned as a plain Object, and the caller must keep it and later hand it to
 * stopRecording, which detaches the callback, stops the preview and releases the device. Preview
 * orientation and layout size are applied to the supplied surface, which is cast to both Preview
 * and SurfaceView.
 */
package com.zennolor.psn.android.hdvcm.mediacont.video.capture;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.zennolor.psn.android.hdvcm.mediacont.Log;
import com.zennolor.psn.android.hdvcm.mediacont.video.display.Preview;

import java.util.List;

public class AndroidCameraJniWrapper {

    /**
     * Receives the raw buffer in the camera's preview format; the same array is queued back to the
     * camera as soon as this returns, so a later frame can overwrite its contents.
     */
    public static native void putImage(long nativePtr, byte[] yuvFrame);


    //-----------------------------------------------------------------------------------------------------

    public static int detectCameras(int[] cameraIds, int[] cameraFacings, int[] cameraOrientations) {

        Log.d("AndroidCameraJniWrapper.detectCameras\n");
        AndroidCameraConfiguration.AndroidCamera[] cameras;
        cameras = AndroidCameraConfiguration.retrieveCameras();

        // Fills the three caller-supplied arrays in parallel, one slot per camera, and returns the
        // count. Each array must be at least that long, or an ArrayIndexOutOfBoundsException is
        // thrown; facing is stored as 1 for front and 0 otherwise.
        int index = 0;
        for (AndroidCameraConfiguration.AndroidCamera androidCamera : cameras) {
            Log.d("AndroidCameraJniWrapper.detectCameras : camera id=" + androidCamera.id + ",orientation=" + androidCamera.orientation + ",frontFacing=" + androidCamera.frontFacing);
            cameraIds[index] = androidCamera.id;
            cameraOrientations[index] = androidCamera.orientation;
            cameraFacings[index] = (androidCamera.frontFacing ? 1 : 0);
            index++;
        }

        return index;
    }

    public static Object startRecording(final int cameraIndex,
                                         final int videoWidth,
                                         final int videoHeight,
                                         final int fps,
                                         final int rotation,
                                         final Object surface,
                                         final long nativePtr
    ) {
        // cameraIndex is passed straight to Camera.open as a camera id, and fps is in whole frames
        // per second. Any exception during setup releases the camera if it was opened and returns
        // null, so a null result means no camera is held.
        Log.i("AndroidCameraJniWrapper.startRecording" + " : cameraId=" + cameraIndex + ", width=" + videoWidth + ", height=" + videoHeight +
                ", expectedFps=" + fps + ", displayRotation=" + rotation + ", nativePtr=" + nativePtr);

        Camera camera = null;

        try {
            camera = Camera.open(cameraIndex);

            Camera.Parameters parameters = camera.getParameters();

            // Continuous-video focus is chosen only when the device lists it; otherwise the
            // current focus mode is left as it is.
            boolean supportedContinuousVideo = false;
            for (String focusMode : parameters.getSupportedFocusModes()) {
                Log.d("AndroidCameraJniWrapper.startRecording : " + "SupportedFocusMode=" + focusMode);
                if (focusMode.compareTo(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == 0) {
                    supportedContinuousVideo = true;
                }
            }

            if (supportedContinuousVideo) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            String focusMode = parameters.getFocusMode();
            Log.d("AndroidCameraJniWrapper.startRecording : " + "CurrentFocusMode=" + focusMode);

            // The size is not checked against the supported list here; if the device rejects it,
            // camera.setParameters throws and startRecording returns null.
            parameters.setPreviewSize(videoWidth, videoHeight);

            // Camera fps ranges are scaled by 1000, so a request for 15 fps is compared as 15000.
            int[] fpsRange = findClosestEnclosingFpsRange(fps * 1000, parameters.getSupportedPreviewFpsRange());
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);

            camera.setParameters(parameters);

            int imageFormat = parameters.getPreviewFormat();
            int imageWidth = videoWidth, imHeight = videoHeight;
            // Bytes per frame are width times height times bits per pixel, divided by 8; for a
            // 12-bit format such as NV21 at 640x480 that is 640*480*12/8 = 460800.
            int screenBW = (imageWidth * imHeight * ImageFormat.getBitsPerPixel(imageFormat)) / 8;
            // Two buffers let the camera fill one while native code holds the other; when no
            // queued buffer is free, the camera drops frames until one is returned.
            camera.addCallbackBuffer(new byte[screenBW]);
            camera.addCallbackBuffer(new byte[screenBW]);

            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    putImage(nativePtr, data);
                    // Re-queuing the same array after putImage keeps the pool at two buffers;
                    // without it, frames would stop arriving once both buffers had been used.
                    cam.addCallbackBuffer(data);
                }
            });

            Log.d("AndroidCameraJniWrapper.startRecording : " + "set camera display orientation");
            // Orientation and the surface are both set before startPreview, so the first frame is
            // already shown with the right rotation.
            setCameraDisplayOrientation(rotation, cameraIndex, camera, videoWidth, videoHeight, surface);

            Log.d("AndroidCameraJniWrapper.startRecording : " + "set preview display");
            setPreviewDisplaySurface(camera, surface);

            Log.i("AndroidCameraJniWrapper.startRecording : " + "start preview");
            camera.startPreview();

            Log.i("AndroidCameraJniWrapper.startRecording : " + "complete");
        } catch (Exception e) {
            Log.e("AndroidCameraJniWrapper.startRecording : " + "error");
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            return null;
        }

        return camera;
    }

    /**
     * Accepts the object returned by startRecording; for null it only logs an error. After release
     * the Camera must not be used again.
     */
    public static void stopRecording(final Object cameraRef) {
        Log.d("AndroidCameraJniWrapper.stopRecording camera=" + cameraRef);
        Camera camera = (Camera) cameraRef;
        if (camera != null) {
            Log.i("AndroidCameraJniWrapper#stopRecording : " + "unset callback");
            camera.setPreviewCallbackWithBuffer(null);
            Log.i("AndroidCameraJniWrapper#stopRecording : " + "stop preview");
            camera.stopPreview();
            Log.i("AndroidCameraJniWrapper#stopRecording : " + "release");
            camera.release();
            Log.i("AndroidCameraJniWrapper#stopRecording : " + "complete");
        } else {
            Log.e("AndroidCameraJniWrapper.stopRecording : " + "error");
        }
    }


    private static void setCameraDisplayOrientation(int rotation, int cameraIndex, Camera camera, int videoWidth, int videoHeight, Object surface) {
        int degrees = rotation;
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraIndex, info);
        // For a front camera with sensor orientation 270 and a display rotation of 90,
        // (270+90)%360 = 0 and the mirror step keeps 0; for a back camera with orientation 90 and
        // rotation 0, (90-0+360)%360 = 90.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        /* Change default orientation */
        int displayOrientation = result;
        Log.d("AndroidCameraJniWrapper.setCameraDisplayOrientation : cameraId=" + cameraIndex + " displayOrientation=" + displayOrientation);
        // A failure here is only logged; the preview layout below is still resized.
        try {
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            Log.e("AndroidCameraJniWrapper.setCameraDisplayOrientation : cameraId=" + cameraIndex + " displayOrientation=" + displayOrientation + " error");
            e.printStackTrace();
        }

        Preview preview = (Preview) surface;

        // At 90 or 270 degrees the frame appears turned on its side, so a 640x480 capture gets a
        // 480x640 layout.
        if (displayOrientation == 90 || displayOrientation == 270) {
            preview.setLayoutSize(videoHeight, videoWidth);
        } else {
            preview.setLayoutSize(videoWidth, videoHeight);
        }
    }

    /**
     * Starts from the first range as a fallback even if it does not enclose the target, and lets
     * only an enclosing range replace it, and only with a strictly smaller sum of distances to
     * both ends, so ties keep the earlier range. For a target of 15000 and ranges [15000,30000],
     * [7000,15000], [15000,15000], the measures are 15000, 8000 and 0, so the last range wins. If
     * no range encloses the target, the first is returned, and an empty list makes get(0) throw.
     */
    private static int[] findClosestEnclosingFpsRange(int expectedFps,
                                                      List<int[]> fpsRangeList) {
        Log.d("AndroidCameraJniWrapper.findClosestEnclosingFpsRange : expectedFps=" + expectedFps);
        for (int[] fpsRange : fpsRangeList) {
            Log.d("AndroidCameraJniWrapper.findClosestEnclosingFpsRange : fpsRange min=" + fpsRange[0] + ", max=" + fpsRange[1]);
        }

        int[] closestRange = fpsRangeList.get(0);
        int measure = Math.abs(closestRange[0] - expectedFps)
                + Math.abs(closestRange[1] - expectedFps);
        for (int[] range : fpsRangeList) {
            if (range[0] <= expectedFps && range[1] >= expectedFps) {
                int curMeasure = Math.abs(range[0] - expectedFps)
                        + Math.abs(range[1] - expectedFps);
                if (curMeasure < measure) {
                    closestRange = range;
                    measure = curMeasure;
                }
            }
        }
        Log.d("AndroidCameraJniWrapper.findClosestEnclosingFpsRange : closetRange:" + " min=" + closestRange[0] + ", max=" + closestRange[1]);
        return closestRange;
    }

    // Preview
    public static void setPreviewDisplaySurface(final Object cameraRef, final Object surfaceRef) {
        Log.d("AndroidCameraJniWrapper.setPreviewDisplaySurface : camera=" + cameraRef + ", surface=" + surfaceRef);
        Camera camera = (Camera) cameraRef;
        SurfaceView previewView = (SurfaceView) surfaceRef;
        // Errors are logged and swallowed, so startRecording goes on to startPreview even if the
        // holder could not be attached.
        try {
            camera.setPreviewDisplay(previewView.getHolder());
        } catch (Exception e) {
            Log.e("AndroidCameraJniWrapper.setPreviewDisplaySurface : error");
            e.printStackTrace();
        }
    }

}
