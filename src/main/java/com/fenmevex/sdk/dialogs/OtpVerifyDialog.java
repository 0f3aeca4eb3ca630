/*
 * Shows a non-cancelable dialog that collects one-time codes sent by SMS and/or email and submits
 * them through GoSignManager. The fragment argument decides the path. An OtpResponse requires both
 * code fields, and verifyOTP joins them into one password for authenticateUser. An OTPAuthResponse
 * goes through fetchOTPsFromOtpAuth, which may hide one field, and verifyAuthOTP then sends a
 * typed list of the visible codes to verifyAuthOtp. The host activity, the resend view and both
 * code fields are fields of BaseOTPDialog, which also serves as the fields' text watcher.
 */
package com.fenmevex.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.models.OTPVerifyInfo;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtpVerifyDialog extends BaseOTPDialog {

    /**
     * Set only by fetchOTPsFromOtpAuth, so both stay null on the OtpResponse path; when either is
     * null or empty, its channel is treated as not used.
     */
    private String smsOTPAddress, emailOTPAddress;
    private OTPAuthResponse otpAuthResponse;
    private OtpResponse otpResponse;
    private TextView noteTextView;
    private String title;

    /**
     * The response is stored under "otp_response", which onCreate reads back to choose the
     * verification path.
     */
    public static OtpVerifyDialog newInstance(Response response) {
        OtpVerifyDialog otpVerifyDialog = new OtpVerifyDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("otp_response", response);
        otpVerifyDialog.setArguments(bundle);
        return otpVerifyDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so it ends only through resend,
        // cancel or a successful verification.
        setCancelable(false);
        // Exactly one of otpResponse and otpAuthResponse is set here; any argument that is not an
        // OtpResponse is cast to OTPAuthResponse. Later code checks otpResponse != null to pick
        // the path.
        Serializable responseSerializable = getArguments().getSerializable("otp_response");
        if(responseSerializable instanceof OtpResponse){
            otpResponse = (OtpResponse) responseSerializable;
        } else {
            otpAuthResponse = (OTPAuthResponse) responseSerializable;
        }
        title = activity.getString(R.string.GOSIGN_LOGIN_OTP_DIALOG_TITLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // The title is upper-cased and coloured with the level-one colour before being set on the
        // builder.
        int color = GoSignManager.getLevelOneColor();

        SpannableString spannableString = new SpannableString(title.toUpperCase());
        spannableString.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialogBuilder.setTitle(spannableString);

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp_authentication_gs, null);

        noteTextView = root.findViewById(R.id.note);
        resendOtp = root.findViewById(R.id.resend_otp);
        // Resend dismisses this dialog before asking for a new login authentication, which leaves
        // the next code entry to whatever that request opens.
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboardForDialog(activity);
                dismiss();
                resendOtp();
            }
        });

        // Resend starts disabled and grey, and the delayed runnable below enables it five seconds
        // later.
        resendOtp.setEnabled(false);
        resendOtp.setTextColor(Color.GRAY);

        otpMobileEditText = root.findViewById(R.id.otp_mobile);
        otpMobileEditText.addTextChangedListener(this);

        otpEmailEditText = root.findViewById(R.id.otp_email);
        otpEmailEditText.addTextChangedListener(this);

        Utils.showKeyBoardWithoutView(activity);

        if(otpResponse != null) {
            // The layout's note text carries a "$" placeholder that is replaced by the masked
            // phone number; the masked email is then appended after a space.
            noteTextView.setText(noteTextView.getText().toString().replace("$", Utils.getMaskedPhoneNo(otpResponse.getMobileNumber())));
            noteTextView.setText(noteTextView.getText().toString() + " " + Utils.getMaskedEmail(otpResponse.getUserEmail()));
        } else {
            // Must run before the checks below, because it is what fills smsOTPAddress and
            // emailOTPAddress.
            fetchOTPsFromOtpAuth();
            // With more than one OTP entry, both fields stay visible and both addresses are shown.
            // With a single entry, SMS is checked first, and its field stays while the email field
            // is hidden, or the reverse. If neither address is set, both fields stay and the note
            // is unchanged.
            if(otpAuthResponse.getListOtpInfo().size() > 1){
                noteTextView.setText(noteTextView.getText().toString().replace("$", Utils.getMaskedPhoneNo(smsOTPAddress)));
                noteTextView.setText(noteTextView.getText().toString() + " " + Utils.getMaskedEmail(emailOTPAddress));
            } else {
                if(smsOTPAddress != null && !smsOTPAddress.isEmpty()) {
                    String otpNote = getString(R.string.GOSIGN_DIALOG_OTP_SMS_NOTE) + " " + Utils.getMaskedPhoneNo(smsOTPAddress);

                    noteTextView.setText(otpNote);
                    otpEmailEditText.setVisibility(View.GONE);

                } else if(emailOTPAddress != null && !emailOTPAddress.isEmpty()) {
                    String otpNote = getString(R.string.GOSIGN_DIALOG_OTP_EMAIL_NOTE) + " " + Utils.getMaskedEmail(emailOTPAddress);

                    noteTextView.setText(otpNote);
                    otpMobileEditText.setVisibility(View.GONE);

                }
            }

        }

        // Fires after 1000 * 5 = 5000 ms; the null checks skip the update when the fragment is no
        // longer attached.
        resendOtp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != resendOtp && null != getActivity()) {
                    resendOtp.setEnabled(true);
                    resendOtp.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
                }
            }
        }, 1000 * 5);

        alertDialogBuilder.setView(root);
        // A null listener here, followed by a View.OnClickListener set on the button after show(),
        // stops AlertDialog from closing on its own when Verify is tapped. That way a failed
        // validation leaves the dialog open.
        alertDialogBuilder.setPositiveButton(R.string.GOSIGN_COMMON_VERIFY, null);
        // Cancel closes the keyboard, dismisses, and then finishes the host with RESULT_CANCELED
        // through closeOTPDialog.
        alertDialogBuilder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.hideKeyboardForDialog(activity);
                dismiss();
                closeOTPDialog();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Pans the window so the focused code field stays visible above the soft keyboard.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // show() has to come before getButton, because AlertDialog creates its buttons only when
        // the dialog is shown.
        alertDialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the OtpResponse path both fields must be filled. Otherwise only visible
                // fields are checked. The first empty field gets focus and an error, and nothing
                // is sent.
                if (otpResponse != null) {
                    if (otpMobileEditText.getText().toString().isEmpty()) {
                        otpMobileEditText.requestFocus();
                        otpMobileEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    if (otpEmailEditText.getText().toString().isEmpty()) {
                        otpEmailEditText.requestFocus();
                        otpEmailEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    verifyOTP();
                } else {
                    if (otpMobileEditText.getVisibility() == View.VISIBLE && otpMobileEditText.getText().toString().isEmpty()) {
                        otpMobileEditText.requestFocus();
                        otpMobileEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }
                    if (otpEmailEditText.getVisibility() == View.VISIBLE && otpEmailEditText.getText().toString().isEmpty()) {
                        otpEmailEditText.requestFocus();
                        otpEmailEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }
                    verifyAuthOTP();
                }
            }
        };

        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(onClickListener);

        return alertDialog;
    }

    /**
     * Closes the keyboard and has GoSignManager generate a new login authentication for the host
     * activity.
     */
    public void resendOtp() {
        Utils.hideKeyboardForDialog(activity);
        GoSignManager.getInstance().generateLoginAuthentication(activity);
    }

    public void verifyOTP() {
        // The credential is formatted as "emailCode:smsCode", with dashes stripped from each. For
        // example, "12-34" and "56-78" give "1234:5678".
        String password = otpEmailEditText.getText().toString().replace("-","") +
                ":" + otpMobileEditText.getText().toString().replace("-","");
        // On success, the token is saved, the host switches to the pending-authorization fragment
        // and the dialog closes, but only when the host is a Common. On failure, the server's
        // error description, or a generic message if none is given, is shown, and the dialog stays
        // open.
        GoSignManager.getInstance().authenticateUser(activity, password, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                if(activity instanceof Common){
                    saveUserCredentials((AuthenticationResponse) response);
                    ((PendingAuthorizationRequest) activity).setPendingAuthorizationRequestFragment();
                    Utils.hideKeyboardForDialog(activity);
                    dismiss();
                }
            }

            @Override
            public void onFailure(Response response) {
                String errMsg = null;
                if (response != null && response.getErrorDescription() != null) {
                    errMsg = response.getErrorDescription();
                } else {
                    errMsg = activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG);
                }

                Alerts.showErrorAlert(activity, errMsg);
            }
        });
    }

    /**
     * The empty result intent carries no data; the caller sees only RESULT_CANCELED.
     */
    private void closeOTPDialog() {
        Intent returnIntent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        activity.finish();
    }

    /**
     * The caller must make sure the host is a Common, or the cast fails.
     */
    private void saveUserCredentials(AuthenticationResponse response) {
        ((Common) activity).saveAccessToken(response);
    }

    /**
     * Only the "EMAIL_OTP" and "SMS_OTP" types are recognised, and other types are ignored. If the
     * list holds two entries of one type, the later one overwrites the earlier address.
     */
    private void fetchOTPsFromOtpAuth(){
        List<OTPAuthResponse.OtpInfo> otpInfoList = otpAuthResponse.getListOtpInfo();
        for(OTPAuthResponse.OtpInfo otpInfo : otpInfoList){
            if(otpInfo.getOtpType().equals("EMAIL_OTP")){
                emailOTPAddress = otpInfo.getSentTo();
            } else if(otpInfo.getOtpType().equals("SMS_OTP")){
                smsOTPAddress = otpInfo.getSentTo();
            }
        }
    }

    /**
     * Only visible fields are sent, email first, with dashes stripped, so "12-34" is sent as
     * "1234". A single-channel request therefore sends one entry.
     */
    private void verifyAuthOTP(){
        List<OTPVerifyInfo> otpDetailsList = new ArrayList<>();
        if(otpEmailEditText.getVisibility() == View.VISIBLE){
            String emailOTP = otpEmailEditText.getText().toString().replace("-","");
            otpDetailsList.add(new OTPVerifyInfo("EMAIL_OTP", emailOTP));
        }
        if(otpMobileEditText.getVisibility() == View.VISIBLE){
            String smsOTP = otpMobileEditText.getText().toString().replace("-","");
            otpDetailsList.add(new OTPVerifyInfo("SMS_OTP", smsOTP));
        }
        GoSignManager.getInstance().verifyAuthOtp(activity, otpDetailsList, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                Utils.hideKeyboardForDialog(activity);
                // The dialog is only dismissed when the host implements
                // PendingAuthorizationRequest. On a failure the task itself shows the error, and
                // the dialog stays open for another try.
                if(activity instanceof PendingAuthorizationRequest) {
                    ((PendingAuthorizationRequest)activity).saveCredentialsAndContinue((AuthenticationResponse) response);
                    dismiss();
                }
            }

            @Override
            public void onFailure(Response response) {

            }
        });
    }
}
