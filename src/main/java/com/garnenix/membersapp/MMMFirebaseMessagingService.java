/*
 * Receives push messages: a message whose data has a "type" key is passed to the parent service,
 * and a message with a notification payload is turned into a local notification when Helper's
 * notification setting is on. The data's "notificationTypeId" picks the screen the notification
 * opens, built on a back stack under HomeActivity, and "referenceId" names the encounter or lab
 * sample. A static counter gives each message its own notification id and PendingIntent request
 * code. New tokens are saved to default preferences.
 */
package com.garnenix.membersapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melmelor.services.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.messageActivities.MessagesListActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.EncounterDetailActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;

import java.util.Map;

public class MMMFirebaseMessagingService extends MyFirebaseMessagingService {
    public static String TAG = "com.garnenix.membersapp.MMMFirebaseMessagingService";
    /**
     * Process-wide count of received messages; used as both notification id and request code, it
     * keeps notifications from replacing each other and PendingIntents from being shared, until
     * the process restarts and it begins again at 0.
     */
    private static int counter = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Incremented for every message, even one that ends up showing nothing, so notification
        // ids can skip numbers.
        counter++;
        // Data messages of the SOS SDK carry its "type"; the SDK's service shows and handles them.
        if (remoteMessage.getData().containsKey("type")) {
            super.onMessageReceived(remoteMessage);
        }
        // Both paths can run for one message: a "type" data message that also has a notification
        // payload is handled by the parent and shown here too.
        if (remoteMessage.getNotification() != null){
            createOrUpdateNotification(remoteMessage);
        }
    }

    private void createOrUpdateNotification(RemoteMessage message){
        // Nothing is shown when the user's notification setting is off.
        if (Helper.getNotificationStatus(getApplicationContext())){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.logo_mmm);

            // A notification payload with no data shows nothing, because building and posting
            // happen only inside this branch.
            if (message.getData().size()>0){
                Map<String, String> data = message.getData();
                String referenceId = data.get("referenceId");
                // Without a type, the notification opens Home, as an unknown type does.
                String notificationTypeId = data.containsKey("notificationTypeId") ? data.get("notificationTypeId") : "0";

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                // Home is the parent stack, so going back from a detail screen returns to it.
                taskStackBuilder.addParentStack(HomeActivity.class);

                if (notificationTypeId!=null){

                    switch (Integer.parseInt(notificationTypeId)){
                        // Both rating types open the encounter detail with its id and a marker
                        // extra; title and body come from the data map, not from the notification
                        // payload.
                        case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP:
                        case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST:
                            builder.setContentTitle(message.getData().get("title"))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(message.getData().get("body")));
                            Intent intentEncounter = new Intent(this, EncounterDetailActivity.class);
                            intentEncounter.putExtra("encounterId", referenceId);
                            intentEncounter.putExtra("notificationTypeId", Integer.parseInt(notificationTypeId));
                            intentEncounter.putExtra("rateEncounterNotification", "rateEncounterNotification");
                            taskStackBuilder.addNextIntentWithParentStack(intentEncounter);
                            break;
                        case Constants.NOTIFICATION_TYPE_LAB_RESULTS:
                            builder.setContentTitle(message.getData().get("title"))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(message.getData().get("body")));
                            // Lab results pass referenceId under the "sampleID" key.
                            Intent intentLabResult = new Intent(this, LabResultDetailActivity.class);
                            intentLabResult.putExtra("sampleID", referenceId);
                            taskStackBuilder.addNextIntentWithParentStack(intentLabResult);
                            break;
                        // Custom notifications open the message list with an explicit action;
                        // title and body come from the notification payload.
                        case Constants.NOTIFICATION_TYPE_CUSTOM_NOTIFICATION:
                            builder.setContentTitle(message.getNotification().getTitle())
                                    .setContentText(message.getNotification().getBody());
                            Intent inboxIntent = new Intent(this, MessagesListActivity.class);
                            inboxIntent.setAction("com.garnenix.membersapp.messageActivities.MESSAGESLISTACTIVITY");
                            inboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            taskStackBuilder.addNextIntent(inboxIntent);
                            break;
                        default:
                            builder.setContentTitle(message.getNotification().getTitle())
                                    .setContentText(message.getNotification().getBody());
                            Intent intent = new Intent(this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            taskStackBuilder.addNextIntent(intent);
                            break;

                    }

                }
                // ONE_SHOT lets the PendingIntent fire only once, and UPDATE_CURRENT refreshes its
                // extras if one with the same request code already exists.
                builder.setContentIntent(taskStackBuilder.getPendingIntent(counter, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(counter, builder.build());

            }

        }
    }

    /** Login registers the device with this token (default preferences, "firebase-token"). */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The parent handler runs first; the token is then saved, replacing any earlier one.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("firebase-token", token).apply();
    }
}
