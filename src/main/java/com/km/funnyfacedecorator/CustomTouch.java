package com.km.funnyfacedecorator;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.funnyfacedecorator.views.StickerView;

import java.util.ArrayList;

/**
 * Turns a view's touches into gestures on its objects: one finger drags the topmost object under
 * it; two fingers scale it by the change of their distance and turn it by the change of their
 * angle; two taps on one object within the double-tap time report it to the tap listener.
 */
public class CustomTouch {

	/**
	 * One touch: the first finger's point and, with a second finger, the distance and the angle
	 * (radians) from the first finger to the second.
	 */
	public static class PointInfo {
		public final float x;
		public final float y;
		public final boolean isMultiTouch;
		public final float distance;
		public final float angle;

		public PointInfo(MotionEvent event) {
			x = event.getX(0);
			y = event.getY(0);
			isMultiTouch = event.getPointerCount() > 1;
			float dx = isMultiTouch ? event.getX(1) - x : 0;
			float dy = isMultiTouch ? event.getY(1) - y : 0;
			distance = (float) Math.hypot(dx, dy);
			angle = (float) Math.atan2(dy, dx);
		}
	}

	private final View mView;
	private final ArrayList<Object> mObjects;
	private StickerView.TapListener mListener;
	private TouchObject mSelected;
	private TouchObject mLastTapped;
	private long mLastTapTime;
	private PointInfo mLast;

	public CustomTouch(View view, ArrayList<Object> objects) {
		mView = view;
		mObjects = objects;
	}

	public void setTapListener(StickerView.TapListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		PointInfo point = new PointInfo(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSelected = null;
			for (int i = mObjects.size() - 1; i >= 0 && mSelected == null; i--) {
				TouchObject obj = (TouchObject) mObjects.get(i);
				if (obj.contains(point.x, point.y)) {
					mSelected = obj;
				}
			}
			if (mSelected != null && mSelected == mLastTapped && mListener != null
					&& event.getEventTime() - mLastTapTime <= ViewConfiguration
							.getDoubleTapTimeout()) {
				mLastTapped = null;
				mListener.onDoubleTapListener(mSelected, point);
			} else {
				mLastTapped = mSelected;
				mLastTapTime = event.getEventTime();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// A move is measured against the last event with as many fingers.
			if (mSelected != null && point.isMultiTouch == mLast.isMultiTouch) {
				if (point.isMultiTouch) {
					mSelected.scale(point.distance / mLast.distance);
					mSelected.rotate(point.angle - mLast.angle);
				} else {
					mSelected.move(point.x - mLast.x, point.y - mLast.y);
				}
				mView.invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			mSelected = null;
			break;

		default:
			break;
		}
		mLast = point;
		return true;
	}
}
