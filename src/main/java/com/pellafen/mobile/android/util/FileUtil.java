package com.pellafen.mobile.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's internal storage.
 */
public final class FileUtil {

    private FileUtil() {}

    /**
     * Writes the stream to the app's files directory under the given name.
     *
     * @return true if the whole stream was written
     */
    public static boolean writeToInternalStorage(final Context ctx, final InputStream in, final String fileName) {
        try {
            final OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (final IOException e) {
            return false;
        }
    }
}
