package com.fenvolio.myzx.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPageJumpStrategyT {

    private static boolean mactherUrl(String url, String src) {
        Pattern pattern = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        boolean is = matcher.find();
        matcher.reset();
        return is;
    }

    /** 美丽圈首页 */
    public static boolean isBBS(String url) {
        return url.equalsIgnoreCase(ServerContent.URL_BBS);
    }

    /** 我要投稿 */
    public static boolean isAddEssay(String url) {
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
