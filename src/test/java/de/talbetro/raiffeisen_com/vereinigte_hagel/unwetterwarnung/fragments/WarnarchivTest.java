/*
 * Tests the warning archive. It covers the order of the list (newest warning first), loading the
 * map images, opening a warning, deleting one warning or all of them, and dropping a load that
 * finishes after the screen has been left. Warnings are added with push(), which goes through the
 * app's own FirebaseMessaging service, and are read back from the Database. Drawer entry 2 opens
 * the archive.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.push;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.shows;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Device;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.showWetterwarnung;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarnarchivTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    @Test
    public void listsNewestFirstWithMapsOpensAndDeletes() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M", "1101", "BE");
        // The Berlin warning is pushed second, so it becomes row 0 because the list shows the
        // newest first.
        push("9162", "M", "PushMessage", "Sturm in München");
        push("1101", "BE", "PushMessage", "Gewitter in Berlin");
        Database database = new Database(context());
        List<Warnmeldung> stored = database.getAllWarnmeldungen();

        Warnarchiv archiv = TestEnvironment.open(home, 2, Warnarchiv.class);
        RecyclerView list = archiv.getView().findViewById(R.id.ArchivListView);
        waitFor("list", () -> list.isShown() && list.getChildCount() == 2);
        assertTrue(shows(list.getChildAt(0), "Gewitter in Berlin"));
        // A row's backgroundcircle is hidden once its map image has been loaded, so this waits for
        // the images of both rows.
        waitFor("map images", () -> !list.getChildAt(0).findViewById(R.id.backgroundcircle).isShown()
                && !list.getChildAt(1).findViewById(R.id.backgroundcircle).isShown());
        assertTrue(new Device(context()).hasMapImage(stored.get(1).getPLZLocation()));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(showWetterwarnung.class.getName(), opened.getComponent().getClassName());
        // Row 0 opens the warning whose id comes first in the Database's list, so the list order
        // and the database order agree.
        assertEquals(stored.get(0).getWarnmeldungID(), opened.getIntExtra("WarnmeldungID", -1));

        // A long click on row 1 (Munich) asks before deleting it. Confirming leaves only the
        // Berlin warning.
        list.getChildAt(1).performLongClick();
        TestEnvironment.confirm(null);
        waitFor("one deleted", () -> list.getChildCount() == 1);
        assertEquals(1, database.getAllWarnmeldungen().size());
        assertEquals("Gewitter in Berlin", database.getAllWarnmeldungen().get(0).getWarnmeldung());
    }

    @Test
    public void loadEndingAfterLeavingIsDropped() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        push("9162", "M");
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask runnables are collected instead of run, so the archive's load stays pending
        // until after the switch to MyLocations.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Warnarchiv archiv = TestEnvironment.open(home, 2, Warnarchiv.class);
        TestEnvironment.open(home, 3, MyLocations.class);

        // Running the collected load and idling the looper delivers its result to a fragment with
        // no view. Exactly one load must have been queued, and nothing may bring the view back.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.size());
        assertNull(archiv.getView());
    }

    @Test
    public void deleteAllOnlyWhileListIsNotEmpty() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        push("9162", "M");
        Warnarchiv archiv = TestEnvironment.open(home, 2, Warnarchiv.class);
        Toolbar toolbar = home.findViewById(R.id.app_toolbar);
        waitFor("menu", () -> toolbar.getMenu().findItem(R.id.menu_deleteAllMeldungen) != null);

        // With one warning stored, delete-all is in the menu. Confirming it empties both the
        // Database and the list.
        shadowOf(home).clickMenuItem(R.id.menu_deleteAllMeldungen);
        TestEnvironment.confirm(null);

        View noData = archiv.getView().findViewById(R.id.ArchivNoData);
        waitFor("empty archive", () -> noData.isShown());
        assertTrue(new Database(context()).getAllWarnmeldungen().isEmpty());
        // Once the archive is empty, the menu is rebuilt without the delete-all item.
        waitFor("menu without delete-all", () -> toolbar.getMenu().findItem(R.id.menu_deleteAllMeldungen) == null);
        assertNotNull(toolbar.getMenu());
        assertNull(toolbar.getMenu().findItem(R.id.menu_deleteAllMeldungen));
    }
}
