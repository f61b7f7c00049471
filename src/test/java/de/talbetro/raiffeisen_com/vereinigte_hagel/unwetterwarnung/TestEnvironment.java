package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services.FirebaseMessaging;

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

    public static Context context() {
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

    /** Whether a TextView in this view tree shows the text, as a snackbar's does. */
    public static boolean shows(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
