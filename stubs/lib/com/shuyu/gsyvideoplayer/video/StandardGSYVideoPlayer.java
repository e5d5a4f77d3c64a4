// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served by Maven Central; a video renderer can't run here): the player view with its thumb area (id "thumb"), top bar (id "layout_top": back button, title), play/pause button, position text and fullscreen button; playback itself is GSYVideoView's clock without media.
package com.shuyu.gsyvideoplayer.video;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.Locale;

/**
 * Builds its controls in code rather than inflating the library's layout XML. Only the thumb area
 * and the top bar get resource ids, and both are looked up by name in the app's package. Position
 * and duration share one "mm:ss / mm:ss" text, where GSYVideoPlayer has separate current-time and
 * total-time views. Turning to landscape resizes this same view.
 */
public class StandardGSYVideoPlayer extends GSYVideoView {

    private FrameLayout mThumbContainer;
    private ImageView mBackButton;
    private TextView mTitleTextView;
    private ImageView mStartButton;
    private TextView mTimeTextView;
    private ImageView mFullscreenButton;
    private boolean mFullscreen;
    private int mNormalHeight;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        build(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        // the ids the app looks up are the app's own resource ids, found by name
        mThumbContainer = new FrameLayout(context);
        mThumbContainer.setId(idOf("thumb"));
        addView(mThumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setId(idOf("layout_top"));
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setPadding(pad, pad, pad, pad);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        top.addView(mTitleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        mStartButton = new ImageView(context);
        mStartButton.setPadding(pad, pad, pad, pad);
        mStartButton.setOnClickListener(v -> onStartClick());
        bottom.addView(mStartButton);
        mTimeTextView = new TextView(context);
        mTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mTimeTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullscreenButton.setPadding(pad, pad, pad, pad);
        bottom.addView(mFullscreenButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        onStateUi(CURRENT_STATE_NORMAL);
        onProgressUi(0, 0);
    }

    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean ok = super.setUp(url, cacheWithPlay, title);
        mTitleTextView.setText(title);
        return ok;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Shows {@code view} in the thumb area until playing starts. */
    public void setThumbImageView(View view) {
        mThumbContainer.removeAllViews();
        if (view != null) {
            mThumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Landscape fills the parent (hiding the status bar / action bar when asked); portrait puts the
     * player back to its own height.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        // Unlike GSYVideoPlayer, which opens a separate fullscreen player window on landscape,
        // this stub stretches its own height to MATCH_PARENT and restores the saved height on
        // portrait. It also toggles the window's fullscreen flag and the action bar. A repeat of
        // the current orientation changes nothing.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape == mFullscreen) {
            return;
        }
        mFullscreen = landscape;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            if (landscape) {
                mNormalHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = mNormalHeight;
            }
            setLayoutParams(params);
        }
        if (hideStatusBar) {
            if (landscape) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        ActionBar actionBar = activity.getActionBar();
        if (hideActionBar && actionBar != null) {
            if (landscape) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    private void onStartClick() {
        switch (getCurrentState()) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    @Override
    protected void onStateUi(int state) {
        boolean playing = state == CURRENT_STATE_PLAYING;
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        boolean showThumb = state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE;
        mThumbContainer.setVisibility(showThumb ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onProgressUi(long position, long duration) {
        mTimeTextView.setText(format(position) + " / " + format(duration));
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
