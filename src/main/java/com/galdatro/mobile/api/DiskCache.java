package com.galdatro.mobile.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept as files in the app's cache directory, one file per key.
 */
public class DiskCache {
    private File directory;

    public DiskCache(Activity activity) {
        this.directory = new File(activity.getCacheDir(), "images");
    }

    private File fileFor(String key) {
        return new File(directory, Integer.toHexString(key.hashCode()) + ".png");
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Bitmap get(String key) {
        File file = fileFor(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void put(String key, Bitmap bitmap) {
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A bitmap that can't be stored is fetched again next time.
        }
    }

    public void evictAll() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
