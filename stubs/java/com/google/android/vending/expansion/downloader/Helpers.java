// Stand-in for the Google APK expansion downloader library (com.google.android.vending.expansion.downloader): names and paths of the expansion files, and the texts of the download screen.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	/** "main.<version>.<package>.obb" or "patch.<version>.<package>.obb". */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The app's obb folder: <external storage>/Android/obb/<package>. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return getSaveFilePath(c) + File.separator + fileName;
	}

	/** True when the file is in the obb folder with exactly fileSize bytes; a wrong size may delete it. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	/** "12.50MB / 61.67MB" (1MB = 1,048,576 bytes); "" while the total is not known. */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0) {
			return "";
		}
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
		case IDownloaderClient.STATE_IDLE:
			return R.string.state_idle;
		case IDownloaderClient.STATE_CONNECTING:
			return R.string.state_connecting;
		case IDownloaderClient.STATE_FETCHING_URL:
			return R.string.state_fetching_url;
		case IDownloaderClient.STATE_DOWNLOADING:
			return R.string.state_downloading;
		case IDownloaderClient.STATE_COMPLETED:
			return R.string.state_completed;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			return R.string.state_paused_by_request;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			return R.string.state_paused_need_cellular_permission;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			return R.string.state_paused_roaming;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			return R.string.state_paused_sdcard_unavailable;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			return R.string.state_failed_unlicensed;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			return R.string.state_failed_fetching_url;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			return R.string.state_failed_canceled;
		default:
			return R.string.state_failed;
		}
	}
}
