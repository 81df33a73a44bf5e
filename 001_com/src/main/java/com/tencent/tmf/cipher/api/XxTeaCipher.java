/*
 * Enciphers or deciphers a whole frame in place as an int array; the key is also read as four
 * little-endian words. encryptV2 builds the frame, converts it and runs encipher; decryptV2
 * reverses each step and then checks the length prefix.
 */
package com.tencent.tmf.cipher.api;

/**
 * XXTEA block cipher (corrected block TEA) with a 16-byte key. The V2 format frames the data:
 * a 4-byte big-endian length, the data, zero padding to a multiple of 4 bytes (at least 8 bytes
 * in all), then the whole frame is enciphered as 32-bit little-endian words.
 */
public final class XxTeaCipher {
    private static final int DELTA = 0x9E3779B9;

    private XxTeaCipher() {
    }

    public static byte[] encryptV2(byte[] data, byte[] key) {
        if (data == null || key == null || key.length != 16) {
            return null;
        }
        // Frame size is 4 length bytes plus the data, rounded up to a multiple of 4: 3 data bytes
        // give 8, 10 give 16, and empty data gives 4, which is raised to 8 so the frame has at
        // least two words.
        int len = Math.max(8, (4 + data.length + 3) / 4 * 4);
        byte[] frame = new byte[len];
        // The length prefix is big-endian even though the words are little-endian; decryptV2 reads
        // it back the same way.
        frame[0] = (byte) (data.length >>> 24);
        frame[1] = (byte) (data.length >>> 16);
        frame[2] = (byte) (data.length >>> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        int[] v = toInts(frame);
        encipher(v, toInts(key));
        return toBytes(v);
    }

    public static byte[] decryptV2(byte[] data, byte[] key) {
        // Rejects lengths that encryptV2 can never produce: under 8, or not a multiple of 4.
        if (data == null || key == null || key.length != 16 || data.length < 8 || data.length % 4 != 0) {
            return null;
        }
        int[] v = toInts(data);
        decipher(v, toInts(key));
        byte[] frame = toBytes(v);
        int n = ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        // A length that does not fit the frame, such as anything above 12 in a 16-byte frame,
        // returns null; the padding is not checked.
        if (n < 0 || n > frame.length - 4) {
            return null;
        }
        byte[] out = new byte[n];
        System.arraycopy(frame, 4, out, 0, n);
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static void encipher(int[] v, int[] k) {
        int n = v.length;
        // Fewer words mean more rounds: 2 words give 32, 4 give 19, and 53 or more give 6.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        int y;
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n - 1; p++) {
                y = v[p + 1];
                // Each word is updated in place and becomes z for the next word, so a change
                // ripples forward through the block.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n - 1] += mx(sum, y, z, p, e, k);
        }
    }

    private static void decipher(int[] v, int[] k) {
        int n = v.length;
        int rounds = 6 + 52 / n;
        // Starts from the sum that encipher ended with and steps back; DELTA is odd, so the sum
        // first reaches 0 after exactly that many rounds.
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            // Walks the words in the reverse order of encipher, with y holding the word already
            // restored.
            for (p = n - 1; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n - 1];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
    }

    private static int[] toInts(byte[] b) {
        // Bytes past the last multiple of 4 are dropped; every caller here passes a multiple of 4.
        int[] r = new int[b.length / 4];
        for (int i = 0; i < r.length; i++) {
            r[i] = (b[i * 4] & 0xff) | ((b[i * 4 + 1] & 0xff) << 8) | ((b[i * 4 + 2] & 0xff) << 16) | ((b[i * 4 + 3] & 0xff) << 24);
        }
        return r;
    }

    private static byte[] toBytes(int[] v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) {
            b[i * 4] = (byte) v[i];
            b[i * 4 + 1] = (byte) (v[i] >>> 8);
            b[i * 4 + 2] = (byte) (v[i] >>> 16);
            b[i * 4 + 3] = (byte) (v[i] >>> 24);
        }
        return b;
    }
}
