/*
 * Image helpers for upload: read a photo at reduced resolution, then re-encode it as JPEG at
 * falling quality into a new file named by the current time.
 */
package com.jalnetor.qingcheshulu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 按不超过1280像素的边长缩小读取图片
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = 1;
        // inSampleSize works in powers of two: a 4000x3000 photo tests 4000, 2000, then 1000, so
        // size ends at 4 and the decode is 1000x750. If the file cannot be decoded the bounds are
        // -1, the loop is skipped and decodeFile returns null.
        while (Math.max(options.outWidth, options.outHeight) / size > 1280) {
            size *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩为不超过100K的JPG存入目录dir，返回文件路径
     */
    public static String compressImage(Bitmap bitmap, String dir) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 90 and so on down to 10; at 10 the loop stops whatever the size, so
        // the file can still be above 100 KB.
        while (baos.size() > 100 * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File folder = new File(dir);
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists.
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
