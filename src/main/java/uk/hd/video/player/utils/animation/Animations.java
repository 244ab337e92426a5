package uk.hd.video.player.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Property animations on one view, played together. builder() opens the animation, which plays
 * on the next main-thread message, so every value, duration and listener set right after
 * builder() takes part. The start listener runs as it starts, the end listener once it has
 * finished.
 */
public class Animations {
    private final View view;

    private Animations(View view) {
        this.view = view;
    }

    public static Animations animate(View view) {
        return new Animations(view);
    }

    /**
     * Hands this object to the consumer once the view is attached and its pending layout has
     * run.
     */
    public void onReady(Consumer<Animations> consumer) {
        view.post(() -> consumer.accept(this));
    }

    public AnimatorBuilder builder() {
        AnimatorBuilder builder = new AnimatorBuilder();
        new Handler(Looper.getMainLooper()).post(builder::play);
        return builder;
    }

    /**
     * Without duration() the animation takes the animator default (300 ms).
     */
    public class AnimatorBuilder {
        private final List<Animator> animators = new ArrayList<>();
        private int duration = -1;
        private Runnable startListener;
        private Runnable endListener;

        private AnimatorBuilder() {
        }

        public AnimatorBuilder alpha(float from, float to) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
            return this;
        }

        /**
         * Fades from the view's alpha at the start of the animation.
         */
        public AnimatorBuilder alpha(float to) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, to));
            return this;
        }

        public AnimatorBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public AnimatorBuilder onStart(Runnable listener) {
            this.startListener = listener;
            return this;
        }

        public AnimatorBuilder onEnd(Runnable listener) {
            this.endListener = listener;
            return this;
        }

        private void play() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            if (duration >= 0) {
                set.setDuration(duration);
            }
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (startListener != null) {
                        startListener.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endListener != null) {
                        endListener.run();
                    }
                }
            });
            set.start();
        }
    }
}
