/*
 * Feeds camera frames from process into one background thread, where ZXing's QRCodeReader decodes
 * the luminance plane. Any text it finds is posted to the QRScan listener through a main-looper
 * Handler. The busy flag is shared by the calling thread and the worker. It is set when a decode
 * is accepted and cleared in finally, which keeps at most one decode in flight.
 */
package com.fenmevex.sdk.qrscanner;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Looks for a QR code in NV21 camera frames off the main thread; frames that come while one is
 * being decoded are dropped.
 */
public class BarcodeScannerProcessor {

    private final QRScan qrScan;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean busy = new AtomicBoolean();

    public BarcodeScannerProcessor(QRScan qrScan) {
        this.qrScan = qrScan;
    }

    public void process(byte[] frame, int width, int height) {
        // Only the call that flips busy from false to true continues; every other call returns at
        // once, so frames are dropped rather than queued.
        if (!busy.compareAndSet(false, true)) return;
        // The worker decodes a copy, so the caller may reuse or overwrite its array.
        final byte[] copy = frame.clone();
        executor.execute(() -> {
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(copy, width, height, 0, 0, width, height, false)));
                Result result = new QRCodeReader().decode(bitmap);
                mainHandler.post(() -> qrScan.onQRScanned(result.getText()));
            } catch (NotFoundException e) {
                // No QR code in this frame.
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared after success, after no code and after failure alike, so a later frame
                // can be accepted.
                busy.set(false);
            }
        });
    }

    public void stop() {
        executor.shutdown();
    }
}
