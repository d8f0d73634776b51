/*
 * Stand-in for Android's contacts provider, which Robolectric does not have: authority
 * com.android.contacts, phone rows held in memory. insert adds a row (display_name, and data1 for
 * the number) and returns its uri, which is also what a contact pick returns; a query of a row's
 * uri gives that row, any other query gives every row. The example and the tests register it with
 * Robolectric.setupContentProvider; on a device the system's provider answers.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        String last = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int id = 1; id <= rows.size(); id++) {
            if (last != null && last.matches("\\d+") && Long.parseLong(last) != id) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = Phone._ID.equals(columns[c]) ? Integer.valueOf(id) : rows.get(id - 1).get(columns[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(Phone.CONTENT_URI, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
