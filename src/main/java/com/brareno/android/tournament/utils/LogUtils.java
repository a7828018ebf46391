/*
 * Saves a string as a private file in the app's storage and reports problems only to the log.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtils {
	private static final String TAG = LogUtils.class.getSimpleName();

	private LogUtils() {
	}

	/**
	 * Writes contents (UTF-8) to fileName in the app's files dir, replacing an earlier dump.
	 */
	public static void writeDumpFile(Context context, String fileName, String contents) {
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// An unsupported charset raises an IOException too, so every failure is logged and the
			// caller never learns of it.
			out.write(contents.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + file, e);
		} finally {
			// out stays null when opening the file failed, so there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Could not close " + file, e);
				}
			}
		}
	}
}
