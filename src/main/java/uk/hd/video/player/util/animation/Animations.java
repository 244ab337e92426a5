package uk.hd.video.player.util.animation;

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
 * A group of property animations on one or more views, played together. start() opens the
 * group with a step for the view given to with(), and(View) adds a step for another view (or the
 * same view again). The group plays on the next main-thread message, so every step, duration and
 * listener set right after start() takes part. The start listeners run as the group starts, the
 * end listeners once its longest step has finished.
 */
public class Animations {
    private final View view;
    private final List<AnimationBuilder> steps = new ArrayList<>();
    private final List<Runnable> startListeners = new ArrayList<>();
    private final List<Runnable> endListeners = new ArrayList<>();

    private Animations(View view) {
        this.view = view;
    }

    public static Animations with(View view) {
        return new Animations(view);
    }

    /**
     * Hands this group to the consumer once the view is attached and its pending layout has run,
     * so sizes such as getHeight() are known inside the consumer.
     */
    public void run(Consumer<Animations> consumer) {
        view.post(() -> consumer.accept(this));
    }

    public AnimationBuilder start() {
        AnimationBuilder builder = new AnimationBuilder(view);
        steps.add(builder);
        new Handler(Looper.getMainLooper()).post(this::play);
        return builder;
    }

    private void play() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder step : steps) {
            for (Animator animator : step.animators) {
                if (step.duration >= 0) {
                    animator.setDuration(step.duration);
                }
                animators.add(animator);
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Runnable listener : startListeners) {
                    listener.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Runnable listener : endListeners) {
                    listener.run();
                }
            }
        });
        set.start();
    }

    /**
     * One step of the group: the animations of one view with a shared duration. Without
     * duration() the step takes the animator default (300 ms).
     */
    public class AnimationBuilder {
        private final View view;
        private final List<Animator> animators = new ArrayList<>();
        private int duration = -1;

        private AnimationBuilder(View view) {
            this.view = view;
        }

        public AnimationBuilder alpha(int from, int to) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
            return this;
        }

        /**
         * Fades from the view's alpha at the start of the group.
         */
        public AnimationBuilder alpha(int to) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, to));
            return this;
        }

        /**
         * Slides from the view's translation at the start of the group.
         */
        public AnimationBuilder translationX(int to) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, to));
            return this;
        }

        public AnimationBuilder translationY(int from, int to) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to));
            return this;
        }

        public AnimationBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Starts a step for another view in the same group.
         */
        public AnimationBuilder and(View view) {
            AnimationBuilder builder = new AnimationBuilder(view);
            steps.add(builder);
            return builder;
        }

        /**
         * Runs when the whole group starts.
         */
        public AnimationBuilder withStartListener(Runnable listener) {
            startListeners.add(listener);
            return this;
        }

        /**
         * Runs when the whole group has finished.
         */
        public AnimationBuilder withEndListener(Runnable listener) {
            endListeners.add(listener);
            return this;
        }
    }
}
