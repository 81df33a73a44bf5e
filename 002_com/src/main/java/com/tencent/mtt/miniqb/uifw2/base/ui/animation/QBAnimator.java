/*
 * Wraps a platform Animator behind the kit's own API; subclasses supply that animator through
 * animator(). Every call below goes through animator(), so duration, interpolator, start, cancel
 * and listeners all reach whichever animator the subclass returns. Listeners registered here are
 * adapted to platform listeners that report this wrapper instead of the platform animator. A map
 * keeps each adapter so removeListener can find it and detach it again.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import java.util.HashMap;
import java.util.Map;

/** An animation of the kit, run by a platform animator; its listeners hear this object. */
public abstract class QBAnimator {
    /** Hears the animation's start, end, cancel and repeat. */
    public interface QBAnimatorListener {
        void onAnimationStart(QBAnimator animation);

        void onAnimationEnd(QBAnimator animation);

        void onAnimationCancel(QBAnimator animation);

        void onAnimationRepeat(QBAnimator animation);
    }

    /**
     * Maps each kit listener to its platform adapter; without this map removeListener could not
     * find the adapter object that the platform animator holds.
     */
    private final Map<QBAnimatorListener, Animator.AnimatorListener> mListeners =
            new HashMap<QBAnimatorListener, Animator.AnimatorListener>();

    protected abstract Animator animator();

    public QBAnimator setDuration(long duration) {
        animator().setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator().setInterpolator(interpolator);
    }

    public void start() {
        animator().start();
    }

    public void cancel() {
        animator().cancel();
    }

    public void addListener(final QBAnimatorListener listener) {
        Animator.AnimatorListener l = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart(QBAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(QBAnimator.this);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel(QBAnimator.this);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat(QBAnimator.this);
            }
        };
        // Adding the same listener a second time replaces its map entry, so removeListener then
        // detaches only the newer adapter.
        mListeners.put(listener, l);
        animator().addListener(l);
    }

    public void removeListener(QBAnimatorListener listener) {
        // A listener that was never added gives null and is ignored.
        Animator.AnimatorListener l = mListeners.remove(listener);
        if (l != null) {
            animator().removeListener(l);
        }
    }
}
