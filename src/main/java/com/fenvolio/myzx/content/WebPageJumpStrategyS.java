package com.fenvolio.myzx.content;

import com.fenvolio.myzx.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPageJumpStrategyS {

	private static boolean mactherUrl(String url, String src) {
		Pattern pattern = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(url);
		boolean is = matcher.find();
		matcher.reset();
		return is;
	}

	/** 美发秀首页 */
	public static boolean isHairShow(String url) {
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


}
