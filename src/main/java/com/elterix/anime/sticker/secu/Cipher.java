/*
 * AES in CBC mode with PKCS5 padding turns text into Base64 ciphertext and back, and decrypts raw
 * byte arrays, using a key and IV passed in as strings. All three methods first force the key to
 * exactly 16 characters, then build the key and IV from ISO-8859-1 bytes, so each character
 * becomes one byte. Any failure is printed and returned as null instead of being thrown.
 */
package com.elterix.anime.sticker.secu;

import android.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cipher {

    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
    /**
     * Sixteen key bytes select AES-128, and the key string is padded or cut to this length.
     */
    private static int CIPHER_KEY_LEN = 16;

    public static String encrypt(String key, String initVector, String value) {
        try {
            int len = key.length();
            // Pads with '0' characters, so "abc" gets thirteen zeros appended; len is read before
            // the loop, so it runs 16 - 3 = 13 times.
            if (len < CIPHER_KEY_LEN) { //if key is too short then pad it
                for (int i = 0; i < CIPHER_KEY_LEN - len; i++) {
                    key += "0";
                }
            } else if (key.length() > CIPHER_KEY_LEN) { //if key is too long truncate it
                key = key.substring(0, CIPHER_KEY_LEN);
            }
            // The IV string must also encode to 16 bytes, or init throws and the method returns
            // null.
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("ISO-8859-1"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_NAME);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext is encoded with the platform default charset, and decrypt rebuilds
            // text with the same default, so both sides depend on it.
            byte[] encrypted = cipher.doFinal(value.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String key, String initVector, String encrypted) {
        try {
            int len = key.length();
            if (len < CIPHER_KEY_LEN) { //if key is too short then pad it
                for (int i = 0; i < CIPHER_KEY_LEN - len; i++) {
                    key += "0";
                }
            } else if (key.length() > CIPHER_KEY_LEN) { //if key is too long truncate it
                key = key.substring(0, CIPHER_KEY_LEN);
            }
            // Only the part before the first ':' is decoded, so "abc:xyz" decrypts "abc"; input
            // with no ':' is used whole.
            String[] textSplit = encrypted.split(":");
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("ISO-8859-1"));

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_NAME);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(Base64.decode(textSplit[0], Base64.NO_WRAP));

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the key the same way as the text version, but takes and returns raw bytes with no
     * Base64 step, returning null on any failure.
     */
    public static byte[] decrypt(String key, String initVector, byte[] value) {
        try {
            int len = key.length();
            if (len < CIPHER_KEY_LEN) { //if key is too short then pad it
                for (int i = 0; i < CIPHER_KEY_LEN - len; i++) {
                    key += "0";
                }
            } else if (key.length() > CIPHER_KEY_LEN) { //if key is too long truncate it
                key = key.substring(0, CIPHER_KEY_LEN);
            }
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("ISO-8859-1"));

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_NAME);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(value);

            return original;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
