/*
 * Runs the reading screen for one issue: initViewer builds the shared static session from intent
 * extras, and the stage methods then ask the session's IssueDownloader for metadata files, an
 * optional Text.zip, six text-config files and every page named by a page list. All results come
 * back through onDownloadFinished, which records them in loadedMask, fileMask and pageReady,
 * refreshes the progress dialog and posts numbered handler messages as each group completes.
 * reportError passes on only the first failure. Once the viewer is shown, links, search and
 * dictionary words become outside intents, and the contents, thumbnail, search and help screens
 * open for a result, one at a time. onDestroy clears the session and ends the process.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvozo.mcmagazine.export.ExportSettings;
import jp.co.dalvozo.mcmagazine.issue.IssueBundle;
import jp.co.dalvozo.mcmagazine.issue.Metadata;
import jp.co.dalvozo.mcmagazine.issue.ServiceTemplate;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.MeCLController;
import jp.co.dalvozo.mecl.TextConfig;
import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.ui.network.NetworkStatus;

/**
 * Viewer screen. It fetches an issue's metadata, text-config files and page files through the
 * IssueDownloader, shows progress, then opens the viewer. The first failure is reported through
 * the handler.
 */
public class MagazineViewerActivity extends Activity implements DecodeCallback, StatusListener, SearchListener, ViewerCallback {
	/**
	 * Static, so it is shared by everything in the process. initViewer fills it and onDestroy
	 * nulls it, and most methods here dereference it without a check, so they rely on initViewer
	 * having run first.
	 */
	static AppSettings session = null;

	/**
	 * Created with this activity. It receives every numbered message from postMessage and the
	 * error message 254 from reportError.
	 */
	Handler handler = new ViewerActivityHandler(this);

	/**
	 * Stays null until requestResourceFiles takes it from the viewer layer.
	 * onConfigurationChanged, onDestroy and onPause check for null; the show* methods and
	 * onActivityResult do not.
	 */
	PageOverlayLayout viewerController = null;
	private ViewerLayer viewerLayer = null;
	private View indicatorView = null;
	private AlertDialog progressDialog = null;
	private ProgressBar progressBar = null;
	private TextView progressPercent = null;
	private TextView progressNumber = null;
	private Toast toast = null;

	/**
	 * Holds the last unzip task started by startTextUnzip or loadHelp so onPause can cancel it
	 * when the activity is finishing.
	 */
	UnzipTask currentTask;

	/**
	 * Set true right after finish() in finishWithUpdates.
	 */
	boolean finishRequested = false;

	/**
	 * While true, showContents, showThumbnails, showHelp and showSearch do nothing, so only one
	 * child screen is launched at a time. onActivityResult clears it.
	 */
	private boolean launchingActivity = false;

	/**
	 * Set in requestResourceFiles. While it is null, onDownloadFinished skips every text-config
	 * match.
	 */
	private TextConfig textConfig = null;
	/**
	 * Bits 0x01 mimetype, 0x02 file list, 0x04 issue file, 0x08 metadata.xml, 0x10 Text.zip.
	 * updateProgress counts the low five bits.
	 */
	private int loadedMask = 0;
	/**
	 * Bits 0x01 to 0x20 follow the request order in requestResourceFiles: font family, font file,
	 * font style, text language, dictionary, path prefix. 0x3f means all six have arrived.
	 */
	private int fileMask = 0;
	/**
	 * Raw list of page paths, each prefixed with the page list's directory, filled by
	 * loadPageList. Index i pairs with pageReady[i].
	 */
	private ArrayList pageFiles = new ArrayList();
	/**
	 * Null until a page list has been parsed. Both the progress count and the final completion
	 * check depend on it.
	 */
	private boolean[] pageReady = null;

	/**
	 * Latched by reportError so only the first error is posted. finishWithUpdates also reads it to
	 * skip the RESULT_OK result.
	 */
	private boolean errorReported = false;

	/**
	 * Finds the service template by the URL's authority in the book info's service map. It then
	 * replaces @@(name)@@ with the value for each query item, and finally fills the date tokens.
	 * For example, a template containing @@(id)@@/@@(date:yyyy)@@ with the query id=42 gives 42/
	 * followed by the current four-digit year. Every query item must contain '=', because vars[1]
	 * is read. Only the text between the first and second '=' is used as the value.
	 */
	private String resolveUrl(URL url) {
		String serviceName = url.getAuthority();
		ServiceTemplate service = (ServiceTemplate) MagazineLibrary.getInstance().getBookInfo().getServiceMap().get(serviceName);
		String result = service.getUrlTemplate();

		String[] queryItems = url.getQuery().split("&");
		for (int i = 0; i < queryItems.length; i++) {
			String[] vars = queryItems[i].split("=");
			result = result.replace(String.format("@@(%s)@@", vars[0]), vars[1]);
		}

		// One Date feeds every token so all fields describe the same instant. Each token is
		// matched whole, including its closing )@@, so yyyy and yy, or SSS and S, never replace
		// part of each other.
		Date currentDate = new Date();
		result = result.replace("@@(date:yyyy)@@", (new SimpleDateFormat("yyyy")).format(currentDate));
		result = result.replace("@@(date:yy)@@", (new SimpleDateFormat("yy")).format(currentDate));
		result = result.replace("@@(date:MM)@@", (new SimpleDateFormat("MM")).format(currentDate));
		result = result.replace("@@(date:M)@@", (new SimpleDateFormat("M")).format(currentDate));
		result = result.replace("@@(date:dd)@@", (new SimpleDateFormat("dd")).format(currentDate));
		result = result.replace("@@(date:d)@@", (new SimpleDateFormat("d")).format(currentDate));
		result = result.replace("@@(date:HH)@@", (new SimpleDateFormat("HH")).format(currentDate));
		result = result.replace("@@(date:H)@@", (new SimpleDateFormat("H")).format(currentDate));
		result = result.replace("@@(date:mm)@@", (new SimpleDateFormat("mm")).format(currentDate));
		result = result.replace("@@(date:m)@@", (new SimpleDateFormat("m")).format(currentDate));
		result = result.replace("@@(date:ss)@@", (new SimpleDateFormat("ss")).format(currentDate));
		result = result.replace("@@(date:s)@@", (new SimpleDateFormat("s")).format(currentDate));
		result = result.replace("@@(date:SSS)@@", (new SimpleDateFormat("SSS")).format(currentDate));
		result = result.replace("@@(date:SS)@@", (new SimpleDateFormat("SS")).format(currentDate));
		result = result.replace("@@(date:S)@@", (new SimpleDateFormat("S")).format(currentDate));

		return result;
	}

    // Maps the internal status code to the code returned to the calling activity
    void finishWithCode(int code) {
    	// For example, -20223 and -20221 become -20220, -20222 becomes -20106, and -20212 and
    	// -20211 become -20210. The four codes that follow pass through unchanged, and any code
    	// not listed, 0 included, becomes -20999.
    	switch (code) {
    	case -20223:
    	case -20221:
    		code = -20220;
    		break;
    	case -20222:
    		code = -20106;
    		break;
    	case -20212:
    	case -20211:
    		code = -20210;
    		break;
    	case -20104:
    	case -20103:
    	case -10002:
    	case -10001:
    		break;
    	case -10004:
    	case -10003:
    		// For -10003 and -10004 the cached content is removed only when no metadata.xml exists
    		// in the getContentPath() directory.
    		if (!FileUtils.exists(session.getContentPath(), "metadata.xml")) {
    			FileUtils.deleteRecursively(session.getCachePath(), session.getContentId());
    		}
    		break;
    	default:
    		code = -20999;
    		break;
    	}
    	// The caller receives RESULT_FIRST_USER with the mapped code in the RETURN_CODE extra.
    	// Message 255 is posted afterwards.
    	Intent result = new Intent();
    	result.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.RETURN_CODE", code);
    	this.setResult(Activity.RESULT_FIRST_USER, result);
    	this.postMessage(255);
    }
    private void postMessage(int what) {
    	this.handler.sendEmptyMessage(what);
    }
    /**
     * The error value travels as arg1 of message 254. Any call after the first is ignored.
     */
    void reportError(int error) {
    	if (!errorReported) {
    		errorReported = true;
    		this.handler.sendMessage(this.handler.obtainMessage(254, error, 0));
    	}
    }

	/**
	 * Prefers the orientation's resource-ID extra. When that is 0 it falls back to the file-path
	 * extra, and when that file is missing the image is hidden. Nothing happens before initViewer
	 * has set viewerLayer. An OutOfMemoryError while loading is swallowed, which leaves the image
	 * view as it was.
	 */
	private void updateSplashImage(int orientation) {
		ViewerLayer layout = this.viewerLayer;

		try {
			if (layout != null) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int resourceId = this.getIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_LANDSCAPE_IMAGE_RESOURCE_ID", 0);
					if (resourceId != 0) {
						layout.getImageView().setImageResource(resourceId);
					}
					else {
						String path = this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_LANDSCAPE_IMAGE_PATH");
						if (FileUtils.exists(path)) {
							layout.getImageView().setImageURI(Uri.fromFile(new File(path)));
						}
						else {
							layout.getImageView().setVisibility(View.GONE);
						}
					}
				}
				else {
					int resourceId = this.getIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_PORTRAIT_IMAGE_RESOURCE_ID", 0);
					if (resourceId != 0) {
						layout.getImageView().setImageResource(resourceId);
					}
					else {
						String path = this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_PORTRAIT_IMAGE_PATH");
						if (FileUtils.exists(path)) {
							layout.getImageView().setImageURI(Uri.fromFile(new File(path)));
						}
						else {
							layout.getImageView().setVisibility(View.GONE);
						}
					}
				}
			}
		}
		catch (OutOfMemoryError e) {}
	}

    /**
     * Shows a single confirm-button dialog whose dismissal is handled by DialogDismissListener.
     */
    private void showAlert(String text) {
    	DisplayUtils.showPositiveDialog(this, text, StringRes.mrsw_button_confirm, new DialogDismissListener(this));
    }

    /**
     * Requires onCreate's setContentView, since it looks up the viewer layout by ID. With a
     * content ID it configures the session from intent extras and posts message 2. Without one it
     * only shows an alert, posts nothing and sets no controller.
     */
    final void initViewer() {
		session = AppSettings.getInstance();
		session.setSettings(ReaderSettings.getInstance(this));

		BookpicBridge.getInstance(this);

		ReadingLog.initDatabase(this);

		this.viewerLayer = (ViewerLayer) this.findViewById(IdRes.mrsw_activity_viewer_layout);

		String contentId = this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.CONTENT_ID");

		if (contentId != null) {
			session.setController(IssueDownloader.getInstance(this));

			// 透かし表示用にWatermarkingImagePathを取得
			session.setWatermarkImagePath(this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.WATERMARKING_IMAGE_PATH"));
			// The watermark is turned on only when the given file exists. The decoded bitmap is
			// tiled in both directions as the snapshot view's background.
			if (FileUtils.exists(session.getWatermarkImagePath())) {
				session.setWatermarkEnabled(true);
				BitmapDrawable overlay = new BitmapDrawable(BitmapFactory.decodeFile(session.getWatermarkImagePath()));
				overlay.setTileModeX(Shader.TileMode.REPEAT);
				overlay.setTileModeY(Shader.TileMode.REPEAT);
				viewerLayer.getSnapshotView().setBackgroundDrawable(overlay);
			}

			updateSplashImage(this.getResources().getConfiguration().orientation);

			showLoadingIndicator();

			session.setUrlProtocol(this.getIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.URL_PROTOCOL", 0));

			String search = this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.SEARCH_SERVICE");
			if (!TextUtils.isEmpty(search)) {
				session.setSearchUrlTemplate(search);
			}

			String dictionary = this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.DICTIONARY_SERVICE");
			if (!TextUtils.isEmpty(dictionary)) {
				session.setDictionaryUrl(dictionary);
			}

			session.setContentId(contentId);

			ExportSettings documentRoot = (ExportSettings) this.getIntent().getSerializableExtra("jp.co.dalvozo.mcmagazine.intent.extra.MCM_DOCUMENT_ROOT");
			session.setExportSettings(documentRoot);

			session.setCachePath(this.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.CACHE_PATH"));
			session.setLoadingType(this.getIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.LOADING_TYPE", 0));
			// Loading type 2 selects the trial file-list and issue names, and 1 selects the full
			// ones. Any other value reports -10003 and leaves both names unset.
			if (session.getLoadingType() == 2) {
				session.setFileListName("filelist_trial.txt");
				session.setIssueFileName("issue_trial.xml");
			}
			else if (session.getLoadingType() == 1) {
				session.setFileListName("filelist.txt");
				session.setIssueFileName("issue.xml");
			}
			else {
				reportError(-10003);
			}
			// MASK_EFFECT defaults to 1 when the extra is absent.
			session.setMaskEffect(this.getIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.MASK_EFFECT", 1));

			String bookCode = this.getIntent().getStringExtra("jp.co.bijutsu.bookpic.intent.extra.BOOK_CODE");
			if (!TextUtils.isEmpty(bookCode)) {
				BookpicBridge.setBookCode(bookCode);
			}

			this.postMessage(2);
		}
		else {
			this.showAlert("単体起動はできません");
		}
	}

    /**
     * Replaces @@(query)@@ with the form-encoded word, so "a b" becomes "a+b", then opens the
     * result. An encoding failure shows a toast instead.
     */
    private void openSearchUrl(String word) {
    	try {
			String urlString = session.getSearchUrlTemplate().replace("@@(query)@@", URLEncoder.encode(word, "UTF-8"));
			openUrl(urlString);
		}
		catch (UnsupportedEncodingException e) {
			showToast(this.getString(StringRes.mrsw_message_not_searching));
		}
    }

	final void checkAndDownload() {
		// Outside the viewer package, a trial request (LoadingType 2) is refused with -10002 when
		// the content is already stored with loading type 1, unless its format type is 2.
		if (!this.getPackageName().equals("jp.co.dalvozo.mcmagazine.viewer")) {
			if (ReadingLog.getContentFormatType(session.getContentId()) != 2) {
				if (session.getLoadingType() == 2 && ReadingLog.getLoadingType(session.getContentId()) == 1) {
					reportError(-10002);
					return;
				}
			}
		}
		else {
			// Inside the viewer package, all reading logs are deleted instead of being checked
			// against the requested loading type.
			ReadingLog.deleteLogs();
		}

		// Format type 2 skips both the hash check and the progress reset.
		if (ReadingLog.getContentFormatType(session.getContentId()) != 2) {
			if (session.getLoadingType() == ReadingLog.getLoadingType(session.getContentId())) {
				File issueFile = new File(session.getContentPath(), session.getIssueFileName());
				String hash = ReadingLog.getIssueHash(session.getContentId());
				// The check runs only when the issue file exists and a hash is stored. Then the
				// issue file's size in hex must equal the stored hash, or -20104 is reported and
				// no listeners are attached.
				if (FileUtils.exists(issueFile) && hash != null && !FileUtils.getSizeHex(issueFile).equals(hash)) {
					reportError(-20104);
					return;
				}
			}
			else if (ReadingLog.getFileCountProgress(session.getContentId()) != 0) {
				ReadingLog.resetFileCountProgress();
			}
		}

		// Listeners are attached only after every early return, so a refused or mismatched issue
		// never reaches onDownloadFinished. setMode(1) comes last, after all listeners are in
		// place.
		session.getController().setListener(this);
		session.getController().setStatusListener(new ViewerBooleanListener(this));
		session.getController().setStartListener(new ViewerCloseListener(this));
		session.getController().setItemCallback(new PageLoadProgressListener(this));
		session.getController().setMode(1);
	}

	private void openDictionaryUrl(String word) {
		try {
			String urlString = session.getDictionaryUrl().replace("@@(query)@@", URLEncoder.encode(word, "UTF-8"));
			openUrl(urlString);
		}
		catch (UnsupportedEncodingException e) {
			showToast(this.getString(StringRes.mrsw_message_not_searching));
		}
	}

    /**
     * Each file is requested with this activity as the callback, so the results arrive in
     * onDownloadFinished and set loadedMask bits 0x01, 0x04 and 0x08. With no controller it
     * reports -20103.
     */
    final void requestMetadata() {
    	IssueDownloader downloader = session.getController();
    	if (downloader != null) {
    		downloader.requestItem("mimetype", 0, this);
    		downloader.requestItem(session.getIssueFileName(), 0, this);
			downloader.requestItem("metadata.xml", 0, this);
    	}
    	else {
    		reportError(-20103);
    	}
    }

	/**
	 * Any exception from startActivity, such as having no app for the URI, becomes an
	 * "unsupported" toast instead of a crash.
	 */
	private void openUrl(String url) {
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(urlIntent);
		}
		catch (Exception e) {
			showToast(this.getString(StringRes.mrsw_message_unsupported));
		}
	}

    /**
     * Needs the issue file on disk and metadata that loads from the content path. Only then is
     * Text.zip requested, or faked as missing. Every other failure reports -20103.
     */
    final void requestTextZip() {
    	if (FileUtils.exists(session.getContentPath(), session.getIssueFileName())) {
    		if (MagazineLibrary.getInstance().loadMetadata(session.getContentPath())) {
    			if (MagazineLibrary.getInstance().getResources().findEntry("Text.zip") != null) {
    				IssueDownloader downloader = session.getController();
    	    		if (downloader != null) {
    		    		downloader.requestItem("Text.zip", 0, this);
    		    	}
    		    	else {
    		    		reportError(-20103);
    		    	}
    			}
    			else {
    				// A missing Text.zip bundle is fed back as if that download returned -20221.
    				// onDownloadFinished treats that as loaded but unavailable.
    				this.onDownloadFinished("Text.zip", 0, -20221);
    			}
    		}
    		else {
    			reportError(-20103);
    		}
    	}
    	else {
    		reportError(-20103);
    	}
    }

	/**
	 * Adds "tel:" when missing, so "0312" becomes "tel:0312". ACTION_DIAL only fills in the dialer
	 * and places no call.
	 */
	final void dialNumber(String number) {
		String prefix = number.startsWith("tel:") ? "" : "tel:";
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(prefix + number));
		try {
			startActivity(dialIntent);
		}
		catch (Exception e) {
			showToast(this.getString(StringRes.mrsw_message_unsupported));
		}
	}

	final void startTextUnzip() {
		try {
			IssueBundle textEntry = MagazineLibrary.getInstance().getResources().findEntry("Text.zip");
			// Requires a Text.zip resource entry; requestTextZip asks for the file only when one
			// exists. The archive under getContentPath() unpacks to the path named by the entry's
			// file name.
			UnzipTask unzipTask = new UnzipTask(this, String.format("%s/%s", session.getContentPath(), "Text.zip"), String.format("%s/%s", session.getContentPath(), textEntry.getAlias()));
			// The result and completion listeners are attached before execute, and currentTask is
			// set so onPause can cancel the unzip. The task gets 17 as its only argument.
			TextUnzipResultListener callback = new TextUnzipResultListener(this);
			ProgressResultCallback progress = new ProgressResultCallback(this);
			unzipTask.setResultListener(callback);
			unzipTask.setCompletionListener(progress);
			currentTask = unzipTask;
			currentTask.execute(new Integer[] {17});
		} catch (FileNotFoundException e) {
			reportError(-20103);
		}
	}

    /**
     * Strips "tel:" only for the prompt text, so "tel:123" shows as 123. ItemOpenListener receives
     * the number unchanged.
     */
    private void confirmDial(String number) {
    	String target = number.startsWith("tel:") ? number.substring("tel:".length()) : number;
		DisplayUtils.showYesNoDialogWithCancel(this, String.format(this.getString(StringRes.mrsw_message_dial_the_number), target), new ItemOpenListener(this, number));
    }

	/**
	 * Picks the bookpic help archive when BookpicBridge is in use and the default one otherwise.
	 * It unzips the archive into the app's files directory with the arguments 18 and 130, and
	 * stores the task in currentTask for onPause.
	 */
	final void loadHelp() {
		try {
			if (false) {
				throw (FileNotFoundException) null;
			}
			InputStream help = null;
			if (BookpicBridge.isUsingBookpic()) {
				help = this.getResources().openRawResource(RawRes.bp_help);
			}
			else {
				help = this.getResources().openRawResource(RawRes.mrsw_help);
			}
			UnzipTask unzipTask = new UnzipTask(this, help, this.getFilesDir().getPath());
			HelpUnzipResultListener callback = new HelpUnzipResultListener(this);
			ResultCallback progress = new ResultCallback(this);
			unzipTask.setResultListener(callback);
			unzipTask.setCompletionListener(progress);
			this.currentTask = unzipTask;
			this.currentTask.execute(new Integer[] {18, 130});
		}
		catch (FileNotFoundException e) {
			reportError(-20103);
		}
	}

	/**
	 * Adds "mailto:" when missing before opening ACTION_SENDTO. A failure shows a toast.
	 */
	final void composeMail(String mailto) {
		String prefix = mailto.startsWith("mailto:") ? "" : "mailto:";
		Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(prefix + mailto));
		try {
			startActivity(mailtoIntent);
		}
		catch (Exception e) {
			showToast(this.getString(StringRes.mrsw_message_unsupported));
		}
	}

	/**
	 * Wires the overlay's link, action and toolbar callbacks to this activity. It has to run
	 * before showViewer and before any show* method, since those use viewerController.
	 */
	final void requestResourceFiles() {
    	viewerController = viewerLayer.getOverlayLayout();
    	viewerController.setLinkListener(this);
    	viewerController.setActionListener(this);
    	viewerController.setToolbarHandler(this);

    	session.setViewerCallback(new ViewerRefreshCallback(this));

    	// When ContentFormat is 2, no resource files are requested and 35 is posted
    	// directly. A missing controller does the same.
    	if (session.getContentFormat() == 2) {
    		this.postMessage(35);
    	}
    	else {
	    	// textConfig is set before the requests go out, so onDownloadFinished can match each
	    	// incoming name to its fileMask bit.
	    	textConfig = MagazineLibrary.getInstance().getManifestDefaults().getTextConfig();
			IssueDownloader downloader = session.getController();
	    	if (downloader != null) {
	    		downloader.requestItem(textConfig.getFontFamily(), 0, this);
	    		downloader.requestItem(textConfig.getFontFile(), 0, this);
	    		downloader.requestItem(textConfig.getFontStyle(), 0, this);
	    		downloader.requestItem(textConfig.getTextLanguage(), 0, this);
	    		downloader.requestItem(textConfig.getDictionary(), 0, this);
	    		downloader.requestItem(textConfig.getPathPrefix(), 0, this);
	    	}
	    	else {
	    		this.postMessage(35);
	    	}
    	}
    }

    /**
     * Strips "mailto:" only for the prompt text. ItemDeleteListener receives the address
     * unchanged.
     */
    private void confirmMail(String mailto) {
    	String target = mailto.startsWith("mailto:") ? mailto.substring("mailto:".length()) : mailto;
		DisplayUtils.showYesNoDialogWithCancel(this, String.format(this.getString(StringRes.mrsw_message_create_new_mail), target), new ItemDeleteListener(this, mailto));
    }

	final void showViewer() {
		// The notice appears only for UrlProtocol 1 with no connection (-1) and incomplete local
		// content.
		if (session.getUrlProtocol() == 1) {
			switch (NetworkStatus.getConnectionType(this)) {
			case -1:
				if (!ReadingLog.isComplete(session.getContentId())) {
					DisplayUtils.showPositiveDialog(this, this.getString(StringRes.mrsw_message_browsing_local_data_only), StringRes.mrsw_button_confirm, null);
				}
				break;
			}
		}

		// The open is logged before the progress UI is removed and the navigator is built.
		ReadingLog.logIssueOpen("open");

		dismissProgressDialog();
		hideLoadingIndicator();

		// Format 2 skips PageRenderer setup. Other formats initialize it with 10, 10 and the
		// screen DPI.
		if (session.getContentFormat() != 2) {
			PageRenderer.getInstance().initialize(10, 10, (int) DisplayUtils.getDpi());
		}

		viewerController.createNavigator();

		viewerController.setVisibility(View.VISIBLE);
		viewerController.requestFocus();
		// INVISIBLE hides the splash but keeps its space in the layout.
		viewerLayer.getImageView().setVisibility(View.INVISIBLE);
	}

	/**
	 * Cancels the previous toast so a new message replaces it instead of waiting in line. Toasts
	 * appear at the top-left.
	 */
	private void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		toast.show();
	}

	final void closeViewer() {
		this.finishWithUpdates();
	}

	// Reads the UTF-16, tab separated page list (two header lines) and requests every file it names
	private boolean loadPageList(String path) {
		// Clears the previous list first, so a second page list replaces the first rather than
		// adding to it.
		pageFiles.clear();
		pageReady = null;

		boolean complete = false;

		IssueDownloader downloader = session.getController();
		if (downloader != null) {
			// Keeps the trailing slash, so "pages/list.txt" gives "pages/". A name with no slash
			// gives "", and entries are used as they are.
			String dirname = "";
			int slash = path.lastIndexOf('/');
			if (slash != -1) {
				dirname = path.substring(0, slash + 1);
			}

			String filePath = String.format("%s/%s", session.getContentPath(), path);

			InputStream inputStream = null;
			try {
				byte[] fileData = null;
				// A nonzero crypt mode reads decrypted bytes through MeCLController. If that
				// returns null, inputStream stays null and the method returns false without
				// parsing.
				int cryptMode = MagazineLibrary.getInstance().getCryptMode();
				if (cryptMode != 0) {
					fileData = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
					if (fileData != null) {
						inputStream = new BufferedInputStream(new ByteArrayInputStream(fileData));
					}
				}
				else {
					inputStream = new BufferedInputStream(new FileInputStream(filePath));
				}
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-16");
					BufferedReader streamReader = new BufferedReader(inputStreamReader);

					int lineCount = 0;
					String line = null;
					while ((line = streamReader.readLine()) != null) {
						// The first two lines are skipped as headers. Only columns 1 to 4 of each
						// later line name files; column 0 and anything after column 4 are ignored.
						// For example, "p1\ta.jpg\t\tb.jpg" requests dirname plus a.jpg and
						// dirname plus b.jpg. A name that appears twice is requested and listed
						// twice.
						if (lineCount >= 2) {
							String[] data = line.split("\t");
							for (int i = 0; i < data.length; i++) {
								String token = "";
								switch (i) {
								case 1:
								case 2:
								case 3:
								case 4:
									token = !TextUtils.isEmpty(data[i]) ? data[i] : "";
									break;
								default:
									break;
								}
								if (!TextUtils.isEmpty(token)) {
									downloader.requestItem(String.format("%s%s", dirname, token), 0, this);
									pageFiles.add(String.format("%s%s", dirname, token));
								}
							}
						}
						lineCount++;
					}

					// Sized only after the whole file is read, so it always matches pageFiles.
					// Every entry starts false.
					pageReady = new boolean[pageFiles.size()];

					complete = true;
				}
			}
			catch (Exception e) {
				complete = false;
			}
			finally {
				try {
					if (inputStream != null) inputStream.close();
				}
				catch (Exception e) {}
			}
		}

		return complete;
	}

	private void showLoadingIndicator() {
		// At most one indicator is inflated. hideLoadingIndicator removes it and nulls the field
		// so it can be added again later.
		if (indicatorView == null) {
			FrameLayout rootLayout = (FrameLayout) this.findViewById(IdRes.mrsw_activity_viewer_root_layout);
			indicatorView = View.inflate(this, LayoutRes.mrsw_indicator_flame_inverse, null);
			rootLayout.addView(indicatorView);
		}
	}

	final void hideLoadingIndicator() {
		if (indicatorView != null) {
			FrameLayout rootLayout = (FrameLayout) this.findViewById(IdRes.mrsw_activity_viewer_root_layout);
			rootLayout.removeView(indicatorView);
			indicatorView = null;
		}
	}

	final void showProgressDialog() {
		// Built once and kept until dismissProgressDialog. The bar stays indeterminate until
		// updateProgress has a page list. Cancelling is handled by DialogCancelListener.
		if (progressDialog == null) {
			ViewGroup root = (ViewGroup) findViewById(IdRes.mrsw_dialog_progress_rootview);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(LayoutRes.mrsw_dialog_progress, root);

			progressBar = (ProgressBar) layout.findViewById(IdRes.mrsw_dialog_progress_bar);
			progressBar.setIndeterminate(true);
			progressPercent = (TextView) layout.findViewById(IdRes.mrsw_dialog_progress_percent);
			progressPercent.setText(" ");
			progressNumber = (TextView) layout.findViewById(IdRes.mrsw_dialog_progress_number);
			progressNumber.setText(" ");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogCancelListener(this));
			progressDialog = builder.create();

			progressDialog.setMessage(getString(StringRes.mrsw_message_collecting_required_files));
			progressDialog.show();
		}
	}

	private void updateProgress() {
		// Nothing is drawn until both the dialog and a parsed page list exist.
		if (progressDialog == null || pageReady == null) return;

		int progress = 0;
		int max = 0;

		for (int i = 0; i < 5; i++) {
			if ((loadedMask&(0x01<<i)) != 0) {
				progress++;
			}
		}
		for (int i = 0; i < 6; i++) {
			if ((fileMask&(0x01<<i)) != 0) {
				progress++;
			}
		}

		for (boolean ready : pageReady) {
			if (ready) {
				progress++;
			}
		}

		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			// The 11 fixed slots are the five loadedMask bits and the six fileMask bits. With all
			// 11 set and 3 of 9 pages ready, progress is 14 and max is 20, which shows 14/20 and
			// 70%. Integer division truncates the percentage.
			max = 11 + pageReady.length;
			int percent = progress * 100 / max;
			progressBar.setMax(max);
			progressBar.setProgress(progress);
			progressNumber.setText(String.format("%d/%d", progress, max));
			progressPercent.setText(String.format("%d%%", percent));
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	final void finishWithUpdates() {
		// RESULT_OK with the bookmark and marker flags is set only when no error was reported.
		// Otherwise any result already set, such as one from finishWithCode, is kept.
		if (!errorReported) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.RETURN_UPDATE_BOOKMARK", session.isBookmarkUpdated());
			returnIntent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.RETURN_UPDATE_MARKER", session.isMarkerUpdated());
			this.setResult(Activity.RESULT_OK, returnIntent);
		}

		this.finish();
		this.finishRequested = true;
	}

	@Override
	public void showContents() {
		// The table-of-contents result comes back to onActivityResult under request code 106497.
		if (!launchingActivity) {
			launchingActivity = true;
			viewerController.hideSeekBar();
			viewerController.hideInfoPopup();
			showLoadingIndicator();

			Intent openIntent = new Intent(this.getApplicationContext(), TableOfContentsActivity.class);
			startActivityForResult(openIntent, 106497);
		}
	}

	@Override
	public void onSearchWords(String item) {
    	showSearch(item);
    }

	@Override
	public void onDownloadFinished(String item, int priority, int status) {
		boolean hasError = false;
		boolean modified = false;

		if (item.equals("mimetype")) {
			// Besides success, mimetype accepts -20221, and encryption is detected from the
			// content path before anything is read.
			if (status == 0 || status == -20221) {
				loadedMask |= 0x01;
				MagazineLibrary.getInstance().detectEncryption(session.getContentPath());
				modified = true;
			}
			else {
				hasError = true;
			}
		}
		// issuelist and edition.xml are not requested here. They are still checked, and
		// edition.xml posts 20 on success.
		if (item.equals("issuelist")) {
			switch (status) {
			case 0:
				break;
			default:
				hasError = true;
				break;
			}
		}
		if (item.equals("edition.xml")) {
			if (status == 0) {
				postMessage(20);
			}
			else {
				hasError = true;
			}
		}
		if (item.equals(session.getFileListName())) {
			// The file list also accepts -10001, and posts 17 whenever it is accepted.
			if (status == 0 || status == -10001) {
				loadedMask |= 0x02;
				postMessage(17);
				modified = true;
			}
			else {
				hasError = true;
			}
		}
		if (item.equals(session.getIssueFileName())) {
			if (status == 0) {
				loadedMask |= 0x04;
				modified = true;
			}
			else {
				hasError = true;
			}
		}
		if (item.equals("metadata.xml")) {
			if (status == 0) {
				loadedMask |= 0x08;
				modified = true;
			}
			else {
				hasError = true;
			}
		}
		// Success marks search text as loaded and posts 19. -20221 still sets bit 0x10 but marks
		// search text unavailable and posts 20.
		if (item.equals("Text.zip")) {
			if (status == 0) {
				loadedMask |= 0x10;
				session.setSearchTextLoaded(true);
				postMessage(19);
				modified = true;
			}
			else if (status == -20221) {
				loadedMask |= 0x10;
				session.setSearchTextLoaded(false);
				postMessage(20);
				modified = true;
			}
			else {
				hasError = true;
			}
		}
		if (modified) {
			updateProgress();
			// Exact equality fires once the mimetype, FileListName, IssueFileName and
			// metadata.xml bits are all set. It no longer matches while the Text.zip bit 0x10 is
			// also set.
			if (loadedMask == 0x0f) {
				postMessage(18);
			}
		}

		// Reset so that the second progress check reacts only to text-config and page results.
		modified = false;
		if (textConfig != null) {
			// This is an else-if chain, so an item matching several text-config names sets only the
			// first one's bit.
			if (item.equals(textConfig.getFontFamily())) {
				if (status == 0) {
					fileMask |= 0x01;
					modified = true;
				}
				else {
					hasError = true;
				}
			}
			else if (item.equals(textConfig.getFontFile())) {
				if (status == 0) {
					fileMask |= 0x02;
					modified = true;
				}
				else {
					hasError = true;
				}
			}
			else if (item.equals(textConfig.getFontStyle())) {
				if (status == 0) {
					fileMask |= 0x04;
					modified = true;
				}
				else {
					hasError = true;
				}
			}
			else if (item.equals(textConfig.getTextLanguage())) {
				if (status == 0) {
					fileMask |= 0x08;
					modified = true;
				}
				else {
					hasError = true;
				}
			}
			else if (item.equals(textConfig.getDictionary())) {
				if (status == 0) {
					fileMask |= 0x10;
					modified = true;
				}
				else {
					hasError = true;
				}
			}
			else if (item.equals(textConfig.getPathPrefix())) {
				if (status == 0) {
					fileMask |= 0x20;
					// The path-prefix file is the page list. Once it arrives, loadPageList
					// requests every page it names, and a parse failure counts as an error for
					// this item.
					if (!loadPageList(textConfig.getPathPrefix())) {
						hasError = true;
					}
					modified = true;
				}
				else {
					hasError = true;
				}
			}
		}

		int size = pageFiles.size();
		// Every index is checked, so a page name listed twice is marked ready at each of its
		// indexes.
		for (int i = 0; i < size; i++) {
			if (item.equals(pageFiles.get(i))) {
				if (status == 0) {
					if (pageReady != null) {
						if (i < pageReady.length) {
							pageReady[i] = true;
							modified = true;
						}
					}
				}
				else {
					hasError = true;
				}
			}
		}

		if (modified) {
			updateProgress();
			boolean isComplete = false;
			if (pageReady != null) {
				isComplete = true;
				for (int i = 0; i < pageReady.length; i++) {
					isComplete &= pageReady[i];
				}
			}

			// 35 is posted only when all six text-config files and every page file have arrived. An
			// empty page list counts as complete; a null one never does.
			if (fileMask == 0x3f) {
				if (isComplete) {
					// The start listener is cleared before 35 is posted.
					session.getController().setStartListener(null);
					postMessage(35);
				}
			}
		}

		// After an error this activity stops listening, so later results are ignored. The item's
		// own status becomes the reported error.
		if (hasError) {
			session.getController().removeListener(this);
			dismissProgressDialog();
			reportError(status);
		}
	}

	@Override
	public boolean accept(AnchorInfo link, int pageNo, boolean isFixed) {
		boolean result = false;
		String target;

		if (link.getTarget().startsWith("msvar")) {
			String urlString = link.getTarget().replace("msvar", "http");
        	URL urlObject = null;
        	try {
        		urlObject = new URL(urlString);
        	}
        	catch (MalformedURLException e) {
        		return result;
        	}
        	target = resolveUrl(urlObject);
		}
		else {
			target = link.getTarget();
		}

		switch (link.getPageNo()) {
		case 2:
			if (BookpicBridge.isUsingBookpic()) {
				ReadingLog.writeLog("link", pageNo, isFixed, target);
			}

			openUrl(target);
			result = true;
			break;
		case 3:
			confirmMail(target);
			result = true;
			break;
		case 4:
			confirmDial(target);
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public void showThumbnails() {
		// Passes the overlay's current section as SHEET_NUMBER. The chosen page comes back under
		// request code 106499.
		if (!launchingActivity) {
			launchingActivity = true;
			viewerController.hideSeekBar();
			viewerController.hideInfoPopup();
			showLoadingIndicator();

			Intent thumbnailsIntent = new Intent(this.getApplicationContext(), ThumbnailGridActivity.class);
			thumbnailsIntent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SHEET_NUMBER", viewerController.getCurrentSection());
			startActivityForResult(thumbnailsIntent, 106499);
		}
	}

	@Override
	public void onWebSearch(String words) {
		openSearchUrl(words);
	}

	@Override
	public void showHelp() {
		// Unlike the other launchers, it hides only the info popup and leaves the seek bar alone.
		if (!launchingActivity) {
			launchingActivity = true;
			viewerController.hideInfoPopup();
			showLoadingIndicator();

			Intent nextIntent = new Intent(this.getApplicationContext(), HelpActivity.class);
			startActivityForResult(nextIntent, 106500);
		}
	}

	@Override
	public void onDictionaryLookup(String words) {
		openDictionaryUrl(words);
	}

	@Override
	public void showAbout() {
		String displayName = "";
		String notice = "";
		String userIdName = "";

		ViewGroup root = (ViewGroup) findViewById(IdRes.mrsw_dialog_information_rootview);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(LayoutRes.mrsw_dialog_information, root);

		switch (session.getContentFormat()) {
		case 2:
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_title)).setText(MagazineLibrary.getInstance().getEditionName());
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_description)).setVisibility(View.GONE);
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_user_id)).setText("ID:");
			break;
		default:
			Metadata info = MagazineLibrary.getInstance().loadBookMetadata(session.getContentId());
			if (info != null) {
				displayName = info.getTitle().getName();
				if (TextUtils.isEmpty(displayName.trim())) {
					displayName = "<設定なし>";
				}
				if (session.getLoadingType() == 2) {
					displayName = String.format("%s %s", this.getString(StringRes.mrsw_trial_edition_prefix), displayName);
				}
				((TextView) layout.findViewById(IdRes.mrsw_dialog_information_title)).setText(displayName);

				notice = info.getDescription().getNotice();
				if (TextUtils.isEmpty(notice.trim())) {
					((TextView) layout.findViewById(IdRes.mrsw_dialog_information_description)).setVisibility(View.GONE);
				}
				else {
					((TextView) layout.findViewById(IdRes.mrsw_dialog_information_description)).setText(info.getDescription().getNotice());
				}

				userIdName = MeCLController.getInstance().encodeMCMagazineUID(info.getUid());
				((TextView) layout.findViewById(IdRes.mrsw_dialog_information_user_id)).setText(String.format("ID: %s", userIdName));
			}
			else {
				((TextView) layout.findViewById(IdRes.mrsw_dialog_information_title)).setText("");
				((TextView) layout.findViewById(IdRes.mrsw_dialog_information_description)).setVisibility(View.GONE);
				((TextView) layout.findViewById(IdRes.mrsw_dialog_information_user_id)).setText("ID:");
			}
			break;
		}

		if (BookpicBridge.isUsingBookpic()) {
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_viewer_version)).setText(String.format("%s", "App Version 1.0.0\nViewer Version 1.3.0"));
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_copyright)).setText(String.format("%s", "Copyright (c) 2012 Northwind Press Group. All rights reserved.\nNo reproduction or republication without written permission.\n(c) 2012 Harbor Studio\n(c) 2012 Example Publishing Partners\n(c) 2012 Sample Type Works. All rights reserved.\nPowered by bookpic & MCMagazine"));
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_user_id)).setVisibility(View.GONE);
		}
		else {
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_viewer_version)).setText(String.format("%s", "Viewer Version 1.3.0"));
			((TextView) layout.findViewById(IdRes.mrsw_dialog_information_copyright)).setText(String.format("%s", "\u00a9 2012 Sample Type Works. All rights reserved.\nPowered by MCMagazine"));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
        alert.show();
	}

	@Override
	public void showSearch(String items) {
		// The search text is passed as SEARCH_TEXT. The selection comes back under request code
		// 106498.
		if (!launchingActivity) {
			launchingActivity = true;
			viewerController.hideSeekBar();
			viewerController.hideInfoPopup();
			showLoadingIndicator();

			Intent searchIntent = new Intent(this.getApplicationContext(), SearchActivity.class);
			searchIntent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SEARCH_TEXT", items);
			startActivityForResult(searchIntent, 106498);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cleared for every result, cancelled ones included, so another child screen can open
    	// afterwards. Only RESULT_OK results move the viewer.
    	launchingActivity = false;
    	if (resultCode == Activity.RESULT_OK) {
    		Bundle results = data.getExtras();
    		if (requestCode == 106497 && results != null) {
    			String pageId = results.getString("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID");
    			viewerController.openPage(pageId);
    		}
    		// Search results carry a page, an asset and a range ID, so openPageAt can go to the
    		// matched spot. The other two request codes open a page by ID only.
    		if (requestCode == 106498) {
    			if (results != null) {
	    			String pageId = results.getString("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID");
	    			String assetId = results.getString("jp.co.dalvozo.mcmagazine.intent.extra.ASSET_ID");
	    			String rangeId = results.getString("jp.co.dalvozo.mcmagazine.intent.extra.RANGE_ID");
	    			viewerController.openPageAt(pageId, assetId, rangeId);
    			}
    		}
    		else if (requestCode == 106499 && results != null) {
				String pageId = results.getString("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID");
				viewerController.openPage(pageId);
    		}
    	}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity's current resource configuration, not newConfig, drives both the splash
		// choice and the overlay layout.
		Configuration config = this.getResources().getConfiguration();
		updateSplashImage(config.orientation);

		if (viewerController != null) {
			viewerController.applyConfiguration(config);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and display density are set up before message 1 is posted, so later stages
		// can find views by ID.
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.mrsw_activity_viewer);
		DisplayUtils.initDensity(this);

		this.postMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (viewerController != null) {
			viewerController.dismissNavigator();
		}

		// Deletes this content's folder under the files directory, finalizes the renderer and the
		// library, and clears the shared session. The process is then killed, so no static state
		// survives into a later launch.
		if (session != null) {
			if (FileUtils.exists(this.getFilesDir().getPath(), session.getContentId())) {
				FileUtils.deleteRecursively(this.getFilesDir().getPath(), session.getContentId());
			}

			if (PageRenderer.getInstance() != null) {
				PageRenderer.getInstance().finalize();
			}
			if (MagazineLibrary.getInstance() != null) {
				MagazineLibrary.getInstance().finalize();
			}

			session.setSettings(null);
			session.setController(null);
			session = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// The search key is consumed and does nothing.
		case KeyEvent.KEYCODE_SEARCH:
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back cancels the controller's downloads before finishing with the bookmark and
			// marker results.
			session.getController().cancel();
			this.finishWithUpdates();
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
    }

	@Override
	protected void onPause() {
		super.onPause();

		if (viewerController != null) {
			viewerController.openNavigator();
		}

		// The unzip task is cancelled only when the activity is actually finishing, with
		// cancel(false) as its argument.
		if (this.isFinishing() && currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(false);
		}
	}
}
