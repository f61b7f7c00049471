/*
 * Holds one privacy-text section with an ID, an optional header and content, built either from
 * plain values or from a JSON object. Both constructors store a missing header as null, which
 * DatenschutzAdapter uses to hide the heading.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class DatenschutzPoint {

    private int DatenschutzID;
    private String header;
    private String content;

    public DatenschutzPoint(int id, String header, String content) {
        this.DatenschutzID = id;
        // An empty header becomes null; a null header argument throws NullPointerException from
        // equals.
        this.header = (header.equals("") ? null : header);
        this.content = content;
    }

    public DatenschutzPoint(JSONObject obj) throws JSONException {
        this.DatenschutzID = obj.getInt("id");
        // Only an absent "header" key yields null here; an empty string is kept as-is, unlike in
        // the value constructor.
        this.header = (obj.has("header") ? obj.getString("header") : null);
        // "id" and "content" are required: getInt and getString throw JSONException if either is
        // missing.
        this.content = obj.getString("content");
    }

    public int getDatenschutzID() {
        return this.DatenschutzID;
    }

    public String getTitle() {
        return this.header;
    }

    public String getBeschreibung() {
        return this.content;
    }
}
