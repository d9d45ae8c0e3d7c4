package com.wellazo.camera.global;

/**
 * 相机库的常量配置
 */
public class CameraConstants {
    /**
     * 拍完照片跳出去的界面选好图片装入一个ArrayList<String>后，回传回来的key,item为照片本地路径
     * <br>{@link CameraGlobalParams#getPicturePaths()}
     */
    public static final String EXTRA_IMG_PATHS = "extra_img_path";
    /**
     * 存到本地的图片的header
     */
    public static final String UFILE_HEADER = "u-";
    /**
     * 图片缓存目录
     */
    public static final String OBBELIX_DIR = "/obbelix";
    /**
     * 裁剪的图片都会保存在这个目录
     */
    public static final String OBBELIX_IMAGES = OBBELIX_DIR + "/images";
    /**
     * 拍照保存的照片名称的前缀
     */
    public static final String TAKE_CAMERA_PIC_PATH = "camera_pic_temp";
    /**
     * 调用系统camera的RequestCode
     */
    public static final int OPEN_SYSTEM_CAMERA_REQUEST_CODE = 10001;
}
