/*
 * Robolectric tests of RegisterScreen and of Home's handling of its result. registerThroughScreen
 * takes the request Home made, runs RegisterScreen through the failed location lookup, manual
 * postcode entry and, if needed, the region choice, and returns the OK result. The tests pass that
 * result back to Home and check registration against the stub server, with and without a stored
 * push token. Two more tests check the fallback when the device position gives no postcode and the
 * five-digit rule.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.DEVICE_ID;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.shows;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    /**
     * Home asks for registration; RegisterScreen gets a postcode typed and, where the postcode has
     * several, the region at the given position chosen (-1: one region, no choice).
     */
    private Intent registerThroughScreen(Home home, String plz, int region) {
        // Reuses Home's own request intent so RegisterScreen starts with the same extras.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        RegisterScreen screen = Robolectric.buildActivity(RegisterScreen.class, request).setup().get();
        TextView prompt = screen.findViewById(R.id.textPLZ);
        // The screen first tries the device position; the test waits until that fails and the
        // manual entry prompt shows.
        waitFor("location lookup to fail", () -> prompt.isShown());
        assertEquals(screen.getString(R.string.gps_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.plz_start_nogps), prompt.getText().toString());

        enterPLZ(screen, plz);
        screen.findViewById(R.id.registerBtn).performClick();
        // A region of 0 or more means the postcode has several regions, so the test waits for the
        // region choice dialog, identified by its title, and picks that position.
        if (region >= 0) {
            waitFor("region choice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()
                    .toString().equals(screen.getString(R.string.select_region)));
            TestEnvironment.choose(region);
        }
        // The screen finishes once registration data is complete.
        waitFor("result", screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The caller passes this result intent back to Home.
        return shadowOf(screen).getResultIntent();
    }

    private static void enterPLZ(RegisterScreen screen, String plz) {
        // Opens the postcode entry dialog through the change button and confirms the typed text.
        TestEnvironment.find(screen.getWindow().getDecorView(), screen.getString(R.string.change_plz)).performClick();
        TestEnvironment.confirm(plz);
    }

    @Test
    public void chosenRegionIsRegisteredThroughHome() throws Exception {
        // The token is stored before Home starts, so registration can send it.
        TestEnvironment.storePushToken("token-1");
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // 49377 offers several regions; the one at position 1 is registered as CLP.
        Intent result = registerThroughScreen(home, "49377", 1);
        // Hands the result to Home as onActivityResult would receive it.
        shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivity(), Activity.RESULT_OK, result);

        String success = home.getString(R.string.addPLZ_success, "49377");
        waitFor("registration", () -> shows(home.getWindow().getDecorView(), success));
        // A successful registration sets ServiceEnabled.
        assertTrue(context().getSharedPreferences("UnwetterAlarm.class", Context.MODE_PRIVATE)
                .getBoolean("ServiceEnabled", false));
        assertEquals("token-1", stub.server.device(DEVICE_ID).pushToken);
        assertEquals("CLP", stub.server.device(DEVICE_ID).locations.get(0).getString("RegionID"));
        Database database = new Database(context());
        // Home then syncs the registered location into the local database.
        waitFor("sync", () -> database.getMyLocations().size() == 1);
        assertEquals("CLP", database.getMyLocations().get(0).getRegionID());
    }

    @Test
    public void withoutPushTokenDeviceIsNotRegistered() {
        // No push token is stored, so the device cannot be registered.
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // 80331 has one region, so no choice is shown.
        Intent result = registerThroughScreen(home, "80331", -1);
        shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivity(), Activity.RESULT_OK, result);

        waitFor("failure", () -> shows(home.getWindow().getDecorView(), home.getString(R.string.registerDevice_failed)));
        // After the failure, ServiceEnabled stays false.
        assertFalse(context().getSharedPreferences("UnwetterAlarm.class", Context.MODE_PRIVATE)
                .getBoolean("ServiceEnabled", false));
    }

    @Test
    public void devicePositionWithoutPostcodeFallsBackToEntry() {
        // Only created, so the test drives the location listener itself.
        RegisterScreen screen = Robolectric.buildActivity(RegisterScreen.class).create().get();
        TextView prompt = screen.findViewById(R.id.textPLZ);

        // Gives a position for which no postcode is found, so the screen falls back to manual
        // entry.
        screen.mPLZListener.newDeviceLocation(48.14, 11.58);
        waitFor("fallback", () -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.plz_start_nogps), prompt.getText().toString());
        // The progress bar is hidden again once the fallback shows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBarPLZ).getVisibility());
    }

    @Test
    public void postcodeNeedsFiveDigits() {
        RegisterScreen screen = Robolectric.buildActivity(RegisterScreen.class).setup().get();

        // A four-digit postcode is rejected with a toast, and the register button stays hidden.
        enterPLZ(screen, "1234");

        assertEquals(screen.getString(R.string.plz_failed_length), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.registerBtn).isShown());
    }
}
