/*
 * Checks EncodeUtil's hex and Base64 helpers and the fixed key that InsecureSHA1PRNGKeyDerivator
 * derives from a seed.
 */
package com.garrevio.feportal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilTest {
    @Test
    public void hexRoundTripPadsSmallBytesAndKeepsNull() {
        byte[] raw = {0x0a, (byte) 0xff, 0x10};
        // 0x0a must print as "0A", padded to two digits and in upper case, while lower-case hex
        // still parses back to the same bytes.
        assertEquals("0AFF10", EncodeUtil.bytesToHexString(raw));
        assertArrayEquals(raw, EncodeUtil.hexStringToBytes("0aff10"));
        assertNull(EncodeUtil.hexStringToBytes(null));
        assertEquals("aGk=", EncodeUtil.getBase64String("hi").trim());
    }

    @Test
    public void seedDerivedKeyIsTheOldAndroidSha1prngOutput() throws Exception {
        byte[] key = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey("password".getBytes("UTF-8"), 32);
        // A fixed 32-byte result for the seed "password", so any change in the derivation makes
        // this fail.
        assertEquals("5DA256D42589D47F7BC513D72644B688C101CE168E1C07168E1ADA50D1A8C0AE", EncodeUtil.bytesToHexString(key));
    }
}
