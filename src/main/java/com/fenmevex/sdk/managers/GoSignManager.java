package com.fenmevex.sdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.account.DeviceRegistrationPushNotification;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.VerifyOTP;
import com.fenmevex.sdk.apis.authentication.VerifyQRCodeRequest;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.DeleteDevice;
import com.fenmevex.sdk.asynctasks.authentication.AuthenticationTask;
import com.fenmevex.sdk.asynctasks.authentication.GenerateLoginAuthenticationTask;
import com.fenmevex.sdk.asynctasks.authentication.VerifyOtpTask;
import com.fenmevex.sdk.asynctasks.authentication.VerifyQRTask;
import com.fenmevex.sdk.asynctasks.ras.DeleteDeviceTask;
import com.fenmevex.sdk.asynctasks.ras.DeviceRegistrationPushNotificationTask;
import com.fenmevex.sdk.models.OTPVerifyInfo;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The GoSignManager class is the main SDK class that manages the device registration and remote
 * signing requests.
 * It manages the Keypair, shows SDK dialogs, and sends requests to the server.
 *
 */
public class GoSignManager {
    private static GoSignManager instance;
    private DeviceRegistrationListener deviceRegistrationListener;


    private String authScreenTitle;
    public static final int LOGIN_AUTHENTICATION_REQUEST_CODE = 56;
    private LoginAuthentication loginRequest;

    private String language;

    public static final int RESULT_CODE_DEVICE_REGISTERED = 2001;

    /**
     * The level colors are static, so a value set through any instance applies SDK-wide until the
     * process ends.
     */
    private static String levelOneColor;
    private static String levelTwoColor;
    private static String levelThreeColor;
    private static String levelFourColor;
    private static String levelFiveColor;
    private static String levelSixColor;
    private static String levelSevenColor;
    private static String levelEightColor;
    private static String levelNineColor;
    private static String levelTenColor;
    private static String levelElevenColor;
    private static String levelTwelveColor;
    private static String levelThirteenColor;

    /**
     * This method returns true if the user is already registered else it return false
     *
     * @return boolean if device is already registered or not
     */
    public static boolean isDeviceAlreadyRegistered() {
        // Registration is read from the stored remember flag; clearing preferences makes this
        // return false.
        return GoSignPreferences.isRemember();
    }

    /**
     * We call the getInstance method that creates an instance of the GoSignManager class
     *
     * @return GoSignManager instance
     */
    public static synchronized GoSignManager getInstance() {
        if (instance == null) {
            instance = new GoSignManager();
        }
        return instance;
    }

    /**
     * This method returns the color for level one PIN view
     *
     * @return @ColorInt int color code which is set through setLevelOneColor(String color) method
     */
    public static int getLevelOneColor() {
        // Starts from the resource color and replaces it only with a parseable custom value; a
        // null, empty or unparseable string keeps the resource color, and parse errors are
        // swallowed.
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_one);
        try {
            if (levelOneColor != null && !levelOneColor.isEmpty())
                color = Color.parseColor(levelOneColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level one PIN view
     *
     * @param color String hex color code
     */
    public void setLevelOneColor(String color) {
        // The string is stored unchecked; a bad value only shows up as the fallback color when
        // read.
        levelOneColor = color;
    }

    /**
     * This method returns the color for level two PIN view
     *
     * @return @ColorInt int color code which is set through setLevelTwoColor(String color) method
     */
    public static int getLevelTwoColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_two);
        try {
            if (levelTwoColor != null && !levelTwoColor.isEmpty())
                color = Color.parseColor(levelTwoColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level two PIN view
     *
     * @param color String hex color code
     */
    public void setLevelTwoColor(String color) {
        levelTwoColor = color;
    }

    /**
     * This method returns the color for level three PIN view
     *
     * @return @ColorInt int color code which is set through setLevelThreeColor(String color) method
     */
    public static int getLevelThreeColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_three);
        try {
            if (levelThreeColor != null && !levelThreeColor.isEmpty())
                color = Color.parseColor(levelThreeColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level three PIN view
     *
     * @param color String hex color code
     */
    public void setLevelThreeColor(String color) {
        levelThreeColor = color;
    }


    /**
     * This method returns the color for level four PIN view
     *
     * @return @ColorInt int color code which is set through setLevelFourColor(String color) method
     */
    public static int getLevelFourColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_four);
        try {
            if (levelFourColor != null && !levelFourColor.isEmpty())
                color = Color.parseColor(levelFourColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level four PIN view
     *
     * @param color String hex color code
     */
    public void setLevelFourColor(String color) {
        levelFourColor = color;
    }

    /**
     * This method returns the color for level five PIN view
     *
     * @return @ColorInt int color code which is set through setLevelFiveColor(String color) method
     */
    public static int getLevelFiveColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_five);
        try {
            if (levelFiveColor != null && !levelFiveColor.isEmpty())
                color = Color.parseColor(levelFiveColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level five PIN view
     *
     * @param color String hex color code
     */
    public void setLevelFiveColor(String color) {
        levelFiveColor = color;
    }

    /**
     * This method returns the color for level six PIN view
     *
     * @return @ColorInt int color code which is set through setLevelSixColor(String color) method
     */
    public static int getLevelSixColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_six);
        try {
            if (levelSixColor != null && !levelSixColor.isEmpty())
                color = Color.parseColor(levelSixColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level six PIN view
     *
     * @param color String hex color code
     */
    public void setLevelSixColor(String color) {
        levelSixColor = color;
    }

    /**
     * This method returns the color for level seven PIN view
     *
     * @return @ColorInt int color code which is set through setLevelSevenColor(String color) method
     */
    public static int getLevelSevenColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_seven);
        try {
            if (levelSevenColor != null && !levelSevenColor.isEmpty())
                color = Color.parseColor(levelSevenColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level seven PIN view
     *
     * @param color String hex color code
     */
    public void setLevelSevenColor(String color) {
        levelSevenColor = color;
    }

    /**
     * This method returns the color for level eight PIN view
     *
     * @return @ColorInt int color code which is set through setLevelEightColor(String color) method
     */
    public static int getLevelEightColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_eight);
        try {
            if (levelEightColor != null && !levelEightColor.isEmpty())
                color = Color.parseColor(levelEightColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level eight PIN view
     *
     * @param color String hex color code
     */
    public void setLevelEightColor(String color) {
        levelEightColor = color;
    }

    /**
     * This method returns the color for level nine PIN view
     *
     * @return @ColorInt int color code which is set through setLevelNineColor(String color) method
     */
    public static int getLevelNineColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_nine);
        try {
            if (levelNineColor != null && !levelNineColor.isEmpty())
                color = Color.parseColor(levelNineColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level nine PIN view
     *
     * @param color String hex color code
     */
    public void setLevelNineColor(String color) {
        levelNineColor = color;
    }

    /**
     * This method returns the color for level ten PIN view
     *
     * @return @ColorInt int color code which is set through setLevelTenColor(String color) method
     */
    public static int getLevelTenColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_ten);
        try {
            if (levelTenColor != null && !levelTenColor.isEmpty())
                color = Color.parseColor(levelTenColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level ten PIN view
     *
     * @param color String hex color code
     */
    public void setLevelTenColor(String color) {
        levelTenColor = color;
    }

    /**
     * This method returns the color for level eleven PIN view
     *
     * @return @ColorInt int color code which is set through setLevelElevenColor(String color) method
     */
    public static int getLevelElevenColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_eleven);
        try {
            if (levelElevenColor != null && !levelElevenColor.isEmpty())
                color = Color.parseColor(levelElevenColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level eleven PIN view
     *
     * @param color String hex color code
     */
    public void setLevelElevenColor(String color) {
        levelElevenColor = color;
    }

    /**
     * This method returns the color for level twelve PIN view
     *
     * @return @ColorInt int color code which is set through setLevelTwelveColor(String color) method
     */
    public static int getLevelTwelveColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_twelve);
        try {
            if (levelTwelveColor != null && !levelTwelveColor.isEmpty())
                color = Color.parseColor(levelTwelveColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level twelve PIN view
     *
     * @param color String hex color code
     */
    public void setLevelTwelveColor(String color) {
        levelTwelveColor = color;
    }

    /**
     * This method returns the color for level thirteen PIN view
     *
     * @return @ColorInt int color code which is set through setLevelThirteenColor(String color) method
     */
    public static int getLevelThirteenColor() {
        int color = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_thirteen);
        try {
            if (levelThirteenColor != null && !levelThirteenColor.isEmpty())
                color = Color.parseColor(levelThirteenColor);
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * This method is used to set the color for level thirteen PIN view
     *
     * @param color String hex color code
     */
    public void setLevelThirteenColor(String color) {
        levelThirteenColor = color;
    }

    private void initSDK() {
        // When no language was set, "en_us" is stored as the default.
        if (language != null)
            GoSignPreferences.setLanguage(language);
        else
            GoSignPreferences.setLanguage("en_us");
    }

    /**
     * This method shows pending remote signing request to the user
     *
     * @param activity     Callback activity
     * @param userID       To authenticate the user in the SDK(default value)
     * @param clientID     A Client ID is an identifier for the client of the Admin Portal
     * @param clientSecret The Client Secret
     * @param url          Base URL of RSS Server i.e. your admin URL
     */
    public void openPendingAuthorization(Activity activity, String userID, String clientID, String clientSecret, String url) {
        // The application context is set from this activity only when none exists yet, so a
        // context set earlier is kept.
        if (GoSignSDK.getAppContext() == null) {
            GoSignSDK.setAppContext(activity);
        }
        // All four values must be non-empty; on any missing one an error alert is shown and
        // nothing is saved, so stored settings from an earlier call stay as they were.
        if ((userID == null || userID.isEmpty()) || (clientID == null || clientID.isEmpty()) || (clientSecret == null || clientSecret.isEmpty()) || (url == null || url.isEmpty())) {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_DEVICE_SETTINGS_MISSING_REQUIRED_DATA));
            return;
        }
        // The language preference is written before the credentials, falling back to "en_us" when
        // setLanguage was never called.
        initSDK();

        // These checks always pass after the guard above; each value is trimmed before it is
        // stored, so surrounding spaces never reach the server settings.
        if (userID != null && !userID.isEmpty())
            GoSignPreferences.saveUserID(userID.trim());

        if (clientID != null && !clientID.isEmpty())
            GoSignPreferences.saveClientID(clientID.trim());

        if (clientSecret != null && !clientSecret.isEmpty())
            GoSignPreferences.saveClientSecret(clientSecret.trim());

        if (url != null && !url.isEmpty())
            GoSignPreferences.saveUrl(url.trim());

        Intent i = new Intent(activity, PendingAuthorizationRequest.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PendingAuthorizationRequest to the top
        // instead of stacking a second one; the result comes back to the caller with
        // LOGIN_AUTHENTICATION_REQUEST_CODE.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(i, LOGIN_AUTHENTICATION_REQUEST_CODE);
    }

    /**
     * This method returns the title of the pending remote signing request dialog
     *
     * @return title string which is set through setAuthorisationRequestTitle() method, or the default title
     */
    public String getAuthorisationRequestTitle() {
        // Returns the custom title when one is set, else the default string from the app context;
        // with neither, the null or empty custom value is returned as is.
        if (authScreenTitle != null && !authScreenTitle.isEmpty()) {
            return authScreenTitle;
        } else if (GoSignSDK.getAppContext() != null) {
            return GoSignSDK.getAppContext().getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_MSG);
        }
        return authScreenTitle;
    }

    /**
     * This method is used to set the title for the pending remote signing request view.
     *
     * @param authorisationRequestTitle Title string for the dialog
     */
    public void setAuthorisationRequestTitle(String authorisationRequestTitle) {
        this.authScreenTitle = authorisationRequestTitle;
    }

    /**
     * This method is used for client credentials request
     *
     * @param activity Callback activity
     */
    public void clientCredentialsRequest(final Activity activity) {
        LoginAuthentication loginAuthentication = new LoginAuthentication(activity, GoSignPreferences.getUrl(),
                GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(), "client_credentials");
        // Runs client_credentials authentication and, on success, chains straight into
        // generateLoginAuthentication for the stored user.
        AuthenticationTask authenticationTask = new AuthenticationTask(activity, new OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                // The client access token is stored before generateLoginAuthentication runs, so
                // the follow-up request can use it.
                GoSignPreferences.saveClientAccessToken(((AuthenticationResponse) response).getAccessToken());
                //do further request
                generateLoginAuthentication(activity);
            }

            @Override
            public void onFailure(Response response) {
                // Falls back to the common error text when the response or its error description
                // is null; dismissing the alert finishes the calling activity.
                String errorMessage = activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG);
                if(response != null && response.getErrorDescription() != null) {
                    errorMessage = response.getErrorDescription();
                }
                Alerts.showErrorAlert(activity, errorMessage, (dialog, which) -> {
                    activity.finish();
                });
            }
        });
        authenticationTask.setDialogWillShow(true);
        authenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuthentication);
    }

    /**
     * This method is used for authenticating a user against the user credentials.
     *
     * @param activity  Callback activity
     * @param password  A RAS user password
     * @param onSessionListener listener for the response
     */
    public void authenticateUser(Activity activity, String password, OnSessionListener onSessionListener) {
        // Uses the stored URL, user ID and client credentials; only the password comes from the
        // caller.
        LoginAuthentication loginAuthentication = new LoginAuthentication(activity, GoSignPreferences.getUrl(), GoSignPreferences.getUserID(),
                password, GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(), "password");
        AuthenticationTask authenticationTask = new AuthenticationTask(activity, onSessionListener);
        authenticationTask.setDialogWillShow(true);
        authenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuthentication);
    }

    /**
     * This method is used for Verify QR Code.
     *
     * @param activity callback activity
     * @param qrCode A value embedded in the QR Code
     * @param onSessionListener listener for the response
     */
    public void verifyQRCode(Activity activity, String qrCode, OnSessionListener onSessionListener) {
        VerifyQRCodeRequest request = new VerifyQRCodeRequest(qrCode);
        VerifyQRTask verifyQRTask = new VerifyQRTask(activity, onSessionListener);
        verifyQRTask.setDialogWillShow(true);
        // The QR value is sent as given; the listener receives the outcome from the task.
        verifyQRTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
    /**
     * This method is used to request a login authentication for the stored user.
     *
     * @param activity  Callback activity
     */
    public void generateLoginAuthentication(Activity activity) {
        final GenerateLoginAuthentication generateLoginAuthentication = new GenerateLoginAuthentication(GoSignPreferences.getUserID());
        GenerateLoginAuthenticationTask generateLoginAuthenticationTask = new GenerateLoginAuthenticationTask(activity);
        // No response dialog is shown for this request, so results surface only through the task
        // itself.
        generateLoginAuthenticationTask.setResponseDialogWillShow(false);
        generateLoginAuthenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, generateLoginAuthentication);
    }

    /**
     * This method prepares the login request used by registerCallback.
     *
     * @param context   Callback context
     * @param grantType grantType using for Login API call
     */
    public void initialize(Context context, String grantType) {
        // The request is built from the URL and client credentials stored at this moment; later
        // changes to those preferences are not picked up until initialize is called again.
        this.loginRequest = new LoginAuthentication(context, GoSignPreferences.getUrl(), GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(), grantType);
    }

    /**
     * This method is used to register the Callback  for the listner.
     *
     * @param onSessionListener listener for the response
     * @param activity  Callback activity
     */
    public void registerCallback(final OnSessionListener onSessionListener, final Activity activity) {
        AuthenticationTask authenticationTask = new AuthenticationTask(activity, onSessionListener);
        // Runs the request prepared by the last initialize call, without a loading dialog.
        authenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginRequest);
    }

    /**
     * This method is used to deregister registered User
     *
     * @param onSessionListener listener for the response
     * @param activity  Callback activity
     */
    public void deRegisterDevice(final OnSessionListener onSessionListener, final Activity activity) {
        // When the stored user token has expired it is refreshed first; the device is deleted only
        // after the refresh call reports success, so the delete request goes out with the new
        // token.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            // initialize replaces the shared loginRequest, so registerCallback must follow it
            // directly; calling registerCallback before any initialize passes a null request to
            // the task.
            getInstance().initialize(activity, "refresh_token");
            getInstance().registerCallback(new OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    // The token data is saved only for an HTTP 200 response, yet the delete
                    // request still runs for any other response passed to onSuccess, using
                    // whatever token is stored.
                    if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        GoSignPreferences.saveTokenData((AuthenticationResponse) response);
                    }
                    DeleteDevice deleteDevice = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
                    DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity, onSessionListener);
                    deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDevice);
                }

                @Override
                public void onFailure(Response response) {
                    // A failed refresh is forwarded to the caller's listener and no delete request
                    // is sent.
                    onSessionListener.onFailure(response);
                }
            }, activity);


        } else {
            DeleteDevice deleteDevice = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
            DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity, onSessionListener);
            deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDevice);
        }
    }

    /**
     * This method is used to deregister registered User
     *
     * @param activity  Callback activity
     */
    public void deRegisterDevice(final Activity activity) {
        // Same delete request without token refresh or a listener, so an expired token is sent as
        // it is.
        DeleteDevice deleteDevice = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
        DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity);
        deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDevice);

    }

    /**
     * This method is used to to verify authentication One-Time PIN.
     *
     * @param activity Callback activity
     * @param otpList  A list of OTPVerifyInfo object array
     * @param onSessionListener   listener for the response
     */
    public void verifyAuthOtp(final Activity activity, List<OTPVerifyInfo> otpList, OnSessionListener onSessionListener) {

        VerifyOTP verifyOTP = new VerifyOTP(otpList);
        VerifyOtpTask verifyOtpTask = new VerifyOtpTask(activity, onSessionListener);
        // Unlike the other requests this one uses execute() rather than the thread pool executor,
        // so it runs on AsyncTask's serial executor and waits behind any other serially queued
        // task.
        verifyOtpTask.execute(verifyOTP);

    }

    /**
     * To pick the locale code for the device language
     *
     * @return locale code, or null if the language is not supported
     */
    public String getLanguage() {
        // The map is rebuilt on every call; keys are ISO 639 language codes.
        final HashMap<String, String> localMap = new HashMap<String, String>();

        localMap.put("ar", "ar-AE");
        localMap.put("de", "de-DE");
        localMap.put("el", "el-GR");
        localMap.put("en", "en-US");
        localMap.put("es", "es-ES");
        localMap.put("fr", "fr-FR");
        localMap.put("hi", "hi-IN");
        localMap.put("id", "id-ID");
        localMap.put("ja", "ja-JP");
        localMap.put("lv", "lv-LV");
        localMap.put("nb", "nb-NO");
        localMap.put("nl", "nl-NL");
        localMap.put("pt", "pt-Pt");
        localMap.put("ro", "ro-RO");
        localMap.put("ru", "ru-RU");
        localMap.put("sr", "sr-CR");
        localMap.put("th", "th-TH");
        localMap.put("tr", "tr-TR");
        localMap.put("vi", "vi-VN");
        localMap.put("zh", "zh-CN");

        // Only the language part of the default locale is looked up, so any region on the device
        // is ignored; a language not in the map returns null.
        return localMap.get(Locale.getDefault().getLanguage());
    }

    /**
     * This method is used to set language
     *
     * @param language Language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * This method is used to register device for push notification with context
     *
     * @param activity activity
     * @param firebaseToken Firebase messaging token
     */
    public void registerDeviceForPushNotification(Activity activity, String firebaseToken) {
        registerDeviceForPushNotification(activity, firebaseToken, false, false, null);
    }

    /**
     * This method is used to register device for push notification with token context and callback listner
     *
     * @param activity context
     * @param firebaseToken Firebase messaging token
     * @param pushNotificationRegistrationCallback callback for push notification
     *                                             actions
     */
    public void registerDeviceForPushNotification(Activity activity, String firebaseToken, PushNotificationRegistrationCallback pushNotificationRegistrationCallback) {
        registerDeviceForPushNotification(activity, firebaseToken, false, false, pushNotificationRegistrationCallback);

    }

    /**
     * Register device for push notifications
     *
     * @param activity    context
     * @param firebaseToken     Firebase messaging token
     * @param mDialogWillShow Decides whether to show a loader
     */
    public void registerDeviceForPushNotification(Activity activity, String firebaseToken, boolean mDialogWillShow) {
        registerDeviceForPushNotification(activity, firebaseToken, mDialogWillShow, false, null);
    }

    /**
     * Register device for push notifications
     *
     * @param activity    context
     * @param firebaseToken     Firebase messaging token
     * @param mDialogWillShow Decides whether to show a loader
     * @param responseDialogWillShow Decides whether to show a response dialog
     */
    public void registerDeviceForPushNotification(Activity activity, String firebaseToken,
                                                  boolean mDialogWillShow, boolean responseDialogWillShow) {
        registerDeviceForPushNotification(activity, firebaseToken, mDialogWillShow, responseDialogWillShow, null);
    }

    /**
     * Register device for push notifications
     *
     * @param activity    context
     * @param firebaseToken     Firebase messaging token
     * @param mDialogWillShow Decides whether to show a loader
     * @param responseDialogWillShow Decides whether to show a response dialog
     * @param pushNotificationRegistrationCallback callback for push notification
     *                                             actions
     */
    public void registerDeviceForPushNotification(Activity activity, String firebaseToken,
                                                  boolean mDialogWillShow, boolean responseDialogWillShow, PushNotificationRegistrationCallback pushNotificationRegistrationCallback) {
        // A null or empty token, or a null activity, only logs a debug line and returns without
        // calling the callback.
        if (firebaseToken == null || firebaseToken.isEmpty()){
            Log.d("GoSignSDK", "registerDeviceForPushNotification: FCM token should not be null or empty");
            return;
        }

        if (activity == null) {
            Log.d("GoSignSDK", "registerDeviceForPushNotification: activity context should not be null");
            return;
        }
        // The token is saved locally before the request is sent, so it stays stored even if
        // registration fails.
        GoSignPreferences.saveString("firebase_token", firebaseToken);
        // The callback is kept on the singleton, so a later registration call replaces one still
        // waiting; a null here clears it.
        this.pushNotificationRegistrationCallback = pushNotificationRegistrationCallback;

        DeviceRegistrationPushNotification deviceRegistrationPushNotification = new DeviceRegistrationPushNotification(firebaseToken);
        DeviceRegistrationPushNotificationTask deviceRegistrationPushNotificationTask = new DeviceRegistrationPushNotificationTask(activity);
        deviceRegistrationPushNotificationTask.setDialogWillShow(mDialogWillShow);
        deviceRegistrationPushNotificationTask.setResponseDialogWillShow(responseDialogWillShow);
        // All overloads end here; the defaults are no loader, no response dialog and no callback.
        deviceRegistrationPushNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceRegistrationPushNotification);
    }

    /**
     * Clears the stored preferences and deletes the key pair
     */
    public void deleteLocalData() {
        // Preferences are cleared first, so even if deleting the key pair throws, the stored
        // registration state is already gone.
        GoSignPreferences.clear();
        try {
            // A failure to delete the key is only printed and never reported to the caller.
            KeypairManager.getInstance().deleteKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DeviceRegistrationListener {
        void deviceRegistrationSucceeded(Activity activity);
        void deviceRegistrationFailed(Activity activity, Response response);
    }

    public interface PushNotificationRegistrationCallback {
        void onSuccess(Response response);

        void onFailure(Response response);
    }

    /**
     * Listener for the results of session requests
     */
    public interface OnSessionListener {
        void onSuccess(Response response);

        void onFailure(Response response);

    }

    public DeviceRegistrationListener getDeviceRegistrationListener() {
        return deviceRegistrationListener;
    }

    public void setDeviceRegistrationListener(DeviceRegistrationListener deviceRegistrationListener) {
        this.deviceRegistrationListener = deviceRegistrationListener;
    }

    private PushNotificationRegistrationCallback pushNotificationRegistrationCallback;

    public PushNotificationRegistrationCallback getPushNotificationRegistrationCallback() {
        return pushNotificationRegistrationCallback;
    }

}
