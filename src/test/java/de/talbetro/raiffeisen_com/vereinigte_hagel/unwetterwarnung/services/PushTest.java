package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.showWetterwarnung;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Push warnings: Firebase's messaging service and the legacy broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Database database;

    @Before
    public void setUp() {
        database = new Database(context());
        database.insertPLZ(new PLZLocation("80331", "M", 9162, "M", "München", "Bayern", "BAY"));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The warning is stored and notified in its level's colour, opening showWetterwarnung. */
    private void assertStoredAndNotified(String headline, int colour) {
        List<Warnmeldung> stored = database.getAllWarnmeldungen();
        assertEquals(1, stored.size());
        assertEquals(headline, stored.get(0).getWarnmeldungHeadline());
        Notification notification = notifications().get(0);
        assertEquals(headline, shadowOf(notification).getContentTitle().toString());
        assertEquals(context().getColor(colour), notification.color);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(showWetterwarnung.class.getName(), open.getComponent().getClassName());
        assertEquals(stored.get(0).getWarnmeldungID(), open.getIntExtra("WarnmeldungID", -1));
    }

    @Test
    public void firebaseWarningOfKnownLocationIsStoredAndNotified() {
        push("9162", "M", "PushMessageHeadline", "Orkanböen", "WarnStufe", "4");

        assertStoredAndNotified("Orkanböen", R.color.dwdlegende_darkred);
    }

    @Test
    public void unknownLocationOrNoDataIsDropped() {
        push("9162", "BE");
        Robolectric.setupService(FirebaseMessaging.class).onMessageReceived(new RemoteMessage.Builder("app@push").build());

        assertTrue(database.getAllWarnmeldungen().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void legacyBroadcastReachesServiceWhichStoresNotifiesAndReleasesWakeLock() {
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("LocationID", "9162").putExtra("RegionID", "M")
                .putExtra("PushMessageHeadline", "Glätte").putExtra("PushMessage", "Glatteis am Morgen")
                .putExtra("WarnTimestamp", "2026-12-18 05:00:00").putExtra("WarnVon", "2026-12-18 05:00:00")
                .putExtra("WarnBis", "2026-12-18 10:00:00").putExtra("WarnStufe", "1");
        context().sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        Robolectric.buildService(GCMService.class, started).create().get().onHandleIntent(started);

        assertStoredAndNotified("Glätte", R.color.dwdlegende_yellow);
        assertFalse(wakeLock.isHeld());
    }
}
