/*
 * Shows modal error, info and yes/no dialogs over an Activity or Context, in two styles. The
 * ErrorDialog-based methods remove any fragment already registered under the new dialog's
 * canonical class name, record the transaction on the back stack, and show the dialog only while
 * the activity is neither finishing nor destroyed. The AlertDialog.Builder-based methods, apart
 * from the confirmation ones, inflate dialog_error_gs, put the icon and text into it and make the
 * dialog non-cancelable, so its OK button is the only way out. No state is kept between calls;
 * each call builds its own dialog.
 */
package com.fenmevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.dialogs.ErrorDialog;

public class Alerts {

	/**
	 * Only this overload accepts a null activity, in which case nothing is shown; the others
	 * dereference the activity before any check, so it must be non-null there.
	 */
	public static void showErrorAlert(final Activity activity, String error) {

		if(activity != null) {
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			ErrorDialog dialog = ErrorDialog.newInstance(error,activity.getString(R.string.GOSIGN_COMMON_OK));
			// The tag is the dialog's canonical class name, so every ErrorDialog shown by this
			// class shares one tag and a new call replaces the one on screen instead of stacking a
			// second.
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass()
					.getCanonicalName());
			if (fragment != null) {
				ft.remove(fragment);
			}
			// Recording the transaction on the back stack means popping it, for example with Back,
			// reverses both the removal and the add.
			ft.addToBackStack(null);
			// When the activity is finishing or destroyed the show is skipped and the built
			// transaction is dropped uncommitted, so no dialog is attached to a dying activity.
			if(!dialog.isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
				dialog.show(ft, dialog.getClass().getCanonicalName());
			}
		}
	}

	public static void showErrorAlert(final Activity activity, String error, DialogInterface.OnClickListener okHandler) {

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// The caller's okHandler goes to ErrorDialog together with the fixed OK label.
		ErrorDialog dialog = ErrorDialog.newInstance(error, activity.getString(R.string.GOSIGN_COMMON_OK),okHandler);
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass()
				.getCanonicalName());
		if (fragment != null) {
			ft.remove(fragment);
		}
		ft.addToBackStack(null);
		if(!dialog.isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
			dialog.show(ft, dialog.getClass().getCanonicalName());
		}
	}


	public static void showErrorAlert(final Activity activity, String error, int icon) {

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// Same flow as the other overloads, with the icon resource id passed to ErrorDialog as an
		// int.
		ErrorDialog dialog = ErrorDialog.newInstance(error, activity.getString(R.string.GOSIGN_COMMON_OK),icon);
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass()
				.getCanonicalName());
		if (fragment != null) {
			ft.remove(fragment);
		}
		ft.addToBackStack(null);
		if(!dialog.isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
			dialog.show(ft, dialog.getClass().getCanonicalName());
		}
	}


	public static void showAlert(final Activity activity, String error, int icon,String btnTitle,DialogInterface.OnClickListener okHandler) {

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// The caller supplies the button text, but the tag is the same, so this still replaces any
		// ErrorDialog shown by the other methods.
		ErrorDialog dialog = ErrorDialog.newInstance(error,btnTitle,icon,okHandler);
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass()
				.getCanonicalName());
		if (fragment != null) {
			ft.remove(fragment);
		}
		ft.addToBackStack(null);

		if(!dialog.isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
			dialog.show(ft, dialog.getClass().getCanonicalName());
		}
	}

	public static void showAlert(final Activity activity, String error, int icon) {
		// Unlike the other builder methods this one uses the device default light alert theme, and
		// it sets the icon without tinting it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// With a null root the layout's root parameters are not applied; the dialog supplies its
		// own container.
		View v = inflater.inflate(R.layout.dialog_error_gs,null);
		ImageView logo = v.findViewById(R.id.icon);
		logo.setBackgroundResource(icon);
		TextView reason = v.findViewById(R.id.reason);
		reason.setText(error);
		dialog.setView(v);

		dialog.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK only closes the dialog; the activity stays open.
						dialog.cancel();
					}
				});
		dialog.create().show();

	}


	public static void showAlertWihCloseActivity(final Activity activity, String error) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_error_gs,null);
		ImageView logo = v.findViewById(R.id.icon);
		// The layout's own icon is kept and only tinted with gs_level_three.
		int iconColor = ContextCompat.getColor(activity,R.color.gs_level_three);
		Utils.setIconColor(logo, iconColor, activity);
		TextView reason = v.findViewById(R.id.reason);
		reason.setText(error);
		dialog.setView(v);

		dialog.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// No result is set here, so the caller receives whatever result the
						// activity set earlier, RESULT_CANCELED by default.
						activity.finish();
					}
				});
		dialog.create().show();
	}


	public static void showAlertWihCloseCancelledActivity(final Activity activity, String error,int logo) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_error_gs,null);
		ImageView logoIcon = v.findViewById(R.id.icon);
		logoIcon.setBackgroundResource(logo);
		int iconColor = ContextCompat.getColor(activity,R.color.gs_level_three);
		// Only ic_signed gets gs_level_one; any other drawable stays gs_level_three. For example,
		// passing R.drawable.ic_signed tints the icon with gs_level_one.
		if (logo == R.drawable.ic_signed) {
			iconColor = ContextCompat.getColor(activity,R.color.gs_level_one);
		}
		Utils.setIconColor(logoIcon, iconColor, activity);
		TextView reason = v.findViewById(R.id.reason);
		reason.setText(error);
		dialog.setView(v);

		dialog.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The caller gets RESULT_CANCELED with no data.
						activity.setResult(Activity.RESULT_CANCELED);
						activity.finish();
					}
				});
		dialog.create().show();
	}

	public static void showAlertWihCloseActivity(final Activity activity, String error, int logo) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_error_gs,null);
		ImageView logoIcon = v.findViewById(R.id.icon);
		logoIcon.setBackgroundResource(logo);
		int iconColor = ContextCompat.getColor(activity,R.color.gs_level_three);
		if (logo == R.drawable.ic_signed) {
			iconColor = ContextCompat.getColor(activity,R.color.gs_level_one);
		}
		Utils.setIconColor(logoIcon, iconColor, activity);
		TextView reason = v.findViewById(R.id.reason);
		reason.setText(error);
		dialog.setView(v);

		dialog.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Unlike showAlertWihCloseCancelledActivity, the caller receives
						// RESULT_OK, still with no data.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				});
		dialog.create().show();
	}

	public static void showAlert(final Activity activity, String error, int icon,int logoColor,String btnTitle,DialogInterface.OnClickListener okHandler) {

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// The logo color is passed to ErrorDialog as a separate int, next to the icon and button
		// text.
		ErrorDialog dialog = ErrorDialog.newInstance(error,btnTitle,icon,logoColor,okHandler);
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass()
				.getCanonicalName());
		if (fragment != null) {
			ft.remove(fragment);
		}
		ft.addToBackStack(null);

		if(!dialog.isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
			dialog.show(ft, dialog.getClass().getCanonicalName());
		}
	}

	public static void showConfirmationAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setMessage(message)
				.setPositiveButton(context.getString(R.string.GOSIGN_COMMON_YES), okListener)
				.setNegativeButton(context.getString(R.string.GOSIGN_COMMON_NO), null);

		builder.create().show();
	}

	public static void showConfirmationAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener declineListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(context.getString(R.string.GOSIGN_COMMON_YES), okListener)
				.setNegativeButton(context.getString(R.string.GOSIGN_COMMON_NO), declineListener);

		builder.create().show();
	}

	public static void showCancelledRequestAlert(final Activity activity, String error, int logo, DialogInterface.OnClickListener okHandler) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_error_gs,null);
		ImageView logoIcon = v.findViewById(R.id.icon);
		logoIcon.setBackgroundResource(logo);
		int iconColor = ContextCompat.getColor(activity,R.color.gs_level_three);
		if (logo == R.drawable.ic_signed) {
			iconColor = ContextCompat.getColor(activity,R.color.gs_level_one);
		}

		Utils.setIconColor(logoIcon, iconColor, activity);
		TextView reason = v.findViewById(R.id.reason);
		reason.setText(error);
		dialog.setView(v);
		// The caller's okHandler decides what happens after OK; the activity is not finished or
		// given a result here.
		dialog.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), okHandler);
		dialog.create().show();
	}
}
