// Stand-in for the PowAnimator library (not published): useAt(views) with the touch, visible and state styles the app calls, animating the views for real through ViewPropertyAnimator / ObjectAnimator.
package com.weizi.powanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.weizi.powanimator.base.AnimConfig;
import com.weizi.powanimator.controller.AnimState;
import com.weizi.powanimator.property.ViewProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PowAnimator {

    private static final long TOUCH_DURATION = 150L;
    private static final long VISIBLE_DURATION = 250L;
    /** State animations still running, per view, so a new state replaces the old one. */
    private static final Map<View, Animator> sRunningStates = new WeakHashMap<>();

    private final List<View> mTargets = new ArrayList<>();

    private PowAnimator(View[] views) {
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    mTargets.add(v);
                }
            }
        }
    }

    /** Null views are skipped. */
    public static PowAnimator useAt(View... views) {
        return new PowAnimator(views);
    }

    public TouchStyle touch() {
        return new TouchStyle();
    }

    public VisibleStyle visible() {
        return new VisibleStyle();
    }

    public StateStyle state() {
        return new StateStyle();
    }

    /** Shrinks the targets while a view is pressed and restores them on release. */
    public class TouchStyle {
        private float mScale = 0.9f;

        public TouchStyle setScale(float scale) {
            mScale = scale;
            return this;
        }

        /** Touches on {@code view} drive the targets; the events are not consumed, so clicks still arrive. */
        public void handleTouchOf(View view) {
            if (view == null) {
                return;
            }
            final float pressed = mScale;
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleTargets(pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scaleTargets(1f);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }

        private void scaleTargets(float scale) {
            for (View t : mTargets) {
                t.animate().scaleX(scale).scaleY(scale).setDuration(TOUCH_DURATION).start();
            }
        }
    }

    /** Fades the targets in (VISIBLE) or out (GONE at the end); setShow/setHide jump without animating. */
    public class VisibleStyle {

        public void show() {
            for (View t : mTargets) {
                t.animate().cancel();
                if (t.getVisibility() != View.VISIBLE) {
                    t.setAlpha(0f);
                    t.setVisibility(View.VISIBLE);
                }
                t.animate().alpha(1f).setDuration(VISIBLE_DURATION).start();
            }
        }

        public void hide() {
            for (View t : mTargets) {
                t.animate().cancel();
                if (t.getVisibility() != View.VISIBLE) {
                    t.setAlpha(0f);
                    t.setVisibility(View.GONE);
                    continue;
                }
                t.animate().alpha(0f).setDuration(VISIBLE_DURATION)
                        .withEndAction(() -> t.setVisibility(View.GONE)).start();
            }
        }

        public void setShow() {
            for (View t : mTargets) {
                t.animate().cancel();
                t.setAlpha(1f);
                t.setVisibility(View.VISIBLE);
            }
        }

        public void setHide() {
            for (View t : mTargets) {
                t.animate().cancel();
                t.setAlpha(0f);
                t.setVisibility(View.GONE);
            }
        }
    }

    /** Moves the targets' properties to the values of an AnimState. */
    public class StateStyle {

        /** Animates to the state. */
        public void to(AnimState state, AnimConfig config) {
            long duration = config != null ? config.getDuration() : new AnimConfig().getDuration();
            for (View t : mTargets) {
                cancelRunning(t);
                AnimatorSet set = new AnimatorSet();
                List<Animator> parts = new ArrayList<>();
                for (Map.Entry<ViewProperty, Float> e : state.getValues().entrySet()) {
                    parts.add(ObjectAnimator.ofFloat(t, e.getKey().getProperty(), e.getValue()));
                }
                set.playTogether(parts);
                set.setDuration(duration);
                sRunningStates.put(t, set);
                set.start();
            }
        }

        /** Sets the state at once. */
        public void setTo(AnimState state, AnimConfig config) {
            for (View t : mTargets) {
                cancelRunning(t);
                for (Map.Entry<ViewProperty, Float> e : state.getValues().entrySet()) {
                    e.getKey().getProperty().set(t, e.getValue());
                }
            }
        }

        private void cancelRunning(View view) {
            Animator running = sRunningStates.remove(view);
            if (running != null) {
                running.cancel();
            }
        }
    }
}
