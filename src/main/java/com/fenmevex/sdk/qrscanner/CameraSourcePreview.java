/*
 * Hosts a SurfaceView and starts the given CameraSource once both conditions hold: the source has
 * been passed to start and the surface has been created. Whichever of the two happens second
 * triggers the start. surfaceAvailable carries the surface state between the holder callbacks and
 * start.
 */
package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the camera preview; the camera starts once both a source is given and the surface exists.
 */
public class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay graphicOverlay) throws IOException {
        this.cameraSource = cameraSource;
        // Before the surface exists, only the source is stored, and surfaceCreated starts it
        // later.
        if (surfaceAvailable) cameraSource.start(surfaceView.getHolder());
    }

    public void stop() {
        if (cameraSource != null) cameraSource.stop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            if (cameraSource != null) cameraSource.start(holder);
        } catch (IOException e) {
            // When the camera cannot be opened, the whole source is released, including its frame
            // processor's executor.
            cameraSource.release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera keeps running until stop is called.
        surfaceAvailable = false;
    }
}
