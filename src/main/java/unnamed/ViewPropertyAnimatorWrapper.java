/*
 * Adapts a view's ViewPropertyAnimator to the ViewAnimatorCompat interface, holding the animator
 * only weakly. Each method forwards to the animator while it is still reachable and otherwise does
 * nothing; every method returns this for chaining. Listener callbacks are passed on with null in
 * place of the Animator.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

public class ViewPropertyAnimatorWrapper extends ViewAnimatorCompat {

    public final WeakReference<ViewPropertyAnimator> animatorRef;

    public ViewPropertyAnimatorWrapper(View view) {
        // The weak reference keeps the wrapper from holding the animator alive; after it is
        // cleared, every call does nothing.
        this.animatorRef = new WeakReference<>(view.animate());
    }

    @Override
    public ViewAnimatorCompat setDuration(long j) {
        ViewPropertyAnimator viewPropertyAnimator = this.animatorRef.get();
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.setDuration(j);
        }
        return this;
    }

    @Override
    public ViewAnimatorCompat setListener(final AnimatorCompat.AnimatorListener listener) {
        ViewPropertyAnimator viewPropertyAnimator = this.animatorRef.get();
        if (viewPropertyAnimator != null) {
            // A null listener removes whatever listener the animator had.
            if (listener == null) {
                viewPropertyAnimator.setListener(null);
                return this;
            }
            // All four callbacks receive null, so a listener must not rely on its argument.
            viewPropertyAnimator.setListener(new Animator.AnimatorListener() {

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd(null);
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart(null);
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animator) {
                    listener.onAnimationCancel(null);
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animator) {
                    listener.onAnimationRepeat(null);
                }
            });
        }
        return this;
    }

    @Override
    public ViewAnimatorCompat alpha(float f) {
        ViewPropertyAnimator viewPropertyAnimator = this.animatorRef.get();
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.alpha(f);
        }
        return this;
    }

    @Override
    public ViewAnimatorCompat translationX(float f) {
        ViewPropertyAnimator viewPropertyAnimator = this.animatorRef.get();
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.translationX(f);
        }
        return this;
    }
}
