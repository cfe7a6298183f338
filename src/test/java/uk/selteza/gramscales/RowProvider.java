package uk.selteza.gramscales;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Plays another app's content provider: every query gets one row with the given column. */
public class RowProvider extends ContentProvider {

    static String column;
    static String value;

    /** Serves the row at content://authority/... and returns a URI of it. */
    static Uri serve(String authority, String column, String value) {
        RowProvider.column = column;
        RowProvider.value = value;
        Robolectric.setupContentProvider(RowProvider.class, authority);
        return Uri.parse("content://" + authority + "/1");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        cursor.addRow(new Object[] {value});
        return cursor;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
