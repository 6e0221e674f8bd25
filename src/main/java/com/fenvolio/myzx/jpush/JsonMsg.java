/*
 * Plain data holder with one public, mutable url string and no behavior.
 */
package com.fenvolio.myzx.jpush;

public class JsonMsg {

    public String url; // 活动地址（url不为空时这是网页）

}
