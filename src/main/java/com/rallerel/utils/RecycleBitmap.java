/*
 * One static helper that detaches an ImageView's drawable and, when it is a BitmapDrawable,
 * recycles the bitmap behind it.
 */
package com.rallerel.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the picture memory of views that are no longer shown.
 */
public class RecycleBitmap {

	/**
	 * Takes the picture off the view and recycles its bitmap.
	 */
	public static void recycleImageView(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		// The view is cleared before recycling, so it never draws a recycled bitmap.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Skips a missing or already recycled bitmap; a null view already returned above.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
