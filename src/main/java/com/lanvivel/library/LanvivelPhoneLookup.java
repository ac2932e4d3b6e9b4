package com.lanvivel.library;

/**
 * Holds only a log tag and has no behaviour.
 */
public class LanvivelPhoneLookup {

	final String TAG = "LanvivelPhoneLookup";

	public LanvivelPhoneLookup() {										// constructor
	}
}
