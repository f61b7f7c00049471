/*
 * Holds one warning type, built from a JSON record or from plain values. After construction, only
 * the active flag can change.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class WarnType {

    private int WarnTypeID;
    private String WarnTypeName;
    private String WarnTypeDesc;
    private boolean isWarntypeActive;

    public WarnType(JSONObject warntypeset) throws JSONException {

        // The keys id, warnfilter, warndescription and activated must all be present with fitting
        // types, or a JSONException is thrown.
        this.WarnTypeID = warntypeset.getInt("id");
        this.WarnTypeName = warntypeset.getString("warnfilter");
        this.WarnTypeDesc = warntypeset.getString("warndescription");
        this.isWarntypeActive = warntypeset.getBoolean("activated");

    }

    public WarnType(int warntypeID, String warntypeName, String warntypeDesc, boolean isActive) {

        this.WarnTypeID = warntypeID;
        this.WarnTypeName = warntypeName;
        this.WarnTypeDesc = warntypeDesc;
        this.isWarntypeActive = isActive;
    }

    public int getWarnTypeID() {
        return WarnTypeID;
    }

    public String getWarnTypeName() {
        return WarnTypeName;
    }

    /**
     * The description serves as the subtitle shown under the name.
     */
    public String getWarnTypeSubTitle() {
        return WarnTypeDesc;
    }

    public boolean isWarnTypeActive(){ return isWarntypeActive;}

    public void setWarntypeActive(boolean state){ isWarntypeActive = state;}
}
