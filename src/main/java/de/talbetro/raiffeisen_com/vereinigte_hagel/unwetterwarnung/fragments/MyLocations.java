/*
 * Shows the user's saved PLZ entries in a list and lets them add one by typing it or by using the
 * device's current position, or remove one by tapping it. On creation a Google API client connects
 * to the fused location service, and the last known position is reverse-geocoded to a postal code.
 * That code goes into GPSPLZ, and the options menu is rebuilt so the location-add item appears
 * only when a code exists. A timeout, a connection failure or a denied permission clears GPSPLZ
 * instead. Adding goes through mConnection.checkPLZ, then mPLZListener, which picks a region and
 * calls registerPLZ, and finally mPLZGebieteListener, which updates the adapter and mDatabase
 * together. Map images come from the mDevice cache or are fetched and then cached.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.MyLocationsAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZGebieteListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyLocations extends UnwetterAlarmFragment {

    public static Fragment newInstance(Context context) {
        return new MyLocations();
    }

    private RecyclerView recList;
    private MyLocationsAdapter listAdapter;
    /**
     * Fused-location client. It is connected in onCreate and disconnected after a position has
     * been handled, when the timer runs out, or when the permission is denied.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Input field of the most recent add dialog. It is reassigned on each addPLZ call and read
     * only in that dialog's positive callback.
     */
    EditText newPLZ;
    /**
     * Postal code found from the device position, or null when none is known. Null hides the
     * location-add menu item and makes addPLZLocation show the gps_failed toast.
     */
    private String GPSPLZ;

    /**
     * Set once a permission result arrives, so onConnected never asks for the location permission
     * a second time in this fragment instance.
     */
    private boolean hasPermReq;
    private final int REQPERM_LOCATION = 21;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment at all.
        setHasOptionsMenu(true);

        ((Home) getActivity()).getSupportActionBar().setSubtitle(R.string.myLocations);

        // Connecting right away lets the location lookup run while the view is still being built;
        // the callbacks fire later on their own.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // give up on the location lookup after 10 seconds
        new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                // Acts only while the client is still connected. After a finished lookup
                // onConnected has already disconnected, so the timer does nothing. If onConnected
                // returned to request the permission, the client is still connected and is dropped
                // here after 10 seconds. Calling onConnectionSuspended directly clears GPSPLZ and
                // refreshes the menu.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    mConnectionCallbacks.onConnectionSuspended(-1);
                }
            }
        }.start();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mylocations, menu);

        // GPSPLZ is null until a code has been resolved, so the item starts hidden and is shown
        // only after updateMenue invalidates the menu.
        if (GPSPLZ == null) {
            menu.removeItem(R.id.menu_addplzlocation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mylocations, null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning false for other items leaves them to the activity or other fragments.
        switch (item.getItemId()) {
            case R.id.menu_addplz:
                addPLZ();
                return true;
            case R.id.menu_addplzlocation:
                addPLZLocation();
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // This runs after onCreateView, so getView returns the inflated layout here.
        recList = getView().findViewById(R.id.LocationListView);
        recList.setLayoutManager(llm);
        recList.setHasFixedSize(true);

        // The first list comes from the local database, and showLocations builds the adapter for
        // it.
        showLocations(mDatabase.getMyLocations());
    }

    private void showLocations(ArrayList<PLZLocation> locations) {
        // An empty list shows the NoPLZ hint. Otherwise the hint is set INVISIBLE here, which
        // keeps its space, while onPLZadded uses GONE.
        if (locations.size() == 0) {
            getView().findViewById(R.id.NoPLZ).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.NoPLZ).setVisibility(View.INVISIBLE);
        }

        // A new adapter is built on every call. mUserListClick and loadMapImages read listAdapter,
        // so it must be assigned before either runs.
        listAdapter = new MyLocationsAdapter(getActivity().getApplicationContext(), mUserListClick, locations);
        recList.setAdapter(listAdapter);
        loadMapImages();
    }

    public void addPLZ() {
        MaterialDialog addPLZ = new MaterialDialog.Builder(getActivity())
                .title(R.string.addPLZ)
                .customView(R.layout.dialog_editbox, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only text exactly five characters long is sent to checkPLZ. For example,
                        // "1234" shows the length toast and "12345" starts the lookup.
                        if (newPLZ.getText().length() == 5) {
                            mConnection.checkPLZ(newPLZ.getText().toString(), false, mPLZListener);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.plz_failed_length), Toast.LENGTH_LONG).show();
                        }
                    }
                }).build();
        // The custom view exists only after build(), so the field is looked up here and read later
        // in onPositive.
        newPLZ = addPLZ.getCustomView().findViewById(R.id.editText);
        newPLZ.setInputType(InputType.TYPE_CLASS_NUMBER);
        newPLZ.setMaxLines(1);
        addPLZ.show();
    }

    public void addPLZLocation() {
        // Without a resolved code there is nothing to offer, so only an error toast appears.
        if (GPSPLZ == null) {
            Toast.makeText(getActivity(), R.string.gps_failed, Toast.LENGTH_LONG).show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(GPSPLZ)
                    .content(R.string.addPLZ_location)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Uses the same path as typed entry: checkPLZ, then region choice and
                            // registration in mPLZListener.
                            mConnection.checkPLZ(GPSPLZ, false, mPLZListener);
                        }
                    }).show();
        }
    }

    private void deletePLZ(final PLZLocation plz) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.removePLZ)
                .content(getString(R.string.removePLZ_content, plz.getPLZ()))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The outcome arrives in mPLZGebieteListener as onPLZremoved or
                        // onPLZremovedFailed. The list and the database are changed only there.
                        mConnection.unregisterPLZ(plz, mPLZGebieteListener);
                    }
                }).show();
    }

    UserListCLick mUserListClick = new UserListCLick() {

        @Override
        public boolean onLongClick(View view, int position) {
            return false;
        }

        @Override
        public void onClick(View view, int position) {
            // A tap starts deletion only when more than one entry is listed, so the last remaining
            // entry can't be removed this way.
            if (listAdapter.getCurrentLocationsList().size() > 1) {
                deletePLZ(listAdapter.getCurrentLocationsList().get(position));
            }
        }
    };

    PLZListener mPLZListener = new PLZListener() {
        @Override
        public void onPLZresult(final ArrayList<PLZLocation> plzGebiete) {
            // An answer that arrives after the screen was left is dropped.
            if (getView() == null) return;
            // A null result means the lookup gave nothing, so only a snackbar is shown.
            if (plzGebiete == null) {
                Log.v("[MyLocations]", "No Locations result.");
                Snackbar.make(getView(), R.string.plz_failed, Snackbar.LENGTH_LONG).show();
                return;
            }

            Log.v("[MyLocations]", "Locations found: " + plzGebiete.size());
            // When several regions share one PLZ, the user picks one. The dialog items are built
            // in list order, so the index "which" maps straight back to plzGebiete. For example,
            // with two results choosing the second registers plzGebiete.get(1).
            if (plzGebiete.size() > 1) {
                String[] items = new String[plzGebiete.size()];
                for (int i = 0; i < plzGebiete.size(); i++) {
                    PLZLocation loc = plzGebiete.get(i);
                    items[i] = loc.getKreis() + ", " + loc.getBundesland();
                }
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.select_region)
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                PLZLocation plz = plzGebiete.get(which);
                                mConnection.registerPLZ(plz, mPLZGebieteListener);
                            }
                        }).show();
            } else {
                PLZLocation loc = plzGebiete.get(0);
                mConnection.registerPLZ(loc, mPLZGebieteListener);
            }
        }

        @Override
        public void newDeviceLocation(double latitude, double longitude) {
            // do nothing
        }

        @Override
        public void onMapsImage(byte[] gmapImg, final PLZLocation plz) {
            // The image is placed in the matching row, then saved through mDevice so the next
            // loadMapImages takes it from the cache instead of fetching it.
            final int position = listAdapter.getListPosition(plz);
            listAdapter.updateMapsImage(gmapImg, position);
            mDevice.saveMapImage(gmapImg, plz);
        }

        @Override
        public void onPartnerLogoResult(ArrayList<PLZLocation> plzGebiete) {
        }
    };

    PLZGebieteListener mPLZGebieteListener = new PLZGebieteListener() {
        @Override
        public void onPLZadded(final PLZLocation plz) {
            // The adapter and the database are updated together so the shown list matches the
            // stored one. loadMapImages then gets an image for the new entry as well.
            listAdapter.addItem(plz);
            mDatabase.insertPLZ(plz);
            loadMapImages();
            // The list and the database are kept even after the screen was left; the messages
            // need its view.
            if (getView() == null) return;

            // A size of 1 means the list was empty before this addition, so the NoPLZ hint is
            // removed.
            if (listAdapter.getCurrentLocationsList().size() == 1) {
                getView().findViewById(R.id.NoPLZ).setVisibility(View.GONE);
            }

            Snackbar.make(getView(), getString(R.string.addPLZ_success, plz.getPLZ()), Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onPLZremoved(final PLZLocation plz) {
            int position = listAdapter.getListPosition(plz);
            listAdapter.removeItem(position);
            mDatabase.deletePLZ(plz);
            if (getView() == null) return;

            // The snackbar's action runs checkPLZ again for the removed PLZ. This goes through the
            // full add path, including the region choice, rather than restoring the old entry
            // directly.
            Snackbar.make(getView(), getString(R.string.removePLZ_success, plz.getPLZ()), Snackbar.LENGTH_LONG).setAction(R.string.back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mConnection.checkPLZ(plz.getPLZ(), false, mPLZListener);
                }
            }).show();
        }

        @Override
        public void onPLZaddedFailed() {
            if (getView() == null) return;
            Snackbar.make(getView(), R.string.addPLZ_failed, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onPLZremovedFailed() {
            if (getView() == null) return;
            Snackbar.make(getView(), R.string.removePLZ_failed, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onPLZaddedExists(final PLZLocation plz) {
            // The entry is already registered, so nothing changes locally apart from the message.
            if (getView() == null) return;
            Snackbar.make(getView(), R.string.alreadyPLZ, Snackbar.LENGTH_LONG).show();
        }
    };

    /**
     * Each listed entry takes its image from the mDevice cache if one exists. Otherwise a request
     * is made, and its answer comes back asynchronously through mPLZListener.onMapsImage.
     */
    private void loadMapImages() {
        for (int i = 0; i < listAdapter.getCurrentLocationsList().size(); i++) {
            PLZLocation plz = listAdapter.getCurrentLocationsList().get(i);
            if (mDevice.hasMapImage(plz)) {
                plz.setGMapImage(mDevice.getMapImage(plz));
            } else {
                mConnection.getMapsImage(plz, mPLZListener);
            }
        }
    }

    final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Only the last known position is read; no new position is requested, so the result
            // can be null. Without the permission the position is not asked for, as that throws.
            boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            Location location = hasPermission ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (location == null) {
                // With no position and no permission yet, the permission is requested once and the
                // method returns with the client still connected. A grant does not start a new
                // lookup; the timer later disconnects and clears GPSPLZ.
                if (!hasPermission && !hasPermReq) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQPERM_LOCATION);
                    return;
                }
                Log.v("[MyLocations]", "location: null");
                updateMenue(null);
            } else {
                Log.v("[MyLocations]", "Location found!");
                Log.v("[MyLocations]", "Location:" + location.getLatitude() + "," + location.getLongitude());
                // The geocoder may wait on the network, so it runs off the main thread, and
                // updateMenue runs back on it.
                final Geocoder geo = new Geocoder(getActivity(), Locale.getDefault());
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // Up to five candidate addresses are read, and the first one with a
                            // postal code wins. For example, if the first address has none and the
                            // second has "12345", GPSPLZ becomes "12345".
                            List<Address> addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                            String postcode = null;
                            for (Address addr : addresses) {
                                if (addr.getPostalCode() != null) {
                                    postcode = addr.getPostalCode();
                                    break;
                                }
                            }
                            // Throwing here sends the no-code case and Geocoder failures to the
                            // same catch. In both cases GPSPLZ keeps its previous value.
                            if (postcode == null)
                                throw new Exception("No PLZ found!");

                            return postcode;
                        } catch (Exception e) {
                            Log.v("[MyLocations]", "Unable to get PLZ from Location!");
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String postcode) {
                        if (postcode != null) updateMenue(postcode);
                    }
                }.execute();
                // The client is disconnected after every attempt on this branch, so the timer's
                // isConnected check later finds nothing to do.
                mGoogleApiClient.disconnect();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.v("[MyLocations]", "LocationConneciton suspended!");
            // Clearing GPSPLZ hides the location-add item once the menu is rebuilt.
            updateMenue(null);
        }
    };
    final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            updateMenue(null);
        }
    };


    /**
     * Stores the code first, then invalidates the menu so onCreateOptionsMenu runs again with the
     * new GPSPLZ. The catch covers calls made after the fragment has lost its activity.
     */
    private void updateMenue(String postcode) {
        GPSPLZ = postcode;
        Log.v("[MyLocations]", "updateMenu() - " + postcode);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().invalidateOptionsMenu();
            } else {
                getActivity().supportInvalidateOptionsMenu();
            }
        } catch (Exception e) {
            Log.v("[MyLocations]", "Fragment soll null sein? " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQPERM_LOCATION) {
            // Marks the request as answered, whatever the result, so onConnected won't ask again.
            hasPermReq = true;

            // A grant returns without doing anything else.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A denial is handled like a lost connection. An empty grantResults array, as when the
            // request is cancelled, matches neither branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    mConnectionCallbacks.onConnectionSuspended(-1);
                }
            }
        }
    }
}
