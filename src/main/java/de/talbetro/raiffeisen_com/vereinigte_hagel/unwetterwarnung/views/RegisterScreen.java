/*
 * Lets the user choose the PLZ to register and returns the chosen location to the calling screen
 * as the result. On resume a Google API client connects to the location services. Once connected
 * it reads the last known position, which mPLZListener turns into a PLZ with the geocoder off the
 * main thread, and showPLZ then passes that PLZ to mConnection.checkPLZ. The same listener
 * receives the lookup result and offers a choice when several regions match. registerDevice then
 * stores the location, sets RESULT_OK and finishes. The timeout, a permission denial and a valid
 * manual entry can clear startLocationServiceAgain so later resumes stop reconnecting.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarm;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.IntentResultTypes;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterScreen extends UnwetterAlarm {

    /**
     * PLZ currently shown and offered for registration; empty until showPLZ receives one, and it
     * prefills the manual-entry dialog.
     */
    private String mPLZ = "";
    /**
     * While true, each onResume connects the location client again; cleared on a timeout or denial
     * with a live connection, or on a five-character manual entry.
     */
    private boolean startLocationServiceAgain = true;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQPERM_LOCATION = 21;
    /**
     * Set once any answer to the location request arrives, so later connections without the
     * permission show manual entry instead of asking again.
     */
    private boolean hasPermReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen);

        mToolbar = findViewById(R.id.app_toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);

        // Fades the partner image to this drawable; see updatePartnerLogo.
        updatePartnerLogo(R.drawable.partner03);

        // The client is only built here; onResume connects it, and the callback objects below
        // handle connect, suspend and failure.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        // Give up on the location lookup if it is still connected after five seconds
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Only a still-connected client is cut off. Calling onConnectionSuspended(-1) by
                // hand shows the failure toast and the manual-entry text, and clearing the flag
                // keeps onResume from reconnecting.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    mConnectionCallbacks.onConnectionSuspended(-1);
                    startLocationServiceAgain = false;
                }
            }
        };
        // Counts from creation rather than from connect, so the five seconds include the time
        // before onResume connects.
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects in the background; onResume reconnects only while startLocationServiceAgain
        // is still true.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startLocationServiceAgain) mGoogleApiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A grant takes no action here, and an empty result only sets hasPermReq.
        if (requestCode == REQPERM_LOCATION) {
            hasPermReq = true;
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted

            }  else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial with a live connection ends the lookup the way the timeout does:
                // failure toast, manual-entry text and no reconnect on resume.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    mConnectionCallbacks.onConnectionSuspended(-1);
                    startLocationServiceAgain = false;
                }
            }
        }
    }

    /**
     * Button handler that sends the shown PLZ to checkPLZ with false, where showPLZ passes true;
     * the results go to mPLZListener.
     */
    public void checkPlz(View v) {
        mConnection.checkPLZ(mPLZ, false, mPLZListener);
    }

    /**
     * Edit box of the most recently built dialog; changePLZ sets it and the OK callback reads it.
     */
    EditText newPLZ;
    public void changePLZ(View v) {
        MaterialDialog customDialog = new MaterialDialog.Builder(this)
                .title(R.string.input_plz)
                .customView(R.layout.dialog_editbox, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The number keyboard is requested but only the length is checked: for
                        // example, 1234 shows the length toast and leaves mPLZ unchanged, while
                        // 12345 is shown and looked up.
                        if (newPLZ.getText().length() == 5) {
                            // A typed PLZ keeps later resumes from restarting the location lookup,
                            // which could otherwise overwrite it.
                            startLocationServiceAgain = false;
                            showPLZ(newPLZ.getText().toString());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.plz_failed_length), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .build();
        View dView = customDialog.getCustomView();
        newPLZ = dView.findViewById(R.id.editText);
        newPLZ.setText(mPLZ);
        newPLZ.setInputType(InputType.TYPE_CLASS_NUMBER);
        newPLZ.setMaxLines(1);
        // Puts the cursor after the prefilled PLZ.
        newPLZ.setSelection(mPLZ.length());
        customDialog.show();
    }

    /**
     * Receives the PLZ lookup results and device positions; checkPlz, showPLZ and onConnected all
     * report here.
     */
    final PLZListener mPLZListener = new PLZListener() {
        @Override
        public void onPLZresult(final ArrayList<PLZLocation> locations) {
            // A null list means the lookup failed; the screen stays open so the user can retry or
            // enter another PLZ.
            if (locations == null) {
                Log.v("[RegisterScreen]", "No Locations result.");
                Toast.makeText(getApplicationContext(), getString(R.string.plz_failed), Toast.LENGTH_LONG).show();
            } else {
                Log.v("[RegisterScreen]", "Locations found: "+locations.size());
                // With several matches, each one becomes a line "Kreis (RegionID), Bundesland"
                // from its getters. The tapped index picks the same entry from locations, because
                // items was filled in list order.
                if (locations.size() > 1 ) {
                    //Select Dialog
                    String[] items = new String[locations.size()];
                    for (int i=0; i < locations.size(); i++) {
                        PLZLocation loc = locations.get(i);
                        items[i] = loc.getKreis()+" ("+loc.getRegionID()+"), "+loc.getBundesland();
                    }
                    new MaterialDialog.Builder(RegisterScreen.this)
                            .title(R.string.select_region)
                            .items(items)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    PLZLocation loc = locations.get(which);
                                    registerDevice(loc);
                                }
                            })
                            .show();
                } else {
                    // A single match is registered without asking.
                    PLZLocation loc = locations.get(0);
                    registerDevice(loc);
                }
            }
        }

        @Override
        public void onPartnerLogoResult(ArrayList<PLZLocation> locations) {
            if (locations != null) {
                if (locations.size() == 1) {
                } else {
                    PLZLocation pLoc = locations.get(0);

                    for (int i=1; i < locations.size(); i++) {
                        PLZLocation loc = locations.get(i);
                    }
                }
            }
        }

        @Override
        public void onMapsImage(byte[] imageData, PLZLocation location) {

        }

        @Override
        public void newDeviceLocation(final double latitude, final double longitude) {
            // The geocoder may wait on the network, so it runs off the main thread, and showPLZ
            // runs back on it.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 5);

                        String PLZ = null;
                        for (Address adr : addresses) {
                            if (adr.getPostalCode() != null) {
                                PLZ = adr.getPostalCode();
                                break;
                            }
                        }
                        // Throwing here just routes "no code found" into the same path as
                        // geocoder errors.
                        if (PLZ != null) return PLZ; else throw new Exception("No PLZ found!");
                    } catch (Exception e) {
                        // Any failure, including the case where no address has a code, yields
                        // null.
                        Log.v("[RegisterScreen]", "Unable to get PLZ from Location!");
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String PLZ) {
                    // Without a code the screen falls back to manual entry, as it does when no
                    // location is known.
                    showPLZ(PLZ);
                }
            }.execute();
        }
    };

    /**
     * Fades the partner image out, swaps the drawable and fades it back in. The view's tag holds
     * the id of the drawable shown, so asking for that same id does nothing.
     */
    private void updatePartnerLogo(final int id) {
        final ImageView img = findViewById(R.id.partnerImage);
        // An untagged image always animates, as on first use.
        if (img.getTag() == null || id != (Integer) img.getTag()) {
            YoYo.with(Techniques.FadeOut).duration(700).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Tag and image change only after the fade-out ends, so the swap happens while
                    // the image is hidden.
                    img.setTag(id);
                    img.setImageResource(id);

                    YoYo.with(Techniques.FadeIn).duration(700).playOn(findViewById(R.id.partnerImage));
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            }).playOn(findViewById(R.id.partnerImage));
        }
    }

    /**
     * null switches to manual entry: the register button is hidden and the no-location text is
     * shown. A PLZ is stored, shown with the button and sent to checkPLZ. Both branches replace
     * the progress bar with the text.
     */
    private void showPLZ(String loc) {
        if (loc == null) {
            findViewById(R.id.registerBtn).setVisibility(View.GONE);
            TextView textPLZ = findViewById(R.id.textPLZ);
            textPLZ.setText(getString(R.string.plz_start_nogps));
        } else {
            mPLZ = loc;
            findViewById(R.id.registerBtn).setVisibility(View.VISIBLE);
            TextView textPLZ = findViewById(R.id.textPLZ);
            textPLZ.setText(getString(R.string.plz_start, mPLZ));
            mConnection.checkPLZ(mPLZ, true, mPLZListener);
        }
        findViewById(R.id.textPLZ).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBarPLZ).setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the text and button for the progress bar while the position is read; showPLZ reverses
     * this.
     */
    private void hidePLZ() {
        findViewById(R.id.textPLZ).setVisibility(View.GONE);
        findViewById(R.id.registerBtn).setVisibility(View.GONE);

        findViewById(R.id.progressBarPLZ).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the chosen location under the keys IntentResultTypes, PLZ, LOCATIONID and REGIONID.
     * The location is stored in mDatabase before the result is set and the screen finishes.
     */
    private void registerDevice(PLZLocation loc) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("IntentResultTypes", IntentResultTypes.PLZRegister);
        returnIntent.putExtra("PLZ", loc.getPLZ());
        returnIntent.putExtra("LOCATIONID", loc.getLocationID());
        returnIntent.putExtra("REGIONID", loc.getRegionID());

        mDatabase.insertPLZ(loc);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        // No position with the permission missing and not yet requested: ask for it. Any other
        // case without a position, such as an earlier answer or no last fix, shows manual entry.
        @Override
        public void onConnected(Bundle bundle) {
            hidePLZ();
            // Without the permission the position is not asked for, as that throws.
            boolean hasPermission = ContextCompat.checkSelfPermission(RegisterScreen.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Location location = hasPermission ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (location == null) {
                if (!hasPermission && !hasPermReq) {
                    // Fragen nach Berechtigung
                    ActivityCompat.requestPermissions(RegisterScreen.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQPERM_LOCATION);
                } else {
                    //Keine GPS Daten
                    Log.v("[RegisterScreen]", "location: "+null);
                    showPLZ(null);
                }
            } else {
                Log.v("[RegisterScreen]", "Location found!");
                Log.v("[RegisterScreen]", "Location:"+location.getLatitude()+","+location.getLongitude());
                // The position goes to the geocoder through the listener, and the client is
                // disconnected after this one fix. A later onResume still reconnects while
                // startLocationServiceAgain is true.
                mPLZListener.newDeviceLocation(location.getLatitude(), location.getLongitude());

                mGoogleApiClient.disconnect();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.v("[RegisterScreen]", "LocationConnection suspended!");
            Toast.makeText(getApplicationContext(), getString(R.string.gps_failed), Toast.LENGTH_LONG).show();
            showPLZ(null);
        }
    };

    final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.v("[RegisterScreen]", "onConnectionFailed"+connectionResult.toString());
            Toast.makeText(getApplicationContext(), getString(R.string.gps_failed), Toast.LENGTH_LONG).show();
            showPLZ(null);
        }
    };
}
