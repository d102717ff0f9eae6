/*
 * Loads typefaces from the app's assets into a static map keyed by path. Each font file is
 * therefore read once per process, and later calls for that path return the same Typeface object.
 * The synchronized lookup guards the shared map.
 */
package com.km.funnyfacedecorator.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtils {

	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * The typeface at the assets path, loaded once per path; Typeface.DEFAULT for an empty or
	 * missing path.
	 */
	public static synchronized Typeface getTypeface(Context context, String path) {
		if (path == null || path.length() == 0) {
			return Typeface.DEFAULT;
		}
		Typeface typeface = sTypefaces.get(path);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), path);
			} catch (RuntimeException e) {
				return Typeface.DEFAULT;
			}
			sTypefaces.put(path, typeface);
		}
		return typeface;
	}

	public static void setTypeface(Context context, TextView view, String path) {
		view.setTypeface(getTypeface(context, path));
	}
}
