/*
 * Saves the alpha value, progress plus 80, once a touch drag on the SeekBar ends; progress
 * reported during the drag is ignored, so in-between positions are never stored.
 */
package jp.co.dalvozo.ui.quickaction;

import android.widget.SeekBar;

class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final QuickAction quickAction;
    
    AlphaSeekListener(QuickAction quickAction) {
        this.quickAction = quickAction;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.quickAction.seekTracking = true;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is shared with QuickAction, whose resetSeekTracking can clear it so the drag
        // ends without saving.
        if (quickAction.seekTracking) {
            QuickAction.settings.setFloatAlpha(seekBar.getProgress() + 80);
        }
        
        this.quickAction.seekTracking = false;
    }
}
