/*
 * Prepares photos for upload. compressImage decodes a file scaled down to fit a box,
 * compressToSize re-encodes a bitmap as JPEG until it is near a size limit, and saveFileBitmap
 * writes a bitmap into a shared temporary folder that deleteFileBitmap empties. Every file method
 * goes through getTempFolder, which creates the folder on demand, so no setup call is needed
 * first. All files share the folder's one namespace, so saving the same name twice overwrites the
 * first file.
 */
package com.gardara.blackeye.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发布照片用的图片处理: 按尺寸解码、JPEG 压缩, 和存放缩略图/上传图片的临时目录。
 * 临时目录在 java.io.tmpdir 下 (Android 上就是应用的缓存目录)。
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    private static final String TEMP_FOLDER = "blackeye_img";
    /** compressToSize 的目标大小 (字节)。 */
    private static final int MAX_JPEG_SIZE = 100 * 1024;

    /**
     * 解码 path 的图片, 缩到 w x h 以内 (保持宽高比)。文件不能解码时返回 null。
     */
    public static Bitmap compressImage(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated while the
        // sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // Unknown dimensions or a non-positive box keep a sample size of 1, so the image is
        // decoded at full size and the rescale below is skipped.
        if (width > 0 && height > 0 && w > 0 && h > 0) {
            // Taking the larger ratio makes both sides fit. A 4000x3000 image into 800x800 gives
            // max(ceil 5, ceil 3.75 = 4) = 5.
            sampleSize = Math.max((int) Math.ceil(width / (double) w), (int) Math.ceil(height / (double) h));
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.d(TAG, "不能解码: " + path);
            return null;
        }
        // inSampleSize 可能被解码器取成 2 的幂, 还大时再缩一次
        if (w > 0 && h > 0 && (bitmap.getWidth() > w || bitmap.getHeight() > h)) {
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * JPEG 压缩: 从质量 100 起每次降 10, 直到不超过约 100KB (最低 10), 再解码回 Bitmap。
     */
    public static Bitmap compressToSize(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps through 100, 90, ..., 10, so there are at most nine re-encodes. If even
        // quality 10 exceeds MAX_JPEG_SIZE, that last encoding is kept anyway.
        while (baos.size() > MAX_JPEG_SIZE && quality > 10) {
            quality -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Falls back to the input bitmap if decoding the JPEG bytes fails. Otherwise the result is
        // a new bitmap, and the input is not recycled here.
        return bitmap != null ? bitmap : image;
    }

    /**
     * 把 bitmap 以 JPEG 写成临时目录里的 name, 返回这个文件。bitmap 为 null 或写入失败时,
     * 同名的旧文件被删掉 (返回的文件不存在)。
     */
    public static File saveFileBitmap(String name, Bitmap bitmap) {
        File dir = getTempFolder();
        File file = new File(dir, name);
        if (bitmap == null) {
            file.delete();
            return file;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.d(TAG, "保存失败: " + file, e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return file;
    }

    /**
     * 清空临时目录。
     */
    public static void deleteFileBitmap() {
        // Only direct entries are deleted; a non-empty subfolder would stay because File.delete
        // fails on it. listFiles returns null when the folder cannot be read.
        File[] files = getTempFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 临时目录 (saveFileBitmap 写缩略图的地方)。
     */
    public static File getTempFolder() {
        // Resolved under java.io.tmpdir on every call. The folder is created on first use and
        // reused after that.
        File dir = new File(System.getProperty("java.io.tmpdir"), TEMP_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
