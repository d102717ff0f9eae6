package com.km.funnyfacedecorator.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

	/**
	 * Returns the bitmap turned upright by the EXIF orientation of the file it was decoded from;
	 * unchanged for a normal or unknown orientation, a null path or bitmap, or an unreadable file.
	 */
	public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
		if (src == null || bitmap == null) {
			return bitmap;
		}
		int degrees;
		try {
			switch (new ExifInterface(src).getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
