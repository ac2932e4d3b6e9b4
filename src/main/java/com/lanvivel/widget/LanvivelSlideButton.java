package com.lanvivel.widget;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * This is not a view. The owner forwards the button's touch events, and the return value reports
 * the slide direction.
 */
public class LanvivelSlideButton 
{
	private String TAG = "LanvivelSlideButton";
	
	private Context mThis = null;
	
	private Button mButton = null;
	private float  mTouchX = 0;
	
	private int mButtonOrignLeft = 0;
	private int mButtonOrignRight = 0;
	
	private int mLeftMovePixel = 0;
	private int mRightMovePixel = 0;

	public LanvivelSlideButton(Context context, Button button, int pxL, int pxR)
	{
		mThis = context;
		mButton = button;
		mLeftMovePixel = pxL;
		mRightMovePixel = pxR;
	}
	
	public int onTouchEvent(MotionEvent event)
	{
		// Ignored button event, just return RC=0
		int RC = 0;
		int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "onTouchEvent(): ACTION_DOWN");
			// The origin is captured only once. Zeros mean it has not been captured yet, and later
			// slides are measured against it.
			if (mButtonOrignLeft == 0 && mButtonOrignRight == 0) {
				mButtonOrignLeft  = mButton.getLeft();
				mButtonOrignRight = mButton.getRight();
			}
			
			// Screen coordinates: the button's own x would move along with the button.
			mTouchX = event.getRawX();
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "onTouchEvent(): ACTION_MOVE");
			
			float MoveX = event.getRawX();
			float d = MoveX - mTouchX;
			int distance = (int)d;
			
			Log.e(TAG, "onTouchEvent(): distance=" + distance);
			
			// The signed distance is compared directly, so pxL should be negative. For example,
			// with pxL=-100, -120 gives -1.
			if (distance <= mLeftMovePixel) {
				// Low than move pixel, move to Left
				RC = -1;
				
			} else if (distance >= mRightMovePixel) {
				// Great than move pixel, move to Right
				RC = 1;
				
			} else {
				mButton.setLeft(mButtonOrignLeft + distance);
				mButton.setRight(mButtonOrignRight + distance);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "onTouchEvent(): ACTION_UP");
			
			// Releasing always snaps the button back to its captured origin.
			mButton.setLeft(mButtonOrignLeft);
			mButton.setRight(mButtonOrignRight);
			
			break;
		}
		
		return RC;
		
	} // end of onTouchEvent(MotionEvent event)
	
} // end of class LanvivelSlideButton

// end of file LanvivelSlideButton.java
