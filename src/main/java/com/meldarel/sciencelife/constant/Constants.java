package com.meldarel.sciencelife.constant;

/**
 * 类 名 称：Constants
 * 类 描 述：常量
 *
 */
public class Constants {

	/** 手机号码正则表达式 */
	public static final String MOBILE_REGULAR = "^1[34578][0-9]\\d{8}";

	/** 验证码正则表达式 */
	public static final String CODE_REGULAR = "\\d{4}$";
	
	/** Json数据data标识 */
	public static final String JSON_DATA_FLAG = "data";
	/** Json数据list标识 */
	public static final String JSON_LIST_FLAG = "list";
	/** Json数据返回是否成功标识 */
	public static final String JSON_SUCCESS_FLAG = "success";
	/** Json数据返回错误信息标识 */
	public static final String JSON_ERROR_MSG = "errorMsg";

	/** 手机号码 */
	public static final String MOBILE = "mobile";
	/** 密码 */
	public static final String PASSWORD = "password";
	
	/** SharedPreferences名称 */
	public static final String SHARE_PREFERENCES_NAME = "sciencelife";
	/** 用户是否是自动登录的key */
	public static final String AUTO_LOGIN = "autoLogin";
	/** 第一次启动App */
	public static final String ENTER_KEY = "enterKey";
	/** 去引导页 */
	public static final int ENTER_INTRODUCE = 0;
	/** 去主页 */
	public static final int ENTER_MAIN = 1;
	/** 文章栏目 */
	public static final String ARTICLE_CLASSIFY = "0";
	/** 图片栏目 */
	public static final String PICTURE_CLASSIFY = "1";
	/** 视频栏目 */
	public static final String VIDEO_CLASSIFY = "2";
	/** 专题栏目 */
	public static final String SPECIAL_CLASSIFY = "3";
	
}
