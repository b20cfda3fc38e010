package org.elvoza.android.glitchit.utils;

/**
 * Decodes Base64 text through the framework's android.util.Base64.
 */
public class Base64 {

    public static byte[] decode(String in_string) {
        return android.util.Base64.decode(in_string, android.util.Base64.DEFAULT);
    }
}
