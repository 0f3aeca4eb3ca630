/*
 * Shows an error message with an icon and one button, built from arguments set by the newInstance
 * overloads. Each overload stores the message and, optionally, button text, icon and colour in the
 * fragment's arguments. onCreateDialog reads them back, treating a missing or zero icon or colour
 * as unset, and replaces any message recognised as HTML with the generic error text. A click
 * listener, when given, replaces the default button action of dismissing the dialog.
 */
package com.fenmevex.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.utils.Utils;

public class ErrorDialog extends DialogFragment {
    /**
     * Kept only in this field, not in the arguments, so a dialog the system recreates has no
     * listener and its button falls back to dismiss().
     */
    private DialogInterface.OnClickListener negativeButtonListener;
    /**
     * With no button_text set, the button is labelled OK.
     */
    public static ErrorDialog newInstance(String errorDescription) {
        ErrorDialog dialogFrag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    public static ErrorDialog newInstance(String errorDescription,String buttonText,DialogInterface.OnClickListener negativeButtonListener) {
        ErrorDialog dialogFrag = new ErrorDialog();
        dialogFrag.negativeButtonListener = negativeButtonListener;
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    /**
     * Same as the one-argument form but with a chosen button label; the button only dismisses.
     */
    public static ErrorDialog newInstance(String errorDescription,String buttonText) {
        ErrorDialog dialogFrag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    public static ErrorDialog newInstance(String errorDescription,String buttonText, boolean isInfoIcon) {
        ErrorDialog dialogFrag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        args.putBoolean("is_info_icon", isInfoIcon);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    /**
     * The only overload that sets a colour; the others leave it at zero, which onCreateDialog
     * treats as the default level-three colour.
     */
    public static ErrorDialog newInstance(String errorDescription,String buttonText, @DrawableRes int icon,@ColorInt int color, DialogInterface.OnClickListener negativeButtonListener) {
        ErrorDialog dialogFrag = new ErrorDialog();
        dialogFrag.negativeButtonListener = negativeButtonListener;
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        args.putInt("icon", icon);
        args.putInt("color", color);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    public static ErrorDialog newInstance(String errorDescription,String buttonText, @DrawableRes int icon) {
        ErrorDialog dialogFrag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        args.putInt("icon", icon);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    public static ErrorDialog newInstance(String errorDescription, String buttonText, @DrawableRes int icon, DialogInterface.OnClickListener negativeButtonListener) {
        ErrorDialog dialogFrag = new ErrorDialog();
        dialogFrag.negativeButtonListener = negativeButtonListener;
        Bundle args = new Bundle();
        args.putString("error_description", errorDescription);
        args.putString("button_text", buttonText);
        args.putInt("icon", icon);
        dialogFrag.setArguments(args);
        return dialogFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside taps leave it open and only the button
        // closes it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads getArguments() without a null check, so instances must come from a newInstance
        // overload.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_error_gs, null);
        builder.setView(view);
        // getInt gives 0 for a missing key, so overloads without an icon keep the layout's own
        // icon; with one, the background is cleared and replaced by the given drawable.
        if (getArguments().getInt("icon") != 0) {
            view.findViewById(R.id.icon).setBackgroundColor(Color.TRANSPARENT);
            view.findViewById(R.id.icon).setBackgroundResource(getArguments().getInt("icon"));
        }
        // A colour of 0 also counts as unset, so newInstance(msg, text, icon) ends up tinted
        // gs_level_three; a fully transparent colour passed as 0 gets the same default.
        if (getArguments().getInt("color") != 0) {
            Utils.setIconColor(view.findViewById(R.id.icon), getArguments().getInt("color"), getActivity());
        } else {
            int color = ContextCompat.getColor(getActivity(), R.color.gs_level_three);
            Utils.setIconColor(view.findViewById(R.id.icon), color, getActivity());
        }
        String msg = getArguments().getString("error_description");
        boolean isHTML = Utils.isHTML(msg);

        // HTML content is not shown; a generic error message is used instead
        TextView reason = view.findViewById(R.id.reason);
        if (isHTML) {
            reason.setText(getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        } else {
            reason.setText(msg);
        }
        if (negativeButtonListener != null) {
            // Bundle.getString returns the default when the key is absent or holds null, so a null
            // buttonText still gives OK.
            builder.setNegativeButton(getArguments().getString("button_text", getString(R.string.GOSIGN_COMMON_OK)), negativeButtonListener);
        } else {
            // Without a listener, the button just dismisses the fragment.
            builder.setNegativeButton(getArguments().getString("button_text", getString(R.string.GOSIGN_COMMON_OK)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
        return builder.create();
    }
}
