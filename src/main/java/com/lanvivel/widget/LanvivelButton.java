package com.lanvivel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.lanvivel.library.LanvivelUtil;

public class LanvivelButton extends Button
{
	private String TAG = "LanvivelButton";
	
	private LanvivelUtil util            = new LanvivelUtil();
	private GradientDrawable mNormalBackground = null;
	private GradientDrawable mClickedBackground = null;
	
	// -------------------------------------------------------------------------
	// LanvivelButton(Context context, int normalColor, int clickedColor)
	// -------------------------------------------------------------------------
	
	public LanvivelButton(Context context, int normalColor, int clickedColor) 
	{
		super(context);
		Log.e(TAG, "LanvivelButton(): ... from java");
		
		this.initilize_background(context, normalColor, clickedColor);
		
	} // end of LanvivelButton(Context context, int normalColor, int clickedColor)
	
	// -------------------------------------------------------------------------
	// LanvivelButton(Context context, AttributeSet attrs)
	// -------------------------------------------------------------------------
	
	public LanvivelButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Log.e(TAG, "LanvivelButton(): ... from xml");
		
		// Both attributes are read without a namespace and must hold colors that Color.parseColor
		// accepts. Otherwise construction throws.
		String strNormalColor = attrs.getAttributeValue(null, "normal_color");
		String strClickedColor = attrs.getAttributeValue(null, "clicked_color");
		
		this.initilize_background(context, Color.parseColor(strNormalColor), Color.parseColor(strClickedColor));
		
	} // end of LanvivelButton(Context context, AttributeSet attrs)
	
	private void initilize_background(Context context, int normalColor, int clickedColor)
	{
		// The stroke is transparent, so each state shows only its fill color.
		mNormalBackground = makeBackground(context, normalColor, Color.TRANSPARENT);
		mClickedBackground = makeBackground(context, clickedColor, Color.TRANSPARENT);
		
		this.setBackgroundDrawable(mNormalBackground);
	}
	
	/**
	 * Create a rounded background drawable with the given fill and stroke colors.
	 * @param context
	 * @param fillColor
	 * @param strokeColor
	 * @return
	 */
	private GradientDrawable makeBackground(Context context, int fillColor, int strokeColor)
	{
		GradientDrawable gd = new GradientDrawable();
		
		gd.setColor(fillColor);
		// The corner radius is in pixels, not dp, unlike the stroke width.
		gd.setCornerRadius(5);
		gd.setStroke((int)util.dp2px(context, 7), strokeColor);
		
		return gd;
		 
	} // end of makeBackground()
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The super call keeps the normal Button handling, such as the click callback, while the
		// background swap below runs too.
		super.onTouchEvent(event);
		
		int action = event.getAction();
		// Only DOWN, UP and CANCEL switch the drawable. Every other action leaves the current
		// background.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "onTouchEvent(): ACTION_DOWN");
			setBackgroundDrawable(mClickedBackground);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e(TAG, "onTouchEvent(): ACTION_UP");
			setBackgroundDrawable(mNormalBackground);
			break;
		default:
			break;
		}
		invalidate();
		
		// Every event is reported as consumed, so this view keeps receiving the whole gesture.
		return true;
		
	} // end of onTouchEvent(MotionEvent event)
	
} // end of class LanvivelButton

// end of file LanvivelButton.java
