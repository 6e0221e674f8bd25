/*
 * Gathers the server addresses the app works with, most built by string concatenation around the
 * IP_SERVER host name, with subdomains m., m.u., m.q. and m.m. in front. Besides absolute http
 * URLs it holds file URLs for bundled asset pages and bare "Raw/..." path fragments.
 * WebPageJumpStrategy compares incoming URLs with these strings by equality, prefix, suffix or
 * containment. A changed trailing slash, leading slash or letter case here can therefore change
 * how a URL is classified.
 */
package com.fenvolio.myzx.content;

public class ServerContent {

	public static final String BUCKET_NAME = "myzx-video";

	 public static final String IP_SERVER = "beauty.example";

	public static final String HS_STATISTICS_ = "http://stat.beauty.example";

	public static final String HS_VIDEO_ = "http://p.cdn.beauty.example";

	/**
	 * Ends in a slash, so the URL_BBS-based constants below append segments such as "Group/SelAt"
	 * without one.
	 */
	public static final String URL_USER = "http://m.u." + IP_SERVER + "/";

	public static final String URL_BBS = "http://m.q." + IP_SERVER + "/";

	/**
	 * URL_MALL_1 and URL_MALL differ only by the trailing slash; the home and account addresses
	 * come in the same pairs.
	 */
	public static final String URL_MALL_1 = "http://m.m." + IP_SERVER
			+ "/Product/";

	public static final String URL_MALL = "http://m.m." + IP_SERVER
			+ "/Product";

	public static final String URL_HOME = "http://m." + IP_SERVER + "/";
	
	public static final String URL_HOME_1 = "http://m." + IP_SERVER + "/Home";

	public static final String URL_HOME_SPREAD = "http://m." + IP_SERVER
			+ "/Home/Spread";

	public static final String URL_ACCOUNT = "http://m.u." + IP_SERVER
			+ "/Account";
	
	/**
	 * WebPageJumpStrategy.isMain accepts both this and URL_ACCOUNT, so either spelling counts as a
	 * main page.
	 */
	public static final String URL_ACCOUNT_1 = "http://m.u." + IP_SERVER
			+ "/Account/";

	public static final String URL_ACCOUNT_RECRUIT = "http://m.u." + IP_SERVER
			+ "/Account/Recruit";
	
	public static final String URL_ACCOUNT_PREVIEWRECRUIT = "http://m.u." + IP_SERVER
			+ "/Account/PreviewRecruit";

	public static final String URL_ACCOUNT_RECRUITADDEDIT = "http://m.u." + IP_SERVER
			+ "/Account/RecruitAddNEdit";

	public static final String URL_ACCOUNT_FINDJOB = "http://m.u." + IP_SERVER
			+ "/Account/FindJob";

	public static final String URL_ACCOUNT_RESUME = "http://m.u." + IP_SERVER
			+ "/Account/Resume";

	public static final String URL_SELECT_AT = URL_BBS + "Group/SelAt";

	public static final String URL_SELECT_GROUP = URL_BBS + "Group/SelGroup";

	public static final String URL_ERROR = "file:///android_asset/error_page.html";

	public static final String URL_CONSULT_1 = "http://m." + IP_SERVER
			+ "/Consult/Index/";

	/**
	 * Ends in a question mark, so a prefix test against it passes only when a query string follows
	 * "/Consult".
	 */
	public static final String URL_CONSULT_2 = "http://m." + IP_SERVER
			+ "/Consult?";

	public static final String URL_SUBMIT_ESSAY = URL_BBS + "Home/AddEssay/";

	/**
	 * Ends in a slash, so a prefix test against it fails for ".../Home/Detail" written without
	 * one.
	 */
	public static final String URL_ESSAY_DETAIL = URL_BBS + "Home/Detail/";

	public static final String URL_GROUP_INDEX = URL_BBS + "Group/Index/";

	public static final String URL_GROUP_SEARCH = URL_BBS + "Group/Search";

	public static final String URL_GROUP_CREATE = URL_BBS + "Group/Create";

	public static final String URL_BBS_USER_INDEX = URL_BBS + "User/Index/";

	public static final String URL_CONTACT = "http://m." + IP_SERVER
			+ "/Home/Contact";

	public static final String URL_FEEDBACK = "http://m." + IP_SERVER
			+ "/Home/FeedBack";

	/**
	 * 联盟品牌
	 */
	public static final String URL_BRAND = URL_BBS + "User/Index";

	/**
	 * 美业招聘首页
	 */
	public static final String URL_JOB_HR = "http://m." + IP_SERVER + "/job/hr";

	/**
	 * 美业招聘家政或者美发师简历
	 */
	public static final String URL_JOB_FIND = "http://m." + IP_SERVER + "/job/find";
	
	/**
	 * 美业招聘查看更多
	 */
	public static final String URL_JOB_HR_SEARCH = "http://m."+ IP_SERVER + "/Job/recruitsearch";
	
	/**
	 * 查找简历 查看更多
	 */
	public static final String URL_JOB_FIND_SEARCH = "http://m." + IP_SERVER + "/Job/resumesearch";

	public static final String URL_ABOUT = "http://m." + IP_SERVER + "/video/search";

	public static final String URL_ERROR_BLACK = "file:///android_asset/error_page2.html";

	/**
	 * Path fragments without scheme or host; some start with a slash and some don't, and the
	 * suffix or contains checks that use them depend on those exact leading characters.
	 */
	public static final String URL_BACK = "Raw/Back";

	public static final String URL_CHECK_UPDATE = "/Raw/CheckVer";

	public static final String URL_SHARE = "Raw/Share";

	/**
	 * WebPageJumpStrategy.isShootHairShow's pattern accepts this path with or without the final
	 * slash.
	 */
	public static final String URL_SHOOT_HAIRSHOW = "/Raw/UploadHairShow/";

	public static final String URL_MENU = "http://m."+ IP_SERVER + "/other/nav";

	public static final String URL_ADD_ESSAY = "/Raw/AddEssay";

	public static final String URL_ADD_ESSAY2 = "/Raw/GAddEssay";

	/**
	 * Written with the full host instead of IP_SERVER, so changing IP_SERVER leaves this and
	 * URL_LOGIN unchanged.
	 */
	public static final String URL_LOGIN_ACCOUNT = "http://m.u.beauty.example/Login";

	/**
	 * The ReturnUrl value is percent-encoded: %2f is "/", so it reads "/Account".
	 */
	public static final String URL_LOGIN = URL_LOGIN_ACCOUNT + "?ReturnUrl=%2f"
			+ "Account";

	// forgetPwd
	public static final String URL_FORGETPWD = "http://m.u." + IP_SERVER
																+ "/Login/ForgetPwd";

	public static final String URL_REGISTER = "http://m.u." + IP_SERVER
																+ "/Login/Register";

	/* 设置中添加银行卡 */
	public static final String URL_SET_ADDBANKCARD = "http://m.u." + IP_SERVER
																+ "/Account/AddBank";

	/* 设置 */
	public static final String URL_SET = "http://m.u." + IP_SERVER
			+ "/Account/Set";

	/* 钱包 */
	public static final String URL_ACCOUNT_WALLET = "http://m.u." + IP_SERVER
																+ "/Account/Wallet";

	/*提现*/
	public static final String URL_ACCOUNT_WITHDRAW = "http://m.u." + IP_SERVER
			+ "/Account/Withdraw";

	// order
	public static final String URL_ORDER = "http://m.u." + IP_SERVER
			+ "/order";

	/**
	 * URL_ORDER_1 to URL_ORDER_4 add an index number; a prefix test against URL_ORDER_1 also
	 * accepts ".../order/index/12".
	 */
	public static final String URL_ORDER_ALL = "http://m.u." + IP_SERVER
			+ "/order/index";

	public static final String URL_ORDER_1 = "http://m.u." + IP_SERVER
			+ "/order/index/1";

	public static final String URL_ORDER_2 = "http://m.u." + IP_SERVER
			+ "/order/index/2";

	public static final String URL_ORDER_3 = "http://m.u." + IP_SERVER
			+ "/order/index/3";

	public static final String URL_ORDER_4 = "http://m.u." + IP_SERVER
			+ "/order/index/4";

	public static final String URL_ORDER_DETAIL = "http://m.u." + IP_SERVER
			+ "/order/detail";

	public static final String URL_ORDER_PAY = "http://m.u." + IP_SERVER
			+ "/order/pay";

	/* 美发秀首页 */
	public static final String URL_HAIRSHOW = "http://m." + IP_SERVER + "/HairShow";

	/* 美发秀列表 */
	public static final String URL_HAIRSHOW_TABLE = "http://m.u." + IP_SERVER
			+ "/HairShow/Table";

	/* 美发秀秀布 */
	public static final String URL_HAIRSHOW_LIST = "http://m.u." + IP_SERVER
			+ "/HairShow/List";

	/* 美发秀详情 */
	public static final String URL_HAIRSHOW_DETAIL = "http://m." + IP_SERVER
			+ "/HairShow/Detail";

	/* 搜索商品 */
	public static final String URL_PRODUCT_SEARCH = "http://m.m." + IP_SERVER
			+ "/Product/Search";

	/* 搜索咨询 */
	public static final String URL_CONSULT_SEARCH = "http://m." + IP_SERVER
			+ "/Consult/Search";
	
	/* 咨询详情 */
	public static final String URL_CONSULT_DETAIL = "http://m." + IP_SERVER
			+ "/Consult/Detail";

	/*VIP首页*/
	public static final String URL_VIP_INDEX = "http://m.u." + IP_SERVER
			+ "/vip/index";

	/*VIP支付*/
	public static final String URL_VIP_PAY = "http://m.u." + IP_SERVER
			+ "/vip/pay";

	/*消息*/
	public static final String URL_HOME_MESSAGE = "http://m." + IP_SERVER + "/Home/Message";
	
	/*升级视频库 */
	public static final String URL_VIDEO_LIBRARY = "/Raw/VideoLibrary";
	
	/** 上传头像 */
	public static final String URL_UPLOAD_AVATOR = "Raw/UploadAvator";

    public static final String URL_CLEAR_CACHE ="/Raw/ClearCache";
}
