/*
 * Sends the text selected in a FloatWindowView to the selection listener's onSearchWords. When the
 * text is over 100 characters it shows the web over-length dialog instead.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

import jp.co.dalvozo.ui.DisplayUtils;

class SearchClickListener implements View.OnClickListener {

    final FloatWindowView viewer;

    SearchClickListener(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public void onClick(View v) {
        int[] positions = new int[2];
        String word = viewer.readSelectedText(positions);
        // Words over 100 characters get the web over-length dialog and never reach onSearchWords.
        if (word.length() > 100) {
            StringBuilder message = new StringBuilder();
            message.append(viewer.getContext().getString(StringRes.mrsw_message_over_length_web, 100, word.length()));
            DisplayUtils.showPositiveDialog(viewer.getContext(), message.toString(), StringRes.mrsw_button_confirm, null);
        }
        else {
            viewer.selectionListener.onSearchWords(word);
            viewer.resetDrag();
        }
        // Runs after either branch, so the drag is reset even when the dialog was shown.
        viewer.resetDrag();
    }
}
