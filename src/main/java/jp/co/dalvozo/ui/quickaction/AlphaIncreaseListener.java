/*
 * Click handler that moves a SeekBar one step up, stopping at its max, and saves the new progress
 * plus 80 as the float alpha in the shared settings.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.View;
import android.widget.SeekBar;

class AlphaIncreaseListener implements View.OnClickListener {
    final QuickAction quickAction;
    private final SeekBar seekBar;
    
    AlphaIncreaseListener(QuickAction quickAction, SeekBar seekBar) {
        this.quickAction = quickAction;
        this.seekBar = seekBar;
    }

    public void onClick(View v) {
        // At the max nothing is saved, so a click there leaves the stored alpha, at most 100,
        // untouched.
        if (seekBar.getProgress() != seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() + 1);
            QuickAction.settings.setFloatAlpha(seekBar.getProgress() + 80);
        }
    }
}
