/*
 * Holds the SDK's shared constants: the default server address, a few preference keys, network
 * timeouts and status codes. Nested classes group log labels, OTP and authentication profile
 * names, push-notification payload keys, OAuth grant types, session-manager modes, server version
 * numbers and intent extra keys. None of it has behaviour. Every value is a compile-time constant,
 * so code that reads one gets it copied in and must be recompiled when it changes.
 */
package com.fenmevex.sdk;

public class Constants {

    public static final String GO_SIGN_APP_NAME = "Go>Sign Mobile";
    /**
     * GoSignPreferences.getUrl returns this when no "url" entry has been saved.
     */
    public static final String API_URL = "https://remote-signing.example";
    public static final String KEY_TOKEN_EXPIRED = "acess_refresh_token_expired";
    public static final String KEY_FCM_TOKEN = "firebase_token";
    /**
     * A fraction, not a percent: 0.2 stands for one fifth.
     */
    public static final double SESSION_EXPIRE_PERCENTAGE = 0.2;
    public static final String DEFAULT_FCM_VALUE = "no_fcm";
    /**
     * Ordinary reads get 120, while signing requests and image uploads get the longer 180.
     */
    public static final int READ_TIME_OUT_SEC = 120;
    public static final int READ_TIME_OUT_SIGNING_REQUEST_SEC = 180;
    public static final int READ_TIME_OUT_IMAGE_UPLOAD_SEC = 180;
    public static final int CONNECTION_OUT_SEC = 30;
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * 504 and 503 are the standard HTTP Gateway Timeout and Service Unavailable codes, reused here
     * for the timeout and no-network cases.
     */
    public static final int STATUS_CODE_REQUEST_TIMEOUT = 504;
    public static final int STATUS_CODE_NO_INTERNET = 503;

    /**
     * The nested classes are inner classes, but since they hold only constant fields they are read
     * as Constants.LogsConstants.ON_CREATE without any instance.
     */
    public class LogsConstants {
        public static final String ON_CREATE = "onCreate";
        public static final String ON_PAUSE = "onPause";
        public static final String ON_RESUME = "onResume";
        public static final String ON_DESTROY = "onDestroy";
        public static final String CALL_FAILURE = "Call Failure";
        public static final String CALL_SUCCESS = "Call Success";
        public static final String CALL_STARTED = "Call Started";
    }

    public class LogsType {
        public static final String ERROR = "Error";
        public static final String INFO = "Info";
        public static final String WARM = "Warm";
        public static final String VERBOSE = "Verbose";
        public static final String DEBUG = "Debug";
    }

    public class OTPTypes {
        public static final String OTP_TYPE_EMAIL = "EMAIL_OTP";
        public static final String OTP_TYPE_SMS = "SMS_OTP";
    }

    public class AuthProfiles {
        public static final String AUTH_PROFILE_NONE = "NO_AUTHENTICATION";
        public static final String AUTH_PROFILE_OTPs = "OTP";
        public static final String AUTH_PROFILE_QR_CODE = "QR_CODE";
    }

    public class PushNotificationTypes {
        public static final String ARS = "AUTHORISED_REMOTE_SIGNING";
        public static final String DOCUMENT_OPEN = "Document";
    }

    public class PushNotificationDataPlayLoadKeys {
        public static final String TYPE = "notificationType";
        public static final String TITLE = "title";
        public static final String BODY = "body";
        public static final String TRANSACTION_ID = "transactionId";
        public static final String USER_ID = "userId";
    }

    public class GrantTypes {
        public static final String PASSWORD = "password";
        /**
         * Holds the same value as Constants.GRANT_TYPE_REFRESH_TOKEN, so keep the two equal if
         * either changes.
         */
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String CLIENT_CREDENTIALS = "client_credentials";
    }

    public class SessionManagerMode {
        /**
         * Plain int codes rather than an enum, so any int can reach code expecting them; only 1
         * and 2 are defined.
         */
        public static final int LOGIN = 1;
        public static final int PENDING_AUTHORISATION = 2;
    }

    public class ServerVersions {
        /**
         * GoSignPreferences.getServerVersion returns a String that may be "NaN", so comparing
         * against these longs needs parsing and a guard for that case.
         */
        public static final long SERVER_VERSION_62 = 62;
        public static final long SERVER_VERSION_63 = 63;
        public static final long SERVER_VERSION_65 = 65;
    }

    public class IntentKeys {
        /**
         * The values mix lower and upper case, so the putting and reading sides must use the exact
         * same constant.
         */
        public static final String SESSION_MANAGER_MODE = "session_manager_mode";
        public static final String DEVICE_DEREGISTERED = "DEVICE_DEREGISTERED";
        public static final String QR_VALUE = "QR_VALUE";
        public static final String CLIENT_ID = "client_id";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String USER_ID = "user_id";
        public static final String PUSH_NOTIFICATION_TYPE = "push_notification_type";
    }
}
