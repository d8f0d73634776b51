package utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageScaler {
    /**
     * Scales the bitmap down, keeping its aspect, until it fits maxWidth by maxHeight (a smaller
     * one is kept as it is), and writes it to path as JPEG.
     */
    public static File scaleAndSave(Bitmap bitmap, String path, int maxWidth, int maxHeight) throws IOException {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
