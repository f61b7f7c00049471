/*
 * A checked exception without state; Karte catches it and falls back to the DE card.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.exceptions;

public class NoHauptPLZException extends Exception {
}
