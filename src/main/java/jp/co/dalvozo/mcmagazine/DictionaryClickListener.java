package jp.co.dalvozo.mcmagazine;

import android.view.View;

import jp.co.dalvozo.ui.DisplayUtils;

class DictionaryClickListener implements View.OnClickListener {

    final FloatWindowView viewer;

    DictionaryClickListener(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public void onClick(View v) {
        int[] positions = new int[2];
        String word = viewer.readSelectedText(positions);
        // Words over 100 characters get the dictionary over-length dialog instead. onDictionaryLookup is not
        // called and the drag is left as it is.
        if (word.length() > 100) {
            StringBuilder message = new StringBuilder();
            message.append(viewer.getContext().getString(StringRes.mrsw_message_over_length_dictionary, 100, word.length()));
            DisplayUtils.showPositiveDialog(viewer.getContext(), message.toString(), StringRes.mrsw_button_confirm, null);
        }
        else {
            viewer.selectionListener.onDictionaryLookup(word);
            viewer.resetDrag();
        }
    }
}
