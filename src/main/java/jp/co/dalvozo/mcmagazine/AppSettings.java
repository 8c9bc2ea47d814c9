package jp.co.dalvozo.mcmagazine;

import java.util.concurrent.ConcurrentHashMap;

import jp.co.dalvozo.mcmagazine.export.ExportSettings;

/**
 * A single eager instance. getInstance always returns the same object.
 */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    /**
     * The map is static and shared, and getResourceMap hands out the live map, not a copy.
     */
    private static ConcurrentHashMap resourceMap = new ConcurrentHashMap();

    /**
     * This stays null until setSettings is called. The page, margin and count accessors go through
     * it, so it must be set first.
     */
    private ReaderSettings settings = null;
    private IssueDownloader controller = null;
    private String version = null;
    private ExportSettings downloadListener = null;
    private String appName = null;
    private String userAgent = null;

    private boolean debugMode = false;
    private boolean useCache = false;
    private boolean offlineMode = false;
    private int minPageWidth = 0;
    private int maxPageWidth = 0;
    private String splashPortraitPath = null;
    private String splashLandscapePath = null;
    private int splashPortraitResId = 0;
    private int orientation = 1;
    private String watermarkImagePath = null;
    private boolean watermarkEnabled = false;

    private String searchUrlTemplate = "http://www.google.com/search?ie=UTF-8&q=@@(query)@@";
    private String dictionaryUrl = "";

    private Closeable viewerCallback = null;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The page is stored in the ReaderSettings char-size slot, and getCurrentPage reads the same
     * slot.
     */
    public void setCurrentPage(int page) {
        settings.setCharSize(page);
    }

    protected void setVersion(String version) {
        this.version = version;
        // userAgent is rebuilt only when both parts are non-null. For example, "reader" and "2.0"
        // give "reader/2.0". Setting either part to null keeps the old value.
        if (null != appName && null != version) {
            userAgent = String.format("%s/%s", appName, version);
        }
    }

    protected void setController(IssueDownloader controller) {
        this.controller = controller;
    }

    protected void setDownloadListener(ExportSettings listener) {
        this.downloadListener = listener;
    }

    protected void setViewerCallback(Closeable callback) {
        this.viewerCallback = callback;
    }

    protected void setSettings(ReaderSettings settings) {
        this.settings = settings;
    }

    protected void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    protected ReaderSettings getSettings() {
        return settings;
    }

    /**
     * The margin is kept in the float-alpha slot, and getPageMargin reads it back.
     */
    public void setPageMargin(int margin) {
        settings.setFloatAlpha(margin);
    }

    protected void setAppName(String appName) {
        this.appName = appName;
        // This is the same rule as setVersion, so the setters can be called in either order.
        if (null != appName && null != version) {
            userAgent = String.format("%s/%s", appName, version);
        }
    }

    protected void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public int getCurrentPage() {
        return settings.getCharSize();
    }

    /**
     * The count is kept in the float-position slot, and getPageCount reads it back.
     */
    public void setPageCount(int pageCount) {
        settings.setFloatPosition(pageCount);
    }

    protected void setSplashPortraitPath(String path) {
        this.splashPortraitPath = path;
    }

    protected void setWatermarkEnabled(boolean enabled) {
        this.watermarkEnabled = enabled;
    }

    public int getPageMargin() {
        return settings.getFloatAlpha();
    }

    protected void setMinPageWidth(int minPageWidth) {
        this.minPageWidth = minPageWidth;
    }

    protected void setSplashLandscapePath(String path) {
        this.splashLandscapePath = path;
    }

    public int getPageCount() {
        return settings.getFloatPosition();
    }

    protected void setMaxPageWidth(int maxPageWidth) {
        this.maxPageWidth = maxPageWidth;
    }

    protected void setWatermarkImagePath(String path) {
        this.watermarkImagePath = path;
    }

    protected IssueDownloader getController() {
        return controller;
    }

    protected void setSplashPortraitResId(int resId) {
        this.splashPortraitResId = resId;
    }

    protected void setSearchUrlTemplate(String searchUrlTemplate) {
        this.searchUrlTemplate = searchUrlTemplate;
    }

    /**
     * Callers share this live, static map across all instances.
     */
    public ConcurrentHashMap getResourceMap() {
        return resourceMap;
    }

    protected void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    protected void setDictionaryUrl(String dictionaryUrl) {
        this.dictionaryUrl = dictionaryUrl;
    }

    protected String getVersion() {
        return version;
    }

    protected ExportSettings getDownloadListener() {
        return downloadListener;
    }

    protected String getAppName() {
        return appName;
    }

    protected String getUserAgent() {
        return userAgent;
    }

    protected boolean isDebugMode() {
        return debugMode;
    }

    protected boolean isUseCache() {
        return useCache;
    }

    protected boolean isOfflineMode() {
        return offlineMode;
    }

    protected int getMinPageWidth() {
        return minPageWidth;
    }

    protected int getMaxPageWidth() {
        return maxPageWidth;
    }

    protected String getSplashPortraitPath() {
        return splashPortraitPath;
    }

    protected String getSplashLandscapePath() {
        return splashLandscapePath;
    }

    protected int getSplashPortraitResId() {
        return splashPortraitResId;
    }

    protected String getWatermarkImagePath() {
        return watermarkImagePath;
    }

    protected boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    protected String getSearchUrlTemplate() {
        return searchUrlTemplate;
    }

    protected String getDictionaryUrl() {
        return dictionaryUrl;
    }

    protected Closeable getViewerCallback() {
        return viewerCallback;
    }
}
