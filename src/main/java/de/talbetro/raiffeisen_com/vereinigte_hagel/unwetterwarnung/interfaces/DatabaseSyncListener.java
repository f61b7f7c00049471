/*
 * Callback contract for the results of a database sync: FAQ, Impressum and Datenschutz entries,
 * warning types and postcode locations. Each kind of result arrives through its own method.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import androidx.annotation.Nullable;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.DatenschutzPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.FAQPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.ImpressumPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WarnType;

import java.util.ArrayList;

public interface DatabaseSyncListener {
    /**
     * The FAQ, Impressum and Datenschutz lists are marked nullable, so an implementation must
     * handle a null list. The warn type and PLZ results below carry no such annotation.
     */
    void onFAQListResult(@Nullable ArrayList<FAQPoint> FAQpoints);
    void onImpressumResult(@Nullable ArrayList<ImpressumPoint> impressumPoints);
    void onDatenschutzResult(@Nullable  ArrayList<DatenschutzPoint> datenschutzPoints);
    void onWarnTypeResult(ArrayList<WarnType> warnTypes);
    void onPLZResult(ArrayList<PLZLocation> PLZLocations);
}
