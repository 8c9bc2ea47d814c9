/*
 * Runs one content copy on an AsyncTask. onPreExecute loads the shared AppSettings and arms a
 * ten-minute timeout. doInBackground then checks the relative path, creates its parent folder, and
 * lets download pick the HTTP route or the local-archive route from the URL protocol setting.
 * Results flow back through finish, which hands a code to the result listener at most once,
 * whether it comes from completion, cancellation or the timeout. Zip archives stay open in static
 * fields that all tasks share under one lock, and closeArchive releases them.
 */
package jp.co.dalvozo.mcmagazine;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies one file, named by the first parameter, into the directory returned by
 * appSettings.getContentPath(), either over HTTP or from a local zip archive or directory. It
 * reports 0 on success, -10000 when cancelled, and a negative -202xx code on failure.
 */
class ContentDownloadTask extends AsyncTask<String, String, Integer> {

    /**
     * Receives the final code in finish; it is cleared after its first call, so a later finish
     * from the timeout or from cancellation delivers nothing more.
     */
    private DownloadResultListener resultListener;

    /**
     * Called on the background thread right after a copy returns 0, before the last cancellation
     * check.
     */
    private SuccessListener successListener;

    /**
     * Copy buffer, created at 32 KiB in runDownload unless setBuffer supplied one, and dropped in
     * finish.
     */
    private byte[] buffer = null;

    /**
     * Set in onPreExecute and read by download and by CredentialAuthenticator; being static, every
     * task sees the most recently loaded instance.
     */
    static AppSettings appSettings = null;

    /**
     * Archive opened through java.util.zip; it stays open across tasks and is reopened only when
     * the base path changes. Touch it only while holding lock.
     */
    private static ZipFile zipFile = null;

    /**
     * Path zipFile was opened from, compared with the current base path to decide whether the open
     * archive can be reused.
     */
    private static String zipPath = null;

    /**
     * Same role as zipFile, for the Ant zip reader used on older platforms.
     */
    private static org.apache.tools.zip.ZipFile archive = null;

    private static String archivePath = null;

    /**
     * Guards the four archive fields and each archive copy, so only one task reads an archive at a
     * time.
     */
    private static Object lock = new Object();

    /**
     * Posted in onPreExecute; when it fires it reports -20212 through finish.
     */
    private final Runnable timeoutRunnable = new TimeoutRunnable(this);

    /**
     * Returns 0 on success or when the protocol setting is neither 1 nor 2, -10000 on
     * cancellation, and a -202xx code otherwise; the destination is the content path joined with
     * the given relative path.
     */
    private int download(String path) {

        String contentPath = appSettings.getContentPath();
        // Adds a slash, so a base of /sdcard/content plus a/b.jpg becomes /sdcard/content/a/b.jpg.
        if (!contentPath.endsWith("/")) {
            contentPath += "/";
        }
        String localPath = contentPath += path;

        // Mode 1: fetch the file over HTTP
        if (appSettings.getUrlProtocol() == 1) {

            HttpURLConnection urlConnection = null;
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;

            FileOutputStream fileOutputStream = null;

            try {
                String baseUrl = appSettings.getExportSettings().getBaseUrl();
                if (!baseUrl.endsWith("/")) {
                    baseUrl += "/";
                }
                URL url = new URL(baseUrl + path);
                // The multi-argument URI constructor quotes characters such as spaces, and the
                // port is replaced with the export settings' port.
                URI uri = new URI(url.getProtocol(), null,
                        url.getHost(), appSettings.getExportSettings()
                        .getPort(), url.getPath(), url.getQuery(), null);
                urlConnection = (HttpURLConnection) (new URL(uri
                        .toASCIIString())).openConnection();
                urlConnection.setRequestMethod("GET");
                // A connect that takes longer than 30000 ms throws SocketTimeoutException, which
                // maps to -20211.
                urlConnection.setConnectTimeout(30000);

                // The header offers deflate, but the response's Content-Encoding decides how the
                // body is decoded below, so a gzip body is still handled.
                urlConnection.addRequestProperty("Accept-Encoding",
                        "deflate,sdch");

                // Authenticator.setDefault is process-wide, so these credentials answer
                // authentication challenges for every later HttpURLConnection, not just this one.
                if (!TextUtils.isEmpty(appSettings.getExportSettings().getUserName())) {
                    Authenticator
                            .setDefault(new CredentialAuthenticator(this));
                }

                urlConnection.connect();

                InputStream tmpInputStream = null;

                // A null Content-Encoding means the body is read as is.
                String encoding = urlConnection.getContentEncoding();

                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    tmpInputStream = new GZIPInputStream(
                            urlConnection.getInputStream());
                } else if (encoding != null
                        && encoding.equalsIgnoreCase("deflate")) {
                    // HTTP's deflate is zlib-wrapped, which the stream's own inflater reads; it
                    // is ended when the stream closes.
                    tmpInputStream = new InflaterInputStream(
                            urlConnection.getInputStream());
                } else {
                    tmpInputStream = urlConnection.getInputStream();
                }

                inputStream = new BufferedInputStream(tmpInputStream, 32 * 1024);
                // Passing false truncates any existing file, so a re-download replaces it.
                fileOutputStream = new FileOutputStream(localPath, false);
                outputStream = new BufferedOutputStream(fileOutputStream,
                        32 * 1024);
                try {
                    while (true) {
                        int readBytes = inputStream.read(buffer);
                        if (-1 == readBytes) {
                            break;
                        }
                        outputStream.write(buffer, 0, readBytes);
                        // Checked after each chunk; the early return still runs the finally block
                        // that closes the streams, and the partial file stays on disk.
                        if (isCancelled()) {
                            return -10000;
                        }
                    }
                    outputStream.flush();
                } finally {
                    if (tmpInputStream != null) {
                        tmpInputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }

                return 0;
            } catch (FileNotFoundException ignored) {
                return -20221;
            } catch (SocketTimeoutException ignored) {
                return -20211;
            } catch (IOException e) {
                if ("No space left on device".equals(e.getMessage())) {
                    return -20222;
                }
            } catch (Exception ignored) {
                return -20212;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return -20223;
        } else if (appSettings.getUrlProtocol() == 2) {
            // Mode 2: copy the file from a local zip archive or directory
            if (isCancelled()) {
                return -10000;
            }

            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            URL url;

            try {
                // In this mode the base URL names a file: path. A directory is copied from
                // directly, and anything else is opened as a zip archive.
                url = new URL(appSettings.getExportSettings().getBaseUrl());

                File directory = new File(url.getPath());
                if (!directory.isDirectory()) {
                    ZipEntry zipEntry;
                    org.apache.tools.zip.ZipEntry archiveEntry;
                    // Holding the lock through the whole copy keeps another task from closing or
                    // swapping the shared archive mid-read.
                    synchronized (lock) {
                        // Uses java.util.zip from API 10 on, and the Ant reader below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            // Reopens only when nothing is open or the base path has changed;
                            // closeArchive first releases both cached readers.
                            if (zipFile == null
                                    || !TextUtils.equals(url.getPath(), zipPath)) {
                                closeArchive();
                                zipPath = url.getPath();
                                zipFile = new ZipFile(zipPath);
                            }
                            // Entry names are matched against the relative path as given, e.g.
                            // pages/001.jpg; a missing entry gives -20221.
                            zipEntry = zipFile.getEntry(path);

                            if (zipEntry == null) {
                                return -20221;
                            }

                            InputStream tmpStream = zipFile
                                    .getInputStream(zipEntry);
                            inputStream = new BufferedInputStream(tmpStream,
                                    32 * 1024);
                            outputStream = new BufferedOutputStream(
                                    new FileOutputStream(localPath, false),
                                    32 * 1024);
                            try {
                                while (true) {
                                    int readBytes = inputStream.read(buffer);
                                    if (-1 == readBytes) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, readBytes);
                                    if (isCancelled()) {
                                        return -10000;
                                    }
                                }
                                outputStream.flush();
                            } finally {
                                if (tmpStream != null) {
                                    tmpStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }

                        } else {
                            // Older platforms read the archive with the Ant zip implementation
                            if (archive == null
                                    || !TextUtils.equals(url.getPath(),
                                    archivePath)) {
                                closeArchive();
                                archivePath = url.getPath();
                                archive = new org.apache.tools.zip.ZipFile(url.getPath());
                            }

                            archiveEntry = archive.getEntry(path);

                            if (archiveEntry == null) {
                                return -20221;
                            }

                            InputStream tmpStream = archive
                                    .getInputStream(archiveEntry);
                            inputStream = new BufferedInputStream(tmpStream,
                                    32 * 1024);
                            outputStream = new BufferedOutputStream(
                                    new FileOutputStream(localPath, false),
                                    32 * 1024);
                            try {
                                while (true) {
                                    int readBytes = inputStream.read(buffer);
                                    if (-1 == readBytes) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, readBytes);
                                    if (isCancelled()) {
                                        return -10000;
                                    }
                                }
                                outputStream.flush();
                            } finally {
                                if (tmpStream != null) {
                                    tmpStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                        }
                    }

                    // Reached after either archive branch has copied its entry.
                    return 0;
                }
            } catch (IOException e) {
                if ("No space left on device".equals(e.getMessage())) {
                    return -20222;
                }
                return -20223;
            }

            try {
                // Directory case: the relative path is resolved against the directory taken from
                // the base URL.
                File file = new File(url.getPath(), path);
                InputStream fileInputStream = new FileInputStream(file);
                inputStream = new BufferedInputStream(fileInputStream,
                        32 * 1024);
                outputStream = new BufferedOutputStream(new FileOutputStream(
                        localPath, false), 32 * 1024);

                try {
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        if (-1 == bytesRead) {
                            break;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        if (isCancelled()) {
                            return -10000;
                        }
                    }
                    outputStream.flush();
                } finally {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }

                return 0;
            } catch (FileNotFoundException e) {
                return -20221;
            } catch (IOException e) {
                if ("No space left on device".equals(e.getMessage())) {
                    return -20222;
                }
            }

            return -20223;
        }
        // Protocols other than 1 and 2 copy nothing yet still report success.
        return 0;
    }

    /**
     * Closes whichever cached archive readers are open and clears their paths, so the next archive
     * download reopens from disk; close errors are ignored.
     */
    public static void closeArchive() {
        synchronized (lock) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {

                }
                zipFile = null;
                zipPath = null;
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (IOException ignored) {

                }
                archive = null;
                archivePath = null;
            }
        }

    }

    /**
     * Runs on whichever thread calls it: onPostExecute, onCancelled or the timeout Handler. It
     * drops the buffer, delivers the result to the result listener once, and clears both
     * listeners.
     */
    void finish(Integer result) {
        if (buffer != null) {
            buffer = null;
        }
        if (resultListener != null) {
            resultListener.onResult(result);
            resultListener = null;
        }
        if (successListener != null) {
            successListener = null;
        }
    }

    /**
     * Checks cancellation before and after each costly step, rejects paths that resolve outside
     * the content directory with -20221, creates the parent folder, and then copies.
     */
    protected Integer runDownload(String... params) {

        if (isCancelled()) {
            return -10000;
        }

        // Only the first parameter is used, so execute must be given at least one.
        String path = params[0];

        if (buffer == null) {
            buffer = new byte[32 * 1024];
        }

        if (isCancelled()) {
            return -10000;
        }

        if (!isInsideBaseDirectory(appSettings.getContentPath(), path)) {
            return -20221;
        }

        FileUtils.ensureParentDirectory(appSettings.getContentPath(), path);

        if (isCancelled()) {
            return -10000;
        }

        int status = download(path);

        if (status != 0) {
            return status;
        } else {
            // The success listener fires here, before the last cancellation check, so a task
            // cancelled just after copying still calls onSuccess but reports -10000.
            if (successListener != null) {
                successListener.onSuccess();
            }
        }
        if (isCancelled()) {
            return -10000;
        }

        return status;
    }

    protected void deliverResult(Integer result) {
        finish(result);
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved. For example, base
     * /data/content with ../secret resolves to /data/secret, which does not start with
     * /data/content/ and is rejected.
     */
    private static boolean isInsideBaseDirectory(String directory, String path) {
        String base = directory;
        if (!base.endsWith("/")) {
            base += "/";
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/content2 from matching the
            // prefix /data/content.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(base + path).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    protected void onProgress(String... progress) {
    }

    public void setResultListener(DownloadResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * Lets callers share one buffer across tasks; its length sets the chunk size of every read.
     */
    public void setBuffer(byte[] buf) {
        buffer = buf;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runDownload(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute for a cancelled task, so this is where a cancel gets its
        // -10000 delivered.
        finish(-10000);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * Runs on the thread that calls execute, before doInBackground, so appSettings is set before
     * download reads it; the new Handler binds to that thread's Looper.
     */
    @Override
    protected void onPreExecute() {
        appSettings = AppSettings.getInstance();
        // After 600000 ms, ten minutes, the timeout calls finish(-20212); if a result was already
        // delivered, that call only clears fields.
        new Handler().postDelayed(timeoutRunnable, 10 * 60 * 1000);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onProgress(values);
    }

}
