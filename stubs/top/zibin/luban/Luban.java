// Stand-in for Luban (top.zibin.luban), the image compression library. Files smaller than ignoreBy
// KB are passed through; larger ones are decoded with a sample size that brings the longer side to
// at most MAX_SIDE pixels and written as a JPEG (quality 60) into the app's cache directory.
// The work runs on a background thread; the listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File file;
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File source = file;
            final int ignoreBy = ignoreByKb;
            final File targetDir = context.getCacheDir();
            final OnCompressListener l = listener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress(source, ignoreBy, targetDir);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onSuccess(result);
                            }
                        });
                    } catch (final IOException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    static File compress(File source, int ignoreByKb, File targetDir) throws IOException {
        if (source.length() <= (long) ignoreByKb * 1024) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // The sample size doubles until the longer side fits MAX_SIDE: 4000 px goes through sizes
        // 1, 2 and 4 and decodes at 1000 px. Luban itself sizes by its own ratio-based rule.
        while (longer / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // No EXIF orientation is read or applied here, whereas Luban rotates the decoded picture
        // to match it.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        File target = new File(targetDir, "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
