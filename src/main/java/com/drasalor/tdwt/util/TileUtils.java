/*
 * Names, folders and writes offline map tile files: decoded tiles are saved through saveBitmap
 * under the name from getTileFileName, and the map builds the same name to find them.
 */
package com.drasalor.tdwt.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the offline map tiles under Constant.TILE_PATH.
 */
public class TileUtils {

    /**
     * File name of tile (x, y) at zoom z, e.g. "3_7_5.png". The same name is used when a tile is
     * downloaded and when the map looks it up.
     */
    public static String getTileFileName(int x, int y, int z) {
        // The separators keep names distinct, e.g. (1, 23, 4) and (12, 3, 4).
        return x + "_" + y + "_" + z + ".png";
    }

    /** Same as getTileFileName. */
    public static String getTileName(int x, int y, int z) {
        return getTileFileName(x, y, z);
    }

    /** Creates the directory and its parents if missing. */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes the file if it exists. */
    public static void deleteFile(String path) {
        File file = new File(path);
        // isFile skips directories, so a folder path is left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Writes bitmap to dirPath/fileName, creating the directory, and replacing any file of that
     * name. A ".jpg"/".jpeg" name is written as JPEG, any other as PNG. A null bitmap (a download
     * that did not decode) writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName, String dirPath) throws IOException {
        if (bitmap == null) {
            return;
        }
        createDir(dirPath);
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // FileOutputStream truncates an existing file, which is how a tile of the same name gets
        // replaced.
        FileOutputStream out = new FileOutputStream(new File(dirPath, fileName));
        try {
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
            out.flush();
        } finally {
            // The finally block closes the stream even when compress or flush throws.
            out.close();
        }
    }
}
