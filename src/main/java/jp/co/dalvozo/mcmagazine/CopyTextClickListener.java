/*
 * Copies the text selected in a FloatWindowView to the clipboard and confirms it with a toast.
 * When the selection is over 100 characters it shows a dialog instead. Only a successful copy
 * resets the drag.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import jp.co.dalvozo.ui.DisplayUtils;

/**
 * Endpoint for text copy operation.
 */
class CopyTextClickListener implements View.OnClickListener {

    final FloatWindowView viewer;

    /**
     * Creates a new instance of CopyTextClickListener.
     * @param window the FloatWindow object.
     */
    CopyTextClickListener(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        // Two-slot array handed to readSelectedText; this listener never reads it back.
        int[] positions = new int[2];
        String srcText = viewer.readSelectedText(positions);
        // Over-length text is not copied, and the drag stays as it is, because the method returns
        // before resetDrag.
        if (srcText.length() > 100) {
            StringBuilder message = new StringBuilder();
            message.append(viewer.getContext().getString(StringRes.mrsw_message_over_length_copy, 100, srcText.length()));
            DisplayUtils.showPositiveDialog(viewer.getContext(), message.toString(), StringRes.mrsw_button_confirm, null);
            return;
        }

        ClipboardManager cm = (ClipboardManager) viewer.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(srcText);
        // Short text is shown as read back from the clipboard.
        String dstText = cm.getText().toString();

        // Longer text is shortened for the toast to its first and last five characters, so the
        // 14-character "abcdefghijklmn" becomes "abcde...jklmn". Text of 11 characters or fewer is
        // shown whole.
        if (srcText.length() > 11) {
            StringBuilder compacted = new StringBuilder();
            compacted.append(srcText.substring(0, 5));
            compacted.append("...");
            compacted.append(srcText.substring(srcText.length() - 5, srcText.length()));
            dstText = compacted.toString();
        }

        Toast.makeText(viewer.getContext(), String.format(viewer.getContext().getString(StringRes.mrsw_toast_copy), dstText), Toast.LENGTH_SHORT).show();
        viewer.resetDrag();
    }
}
