/*
 * Holds one FAQ entry with an ID, a header and content, built from plain values or from a JSON
 * object. getUeberschrift combines the ID and header into the numbered heading that FAQAdapter
 * displays.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQPoint {

    private int FAQID;
    private String faqheader;
    private String faqcontent;

    public FAQPoint(int id, String faqheader, String faqcontent) {
        this.FAQID = id;
        this.faqheader = faqheader;
        this.faqcontent = faqcontent;
    }

    public FAQPoint(JSONObject obj) throws JSONException {
        this.FAQID = obj.getInt("id");
        // Unlike the Datenschutz and Impressum JSON constructors, "header" is required here; a
        // missing key throws JSONException.
        this.faqheader = obj.getString("header");
        this.faqcontent = obj.getString("content");
    }

    public int getFAQID() {
        return this.FAQID;
    }

    public String getTitle() {
        return this.faqheader;
    }

    public String getUeberschrift() {
        // Built by string concatenation: ID 4 with title "Hagel" gives "4. Hagel", and a null
        // title gives "4. null".
        return getFAQID() + ". " + getTitle();
    }

    public String getBeschreibung() {
        return this.faqcontent;
    }
}
