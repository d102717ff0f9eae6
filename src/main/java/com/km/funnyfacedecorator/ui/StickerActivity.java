/*
 * Loads a photo from the "inputpath" extra into a StickerView, lets the user place sticker images
 * and styled text over it, then flattens everything into a JPEG. The photo is decoded at the
 * display size and rotated by its EXIF data. Category icons open a strip of sticker items, each of
 * which adds an Image at a random spot, and the text panel's Done button adds a TextObject the
 * same way. Saving runs AddStickers, which redraws every placed object onto a copy of the base
 * bitmap in bitmap pixels, and then saveOutput, which writes the file and adds a media store row.
 * The text color lives in default SharedPreferences under COLOR_2, and the isSubmenuVisible and
 * isAddTextVisible flags decide what Back and Add Text close first.
 */
package com.km.funnyfacedecorator.ui;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.funnyfacedecorator.ApplicationController;
import com.km.funnyfacedecorator.ConfirmDialogFragment;
import com.km.funnyfacedecorator.Constant;
import com.km.funnyfacedecorator.CustomAdapter;
import com.km.funnyfacedecorator.CustomTouch;
import com.km.funnyfacedecorator.Image;
import com.km.funnyfacedecorator.R;
import com.km.funnyfacedecorator.TextObject;
import com.km.funnyfacedecorator.util.ExifUtil;
import com.km.funnyfacedecorator.util.FontUtils;
import com.km.funnyfacedecorator.util.ThumbnailLoader;
import com.km.funnyfacedecorator.views.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class StickerActivity extends FragmentActivity implements
		View.OnClickListener, StickerView.TapListener,
		ConfirmDialogFragment.DialogClickListener {

	/**
	 * Holds the base photo and the placed objects; AddStickers reads its bitmap, its object list
	 * and its gapRect insets.
	 */
	private StickerView view;
	private RelativeLayout mLayoutBottomExpanded;
	private File mFolder;

	/**
	 * Set by onDoubleTapListener and read by onDialogDeleteClick, so it holds the object most
	 * recently double-tapped.
	 */
	private Object CurrentObject;
	private Spinner spinner, spinnerFontSize;
	private EditText edtText;
	/**
	 * Font file paths from R.array.font_path; the font spinner's selected position indexes this
	 * array, so it must line up entry for entry with R.array.font_names.
	 */
	private String[] array_paths;
	private TextView mPreview;

	private RelativeLayout layoutCategory, layoutSubCategory;
	private LinearLayout containerCategory, containerSubCategory;

	/**
	 * Index i here matches category_resources[i], selected_category_resources[i] and case i of the
	 * switch in addSubCategories, so all four must change together.
	 */
	private String[] category = { "Mustache", "Beards", "Hats", "Glasses",
			"Ear Rings" };
	private int[] category_resources = { R.drawable.selector_cat_mustache,
			R.drawable.selector_cat_beard, R.drawable.selector_cat_hats,
			R.drawable.selector_cat_glasses, R.drawable.selector_cat_rings };
	/**
	 * Besides being the highlighted icons, these values are also set as each category view's tag,
	 * which the category click handler compares.
	 */
	private int[] selected_category_resources = {
			R.drawable.btn_mustaches_selected, R.drawable.btn_beard_selected,
			R.drawable.btn_hat_selected, R.drawable.btn_glasses_selected,
			R.drawable.btn_e_rings_selected };

	/**
	 * Each sub-category array is indexed by an item view's id minus 1000 in addSubCategories.
	 */
	private int[] mustache_cat_res = { R.drawable.mustaches_1,
			R.drawable.mustaches_2, R.drawable.mustaches_3,
			R.drawable.mustaches_4, R.drawable.mustaches_5,
			R.drawable.mustaches_6 };
	private int[] beard_cat_res = { R.drawable.beard_1, R.drawable.beard_2,
			R.drawable.beard_3, R.drawable.beard_4, R.drawable.beard_5,
			R.drawable.beard_6 };
	private int[] hats_cat_res = { R.drawable.hat_1, R.drawable.hat_2,
			R.drawable.hat_3, R.drawable.hat_4, R.drawable.hat_5,
			R.drawable.hat_6 };
	private int[] glasses_cat_res = { R.drawable.glasses_1,
			R.drawable.glasses_2, R.drawable.glasses_3, R.drawable.glasses_4,
			R.drawable.glasses_5, R.drawable.glasses_6 };
	private int[] rings_cat_res = { R.drawable.erings_1, R.drawable.erings_2,
			R.drawable.erings_3, R.drawable.erings_4, R.drawable.erings_5,
			R.drawable.erings_6 };

	/**
	 * Display size in pixels. It sets the thumbnail decode size and the random placement bounds,
	 * and it is the view size AddStickers assumes when mapping coordinates.
	 */
	private Point point;
	/**
	 * Screen density. It turns spinner font sizes into pixels; at density 2.0 a size of 20 becomes
	 * 40 px.
	 */
	private float scale;
	private String galleryImageFilePath;

	private ArrayList<String> mListFont = new ArrayList<String>();
	boolean isBottom = true;
	private boolean isSubmenuVisible = false;
	private boolean isAddTextVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the output folder and the temp folder are created up front; the result of mkdirs is
		// not checked.
		mFolder = new File(Constant.FACEDECORATION);
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}

		File mOutputFolder = new File(Constant.TEMP);
		if (!mOutputFolder.exists()) {
			mOutputFolder.mkdirs();
		}

		setContentView(R.layout.activity_sticker);

		view = (StickerView) findViewById(R.id.stickerView);
		view.setOnTapListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinnerFontSize = (Spinner) findViewById(R.id.spinnerFontSize);

		edtText = (EditText) findViewById(R.id.editText);
		mPreview = (TextView) findViewById(R.id.textViewPreview);

		mListFont.clear();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			galleryImageFilePath = bundle.getString("inputpath");

			if (galleryImageFilePath == null) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		point = getDisplaySize(display);

		// ThumbnailLoader receives the display width and height as its target size. The EXIF
		// rotation is applied before the bitmap reaches the view, so AddStickers later copies the
		// upright image.
		ThumbnailLoader mLoader = new ThumbnailLoader(this, point.x, point.y);
		Bitmap bitmap = mLoader.getBitmap(galleryImageFilePath, true);

		bitmap = ExifUtil.rotateBitmap(galleryImageFilePath, bitmap);

		view.setBitmap(bitmap);
		view.invalidate();

		addTextWatcher();

		mListFont.clear();
		// The font names fill the spinner, and the parallel paths are used when building text and
		// the preview.
		String array_names[] = getResources().getStringArray(R.array.font_names);
		array_paths = getResources().getStringArray(R.array.font_path);

		for (int i = 0; i < array_names.length; i++) {
			mListFont.add(array_names[i]);
		}

		ArrayList<String> mSizeList = new ArrayList<String>();
		String[] arrays = getResources().getStringArray(R.array.fontSize);
		for (int i = 0; i < arrays.length; i++) {
			mSizeList.add(arrays[i]);
		}

		CustomAdapter adapterFonts = new CustomAdapter(this,
				R.layout.spinner_row, mListFont, true, array_paths);
		spinner.setAdapter(adapterFonts);
		spinner.setSelection(0);

		CustomAdapter adapterSize = new CustomAdapter(this,
				R.layout.spinner_row, mSizeList, false, null);
		spinnerFontSize.setAdapter(adapterSize);
		spinnerFontSize.setSelection(0);

		// Listeners are attached only after both adapters are set, so generatePreview always finds
		// a selected item in each spinner.
		addSpinnerItemChangedListener();

		mLayoutBottomExpanded = (RelativeLayout) findViewById(R.id.layoutBottomExpanded);
		// INVISIBLE rather than GONE keeps the panel's measured height, which SlideToAbove and
		// SlideToDown use as their slide distance.
		mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
		layoutCategory = (RelativeLayout) findViewById(R.id.layoutCategory);
		layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);
		containerCategory = (LinearLayout) findViewById(R.id.containerCategory);
		containerSubCategory = (LinearLayout) findViewById(R.id.containerSubCategory);

		addCategories();

		scale = getResources().getDisplayMetrics().density;

		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("StickerActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// The ad manager's show is called only when isReady reports true for this application.
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	/**
	 * Display.getSize exists only from API 13. On older platforms the call throws
	 * NoSuchMethodError, and the deprecated getWidth and getHeight fill the point instead.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Back closes one layer at a time: first the sticker sub-strip, then the text panel, and only
	 * then the default behavior.
	 */
	@Override
	public void onBackPressed() {
		if (isSubmenuVisible) {
			// Resets each category icon to its normal drawable by child position. This relies on
			// containerCategory holding exactly the views addCategories added, in order. Any
			// exception is swallowed, so the strip is still hidden.
			try {
				for (int j = 0; j < containerCategory.getChildCount(); j++) {
					ImageView ic = (ImageView) containerCategory.getChildAt(j)
							.findViewById(R.id.imageViewCategoryIcon);
					ic.setImageResource(category_resources[j]);
				}
			} catch (Exception ex) {

			}
			isSubmenuVisible = false;
			layoutSubCategory.setVisibility(View.GONE);
		} else if (isAddTextVisible) {
			isAddTextVisible = false;
			SlideToAbove();
			mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private static final String COLOR_2 = "color_2";

	/**
	 * Opens the picker with the stored color, or black if none is stored. OK writes the chosen
	 * color synchronously with commit, and Cancel leaves the stored value unchanged. The preview
	 * is not refreshed here; the new color appears on the next generatePreview or Done.
	 */
	public void onClickColorPickerDialog() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		final int initialValue = prefs.getInt(COLOR_2, Color.BLACK);

		Log.d("mColorPicker", "initial value:" + initialValue);

		final ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				initialValue);
		colorDialog.setTitle("Pick a Color!");
		colorDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SharedPreferences.Editor mEditor = prefs.edit();
						mEditor.putInt(COLOR_2, colorDialog.getColor());
						mEditor.commit();
					}
				});
		colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		colorDialog.show();
	}

	/**
	 * The mask keeps all 32 bits, so alpha stays in the output: opaque black 0xFF000000 formats as
	 * "#FF000000". Six digits are only a minimum width.
	 */
	private String colorToHexString(int color) {
		return String.format("#%06X", 0xFFFFFFFF & color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSave:

			// Save flattens the stickers and text into a new bitmap and writes it out, then offers
			// an ad.
			Bitmap bitmap = AddStickers();
			saveOutput(bitmap);

			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
			}

			break;

		case R.id.buttonAddText:

			// Add Text first closes an open sticker sub-strip, resetting the category icons as
			// Back does. If the text panel is already open, it first starts the slide-up.
			if (isSubmenuVisible) {
				try {
					for (int j = 0; j < containerCategory.getChildCount(); j++) {
						ImageView ic = (ImageView) containerCategory
								.getChildAt(j).findViewById(
										R.id.imageViewCategoryIcon);
						ic.setImageResource(category_resources[j]);
					}
				} catch (Exception ex) {

				}

				isSubmenuVisible = false;

				layoutSubCategory.setVisibility(View.GONE);
			} else if (isAddTextVisible) {
				SlideToAbove();
			}

			SlideToDown();
			isAddTextVisible = true;
			break;

		case R.id.textViewColor:
			onClickColorPickerDialog();
			break;

		case R.id.buttonDone:
			isAddTextVisible = false;

			// Done places the text at a random point in the middle 40% of the screen. On a
			// 1080x1920 display, minX=324 and maxX=756, so x falls in 324..755, and y falls in
			// 576..1343.
			Random gen = new Random();
			int minX = (int) (point.x * .3);
			int minY = (int) (point.y * .3);
			int maxX = point.x - minX;
			int maxY = point.y - minY;
			int x = minX + gen.nextInt(maxX - minX);
			int y = minY + gen.nextInt(maxY - minY);
			String text = edtText.getText().toString();

			Resources res = getResources();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			int color = prefs.getInt(COLOR_2, Color.BLACK);
			String hex = colorToHexString(color);

			String fontSizeS = spinnerFontSize.getSelectedItem().toString();

			// If the selected size string is not an integer, 20 is used as the fallback.
			int fontSize = 20;

			try {
				fontSize = Integer.parseInt(fontSizeS);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			int scaledSize = (int) (fontSize * scale);

			String font = "";

			if (array_paths != null) {
				font = array_paths[spinner.getSelectedItemPosition()];
			}

			// The color is passed both as an int and as its hex string.
			TextObject img = new TextObject(text, font, scaledSize, color, hex,
					res, getBaseContext());
			img.setSticker(true);
			img.setText(true);

			view.init(img);

			// Gives a starting box 100 px wide and 50 px tall whose bottom-left corner is (x, y);
			// loadImages receives it as the new object's initial bounds.
			RectF rect = new RectF(x, y - 50, x + 100, y);

			view.loadImages(this, rect);

			view.invalidate();

			SlideToAbove();

			// Hidden only after the slide-up has started; fillAfter keeps the translated position
			// until the animation end clears it.
			mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Moves the panel up by its own height over 400 ms. The listener is attached after
	 * startAnimation; this still works because the animation only begins on the next drawing pass.
	 * onAnimationEnd clears the animation so the fill-after state does not linger.
	 */
	public void SlideToAbove() {

		TranslateAnimation slide = new TranslateAnimation(0, 0, 0,
				-mLayoutBottomExpanded.getHeight());
		slide.setDuration(400);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mLayoutBottomExpanded.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutBottomExpanded.clearAnimation();

			}
		});

	}

	/**
	 * Reverse of SlideToAbove: the panel enters from one height above its place. It is made
	 * VISIBLE only in onAnimationEnd, while the caller has already set isAddTextVisible.
	 */
	public void SlideToDown() {

		TranslateAnimation slide = new TranslateAnimation(0, 0,
				-mLayoutBottomExpanded.getHeight(), 0);
		slide.setDuration(400);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mLayoutBottomExpanded.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutBottomExpanded.clearAnimation();
				mLayoutBottomExpanded.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Works on a mutable ARGB_8888 copy, so the view's own bitmap is never drawn on. TextObjects
	 * are gathered first and drawn in a second pass, which puts every text above every sticker
	 * image.
	 */
	public Bitmap AddStickers() {
		Bitmap bitmap = view.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

		ArrayList<Object> images = view.getImages();
		ArrayList<Object> texts = new ArrayList<Object>();

		for (int w = 0; w < images.size(); w++) {
			Object obj = images.get(w);
			if (!(obj instanceof Image)) {
				if (obj instanceof TextObject)
					texts.add(obj);
			}
		}

		Canvas canvas = new Canvas(bitmap);

		float w = point.x;
		float h = point.y;

		int intrinsicHeight = bitmap.getHeight();
		int intrinsicWidth = bitmap.getWidth();

		// ratios between the full-size bitmap and its on-screen area inside the view's gaps
		int scaledHeight = (int) (h - (2 * view.gapRect.top));
		int scaledWidth = (int) (w - (2 * view.gapRect.left));

		float heightRatio = (1.0f * intrinsicHeight) / (scaledHeight * 1.0f);
		float widthRatio = (1.0f * intrinsicWidth) / (scaledWidth * 1.0f);

		// Each Image's view-space bounds are shifted by the gap insets and multiplied by the
		// ratios to give a destination rectangle in bitmap pixels. Objects that are neither Image
		// nor TextObject keep zero bounds and a null bitmap, so nothing is drawn for them.
		for (Object obj : images) {
			Paint paint = null;
			Bitmap stickerBitmap = null;
			float tmp_angle = 0.0f, tmp_minx = 0.0f, tmp_miny = 0.0f, tmp_maxx = 0.0f, tmp_maxy = 0.0f;

			if (obj instanceof Image) {
				Image image = (Image) obj;
				paint = image.getPaint();
				stickerBitmap = image.getBitmap();

				tmp_angle = image.getAngle();
				tmp_minx = image.getMinX();
				tmp_maxx = image.getMaxX();
				tmp_maxy = image.getMaxY();
				tmp_miny = image.getMinY();
			}

			if (!(obj instanceof TextObject)) {
				float tmp_minx_corrected = tmp_minx - view.gapRect.left;
				float tmp_maxx_corrected = tmp_maxx - view.gapRect.right;
				float tmp_miny_corrected = tmp_miny - view.gapRect.top;
				float tmp_maxy_corrected = tmp_maxy - view.gapRect.bottom;

				float tmp_minx_fit_correct = (tmp_minx_corrected * widthRatio);
				float tmp_maxx_fit_correct = (tmp_maxx_corrected * widthRatio);
				float tmp_miny_fit_correct = (tmp_miny_corrected * heightRatio);
				float tmp_maxy_fit_correct = (tmp_maxy_corrected * heightRatio);

				RectF dst = new RectF(tmp_minx_fit_correct, tmp_miny_fit_correct,
						tmp_maxx_fit_correct, tmp_maxy_fit_correct);

				canvas.save();

				// Rotates about the centre of the mapped rectangle by translating there, rotating
				// and translating back. The stored angle is in radians, so π/2 becomes 90 degrees.
				float px = (tmp_maxx_fit_correct + tmp_minx_fit_correct) / 2;
				float py = (tmp_maxy_fit_correct + tmp_miny_fit_correct) / 2;
				canvas.translate(px, py);
				canvas.rotate(tmp_angle * 180 / (float) Math.PI);
				canvas.translate(-px, -py);

				if (stickerBitmap != null) {
					canvas.drawBitmap(stickerBitmap, null, dst, paint);
				}
				// restore undoes this object's rotation before the next object is drawn.
				canvas.restore();
			}
		}

		// Text uses the same gap offsets, ratios and centre rotation as the images.
		for (Object obj : texts) {

			float tmp_angle = 0.0f, tmp_minx = 0.0f, tmp_miny = 0.0f, tmp_maxx = 0.0f, tmp_maxy = 0.0f;

			TextObject textObject = null;
			String text = "";

			if (obj instanceof TextObject) {
				textObject = (TextObject) obj;
				tmp_angle = textObject.getAngle();
				tmp_minx = textObject.getMinX();
				tmp_maxx = textObject.getMaxX();
				tmp_maxy = textObject.getMaxY();
				tmp_miny = textObject.getMinY();
				text = textObject.text;
			}
			float tmp_minx_corrected = tmp_minx - view.gapRect.left;
			float tmp_maxx_corrected = tmp_maxx - view.gapRect.right;
			float tmp_miny_corrected = tmp_miny - view.gapRect.top;
			float tmp_maxy_corrected = tmp_maxy - view.gapRect.bottom;

			float tmp_minx_fit_correct = (tmp_minx_corrected * widthRatio);
			float tmp_maxx_fit_correct = (tmp_maxx_corrected * widthRatio);
			float tmp_miny_fit_correct = (tmp_miny_corrected * heightRatio);
			float tmp_maxy_fit_correct = (tmp_maxy_corrected * heightRatio);

			RectF dst = new RectF(tmp_minx_fit_correct, tmp_miny_fit_correct,
					tmp_maxx_fit_correct, tmp_maxy_fit_correct);

			canvas.save();

			float px = (tmp_maxx_fit_correct + tmp_minx_fit_correct) / 2;
			float py = (tmp_maxy_fit_correct + tmp_miny_fit_correct) / 2;
			canvas.translate(px, py);
			canvas.rotate(tmp_angle * 180 / (float) Math.PI);
			canvas.translate(-px, -py);

			// A fresh Paint is built so the text size can be scaled by widthRatio without changing
			// the on-screen object. For example, 40 px text at ratio 2.0 becomes 80 px, drawn with
			// its baseline at the rectangle's bottom-left and a small black shadow.
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(textObject.color);
			mPaint.setTypeface(FontUtils.getTypeface(getBaseContext(),
					textObject.getFont()));
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(textObject.getPaint().getTextSize() * widthRatio);
			mPaint.setShadowLayer(2f, 0f, 1f, Color.BLACK);

			canvas.drawText(text, tmp_minx_fit_correct, tmp_maxy_fit_correct,
					mPaint);
			canvas.drawText(text, tmp_minx_fit_correct, tmp_maxy_fit_correct,
					mPaint);
			canvas.restore();
		}

		return bitmap;
	}

	/**
	 * Writes to a new file named by the current millisecond time inside Constant.FACEDECORATION,
	 * creating that folder if needed.
	 */
	@SuppressLint("DefaultLocale")
	private void saveOutput(Bitmap croppedImage) {

		String filePath = Constant.FACEDECORATION;
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Millisecond names keep separate saves from overwriting each other unless two saves land
		// in the same millisecond.
		String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
		filePath = filePath + File.separator + filename;

		Uri tempSaveUri = Uri.fromFile(new File(filePath));

		if (tempSaveUri != null) {

			OutputStream outputStream = null;

			try {
				outputStream = getContentResolver()
						.openOutputStream(tempSaveUri);
				if (outputStream != null) {
					// Quality 100 is the maximum JPEG quality. An image that can't be written
					// gets no gallery row and no success toast.
					if (!croppedImage.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream)) {
						return;
					}
				}
			} catch (IOException ex) {
				// An unopenable file is logged and the method returns before any media store row
				// or toast.
				Log.e("KM", "Cannot open file: " + tempSaveUri, ex);
				return;
			} finally {
				try {
					outputStream.close();
				} catch (Exception ex) {
				}
			}

			try {
				// The file was closed above, so SIZE reads its final length. DATE_ADDED is in
				// seconds, hence the division by 1000. "_data" holds the absolute path.
				ContentValues image = new ContentValues();

				image.put(MediaStore.Images.Media.TITLE,
						getString(R.string.app_name));
				image.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
				image.put(MediaStore.Images.Media.DATE_ADDED,
						System.currentTimeMillis() / 1000);
				image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				image.put(MediaStore.Images.Media.ORIENTATION, 0);
				// The bucket id is the hash of the folder's lowercased path, and the bucket name
				// is the folder's lowercased name.
				image.put(MediaStore.Images.ImageColumns.BUCKET_ID, dir
						.toString().toLowerCase().hashCode());
				image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
						dir.getName().toLowerCase());
				image.put(MediaStore.Images.Media.SIZE, new File(filePath).length());
				image.put("_data", filePath);

				getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
				Toast.makeText(getApplicationContext(), "File " + " Saved in "
						+ "Gallery " + filename, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds one view per category. The view id is the category index that addSubCategories
	 * switches on, and the tag is the boxed highlighted-icon resource. Views are inflated without
	 * a parent, so layout params from the XML root are not applied.
	 */
	private void addCategories() {
		layoutSubCategory.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout icon;
		for (int i = 0; i < category.length; i++) {
			icon = (RelativeLayout) inflater.inflate(R.layout.layout_category,
					null);
			icon.setId(i);
			icon.setTag(selected_category_resources[i]);
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						for (int j = 0; j < containerCategory.getChildCount(); j++) {

							View child = containerCategory.getChildAt(j);
							// Tags are compared by reference. The clicked view holds its own boxed
							// tag object, so only that view matches and gets the highlighted icon,
							// while every other child gets its normal icon.
							if (child.getTag() == v.getTag()) {
								ImageView ic = (ImageView) v
										.findViewById(R.id.imageViewCategoryIcon);
								ic.setImageResource(selected_category_resources[j]);
							} else {
								ImageView ic = (ImageView) child
										.findViewById(R.id.imageViewCategoryIcon);
								ic.setImageResource(category_resources[j]);
							}

						}
					} catch (Exception ex) {

					}

					addSubCategories(v.getId());
				}
			});
			TextView catName = (TextView) icon
					.findViewById(R.id.textView_cat_name);
			catName.setText(category[i]);

			ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);
			imgIcon.setImageResource(category_resources[i]);
			containerCategory.addView(icon);
		}
	}

	/**
	 * Marks the sub-strip as open and rebuilds it from scratch on each category click, so items
	 * from a previous category never remain.
	 */
	private void addSubCategories(final int catId) {
		isSubmenuVisible = true;
		containerSubCategory.removeAllViews();
		layoutSubCategory.setVisibility(View.VISIBLE);

		int[] sub_category = null;

		switch (catId) {

		case 0:
			sub_category = mustache_cat_res;
			break;

		case 1:
			sub_category = beard_cat_res;
			break;

		case 2:
			sub_category = hats_cat_res;
			break;

		case 3:
			sub_category = glasses_cat_res;
			break;

		case 4:
			sub_category = rings_cat_res;
			break;

		default:
			break;
		}

		final int[] array = sub_category;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout icon;
		for (int i = 0; i < array.length; i++) {
			icon = (RelativeLayout) inflater
					.inflate(R.layout.layout_item, null);
			// ids are offset by 1000 so the click handler can recover the item index
			icon.setId(i + 1000);
			icon.setTag(array[i]);
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Recovers the item index from the offset id; the item at id 1003 maps to
					// array[3].
					int resource = array[v.getId() - 1000];

					Bitmap bitmap = getBitmap(resource, false);

					Resources res = getResources();

					// Stickers are centred in the middle 20% of the screen. On a 1080 px width,
					// minX=432 and maxX=648, so cX falls in 432..647, and the sticker starts as a
					// 200x200 box around that centre.
					Random gen = new Random();
					int minX = (int) (point.x * .4);
					int minY = (int) (point.y * .4);
					int maxX = point.x - minX;
					int maxY = point.y - minY;
					int cX = minX + gen.nextInt(maxX - minX);
					int cY = minY + gen.nextInt(maxY - minY);
					RectF rect = new RectF(cX - 100, cY - 100, cX + 100,
							cY + 100);

					Image img = new Image(bitmap, res);
					// Records the category on the sticker so the choice of category travels with
					// the object.
					img.setCategory(catId);

					view.init(img);

					view.loadImages(StickerActivity.this, rect);

					view.invalidate();
				}
			});
			ImageView imgicon = (ImageView) icon
					.findViewById(R.id.imageViewItemIcon);
			imgicon.setImageResource(array[i]);
			containerSubCategory.addView(icon);
		}
	}

	/**
	 * With inScaled false, the resource is decoded at its stored pixel size regardless of screen
	 * density. Decoding errors are logged, and the method then returns null.
	 */
	private Bitmap getBitmap(int resourceID, boolean scaled) {
		Bitmap bmp = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

			if (scaled) {
				opts.inScaled = true;
			} else {
				opts.inScaled = false;
			}

			bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}

		return bmp;
	}

	/**
	 * Only remembers the object and shows the confirm dialog; nothing is deleted unless the dialog
	 * later calls onDialogDeleteClick.
	 */
	@Override
	public void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint) {
		CurrentObject = img;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ConfirmDialogFragment.newInstance().show(ft, "dialog");
	}

	@Override
	public void onDialogDeleteClick() {
		view.delete(CurrentObject);
	}

	private void addSpinnerItemChangedListener() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				generatePreview();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Both spinners share the one listener just set on the font spinner, so a change of either
		// font or size refreshes the preview.
		spinnerFontSize.setOnItemSelectedListener(spinner.getOnItemSelectedListener());
	}

	/**
	 * Repeats the Done handler's text, color, size and font lookup, so the preview shows what Done
	 * will add. COMPLEX_UNIT_PX stops the already density-scaled size from being scaled a second
	 * time.
	 */
	protected void generatePreview() {

		String text = edtText.getText().toString();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int color = prefs.getInt(COLOR_2, Color.BLACK);

		String fontSizeS = spinnerFontSize.getSelectedItem().toString();

		int fontSize = 20;

		try {
			fontSize = Integer.parseInt(fontSizeS);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		int scaledSize = (int) (fontSize * scale);

		String font = "";

		if (array_paths != null) {
			font = array_paths[spinner.getSelectedItemPosition()];
		}

		FontUtils.setTypeface(getBaseContext(), mPreview, font);
		mPreview.setText(text);
		mPreview.setTextColor(color);
		mPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);

	}

	/**
	 * Every edit calls generatePreview through onTextChanged, keeping the preview in step with the
	 * typed text.
	 */
	private void addTextWatcher() {
		edtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				generatePreview();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

}
