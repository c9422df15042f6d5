package org.cocos2dx.cpp;

import android.widget.Toast;

/**
 * Posted by ApkDownloader to the UI thread, because a Toast must be shown there.
 */
final class ShowToastRunnable implements Runnable {
	final ApkDownloader downloader;
	final String msg;

	ShowToastRunnable(ApkDownloader downloader, String msg) {
		this.downloader = downloader;
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(downloader.context, msg, Toast.LENGTH_SHORT).show();
	}
}
