/*
 * Robolectric tests of the support screen. It shows the device id, reports it to the stub server,
 * offers a retry after a failed report, and closes on the Up button. setUp builds the screen
 * before each test, so the device is registered on the server only after the screen exists.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.DEVICE_ID;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.shows;
import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {

    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    /**
     * Built fresh in setUp for each test.
     */
    private SupportScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(SupportScreen.class).setup().get();
    }

    private void report() {
        // Presses the send button, found by its text.
        TestEnvironment.find(screen.getWindow().getDecorView(), screen.getString(R.string.support_send)).performClick();
    }

    @Test
    public void showsDeviceIdAndReportsIt() {
        // Registering the device first lets the server accept the report.
        stub.server.register(DEVICE_ID, "token");
        assertEquals(DEVICE_ID, ((TextView) screen.findViewById(R.id.textSupportID)).getText().toString());

        report();

        waitFor("answer", () -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.support_send_success)));
        assertTrue(stub.server.device(DEVICE_ID).reported);
    }

    @Test
    public void failedReportOffersRetry() {
        // The device is not registered yet, so the report fails and the failure text with a retry
        // button appears.
        report();
        waitFor("failure", () -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.support_send_failed)));

        stub.server.register(DEVICE_ID, "token");
        // After registering, the retry button sends the report again and it succeeds.
        TestEnvironment.find(screen.getWindow().getDecorView(), screen.getString(R.string.retry)).performClick();
        waitFor("retry", () -> stub.server.device(DEVICE_ID).reported);
    }

    @Test
    public void upCloses() {
        // The Up item finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
