/*
 * Callback that reports a warning type being switched on or off.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WarnType;

public interface WarnTypeListener {
    void onWarnTypeStateChanged(WarnType mWarnType, boolean isOn);
}
