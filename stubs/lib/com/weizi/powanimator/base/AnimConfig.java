// Stand-in for PowAnimator's AnimConfig (the library is not published): the settings of one state animation; the app only uses the defaults.
package com.weizi.powanimator.base;

public class AnimConfig {

    private final long mDuration = 300L;

    public long getDuration() {
        return mDuration;
    }
}
