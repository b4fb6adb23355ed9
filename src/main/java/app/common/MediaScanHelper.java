package app.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenmevo.wisdomseal.utils.TextUtil2;

/**
 * Helper class for scanning media files.
 */
public abstract class MediaScanHelper {

	/**
	 * Callback for scanning media files.
	 */
	public interface ScanListener {
	}

	/**
	 * The callback runs once per path as its scan completes, and each result is rebroadcast; count
	 * tracks how many paths have finished.
	 */
	private static void scanAndBroadcast(final Context context, final String[] paths) {
		final int[] count = { 0 };
		MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(uri);
				context.sendBroadcast(intent);
				++count[0];
				// all paths scanned
				if (count[0] == paths.length) {
				}
			}
		});
	}

	/**
	 * Scans a media file.
	 *
	 * @param context    The context.
	 * @param filename   The filename to scan.
	 */
	public static void scanFile(Context context, String filename) {
		// Nothing is scanned when TextUtil2.isAnyEmpty reports the name as empty.
		if (!TextUtil2.isAnyEmpty(filename)) {
			String[] files = new String[] { filename };
			scanAndBroadcast(context, files);
		}
	}
}
