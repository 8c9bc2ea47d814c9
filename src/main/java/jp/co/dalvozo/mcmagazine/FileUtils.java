/*
 * Static file helpers: writing UTF-8 text with status codes in the same -202xx scheme as
 * ContentDownloadTask, existence checks that treat empty names as absent, creating parent folders,
 * reading a first line, and recursive delete and size. writeText, ensureDirectory and
 * readFirstLine turn errors into return values instead of throwing them.
 */
package jp.co.dalvozo.mcmagazine;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

class FileUtils {

    /**
     * Joins with a single slash, e.g. dir /a and path b.txt give /a/b.txt.
     */
    public static int writeText(String dir, String path, String text,
            boolean append) {
        return writeText(String.format("%s/%s", dir, path), text, append);
    }

    /**
     * Writes text as UTF-8. Returns 0, -20222 when the device is full (also when the buffered text
     * fails at close), or -20223 for other errors, including a failed mkdirs or a failed close.
     */
    public static int writeText(String path, String text, boolean append) {
        BufferedWriter os = null;
        // The file is opened only when its parent folder already exists or was just created.
        int status = ensureParentDirectory(path);
        if (status == 0)
            try {
                os = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(path, append), "UTF-8"));
                os.append(text);
            } catch (IOException e) {
                if ("No space left on device".equals(e.getMessage()))
                    status =  -20222;
                else
                    status =  -20223;
            } finally {
                try {
                    if (os != null)
                        os.close();
                } catch (Exception e) {
                    // A close failure overrides the status, because close flushes the buffered
                    // text and may be where the write actually fails.
                    status = "No space left on device".equals(e.getMessage()) ? -20222 : -20223;
                }
            }
        return status;
    }

    public static boolean exists(File file) {
        return file.exists();
    }

    public static boolean exists(String filename) {
        // Null or empty names return false without touching the disk.
        if (TextUtils.isEmpty(filename))
            return false;

        return exists(new File(filename));
    }

    public static boolean exists(String directory, String filename) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(filename))
            return false;

        return exists(new File(directory, filename));
    }

    /**
     * Returns 0 when the path already exists (even as a plain file) or mkdirs succeeds, and -20223
     * otherwise.
     */
    public static int ensureDirectory(File file) {
        int status = 0;
        if (!file.exists()) {
            if (!file.mkdirs()) {
                status =  -20223;
            }
        }
        return status;
    }

    public static int ensureParentDirectory(String filePath) {
        File file = new File(filePath);
        String dirPath = file.getParent();
        return ensureDirectory(new File(dirPath));
    }

    public static int ensureParentDirectory(String directory, String filePath) {
        File file = new File(directory, filePath);
        // The parent is taken after joining, so a nested path like a/b/c.jpg creates
        // directory/a/b.
        String dirPath = file.getParent();
        return ensureDirectory(new File(dirPath));
    }

    /**
     * String.replace removes every occurrence, not only a leading prefix.
     */
    public static String stripFilePrefix(String url) {
        return url.replace("file://", "");
    }

    /**
     * Returns an empty string for a missing, empty or unreadable file, so callers cannot tell
     * those cases apart.
     */
    public static String readFirstLine(String directory, String filePath) {
        FileReader fr = null;
        BufferedReader br = null;
        String line = "";
        try {
            fr = new FileReader(new File(directory, filePath));
            br = new BufferedReader(fr);
            line = br.readLine();
            if (line == null) {
                line = "";
            }
        } catch (FileNotFoundException e) {
            line = "";
        } catch (IOException e) {
            line = "";
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                line = "";
            }
        }
        return line;
    }

    /**
     * A plain file passed in is left in place. For a directory, subfolders are emptied first, then
     * every child and the directory itself are deleted, with the delete results ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (!file.isFile()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
                        }
                        files[i].delete();
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * Gives the total size in bytes as lowercase hex, e.g. 4096 bytes gives 1000; a missing path
     * gives 0.
     */
    public static String getSizeHex(File file) {
        return FileUtils.exists(file) ? Long
                .toHexString(FileUtils.totalSize(file)) : "0";
    }

    public static void deleteRecursively(String basePath, String relativePath) {
        deleteRecursively(new File(basePath, relativePath));
    }

    /**
     * Sums file lengths, descending into every subdirectory.
     */
    private static long totalSize(File filepath) {
        long size = 0;
        if (filepath.isFile()) {
            size = size + filepath.length();
        } else {
            File[] files = filepath.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    size = size + f.length();
                } else {
                    size += totalSize(f);
                }
            }
        }
        return size;
    }
}
