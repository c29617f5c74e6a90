/*
 * Converts one image file into a downscaled WEBP or JPEG proxy. It reads up to 32 header bytes to
 * detect the format. If detection fails it falls back to MIME hints and then the file extension.
 * It decodes with BitmapFactory, or with the native TIFF decoder for TIFF, then applies EXIF
 * rotation and caps the longest side at 2048 pixels. The result is encoded to a hidden temporary
 * file beside the output and renamed into place. Failures to read, detect or decode are logged and
 * return without writing anything. Encode and rename failures throw, and cleanup removes partial
 * files.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

public final class ImageTranscoder {
    /**
     * Callers must check for failure by the output file's presence, because the decode and
     * detection failures only log and return. typeHint wins over fallbackTypeHint for signature
     * detection, and fileName overrides the file's own name for the extension fallback.
     */
    public final void transcodeImage(File file, File outputFile, String typeHint, String fallbackTypeHint, String fileName, OutputFormat readOnlyProperty) throws IOException, ProxyEncodeException {
        SourceFormat unknownFormat = SourceFormat.UNKNOWN;
        // A missing, non-regular or zero-length source is rejected up front, so the header read
        // below always has at least one byte.
        if (!file.isFile() || file.length() <= 0L) {
            Logger2.logFailure("源文件不存在或为空");
            return;
        }
        // Read up to the first 32 bytes for signature detection
        byte[] header = new byte[32];
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            int count = 0;
            // read may return fewer bytes than asked, so the loop keeps filling until 32 bytes are
            // read or the stream ends.
            while (count < 32) {
                int read = fileInputStream.read(header, count, 32 - count);
                if (read <= 0) {
                    break;
                }
                count += read;
            }
            if (count != 32) {
                // Trims the buffer to the bytes actually read so detection sees the true length.
                // For example a 10-byte file yields a 10-element header.
                header = Arrays.copyOf(header, count);
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
        // Together with the catch above, this closes the stream on both the normal and the
        // exception path, like try-with-resources.
        CloseableKt.closeFinally(fileInputStream, null);
        String name = fileName == null ? file.getName() : fileName;
        ImageFormat detected = SharedUtils.detectType(typeHint == null ? fallbackTypeHint : typeHint, name, header.length, header).getKind();
        SourceFormat sourceFormat;
        if (detected != null) {
            // Maps the detected kind's ordinal to a SourceFormat. Ordinals 2 and 3 both become
            // TIFF, and an ordinal above 8 ends the call through Logger2.unreachable.
            switch (detected.ordinal()) {
                case 0:
                    sourceFormat = SourceFormat.JPEG;
                    break;
                case 1:
                    sourceFormat = SourceFormat.PNG;
                    break;
                case 2:
                case 3:
                    sourceFormat = SourceFormat.TIFF;
                    break;
                case 4:
                    sourceFormat = SourceFormat.BMP;
                    break;
                case 5:
                    sourceFormat = SourceFormat.WEBP;
                    break;
                case 6:
                    sourceFormat = SourceFormat.HEIF;
                    break;
                case 7:
                    sourceFormat = SourceFormat.AVIF;
                    break;
                case 8:
                    sourceFormat = SourceFormat.GIF;
                    break;
                default:
                    Logger2.unreachable();
                    return;
            }
        } else {
            // When the signature gives no kind, the MIME hints are tried in order, and only if
            // both yield null does the extension decide.
            sourceFormat = SourceFormat.fromMimeType(typeHint);
            if (sourceFormat == null) {
                sourceFormat = SourceFormat.fromMimeType(fallbackTypeHint);
                if (sourceFormat == null) {
                    // Fall back to the file extension
                    String extension;
                    String lowerCase;
                    // substringAfterLast returns "" when there is no dot, which falls to UNKNOWN.
                    // For example "scan.TIF" lowers to "tif" and gives TIFF, while "photo" gives
                    // UNKNOWN.
                    if (name != null && (extension = StringsKt.substringAfterLast(name, '.', "")) != null) {
                        Locale locale = Locale.US;
                        lowerCase = extension.toLowerCase(locale);
                    } else {
                        lowerCase = null;
                    }
                    if (lowerCase != null) {
                        switch (lowerCase) {
                            case "bmp":
                                sourceFormat = SourceFormat.BMP;
                                break;
                            case "dng":
                                sourceFormat = SourceFormat.RAW;
                                break;
                            case "gif":
                                sourceFormat = SourceFormat.GIF;
                                break;
                            case "jpg":
                                sourceFormat = SourceFormat.JPEG;
                                break;
                            case "png":
                                sourceFormat = SourceFormat.PNG;
                                break;
                            case "raw":
                                sourceFormat = SourceFormat.RAW;
                                break;
                            case "tif":
                                sourceFormat = SourceFormat.TIFF;
                                break;
                            case "avif":
                                sourceFormat = SourceFormat.AVIF;
                                break;
                            case "heic":
                                sourceFormat = SourceFormat.HEIF;
                                break;
                            case "heif":
                                sourceFormat = SourceFormat.HEIF;
                                break;
                            case "jpeg":
                                sourceFormat = SourceFormat.JPEG;
                                break;
                            case "tiff":
                                sourceFormat = SourceFormat.TIFF;
                                break;
                            case "webp":
                                sourceFormat = SourceFormat.WEBP;
                                break;
                            default:
                                sourceFormat = SourceFormat.UNKNOWN;
                                break;
                        }
                    } else {
                        sourceFormat = SourceFormat.UNKNOWN;
                    }
                }
            }
        }
        if (sourceFormat != unknownFormat) {
            SourceFormat jpegFormat = SourceFormat.JPEG;
        }
        int ordinal = sourceFormat.ordinal();
        Bitmap decoded;
        // Ordinal 3 takes the native decoder branch below, ordinals 8 and 9 are rejected with a
        // log, and every other format, UNKNOWN included, is tried with BitmapFactory.
        if (ordinal != 3) {
            if (ordinal == 8 || ordinal == 9) {
                Logger2.logFailure("不支持的图片格式: " + sourceFormat);
                return;
            }
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. A
            // non-positive size means BitmapFactory cannot read the file.
            BitmapFactory.decodeFile(file.getAbsolutePath(), boundsOptions);
            int outWidth = boundsOptions.outWidth;
            if (outWidth <= 0) {
                Logger2.logFailure("栅格图片无法解码");
                return;
            }
            int outHeight = boundsOptions.outHeight;
            if (outHeight <= 0) {
                Logger2.logFailure("栅格图片无法解码");
                return;
            }
            int sampleSize;
            // Doubles the sample size until the larger subsampled side is at most 4096. For
            // example 10000×6000 needs 1 → 2 → 4, giving about 2500×1500, so the full-size bitmap
            // is never allocated.
            for (sampleSize = 1; Math.max(outWidth / sampleSize, outHeight / sampleSize) > 4096; sampleSize *= 2) {
            }
            String absolutePath = file.getAbsolutePath();
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            // ARGB_8888 keeps an alpha channel, which later decides between lossless and lossy
            // WEBP.
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decoded = BitmapFactory.decodeFile(absolutePath, decodeOptions);
            if (decoded == null) {
                Logger2.logFailure("栅格图片无法解码");
                return;
            }
        } else {
            // TIFF goes through the native TIFF decoder
            try {
                // The native library must be loaded before any TiffBitmapFactory call; if it is
                // missing, the call logs and returns instead of crashing.
                System.loadLibrary("tifffactory");
            } catch (UnsatisfiedLinkError e) {
                Logger2.logFailure("TIFF 解码器不可用");
                return;
            }
            TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
            options.inJustDecodeBounds = true;
            TiffBitmapFactory.decodeFile(file, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Logger2.logFailure("TIFF 无法解码");
                return;
            }
            TiffBitmapFactory.Options options2 = new TiffBitmapFactory.Options();
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int sampleSize;
            // Uses the same power-of-two subsampling as the raster branch, so TIFFs are capped at
            // 4096 on the larger side too.
            for (sampleSize = 1; Math.max(outWidth / sampleSize, outHeight / sampleSize) > 4096; sampleSize *= 2) {
            }
            options2.inSampleSize = sampleSize;
            // Caps the native decoder's working memory at 67108864 bytes, which is 64 × 1024 ×
            // 1024.
            options2.inAvailableMemory = 67108864L;
            decoded = TiffBitmapFactory.decodeFile(file, options2);
            if (decoded == null) {
                Logger2.logFailure("TIFF 无法解码");
                return;
            }
        }
        int rotation = 0;
        try {
            // Any failure reading orientation is swallowed, leaving rotation at 0, so a file with
            // missing or broken EXIF data is still converted unrotated.
            rotation = new ExifOrientationReader(file.getAbsolutePath()).rotationDegrees();
        } catch (Exception e) {
        }
        Bitmap rotated;
        if (rotation == 0) {
            rotated = decoded;
        } else {
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap can return the source itself, so the original is recycled only when a
            // new bitmap was actually produced.
            rotated = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
            if (rotated != decoded) {
                decoded.recycle();
            }
        }
        int max = Math.max(rotated.getWidth(), rotated.getHeight());
        Bitmap scaled;
        if (max <= 2048) {
            scaled = rotated;
        } else {
            // Scales both sides by the same factor so the longer side becomes 2048. For example
            // 4000×3000 gives f = 0.512 and 2048×1536. coerceAtLeast keeps a very thin side from
            // truncating to 0, so 5000×1 becomes 2048×1.
            float f = 2048.0F / max;
            scaled = Bitmap.createScaledBitmap(rotated, RangesKt.coerceAtLeast((int) (rotated.getWidth() * f), 1), RangesKt.coerceAtLeast((int) (rotated.getHeight() * f), 1), true);
        }
        File parentFile = outputFile.getParentFile();
        if (parentFile != null) {
            // Write to a temporary file first, then rename it into place
            File tempFile = new File(parentFile, ComposeNodeHelper.concat3(".", outputFile.getName(), ".tmp"));
            try {
                File parentFile2 = outputFile.getParentFile();
                if (parentFile2 != null) {
                    parentFile2.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    Bitmap.CompressFormat format;
                    // Output ordinal 0 produces WEBP and ordinal 1 produces JPEG. On API 30 and
                    // later, WEBP is lossless when the bitmap has alpha and lossy otherwise; older
                    // releases only offer the generic WEBP format.
                    switch (readOnlyProperty.ordinal()) {
                        case 0:
                            if (Build.VERSION.SDK_INT >= 30) {
                                format = scaled.hasAlpha() ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP_LOSSY;
                            } else {
                                format = Bitmap.CompressFormat.WEBP;
                            }
                            break;
                        case 1:
                            format = Bitmap.CompressFormat.JPEG;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    // Quality is 100 only for lossless WEBP, meaning WEBP with alpha on API 30 and
                    // later; every other case encodes at 85. A false return from compress becomes
                    // a ProxyEncodeException.
                    if (!scaled.compress(format, readOnlyProperty == OutputFormat.WEBP && scaled.hasAlpha() && Build.VERSION.SDK_INT >= 30 ? 100 : 85, fileOutputStream)) {
                        throw new ProxyEncodeException(readOnlyProperty.name() + " 编码失败");
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(fileOutputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(fileOutputStream, null);
                // The rename commits the proxy. If it fails, the exception propagates after the
                // finally block has removed the temporary file.
                if (!tempFile.renameTo(outputFile)) {
                    throw new IllegalStateException("代理图原子提交失败");
                }
            } finally {
                // The finally block runs on success and on every exception. It recycles the
                // bitmaps created by rotation and scaling and deletes the temporary file, which is
                // already gone after a successful rename. It also removes an output left missing
                // or empty.
                if (rotated != decoded) {
                    rotated.recycle();
                }
                if (scaled != rotated) {
                    scaled.recycle();
                }
                tempFile.delete();
                if (!outputFile.isFile() || outputFile.length() <= 0L) {
                    outputFile.delete();
                }
            }
            return;
        }
        // Reached only when the output has no parent directory. The method then logs and returns
        // without decoding into any file.
        Logger2.logErrorMessage("缺少输出目录");
    }
}
