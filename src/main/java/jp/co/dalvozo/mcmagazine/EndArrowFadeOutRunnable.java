/*
 * Runnable posted for a FloatWindowView that hides its arrowEnd view with a short fade.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;
import android.view.animation.AlphaAnimation;

class EndArrowFadeOutRunnable implements Runnable {

    final FloatWindowView viewer;

    EndArrowFadeOutRunnable(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public void run() {
        // The view is hidden first, so it stays hidden after the 400 ms fade completes.
        viewer.arrowEnd.setVisibility(View.INVISIBLE);
        // Alpha goes from fully opaque to fully transparent over 400 ms, drawn over the
        // already-invisible view until the animation ends.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400L);
        viewer.arrowEnd.startAnimation(animation);
    }
}
