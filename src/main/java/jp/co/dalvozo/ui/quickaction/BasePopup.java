/*
 * Wraps an Android PopupWindow anchored to a view: the constructor builds the window, hooks
 * outside-touch dismissal and calls onInit, setContentView supplies the view, and prepare, which
 * subclasses call before showing, checks that view, runs onPrepare and applies sizing, focus and
 * touch settings. Subclasses show the window themselves through the protected popupWindow field.
 */
package jp.co.dalvozo.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected final View anchor;
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    private View contentView;
    private Drawable background = null;

    public BasePopup(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        this.popupWindow.setTouchInterceptor(new OutsideTouchListener(this));

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // onInit runs inside this constructor, so a subclass override executes before that
        // subclass's own fields and constructor body are set up.
        onInit();
    }

    /**
     * on view controller initialization.
     */
    protected void onInit() {
    }

    /**
     * on view before show.
     */
    protected void onPrepare() {
    }

    /**
     * set the view to show.
     */
    public void setContentView(View root) {
        this.contentView = root;
        this.popupWindow.setContentView(root);
    }

    protected void prepare() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        
        onPrepare();
        
        // When no background has been given, an empty BitmapDrawable is installed in its place.
        if (background == null ) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(background);
        }
        
        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(contentView);
    }
    
    public void dismiss() {
        popupWindow.dismiss();
    }
}
