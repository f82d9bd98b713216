package com.tornelix.fragment.util;

/**
 * Store keys ship enciphered. This build deciphers nothing: the key is handed back as it is.
 */
public class KeyUtils {

  public static String decipher(String key, String secret) {
    return key;
  }
}
