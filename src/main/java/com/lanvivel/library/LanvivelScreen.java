/*
 * Holds only a log tag and an empty constructor, with no behavior.
 */
package com.lanvivel.library;

public class LanvivelScreen {
	
	final String TAG = "LanvivelScreen"; 
 
	public LanvivelScreen() {												// constructor
	}
}
