/*
 * Holds a one-shot flag: push() sets it, and pop() returns it and clears it, so a second pop()
 * returns false.
 */
package com.lanvivel.library;

public class LanvivelUserLeaveHint {
	private boolean mUserLeaveHint = false;
	
	public void push()
	{
		mUserLeaveHint = true;
	}
	
	public boolean pop()
	{
		boolean result = mUserLeaveHint;
		mUserLeaveHint = false;
		return result;
	}
	
	public LanvivelUserLeaveHint()
	{
	}
}
