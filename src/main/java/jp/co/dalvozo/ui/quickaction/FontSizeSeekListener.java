/*
 * Saves the character size, progress plus 6, once a touch drag on the SeekBar ends; changes
 * reported during the drag are ignored.
 */
package jp.co.dalvozo.ui.quickaction;

import android.widget.SeekBar;

class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final QuickAction quickAction;
    
    FontSizeSeekListener(QuickAction quickAction) {
        this.quickAction = quickAction;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.quickAction.seekTracking = true;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is true only between onStartTrackingTouch and here, unless
        // QuickAction.resetSeekTracking cleared it first, which skips the save.
        if (quickAction.seekTracking) {
            QuickAction.settings.setCharSize(seekBar.getProgress() + 6);
        }
        
        this.quickAction.seekTracking = false;
    }
}
