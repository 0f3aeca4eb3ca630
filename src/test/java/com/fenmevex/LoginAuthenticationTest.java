/*
 * Tests LoginAuthentication requests sent straight to the test server, one grant type at a time,
 * plus two background paths: an AuthenticationTask with no listener and an upload of an empty
 * image file. Requests go out synchronously through send. Results are checked both on the response
 * and against the server's token map, which records the user each access token was issued for.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenmevex.activities.Login;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.asynctasks.authentication.AuthenticationTask;
import com.fenmevex.sdk.managers.CommunicationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LoginAuthenticationTest extends AppTestBase {

    private AuthenticationResponse send(LoginAuthentication request) {
        // Casts the base Response to reach the token getters; the refusal test keeps the plain
        // Response type.
        return (AuthenticationResponse) request.send();
    }

    @Test
    public void eachGrantTypeGetsItsTokens() {
        AuthenticationResponse client = send(new LoginAuthentication(RuntimeEnvironment.getApplication(), server.url(),
                "security-app", "app-secret", "client_credentials"));
        assertEquals(200, client.getStatusCode());
        // A client_credentials token belongs to no user, so the server records a null user id for
        // it.
        assertEquals(null, server.tokens.get(client.getAccessToken()).userId);

        Map<String, String> sent = new HashMap<>();
        sent.put("EMAIL_OTP", "123456");
        sent.put("SMS_OTP", "654321");
        // The server is primed with the codes it expects for erin. The password argument joins the
        // email and SMS codes with a colon, email first, matching the map.
        server.codes.put("erin", sent);
        AuthenticationResponse user = send(new LoginAuthentication(RuntimeEnvironment.getApplication(), server.url(),
                "erin", "123456:654321", "security-app", "app-secret", "password"));
        assertEquals(200, user.getStatusCode());
        assertEquals("erin", server.tokens.get(user.getAccessToken()).userId);

        // The refresh_token grant is built with no user or token, so erin's id and tokens are
        // saved to preferences first for it to pick up.
        GoSignPreferences.saveUserID("erin");
        GoSignPreferences.saveTokenData(user);
        AuthenticationResponse refreshed = send(new LoginAuthentication(RuntimeEnvironment.getApplication(), server.url(),
                "security-app", "app-secret", "refresh_token"));
        assertEquals(200, refreshed.getStatusCode());
        // The refreshed access token differs from the saved one but still belongs to erin.
        assertNotEquals(GoSignPreferences.getUserAccessToken(), refreshed.getAccessToken());
        assertEquals("erin", server.tokens.get(refreshed.getAccessToken()).userId);
    }

    @Test
    public void aRefusedClientSecretComesBackWithItsDescription() {
        Response refused = new LoginAuthentication(RuntimeEnvironment.getApplication(), server.url(),
                "security-app", "wrong", "client_credentials").send();
        assertNotNull(refused);
        assertEquals(401, refused.getStatusCode());
        // The server's description text reaches the response unchanged.
        assertEquals("The client ID or client secret is wrong", refused.getErrorDescription());
    }

    @Test
    public void aTaskWithoutAListenerStillFinishes() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // No listener is set on the task; the test passes once the status reaches FINISHED.
        AuthenticationTask task = new AuthenticationTask(login);
        task.execute(new LoginAuthentication(login, server.url(), "security-app", "app-secret", "client_credentials"));
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void anEmptyFileUploadsWithoutHanging() throws Exception {
        File empty = File.createTempFile("empty", ".png");
        // The upload runs on its own thread so a hang ends in the 20-second timeout below instead
        // of blocking the test; the body is a zero-byte file.
        Future<String> upload = Executors.newSingleThreadExecutor().submit(() -> CommunicationManager.getInstance()
                .sendIImageUploadRequest(server.url() + "/v1/users/profile/picture", "", Uri.fromFile(empty), RuntimeEnvironment.getApplication()));
        // Any non-null answer within the limit passes; its content is not checked.
        assertNotNull(upload.get(20, TimeUnit.SECONDS));
    }
}
