/*
 * Exposes the C2D_MESSAGE permission name of this package as a string constant.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.permission.C2D_MESSAGE";
    }
}
