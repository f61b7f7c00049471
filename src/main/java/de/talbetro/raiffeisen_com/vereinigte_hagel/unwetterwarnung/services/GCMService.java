/*
 * Handles intents passed on by GCMReceiver on the IntentService worker thread. It asks
 * GoogleCloudMessaging for the message type, only logs send errors and server-side deletions, and
 * sends ordinary messages to preJob. onHandleIntent first sets the shared PushIntent and creates
 * mDatabase before preJob reads them. preJob keeps a warning only when its location is in the
 * local database, stores it, and passes the stored warning to sendNotification. After the type
 * checks, the intent is handed to GCMReceiver.completeWakefulIntent.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Connection;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.receivers.GCMReceiver;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.showWetterwarnung;

public class GCMService extends IntentService {
    SharedPreferences sPrefs;

    Connection mConnection;
    Database mDatabase;

    /**
     * Extras of the intent currently being handled. onHandleIntent sets this field and preJob
     * reads it, so preJob must not run before onHandleIntent has set it.
     */
    Bundle PushIntent;
    public static final int PUSHID = 123;

	public GCMService() {
		// The name given to IntentService labels its worker thread. Intents are handled one at a
		// time on that thread.
		super("GcmIntentService");
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        PushIntent = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        mDatabase = new Database(getApplicationContext());
        mConnection = new Connection(getApplicationContext());

        // An intent with no extras skips all handling, but it still reaches completeWakefulIntent
        // below.
        if(!PushIntent.isEmpty()) {
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.v("[GCMService]", "Send error: " + PushIntent.toString());
            } else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.v("[GCMService]", "Deleted messages on server: " + PushIntent.toString());
            } else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.v("[GCMService]", "Received PushMessage");
                preJob();
            }
        }

        GCMReceiver.completeWakefulIntent(intent);
    }

    private void preJob() {
        // LocationID comes as a string and is parsed to an int, while RegionID stays a string. The
        // two values together select the location in the database.
        int Location = Integer.valueOf(PushIntent.getString("LocationID"));
        String Region = PushIntent.getString("RegionID");
        Log.v("[GCMService]", "Meldung in Location: " + Location + " / " + Region);
        // Only store and show warnings for locations known to the local database
        if(!mDatabase.hasInAllLocation(Location, Region)) {
            Log.v("[GCMService]", "Verwerfe Meldung, Location in DB nicht bekannt!");
        } else {
            Warnmeldung unwetter = new Warnmeldung();
            unwetter.setWarnmeldungHeadline(PushIntent.getString("PushMessageHeadline"));
            unwetter.setWarnmeldung(PushIntent.getString("PushMessage"));
            // The location details come from the database, not from the push extras, and use the
            // same Location/Region pair that passed the check above.
            unwetter.setPLZLocation(mDatabase.getPLZLocationFromAllTable(Location, Region));
            unwetter.setMeldedatum(PushIntent.getString("WarnTimestamp"));
            unwetter.setMeldungVon(PushIntent.getString("WarnVon"));
            unwetter.setMeldungBis(PushIntent.getString("WarnBis"));
            // WarnStufe must be a numeric string. Integer.parseInt throws on anything else, before
            // the warning is stored.
            unwetter.setWarnstufe(Integer.parseInt(PushIntent.getString("WarnStufe")));
            unwetter.isDelivered(true);
            // The long row id returned by the insert is cast to int. That value then serves as the
            // warning ID for the click intent extra, the PendingIntent request code and the
            // notification ID.
            unwetter.setWarnmeldungID( (int)mDatabase.insertUnwettermeldung(unwetter) );

            sendNotification(unwetter);
        }
    }

    private void sendNotification(Warnmeldung unwetter) {
        Intent clickIntent = new Intent(this, showWetterwarnung.class);
        // Only the ID goes with the click intent, so the opened screen gets the warning ID and
        // none of the warning text.
        clickIntent.putExtra("WarnmeldungID", unwetter.getWarnmeldungID());
        // The warning ID as request code gives each notification its own intent; FLAG_CANCEL_CURRENT
        // replaces only an older intent of the same warning.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, unwetter.getWarnmeldungID(), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // getWarnstufeColorID yields a color resource ID, and it is resolved here to the actual
        // color value. As a result, the accent color follows the warning level.
        mBuilder.setColor( this.getApplicationContext().getResources().getColor(unwetter.getWarnstufeColorID()) );
        mBuilder.setSmallIcon(R.drawable.ic_stat_file_cloud);
        mBuilder.setContentTitle(unwetter.getWarnmeldungHeadline());

        // The expanded view shows the full message text. The summary reads PLZ, Kreis and
        // Bundesland, for example "12345 Nord — Süd" for PLZ 12345, Kreis Nord and Bundesland Süd.
        NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle().bigText(unwetter.getWarnmeldung())
                .setSummaryText(unwetter.getPLZLocation().getPLZ() + " " + unwetter.getPLZLocation().getKreis() + " — "
                        + unwetter.getPLZLocation().getBundesland());
        mBuilder.setStyle(mStyle);
        mBuilder.setContentText(unwetter.getWarnmeldung());
        mBuilder.setTicker(unwetter.getWarnmeldung());
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Notifications are keyed by warning ID. Each distinct ID shows its own entry, and posting
        // again with the same ID replaces the earlier one.
        mNotificationManager.notify(unwetter.getWarnmeldungID(), mBuilder.build());
    }
}
