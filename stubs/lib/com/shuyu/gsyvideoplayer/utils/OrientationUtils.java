// Stand-in for GSYVideoPlayer's OrientationUtils (not served by Maven Central; no video renderer here): turns the activity between portrait and landscape on click; no sensor listener is kept, so releaseListener has nothing to stop.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class OrientationUtils {

    private final Activity mActivity;
    private int mScreenType;

    /** The player is taken for the caller's sake; turning only needs the activity. */
    public OrientationUtils(Activity activity, GSYVideoView videoView) {
        mActivity = activity;
        mScreenType = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Portrait goes to landscape, landscape back to portrait. */
    public void resolveByClick() {
        mScreenType = mScreenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mActivity.setRequestedOrientation(mScreenType);
    }

    /** ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE. */
    public int getScreenType() {
        return mScreenType;
    }

    public void releaseListener() {
        // no orientation sensor listener in the stand-in
    }
}
