package com.fenmevex.sdk.qrscanner;

/**
 * Told the text of a QR code found in the camera frames, on the main thread.
 */
public interface QRScan {
    /**
     * Called on the main thread with the decoded text, once for every frame that decodes.
     */
    void onQRScanned(String qrCodeValue);
}
