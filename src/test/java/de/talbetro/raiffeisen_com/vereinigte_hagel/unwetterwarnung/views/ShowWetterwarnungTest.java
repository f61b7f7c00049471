/*
 * Robolectric tests of the warning detail screen, opened the way its notification opens it. open
 * pushes a warning valid over a window relative to now and starts showWetterwarnung with that
 * warning's id. The tests check the texts, the subtitle and the cancelled notification. They also
 * check that the partner card shows only while the warning is in force, in portrait and in
 * landscape, and that the screen closes without an id.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.push;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShowWetterwarnungTest {

    /**
     * Milliseconds in one hour, used as an offset from now.
     */
    private static final long HOUR = 3600 * 1000;
    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    @Before
    public void setUp() throws Exception {
        // Stores the stub's location 9162/M so pushed warnings for it are kept.
        new Database(context()).insertPLZ(new PLZLocation(stub.server.location("9162", "M")));
    }

    private static String at(long offset) {
        // Uses the same "yyyy-MM-dd HH:mm:ss" form as the push extras, in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    /** Pushes a warning from..until (offsets from now) and opens it as its notification does. */
    private static showWetterwarnung open(long from, long until) {
        push("9162", "M", "WarnVon", at(from), "WarnBis", at(until));
        // getAllWarnmeldungen lists the highest id first, as DatabaseTest checks, so get(0) is the
        // warning just pushed even when an earlier call stored one.
        int id = new Database(context()).getAllWarnmeldungen().get(0).getWarnmeldungID();
        // Builds the same intent a notification sends, with the WarnmeldungID extra.
        return Robolectric.buildActivity(showWetterwarnung.class,
                new Intent(context(), showWetterwarnung.class).putExtra("WarnmeldungID", id)).setup().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void showsWarningInForceWithCardAndCancelsNotification() {
        // The warning runs from one hour ago until one hour ahead, so it is in force.
        showWetterwarnung screen = open(-HOUR, HOUR);

        assertEquals("Unwetterwarnung", ((TextView) screen.findViewById(R.id.UnwetterHeadlineText)).getText().toString());
        assertEquals("Schwere Gewitter", ((TextView) screen.findViewById(R.id.UnwetterText)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.UnwetterTime)).getText().toString().contains(" bis "));
        // The subtitle is postcode, city and state of the warning's location.
        assertEquals("80331 München — Bayern", screen.getSupportActionBar().getSubtitle().toString());
        // Opening the warning cancels its notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        ImageView card = screen.findViewById(R.id.imageCard);
        // The card image arrives later, so the test polls until it is set.
        waitFor("card", () -> card.getDrawable() != null);
        assertTrue(card.isShown());
    }

    @Test
    public void cardOnlyWhileWarningIsInForce() {
        // A warning that ended an hour ago and one that starts in an hour both show no card.
        assertFalse(open(-2 * HOUR, -HOUR).findViewById(R.id.imageCard).isShown());
        assertFalse(open(HOUR, 2 * HOUR).findViewById(R.id.imageCard).isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsCardBesideTextWhileInForce() {
        showWetterwarnung screen = open(-HOUR, HOUR);

        assertTrue(screen.findViewById(R.id.land_partnercard).isShown());
        assertFalse(screen.findViewById(R.id.land_onlypartner).isShown());
    }

    @Test
    public void withoutIdCloses() {
        // Without a WarnmeldungID extra, the screen finishes and sets no subtitle.
        showWetterwarnung screen = Robolectric.buildActivity(showWetterwarnung.class).setup().get();

        assertTrue(screen.isFinishing());
        assertNull(screen.getSupportActionBar().getSubtitle());
    }
}
