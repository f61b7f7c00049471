/*
 * Holds one postcode location, read from a JSON record or passed field by field, plus an optional
 * map picture kept as raw bytes. MyLocationsAdapter reads the district, postcode and state for
 * display. It calls hasGMapImage before decoding the picture with getGMapImage, and it matches
 * locations by postcode.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;

import org.json.JSONException;
import org.json.JSONObject;

public class PLZLocation {

    private String PLZ;
    private String KFZ;
    private String Kreis;
    private String Land;
    private String RegionID;
    private String DWDRegion; //Region to DWDMap
    private int LocationID;
    private byte[] GMapsImage; // Google Maps image

    /**
     * Every key must be present, or getString or getInt throws JSONException. The map picture is
     * not read from JSON and starts as null.
     */
    public PLZLocation(JSONObject locationset) throws JSONException {

        this.PLZ = locationset.getString("PLZ");
        this.KFZ = locationset.getString("KFZ");
        this.LocationID = locationset.getInt("LocationID");
        this.RegionID = locationset.getString("RegionID");
        this.Kreis = locationset.getString("Kreis");
        this.Land = locationset.getString("Land");
        this.DWDRegion = locationset.getString("DWDCard");

    }

    public PLZLocation(String PLZ, String KFZ, int LocationID, String RegionID, String Kreis, String Land, String DWDRegion) {

        this.PLZ = PLZ;
        this.KFZ = KFZ;
        this.LocationID = LocationID;
        this.RegionID = RegionID;
        this.Kreis = Kreis;
        this.Land = Land;
        this.DWDRegion = DWDRegion;

    }

    public String getKFZZeichen() {
        return KFZ;
    }

    public String getBundesland() {
        return Land;
    }

    public String getKreis() {
        return Kreis;
    }

    public String getRegionID() {
        return RegionID;
    }

    public int getLocationID() {
        return LocationID;
    }

    /**
     * The stored name is converted on each call. A name matching no DWDCardRegions constant makes
     * valueOf throw IllegalArgumentException, and a null name throws NullPointerException.
     */
    public DWDCardRegions getDWDRegion() {return DWDCardRegions.valueOf(DWDRegion);}

    public String getPLZ() {
        return PLZ;
    }

    public String toString() {
        return getRegionID() + " / " + getPLZ();
    }

    public void setGMapImage(byte[] imageBytes)
    {
        GMapsImage = imageBytes;
    }

    public boolean hasGMapImage()
    {
        if(GMapsImage != null)
            return true;

        return false;
    }

    /**
     * Requires hasGMapImage() to be true, or GMapsImage.length throws NullPointerException.
     * Returns null for bytes that do not decode, and builds a new Bitmap each call.
     */
    public Bitmap getGMapImage()
    {
        return BitmapFactory.decodeByteArray(GMapsImage, 0, GMapsImage.length);
    }
}
