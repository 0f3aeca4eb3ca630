/*
 * Drives device registration and request authorization for remote signing. initRemoteAuthorization
 * picks the path: a registered device fetches pending signing requests; otherwise device settings
 * are fetched and handed back to initDeviceRegistration. That method requires a secure lock
 * screen, then picks fingerprint or PIN by API level and settings. A key pair is generated, a
 * Signature is initialised, and the user confirms. createCertificate then sends a CSR, and
 * updateCreatedCertificate persists the settings. Every server call first checks token expiry, and
 * if it has expired it runs only inside the refresh callback. All steps share the static activity,
 * cast to Common or PendingAuthorizationRequest, and the deviceSettings field.
 */
package com.fenmevex.sdk.managers;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.asynctasks.KeyPairGenerationTask;
import com.fenmevex.sdk.asynctasks.ras.CreateCertificateTask;
import com.fenmevex.sdk.asynctasks.ras.GetDeviceSettingsTask;
import com.fenmevex.sdk.asynctasks.ras.GetSigningRequestTask;
import com.fenmevex.sdk.asynctasks.ras.ProcessAuthorizationRequestTask;
import com.fenmevex.sdk.dialogs.DeviceRegistrationDialog;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import org.spongycastle.pkcs.PKCS10CertificationRequest;

/**
 * Singleton whose methods act on whichever activity was last passed to getInstance.
 */
public class RemoteAuthorizationManager {

    private static RemoteAuthorizationManager instance = null;
    /**
     * Static and overwritten on every getInstance call, so dialogs, alerts and activity results
     * all go to the most recently supplied activity.
     */
    private static Activity activity;
    /**
     * Set by initDeviceRegistration and read by the registration, key-generation and certificate
     * steps; it is null until then, so calling those steps first throws NullPointerException.
     */
    private GetDeviceSettingsResponse deviceSettings;
    /**
     * Fragment tag under which the fingerprint registration dialog is shown.
     */
    private static final String DIALOG_FRAGMENT_TAG = "Finger Print";



    /**
     * Private so that instances come only from getInstance.
     */
    private RemoteAuthorizationManager() {

    }

    /**
     * Lazily creates the single instance without synchronization; the activity is replaced even
     * when the instance already exists.
     */
    public static RemoteAuthorizationManager getInstance(Activity activityContext) {
        activity = activityContext;
        if (instance == null) {
            instance = new RemoteAuthorizationManager();
        }
        return instance;
    }

    /**
     * The registered flag in preferences decides between fetching pending requests and starting
     * device registration.
     */
    public void initRemoteAuthorization() {

        if (GoSignPreferences.isDeviceAlreadyRegistered()) {
            pullPendingAuthorizationRequest();
        } else {
            getDeviceRegistrationSettings();
        }
    }

    /**
     * Get RAS device registration settings
     */
    public void getDeviceRegistrationSettings() {

        // The same pattern appears before every server call here: if the stored token has expired,
        // a refresh is started and the request runs only from onSuccess after the new token is
        // saved; on failure the activity is finished with the error response.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {

            // initialize starts the refresh and registerCallback attaches the listener; the
            // settings request is built inside onSuccess so it never runs with the expired token.
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {

                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    GetDeviceSettings getDeviceSettings = new GetDeviceSettings();
                    // Runs on the thread pool executor rather than AsyncTask's default serial
                    // executor, so it is not queued behind other tasks.
                    new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDeviceSettings);
                }
                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }

            }, activity);

        } else {

            GetDeviceSettings getDeviceSettings = new GetDeviceSettings();
            new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDeviceSettings);
        }
    }

    /**
     * Check the user authentication and start the device registration process
     * based on the user android version && settings
     * @param getDeviceSettingsResponse device settings
     */
    public void initDeviceRegistration(GetDeviceSettingsResponse getDeviceSettingsResponse) {

        // Kept for the key generation and certificate steps that follow asynchronously.
        deviceSettings = getDeviceSettingsResponse;

        // Registration cannot continue without a PIN, pattern or password; the alert closes the
        // activity.
        if (!isDeviceLocked()) {
            //PIN not enabled
            Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        } else {
            try {
                // Exceptions from the authentication step are only printed, so the user sees
                // nothing if it fails here.
                RemoteAuthorizationManager.getInstance(activity).authenticateOnRegistration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * check the user authentication method based on the user android version & settings
     * to authenticate user
     * @throws Exception exception
     */
    public void authenticateOnRegistration() throws Exception {

        // 5.0 and 5.1
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API 21 and 22 have no fingerprint API, so a biometric requirement there can only end
            // in the hardware error.
            if (!deviceSettings.isBiometricRequired()) {
                authenticateWithPin();
            } else {
                Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_HARDWARE_MSG));
            }
            //>= 6.0
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the choice works as follows. If biometrics are required, the user
            // needs a sensor with an enrolled finger, or they get an enrol or hardware alert. If
            // not required, an enrolled finger is still preferred. For example, a sensor with no
            // enrolled finger falls back to the PIN. Below API 21 neither branch runs and nothing
            // happens.
            if (deviceSettings.isBiometricRequired()) {
                // Finger Print Required

                if (isFingerprintExists() && isFingerprintEnrolled()) {

                    //Device support the Finger Print Sensor & have enrolled Finger
                    authenticateWithFingerPrint();
                } else if (isFingerprintExists() && !isFingerprintEnrolled()) {

                    //Device support the Finger Print Sensor & have not enrolled Finger
                    Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_ENROLL_MSG));

                } else {
                    //Device not support the Finger Print Sensor
                    Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_HARDWARE_MSG));
                }
            } else {
                // Finger Print Not Required
                if (isFingerprintExists() && isFingerprintEnrolled()) {
                    //Device support the Finger Print Sensor & have enrolled Finger
                    authenticateWithFingerPrint();
                } else {
                    //Finger Print Sensor missing or no Finger enrolled
                    authenticateWithPin();
                }

            }
        }
    }

    /**
     * check the user authentication method based on the user android version & settings
     * to authorize a request
     * @throws Exception exception
     */
    public void authenticateOnAuthorization() throws Exception {

        // These are the settings that updateCreatedCertificate saved at registration.
        GetDeviceSettingsResponse getDeviceSettingsResponse = GoSignPreferences.getDeviceSettings();
        // Null for any key type other than the exact strings "RSA" and "ECDSA".
        String signatureAlgorithm = getSignatureAlgorithm(getDeviceSettingsResponse.getDeviceKeyType());

        // 5.0 and 5.1
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            // The request's hash algorithm takes precedence. For example, "SHA256" with key type
            // "RSA" gives "SHA256withRSA". The default algorithm is used only when the hash
            // algorithm is null.
            String algorithmAndEncryption = (((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() != null)
                    ? ((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() + "with" + getDeviceSettingsResponse.getDeviceKeyType()
                    : signatureAlgorithm;
            // Initialized signature using the algorithm provided from GetAuthorizedSigningRequest
            boolean isSignatureInitialized = SigningManager.getInstance().initSignature(algorithmAndEncryption);
            // The PIN screen opens only when initSignature returns true; otherwise the method ends
            // silently.
            if (isSignatureInitialized) {
                launchPin(PendingAuthorizationRequest.AUTHORISATION_PIN_REQUEST_CODE);
            }

            //6.0 +
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // This branch does not initialise the signature here; the work is left to the
            // activity's signing dialog.
            if (getDeviceSettingsResponse.isBiometricRequired()) {
                // Finger Print Required
                if (isFingerprintEnrolled()) {
                    ((PendingAuthorizationRequest) activity).openSigningDialog();
                } else {
                    // Unlike registration, this error alert does not close the activity.
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_ENROLL_MSG));
                }
            } else {
                // Finger Print Not Required

                String algorithmAndEncryption = (((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() != null)
                        ? ((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() + "with" + getDeviceSettingsResponse.getDeviceKeyType()
                        : signatureAlgorithm;

                // The same algorithm choice as the API 21/22 branch.
                boolean isSignatureInitialized = SigningManager.getInstance().initSignature(algorithmAndEncryption);
                if (isSignatureInitialized) {
                    // Even when biometrics are optional, an enrolled finger routes to the signing
                    // dialog, and the PIN is used only otherwise.
                    if (isFingerprintEnrolled()) {
                        ((PendingAuthorizationRequest) activity).openSigningDialog();
                    } else {
                        launchPin(PendingAuthorizationRequest.AUTHORISATION_PIN_REQUEST_CODE);
                    }
                }
            }
        }
    }

    /**
     * check if the device support & enroll fingerprint - generate & saving a key pair after
     * authenticate the user using fingerprint sensor
     * @throws Exception exception
     */
    public void authenticateWithFingerPrint() throws Exception {

        // The second argument is the negation of the biometric requirement, so it is true exactly
        // when biometrics are optional, the value authenticateWithPin always passes.
        new KeyPairGenerationTask(((Common) activity), !deviceSettings.isBiometricRequired(), deviceSettings, new OnKeyPairGenerationListener() {
            @Override
            public void onKeyPairGenerated() {
                try {
                    String algorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    // After generation, the Signature is initialised for the key type and wrapped
                    // in a CryptoObject, so a successful fingerprint unlocks that Signature.
                    boolean isSignatureInitialized = SigningManager.getInstance().initSignature(algorithm);
                    if (isSignatureInitialized) {
                        DeviceRegistrationDialog deviceRegistrationDialog = new DeviceRegistrationDialog();
                        deviceRegistrationDialog.setCryptoObject(new FingerprintManager.CryptoObject(SigningManager.getInstance().getSignature()));
                        if (!deviceRegistrationDialog.isAdded()) {
                            deviceRegistrationDialog.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
                        }
                    }
                } catch (Exception e) {
                    // The listener runs after the asynchronous task and cannot propagate
                    // exceptions, so failures become a generic error alert.
                    e.printStackTrace();
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                }
            }
        }).execute();
    }

    /**
     * check if the device support pin lock - generate & saving a key pair after
     * authenticate the user using the device credentials
     * @throws Exception exception
     */
    public void authenticateWithPin() throws Exception {

        // Always passes true, unlike the fingerprint path, which passes it only when biometrics
        // are optional.
        new KeyPairGenerationTask(((Common) activity), true, deviceSettings, new OnKeyPairGenerationListener() {
            @Override
            public void onKeyPairGenerated() {
                try {
                    String algorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    boolean isSignatureInitialized = SigningManager.getInstance().initSignature(algorithm);
                    if (isSignatureInitialized) {
                        // The registration request code lets the activity's result handling tell
                        // this confirmation apart from the authorization one launched with the
                        // authorization code.
                        launchPin(PendingAuthorizationRequest.REGISTRATION_PIN_REQUEST_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                }
            }
        }).execute();
    }

    /**
     *
     * @param deviceKeyType device key type
     * @return signature algorithm
     */
    public String getSignatureAlgorithm(String deviceKeyType) {
        // A switch on a String throws NullPointerException for a null key type, and matching is
        // case-sensitive, so "rsa" returns null.
        switch (deviceKeyType) {
            case "RSA":
                return "SHA256withRSA";

            case "ECDSA":
                return "SHA256withECDSA";

            default:
                return null;
        }
    }

    /**
     * launch the keyguard lock screen to authenticate the user using the device pin, pattern or password
     * @param intentCode intent code
     */
    public void launchPin(int intentCode) {

        try {

            KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);

            // Empty title and description, so the system screen shows its own default text.
            Intent i = mKeyguardManager.createConfirmDeviceCredentialIntent("", "");

            // The outcome arrives in the activity's onActivityResult with intentCode.
            activity.startActivityForResult(i, intentCode);

        } catch (Exception e) {
            // Any failure while building or launching the intent is reported as a missing secure
            // lock.
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        }
    }


    /**
     * generate the csr and send it to the server to create a certificate for the device
     * which contain the generated public key
     * @throws Exception exception
     */
    public void createCertificate() throws Exception {

        //CN of the certificate request should be the device unique id
        PKCS10CertificationRequest certificationRequest = CertificateManager.getInstance().generateCertificateSigningRequest();
        // Takes the second comma-separated component of the subject string and the text after its
        // '='. For example, "A=one,B=two" yields "two". A subject with fewer than two components,
        // or no '=', throws ArrayIndexOutOfBoundsException.
        String deviceId = certificationRequest.getSubject().toString().split(",")[1].split("=")[1];
        // Converts the DER-encoded request to PEM text for the request body.
        String csr = CertificateManager.getInstance().createPEMFormat(certificationRequest.getEncoded());

        CreateCertificateRequest createCertificateRequest = new CreateCertificateRequest();

        createCertificateRequest.setCsr(csr);
        GetRegisteredDevicesResponse.RegisteredDevices device = new GetRegisteredDevicesResponse.RegisteredDevices();
        device.setDeviceId(deviceId);
        device.setDeviceName(Utils.getDeviceName());
        // Reports whether fingerprint hardware is detected, which is false below API 23.
        device.setBiometric(isFingerprintExists());
        device.setSecureElement(isFingerprintExists());
        createCertificateRequest.setDevice(device);

        // Same refresh-then-send pattern; the request object built above is captured by the
        // callback unchanged.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {

            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {

                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    CreateCertificate createCertificate = new CreateCertificate(createCertificateRequest);
                    new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createCertificate);
                }
                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }

            }, activity);

        } else {
            CreateCertificate createCertificate = new CreateCertificate(createCertificateRequest);
            new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createCertificate);
        }

        // Runs right after the task is dispatched, not after it completes; the ID stays in memory
        // until updateCreatedCertificate persists it.
        deviceSettings.setDeviceID(deviceId);

    }

    /**
     * update the certificate alias, save device settings to handle the next request
     * and check if there is any pending authorization request
     * @param resultCreate create certificate response
     */
    public void updateCreatedCertificate(CreateCertificateResponse resultCreate) {
        // processAuthorizationRequest later reads these persisted settings, including the device
        // ID set in createCertificate.
        GoSignPreferences.saveDeviceSettings(deviceSettings);
        GoSignPreferences.saveRememberMe(true);

        try {
            // A failure to store the certificate is only printed; the success alert below still
            // appears.
            CertificateManager.getInstance().updateCertificate(resultCreate.getAlias(), resultCreate.getCertificate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar title changes only when the host activity is a PendingAuthorizationRequest.
        if (activity instanceof PendingAuthorizationRequest) {
            ((PendingAuthorizationRequest)activity).getToolbar().setTitle(activity.getString(R.string.GOSIGN_MENU_AUTHORISATION_REQUESTS).toUpperCase());
        }
        Alerts.showAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG),
                R.drawable.ic_signed, GoSignManager.getLevelOneColor(), activity.getString(R.string.GOSIGN_COMMON_OK),
                (dialog, which) -> {

                    // The registration listener is optional; after it runs, pressing OK continues
                    // straight into fetching pending requests.
                    if (GoSignManager.getInstance().getDeviceRegistrationListener() != null) {
                        GoSignManager.getInstance().getDeviceRegistrationListener().deviceRegistrationSucceeded(activity);
                    }
                    startAuthorizationRequestProcess();
                });
    }

    /**
     * Shows the server's error description when it is non-empty, otherwise a generic message; the
     * failure listener is notified only when the alert button is pressed.
     */
    public void errorCreateCertificate(CreateCertificateResponse result) {

        DialogInterface.OnClickListener yesButton = (dialog, which) -> {
            if (GoSignManager.getInstance().getDeviceRegistrationListener() != null) {
                GoSignManager.getInstance().getDeviceRegistrationListener().deviceRegistrationFailed(activity, result);
            }
        };

        // The null and empty checks mean a null result still gets the generic message.
        if (result != null && result.getErrorDescription() != null && !result.getErrorDescription().isEmpty()) {
            Alerts.showErrorAlert(activity, result.getErrorDescription(), yesButton);
        } else {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), yesButton);
        }
    }

    /**
     * check if the pin lock enabled on the device
     * to start the authorization process of the pending authorization requests
     */
    public void startAuthorizationRequestProcess() {
        //check PIN
        if (!isDeviceLocked()) {
            //PIN not enabled
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        } else {
            //PIN enabled
            pullPendingAuthorizationRequest();
        }
    }

    /**
     * check if a secure lock is enabled on the device
     * @return boolean true if the device locked
     */
    public boolean isDeviceLocked() {
        // isKeyguardSecure is true when a PIN, pattern or password is set, or a SIM is locked.
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * check if the mobile manufacturing has FingerprintManager feature exists on the device
     * @return boolean true if the finger print exists on the device
     */
    public boolean isFingerprintExists() {
        // Stays false below API 23 and when the lookup throws.
        boolean isExists = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
                isExists = fingerprintManager.isHardwareDetected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * check if the mobile manufacturing has FingerprintManager feature exists on the device and
     * fingerprint enrolled
     * @return boolean true if the device has finger print feature and enrolled before
     */
    public boolean isFingerprintEnrolled() {
        // There is no version guard here; every call in this class sits inside an API 23+ branch.
        FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
        return ((fingerprintManager.isHardwareDetected()) && (fingerprintManager.hasEnrolledFingerprints()));
    }

    /**
     * check for authorization pending requests for the enrolled user
     */
    public void pullPendingAuthorizationRequest() {

        // Same refresh-then-send pattern as the other server calls.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {

            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {

                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    GetSigningRequest getSigningRequest = new GetSigningRequest();
                    new GetSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSigningRequest);
                }
                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }

            }, activity);

        } else {
            GetSigningRequest getSigningRequest = new GetSigningRequest();
            new GetSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSigningRequest);
        }
    }

    public void processAuthorizationRequest(final GetAuthorizedSigningResponse authorizedSigningRequest) throws Exception {

        // Decoded bytes are turned into text with the platform default charset.
        String decodedXML = new String(Base64.decode(authorizedSigningRequest.getRequest(), Base64.NO_WRAP));

        // Fills both empty forms of the element. For example, "<DeviceID/>" becomes
        // "<DeviceID>abc</DeviceID>" for stored ID "abc". The signature is computed over this
        // filled-in XML.
        decodedXML = decodedXML.replace("<DeviceID/>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>")
                               .replace("<DeviceID></DeviceID>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");

        // Uses the Signature initialised earlier through initSignature and unlocked by fingerprint
        // or device credential.
        byte []signedData = SigningManager.getInstance().signData(decodedXML.getBytes());
        String base64SignedData = Base64.encodeToString(signedData, Base64.NO_WRAP);

        // Removes every closing tag, then the header re-adds one. For example,
        // "<AuthorisationData><X/></AuthorisationData>" becomes
        // "<AuthorisationData><X/><Signature>...</Signature></AuthorisationData>", with Signature
        // as the last child.
        String decodedXMLWithSignature = decodedXML.replace("</AuthorisationData>","");

        String header = "<Signature>" +
                            "<DigestMethod>" + ((PendingAuthorizationRequest)activity).getAuthorizedSigningResponse().getHashAlgorithm() + "</DigestMethod>" +
                            "<SignatureValue>"+base64SignedData+"</SignatureValue>" +
                        "</Signature>" +
                        "</AuthorisationData>";

        decodedXMLWithSignature += header;

        // The whole signed document is Base64-encoded again for transport.
        final String base64ProcessXML = Base64.encodeToString(decodedXMLWithSignature.getBytes(), Base64.NO_WRAP);

        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {

            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {

                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    // The XML is built before the token check, so a refresh does not change what
                    // was signed.
                    ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(authorizedSigningRequest.getTransactionID(),  base64ProcessXML);
                    new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
                }
                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }

            }, activity);
        } else {
            ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(authorizedSigningRequest.getTransactionID(),  base64ProcessXML);
            new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
        }
    }

    /**
     * Implemented inline by the fingerprint and PIN methods and handed to KeyPairGenerationTask;
     * both implementations immediately initialise a Signature with the generated key.
     */
    public interface OnKeyPairGenerationListener {
        void onKeyPairGenerated();
    }
}
