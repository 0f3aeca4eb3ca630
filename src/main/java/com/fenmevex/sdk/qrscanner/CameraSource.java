/*
 * Wraps the legacy Camera API. start opens the default back camera, forces NV21 preview frames and
 * binds them to the given surface. Each frame is forwarded with the preview size to the processor
 * set through setMachineLearningFrameProcessor. start and stop are synchronized and pair up around
 * the camera field, which is non-null exactly while a camera is open. release additionally shuts
 * the processor's executor.
 */
package com.fenmevex.sdk.qrscanner;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera and hands its NV21 preview frames to the frame processor.
 */
public class CameraSource {

    private Camera camera;
    private BarcodeScannerProcessor frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
    }

    public void setMachineLearningFrameProcessor(BarcodeScannerProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        // A second start while a camera is open does nothing, so only one camera is held.
        if (camera != null) return;
        // Camera.open throws when opening fails and returns null when there is no back camera;
        // both cases become an IOException.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("The camera could not be opened", e);
        }
        if (camera == null) throw new IOException("No camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        camera.setPreviewDisplay(surfaceHolder);
        // Read after the format is applied and captured once for the callback.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback((data, previewCamera) -> {
            // frameProcessor is read on every frame, so it may be set before or after start;
            // without one, frames are discarded.
            if (frameProcessor != null) frameProcessor.process(data, size.width, size.height);
        });
        camera.startPreview();
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches the processor during teardown.
            // Nulling camera lets a later start open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        if (frameProcessor != null) frameProcessor.stop();
    }
}
