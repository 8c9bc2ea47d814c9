/*
 * Opens the MagazineDatabase singleton on the Robolectric application and checks the bookmark and
 * cache-file DAOs against it, including that a version 2 file is upgraded on open. The tests share
 * one database file. One of them uses a unique content id so earlier rows cannot match. The other
 * closes the singleton and replaces the file before reopening it. The DAOs are static getters on
 * MagazineDatabase and are fetched only after getInstance has run.
 */
package jp.co.dalvozo.mcmagazine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.dalvozo.mcmagazine.db.dao.Bookmark;
import jp.co.dalvozo.mcmagazine.db.dao.BookmarkDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmark and cache-file DAOs on the SQLite database MagazineDatabase makes. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * Fills every bookmark field with fixed values and leaves content, page and type to the
	 * caller, so rows differ only where a test needs them to.
	 */
	private static Bookmark bookmark(String content, String page, int type) {
		Bookmark b = new Bookmark();
		b.setContentId(content);
		b.setPageId(page);
		b.setPageNumber(0);
		b.setPageImage("");
		b.setType(type);
		b.setLabel("");
		b.setComment("");
		b.setDeviceType("android");
		b.setValidity(1);
		b.setUpdateDate("2012-01-01");
		b.setRegistrationDate("2012-01-01");
		return b;
	}

	@Test
	public void bookmarksAndCacheFilesAreStoredFoundAndDeleted() {
		MagazineDatabase.getInstance(RuntimeEnvironment.getApplication());
		String content = "dao-" + System.nanoTime(); // the database outlives a test
		BookmarkDao bookmarks = MagazineDatabase.getBookmarkDao();
		bookmarks.insertBookmark(bookmark(content, "p2", 0)); // the page the reader left on
		bookmarks.insertBookmark(bookmark(content, "p5", 1));
		bookmarks.insertBookmark(bookmark("other", "p5", 1));

		// countBookmarks filters by content and page together, so the other content's p5 row is
		// not counted.
		assertEquals(1, bookmarks.countBookmarks(content, "p5"));
		assertEquals(0, bookmarks.countBookmarks(content, "p2")); // type 0 is not counted
		// getFirstPageId returns the page of the type 0 row.
		assertEquals("p2", bookmarks.getFirstPageId(content));
		try (Cursor found = bookmarks.findBookmarks(content)) {
			assertEquals(1, found.getCount());
			assertTrue(found.moveToFirst());
			assertEquals("p5", found.getString(found.getColumnIndex("_page_id")));
		}
		// Deletes return the number of rows removed; only this content's p5 goes, and the other
		// content's p5 stays.
		assertEquals(1, bookmarks.deleteByPageAndType(content, "p5", 1));
		assertEquals(0, bookmarks.countBookmarks(content, "p5"));
		assertEquals(1, bookmarks.countBookmarks("other", "p5"));
		assertEquals(1, bookmarks.deleteByContentAndType(content, 0));
		// With no type 0 row left, getFirstPageId gives an empty string, not null.
		assertEquals("", bookmarks.getFirstPageId(content));

		MagazineDatabase.getCacheFileDao().insertCacheFile(content, "pages/p1.png", "abc123");
		// A cache-file row is found by content and path together, so another path on the same
		// content finds nothing.
		try (Cursor found = MagazineDatabase.getCacheFileDao().findCacheFiles(content, "pages/p1.png")) {
			assertTrue(found.moveToFirst());
			assertEquals("abc123", found.getString(found.getColumnIndex("_hash")));
		}
		try (Cursor none = MagazineDatabase.getCacheFileDao().findCacheFiles(content, "pages/p2.png")) {
			assertFalse(none.moveToFirst());
		}

		// Closed, then opened again: both connections are open anew.
		MagazineDatabase.close();
		MagazineDatabase.getInstance(RuntimeEnvironment.getApplication());
		// isOpen after reopening shows that close did not leave the singleton unusable.
		assertTrue(MagazineDatabase.isOpen());
	}

	@Test
	public void version2DatabaseGetsEveryUpgradeStep() {
		Context context = RuntimeEnvironment.getApplication();
		// The singleton is closed first so the file can be deleted and rebuilt while no connection
		// holds it.
		MagazineDatabase.close();
		context.deleteDatabase("magazine.db");
		context.getDatabasePath("magazine.db").getParentFile().mkdirs();
		// Version 2's bookmarks lack the later columns.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("magazine.db"), null);
		old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT NOT NULL, _page_id TEXT, _type INTEGER)");
		old.execSQL("INSERT INTO bookmarks (_content_id, _page_id, _type) VALUES ('v2', 'p3', 1)");
		old.execSQL("CREATE TABLE content_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT NOT NULL, _url TEXT)");
		// setVersion(2) stamps the file as version 2, so opening it through MagazineDatabase
		// upgrades it from there.
		old.setVersion(2);
		old.close();

		MagazineDatabase.getInstance(context);
		BookmarkDao bookmarks = MagazineDatabase.getBookmarkDao();
		// A full bookmark goes in after the upgrade, and the p3 row written at version 2 still
		// counts next to it.
		bookmarks.insertBookmark(bookmark("v2", "p5", 1));
		assertEquals(1, bookmarks.countBookmarks("v2", "p3"));
		assertEquals(1, bookmarks.countBookmarks("v2", "p5"));
	}
}
