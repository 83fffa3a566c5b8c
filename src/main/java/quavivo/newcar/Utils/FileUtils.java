/*
 * Static helpers that turn a picked Uri into a filesystem path and a file's bytes into one base64
 * string.
 */
package quavivo.newcar.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The file path behind a file or media Uri, or null when the Uri gives none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries its path directly; any other Uri is queried through the content
        // resolver for its DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; a provider without a DATA column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The whole file as one line of base64, or "" when it can't be read.
     */
    public static String encodeToBase64(File file) {
        // The buffer is sized from file.length; a missing file fails to open below and returns the
        // empty string.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full or the stream ends; an early end leaves the unfilled tail as zero bytes.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // NO_WRAP keeps the output on one line, and every 3 input bytes become 4 characters, e.g.
        // 6 bytes give 8 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
