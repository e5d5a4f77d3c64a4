// Stand-in for EasyPay's Alipay order info (billing; the Alipay SDK can't run here): the signed order string.
package com.xgr.alipay.alipay;

public class AlipayInfoImpli {

    private String mOrderInfo;

    public String getOrderInfo() {
        return mOrderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        mOrderInfo = orderInfo;
    }
}
