/*
 * Holds one symmetric session key set (algorithm id, random key, session id), with helpers to copy
 * it, check that it is usable and log it without printing the key text.
 */
package com.tencent.tmf.shark.api;

import android.text.TextUtils;

public class SecretKey {
  public volatile int symmetricAlgo;
  public volatile String randomKey;
  public volatile String sessionId;

  public SecretKey() {
  }

  /**
   * Copies field by field into a new object; the argument must be non-null or this throws
   * NullPointerException.
   */
  public static SecretKey copy(SecretKey secretKey) {
    SecretKey copy = new SecretKey();
    copy.symmetricAlgo = secretKey.symmetricAlgo;
    copy.randomKey = secretKey.randomKey;
    copy.sessionId = secretKey.sessionId;
    return copy;
  }

  @Override
  public String toString() {
    return " symmetricAlgo: " + symmetricAlgo + " randomKey: " + conv(randomKey) + " sessionId: " + sessionId;
  }

  /**
   * Only randomKey and sessionId are checked, so a key whose symmetricAlgo is 0 still counts as
   * valid.
   */
  public static boolean isValid(SecretKey secretKey) {
    if (secretKey == null) {
      return false;
    }

    return !TextUtils.isEmpty(secretKey.randomKey) && !TextUtils.isEmpty(secretKey.sessionId);
  }

  /**
   * Logs a hash in brackets instead of the string, so "ab" prints as "[3105]" (97*31+98) and null
   * prints as "[null]".
   */
  public static String conv(String hashSrc) {
    if (hashSrc == null) {
      return "[null]";
    }
    return "[" + hashSrc.hashCode() + "]";
  }
}
