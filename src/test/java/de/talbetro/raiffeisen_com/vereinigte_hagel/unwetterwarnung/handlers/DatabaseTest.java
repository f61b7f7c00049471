/*
 * Tests of Database's reads against SQLite files written directly. One test builds the older app's
 * postcode table and checks that getPLZFromOldDB imports its rows. The other fills the warnings
 * table with more text than one cursor window holds and checks that getAllWarnmeldungen still
 * returns every row, in order and joined to its location. Both tests write through SQLiteDatabase
 * under the file names Database reads, then read back only through Database's methods.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import static de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.TestEnvironment.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void readsPostcodesOfOldAppsDatabase() {
        // The older app's file is created by name, with its PLZ table, before Database is asked to
        // read it.
        SQLiteDatabase old = context().openOrCreateDatabase("unwetterapp.sqlite3", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE PLZ (PLZ VARCHAR(5), REGION VARCHAR(3))");
        old.execSQL("INSERT INTO PLZ VALUES (?, ?)", new Object[]{"49377", "VEC"});
        old.execSQL("INSERT INTO PLZ VALUES (?, ?)", new Object[]{"10115", "BE"});
        // Closed so Database opens the file on its own.
        old.close();

        ArrayList<HashMap<String, String>> imported = new Database(context()).getPLZFromOldDB();

        // Rows come back in insert order, each as a map keyed by column name.
        assertEquals(2, imported.size());
        assertEquals("49377", imported.get(0).get("PLZ"));
        assertEquals("VEC", imported.get(0).get("REGION"));
        assertEquals("BE", imported.get(1).get("REGION"));
    }

    @Test
    public void readsArchiveLargerThanOneCursorWindow() {
        // The test relies on the warnmeldungen table existing in the file "Database.class" once
        // Database has stored a location; the PLZLocation ties location 9162 and region M to 80331
        // München.
        Database database = new Database(context());
        database.insertPLZ(new PLZLocation("80331", "M", 9162, "M", "München", "Bayern", "BAY"));
        SQLiteDatabase stored = context().openOrCreateDatabase("Database.class", Context.MODE_PRIVATE, null);
        // One transaction commits all 3000 inserts together, which keeps the setup fast.
        stored.beginTransaction();
        for (int i = 1; i <= 3000; i++) {
            // Each text is "Schwere Gewitter " (17 characters) repeated 60 times, 1020 characters,
            // plus the index, so 3000 rows carry about 3 MB, more than Android's default 2 MB
            // cursor window. Location 9162 and region M match the stored location.
            stored.execSQL("INSERT INTO warnmeldungen (id, location, region, warnmeldung, warntimestamp, warnvon, warnbis)"
                    + " VALUES (?, 9162, 'M', ?, '2026-12-18 10:00:00', '2026-12-18 10:00:00', '2026-12-18 20:00:00')",
                    new Object[]{i, "Schwere Gewitter ".repeat(60) + i});
        }
        stored.setTransactionSuccessful();
        stored.endTransaction();
        stored.close();

        ArrayList<Warnmeldung> archive = database.getAllWarnmeldungen();

        // Every row is returned even though the query result spans several cursor windows.
        assertEquals(3000, archive.size());
        // Only the row with id 1 ends in " 1", so the list runs from the highest id down to the
        // first row inserted.
        assertTrue(archive.get(2999).getWarnmeldung().endsWith(" 1"));
        // Each warning is joined to its stored location, whose district is München.
        assertEquals("München", archive.get(2999).getPLZLocation().getKreis());
    }
}
