/*
 * Base for Robolectric tests that run the app against a stub HTTP server. Before each test,
 * startServer installs AndroidKeyStoreProvider, builds a fresh server from
 * stubs/server/config.json, starts it and saves its URL for the SDK. After the test, stopServer
 * stops it. Helpers drive screens step by step: waitFor polls the main looper because SDK work
 * finishes on other threads. The flows build on one another, from signInFromLogin to
 * signInAndConsent to registerWithPin or registerWithFingerprint. scan reaches the scanner's
 * private camera fields by reflection to feed it a synthetic QR frame.
 */
package com.fenmevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevex.activities.Login;
import com.fenmevex.activities.URLScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.ErrorDialog;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.stubs.keystore.AndroidKeyStoreProvider;
import com.fenmevex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.function.Supplier;

/**
 * Starts the stub server on loopback, points the app at it and installs the keystore stand-in;
 * drives the screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Rebuilt for every test; tests read its codes, requests and devices maps to check what the
     * app did.
     */
    protected StubServer server;
    /** The launcher of the last sign-in, and the intent it opened the SDK screen with. */
    protected Login login;
    /**
     * Set by signInFromLogin together with login.
     */
    protected Intent sdkIntent;

    @Before
    public void startServer() throws Exception {
        // Installed first, so every key operation in the test uses this provider.
        AndroidKeyStoreProvider.install();
        // The path is relative to the working directory; the reader is closed once the
        // configuration is read.
        try (Reader reader = new FileReader("stubs/server/config.json")) {
            server = new StubServer(0, StubServer.readConfig(reader));
        }
        server.start();
        // The URL is read after start and saved, so SDK calls go to this server.
        GoSignPreferences.saveUrl(server.url());
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Both keyguard queries are made to report a secured device, so code checking either one
        // sees the same answer.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the value is there (background tasks run on real threads). */
    protected static <T> T waitFor(Supplier<T> value) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main thread, such as results handed back from
            // background threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null and Boolean.FALSE both mean "not yet", so a Supplier<Boolean> works as a
            // condition while any other value is returned.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return only satisfies the signature.
        fail("Timed out waiting");
        return null;
    }

    /** The next activity of that class started (Robolectric keeps other started intents in the same queue). */
    protected static Intent nextStarted(Activity activity, Class<?> type) {
        return waitFor(() -> {
            // Drains the queue, so intents of other classes met on the way are consumed and no
            // longer available to later calls.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
            }
            return null;
        });
    }

    protected static DialogFragment dialogFragment(Activity activity, Class<?> type) {
        // Finds the dialog only if it was shown with the class's full name as its tag.
        return dialogFragment(activity, type.getName());
    }

    protected static DialogFragment dialogFragment(Activity activity, String tag) {
        return waitFor(() -> {
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            // Accepts the fragment only once its dialog exists and is showing.
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment : null;
        });
    }

    /** The text of a plain alert (the SDK's closing alerts) once it shows. */
    protected static String plainAlert() {
        return waitFor(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Only a showing dialog with a reason view counts; a dialog without one keeps the poll
            // going.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.reason) != null
                    ? ((TextView) dialog.findViewById(R.id.reason)).getText().toString() : null;
        });
    }

    protected static FingerprintManager fingerprints(int enrolled) {
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        // Hardware is reported as present, with the given number of enrolled fingerprints.
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(enrolled);
        return manager;
    }

    /** Registers the device with a fingerprint and acknowledges the success alert. */
    protected PendingAuthorizationRequest registerWithFingerprint(String userId) {
        FingerprintManager manager = fingerprints(1);
        PendingAuthorizationRequest screen = signInAndConsent(userId);
        // Waiting for the fingerprint dialog first means the authentication has started before the
        // shadow reports success.
        dialogFragment(screen, "Finger Print");
        ((ShadowFingerprintManager) Shadow.extract(manager)).authenticationSucceeds();
        // The success alert is acknowledged with its negative button.
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        return screen;
    }

    /** The text of the SDK's error alert once it shows. */
    protected static String errorAlert(Activity activity) {
        DialogFragment fragment = dialogFragment(activity, ErrorDialog.class);
        return ((TextView) fragment.getDialog().findViewById(R.id.reason)).getText().toString();
    }

    protected static void click(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        // Runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Login opens the SDK screen for a result; the SDK screen is started with that intent. */
    protected PendingAuthorizationRequest signInFromLogin(Login login, String userId) {
        // Fills the Login form with the user ID and fixed client credentials, then presses login.
        setText(login, com.fenmevex.R.id.user_id, userId);
        setText(login, com.fenmevex.R.id.client_id, "security-app");
        setText(login, com.fenmevex.R.id.client_secret, "app-secret");
        login.findViewById(com.fenmevex.R.id.login).performClick();
        // Robolectric records the for-result start instead of launching it, so the SDK screen is
        // built below from the same intent; assertNotNull fails when login started nothing.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started);
        this.login = login;
        sdkIntent = started.intent;
        return Robolectric.buildActivity(PendingAuthorizationRequest.class, started.intent).setup().get();
    }

    /** Answers the keyguard's PIN screen that the SDK screen asked for. */
    protected static void answerPin(Activity activity, int requestCode, int resultCode) {
        // Waits for the next for-result start, fails unless it used the expected request code,
        // then delivers the result with an empty data intent.
        ShadowActivity.IntentForResult pin = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
        if (pin.requestCode != requestCode) fail("Asked for request code " + pin.requestCode);
        shadowOf(activity).receiveResult(pin.intent, resultCode, new Intent());
    }

    /** Signs the user in with the codes the server sent and answers the consent with Yes. */
    protected PendingAuthorizationRequest signInAndConsent(String userId) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        PendingAuthorizationRequest screen = signInFromLogin(login, userId);
        // Reads the codes the stub recorded for this user under SMS_OTP and EMAIL_OTP, fills both
        // fields, then confirms.
        DialogFragment otp = dialogFragment(screen, OtpVerifyDialog.class);
        ((EditText) otp.getDialog().findViewById(R.id.otp_mobile)).setText(server.codes.get(userId).get("SMS_OTP"));
        ((EditText) otp.getDialog().findViewById(R.id.otp_email)).setText(server.codes.get(userId).get("EMAIL_OTP"));
        confirm(otp);
        // The registration consent is answered with its positive button.
        confirm(dialogFragment(screen, DeviceRegistrationConsentDialog.class));
        return screen;
    }

    /** Registers the device with the PIN and acknowledges the success alert. */
    protected PendingAuthorizationRequest registerWithPin(String userId) {
        PendingAuthorizationRequest screen = signInAndConsent(userId);
        // Answers the PIN screen opened with request code 25 as successful, then dismisses the
        // success alert.
        answerPin(screen, 25, Activity.RESULT_OK);
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        return screen;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Shows the scanner a camera frame holding a QR code of the text; returns the scanner's result. */
    protected static Intent scan(URLScanActivity scanner, String text) throws Exception {
        // A missing cameraSource means the permission was never granted. The permission is
        // granted, and the callback is invoked with request code 1 and result 0,
        // PERMISSION_GRANTED.
        if (field(scanner, "cameraSource") == null) {
            // The person grants the camera permission the scanner asked for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        }
        ViewGroup preview = scanner.findViewById(com.fenmevex.R.id.firePreview);
        // CameraSourcePreview adds its SurfaceView as the first child.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Robolectric creates no real surface, so the callbacks are invoked by hand; this runs
        // CameraSourcePreview.surfaceCreated, which starts the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Object cameraSource = field(scanner, "cameraSource");
        // Reads the private camera field of the scanner's CameraSource by reflection.
        Camera camera = (Camera) field(cameraSource, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A square code whose side equals the preview height, placed in the top-left corner of the
        // frame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 size is the luminance plane plus half again for chroma: a 640x480 preview needs
        // 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, a white background, and dark modules are set to 0 in the
        // luminance row y times width plus x.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        // Delivers the frame to CameraSource's preview callback, which hands it to the frame
        // processor.
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding happens on the processor's thread and the result is posted back, so the test
        // waits for the scanner to finish.
        waitFor(scanner::isFinishing);
        // The scanner is expected to finish with result code 32.
        assertEquals(32, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void confirm(DialogFragment fragment) {
        click(fragment, DialogInterface.BUTTON_POSITIVE);
    }
}
