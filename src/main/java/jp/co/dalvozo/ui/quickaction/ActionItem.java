package jp.co.dalvozo.ui.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {
	
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;
	/**
	 * Items start enabled.
	 */
	private boolean enabled = true;
	
	/**
	 * Constructor.
	 */
	public ActionItem() {
	}
	
	/**
	 * Set action title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Set icon.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	
	/**
	 * Set on click listener.
	 */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set menu enable/disabled.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	

	
	/**
	 * Get action title.
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Get action icon.
	 */
	public Drawable getIcon() {
		return this.icon;
	}	
	
	/**
	 * Get on click listener.
	 */
	public View.OnClickListener getListener() {
		return this.listener;
	}
	
	/**
	 * Get enabled state.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
}
