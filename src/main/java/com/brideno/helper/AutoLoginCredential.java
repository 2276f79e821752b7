package com.brideno.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The stored form of the saved password (Base64 of its UTF-8 bytes), for auto sign-in.
 */
public class AutoLoginCredential {

    public static String encrypt(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * "" (nothing stored) gives "".
     */
    public static String decryptString(String cipher) {
        return new String(Base64.decode(cipher, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
