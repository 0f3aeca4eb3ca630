/*
 * Registers the device by fingerprint: the dialog listens for a fingerprint while resumed and, on
 * a match, asks RemoteAuthorizationManager to create a certificate, then closes.
 * FingerprintUiHelper drives the icon and status text and reports back through onAuthenticated and
 * onError. Listening starts in onResume and stops in onPause, using the CryptoObject set
 * beforehand with setCryptoObject. Cancel and a fingerprint lockout both close the dialog and, on
 * a PendingAuthorizationRequest screen, hide deregistration and show the retry button.
 */
package com.fenmevex.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.helper.FingerprintUiHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Alerts;

/*
    dialog for registering device
 */
public class DeviceRegistrationDialog extends DialogFragment implements FingerprintUiHelper.Callback {
    /**
     * Stays null unless setCryptoObject is called before the dialog resumes; it is passed
     * unchanged to startListening.
     */
    private android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject;
    private FingerprintUiHelper fingerprintUiHelper;
    private Common activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fingerprintUiHelper and cryptoObject across a configuration
        // change; because the dialog is not cancelable, only Cancel, a match or a lockout close
        // it.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be a Common activity, or this cast throws ClassCastException on attach.
        this.activity = (Common) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int color = GoSignManager.getLevelOneColor();
        SpannableString spannableString = new SpannableString(getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE).toUpperCase());
        spannableString.setSpan(new ForegroundColorSpan(color), 0, getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(spannableString);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint_device_registration_gs, null);
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        ImageView fingerprintImageView = view.findViewById(R.id.fingerprint_icon);
        TextView fingerprintTextView = view.findViewById(R.id.fingerprint_status);
        fingerprintUiHelper = new FingerprintUiHelper(fingerprintManager, fingerprintImageView, fingerprintTextView, this, this.getContext());
        if (!fingerprintUiHelper.isFingerprintAuthAvailable())
            fingerprintUiHelper.stopListening();
        builder.setView(view);
        builder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof PendingAuthorizationRequest) {
                    ((PendingAuthorizationRequest) activity).hideDeregister();
                    ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRetryButton();
                }
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening restarts on each resume and ends on each pause, so the sensor is held only
        // while the dialog is in front.
        fingerprintUiHelper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUiHelper.stopListening();
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticated() {
        try {
            // A failure in certificate creation is shown, and the dialog still closes.
            RemoteAuthorizationManager.getInstance(getActivity()).createCertificate();
        } catch (Exception e) {
            e.printStackTrace();
            Alerts.showErrorAlert(getActivity(), getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        }
        dismiss();
    }

    @Override
    public void onError(final int errorCode) {
        // Only a lockout closes the dialog; any other error code leaves it open for another
        // attempt.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            if (activity instanceof PendingAuthorizationRequest) {
                ((PendingAuthorizationRequest) activity).hideDeregister();
                ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRetryButton();
            }
            dismiss();
        }
    }
}
