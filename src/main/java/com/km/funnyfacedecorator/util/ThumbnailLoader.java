package com.km.funnyfacedecorator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photo files no larger than the given bounds need.
 */
public class ThumbnailLoader {

	private final int mMaxWidth;
	private final int mMaxHeight;

	public ThumbnailLoader(Context context, int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	/**
	 * Decodes the file at path; when bounded, sampled down by powers of two until it fits the
	 * bounds. A null or unreadable path gives null.
	 */
	public Bitmap getBitmap(String path, boolean bounded) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (bounded
				&& (opts.outWidth / opts.inSampleSize > mMaxWidth || opts.outHeight
						/ opts.inSampleSize > mMaxHeight)) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
