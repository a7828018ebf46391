/*
 * Computes an HMAC-SHA256 over the client identifier and a caller-supplied timestamp, keyed with
 * the client secret decoded from hex, and returns the digest as lowercase hex. generateAuthKey2
 * uses the two private helpers to convert the secret in and the digest out, and returns null if
 * HmacSHA256 is unavailable or the key is rejected.
 */
package com.brareno.android.tournament.utils;

import com.brareno.android.tournament.Consts;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthKeyGenerator {

    public static String generateAuthKey2(final String timeInSeconds) {
        String authKey2 = null;
        // The signed message is the identifier and the timestamp joined by a slash.
        String clientIdAndTimestamp = String.format("%s/%s", Consts.USER_SERVICE_OAUTH_IDENTIFIER, timeInSeconds);
        String clientSecret = Consts.USER_SERVICE_OAUTH_SECRET;

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] secretKey = hexSecretStringToByteArray(clientSecret);
            SecretKeySpec secret = new SecretKeySpec(secretKey, 0, secretKey.length, mac.getAlgorithm());
            mac.init(secret);
            mac.update(clientIdAndTimestamp.getBytes(), 0, clientIdAndTimestamp.length());
            byte[] digest = mac.doFinal();
            authKey2 = byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return authKey2;
    }

    private static byte integerFromHex(final char h) {
        byte r = -1;
        if ('0' <= h && h <= '9') {
            r = (byte) ((h - '0'));
        } else if ('A' <= h && h <= 'F') {
            // Letters map to 10 through 15 in either case, so 'C' and 'c' both give 12; any other
            // character gives -1.
            r = (byte) ((10 + h - 'A'));
        } else if ('a' <= h && h <= 'f') {
            r = (byte) ((10 + h - 'a'));
        }
        return r;
    }

    private static byte[] hexSecretStringToByteArray(final String s) {
        byte[] ba = null;
        // Odd-length input yields null, since the characters cannot be paired.
        if ((s.length() & 1) == 0) {
            ba = new byte[s.length() >> 1];
            for (int i = 0; i < s.length(); i += 2) {
                // Each pair forms one byte, high nibble first: "1f" gives (1 << 4) | 15 = 31.
                ba[i >> 1] = (byte) (
                        (integerFromHex(s.charAt(i)) << 4) |
                                (integerFromHex(s.charAt(i + 1)))
                );
            }
        }
        return ba;
    }

    private static String byteArrayToHex(final byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a) {
            // Masking with 0xff turns the signed byte -1 into 255, printed as "ff"; %02x keeps
            // leading zeros, so every byte gives exactly two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
