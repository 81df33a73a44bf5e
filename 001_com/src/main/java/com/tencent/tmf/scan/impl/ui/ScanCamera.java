/*
 * Owns at most one opened camera. open attaches it to a preview surface and a frame callback,
 * close releases it, and the flash calls change its parameters only while it is open. A null
 * camera field means closed.
 */
package com.tencent.tmf.scan.impl.ui;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/** The back camera of a scan view: preview into a surface, frames to a callback, torch on and off. */
@SuppressWarnings("deprecation")
public class ScanCamera {
    private Camera camera;

    public boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera and starts the preview; false when there is no camera to open. */
    public boolean open(SurfaceHolder holder, Camera.PreviewCallback frames) {
        // Already open, so the new holder and callback are ignored.
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(frames);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            // Releases a camera that opened but failed to start, so it is not left held.
            close();
            return false;
        }
    }

    public Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    public void close() {
        if (camera != null) {
            // The frame callback is cleared before stopping, so no frame arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setFlashLightOn() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setFlashLightOff() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Modes the device does not list are left unset, without an error.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
