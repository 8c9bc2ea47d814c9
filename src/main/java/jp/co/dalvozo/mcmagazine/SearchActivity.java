/*
 * Runs text search over the current issue and lists the hits. onCreate builds a menu bar with a
 * search field and a speech button, then either starts a search at once for a query passed in the
 * intent or shows a dialog when search text is unavailable. startSearch shows a non-cancelable
 * progress dialog and either reports at once for an empty query or runs SearchRunnable on a new
 * thread. showSearchResult dismisses the dialog and reports the list count. The static helpers
 * findMatches and searchBooks build ArticleEntry lists from link texts and from MeCL text
 * sections.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.dalvozo.mcmagazine.export.Article;
import jp.co.dalvozo.mcmagazine.export.ArticleEntry;
import jp.co.dalvozo.mcmagazine.issue.Catalog;
import jp.co.dalvozo.mcmagazine.issue.Hyperlink;
import jp.co.dalvozo.mcmagazine.issue.Manifest;
import jp.co.dalvozo.mcmagazine.issue.Section;
import jp.co.dalvozo.mecl.MeCLController;
import jp.co.dalvozo.ui.DisplayUtils;

/**
 * Acts as its own click listener only for the speech button, whose id 110656 is set in onCreate
 * and checked in onClick.
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	/** The app instance. */
	static AppSettings appInstance = null;

	Handler handler = new Handler();

	private RelativeLayout menuBar = null;

	/** The search field. */
	EditText searchField = null;

	/** The speech button. */
	private ImageButton speechButton = null;

	/** The result list. */
	ListView resultList = null;

	/** The results. */
	ArrayList results;

	/** The speech dialog. */
	static AlertDialog speechDialog = null;

	/** The show progress dialog. */
	private static ProgressDialog progressDialog = null;

	/** The EditText.TextWatcher for search query input. */
	private TextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Searches the link texts read from the issue's strings.xml.
	 * 
	 * @param query
	 *            the query
	 * @return the array list
	 */
	public static ArrayList findMatches(String query) {
		// Scans each link's text for every occurrence of the query and adds one entry per
		// occurrence. A missing strings.xml gives an empty list.
		ArrayList results = new ArrayList();
		// Declared outside the try so the finally block can close it; either branch below may
		// leave it null.
		InputStream is = null;
		try {
			// Reassigns the shared static field, so this static helper has settings even when
			// called without an activity instance.
			appInstance = AppSettings.getInstance();
			String path = String.format("%s/%s", appInstance.getContentPath(), "strings.xml");
			int cryptMode = MagazineLibrary.getInstance().getCryptMode();
			// A non-zero crypt mode reads the file through MeCLController into memory. If that
			// returns null, is stays null and parseStrings receives null.
			if (cryptMode != 0) {
				byte[] buffer = MeCLController.getInstance().readEncryptedFile(path, cryptMode);
				if (buffer != null) {
					is = new BufferedInputStream(new ByteArrayInputStream(buffer));
				}
			} else {
				is = new BufferedInputStream(new FileInputStream(path));
			}
			Catalog catalog = MagazineLibrary.getInstance().parseStrings(is);
			if (catalog != null) {
				// Each catalog value is cast to Hyperlink; its page and region say where a match
				// leads.
				Iterator iterator = catalog.getEntries().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					String text = ((Hyperlink)entry.getValue()).getText();
					int count = text.length();
					// j is the position where the next indexOf starts; a non-empty text with no
					// further match ends the loop, and empty text is never scanned.
					int j = 0;
					while (j < count) {
						int k = text.indexOf(query, j);
						if (k >= 0) {
							String page = ((Hyperlink)entry.getValue()).getPage();
							String region = ((Hyperlink)entry.getValue()).getRegion();
							Article article = new Article();
							// The Article fields carry navigation data here: author holds the
							// asset file for the page and region, summary the anchor path, and
							// title the page id.
							article.setAuthor(MagazineLibrary.getInstance().getAssetFile(page, region));
							article.setSummary(MagazineLibrary.getInstance().getAnchorPath(page, region));
							article.setTitle(((Hyperlink)entry.getValue()).getPage());
							StringBuilder sb = new StringBuilder();
							// Keeps up to 15 characters before the match, with a leading "..."
							// when more precede. For example, k = 20 keeps "..." plus text[5..20).
							if (k > 15) {
								sb.append("...");
								sb.append(text.substring(k - 15, k));
							} else {
								sb.append(text.substring(0, k));
							}
							String remains = text.substring(k);
							// The remainder starts at the match itself. For example, with a
							// 3-character query and a 30-character remainder, 30 > 18, so only its
							// first 18 characters (the match and 15 more) plus "..." are kept.
							if (remains.length() > query.length() + 15) {
								sb.append(remains.substring(0, query.length() + 15));
								sb.append("...");
							} else {
								sb.append(remains);
							}
							ArticleEntry item = new ArticleEntry();
							item.setArticle(article);
							item.setLabel(sb.toString());
							results.add(item);

							// Moving j only one past the match also finds overlapping hits; for
							// example, text "aaa" with query "aa" yields entries at 0 and 1. An
							// empty query would match at every position.
							j = k + 1;
						}
						else
						{
							// not found
							j = text.length();
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
		} finally {
			// Closing in finally releases the stream whether the scan finishes or a missing file
			// is swallowed; a failing close is ignored.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return results;
	}

	/**
	 * Search books.
	 * 
	 * @param query
	 *            the query
	 * @return the array list
	 */
	public static ArrayList searchBooks(String query) {
		// Only sections whose first entry's type is one of the two MeCL text types are searched.
		// An InvalidKeyException skips that section. Any other exception ends the search and
		// returns what was collected so far.
		appInstance = AppSettings.getInstance();
		ArrayList results = new ArrayList();
		try {
			Iterator iterator = MagazineLibrary.getInstance().getManifestIndex().getAssets().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String href = ((Manifest)entry.getValue()).getId();
				// copyEntries returns the sections of this manifest asset; null skips the asset,
				// and only the first section's type and src are looked at.
				ArrayList items = MagazineLibrary.getInstance().copyEntries(href);
				if (items == null) {
					continue;
				}
				if (((Section)items.get(0)).getType().equals("application/x-vnd.dalvozo.morissue.mecl.text") || ((Section)items.get(0)).getType().equals("application/x-vnd.dalvozo.morissue.mecl.text+mdoc")) {
					try {
						String path = ((Section)items.get(0)).getSrc();
						// Only section files that exist under the content path are passed to
						// PageRenderer.
						if (FileUtils.exists(appInstance.getContentPath(), path)) {
							// Each SearchHit gives start and end offsets into the page text, used
							// for navigation and for the snippet below.
							SearchHit[] hits = PageRenderer.getInstance().findSearchResults(path, query);
							if (hits != null) {
								for (int l = 0; l < hits.length; l++) {
									// The hit's start offset maps to a range id, and that id to an
									// anchor page, whose number becomes the title; author keeps
									// the manifest id and summary the range id.
									String rangeId = MagazineLibrary.getInstance().getStringAttribute(((Manifest)entry.getValue()).getId(), hits[l].getStart());
									href = String.valueOf(MagazineLibrary.getInstance().findAnchorPage(((Manifest)entry.getValue()).getId(), rangeId));

									Article article = new Article();
									article.setAuthor(((Manifest)entry.getValue()).getId());
									article.setSummary(rangeId);
									article.setTitle(href);
									// The snippet spans from 30 characters before the hit to 30
									// after it.
									String body = PageRenderer.getInstance().getPageText(hits[l].getStart() - 30, hits[l].getEnd() + 30);
									StringBuilder sb = new StringBuilder();
									// If the full 30 characters came back on both sides of a
									// 4-character hit, the query sits at index 30 and the body is
									// 64 long. Then 30 ≥ 15 and 64 ≥ 34, so both ellipses are
									// added.
									if (body.indexOf(query) >= 15) {
										sb.append("...");
									}
									sb.append(body);
									if (body.length() >= query.length() + 30) {
										sb.append("...");
									}
									ArticleEntry item = new ArticleEntry();
									item.setArticle(article);
									item.setLabel(sb.toString());
									results.add(item);
								}
							}
						}
					} catch (InvalidKeyException e) {
					}
				}
			}
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * Start entry animation.
	 */
	private void startEntryAnimation() {
		// Tiles the watermark before the layout animates in; SearchAnimationListener receives the
		// animation's events.
		if (appInstance.isWatermarkEnabled()) {
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(appInstance.getWatermarkImagePath()));
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeY(Shader.TileMode.REPEAT);

            View view = findViewById(IdRes.mrsw_activity_search_view_watermarkingimage);
            view.setDrawingCacheEnabled(true);
            view.setBackgroundDrawable(drawable);
		}

		FrameLayout layout = (FrameLayout) findViewById(IdRes.mrsw_activity_search_layout);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), AnimationRes.mrsw_activity_open_enter);
		animation.setAnimationListener(new SearchAnimationListener(this));
		layout.startAnimation(animation);
	}

	/**
	 * Clear and close.
	 */
	final void clearAndClose() {
		// Nulls the views and the static dialog fields before finishing, so the statics stop
		// pointing at dialogs built on this activity.
		menuBar = null;
		searchField = null;
		speechButton = null;
		resultList = null;
		speechDialog = null;
		progressDialog = null;
		results = null;
		finish();
	}

	/**
	 * Start voice recognition.
	 */
	private void startVoiceRecognition() {
		// The free-form model lets the recognizer return arbitrary phrases; results arrive in
		// onActivityResult under request code 106501.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, 106501);
	}

	/**
	 * Start search.
	 */
	final void startSearch() {
		// The progress dialog is shown first in both branches. For an empty query,
		// showSearchResult dismisses it at once and reports on whatever the list already holds.
		showProgress();
		if (TextUtils.isEmpty(searchField.getText().toString())) {
			showSearchResult();
		} else {
			new Thread(new SearchRunnable(this)).start();
		}
	}

	/**
	 * Show progress.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the dialog stays until showSearchResult dismisses it.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(StringRes.mrsw_message_searching));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Show search result.
	 */
	final void showSearchResult() {
		// Guarded because the field is static and clearAndClose sets it to null.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Counts the adapter items now attached to the list; zero shows a not-found dialog whose
		// button is handled by SoftInputToggleListener.
		if (resultList.getCount() == 0) {
			DisplayUtils.showPositiveDialog(this, getString(StringRes.mrsw_message_search_not_found), StringRes.mrsw_button_back, new SoftInputToggleListener(this));
		} else {
			// The format string receives the result count.
			Toast.makeText(this, String.format(getString(StringRes.mrsw_toast_search_result), resultList.getCount()), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the voice request sent by startVoiceRecognition, and only when it
		// succeeded.
		if ((requestCode == 106501) && (resultCode == RESULT_OK)) {
			// Recognised phrases are offered in a list dialog. The chosen phrase is handled by
			// SearchSuggestionClickListener.
			ArrayList candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			ListView candidateList = new ListView(this);
			candidateList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, candidates));
			candidateList.setScrollingCacheEnabled(false);
			candidateList.setOnItemClickListener(new SearchSuggestionClickListener(this, candidates));

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(StringRes.mrsw_message_search_select));
			dialog.setPositiveButton(getString(android.R.string.cancel), null);
			dialog.setView(candidateList);

			speechDialog = dialog.create();
			speechDialog.show();
		}

		// Passed to super for every request, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// 110656 is the id given to speechButton in onCreate.
		if (v.getId() == 110656) {
			startVoiceRecognition();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and is switched to visible further down only when no query
		// was passed in.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutRes.mrsw_activity_search);

		appInstance = AppSettings.getInstance();
		if (appInstance.getSettings() != null) {
			appInstance.getSettings().applyOrientation(this, appInstance.getSettings().getDirection());
		}

		// get query from intent
		String query = getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.SEARCH_TEXT");

		menuBar = (RelativeLayout) findViewById(IdRes.mrsw_activity_search_menubar);
		menuBar.setBackgroundColor(Color.DKGRAY);

		// The field and speech button are built in code and placed into the menu bar from the
		// layout.
		searchField = new EditText(this);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT);
		searchField.addTextChangedListener(textWatcher);
		searchField.setOnKeyListener(new SearchKeyListener(this));
		// Selecting the whole prefilled query lets the user's first keystroke replace it.
		if (!TextUtils.isEmpty(query)) {
			searchField.setText(query);
			searchField.setSelection(0, query.length());
		}

		speechButton = new ImageButton(this);
		speechButton.setId(110656);
		speechButton.setBackgroundResource(android.R.drawable.ic_btn_speak_now);

		PackageManager pm = getPackageManager();
		// Voice search is offered only if some activity can handle the speech intent; otherwise
		// the button is disabled and has no listener.
		List activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			speechButton.setOnClickListener(this);
		} else {
			speechButton.setEnabled(false);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 15, 15, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, menuBar.getId());
		menuBar.addView(speechButton, params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, menuBar.getId());
		// LEFT_OF the button's id stops the field from stretching under the button.
		params.addRule(RelativeLayout.LEFT_OF, speechButton.getId());
		menuBar.addView(searchField, params);

		resultList = (ListView) findViewById(IdRes.mrsw_activity_search_list);
		resultList.setFastScrollEnabled(true);
		resultList.setBackgroundResource(DrawableRes.mrsw_background_tile_b);
		resultList.setOnItemClickListener(new SearchItemClickListener(this));

		// The entry animation runs whether or not search turns out to be available.
		startEntryAnimation();
		// Search is available only once the search text is loaded or ReadingLog reports this
		// content complete. Otherwise a dialog explains why.
		if (appInstance.isSearchTextLoaded() || ReadingLog.isComplete(appInstance.getContentId())) {
			// start search immediately if query exists
			if (!TextUtils.isEmpty(query)) {
				startSearch();
			} else {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		} else {
			DisplayUtils.showPositiveDialog(this, getString(StringRes.mrsw_message_search_can_not_use), StringRes.mrsw_button_confirm, new SearchDialogOkListener(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed here so the views and dialogs are cleared before the activity
				// finishes.
				clearAndClose();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
