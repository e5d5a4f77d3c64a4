package com.belnoren.lib_banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages through the items with a ViewPager2 and turns to the next page on a timer
 * (after the last page comes the first again).
 */
public class CustomBanner extends FrameLayout {

    /**
     * Makes the page views: createView builds the view of a page, updateUI fills it with the
     * page's item.
     */
    public interface ViewCreator<T> {
        View createView(Context context, int position);

        void updateUI(Context context, View view, int position, T data);
    }

    private final ViewPager2 mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mTurningTime = 0;
    private boolean mTurning = false;

    private final Runnable mTurningTask = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = mViewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (mTurning && count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
                mHandler.postDelayed(this, mTurningTime);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows one page per item; a null list shows none.
     */
    public <T> CustomBanner setPages(ViewCreator<T> creator, List<T> data) {
        final List<T> items = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        mViewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = creator.createView(parent.getContext(), viewType);
                // ViewPager2 needs pages that fill it
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                creator.updateUI(holder.itemView.getContext(), holder.itemView, position, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        return this;
    }

    /**
     * Turns to the next page every turningTime milliseconds; a new call restarts the timer.
     */
    public CustomBanner startTurning(long turningTime) {
        stopTurning();
        mTurningTime = turningTime;
        mTurning = true;
        mHandler.postDelayed(mTurningTask, turningTime);
        return this;
    }

    private void stopTurning() {
        mTurning = false;
        mHandler.removeCallbacks(mTurningTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            mHandler.removeCallbacks(mTurningTask);
            mHandler.postDelayed(mTurningTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the timer pauses while the banner is off the window and resumes when it comes back
        mHandler.removeCallbacks(mTurningTask);
        super.onDetachedFromWindow();
    }
}
