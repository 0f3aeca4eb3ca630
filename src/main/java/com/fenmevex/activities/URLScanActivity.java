/*
 * Runs a camera QR-code scanner and returns the first non-empty decoded value to the calling
 * screen. On create it checks the camera permission: if granted it builds a CameraSource whose
 * frames go to a BarcodeScannerProcessor bound to this activity, then starts the preview;
 * otherwise it asks for the permission and closes if it is denied. The preview is started on
 * resume, stopped on pause, and the camera is released on destroy. Decoded values come back
 * through onQRScanned, where a flag lets only one result be handled until an error dialog is
 * dismissed.
 */
package com.fenmevex.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenmevex.R;
import com.fenmevex.sdk.qrscanner.BarcodeScannerProcessor;
import com.fenmevex.sdk.qrscanner.CameraSource;
import com.fenmevex.sdk.qrscanner.CameraSourcePreview;
import com.fenmevex.sdk.qrscanner.GraphicOverlay;
import com.fenmevex.sdk.qrscanner.QRScan;
import com.fenmevex.sdk.utils.Alerts;

import java.io.IOException;

public class URLScanActivity extends Common implements QRScan {

    private CameraSource cameraSource;
    private CameraSourcePreview cameraSourcePreview;
    private GraphicOverlay graphicOverlay;
    private static final int PERMISSION_REQUESTS = 1;
    /**
     * Set true by the first scan callback so frames decoded before the preview stops are ignored;
     * it is cleared again only from the error dialog's button.
     */
    private boolean isVerifyingQR = false;

    public void setVerifyingQR(boolean verifyingQR) {
        isVerifyingQR = verifyingQR;
    }

    @Override
    public void setTextLabels() {
        toolbar.setTitle(getString(R.string.GOSIGN_QR_SCAN_TITLE).toUpperCase());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_scan);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolBarContentColor(toolbar);
        colorizeToolbar(toolbar);

        cameraSourcePreview = findViewById(R.id.firePreview);
        graphicOverlay = findViewById(R.id.fireFaceOverlay);
        // Without permission, the camera source is built later in onRequestPermissionsResult
        // instead.
        if (isPermissionsGranted()) {
            createCameraSource();
            startCameraSource();
        } else {
            getRuntimePermission();
        }
    }

    private void createCameraSource() {
        // An existing source is kept, but a new frame processor is attached on every call.
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        try {
            cameraSource.setMachineLearningFrameProcessor(new BarcodeScannerProcessor(this));
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while cameraSource is null, for example before permission is granted or after a
     * failed start released it.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                cameraSourcePreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // Releasing and nulling the source means later onResume calls do nothing until
                // createCameraSource runs again.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Android also calls onResume right after onCreate, so this is where the preview restarts
        // after returning to the foreground.
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            try {
                cameraSource.release();
            } catch (NullPointerException e) {
            }
        }
    }

    private boolean isPermissionsGranted() {
        return isPermissionGranted(this, Manifest.permission.CAMERA);
    }

    private void getRuntimePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUESTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission state is checked directly rather than read from grantResults; if it is
        // denied the activity closes without setting a result.
        if (isPermissionsGranted()) {
            createCameraSource();
            startCameraSource();
        } else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called for each decoded code; a null or empty value shows an error alert instead of
     * returning a result.
     */
    @Override
    public void onQRScanned(String qrCodeValue) {
        if (!isVerifyingQR) {
            setVerifyingQR(true);
            if (cameraSource != null) {
                cameraSourcePreview.stop();
            }
            if (qrCodeValue!= null && !qrCodeValue.isEmpty()) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("QR_VALUE", qrCodeValue);
                // The caller reads the scanned text from the "QR_VALUE" extra under result code
                // 32.
                setResult(32, resultIntent);
                finish();
            } else {
                Alerts.showErrorAlert(this, getString(R.string.GOSIGN_APP_SETTINGS_ERROR_INVALID_ULR), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the preview restarts so the next decoded
                        // frame is handled again.
                        setVerifyingQR(false);
                        dialog.dismiss();
                        startCameraSource();
                    }
                });
            }
        }
    }
}
