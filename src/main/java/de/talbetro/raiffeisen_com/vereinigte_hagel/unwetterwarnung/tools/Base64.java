package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.tools;

/**
 * Decodes the Base64 text in which the warning server sends map and card images.
 */
public final class Base64 {

    private Base64() {}

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
