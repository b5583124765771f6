/*
 * Lists MediaStore entries by their path column and keeps those whose parent folder ends with the
 * given relative folder, mapping each file name to its content Uri. The single-file lookup reuses
 * this full listing and picks one name from it.
 */
package com.lanteren.xs.android.core.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * The media of [contentUri] (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI) that lie directly in
 * the folder [path] (relative to the storage root), by file name.
 */
fun ContentResolver.queryAllFromExternalStorageForMediaTypeAndPath(contentUri: Uri, path: String): HashMap<String, Uri> {
    val media = HashMap<String, Uri>()
    // Trimming separators makes "Pictures/x/" and "/Pictures/x" match in the same way.
    val folder = path.trim(File.separatorChar)
    @Suppress("DEPRECATION")
    val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
    @Suppress("DEPRECATION")
    query(contentUri, projection, "${MediaStore.MediaColumns.DATA} LIKE ?", arrayOf("%${File.separator}$folder${File.separator}%"), null)?.use { cursor ->
        while (cursor.moveToNext()) {
            val file = File(cursor.getString(1) ?: continue)
            if (file.parent?.endsWith(File.separator + folder) == true) {
                // A later row with the same file name replaces an earlier one.
                media[file.name] = ContentUris.withAppendedId(contentUri, cursor.getLong(0))
            }
        }
    }
    return media
}

/** The file [name] in the folder [path] of [contentUri], as (name, content Uri), or null. */
fun ContentResolver.queryFirstFromExternalStorageForMediaTypeAndPath(contentUri: Uri, path: String, name: String): Pair<String, Uri>? =
    queryAllFromExternalStorageForMediaTypeAndPath(contentUri, path)[name]?.let { Pair(name, it) }
