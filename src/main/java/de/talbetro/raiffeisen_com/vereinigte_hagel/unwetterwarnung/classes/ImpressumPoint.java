/*
 * Holds one Impressum section with an ID, an optional header and content, built from plain values
 * or from a JSON object; a missing header is stored as null so ImpressumAdapter can hide the
 * heading.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressumPoint {

    private int ImpressumID;
    private String header;
    private String content;

    public ImpressumPoint(int id, String header, String content) {
        this.ImpressumID = id;
        // An empty header becomes null; passing null throws NullPointerException from equals.
        this.header = (header.equals("") ? null : header);
        this.content = content;
    }

    public ImpressumPoint(JSONObject obj) throws JSONException {
        this.ImpressumID = obj.getInt("id");
        // Only an absent key gives null; an empty header string is kept, unlike in the value
        // constructor.
        this.header =  (obj.has("header") ? obj.getString("header") : null);
        this.content = obj.getString("content");
    }

    public int getImpressumID() {
        return this.ImpressumID;
    }

    public String getTitle() {
        return this.header;
    }

    public String getBeschreibung() {
        return this.content;
    }
}
