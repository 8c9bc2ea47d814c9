/*
 * When run, switches the view to its default bounds: it marks saved bounds as in use, recomputes
 * them with getDefaultBounds and applies them.
 */
package jp.co.dalvozo.mcmagazine;

class ApplyScaledPageRunnable implements Runnable {

    final FloatWindowView viewer;

    ApplyScaledPageRunnable(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public void run() {
        viewer.useSavedBounds = true;
        viewer.savedBounds = viewer.getDefaultBounds();
        viewer.applyBounds(viewer.savedBounds, false);
    }
}
