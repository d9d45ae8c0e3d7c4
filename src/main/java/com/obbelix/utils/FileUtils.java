/*
 * Finds a writable app directory and takes file names from paths. getRootDir tries up to three
 * bases in order: public external storage, then the app's external files directory, then its
 * internal one. It returns the first base where relDir is usable.
 */
package com.obbelix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件目录工具。
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 取得（必要时创建）根目录下的relDir目录。
     *
     * @param relDir   相对目录，如"/obbelix/images"
     * @param isPublic true时优先用共享的外部存储（其他应用如相机、安装器也能读写），
     *                 false时只用应用自己的目录
     * @return 已存在且可写的目录，都不可用时为null
     */
    public static File getRootDir(Context context, String relDir, boolean isPublic) {
        File[] bases = new File[3];
        if (isPublic && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            bases[0] = Environment.getExternalStorageDirectory();
        }
        bases[1] = context.getExternalFilesDir(null);
        bases[2] = context.getFilesDir();
        for (File base : bases) {
            // Unavailable bases are null, including the public one when it was not requested or is
            // not mounted.
            if (base == null) {
                continue;
            }
            File dir = new File(base, relDir);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return dir;
            }
        }
        return null;
    }

    /**
     * 路径的最后一段。例："/a/b/u-1.jpg"得到"u-1.jpg"。
     */
    public static String getFileName(String path) {
        // With no '/' in the path, lastIndexOf gives -1 and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
