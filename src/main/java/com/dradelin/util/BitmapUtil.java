/*
 * Copies an image file into the shared Pictures folder under its own name, asks the media scanner
 * to index the copy so galleries list it, and then shows a short toast. Copying runs on the
 * calling thread.
 */
package com.dradelin.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
    /**
     * Copies the image into the shared Pictures folder, tells the media scanner so that the
     * gallery shows it, and shows the message.
     */
    public static void saveImageToGallery(Activity activity, String filePath, String message) throws IOException {
        File source = new File(filePath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored: an existing folder returns false too, and a folder that cannot be
        // made fails at the FileOutputStream below.
        dir.mkdirs();
        // A copy with the same name is overwritten.
        File copy = new File(dir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The scan is asynchronous and has no callback, so the toast may show before the gallery
        // lists the image.
        MediaScannerConnection.scanFile(activity, new String[]{copy.getPath()}, null, null);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
