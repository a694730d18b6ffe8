/*
 * Holds the key, IV, host and token prefix read from a native library and passes them to Cipher
 * for every encrypt and decrypt. init must run before any other call. Until then the fields are
 * null, Cipher fails on the null key and returns null, and getHost returns null. It also builds
 * time-stamped request tokens, reads the app's first signing signature as an int, and hashes
 * strings to base 36.
 */
package com.elterix.anime.sticker.secu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecuLib {
    private static String TAG = "SecuLib";
    private static String key;
    private static String iv;
    private static String host;
    private static String pre;

    public static void init() {
        key = a();
        iv = b();
        host = c();
        pre = d();
    }

    // Native accessors for the key, IV, host and token prefix
    private static native String a();

    private static native String b();

    private static native String c();

    private static native String d();

    public static String decrypt(String data) {
        return Cipher.decrypt(key, iv, data);
    }

    public static String encrypt(String data) {
        return Cipher.encrypt(key, iv, data);
    }

    public static byte[] decrypt(byte[] data) {
        return Cipher.decrypt(key, iv, data);
    }

    static {
        // The static block runs when the class is first used, so the library is loaded before init
        // calls the native accessors.
        System.loadLibrary("native-lib");
    }

    public static String getHost() {
        return host;
    }

    public static String generateToken() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = dateFormat.format(new Date());
        // The token is the prefix followed by 14 digits of local time, from year to second,
        // encrypted and Base64-encoded.
        return Cipher.encrypt(key, iv, pre + now);
    }

    public static int getSignature(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used; its hashCode is returned, or -1 when the lookup
            // throws.
            Signature signature = info.signatures[0];
            return signature.hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getBase36(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            // Signum 1 makes the 32-byte digest a non-negative number, so the base-36 string has
            // no minus sign and at most 50 digits, with leading zeros dropped.
            BigInteger number = new BigInteger(1, hash);
            String base36String = number.toString(36);
            return base36String;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
