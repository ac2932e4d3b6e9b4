package com.lanvivel.library;

/**
 * Holds the lock timeout it is made with; no caller takes the lock yet.
 */
public class LanvivelLockFile {

	final String TAG = "LanvivelLockFile";

	private long mTimeout = 0;

	public LanvivelLockFile(long timeout) {								// constructor
		mTimeout = timeout;
	}
}
