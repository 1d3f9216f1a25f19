package com.belberio.android.sdk.end;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for string hashing.
 */
public final class HashUtils {

    /**
     * Performs modulo by keeping the result positive only.
     *
     * @param base    the value to modulo.
     * @param divisor the dividend.
     * @return positive only value between 0 (inclusive) and divisor(exclusive)
     */
    private static int positiveMod(int base, int divisor) {
        // Java's % keeps the sign of the dividend, so negatives are shifted up: positiveMod(-3,
        // 128) = ((-3 % 128) + 128) % 128 = 125.
        return base < 0 ? ((base % divisor) + divisor) % divisor : base % divisor;
    }

    /**
     * Produce a MD5 hash, given a string
     *
     * @param str the string to hash
     * @return the hash, or null in the case of an error.
     */
    public static String md5(String str) {
        // Null input returns null. An empty string is still hashed, unlike in sha1.
        if (str == null) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Character length equals byte length because ISO-8859-1 uses one byte per char.
            // Characters outside that charset are replaced before hashing.
            md.update(str.getBytes("iso-8859-1"), 0, str.length());

            byte[] digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.e("HashUtils md5", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e("HashUtils md5", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * Encode a string using an arithmetic progression based on, index, using
     * {@link #positiveMod(int, int)} to keep result low enough to use character indexes.
     *
     * @param s     the string to encode.
     * @param multi the multiplier.
     * @param inc   the value to increment with each iteration.
     * @param limit the upper-limit of the range to work with, characters past this point are not
     *              affected by the operation is not applied.
     * @return the encoded string
     */
    public static String shiftEncode(final String s, final int multi, final int inc,
                                     final int limit) {
        // The input first goes through Base64.decode and is read as UTF-8. Characters at or
        // above limit are copied unchanged. With encodeString's values (13, 6, 128), 'A' (65) at
        // index 1 becomes (6 + 13 + 65) % 128 = 84, which is 'T'.
        if (isEmpty(s)) return "";
        final String bytes = decodeBytes(s);
        final int bytesLen = bytes.length();
        int modVal;
        char c;
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytesLen; ++i) {
            c = bytes.charAt(i);
            if (c >= limit) {
                b.append(c);
                continue;
            }
            modVal = multi * i;
            b.append((char) positiveMod(inc + modVal + c, limit));
        }
        return b.toString();
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first. Byte 0xAB (-85) gives "ab". The
     * >>> and & 0xf drop the sign extension of negative bytes.
     */
    private static String toHex(byte bytes[]) {
        StringBuilder sb = new StringBuilder();

        for (final byte b : bytes) {
            final int value = b;
            // high nibble first, then low nibble
            int nibble = (value >>> 4) & 0xf;
            int counter = 0;
            char c = 0;
            do {
                // Nibbles 10 to 15 map to 'a' to 'f' (97 + n - 10), and 0 to 9 map to '0' to '9'
                // (48 + n).
                if ((nibble < 0) || (nibble > 9)) {
                    c = (char) (nibble - 10 + 97);
                } else {
                    c = (char) (nibble + 48);
                }

                sb.append(c);
                nibble = value & 0xf;
                counter++;
            } while (counter < 2);
        }

        return sb.toString();
    }

    static boolean isEmpty(final CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Produce a sha256 hash, given a string
     *
     * @param str the string to hash
     * @return the hash, or null in the case of an error.
     */
    public static String sha256(String str) {
        if (str == null) return null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(str.getBytes("iso-8859-1"), 0, str.length());

            final byte[] digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.e("HashUtils sha1", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e("HashUtils sha1", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * See {@link #shiftEncode(String, int, int, int)} for more details
     *
     * @param s     the string to encode.
     * @param multi the multiplier.
     * @param inc   the value to increment with each iteration.
     * @param limit the upper-limit of the range to work with, characters past this point are not
     *              affected by the operation is not applied.
     * @return the encoded string
     */
    public static String shiftDecode(final String s, final int multi, final int inc,
                                     final int limit) {
        // Inverts shiftEncode for the same multi, inc and limit: 'T' (84) at index 1 gives (84 -
        // (6 + 13)) % 128 = 65, which is 'A'. The result then goes through Base64.encode.
        if (isEmpty(s)) return "";
        final int sLen = s.length();
        int modVal;
        char c;
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < sLen; ++i) {
            c = s.charAt(i);
            if (c >= limit) {
                b.append(c);
                continue;
            }
            modVal = multi * i;
            b.append((char) positiveMod(c - (inc + modVal), limit));
        }
        return encodeBytes(b.toString());
    }

    /**
     * Produce a sha1 hash, given a string
     *
     * @param str the string to hash
     * @return the hash, or null in the case of an error.
     */
    public static String sha1(String str) {
        // Returns null for both null and empty strings, unlike md5 and sha256.
        if (TextUtils.isEmpty(str)) return null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes("iso-8859-1"), 0, str.length());

            final byte[] digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.e("HashUtils sha1", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e("HashUtils sha1", "NoSuchAlgorithmException or UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * Encodes the string
     *
     * @see #shiftEncode(String, int, int, int)
     */
    public static String encodeString(String s) {
        // encodeString and decodeString must use the same three values, or decoding does not
        // restore the input.
        final int multi = 13;
        final int inc = 6;
        final int limit = 128;
        return shiftEncode(s, multi, inc, limit);
    }

    /**
     * De-code the string
     *
     * @see #shiftDecode(String, int, int, int)
     */
    public static String decodeString(String s) {
        final int multi = 13;
        final int inc = 6;
        final int limit = 128;
        return shiftDecode(s, multi, inc, limit);
    }

    private static String decodeBytes(final String s) {
        // s.getBytes() uses the platform default charset, while the decoded bytes are read as
        // UTF-8.
        return new String(Base64.decode(s.getBytes(), 0), Charset.forName("UTF-8"));
    }

    private static String encodeBytes(final String s) {
        return new String(Base64.encode(s.getBytes(), 0), Charset.forName("UTF-8"));
    }

}
