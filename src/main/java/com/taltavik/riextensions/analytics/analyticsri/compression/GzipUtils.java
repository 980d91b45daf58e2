/*
 * Turns a string into gzip bytes and back again, working wholly in memory with no state kept
 * between calls; both directions use UTF-8, so text compressed here decompresses to the same
 * characters.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for UTF-8 text. I/O errors (for example data that is not gzip) come out unchecked.
 */
public class GzipUtils {

    public static byte[] compress(String data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
            // Closing before toByteArray writes the gzip trailer; without it the bytes would be
            // cut short and decompress would fail on them.
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decompress(byte[] compressed) {
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream, so input
            // of any length is handled.
            while ((read = gzip.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            gzip.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
