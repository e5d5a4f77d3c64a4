// Stand-in for EasyPay's WeChat pay way (billing; WeChat pay can't run here): answers unpaid, failed() with "not available here".
package com.xgr.wechatpay.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay implements IPayStrategy<WXPayInfoImpli> {

    /** A field of the request is missing. */
    private static final int PAY_ERROR_PARAMS = -2;
    /** No WeChat pay here. */
    private static final int PAY_ERROR_UNAVAILABLE = -1;

    private static WXPay sInstance;

    private WXPay() {
    }

    public static WXPay getInstance() {
        if (sInstance == null) {
            sInstance = new WXPay();
        }
        return sInstance;
    }

    @Override
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getAppid()) || TextUtils.isEmpty(payInfo.getPrepayId())
                || TextUtils.isEmpty(payInfo.getSign())) {
            callback.failed(PAY_ERROR_PARAMS, "支付参数不完整");
            return;
        }
        callback.failed(PAY_ERROR_UNAVAILABLE, "此处无法使用微信支付");
    }
}
