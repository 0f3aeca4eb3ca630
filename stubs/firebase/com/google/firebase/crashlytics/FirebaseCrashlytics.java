// Stand-in for Firebase Crashlytics, which is not served here: log() writes to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only the device log gets the message; Crashlytics keeps it for the next crash report.
     */
    public void log(String message) {
        Log.d("Crashlytics", message);
    }
}
