/*
 * Callbacks that report the outcome of adding or removing a postcode location, including the case
 * where an added location already exists.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;

public interface PLZGebieteListener {

    void onPLZadded(PLZLocation registeredPLZ);

    void onPLZaddedFailed();

    void onPLZremoved(PLZLocation deletedPLZ);

    void onPLZremovedFailed();

    void onPLZaddedExists(PLZLocation registeredPLZ);
}
