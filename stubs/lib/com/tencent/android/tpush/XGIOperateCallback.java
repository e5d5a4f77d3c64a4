// Stand-in for Tencent push's XGIOperateCallback (push is a server, not reachable here): told how a push operation ended.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errorCode, String msg);
}
