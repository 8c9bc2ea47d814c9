/*
 * Click handler that moves a SeekBar one step down, stopping at zero, and saves the new progress
 * plus 80 as the float alpha in the shared QuickAction settings.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.View;
import android.widget.SeekBar;

class AlphaDecreaseListener implements View.OnClickListener {
    final QuickAction quickAction;
    private final SeekBar seekBar;
    
    AlphaDecreaseListener(QuickAction quickAction, SeekBar seekBar) {
        this.quickAction = quickAction;
        this.seekBar = seekBar;
    }

    public void onClick(View v) {
        if (seekBar.getProgress() != 0) {
            seekBar.setProgress(seekBar.getProgress() - 1);
            // QuickAction gives this bar a max of 20, so saved values run from 80 to 100.
            QuickAction.settings.setFloatAlpha(seekBar.getProgress() + 80);
        }
    }
}
