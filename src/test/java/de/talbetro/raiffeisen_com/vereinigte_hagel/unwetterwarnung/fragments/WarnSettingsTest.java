/*
 * Tests the WarnSettings screen, where tapping a warn type's row turns its push filter on or off.
 * The new state must reach three places: the Database, the WarnServer's filter map for the device,
 * and the row's switch. The test waits for the four warn types to sync, opens drawer entry 4 and
 * lays the list out so that its rows exist as views.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.DEVICE_ID;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarnSettingsTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    @Test
    public void tapSwitchesFilterOnServerAndInDatabase() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        Database database = new Database(context());
        waitFor("warn types", () -> database.getMyWarnTypes().size() == 4);

        WarnSettings screen = TestEnvironment.open(home, 4, WarnSettings.class);
        RecyclerView list = screen.getView().findViewById(R.id.WarnTypeListView);
        TestEnvironment.laidOut(list);
        // Row 3 is the frost row, which starts switched off.
        SwitchCompat frost = list.getChildAt(3).findViewById(R.id.switch_push);
        assertFalse(frost.isChecked());

        list.getChildAt(3).performClick();
        waitFor("switched on", () -> database.getMyWarnTypes().get(3).isWarnTypeActive());
        // The server's filter keys start at 1, so row 3 maps to filter 4 and row 0 to filter 1.
        assertTrue(stub.server.device(DEVICE_ID).filters.get(4));
        assertTrue(((SwitchCompat) list.getChildAt(3).findViewById(R.id.switch_push)).isChecked());

        list.getChildAt(0).performClick();
        waitFor("switched off", () -> !database.getMyWarnTypes().get(0).isWarnTypeActive());
        // Comparing with false makes a missing map entry fail as a mismatch rather than throw
        // while unboxing null.
        assertEquals(false, stub.server.device(DEVICE_ID).filters.get(1));
    }
}
