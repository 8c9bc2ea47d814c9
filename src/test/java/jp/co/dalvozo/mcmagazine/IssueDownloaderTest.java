/*
 * Tests IssueDownloader and its download and unzip tasks against a local content server, a plain
 * folder and an .mcm zip. open resets the singleton engine by reflection, writes the session
 * settings into AppSettings, and registers a listener that records each callback as "name=status"
 * in results. await then pumps the main looper until such a string or an engine state appears. The
 * checks compare cached files byte for byte with the source issue, and compare the hashes, counts,
 * completion flags and loading types that ReadingLog stored, as well as the error codes and the
 * request queue order. setUp opens the ReadingLog database and tearDown stops the server, closes
 * any open archive and releases the database, so every test starts from a fresh cache folder.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.dalvozo.mcmagazine.export.ExportSettings;
import jp.co.dalvozo.ui.network.NetworkChecker;
import jp.co.dalvozo.ui.network.NetworkStatus;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ContentServer;

/**
 * Drives IssueDownloader as MagazineViewerActivity does (setListener, setMode(1), requestItem of
 * the issue file once the file list is in) against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloaderTest {
	/**
	 * The format 1 sample issue; its file lists name every file that assertCached expects.
	 */
	private static final File ISSUE1 = new File("stubs/content/issue1");
	/**
	 * inflatesZlibDeflateBodies sends HTTP requests through its local proxy, so requests to this
	 * host are answered there.
	 */
	private static final String URL = "http://content.example/magazine/title";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Written by the listener and read by await's condition and failure message; a copy-on-write
	 * list keeps those reads consistent if callbacks run on another thread.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();
	/**
	 * The flag argument is not recorded; only the name and status are.
	 */
	private final SearchListener viewer = (name, flag, status) -> results.add(name + "=" + status);
	private Context context;
	private ContentServer server;
	private File cache;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		cache = tmp.newFolder("cache");
		ReadingLog.initDatabase(context);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
		ContentDownloadTask.closeArchive();
		ReadingLog.releaseDatabase();
	}

	/** Opens an issue the way the viewer does; a fresh engine each time (it is a singleton). */
	private IssueDownloader open(String cid, String url, int protocol, int type) throws Exception {
		// Clearing these static fields makes getInstance build a new engine, so no completion or
		// resume flag carries over from an earlier open in the same test.
		setStatic("instance", null);
		setStatic("complete", false);
		setStatic("pendingResume", false);
		settings(cid, url, protocol, type);
		// Cleared before the listener is set, so strings from an earlier run cannot satisfy the
		// next await.
		results.clear();
		IssueDownloader d = IssueDownloader.getInstance(context);
		d.setListener(viewer);
		d.setMode(1);
		return d;
	}

	/** The session settings the viewer gives the engine for an issue. */
	private void settings(String cid, String url, int protocol, int type) {
		AppSettings s = AppSettings.getInstance();
		s.setCachePath(cache.getPath());
		s.setContentId(cid);
		s.setUrlProtocol(protocol);
		s.setLoadingType(type);
		// Loading type 2 selects the trial file list and issue file; any other type selects the
		// full ones.
		s.setFileListName(type == 2 ? "filelist_trial.txt" : "filelist.txt");
		s.setIssueFileName(type == 2 ? "issue_trial.xml" : "issue.xml");
		ExportSettings root = new ExportSettings();
		root.setBaseUrl(url);
		s.setExportSettings(root);
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = IssueDownloader.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private void await(BooleanSupplier done) throws Exception {
		// A 30 s deadline; the failure message includes results to show how far the chain got.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; results " + results, System.currentTimeMillis() < end);
			// The main looper is idled because callbacks are posted to it; the short sleep lets
			// background threads make progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// One last idle delivers anything posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The whole chain, then the issue file as the viewer asks for it, until every slot retired. */
	private IssueDownloader download(String cid, String url, int protocol, int type) throws Exception {
		IssueDownloader d = open(cid, url, protocol, type);
		String list = AppSettings.getInstance().getFileListName();
		// The issue file is only requested after the file list has reported 0, as the viewer does.
		await(() -> results.contains(list + "=0"));
		d.requestItem(AppSettings.getInstance().getIssueFileName(), 0, viewer);
		// Slots run (1) until the last retires; finishSlot then leaves the engine idle (0).
		await(() -> d.state == 0);
		return d;
	}

	private static Map<String, String> list(File issue, String name) throws Exception {
		Map<String, String> entries = new LinkedHashMap<>();
		for (String line : Files.readAllLines(new File(issue, name).toPath(), StandardCharsets.UTF_8)) {
			// Each line is split at its first tab into a file name and its hash; the limit of 2
			// keeps any further tabs in the hash.
			String[] f = line.split("\t", 2);
			entries.put(f[0], f[1]);
		}
		return entries;
	}

	private void assertCached(String cid, File issue, String listName) throws Exception {
		Map<String, String> entries = list(issue, listName);
		for (Map.Entry<String, String> e : entries.entrySet()) {
			File got = new File(cache, cid + "/" + e.getKey());
			assertTrue(got.getPath(), got.isFile());
			assertTrue(e.getKey(), Arrays.equals(Files.readAllBytes(new File(issue, e.getKey()).toPath()), Files.readAllBytes(got.toPath())));
			// The hash stored for each file must equal the one its list gives.
			assertEquals(e.getValue(), ReadingLog.getStoredHash(cid, e.getKey()));
		}
		// The logged file count must equal the number of list entries, and the issue must be
		// marked complete.
		assertEquals(entries.size(), ReadingLog.getFileCountMax(cid));
		assertTrue(ReadingLog.isComplete(cid));
	}

	private File copyIssue(File from, String mimetype, String issuelist) throws Exception {
		Path to = tmp.newFolder().toPath();
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Only regular files are copied; createDirectories builds their folders.
				if (Files.isRegularFile(p)) {
					Path q = to.resolve(from.toPath().relativize(p).toString());
					Files.createDirectories(q.getParent());
					Files.copy(p, q);
				}
			}
		}
		// A null argument keeps the source issue's own file.
		if (mimetype != null) Files.write(to.resolve("mimetype"), mimetype.getBytes(StandardCharsets.UTF_8));
		if (issuelist != null) Files.write(to.resolve("issuelist"), issuelist.getBytes(StandardCharsets.UTF_8));
		return to.toFile();
	}

	@Test
	public void downloadsWholeIssueThroughFileListAfterEdition404() throws Exception {
		server = ContentServer.start(ISSUE1);
		download("c1", URL, 1, 1);
		assertCached("c1", ISSUE1, "filelist.txt");
		assertEquals(1, ReadingLog.getLoadingType("c1"));
		// The issuelist's first line: BOM dropped, kept as the list's version stamp.
		assertEquals("2024-06-01T00:00:00Z", ReadingLog.getStoredHash("c1", "issuelist"));
		server.stop();
		// Format 2: edition.xml is served and names the pages, their XML and tiles.
		server = ContentServer.start(new File("stubs/content/issue2"));
		IssueDownloader d = open("c2", URL, 1, 1);
		await(() -> results.contains("edition.xml=0"));
		// allItems.get(0) is the first request that edition.xml produced.
		d.requestItem(((DownloadRequest) d.allItems.get(0)).url, 0, viewer);
		await(() -> d.state == 0);
		// More than 21 requests shows that the edition's pages, page XML and tiles were all
		// queued.
		assertTrue(d.allItems.size() > 21);
		for (Object r : d.allItems) assertTrue(((DownloadRequest) r).url, new File(cache, "c2/" + ((DownloadRequest) r).url).isFile());
		assertTrue(ReadingLog.isComplete("c2"));
		assertEquals(2, ReadingLog.getContentFormatType("c2"));
	}

	@Test
	public void reopenFetchesOnlyFilesWhoseHashDiffers() throws Exception {
		server = ContentServer.start(ISSUE1);
		download("c1", URL, 1, 1);
		// Only the second run's requests are recorded; changing one stored hash should make
		// metadata.xml the only listed file fetched again.
		server.served.clear();
		ReadingLog.storeFileHash("c1", "metadata.xml", "changed");
		download("c1", URL, 1, 1);
		// The issuelist is fetched on every open so its stamp can be compared; the other files
		// match their stored hashes and are skipped.
		assertEquals(Arrays.asList("issuelist", "metadata.xml"), server.served);
		// The viewer's stored-size check (-20104) compares this issue file with the logged hash.
		assertEquals(FileUtils.getSizeHex(new File(cache, "c1/issue.xml")), ReadingLog.getIssueHash("c1"));
		// Offline with the slots idle, a listed file with a valid local copy is answered once, with 0.
		IssueDownloader d = open("c1", URL, 1, 1);
		await(() -> results.contains("filelist.txt=0"));
		// Connectivity is cut only after the file list reported 0, so the engine is loaded and
		// idle.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		results.clear();
		d.requestItem("metadata.xml", 0, viewer);
		await(() -> results.contains("metadata.xml=0"));
		// Exactly one entry: the request was answered once, from the cache.
		assertEquals(Arrays.asList("metadata.xml=0"), results);
	}

	@Test
	public void issuelistWithoutByteOrderMark() throws Exception {
		// The issuelist is written without a leading BOM, to check that the stamp is read the same
		// way.
		server = ContentServer.start(copyIssue(ISSUE1, null, "2024-06-01T00:00:00Z\nfilelist.txt\n"));
		download("c1", URL, 1, 1);
		// Its first line is the stamp as well; the second open checks it against the local copy.
		assertEquals("2024-06-01T00:00:00Z", ReadingLog.getStoredHash("c1", "issuelist"));
		server.served.clear();
		download("c1", URL, 1, 1);
		// The stamp matches the stored one, so nothing but the issuelist is served again.
		assertEquals(Arrays.asList("issuelist"), server.served);
	}

	@Test
	public void inflatesZlibDeflateBodies() throws Exception {
		// Port 0 lets the system choose a free port on the loopback address.
		HttpServer deflating = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		deflating.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Encoding", "deflate");
			// A length of 0 makes the response chunked, so the deflated body can be streamed.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = new DeflaterOutputStream(exchange.getResponseBody())) {
				out.write(Files.readAllBytes(new File(ISSUE1, "issuelist").toPath()));
			}
		});
		deflating.start();
		// With these JDK proxy properties, plain HTTP requests to URL are sent to this server
		// instead.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(deflating.getAddress().getPort()));
		try {
			settings("z1", URL, 1, 1);
			List<Integer> codes = new CopyOnWriteArrayList<>();
			ContentDownloadTask task = new ContentDownloadTask();
			task.setResultListener(codes::add);
			// The task is run on its own, outside the engine; it reads the cache path and base URL
			// from the settings set just above.
			task.execute("issuelist");
			await(() -> codes.size() == 1);
			assertEquals(Arrays.asList(0), codes);
			// The cached file must equal the uncompressed issuelist, so the body was inflated
			// before it was stored.
			assertTrue(Arrays.equals(Files.readAllBytes(new File(ISSUE1, "issuelist").toPath()), Files.readAllBytes(new File(cache, "z1/issuelist").toPath())));
		} finally {
			deflating.stop(0);
		}
	}

	@Test
	public void opensLocalFolderAndMcmZip() throws Exception {
		download("dir", "file://" + ISSUE1.getAbsolutePath(), 2, 1);
		assertCached("dir", ISSUE1, "filelist.txt");
		File mcm = tmp.newFile("issue1.mcm");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mcm)); Stream<Path> files = Files.walk(ISSUE1.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(p)) {
					// Entry names use forward slashes whatever the platform's separator.
					zip.putNextEntry(new ZipEntry(ISSUE1.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
					zip.write(Files.readAllBytes(p));
				}
			}
		}
		download("zip", "file://" + mcm.getAbsolutePath(), 2, 1);
		assertCached("zip", ISSUE1, "filelist.txt");
	}

	@Test
	public void loadsTrialList() throws Exception {
		server = ContentServer.start(ISSUE1);
		download("t1", URL, 1, 2);
		assertCached("t1", ISSUE1, "filelist_trial.txt");
		assertTrue(new File(cache, "t1/issue_trial.xml").isFile());
		// The viewer refuses a trial (-10002) when this says the full issue (1) is stored.
		assertEquals(2, ReadingLog.getLoadingType("t1"));
	}

	@Test
	public void reportsErrorCodes() throws Exception {
		// Unlisted loading type: the issuelist names no trial list.
		server = ContentServer.start(copyIssue(ISSUE1, null, "\ufeff2024-06-01T00:00:00Z\nfilelist.txt\n"));
		// Type 2 needs filelist_trial.txt, which this issuelist does not name.
		open("e1", URL, 1, 2);
		await(() -> results.contains("issuelist=-10003"));
		server.stop();
		// The code's own licence gate: a +mcrypt mimetype is refused.
		server = ContentServer.start(copyIssue(ISSUE1, "application/x-mcm+mcrypt", null));
		open("e2", URL, 1, 1);
		await(() -> results.contains("mimetype=-10004"));
		// Offline with nothing cached.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkChecker.isOnline(context));
		assertEquals(-1, NetworkStatus.getConnectionType(context));
		open("e3", URL, 1, 1);
		// Nothing is cached for e3, so the failure is reported against mimetype, as in the e2
		// case.
		await(() -> results.contains("mimetype=-10001"));
	}

	@Test
	public void engineRules() throws Exception {
		// A +municrypt2 mimetype: the file list is read through the native stand-in (crypt mode 3).
		server = ContentServer.start(copyIssue(ISSUE1, "application/x-mcm+municrypt2", null));
		IssueDownloader d = open("r1", URL, 1, 1);
		await(() -> results.contains("filelist.txt=0"));
		assertEquals(3, MagazineLibrary.getInstance().getCryptMode());
		// A missing file is a 404, reported as -20221; a path leaving the cache folder is refused.
		d.requestItem("pages/missing.jpg", 0, viewer);
		d.requestItem("../escape.txt", 0, viewer);
		await(() -> results.contains("pages/missing.jpg=-20221") && results.contains("../escape.txt=-20221"));
		assertFalse(new File(cache, "escape.txt").exists());
		// Waits until the slots stop running, so the requests below stay queued instead of
		// starting.
		await(() -> d.state != 1);
		// Priority order: ascending, an equal priority after those already queued.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		d.requestItem("c", 5, viewer);
		d.requestItem("a", 0, viewer);
		d.requestItem("b", 5, viewer);
		Field q = IssueDownloader.class.getDeclaredField("queue");
		q.setAccessible(true);
		List<String> order = new ArrayList<>();
		for (Object r : (List<?>) q.get(d)) order.add(((DownloadRequest) r).url);
		// "a" (0) comes first; "c" and "b" share priority 5, so "c", queued first, stays ahead of
		// "b".
		assertEquals(Arrays.asList("a", "c", "b"), order.subList(0, 3));
	}

	@Test
	public void unzipsTextZipAndMarksOnlySuccess() throws Exception {
		List<Integer> codes = new CopyOnWriteArrayList<>();
		File text = tmp.newFolder("text");
		UnzipTask task = new UnzipTask(context, new File(ISSUE1, "Text.zip").getPath(), text.getPath());
		task.setResultListener(codes::add);
		// An Integer array and a plain 17 pass the same varargs array; the last case checks the
		// plain form.
		task.execute(new Integer[] {17});
		await(() -> codes.size() == 1);
		assertEquals(Arrays.asList(0), codes);
		assertTrue(new File(text, "body.txt").isFile());
		assertTrue(new File(text, "cachecheck.dat").isFile());
		// A truncated archive fails and leaves no "done" marker.
		File cut = tmp.newFile("cut.zip");
		// Keeps only the first 45 bytes of the zip, so unpacking fails.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(ISSUE1, "Text.zip").toPath()), 45));
		File failed = tmp.newFolder("failed");
		task = new UnzipTask(context, cut.getPath(), failed.getPath());
		task.setResultListener(codes::add);
		task.execute(new Integer[] {17});
		await(() -> codes.size() == 2);
		assertEquals(-20223, (int) codes.get(1));
		// cachecheck.dat is written only when unpacking succeeds, so a failed unpack leaves none.
		assertFalse(new File(failed, "cachecheck.dat").exists());
		// The mode given as a plain argument.
		task = new UnzipTask(context, new File(ISSUE1, "Text.zip").getPath(), tmp.newFolder("plain").getPath());
		task.setResultListener(codes::add);
		task.execute(17);
		await(() -> codes.size() == 3);
		assertEquals(0, (int) codes.get(2));
	}
}
