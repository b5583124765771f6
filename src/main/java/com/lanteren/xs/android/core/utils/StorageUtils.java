/*
 * Turns a Uri into a file system path: a file Uri gives its own path, and any other Uri is looked
 * up in the provider's media data column.
 */
package com.lanteren.xs.android.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class StorageUtils {

    /**
     * The file path of a file or media content Uri, or null when the provider gives none.
     */
    @SuppressWarnings("deprecation")
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris need no provider query; their path is the file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // Only the first row is read; a null or empty cursor yields null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException e) {
            // the provider has no such column
        }
        return null;
    }
}
