package com.km.funnyfacedecorator.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.funnyfacedecorator.CustomTouch;
import com.km.funnyfacedecorator.TouchObject;

import java.util.ArrayList;

/**
 * Shows the photo fitted into the view, aspect kept and centred, and the stickers and texts on it
 * in the order they were added. Touches go to CustomTouch.
 */
public class StickerView extends View {

	public interface TapListener {
		void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint);
	}

	// The gaps between the view's edges and the drawn photo: the horizontal gap in left and right,
	// the vertical one in top and bottom.
	public RectF gapRect = new RectF();

	private Bitmap mBitmap;
	private final ArrayList<Object> mImages = new ArrayList<Object>();
	private final CustomTouch mTouch = new CustomTouch(this, mImages);
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mPhotoRect = new RectF();

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public ArrayList<Object> getImages() {
		return mImages;
	}

	public void setOnTapListener(TapListener listener) {
		mTouch.setTapListener(listener);
	}

	/**
	 * Adds an object on top of the others; loadImages then places it.
	 */
	public void init(Object obj) {
		mImages.add(obj);
	}

	/**
	 * Gives the object added last its box.
	 */
	public void loadImages(Context context, RectF rect) {
		((TouchObject) mImages.get(mImages.size() - 1)).setBox(rect);
	}

	public void delete(Object obj) {
		mImages.remove(obj);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mTouch.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
				(float) getHeight() / mBitmap.getHeight());
		float gapX = (getWidth() - mBitmap.getWidth() * scale) / 2;
		float gapY = (getHeight() - mBitmap.getHeight() * scale) / 2;
		gapRect.set(gapX, gapY, gapX, gapY);
		mPhotoRect.set(gapX, gapY, getWidth() - gapX, getHeight() - gapY);
		canvas.drawBitmap(mBitmap, null, mPhotoRect, mPaint);
		for (Object obj : mImages) {
			((TouchObject) obj).draw(canvas);
		}
	}
}
