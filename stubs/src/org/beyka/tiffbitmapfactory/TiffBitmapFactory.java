/*
 * Stand-in for org.beyka.tiffbitmapfactory (a native TIFF decoder that no registry here serves).
 * It hands the work on to the JDK's TIFF reader (javax.imageio) where that exists, as on a JVM;
 * where it does not, decoding fails as the real library does without its native part.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class TiffBitmapFactory {
    private TiffBitmapFactory() {
    }

    public static final class Options {
        public boolean inJustDecodeBounds;
        public int inSampleSize = 1;
        public long inAvailableMemory = 8000L * 8000L;
        public boolean inThrowException;
        public int outWidth = -1;
        public int outHeight = -1;
    }

    /**
     * Fills outWidth/outHeight; returns null for a bounds-only pass. Failures return null, or throw
     * when inThrowException is set.
     */
    public static Bitmap decodeFile(File file, Options options) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            if (in == null) return fail(options, "cannot open " + file);
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return fail(options, "no image reader for " + file);
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                options.outWidth = reader.getWidth(0);
                options.outHeight = reader.getHeight(0);
                if (options.inJustDecodeBounds) return null;
                int sample = Math.max(1, options.inSampleSize);
                long bytes = (long) (options.outWidth / sample) * (options.outHeight / sample) * 4L;
                if (options.inAvailableMemory > 0 && bytes > options.inAvailableMemory) {
                    return fail(options, "decode needs " + bytes + " bytes, limit " + options.inAvailableMemory);
                }
                ImageReadParam param = reader.getDefaultReadParam();
                param.setSourceSubsampling(sample, sample, 0, 0);
                BufferedImage image = reader.read(0, param);
                int w = image.getWidth();
                int h = image.getHeight();
                int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
                return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
            } finally {
                reader.dispose();
            }
        } catch (RuntimeException e) {
            if (options.inThrowException) throw e;
            return null;
        } catch (Throwable t) {
            return fail(options, String.valueOf(t));
        }
    }

    private static Bitmap fail(Options options, String message) {
        if (options.inThrowException) throw new IllegalStateException(message);
        return null;
    }
}
