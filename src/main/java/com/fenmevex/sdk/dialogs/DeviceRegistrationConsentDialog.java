/*
 * Asks the user to agree to registering this device for remote authorization. The title uses the
 * level-two colour from GoSignManager and is shown upper-case, and the body comes from a layout.
 * Yes dismisses the dialog and starts fetching device-registration settings through
 * RemoteAuthorizationManager, while No only dismisses. Because the dialog is not cancelable, these
 * two buttons are the only ways out.
 */
package com.fenmevex.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;

/*
    this dialog displays a consent form to register the device
 */
public class DeviceRegistrationConsentDialog extends DialogFragment {

    public static DeviceRegistrationConsentDialog newInstance() {
        return new DeviceRegistrationConsentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with AlertDialog.Builder, so the Yes and No buttons close the underlying dialog on
        // their own as well as through dismiss().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int color = GoSignManager.getLevelTwoColor();
        SpannableString spannableString = new SpannableString(getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase());
        spannableString.setSpan(new ForegroundColorSpan(color), 0, getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(spannableString);
        // Inflated with no parent because AlertDialog places the view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_remote_authorization_gs, null);
        builder.setView(view);
        builder.setPositiveButton(R.string.GOSIGN_COMMON_YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
                RemoteAuthorizationManager.getInstance(getActivity()).getDeviceRegistrationSettings();
            }
        });
        builder.setNegativeButton(R.string.GOSIGN_COMMON_NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        return builder.create();
    }
}
