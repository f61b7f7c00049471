/*
 * Robolectric tests of the weather-diagnosis screen. The screen loads a region web page for the
 * home's main postcode, or shows a notice when there is none. It sends phone, mail and outside
 * links to other apps and lets its own pages load in place. It also turns page script alerts and
 * confirms into Android dialogs. Each test builds a Home against the stub server, opens the screen
 * through TestEnvironment and reaches its WebView with the web helper. The link and script checks
 * call the WebView's installed clients directly, so no page is actually fetched.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WetterdiagnoseTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own stub server, which
     * it hands to TestEnvironment so that Home talks to it.
     */
    @Rule
    public final TestEnvironment.Server stub = new TestEnvironment.Server();

    /**
     * Reads the WebView from the fragment's view, so it only works after open has attached the
     * fragment and created its view.
     */
    private static WebView web(Wetterdiagnose screen) {
        return screen.getView().findViewById(R.id.webView);
    }

    @Test
    public void loadsDiagnosisOfMainPostcodeWithAnchor() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");

        Wetterdiagnose screen = TestEnvironment.open(home, 8, Wetterdiagnose.class);

        // The expected URL is the region page for postcode 80331, the postcode of the registered
        // location, followed by the layout query parameter the screen always adds.
        assertEquals("https://www.agrarinfo.example/wetter/region/80331?customLayoutConfigCode=unwetteralarm_vorschau",
                shadowOf(web(screen)).getLastLoadedUrl());
        // With a main postcode the notice view is not shown; the next test checks the reverse.
        assertFalse(screen.getView().findViewById(R.id.NoHauptPLZ).isShown());
    }

    @Test
    public void withoutMainPostcodeShowsNotice() throws Exception {
        // Registered without location arguments, so the home has no main postcode.
        Home home = TestEnvironment.registeredHome(stub.server);

        Wetterdiagnose screen = TestEnvironment.open(home, 7, Wetterdiagnose.class);

        assertTrue(screen.getView().findViewById(R.id.NoHauptPLZ).isShown());
        // A null last URL means the WebView was never asked to load anything.
        assertNull(shadowOf(web(screen)).getLastLoadedUrl());
    }

    @Test
    public void linkRules() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        WebView web = web(TestEnvironment.open(home, 7, Wetterdiagnose.class));
        // The shadow exposes the client the fragment installed, so each URL can be fed to it
        // directly.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the WebView does not load the URL itself; the screen starts a dial
        // activity on the home activity instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0641123"));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@agrarportal.example?subject=Hallo%20Welt"));
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // test unwraps it before checking the fields.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is the scheme-specific part of the inner intent's data, without the query,
        // and the subject is percent-decoded, so Hallo%20Welt becomes Hallo Welt.
        assertEquals("info@agrarportal.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Hallo Welt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@agrarportal.example?body=a"));
        mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A mailto without a subject parameter yields an empty subject, not null.
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is found even when it is not the first query parameter.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@agrarportal.example?cc=a@b.example&subject=Frage"));
        mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A page on this host returns false, so the WebView loads it in place and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.agrarportal.example/ua_regenradar_html"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Any other web address goes to an outside viewer as ACTION_VIEW with the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/"));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/", browser.getDataString());
    }

    @Test
    public void scriptAlertAndConfirmBecomeDialogs() throws Exception {
        Home home = TestEnvironment.registeredHome(stub.server, "9162", "M");
        WebView web = web(TestEnvironment.open(home, 7, Wetterdiagnose.class));
        // The callback does nothing; the JsResult itself records whether confirm or cancel was
        // called, and getResult reads it back.
        JsResult confirm = new JsResult(r -> { });

        // True means the chrome client handles the confirm itself, and it shows the message in an
        // AlertDialog.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "Wirklich?", confirm));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wirklich?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the click before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.getResult());

        JsResult alert = new JsResult(r -> { });
        // An alert is handled the same way, and its positive button also confirms the result.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Hinweis", alert));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hinweis", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());
    }
}
