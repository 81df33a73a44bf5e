package com.garrevio.feportal.util;

import java.util.Arrays;

/**
 * Derives a key from a seed the way the SHA1PRNG of older Android versions did when it was seeded before its first
 * output: the same seed always gives the same key. Current platforms no longer have that generator (theirs mixes
 * the seed into system entropy), so it is done here in plain Java. Kept only so that data encrypted that way can
 * still be read.
 */
public class InsecureSHA1PRNGKeyDerivator {

    private static final int[] END_FLAGS = {0x80000000, 0x800000, 0x8000, 0x80};
    private static final int[] RIGHT1 = {0, 40, 48, 56};
    private static final int[] RIGHT2 = {0, 8, 16, 24};
    private static final int[] LEFT = {0, 24, 16, 8};
    private static final int[] MASK = {0xFFFFFFFF, 0x00FFFFFF, 0x0000FFFF, 0x000000FF};
    // state words: 0-15 the frame, 16-79 the schedule, 81 the bytes in the frame, 82-86 the hash
    private static final int BYTES_OFFSET = 81;
    private static final int HASH_OFFSET = 82;
    private static final int MAX_BYTES = 48;

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        int[] state = new int[HASH_OFFSET + 5];
        state[HASH_OFFSET] = 0x67452301;
        state[HASH_OFFSET + 1] = 0xEFCDAB89;
        state[HASH_OFFSET + 2] = 0x98BADCFE;
        state[HASH_OFFSET + 3] = 0x10325476;
        state[HASH_OFFSET + 4] = 0xC3D2E1F0;
        updateHash(state, seed);

        // the generator's quirks are kept as they were, since the keys depend on them
        int bytes = state[BYTES_OFFSET];
        int lastWord = bytes == 0 ? 0 : (bytes + 7) >> 2;
        int[] extraFrame = new int[16];
        for (int i = lastWord + 3; i < 18; i++) {
            state[i] = 0;
        }
        long bits = ((long) seed.length << 3) + 64;
        if (bytes < MAX_BYTES) {
            state[14] = (int) (bits >>> 32);
            state[15] = (int) bits;
        } else {
            extraFrame[14] = (int) (bits >>> 32);
            extraFrame[15] = (int) bits;
        }

        byte[] key = new byte[keySizeInBytes];
        int n = bytes & 3;
        int done = 0;
        for (long counter = 0; done < keySizeInBytes; counter++) {
            if (n == 0) {
                state[lastWord] = (int) (counter >>> 32);
                state[lastWord + 1] = (int) counter;
                state[lastWord + 2] = END_FLAGS[0];
            } else {
                state[lastWord] |= (int) ((counter >>> RIGHT1[n]) & MASK[n]);
                state[lastWord + 1] = (int) (counter >>> RIGHT2[n]);
                state[lastWord + 2] = (int) ((counter << LEFT[n]) | END_FLAGS[n]);
            }
            if (bytes > MAX_BYTES) {
                extraFrame[0] = state[16];
                extraFrame[1] = state[17];
            }
            computeHash(state);
            if (bytes > MAX_BYTES) {
                int[] frame = Arrays.copyOf(state, 16);
                System.arraycopy(extraFrame, 0, state, 0, 16);
                computeHash(state);
                System.arraycopy(frame, 0, state, 0, 16);
            }
            for (int i = 0; i < 20 && done < keySizeInBytes; i++) {
                key[done++] = (byte) (state[HASH_OFFSET + (i >> 2)] >>> (24 - ((i & 3) << 3)));
            }
        }
        return key;
    }

    /** Puts the bytes into the frame word by word, hashing each full frame. */
    private static void updateHash(int[] state, byte[] input) {
        state[BYTES_OFFSET] = input.length & 63;
        int word = 0;
        int i = 0;
        for (; i + 4 <= input.length; i += 4) {
            state[word++] = (input[i] & 0xFF) << 24 | (input[i + 1] & 0xFF) << 16
                    | (input[i + 2] & 0xFF) << 8 | (input[i + 3] & 0xFF);
            if (word == 16) {
                computeHash(state);
                word = 0;
            }
        }
        if (i < input.length) {
            int last = 0;
            for (int shift = 24; i < input.length; i++, shift -= 8) {
                last |= (input[i] & 0xFF) << shift;
            }
            state[word] = last;
        }
    }

    /** One SHA-1 block: the frame's schedule goes into words 16-79, the hash is updated. */
    private static void computeHash(int[] state) {
        int a = state[HASH_OFFSET];
        int b = state[HASH_OFFSET + 1];
        int c = state[HASH_OFFSET + 2];
        int d = state[HASH_OFFSET + 3];
        int e = state[HASH_OFFSET + 4];
        for (int t = 16; t < 80; t++) {
            int w = state[t - 3] ^ state[t - 8] ^ state[t - 14] ^ state[t - 16];
            state[t] = (w << 1) | (w >>> 31);
        }
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5A827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ED9EBA1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8F1BBCDC;
            } else {
                f = b ^ c ^ d;
                k = 0xCA62C1D6;
            }
            int tmp = ((a << 5) | (a >>> 27)) + f + e + k + state[t];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = tmp;
        }
        state[HASH_OFFSET] += a;
        state[HASH_OFFSET + 1] += b;
        state[HASH_OFFSET + 2] += c;
        state[HASH_OFFSET + 3] += d;
        state[HASH_OFFSET + 4] += e;
    }
}
