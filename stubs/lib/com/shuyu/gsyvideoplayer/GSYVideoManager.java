// Stand-in for GSYVideoPlayer's GSYVideoManager (not served by Maven Central; no video renderer here): keeps the players that were set up so releaseAllVideos can stop them.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GSYVideoManager {

    private static final Set<GSYVideoView> sPlayers = Collections.newSetFromMap(new WeakHashMap<>());

    private GSYVideoManager() {
    }

    public static void register(GSYVideoView player) {
        sPlayers.add(player);
    }

    /** Stops every player and puts it back to its normal (not started) state. */
    public static void releaseAllVideos() {
        for (GSYVideoView player : new ArrayList<>(sPlayers)) {
            player.release();
        }
        sPlayers.clear();
    }
}
