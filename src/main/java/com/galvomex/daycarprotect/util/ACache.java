package com.galvomex.daycarprotect.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Persistent key -> string store: one file per key in {@code cacheDir/ACache}.
 * The file name is the MD5 of the key, so any key (including ones sent by the page) is a valid name.
 */
public class ACache {
    /**
     * One static lock for every instance: get makes a new ACache each call, but all share the same
     * folder.
     */
    private static final Object LOCK = new Object();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            // If the folder cannot be made, the value is dropped without notice.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            File file = fileFor(key);
            // Written to a temporary file first, so a reader never sees half a value.
            File tmp = new File(dir, file.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                tmp.delete();
                return;
            }
            // On Android renameTo replaces an existing file; if it fails, the old value stays and
            // the temporary file is removed.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        }
    }

    /**
     * @return the stored value, or null when the key was never stored (or cannot be read)
     */
    public String getAsString(String key) {
        synchronized (LOCK) {
            File file = fileFor(key);
            if (!file.isFile()) {
                return null;
            }
            // Sized from the file length; the loop stops early at end of stream and only the off
            // bytes read are turned into text.
            byte[] data = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return new String(data, 0, off, StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    private File fileFor(String key) {
        try {
            // Any key gives 32 hex characters, so its length and characters never limit the file
            // name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0..255, so each byte becomes exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
