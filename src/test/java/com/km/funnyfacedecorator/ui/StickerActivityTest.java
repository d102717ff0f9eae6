/*
 * Drives StickerActivity under Robolectric with native graphics. Each test writes a generated
 * JPEG, starts the activity with its path, then acts through the real views: clicks, synthetic
 * multi-pointer touches and dialog buttons. It checks the StickerView's object list, visibility,
 * preferences, logs, toasts, content-resolver inserts and the saved file. Helpers idle the main
 * looper after clicks and dialog presses so posted work has run before the assertions.
 */
package com.km.funnyfacedecorator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.km.funnyfacedecorator.Constant;
import com.km.funnyfacedecorator.Image;
import com.km.funnyfacedecorator.R;
import com.km.funnyfacedecorator.TextObject;
import com.km.funnyfacedecorator.util.FontUtils;
import com.km.funnyfacedecorator.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

	/**
	 * Set by start; each call replaces both, so a test may start the activity more than once.
	 */
	private StickerActivity activity;
	private StickerView view;

	/** A solid blue JPEG with the given EXIF orientation. */
	private static String photo(int width, int height, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The orientation is written afterwards with ExifInterface, since Bitmap.compress writes
		// pixels only; saveAttributes rewrites the temp file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file.getPath();
	}

	private void start(String extra, String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
		intent.putExtra(extra, path);
		// setup() takes the activity through create, start, resume and visible before the view is
		// looked up.
		activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.stickerView);
	}

	private <T extends View> T child(int containerId, int index) {
		// Unchecked cast: the caller's assignment picks T, and a wrong type fails there.
		return (T) ((ViewGroup) activity.findViewById(containerId)).getChildAt(index);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling a full second of looper time also runs work the click posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** Adds the first sticker of the category. */
	private Image addSticker(int category) {
		// Clicking a category fills containerSubCategory, and clicking its first child adds an
		// Image at the end of the view's list, which is the one returned.
		child(R.id.containerCategory, category).performClick();
		child(R.id.containerSubCategory, 0).performClick();
		return (Image) view.getImages().get(view.getImages().size() - 1);
	}

	private void touch(long time, int action, float... xy) {
		// Each x,y pair becomes a pointer whose id equals its index. The down time is 0, there is
		// no meta state and the precision is 1. Sending it through dispatchTouchEvent runs the
		// view's own handling.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Two fingers 50 apart move to 100 apart, turned a quarter turn. */
	private void pinchToDoubleAndTurn(long time, float x, float y) {
		touch(time, MotionEvent.ACTION_DOWN, x, y);
		// Pointer index 1 is shifted into the action to mark the second finger going down.
		// CustomTouch stores this two-finger point (distance 50, angle 0) as its last point. The
		// move then gives distance 100 and atan2(100, 0) = π/2, so a scale of 2 and a quarter
		// turn.
		touch(time + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 50, y);
		touch(time + 50, MotionEvent.ACTION_MOVE, x, y, x, y + 100);
	}

	private void doubleTap(long time, float x, float y) {
		// Two down/up pairs 100 ms apart on one point. The second DOWN hits the same object well
		// within ViewConfiguration's double-tap timeout, so the tap listener fires.
		for (long t = time; t < time + 200; t += 100) {
			touch(t, MotionEvent.ACTION_DOWN, x, y);
			touch(t + 10, MotionEvent.ACTION_UP, x, y);
		}
		// Lets the dialog the double tap opened be shown before press looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works on whatever dialog was shown last, which must be an AlertDialog; the colour picker is
	 * one.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Colours alike but for JPEG's small errors. */
	private static void assertColour(int expected, int pixel) {
		// Each channel may differ by up to 20 to allow for JPEG compression.
		assertEquals(Color.red(expected), Color.red(pixel), 20);
		assertEquals(Color.green(expected), Color.green(pixel), 20);
		assertEquals(Color.blue(expected), Color.blue(pixel), 20);
	}

	private static int centrePixel(ImageView icon) {
		// Needs a BitmapDrawable. The tests tell a selected icon (white at this pixel) from an
		// unselected one by it.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void opensPhotoUprightAndSampledDownToTheScreen() throws Exception {
		// A 40x20 photo tagged ROTATE_90 must arrive as 20x40, turned upright.
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90));
		assertEquals(20, view.getBitmap().getWidth());
		assertEquals(40, view.getBitmap().getHeight());
		assertTrue(new File(Constant.TEMP).isDirectory());

		// 1280x1880 must arrive as 320x470, a quarter each way. This matches power-of-two sampling
		// against 320x470 bounds: 1280/4 = 320 and 1880/4 = 470.
		start("inputpath", photo(1280, 1880, ExifInterface.ORIENTATION_NORMAL));
		assertEquals(320, view.getBitmap().getWidth());
		assertEquals(470, view.getBitmap().getHeight());
	}

	@Test
	public void withoutInputPathFinishesCancelled() {
		// Without the inputpath extra, the activity must finish at once with RESULT_CANCELED.
		start("other", "x");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void tracksTheScreenViewAndAsksForAnAd() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		// Exactly one Tracker log line, naming the screen and a screenview, plus one AdMobManager
		// line for the start.
		assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
		String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
		assertTrue(hit, hit.contains("StickerActivity") && hit.contains("screenview"));
		assertEquals(1, ShadowLog.getLogsForTag("AdMobManager").size());
	}

	@Test
	public void categoryShowsItsStickersAndSelectsOnlyItsIcon() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		ViewGroup categories = activity.findViewById(R.id.containerCategory);
		ViewGroup stickers = activity.findViewById(R.id.containerSubCategory);
		ImageView mustache = categories.getChildAt(0).findViewById(R.id.imageViewCategoryIcon);
		ImageView hats = categories.getChildAt(2).findViewById(R.id.imageViewCategoryIcon);
		int unselectedHats = centrePixel(hats);
		assertEquals(5, categories.getChildCount());

		// The third category shows six stickers tagged with drawable ids, and its icon turns
		// white.
		categories.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSubCategory).getVisibility());
		assertEquals(6, stickers.getChildCount());
		assertEquals(R.drawable.hat_1, stickers.getChildAt(0).getTag());
		assertEquals(Color.WHITE, centrePixel(hats));

		// Choosing another category swaps the row's contents, and the hats icon returns to its
		// earlier pixel, so only one icon is selected at a time.
		categories.getChildAt(0).performClick();
		assertEquals(6, stickers.getChildCount());
		assertEquals(R.drawable.mustaches_1, stickers.getChildAt(0).getTag());
		assertEquals(Color.WHITE, centrePixel(mustache));
		assertEquals(unselectedHats, centrePixel(hats));
	}

	@Test
	public void stickerIsAddedThenDraggedPinchedAndTurned() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		Image sticker = addSticker(1);
		assertEquals(1, view.getImages().size());
		// A new sticker gets a 200x200 box.
		assertEquals(200, sticker.getMaxX() - sticker.getMinX(), 0.01);
		assertEquals(200, sticker.getMaxY() - sticker.getMinY(), 0.01);

		float x = sticker.getMinX() + 100, y = sticker.getMinY() + 100;
		// Dragging from the box centre by (10, 5) moves the box by the same amount, so its left
		// edge becomes x + 10 - 100.
		touch(1000, MotionEvent.ACTION_DOWN, x, y);
		touch(1050, MotionEvent.ACTION_MOVE, x + 10, y + 5);
		touch(1100, MotionEvent.ACTION_UP, x + 10, y + 5);
		assertEquals(x + 10 - 100, sticker.getMinX(), 0.01);
		assertEquals(y + 5 - 100, sticker.getMinY(), 0.01);

		// The pinch starts inside the moved box, doubling its width from 200 to 400 and adding π/2
		// to the angle.
		pinchToDoubleAndTurn(2000, x + 10, y + 5);
		assertEquals(400, sticker.getMaxX() - sticker.getMinX(), 0.01);
		assertEquals(Math.PI / 2, sticker.getAngle(), 0.001);
	}

	@Test
	public void doubleTapAsksThenDeleteRemovesThatObjectAndCancelKeepsIt() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		Image first = addSticker(0);
		Image second = addSticker(3);
		// The second sticker was added last, so CustomTouch, searching from the top, picks it even
		// where the two boxes overlap.
		doubleTap(1000, second.getMinX() + 100, second.getMinY() + 100);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, view.getImages().size());
		assertSame(first, view.getImages().get(0));

		// The time 2000 is far from the earlier taps, so only this pair counts as a double tap;
		// Cancel must leave the list unchanged.
		doubleTap(2000, first.getMinX() + 100, first.getMinY() + 100);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, view.getImages().size());
	}

	@Test
	public void textPanelPreviewsColoursAndPutsTheTextOnThePhoto() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		View panel = activity.findViewById(R.id.layoutBottomExpanded);
		TextView preview = activity.findViewById(R.id.textViewPreview);
		click(R.id.buttonAddText);
		assertEquals(View.VISIBLE, panel.getVisibility());

		((EditText) activity.findViewById(R.id.editText)).setText("Hi");
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
		// Typing and choosing font item 1 reach the preview after idling. assertSame proves it
		// uses the cached DejaVuSerif Typeface.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hi", preview.getText().toString());
		assertSame(FontUtils.getTypeface(activity, "fonts/DejaVuSerif.ttf"), preview.getTypeface());

		// In the picker's layout, child 1 is the red bar and child 2 the green one. OK after
		// raising red keeps it, while Cancel after raising green drops it, so the stored colour is
		// exactly Color.RED.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			click(R.id.textViewColor);
			ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
			((SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(button == AlertDialog.BUTTON_POSITIVE ? 1 : 2)).setProgress(255);
			press(button);
		}
		assertEquals(Color.RED, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_2", 0));
		((EditText) activity.findViewById(R.id.editText)).setText("Hi!");
		// The preview keeps the picked colour after the text changes.
		assertEquals(Color.RED, preview.getCurrentTextColor());

		((Spinner) activity.findViewById(R.id.spinnerFontSize)).setSelection(3);
		// Size item 3 means 40 dp: both the new TextObject and the preview get 40 times the
		// density. Done hides the panel as INVISIBLE.
		click(R.id.buttonDone);
		TextObject text = (TextObject) view.getImages().get(0);
		assertEquals("Hi!", text.text);
		assertEquals(Color.RED, text.color);
		assertEquals(40 * activity.getResources().getDisplayMetrics().density, text.getPaint().getTextSize(), 0.01);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(40 * activity.getResources().getDisplayMetrics().density, preview.getTextSize(), 0.01);

		// A pinch inside the text's box goes through TextObject.scale, doubling 40 dp to 80 dp.
		pinchToDoubleAndTurn(1000, text.getMinX() + 50, text.getMinY() + 25);
		assertEquals(80 * activity.getResources().getDisplayMetrics().density, text.getPaint().getTextSize(), 0.01);
	}

	@Test
	public void saveDrawsStickersAndTextsOntoThePhotoAndAddsItToTheGallery() throws Exception {
		// A 100x100 photo drawn at 320x320 on a 320x470 screen: scale 3.2, with a vertical gap of
		// (470 - 320) / 2 = 75. The text box set below maps to photo rows (340 - 75) / 3.2 ≈ 83 to
		// (390 - 75) / 3.2 ≈ 98, with its baseline near the bottom.
		start("inputpath", photo(100, 100, ExifInterface.ORIENTATION_NORMAL));
		click(R.id.buttonAddText);
		((EditText) activity.findViewById(R.id.editText)).setText("Hi");
		click(R.id.buttonDone);
		((TextObject) view.getImages().get(0)).setBox(new RectF(0, 340, 100, 390));
		Image sticker = addSticker(0);
		// The screen is drawn before the user can press Save: the photo fills 320x320 of 320x470.
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		click(R.id.buttonSave);

		String toast = ShadowToast.getTextOfLatestToast().toString();
		File file = new File(Constant.FACEDECORATION, toast.substring(toast.lastIndexOf(' ') + 1));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(100, saved.getWidth());
		assertEquals(100, saved.getHeight());
		// The sticker's centre in view coordinates maps to photo pixel ((minX + 100) / 3.2, (minY
		// + 100 - 75) / 3.2), where the sticker's colour is expected.
		int pixel = saved.getPixel((int) ((sticker.getMinX() + 100) / 3.2f), (int) ((sticker.getMinY() + 100 - 75) / 3.2f));
		assertColour(Color.rgb(90, 50, 20), pixel);
		// The top-right corner holds no object, so it stays the photo's blue.
		assertColour(Color.BLUE, saved.getPixel(98, 2));
		boolean text = false;
		// Any pixel in this corner of the text's rows with blue below 100 cannot be background, so
		// text was drawn.
		for (int x = 0; x < 16; x++) {
			for (int y = 84; y < 98; y++) {
				text |= Color.blue(saved.getPixel(x, y)) < 100;
			}
		}
		assertTrue(text);
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		// The gallery insert must carry the saved file's path; the second AdMobManager line comes
		// from the save.
		assertEquals(file.getPath(), row.getContentValues().getAsString("_data"));
		assertEquals(2, ShadowLog.getLogsForTag("AdMobManager").size());

		// A plain file where the folder should be: the image can't be written, so nothing is added.
		File folder = new File(Constant.FACEDECORATION), moved = new File(Constant.FACEDECORATION + ".moved");
		// The real folder is moved aside and an empty file put in its place, then both are
		// restored afterwards so the folder exists again.
		assertTrue(folder.renameTo(moved) && folder.createNewFile());
		click(R.id.buttonSave);
		assertTrue(folder.delete() && moved.renameTo(folder));
		// Still one insert and one toast in total, so the failed save neither adds to the gallery
		// nor shows a toast.
		assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void backClosesTheStickerRowThenTheTextPanelThenLeaves() throws Exception {
		start("inputpath", photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
		child(R.id.containerCategory, 1).performClick();
		// The first back hides the sticker row as GONE and unselects its category icon.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.layoutSubCategory).getVisibility());
		assertTrue(Color.WHITE != centrePixel(child(R.id.containerCategory, 1).findViewById(R.id.imageViewCategoryIcon)));

		click(R.id.buttonAddText);
		// With the text panel open, back hides it as INVISIBLE once a second of looper time has
		// passed, without finishing. A third back finishes the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutBottomExpanded).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
