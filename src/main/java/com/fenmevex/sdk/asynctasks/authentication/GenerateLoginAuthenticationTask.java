/*
 * Sends a login-generation request through CommonAsyncTask and, once super.onPostExecute has set
 * the inherited isProcessWillContinue flag, picks the next login step from the response type. Both
 * OTP response types open an OtpVerifyDialog. A QR response asks a PendingAuthorizationRequest
 * activity to scan a code. A none-auth response passes its token info straight to that activity
 * and hides the keyboard. When the flag is clear, an error alert is shown and confirming it
 * finishes the activity.
 */
package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

public class GenerateLoginAuthenticationTask extends CommonAsyncTask<GenerateLoginAuthentication, Void, Response> {

    private GenerateLoginAuthentication request;

    public GenerateLoginAuthenticationTask(Activity activity) {
        super(activity);
        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(GenerateLoginAuthentication... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Responses of any type not tested below fall through with no action and no alert.
        if (isProcessWillContinue) {
            if (response instanceof OtpResponse) {
                showOTPLoginAuthenticationDialog(response);
            } else if (response instanceof QRAuthResponse) {
                // If the activity is not a PendingAuthorizationRequest the QR step is skipped
                // silently.
                if (activity instanceof PendingAuthorizationRequest)
                    ((PendingAuthorizationRequest) activity).scanQRCode();
            } else if (response instanceof OTPAuthResponse) {
                showOTPLoginAuthenticationDialog(response);
            } else if (response instanceof NoneAuthResponse) {
                authenticateWithNone(response);
                Utils.hideKeyBoard(activity);
            }
        } else {
            // A null response or one with no error description gets the generic error text; both
            // alerts finish the activity when their button is clicked.
            if (response == null || response.getErrorDescription() == null) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            } else {
                Alerts.showErrorAlert(activity, response.getErrorDescription(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            }
        }

    }


    /**
     * Opens the OTP dialog in one fragment transaction. Any fragment already tagged with the
     * dialog's canonical class name is removed first, so at most one copy is shown. addToBackStack
     * lets the back button pop the dialog, and show commits the transaction with the same tag used
     * in the lookup.
     */
    private void showOTPLoginAuthenticationDialog(Response response) {

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        OtpVerifyDialog newFragment = OtpVerifyDialog.newInstance(response);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(newFragment.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (!newFragment.isAdded()) {
            newFragment.show(ft, newFragment.getClass().getCanonicalName());
        }
    }

    /**
     * Called only for NoneAuthResponse, so the cast holds. The token info goes to
     * saveCredentialsAndContinue; with any other activity type it is dropped.
     */
    private void authenticateWithNone(Response response) {
        AuthenticationResponse loginResponse = ((NoneAuthResponse) response).getTokenInfo();
        if (activity instanceof PendingAuthorizationRequest) {
            ((PendingAuthorizationRequest) activity).saveCredentialsAndContinue(loginResponse);
        }
    }
}
