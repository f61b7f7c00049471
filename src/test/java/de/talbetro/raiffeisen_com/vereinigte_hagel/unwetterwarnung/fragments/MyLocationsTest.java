/*
 * Tests the MyLocations screen: adding a postcode with a region choice, removing it again,
 * rejecting duplicates, short postcodes and unknown postcodes, answers that arrive after leaving
 * the screen, and keeping the last location. Each test starts from a registered Home with the
 * single location 9162/M and opens drawer entry 3. Results are checked in three places: the list
 * adapter, the app's Database, and the WarnServer's record for DEVICE_ID. Snackbar texts are found
 * by searching the window's decor view for a shown TextView.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.DEVICE_ID;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.shows;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    private Home home;
    private MyLocations screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Leaves exactly one row in the list, which the removal and last-location tests rely on.
        home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        screen = TestEnvironment.open(home, 3, MyLocations.class);
        list = screen.getView().findViewById(R.id.LocationListView);
    }

    private void addPLZ(String plz) {
        // Opens the add-postcode dialog from the toolbar menu, types the postcode into its edit
        // box and presses the positive button.
        shadowOf(home).clickMenuItem(R.id.menu_addplz);
        TestEnvironment.confirm(plz);
    }

    private void waitForSnackbar(String text) {
        // The match ignores case and counts only a TextView that is shown.
        waitFor(text, () -> shows(home.getWindow().getDecorView(), text));
    }

    @Test
    public void addsChosenRegionAndRemovesItAgain() throws Exception {
        // For 49377 a region choice dialog appears; choosing entry 0 gives region VEC, as the
        // later assertions check.
        addPLZ("49377");
        waitFor("region choice", () -> ShadowDialog.getLatestDialog().isShowing());
        TestEnvironment.choose(0);
        waitForSnackbar(home.getString(R.string.addPLZ_success, "49377"));
        Database database = new Database(context());
        assertEquals(2, list.getAdapter().getItemCount());
        // The new location is the second entry both in the Database and in the server's list.
        assertEquals("VEC", database.getMyLocations().get(1).getRegionID());
        assertEquals("VEC", stub.server.device(DEVICE_ID).locations.get(1).getString("RegionID"));

        TestEnvironment.laidOut(list);
        // Tapping the new row opens a confirmation dialog, and confirm(null) presses its positive
        // button without typing anything.
        list.getChildAt(1).performClick();
        TestEnvironment.confirm(null);
        waitForSnackbar(home.getString(R.string.removePLZ_success, "49377"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, database.getMyLocations().size());
        assertEquals(1, stub.server.device(DEVICE_ID).locations.size());
    }

    @Test
    public void alreadyRegisteredLocationIsReported() {
        // 80331 is answered as already registered, and the list keeps its single row.
        addPLZ("80331");
        waitForSnackbar(home.getString(R.string.alreadyPLZ));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void postcodeNeedsFiveDigitsAndMustExist() {
        // The four-digit postcode is rejected at once with a toast, so no wait is needed. 99999
        // goes to the server and fails with a snackbar.
        addPLZ("8033");
        assertEquals(home.getString(R.string.plz_failed_length), ShadowToast.getTextOfLatestToast());

        addPLZ("99999");
        waitForSnackbar(home.getString(R.string.plz_failed));
    }

    @Test
    public void answersAfterLeavingStillReachTheDatabase() throws Exception {
        // Leaves the screen first, so the listener calls below arrive after its view is gone.
        TestEnvironment.open(home, 2, Warnarchiv.class);

        // A location added after leaving is still written to the Database, which makes two
        // entries. The failure callback and a null result must not throw.
        screen.mPLZGebieteListener.onPLZadded(new PLZLocation(stub.server.location("3460", "VEC")));
        screen.mPLZGebieteListener.onPLZaddedFailed();
        screen.mPLZListener.onPLZresult(null);

        assertEquals(2, new Database(context()).getMyLocations().size());
    }

    @Test
    public void lastLocationCannotBeRemovedAndNoLocationItemWithoutPosition() {
        // With only one location, tapping its row opens no dialog; the latest dialog is the same
        // object as before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        TestEnvironment.laidOut(list);
        list.getChildAt(0).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        Toolbar toolbar = home.findViewById(R.id.app_toolbar);
        // Waiting for menu_addplz ensures the toolbar menu has been built, so the missing
        // menu_addplzlocation is not just an empty menu.
        waitFor("menu", () -> toolbar.getMenu().findItem(R.id.menu_addplz) != null);
        assertNull(toolbar.getMenu().findItem(R.id.menu_addplzlocation));
    }
}
