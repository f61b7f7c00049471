package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void readsPostcodesOfOldAppsDatabase() {
        SQLiteDatabase old = context().openOrCreateDatabase("unwetterapp.sqlite3", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE PLZ (PLZ VARCHAR(5), REGION VARCHAR(3))");
        old.execSQL("INSERT INTO PLZ VALUES (?, ?)", new Object[]{"49377", "VEC"});
        old.execSQL("INSERT INTO PLZ VALUES (?, ?)", new Object[]{"10115", "BE"});
        old.close();

        ArrayList<HashMap<String, String>> imported = new Database(context()).getPLZFromOldDB();

        assertEquals(2, imported.size());
        assertEquals("49377", imported.get(0).get("PLZ"));
        assertEquals("VEC", imported.get(0).get("REGION"));
        assertEquals("BE", imported.get(1).get("REGION"));
    }
}
