/*
 * Callbacks that report whether device registration and push token updates succeeded.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

public interface RegisterListener {

    void registerSuccess(boolean isRegisterSuccess);

    void updatePushToken(boolean isPushTokenUpdateSuccess);

}
