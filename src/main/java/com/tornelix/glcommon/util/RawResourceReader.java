package com.tornelix.glcommon.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the text contents of a raw resource.
 */
public class RawResourceReader {

    /**
     * Read the raw text file from resource id.
     *
     * @param context the {@link Context} to open the raw resource from.
     * @param resourceId the resource id to load.
     * @return the string contents of the resource, or null if reading failed.
     */
    public static String readTextFromResource(Context context, int resourceId) {
        // The reader closes the stream when done, and a missing id throws from openRawResource
        // rather than returning null.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        StringBuilder body = new StringBuilder();

        try {
            // Every line, including the last, gets a trailing newline, so a non-empty resource
            // always ends with '\n' and an empty one yields "".
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }

        return body.toString();
    }
}
