/*
 * Checks Utils helpers under Robolectric, which supplies the Android context that the saved
 * preferences need. It covers token expiry against the clock, the server version read from the
 * saved about answer, masking of contact details, HTML detection, and request names built from
 * task class names.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void tokenExpiryComparesTheStoredEpochMillisecondsWithNow() {
        // 0 is the epoch and a second ago is also in the past, so both count as expired; a minute
        // ahead does not.
        assertTrue(Utils.isAccessTokenExpired(0L));
        assertTrue(Utils.isAccessTokenExpired(System.currentTimeMillis() - 1000));
        assertFalse(Utils.isAccessTokenExpired(System.currentTimeMillis() + 60000));
    }

    @Test
    public void serverVersionIsMajorAndMinorAsTheCallersCompareIt() {
        // Nothing is saved in a fresh test app, so 0 is expected; the later cases expect only the
        // first two numbers of the version, with a leading v dropped.
        assertEquals(0, Utils.getServerVersionADSS());
        GoSignPreferences.saveString("server_about", "{\"version\":\"6.5.2.1\"}");
        assertEquals(65, Utils.getServerVersionADSS());
        GoSignPreferences.saveString("server_about", "{\"version\":\"v6.2\"}");
        assertEquals(62, Utils.getServerVersionADSS());
    }

    @Test
    public void maskingKeepsTheLastDigitsAndTheEmailEnds() {
        assertEquals("+********0123", Utils.getMaskedPhoneNo("+447700900123"));
        assertEquals("a***e@example.com", Utils.getMaskedEmail("alice@example.com"));
        assertEquals("", Utils.getMaskedPhoneNo(null));
    }

    @Test
    public void htmlIsToldFromPlainMessages() {
        assertTrue(Utils.isHTML("<html><body>502 Bad Gateway</body></html>"));
        assertFalse(Utils.isHTML("The one-time code is wrong"));
        assertFalse(Utils.isHTML(null));
    }

    @Test
    public void requestNamesComeFromTaskClassNames() {
        assertEquals("Get Signing Request", Utils.classNameToRequestName("GetSigningRequestTask"));
        assertEquals("Verify QR", Utils.classNameToRequestName("VerifyQRTask"));
    }
}
