/*
 * Reads a whole asset file into memory and decodes it as UTF-8, returning null instead of throwing
 * on any failure.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetUtil {

    /** The asset file's text (UTF-8), or null when it cannot be read. */
    public static String getStringFormAsset(Context ctx, String fileName) {
        try (InputStream in = ctx.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once, after the loop, keeps a multi-byte UTF-8 character from being split
            // across two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
