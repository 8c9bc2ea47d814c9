/*
 * Extracts a ZIP stream into a target directory on an AsyncTask background thread and reports an
 * integer result code. The first execute argument selects a mode, and mode 18 also reads a second.
 * If a marker file in the target directory already matches the mode, extraction is skipped. On the
 * UI thread, a zero result rewrites that marker for modes 17, 18 and 19, and then the result
 * listener is called.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnzipTask extends AsyncTask<Object, Object, Object> {

	private ResultListener resultListener;
	private CompletionListener completionListener;
	private ZipInputStream zipStream;
	private String targetDir;
	private int mode = 0;
	private int subMode = 0;

	public UnzipTask(Context context, InputStream zipFileStream, String destinationDir) {
		zipStream = new ZipInputStream(zipFileStream);
		targetDir = destinationDir;
	}

	public UnzipTask(Context context, String zipFilePath, String destinationDir) throws FileNotFoundException {
		zipStream = new ZipInputStream(new FileInputStream(zipFilePath));
		targetDir = destinationDir;
	}

	private int prepareDirectory() {
		File dir = new File(targetDir);
		if ((dir.exists()) && (!dir.isDirectory())) {
			return -20221;  // 展開先がファイルとして存在する
		}
		if ((!dir.exists()) && (!dir.mkdirs())) {
			return -20223;  // 展開先ディレクトリを作成できない
		}
		return 0;
	}

	private boolean isInsideTargetDir(File file) throws IOException {
		String base = new File(targetDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) base += File.separator;
		String path = file.getCanonicalPath();
		// A trailing separator keeps a sibling such as /a/bc from passing as /a/b. Example: target
		// /a/b gives the base /a/b/; an entry of ../c resolves to /a/c and is skipped, while an
		// entry that names the target itself passes the second test.
		return path.startsWith(base) || (path + File.separator).equals(base);
	}

	private boolean isCacheValid() {
		// キャッシュファイルの確認
		if (!FileUtils.exists(targetDir, "cachecheck.dat")) return false;
		String cacheFileContents = FileUtils.readFirstLine(targetDir, "cachecheck.dat");
		switch (mode) {
			// Mode 17 matches a marker of 17; mode 18 needs 18, a tab and the same submode; every
			// other mode is never treated as already extracted. Non-numeric content makes parseInt
			// throw.
			case 17: return Integer.parseInt(cacheFileContents) == mode;
			case 18: {
				String[] modes = cacheFileContents.split("\t", 2);
				return (modes.length == 2) && (Integer.parseInt(modes[0]) == mode) && (Integer.parseInt(modes[1]) == subMode);
			}
			default: return false;
		}
	}

	protected Integer extractArchive(Integer ... updateMode) {
		byte[] buffer = new byte[1024];
		int result = 0;

		mode = updateMode[0];
		if (mode == 18) subMode = updateMode[1];

		// 処理の中止確認
		if (isCancelled()) return -10000;

		// ディレクトリの用意
		result = prepareDirectory(); if (result != 0) return result;

		// 処理の中止確認
		if (isCancelled()) return -10000;

		// キャッシュの有効性チェック
		if (isCacheValid()) {
			// Runs on the background thread, before handleResult rewrites the marker.
			if (completionListener != null) completionListener.onComplete();
			return 0;
		}

		try {
			ZipEntry zipEntry;
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				File file = new File(targetDir, zipEntry.getName());
				if (!isInsideTargetDir(file)) continue;

				// 必要なら親フォルダを作成
				FileUtils.ensureParentDirectory(file.getPath());
				if (zipEntry.isDirectory()) {
					// ディレクトリの展開
					file.mkdirs();
				} else {
					// ファイルの展開
					switch (mode) {
						case 17:
						case 18:
							// 再展開する
							break;
						// In other modes an existing file is kept, so only missing files get
						// written.
						default:
							// ファイルが存在すれば再展開しない
							if (file.exists()) continue;
					}
				    FileOutputStream fout = new FileOutputStream(file);
				    try {
				        // Copies the entry in chunks of up to 1 KB until read returns -1 at the
				        // entry's end.
				        for (int len; (len = zipStream.read(buffer)) != -1;) {
				            fout.write(buffer, 0, len);
				        }
				    } finally {
				        fout.close();
				    }
				}
				zipStream.closeEntry();
				// Cancellation is checked after each finished entry, so a cancelled run stops
				// partway through the archive with -10000.
				if (isCancelled()) {
					result = -10000;
					break;
				}
			}
		} catch (FileNotFoundException ex) {
			result = -20221;
		} catch (IOException ex) {
			if ("No space left on device".equals(ex.getMessage())) {
				result = -20222;
			} else {
				result = -20223;
			}
		} finally {
			try {
				zipStream.close();
			} catch (IOException e) {
				// A failed close replaces any earlier code with -20223, even after a success.
				result = -20223;
			}
		}
		// エラーの確認
		if (result != 0) return result;

		if (completionListener != null) completionListener.onComplete();

		// onComplete has already run, but a cancellation that arrives now still returns -10000.
		return isCancelled() ? -10000 : 0;
	}

	protected void handleResult(Integer result) {
		super.onPostExecute(result);

		// キャッシュファイルの更新 (only after a successful unzip)
		switch (result == 0 ? mode : 0) {
		case 17:
			FileUtils.writeText(targetDir, "cachecheck.dat", "" + mode, false); break;
		case 18:
			FileUtils.writeText(targetDir, "cachecheck.dat", String.format("%d\t%d", mode, subMode), false); break;
		case 19:
			FileUtils.writeText(targetDir, "cachecheck.dat", "" + mode, false); break;
		default:
			break;
		}

		if (resultListener != null) resultListener.onResult(result);
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	protected void reportProgress(String ... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected Object doInBackground(Object... updateMode) {
		// Copies the Object arguments into an Integer array; an argument that is not an Integer
		// makes Arrays.copyOf throw ArrayStoreException.
		return extractArchive(Arrays.copyOf(updateMode, updateMode.length, Integer[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		reportProgress((String[])progress);
	}
}
