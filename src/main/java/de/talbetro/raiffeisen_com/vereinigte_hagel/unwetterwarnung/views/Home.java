/*
 * Main activity: it sets up the toolbar and drawer navigation, shows menu entry 1, enables push
 * auto-init, refreshes a saved push token and requests a database sync. Until the "ServiceEnabled"
 * flag is set, every start opens RegisterScreen, and that screen's result drives a chain of steps.
 * First the postcode, location and region are stored in fields and the device is registered with
 * its push token. Then mRegisterListener registers the postcode using those fields. Finally
 * mPLZGebieteListener sets "ServiceEnabled", shows a snackbar and syncs again. Menu clicks close
 * the drawer and swap the fragment in frameLayout after a delay.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.DatabaseSync;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.LeftMenuItem;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarm;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.IntentResultTypes;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZGebieteListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.RegisterListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;

import java.util.ArrayList;
import java.util.HashMap;

public class Home extends UnwetterAlarm implements UserListCLick {

    /**
     * The registration fields are filled from the RegisterScreen result and read later in
     * registerSuccess to build the postcode location, so they must be set before registerDevice is
     * called.
     */
    private String registrationPLZ;
    private int registrationLocation;
    private String registrationRegion;
    private ArrayList<HashMap<String, String>> importList;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //ToolBar
        mToolbar = findViewById(R.id.app_toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);

        //Navigation
        initNavigationMenue(this);
        // Shows the menu entry at position 1 at startup, using the same delayed fragment swap as a
        // user click.
        onClick(null, 1);

        // Get Firebase Notification Token & Enable Service
        try {
            // Failures are only printed, so startup continues without auto-init.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set only in onPLZadded, so until a postcode registration succeeds, every
        // start launches RegisterScreen with request code 1.
        if (!mSharedPreferences.getBoolean("ServiceEnabled", false)) {
            Intent registerScreen = new Intent(getApplicationContext(), RegisterScreen.class);
            startActivityForResult(registerScreen, 1);
        }

        if (mSharedFirebasePreferences.getString("FirebaseToken", null) != null) {
            // The result reaches mRegisterListener.updatePushToken, which ignores it.
            mConnection.updatePushToken(mSharedFirebasePreferences.getString("FirebaseToken", null), mRegisterListener);
        }

        // Request Database Sync
        DatabaseSync service = new DatabaseSync(getApplicationContext());
        service.requestSync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);

        // Any other outcome, such as a cancelled register screen or a different request code,
        // finishes the activity, so the app cannot be used without registering.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            IntentResultTypes fragmentType = (IntentResultTypes) intentData.getSerializableExtra("IntentResultTypes");

            switch (fragmentType) {

                case PLZRegister:
                    try {
                        registrationPLZ = intentData.getStringExtra("PLZ");
                        // The location ID falls back to -1 if the extra is missing.
                        registrationLocation = intentData.getIntExtra("LOCATIONID", -1);
                        registrationRegion = intentData.getStringExtra("REGIONID");

                        if (mSharedFirebasePreferences.getString("FirebaseToken", null) != null) {
                            mConnection.registerDevice(mSharedFirebasePreferences.getString("FirebaseToken", null), mRegisterListener);
                        } else {
                            // Without a saved token, registration is reported as failed, which
                            // shows the failure snackbar.
                            mRegisterListener.registerSuccess(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while reading the extras or registering also ends in the
                        // failure snackbar.
                        mRegisterListener.registerSuccess(false);
                    }
                    break;
            }

        } else {
            finish();
        }
    }

    //Navigation
    public void onClick(View view, final int position) {
        // The position indexes the adapter's current menu list. An entry with no fragment name
        // leaves the screen unchanged.
        LeftMenuItem currItem = menueAdapter.getCurrentMenueList().get(position);
        if(currItem.getFragmentName() == null) {
            return;
        }

        final Bundle args = new Bundle();
        if (currItem.getUrlAnker() != null) {
            args.putString("URL_ANKER", currItem.getUrlAnker());
        }
        Drawer.closeDrawer(recList);
        // Delay in milliseconds, longer than the drawer's longest close animation (600 ms), so
        // that onDrawerClosed restores the old subtitle before the new screen sets its own.
        int DRAWER_CLOSE_TIME = 700;
        // The fragment swap runs on the main thread once the delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The fragment is created by class name and receives the optional URL_ANKER
                // argument.
                transaction.replace(R.id.frameLayout, Fragment.instantiate(Home.this, currItem.getFragmentName(), args));
                try {
                    // commit throws if the activity saved its state during the delay, for example
                    // when it was paused. The fallback commits anyway, at the risk of losing the
                    // change if the state is restored.
                    transaction.commit();
                } catch (Exception e1) {
                    try {
                        Log.v("[Home]", "commit failed - try commitAllowingStateLoss");
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e2) {
                        Log.v("[Home]", "All commits failed!");
                        e2.printStackTrace();
                    }
                }
            }
        }, DRAWER_CLOSE_TIME);
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * On success the postcode is registered with only PLZ, location ID and region set, and a sync
     * is requested at once. The postcode callbacks request another sync.
     */
    RegisterListener mRegisterListener = new RegisterListener() {
        @Override
        public void registerSuccess(boolean isRegisterSuccess) {
            if (isRegisterSuccess) {
                mConnection.registerPLZ(new PLZLocation(registrationPLZ,
                        null, registrationLocation, registrationRegion, null, null, null),  mPLZGebieteListener);

                DatabaseSync service = new DatabaseSync(getApplicationContext());
                service.requestSync();
            } else {
                Snackbar.make(getWindow().getDecorView().findViewById(R.id.drawer_layout), R.string.registerDevice_failed, Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public void updatePushToken(boolean isPushTokenUpdateSuccess) {

        }
    };

    PLZGebieteListener mPLZGebieteListener = new PLZGebieteListener() {
        @Override
        public void onPLZadded(PLZLocation registeredPLZ) {
            // commit() writes synchronously, so the flag is stored before the next onCreate checks
            // it.
            mSharedPreferences.edit().putBoolean("ServiceEnabled", true).commit();
            Snackbar.make(getWindow().getDecorView().findViewById(R.id.drawer_layout), getString(R.string.addPLZ_success, registeredPLZ.getPLZ()), Snackbar.LENGTH_LONG).show();
            DatabaseSync service = new DatabaseSync(getApplicationContext());
            service.requestSync();
        }

        @Override
        public void onPLZaddedFailed() {
            Snackbar.make(getWindow().getDecorView().findViewById(R.id.drawer_layout), R.string.addPLZ_failed, Snackbar.LENGTH_LONG).show();
            // A sync is requested even after a failure.
            DatabaseSync service = new DatabaseSync(getApplicationContext());
            service.requestSync();
        }

        @Override
        public void onPLZremoved(PLZLocation deletedPLZ) {

        }

        @Override
        public void onPLZremovedFailed() {

        }

        @Override
        public void onPLZaddedExists(PLZLocation registeredPLZ) {
            // A postcode that already exists counts as a successful add, so it also sets
            // "ServiceEnabled".
            mPLZGebieteListener.onPLZadded(registeredPLZ);
        }
    };

    /**
     * Tries to open the store app through the market scheme. If no activity handles that scheme,
     * it opens the web store page instead.
     */
    public void openAckerwetter(View view) {
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.land24.ackerwetter")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.land24.ackerwetter")));
        }
    }
}
