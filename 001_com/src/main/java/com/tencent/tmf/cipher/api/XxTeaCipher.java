package com.tencent.tmf.cipher.api;

/**
 * XXTEA (corrected block TEA) with a 16-byte key. The data length is kept in the last word, so any byte length
 * round-trips; decryptV2 gives null when that length does not fit.
 */
public class XxTeaCipher {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encryptV2(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        return toBytes(encrypt(toInts(data, true), toInts(key, false)), false);
    }

    public static byte[] decryptV2(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        if (data.length % 4 != 0 || data.length < 8) {
            return null;
        }
        return toBytes(decrypt(toInts(data, false), toInts(key, false)), true);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n];
        int y;
        int sum = 0;
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int y = v[0];
        int z;
        int sum = (6 + 52 / (n + 1)) * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[withLength ? n + 1 : n];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        if (withLength) {
            result[n] = data.length;
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean withLength) {
        int n = data.length << 2;
        if (withLength) {
            int m = data[data.length - 1];
            if (m < 0 || m > n - 4 || m <= n - 8) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
