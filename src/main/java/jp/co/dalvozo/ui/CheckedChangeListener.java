/*
 * CheckableImageView passes internal as true only for touch toggles.
 */
package jp.co.dalvozo.ui;

import android.view.View;

public interface CheckedChangeListener {
    public boolean onCheckedChanged(boolean internal, View button, boolean checked);
}
