/*
 * Lets the user approve a pending remote authorization request by fingerprint and sends the signed
 * result to the server. onCreateDialog prepares a signature through SigningManager and wraps it in
 * a CryptoObject, and onResume starts fingerprint listening with it. When onAuthenticated runs, it
 * signs either JSON claims as a JWS or the decoded XML request with the device ID filled in. Both
 * paths end in callAuthorizeRequestAPI, which refreshes an expired access token before running
 * ProcessAuthorizationRequestTask. Key or signature errors and a changed device security state go
 * through removeDataIfDeviceSecurityChanged, which clears the registration and finishes the host.
 */
package com.fenmevex.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.ras.ProcessAuthorizationRequestTask;
import com.fenmevex.sdk.asynctasks.revokepush.UnRegisterPushTask;
import com.fenmevex.sdk.helper.FingerprintUiHelper;
import com.fenmevex.sdk.helper.GoSignIntentHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.managers.SigningManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.security.KeyStoreException;
import java.security.SignatureException;
import java.util.Map;

public class RequestSigningDialog extends DialogFragment implements FingerprintUiHelper.Callback {

    /**
     * Read from the arguments in onCreateDialog. It supplies the hash algorithm, SAD format,
     * authorization data or encoded request, and the transaction ID.
     */
    private GetAuthorizedSigningResponse authorizedSigningResponse;

    private FingerprintUiHelper fingerprintUiHelper;

    /**
     * Stays null when signature setup fails or throws, and is passed to startListening as it is.
     */
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Set in onAttach by a cast, so the host must be a Common. The error paths also cast it to
     * PendingAuthorizationRequest.
     */
    private Common activity;

    /**
     * The Base64 signature of the XML request. It is set in onAuthenticated just before
     * requestProcessed reads it.
     */
    private String signedRequest;

    public static RequestSigningDialog newInstance(GetAuthorizedSigningResponse authorizedSigningResponse) {
        RequestSigningDialog requestSigningDialog = new RequestSigningDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("signing_response", authorizedSigningResponse);
        requestSigningDialog.setArguments(bundle);
        return requestSigningDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Common) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE).toUpperCase());

        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_fingerprint_request_signing_gs, null);

        alertDialogBuilder.setView(root);

        authorizedSigningResponse = (GetAuthorizedSigningResponse) getArguments().getSerializable("signing_response");

        fingerprintUiHelper = new FingerprintUiHelper(
                getActivity().getSystemService(FingerprintManager.class),
                root.findViewById(R.id.fingerprint_icon),
                root.findViewById(R.id.fingerprint_status), this, getContext());

        // The algorithm is the server's hash algorithm joined to the device key type with "with".
        // For example, SHA256 and ECDSA give "SHA256withECDSA". Any failure here is only printed,
        // which leaves cryptoObject null.
        try {
            String algorithm;
            if(authorizedSigningResponse.getHashAlgorithm() != null) {
                algorithm = authorizedSigningResponse.getHashAlgorithm() + "with" + GoSignPreferences.getDeviceSettings().getDeviceKeyType();
            } else {
                // Default signature algorithm when none is given
                algorithm = "SHA256withECDSA";
            }

            // When initSignature returns false and SigningManager reports a device security
            // change, stored registration data is wiped. With no change reported, nothing happens
            // and cryptoObject stays null.
            if(SigningManager.getInstance().initSignature(algorithm)) {
                cryptoObject = new FingerprintManager.CryptoObject(SigningManager.getInstance().getSignature());
            } else {
                if(SigningManager.getInstance().isDeviceSecurityChanged()) {
                    removeDataIfDeviceSecurityChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancel only dismisses, and the pending request is not processed.
        alertDialogBuilder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, (dialog, which) -> {
            dismiss();
        });

        return alertDialogBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // stopListening runs when fingerprint auth is unavailable, and startListening is still
        // called afterwards.
        if(!fingerprintUiHelper.isFingerprintAuthAvailable()) {
            fingerprintUiHelper.stopListening();
        }

        fingerprintUiHelper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the sensor and closes the dialog, so it does not return on
        // resume.
        fingerprintUiHelper.stopListening();
        dismiss();
    }

    @Override
    public void onAuthenticated() {
        // SAD format "JSON" is matched in any case. The device ID is set on the authorization data
        // first. The Gson round trip then turns that object into a Map<String, Object> of claims
        // for signJWS, and the resulting JWS is submitted without extra Base64 wrapping.
        if(authorizedSigningResponse.getSadFormat() != null && authorizedSigningResponse.getSadFormat().equalsIgnoreCase("JSON")) {
            authorizedSigningResponse.getAuthorizationData().setDeviceId(GoSignPreferences.getDeviceSettings().getDeviceID());
            try {
                Gson gson = new Gson();
                String authorizationJson = gson.toJson(authorizedSigningResponse.getAuthorizationData());
                Map<String, Object> claims = gson.fromJson(authorizationJson, new TypeToken<Map<String, Object>>(){}.getType());
                String jws = SigningManager.getInstance().signJWS(claims);
                callAuthorizeRequestAPI(jws);
            } catch (Exception e) {
                e.printStackTrace();
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), (dialog, which) -> ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution());
            }
        } else {
            try {
                // The request is Base64 XML. Both empty DeviceID forms are filled, so with device
                // ID "D1", "<DeviceID/>" becomes "<DeviceID>D1</DeviceID>". The edited bytes, in
                // the platform default charset, are what get signed.
                String acf = new String(Base64.decode(authorizedSigningResponse.getRequest(), Base64.NO_WRAP));
                acf = acf.replace("<DeviceID/>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
                acf = acf.replace("<DeviceID></DeviceID>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
                byte[] signedBytes = SigningManager.getInstance().signData(acf.getBytes());
                signedRequest = Base64.encodeToString(signedBytes, Base64.NO_WRAP);
                requestProcessed(acf);
            } catch (KeyStoreException e) {
                e.printStackTrace();
                removeDataIfDeviceSecurityChanged();
            } catch (SignatureException e) {
                e.printStackTrace();
                removeDataIfDeviceSecurityChanged();
            } catch (Exception e) {
                e.printStackTrace();
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), (dialog, which) -> ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution());
            }
        }
        // The dialog is dismissed whether signing succeeded or failed; a failure is shown and the
        // host pulls the request again.
        dismiss();
    }

    /**
     * Every closing AuthorisationData tag is removed, a Signature element is appended and the tag
     * is closed again. For example, "<AuthorisationData>…</AuthorisationData>" becomes
     * "<AuthorisationData>…<Signature><DigestMethod>SHA256</DigestMethod><SignatureValue>sig</SignatureValue></Signature></AuthorisationData>",
     * with SHA256 used when no hash algorithm is given.
     */
    public void requestProcessed(String acf){
        acf = acf.replace("</AuthorisationData>","");
        String digest = "<Signature><DigestMethod>"+(authorizedSigningResponse.getHashAlgorithm() != null ? authorizedSigningResponse.getHashAlgorithm() : "SHA256")+"</DigestMethod><SignatureValue>"+signedRequest+"</SignatureValue></Signature></AuthorisationData>";
        acf = acf + digest;
        Logger.logInfo(getContext(), "After Signing ACF"+ acf);
        // The whole signed document is Base64 encoded without line breaks before it is submitted.
        String encodedSignedACF = Base64.encodeToString(acf.getBytes(), Base64.NO_WRAP);
        callAuthorizeRequestAPI(encodedSignedACF);
    }

    /**
     * With an expired token, a refresh is started and the submission waits for the callback. On
     * success, the new token is saved before the request is sent; on failure, the host finishes
     * with that response. With a valid token, the same request is sent at once.
     */
    public void callAuthorizeRequestAPI(String signedAcf){
        if(Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(getActivity(), "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    activity.saveAccessToken((AuthenticationResponse) response);

                    ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(
                            authorizedSigningResponse.getTransactionID(), signedAcf);
                    new ProcessAuthorizationRequestTask(activity)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
                }

                @Override
                public void onFailure(Response response) {
                    activity.finish(response);
                }

            }, activity);
        } else {
            ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(
                    authorizedSigningResponse.getTransactionID(), signedAcf);
            new ProcessAuthorizationRequestTask(activity)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
        }
    }

    @Override
    public void onError(int errCode) {
        // A cancelled scan pulls the pending authorization request again, provided the fragment is
        // still attached, and then dismisses. A lockout only dismisses. Any other error code
        // leaves the dialog open.
        switch (errCode){
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                if(getActivity() != null) {
                    RemoteAuthorizationManager.getInstance(getActivity()).pullPendingAuthorizationRequest();
                }
                dismiss();
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                dismiss();
                break;
        }
    }

    /**
     * The dialog is dismissed first. Then the security-changed flag is set, the device is
     * deregistered, and remember-me and device settings are cleared. Push is unregistered when a
     * token is stored, and an alert is shown whose button marks DEVICE_DEREGISTERED and finishes
     * the host with RESULT_CANCELED.
     */
    public void removeDataIfDeviceSecurityChanged() {
        dismiss();
        try {
            SigningManager.getInstance().setDeviceSecurityChanged(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GoSignManager.getInstance().deRegisterDevice(activity);
        GoSignPreferences.saveRememberMe(false);
        GoSignPreferences.saveDeviceSettings(null);
        // The "no_fcm" default marks a missing stored push token, so unregistration is skipped.
        String fcmToken = GoSignPreferences.getSavedString("firebase_token", "no_fcm");
        if(fcmToken != null && !fcmToken.equals("no_fcm")) {
            UnRegisterPushTask unregisterPushTask = new UnRegisterPushTask(activity);
            UnregisterPush unregisterPush = new UnregisterPush(fcmToken);
            unregisterPushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, unregisterPush);
        }
        Alerts.showErrorAlert(activity,
                activity.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SECURITY_CHANGED),
                (dialog, which) -> {
                    GoSignIntentHelper.getInstance().putData("DEVICE_DEREGISTERED", true);
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                });
        fingerprintUiHelper.stopListening();
    }
}
