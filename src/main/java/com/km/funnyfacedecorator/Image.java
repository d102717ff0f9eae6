/*
 * Draws a decoded bitmap stretched to fill the box that TouchObject keeps, inside the rotation
 * TouchObject.draw has already applied. A null bitmap draws nothing.
 */
package com.km.funnyfacedecorator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker: its bitmap drawn into its box.
 */
public class Image extends TouchObject {

	private final Bitmap mBitmap;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when the box scales it up or down.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mCategory;

	public Image(Bitmap bitmap, Resources res) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setCategory(int category) {
		mCategory = category;
	}

	@Override
	protected void draw(Canvas canvas, RectF box) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, box, mPaint);
		}
	}
}
