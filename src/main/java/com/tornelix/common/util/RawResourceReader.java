/*
 * Reads a raw Android resource as text, line by line, and returns null if a read fails.
 */
package com.tornelix.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    public static String readTextFromResource(Context context, int resourceId) {
        InputStream raw = context.getResources().openRawResource(resourceId);
        InputStreamReader stream = new InputStreamReader(raw);
        BufferedReader reader = new BufferedReader(stream);
        StringBuilder body = new StringBuilder();

        String nextLine;
        try {
            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine);
                // Each line gets a trailing newline, the last one too, so "a\r\nb" comes back as
                // "a\nb\n". An empty resource yields "".
                body.append('\n');
            }
        } catch (IOException e) {
            // A read failure yields no text at all.
            return null;
        } finally {
            // Runs on both the normal and the failure path.
            IoUtils.close(reader);
        }

        return body.toString();
    }

}
