// Stand-in for EasyPay's Alipay way (billing; the Alipay SDK can't run here): answers unpaid, failed() with "not available here".
package com.xgr.alipay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class AliPay implements IPayStrategy<AlipayInfoImpli> {

    /** The order info is missing. */
    private static final int PAY_ERROR_PARAMS = -2;
    /** No Alipay here. */
    private static final int PAY_ERROR_UNAVAILABLE = -1;

    @Override
    public void pay(Activity activity, AlipayInfoImpli payInfo, IPayCallback callback) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getOrderInfo())) {
            callback.failed(PAY_ERROR_PARAMS, "订单信息为空");
            return;
        }
        callback.failed(PAY_ERROR_UNAVAILABLE, "此处无法使用支付宝支付");
    }
}
