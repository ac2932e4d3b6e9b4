package com.lanvivel.library;

/**
 * Holds only a log tag and has no behaviour.
 */
public class LanvivelStyle {

	final String TAG = "LanvivelStyle";

	public LanvivelStyle() {											// constructor
	}
}
