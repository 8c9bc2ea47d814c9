/*
 * Downloads the files of one magazine issue into the content directory and reports progress and
 * results to registered listeners. loadIssueIndex (from edition.xml) or parseFileList (from a
 * tab-separated list) fills three shared structures: queue holds pending requests, allItems holds
 * every known request, and itemIndex maps each url to its position in allItems. startQueued then
 * opens up to ten slots, and assignToSlot gives each slot a request whose url no other slot holds
 * and hands the slot id to taskHandler. startDownload either reuses a local file whose stored hash
 * matches or starts a ContentDownloadTask for it, and it moves the slot to its next request after
 * a local hit. When all ten bits of doneMask are set, finishSlot saves progress and calls
 * clearPending; mode 1 reports through DownloadResultNotifier posts to uiHandler, and mode 2
 * reports through errorCallback.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dalvozo.mcmagazine.metadata.IssueEntry;
import jp.co.dalvozo.mecl.MeCLController;
import jp.co.dalvozo.ui.network.NetworkChecker;

/**
 * A single instance is created by getInstance. The static flags complete, downloadAllowed and
 * pendingResume are shared by every method below, and the handlers drive the stages through
 * message codes.
 */
class IssueDownloader {

    private static IssueDownloader instance = null;
    static AppSettings settings = null;
    /**
     * Set from ReadingLog.isComplete or by markComplete. While true, finishSlot skips the
     * progress-only save and showStartToast shows nothing.
     */
    private static Boolean complete = false;
    /**
     * Decides which code clearPending sends to dropped requests (-20212 if true, -20222 if false).
     * A false value also suppresses the start toast.
     */
    static Boolean downloadAllowed = true;
    /**
     * Set only when requestItem restarts the slots while online. While true, startQueued shows the
     * start toast and finishSlot shows the suspend or end toast. It is cleared by the offline
     * local start and when the start toast is suppressed.
     */
    private static Boolean pendingResume = false;
    // One bit per download slot; all ten set means every slot is done
    static final int[] SLOT_BITS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
    Context context = null;
    AlertDialog.Builder dialogBuilder = null;
    /**
     * Every request known for the issue, in the same order as the positions stored in itemIndex.
     * The cancelled flag on an entry marks it as finished, and entries are never removed, so
     * assignToSlot can fall back to the unfinished ones.
     */
    ArrayList allItems = null;
    /**
     * Maps a url to its position in allItems. Only urls that came from the index or the file list
     * are present; urls added by requestItem are not.
     */
    HashMap itemIndex = null;
    private String editionFileName = "edition.xml";
    /**
     * Set to the queue size once the list is built, and used as the target that completedCount is
     * compared with.
     */
    private int totalItems = 0;
    /**
     * Counts allItems entries that have been marked cancelled (finished). startDownload and
     * requestItem each increment it once per entry.
     */
    int completedCount = 0;
    /**
     * Holds pending requests, kept in ascending priority order by requestItem. It is also the lock
     * that serializes slot assignment and the queue edits made by listeners.
     */
    private ArrayList queue = null;
    /**
     * Mode 1 reports through listener and DownloadResultNotifier posts; mode 2 reports through
     * errorCallback.
     */
    int mode = 0;
    /**
     * Values used: 0 after clearPending, 1 once startQueued has work, 2 after cancel, and 16 when
     * every slot is done or after markComplete. deferSlot treats 0 and 2 as the signal to stop.
     */
    int state = 0;
    /**
     * Holds one DownloadJob per open slot, and its list index equals the slot id. It is rebuilt by
     * each startQueued call.
     */
    private ArrayList slots = null;
    private Closeable startListener = null;
    private ToggleListener statusListener = null;
    SearchListener listener = null;
    PageProgressListener itemCallback = null;
    IntegerListener errorCallback = null;
    /**
     * One 32768-byte read buffer per slot. startDownload allocates it lazily and reuses it for
     * that slot's downloads; releaseBuffer drops it when the slot retires.
     */
    private byte[][] buffers = new byte[10][];
    /**
     * A bit from SLOT_BITS is set here when a slot has nothing left to do or was never opened.
     */
    int doneMask = 0;
    /**
     * Holds only the most recently started task, so cancel can stop that task but not the tasks
     * started earlier by other slots.
     */
    ContentDownloadTask currentTask = null;
    Handler uiHandler = new ControllerHandler(this);
    private Handler taskHandler = new MessageHandler(this);

    /**
     * The context passed on the first call is kept for the life of the instance. Contexts passed
     * in later calls are ignored.
     */
    public static synchronized IssueDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new IssueDownloader(context);
        }

        return instance;
    }

    private IssueDownloader(Context context) {
        this.context = context;
        // Also fills the static settings field, which the static-independent methods below read
        // without a null check.
        settings = AppSettings.getInstance();
    }

    /**
     * hash must be non-null; it is compared against the value stored for this content id and url.
     */
    private synchronized boolean verifyHash(String url, String hash) {
        return hash.equals(ReadingLog.getStoredHash(settings.getContentId(), url));
    }

    void sendUiMessage(int msgType) {
        uiHandler.sendEmptyMessage(msgType);
    }

    /**
     * The stored value is keyed by the current content id and fileName, and verifyHash reads it
     * back with the same key.
     */
    final synchronized void storeHash(String fileName, String hash) {
        ReadingLog.storeFileHash(settings.getContentId(), fileName, hash);
    }

    private void sendTaskMessage(int msgType) {
        taskHandler.sendEmptyMessage(msgType);
    }

    /**
     * The slot first takes the earliest queued request whose url no other slot is fetching, and
     * removes that request from the queue. If there is none, it takes an unfinished allItems entry
     * the same way. If neither exists, the slot retires, and the last slot to retire sets state 16
     * and calls finishSlot(0).
     */
    final void assignToSlot(int slotId) {
        DownloadJob downloadJob = (DownloadJob) slots.get(slotId);
        boolean assigned = false;
        int requestCount;
        int otherCount;
        DownloadRequest candidate;
        boolean blocked;
        int existingCount;
        DownloadJob existing;

        // The lock is held across the scan and the removal, so a concurrent requestItem or
        // removeListener cannot shift the indexes while the loop runs.
        synchronized (queue) {
            requestCount = queue.size();

            for (int i = 0; i < requestCount; i++) {
                candidate = (DownloadRequest) queue.get(i);
                blocked = false;
                existingCount = slots.size();

                for (int s = 0; s < existingCount; s++) {
                    existing = (DownloadJob) slots.get(s);
                    // The slot's own id is excluded, because its request field still holds its
                    // previous url.
                    if (existing.id != slotId && TextUtils.equals(candidate.url, existing.request.url)) {
                        blocked = true;
                        break;
                    }
                }

                if (!blocked) {
                    downloadJob.request = candidate;
                    // Removal is by object identity of the chosen request, not by position, so the
                    // loop index does not matter here.
                    queue.remove(downloadJob.request);
                    sendTaskMessage(slotId);
                    assigned = true;
                    break;
                }
            }
        }

        // The fallback re-fetches files whose allItems entry is not yet marked finished, including
        // files whose queued request was consumed earlier.
        if (!assigned) {
            otherCount = allItems.size();

            for (int j = 0; j < otherCount; j++) {
                DownloadRequest entry = (DownloadRequest) allItems.get(j);
                if (!entry.cancelled) {
                    blocked = false;
                    existingCount = slots.size();

                    for (int s = 0; s < existingCount; s++) {
                        existing = (DownloadJob) slots.get(s);
                        if (existing.id != slotId && TextUtils.equals(entry.url, existing.request.url)) {
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        // The new request copies only the url and hash. It carries no listener or
                        // priority from the entry.
                        downloadJob.request = new DownloadRequest(this, entry.url, entry.hash);
                        sendTaskMessage(slotId);
                        assigned = true;
                        break;
                    }
                }
            }
        }

        if (!assigned) {
            releaseBuffer(slotId);
            doneMask |= SLOT_BITS[slotId];

            // Example: slots 0 through 8 already retired give 511; when slot 9 retires, 511 | 512
            // = 1023.
            if (doneMask == 1023) {
                state = 16;
                finishSlot(0);
            }
        }
    }

    /**
     * Runs the request already assigned to the slot. A file that exists locally with a matching
     * stored hash is reported and counted at once, and the slot moves to its next request. Any
     * other file starts an asynchronous ContentDownloadTask whose result handlers continue the
     * work.
     */
    final void startDownload(int slotId) {
        DownloadJob downloadJob = (DownloadJob) slots.get(slotId);
        DownloadRequest request = downloadJob.request;

        // If downloads were cancelled or are idle, drop this one
        if (deferSlot(slotId)) {
            return;
        }

        // Already on disk with a matching hash?
        if (!request.running && FileUtils.exists(settings.getContentPath() + "/" + request.url)
                && verifyHash(request.url, request.hash)) {
            // Nothing to fetch; report it as done below.
        } else {
            // Gotta fetch that beast
            PageSelectAction successHandler = new PageSelectAction(this, request);
            SlotResultHandler resultHandler = new SlotResultHandler(this, downloadJob, request, slotId);
            // Only priority-0 requests close the start listener before their fetch begins.
            if (request.priority == 0 && startListener != null) {
                startListener.close();
            }
            currentTask = new ContentDownloadTask();
            currentTask.setResultListener(resultHandler);
            currentTask.setSuccessListener(successHandler);
            // Allocated once per slot and kept until releaseBuffer, so each later download in the
            // same slot reuses the same 32768 bytes.
            if (buffers[slotId] == null) {
                buffers[slotId] = new byte[32768];
            }
            currentTask.setBuffer(buffers[slotId]);
            currentTask.execute(new String[]{request.url});
            return;
        }

        // Mode 1 answers the request's own listener with result 0. Both modes report progress with
        // the url.
        switch (mode) {
            case 1:
                if (request.listener != null) {
                    DownloadResultNotifier notifier = new DownloadResultNotifier(this, request.url,
                            request.priority, 0, request.listener);
                    uiHandler.postDelayed(notifier, 0L);
                }

                if (itemCallback != null) {
                    // Progress is read before this entry is counted below. For example, with 46
                    // total items and 10 finished, the callback receives 46, 10.
                    itemCallback.onPageProgress(getTotalCount(), getCompletedCount(), request.url);
                }
                break;
            case 2:
                if (itemCallback != null) {
                    itemCallback.onPageProgress(getTotalCount(), getCompletedCount(), request.url);
                }
                break;
            default:
                break;
        }

        // The cancelled check keeps a url from being counted twice when it is seen again. Urls
        // missing from itemIndex are never counted.
        if (itemIndex.containsKey(request.url)) {
            int entryIndex = (Integer) itemIndex.get(request.url);
            if (!((DownloadRequest) allItems.get(entryIndex)).cancelled) {
                ((DownloadRequest) allItems.get(entryIndex)).cancelled = true;
                completedCount++;
            }
        }

        // Continuing on the same slot chains the local hits without waiting for another message.
        assignToSlot(downloadJob.id);
    }

    /**
     * Retires the slot when the state is idle (0) or cancelled (2). Unlike assignToSlot, it never
     * checks for a full mask, so it never sets state 16 or calls finishSlot.
     */
    private boolean deferSlot(int slotId) {
        boolean deferred = false;
        if (state == 2 || state == 0) {
            releaseBuffer(slotId);
            doneMask |= SLOT_BITS[slotId];
            deferred = true;
        }
        return deferred;
    }

    final void finishSlot(int result) {
        // Progress is saved when the total differs from the stored maximum, or when the content is
        // not complete and has advanced. Example: stored max 300, total 300, stored progress 120
        // and 150 completed gives a save; 120 completed gives none.
        if (getTotalCount() != ReadingLog.getFileCountMax(settings.getContentId())) {
            saveState();
        } else if (!complete && getCompletedCount() > ReadingLog.getFileCountProgress(settings.getContentId())) {
            saveState();
        }

        if (pendingResume) {
            showSuspendOrEnd();
        }

        // Only the first finishSlot after a callback is set reaches it, because clearPending below
        // sets errorCallback to null.
        if (errorCallback != null) {
            errorCallback.onValue(result);
        }

        clearPending();
        ContentDownloadTask.closeArchive();
    }

    final void releaseBuffer(int slotId) {
        if (buffers[slotId] != null) {
            buffers[slotId] = null;
        }
    }

    /**
     * The edition index is fetched into the content directory. loadIssueIndex reads it later from
     * there.
     */
    final void fetchIssueInfo() {
        NoOpCancelCallback successHandler = new NoOpCancelCallback(this);
        EditionResultHandler resultHandler = new EditionResultHandler(this);
        currentTask = new ContentDownloadTask();
        currentTask.setResultListener(resultHandler);
        currentTask.setSuccessListener(successHandler);
        currentTask.execute(new String[]{editionFileName});
    }

    private void showToast(int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Content format 2 is stored before the index is read, and saveState later persists it.
     */
    final void restartIssue() {
        settings.setContentFormat(2);
        loadIssueIndex();
    }

    final void fetchFirstPage() {
        PageResultHandler resultHandler = new PageResultHandler(this);
        NoOpProgressCallback successHandler = new NoOpProgressCallback(this);
        currentTask = new ContentDownloadTask();
        currentTask.setResultListener(resultHandler);
        currentTask.setSuccessListener(successHandler);
        currentTask.execute(new String[]{MagazineLibrary.getInstance().getFirstPageName()});
    }

    /**
     * Builds the request list from edition.xml. Each page gets one file-name entry, then its page
     * xml followed by 1 + 4 + 16 tile images, all hashed with the page scale string. For two pages
     * this gives 2 + 2 * 22 = 46 requests.
     */
    final void loadIssueIndex() {
        String indexPath = String.format("%s/%s", settings.getContentPath(), editionFileName);

        if (FileUtils.exists(indexPath)) {
            if (MagazineLibrary.getInstance().loadIndex(indexPath)) {
                queue = new ArrayList();
                allItems = new ArrayList();
                itemIndex = new HashMap();

                // The scale becomes the hash of every request, so verifyHash compares it with the
                // value stored for each file.
                int pageScale = MagazineLibrary.getInstance().getPageScale();
                ArrayList pageList = MagazineLibrary.getInstance().getIssueEntries();
                int pageCount = pageList.size();
                for (int p = 0; p < pageCount; p++) {
                    DownloadRequest itemRequest = new DownloadRequest(this,
                            ((IssueEntry) pageList.get(p)).getFileName(), String.valueOf(pageScale));

                    queue.add(itemRequest);
                    allItems.add(itemRequest);
                    itemIndex.put(((IssueEntry) pageList.get(p)).getFileName(), p);
                }

                // Positions continue after the file-name entries, so each itemIndex value stays
                // equal to the entry's position in allItems.
                int idx = pageCount;

                for (int p = 0; p < pageCount; p++) {
                    DownloadRequest pageRequest = new DownloadRequest(this,
                            ((IssueEntry) pageList.get(p)).getXmlPath(), String.valueOf(pageScale));

                    queue.add(pageRequest);
                    allItems.add(pageRequest);
                    itemIndex.put(((IssueEntry) pageList.get(p)).getXmlPath(), idx);
                    idx++;

                    String imgBase = ((IssueEntry) pageList.get(p)).getXmlPath().replace("pages_xml", "pages_images");
                    imgBase = imgBase.replace(".xml", "");

                    // The three tile levels are grids of 1x1, 2x2 and 4x4.
                    for (int col = 0; col < 1; col++) {
                        for (int row = 0; row < 1; row++) {
                            String imgPath = String.format("%s/lv1_%d_%d.dx", imgBase, col, row);
                            DownloadRequest imgRequest = new DownloadRequest(this, imgPath, String.valueOf(pageScale));
                            queue.add(imgRequest);
                            allItems.add(imgRequest);
                            itemIndex.put(imgPath, idx);
                            idx++;
                        }
                    }

                    for (int col = 0; col < 2; col++) {
                        for (int row = 0; row < 2; row++) {
                            String imgPath = String.format("%s/lv2_%d_%d.dx", imgBase, col, row);
                            DownloadRequest imgRequest = new DownloadRequest(this, imgPath, String.valueOf(pageScale));
                            queue.add(imgRequest);
                            allItems.add(imgRequest);
                            itemIndex.put(imgPath, idx);
                            idx++;
                        }
                    }

                    for (int col = 0; col < 4; col++) {
                        for (int row = 0; row < 4; row++) {
                            String imgPath = String.format("%s/lv3_%d_%d.dx", imgBase, col, row);
                            DownloadRequest imgRequest = new DownloadRequest(this, imgPath, String.valueOf(pageScale));
                            queue.add(imgRequest);
                            allItems.add(imgRequest);
                            itemIndex.put(imgPath, idx);
                            idx++;
                        }
                    }
                }

                totalItems = queue.size();
                completedCount = 0;
            } else {
                // An index that exists but fails to load is reported with the same -20223 code as
                // a missing index.
                switch (mode) {
                    case 1:
                        if (listener != null) {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(this, "edition.xml", 0, -20223, listener);
                            uiHandler.postDelayed(notifier, 0L);
                            break;
                        }
                        break;
                    case 2:
                        if (errorCallback != null) {
                            errorCallback.onValue(-20223);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else {
            switch (mode) {
                case 1:
                    if (listener != null) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(this, "edition.xml", 0, -20223, listener);
                        uiHandler.postDelayed(notifier, 0L);
                        break;
                    }
                    break;
                case 2:
                    if (errorCallback != null) {
                        errorCallback.onValue(-20223);
                        break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        if (ReadingLog.isComplete(settings.getContentId())) {
            complete = true;
        }

        // Mode 1 reports success and starts slots itself only when url protocol is 1 and offline;
        // mode 2 always starts them.
        switch (mode) {
            case 1:
                if (listener != null) {
                    DownloadResultNotifier notifier = new DownloadResultNotifier(this, "edition.xml", 0, 0, listener);
                    uiHandler.postDelayed(notifier, 0L);
                }

                if (settings.getUrlProtocol() == 1
                        && !NetworkChecker.isOnline(context)) {
                    startQueued();
                }
                break;
            case 2:
                startQueued();
                break;
            default:
                break;
        }
    }

    /**
     * Url protocol 1 checks the network first; url protocol 2 posts 4113 with no check. Any other
     * value does nothing.
     */
    final void startDownloads() {
        // The content format is set to 1 before any check, so saveState records it even on the
        // error paths.
        settings.setContentFormat(1);
        if (settings.getUrlProtocol() == 1) {
            // Is there a connection?
            if (NetworkChecker.isOnline(context)) {
                // Let's go then!
                sendUiMessage(4113);
            } else {
                // Offline: fall back to the local copy, or report an error if it is missing.
                switch (mode) {
                    case 1:
                        // Offline use needs the mimetype file and then the issue file under the
                        // content directory. The first one missing is named in the -10001
                        // report.
                        if (FileUtils.exists(settings.getContentPath(), "mimetype")) {
                            // This runs before parseFileList, which reads the list using the crypt
                            // mode that MagazineLibrary reports at that point.
                            MagazineLibrary.getInstance().detectEncryption(settings.getContentPath());
                            if (FileUtils.exists(settings.getContentPath(), settings.getIssueFileName())) {
                                // Clearing the flag keeps the offline local start from showing the
                                // start, suspend or end toasts.
                                pendingResume = false;
                                parseFileList();
                            } else {
                                if (listener != null) {
                                    DownloadResultNotifier notifier = new DownloadResultNotifier(this, settings.getIssueFileName(), 0, -10001, listener);
                                    uiHandler.postDelayed(notifier, 0L);
                                }
                                clearPending();
                            }
                        } else {
                            if (listener != null) {
                                DownloadResultNotifier notifier = new DownloadResultNotifier(this, "mimetype", 0, -10001, listener);
                                uiHandler.postDelayed(notifier, 0L);
                            }
                            clearPending();
                        }
                        break;
                    // Mode 2 has no offline fallback and always reports -10001.
                    case 2:
                        if (errorCallback != null) {
                            errorCallback.onValue(-10001);
                        }
                        clearPending();
                        break;
                    default:
                        break;
                }
            }
        } else if (settings.getUrlProtocol() == 2) {
            sendUiMessage(4113);
        }
    }

    final void checkMimetype() {
        MimeTypeResultHandler resultHandler = new MimeTypeResultHandler(this);
        PageTrackingCallback successHandler = new PageTrackingCallback(this);
        currentTask = new ContentDownloadTask();
        currentTask.setResultListener(resultHandler);
        currentTask.setSuccessListener(successHandler);
        currentTask.execute(new String[]{"mimetype"});
    }

    /**
     * Crypt mode 1 is refused: it reports -10004 in mode 1 or mode 2, clears the pending requests,
     * and returns false. Any other crypt mode returns true, and other modes report nothing.
     */
    final boolean checkLicense() {
        boolean canRead = false;

        if (MagazineLibrary.getInstance().getCryptMode() == 1) {
            switch (mode) {
                case 1:
                    if (listener != null) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(this, "mimetype", 0, -10004, listener);
                        uiHandler.postDelayed(notifier, 0L);
                        break;
                    }
                    break;
                case 2:
                    if (errorCallback != null) {
                        errorCallback.onValue(-10004);
                        break;
                    }
                    break;
            }

            clearPending();
        } else {
            canRead = true;
        }

        return canRead;
    }

    final void fetchIssueList() {
        NoOpCompleteCallback successHandler = new NoOpCompleteCallback(this);
        IssueListTaskListener resultHandler = new IssueListTaskListener(this);
        currentTask = new ContentDownloadTask();
        currentTask.setResultListener(resultHandler);
        currentTask.setSuccessListener(successHandler);
        currentTask.execute(new String[]{"issuelist"});
    }

    /**
     * Reads the issuelist file, decrypting it through MeCLController when the crypt mode is not 0,
     * and looks for a line equal to the file list name. A missing file reports -20221, a list with
     * no match reports -10003, and other read errors propagate unchecked.
     */
    final void parseIssueList() {
        String listPath = String.format("%s/%s", settings.getContentPath(), "issuelist");
        BufferedInputStream cryptStream = null;
        BufferedReader reader = null;

        try {
            int cryptMode = MagazineLibrary.getInstance().getCryptMode();

            if (cryptMode != 0) {
                byte[] fileData = MeCLController.getInstance().readEncryptedFile(listPath, cryptMode);
                cryptStream = fileData != null
                        ? new BufferedInputStream(new ByteArrayInputStream(fileData))
                        : null;
            } else {
                cryptStream = new BufferedInputStream(new FileInputStream(listPath));
            }

            reader = new BufferedReader(new InputStreamReader(cryptStream));
            String lineText = null;
            String utf8Body = null;
            int lineNo = 0;

            while ((lineText = reader.readLine()) != null) {
                if (lineNo == 0) {
                    // The first line, without its BOM if it has one, is what gets compared and
                    // stored as the issue list hash, whichever line matched.
                    utf8Body = lineText;
                    // getBytes uses the platform default charset, which is UTF-8 on Android, so a
                    // decoded BOM turns back into its three bytes here.
                    byte[] rawLine = lineText.getBytes();
                    if (rawLine.length >= 3
                            && rawLine[0] == (byte) 0xef
                            && rawLine[1] == (byte) 0xbb
                            && rawLine[2] == (byte) 0xbf) {
                        // UTF-8 BOM detected — rebuild without the marker
                        utf8Body = new String(rawLine, 3, rawLine.length - 3);
                        lineText = utf8Body;
                    }
                }

                // Only a line equal to getFileListName() counts as a match. The issue file is
                // re-fetched (4115) when it is missing locally or the stored hash differs;
                // otherwise the local copy is parsed.
                if (lineText.equals(settings.getFileListName())) {
                    String currentPath = String.format("%s/%s",
                            settings.getContentPath(), settings.getIssueFileName());
                    if (!FileUtils.exists(currentPath) || !verifyHash("issuelist", utf8Body)) {
                        // New or updated issue list
                        storeHash("issuelist", utf8Body);
                        sendUiMessage(4115);
                    } else {
                        parseFileList();
                    }
                    // The finally block below still closes the streams after this return.
                    return;
                }

                ++lineNo;
            }

            switch (mode) {
                case 1:
                    if (listener != null) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(
                                this, "issuelist", 0, -10003, listener);
                        uiHandler.postDelayed(notifier, 0L);
                    }
                    break;
                case 2:
                    if (errorCallback != null) {
                        errorCallback.onValue(-10003);
                    }
                    break;
                default:
                    break;
            }

            clearPending();
        } catch (FileNotFoundException notFoundError) {
            switch (mode) {
                case 1:
                    if (listener != null) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(
                                this, settings.getIssueFileName(), 0,
                                -20221, listener);
                        uiHandler.postDelayed(notifier, 0L);
                    }
                    break;
                case 2:
                    if (errorCallback != null) {
                        errorCallback.onValue(-20221);
                    }
                    break;
                default:
                    break;
            }

            clearPending();
        } catch (IOException readError) {
            // The IOException leaves this method unchecked and unchanged.
            throw rethrow(readError);
        } finally {
            try {
                if (cryptStream != null) {
                    cryptStream.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException closeError) {
                // A close failure reports -20223 in mode 1 but -20220 in mode 2.
                switch (mode) {
                    case 1:
                        if (listener != null) {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(
                                    this, settings.getIssueFileName(), 0,
                                    -20223, listener);
                            uiHandler.postDelayed(notifier, 0L);
                        }
                        break;
                    case 2:
                        if (errorCallback != null) {
                            errorCallback.onValue(-20220);
                        }
                        break;
                    default:
                        break;
                }

                clearPending();
                return;
            }
        }
    }

    final void fetchFileList() {
        ResultHandler resultHandler = new ResultHandler(this);
        DelegatingAction successHandler = new DelegatingAction(this);
        currentTask = new ContentDownloadTask();
        currentTask.setResultListener(resultHandler);
        currentTask.setSuccessListener(successHandler);
        currentTask.execute(new String[]{settings.getFileListName()});
    }

    /**
     * Each line is url, a tab, then the hash; the split stops at the first tab, so a hash may
     * contain tabs. A line without a tab reports -20223 and returns, leaving the lists partly
     * filled and not calling clearPending. Example: the line p1.jpg, tab, ab12 queues p1.jpg with
     * hash ab12.
     */
    final void parseFileList() {
        String fileListPath = String.format("%s/%s",
                settings.getContentPath(), settings.getFileListName());
        BufferedInputStream cryptStream = null;
        BufferedReader reader = null;

        try {
            int cryptMode = MagazineLibrary.getInstance().getCryptMode();

            if (cryptMode != 0) {
                byte[] fileData = MeCLController.getInstance().readEncryptedFile(fileListPath, cryptMode);
                cryptStream = fileData != null
                        ? new BufferedInputStream(new ByteArrayInputStream(fileData))
                        : null;
            } else {
                cryptStream = new BufferedInputStream(new FileInputStream(fileListPath));
            }

            reader = new BufferedReader(new InputStreamReader(cryptStream));
            queue = new ArrayList();
            allItems = new ArrayList();
            itemIndex = new HashMap();
            String rawLine = null;
            int lineNo = 0;

            while ((rawLine = reader.readLine()) != null) {
                if (lineNo == 0) {
                    byte[] rawBytes = rawLine.getBytes();
                    if (rawBytes.length >= 3
                            && rawBytes[0] == (byte) 0xef
                            && rawBytes[1] == (byte) 0xbb
                            && rawBytes[2] == (byte) 0xbf) {
                        rawLine = new String(rawBytes, 3, rawBytes.length - 3);
                    }
                }

                String[] fields = rawLine.split("\t", 2);
                if (fields.length != 2) {
                    switch (mode) {
                        case 1:
                            if (listener != null) {
                                DownloadResultNotifier notifier = new DownloadResultNotifier(
                                        this, settings.getIssueFileName(), 0,
                                        -20223, listener);
                                uiHandler.postDelayed(notifier, 0L);
                            }
                            break;
                        case 2:
                            if (errorCallback != null) {
                                errorCallback.onValue(-20223);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                DownloadRequest fileRequest = new DownloadRequest(this, fields[0], fields[1]);
                queue.add(fileRequest);
                allItems.add(fileRequest);
                // The line number is the entry's position in allItems, because each line adds
                // exactly one entry.
                itemIndex.put(fields[0], lineNo);
                ++lineNo;
            }

            totalItems = queue.size();
            completedCount = 0;
        } catch (FileNotFoundException notFoundError) {
            switch (mode) {
                case 1:
                    if (listener != null) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(
                                this, settings.getIssueFileName(), 0,
                                -20221, listener);
                        uiHandler.postDelayed(notifier, 0L);
                    }
                    break;
                case 2:
                    if (errorCallback != null) {
                        errorCallback.onValue(-20221);
                    }
                    break;
                default:
                    break;
            }

            clearPending();
            return;
        } catch (IOException readError) {
            throw rethrow(readError);
        } finally {
            try {
                if (cryptStream != null) {
                    cryptStream.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException closeError) {
                switch (mode) {
                    case 1:
                        if (listener != null) {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(
                                    this, settings.getIssueFileName(), 0,
                                    -20223, listener);
                            uiHandler.postDelayed(notifier, 0L);
                        }
                        break;
                    case 2:
                        if (errorCallback != null) {
                            errorCallback.onValue(-20223);
                        }
                        break;
                    default:
                        break;
                }

                clearPending();
                // Returning from finally also skips the success reporting and slot start that
                // follow the try.
                return;
            }
        }

        if (ReadingLog.isComplete(settings.getContentId())) {
            complete = true;
        }

        // Mode 1 reports the file list with result 0 and starts the slots itself only when offline
        // with url protocol 1. Mode 2 always starts them.
        switch (mode) {
            case 1:
                if (listener != null) {
                    DownloadResultNotifier notifier = new DownloadResultNotifier(
                            this, settings.getFileListName(), 0,
                            0, listener);
                    uiHandler.postDelayed(notifier, 0L);
                }
                if (settings.getUrlProtocol() == 1
                        && !NetworkChecker.isOnline(context)) {
                    startQueued();
                }
                break;
            case 2:
                startQueued();
                break;
            default:
                break;
        }
    }

    /**
     * Opens one slot for each queued request, up to ten, and assigns each slot at once. The bits
     * for unopened slots are preset: three queued requests set the bits for slots 3 to 9, giving
     * 1016. With an empty queue all ten bits are set, but the state is not moved to 16 and
     * finishSlot is not called.
     */
    private void startQueued() {
        doneMask = 0;
        // assignToSlot locks the same queue again from inside this block, which Java monitors
        // allow, and it shrinks the queue. queueSize is therefore read once, and a slot with
        // nothing left simply retires.
        synchronized (queue) {
            int queueSize = queue.size();

            if (queueSize > 0) {
                state = 1;

                if (pendingResume) {
                    showStartToast();
                }
            }

            slots = new ArrayList();

            for (int i = 0; i < 10; i++) {
                if (i < queueSize) {
                    synchronized (slots) {
                        DownloadJob job = new DownloadJob(this, i);
                        slots.add(job);
                    }
                    assignToSlot(i);
                } else {
                    doneMask |= SLOT_BITS[i];
                }
            }
        }
    }

    /**
     * Ends the current run by forgetting the task and errorCallback and setting the state to 0. In
     * mode 1, every queued request that has a listener is answered with -20212, or -20222 when
     * downloads are not allowed, and then dropped. Queued requests without a listener stay.
     */
    final void clearPending() {
        currentTask = null;
        errorCallback = null;
        state = 0;

        if (mode == 1 && queue != null) {
            synchronized (queue) {
                ArrayList toRemove = new ArrayList();
                int queueSize = queue.size();

                for (int i = 0; i < queueSize; i++) {
                    DownloadRequest req = (DownloadRequest) queue.get(i);
                    if (req.listener != null) {
                        if (downloadAllowed) {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(
                                    this, req.url, req.priority, -20212, req.listener);
                            uiHandler.postDelayed(notifier, 0L);
                        } else {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(
                                    this, req.url, req.priority, -20222, req.listener);
                            uiHandler.postDelayed(notifier, 0L);
                        }
                        toRemove.add(queue.get(i));
                    }
                }

                if (toRemove.size() > 0) {
                    queue.removeAll(toRemove);
                }
            }
        }
    }

    /**
     * Derived from the issue file under the content directory (the file the viewer checks
     * against it) and logged with the progress.
     */
    private String getIssueFileHash() {
        File issueFile = new File(settings.getContentPath(), settings.getIssueFileName());
        return FileUtils.getSizeHex(issueFile);
    }

    /**
     * Only mode 1 shows the toast. When the content is complete or downloads are not allowed,
     * pendingResume is cleared instead, so finishSlot later shows no suspend or end toast.
     */
    private void showStartToast() {
        if (mode == 1) {
            if (!complete && downloadAllowed) {
                if (statusListener != null) {
                    statusListener.onToggled(true);
                }
                showToast(StringRes.mrsw_toast_download_start);
            } else {
                pendingResume = false;
            }
        }
    }

    private void showSuspendOrEnd() {
        // A cancelled run (state 2) gets no toast. When completedCount reaches totalItems, the end
        // toast is shown and markComplete runs.
        if (mode == 1 && state != 2) {
            if (completedCount != totalItems) {
                if (statusListener != null) {
                    statusListener.onToggled(false);
                }
                showToast(StringRes.mrsw_toast_download_suspend);
            } else {
                showToast(StringRes.mrsw_toast_download_end);
                markComplete();
            }
        }
    }

    /**
     * The record is keyed by content id and stores the total, the completed count, the issue file
     * hash, the loading type and the content format.
     */
    private synchronized void saveState() {
        ReadingLog.saveContentSetting(settings.getContentId(), "", 0L, totalItems, completedCount,
                getIssueFileHash(), settings.getLoadingType(), settings.getContentFormat());
    }

    public void markComplete() {
        complete = true;
        state = 16;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // After storing the mode, message 4097 is posted to uiHandler, whose handler acts on the
        // new mode.
        sendUiMessage(4097);
    }

    /**
     * priority is stored in the request. The queue stays sorted by it in ascending order, and an
     * equal priority goes after those already queued. With queued priorities [0, 5, 5, 9], a new 5
     * lands at index 3.
     */
    public void requestItem(String url, int priority, SearchListener listener) {
        // Before a list is loaded, queue is null and the request is dropped without answering the
        // listener.
        if (queue != null) {
            synchronized (queue) {
                boolean skipQueue = false;
                if (!itemIndex.containsKey(url)) {
                    // Once the search text is loaded, an unknown url is never queued. It only gets an
                    // answer of 0 when it starts with the Text.zip entry name.
                    if (settings.isSearchTextLoaded()) {
                        if (url.startsWith(MagazineLibrary.getInstance().getResources().findEntry("Text.zip").getAlias())) {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(this, url, priority, 0, listener);
                            uiHandler.postDelayed(notifier, 0L);
                        }
                        return;
                    }
                    // The file list name gets -10003 but is still queued below.
                    if (url.equals(settings.getFileListName())) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(this, url, priority, -10003, listener);
                        uiHandler.postDelayed(notifier, 0L);
                    }
                    DownloadRequest itemRequest = new DownloadRequest(this, url, "0000000000");
                    itemRequest.priority = priority;
                    itemRequest.listener = listener;
                    int insertPos = 0;
                    int size = queue.size();
                    while (insertPos < size
                            && priority >= ((DownloadRequest) queue.get(insertPos)).priority) {
                        ++insertPos;
                    }
                    queue.add(insertPos, itemRequest);
                } else {
                    // A known url always has a position, and it is used to find the shared
                    // allItems entry.
                    int savedPos = (Integer) itemIndex.get(url);
                    DownloadRequest itemRequest = (DownloadRequest) allItems.get(savedPos);
                    // An entry already marked finished is answered with 0 and not fetched again.
                    if (itemRequest.cancelled) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(this, url, priority, 0, listener);
                        uiHandler.postDelayed(notifier, 0L);
                        return;
                    }
                    // When offline with url protocol 1 and a local file has a matching hash, the
                    // request is answered with 0 and counted. Its entry is marked both cancelled
                    // and running.
                    if (settings.getUrlProtocol() == 1
                            && !NetworkChecker.isOnline(context)
                            && FileUtils.exists(settings.getContentPath(), url)
                            && verifyHash(itemRequest.url, itemRequest.hash)) {
                        DownloadResultNotifier notifier = new DownloadResultNotifier(this, url, priority, 0, listener);
                        uiHandler.postDelayed(notifier, 0L);
                        itemRequest.cancelled = true;
                        itemRequest.running = true;
                        ++completedCount;
                        skipQueue = true;
                    }
                    if (!skipQueue) {
                        // A new request is queued so that the priority and listener stay off the
                        // shared allItems entry.
                        DownloadRequest newReq = new DownloadRequest(this, itemRequest.url, itemRequest.hash);
                        newReq.priority = priority;
                        newReq.listener = listener;
                        int insertPos = 0;
                        int size = queue.size();
                        while (insertPos < size
                                && priority >= ((DownloadRequest) queue.get(insertPos)).priority) {
                            ++insertPos;
                        }
                        queue.add(insertPos, newReq);
                    }
                }
                // Restarts the slots only when idle (0) or finished (16). While running, the new
                // request is simply picked up by a slot. When offline with url protocol 1, the
                // caller gets -20212 but the request stays queued. A request answered from its
                // local copy above is neither queued nor answered again.
                if (!skipQueue && (state == 0 || state == 16)) {
                    if (settings.getUrlProtocol() == 1) {
                        if (NetworkChecker.isOnline(context)) {
                            pendingResume = true;
                            startQueued();
                        } else {
                            DownloadResultNotifier notifier = new DownloadResultNotifier(this, url, priority, -20212, listener);
                            uiHandler.postDelayed(notifier, 0L);
                        }
                    } else if (settings.getUrlProtocol() == 2) {
                        startQueued();
                    }
                }
            }
        }
    }

    public void setItemCallback(PageProgressListener listener) {
        itemCallback = listener;
    }

    public void setStartListener(Closeable listener) {
        startListener = listener;
    }

    public void setStatusListener(ToggleListener listener) {
        statusListener = listener;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * State 2 is set first so that deferSlot retires the slots that start later.
     * finishSlot(-10000) runs only when a task is held, and it skips the suspend toast because the
     * state is still 2 at that point.
     */
    public void cancel() {
        state = 2;
        if (currentTask != null) {
            if (!currentTask.isCancelled()) {
                currentTask.cancel(true);
            }
            finishSlot(-10000);
        }
    }

    /**
     * Removes only the queued requests with an equal listener. Requests already assigned to slots,
     * and the allItems entries, are not affected.
     */
    public void removeListener(SearchListener listener) {
        if (queue != null) {
            synchronized (queue) {
                ArrayList toRemove = new ArrayList();
                int queueSize = queue.size();

                for (int i = 0; i < queueSize; i++) {
                    if (((DownloadRequest) queue.get(i)).listener != null
                            && ((DownloadRequest) queue.get(i)).listener.equals(listener)) {
                        toRemove.add(queue.get(i));
                    }
                }

                if (toRemove.size() > 0) {
                    queue.removeAll(toRemove);
                }
            }
        }
    }

    public boolean isComplete() {
        // finishSlot ends with clearPending, which resets the state to 0, so state 16 holds only
        // until then.
        return state == 16;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getTotalCount() {
        return totalItems;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original checked exception propagates as it is.
        // Callers write throw rethrow(e) so the compiler treats the branch as ended.
        throw (T) thrown;
    }
}
