// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (not served by Maven Central; no video renderer here): told the playback progress (percent, buffered percent, position ms, duration ms).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
