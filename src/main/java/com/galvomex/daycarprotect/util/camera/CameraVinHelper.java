package com.galvomex.daycarprotect.util.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Camera preview for {@link VinSurfaceView}: opens the back camera on the view's surface and releases it.
 * Unlike {@link CameraPlateHelper} it takes no pictures.
 */
@SuppressWarnings("deprecation")
public class CameraVinHelper {
    /**
     * Only one instance per process. The Context passed to getInstance is not stored, so the
     * static field holds no Activity.
     */
    private static CameraVinHelper helper = null;
    private Camera camera;

    private CameraVinHelper() {
    }

    public static synchronized CameraVinHelper getInstance(Context context) {
        if (helper == null) {
            helper = new CameraVinHelper();
        }
        return helper;
    }

    /**
     * Kept for the view's call; the preview needs nothing from the view, so no reference to it (and its
     * Activity) is held.
     */
    public CameraVinHelper setMaskSurfaceView(VinSurfaceView surfaceView) {
        return this;
    }

    /**
     * Opens the camera and starts the preview on {@code holder}; portrait when the surface is taller than wide.
     * The orientation and picture sizes are not used.
     */
    public void openCamera(SurfaceHolder holder, int orientation, int width, int height, int pictureWidth, int pictureHeight) {
        // Any camera this instance still holds is released first, because Camera.open fails while
        // it is held.
        releaseCamera();
        try {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera.
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            // A landscape surface gets 0 degrees and a portrait one gets 90. For example,
            // 1080x1920 gives 90.
            camera.setDisplayOrientation(width > height ? 0 : 90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // The camera is released on failure so that the next openCamera call can open it
            // again.
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // Errors from stopPreview are swallowed so that release always runs.
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            // Set to null, so calling releaseCamera again does nothing.
            camera = null;
        }
    }
}
