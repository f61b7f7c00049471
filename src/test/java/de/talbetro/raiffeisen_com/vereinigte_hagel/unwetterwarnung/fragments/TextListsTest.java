/*
 * Starts from a registered Home with no locations and waits until the sync has stored two FAQ, two
 * Impressum and two Datenschutz entries. Then it opens drawer entries 11, 12 and 13. The tests
 * check the row counts and texts, that the header view is hidden on rows that have no header, and
 * that the FAQ menu starts the SupportScreen activity.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.shows;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.SupportScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FAQ, Impressum and Datenschutz: lists from the synced database. */
@RunWith(RobolectricTestRunner.class)
public class TextListsTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    private Home home;

    @Before
    public void setUp() throws Exception {
        home = TestEnvironment.registeredHome(stub.server);
        Database database = new Database(context());
        waitFor("sync", () -> database.getFAQList().size() == 2 && database.getImpressumList().size() == 2
                && database.getDatenschutzList().size() == 2);
    }

    @Test
    public void faqListsEntriesAndMenuOpensSupport() {
        FAQ faq = TestEnvironment.open(home, 11, FAQ.class);
        RecyclerView list = TestEnvironment.laidOut(faq.getView().findViewById(R.id.FAQnListView));
        // The list must be laid out first, otherwise RecyclerView has created no row views to
        // count.
        assertEquals(2, list.getChildCount());
        assertTrue(shows(list, "2. Welche Warnstufen gibt es?"));

        shadowOf(home).clickMenuItem(R.id.menu_showSupportScreen);
        // The menu item starts SupportScreen as an activity rather than switching the fragment.
        assertEquals(SupportScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impressumAndDatenschutzHideMissingHeaders() {
        Impressum impressum = TestEnvironment.open(home, 12, Impressum.class);
        RecyclerView list = TestEnvironment.laidOut(impressum.getView().findViewById(R.id.ImpressumListView));
        // The first row has a header and the second does not, so the second row's ueberschrift
        // view must not be shown.
        assertTrue(list.getChildAt(0).findViewById(R.id.ueberschrift).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.ueberschrift).isShown());
        assertTrue(shows(list, "Vertreten durch den Vorstand."));

        Datenschutz datenschutz = TestEnvironment.open(home, 13, Datenschutz.class);
        list = TestEnvironment.laidOut(datenschutz.getView().findViewById(R.id.DatenschutzListView));
        assertTrue(shows(list, "Gespeicherte Daten"));
        assertFalse(list.getChildAt(1).findViewById(R.id.ueberschrift).isShown());
    }
}
