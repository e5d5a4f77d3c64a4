// Stand-in for EasyPay's payment-way contract (billing; the pay SDKs can't run here): one way to pay, taking its own kind of order info.
package com.xgr.easypay.base;

import android.app.Activity;

import com.xgr.easypay.callback.IPayCallback;

public interface IPayStrategy<T> {

    void pay(Activity activity, T payInfo, IPayCallback callback);
}
