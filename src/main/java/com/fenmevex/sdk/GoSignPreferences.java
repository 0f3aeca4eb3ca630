/*
 * Persists SDK state in one private SharedPreferences file named by Constants.GO_SIGN_APP_NAME,
 * with each static method reopening it through GoSignSDK.getContext(). Several keys embed the
 * saved user ID, so saveUserID must run before that user's tokens, remember-me flag or device
 * settings are saved or read. Client secret and tokens pass through SigningManager encryption on
 * save and decryption on read. When that throws, the stack trace is printed and the value is
 * stored or returned as it stands. Writes use apply, so they show in memory at once while the disk
 * write runs in the background.
 */
package com.fenmevex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.SigningManager;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields of its own except the key suffix, so
 * GoSignSDK.getContext() must already return a context before any call.
 */
public class GoSignPreferences {


    /**
     * Appended to the user ID: user "u1" gives "u1remember_me_key", and an empty user ID leaves
     * just "remember_me_key".
     */
    private static final String REMEMBER_ME_KEY = "remember_me_key";

    public static String getUrl() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        return settings.getString("url", Constants.API_URL);
    }

    /**
     * Parses the JSON that saveAbout wrote and returns its "version" field. It gives "NaN" when
     * nothing or only blanks are stored, when the field is empty, or when parsing or the field
     * lookup throws JSONException.
     */
    public static String getServerVersion() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String about = settings.getString("server_about", "");
        if (!about.trim().isEmpty()) {
            try {
                JSONObject aboutJson = new JSONObject(about);
                String version = aboutJson.getString("version");
                if (!version.isEmpty()) return version;
                else return "NaN";
            } catch (JSONException e) {
                return "NaN";
            }
        } else return "NaN";
    }

    /**
     * Returns "" when no user is saved; the per-user keys then fall back to bare names such as
     * "access_token".
     */
    public static String getUserID() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        return settings.getString("user_id", "");
    }

    public static String getClientID() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        return settings.getString("client_id", "");
    }

    /**
     * If decryption throws, the stored text is returned unchanged, which is "" when nothing was
     * saved.
     */
    public static String getClientSecret() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String clientSecret = settings.getString("client_secret", "");
        try {
            clientSecret = SigningManager.getInstance().decryptData(
                    Constants.GO_SIGN_APP_NAME, clientSecret
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientSecret;
    }

    /**
     * Reads the flag for the current user only, so it is false for a user who never had
     * saveRememberMe called.
     */
    public static boolean isRemember() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String userId = getUserID();
        return settings.getBoolean(userId + REMEMBER_ME_KEY, false);
    }

    public static String getUserAccessToken() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);

        // Looked up under the same per-user key saveTokenData writes, and decrypted with the same
        // alias.
        String accessToken = settings.getString("access_token" + getUserID(), "");

        // Decryption.
        try {
            accessToken = SigningManager.getInstance().decryptData(
                    Constants.GO_SIGN_APP_NAME, accessToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accessToken;
    }

    public static String getClientAccessToken() {

        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);

        // Scoped by user ID like the user tokens, even though it is a client token.
        String clientAccessToken = settings.getString("client_access_token" + getUserID(), "");

        // Decryption.
        try {
            clientAccessToken = SigningManager.getInstance().decryptData(
                    Constants.GO_SIGN_APP_NAME, clientAccessToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientAccessToken;

    }

    public static String getRefreshToken() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);

        String refreshToken = settings.getString("refresh_token" + getUserID(), "");

        // Decryption.
        try {
            refreshToken = SigningManager.getInstance().decryptData(
                    Constants.GO_SIGN_APP_NAME, refreshToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return refreshToken;
    }

    public static Long getUserAccessTokenExpiry() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        // Epoch milliseconds computed in saveTokenData; 0 when absent, which lies before any
        // current time.
        return settings.getLong("expiry" + getUserID(), 0);
    }

    public static void saveUserID(String userId) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Changing this switches which per-user entries every other method sees; entries stored
        // for the previous user stay in the file.
        editor.putString("user_id", userId);
        editor.apply();
    }

    public static void saveClientID(String clientID) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("client_id", clientID);
        editor.apply();
    }

    public static void saveClientSecret(String clientSecret) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            // If encryption throws, the secret is stored in the form it was passed in.
            clientSecret = SigningManager.getInstance().encryptData(
                    Constants.GO_SIGN_APP_NAME, clientSecret
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("client_secret", clientSecret);
        editor.apply();
    }

    public static void saveUrl(String url) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("url", url);
        editor.apply();
    }

    public static void saveRememberMe(boolean rememberMe) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keyed by the current user ID, so call this after saveUserID.
        String userId = getUserID();
        editor.putBoolean(userId + REMEMBER_ME_KEY, rememberMe);
        editor.apply();
    }

    public static void saveTokenData(AuthenticationResponse authenticationResponse) {

        // Does nothing when the response or its expiresIn is null. A non-numeric expiresIn makes
        // Long.parseLong throw NumberFormatException, which is not caught here.
        if (authenticationResponse != null && authenticationResponse.getExpiresIn() != null) {
            Date expiry = new Date();
            long expires_in = Long.parseLong(authenticationResponse.getExpiresIn());
            // Keeps 80 percent of the lifetime: expiresIn "3600" gives 2880 seconds, so expiry is
            // now plus 2,880,000 ms, 48 minutes ahead instead of 60.
            long expire_level = (long) (expires_in * 0.8);
            expiry.setTime(expiry.getTime() + expire_level * 1000);
            SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Encryption.
            try {
                // Mutates the passed response, so after this method it carries encrypted tokens.
                // If the first encryption throws, the second is skipped and both tokens are stored
                // unencrypted; if only the second throws, the refresh token alone is unencrypted.
                authenticationResponse.setAccessToken(
                        SigningManager.getInstance().encryptData(
                                Constants.GO_SIGN_APP_NAME, authenticationResponse.getAccessToken()
                        )
                );
                authenticationResponse.setRefreshToken(
                        SigningManager.getInstance().encryptData(
                                Constants.GO_SIGN_APP_NAME, authenticationResponse.getRefreshToken()
                        )
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Saving encrypted tokens and expiry.
            String userId = getUserID();
            editor.putString("access_token" + userId, authenticationResponse.getAccessToken());
            // Stored as epoch milliseconds, the form getUserAccessTokenExpiry returns.
            editor.putLong("expiry" + userId, expiry.getTime());
            editor.putString("refresh_token" + userId, authenticationResponse.getRefreshToken());
            editor.apply();
        }

    }

    public static void saveClientAccessToken(String clientAccessToken) {

        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Encryption.
        try {
            // On failure the token is stored unencrypted, and getClientAccessToken will then try
            // to decrypt plain text.
            clientAccessToken = SigningManager.getInstance().encryptData(
                    Constants.GO_SIGN_APP_NAME, clientAccessToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saving encrypted accessToken.
        String userId = getUserID();
        editor.putString("client_access_token" + userId, clientAccessToken);
        editor.apply();

    }

    public static boolean isDeviceAlreadyRegistered() {
        String deviceId = null;
        // Each getDeviceSettings call rereads and reparses the JSON. A device counts as registered
        // only when its device ID is neither null nor empty.
        if (getDeviceSettings() != null) deviceId = getDeviceSettings().getDeviceID();
        return deviceId != null && !deviceId.isEmpty();
    }

    public static void saveDeviceSettings(GetDeviceSettingsResponse deviceSettings) {
        Gson gson = new Gson();
        String json = "";
        if (deviceSettings != null) json = gson.toJson(deviceSettings);
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the bare user ID, so with no user saved the key is the empty string. Passing
        // null stores "", which getDeviceSettings treats as nothing stored.
        editor.putString(getUserID(), json);
        editor.apply();
    }

    public static GetDeviceSettingsResponse getDeviceSettings() {
        // Starts as an empty object, so an absent entry yields default field values rather than
        // null.
        GetDeviceSettingsResponse deviceSettings = new GetDeviceSettingsResponse();
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String json = settings.getString(getUserID(), null);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            deviceSettings = gson.fromJson(json, GetDeviceSettingsResponse.class);
            return deviceSettings;
        }
        return deviceSettings;
    }

    public static void showAllPreferences() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        Map<String, ?> keys = settings.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Logs every entry at error level with values in stored form, so tokens appear as
            // saved, encrypted or not.
            Log.e("Go>Sign ->", entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    /**
     * Resets only the current user's remember-me flag and device settings; tokens, URL, client
     * credentials and language stay.
     */
    public static void clear() {
        saveRememberMe(false);
        saveDeviceSettings(null);
    }

    public static Locale getLocale() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String lang = settings.getString("language-local", "en_us");
        // The whole string becomes the language part: stored "en_US" gives a Locale whose toString
        // is "en_us", with no country, which is why setLocale compares ignoring case.
        return new Locale(lang);
    }

    public static String getLanguage() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        // Its default uses an underscore, while setLocale stores a hyphenated form such as
        // "en-US".
        return settings.getString("language", "en_us");
    }

    public static void setLanguage(String language) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", language);
        editor.apply();
    }

    public static void setLocale() {
        Resources resources = GoSignSDK.getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale oldLocale = getLocale();
        // When the device locale matches the stored one, nothing happens. Otherwise it reapplies
        // the device's own locale rather than the stored one, then saves it in two forms, for
        // example "en_US" under "language-local" and "en-US" under "language".
        if (!configuration.locale.toString().equalsIgnoreCase(oldLocale.toString())) {
            Locale locale = configuration.locale;
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, null);
            SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("language-local", configuration.locale.toString());
            editor.putString("language", configuration.locale.toString().replace("_", "-"));
            editor.apply();
        }
    }

    public static void saveAbout(AboutResponse about) {
        Gson gson = new Gson();
        String json = "";
        // Passing null stores "", which getAbout and getServerVersion both treat as absent.
        if (about != null) json = gson.toJson(about);
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("server_about", json);
        editor.apply();
    }

    public static AboutResponse getAbout() {
        Gson gson = new Gson();
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        String json = settings.getString("server_about", "");
        // Returns null when nothing is stored; a present value is read back with Gson into
        // AboutResponse.
        if (json != null && !json.isEmpty()) {
            return gson.fromJson(json, AboutResponse.class);
        } else return null;
    }

    /**
     * Shares one key space with the fixed keys above, so a caller key such as "url" or a user ID
     * reads or overwrites those entries.
     */
    public static String getSavedString(String key, String defaultValue) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
