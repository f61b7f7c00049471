package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services.FirebaseMessaging;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import warnserver.WarnServer;

/**
 * The phone's part for the tests: the warning server stand-in on a loopback port, the device's
 * secure id, a push token stored by the app's own messaging service, and waiting for answers.
 */
public final class TestEnvironment {

    public static final String DEVICE_ID = "test-device-1";

    private TestEnvironment() {}

    public static WarnServer startServer() throws IOException {
        WarnServer server = new WarnServer();
        System.setProperty("unwetterwarnung.api", server.baseUrl());
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    /** Starts the server stand-in before each test and stops it after. */
    public static class Server extends ExternalResource {
        public WarnServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void storePushToken(String token) {
        Robolectric.setupService(FirebaseMessaging.class).onNewToken(token);
    }

    /**
     * Runs the main looper, its clock 20 ms further each round, until the condition holds; HTTP
     * answers arrive there.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Home of a registered device: the server and the database hold the given locations (location
     * id and region pairs), ServiceEnabled is set.
     */
    public static Home registeredHome(WarnServer server, String... locations) throws Exception {
        WarnServer.DeviceState device = server.register(DEVICE_ID, "token");
        Database database = new Database(context());
        for (int i = 0; i < locations.length; i += 2) {
            JSONObject location = server.location(locations[i], locations[i + 1]);
            device.locations.add(location);
            database.insertPLZ(new PLZLocation(location));
        }
        context().getSharedPreferences("UnwetterAlarm.class", Context.MODE_PRIVATE).edit()
                .putBoolean("ServiceEnabled", true).commit();
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** A push warning as the messaging service receives it; key and value pairs after the location. */
    public static void push(String locationId, String regionId, String... more) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@push")
                .addData("LocationID", locationId).addData("RegionID", regionId)
                .addData("PushMessageHeadline", "Unwetterwarnung").addData("PushMessage", "Schwere Gewitter")
                .addData("WarnTimestamp", "2026-12-18 10:00:00").addData("WarnVon", "2026-12-18 10:00:00")
                .addData("WarnBis", "2026-12-18 20:00:00").addData("WarnStufe", "3");
        for (int i = 0; i < more.length; i += 2) message.addData(more[i], more[i + 1]);
        Robolectric.setupService(FirebaseMessaging.class).onMessageReceived(message.build());
    }

    /** Opens a drawer entry as a tap on its row does, and waits for its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(Home home, int position, Class<T> screen) {
        home.onClick(null, position);
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(home)) && current(home).getView() != null);
        return (T) current(home);
    }

    private static Fragment current(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Lays a list out so that its rows exist as views. */
    public static <T extends ViewGroup> T laidOut(T list) {
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        return list;
    }

    /** Picks an entry of the latest list dialog. */
    public static void choose(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        laidOut(dialog.getRecyclerView()).getChildAt(position).performClick();
    }

    /** Presses the latest dialog's positive button, after typing the text if it has an edit box. */
    public static void confirm(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) dialog.getCustomView().findViewById(R.id.editText)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Whether a TextView in this view tree shows the text, as a snackbar's does. */
    public static boolean shows(View view, CharSequence text) {
        return find(view, text) != null;
    }

    /** The shown TextView (or button) in this view tree with the text, or null. */
    public static TextView find(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view.isShown() ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
