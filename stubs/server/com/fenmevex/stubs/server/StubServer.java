// Stand-in for the remote authorisation server the app signs in to and registers with, which
// can't be had here: plain HTTP on loopback (JDK HttpServer) doing the real work in memory. It
// issues random expiring tokens, sends one-time codes to its console, issues device certificates
// from its own CA, queues signing requests (its own control call POST /control/requests) and
// verifies the signatures the device sends back.
// Run: StubServer PORT CONFIG.json (port 0 picks a free one).
package com.fenmevex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static class User {
        public String user_id;
        public String name;
        public String email;
        public String mobile;
        /** OTP, OTP_LEGACY (the older answer without the header), QR_CODE or NO_AUTHENTICATION. */
        public String auth;
        public List<String> otp = new ArrayList<>();
        public JsonObject device;
        /** Devices the user may register; unlimited when absent. */
        public Integer max_devices;
    }

    public static class Config {
        public String client_id;
        public String client_secret;
        public long token_lifetime_seconds = 3600;
        public JsonObject about;
        public List<User> users = new ArrayList<>();
    }

    /** A token: whose (null for the client) and until when. */
    public static class Token {
        public final String userId;
        public final boolean refresh;
        public final long expiresAt;

        Token(String userId, boolean refresh, long expiresAt) {
            this.userId = userId;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    public static class Device {
        public String deviceId;
        public String deviceName;
        public String userId;
        public X509Certificate certificate;
    }

    public static class SigningRequest {
        public String id;
        public String userId;
        public boolean json;
        public JsonObject body;
        public String xml;
        /** PENDING, AUTHORISED or DECLINED. */
        public String state = "PENDING";
    }

    public static class HttpError extends Exception {
        final int status;
        final String error;

        HttpError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private final Config config;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys;
    private final X509Certificate caCertificate;
    private final HttpServer server;
    public final Map<String, Token> tokens = new HashMap<>();
    /** The codes last sent to each user, by channel (SMS_OTP, EMAIL_OTP, QR_CODE). */
    public final Map<String, Map<String, String>> codes = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, SigningRequest> requests = new LinkedHashMap<>();
    public final Map<String, List<String>> pushTokens = new HashMap<>();

    public StubServer(int port, Config config) throws Exception {
        this.config = config;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        X500Name ca = new X500Name("CN=Stub Authorisation CA");
        caCertificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(ca, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L * 3650), ca, caKeys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static Config readConfig(Reader reader) {
        return new Gson().fromJson(reader, Config.class);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public User user(String userId) {
        for (User user : config.users) if (user.user_id.equals(userId)) return user;
        return null;
    }

    public static void main(String[] args) throws Exception {
        Config config;
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/server/config.json"))) {
            config = readConfig(reader);
        }
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, config);
        stubServer.start();
        System.out.println("Stub authorisation server at " + stubServer.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) builder.append(buffer, 0, n);
            body = builder.toString();
        }
        int status = 200;
        JsonElement answer;
        try {
            answer = route(exchange, method, path, body);
        } catch (HttpError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.error);
            error.addProperty("error_description", e.getMessage());
            answer = error;
        } catch (Exception e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_request");
            error.addProperty("error_description", "The request could not be read: " + e.getMessage());
            answer = error;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange, String method, String path, String body) throws Exception {
        String route = method + " " + path;
        if (route.equals("POST /v1/oauth2/token")) return token(form(body));
        if (route.equals("GET /v1/about")) return config.about;
        if (route.equals("POST /control/requests")) return queueRequest(json(body));
        if (!path.startsWith("/v1/")) throw new HttpError(404, "not_found", "No such endpoint: " + route);

        Token token = bearer(exchange);
        if (route.equals("POST /v1/user/enrol")) return enrol(exchange, client(token), json(body));
        if (route.equals("POST /v1/authentication/otp/verify")) return verifyOtp(client(token), json(body));
        if (route.equals("POST /v1/authentication/qrcode")) return verifyQr(client(token), json(body));
        if (route.equals("GET /v1/authorization/devices")) return listDevices(client(token), query(exchange).get("user_id"));
        String userId = user(token);
        if (route.equals("GET /v1/users/profile")) return profile(user(userId));
        if (route.equals("GET /v1/users/profile/device/settings")) return user(userId).device;
        if (route.equals("POST /v1/authorization/certificate")) return certificate(userId, json(body));
        if (method.equals("DELETE") && path.startsWith("/v1/authorization/devices/")) return deleteDevice(userId, last(path));
        if (route.equals("GET /v1/authorization/request")) return pendingRequest(userId);
        if (method.equals("PUT") && path.startsWith("/v1/authorization/request/")) return authorise(userId, last(path), json(body));
        if (method.equals("DELETE") && path.startsWith("/v1/authorization/request/")) return decline(userId, last(path));
        if (path.startsWith("/v1/authorization/push/notification")) {
            String device = path.length() > "/v1/authorization/push/notification/".length() ? last(path) : json(body).get("device_token").getAsString();
            List<String> list = pushTokens.computeIfAbsent(userId, k -> new ArrayList<>());
            if (method.equals("POST")) list.add(device);
            else if (!list.remove(device)) throw new HttpError(404, "not_found", "The device token is not registered");
            return new JsonObject();
        }
        if (route.equals("POST /v1/authenticate/revoke")) {
            if (tokens.remove(json(body).get("token").getAsString()) == null) throw new HttpError(400, "invalid_token", "The token is not known");
            return new JsonObject();
        }
        throw new HttpError(404, "not_found", "No such endpoint: " + route);
    }

    // ---- tokens ----

    private JsonObject token(Map<String, String> form) throws HttpError {
        if (!config.client_id.equals(form.get("client_id")) || !config.client_secret.equals(form.get("client_secret")))
            throw new HttpError(401, "invalid_client", "The client ID or client secret is wrong");
        String grant = String.valueOf(form.get("grant_type"));
        switch (grant) {
            case "client_credentials":
                return issueTokens(null, false);
            case "password": {
                String userId = form.get("username");
                Map<String, String> sent = codes.getOrDefault(userId, new HashMap<>());
                String expected = sent.get("EMAIL_OTP") + ":" + sent.get("SMS_OTP");
                if (sent.get("EMAIL_OTP") == null || !expected.equals(form.get("password")))
                    throw new HttpError(400, "invalid_grant", "The one-time codes are wrong");
                codes.remove(userId);
                return issueTokens(userId, true);
            }
            case "refresh_token": {
                Token refresh = tokens.remove(String.valueOf(form.get("refresh_token")));
                if (refresh == null || !refresh.refresh || refresh.expiresAt < System.currentTimeMillis())
                    throw new HttpError(401, "invalid_grant", "The refresh token is not valid");
                return issueTokens(refresh.userId, true);
            }
            default:
                throw new HttpError(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
    }

    private JsonObject issueTokens(String userId, boolean withRefresh) {
        long now = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        String access = randomToken();
        tokens.put(access, new Token(userId, false, now + config.token_lifetime_seconds * 1000));
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", config.token_lifetime_seconds);
        if (withRefresh) {
            String refresh = randomToken();
            tokens.put(refresh, new Token(userId, true, now + config.token_lifetime_seconds * 24000));
            answer.addProperty("refresh_token", refresh);
        }
        return answer;
    }

    private Token bearer(HttpExchange exchange) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (token == null || token.refresh || token.expiresAt < System.currentTimeMillis())
            throw new HttpError(401, "invalid_token", "The access token is missing, expired or revoked");
        return token;
    }

    private Token client(Token token) throws HttpError {
        if (token.userId != null) throw new HttpError(401, "invalid_token", "A client token is needed");
        return token;
    }

    private String user(Token token) throws HttpError {
        if (token.userId == null) throw new HttpError(401, "invalid_token", "A user token is needed");
        return token.userId;
    }

    // ---- sign-in ----

    private JsonObject enrol(HttpExchange exchange, Token client, JsonObject body) throws HttpError {
        User user = knownUser(body.get("user_id").getAsString());
        JsonObject answer = new JsonObject();
        if (user.auth.equals("OTP_LEGACY")) {
            sendCode(user, "SMS_OTP");
            sendCode(user, "EMAIL_OTP");
            answer.addProperty("user_phone", user.mobile);
            answer.addProperty("user_email", user.email);
            return answer;
        }
        exchange.getResponseHeaders().set("authentication_methods", user.auth);
        answer.addProperty("auth_type", user.auth);
        if (user.auth.equals("OTP")) {
            JsonArray otpInfo = new JsonArray();
            for (String channel : user.otp) {
                sendCode(user, channel);
                JsonObject info = new JsonObject();
                info.addProperty("otp_type", channel);
                info.addProperty("sent_to", channel.equals("SMS_OTP") ? user.mobile : user.email);
                otpInfo.add(info);
            }
            answer.add("otp_info", otpInfo);
        } else if (user.auth.equals("QR_CODE")) {
            sendCode(user, "QR_CODE");
        } else {
            answer.add("token_info", issueTokens(user.user_id, true));
        }
        return answer;
    }

    private void sendCode(User user, String channel) {
        String code = channel.equals("QR_CODE") ? randomToken() : String.format("%06d", random.nextInt(1000000));
        codes.computeIfAbsent(user.user_id, k -> new HashMap<>()).put(channel, code);
        String to = channel.equals("SMS_OTP") ? "by SMS to " + user.mobile : channel.equals("EMAIL_OTP") ? "by e-mail to " + user.email : "as a QR code";
        System.out.println("[stub server] " + channel + " for " + user.user_id + " " + to + ": " + code);
    }

    private JsonObject verifyOtp(Token client, JsonObject body) throws HttpError {
        String userId = body.get("user_id").getAsString();
        Map<String, String> sent = codes.getOrDefault(userId, new HashMap<>());
        Map<String, String> entered = new HashMap<>();
        for (JsonElement element : body.getAsJsonArray("otp_info")) {
            JsonObject info = element.getAsJsonObject();
            entered.put(info.get("otp_type").getAsString(), info.get("otp").getAsString());
        }
        if (sent.isEmpty() || !entered.equals(sent)) throw new HttpError(400, "invalid_otp", "The one-time code is wrong");
        codes.remove(userId);
        return issueTokens(userId, true);
    }

    private JsonObject verifyQr(Token client, JsonObject body) throws HttpError {
        String userId = body.get("user_id").getAsString();
        String sent = codes.getOrDefault(userId, new HashMap<>()).get("QR_CODE");
        if (sent == null || !sent.equals(body.get("qr_code").getAsString()))
            throw new HttpError(400, "invalid_qr_code", "The QR code is not valid");
        codes.remove(userId);
        return issueTokens(userId, true);
    }

    private User knownUser(String userId) throws HttpError {
        User user = user(userId);
        if (user == null) throw new HttpError(404, "invalid_user", "The user " + userId + " is not known");
        return user;
    }

    private JsonObject profile(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", user.user_id);
        answer.addProperty("user_name", user.name);
        answer.addProperty("user_email", user.email);
        answer.addProperty("mobile_number", user.mobile);
        return answer;
    }

    // ---- devices ----

    private JsonObject certificate(String userId, JsonObject body) throws Exception {
        User user = user(userId);
        long registered = devices.values().stream().filter(d -> d.userId.equals(userId)).count();
        if (user.max_devices != null && registered >= user.max_devices)
            throw new HttpError(403, "device_limit", "The user may register no more devices");
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(body.get("csr").getAsString()));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getPublicKey())))
            throw new HttpError(400, "invalid_csr", "The certificate request's signature does not verify");
        String commonName = csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString();
        if (!commonName.equals(userId)) throw new HttpError(400, "invalid_csr", "The certificate request is not for this user");
        Device device = new Device();
        device.deviceId = csr.getSubject().getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue().toString();
        device.deviceName = body.getAsJsonObject("device").get("device_name").getAsString();
        device.userId = userId;
        device.certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name(caCertificate.getSubjectX500Principal().getName()), new BigInteger(64, random), new Date(),
                new Date(System.currentTimeMillis() + 86400000L * 365), csr.getSubject(), csr.getPublicKey())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        devices.put(device.deviceId, device);
        JsonObject answer = new JsonObject();
        answer.addProperty("alias", userId);
        answer.addProperty("certificate", Base64.getEncoder().encodeToString(device.certificate.getEncoded()));
        return answer;
    }

    private JsonArray listDevices(Token client, String userId) {
        JsonArray list = new JsonArray();
        for (Device device : devices.values()) {
            if (!device.userId.equals(userId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("device_id", device.deviceId);
            item.addProperty("device_name", device.deviceName);
            list.add(item);
        }
        return list;
    }

    private JsonObject deleteDevice(String userId, String deviceId) throws HttpError {
        Device device = devices.get(deviceId);
        if (device == null || !device.userId.equals(userId)) throw new HttpError(404, "not_found", "The device is not registered");
        devices.remove(deviceId);
        return new JsonObject();
    }

    // ---- signing requests ----

    /** The control call: {"user_id", "format": "XML" or "JSON", "display_text", "documents": [names]}. */
    public synchronized JsonObject queueRequest(JsonObject body) throws HttpError {
        SigningRequest request = new SigningRequest();
        request.id = Long.toString(Math.abs(random.nextLong()), 36);
        request.userId = knownUser(body.get("user_id").getAsString()).user_id;
        request.json = body.has("format") && body.get("format").getAsString().equalsIgnoreCase("JSON");
        String displayText = body.has("display_text") ? body.get("display_text").getAsString() : "Sign the documents";
        String salt = randomToken();
        String from = new Date().toString();
        String to = new Date(System.currentTimeMillis() + 3600000).toString();
        List<String> names = new ArrayList<>();
        if (body.has("documents")) for (JsonElement name : body.getAsJsonArray("documents")) names.add(name.getAsString());
        request.body = new JsonObject();
        request.body.addProperty("transaction_id", request.id);
        request.body.addProperty("hash_algorithm", "SHA256");
        if (request.json) {
            JsonObject data = new JsonObject();
            data.addProperty("transaction_id", request.id);
            data.addProperty("originator_id", "stub-server");
            data.addProperty("user_id", request.userId);
            data.addProperty("certificate_id", request.userId);
            data.addProperty("salt", salt);
            data.addProperty("device_id", "");
            data.addProperty("number_signatures", String.valueOf(names.size()));
            JsonArray documents = new JsonArray();
            for (int i = 0; i < names.size(); i++) {
                JsonObject document = new JsonObject();
                document.addProperty("document_id", String.valueOf(i + 1));
                document.addProperty("document_name", names.get(i));
                document.addProperty("digest_value", digest(names.get(i)));
                documents.add(document);
            }
            data.add("documents", documents);
            JsonObject validity = new JsonObject();
            validity.addProperty("valid_from", from);
            validity.addProperty("valid_to", to);
            data.add("validity_period", validity);
            request.body.addProperty("sad_format", "JSON");
            request.body.addProperty("display_text", displayText);
            request.body.add("authorization_data", data);
        } else {
            StringBuilder xml = new StringBuilder("<AuthorisationData><CertificateID>").append(request.userId)
                    .append("</CertificateID><ValidityPeriod><ValidFrom>").append(from).append("</ValidFrom><ValidTo>")
                    .append(to).append("</ValidTo></ValidityPeriod><MetaData><DeviceID/><DisplayText>").append(displayText)
                    .append("</DisplayText></MetaData><UserID>").append(request.userId).append("</UserID><Documents>");
            for (int i = 0; i < names.size(); i++) {
                xml.append("<Document><DocumentID>").append(i + 1).append("</DocumentID><DocumentName>").append(names.get(i))
                        .append("</DocumentName><DigestValue>").append(digest(names.get(i))).append("</DigestValue></Document>");
            }
            xml.append("</Documents><Salt>").append(salt).append("</Salt><OriginatorID>stub-server</OriginatorID></AuthorisationData>");
            request.xml = xml.toString();
            request.body.addProperty("request", Base64.getEncoder().encodeToString(request.xml.getBytes(StandardCharsets.UTF_8)));
        }
        requests.put(request.id, request);
        JsonObject answer = new JsonObject();
        answer.addProperty("transaction_id", request.id);
        return answer;
    }

    private JsonObject pendingRequest(String userId) {
        for (SigningRequest request : requests.values()) {
            if (request.userId.equals(userId) && request.state.equals("PENDING")) return request.body;
        }
        return new JsonObject();
    }

    private SigningRequest pending(String userId, String id) throws HttpError {
        SigningRequest request = requests.get(id);
        if (request == null || !request.userId.equals(userId) || !request.state.equals("PENDING"))
            throw new HttpError(404, "not_found", "The request is not pending");
        return request;
    }

    private JsonObject authorise(String userId, String id, JsonObject body) throws Exception {
        SigningRequest request = pending(userId, id);
        String signed = body.get("request").getAsString();
        boolean valid = request.json ? verifyJws(userId, request, signed) : verifyXml(userId, request, signed);
        if (!valid) throw new HttpError(400, "invalid_signature", "The signature of the authorisation does not verify");
        request.state = "AUTHORISED";
        return new JsonObject();
    }

    private boolean verifyXml(String userId, SigningRequest request, String signed) throws Exception {
        String xml = new String(Base64.getDecoder().decode(signed), StandardCharsets.UTF_8);
        Matcher signature = Pattern.compile("<Signature><DigestMethod>(.*?)</DigestMethod><SignatureValue>(.*?)</SignatureValue></Signature>").matcher(xml);
        if (!signature.find()) return false;
        String rest = xml.substring(0, signature.start()) + xml.substring(signature.end());
        Matcher deviceId = Pattern.compile("<DeviceID>(.*?)</DeviceID>").matcher(rest);
        if (!deviceId.find()) return false;
        Device device = devices.get(deviceId.group(1));
        if (device == null || !device.userId.equals(userId)) return false;
        if (!rest.equals(request.xml.replace("<DeviceID/>", "<DeviceID>" + device.deviceId + "</DeviceID>"))) return false;
        String keyType = device.certificate.getPublicKey().getAlgorithm().equals("EC") ? "ECDSA" : "RSA";
        Signature verifier = Signature.getInstance(signature.group(1) + "with" + keyType);
        verifier.initVerify(device.certificate.getPublicKey());
        verifier.update(rest.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature.group(2)));
    }

    private boolean verifyJws(String userId, SigningRequest request, String signed) throws Exception {
        JWSObject jws = JWSObject.parse(signed);
        Map<String, Object> claims = jws.getPayload().toJSONObject();
        Device device = devices.get(String.valueOf(claims.get("device_id")));
        if (device == null || !device.userId.equals(userId) || !request.id.equals(claims.get("transaction_id"))) return false;
        return device.certificate.getPublicKey() instanceof RSAPublicKey
                && jws.verify(new RSASSAVerifier((RSAPublicKey) device.certificate.getPublicKey()));
    }

    private JsonObject decline(String userId, String id) throws HttpError {
        pending(userId, id).state = "DECLINED";
        return new JsonObject();
    }

    // ---- helpers ----

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String digest(String text) throws HttpError {
        try {
            return Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new HttpError(500, "server_error", e.getMessage());
        }
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return form(query == null ? "" : query);
    }

    private static String last(String path) {
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
    }
}
