/*
 * Sizes an image view's layout params to a bitmap's aspect ratio: the smaller bound is used as is,
 * and the other side is scaled from it.
 */
package com.lanvivel.slibrary;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DwImage
{
	
	public static void setImageViewSize(ImageView imageView, Bitmap bitmapThumb, int maxWidth, int maxHeight)
	{
		// Bounds 200x400 and a 100x50 bitmap give ratio 0.5, so width 200 and height 100.
		if (maxWidth < maxHeight) {
			float ratio = (float)bitmapThumb.getHeight() / (float)bitmapThumb.getWidth();
			imageView.getLayoutParams().width  = maxWidth;
			imageView.getLayoutParams().height = (int)((float)maxWidth * ratio);
		} else {
			float ratio = (float)bitmapThumb.getWidth() / (float)bitmapThumb.getHeight();
			imageView.getLayoutParams().height = maxHeight;
			imageView.getLayoutParams().width  = (int)((float)maxHeight * ratio);
		}
		
	} // end of setImageViewSize()
	
} // end of class DwImage

// end of file DwImage.java
