/*
 * Robolectric tests of the Home activity. They cover the first start, which shows the drawer menu
 * and map and asks for registration, and a registered start, which sends the stored push token and
 * syncs tables from the stub server. They also check that a screen picked from the drawer keeps
 * its subtitle and that the Ackerwetter entry opens the store or else a web page. Most tests idle
 * the main looper or poll with waitFor, because Home's work completes later rather than during
 * setup.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.DEVICE_ID;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments.Karte;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import warnserver.WarnServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own stub server.
     */
    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    @Test
    public void startShowsDrawerAndKarteAndAsksForRegistration() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Idling one second lets delayed startup work finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
        RecyclerView menu = home.findViewById(R.id.MenuListView);
        // The drawer menu lists 14 entries.
        assertEquals(14, menu.getAdapter().getItemCount());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(TestEnvironment.shows(menu, "Warnkarte"));
        // The map fragment is the screen shown at start.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Karte);

        // With no registration, Home starts RegisterScreen for a result.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RegisterScreen.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startSendsStoredTokenAndSyncsTables() throws Exception {
        // The device is known to the server under an old token and with one location, so Home
        // should replace the token and sync that location.
        WarnServer.DeviceState device = stub.server.register(DEVICE_ID, "old-token");
        device.locations.add(stub.server.location("9162", "M"));
        // The ServiceEnabled preference marks the device as registered, so Home syncs instead of
        // asking to register.
        context().getSharedPreferences("UnwetterAlarm.class", Context.MODE_PRIVATE).edit()
                .putBoolean("ServiceEnabled", true).commit();
        TestEnvironment.storePushToken("new-token");

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Database database = new Database(context());
        // Polls until every table holds the stub server's counts: one location, four warning
        // types, and two entries each for FAQ, Impressum and Datenschutz.
        waitFor("sync", () -> database.getMyLocations().size() == 1 && database.getMyWarnTypes().size() == 4
                && database.getFAQList().size() == 2 && database.getImpressumList().size() == 2
                && database.getDatenschutzList().size() == 2);

        // Home sent the locally stored token, replacing the old one on the server.
        assertEquals("new-token", device.pushToken);
        // Location 9162/M arrives locally as postcode 80331.
        assertEquals("80331", database.getMyLocations().get(0).getPLZ());
        // A Datenschutz entry without a title keeps a null title.
        assertNull(database.getDatenschutzList().get(1).getTitle());
        // No registration request is made because the device is already registered.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /** Runs the drawer frame by frame, as drawing does, until it has moved to the given side. */
    private static void settle(DrawerLayout drawer, boolean open) {
        // Loops until both the open state and the visibility match the target side. Each pass
        // advances the clock by one 16 ms frame and lets computeScroll move the drawer, and 100
        // frames (1.6 s) is the limit before the test fails.
        for (int frame = 0; drawer.isDrawerOpen(GravityCompat.START) != open || drawer.isDrawerVisible(GravityCompat.START) != open; frame++) {
            assertTrue("drawer still moving", frame < 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void screenOpenedFromDrawerKeepsItsSubtitle() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer, true);

        RecyclerView menu = home.findViewById(R.id.MenuListView);
        // The click goes to the row view holding the matching text, as a finger tap would.
        menu.findContainingItemView(TestEnvironment.find(menu, "Warnarchiv")).performClick();
        // Choosing an entry closes the drawer.
        settle(drawer, false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The archive screen's subtitle is still set after the drawer has closed.
        assertEquals(home.getString(R.string.oldWarnungen), home.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void ackerwetterOpensStoreOrElseWebPage() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home tries the store link first and the web page second.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.land24.ackerwetter"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.land24.ackerwetter"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // At first only the web page intent resolves to an activity.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the store intent fails and Home falls back to the web
        // page.
        shadowOf(home.getApplication()).checkActivities(true);

        TestEnvironment.find(home.getWindow().getDecorView(), home.getString(R.string.ackerwetter)).performClick();
        // The fallback opened the web page.
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());

        // Once the store intent also resolves, Home opens the store link.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(store, browser);
        TestEnvironment.find(home.getWindow().getDecorView(), home.getString(R.string.ackerwetter)).performClick();
        assertEquals(store.getData(), shadowOf(home).getNextStartedActivity().getData());
    }
}
