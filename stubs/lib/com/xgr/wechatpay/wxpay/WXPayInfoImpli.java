// Stand-in for EasyPay's WeChat pay order info (billing; WeChat pay can't run here): the fields of a WeChat pay request.
package com.xgr.wechatpay.wxpay;

public class WXPayInfoImpli {

    private String mTimestamp;
    private String mNonceStr;
    private String mSign;
    private String mPrepayId;
    private String mPartnerid;
    private String mAppid;
    private String mPackageValue;

    public String getTimestamp() { return mTimestamp; }

    public void setTimestamp(String timestamp) { mTimestamp = timestamp; }

    public String getNonceStr() { return mNonceStr; }

    public void setNonceStr(String nonceStr) { mNonceStr = nonceStr; }

    public String getSign() { return mSign; }

    public void setSign(String sign) { mSign = sign; }

    public String getPrepayId() { return mPrepayId; }

    public void setPrepayId(String prepayId) { mPrepayId = prepayId; }

    public String getPartnerid() { return mPartnerid; }

    public void setPartnerid(String partnerid) { mPartnerid = partnerid; }

    public String getAppid() { return mAppid; }

    public void setAppid(String appid) { mAppid = appid; }

    public String getPackageValue() { return mPackageValue; }

    public void setPackageValue(String packageValue) { mPackageValue = packageValue; }
}
