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
        assertEquals("0AFF10", EncodeUtil.bytesToHexString(raw));
        assertArrayEquals(raw, EncodeUtil.hexStringToBytes("0aff10"));
        assertNull(EncodeUtil.hexStringToBytes(null));
        assertEquals("aGk=", EncodeUtil.getBase64String("hi").trim());
    }
}
