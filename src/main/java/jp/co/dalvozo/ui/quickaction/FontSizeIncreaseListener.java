/*
 * Click handler that moves a SeekBar one step up, stopping at its max, and saves the new progress
 * plus 6 as the character size.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.View;
import android.widget.SeekBar;

class FontSizeIncreaseListener implements View.OnClickListener {
    final QuickAction quickAction;
    private final SeekBar seekBar;
    
    FontSizeIncreaseListener(QuickAction quickAction, SeekBar seekBar) {
        this.quickAction = quickAction;
        this.seekBar = seekBar;
    }

    public void onClick(View v) {
        if (seekBar.getProgress() != seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() + 1);
            // Progress 8, the max QuickAction sets, saves a size of 14.
            QuickAction.settings.setCharSize(seekBar.getProgress() + 6);
        }
    }
}
