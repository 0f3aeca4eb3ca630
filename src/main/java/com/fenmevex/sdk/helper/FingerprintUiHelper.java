/*
 * Runs one fingerprint check through FingerprintManager, shows its progress in an icon and a text
 * view, and reports the outcome to a Callback. startListening checks hardware and enrolment, then
 * starts authentication with a fresh CancellationSignal, and the framework then calls the
 * overridden methods. Help and failure messages switch to an error icon and text that return to
 * the touch prompt after 1.6 seconds. A success reaches the callback at once, and an error that
 * stopListening did not cause reaches it after the same delay; stopListening sets selfCancelled so
 * the error that its own cancel produces is ignored.
 */
package com.fenmevex.sdk.helper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;

/**
 * Authenticates a fingerprint over the FingerprintManager API and updates the dialog views
 *
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * 1600 ms is both how long an error message stays before the prompt returns and how long
     * onAuthenticationError waits before calling onError.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView errorTextView;
    private final Callback callback;
    private final Context context;
    private CancellationSignal cancellationSignal;
    /**
     * Reset to false by each startListening and set to true by stopListening, so only errors that
     * the framework raised by itself reach the callback.
     */
    private boolean selfCancelled;
    /**
     * Restores the touch prompt text and the normal icon; showError posts it, and a success
     * removes it.
     */
    private Runnable resetErrorTextRunnable = new Runnable() {
        public void run() {
            errorTextView.setText(context.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TOUCH_MSG));
            icon.setImageResource(R.drawable.ic_fingerprint);
        }
    };

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback, Context context) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.errorTextView = errorTextView;
        this.callback = callback;
        this.context = context;
    }

    public boolean isFingerprintAuthAvailable() {
        // Both conditions must hold: a device with a sensor but no enrolled finger reports false,
        // and startListening then does nothing.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal for each start, because a signal that has been cancelled stays cancelled
        // and could not stop a second session.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager
                .authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        icon.setImageResource(R.drawable.ic_fingerprint);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Cancelling through stopListening also ends in this callback, and this check keeps that
        // case from showing an error or calling onError.
        if (!selfCancelled) {
            showError(errString);

            // The delay leaves the error on screen for 1.6 seconds before the owner is told, and
            // it is posted on the icon view's message queue.
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errMsgId);
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help hints, such as a finger that moved too fast, use the same error display and timer,
        // but authentication goes on.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(context.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_AUTHENTICATION_FAILED));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops a pending prompt reset so that it does not change the text after the owner has
        // been told of success.
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        callback.onAuthenticated();
    }

    /**
     * Each call removes any pending reset before posting a new one, so the prompt returns 1.6 s
     * after the latest message: a hint at 0 s and a failure at 1.0 s bring it back at 2.6 s, not
     * at 1.6 s.
     */
    private void showError(CharSequence error) {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        errorTextView.setText(error);
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        errorTextView.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }


    /**
     * Callback interface
     */
    public interface Callback {
        /**
         * Called when fingerprint is valid and user is authenticated
         */
        void onAuthenticated();

        /**
         * Called when an unrecoverable error has been encountered and the operation is complete.
         * No more fingerprint operation callbacks will be called after this.
         *
         * @param error  error code
         */
        void onError(int error);
    }
}
