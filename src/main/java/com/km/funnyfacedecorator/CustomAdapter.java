/*
 * Builds spinner rows from ArrayAdapter's own TextView rows. When the adapter is for fonts, it
 * sets each row's typeface from the asset path at the same position, so fontPaths must have at
 * least as many entries as items. For sizes, fontPaths is never read.
 */
package com.km.funnyfacedecorator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.km.funnyfacedecorator.util.FontUtils;

import java.util.ArrayList;

/**
 * Rows for the font and size spinners; a font row shows its name in its own font.
 */
public class CustomAdapter extends ArrayAdapter<String> {

	private final boolean mIsFont;
	private final String[] mFontPaths;

	public CustomAdapter(Context context, int resource, ArrayList<String> items,
			boolean isFont, String[] fontPaths) {
		super(context, resource, items);
		mIsFont = isFont;
		mFontPaths = fontPaths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		if (mIsFont) {
			FontUtils.setTypeface(getContext(), row, mFontPaths[position]);
		}
		return row;
	}

	/**
	 * Dropdown rows go through getView, so the open list shows each font in itself just as the
	 * closed spinner does.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
