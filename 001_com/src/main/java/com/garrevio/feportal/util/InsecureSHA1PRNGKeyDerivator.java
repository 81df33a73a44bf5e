package com.garrevio.feportal.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Derives a key from a seed the way SHA1PRNG does when it is seeded before its first output: the same seed always
 * gives the same key. Kept only so that data encrypted that way can still be read.
 */
public class InsecureSHA1PRNGKeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(seed);
        byte[] key = new byte[keySizeInBytes];
        random.nextBytes(key);
        return key;
    }
}
