/*
 * Callbacks that report whether reporting a service ID succeeded or failed.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

public interface ServiceListener {

    void onServiceIDreported();

    void onReportedFailed();

}
