// Stand-in for Tencent push's XGPushManager (push is a server, not reachable here): registerPush answers onSuccess with a made-up device token; accounts are kept in memory; no message ever arrives.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    private static final String TAG = "XGPushManager";
    /** Made up once per process; there is no push server to issue one. */
    private static final String TOKEN = "stand-in-" + UUID.randomUUID().toString().replace("-", "");
    private static final Set<String> sAccounts = new LinkedHashSet<>();

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (XGPushConfig.sDebug) {
            Log.d(TAG, "registerPush: token " + TOKEN);
        }
        if (callback != null) {
            callback.onSuccess(TOKEN, 0);
        }
    }

    /** Removes every account bound to this device. */
    public static void clearAccounts(Context context) {
        sAccounts.clear();
    }

    /** Replaces the bound accounts with {@code account}. */
    public static void clearAndAppendAccount(Context context, String account, XGIOperateCallback callback) {
        sAccounts.clear();
        sAccounts.add(account);
        if (callback != null) {
            callback.onSuccess(TOKEN, 0);
        }
    }
}
