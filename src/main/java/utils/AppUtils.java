package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AppUtils {
    /**
     * The file path of a file: uri, or the _data column of a content: uri; null when the
     * provider has no such column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /**
     * A resource of the app found by its type and name, e.g. ("string", "imgProcessFaild").
     */
    public static String getResourceString(Context context, String type, String name) {
        return context.getString(context.getResources().getIdentifier(name, type, context.getPackageName()));
    }
}
