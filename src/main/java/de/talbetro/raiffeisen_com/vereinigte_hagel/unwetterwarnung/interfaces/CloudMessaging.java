/*
 * Callback contract for handing back a cloud messaging token, or for reporting that the token
 * request failed.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import androidx.annotation.Nullable;

public interface CloudMessaging {

    void getCloudMessagingToken(@Nullable String newToken);

    void TokenRequestFailed();

}
