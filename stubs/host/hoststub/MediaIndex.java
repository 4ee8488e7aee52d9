/*
 * Stand-in for the phone's media index (the provider behind MediaStore.AUTHORITY), which the host,
 * Robolectric, has not in a usable form. It holds no rows: a query finds none, and insert, update
 * and delete change none (delete answers 0, as a phone does when no row matches).
 */
package hoststub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class MediaIndex extends ContentProvider {

    /** Puts the stand-in in place of the media index for this run. */
    public static void register() {
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new MatrixCursor(projection == null ? new String[0] : projection);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
