/*
 * Keeps a string and one paint, set up once in the constructor from the size, the colour and an
 * assets font path. The typeface comes through FontUtils' cache.
 */
package com.km.funnyfacedecorator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.funnyfacedecorator.util.FontUtils;

/**
 * A text on the photo, drawn with its baseline at the bottom-left of its box. Scaling the box
 * scales the text size with it.
 */
public class TextObject extends TouchObject {

	public String text;
	public int color;
	private final String mFont;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSticker;
	private boolean mText;

	public TextObject(String text, String font, int size, int color,
			String hex, Resources res, Context context) {
		this.text = text;
		this.color = color;
		mFont = font;
		mPaint.setTextSize(size);
		mPaint.setColor(color);
		mPaint.setTypeface(FontUtils.getTypeface(context, font));
	}

	public String getFont() {
		return mFont;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setSticker(boolean sticker) {
		mSticker = sticker;
	}

	public void setText(boolean isText) {
		mText = isText;
	}

	@Override
	public void scale(float factor) {
		super.scale(factor);
		// The box and the text size are multiplied by the same factor. For example, a 40 px text
		// pinched from 50 to 100 apart gets a factor of 2, giving a doubled box and 80 px. setBox
		// alone leaves the size as it was.
		mPaint.setTextSize(mPaint.getTextSize() * factor);
	}

	@Override
	protected void draw(Canvas canvas, RectF box) {
		// drawText takes baseline coordinates, so descenders fall below the box's bottom edge.
		canvas.drawText(text, box.left, box.bottom, mPaint);
	}
}
