// Stand-in for AppUpdate's DownloadManager (3.x API, not served by Maven Central): download() shows the update dialog with the version name, size and update log the app set (not cancelable when forced); its upgrade button starts no download (no APKs can be fetched or installed here) and only says so in a Toast.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;

public class DownloadManager {

    private static final String TAG = "AppUpdate.DownloadManager";
    private static DownloadManager sInstance;

    private Context mContext;
    private String mApkName = "";
    private String mApkUrl = "";
    private int mSmallIcon = -1;
    private String mApkVersionName = "";
    private String mApkSize = "";
    private String mApkMD5 = "";
    private String mApkDescription = "";
    private int mApkVersionCode = Integer.MIN_VALUE;
    private UpdateConfiguration mConfiguration = new UpdateConfiguration();

    private DownloadManager() {
    }

    /** One manager; each call points it at the given (current) context. */
    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        if (context != null) {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    public String getApkName() { return mApkName; }

    public void setApkName(String apkName) { mApkName = apkName; }

    public String getApkUrl() { return mApkUrl; }

    public void setApkUrl(String apkUrl) { mApkUrl = apkUrl; }

    public int getSmallIcon() { return mSmallIcon; }

    public void setSmallIcon(int smallIcon) { mSmallIcon = smallIcon; }

    public String getApkVersionName() { return mApkVersionName; }

    public void setApkVersionName(String apkVersionName) { mApkVersionName = apkVersionName; }

    /** Size in MB, as text. */
    public String getApkSize() { return mApkSize; }

    public void setApkSize(String apkSize) { mApkSize = apkSize; }

    public String getApkMD5() { return mApkMD5; }

    public void setApkMD5(String apkMD5) { mApkMD5 = apkMD5; }

    public String getApkDescription() { return mApkDescription; }

    public void setApkDescription(String apkDescription) { mApkDescription = apkDescription; }

    public int getApkVersionCode() { return mApkVersionCode; }

    public void setApkVersionCode(int apkVersionCode) { mApkVersionCode = apkVersionCode; }

    public void setConfiguration(UpdateConfiguration configuration) {
        mConfiguration = configuration == null ? new UpdateConfiguration() : configuration;
    }

    /** Shows the update dialog; nothing is shown without a context, an APK URL or an .apk name. */
    public void download() {
        if (mContext == null || TextUtils.isEmpty(mApkUrl) || mApkName == null || !mApkName.endsWith(".apk")) {
            Log.e(TAG, "download: missing context, apkUrl or apkName (must end with .apk)");
            return;
        }
        final boolean forced = mConfiguration.isForcedUpgrade();
        final OnButtonClickListener listener = mConfiguration.getButtonClickListener();
        final Context context = mContext;
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(mApkSize)) {
            message.append("新版本大小：").append(mApkSize).append("M\n\n");
        }
        if (!TextUtils.isEmpty(mApkDescription)) {
            message.append(mApkDescription);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(mApkVersionName) ? "发现新版本" : "发现新版本 v" + mApkVersionName)
                .setMessage(message.toString())
                .setCancelable(!forced)
                .setPositiveButton("升级", (dialog, which) -> {
                    if (listener != null) {
                        listener.onButtonClick(OnButtonClickListener.UPDATE);
                    }
                    // no APK can be downloaded or installed here
                    Toast.makeText(context, "无法在此下载安装包", Toast.LENGTH_SHORT).show();
                });
        if (!forced) {
            builder.setNegativeButton("取消", (dialog, which) -> {
                if (listener != null) {
                    listener.onButtonClick(OnButtonClickListener.CANCEL);
                }
            });
        }
        builder.show();
    }
}
