/*
 * Gzips a whole byte array in memory, with the buffer pre-sized to the input length; close must
 * run before toByteArray, since closing writes the last compressed block and the gzip trailer.
 */
package br.com.solvovia.ilocate.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompressionUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }
}
