/*
 * Starts or clears an animation on a view. Each public method records the action, then calls the
 * base start(). start() runs exe() at once on the main thread, or otherwise posts it to the first
 * non-null view.
 */
package tw.com.obdalio.gameresource.view.handler;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Handles animation resources for {@link View}
 *
 */
@Deprecated
public class AnimationViewHandler extends ViewHandler<View> {
    private static final int HDL_START_ANIMATION = 0;
    private static final int HDL_STOP_ANIMATION = 1;
    /** Animation resources */
    private Animation mAnim;

    public AnimationViewHandler(View view) {
        super(view);
    }

    public void handleAnimation(int animId, Animation.AnimationListener animationListener) {
        setHandleType(HDL_START_ANIMATION);
        // The animation is loaded with the view's context. The listener is attached before
        // start(), so it is in place when the animation begins.
        mAnim = AnimationUtils.loadAnimation(getView().getContext(), animId);
        mAnim.setAnimationListener(animationListener);
        start();
    }

    /**
     * With no arguments, clears any running animation instead of starting one.
     */
    public void handleAnimation() {
        setHandleType(HDL_STOP_ANIMATION);
        start();
    }

    @Override
    public void exe() {
        switch (getHandleType()) {
            case HDL_START_ANIMATION:
                getView().startAnimation(mAnim);
                break;
            case HDL_STOP_ANIMATION:
                getView().clearAnimation();
                break;
        }
    }
}
