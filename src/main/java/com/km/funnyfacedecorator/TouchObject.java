package com.km.funnyfacedecorator;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * What Image and TextObject share: a box in view coordinates and an angle in radians, which
 * CustomTouch moves, scales and turns. Drawing turns the canvas about the box centre, as
 * StickerActivity.AddStickers does for the output.
 */
public abstract class TouchObject {

	private final RectF mBox = new RectF();
	private float mAngle;

	public void setBox(RectF box) {
		mBox.set(box);
	}

	public float getMinX() {
		return mBox.left;
	}

	public float getMaxX() {
		return mBox.right;
	}

	public float getMinY() {
		return mBox.top;
	}

	public float getMaxY() {
		return mBox.bottom;
	}

	public float getAngle() {
		return mAngle;
	}

	public void move(float dx, float dy) {
		mBox.offset(dx, dy);
	}

	/**
	 * Scales the box about its centre.
	 */
	public void scale(float factor) {
		float halfWidth = mBox.width() * factor / 2;
		float halfHeight = mBox.height() * factor / 2;
		float cx = mBox.centerX();
		float cy = mBox.centerY();
		mBox.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
	}

	public void rotate(float radians) {
		mAngle += radians;
	}

	/**
	 * Whether the point lies in the turned box: the point is turned back about the centre and
	 * tested against the box itself.
	 */
	public boolean contains(float x, float y) {
		float dx = x - mBox.centerX();
		float dy = y - mBox.centerY();
		double cos = Math.cos(-mAngle);
		double sin = Math.sin(-mAngle);
		return mBox.contains((float) (mBox.centerX() + dx * cos - dy * sin),
				(float) (mBox.centerY() + dx * sin + dy * cos));
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate(mAngle * 180 / (float) Math.PI, mBox.centerX(),
				mBox.centerY());
		draw(canvas, mBox);
		canvas.restore();
	}

	protected abstract void draw(Canvas canvas, RectF box);
}
