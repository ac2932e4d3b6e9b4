package com.lanvivel.slibrary;

public class DwFile {

	/**
	 * Tag string passed to log calls from this class.
	 */
	private static String TAG = "DwFile";

} // end of class DwFile

// end of file DwFile.java
