/*
 * Serves one SQLite table through the ContentProvider interface. The database file is named after
 * the table and is opened on first use by the SQLiteOpenHelper set up in onCreate. Every entry
 * point checks the URI with isItem first, and for a row URI the where and whereArgs helpers add an
 * _id test bound to the last path segment, so query, update and delete narrow to a row the same
 * way. Subclasses supply completeInsert, which runs on a copy of the values before each insert,
 * and deleteFiles, which runs on each matching row before those rows are removed. Each change
 * notifies the resolver, so cursors from query, which watch their URI, can refresh.
 */
package org.raltalor.collect.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

/**
 * A content provider over one SQLite table: "content://authority/table" names all rows,
 * "content://authority/table/id" one row.
 */
abstract class TableProvider extends ContentProvider {
    /**
     * Table name; it is also the stem of the database file name and the first path segment every
     * URI must have.
     */
    private final String table;
    /**
     * Column definitions pasted after the _id column in CREATE TABLE, e.g. "name TEXT, path TEXT".
     */
    private final String columns;
    private final String dirType;
    private final String itemType;
    private SQLiteOpenHelper helper;

    TableProvider(String table, String columns, String dirType, String itemType) {
        this.table = table;
        this.columns = columns;
        this.dirType = dirType;
        this.itemType = itemType;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database opens on the first getReadableDatabase or
        // getWritableDatabase, and the inner onCreate runs only when the file does not exist yet.
        helper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * "/table" gives false and "/table/7" gives true; "/table/7/x" has three segments and gives
     * false; an empty path or "/other/7" throws IllegalArgumentException.
     */
    private boolean isItem(Uri uri) {
        if (!uri.getPathSegments().isEmpty() && table.equals(uri.getPathSegments().get(0))) {
            return uri.getPathSegments().size() == 2;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private String where(Uri uri, String selection) {
        // With selection "status=?" on ".../table/7" the result is "(status=?) AND (_id=?)"; with
        // no selection it is just "_id=?".
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        // The row id goes last among the arguments, matching the _id test that where appends last;
        // the segment is bound as text, not parsed.
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? itemType : dirType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Fills the values a new row derives from the given ones. */
    abstract void completeInsert(ContentValues values);

    /** Removes the files of a row that is deleted. */
    abstract void deleteFiles(Cursor row);

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Rows are added only through the table URI, since SQLite picks the new id.
        if (isItem(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A copy, so completeInsert can add columns without changing the caller's values; null
        // becomes an empty set.
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        completeInsert(values);
        long id = helper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and then no change is notified.
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = whereArgs(uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The matching rows are read with the same where and args before the delete, because
        // deleteFiles needs their column values, which are gone once the rows are removed.
        try (Cursor rows = db.query(table, null, where, args, null, null, null)) {
            while (rows.moveToNext()) {
                deleteFiles(rows);
            }
        }
        // If the row query or deleteFiles throws, nothing is deleted from the table.
        int count = db.delete(table, where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table, values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Children go first because File.delete removes only empty directories; listFiles gives null
     * for a plain file, which is then just deleted.
     */
    static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
