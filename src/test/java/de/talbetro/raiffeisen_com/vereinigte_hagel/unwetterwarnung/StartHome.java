/*
 * Starts the app as a launcher tap would, against a WarnServer on a loopback port, with a push
 * token already stored. It waits until the first screen shows its warning card and the FAQ and
 * Datenschutz rows have been synced, then prints the action bar titles, the card's width, the
 * drawer rows, the synced counts and any activity that Home started. It asserts nothing, so it
 * fails only through the waitFor timeout or an exception. The server comes from startServer
 * directly rather than from the Server rule, so the method stops it itself.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.LeftMenuItem;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.MenuItemAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import warnserver.WarnServer;

/**
 * The README's start: the server stand-in, the phone's part, and Home launched as the launcher
 * launches it; prints what the first screen shows. Not one of the tests (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() throws Exception {
        // startServer sets the unwetterwarnung.api system property and the secure ANDROID_ID, so
        // it must run before Home is built.
        WarnServer server = TestEnvironment.startServer();
        // The token goes through the app's own FirebaseMessaging.onNewToken, the same way a token
        // refresh would deliver it.
        TestEnvironment.storePushToken("start-token");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestEnvironment.context(), Home.class.getName());
        // setup() drives the activity through create, start and resume, so Home's first fragment
        // and its requests are under way on return.
        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        Database database = new Database(TestEnvironment.context());
        // The card's ImageView is checked for null first because the fragment's view may not exist
        // yet. The card and the FAQ and Datenschutz rows come back over HTTP and land only while
        // waitFor idles the main looper.
        TestEnvironment.waitFor("first screen", () -> home.findViewById(R.id.imageCard) != null
                && ((ImageView) home.findViewById(R.id.imageCard)).getDrawable() != null && database.getFAQList().size() > 0 && database.getDatenschutzList().size() > 0);

        System.out.println("== " + home.getSupportActionBar().getTitle() + " — " + home.getSupportActionBar().getSubtitle());
        ImageView card = home.findViewById(R.id.imageCard);
        // The cast assumes the card's drawable is a BitmapDrawable.
        System.out.println("Warnkarte: card " + ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() + " px wide");
        System.out.println("Drawer:");
        RecyclerView menu = home.findViewById(R.id.MenuListView);
        for (LeftMenuItem item : ((MenuItemAdapter) menu.getAdapter()).getCurrentMenueList()) {
            // A divider prints as a dash line. A row without an icon (resource 0) is indented two
            // spaces and a row with one is indented four, so the printout tells the two kinds
            // apart.
            System.out.println(item.isDividerLine() ? "  ----" : (item.getResourceItemIcon() == 0 ? "  " : "    ") + item.getItemName());
        }
        System.out.println("Synced: " + database.getMyWarnTypes().size() + " warn filters, " + database.getFAQList().size()
                + " FAQ, " + database.getImpressumList().size() + " Impressum, " + database.getDatenschutzList().size()
                + " Datenschutz entries, " + database.getMyLocations().size() + " own locations");
        // getNextStartedActivity takes the next intent that Home started, or null when there is
        // none.
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("Opened for result: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        server.stop();
    }
}
