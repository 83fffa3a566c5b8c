// Stand-in for in.myinnos.savebitmapandsharelib.SaveAndShare: saves a bitmap as a PNG file in the
// public Pictures folder and shows the caller's message.
package in.myinnos.savebitmapandsharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveAndShare {

    /**
     * Writes Pictures/[folder/]name.png ("" = Pictures itself), then toasts the message. Characters
     * that shared storage refuses in file names (the app's names hold a Date's colons) become '_'.
     */
    public static void save(Context context, Bitmap bitmap, String name, String folder, String message) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SaveAndShare", "save failed", e);
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
