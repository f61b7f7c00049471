package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments.Karte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsDrawerAndKarteAndAsksForRegistration() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
        RecyclerView menu = home.findViewById(R.id.MenuListView);
        assertEquals(14, menu.getAdapter().getItemCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Karte);

        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RegisterScreen.class.getName(), started.getComponent().getClassName());
    }
}
