package com.fenmevex;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;

/**
 * The app's own state beside the SDK's preferences: whether a user is signed in.
 */
public class GoSignAppPreferences {

    private static final String APP_PREFERENCES = "GoSignApp";
    private static final String LOGGED_IN = "logged_in";

    private static SharedPreferences preferences() {
        return GoSignSDK.getContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getLanguage() {
        return GoSignPreferences.getLanguage();
    }

    public static boolean isLoggedIn() {
        return preferences().getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        preferences().edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public static void logOutApp() {
        setLoggedIn(false);
    }

    public static void clear() {
        preferences().edit().clear().apply();
    }
}
