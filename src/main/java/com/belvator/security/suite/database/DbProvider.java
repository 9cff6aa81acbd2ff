package com.belvator.security.suite.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over the app database. The table is the last path segment of the URI, so
 * each dbmodel class's URI reaches its own table. The controllers use the static resolver, which
 * BelvatorApp sets at start.
 */
public class DbProvider extends ContentProvider {
    public static ContentResolver contentResolver;

    public static int getRowsCount(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = contentResolver.query(uri, new String[]{"count(*)"}, selection, selectionArgs, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private SQLiteDatabase database() {
        return DroidOpenHelper.getDatabase(getContext());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The returned URI ends in the new row id, or in -1 when the row was refused. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database().insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
