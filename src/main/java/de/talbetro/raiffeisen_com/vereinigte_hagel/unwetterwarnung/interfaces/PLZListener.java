/*
 * Callbacks for postcode lookups: location lists that may be null, a map image as raw bytes for
 * one location, and new device coordinates.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import androidx.annotation.Nullable;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;

import java.util.ArrayList;

public interface PLZListener {

    void onPartnerLogoResult(@Nullable ArrayList<PLZLocation> plzResult);

    void onPLZresult(@Nullable ArrayList<PLZLocation> plzResult);

    void onMapsImage(byte[] imageBytes, PLZLocation mPLZLocation);

    void newDeviceLocation(double lat, double lon);

}
