/*
 * Holds one warning message: an id, a headline and text, a PLZLocation, flags for shown and
 * delivered, a warning level and three timestamps. The level is turned into a color resource for
 * display. Each timestamp is set from a string and read back either as a Date or as a string, and
 * both directions use the same fixed pattern.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Warnmeldung {

  /**
   * A 24-hour pattern, used by every parse and every format call in this class.
   */
  private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

  private int WMID;
  private String WarnmeldungHeadline;
  private String Warnmeldung;
  private PLZLocation PLZ;
  private boolean hasShow;
  private boolean hasDelivered;
  private int Warnstufe;
  private Date MeldungVon;
  private Date MeldungBis;
  private Date MeldeDate;

  public Warnmeldung(int WMID) { this.WMID = WMID; }

  public Warnmeldung() {}

  public void setWarnmeldungID(int WMID) {
    this.WMID = WMID;
  }

  public int getWarnmeldungID() {
    return WMID;
  }

  public void setWarnmeldungHeadline(String WarnmeldungHeadline) {
    this.WarnmeldungHeadline = WarnmeldungHeadline;
  }

  public String getWarnmeldungHeadline() {
    return WarnmeldungHeadline;
  }

  public void setWarnmeldung(String Warnmeldung) {
    this.Warnmeldung = Warnmeldung;
  }

  public String getWarnmeldung() {
    return Warnmeldung;
  }

  public void setPLZLocation(PLZLocation PLZ) {
    this.PLZ = PLZ;
  }

  public PLZLocation getPLZLocation() {
    return PLZ;
  }

  public boolean hasShow() { return hasShow; }

  /**
   * isShow sets the flag that hasShow returns. isDelivered and hasDelivered work together in the
   * same way.
   */
  public void isShow(boolean val) { this.hasShow = val; }

  public void setWarnstufe(int Warnstufe) { this.Warnstufe = Warnstufe; }

  public int getWarnstufe() { return Warnstufe; }

  /**
   * Maps levels 1 to 4 to yellow, orange, red and dark red. For example, Warnstufe 3 returns
   * R.color.dwdlegende_red, while any other level, including the unset default 0, returns 0.
   */
  public int getWarnstufeColorID() {

    int id;
    switch (Warnstufe) {
      case 1: id = R.color.dwdlegende_yellow;
        break;
      case 2: id = R.color.dwdlegende_orange;
        break;
      case 3: id = R.color.dwdlegende_red;
        break;
      case 4: id = R.color.dwdlegende_darkred;
        break;
      default: id = 0;
    }

    return id;

  }

  public void isDelivered(boolean val) { this.hasDelivered = val; }

  public boolean hasDelivered() { return hasDelivered; }

  public Date getMeldungVon() { return MeldungVon; }

  public String getMeldungVonAsString() {
    // Each call builds its own SimpleDateFormat, since that class keeps mutable state between
    // calls. MeldungVon must already be set, because formatting a null Date throws.
    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);
    return dateFormat.format(MeldungVon);
  }

  public Date getMeldungBis() { return MeldungBis; }

  public String getMeldungBisAsString() {

    // Same as the other format getters: MeldungBis must be set before this is called.
    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);
    return dateFormat.format(MeldungBis);

  }

  public Date getMeldedatum() { return MeldeDate; }

  public String getMeldedatumAsString() {

    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);
    return dateFormat.format(MeldeDate);

  }

  public void setMeldungBis(String MeldungBis) {

    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);

    // On a ParseException the stack trace is printed and MeldungBis keeps its earlier value, which
    // is null if it was never set. setMeldungVon and setMeldedatum behave the same way.
    try {
      this.MeldungBis = dateFormat.parse(MeldungBis);
    } catch (ParseException e) { e.printStackTrace(); }

  }

  public void setMeldungVon(String MeldungVon) {

    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);

    try {
      this.MeldungVon = dateFormat.parse(MeldungVon);
    } catch (ParseException e) { e.printStackTrace(); }

  }

  public void setMeldedatum(String Meldedatum) {

    DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.GERMANY);

    try {
      this.MeldeDate = dateFormat.parse(Meldedatum);
    } catch (ParseException e) { e.printStackTrace(); }

  }

}
