package org.cocos2dx.cpp;

import android.widget.Toast;

/**
 * Posted by PicturePicker to the UI thread, because a Toast must be shown there.
 */
final class PickerToastRunnable implements Runnable {
	final PicturePicker picker;
	final String msg;

	PickerToastRunnable(PicturePicker picker, String msg) {
		this.picker = picker;
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(picker.context, msg, Toast.LENGTH_SHORT).show();
	}
}
