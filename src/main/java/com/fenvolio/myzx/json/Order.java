package com.fenvolio.myzx.json;

import com.google.gson.Gson;

public class Order {

    /**
     * Field names are the Gson keys, so renaming one changes the JSON sent onward.
     */
    public int f;//交易类型
    public String o;//订单号
    public String n;//订单名称
    public String a;//交易金额
    public String t;//交易时间
    public String tn;//交易流水号，微信需要的参数
    public String r;//后台返回地址
    /**
     * PayManager routes on this value; any other number is silently ignored.
     */
    public int pt;//0.表示支付宝，1.微信支付,2.银联

    public String toJson() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
