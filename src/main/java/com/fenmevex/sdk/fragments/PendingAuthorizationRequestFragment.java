/*
 * Fills and drives the pending-request screen. onCreateView inflates the layout and keeps it in
 * root. It also wires the four buttons to the hosting PendingAuthorizationRequest activity and to
 * RemoteAuthorizationManager. The public show methods later change that same root. showRequest
 * takes a signing-request response and reads the display text, document names and validity dates.
 * Depending on the SAD format, it reads them either from the JSON fields or from Base64 XML, which
 * parseAuthorisationData walks with DOM. Every public method reads root, so each must run after
 * onCreateView.
 */
package com.fenmevex.sdk.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.parser.authorization.AuthorisationData;
import com.fenmevex.sdk.parser.authorization.Document;
import com.fenmevex.sdk.parser.authorization.Documents;
import com.fenmevex.sdk.parser.authorization.MetaData;
import com.fenmevex.sdk.parser.authorization.ValidityPeriod;
import com.fenmevex.sdk.utils.Alerts;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Shows the pending signing request (or that none is pending) with Authorise, Decline, Refresh
 * and Retry.
 */
public class PendingAuthorizationRequestFragment extends Fragment {

    /**
     * Set by onCreateView and read by every other instance method; it is null until the view has
     * been created.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pending_authorization_request_gs, container, false);
        // The cast fails unless the fragment sits in a PendingAuthorizationRequest; the listeners
        // below all capture this one activity reference.
        PendingAuthorizationRequest activity = (PendingAuthorizationRequest) getActivity();
        root.findViewById(R.id.authorise).setOnClickListener(v -> {
            try {
                // Only exceptions thrown synchronously by this call become the generic error
                // alert; whatever the manager reports later is handled elsewhere.
                RemoteAuthorizationManager.getInstance(activity).authenticateOnAuthorization();
            } catch (Exception e) {
                Alerts.showErrorAlert(activity, getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            }
        });
        root.findViewById(R.id.decline).setOnClickListener(v -> activity.declineRequest());
        root.findViewById(R.id.refresh).setOnClickListener(v ->
                RemoteAuthorizationManager.getInstance(activity).pullPendingAuthorizationRequest());
        // Retry hides itself before restarting the flow, so it reappears only through
        // showRetryButton.
        root.findViewById(R.id.retry).setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            activity.proceedRASFlow();
        });
        return root;
    }

    public void showRefreshButton() {
        root.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
    }

    public void showRetryButton() {
        root.findViewById(R.id.retry).setVisibility(View.VISIBLE);
    }

    public void showRequest(GetAuthorizedSigningResponse response) {
        // A request counts as pending exactly when the response carries a transaction ID.
        // Otherwise the request fields are hidden and the status shows the no-pending text. The
        // early return then leaves their previous text untouched.
        boolean pending = response.getTransactionID() != null;
        root.findViewById(R.id.request_layout).setVisibility(pending ? View.VISIBLE : View.GONE);
        setText(R.id.request_status, pending ? "" : getString(R.string.GOSIGN_ARS_LIST_NO_PENDING_REQUEST));
        if (!pending) return;
        setText(R.id.request_title, GoSignManager.getInstance().getAuthorisationRequestTitle());
        List<String> documentNames = new ArrayList<>();
        String displayText;
        String validFrom;
        String validTo;
        // Any format other than JSON (case ignored) goes to the XML branch, including a null
        // format.
        if ("JSON".equalsIgnoreCase(response.getSadFormat())) {
            GetAuthorizedSigningResponse.JSONAuthorizationData data = response.getAuthorizationData();
            displayText = response.getDisplayText();
            // The JSON branch tolerates a missing document list or validity period, giving no
            // names or null dates.
            if (data.getDocuments() != null) {
                for (GetAuthorizedSigningResponse.Document document : data.getDocuments()) documentNames.add(document.getDocumentName());
            }
            validFrom = data.getValidityPeriod() != null ? data.getValidityPeriod().getValidFrom() : null;
            validTo = data.getValidityPeriod() != null ? data.getValidityPeriod().getValidTo() : null;
        } else {
            // The payload is decoded with the platform default charset. Bad Base64 and unreadable
            // XML both leave showRequest as an IllegalArgumentException.
            AuthorisationData data = parseAuthorisationData(new String(Base64.decode(response.getRequest(), Base64.NO_WRAP)));
            // parseAuthorisationData always sets metadata, documents and validity, so these chains
            // need no null checks, though the strings inside may be null.
            displayText = data.getMetaData().getDisplayText();
            for (Document document : data.getDocuments().getDocument()) documentNames.add(document.getDocumentName());
            validFrom = data.getValidityPeriod().getValidFrom();
            validTo = data.getValidityPeriod().getValidTo();
        }
        setText(R.id.request_display_text, displayText);
        // Names are joined with a line break between them: documents a.pdf and b.pdf show on two
        // lines, and an empty list shows an empty string.
        setText(R.id.request_documents, String.join("\n", documentNames));
        setText(R.id.request_validity, getString(R.string.GOSIGN_ARS_VALIDITY, validFrom, validTo));
        ((PendingAuthorizationRequest) getActivity()).setBrandingOnAuthorise(R.id.authorise);
    }

    private void setText(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Reads the fields the screen shows from the XML authorisation data.
     */
    private static AuthorisationData parseAuthorisationData(String xml) {
        AuthorisationData data = new AuthorisationData();
        try {
            // The default factory is not namespace-aware, so tags below match by their name as
            // written, prefix included.
            Element rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
            MetaData metaData = new MetaData();
            metaData.setDisplayText(childText(rootElement, "DisplayText"));
            data.setMetaData(metaData);
            ValidityPeriod validityPeriod = new ValidityPeriod();
            validityPeriod.setValidFrom(childText(rootElement, "ValidFrom"));
            validityPeriod.setValidTo(childText(rootElement, "ValidTo"));
            data.setValidityPeriod(validityPeriod);
            List<Document> documentList = new ArrayList<>();
            // getElementsByTagName searches all descendants in document order, so Document
            // elements at any depth are collected.
            NodeList nodes = rootElement.getElementsByTagName("Document");
            for (int i = 0; i < nodes.getLength(); i++) {
                Document document = new Document();
                document.setDocumentID(childText((Element) nodes.item(i), "DocumentID"));
                document.setDocumentName(childText((Element) nodes.item(i), "DocumentName"));
                document.setDigestValue(childText((Element) nodes.item(i), "DigestValue"));
                documentList.add(document);
            }
            Documents documents = new Documents();
            documents.setDocument(documentList);
            data.setDocuments(documents);
        } catch (Exception e) {
            // Any failure while building or walking the DOM becomes one IllegalArgumentException
            // that keeps the cause.
            throw new IllegalArgumentException("Unreadable authorisation data", e);
        }
        return data;
    }

    private static String childText(Element element, String name) {
        NodeList nodes = element.getElementsByTagName(name);
        // Takes the first matching descendant at any depth, not only a direct child, with nested
        // text concatenated. It returns null when no element has that name.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }
}
