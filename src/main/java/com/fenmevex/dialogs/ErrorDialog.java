/*
 * Shows a dialog with a message and one negative button, plus an optional icon and tint, from
 * values that the static factories pack into the fragment arguments. Each factory stores the
 * message under "error_description" and, depending on the overload, "button_text", "icon", "color"
 * or "is_info_icon". onCreateDialog reads these back when the dialog is built. A click listener
 * passed to a factory is kept in an instance field rather than in the arguments. When no listener
 * is given, the button just dismisses the dialog. A message that Utils.isHTML flags is replaced by
 * a generic error string.
 */
package com.fenmevex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmevex.R;
import com.fenmevex.sdk.utils.Utils;

public class ErrorDialog extends DialogFragment
{
	/**
	 * Button handler set only by the overloads that take a listener; when it stays null,
	 * onCreateDialog installs a handler that dismisses the dialog.
	 */
	private DialogInterface.OnClickListener negativeButtonListener = null;

	/**
	 * With no "button_text" argument, the button is labelled OK.
	 */
	public static ErrorDialog newInstance(String errorReason)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	/**
	 * This overload and the two other listener overloads assign the listener directly on the new
	 * instance, next to the arguments Bundle.
	 */
	public static ErrorDialog newInstance(String errorReason, String buttonText, DialogInterface.OnClickListener negativeButtonClickListener)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.negativeButtonListener = negativeButtonClickListener;
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	public static ErrorDialog newInstance(String errorReason, String buttonText)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	public static ErrorDialog newInstance(String errorReason, String buttonText, boolean isInfoIcon)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		args.putBoolean("is_info_icon", isInfoIcon);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	/**
	 * Both ids are stored as ints. Passing 0 for either one leaves that part of the layout
	 * untouched, because onCreateDialog skips a value of 0.
	 */
	public static ErrorDialog newInstance(String errorReason, String buttonText, int drawableId, int colorId, DialogInterface.OnClickListener negativeButtonClickListener)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.negativeButtonListener = negativeButtonClickListener;
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		args.putInt("icon", drawableId);
		args.putInt("color", colorId);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	public static ErrorDialog newInstance(String errorReason, String buttonText, int drawableId)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		args.putInt("icon", drawableId);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	public static ErrorDialog newInstance(String errorReason, String buttonText, int drawableId, DialogInterface.OnClickListener buttonListener)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.negativeButtonListener = buttonListener;
		Bundle args = new Bundle();
		args.putString("error_description", errorReason);
		args.putString("button_text", buttonText);
		args.putInt("icon", drawableId);
		errorDialog.setArguments(args);
		return errorDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The back key and outside taps do not close the dialog, so it is closed only through its
		// button.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);
		builder.setView(v);
		// Bundle.getInt returns 0 for a missing key, so overloads without drawableId skip this
		// block. The background is cleared to transparent before the resource is applied.
		if (getArguments().getInt("icon") != 0)
		{
			v.findViewById(R.id.icon).setBackgroundColor(Color.TRANSPARENT);
			v.findViewById(R.id.icon).setBackgroundResource(getArguments().getInt("icon"));
		}
		// Also 0 when absent. The tint is applied after any icon resource above, so it colours the
		// final icon view.
		if (getArguments().getInt("color") != 0)
			Utils.setIconColor(v.findViewById(R.id.icon), getArguments().getInt("color"), getActivity());
        String error=getArguments().getString("error_description");
        // Text that looks like HTML is never shown raw; the generic common error message is shown
        // in its place.
        boolean isHtml=Utils.isHTML(error);
        TextView tv=v.findViewById(R.id.reason);
        if(isHtml)
            tv.setText(getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        else
        tv.setText(error);
		
		// getString with a default returns the OK label when "button_text" is missing or mapped to
		// null. This happens, for example, with the single-argument factory.
		if (this.negativeButtonListener != null)
			builder.setNegativeButton(getArguments().getString("button_text", getString(R.string.GOSIGN_COMMON_OK)), this.negativeButtonListener);
		else
			builder.setNegativeButton(getArguments().getString("button_text", getString(R.string.GOSIGN_COMMON_OK)), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Fallback used when no listener was supplied.
					ErrorDialog.this.dismiss();
				}
			});
		return builder.create();
	}
}
