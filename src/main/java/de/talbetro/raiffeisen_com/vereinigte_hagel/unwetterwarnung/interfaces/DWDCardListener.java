/*
 * Callback contract that returns a fetched card bitmap with its region, or reports that the
 * request failed.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import android.graphics.Bitmap;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;

public interface DWDCardListener {

    void onGetCard(DWDCardRegions region, Bitmap card);

    void cardRequestFailed();

}
