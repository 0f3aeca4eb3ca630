/*
 * Robolectric tests for the signed-in side of the app: the dashboard's profile and push
 * registration, the About list, logout with and without a network, and where a tapped push
 * notification leads. Most tests reach the dashboard through signedInDashboard, which drives
 * registration on the SDK screen and hands its result back to Login. The others seed preferences
 * directly through setLoggedIn and the save calls in signedInState. Assertions read the test
 * server's maps (tokens, devices, pushTokens) to confirm what the app sent. waitFor is used
 * wherever the app's answer arrives from a background task.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.fenmevex.activities.About;
import com.fenmevex.activities.DashBoard;
import com.fenmevex.activities.FCMHandlerActivity;
import com.fenmevex.activities.Login;
import com.fenmevex.adapters.AboutInfoAdaptor;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.services.AppFirebaseMessagingService;
import com.fenmevex.vo.KeyValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppTestBase {

    /** Signs alice in and registers the device from Login, which then opens the dashboard. */
    private DashBoard signedInDashboard() {
        PendingAuthorizationRequest screen = registerWithPin("alice");
        // Registration finishes off the main thread, so the result code is polled until it reports
        // the device as registered rather than read once.
        waitFor(() -> shadowOf(screen).getResultCode() == com.fenmevex.sdk.managers.GoSignManager.RESULT_CODE_DEVICE_REGISTERED);
        // Robolectric does not route results between activities, so the SDK screen's result code
        // and intent are delivered to Login by hand, against the intent Login started it with.
        // Login then marks the user logged in, as asserted below, and starts DashBoard.
        shadowOf(login).receiveResult(sdkIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(GoSignAppPreferences.isLoggedIn());
        // nextStarted yields the intent Login started for DashBoard, so the dashboard is built
        // with the same extras the app passed.
        return Robolectric.buildActivity(DashBoard.class, nextStarted(login, DashBoard.class)).setup().get();
    }

    private static String pushToken() {
        // Reads the current push token straight from the token task's result; the next steps look
        // for this value among what the server received.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void theDashboardShowsTheProfileAndRegistersForPush() throws Exception {
        DashBoard dashBoard = signedInDashboard();
        // The profile fields are filled from a server answer, so the name is awaited first. Once
        // it appears, email and mobile are asserted without waiting.
        waitFor(() -> "Alice Archer".equals(text(dashBoard, R.id.profile_name)));
        assertEquals("alice@example.com", text(dashBoard, R.id.profile_email));
        assertEquals("+447700900123", text(dashBoard, R.id.profile_mobile));
        String token = pushToken();
        // The server keeps a list of push tokens per user; getOrDefault with an empty list lets
        // the wait keep polling before alice has any entry instead of failing on null.
        waitFor(() -> server.pushTokens.getOrDefault("alice", java.util.Collections.emptyList()).contains(token));
    }

    @Test
    public void aboutListsTheServersValues() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ListView list = about.findViewById(R.id.about_list);
        // The adapter fills once the server's About answer arrives, with four rows; waiting on the
        // count keeps the getView calls below from reading an empty list.
        waitFor(() -> list.getAdapter().getCount() == 4);
        AboutInfoAdaptor adaptor = (AboutInfoAdaptor) list.getAdapter();
        // Rows 0 and 2 are bound through the adapter's own getView with a fresh row view. The
        // version is checked through GoSignPreferences.getAbout instead, so the fetched About data
        // must also have been stored.
        assertEquals("Loopback authorisation server", ((android.widget.TextView) adaptor.getView(0, null, list).findViewById(R.id.value)).getText().toString());
        assertEquals("6.5.0", GoSignPreferences.getAbout().getVersion());
        assertEquals("650.1", ((android.widget.TextView) adaptor.getView(2, null, list).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void logoutDeregistersRevokesAndReturnsToLogin() throws Exception {
        DashBoard dashBoard = signedInDashboard();
        String token = pushToken();
        // The token must be on the server before logout, so the emptied list checked afterwards
        // proves it was removed rather than never sent.
        waitFor(() -> server.pushTokens.getOrDefault("alice", java.util.Collections.emptyList()).contains(token));
        dashBoard.findViewById(R.id.logout_cell_layout).performClick();
        nextStarted(dashBoard, Login.class);
        // The wait ends when no token the server holds is flagged as a refresh token, which is how
        // revocation shows in the server's map; the checks after it rely on logout having reached
        // the server by then.
        waitFor(() -> server.tokens.values().stream().noneMatch(t -> t.refresh));
        assertTrue(server.devices.isEmpty());
        // get is used rather than getOrDefault because alice's list already exists from
        // registration; an empty list means logout removed the token.
        assertTrue(server.pushTokens.get("alice").isEmpty());
        assertFalse(GoSignAppPreferences.isLoggedIn());
        // The revoke task clears the device settings when its answer reaches the main thread.
        waitFor(() -> !GoSignPreferences.isDeviceAlreadyRegistered());
    }

    @Test
    public void logoutOfflineShowsTheErrorAndKeepsTheSession() {
        // Logout fails on connectivity in this test, so only the logged-in flag is seeded.
        GoSignAppPreferences.setLoggedIn(true);
        About about = Robolectric.buildActivity(About.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity shadow report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        about.findViewById(R.id.logout_cell_layout).performClick();
        assertEquals(about.getString(R.string.GOSIGN_COMMON_ERROR_MSG), errorAlert(about));
        // The logged-in flag survives, so a failed logout keeps the session.
        assertTrue(GoSignAppPreferences.isLoggedIn());
    }

    /**
     * Builds a data-only push, delivers it to the messaging service, then follows the posted
     * notification's content intent into FCMHandlerActivity. The handler must already be finishing
     * after setup, and the caller checks which activity it started.
     */
    private FCMHandlerActivity tapNotificationFor(String userId) {
        Bundle data = new Bundle();
        data.putString("title", "Signing request");
        data.putString("body", "Pay invoice 42");
        data.putString("userId", userId);
        data.putString("transactionId", "t-1");
        data.putString("notificationType", "AUTHORISED_REMOTE_SIGNING");
        // setupService runs the service through its lifecycle, so onMessageReceived sees the
        // message as a real delivery would.
        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification, the one this test's push posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ARS", notification.getChannelId());
        assertEquals("Pay invoice 42", shadowOf(notification).getContentText());
        // The PendingIntent shadow exposes the intent it wraps, which is what a tap would launch.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        FCMHandlerActivity handler = Robolectric.buildActivity(FCMHandlerActivity.class, tapped).setup().get();
        assertTrue(handler.isFinishing());
        return handler;
    }

    /**
     * Seeds the preferences a signed-in session would leave without any server call; the saved
     * user id is the one a push's userId is matched against.
     */
    private void signedInState() {
        GoSignAppPreferences.setLoggedIn(true);
        GoSignPreferences.saveUserID("alice");
        GoSignPreferences.saveClientID("security-app");
        GoSignPreferences.saveClientSecret("app-secret");
    }

    @Test
    public void aPushForTheSignedInUserOpensThePendingRequests() {
        signedInState();
        // The push names the saved user, so the handler opens the SDK's pending-request screen.
        nextStarted(tapNotificationFor("alice"), PendingAuthorizationRequest.class);
    }

    @Test
    public void aPushForAnotherUserOpensLogin() {
        signedInState();
        // A push for a user other than the saved one leads to Login instead.
        nextStarted(tapNotificationFor("bob"), Login.class);
    }
}
