/*
 * Serializable set of WeChat Pay request parameters, plus extData, which defaults to app data, and
 * a capital record id.
 */
package com.jalnetor.qingcheshulu.beans;

import java.io.Serializable;

public class WeixinPay implements Serializable{
    public String appId;
    public String nonceStr;


    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    public String timeStamp;
    public String extData = "app data";
    public int capitalRecordId;
}
