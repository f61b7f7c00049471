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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import warnserver.WarnServer;

@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {

    private WarnServer server;
    private SupportScreen screen;

    @Before
    public void setUp() throws Exception {
        server = TestEnvironment.startServer();
        screen = Robolectric.buildActivity(SupportScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void report() {
        TestEnvironment.find(screen.getWindow().getDecorView(), screen.getString(R.string.support_send)).performClick();
    }

    @Test
    public void showsDeviceIdAndReportsIt() {
        server.register(DEVICE_ID, "token");
        assertEquals(DEVICE_ID, ((TextView) screen.findViewById(R.id.textSupportID)).getText().toString());

        report();

        waitFor("answer", () -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.support_send_success)));
        assertTrue(server.device(DEVICE_ID).reported);
    }

    @Test
    public void failedReportOffersRetry() {
        report();
        waitFor("failure", () -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.support_send_failed)));

        server.register(DEVICE_ID, "token");
        TestEnvironment.find(screen.getWindow().getDecorView(), screen.getString(R.string.retry)).performClick();
        waitFor("retry", () -> server.device(DEVICE_ID).reported);
    }

    @Test
    public void upCloses() {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
