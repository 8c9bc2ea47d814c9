package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

import jp.co.dalvozo.mcmagazine.export.ExportSettings;

/**
 * Prepares the cache directory and opens the magazine viewer.
 */
public class MagazineLauncher {

    /**
     * This is a singleton. The first Activity passed to getInstance is kept, and later arguments
     * are ignored.
     */
    private static MagazineLauncher instance = null;
    private static AppSettings settings = null;
    private static Object lock = new Object();

    /**
     * Each extension matches in all lower or all upper case only, so ".Mcm" is not accepted.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {
            ".mcm",
            ".dxzip",
    };

    private BookpicBridge bookManager = null;
    private Activity activity = null;
    private Handler handler = new Handler();
    private SearchTask document = null;
    private boolean initialized = false;
    private HashMap pendingCallbacks = new HashMap();
    private HashMap listeners = new HashMap();

    private String splashPortraitPath = null;
    private int splashPortraitResId = 0;
    private String splashLandscapePath = null;
    private int splashLandscapeResId = 0;

    /**
     * Wires AppSettings to the IssueDownloader for this activity.
     */
    private MagazineLauncher(Activity parent) {
        this.activity = parent;
        settings = AppSettings.getInstance();
        settings.setController(IssueDownloader.getInstance(parent));
        bookManager = BookpicBridge.getInstance(parent);
    }

    public static synchronized MagazineLauncher getInstance(Activity parent) {
        if (instance == null) {
            instance = new MagazineLauncher(parent);
        }
        return instance;
    }

    /**
     * Returns false until initCacheDirectory succeeds. Otherwise it opens the reading log database
     * as a side effect.
     */
    private boolean ensureInitialized() {
        if (!initialized) {
            return false;
        }
        ReadingLog.initDatabase(activity.getApplicationContext());
        return true;
    }

    /**
     * Opens a new viewer with magazine pages.
     * @param requestCode the request code passed to startActivityForResult.
     * @param magazineId the content ID of the magazine.
     * @param exportSettings the document root of the contents.
     * @param lazyLoading true for loading type 2, false for loading type 1.
     * @return 0 on success, negative integer on failure.
     */
    public int openMagazine(int requestCode, String magazineId, ExportSettings exportSettings, boolean lazyLoading) {
        // Return codes: -20102 means not initialized, -20101 means an empty id or unsupported
        // file, and -20103 means a missing local file.
        if (!ensureInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(magazineId)) {
            ReadingLog.releaseDatabase();
            return -20101;
        }

        // The database opened by ensureInitialized is released before the viewer starts.
        ReadingLog.releaseDatabase();

        // Show viewer.
        Intent intent = new Intent(activity.getApplicationContext(), MagazineViewerActivity.class);
        int loadingType;
        // CACHE_PATH carries the cache path that initCacheDirectory sets.
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.CACHE_PATH", settings.getCachePath());
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.CONTENT_ID", magazineId);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.MCM_DOCUMENT_ROOT", exportSettings);
        // Lazy loading is type 2, and eager loading is type 1.
        if (lazyLoading) {
            loadingType = 2;
        }
        else {
            loadingType = 1;
        }
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.LOADING_TYPE", loadingType);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.WATERMARKING_IMAGE_PATH", settings.getWatermarkImagePath());
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_PORTRAIT_IMAGE_PATH", splashPortraitPath);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_LANDSCAPE_IMAGE_PATH", splashLandscapePath);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_PORTRAIT_IMAGE_RESOURCE_ID", splashPortraitResId);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SPLASH_LANDSCAPE_IMAGE_RESOURCE_ID", splashLandscapeResId);
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.SEARCH_SERVICE", settings.getSearchUrlTemplate());
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.DICTIONARY_SERVICE", settings.getDictionaryUrl());
        // The book code is added only when Bookpic is in use.
        if (BookpicBridge.isUsingBookpic()) {
            intent.putExtra("jp.co.bijutsu.bookpic.intent.extra.BOOK_CODE", BookpicBridge.getBookCode());
        }

        // Set source.
        if (URLUtil.isNetworkUrl(exportSettings.getBaseUrl())) {
            // Remote file.
            intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.URL_PROTOCOL", 1);
        }
        else if (URLUtil.isFileUrl(exportSettings.getBaseUrl())) {
            // Local storage.
            File file = new File(FileUtils.stripFilePrefix(exportSettings.getBaseUrl()));
            // A file URL must point to an existing path. A directory always counts as supported.
            if (FileUtils.exists(file)) {
                if (isSupportedFile(file.getPath())) {
                    intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.URL_PROTOCOL", 2);
                }
                else {
                    // unsupported file type
                    return -20101;
                }
            }
            else {
                // no file
                return -20103;
            }
        }

        // Open viewer with parameters set.
        activity.startActivityForResult(intent, requestCode);
        // Directories that are neither network nor file URLs also reach this point and launch with
        // no URL_PROTOCOL extra.
        return 0;
    }

    /**
     * Initializes internal structure to keep data.
     * @param path the cache directory path.
     * @return 0 on success, negative integer on failure.
     */
    public int initCacheDirectory(String path) {
        // On an empty path, initialized stays as it was.
        if (TextUtils.isEmpty(path)) {
            return -20101;
        }
        // The path becomes the cache path, which also feeds the content path and CACHE_PATH.
        settings.setCachePath(path);

        // Ensure save path.
        try {
            File dataDir = new File(path);
            FileUtils.ensureDirectory(dataDir);
            // .nomedia is removed inside the data directory and created in its parent.
            // createNewFile leaves an existing file in place.
            File dataNoMedia = new File(dataDir, ".nomedia");
            dataNoMedia.delete();
            File cacheNoMedia = new File(dataDir.getParent(), ".nomedia");
            cacheNoMedia.createNewFile();
        }
        catch (Exception e) {
            // On any failure initialized is not set, so openMagazine keeps returning -20102.
            return -20106;
        }

        // Ready.
        this.initialized = true;
        return 0;
    }

    /**
     * Register splash image resource identifiers.
     * @param portrait the identifier for splash image in portrait layout.
     * @param landscape the identifier for splash image in landscape layout.
     */
    public void setSplashResIds(int portrait, int landscape) {
        // These IDs are picked up by the next openMagazine call.
        splashPortraitResId = portrait;
        splashLandscapeResId = landscape;
    }

    /**
     * Directories are always accepted. Other paths are judged by extension alone, whether or not
     * they exist.
     */
    public boolean isSupportedFile(String filePath) {
        File file = new File(filePath);
        boolean isSupported;
        if (file.isDirectory()) {
            isSupported = true;
        }
        else {
            isSupported = false;
            for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
                if (filePath.endsWith(SUPPORTED_EXTENSIONS[i].toLowerCase()) ||
                        filePath.endsWith(SUPPORTED_EXTENSIONS[i].toUpperCase())) {
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported;
    }

    public void setSearchUrlTemplate(String searchService) {
        settings.setSearchUrlTemplate(searchService);
    }
}
