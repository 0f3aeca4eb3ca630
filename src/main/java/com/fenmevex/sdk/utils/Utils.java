/*
 * Static helpers for token expiry, server-version comparison, request naming, masking of phone
 * numbers and e-mails, HTML detection, icon tinting, keyboard control, connectivity and device
 * identity.
 */
package com.fenmevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Matches a less-than sign, optional spaces and slash, then a letter or exclamation mark and
     * everything up to the next greater-than sign: "<b>", "</p>" and "<!DOCTYPE html>" match, "a <
     * b" does not.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z!][^>]*>");
    /**
     * Captures the first two dot-separated numbers found anywhere in the string.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)");

    /**
     * The stored expiry is an epoch time in milliseconds (0 when none is stored).
     */
    public static boolean isAccessTokenExpired(Long expiry) {
        // A null expiry counts as expired, and so does a stored 0, since the current time is
        // always at least 0.
        return expiry == null || System.currentTimeMillis() >= expiry;
    }

    /**
     * "GetSigningRequestTask" becomes "Get Signing Request".
     */
    public static String classNameToRequestName(String className) {
        // The suffix is removed only at the end: "TaskRunner" stays whole.
        String name = className.endsWith("Task") ? className.substring(0, className.length() - 4) : className;
        // A space goes between a lowercase letter or digit and the following capital, so "GetURL"
        // becomes "Get URL" while "URL" alone stays unchanged.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    }

    /**
     * The server's major and minor version as one number ("6.5.2" is 65), as the callers compare
     * it with Constants.ServerVersions; 0 when no version is known.
     */
    public static long getServerVersionADSS() {
        Matcher matcher = VERSION.matcher(GoSignPreferences.getServerVersion());
        if (!matcher.find()) return 0;
        // Major times ten plus minor: "6.5.2" gives 65, and "10.2" gives 102.
        return Long.parseLong(matcher.group(1)) * 10 + Long.parseLong(matcher.group(2));
    }

    /**
     * Every digit but the last four is masked.
     */
    public static String getMaskedPhoneNo(String phoneNo) {
        if (phoneNo == null) return "";
        StringBuilder masked = new StringBuilder(phoneNo);
        // The number of digits to mask is the digit count minus four; with four digits or fewer
        // nothing is masked.
        int digitsLeft = phoneNo.replaceAll("\\D", "").length() - 4;
        // Digits are masked left to right while spaces, plus signs and dashes stay: "+44 7700
        // 900123" has twelve digits, so eight are masked, giving "+** **** **0123".
        for (int i = 0; i < masked.length() && digitsLeft > 0; i++) {
            if (Character.isDigit(masked.charAt(i))) {
                masked.setCharAt(i, '*');
                digitsLeft--;
            }
        }
        return masked.toString();
    }

    /**
     * The name part keeps its first and last character: "alice@example.com" becomes
     * "a***e@example.com".
     */
    public static String getMaskedEmail(String email) {
        if (email == null) return "";
        int at = email.indexOf('@');
        // With no at-sign (index -1) or a name part of one or two characters, the e-mail is
        // returned unchanged.
        if (at < 3) return email;
        StringBuilder masked = new StringBuilder(email);
        for (int i = 1; i < at - 1; i++) masked.setCharAt(i, '*');
        return masked.toString();
    }

    public static boolean isHTML(String text) {
        // find looks for a tag anywhere, so plain text containing one tag counts as HTML.
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static void setIconColor(ImageView imageView, int color, Context context) {
        if (imageView.getBackground() != null) {
            // mutate gives this view its own drawable state, so other views sharing the same
            // background resource are not tinted.
            imageView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorToast(Response response) {
        // Falls back to the generic error text when the response or its description is null, and
        // uses the SDK's application context so no activity is needed.
        String message = response != null && response.getErrorDescription() != null
                ? response.getErrorDescription() : GoSignSDK.getContext().getString(R.string.GOSIGN_COMMON_ERROR_MSG);
        Toast.makeText(GoSignSDK.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Only a focused view supplies a window token here; without one nothing is hidden, which
        // is why hideKeyboardForDialog uses the decor view instead.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardForDialog(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyBoardWithoutView(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        // Returns the ANDROID_ID secure setting of this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
