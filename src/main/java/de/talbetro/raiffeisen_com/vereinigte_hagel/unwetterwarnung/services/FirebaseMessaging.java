/*
 * Receives push messages, turns their data payload into a stored warning and shows it as a
 * high-priority notification that opens showWetterwarnung. A message is discarded unless its
 * LocationID and RegionID match a location in the local database. The stored row ID is then reused
 * as the intent extra, as the PendingIntent request code and as the notification ID, which links
 * the notification to the saved warning. A refreshed token is written to the private
 * "FirebaseMessaging" preferences under "FirebaseToken", where other code can read it later.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.showWetterwarnung;

public class FirebaseMessaging extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A new database handle is created for each incoming message.
        Database database = new Database(getApplicationContext());

        // Messages without a data payload produce no warning and no notification here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("[FirebaseMessaging]", "Message data payload: " + remoteMessage.getData());

            // Integer.valueOf throws NumberFormatException if the key is missing or not numeric,
            // so such a message ends the method before anything is stored.
            int LocationID = Integer.valueOf(remoteMessage.getData().get("LocationID"));
            String RegionID = remoteMessage.getData().get("RegionID");

            Log.v("[FirebaseMessaging]", "Meldung in Location: "+LocationID+" / "+RegionID);

            // Only accept warnings for locations known in the local database
            if (!database.hasInAllLocation(LocationID, RegionID)) {
                Log.v("[GCMService]", "Verwerfe Meldung, Location in DB nicht bekannt!");
                return;
            }

            // The fields are copied one by one from the payload keys. The location object is taken
            // from the database rather than from the message.
            Warnmeldung warnmeldung = new Warnmeldung();
            warnmeldung.setWarnmeldungHeadline(remoteMessage.getData().get("PushMessageHeadline"));
            warnmeldung.setWarnmeldung(remoteMessage.getData().get("PushMessage"));
            warnmeldung.setPLZLocation(database.getPLZLocationFromAllTable(LocationID, RegionID));
            warnmeldung.setMeldedatum(remoteMessage.getData().get("WarnTimestamp"));
            warnmeldung.setMeldungVon(remoteMessage.getData().get("WarnVon"));
            warnmeldung.setMeldungBis(remoteMessage.getData().get("WarnBis"));
            // WarnStufe has the same rule as LocationID: a missing or non-numeric value throws
            // NumberFormatException, and the throw happens before the insert.
            warnmeldung.setWarnstufe(Integer.parseInt(remoteMessage.getData().get("WarnStufe")));
            warnmeldung.isDelivered(true);
            // The row is inserted first so that its ID exists before the notification is built.
            // The long ID is narrowed to int because notification and intent IDs are ints.
            long insertID = database.insertUnwettermeldung(warnmeldung);
            warnmeldung.setWarnmeldungID((int) insertID);

            //Send NotificationDrawer
            sendNotification(warnmeldung);
        }
    }

    /**
     * Called with a refreshed registration token. apply() writes it to the preferences
     * asynchronously.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("FirebaseToken", token).apply();
        Log.v("[FirebaseMessaging]", "newToken: "+token);
    }

    private void sendNotification(Warnmeldung warnmeldung) {
        Intent intent = new Intent(this, showWetterwarnung.class);
        // showWetterwarnung receives the stored row ID, not the message text, so it presumably
        // loads the warning from the database.
        intent.putExtra("WarnmeldungID", warnmeldung.getWarnmeldungID());
        // CLEAR_TOP reuses an existing showWetterwarnung in the task and removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The warning ID as request code gives each notification its own intent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, warnmeldung.getWarnmeldungID(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The app name serves both as the channel ID and as the channel's visible name. The
        // builder and the channel created below must use the same ID.
        String channelId = getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setColor(getApplicationContext().getResources().getColor(warnmeldung.getWarnstufeColorID()))
                        .setSmallIcon(R.drawable.ic_stat_file_cloud)
                        .setContentTitle(warnmeldung.getWarnmeldungHeadline())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(warnmeldung.getWarnmeldung())
                                .setSummaryText(warnmeldung.getPLZLocation().getPLZ()+" "+warnmeldung.getPLZLocation().getKreis()+" — "+warnmeldung.getPLZLocation().getBundesland()))
                        .setContentText(warnmeldung.getWarnmeldung())
                        .setTicker(warnmeldung.getWarnmeldung())
                        .setSound(defaultSoundUri)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose ID already exists does not change its importance, so
            // repeating this call for every message is harmless.
            notificationManager.createNotificationChannel(channel);
        }

        // Each warning uses its own row ID as the notification ID, so new warnings stack instead
        // of replacing one another.
        notificationManager.notify(warnmeldung.getWarnmeldungID(), notificationBuilder.build());
    }
}
