/*
 * Builds the URLs for one postal code: three pages on a host chosen by the development flag, and a
 * diagnosis page on a separate fixed host.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.util.Log;

public class WebViewURLs {

  private boolean isDev;
  private String PLZ;

  public WebViewURLs(String PLZ) {
    this.PLZ = PLZ;
  }

  public void setDevelopment(boolean isDev) {
    this.isDev = isDev;
  }

  public boolean isDevelopment() {
    return isDev;
  }

  public String getHost() {
    String url = "https://";

    // test, ob Dev oder nicht
    if (isDevelopment()) {
      url += "dev";
    } else {
      url += "m";
    }

    url += ".agrarportal.example/";

    return url;
  }

  public String getWettervorschauURL() {
    return getHost() + "ua_wettervorschau_html" + "?" + "ua_plz=" + PLZ;
  }

  public String getRegenradarURL() {
    return getHost() + "ua_regenradar_html";
  }

  public String getRegenrueckschauURL() {
    return getHost() + "ua_regenrueckschau_html" + "?" + "wetter_plz=" + PLZ;
  }

  public String getWetterDiagnoseUrl(String customLayoutURL) {

    Log.v("[WebViewURLs]", "DiagnoseURL für PLZ: " + PLZ);
    // PLZ and customLayoutURL are appended exactly as given.
    String url = "https://www.agrarinfo.example/wetter";
    url += "/region/"+PLZ;
    url += "?customLayoutConfigCode=";

    url += customLayoutURL;

    return url;

  }

}
