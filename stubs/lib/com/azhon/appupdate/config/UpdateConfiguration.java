// Stand-in for AppUpdate's UpdateConfiguration (3.x API, not served by Maven Central): the dialog options the app sets (forced upgrade, platform dialog, button listener).
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnButtonClickListener;

public class UpdateConfiguration {

    private boolean mUsePlatform = true;
    private boolean mForcedUpgrade = false;
    private OnButtonClickListener mButtonClickListener;

    public boolean getUsePlatform() {
        return mUsePlatform;
    }

    /** Kept for the caller; the stand-in's dialog looks the same either way. */
    public void setUsePlatform(boolean usePlatform) {
        mUsePlatform = usePlatform;
    }

    public boolean isForcedUpgrade() {
        return mForcedUpgrade;
    }

    /** A forced upgrade has no cancel button and can't be dismissed. */
    public void setForcedUpgrade(boolean forcedUpgrade) {
        mForcedUpgrade = forcedUpgrade;
    }

    public OnButtonClickListener getButtonClickListener() {
        return mButtonClickListener;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }
}
