/*
 * Gzip-compresses a string's UTF-8 bytes into a byte array and turns such an array back into the
 * string, entirely in memory; the two static methods undo each other.
 */
package com.milerix.util.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class APGZip {
	
	public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(text.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(text.getBytes(StandardCharsets.UTF_8));
        // Closing the gzip stream flushes the remaining deflate output and writes the gzip
        // trailer, so it has to come before toByteArray or the array would be incomplete.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
	
	public static String decompressed(byte[] compressed) throws IOException {
        final int BUFFER_SIZE = 1024;
        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(bis, BUFFER_SIZE);
        // The bytes are decoded once at the end, so no character is cut between two chunks.
        ByteArrayOutputStream string = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead;
        // Copies each chunk of up to 1024 decompressed bytes until read returns -1 at the end of
        // the gzip data.
        while ((bytesRead = gis.read(data)) != -1) {
            string.write(data, 0, bytesRead);
        }
        gis.close();
        bis.close();
        return new String(string.toByteArray(), StandardCharsets.UTF_8);
    }
}
