// Stand-in for GSYVideoPlayer's GSYStateUiListener (not served by Maven Central; no video renderer here): told each new player state (GSYVideoView.CURRENT_STATE_*).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {

    void onStateChanged(int state);
}
