package com.fenmevex.sdk;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The application class. getContext() is the application itself, which every preference read
 * goes through; getAppContext() is the context a host hands in (openPendingAuthorization sets it
 * from its activity when none is set yet).
 */
public class GoSignSDK extends Application {

    private static Context context;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Push messages are posted on the "ARS" channel.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel("ARS",
                getString(R.string.GOSIGN_MENU_AUTHORISATION_REQUESTS), NotificationManager.IMPORTANCE_HIGH));
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
