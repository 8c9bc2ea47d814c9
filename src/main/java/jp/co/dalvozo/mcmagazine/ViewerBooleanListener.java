/*
 * Forwards a toggle to the viewer's seek bar: the flag enables or disables it. Nothing happens
 * while no viewer controller exists.
 */
package jp.co.dalvozo.mcmagazine;

class ViewerBooleanListener implements ToggleListener {

    final MagazineViewerActivity activity;

    ViewerBooleanListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void onToggled(boolean downloading) {
        if (activity.viewerController != null) {
            activity.viewerController.setSeekBarEnabled(downloading);
        }
    }
}
