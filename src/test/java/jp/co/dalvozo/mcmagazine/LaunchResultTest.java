/*
 * Robolectric tests of MainActivity's start and of how the viewer's errors travel back to it.
 * MainActivity checks the external storage state when it is created: if the card is removed it
 * shows a dialog and starts nothing, and if the card is mounted it starts the viewer for a result,
 * with a protocol and a cache path. The viewer's reportError finishes the viewer with
 * RESULT_FIRST_USER and a RETURN_CODE extra. That code is then fed back to MainActivity through
 * receiveResult, and MainActivity shows the matching message in a dialog.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.dalvozo.mcmagazine.trigger.MainActivity;

/** MainActivity's start, and the error codes the viewer hands back to it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchResultTest {

	private static final String EXTRA = "jp.co.dalvozo.mcmagazine.intent.extra.";

	/**
	 * Only the most recent dialog is checked, so each assertion has to follow the step that showed
	 * it.
	 */
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String latestMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	@Test
	public void storageNotMountedShowsItsDialogAndItsButtonFinishes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

		assertTrue(latestMessage().startsWith("SDカードが装着されていません"));
		// Nothing was started for a result, because the storage check stopped the start.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void viewerErrorsGoBackAsReturnCodesAndMainActivityShowsThem() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// This request intent is reused in receiveResult below, so that MainActivity treats each
		// result as the answer to this start.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MagazineViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra(EXTRA + "URL_PROTOCOL", 0));
		assertTrue(open.getStringExtra(EXTRA + "CACHE_PATH").endsWith("/cache/.mrsw_cache"));

		// {code reported in the viewer, RETURN_CODE sent back, message resource (0: generic text)}
		int[][] cases = {
				{-20223, -20220, StringRes.mrsw_error_file_io_exception},
				{-20222, -20106, StringRes.mrsw_error_storage_write_error},
				{-20211, -20210, StringRes.mrsw_error_network_exception},
				{-20104, -20104, StringRes.mrsw_error_invalid_content},
				{-10001, -10001, StringRes.mrsw_cancel_not_connect_network},
				{-12345, -20999, 0}};
		// A fresh viewer is built for each case, because the first reported error finishes it. For
		// example, -20222 goes back as -20106 with the storage-write message, while the unlisted
		// -12345 goes back as -20999 with the generic text that shows that code.
		for (int[] c : cases) {
			MagazineViewerActivity viewer = Robolectric.buildActivity(MagazineViewerActivity.class).create().get();
			viewer.reportError(c[0]);
			viewer.reportError(-20211); // only the first error is passed on
			shadowOf(Looper.getMainLooper()).idle();

			assertTrue(viewer.isFinishing());
			assertEquals(Activity.RESULT_FIRST_USER, shadowOf(viewer).getResultCode());
			Intent result = shadowOf(viewer).getResultIntent();
			assertEquals(c[1], result.getIntExtra(EXTRA + "RETURN_CODE", 0));

			shadowOf(main).receiveResult(open, Activity.RESULT_FIRST_USER, result);
			// When the code has no message resource, the generic text ends with the returned code
			// in parentheses.
			assertEquals(c[2] != 0 ? main.getString(c[2]) : "エラーが発生しました(-20999)", latestMessage());
		}
		// Only the dialog from the last case is answered; its button finishes MainActivity.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
