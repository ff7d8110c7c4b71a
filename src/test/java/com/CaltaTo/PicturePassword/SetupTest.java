/*
 * Robolectric tests that drive the setup screens and check what they store or start: the wizard's
 * steps, the gesture choice spinners, picking and cropping the background picture, the backup PIN,
 * and SaveActivity saving and checking drawn gestures. Each test builds its activity fresh through
 * Robolectric and reads results back through the inherited AppHost helpers for preferences,
 * started intents, toasts and app files. Most gesture tests call writePhoto first, since without a
 * background photo SaveActivity toasts an error and finishes at once.
 */
package com.CaltaTo.PicturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.android.camera.CropImage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SetupTest extends AppHost {

	/**
	 * Gesture types for the three slots, in the lower-case form the preferences hold under
	 * FirstGesture, SecondGesture and ThirdGesture.
	 */
	private static final String[] POINT_LINE_CIRCLE = { "point", "line", "circle" };

	/**
	 * Reads only the leading int of GestureN.data. The tests expect 2 for a point, 4 for a line
	 * and 3 for a circle, which matches how many values the later tests pass to saveGestures for
	 * each type. The read throws if the file is absent, so a passing call also proves the file was
	 * written.
	 */
	private int gestureSize(int i) throws Exception {
		DataInputStream in = new DataInputStream(app.openFileInput("Gesture" + i + ".data"));
		int size = in.readInt();
		in.close();
		return size;
	}

	/**
	 * Takes the first child of the content frame, where the activity's own content view sits; the
	 * gesture tests draw on whatever view is there.
	 */
	private View drawView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Builds SaveActivity with the Code extra that picks its mode; the tests use "Save" to record
	 * gestures and "Test" to check them.
	 */
	private SaveActivity saveActivity(String code) {
		return Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("Code", code))
				.setup().get();
	}

	/**
	 * Draws in the order of POINT_LINE_CIRCLE, with the same coordinates that
	 * testGesturesGrantsTheSavedOnes stores, so saving and checking see matching input.
	 */
	private void drawPointLineCircle(View view) {
		tap(view, 100, 100);
		stroke(view, 50, 300, 250, 300);
		circle(view, 160, 200, 60, 60);
	}

	/**
	 * The first Next starts GesturePreferences. On child 2, Next starts SaveActivity in Save mode
	 * and stays disabled until the PIN button has started SetupPIN. On child 4, the service button
	 * starts AService, and the last Next finishes the wizard.
	 */
	@Test
	public void wizardStepsOnSetupNextAndStartsEachScreen() {
		SetupWizard wizard = Robolectric.buildActivity(SetupWizard.class).setup().get();
		ViewFlipper flipper = wizard.findViewById(R.id.view_flipper);
		wizard.findViewById(R.id.next).performClick();
		assertEquals(GesturePreferences.class.getName(), nextStarted().getComponent().getClassName());
		// The check that the flipper shows child 1 comes only after GesturePreferences has been
		// built and the main looper idled.
		Robolectric.buildActivity(GesturePreferences.class).setup();
		idle();
		assertEquals(1, flipper.getDisplayedChild());
		// Jumps straight to child 2 instead of clicking through, so this step is tested apart from
		// the gesture screen.
		flipper.setDisplayedChild(2);
		wizard.findViewById(R.id.next).performClick();
		assertEquals("Save", nextStarted().getStringExtra("Code"));
		assertFalse(wizard.findViewById(R.id.next).isEnabled());
		wizard.findViewById(R.id.pin).performClick();
		assertEquals(SetupPIN.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(wizard.findViewById(R.id.next).isEnabled());
		flipper.setDisplayedChild(4);
		wizard.findViewById(R.id.service).performClick();
		assertEquals(AService.class.getName(), nextService().getComponent().getClassName());
		wizard.findViewById(R.id.next).performClick();
		assertTrue(wizard.isFinishing());
	}

	/**
	 * Before a first gesture is chosen, the second spinner is disabled. Selecting entry 1 stores
	 * the lower-case "point" and enables the second spinner. Without the plus key, that spinner's
	 * adapter holds 3 entries and no longer offers "Point" at position 1, and the note in
	 * textView0 stays visible.
	 */
	@Test
	public void gestureChoicesAreStoredAndNotOfferedTwiceWithoutKey() {
		GesturePreferences screen = Robolectric.buildActivity(GesturePreferences.class).setup().get();
		Spinner first = screen.findViewById(R.id.firstGesture);
		Spinner second = screen.findViewById(R.id.secondGesture);
		assertFalse(second.isEnabled());
		first.setSelection(1);
		// Lets the spinner's selection callback run before preferences are read.
		idle();
		assertEquals("point", prefs().getString("FirstGesture", null));
		assertTrue(second.isEnabled());
		assertEquals(3, second.getAdapter().getCount());
		assertFalse("Point".equals(second.getAdapter().getItem(1)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView0).getVisibility());
	}

	/**
	 * With point, line and circle already saved, the third spinner shows the capitalised label
	 * "Circle", and building the screen leaves all three stored values as they were.
	 */
	@Test
	public void gestureScreenShowsAndKeepsTheSavedChoices() throws Exception {
		saveGestures(POINT_LINE_CIRCLE);
		GesturePreferences screen = Robolectric.buildActivity(GesturePreferences.class).setup().get();
		idle();
		assertEquals("Circle", ((Spinner) screen.findViewById(R.id.thirdGesture)).getSelectedItem());
		assertEquals(Arrays.asList("point", "line", "circle"), Arrays.asList(prefs().getString("FirstGesture", null),
				prefs().getString("SecondGesture", null), prefs().getString("ThirdGesture", null)));
	}

	/**
	 * With the plus key installed, choosing entry 3 hides the note, and the second spinner keeps
	 * all 4 entries, one more than the 3 offered without the key.
	 */
	@Test
	public void plusKeyHidesTheNoteAndKeepsEveryType() throws Exception {
		installPlusKey();
		GesturePreferences screen = Robolectric.buildActivity(GesturePreferences.class).setup().get();
		((Spinner) screen.findViewById(R.id.firstGesture)).setSelection(3);
		idle();
		assertEquals(View.GONE, screen.findViewById(R.id.textView0).getVisibility());
		assertEquals(4, ((Spinner) screen.findViewById(R.id.secondGesture)).getAdapter().getCount());
	}

	/**
	 * A 1000 by 400 red PNG is picked through ACTION_GET_CONTENT and the crop that Image then
	 * starts is run. The saved photo must match the display size, be red at its centre, and Image
	 * must finish.
	 */
	@Test
	public void internalCropCutsThePictureToTheDisplay() throws Exception {
		File picture = new File(app.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Image image = Robolectric.buildActivity(Image.class).setup().get();
		image.findViewById(R.id.internal).performClick();
		IntentForResult pick = shadowOf(image).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Answers the pick with the PNG's file Uri, which makes Image start the crop intent read
		// on the next line.
		shadowOf(image).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(image).getNextStartedActivityForResult();
		// The cropper writes the photo to the output Uri carried in its intent, so only its result
		// code is passed back, with no data.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		shadowOf(image).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);

		Bitmap photo = BitmapFactory.decodeFile(new File(app.getFilesDir(), Constants.PHOTO_FILE).getPath());
		int width = image.getWindowManager().getDefaultDisplay().getWidth();
		int height = image.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(width, photo.getWidth());
		assertEquals(height, photo.getHeight());
		// The thresholds allow for lossy JPEG drift: the centre pixel must stay near pure red,
		// with red above 240 and green below 16.
		int pixel = photo.getPixel(width / 2, height / 2);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
		assertTrue(image.isFinishing());
	}

	/**
	 * The external path uses ACTION_PICK with EXTRA_OUTPUT pointing at the photo file in app
	 * files. A RESULT_CANCELED answer must toast "Image Not Cropped" and finish Image.
	 */
	@Test
	public void galleryCropWritesToOutputAndFailedCropToasts() throws Exception {
		Image image = Robolectric.buildActivity(Image.class).setup().get();
		image.findViewById(R.id.external).performClick();
		IntentForResult pick = shadowOf(image).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(app.getFilesDir(), Constants.PHOTO_FILE).getPath(), output.getPath());
		shadowOf(image).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Image Not Cropped", lastToast());
		assertTrue(image.isFinishing());
	}

	/**
	 * 0000 is refused with a toast and leaves the screen open; 4321 is stored as BackupPin and
	 * finishes it.
	 */
	@Test
	public void pinIsSavedAndDefaultRefused() {
		SetupPIN pin = Robolectric.buildActivity(SetupPIN.class).setup().get();
		EditText text = pin.findViewById(R.id.pin);
		text.setText("0000");
		pin.findViewById(R.id.set).performClick();
		assertEquals("0000 Is Not Allowed", lastToast());
		assertFalse(pin.isFinishing());
		text.setText("4321");
		pin.findViewById(R.id.set).performClick();
		assertEquals("4321", prefs().getString("BackupPin", null));
		assertTrue(pin.isFinishing());
	}

	/**
	 * With a photo and three gesture types present, Main's mainGestures entry starts SaveActivity
	 * in Save mode. Drawing the three shapes toasts "Done" and writes Gesture0 to Gesture2 with
	 * sizes 2, 4 and 3.
	 */
	@Test
	public void saveGesturesWritesEachGesture() throws Exception {
		writePhoto();
		saveGestures(POINT_LINE_CIRCLE);
		Main main = main();
		main.onPreferenceClick(main.findPreference("mainGestures"));
		Intent save = nextStarted();
		assertEquals("Save", save.getStringExtra("Code"));
		SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
		drawPointLineCircle(drawView(activity));
		assertEquals("Done", lastToast());
		assertEquals(2, gestureSize(0));
		assertEquals(4, gestureSize(1));
		assertEquals(3, gestureSize(2));
	}

	/**
	 * Only slot 0 is a circle. A three-point stroke along y 100 is refused because it ends away
	 * from its start. circle(view, 160, 200, 150, 10), whose last two arguments differ, is refused
	 * as an oval. Each refusal repeats the "1) Draw Circle" prompt, and no file is written until
	 * the 60 and 60 circle.
	 */
	@Test
	public void circleMustBeClosedAndRound() throws Exception {
		writePhoto();
		saveGestures(new String[] { "circle", "none", "none" });
		View view = drawView(saveActivity("Save"));
		stroke(view, 50, 100, 150, 100, 250, 100);
		circle(view, 160, 200, 150, 10);
		assertEquals(Arrays.asList("1) Draw Circle", "Please Lift Finger On The Starting Point Of Circle",
				"1) Draw Circle", "Ovals Are Not Allowed. Please Redraw Circle As Round As Possible", "1) Draw Circle"),
				toasts());
		assertFalse(new File(app.getFilesDir(), "Gesture0.data").exists());
		circle(view, 160, 200, 60, 60);
		assertEquals(3, gestureSize(0));
	}

	/**
	 * Gestures stored with the coordinates the drawing uses, checked through Main's mainTest
	 * entry, give "Access Granted" and finish SaveActivity.
	 */
	@Test
	public void testGesturesGrantsTheSavedOnes() throws Exception {
		writePhoto();
		saveGestures(POINT_LINE_CIRCLE, new float[] { 100, 100 }, new float[] { 50, 300, 250, 300 },
				new float[] { 160, 200, 60 });
		Main main = main();
		main.onPreferenceClick(main.findPreference("mainTest"));
		SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, nextStarted()).setup().get();
		drawPointLineCircle(drawView(activity));
		assertEquals("Access Granted", lastToast());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Test mode with a point at (100, 100) and a left-to-right line. A tap 80 pixels lower is
	 * denied, and the same line drawn right to left is denied; the screen stays open. A tap 70
	 * pixels lower with the correct line is granted, so here the point tolerance lies between 70
	 * and 80 pixels.
	 */
	@Test
	public void matchToleranceLineDirectionAndMissingSave() throws Exception {
		writePhoto();
		saveGestures(new String[] { "point", "line", "none" }, new float[] { 100, 100 },
				new float[] { 50, 300, 250, 300 });
		SaveActivity activity = saveActivity("Test");
		View view = drawView(activity);
		tap(view, 100, 180);
		stroke(view, 50, 300, 250, 300);
		assertTrue(toasts().contains("Access Denied"));
		// Clearing toasts between attempts makes each contains check see only that attempt's
		// messages.
		ShadowToast.reset();
		tap(view, 100, 100);
		stroke(view, 250, 300, 50, 300);
		assertTrue(toasts().contains("Access Denied"));
		assertFalse(activity.isFinishing());
		tap(view, 100, 170);
		stroke(view, 50, 300, 250, 300);
		assertEquals("Access Granted", lastToast());

		// With Gesture1.data deleted, the same correct input is denied, so a slot whose type is
		// set but whose saved file is gone fails the check.
		app.deleteFile("Gesture1.data");
		ShadowToast.reset();
		view = drawView(saveActivity("Test"));
		tap(view, 100, 100);
		stroke(view, 50, 300, 250, 300);
		assertTrue(toasts().contains("Access Denied"));
	}

	/**
	 * Before saveGestures is called, mainTest starts SetupPIN with a "Please setup PIN" toast.
	 * With all three slots set to none, it starts nothing and asks for a gesture. A point saved
	 * with an empty array also blocks mainTest, while mainGestures still opens SaveActivity in
	 * Save mode.
	 */
	@Test
	public void securityCheckBranchesOfTheMainEntries() throws Exception {
		Main main = main();
		main.onPreferenceClick(main.findPreference("mainTest"));
		assertEquals(SetupPIN.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Please setup PIN", lastToast());

		saveGestures(new String[] { "none", "none", "none" });
		main.onPreferenceClick(main.findPreference("mainTest"));
		// Null here means the click started no activity.
		assertEquals(null, nextStarted());
		assertEquals("At Least One Gesture Needs To Be Enabled And Set", lastToast());

		saveGestures(new String[] { "point", "none", "none" }, new float[0]);
		main.onPreferenceClick(main.findPreference("mainTest"));
		assertEquals(null, nextStarted());
		main.onPreferenceClick(main.findPreference("mainGestures"));
		assertEquals("Save", nextStarted().getStringExtra("Code"));
	}

	/**
	 * Without writePhoto, the background cannot be loaded, so SaveActivity toasts the storage
	 * error and finishes at once.
	 */
	@Test
	public void saveActivityWithoutPhotoToastsAndFinishes() {
		SaveActivity activity = saveActivity("Save");
		assertEquals("Error Loading Background Image \n Storage Unaccessible", lastToast());
		assertTrue(activity.isFinishing());
	}
}
