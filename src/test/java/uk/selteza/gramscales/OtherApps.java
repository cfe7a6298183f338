/*
 * Fakes the other apps a test needs. install gives Robolectric's package manager an activity that
 * resolves the filter's intents, and serveRow registers a content provider that answers every
 * query with one row. RowProvider reads static fields, so serveRow sets them before registering.
 * Each later serveRow changes the row that every provider registered earlier returns.
 */
package uk.selteza.gramscales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Plays the other apps that Robolectric's device lacks. */
final class OtherApps {

    /** Installs an app whose one activity handles what the filter names. */
    static void install(Activity activity, String packageName, IntentFilter filter) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        // Activities started with an implicit intent carry the default category, so a filter
        // without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Serves one row with the given column at content://authority/... and returns a URI of it. */
    static Uri serveRow(String authority, String column, String value) {
        RowProvider.column = column;
        RowProvider.value = value;
        Robolectric.setupContentProvider(RowProvider.class, authority);
        // query ignores the URI, so the path only gives callers a row-style URI to read.
        return Uri.parse("content://" + authority + "/1");
    }

    public static class RowProvider extends ContentProvider {

        static String column;
        static String value;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection is ignored: the cursor always has the one stored column and the one
            // stored value.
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
}
