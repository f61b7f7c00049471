/*
 * Gets a registration ID for a sender ID, caches it, and reports it through a CloudMessaging
 * callback. The constructor throws when Google Play Services is not available. getCloudMessagingID
 * reuses the cached ID only when it was stored under the current app version code and is present.
 * In every other case the method clears the cache and starts requestNewID. That task registers in
 * the background, and on the main thread it stores ID and version and calls
 * getCloudMessagingToken, or calls TokenRequestFailed.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.CloudMessaging;

import java.io.IOException;

public final class GCMHelper {
    private String SenderID;
    private Context context;
    private GoogleCloudMessaging gcm;
    private SharedPreferences shPrefs;
    /**
     * This field is set on every getCloudMessagingID call. Each requestNewID task keeps its own
     * reference, which is the one it calls back on.
     */
    private CloudMessaging cloudInterface;

    public GCMHelper(Context context, String Sender_ID) throws Exception {
        this.context = context;
        this.SenderID = Sender_ID;
        gcm = GoogleCloudMessaging.getInstance(context);
        // This private preferences file caches the registration under three keys: has-CloudM,
        // CloudM-Version and CloudM-ID.
        shPrefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        if(!checkPlayServices()) {
            throw new Exception("Google Play Services not supported.");
        }
    }

    public boolean hasCloudMessagingID() {
        return shPrefs.getBoolean("has-CloudM", false);
    }

    public void getCloudMessagingID (CloudMessaging req) throws Exception {
        cloudInterface = req;
        if(hasCloudMessagingID()){
            // A stored ID is only reused if it was registered by the current app version
            if(getVersionCode() != shPrefs.getInt("CloudM-Version", -1)) {
                removePreferences();
                new requestNewID(req).execute();
            } else {
                // "-" is the default value for a missing ID. So if the flag is set but no ID is
                // stored, the helper also registers again.
                if(shPrefs.getString("CloudM-ID", "-").equals("-")) {
                    removePreferences();
                    new requestNewID(req).execute();
                } else {
                    // On a cache hit the callback runs at once on the caller's thread, with no
                    // background work.
                    cloudInterface.getCloudMessagingToken(shPrefs.getString("CloudM-ID", ""));
                }
            }
        } else {
            new requestNewID(req).execute();
        }
    }

    private void removePreferences() {
        // Removes all three cache keys so that the next request treats the helper as unregistered.
        shPrefs.edit().remove("has-CloudM").apply();
        shPrefs.edit().remove("CloudM-Version").apply();
        shPrefs.edit().remove("CloudM-ID").apply();
    }

    private int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pinfo.versionCode;
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts as available. Any other status makes the constructor throw.
        return (resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * AsyncTask runs doInBackground off the main thread, since register does blocking network
     * work, and then delivers the result to onPostExecute on the main thread.
     */
    private class requestNewID extends AsyncTask<Void, Void, String> {
        CloudMessaging cloudInterface;
        requestNewID(CloudMessaging req) {
            cloudInterface = req;
        }

        @Override
        protected String doInBackground(Void... params) {
            String newID;
            try {
                newID = gcm.register(SenderID);
            } catch (IOException e) {
                e.printStackTrace();
                // The empty string marks a failed registration, and onPostExecute checks for it.
                newID = "";
            }

            return newID;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("")) {
                cloudInterface.TokenRequestFailed();
            } else {
                try {
                    shPrefs.edit().putBoolean("has-CloudM", true).apply();
                    // getVersionCode can throw here. In that case the catch reports
                    // TokenRequestFailed, even though the has-CloudM flag was applied on the line
                    // above.
                    shPrefs.edit().putInt("CloudM-Version", getVersionCode()).apply();
                    shPrefs.edit().putString("CloudM-ID", result).apply();
                    cloudInterface.getCloudMessagingToken(result);
                } catch (Exception e) {
                    cloudInterface.TokenRequestFailed();
                }
            }
        }
    }
}
