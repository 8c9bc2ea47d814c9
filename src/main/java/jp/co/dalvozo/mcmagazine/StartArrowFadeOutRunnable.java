/*
 * Hides the viewer's arrowStart view at once and plays a 400 ms alpha fade on it, from fully
 * opaque to fully transparent, so it still disappears gradually.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;
import android.view.animation.AlphaAnimation;

class StartArrowFadeOutRunnable implements Runnable {

    final FloatWindowView viewer;

    StartArrowFadeOutRunnable(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public void run() {
        // The view is set invisible before the 400 ms fade starts, so it stays hidden once the
        // animation ends.
        viewer.arrowStart.setVisibility(View.INVISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400L);
        viewer.arrowStart.startAnimation(animation);
    }
}
