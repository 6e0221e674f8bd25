/*
 * Classifies a URL string as one of the app's known pages by comparing it with the ServerContent
 * addresses, so callers can branch on the page being opened. Every method is a static boolean test
 * with no shared state. Three kinds of test are used: whole-string equality, a lower-cased prefix
 * or suffix check, and a case-insensitive regex search through mactherUrl. Several tests overlap,
 * so when more than one is true, the order in which a caller tries them decides the result.
 */
package com.fenvolio.myzx.content;

import android.net.Uri;

import com.fenvolio.myzx.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPageJumpStrategy {

	/**
	 * True only for an exact, case-insensitive match with one of six root addresses; nothing is
	 * trimmed, so ".../?a=1" or ".../Home/" fails.
	 */
	public static boolean isMain(String url) {
		if (!StringUtils.isEmpty(url)) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.equals(ServerContent.URL_HOME)
					|| lowerUrl.equalsIgnoreCase(ServerContent.URL_HOME_1)
					|| lowerUrl.equalsIgnoreCase(ServerContent.URL_BBS)
					|| lowerUrl
							.equalsIgnoreCase(ServerContent.URL_BRAND)
					|| lowerUrl.equalsIgnoreCase(ServerContent.URL_ACCOUNT)
					|| lowerUrl.equalsIgnoreCase(ServerContent.URL_ACCOUNT_1)) {
				return true;
			}
		}
		return false;
	}

	/** The app's own server: IP_SERVER or a host under it. */
	public static boolean isOwnHost(String url) {
		// A url without a host gives false. The dot before IP_SERVER lets "m.u.beauty.example"
		// pass but not "xbeauty.example".
		String host = StringUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(ServerContent.IP_SERVER)
				|| host.toLowerCase().endsWith("." + ServerContent.IP_SERVER));
	}

	public static boolean LoginReturn(String url) {
		// The pattern has no $, so any URL containing "/Login?ReturnUrl=" matches; URL_LOGIN
		// passes here but not in isLogin.
		return mactherUrl(url, "/Login\\?ReturnUrl=");
	}

	public static boolean isLogin(String url) {
		return mactherUrl(url, "/Login(?:/|)$");
	}

	/**
	 * An empty url gives false; otherwise both sides are lower-cased, so the test ignores case and
	 * allows anything after the prefix. The other startsWith tests in this class work the same
	 * way.
	 */
	public static boolean isRegister(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_REGISTER.toLowerCase()));
	}

	public static boolean isForgetPwd(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_FORGETPWD.toLowerCase()));
	}

	public static boolean isFeedBacik(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_FEEDBACK.toLowerCase()));
	}

	public static boolean isAbout(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ABOUT.toLowerCase()));
	}

	public static boolean OrderConfirmOne(String url) {
		// ".../Cart/Buy/12" matches; ".../Cart/Buy/12?raid=3" fails here because of $ and is
		// matched by OrderConfirmBackOne instead.
		return mactherUrl(url, "/Cart/Buy/\\d+$");
	}

	public static boolean isOrderDetail(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ORDER_DETAIL.toLowerCase()));
	}

	public static boolean isOrderPay(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ORDER_PAY.toLowerCase()));
	}

	public static boolean isReturnAccount(String url) {
		// Both URL_ACCOUNT and URL_ACCOUNT_1 pass, but ".../Account/Set" does not.
		return mactherUrl(url, "/Account(?:/|)$");
	}

	public static boolean isVIPPay(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_VIP_PAY.toLowerCase()));
	}

	public static boolean isVIPIndex(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_VIP_INDEX.toLowerCase()));
	}

	public static boolean isOrderPayFinish(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ORDER_1.toLowerCase()));
	}

	public static boolean isOrderCancle(String url) {
		// A suffix test: ".../order" passes here and in isAccountOrder alike, while
		// ".../order/index" passes only the latter.
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.endsWith(ServerContent.URL_ORDER.toLowerCase()));
	}

	public static boolean AddressSelectOne(String url) {
		return mactherUrl(url, "/Order/SelAddress\\?from=Buy\\d+$");
	}

	public static boolean OrderConfirmBackOne(String url) {
		return mactherUrl(url, "/Cart/Buy/\\d+\\?raid=\\d+$");
	}

	public static boolean OrderConfirmTwo(String url) {
		return mactherUrl(url, "/Cart/Confirm$");
	}

	public static boolean AddressSelectTwo(String url) {
		return mactherUrl(url, "/Order/SelAddress\\?from=OrderConfirm$");
	}

	public static boolean OrderConfirmBackTwo(String url) {
		return mactherUrl(url, "/Cart/Confirm/\\d+$");
	}

	public static boolean AddressManager(String url) {
		return mactherUrl(url, "/Order/Address$");
	}

	public static boolean AddressEditStrategy(String url) {
		return mactherUrl(url, "/Order/AddressEdit/\\d+$");
	}

	public static boolean AddressNewBuild(String url) {
		// Accepts "/Order/AddressEdit" alone or followed by "?from=Buy" and digits;
		// ".../AddressEdit/5" is matched by AddressEditStrategy instead.
		return mactherUrl(url, "/Order/AddressEdit(?:\\?from=Buy\\d+|)$");
	}

	public static boolean VieoRecordStrategy( String url ) {
		// The video patterns accept a bare path, a trailing slash, or "/" plus digits, so
		// "/Video/DailyLessonDetail/3" does not match DailyLessonStrategy.
		return mactherUrl(url, "/Video/Record(?:/|/\\d+|)$");
	}


	public static boolean DailyLessonStrategy(String url) {
		return mactherUrl(url, "/Video/DailyLesson(?:/|/\\d+|)$");
	}

	public static boolean DailyLessonDetailStrategy(String url) {
		return mactherUrl(url, "/Video/DailyLessonDetail(?:/|/\\d+|)$");
	}

	public static boolean VideoDetailStrategy(String url) {
		return  mactherUrl(url, "/Video/Detail(?:/|/\\d+|)$");
	}

	/**
	 * Compiles the pattern on each call and uses find, so a match may start anywhere and the host
	 * is never checked. Pattern.matcher throws NullPointerException for a null url, so callers of
	 * the regex tests must pass a non-null string.
	 */
	private static boolean mactherUrl(String url, String src) {
		Pattern pattern = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(url);
		boolean is = matcher.find();
		matcher.reset();
		return is;
	}

	/** 美业招聘首页 */
	public static boolean isJOB(String url) {
		boolean result = false;
		if (!StringUtils.isEmpty(url)) {
			String lowerUrl = url.toLowerCase();
			// The search pages ".../Job/recruitsearch" and ".../Job/resumesearch" start with
			// neither prefix and are left to isJobSearch.
			if (lowerUrl.startsWith(ServerContent.URL_JOB_FIND.toLowerCase())
					|| lowerUrl.startsWith(ServerContent.URL_JOB_HR.toLowerCase())) {
				result = true;
			}
		}
		return result;
	}

	/** 查看更多 */
	public static boolean isJobSearch(String url) {
		boolean result = false;
		if (!StringUtils.isEmpty(url)) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.startsWith(ServerContent.URL_JOB_FIND_SEARCH
					.toLowerCase())
					|| lowerUrl.startsWith(ServerContent.URL_JOB_HR_SEARCH
							.toLowerCase())) {
				result = true;
			}
		}
		return result;
	}

	/** 查看完善信息界面 */
	public static boolean isPreviewRecruit(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_ACCOUNT_PREVIEWRECRUIT.toLowerCase()));
	}

	/** 检查是否登录返回到招聘管理界面 */
	public static boolean isRecruit(String url) {
		// URL_ACCOUNT_RECRUIT is a prefix of URL_ACCOUNT_RECRUITADDEDIT, so this is also true for
		// that page; to tell them apart, try isRecruitAddNEdit first.
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_RECRUIT.toLowerCase()));
	}

	/* 重新完善信息界面 */
	public static boolean isRecruitAddNEdit(String url) {
		return (StringUtils.isEmpty(url) ? false : url
				.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_RECRUITADDEDIT
						.toLowerCase()));
	}

	/* 管理简历 */
	public static boolean isFindJob(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_FINDJOB.toLowerCase()));
	}

	/* 美发能人管理简历 */
	public static boolean isResume(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_RESUME.toLowerCase()));
	}

	public static boolean isConsult(String url) {
		boolean result = false;
		if (!StringUtils.isEmpty(url)) {
			String lowerUrl = url.toLowerCase();
			// ".../Consult/Detail" and ".../Consult/Search" match neither prefix.
			if (lowerUrl
					.startsWith(ServerContent.URL_CONSULT_1.toLowerCase())
					|| lowerUrl.startsWith(ServerContent.URL_CONSULT_2
							.toLowerCase())) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isConsultDetail(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_CONSULT_DETAIL.toLowerCase()));
	}

	/** 设置 添加银行卡 */
	public static boolean isAddBankCard(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_SET_ADDBANKCARD.toLowerCase()));
	}

	/** 钱包 */
	public static boolean isWallet(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_WALLET.toLowerCase()));
	}
	/** 提现 */
	public static boolean isWithdraw(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase()
				.startsWith(ServerContent.URL_ACCOUNT_WITHDRAW.toLowerCase()));
	}
	
	/* 设置 */
	public static boolean isAccountSet(String url) {
		// Whole-string equality: ".../Account/Set?x=1" gives false.
		return (StringUtils.isNotEmpty(url) ? url
				.equalsIgnoreCase(ServerContent.URL_SET) : false);
	}

	public static boolean isAccountOrder(final String url) {
		// Accepts ".../order", ".../order/index" and ".../order/index/3"; there is no empty check.
		return mactherUrl(url.toLowerCase(), "/order(?:/index|/index/\\d+|)$");
	}

	public static boolean isHomeSearch(final String url) {
		boolean result = false;
		if (!StringUtils.isEmpty(url)) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.startsWith(ServerContent.URL_PRODUCT_SEARCH
					.toLowerCase())
					|| lowerUrl.startsWith(ServerContent.URL_CONSULT_SEARCH
							.toLowerCase())) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isHomeSpread(final String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_HOME_SPREAD.toLowerCase()));
	}


	public static boolean isVideoLibrary(final String url) {
		// Case-sensitive suffix test, so a query after "/Raw/VideoLibrary" fails.
		return (StringUtils.isEmpty(url) ? false : url.endsWith(ServerContent.URL_VIDEO_LIBRARY));
	}

	/** 美发秀首页 */
	public static boolean isHairShow(String url) {
		// URL_HAIRSHOW is a prefix of URL_HAIRSHOW_DETAIL, so detail pages pass here too; the
		// table and list pages on the m.u. host do not.
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_HAIRSHOW.toLowerCase()));
	}

	/** 美发秀详情 */
	public static boolean isHairShowDetail(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_HAIRSHOW_DETAIL.toLowerCase()));
	}

	/** 美发秀列表 */
	public static boolean isHairShowTable(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_HAIRSHOW_TABLE.toLowerCase()));
	}

	/** 美发秀秀布 */
	public static boolean isHairShowList(String url) {
		return (StringUtils.isEmpty(url) ? false : url.toLowerCase().startsWith(ServerContent.URL_HAIRSHOW_LIST.toLowerCase()));
	}

	public static boolean isShootHairShow(String url) {
		return mactherUrl(url.toLowerCase(), "/Raw/UploadHairShow(?:/|)$");
	}

	/** 美丽圈首页 */
	public static boolean isBBS(String url) {
		// From here on, url is used directly with no empty check, so it must be non-null. Every
		// test after isBBS is case-sensitive.
		return url.equalsIgnoreCase(ServerContent.URL_BBS);
	}

	/** 我要投稿 */
	public static boolean isAddEssay(String url) {
		// A url ending in "/Raw/GAddEssay" fails here, because "G" comes before "AddEssay".
		return url.endsWith(ServerContent.URL_ADD_ESSAY);
	}

	/** 跳转我要投稿 */
	public static boolean isAddEssay2(String url) {
		return url.contains(ServerContent.URL_ADD_ESSAY2);
	}

	/** 帖子详情 */
	public static boolean isEssayDetail(String url) {
		return url.startsWith(ServerContent.URL_ESSAY_DETAIL);
	}

	/** 圈子主页 */
	public static boolean isGroupIndex(String url) {
		return url.startsWith(ServerContent.URL_GROUP_INDEX);
	}

	/** 新人中心 */
	public static boolean isBBSUserIndex(String url) {
		return url.startsWith(ServerContent.URL_BBS_USER_INDEX);
	}

	/** 创建圈子搜索页面 */
	public static boolean isBBSGroupSearch(String url) {
		return url.startsWith(ServerContent.URL_GROUP_SEARCH);
	}

	/** 创建圈子页面 */
	public static boolean isBBSGroupCreate(String url) {
		return url.startsWith(ServerContent.URL_GROUP_CREATE);
	}

	/** 我的消息 */
	public static boolean isHomeMessage(String url) {
		return url.startsWith(ServerContent.URL_HOME_MESSAGE);
	}

}
