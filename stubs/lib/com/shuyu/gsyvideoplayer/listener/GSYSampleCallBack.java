// Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served by Maven Central; no video renderer here): the player events the app overrides, empty by default.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /** The video is ready; objects are the title and the player. */
    public void onPrepared(String url, Object... objects) {
    }

    /** Playback reached the end; objects are the title and the player. */
    public void onAutoComplete(String url, Object... objects) {
    }
}
