/*
 * Pulls five kinds of reference data through Connection (registered postcodes, warn types, FAQ
 * list, Impressum and Datenschutz texts) and stores each result in the local Database. Every
 * request is handed the same listener, whose callbacks each pass their list to the matching
 * Database update method and log completion. requestSync issues the five requests one after
 * another, and each dataset is written whenever its own callback arrives, independently of the
 * others.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.util.Log;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Connection;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DatabaseSyncListener;

import java.util.ArrayList;

public class DatabaseSync {

    /**
     * This field initializer runs before the constructor body assigns mDatabase, which is fine
     * because the callbacks only read mDatabase when Connection invokes them later.
     */
    DatabaseSyncListener mDatabaseSyncListener = new DatabaseSyncListener() {
        @Override
        public void onPLZResult(ArrayList<PLZLocation> PLZLocations) {
            mDatabase.updatePLZLocationsFromSync(PLZLocations);
            Log.v("[DatabaseSync]", "PLZ-Sync beendet!");
        }

        @Override
        public void onWarnTypeResult(ArrayList<WarnType> warnTypes) {
            mDatabase.updateWarnTypesFromSync(warnTypes);
            Log.v("[DatabaseSync]", "WarnTypes-Sync beendet!");
        }

        @Override
        public void onFAQListResult(ArrayList<FAQPoint> faqPoints) {
            mDatabase.updateFAQListFromSync(faqPoints);
            Log.v("[DatabaseSync]", "FAQList-Sync beendet!");
        }

        @Override
        public void onImpressumResult(ArrayList<ImpressumPoint> impressumPoints) {
            mDatabase.updateImpressumFromSync(impressumPoints);
            Log.v("[DatabaseSync]", "Impressum-Sync beendet!");
        }

        @Override
        public void onDatenschutzResult(ArrayList<DatenschutzPoint> datenschutzPoints) {
            mDatabase.updateDatenschutzFromSync(datenschutzPoints);
            Log.v("[DatabaseSync]", "Datenschutz-Sync beendet!");
        }
    };

    private Context ctx;

    private Database mDatabase;
    private Connection mConnection;

    /**
     * Each DatabaseSync creates its own Connection and Database from the given context, so both
     * must be usable before any request method is called.
     */
    public DatabaseSync(Context ctx) {
        this.ctx = ctx;
        mConnection = new Connection(ctx);
        mDatabase = new Database(ctx);
    }

    /**
     * Convenience entry that starts all five syncs; the individual request methods can also be
     * called alone to refresh a single dataset.
     */
    public void requestSync() {
        requestPLZSync();
        requestWarnTypesSync();
        requestFAQSync();
        requestImpressumSync();
        requestDatenschutzSync();
    }

    public void requestPLZSync() {
        Log.v("[DatabaseSync]", "PLZ-Sync gestartet ...");

        mConnection.getAllRegistredPLZ(mDatabaseSyncListener);
    }

    public void requestWarnTypesSync() {
        Log.v("[DatabaseSync]", "WarnTypes-Sync gestartet ...");

        mConnection.getAllWarnTypes(mDatabaseSyncListener);
    }

    public void requestFAQSync() {
        Log.v("[DatabaseSync]", "FAQList-Sync gestartet ...");

        mConnection.getFAQList(mDatabaseSyncListener);
    }

    public void requestImpressumSync() {
        Log.v("[DatabaseSync]", "Impressum-Sync gestartet ...");

        mConnection.getImpressum(mDatabaseSyncListener);
    }

    public void requestDatenschutzSync() {
        Log.v("[DatabaseSync]", "Datenschutz-Sync gestartet ...");

        mConnection.getDatenschutz(mDatabaseSyncListener);
    }
}
