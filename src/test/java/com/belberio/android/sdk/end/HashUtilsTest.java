/*
 * Checks that HashUtils returns the MD5, SHA-1 and SHA-256 digests of "abc" as lowercase
 * hexadecimal text, and that SHA-1 of an empty string gives null.
 */
package com.belberio.android.sdk.end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashUtilsTest {

    @Test
    public void hashesAsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtils.sha256("abc"));
        assertNull(HashUtils.sha1(""));
    }
}
