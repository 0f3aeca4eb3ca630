package com.fenmevex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.ErrorDialog;
import com.fenmevex.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuthorisationTest extends AppTestBase {

    private String queue(String userId, String format, String displayText) throws StubServer.HttpError {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("format", format);
        body.addProperty("display_text", displayText);
        JsonArray documents = new JsonArray();
        documents.add("invoice-42.pdf");
        body.add("documents", documents);
        return server.queueRequest(body).get("transaction_id").getAsString();
    }

    private void refreshUntilShown(PendingAuthorizationRequest screen, String displayText) {
        screen.findViewById(R.id.refresh).performClick();
        waitFor(() -> displayText.equals(text(screen, R.id.request_display_text)));
    }

    @Test
    public void authorisesAnXmlRequestWithThePinAndDeclinesAnother() throws Exception {
        PendingAuthorizationRequest screen = registerWithPin("alice");
        String none = RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_ARS_LIST_NO_PENDING_REQUEST);
        waitFor(() -> none.equals(text(screen, R.id.request_status)));

        String id = queue("alice", "XML", "Pay invoice 42");
        refreshUntilShown(screen, "Pay invoice 42");
        assertEquals("invoice-42.pdf", text(screen, R.id.request_documents));
        screen.findViewById(R.id.authorise).performClick();
        answerPin(screen, 30, Activity.RESULT_OK);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_ARS_REQUEST_AUTHORISED), errorAlert(screen));
        assertEquals("AUTHORISED", server.requests.get(id).state);

        String declined = queue("alice", "XML", "Second invoice");
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "Second invoice".equals(text(screen, R.id.request_display_text)));
        screen.findViewById(R.id.decline).performClick();
        waitFor(() -> "DECLINED".equals(server.requests.get(declined).state));
        waitFor(() -> none.equals(text(screen, R.id.request_status)));
    }
}
