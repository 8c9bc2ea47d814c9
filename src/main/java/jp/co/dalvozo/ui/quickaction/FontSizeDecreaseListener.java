/*
 * Click handler that moves a SeekBar one step down, stopping at zero, and saves the new progress
 * plus 6 as the character size.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.View;
import android.widget.SeekBar;

class FontSizeDecreaseListener implements View.OnClickListener {
    final QuickAction quickAction;
    private final SeekBar seekBar;
    
    FontSizeDecreaseListener(QuickAction quickAction, SeekBar seekBar) {
        this.quickAction = quickAction;
        this.seekBar = seekBar;
    }

    public void onClick(View v) {
        if (seekBar.getProgress() != 0) {
            seekBar.setProgress(seekBar.getProgress() - 1);
            // With the max of 8 set in QuickAction, saved sizes run from 6 to 14.
            QuickAction.settings.setCharSize(seekBar.getProgress() + 6);
        }
    }
}
