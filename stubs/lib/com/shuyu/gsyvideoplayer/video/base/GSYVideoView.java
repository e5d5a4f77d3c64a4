// Stand-in for GSYVideoPlayer's GSYVideoView (not served by Maven Central; a video renderer can't run here): the playback state machine without media. It takes the URL, "prepares" on the main looper, then a clock advances the position 1 s per second while playing, reporting progress, states and the prepared/complete callbacks; with no media to measure, every video lasts STAND_IN_DURATION_MS.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public abstract class GSYVideoView extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;

    /** The length every video is given: there is no media to read it from. */
    protected static final int STAND_IN_DURATION_MS = 10 * 60 * 1000;
    private static final long TICK_MS = 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected String mUrl;
    protected String mTitle;
    private int mState = CURRENT_STATE_NORMAL;
    private boolean mPrepared;
    private long mPosition;
    private long mLastUptime;
    private boolean mTouchWiget = true;
    private GSYSampleCallBack mCallBack;
    private GSYStateUiListener mStateUiListener;
    private GSYVideoProgressListener mProgressListener;

    private final Runnable mPrepareDone = () -> {
        if (mState != CURRENT_STATE_PREPAREING) {
            return;
        }
        mPrepared = true;
        if (mCallBack != null) {
            mCallBack.onPrepared(mUrl, mTitle, this);
        }
        if (mState == CURRENT_STATE_PREPAREING) {
            play();
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != CURRENT_STATE_PLAYING) {
                return;
            }
            advance();
            if (mPosition >= STAND_IN_DURATION_MS) {
                mPosition = STAND_IN_DURATION_MS;
                reportProgress();
                setState(CURRENT_STATE_AUTO_COMPLETE);
                if (mCallBack != null) {
                    mCallBack.onAutoComplete(mUrl, mTitle, GSYVideoView.this);
                }
                return;
            }
            reportProgress();
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public GSYVideoView(Context context) {
        super(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a new video; whatever was playing stops. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        mUrl = url;
        mTitle = title;
        GSYVideoManager.register(this);
        return true;
    }

    /** Prepares the video set up last and plays it from the start (or from a seek made in onPrepared). */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        stopClock();
        mPrepared = false;
        mPosition = 0;
        setState(CURRENT_STATE_PREPAREING);
        mHandler.post(mPrepareDone);
    }

    public void onVideoPause() {
        if (mState == CURRENT_STATE_PLAYING) {
            advance();
            stopClock();
            setState(CURRENT_STATE_PAUSE);
        } else if (mState == CURRENT_STATE_PREPAREING) {
            stopClock();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mState != CURRENT_STATE_PAUSE) {
            return;
        }
        if (mPrepared) {
            play();
        } else {
            setState(CURRENT_STATE_PREPAREING);
            mHandler.post(mPrepareDone);
        }
    }

    /** Moves to {@code position} ms, kept within the video. */
    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, STAND_IN_DURATION_MS));
        mLastUptime = SystemClock.uptimeMillis();
        if (mPrepared) {
            reportProgress();
        }
    }

    /** Duration in ms; 0 until the video is prepared. */
    public int getDuration() {
        return mPrepared ? STAND_IN_DURATION_MS : 0;
    }

    public int getCurrentState() {
        return mState;
    }

    /** Stops playing and goes back to the normal state. */
    public void release() {
        stopClock();
        mPrepared = false;
        mPosition = 0;
        if (mState != CURRENT_STATE_NORMAL) {
            setState(CURRENT_STATE_NORMAL);
        }
    }

    /** Kept for the caller; the stand-in has no gestures (seek, volume, brightness) to switch. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mTouchWiget = isTouchWiget;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mCallBack = callBack;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        mStateUiListener = listener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    /** Shows a new state in the player's own views. */
    protected abstract void onStateUi(int state);

    /** Shows the position and duration (ms) in the player's own views. */
    protected abstract void onProgressUi(long position, long duration);

    private void play() {
        mLastUptime = SystemClock.uptimeMillis();
        setState(CURRENT_STATE_PLAYING);
        reportProgress();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        mPosition = Math.min(STAND_IN_DURATION_MS, mPosition + (now - mLastUptime));
        mLastUptime = now;
    }

    private void stopClock() {
        mHandler.removeCallbacks(mPrepareDone);
        mHandler.removeCallbacks(mTick);
    }

    private void setState(int state) {
        mState = state;
        onStateUi(state);
        if (mStateUiListener != null) {
            mStateUiListener.onStateChanged(state);
        }
    }

    private void reportProgress() {
        long duration = STAND_IN_DURATION_MS;
        long percent = mPosition * 100 / duration;
        onProgressUi(mPosition, duration);
        if (mProgressListener != null) {
            // nothing is buffered: there is no media
            mProgressListener.onProgress(percent, 0, mPosition, duration);
        }
    }
}
