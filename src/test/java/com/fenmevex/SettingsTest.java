/*
 * Tests the AppSettings screen, which checks, scans and saves the server URL. Each test saves an
 * old URL and types a new one through settingsWith, so finding the old URL still saved shows the
 * screen stored nothing. Check only validates and reports in the status field; save validates and
 * then stores.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenmevex.activities.AppSettings;
import com.fenmevex.activities.URLScanActivity;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    private AppSettings settingsWith(String url) {
        // The old URL is saved before the activity is built, then the field is overwritten with
        // the value under test.
        GoSignPreferences.saveUrl("https://old.example");
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        setText(settings, R.id.server_url, url);
        return settings;
    }

    @Test
    public void aTypedUrlIsCheckedThenSaved() {
        AppSettings settings = settingsWith(server.url());
        settings.findViewById(R.id.check).performClick();
        waitFor(() -> settings.getString(R.string.GOSIGN_APP_SETTINGS_URL_VALID).equals(text(settings, R.id.status)));
        // A successful check alone leaves the saved URL unchanged.
        assertEquals("https://old.example", GoSignPreferences.getUrl());
        settings.findViewById(R.id.save).performClick();
        waitFor(() -> settings.getString(R.string.GOSIGN_APP_SETTINGS_URL_SAVED).equals(text(settings, R.id.status)));
        assertEquals(server.url(), GoSignPreferences.getUrl());
    }

    @Test
    public void aScannedUrlFillsTheField() throws Exception {
        AppSettings settings = settingsWith("");
        settings.findViewById(R.id.scan).performClick();
        android.content.Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        URLScanActivity scanner = Robolectric.buildActivity(URLScanActivity.class, started).setup().get();
        // The scanner's answer is delivered back by hand and fills the URL field.
        shadowOf(settings).receiveResult(started, 32, scan(scanner, "http://127.0.0.1:8443"));
        assertEquals("http://127.0.0.1:8443", text(settings, R.id.server_url));
    }

    @Test
    public void anEmptyUrlIsRefusedBeforeAnyRequest() {
        // A lone space counts as empty, so save is refused before any request and the old URL
        // stays.
        AppSettings settings = settingsWith(" ");
        settings.findViewById(R.id.save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_APP_SETTINGS_ERROR_INVALID_ULR), errorAlert(settings));
        assertEquals("https://old.example", GoSignPreferences.getUrl());
    }

    @Test
    public void aServerErrorIsShownAndNothingSaved() {
        AppSettings settings = settingsWith(server.url() + "/missing");
        settings.findViewById(R.id.save).performClick();
        // The server's error for an unknown path appears at the start of the alert text.
        assertTrue(errorAlert(settings).startsWith("No such endpoint"));
        assertEquals("https://old.example", GoSignPreferences.getUrl());
    }
}
