package jp.co.bijutsu.bookpic;

/**
 * Stand-in for the optional Bookpic module (an outside sign-in and posting service that can't be
 * had here). It is not app code: it lives in stubs/ and is only on the class path of the start
 * and of the tests. BookpicBridge finds it by reflection; this class only keeps the book code.
 */
public class BookpicApiManager {

	private static BookpicApiManager instance = null;

	private String bookCode = null;

	public static synchronized BookpicApiManager getInstance() {
		if (instance == null) {
			instance = new BookpicApiManager();
		}
		return instance;
	}

	public void setBookCode(String bookCode) {
		this.bookCode = bookCode;
	}

	public String getBookCode() {
		return bookCode;
	}
}
