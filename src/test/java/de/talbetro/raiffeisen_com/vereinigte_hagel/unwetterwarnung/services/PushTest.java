/*
 * Tests of both push paths: Firebase messages delivered to FirebaseMessaging through
 * TestEnvironment.push, and the older broadcast that a receiver passes to GCMService while holding
 * a wake lock. setUp stores the single known location 9162/M. Pushes for it are stored and
 * notified, and pushes for other regions or without data are dropped. assertStoredAndNotified
 * checks the shared outcome: both warnings are in the database, the named one's notification has
 * its level colour, and every notification opens showWetterwarnung for its own warning.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Push warnings: Firebase's messaging service and the legacy broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Created in setUp for each test; the tests read stored warnings back through it.
     */
    private Database database;

    @Before
    public void setUp() {
        database = new Database(context());
        // The only known location, so only pushes for 9162 and region M are kept.
        database.insertPLZ(new PLZLocation("80331", "M", 9162, "M", "München", "Bayern", "BAY"));
    }

    private static ShadowNotificationManager notifications() {
        // The shadow lets the test read posted notifications by id and list them all.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Both warnings are stored; the one with the headline is notified in its level's colour, and
     * each notification opens showWetterwarnung with its own warning, the older one included.
     */
    private void assertStoredAndNotified(String headline, int colour) throws PendingIntent.CanceledException {
        List<Warnmeldung> stored = database.getAllWarnmeldungen();
        assertEquals(2, stored.size());
        // Picks the warning by headline, since the other one carries a different headline.
        Warnmeldung named = stored.stream().filter(w -> headline.equals(w.getWarnmeldungHeadline())).findFirst().get();
        // Notifications are posted under the warning's id, so the id finds the matching
        // notification.
        Notification notification = notifications().getNotification(named.getWarnmeldungID());
        assertEquals(headline, shadowOf(notification).getContentTitle().toString());
        // The colour follows the warning level: WarnStufe 4 gives dark red here and WarnStufe 1
        // gives yellow in the broadcast test.
        assertEquals(context().getColor(colour), notification.color);
        for (Warnmeldung warning : stored) {
            // Sending the content intent acts like a tap, and the started activity is recorded on
            // the shadow context.
            notifications().getNotification(warning.getWarnmeldungID()).contentIntent.send();
            Intent open = shadowOf(context()).getNextStartedActivity();
            assertEquals(showWetterwarnung.class.getName(), open.getComponent().getClassName());
            // The default of -1 makes a missing extra fail the comparison.
            assertEquals(warning.getWarnmeldungID(), open.getIntExtra("WarnmeldungID", -1));
        }
    }

    @Test
    public void firebaseWarningsOfKnownLocationAreStoredAndNotified() throws Exception {
        push("9162", "M", "PushMessageHeadline", "Orkanböen", "WarnStufe", "4");
        // A second push for the same location makes two stored warnings, which is the count
        // assertStoredAndNotified expects.
        push("9162", "M");

        assertStoredAndNotified("Orkanböen", R.color.dwdlegende_darkred);
    }

    @Test
    public void unknownLocationOrNoDataIsDropped() {
        // Region BE is not stored for location 9162, so this warning is dropped.
        push("9162", "BE");
        // A message built with no data is dropped as well.
        Robolectric.setupService(FirebaseMessaging.class).onMessageReceived(new RemoteMessage.Builder("app@push").build());

        assertTrue(database.getAllWarnmeldungen().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    /** Sends a legacy broadcast and returns the service intent that the receiver started. */
    private static Intent broadcast(String headline, String stufe) {
        // Sends the legacy receive action with the same extras the service reads.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("LocationID", "9162").putExtra("RegionID", "M")
                .putExtra("PushMessageHeadline", headline).putExtra("PushMessage", "Glatteis am Morgen")
                .putExtra("WarnTimestamp", "2026-12-18 05:00:00").putExtra("WarnVon", "2026-12-18 05:00:00")
                .putExtra("WarnBis", "2026-12-18 10:00:00").putExtra("WarnStufe", stufe));
        // Idling the main looper lets the receiver run before the test looks for the started
        // service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(context()).getNextStartedService();
        // The receiver hands the work to GCMService.
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void handle(Intent started) {
        // The service is only created, so onHandleIntent is called directly and its work runs
        // synchronously on the test thread.
        Robolectric.buildService(GCMService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void legacyBroadcastsReachServiceWhichStoresNotifiesAndReleasesWakeLock() throws Exception {
        Intent first = broadcast("Glätte", "1");
        // The receiver holds a wake lock from receiving the broadcast until the service has
        // handled the intent.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        handle(first);
        // Handling the intent releases the lock.
        assertFalse(wakeLock.isHeld());
        handle(broadcast("Sturm", "2"));

        // WarnStufe 1 gives the yellow colour.
        assertStoredAndNotified("Glätte", R.color.dwdlegende_yellow);
    }
}
