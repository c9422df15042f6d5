/*
 * Downloads an update package through the system DownloadManager and installs it once its
 * signatures match the running app. downloadAndInstallApk clears old .apk files from the app's
 * install folder under the public Downloads directory, enqueues the request and schedules a Timer
 * poll once a second. Each poll packs the download row into a Bundle message for a Handler. The
 * Handler logs progress, shows a toast on failure, and on success checks the archive and starts
 * the system installer. Toasts are posted to the UI thread, so the context must be an Activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownloader {
	final Context context;
	DownloadManager downloadManager;
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and every download message, including the install, runs on that
	 * thread.
	 */
	Handler handler;
	private Timer timer;

	/**
	 * Every construction resets this to the package name plus ".fileprovider";
	 * FileProvider.getUriForFile throws when no provider with this authority is declared.
	 */
	private static String DOWNLOAD_PROVIDER_AUTH;
	private static final String TAG = ApkDownloader.class.getSimpleName();
	private static final String INSTALL_DIR_NAME = "install";
	private static final String DOWNLOAD_MANAGER_REQUEST_MIME_TYPE = "application/vnd.android.package-archive";

	public ApkDownloader(Context context) {
		this.context = context;
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		timer = new Timer();
		handler = new DownloadHandler(this);
		DOWNLOAD_PROVIDER_AUTH = AppUtils.getPackageName(context) + ".fileprovider";
	}

	/**
	 * Resolves to Downloads/<package>/install, the same folder the sub-path from
	 * getDownloadInstallSubPath lands in, so cleanup finds earlier downloads.
	 */
	private File getDownloadInstallDir() {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File appDir = new File(dir, AppUtils.getPackageName(context)
				+ File.separator + INSTALL_DIR_NAME);
		return appDir;
	}

	private String getDownloadInstallSubPath() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.getDefault());
		// A millisecond timestamp in the name keeps successive downloads from sharing a file name.
		String fileName = String.format("app_download_%s.apk", df.format(now));
		String subPath = AppUtils.getPackageName(context) + File.separator
				+ INSTALL_DIR_NAME + File.separator + fileName;
		return subPath;
	}

	private void installApk(String apkLocalPath) {
		if (apkLocalPath == null || apkLocalPath.isEmpty()) {
			showToast("更新失败, 安装包路径无效");
			return;
		}

		// fileUri is the COLUMN_LOCAL_URI value sent by DownloadProgressTask; parsing it and
		// taking getPath turns a file URI into a filesystem path.
		Uri apkUri = Uri.parse(apkLocalPath);
		File apkFile = new File(apkUri.getPath());
		if (!hasMatchingSignature(apkFile)) {
			showToast("更新失败, 安装包签名校验未通过");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android N a file URI handed to another app throws, so the installer gets a
		// FileProvider content URI plus a read grant instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkUri = FileProvider.getUriForFile(context,
					DOWNLOAD_PROVIDER_AUTH, apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(apkUri, DOWNLOAD_MANAGER_REQUEST_MIME_TYPE);
		context.startActivity(intent);
	}

	// 校验安装包签名与当前应用签名一致
	private boolean hasMatchingSignature(File apkFile) {
		// Signatures are compared as sets, so order doesn't matter and duplicates collapse; an
		// archive that can't be parsed, either side having no signatures, or this package not
		// being found all give false.
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo selfInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (selfInfo.signatures == null || selfInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(selfInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 清除过期的apk安装包
	private class ExpiredApkCleaner implements Runnable {
		/**
		 * prepareDownloadInstallDir calls run() directly, so deletion happens on the calling
		 * thread, and failed deletes are ignored.
		 */
		private File[] files;

		ExpiredApkCleaner(File[] files) {
			this.files = files;
		}

		@Override
		public void run() {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private class ApkFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Only regular files whose name ends in lower-case ".apk" match; directories stay.
			if (pathname.isFile()) {
				String name = pathname.getName();
				if (name.endsWith(".apk")) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A missing folder is created and the mkdirs result is returned; an existing folder has every
	 * matching .apk removed and reports true whatever the deletes return.
	 */
	private boolean prepareDownloadInstallDir() {
		boolean prepareSuccess;
		File installDir = getDownloadInstallDir();
		if (!installDir.exists()) {
			prepareSuccess = installDir.mkdirs();
		} else {
			File[] oldFiles = installDir.listFiles(new ApkFileFilter());
			ExpiredApkCleaner cleaner = new ExpiredApkCleaner(oldFiles);
			cleaner.run();
			prepareSuccess = true;
		}
		return prepareSuccess;
	}

	/**
	 * Static and holding the downloader weakly, so queued messages don't keep a downloader
	 * reachable.
	 */
	private static class DownloadHandler extends Handler {
		private final WeakReference<ApkDownloader> downloaderRef;

		DownloadHandler(ApkDownloader downloader) {
			downloaderRef = new WeakReference<>(downloader);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ApkDownloader downloader = downloaderRef.get();
			// These keys must match the ones DownloadProgressTask writes into the Bundle.
			Bundle bundle = msg.getData();
			String title = bundle.getString("title");
			int completeSize = bundle.getInt("bytesReceived");
			int totalSize = bundle.getInt("bytesTotal");
			int status = bundle.getInt("status");
			String fileUri = bundle.getString("fileUri");

			double percent = completeSize * 100.0 / totalSize;
			Log.d(TAG, String.format("Download info: "
					+ "title=%s, status=%d, progress=%d, bytesReceived=%d, bytesTotal=%d, fileUri=%s",
					title, status, (int) percent, completeSize, totalSize, fileUri));

			// Only terminal statuses act; pending, running and paused snapshots are only logged.
			// The poll cancels itself after sending a terminal status, so the install runs once
			// per download.
			if (status == DownloadManager.STATUS_FAILED) {
				downloader.showToast("更新安装包下载失败");
			} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
				downloader.showToast("更新安装包下载成功，准备更新");
				downloader.installApk(fileUri);
			}
		}
	}

	/**
	 * Runs on the Timer's background thread, reusing one Query filtered by this download id, and
	 * hands each snapshot to the handler rather than touching the UI.
	 */
	private class DownloadProgressTask extends TimerTask {
		private final DownloadManager.Query query;
		private final long downloadId;

		DownloadProgressTask(DownloadManager.Query query, long downloadId) {
			this.query = query;
			this.downloadId = downloadId;
		}

		public void run() {
			Cursor cursor = null;
			try {
				cursor = downloadManager.query(query.setFilterById(downloadId));
				// When no row is found, nothing is sent and polling continues at the next tick.
				if (cursor != null && cursor.moveToFirst()) {
					int bytesTotalColumnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int bytesReceivedColumnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int bytesTotal = cursor.getInt(bytesTotalColumnIndex);
					int bytesReceived = cursor.getInt(bytesReceivedColumnIndex);
					int titleColumnIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
					String title = cursor.getString(titleColumnIdx);
					int uriColumnIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String uri = cursor.getString(uriColumnIdx);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putInt("bytesTotal", bytesTotal);
					bundle.putInt("bytesReceived", bytesReceived);
					bundle.putInt("status", cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
					bundle.putString("fileUri", uri);
					Message message = Message.obtain();
					message.setData(bundle);
					handler.sendMessage(message);
					int status = bundle.getInt("status");
					// The download has ended, so polling stops.
					if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
						// cancel stops only this task; the Timer's thread and any other scheduled
						// tasks keep running.
						cancel();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Allows mobile and Wi-Fi but not roaming, and keeps a system notification visible during and
	 * after the download.
	 */
	public void downloadAndInstallApk(String apkUrl, String title) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setTitle(title);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setMimeType(DOWNLOAD_MANAGER_REQUEST_MIME_TYPE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		String showMsg = "更新正在后台下载...";
		boolean prepareSuccess = prepareDownloadInstallDir();
		// When the folder can't be prepared, nothing is enqueued and the toast reports the failure
		// instead of the progress message.
		if (!prepareSuccess) {
			showMsg = "更新下载失败, 准备下载文件夹时出错";
		} else {
			String downloadInstallSubPath = getDownloadInstallSubPath();
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadInstallSubPath);
			long downloadId = downloadManager.enqueue(request);
			DownloadManager.Query query = new DownloadManager.Query();
			DownloadProgressTask progressTask = new DownloadProgressTask(query, downloadId);
			// The first poll runs at once, then every 1000 ms until a terminal status.
			timer.schedule(progressTask, 0, 1000); // 1s 更新一次
		}

		showToast(showMsg);
	}

	/**
	 * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
	 */
	private void showToast(String msg) {
		Runnable runnable = new ShowToastRunnable(this, msg);
		Activity activity = (Activity) context;
		activity.runOnUiThread(runnable);
	}
}
