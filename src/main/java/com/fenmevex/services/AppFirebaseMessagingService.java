/*
 * Receives Firebase Cloud Messaging messages and, for those with a data payload, posts a tray
 * notification whose tap opens FCMHandlerActivity with the user id, notification type and
 * transaction id. onMessageReceived reads the payload fields and hands them to sendNotification,
 * which builds the launch intent, wraps it through getPendingIntent and posts it through
 * NotificationManager.
 */
package com.fenmevex.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenmevex.R;
import com.fenmevex.activities.FCMHandlerActivity;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.utils.Logger;

import java.util.Date;

/**
 * This class is used to receive and handle push notifications.
 * Once the push notification is received this class is used to show notification in tray.
 */

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public AppFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logDebug(GoSignSDK.getAppContext(), "From: " + remoteMessage.getFrom());

        // Only a non-empty data map produces a notification; keys missing from the map yield null,
        // so the title, body or extras may be null.
        if (remoteMessage.getData().size() > 0) {
            Logger.logDebug(GoSignSDK.getAppContext(), "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("userId"), remoteMessage.getData().get("transactionId"), remoteMessage.getData().get("notificationType"));
        }

        // A notification payload is only logged here and never shown by this method.
        if (remoteMessage.getNotification() != null) {
            Logger.logDebug(GoSignSDK.getAppContext(), "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String messageBody, String userId, String transactionId, String notificationType) {

        Intent intent = new Intent(this, FCMHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_id", userId);
        intent.putExtra("push_notification_type", notificationType);
        intent.putExtra("transaction_id", transactionId);

        // Keeps the low 28 bits of the current time, so the request code is non-negative and
        // usually differs per message, keeping each PendingIntent distinct.
        int requestID = (int) System.currentTimeMillis() & 0xfffffff;
        PendingIntent pendingIntent = getPendingIntent(this, requestID, intent);

        // On API level M and below, the app name replaces the payload title.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M)
        {
            title = getString(R.string.GOSIGN_APP_NAME);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ARS")
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);



        // Modulo Integer.MAX_VALUE keeps the millisecond time non-negative and in int range; a
        // fresh id per message stacks notifications instead of replacing earlier ones, unless two
        // arrive in the same millisecond.
        int notificationId = (int) (new Date().getTime() % Integer.MAX_VALUE);

        Logger.getInstance().logInfo("Notification ID "+notificationId);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    private PendingIntent getPendingIntent(Context context, int requestID, Intent intent) {

        PendingIntent pendingIntent;

        // API M and above get an immutable intent; older levels use FLAG_UPDATE_CURRENT, which
        // replaces the extras of a matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;

    }

}
