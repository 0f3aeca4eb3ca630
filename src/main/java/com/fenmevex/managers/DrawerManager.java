/*
 * Wires the navigation drawer's bottom area, about entry and logout entry for an activity that
 * must also be a Common, because several methods cast to it. Logout first deregisters the device
 * through GoSignManager. On success it unregisters push with the Firebase token and then revokes
 * the access token. revokeToken refreshes an expired token before revoking. It then starts the
 * revoke task and logs out locally without waiting for the result. logoutApp finishes the activity
 * stack, opens Login, cancels notifications and clears the app preferences.
 */
package com.fenmevex.managers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenmevex.GoSignAppPreferences;
import com.fenmevex.R;
import com.fenmevex.activities.About;
import com.fenmevex.activities.Common;
import com.fenmevex.activities.Login;
import com.fenmevex.asynctasks.global.RevokeTokenTask;
import com.fenmevex.asynctasks.global.UnregisterPushNotificationTask;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.RevokeToken;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public class DrawerManager {

    private final AppCompatActivity activity;

    private final DrawerLayout drawerLayout;

    /**
     * Constructs a DrawerManager to register on the LeftDrawer menus.
     *
     * @param activity  activity whose layout contains the drawer views..
     * @param drawerLayout LeftDrawer to be handled
     */
    public DrawerManager(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Registers click listeners for the drawer's bottom area, about and logout entries
     */
    public void registerTouchEvents() {

        activity.findViewById(R.id.bottom_layout).setOnClickListener(v -> drawerLayout.closeDrawers());

        activity.findViewById(R.id.about_cell_layout).setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            // Prevents stacking a second About screen on top of itself. The extra is passed as the
            // string "true", not as a boolean.
            if (!(activity instanceof About)) {
                activity.startActivity(new Intent(activity, About.class).putExtra("from_dashboard", "true"));
            }
        });

        activity.findViewById(R.id.logout_cell_layout).setOnClickListener(v -> {
            // When offline, no request is made; only the generic error is shown.
            if (Utils.isOnline(activity)) {
                GoSignManager.OnSessionListener sessionListener = new GoSignManager.OnSessionListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The complete listener fires whether the token fetch succeeds or fails.
                        // So revokeToken runs even without a token, while push unregistering runs
                        // only when a token is obtained.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnSuccessListener(token -> {
                                    new UnregisterPushNotificationTask(activity)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UnregisterPush(token));
                                })
                                .addOnCompleteListener(task -> revokeToken());
                    }

                    @Override
                    public void onFailure(Response response) {
                        if (response != null) {
                            // A 401 or 404 leads straight to a local logout, with no revoke call.
                            // Any other status shows the server's description, and nothing is
                            // shown when that description is null or empty.
                            if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED || response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                logoutApp();
                            } else if (response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                                Alerts.showErrorAlert(activity, response.getErrorDescription());
                            }
                        }else {
                            // A null response carries no details, so the generic message is used.
                            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                        }
                    }
                };

                GoSignManager.getInstance().deRegisterDevice(sessionListener, activity);
            } else {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            }
        });
    }

    /**
     * Called from the logout token-fetch listener above, and also from
     * UnregisterPushNotificationTask.onPostExecute when the task's activity is a DrawerCommon.
     */
    public void revokeToken() {
        // When the stored expiry has passed, a refresh is requested first. On success the new
        // token is saved through Common before the revoke request is built. On failure the user is
        // still logged out, so an expired session never blocks logout.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    RevokeTokenTask revokeTokenTask = new RevokeTokenTask(activity);
                    revokeTokenTask.setDialogWillShow(false);
                    // The thread pool executor lets the request run alongside other AsyncTasks
                    // instead of queueing on the serial default.
                    revokeTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RevokeToken());
                    // Logout proceeds right away rather than after the revoke finishes.
                    // RevokeTokenTask.onPostExecute clears GoSignPreferences later, when the
                    // response arrives.
                    logoutApp();
                }

                @Override
                public void onFailure(Response response) {
                    logoutApp();
                }
            }, activity);
        } else {
            RevokeTokenTask revokeTokenTask = new RevokeTokenTask(activity);
            revokeTokenTask.setDialogWillShow(false);
            revokeTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RevokeToken());
            logoutApp();
        }
    }

    /**
     * Closes the drawer, navigates the user to login, cancels notifications and clears the app preferences
     */
    private void logoutApp() {
        drawerLayout.closeDrawers();
        activity.finish();
        // Finishes every activity in this task below the current one, so Back from Login cannot
        // return to a signed-in screen.
        ActivityCompat.finishAffinity(activity);
        Intent intent = new Intent(activity, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Any exception from cancelAll is ignored so that the preference clearing below still
        // runs.
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {

        }
        GoSignAppPreferences.logOutApp();
        GoSignAppPreferences.clear();
    }

    /**
     * Sets the appropriate branding color values on respective views
     */
    public void applyBranding() {
        // Each cast requires the activity to be a Common. The icons take level five, the drawer
        // background takes level one, and all three separators take level six.
        int levelColorFive = ((Common) activity).getLevelColorFive();
        Utils.setIconColor(activity.findViewById(R.id.drawer_icon_logout), levelColorFive, activity);
        Utils.setIconColor(activity.findViewById(R.id.drawer_icon_about), levelColorFive, activity);

        activity.findViewById(R.id.drawer_parent_layout).setBackgroundColor(((Common) activity).getLevelColorOne());
        activity.findViewById(R.id.navigation_drawer_separator_one).setBackgroundColor(((Common) activity).getLevelColorSix());
        activity.findViewById(R.id.navigation_drawer_separator_two).setBackgroundColor(((Common) activity).getLevelColorSix());
        activity.findViewById(R.id.navigation_drawer_separator_three).setBackgroundColor(((Common) activity).getLevelColorSix());
    }
}
