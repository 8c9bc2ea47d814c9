/*
 * Stores the spinner's selected index as the float position; QuickAction reads that same index
 * back to preselect the spinner, so index and array order must stay in step.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.View;
import android.widget.AdapterView;

class PositionSelectedListener implements AdapterView.OnItemSelectedListener {
    final QuickAction quickAction;
    
    PositionSelectedListener(QuickAction quickAction) {
        this.quickAction = quickAction;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        QuickAction.settings.setFloatPosition(position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
