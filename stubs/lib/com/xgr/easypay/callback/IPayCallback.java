// Stand-in for EasyPay's IPayCallback (billing; the pay SDKs can't run here): the outcome of one payment.
package com.xgr.easypay.callback;

public interface IPayCallback {

    void success();

    void failed(int code, String message);

    void cancel();
}
