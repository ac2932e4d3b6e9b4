package com.lanvivel.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's own external storage folder.
 */
public class LanvivelFile {
	private final String TAG = "LanvivelFile";

	public LanvivelFile() {
	}

	/**
	 * The app's external files folder, or null while no external storage is mounted.
	 */
	public File getExtDir(Context context) {
		return context.getExternalFilesDir(null);
	}

	/**
	 * Returns the file fileName in baseDir, created empty when it does not exist yet. Returns null
	 * when baseDir is null or the file cannot be made.
	 */
	public File createFile(File baseDir, String fileName) {
		if (baseDir == null) {
			return null;
		}
		File file = new File(baseDir, fileName);
		try {
			baseDir.mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "createFile(): " + e);
			return null;
		}
		return file;
	}
}
