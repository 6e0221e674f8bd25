/*
 * Plain data holder with two nested value types, B and Share, plus string fields and int settings;
 * hs, il and hm default to 0, ir to 1, and hbm starts at 0 implicitly.
 */
package com.fenvolio.myzx.json;

/**
 * description: json格式的数据 传递一些参数到网页使用
 */

public class Body {

    //会有banner和share两种属性
    public B b;
    public Share s;

    public String ta;
    public String c;
    public String bc;
    public int hbm;
    public int hs = 0;
    public int ir = 1;
    public int il = 0;
    public int hm = 0;

    public static class B {

        public int type;
        public String p;
        public String n;
        public String d;


    }

    public static class Share {

        public String u;
        public String t;
        public String d;
        public String p;


    }

}
