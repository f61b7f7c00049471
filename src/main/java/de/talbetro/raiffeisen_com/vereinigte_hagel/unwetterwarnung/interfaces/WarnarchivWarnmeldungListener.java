/*
 * Callback that delivers one archived warning message once it has been loaded.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;

public interface WarnarchivWarnmeldungListener {
    void onNewArchivMeldungLoaded(Warnmeldung archivMeldung);
}
