/*
 * Builds and shows an anchored popup in one of several styles: buttons or a list built from added
 * ActionItems, or, for style 3, one settings panel whose controls write font size, window alpha
 * and position to the shared AppSettings. The constructor inflates the window and picks the item
 * layout; show fills the track container, computes x and y from the anchor rectangle and screen
 * size, and chooses arrow and animation from whether the popup sits above the anchor.
 */
package jp.co.dalvozo.ui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.mcmagazine.AppSettings;
import jp.co.dalvozo.mcmagazine.ArrayRes;
import jp.co.dalvozo.mcmagazine.IdRes;
import jp.co.dalvozo.mcmagazine.LayoutRes;
import jp.co.dalvozo.mcmagazine.StyleIds;
import jp.co.dalvozo.ui.DisplayUtils;

/**
 * QuickAction dialog, shows action list as icon and text.
 */
public class QuickAction extends BasePopup {
	
	private View popupView;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Screen rectangle to place the popup against; when null, showPopup takes the anchor view's
	 * on-screen bounds at each show.
	 */
	private Rect anchorRect = null;
	private ViewGroup tracksContainer;
	private ArrayList<ActionItem> items;
	private ImageView arrowUp, arrowDown;
	private Animation trackAnimation = null;
	private int orientation;
	private int itemLayoutId;
	private int style;
	/**
	 * Static, so every QuickAction and the package's listeners share one settings object, replaced
	 * on each construction.
	 */
	static AppSettings settings = null;
	/**
	 * True only while a seek bar drag is in progress; a drag's end saves its value only while this
	 * is set.
	 */
	boolean seekTracking = false;
	/**
	 * 1, 2 and 3 pick the Left, Right and Center animation styles; other values, such as the
	 * constructors' default 4, choose by the anchor's position.
	 */
	private int arrowPosition;
	/**
	 * Written by computeY and read afterwards for the arrow and animation choice, so computeY must
	 * run first in each show.
	 */
	private boolean above = true;
	
	/**
	 * Constructor.
	 * 
	 * @param anchor {@link View} on where the popup window should be displayed
	 */
	public QuickAction(View anchor) {
		// horizontal, button style, arrow placed automatically
		this(anchor, null, 2, 1, 4);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param anchor {@link View} on where the popup window should be displayed
	 * @param rect {@link Rect} on where the popup window should be displayed
	 **/
	public QuickAction(View anchor, Rect rect) {
		this(anchor, rect, 2, 1, 4);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param anchor the view on where the popup window should be displayed
	 * @param orientation layout orientation, 1 for vertical, otherwise horizontal
	 */
	public QuickAction(View anchor, Rect rect, int orientation, int style, int arrow) {
		super(anchor);
		
		settings = AppSettings.getInstance();
		
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<ActionItem>();
		
		if (rect != null) {
			anchorRect = rect;
		}
		
		// setOrientation inflates the window and sets the content view that prepare checks for;
		// setStyle picks the item layout that addItems inflates at show time.
		setOrientation(orientation);
		setStyle(style);
		setArrowPosition(arrow);
	}
	
	// horizontal position of the popup
	private int computeX(Rect anchorRect, int popupWidth, int screenWidth) {
	    int basis = 0;
		switch (style) {
	        case 3: {
	            basis = 3;
	            break;
	        }
	        
	        default: {
	            // 5% of screen width, e.g. 54 on a 1080-wide screen; the settings style uses a
	            // fixed 3.
	            basis = screenWidth * 5 / 100;
	            break;
	        }
		}
		
        int popupRight=anchorRect.left + popupWidth + basis;
        // Overflow case: width 1080, inset 54, popup 400 and anchor.left 700 give 700+400+54 >
        // 1080, so x becomes 1080-454 = 626, clamped at 0 when inset plus width exceed the screen.
        if(popupRight > screenWidth) {
            basis = screenWidth - (basis + popupWidth);
            basis = basis < 0 ? 0 : basis;
        } else {
            // An anchor wider than the popup gets the popup centred on it; otherwise the popup
            // starts one inset left of the anchor, e.g. left 200 with inset 54 gives 146.
            if(anchorRect.width() > popupWidth) {
                basis = anchorRect.centerX() - popupWidth/2;
            } else {
                basis = anchorRect.left - basis;
            }
        }
        
        return basis;
    }

    
	private View createItemView(Drawable icon, String title, View.OnClickListener listener, boolean enabled) {
		LinearLayout itemView = (LinearLayout) inflater.inflate(itemLayoutId, null);
		ImageView img = (ImageView) itemView.findViewById(IdRes.mrsw_qa_item_icon);
		
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		TextView text = (TextView) itemView.findViewById(IdRes.mrsw_qa_item_title);
		
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		
		if (enabled == false) {
			text.setTextColor(Color.GRAY);
		}
		
		if (listener != null) {
			itemView.setOnClickListener(listener);
		}
		
		return itemView;
	}
    
	private void applyAnimationStyle(int swidth, int cx) {
		// above must already hold this show's value from computeY, since it picks the up versus
		// down animation.
		switch (arrowPosition) {
			case 3: {
					popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Center : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Center);
					
					break;
				}
				
			case 1: {
					popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Left : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Left);
					
					break;
				}
				
			case 2: {
					popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Right : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Right);
					
					break;
				}
				
			default: {
				    // Automatic choice by quarters of the screen: on 1080 wide, cx up to 270 is
				    // Left, 271 to 809 Center, 810 and above Right.
				    if (cx <= (swidth) / 4) {
						popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Left : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Left);
					} else if (cx > (swidth) / 4 && cx < (swidth) / 4 * 3) {
						popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Center : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Center);
					} else {
						popupWindow.setAnimationStyle(above ? StyleIds.Dalvozo_Animation_QuickAction_PopUp_Right : StyleIds.Dalvozo_Animation_QuickAction_PopDown_Right);
					}
					
					break;
				}
		}
	}
	
	private int computeY(Rect anchorRect, int popupHeight, int screenHeight) {
		int basis = screenHeight * 5 / 100;
		
		// The popup goes above only if it plus the 5% gap fits over the anchor's top; otherwise it
		// sits at the anchor's bottom.
		above = basis + popupHeight < anchorRect.top;
		
		// E.g. height 2000 gives gap 100; a 400-high popup over an anchor at top 600 fits (500 <
		// 600), so y = 600-400 = 200.
		return above ? (popupHeight > anchorRect.top-basis?basis:anchorRect.top - popupHeight) : anchorRect.bottom;
	}
	
	// setup arrow
	private void inflatePopup(int resId) {
		popupView = (ViewGroup) inflater.inflate(resId, null);
		arrowUp = (ImageView) popupView.findViewById(IdRes.mrsw_qa_window_arrow_up);
		arrowDown = (ImageView) popupView.findViewById(IdRes.mrsw_qa_window_arrow_down);
		
		setContentView(popupView);
		
		tracksContainer = (ViewGroup) popupView.findViewById(IdRes.mrsw_qa_window_tracks);
	}
	
	private void addItems() {
		// Cleared first so showing the same QuickAction again does not duplicate its items.
		tracksContainer.removeAllViews();
		switch (style) {			
			// The settings style ignores added ActionItems and shows one panel.
			case 3: { // settings
					View item = createSettingsView();
					
					item.setFocusable(true);
					item.setClickable(true);
					tracksContainer.addView(item);
					
					break;
				}			
				
			default: {
					for (ActionItem action : items) {
						View item = createItemView(action.getIcon(), action.getTitle(), action.getListener(), action.isEnabled());
						
						if (action.isEnabled()) {
							item.setFocusable(true);
							item.setClickable(true);
						} else {
							item.setEnabled(false);
						}
						
						tracksContainer.addView(item);
					}
					
					break;
				}
		}
	}
	
	private View createSettingsView() {
		LinearLayout item = (LinearLayout) inflater.inflate(itemLayoutId, null);
		SeekBar seekBar = (SeekBar) item.findViewById(IdRes.mrsw_qa_item_fontsize_seekbar);
		// Font size bar: progress 0..8 maps to char size 6..14, matching the +6 the font size
		// listeners use when saving.
		seekBar.setMax(8);
		seekBar.setProgress(settings.getCharSize() - 6);
		seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this));
		
		// The step buttons are wired only on API 14 and up, where setStyle picks the v14
		// preferences layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ImageButton btn;
			
			btn = (ImageButton) item.findViewById(IdRes.mrsw_qa_item_fontsize_small);
			btn.setOnClickListener(new FontSizeDecreaseListener(this, seekBar));
			
			btn = (ImageButton) item.findViewById(IdRes.mrsw_qa_item_fontsize_large);
			btn.setOnClickListener(new FontSizeIncreaseListener(this, seekBar));
		}
		
		seekBar = (SeekBar) item.findViewById(IdRes.mrsw_qa_item_window_alpha_seekbar);
		// Alpha bar: progress 0..20 maps to alpha 80..100, matching the +80 in the alpha
		// listeners.
		seekBar.setMax(20);
		seekBar.setProgress(settings.getFloatAlpha() - 80);
		seekBar.setOnSeekBarChangeListener(new AlphaSeekListener(this));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ImageButton btn;
			
			btn = (ImageButton) item.findViewById(IdRes.mrsw_qa_item_window_alpha_higher);
			btn.setOnClickListener(new AlphaDecreaseListener(this, seekBar));
			
			btn = (ImageButton) item.findViewById(IdRes.mrsw_qa_item_window_alpha_lower);
			btn.setOnClickListener(new AlphaIncreaseListener(this, seekBar));
		}
		
		Spinner spinner = (Spinner) item.findViewById(IdRes.mrsw_qa_item_window_position_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		String[] locations = context.getResources().getStringArray(ArrayRes.mrsw_preferences_panel_location_value);
		
		// Entries come from the string array in resource order, so the spinner index equals the
		// stored float position.
		for (int i = 0; i < locations.length; i += 1) {
			adapter.add(locations[i]);
		}
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(settings.getFloatPosition());
		spinner.setOnItemSelectedListener(new PositionSelectedListener(this));
		
		return item;
	}
	
	private void showPopup() {
		int[] location = new int[2];
		int screenWidth;
		int screenHeight;
		
		prepare();
		
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Rect anchorRect;
		
		if (this.anchorRect != null) {
			anchorRect = this.anchorRect;
		} else {
			//auto calculate anchor rect
			anchor.getLocationOnScreen(location);
			
			anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		}
		
		int margin = 0;
		int width = popupView.getMeasuredWidth();
		int height = popupView.getMeasuredHeight();
		int showX = computeX(anchorRect, width, screenWidth);
		int showY = computeY(anchorRect, height, screenHeight);
		
		//show arrow
		ImageView showArrow = (above ? arrowDown : arrowUp);
		// A popup above the anchor shows its bottom, down-pointing arrow, one below shows the up
		// arrow; INVISIBLE keeps the hidden arrow's space.
		ImageView hideArrow = (above ? arrowUp : arrowDown);
		
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);
		
		// list style shows no arrow
		if (style == 2) {
			// The list style hides both arrows and moves the popup up by the value
			// DisplayUtils.scaleByDensity(16) returns.
			showY -= DisplayUtils.scaleByDensity(16);
			showArrow.setVisibility(View.GONE);
			hideArrow.setVisibility(View.GONE);
		}
		
		//centerize arrow horizontally
		margin = anchorRect.centerX() - showX - (showArrow.getMeasuredWidth() / 2);
		
		// E.g. anchor centre 200, x 250 and arrow width 40 give margin 200-250-20 = -70, so x
		// moves left to 180 and the arrow sits at margin 0.
		if (margin < 0) {
			//arrow beyond the left margin
			showX += margin;
			
			margin = 0;
		}
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = margin;
		
	    if (style != 3)
        {
            int offset_y = anchorRect.bottom + showArrow.getMeasuredHeight();
            // shrink the scroll area when the popup runs past the bottom of the screen
            if (!above && height + anchorRect.bottom + screenHeight * 5 / 100 > screenHeight) {
                // E.g. screen height 2000, anchor bottom 1200, arrow 30 and popup 900:
                // 900+1200+100 > 2000, so the scroll view gets height 2000-(100+1230) = 670.
                int scrollHeight = screenHeight - (screenHeight * 5 / 100 + offset_y);
                
                ScrollView sv_popup = (ScrollView) popupView.findViewById(IdRes.mrsw_qa_window_popup);
                ViewGroup.LayoutParams lp = sv_popup.getLayoutParams();
                lp.height = scrollHeight;
                sv_popup.setLayoutParams(lp);
                popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                width = popupView.getMeasuredWidth();
                height = popupView.getMeasuredHeight();
            }
        }
		// The anchor's centre on the screen picks the animation side.
		applyAnimationStyle(screenWidth, anchorRect.centerX());
		
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, showX, showY);
		
		//add animation
		if (null != trackAnimation) {
			tracksContainer.startAnimation(trackAnimation);
		}
	}
	
	public void show() {
		addItems();
		showPopup();
	}
	
	
	/**
	 * Set orientation.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		
		switch (this.orientation) {
			case 1: { // vertical
					inflatePopup(LayoutRes.mrsw_qa_window_popup_v);
					
					break;
				}
				
			// Case 2 has no break and falls through to the horizontal layout, as does any other
			// value.
			case 2: {				
				}
				
			default: {
					inflatePopup(LayoutRes.mrsw_qa_window_popup_h);
					
					break;
				}
		}
	}
	
	/**
	 * Add action item.
	 * 
	 * @param action {@link ActionItem} instance
	 */
	public void addItem(ActionItem action) {
		items.add(action);
	}
	
	/**
	 * Clearing the flag makes a drag in progress end without saving its value.
	 */
	public void resetSeekTracking() {
		seekTracking = false;
	}
	
	public void setStyle(int style) {
		// Only sets the item layout; it takes effect at the next show, and computeX and addItems
		// also read style.
		this.style = style;
		
		switch (this.style) {
			case 2: {
					itemLayoutId = LayoutRes.mrsw_qa_item_list;
					
					break;
				}
				
			case 3: {
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				        itemLayoutId = LayoutRes.mrsw_qa_item_preferences_v14;
				    } else {
				        itemLayoutId = LayoutRes.mrsw_qa_item_preferences;
				    }
					
					break;
				}
				
			default: {
					itemLayoutId = LayoutRes.mrsw_qa_item_btn;
					
					break;
				}
		}
	}
	
	public void setArrowPosition(int position) {
		arrowPosition = position;
	}
}
