/*
 * Resolves the app's photo and APK directories through the obbelix root-dir helper and offers
 * listing, counting and deleting over them. Every directory walk goes through listFiles, which
 * turns a null path or an unlistable directory into an empty, path-sorted array, so the loops
 * never see null.
 */
package com.talsania.cuotiben.tools;

import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.entity.PhotoItem;
import com.wellazo.camera.global.CameraConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 旧版界面用到的目录. 照片目录是相机库(CacheStoreUtil)保存照片的目录:
 * 裁剪后的照片(待发送)和相机拍下的原图.
 */
public class FileUtils {

    private static final FileUtils mInstance = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getInst() {
        return mInstance;
    }

    /**
     * 待发送照片的目录, 即相机库保存裁剪照片的目录 (CacheStoreUtil.getCropPicPath)
     */
    public String getPhotoTempPath() {
        return getDirPath(CameraConstants.OBBELIX_IMAGES, false);
    }

    /**
     * 相机拍下的原图的目录 (CacheStoreUtil.getCameraPicPath)
     */
    public String getPhotoSavedPath() {
        return getDirPath(CameraConstants.OBBELIX_IMAGES, true);
    }

    /**
     * 下载的apk的目录, 与新版相同
     */
    public String getapkSavePath() {
        return getDirPath(Constants.JZH_APKS, true);
    }

    /**
     * @return apk目录中名为name的apk文件的路径, 没有时为空字符串
     */
    public String isApkFileExist(String name) {
        // Returns "" when the directory is missing or null, or holds no regular file with exactly
        // that name.
        for (File file : listFiles(getapkSavePath())) {
            if (file.isFile() && file.getName().equals(name)) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * 目录中的图片, 按文件名排序
     */
    public ArrayList<PhotoItem> findPicsInDir(String dir) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        for (File file : listFiles(dir)) {
            // Lower-casing first makes the extension test case-insensitive, so IMG.JPG matches.
            // The order follows listFiles' path sort.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                items.add(new PhotoItem(file.getAbsolutePath()));
            }
        }
        return items;
    }

    /**
     * 删除文件, 或删除目录中的所有内容
     */
    public void delete(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Subdirectories are emptied recursively before their own delete call, since File.delete
        // does not remove a non-empty directory. The directory at path itself is kept; only a
        // plain file at path is removed.
        for (File child : listFiles(path)) {
            if (child.isDirectory()) {
                delete(child.getAbsolutePath());
            }
            child.delete();
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    public int getFolderFileCount(String path) {
        int count = 0;
        // Counts only regular files directly in the directory, not those in subdirectories.
        for (File file : listFiles(path)) {
            if (file.isFile()) {
                count++;
            }
        }
        return count;
    }

    private File[] listFiles(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        // File sorting compares pathnames, which gives the name order the lists above rely on.
        Arrays.sort(files);
        return files;
    }

    private String getDirPath(String relDir, boolean isPublic) {
        File dir = com.obbelix.utils.FileUtils.getRootDir(MyApplication.getContext(), relDir, isPublic);
        // Null when the helper gives no directory, which listFiles then treats as empty.
        return dir == null ? null : dir.getAbsolutePath();
    }
}
