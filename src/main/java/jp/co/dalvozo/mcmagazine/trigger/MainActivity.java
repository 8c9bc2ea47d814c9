/*
 * Starts a magazine viewer at launch and reports failures in a dialog that cannot be cancelled.
 * onCreate prepares a cache directory through MagazineLauncher, checks the external storage state,
 * then builds ExportSettings and opens the magazine with request code 1. Each nonzero code from
 * these steps goes to showErrorDialog, which maps it to a message and shows it with the given
 * listener; each listener passed from this class finishes the activity. onActivityResult handles
 * the viewer's return: success finishes, and a user-defined result carries a return code to
 * report. onDestroy ends the whole process.
 */
package jp.co.dalvozo.mcmagazine.trigger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.trucknest.app.R;

import jp.co.dalvozo.mcmagazine.MagazineLauncher;
import jp.co.dalvozo.mcmagazine.export.ExportSettings;

public class MainActivity extends Activity {

	/**
	 * Singleton from MagazineLauncher.getInstance, assigned in onCreate; openMagazine relies on it
	 * being set first.
	 */
	private MagazineLauncher contentLoader = null;
	private String cacheDir = null;

	// -1001 to -1009 are external storage states from getStorageStateCode()
	private void showErrorDialog(int errorCode, DialogInterface.OnClickListener listener) {
		// Storage codes keep the text built here. Library codes set resId, which replaces message
		// below. Unlisted codes, including -20999, show the generic message with the number.
		String message = null;
		int resId = 0;

		switch (errorCode) {
		case -20101:
			resId = R.string.mrsw_error_invalid_parameter;
			break;
		case -20102:
			resId = R.string.mrsw_error_not_initialize;
			break;
		case -20103:
			resId = R.string.mrsw_error_not_open_content;
			break;
		case -20104:
			resId = R.string.mrsw_error_invalid_content;
			break;
		case -20106:
			resId = R.string.mrsw_error_storage_write_error;
			break;
		case -20105:
			resId = R.string.mrsw_error_no_multiple_download;
			break;
		case -10003:
			resId = R.string.mrsw_cancel_nothing_loading_type_issue;
			break;
		case -10002:
			resId = R.string.mrsw_cancel_loaded_regular_already;
			break;
		case -10001:
			resId = R.string.mrsw_cancel_not_connect_network;
			break;
		case -10004:
			resId = R.string.mrsw_cancel_not_applicable_content;
			break;
		case -20210:
			resId = R.string.mrsw_error_network_exception;
			break;
		case -20220:
			resId = R.string.mrsw_error_file_io_exception;
			break;
		// Each storage case fills the same two-line template, with the cause text on the first
		// line.
		case -1009:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードを利用することができません");
			break;
		case -1006:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードは装着されていますがブランクであるか、またはサポートされていないファイルシステムを利用しています");
			break;
		case -1007:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードをマウントすることができません");
			break;
		case -1001:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードが装着されていますが、読み取り専用・書き込み不可です");
			break;
		case -1004:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードをアンマウントする前に、取り外されています");
			break;
		case -1005:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードのチェック中です");
			break;
		case -1002:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードが装着されていません");
			break;
		case -1003:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードが装着されていますが、USBストレージとしてPCなどにマウント中です");
			break;
		case -1008:
			message = String.format("%s\n設定を確認して、再起動してください", "SDカードをマウントすることができません");
			break;
		default:
			message = String.format("エラーが発生しました(%d)", errorCode);
			break;
		}
		if (resId != 0) {
			message = getString(resId);
		}
		showMessageDialog(message, listener);
	}

	private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		// The dialog closes only through the confirm button, which then runs the listener; with a
		// null listener the dialog just closes and the activity stays open.
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.mrsw_button_confirm, listener);
		alert.create().show();
	}

	private void openMagazine(int requestCode, String magazineId, String contentUrl) {

		// Content is fetched from contentUrl on port 80 with an empty user name and password.
		ExportSettings settings = new ExportSettings();
		settings.setBaseUrl(contentUrl);
		settings.setUserName("");
		settings.setPassword("");

		settings.setPort(Integer.valueOf("80").intValue());

		// The first entry of the search_service_urls array becomes the search URL template.
		this.contentLoader.setSearchUrlTemplate((getResources().getStringArray(R.array.search_service_urls)[0]));
		this.contentLoader.setSplashResIds(R.drawable.splash_portrait, R.drawable.splash_landscape);

		int ret = contentLoader.openMagazine(requestCode, magazineId, settings, false);

		// A nonzero result means the launch failed; its code is shown with a null listener, so the
		// activity remains after the dialog closes.
		if (ret != 0) {
			showErrorDialog(ret, null);
		}
	}

	/**
	 * Converts Environment.getExternalStorageState() to a code, ignoring case: 0 when mounted,
	 * -1001 to -1008 for known states and -1009 for any other string, so the initial -1000 is
	 * never returned.
	 */
	private static int getStorageStateCode() {
		int errCode = -1000;
		String state = Environment.getExternalStorageState();

		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			errCode = 0;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			errCode = -1001;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
			errCode = -1002;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			errCode = -1003;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
			errCode = -1004;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
			errCode = -1005;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
			errCode = -1006;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
			errCode = -1007;
		} else if (state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
			errCode = -1008;
		} else {
			errCode = -1009;
		}

		return errCode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:

			// The viewer ended normally, so this activity closes too.
			if (resultCode == RESULT_OK) {
				finish();
				break;
			}

			if (resultCode == Activity.RESULT_FIRST_USER) {
				// Without extras nothing is shown and the activity stays open.
				Bundle extras = data.getExtras();
				if (extras != null) {
					int returnCode = extras.getInt("jp.co.dalvozo.mcmagazine.intent.extra.RETURN_CODE");
					// -20101, -20102 and -20105 have messages in showErrorDialog but are not
					// listed here, so a viewer returning -20105 gets the generic message for
					// -20999.
					switch (returnCode) {
					case -20104:
					case -20106:
					case -20103:
					case -10003:
					case -10002:
					case -10001:
					case -10004:
					case -20210:
					case -20220:
						showErrorDialog(returnCode, new ReturnCodeErrorListener(this));
						break;
					default:
						// unknown return code from the viewer
						showErrorDialog(-20999, new UnknownErrorListener(this));
						break;
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		this.contentLoader = MagazineLauncher.getInstance(this);

		// Builds <external storage>/Android/data/<package>/cache/.mrsw_cache; for package a.b that
		// ends in Android/data/a.b/cache/.mrsw_cache.
		cacheDir = String.format(
                "%s/Android/data/%s/cache/%s",
				Environment.getExternalStorageDirectory(),
                getPackageName(), ".mrsw_cache");

		// The cache directory is set up before the storage check; either failure shows its dialog,
		// and the magazine is not opened.
		int result = this.contentLoader.initCacheDirectory(this.cacheDir);
		if (result != 0) {
			showErrorDialog(result, new StorageErrorListener(this));
		} else {
			int storageState = getStorageStateCode();
			if (storageState != 0) {
				showErrorDialog(storageState, new ExternalStorageListener(this));
			} else {

				final int requestCode = 1;
                // Hex form of String.hashCode of a fixed string; Java defines that hash exactly,
                // so the ID is the same on every run.
                final String magazineId = Integer.toHexString("trucknest".hashCode());

                final String contentUrl = "http://content.example/magazine/title";

				openMagazine(requestCode, magazineId, contentUrl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Killing its own process discards all in-memory state, including the launcher singleton.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
}
