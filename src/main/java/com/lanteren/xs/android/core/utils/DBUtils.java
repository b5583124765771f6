/*
 * Rewrites stored file paths in the forms and instances SQLite databases when the storage root
 * changes. For each column it first checks with an empty query that the column exists. It then
 * replaces the leading old root with the new one in one UPDATE per column.
 */
package com.lanteren.xs.android.core.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;

import java.io.File;

import timber.log.Timber;

public class DBUtils {

    public static boolean existsColumnInTable(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows but still reports the column names, so the check reads no data.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            // A missing table or any other query error counts as the column not existing.
            return false;
        }
    }

    /**
     * Rewrites the file paths stored in the forms and instances databases from oldRoot to newRoot.
     */
    public static void updateDBPaths(String oldRoot, String newRoot) {
        replacePaths("forms.db", "forms", oldRoot, newRoot, "formFilePath", "formMediaPath");
        replacePaths("instances.db", "instances", oldRoot, newRoot, "instanceFilePath");
    }

    private static void replacePaths(String dbName, String table, String oldRoot, String newRoot, String... columns) {
        File dbFile = lanterenXS.getInstance().getDatabasePath(dbName);
        // A database that was never created has no paths to rewrite.
        if (!dbFile.exists()) {
            return;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String column : columns) {
                if (existsColumnInTable(db, table, column)) {
                    // Example: with oldRoot /a/odk (length 6) and newRoot /b/odk, the value
                    // /a/odk/forms/x.xml gives substr from position 7 (SQLite counts from 1),
                    // which is /forms/x.xml. The result is /b/odk/forms/x.xml. Rows whose value
                    // does not start with oldRoot are untouched.
                    db.execSQL("UPDATE " + table + " SET " + column + " = ? || substr(" + column + ", ?) WHERE "
                                    + column + " LIKE ?",
                            new Object[]{newRoot, oldRoot.length() + 1, oldRoot + "%"});
                }
            }
        } catch (Exception e) {
            Timber.log(Log.ERROR, e, "updateDBPaths " + dbName);
        }
    }
}
