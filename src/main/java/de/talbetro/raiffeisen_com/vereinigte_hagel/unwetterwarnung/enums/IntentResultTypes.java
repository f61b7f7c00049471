/*
 * An enum with a single value, PLZRegister.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums;

public enum IntentResultTypes {
  PLZRegister
}
