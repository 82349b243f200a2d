package com.galvomex.daycarprotect.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers for the web screens: content URIs for picked files, and saving a base64 image.
 */
public class FileUtil {

    /**
     * A content:// URI for the file from the app's FileProvider (authority: package name + ".fileprovider").
     * The provider's paths must cover the file, else FileProvider throws IllegalArgumentException.
     */
    public static Uri file2Uri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Decodes a base64 JPEG or PNG image (the part after "base64,"; a whole "data:image/...;base64,"
     * string is accepted too) and writes it to the app's pictures folder.
     *
     * @return the written file, or null when the string is not a base64 JPEG/PNG or it cannot be written
     */
    public static File saveBase64toFile(String b64, Context context) {
        if (b64 == null) {
            return null;
        }
        // Everything up to and including the first "base64," is dropped, so
        // "data:image/png;base64,AAA" leaves "AAA".
        int comma = b64.indexOf("base64,");
        if (comma >= 0) {
            b64 = b64.substring(comma + "base64,".length());
        }
        byte[] bytes;
        try {
            // Malformed base64 throws IllegalArgumentException, which gives null.
            bytes = Base64.decode(b64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String ext;
        // The type comes from the leading bytes, not from the data: prefix: JPEG starts FF D8 FF,
        // PNG starts 0x89 "PNG".
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8 && (bytes[2] & 0xff) == 0xFF) {
            ext = ".jpg";
        } else if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            ext = ".png";
        } else {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The name is the current time in milliseconds plus the detected extension.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ext);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            // A partly written file is removed so no broken image is left.
            file.delete();
            return null;
        }
        return file;
    }
}
