/*
 * Loads a raw Android resource as text using the platform default charset.
 */
package com.tornelix.fragment.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {
  public static String readTextFromResource(Context context, int resourceId) {
    InputStream is = context.getResources().openRawResource(resourceId);
    InputStreamReader inputStreamReader = new InputStreamReader(is);
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

    String line;
    StringBuilder body = new StringBuilder();

    // Lines are rejoined with '\n', so any line ending becomes '\n' and non-empty text always ends
    // with one; a read error returns null instead of partial text.
    try {
      while ((line = bufferedReader.readLine()) != null) {
        body.append(line);
        body.append('\n');
      }
    } catch (IOException e) {
      return null;
    } finally {
      IoUtils.close(bufferedReader);
    }

    return body.toString();
  }
}
