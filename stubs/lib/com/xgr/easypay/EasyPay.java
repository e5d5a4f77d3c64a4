// Stand-in for EasyPay (billing; the Alipay/WeChat pay SDKs can't run here): pay() answers unpaid through the way's failed(); only a test may set paidForTests to make it answer success().
package com.xgr.easypay;

import android.app.Activity;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public final class EasyPay {

    /** For tests only: true makes every payment succeed. Default (and in the app) false: unpaid. */
    public static boolean paidForTests = false;

    private EasyPay() {
    }

    public static <T> void pay(IPayStrategy<T> payWay, Activity activity, T payInfo, IPayCallback callback) {
        if (callback == null) {
            return;
        }
        if (paidForTests) {
            callback.success();
            return;
        }
        payWay.pay(activity, payInfo, callback);
    }
}
