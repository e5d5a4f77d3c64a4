// Stand-in for Tencent push's XGPushConfig (push is a server, not reachable here): keeps the settings the app makes; only the debug switch has an effect (the stand-in logs the token).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean sDebug;
    static boolean sOtherPush;
    static String sMiPushAppId;
    static String sMiPushAppKey;

    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }

    public static void setMiPushAppId(Context context, String appId) {
        sMiPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        sMiPushAppKey = appKey;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        sOtherPush = enable;
    }
}
