package com.talsania.cuotiben.common;

import com.talsania.cuotiben.BuildConfig;

/** 
 * @ClassName: Constants
 * @Description:  Constants
 */
public class Constants {

	/** REQUEST&RESULT CODE 界面跳转、返回值 */
	public static final int ACTIVITY_REQUEST_LOGIN_CODE = 1; // 登录界面请求码
	public static final int ACTIVITY_RESULTT_LOGIN_CODE = 12; // 登录界面返回码
	public static final int ACTIVITY_RESULTT_PICPAGER_CODE = 11; // 图片大图界面返回码
	/**
	 * Request codes sent through a support Fragment must fit in 16 bits. Every value here does.
	 */
	public static final int ACTIVITY_REQUEST_PICS_CODE = 10; // 图片界面请求码
	public static final int ACTIVITY_REQUEST_MAIL_CODE = 20; // 邮箱界面请求码
	public static final int ACTIVITY_RESULTT_MAIL_CODE = 21; // 邮箱界面返回码
	public static final int ACTIVITY_REQUEST_MAIN_CODE = 30; // 首页请求码
	public static final int ACTIVITY_REQUEST_BOOK_CODE = 40; // 错题册拍照请求码
	public static final int ACTIVITY_RESULTT_BOOK_CODE = 41; // 错题册拍照返回码
	public static final int ACTIVITY_REQUEST_MSG_CEN_CODE = 51; // 消息中心请求码
	public static final int ACTIVITY_RESULTT_MSG_CEN_CODE = 50; // 消息中心返回码
	public static final int ACTIVITY_REQUEST_CAMERA = 60; // 相机请求码

	/** EXTRA DATA 界面间传递的数据 */
	public static final String EXTRA_PHONE_NUM = "extra_phone_num"; // Phone Number

	public static final String EXTRA_OLD_PHONE_NUM = "extra_old_phone_num"; // Old Phone

	/**
	 * Extras are matched by the string value, not the constant name, so "extra_img_path" must stay
	 * the same for sender and receiver.
	 */
	public static final String EXTRA_IMG_PATHS = "extra_img_path"; // Images Array

	public static final String EXTRA_MSG_CEN_UNREAD_COUNT = "extra_msg_unread_count"; // 未读信息数量

	public static final String EXTRA_USER = "extra_user"; // User Info

	public static final String EXTRA_CURRENT_POSTION = "extra_current_postion"; // current image position

	public static final String EXTRA_IS_NEED_UPLOAD = "extra_is_need_upload"; // current upload new image

	public static final String EXTRA_NO_DELETE = "extra_no_delete"; // 禁止删除

	public static final String EXTRA_BOOK = "extra_book"; // user book

	public static final String EXTRA_ANIMATION = "extra_animation"; // user animation name

	public static final String EXTRA_SHOWIMAGE = "extra_showimage"; // use show image path

	public static final String EXTRA_WEB_URL = "extra_web_url"; // activity extra

	public static final String EXTRA_WEB_HTML = "extra_web_html"; // activity extra

	public static final String EXTRA_WEB_TITLE = "extra_web_title"; // activity extra

	/**
	 * The key text differs from the constant name; only the string value is used.
	 */
	public static final String EXTRA_DOWNLOAD_FILEPATH = "extra_download_result"; // extra

	public static final String EXTRA_CHECK_VERSION = "extra_check_version"; // extra

	public static final String EXTRA_WEB_IS_NOTITLE = "extra_web_is_notitle"; // extra

	public static final String EXTRA_MSGID = "extra_msgid"; // 消息唯一标示符

	public static final String EXTRA_APK_MD5 = "extra_apk_md5"; // 下载apk MD5 value

	public static final String EXTRA_APK_URL = "extra_apk_url"; // 下载apk URL

	public static final String EXTRA_APK_DIR = "extra_apk_dir"; // 下载apk Directory

	public static final String EXTRA_APK_NAME = "extra_apk_name"; // 下载apk Name

	public static final String EXTRA_GOTO_RECORD_LIST = "extra_goto_record_list"; // 跳转到错题记录

	public static final String EXTRA_UPLOAD_TASK_ID = "extra_upload_task_id";

	public static final String EXTRA_UPLOAD_TASK_PROGRESS = "extra_upload_task_progress"; // broadcast intent extra

	/** Service BroadCast 上传广播*/
	public static final String ACTION_RECEIVER_UPLOAD = "com.talsania.cuotiben.upload";

	/**
	 * Broadcast actions carry the application id as a prefix, which keeps them apart from other
	 * apps' actions.
	 */
	public static final String ACTION_RECEIVER_DOWNLOAD = "com.talsania.cuotiben.download";

	public static final String ACTION_SERVER_DOWNLOAD_APK = "com.talsania.cuotiben.download.apk"; // 下载

	public static final String ACTION_RECEIVER_NOTIFICATION = "com.talsania.cuotiben.notification"; // notification

	/** PUSH ID 消息通知*/
	public static final int PUSH_NOTIFICATION_ID = 1;

	/**
	 * Push notifications use id 1 and download notifications use id 0, so the two kinds never
	 * replace each other. Push notifications are further separated by their tag.
	 */
	public static final int DOWNLOAD_NOTIFICATION_ID = 0;

	/** INTERING 间隔、延时*/
	public static final long SPLASH_DELAYED_TIME = 2 * 1000; // Splash Delayed Time

	/**
	 * All delays here are in milliseconds: the splash waits 2 × 1000 = 2000 ms and the default
	 * delay is 300 ms.
	 */
	public static final long DEFAULT_DELAY_TIME = 300; // Default Delayed Time

	/** ParamMap IMAGES 图片使用*/
	public static final String IMAGES_KEY_ADD = "add";

	public static final int TABLELAYOUT_COLUMN = 4; // 四列并排显示

	/**
	 * Paths start with "/" so they can be appended directly to a base directory. Images and apks
	 * sit under the same /jzh root.
	 */
	public static final String JZH_DIR = "/jzh"; // 本地文件夹

	public static final String JZH_IMAGES = "/jzh/images"; // 存储图片的目录

	public static final String JZH_APKS = "/jzh/apks"; // 下载apk存储路径

	/** Fragment Types*/
	public static final String FRAGMENT_TAG_BOOK_INFO = "fragment_tag_book_info"; // 错题册页面
	public static final String FRAGMENT_TAG_BOOK_IMAGES = "fragment_tag_book_image"; // 错题册新增页面
	/**
	 * The fragment flags are the values 0–3 and must stay distinct.
	 */
	public static final int FRAGMENT_FLAG_PHONE = 0; // PhoneNumFragmentLayout

	public static final int FRAGMENT_FLAG_VERIFY = 1; // VerifyCodeFragmentLayout

	public static final int FRAGMENT_FLAG_INFO = 2; // UserInfoFragmentLayout

	public static final int FRAGMENT_FLAG_IMAGES = 3; // PicturesFragmentLayout

	/** API */
	public static final String API_VERSION = BuildConfig.PARAM_VERSION;

	/**
	 * Both API values come from the build config, so they change per build rather than here.
	 */
	public static final String API_DEVICE = BuildConfig.PARAM_DEVICE;

}
