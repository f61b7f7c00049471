/*
 * Wraps each call to the registration web API in one method. Each method builds a fresh
 * AsyncHttpClient with a 60-second timeout and DeviceType and DeviceID headers, sends a GET or a
 * form-encoded POST to the address from getURLAPI, and parses the reply as a JSON object whose
 * "error" flag is read first. Results reach the caller only through listener callbacks that the
 * library runs later, since every public method returns void. Each method stores its listener in a
 * field that the response handler reads when the reply arrives, so calls taking the same listener
 * type share that field and the latest assignment wins. Some methods report every failure path to
 * the listener; others deliver only results.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.DatenschutzPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.FAQPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.ImpressumPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WarnType;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DWDCardListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DatabaseSyncListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZGebieteListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.RegisterListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.ServiceListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.WarnTypeListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.tools.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the context, the only state kept between calls is the listener fields. One instance
 * can start several requests, but requests that take the same listener type share one field while
 * in flight.
 */
public class Connection {
    /**
     * Used to build a Device for the DeviceID header on every request, and as the Toast context in
     * the Datenschutz and Impressum handlers.
     */
    private Context ctx;
    /**
     * Each listener field is written by a public method before its request starts and read inside
     * the anonymous handler when the reply arrives. If a second call overwrites the same field
     * before the first reply comes in, the first reply goes to the second listener. For example,
     * getDatenschutz(a) followed at once by getImpressum(b) routes both results to b, because both
     * use mDatabaseSyncListener. This field is shared by getMapsImage and both checkPLZ overloads.
     */
    private PLZListener mPLZListener;
    /**
     * Shared by registerPLZ and unregisterPLZ.
     */
    private PLZGebieteListener mPLZGebieteListener;
    /**
     * Shared by updatePushToken and registerDevice, which call different methods on it.
     */
    private RegisterListener mRegisterListener;
    private DWDCardListener mDWDCardListener;
    private WarnTypeListener mWarnTypeListener;
    /**
     * Shared by getDatenschutz, getImpressum, getFAQList, getAllWarnTypes and getAllRegistredPLZ.
     */
    private DatabaseSyncListener mDatabaseSyncListener;
    private ServiceListener mServiceListener;

    /**
     * Only stores the context. No request is sent until one of the methods below is called.
     */
    public Connection(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Sends the token as a POST form field and answers with a single boolean through
     * updatePushToken. A transport failure, a reply with error true, or a body that cannot be
     * parsed all report false.
     */
    public void updatePushToken(String pushToken, RegisterListener mRegisterListener) {
        this.mRegisterListener = mRegisterListener;
        AsyncHttpClient client = new AsyncHttpClient();
        // The value is in milliseconds, so each request waits up to 60 seconds before the library
        // gives up and calls onFailure. Every method below uses the same value.
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        // A new Device is built from the context on each request, so the ID is looked up again
        // every time instead of being cached here.
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        parameters.add("PushToken", pushToken);
        // The library calls onSuccess for a 2xx status and onFailure for other statuses or when no
        // response arrives. Either handler reads the listener field only at that later point.
        client.post(getURLAPI("updatePushToken"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Converts the bytes with the platform default charset. A null body makes the
                    // String constructor throw, which the catch below turns into false.
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        Connection.this.mRegisterListener.updatePushToken(false);
                    } else {
                        if (result.has("registered")) {
                            Connection.this.mRegisterListener.updatePushToken(result.getBoolean("updated"));
                        } else {
                            Connection.this.mRegisterListener.updatePushToken(false);
                        }
                    }
                } catch (Exception e) {
                    // The catch covers JSON parse errors, missing or non-boolean keys, and any
                    // exception thrown by the listener call itself.
                    e.printStackTrace();
                    Connection.this.mRegisterListener.updatePushToken(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached on a non-2xx status, a timeout, or a network error, all of which count
                // as not updated.
                Connection.this.mRegisterListener.updatePushToken(false);
            }
        });
    }

    /**
     * Sends a GET with no body, so the headers are the only device data sent. onServiceIDreported
     * fires only when error is false and "reported" is true. A reply with error true, an
     * unparsable body or a transport failure calls onReportedFailed.
     */
    public void sendServiceID(ServiceListener mServiceListener) {
        this.mServiceListener = mServiceListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        client.get(getURLAPI("sendServiceID"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        // Error replies are reported before any other key is looked at.
                        Connection.this.mServiceListener.onReportedFailed();
                    } else {
                        if (result.has("reported")) {
                            if (result.getBoolean("reported")) {
                                Connection.this.mServiceListener.onServiceIDreported();
                            }
                        }
                    }
                } catch (Exception e) {
                    // The listener is notified before the trace is printed, so a failure while
                    // logging cannot stop the callback.
                    Connection.this.mServiceListener.onReportedFailed();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike the success handler, this path also logs the library's Throwable after
                // notifying the listener.
                Connection.this.mServiceListener.onReportedFailed();
                error.printStackTrace();
            }
        });
    }

    /**
     * Fetches the privacy entries with a GET and hands them over as a list through
     * onDatenschutzResult. The listener is called only when error is false and a "datenschutz"
     * array is present. An empty array still delivers an empty list.
     */
    public void getDatenschutz(DatabaseSyncListener mDatabaseSyncListener) {
        this.mDatabaseSyncListener = mDatabaseSyncListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        client.get(getURLAPI("getDatenschutz"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    // A "error" key that is missing or not a boolean throws here, and the catch
                    // below handles it.
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("datenschutz")) {
                            JSONArray data = result.getJSONArray("datenschutz");
                            ArrayList<DatenschutzPoint> mDatenschutz = new ArrayList<DatenschutzPoint>();
                            // Array order is kept in the list. If any element is not a JSON
                            // object, getJSONObject throws and the whole list is dropped, so no
                            // partial list ever reaches the listener.
                            for (int i = 0; i < data.length(); i++) {
                                mDatenschutz.add(new DatenschutzPoint(data.getJSONObject(i)));
                            }
                            // The list is built fresh for each reply, so the listener receives its
                            // own instance.
                            Connection.this.mDatabaseSyncListener.onDatenschutzResult(mDatenschutz);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    // Shows the exception's localized message to the user as a short Toast through
                    // the stored context, then logs it.
                    Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures, including timeouts, are only logged here.
                error.printStackTrace();
            }
        });
    }

    /**
     * Follows the same pattern as getDatenschutz, but reads the "impressum" array into
     * ImpressumPoint objects and delivers them through onImpressumResult.
     */
    public void getImpressum(DatabaseSyncListener mDatabaseSyncListener) {
        this.mDatabaseSyncListener = mDatabaseSyncListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        client.get(getURLAPI("getImpressum"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("impressum")) {
                            JSONArray data = result.getJSONArray("impressum");
                            ArrayList<ImpressumPoint> mImpressum = new ArrayList<ImpressumPoint>();
                            // The same all-or-nothing rule applies: one bad element throws and
                            // discards the entries already parsed.
                            for (int i = 0; i < data.length(); i++) {
                                mImpressum.add(new ImpressumPoint(data.getJSONObject(i)));
                            }
                            Connection.this.mDatabaseSyncListener.onImpressumResult(mImpressum);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    // As in getDatenschutz, a parse failure is shown as a Toast as well as logged.
                    Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Reads the "faq" array into FAQPoint objects and delivers them through onFAQListResult.
     */
    public void getFAQList(DatabaseSyncListener mDatabaseSyncListener) {
        this.mDatabaseSyncListener = mDatabaseSyncListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        // Unlike the two getters above, a parse failure in this handler is only logged and no
        // Toast is shown.
        client.get(getURLAPI("getFAQList"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("faq")) {
                            JSONArray data = result.getJSONArray("faq");
                            ArrayList<FAQPoint> mFAQList = new ArrayList<FAQPoint>();
                            // Each FAQPoint is built from one array element, and the list keeps
                            // the server's order.
                            for (int i = 0; i < data.length(); i++) {
                                mFAQList.add(new FAQPoint(data.getJSONObject(i)));
                            }
                            Connection.this.mDatabaseSyncListener.onFAQListResult(mFAQList);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only logs the failure.
                error.printStackTrace();
            }
        });
    }

    /**
     * Reads the "settings" array from the getWarnfilterSettings endpoint into WarnType objects and
     * delivers them through onWarnTypeResult.
     */
    public void getAllWarnTypes(DatabaseSyncListener mDatabaseSyncListener) {
        this.mDatabaseSyncListener = mDatabaseSyncListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        client.get(getURLAPI("getWarnfilterSettings"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("settings")) {
                            JSONArray data = result.getJSONArray("settings");
                            ArrayList<WarnType> mTemListe = new ArrayList<WarnType>();
                            // Each element becomes one WarnType. A non-object element aborts the
                            // whole list through the catch below.
                            for (int i = 0; i < data.length(); i++) {
                                mTemListe.add(new WarnType(data.getJSONObject(i)));
                            }
                            Connection.this.mDatabaseSyncListener.onWarnTypeResult(mTemListe);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    // Only logs the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fetches the device's saved locations from getMyLocations. The request carries no parameters,
     * so the DeviceID header is the only per-device data sent. It reads the "locations" array into
     * PLZLocation objects and passes them to onPLZResult.
     */
    public void getAllRegistredPLZ(DatabaseSyncListener mDatabaseSyncListener) {
        this.mDatabaseSyncListener = mDatabaseSyncListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        client.get(getURLAPI("getMyLocations"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("locations")) {
                            JSONArray data = result.getJSONArray("locations");
                            ArrayList<PLZLocation> mTemListe = new ArrayList<PLZLocation>();
                            // Uses the same PLZLocation(JSONObject) constructor as checkPLZ, so
                            // both replies must share one element format.
                            for (int i = 0; i < data.length(); i++) {
                                mTemListe.add(new PLZLocation(data.getJSONObject(i)));
                            }
                            Connection.this.mDatabaseSyncListener.onPLZResult(mTemListe);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    // Only logs the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Posts the warn type's ID to turnOffWarnfilter. warnType is final because the anonymous
     * handler captures it, and that same object is handed back through onWarnTypeStateChanged with
     * false. That call happens only when error is false and "removed" is true.
     */
    public void deactivateWarnType(final WarnType warnType, WarnTypeListener mWarnTypeListener) {
        this.mWarnTypeListener = mWarnTypeListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        // The ID is sent in its String.valueOf form as the WarnfilterID form field.
        parameters.add("WarnfilterID", String.valueOf(warnType.getWarnTypeID()));
        client.post(getURLAPI("turnOffWarnfilter"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("removed")) {
                            if (result.getBoolean("removed")) {
                                // The second argument is the new state: false means the filter is
                                // now off.
                                Connection.this.mWarnTypeListener.onWarnTypeStateChanged(warnType, false);
                            } else {

                            }
                        } else {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Mirrors deactivateWarnType, using the turnOnWarnfilter endpoint and the "added" key. It
     * reports the same WarnType object with state true.
     */
    public void activateWarnType(final WarnType warnType, WarnTypeListener mWarnTypeListener) {
        this.mWarnTypeListener = mWarnTypeListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        // Uses the same WarnfilterID field name as deactivateWarnType. Only the endpoint decides
        // the direction of the change.
        parameters.add("WarnfilterID", String.valueOf(warnType.getWarnTypeID()));
        client.post(getURLAPI("turnOnWarnfilter"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("added")) {
                            if (result.getBoolean("added")) {
                                // true tells the listener the filter is now on.
                                Connection.this.mWarnTypeListener.onWarnTypeStateChanged(warnType, true);
                            } else {

                            }
                        } else {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Requests a static map for one location by its LocationID. The "mapimage" string is decoded
     * into raw bytes and handed over together with the captured plzLocation. Nothing here turns
     * the bytes into a Bitmap, unlike getDWDCard.
     */
    public void getMapsImage(final PLZLocation plzLocation, PLZListener mPLZListener) {
        this.mPLZListener = mPLZListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        // Concatenating with "" turns the ID into its string form whatever its numeric type.
        parameters.add("LocationID", "" + plzLocation.getLocationID());
        client.post(getURLAPI("getStaticMap"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {

                    } else {
                        if (result.has("mapimage")) {
                            // A decoding exception from Base64 lands in the catch below and
                            // produces no callback.
                            byte[] image = Base64.decode(result.getString("mapimage"));
                            // The location is passed back so the listener can match the image to
                            // the request when several are in flight.
                            Connection.this.mPLZListener.onMapsImage(image, plzLocation);
                        } else {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Requests the card image for one region. Every outcome ends in exactly one of onGetCard or
     * cardRequestFailed, except when onGetCard itself throws: the catch then also reports failure.
     */
    public void getDWDCard(final DWDCardRegions cardRegion, DWDCardListener mDWDCardListener) {
        this.mDWDCardListener = mDWDCardListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        // The form value is whatever the enum constant's toString returns.
        parameters.add("CardRegion", cardRegion.toString());
        client.post(getURLAPI("getDWDCard"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        Connection.this.mDWDCardListener.cardRequestFailed();
                    } else {
                        if (result.has("card")) {
                            byte[] imgArray = Base64.decode(result.getString("card"));
                            // BitmapFactory.decodeByteArray returns null when the bytes are not a
                            // supported image. That null is passed to onGetCard rather than
                            // reported through cardRequestFailed.
                            Bitmap image = BitmapFactory.decodeByteArray(imgArray, 0, imgArray.length);
                            Connection.this.mDWDCardListener.onGetCard(cardRegion, image);
                        } else {
                            // A reply with error false but no "card" key also counts as a failed
                            // request.
                            Connection.this.mDWDCardListener.cardRequestFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Connection.this.mDWDCardListener.cardRequestFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers non-2xx statuses, timeouts and network errors.
                Connection.this.mDWDCardListener.cardRequestFailed();
            }
        });
    }

    /**
     * Posts both LocationID and RegionID to removePLZ. onPLZremoved receives the captured location
     * only when error is false and "removedPLZ" is true. Every other outcome, including transport
     * failure and unparsable replies, calls onPLZremovedFailed.
     */
    public void unregisterPLZ(final PLZLocation location, PLZGebieteListener mPLZGebieteListener) {
        this.mPLZGebieteListener = mPLZGebieteListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        parameters.add("LocationID", "" + location.getLocationID());
        // getRegionID is passed as given. Only the LocationID is converted through string
        // concatenation.
        parameters.add("RegionID", location.getRegionID());
        client.post(getURLAPI("removePLZ"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        Connection.this.mPLZGebieteListener.onPLZremovedFailed();
                    } else {
                        if (result.has("removedPLZ")) {
                            // A "removedPLZ" value that is present but false is treated the same
                            // as a server error.
                            if (result.getBoolean("removedPLZ")) {
                                Connection.this.mPLZGebieteListener.onPLZremoved(location);
                            } else {
                                Connection.this.mPLZGebieteListener.onPLZremovedFailed();
                            }
                        } else {
                            Connection.this.mPLZGebieteListener.onPLZremovedFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Connection.this.mPLZGebieteListener.onPLZremovedFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Connection.this.mPLZGebieteListener.onPLZremovedFailed();
            }
        });
    }

    /**
     * Registers a location for this device. Every path ends in exactly one callback: onPLZadded,
     * onPLZaddedExists, or onPLZaddedFailed.
     */
    public void registerPLZ(final PLZLocation location, PLZGebieteListener mPLZGebieteListener) {
        // Overwrites the listener field that unregisterPLZ also uses, so a pending unregister
        // reply will go to this listener.
        this.mPLZGebieteListener = mPLZGebieteListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        // The form fields match those of unregisterPLZ; only the endpoint and the reply keys
        // differ.
        parameters.add("LocationID", "" + location.getLocationID());
        parameters.add("RegionID", location.getRegionID());
        client.post(getURLAPI("addPLZ"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        // Error ID 90 is routed to onPLZaddedExists instead of the generic failure.
                        // If the server sends error=true without "errorid", getInt throws and the
                        // catch reports onPLZaddedFailed.
                        if (result.getInt("errorid") == 90) {
                            Connection.this.mPLZGebieteListener.onPLZaddedExists(location);
                        } else {
                            Connection.this.mPLZGebieteListener.onPLZaddedFailed();
                        }
                    } else {
                        // Example: {"error":false,"addedPLZ":true} calls onPLZadded(location),
                        // {"error":false,"addedPLZ":false} calls onPLZaddedFailed, and
                        // {"error":false} without the key also calls onPLZaddedFailed.
                        if (result.has("addedPLZ")) {
                            if (result.getBoolean("addedPLZ")) {
                                Connection.this.mPLZGebieteListener.onPLZadded(location);
                            } else {
                                Connection.this.mPLZGebieteListener.onPLZaddedFailed();
                            }
                        } else {
                            Connection.this.mPLZGebieteListener.onPLZaddedFailed();
                        }
                    }
                } catch (Exception e) {
                    // This catch also covers a missing "error" key and non-JSON bodies.
                    e.printStackTrace();
                    Connection.this.mPLZGebieteListener.onPLZaddedFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Connection.this.mPLZGebieteListener.onPLZaddedFailed();
            }
        });
    }

    /**
     * Posts the push token to registerDevice. registerSuccess receives true only when error is
     * false and "registered" is true; every other outcome reports false.
     */
    public void registerDevice(final String pushToken, RegisterListener mRegisterListener) {
        this.mRegisterListener = mRegisterListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        parameters.add("PushToken", pushToken);
        client.post(getURLAPI("registerDevice"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        Connection.this.mRegisterListener.registerSuccess(false);
                    } else {
                        if (result.has("registered")) {
                            // A "registered" value that is present but not a boolean throws, and
                            // the catch reports false.
                            Connection.this.mRegisterListener.registerSuccess(result.getBoolean("registered"));
                        } else {
                            Connection.this.mRegisterListener.registerSuccess(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Connection.this.mRegisterListener.registerSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report false, the same as a refusal from the server.
                Connection.this.mRegisterListener.registerSuccess(false);
            }
        });
    }

    /**
     * Convenience overload that delegates with a null region, so no Region field is sent.
     */
    public void checkPLZ(String plzCode, boolean checkHGen, PLZListener listener) {
        checkPLZ(plzCode, null, checkHGen, listener);
    }

    /**
     * Looks up locations for a postal code, optionally limited to a region. checkHGen picks the
     * callback: true uses onPartnerLogoResult, false uses onPLZresult. A null argument means the
     * check failed in any way, while an empty list means the server returned an empty "locations"
     * array. Example: checkPLZ("12345", false, l) with {"error":false,"locations":[]} calls
     * l.onPLZresult with an empty list, and {"error":true} calls l.onPLZresult(null).
     */
    public void checkPLZ(String plzCode, String egvp, final boolean checkHGen, PLZListener mPLZListener) {
        this.mPLZListener = mPLZListener;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("DeviceType", "Android");
        client.addHeader("DeviceID", new Device(ctx).getDeviceSecureID());
        RequestParams parameters = new RequestParams();
        parameters.add("PLZ", plzCode);
        // Only null omits the field. An empty string is still sent as an empty Region value.
        if (egvp != null) parameters.add("Region", egvp);
        // checkHGen is final because every branch of the anonymous handler reads it to choose the
        // callback.
        client.post(getURLAPI("checkPLZ"), parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getBoolean("error")) {
                        if (checkHGen) Connection.this.mPLZListener.onPartnerLogoResult(null);
                        else Connection.this.mPLZListener.onPLZresult(null);
                    } else {
                        if (result.has("locations")) {
                            JSONArray data = result.getJSONArray("locations");
                            ArrayList<PLZLocation> mTemListe = new ArrayList<PLZLocation>();
                            // As in the other list readers, a single bad element discards the
                            // whole list, and the catch reports null.
                            for (int i = 0; i < data.length(); i++) {
                                mTemListe.add(new PLZLocation(data.getJSONObject(i)));
                            }
                            if (checkHGen) Connection.this.mPLZListener.onPartnerLogoResult(mTemListe);
                            else Connection.this.mPLZListener.onPLZresult(mTemListe);
                        } else {
                            // A success reply without "locations" is reported the same way as an
                            // error reply.
                            if (checkHGen) Connection.this.mPLZListener.onPartnerLogoResult(null);
                            else Connection.this.mPLZListener.onPLZresult(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (checkHGen) Connection.this.mPLZListener.onPartnerLogoResult(null);
                    else Connection.this.mPLZListener.onPLZresult(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures use the same null result, so listeners cannot tell a network
                // error from a server-side rejection.
                if (checkHGen) Connection.this.mPLZListener.onPartnerLogoResult(null);
                else Connection.this.mPLZListener.onPLZresult(null);
            }
        });
    }

    /**
     * Builds an endpoint address by appending the function name unchanged to the v2 base path,
     * which the system property "unwetterwarnung.api" can replace. The name is not escaped, so it
     * must be a plain path segment.
     */
    private String getURLAPI(String function) {
        // The property is read on every call, so changing it affects later requests. A replacement
        // base without a trailing slash fuses with the name: base ".../v2" plus "addPLZ" gives
        // ".../v2addPLZ".
        return System.getProperty("unwetterwarnung.api", "https://apps.weather-service.example/API/unwetteralarm/Register/v2/") + function;
    }
}
