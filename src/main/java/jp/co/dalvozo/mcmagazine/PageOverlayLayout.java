/*
 * Hosts a magazine page pager and the overlays drawn over it (a control bar with seek bar and page
 * preview, a float window, a full-screen video view, a text page view and QuickAction menus), and
 * is the listener for the pager, the bar and those overlays. Page taps toggle the control bar, and
 * annotation taps are routed by type and mime code to open an overlay, follow a link or jump
 * pages. The pager and settings sit in static fields shared by every instance, and createNavigator
 * must run before the handlers that dereference the pager.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import jp.co.dalvozo.ui.quickaction.ActionItem;
import jp.co.dalvozo.ui.quickaction.QuickAction;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mcmagazine.issue.Chapter;
import jp.co.dalvozo.mcmagazine.issue.Section;
import jp.co.dalvozo.ui.DisplayUtils;

class PageOverlayLayout extends FrameLayout implements SeekBar.OnSeekBarChangeListener, ListingCallback, ControlListener, PanelListener, PageListener
{
	/**
	 * Static, so every instance shares it; each constructor reassigns it from
	 * AppSettings.getInstance().
	 */
	private static AppSettings appConfig = null;
	
	/**
	 * Shared pager, assigned only in createNavigator. Most handlers call it without a null check,
	 * so createNavigator must run before pager, bar or key callbacks arrive; only
	 * applyConfiguration, openNavigator and dismissNavigator guard against null.
	 */
	static MagazinePager navigator = null;
	
	/**
	 * Overlay views; non-null means created. The hide methods only set them invisible and animate,
	 * so dispatchKeyEvent tests these fields, not visibility, when choosing what to close.
	 */
	FloatWindowView infoPopup = null;
	ControlBar seekBarPanel = null;
	VideoPlayerView fullPageView = null;
	LocalPageView textPageView = null;
	/**
	 * Screen rect of the annotation that opened the video or text view; the close animation
	 * shrinks back into it, and null falls back to the whole layout.
	 */
	private Rect zoomOrigin = null;
	
	QuickAction popupMenu = null;
	/**
	 * Read only in onStopTrackingTouch when a preview image exists: true jumps to the dragged
	 * page, false puts the bar back on the current page.
	 */
	boolean commitOnStop = true;
	
	/**
	 * Drag preview for content format 2, created in onStartTrackingTouch and dropped when the drag
	 * stops.
	 */
	private ImageView previewImage = null;
	private Bitmap previewBitmap = null;
	/**
	 * Both hold page indices in reading order, already mirrored from bar progress when the page
	 * direction is not 0.
	 */
	private int trackingStartPage = 0;
	private int trackingPage = 0;
	
	private DecodeCallback linkListener = null;
	private StatusListener actionListener = null;
	ViewerCallback toolbarHandler = null;
	
	public PageOverlayLayout(Context context)
	{
		this(context, null);
	}
	
	public PageOverlayLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Focusable so the layout can take focus back (hideFullPageView calls requestFocus) and
		// get the back and menu keys in dispatchKeyEvent.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		appConfig = AppSettings.getInstance();
	}
	
	/**
	 * Routes a type-1 annotation by its mime code. Only the first entry from copyEntries is used; an
	 * empty list gives no entry.
	 */
	private void dispatchEvent(int pageNumber, Chapter info)
	{
		Section entry = null;
		ArrayList<Section> list = MagazineLibrary.getInstance().copyEntries(info.getItemId());
		if (list != null && !list.isEmpty()) entry = list.get(0);
		
		// Mime codes not listed here fall through and do nothing.
		switch (info.getMimeCode())
		{
		case 257:
		case 258:
		case 259:
		case 260:
			//　リンク先が存在した
			if ((entry != null) && (linkListener != null))
			{
				// アンカー情報を作成
				int[] region = new int[3];
		    	// Only the first two of the three slots are filled; the third stays 0.
		    	region[0] = 2;
		    	region[1] = 0;
		    	AnchorInfo anchor = new AnchorInfo(entry.getSrc(), region);
		    	linkListener.accept(anchor, pageNumber, navigator.isLandscape());
			}
			break;
			
		case 769:
			//　全画面ビデオを表示
			showFullPageView(pageNumber, info);
			break;
			
		case 1281:
		case 1282:
		case 1283:
		case 1284:
		case 1285:
		case 1286:
		case 1287:
			//　フロートウインドウを表示
			try
			{
				// An InvalidKeyException from the float window setup is swallowed, leaving the tap
				// with no visible effect.
				showInfoPopup(pageNumber, info);
			}
			catch (InvalidKeyException exc)
			{
			}
			break;
			
		case 1288:
		case 1289:
			//　ポップアップウインドウを表示
			showTextPageView(pageNumber, info);
			break;
		}
	}
	
	/**
	 * Its switch holds only a default branch, so type-2 annotations have no effect.
	 */
	private void handleLegacyEvent(int pageNumber, Chapter info)
	{
		switch (info.getMimeCode())
		{
		default:
			break;
		}
	}
	
	/**
	 * At most one float window exists. This does nothing while infoPopup is set or the item id is
	 * empty.
	 */
	private void showInfoPopup(int pageNumber, Chapter info) throws InvalidKeyException
	{
		if (infoPopup == null)
		{
			if (TextUtils.isEmpty(info.getItemId()) == false)
			{
				infoPopup = new FloatWindowView(getContext());
				infoPopup.setTapListener(this);
				infoPopup.setLinkListener(linkListener);
				infoPopup.setSelectionListener(actionListener);
				infoPopup.setLowMemoryListener(this);
		
				PageRenderer.getInstance().setRenderOptions(
						appConfig.getSettings().getRenderOptions());
				
				Rect bounds = info.getBounds();
				// A target rectangle, when present, replaces the annotation bounds as the anchor
				// area.
				if (info.getTargetRect() != null) bounds = info.getTargetRect();
				
				// Starts as the annotation area mapped onto the screen; styles 3 to 7 replace it
				// with a fixed region.
				Rect pos = navigator.getPageRect(pageNumber, bounds);
				boolean allowZoom = false;
				
				// A non-zero setting wins over the annotation's target text.
				int style = appConfig.getSettings().getFloatPosition();
		
				// Style 0 takes the placement from the target text. An unrecognised text leaves 0,
				// which falls to default: the page-anchored rect without zoom.
				if (style == 0)
				{
					if (info.getTarget().equals("popup")) style = 1;
					else if (info.getTarget().equals("inline")) style = 2;
					else if (info.getTarget().equals("center")) style = 3;
					else if (info.getTarget().equals("left")) style = 5;
					else if (info.getTarget().equals("right")) style = 4;
					else if (info.getTarget().equals("upper")) style = 6;
					else if (info.getTarget().equals("top")) style = 6;
					else if (info.getTarget().equals("lower")) style = 7;
					else if (info.getTarget().equals("bottom")) style = 7;
				}
		
				// Style 1 keeps the anchored rect and turns on zoom, style 2 and any other value
				// keep it unchanged, and 3 to 7 use fractions of this layout: style 4 on a
				// 1000x800 layout gives (550,40)-(950,760), a right-hand panel.
				switch (style)
				{
		    		case 1:
		    			allowZoom = true;
		    			break;
		    		case 3:
		    			pos.set((int)(getWidth() * 0.1F), (int)(getHeight() * 0.1F),
		    					(int)(getWidth() * 0.9F), (int)(getHeight() * 0.9F));
		    			break;
		    		case 4:
		    			pos.set((int)(getWidth() * 0.55F), (int)(getHeight() * 0.05F),
		    					(int)(getWidth() * 0.95F), (int)(getHeight() * 0.95F));
		    			break;
		    		case 5:
		    			pos.set((int)(getWidth() * 0.05F), (int)(getHeight() * 0.05F),
		    					(int)(getWidth() * 0.45F), (int)(getHeight() * 0.95F));
		    			break;
		    		case 6:
		    			pos.set((int)(getWidth() * 0.05F), (int)(getHeight() * 0.05F),
		    					(int)(getWidth() * 0.95F), (int)(getHeight() * 0.45F));
		    			break;
		    		case 7:
		    			pos.set((int)(getWidth() * 0.05F), (int)(getHeight() * 0.55F),
		    					(int)(getWidth() * 0.95F), (int)(getHeight() * 0.95F));
		    			break;
					default:
						break;
				}
		
				// Each edge is then pulled inside a 5% margin using integer math; on a 1000x800
				// layout the allowed box is x 50 to 950, y 40 to 760.
				if (pos.left < getWidth() * 5 / 100)
					pos.left = getWidth() * 5 / 100;
				if (pos.top < getHeight() * 5 / 100)
					pos.top = getHeight() * 5 / 100;
				if (pos.right > getWidth() * 95 / 100)
					pos.right = getWidth() * 95 / 100;
				if (pos.bottom > getHeight() * 95 / 100)
					pos.bottom = getHeight() * 95 / 100;
		
				infoPopup.showPage(info, pos, allowZoom);
				addView(infoPopup);
		
				infoPopup.setAnimationCacheEnabled(false);
				// Fades in to half opacity only; hideInfoPopup fades from 0.5 to 0 to match.
				AlphaAnimation anim = new AlphaAnimation(0.0f, 0.5f);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setDuration(100L);
				infoPopup.startAnimation(anim);
				// An existing control bar is kept above the newly added window.
				if (seekBarPanel != null) seekBarPanel.bringToFront();
			}
		}
	}
	
	/**
	 * Replaces any existing video view with a new full-screen one over the hidden pages and zooms
	 * it out of the annotation's rect; playback starts only when ShowEndListener sees the 400 ms
	 * animation end.
	 */
	private void showFullPageView(int pageNumber, Chapter info)
	{
		// Pages stay hidden while the video covers them; openNavigator shows them again.
		navigator.setPagesVisible(false, true);
		
		ArrayList<Section> list = MagazineLibrary.getInstance().copyEntries(info.getItemId());
		Section entry = (list != null && !list.isEmpty()) ? list.get(0) : null;

		// An earlier video view is removed and released first, so only one exists at a time.
		if (fullPageView != null)
		{
			removeView(fullPageView);
			
			fullPageView.release();
			fullPageView = null;
		}

		fullPageView = new VideoPlayerView(getContext());
		fullPageView.setListener(this);
		
		fullPageView.showVideo();
		addView(fullPageView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		fullPageView.setGestureEnabled(true);
		fullPageView.bringToFront();
		
		zoomOrigin = navigator.getPageRect(pageNumber, info.getBounds());
		
		try
		{
			// Without an entry the view is still shown but gets no media; IO and state errors
			// while setting it are swallowed.
			if (entry != null) fullPageView.setMedia(appConfig.getContentPath(), entry.getSrc(), true);
		}
		catch (IOException | IllegalStateException exc)
		{
		}
		
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(400);
		
		Rect zoomFrom = zoomOrigin;
		if (zoomFrom == null) zoomFrom = new Rect(0, 0, getWidth(), getHeight());
		
		// Scale starts at the annotation's size relative to the layout, with the pivot chosen so
		// the scaled left edge lands on zoomFrom.left: on a 1000-wide layout a rect at left 200,
		// width 400 scales by 0.4 around x 333 (200/600 of the width), and 333 x 0.6 = 200.
		ScaleAnimation zoomIn = new ScaleAnimation(
				  (float) zoomFrom.width() / getWidth(), 1.0f,
				  (float) zoomFrom.height() / getHeight(), 1.0f,
				  Animation.RELATIVE_TO_SELF, (float) zoomFrom.left / (getWidth() - zoomFrom.width()),
				  Animation.RELATIVE_TO_SELF, (float) zoomFrom.top / (getHeight() - zoomFrom.height()));
		zoomIn.setDuration(400);
		
		AnimationSet set = new AnimationSet(getContext(), null);
		set.addAnimation(fadeIn);
		set.addAnimation(zoomIn);
		set.setAnimationListener(new ShowEndListener(this));
		
		fullPageView.startAnimation(set);
	}
	
	/**
	 * Same replace-and-zoom sequence as the video view, for a text page view marked interactive.
	 */
	private void showTextPageView(int pageNumber, Chapter info)
	{
		ArrayList<Section> list = MagazineLibrary.getInstance().copyEntries(info.getItemId());
		Section entry = (list != null && !list.isEmpty()) ? list.get(0) : null;

		if (textPageView != null)
		{
			removeView(textPageView);
			
			textPageView.release();
			textPageView = null;
		}

		textPageView = new LocalPageView(getContext());
		textPageView.setInteractive(true);
		textPageView.setOnTouchListener(new ConsumeTouchListener(this));
		addView(textPageView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		try
		{
			// No entry leaves the view empty; only IllegalStateException from opening is caught.
			if (entry != null) textPageView.open(appConfig.getContentPath(), entry.getSrc());
		}
		catch (IllegalStateException exc)
		{
		}
		
		textPageView.bringToFront();
		
		zoomOrigin = navigator.getPageRect(pageNumber, info.getBounds());
		
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(400);
		
		Rect zoomFrom = zoomOrigin;
		if (zoomFrom == null) zoomFrom = new Rect(0, 0, getWidth(), getHeight());
		
		ScaleAnimation zoomIn = new ScaleAnimation(
				  (float) zoomFrom.width() / getWidth(), 1.0f,
				  (float) zoomFrom.height() / getHeight(), 1.0f,
				  Animation.RELATIVE_TO_SELF, (float) zoomFrom.left / (getWidth() - zoomFrom.width()),
				  Animation.RELATIVE_TO_SELF, (float) zoomFrom.top / (getHeight() - zoomFrom.height()));
		zoomIn.setDuration(400);
		
		AnimationSet set = new AnimationSet(getContext(), null);
		set.addAnimation(fadeIn);
		set.addAnimation(zoomIn);
		
		// No end listener here: nothing needs starting when the zoom finishes.
		textPageView.startAnimation(set);
	}
	
	/**
	 * Builds the control bar only if none exists, closing the float window first and laying the
	 * bar out around the current section.
	 */
	private void showSeekBar()
	{
		if (seekBarPanel == null)
		{
			hideInfoPopup();
			
			int offset = MagazineLibrary.getInstance().toSectionIndex(navigator.getCurrentPage(), navigator.isLandscape());
			seekBarPanel = new ControlBar(getContext());
			seekBarPanel.setButtonListener(this);
			seekBarPanel.setSeekBarListener(this);
			seekBarPanel.setPanelListener(this);
			seekBarPanel.buildLayout(offset);
			
			addView(seekBarPanel);
			// Must follow the seekBarPanel assignment, since onPageSelected does nothing while the
			// field is null; it places the page preview and refreshes icon and progress.
			onPageSelected(navigator.getCurrentPage());
			refreshSeekBar();
			
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(250L);
			seekBarPanel.startAnimation(anim);
		}
	}
	
	private void refreshSeekBar()
	{
		updateSeekIcon();
		updateSeekProgress();
	}
	
	private void updateSeekIcon()
	{
		if (seekBarPanel != null)
		{
			int icon = ReadingLog.getBookmarkIconRes(navigator.getCurrentPage(), navigator.isLandscape());
			seekBarPanel.getBookmarkButton().setImageResource(icon);
		}
	}
	
	private void updateSeekProgress()
	{
		if (seekBarPanel != null)
		{
			// シークバーを標準の向きに合わせる
			int count = MagazineLibrary.getInstance().getPageCount(navigator.isLandscape());
			// Progress is a 0-based page index, so max is count minus one.
			seekBarPanel.getPositionBar().setMax(count - 1);
			
			if (MagazineLibrary.getInstance().getPageDirection() == 0)
			{
				seekBarPanel.getPositionBar().setProgress(navigator.getCurrentPage());
			}
			else
			{
				// For the other page direction the bar runs backwards: 10 pages and current page 3
				// give progress 9 - 3 = 6.
				seekBarPanel.getPositionBar().setProgress(
						seekBarPanel.getPositionBar().getMax() - navigator.getCurrentPage());
			}
		}
	}
	
	/**
	 * Pauses the video and plays the reverse zoom back into zoomOrigin; HideEndListener then posts
	 * the removal. Nothing happens unless the view is visible.
	 */
	private void hideFullPageView()
	{
		if ((fullPageView != null) &&
			(fullPageView.getVisibility() == View.VISIBLE))
		{
			fullPageView.pauseWithoutResume();
			// Made invisible before animating, so a repeated back press during the fade-out fails
			// the visibility check and does nothing.
			fullPageView.setVisibility(View.INVISIBLE);
			requestFocus();
			
			//　画面が縮小するアニメーションを適用
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(400);
			
			Rect zoomTo = zoomOrigin;
			if (zoomTo == null) zoomTo = new Rect(0, 0, getWidth(), getHeight());
			
			ScaleAnimation zoomOut = new ScaleAnimation(
					  1.0f, (float) zoomTo.width() / getWidth(),
					  1.0f, (float) zoomTo.height() / getHeight(),
					  Animation.RELATIVE_TO_SELF, (float) zoomTo.left / (getWidth() - zoomTo.width()),
					  Animation.RELATIVE_TO_SELF, (float) zoomTo.top / (getHeight() - zoomTo.height()));
			zoomOut.setDuration(400);
			
			AnimationSet set = new AnimationSet(getContext(), null);
			set.addAnimation(fadeOut);
			set.addAnimation(zoomOut);
			set.setAnimationListener(new HideEndListener(this));
			
			fullPageView.startAnimation(set);
		}
	}
	
	/**
	 * Same reverse zoom as the video view without pausing anything; OverlayFadeOutListener
	 * receives the end of the animation.
	 */
	private void hideTextPageView()
	{
		if ((textPageView != null) &&
			(textPageView.getVisibility() == View.VISIBLE))
		{
			textPageView.setVisibility(View.INVISIBLE);
			
			//　画面が縮小するアニメーションを適用
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(400);
			
			Rect zoomTo = zoomOrigin;
			if (zoomTo == null) zoomTo = new Rect(0, 0, getWidth(), getHeight());
			
			ScaleAnimation zoomOut = new ScaleAnimation(
					  1.0f, (float) zoomTo.width() / getWidth(),
					  1.0f, (float) zoomTo.height() / getHeight(),
					  Animation.RELATIVE_TO_SELF, (float) zoomTo.left / (getWidth() - zoomTo.width()),
					  Animation.RELATIVE_TO_SELF, (float) zoomTo.top / (getHeight() - zoomTo.height()));
			zoomOut.setDuration(400);
			
			AnimationSet set = new AnimationSet(getContext(), null);
			set.addAnimation(fadeOut);
			set.addAnimation(zoomOut);
			set.setAnimationListener(new OverlayFadeOutListener(this));
			
			textPageView.startAnimation(set);
		}
	}
	
	@Override
	public void onWindowTap()
	{
		//　フロートウインドウを非表示	
		hideInfoPopup();
	}
	
	/**
	 * Passes the current resource configuration to the pager, control bar and float window, then
	 * resets and dismisses any open QuickAction.
	 */
	public void applyConfiguration(Configuration config)
	{
		//　ページ表示の設定を変更
		if (navigator != null)
		{
			navigator.onOrientationChanged(getResources().getConfiguration());
		}
		
		//　コントロールバーの大きさを変更
		if (seekBarPanel != null)
		{
			seekBarPanel.applyConfiguration(getResources().getConfiguration());
		}
				
		//　フロートウインドウの大きさを変更
		if (infoPopup != null)
		{
			infoPopup.onScreenRotated(getResources().getConfiguration());
		}
		
		if (popupMenu != null)
		{
			//　ポップアップメニューを消す
			popupMenu.resetSeekTracking();
			popupMenu.dismiss();
		}
	}
	
	public void setLinkListener(DecodeCallback listener)
	{
		linkListener = listener;
	}
	
	public void setActionListener(StatusListener listener)
	{
		actionListener = listener;
	}
	
	public void setToolbarHandler(ViewerCallback handler)
	{
		toolbarHandler = handler;
	}
	
	public void setSeekBarEnabled(boolean enabled)
	{
		if (seekBarPanel != null)
			seekBarPanel.setProgressEnabled(enabled);
	}
	
	/**
	 * In landscape the incoming page goes through toSectionIndex(page, false) before the compare;
	 * the pager moves and the bar refreshes only when the page differs. Always reports the event
	 * handled.
	 */
	@Override
	public boolean onPreviewPageSelected(int page)
	{
		if (navigator.isLandscape())
			page = MagazineLibrary.getInstance().toSectionIndex(page, false);
		
		if (navigator.getCurrentPage() != page)
		{
			navigator.goToPage(page);
			refreshSeekBar();
		}
			
		return true;
	}
	
	/**
	 * A page tap toggles the control bar and is always consumed.
	 */
	@Override
	public boolean handleTouch(int pageNumber, float x, float y)
	{
		if (seekBarPanel == null) showSeekBar();
		else hideSeekBar();
		return true;
	}
	
	/**
	 * Closes the control bar first, then acts only when no float window exists, so an annotation
	 * tapped while one is showing is ignored. Types other than 1 to 3 do nothing.
	 */
	@Override
	public boolean onAnnotation(int pageNumber, Chapter info)
	{
		if (seekBarPanel != null)
			hideSeekBar();
    	
    	if (infoPopup == null)
    	{
			switch (info.getType())
			{
			case 1:
				//　通常アノテーション
				dispatchEvent(pageNumber, info);
				break;
				
			case 2:
				//　タブレットビューア対応アノテーション
				handleLegacyEvent(pageNumber, info);
				break;
				
			case 3:
				//　ページジャンプ
				openPage(info.getPage());
				break;
			}
    	}
		return true;
	}
	
	/**
	 * Each branch is selected by a fixed view id; the branches that build a QuickAction dismiss
	 * the previous one first, so at most one menu is open.
	 */
	@Override
	public boolean onViewClicked(View view)
	{
		//　「表示」ボタンを操作した場合
		if (view.getId() == 110613)
		{
			if (popupMenu != null)
			{
				popupMenu.dismiss();
			}
			
			popupMenu = new QuickAction(view);
			popupMenu.setOrientation(2);
			popupMenu.setStyle(3);
			popupMenu.setArrowPosition(3);
			popupMenu.show();
		}
		//　「情報」ボタンを操作した場合
		else if (view.getId() == 110609)
		{
			if (popupMenu != null)
			{
				popupMenu.dismiss();
			}
			
			popupMenu = new QuickAction(view);
			
	    	ActionItem about = new ActionItem();
	    	about.setTitle(getResources().getString(R.string.mrsw_information_about));
	    	about.setListener(new PanelOpenClickListener(this));
	    	
	    	ActionItem help = new ActionItem();
	    	help.setTitle(getResources().getString(R.string.mrsw_information_help));
	    	help.setListener(new PanelCloseClickListener(this));
	    	
	    	popupMenu.addItem(about);
	    	popupMenu.addItem(help);
			
			//　ポップアップメニューを表示
			popupMenu.setOrientation(1);
			popupMenu.setStyle(2);
			popupMenu.setArrowPosition(1);
			popupMenu.show();
		}
		//　「閉じる」ボタンを操作した場合
		else if (view.getId() == 110612)
		{
        	// toolbarHandler is used without a null check here and below, so setToolbarHandler
        	// must have been called before these buttons can be pressed.
        	toolbarHandler.showContents();
		}
		//　「移動」ボタンを操作した場合
		else if (view.getId() == 110611)
		{
			toolbarHandler.showSearch(null);
		}
		//　「終了」ボタンを操作した場合
		else if (view.getId() == 110610)
    	{
			toolbarHandler.showThumbnails();
    	}
		//　「しおり」ボタンを操作した場合
		else if (view.getId() == 110614)
    	{
    		ReadingLog.toggleBookmark(navigator.getCurrentPage(), navigator.isLandscape());
			// Refreshed right after the toggle so the icon shows the new bookmark state.
			updateSeekIcon();
    	}
		// mbSNSが選択された場合
		else if(view.getId() == 110616)
		{
    		if(popupMenu != null)
    		{
    			popupMenu.dismiss();
    		}
    		
    	    // ＳＮＳメニューの生成
    		popupMenu = new QuickAction(view);
    		
    		ActionItem sns = new ActionItem();

    		if (BookpicBridge.isTweetLayerVisible())
    			sns.setTitle(getResources().getString(R.string.bp_menu_tweet_layer_invisible));
    		else
    			sns.setTitle(getResources().getString(R.string.bp_menu_tweet_layer_visible));

    		sns.setListener(new StaticPanelClickListener(this));
    		popupMenu.addItem(sns);
    		
    		sns = new ActionItem();

    		if (BookpicBridge.isTweetTimelineVisible())
    			sns.setTitle(getResources().getString(R.string.bp_menu_tweet_timeline_invisible));
    		else
    			sns.setTitle(getResources().getString(R.string.bp_menu_tweet_timeline_visible));

    		sns.setListener(new LoginClickListener(this));
    		// The timeline item is built either way but added only while the tweet layer is
    		// visible.
    		if (BookpicBridge.isTweetLayerVisible())
    			popupMenu.addItem(sns);
    		
    		// スクリーンネームの取得
    		String name = BookpicBridge.getScreenName();    		    	
    		if (TextUtils.isEmpty(name) == false)
    		{
    			sns = new ActionItem();

    			sns.setTitle(getResources().getString(R.string.bp_menu_tweet_oauth_logout));
    			sns.setListener(new LogoutClickListener(this));
    			popupMenu.addItem(sns);
    		}
    		
    		sns = new ActionItem();

    		sns.setIcon(getResources().getDrawable(R.drawable.mrsw_menu_sns_help));
    		sns.setEnabled(false);
    		
    		popupMenu.addItem(sns);

    		popupMenu.setOrientation(1);
    		popupMenu.setStyle(1);
    		popupMenu.setArrowPosition(3);
    		popupMenu.show();		
		}
		return true;
	}
	
	public boolean openPage(String pageId)
	{
		return openPageAt(pageId, null, null);
	}
	
	/**
	 * Moves the pager to the page found for pageId in the current orientation, skipping the move
	 * when already there, and highlights text only when both entry and anchor are given. Always
	 * returns true.
	 */
	public boolean openPageAt(String pageId, String entry, String anchor)
	{
		//　マガジンのナビゲータを使ってページを選択
		int index = MagazineLibrary.getInstance().findPageIndex(pageId, navigator.isLandscape());
		if (navigator.getCurrentPage() != index)
			navigator.goToPage(index);

		if ((entry != null) && (anchor != null))
		{
			navigator.setTextHighlight(index, true, entry, anchor);
		}
		return true;
	}

	/**
	 * Among all pages holding any of the anchors, picks the one closest to the current page and
	 * highlights that anchor there, moving the pager only when changePage is true. A null or empty
	 * list does nothing.
	 */
	@Override
	public boolean onPagesLoaded(String assetId, ArrayList anchorList, boolean changePage)
	{
		// リンク先が存在した場合
		if ((anchorList != null) && (anchorList.size() > 0))
		{
			int start = navigator.getCurrentPage();
			int destPage = navigator.getCurrentPage();
			int minDistance = Integer.MAX_VALUE;
			// If no anchor maps to any page, the current page is highlighted with the first
			// anchor.
			String anchor = (String) anchorList.get(0);
			
			int anchorTotal = anchorList.size();
			for (int i = 0; i < anchorTotal; i++)
			{
				ArrayList<Integer> list = MagazineLibrary.getInstance().findAnchorPages(assetId, (String) anchorList.get(i));
				
				int total = list.size();
				for (int j = 0; j < total; j++)
				{
					int pageNumber = MagazineLibrary.getInstance().findPageIndex(String.valueOf(list.get(j)), navigator.isLandscape());
					int distance = Math.abs(start - pageNumber);
					// Strict compare keeps the first match on ties: from page 10, candidates 4 and
					// 13 give distances 6 and 3, so 13 wins; 7 and 13 would tie at 3, keeping
					// whichever was seen first.
					if (minDistance > distance)
					{
						destPage = pageNumber;
						minDistance = distance;
						anchor = (String) anchorList.get(i);
					}
				}
			}
			
			//　ページを移動
			if (changePage == true)
			{
				navigator.goToPage(destPage);
			}
			navigator.setTextHighlight(destPage, true, assetId, anchor);
		}
		return true;
	}

	/**
	 * Removing before posting collapses a burst of reports into one toast, 500 ms after the last
	 * one.
	 */
	@Override
	public void onLowMemory()
	{
		//　パネルが消えたらしばらくしてからJavaヒープを整理
		removeCallbacks(outOfMemoryTask);
		postDelayed(outOfMemoryTask, 500);
	}

	/**
	 * Puts a fresh pager into the static field, wires this layout as its page and memory listener,
	 * and opens at the last page saved for its orientation.
	 */
	public void createNavigator()
	{
		navigator = new MagazinePager(getContext());
		navigator.setCompactMode(false);
		
		//　イベント処理の設定
		navigator.setPageListener(this);
		navigator.setMemoryListener(this);
		
		addView(navigator);
		
		int lastPage = ReadingLog.getLastPage(navigator.isLandscape());
		navigator.rebuildPages(lastPage);
	}

	/**
	 * Only acts while the control bar exists, moving the bar's preview to the selected page's
	 * section. In portrait the pager's current rect is adjusted for the content format; in
	 * landscape it is used as is.
	 */
	@Override
	public void onPageSelected(int pageNumber)
	{
		if (seekBarPanel != null)
		{
			int offset = MagazineLibrary.getInstance().toSectionIndex(pageNumber, navigator.isLandscape());
			Rect rect = navigator.getCurrentRect();
			
			if (!navigator.isLandscape())
			{
				switch (appConfig.getContentFormat())
				{
				case 2:
		    		// Format 2 with a two-page section: the rect is shifted right by its own width
		    		// or anchored at the origin, depending on whether this is the section's first
		    		// page and on the page direction. With rect (0,0,500,800), offset(500,0) gives
		    		// (500,0,1000,800).
		    		if (MagazineLibrary.getInstance().getPageDxPaths(offset, true).length == 2)
		    		{
		    			if (MagazineLibrary.getInstance().toPageIndex(offset, true) == pageNumber)
		    			{
		    				if (MagazineLibrary.getInstance().getPageDirection() == 1)
		    				{
		    					rect.offset(rect.right, rect.top);
		    				}
		    				else
		    				{
		    					rect.set(0, 0, rect.right, rect.bottom);
		    				}
		    			}
		    			else
		    			{
		    				if (MagazineLibrary.getInstance().getPageDirection() != 1)
		    				{
		    					rect.offset(rect.right, rect.top);
		    				}
		    				else
		    				{
		    					rect.set(0, 0, rect.right, rect.bottom);
		    				}
		    			}
		    		}
					break;
					
				default:
		    		//　横幅とオフセットを調整する
		    		Rect area = MagazineLibrary.getInstance().getPageBounds(pageNumber);
					rect.offset(area.left, area.top);
					break;
				}
			}
					
			seekBarPanel.onPageCountChanged(offset);
			seekBarPanel.showPreviewAt(offset, rect);
			refreshSeekBar();
		}
	}
	
	public void openNavigator()
	{
		if (navigator != null) navigator.setPagesVisible(true, true);
	}
	
	/**
	 * super runs first, then repeats are ignored. On back the first existing overlay is closed, in
	 * order video, text page, control bar, float window; with none and the pager not taking the
	 * press, the pager is recycled, the last page saved and the close logged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = super.dispatchKeyEvent(event);
		
		if (event.getRepeatCount() > 0) return result;
		
		//　操作スイッチ(端末の戻るキー、メニューなど)の切り替え処理
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				//　フルページを消す
				if (fullPageView != null)
				{
					hideFullPageView();
				}
				//　ポップアップウインドウを消す
				else if (textPageView != null)
				{
					hideTextPageView();
				}
				//　コントロールバーを消す
				else if (seekBarPanel != null)
				{
					hideSeekBar();
				}
				//　フロートウインドウを消す
				else if (infoPopup != null)
				{
					hideInfoPopup();
				}
				// ビューワを終了する
				else if (navigator.handleBackPress() == false)
				{
					navigator.recycle();
					ReadingLog.saveLastPage(navigator.getCurrentPage(), navigator.isLandscape());
					ReadingLog.logPageOpen("pageExit", navigator.getCurrentPage(), navigator.isLandscape());
		    		ReadingLog.logIssueOpen("close");
					// This break skips result = true, so the exit back press keeps whatever super
					// returned instead of being reported consumed here.
					break;
				}
				result = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				// Menu toggles the control bar only when neither the video nor the text view
				// exists, but is consumed either way.
				if ((fullPageView == null) && (textPageView == null))
				{
					if (seekBarPanel == null) showSeekBar();
					else hideSeekBar();
				}
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Toggles the control bar. onLongPress below only hides it.
	 */
	@Override
	public boolean onTap()
	{
		if (seekBarPanel == null) showSeekBar();
		else hideSeekBar();
		return true;
	}
	
	@Override
	public boolean onLongPress()
	{
		if (seekBarPanel != null)
			hideSeekBar();
		return true;
	}
	
	public void dismissNavigator()
	{
		if (navigator != null)
			navigator.recycle();
	}
	
	/**
	 * Fades the float window from half opacity to nothing; PanelFadeOutListener gets the end. Only
	 * acts while visible, so a second call during the fade does nothing.
	 */
	public void hideInfoPopup()
	{
		if ((infoPopup != null) &&
			(infoPopup.getVisibility() == View.VISIBLE))
		{
			infoPopup.setVisibility(View.INVISIBLE);
			
			AlphaAnimation anim = new AlphaAnimation(0.5f, 0.0f);
			anim.setDuration(100L);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setAnimationListener(new PanelFadeOutListener(this));
			infoPopup.startAnimation(anim);
		}
	}
	
	public void refreshSeekBarView()
	{
		if (seekBarPanel != null)
		{
			seekBarPanel.updateProgress();
		}
	}

	/**
	 * Same visible-only guard as hideInfoPopup, with a 250 ms fade whose end goes to
	 * PanelHideAnimationListener.
	 */
	public void hideSeekBar()
	{
		if ((seekBarPanel != null) &&
			(seekBarPanel.getVisibility() == View.VISIBLE))
		{
			seekBarPanel.setVisibility(View.INVISIBLE);
			
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(250L);
			anim.setAnimationListener(new PanelHideAnimationListener(this));
			seekBarPanel.startAnimation(anim);
		}
	}
	
	public int getCurrentSection()
	{
		return MagazineLibrary.getInstance().toSectionIndex(navigator.getCurrentPage(), navigator.isLandscape());
	}
	
	/**
	 * Handles only user drags. It turns progress into a reading-order page, then either moves the
	 * bar's preview to that page's section or, when a preview image exists, recomposes its bitmap.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			// Direction 0 uses progress as the page; otherwise it mirrors, e.g. max 9 and progress
			// 2 give page 7.
			if (MagazineLibrary.getInstance().getPageDirection() == 0)
				trackingPage = progress;
			else
				trackingPage = seekBar.getMax() - progress;

			if (previewImage == null)
			{
				int offset = MagazineLibrary.getInstance().toSectionIndex(trackingPage, navigator.isLandscape());
				Rect rect = navigator.getCurrentRect();
				
				switch (appConfig.getContentFormat())
				{
				case 2:
		    		if (MagazineLibrary.getInstance().getPageDxPaths(offset, true).length == 2)
		    		{
		    			if (MagazineLibrary.getInstance().toPageIndex(offset, true) == trackingPage)
		    			{
		    				if (MagazineLibrary.getInstance().getPageDirection() == 1)
		    				{
		    					// Collapses the rect to zero width at its horizontal middle: right
		    					// 1000 gives left and right both 500.
		    					rect.set(rect.right / 2, rect.top, rect.right / 2, rect.bottom);
		    				}
		    				else
		    				{
		    					rect.set(0, 0, rect.right, rect.bottom);
		    				}
		    			}
		    			else
		    			{
		    				if (MagazineLibrary.getInstance().getPageDirection() != 1)
		    				{
		    					rect.set(rect.right / 2, rect.top, rect.right / 2, rect.bottom);
		    				}
		    				else
		    				{
		    					rect.set(0, 0, rect.right, rect.bottom);
		    				}
		    			}
		    		}
					break;
					
				default:		
					if (navigator.isLandscape())
					{
		    			//　画面の大きさをセクションの大きさに合わせる(見開き)
		    			rect = MagazineLibrary.getInstance().getSectionBounds(trackingPage);
					}
					else
					{
						//　横幅とオフセットを調整する
						rect = MagazineLibrary.getInstance().getPageBounds(trackingPage);
					}
					break;
				}
		    		
				seekBarPanel.onPageCountChanged(offset);
				seekBarPanel.showPreviewAt(offset, rect);
			}
			else
			{
				//　プレビュー画像を更新する
				String[] paths = navigator.getImagePaths(trackingPage);
				// Single-pass loop with break on OutOfMemoryError: a failed compose leaves
				// previewBitmap and the shown image as they were.
				do
				{
					//　ページを合成
					try
					{
						previewBitmap = MagazineLibrary.getInstance().composeSpread(paths, 1.0f);
						if (previewBitmap != null) previewImage.setImageBitmap(previewBitmap);
					}
					catch (OutOfMemoryError exc)
					{
						break;
					}
				} while (false);
			}
		}
	}

	/**
	 * Records the page where the drag began and, for content format 2, shows a preview image of
	 * it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// シークバーを標準の向きに合わせる
		if (MagazineLibrary.getInstance().getPageDirection() == 0)
		{
			trackingStartPage = seekBar.getProgress();
		}
		else
		{
			trackingStartPage = seekBar.getMax() - seekBar.getProgress();
		}
		trackingPage = trackingStartPage;
		// A TouchFlagListener from this layout becomes the bar's touch listener on every drag
		// start.
		seekBar.setOnTouchListener(new TouchFlagListener(this));
		
		if (appConfig.getContentFormat() == 2)
		{
			if (previewImage == null)
			{
				previewImage = new ImageView(getContext());
				previewImage.setBackgroundColor(DisplayUtils.blackOverlay);
				previewImage.setPadding(4, 4, 4, 4);
				// Quarter-size preview centred horizontally with its bottom 48 dp (density-scaled)
				// above the layout bottom: on 800x1200 it sits at x 300, width 200, height 300.
				addView(previewImage, DisplayUtils.createTopLeftParams(
						getWidth() * 3 / 8,
						getHeight() - (getHeight() / 4 + DisplayUtils.scaleByDensity(48)),
						getWidth() / 4,
						getHeight() / 4));
	    	}
			String[] paths = navigator.getImagePaths(trackingStartPage);
			do
			{
				//　ページを合成
				try
				{
					previewBitmap = MagazineLibrary.getInstance().composeSpread(paths, 1.0f);
					if (previewBitmap != null) previewImage.setImageBitmap(previewBitmap);
				}
				catch (OutOfMemoryError exc)
				{
					break;
				}
			} while (false);
		}
	}

	/**
	 * Without a preview image the pager always jumps to the dragged page; with one, the image is
	 * discarded and commitOnStop chooses between jumping and resetting the bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		//　プレビュー画像がない場合
		if (previewImage == null)
		{
			trackingStartPage = trackingPage;
			navigator.goToPage(trackingStartPage);
			updateSeekIcon();
		}
		else
		{
			// Hidden, removed and dropped, so the next drag creates a fresh preview image.
			previewImage.setVisibility(View.GONE);
			removeView(previewImage);
			previewImage = null;
			
			trackingStartPage = trackingPage;
			if (commitOnStop)
			{
				navigator.goToPage(trackingStartPage);
				updateSeekIcon();
			}
			else
			{
				// シークバーを標準の向きに合わせる
				if (MagazineLibrary.getInstance().getPageDirection() == 0)
				{
					// The bar goes back to the current page, mirrored the same way as in
					// updateSeekProgress.
					seekBarPanel.getPositionBar().setProgress(
							navigator.getCurrentPage());
				}
				else
				{
					seekBarPanel.getPositionBar().setProgress(
							seekBarPanel.getPositionBar().getMax() - navigator.getCurrentPage());
				}
			}
		}
	}
	
    /**
     * A single instance, so removeCallbacks in onLowMemory matches what was posted.
     */
    private final Runnable outOfMemoryTask = new OutOfMemoryToast(this);
}
