/*
 * Writes zip archives from files or from content Uris. Each input is streamed through one shared
 * add() step, which opens an entry, copies the bytes in 8 KB chunks and closes the entry. Each
 * input stream is closed by try-with-resources before the next entry starts, and the archive is
 * closed after the last one.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtil {

    /** Zips the given files (not folders) by name into zipPath. */
    public static void zip(File[] files, String zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                // Only regular files are added, under their bare name; a second file with the same
                // name makes putNextEntry throw a ZipException.
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        add(out, file.getName(), in);
                    }
                }
            }
        }
    }

    /** Zips the content of the given Uris into zipPath, each under the last segment of its Uri. */
    public static void zipContentUris(Context context, List<Uri> uris, String zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The archive is already created at this point, so a null list leaves an empty zip
            // file at zipPath.
            if (uris == null) {
                return;
            }
            for (Uri uri : uris) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // The entry name comes from the Uri and not from the provider's display name,
                    // so two Uris with the same last segment collide like same-named files.
                    add(out, uri.getLastPathSegment(), in);
                }
            }
        }
    }

    private static void add(ZipOutputStream out, String name, InputStream in) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.closeEntry();
    }
}
