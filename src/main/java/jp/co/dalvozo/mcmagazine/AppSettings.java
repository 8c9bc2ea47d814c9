/*
 * Holds one shared, mutable set of viewer settings for the process: a single instance, created
 * with the class and returned by getInstance, plus a static resource map that every caller shares.
 * Most fields are plain values behind protected setters and getters. Char size, float alpha and
 * float position are forwarded to a ReaderSettings object. contentPath is derived from cachePath
 * and contentId each time either setter runs with both non-null.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.concurrent.ConcurrentHashMap;

import jp.co.dalvozo.mcmagazine.export.ExportSettings;

public final class AppSettings {

    /**
     * Created when the class is initialized, so getInstance needs no lazy check or locking.
     */
    private static final AppSettings instance = new AppSettings();

    /**
     * Static rather than per instance; getResourceMap hands out this same map, so every caller
     * reads and writes one shared table.
     */
    private static ConcurrentHashMap resourceMap = new ConcurrentHashMap();

    /**
     * This stays null until setSettings is called. The char size, float alpha and float position
     * accessors go through it, so it must be set first.
     */
    private ReaderSettings settings = null;
    /**
     * Returned by getController; MagazineLauncher's constructor fills it through setController.
     */
    private IssueDownloader controller = null;
    private String contentId = null;
    private ExportSettings exportSettings = null;
    private String cachePath = null;
    /**
     * Never set directly: setContentId and setCachePath rebuild it as cachePath/contentId.
     */
    private String contentPath = null;

    private boolean searchTextLoaded = false;
    private boolean bookmarkUpdated = false;
    private boolean markerUpdated = false;
    private int urlProtocol = 0;
    private int loadingType = 0;
    private String fileListName = null;
    private String issueFileName = null;
    private int contentFormat = 0;
    /**
     * Starts at 1, while the other int settings start at 0.
     */
    private int maskEffect = 1;
    private String watermarkImagePath = null;
    private boolean watermarkEnabled = false;

    /**
     * Default web-search template with @@(query)@@ as its query marker; setSearchUrlTemplate
     * replaces the whole string, and MagazineLauncher passes it on as the SEARCH_SERVICE extra.
     */
    private String searchUrlTemplate = "http://www.google.com/search?ie=UTF-8&q=@@(query)@@";
    /**
     * Starts as an empty string rather than null; MagazineLauncher passes it on as the
     * DICTIONARY_SERVICE extra.
     */
    private String dictionaryUrl = "";

    private Closeable viewerCallback = null;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The size is stored in the ReaderSettings char-size slot, and getCharSize reads the same
     * slot.
     */
    public void setCharSize(int charSize) {
        settings.setCharSize(charSize);
    }

    protected void setContentId(String contentId) {
        this.contentId = contentId;
        // contentPath is rebuilt only when both parts are non-null. For example, "/cache" and "42"
        // give "/cache/42". Setting either part to null keeps the old value.
        if (null != cachePath && null != contentId) {
            contentPath = String.format("%s/%s", cachePath, contentId);
        }
    }

    protected void setController(IssueDownloader controller) {
        this.controller = controller;
    }

    protected void setExportSettings(ExportSettings exportSettings) {
        this.exportSettings = exportSettings;
    }

    protected void setViewerCallback(Closeable callback) {
        this.viewerCallback = callback;
    }

    protected void setSettings(ReaderSettings settings) {
        this.settings = settings;
    }

    protected void setSearchTextLoaded(boolean searchTextLoaded) {
        this.searchTextLoaded = searchTextLoaded;
    }

    protected ReaderSettings getSettings() {
        return settings;
    }

    /**
     * The alpha is kept in the float-alpha slot, and getFloatAlpha reads it back.
     */
    public void setFloatAlpha(int alpha) {
        settings.setFloatAlpha(alpha);
    }

    protected void setCachePath(String cachePath) {
        this.cachePath = cachePath;
        // This is the same rule as setContentId, so the setters can be called in either order.
        if (null != cachePath && null != contentId) {
            contentPath = String.format("%s/%s", cachePath, contentId);
        }
    }

    protected void setBookmarkUpdated(boolean bookmarkUpdated) {
        this.bookmarkUpdated = bookmarkUpdated;
    }

    /**
     * Reads straight from the current ReaderSettings, so after setSettings swaps the object the
     * value comes from the new one.
     */
    public int getCharSize() {
        return settings.getCharSize();
    }

    /**
     * The position is kept in the float-position slot, and getFloatPosition reads it back.
     */
    public void setFloatPosition(int position) {
        settings.setFloatPosition(position);
    }

    protected void setFileListName(String path) {
        this.fileListName = path;
    }

    protected void setWatermarkEnabled(boolean enabled) {
        this.watermarkEnabled = enabled;
    }

    public int getFloatAlpha() {
        return settings.getFloatAlpha();
    }

    protected void setUrlProtocol(int urlProtocol) {
        this.urlProtocol = urlProtocol;
    }

    protected void setIssueFileName(String path) {
        this.issueFileName = path;
    }

    public int getFloatPosition() {
        return settings.getFloatPosition();
    }

    protected void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    protected void setWatermarkImagePath(String path) {
        this.watermarkImagePath = path;
    }

    protected IssueDownloader getController() {
        return controller;
    }

    protected void setContentFormat(int contentFormat) {
        this.contentFormat = contentFormat;
    }

    protected void setSearchUrlTemplate(String searchUrlTemplate) {
        this.searchUrlTemplate = searchUrlTemplate;
    }

    /**
     * Returns the static map itself, not a copy, so changes made through it are seen by every
     * other holder.
     */
    public ConcurrentHashMap getResourceMap() {
        return resourceMap;
    }

    protected void setMaskEffect(int maskEffect) {
        this.maskEffect = maskEffect;
    }

    protected void setDictionaryUrl(String dictionaryUrl) {
        this.dictionaryUrl = dictionaryUrl;
    }

    protected String getContentId() {
        return contentId;
    }

    protected ExportSettings getExportSettings() {
        return exportSettings;
    }

    protected String getCachePath() {
        return cachePath;
    }

    /**
     * Null until setContentId or setCachePath has run while both cachePath and contentId were
     * non-null.
     */
    protected String getContentPath() {
        return contentPath;
    }

    protected boolean isSearchTextLoaded() {
        return searchTextLoaded;
    }

    protected boolean isBookmarkUpdated() {
        return bookmarkUpdated;
    }

    protected boolean isMarkerUpdated() {
        return markerUpdated;
    }

    protected int getUrlProtocol() {
        return urlProtocol;
    }

    protected int getLoadingType() {
        return loadingType;
    }

    protected String getFileListName() {
        return fileListName;
    }

    protected String getIssueFileName() {
        return issueFileName;
    }

    protected int getContentFormat() {
        return contentFormat;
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
