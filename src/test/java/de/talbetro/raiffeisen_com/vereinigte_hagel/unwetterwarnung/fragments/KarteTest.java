/*
 * Checks the Karte screen's warning card. The tests cover which region's card is shown first, the
 * reload after 60 seconds, storing a region picked from the menu, the legend dialog, and answers
 * that arrive after the screen has been left. The Server rule gives each test a fresh WarnServer,
 * and registeredHome builds a Home whose first screen is Karte. Reference images are fetched
 * through the app's own Connection and compared pixel by pixel with Bitmap.sameAs. The test clock
 * moves with the main looper's idleFor, and waitFor polls until the HTTP answers have been
 * delivered.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Connection;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.User;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DWDCardListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KarteTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    /** The card the server sends for a region, fetched through the app's Connection. */
    private static Bitmap card(DWDCardRegions region) {
        // A one-element array lets the anonymous listener hand the bitmap back out of the
        // callback.
        Bitmap[] card = new Bitmap[1];
        new Connection(context()).getDWDCard(region, new DWDCardListener() {
            public void onGetCard(DWDCardRegions r, Bitmap bitmap) { card[0] = bitmap; }
            // A failed request leaves card[0] null, so waitFor times out after its 500 rounds
            // instead of this method returning null.
            public void cardRequestFailed() {}
        });
        waitFor("card " + region, () -> card[0] != null);
        return card[0];
    }

    private static Bitmap shown(Home home) {
        ImageView image = home.findViewById(R.id.imageCard);
        // Returns null while the card has no drawable yet. Otherwise it assumes the drawable is a
        // BitmapDrawable.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void showsMainPostcodesCardAndReloadsIt() throws Exception {
        // With locations 9162/M and 1101/BE registered, the card the test expects is BAY's.
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M", "1101", "BE");
        waitFor("card", () -> home.findViewById(R.id.imageCard) != null && shown(home) != null);
        Bitmap first = shown(home);
        assertTrue(first.sameAs(card(DWDCardRegions.BAY)));

        // Moving the looper clock 60 seconds fires the scheduled reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // This compares references, not pixels: a reload decodes a new Bitmap object, so a
        // different reference proves the reload happened. sameAs then shows that the pixels match,
        // because the server sends the same image.
        waitFor("reload after 60 s", () -> shown(home) != first);
        assertTrue(shown(home).sameAs(first));
    }

    @Test
    public void withoutMainPostcodeShowsGermany() throws Exception {
        // With no locations registered, the card the test expects is Germany's (DE).
        Home home = TestEnvironment.registeredHome(stub.server);
        waitFor("card", () -> home.findViewById(R.id.imageCard) != null && shown(home) != null);
        assertTrue(shown(home).sameAs(card(DWDCardRegions.DE)));
    }

    @Test
    public void fadeAndAnswerAfterLeavingAreDropped() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        waitFor("card", () -> home.findViewById(R.id.imageCard) != null && shown(home) != null);
        Karte karte = (Karte) home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        Bitmap card = shown(home);

        // Taps drawer entry 2 (the archive) and lets 300 ms of the switch pass. It then picks the
        // first region from the change-card menu, so a card load starts on a screen that is being
        // left.
        home.onClick(null, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(home).clickMenuItem(R.id.menu_change_card);
        TestEnvironment.choose(0);
        TestEnvironment.open(home, 2, Warnarchiv.class);
        // One more second lets the pending switch and load finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A late answer is fed by hand to the listener of the Karte that was left. The test passes
        // if this throws nothing and the fragment's view stays null.
        karte.mDWDCardListener.onGetCard(DWDCardRegions.DE, card);
        assertNull(karte.getView());
    }

    @Test
    public void pickedRegionIsStoredAndShownAndLegendOpens() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        waitFor("card", () -> home.findViewById(R.id.imageCard) != null && shown(home) != null);

        shadowOf(home).clickMenuItem(R.id.menu_change_card);
        MaterialDialog regions = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.select_region), regions.getTitleView().getText().toString());
        // Index 13 of the alphabetically sorted region list is Sachsen, which is stored as SAC.
        TestEnvironment.choose(13); // sorted: ... Rheinland-Pfalz, Saarland, Sachsen

        // Reads the stored region back, with DE as the fallback when nothing is stored.
        assertEquals(DWDCardRegions.SAC, new User(context()).getDWDCardRegion(DWDCardRegions.DE));
        Bitmap saxony = card(DWDCardRegions.SAC);
        waitFor("picked card", () -> shown(home) != null && shown(home).sameAs(saxony));

        // The pick's load restarts the countdown that the first load started: one reload follows.
        Karte karte = (Karte) home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Wraps the fragment's listener so it counts each delivery while still passing it on to be
        // shown.
        DWDCardListener shows = karte.mDWDCardListener;
        int[] reloads = {0};
        karte.mDWDCardListener = new DWDCardListener() {
            public void onGetCard(DWDCardRegions r, Bitmap bitmap) { reloads[0]++; shows.onGetCard(r, bitmap); }
            public void cardRequestFailed() { shows.cardRequestFailed(); }
        };
        // If the pick had started a second countdown next to the first one, this 60-second step
        // would bring two reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("reload", () -> reloads[0] > 0);
        // The real 300 ms sleep and the extra idle give any second HTTP answer time to land before
        // the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads[0]);

        shadowOf(home).clickMenuItem(R.id.menu_show_dwd_info);
        MaterialDialog legend = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.menu_dwdlegende), legend.getTitleView().getText().toString());
        // The legend's custom view has exactly four child views.
        assertEquals(4, ((ViewGroup) legend.getCustomView()).getChildCount());
    }
}
