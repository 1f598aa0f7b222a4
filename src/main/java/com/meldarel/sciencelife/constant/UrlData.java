package com.meldarel.sciencelife.constant;

/**
 * 类 名 称：UrlData
 * 类 描 述：url地址
 *
 */
public class UrlData {

	// IP（可用系统属性 sciencelife.server 指向其他服务器，如 127.0.0.1:8080）
	public static final String IP = System.getProperty("sciencelife.server", "203.0.113.10");
	// 接口的访问路径
	public static final String APP_URL = "http://" + IP + "/news/web/";
	// 获取TOKEN
	public static final String GET_TOKEN = APP_URL + "loginAndRegisterMController/getToken";
	// 登陆
	public static final String LOGIN = APP_URL + "loginAndRegisterMController/toLogin";
	// 注册
	public static final String REGISTER = APP_URL + "loginAndRegisterMController/registerMember";
	// 找回密码
	public static final String FIND_PASSWORD = APP_URL + "loginAndRegisterMController/retrievePassWord";
	// 修改密码
	public static final String MODIFY_PASSWORD = APP_URL + "loginAndRegisterMController/changePassWord";
	// 头像上传
	public static final String UPLOAD_IMG = APP_URL + "loginAndRegisterMController/updateMemberPicM";
	// 获取验证码
	public static final String GET_MOBILE_CODE = APP_URL + "loginAndRegisterMController/hqyzm";
	// 退出登陆
	public static final String LOGOUT = APP_URL + "loginAndRegisterMController/toLoginOut";
	// 获得首页精彩推荐
	public static final String GET_RECOMMEND = APP_URL + "newsMController/getWonderfulAtlas";
	// 修改昵称
	public static final String MODIFY_NICKNAME = APP_URL + "loginAndRegisterMController/updateMemberNameM";
	// 栏目分类列表
	public static final String ARTICLE_CHANNEL_LIST = APP_URL + "newsMController/newsTypeMList";
	// 首页轮播
	public static final String HEADLINE_PICTURE_LIST = APP_URL + "newsMController/getRrecList";
	// 文章列表信息
	public static final String NEWS_LIST = APP_URL + "newsMController/newsMList";
	// 文章详情信息
	public static final String ARTICLE_DETAIL = APP_URL + "newsMController/getnews";
	// 图集详情信息 
	public static final String PICTURE_DETAIL = APP_URL + "newsMController/getNewsInfo";
	// 我的收藏列表
	public static final String MINE_COLLECTION = APP_URL + "collectMController/collectMList";
	// 取消收藏
	public static final String REMOVE_COLLECTION = APP_URL + "collectMController/removeMCollect";
	// 添加收藏
	public static final String SAVE_COLLECTION = APP_URL + "collectMController/saveMCollect";
	// 评论列表
	public static final String REVIEW_LIST = APP_URL + "reviewMController/reviewMList";
	// 发表评论
	public static final String PUBLISH_REVIEW = APP_URL + "reviewMController/saveMReview";
	// 点赞
	public static final String ADD_PRAISE = APP_URL + "reviewMController/saveMReviewPraiseCount";
}
