/*
 * Collects a sequence of drawn gestures (point, line or circle) on the lock screen and compares
 * them with saved copies to decide whether to unlock. The constructor reads from preferences which
 * gesture kinds are enabled. It pairs each one with a live list and a saved list, appends a "done"
 * entry, loads the saves and prompts for slot 0. onTouch records each gesture into the current
 * slot on finger-up, and setMode(1) then advances mIndex. Reaching "done" runs match(), which
 * either unlocks or clears every slot and counts a retry, while onDraw repaints the start
 * indicator and what has been drawn so far.
 */
package com.CaltaTo.PicturePassword;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class LockScreenDrawView extends View implements View.OnTouchListener {

	/**
	 * Mode strings in slot order, compared against "point", "line" and "circle", with the "done"
	 * entry last so that advancing past the final real slot stays in range.
	 */
	private List<String> mEnabledGestures = new ArrayList<String>();
	/**
	 * Slot being drawn; indexes mEnabledGestures, mGestureDataList and mGestureSaveList alike.
	 */
	private int mIndex = 0;
	private String mMode = "";
	/**
	 * Touch samples of the circle in progress; cleared on every finger-up in circle mode.
	 */
	private List<CirclePoint> mCirclePoints = new ArrayList<CirclePoint>();
	private float initialX;
	private float initialY;
	private float deltaX;
	private float deltaY;
	/**
	 * -1 means no indicator, and onDraw skips the white dot while either coordinate is -1.
	 */
	private float IndicatorX = -1;
	private float IndicatorY = -1;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private Paint mPaintFillWhite;
	private Paint mPaintFillBlue;
	private Paint mPaintStrokeBlue;

	/**
	 * Only incremented, in setMode(-1); reaching retryTimeout hands over to PIN entry.
	 */
	private int retryCount = 0;
	private int retryTimeout;
	private int mLinearValidationErrorTolerance;
	private int mCirclePosValidationErrorTolerance;
	private int mCircleRadiusValidationErrorTolerance;

	private boolean mDisplayDrawnGestures;
	private boolean mDisplayStartPointIndicator;

	// Match
	private List<Float> mFirstGestureData = new ArrayList<Float>();
	/**
	 * Only the lists of enabled gestures go into mGestureDataList, packed in order, so slot 0
	 * there may be any of these three.
	 */
	private List<Float> mSecondGestureData = new ArrayList<Float>();
	private List<Float> mThirdGestureData = new ArrayList<Float>();

	// Saved
	private List<Float> mFirstGestureSave = new ArrayList<Float>();
	/**
	 * Filled by loadData from the save file of the same packed slot index.
	 */
	private List<Float> mSecondGestureSave = new ArrayList<Float>();
	private List<Float> mThirdGestureSave = new ArrayList<Float>();

	// Match
	private List<List<Float>> mGestureDataList = new ArrayList<List<Float>>();

	// Saved
	private List<List<Float>> mGestureSaveList = new ArrayList<List<Float>>();

	public LockScreenDrawView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		mContext = context;
		// Preferences come from Utilities.mContext, not from the context passed in.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Utilities.mContext);

		// Paints
		int mThemeColor = mSharedPreferences.getInt(Constants.THEME_COLOR,
				Color.rgb(57, 146, 181));
		mPaintFillWhite = new Paint();
		mPaintFillWhite.setColor(Color.WHITE);
		mPaintFillWhite.setAntiAlias(true);
		mPaintFillWhite.setStrokeWidth(7);

		mPaintFillBlue = new Paint();
		// Rebuilding the colour from its red, green and blue parts drops its alpha, so the paint
		// is fully opaque.
		mPaintFillBlue.setColor(Color.rgb(Color.red(mThemeColor), Color
				.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintFillBlue.setAntiAlias(true);
		mPaintFillBlue.setStrokeWidth(7);

		mPaintStrokeBlue = new Paint();
		mPaintStrokeBlue.setColor(Color.rgb(Color.red(mThemeColor), Color
				.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintStrokeBlue.setAntiAlias(true);
		// STROKE makes drawn circles outlines, while the two fill paints give solid dots and
		// lines.
		mPaintStrokeBlue.setStyle(Paint.Style.STROKE);
		mPaintStrokeBlue.setStrokeWidth(7);

		// Read Data
		String firstGesture = mSharedPreferences.getString(Constants.FIRST_GESTURE,
				Constants.GESTURE_NONE);
		String secondGesture = mSharedPreferences.getString(Constants.SECOND_GESTURE,
				Constants.GESTURE_NONE);
		String thirdGesture = mSharedPreferences
				.getString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE);

		// If the first gesture is disabled, the second becomes slot 0, and it is read from and
		// compared with the save file for index 0.
		if (!firstGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(firstGesture);
			mGestureDataList.add(mFirstGestureData);
			mGestureSaveList.add(mFirstGestureSave);
		}
		if (!secondGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(secondGesture);
			mGestureDataList.add(mSecondGestureData);
			mGestureSaveList.add(mSecondGestureSave);
		}
		if (!thirdGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(thirdGesture);
			mGestureDataList.add(mThirdGestureData);
			mGestureSaveList.add(mThirdGestureSave);
		}
		mEnabledGestures.add("done");

		// These values are stored as strings; a non-numeric value makes parseInt throw
		// NumberFormatException and construction fails.
		retryTimeout = Integer.parseInt(mSharedPreferences.getString(
				Constants.RETRY_TIMEOUT, "10"));
		mLinearValidationErrorTolerance = Integer.parseInt(mSharedPreferences
				.getString(Constants.LINEAR_VALIDATION_ERROR_TOLERANCE, Constants.LINEAR_VALIDATION_ERROR_TOLERANCE_DEF));
		mCirclePosValidationErrorTolerance = Integer
				.parseInt(mSharedPreferences.getString(
						Constants.CIRCLE_POS_VALIDATION_ERROR_TOLERANCE, Constants.CIRCLE_POS_VALIDATION_ERROR_TOLERANCE_DEF));
		mCircleRadiusValidationErrorTolerance = Integer
				.parseInt(mSharedPreferences.getString(
						Constants.CIRCLE_RADIUS_VALIDATION_ERROR_TOLERANCE, Constants.CIRCLE_RADIUS_VALIDATION_ERROR_TOLERANCE_DEF));
		mDisplayDrawnGestures = mSharedPreferences.getBoolean(
				Constants.DISPLAY_DRAWN_GESTURES, true);
		mDisplayStartPointIndicator = mSharedPreferences.getBoolean(
				Constants.DISPLAY_START_POINT_INDICATOR, true);

		// Must follow the setup above, because loadData loops over the size of mGestureDataList.
		loadData();
		// With no gesture enabled, slot 0 is "done"; no hint shows and onTouch records nothing in
		// that mode.
		setMode(0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (IndicatorX != -1 && IndicatorY != -1 && mDisplayStartPointIndicator) {
			canvas.drawCircle(IndicatorX, IndicatorY, 12, mPaintFillWhite);
		}
		if (mDisplayDrawnGestures == true) {
			for (int i = 0; i < mGestureDataList.size(); i++) {
				if (mGestureDataList.get(i) != null) {
					// The list length picks the shape: 2 is a point (x, y), 4 a line (x1, y1, x2,
					// y2), 3 a circle (cx, cy, r); empty lists draw nothing.
					if (mGestureDataList.get(i).size() == 2) {
						canvas.drawCircle(mGestureDataList.get(i).get(0),
								mGestureDataList.get(i).get(1), 12, mPaintFillBlue);
					} else if (mGestureDataList.get(i).size() == 4) {
						canvas.drawLine(mGestureDataList.get(i).get(0),
								mGestureDataList.get(i).get(1),
								mGestureDataList.get(i).get(2),
								mGestureDataList.get(i).get(3), mPaintFillBlue);
					} else if (mGestureDataList.get(i).size() == 3) {
						canvas.drawCircle(mGestureDataList.get(i).get(0),
								mGestureDataList.get(i).get(1),
								mGestureDataList.get(i).get(2), mPaintStrokeBlue);
					}
				} else {
					continue;
				}
			}
		} else {
			return;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Holds the event's monitor and waits up to 16 ms; an InterruptedException or any other
		// exception returns false, so the event is reported as unhandled.
		synchronized (event) { // Waits 16 milliseconds before handling
								// the event.
			try {
				event.wait(16);
				if (mMode.equals("circle")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialX = event.getX();
						initialY = event.getY();
						IndicatorX = initialX;
						IndicatorY = initialY;
						invalidate();
					}
					// Every event, including down, move and up, adds a sample, so processCircle
					// and isCircle see the whole path.
					CirclePoint CircPoint = new CirclePoint();
					CircPoint.x = event.getX();
					CircPoint.y = event.getY();
					mCirclePoints.add(CircPoint);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						IndicatorX = -1;
						IndicatorY = -1;
						// When the status is not secure, this finger-up only resets it to secure
						// and the stroke is not recorded, though the samples are still cleared.
						if (LockScreenActivity.mStatus == Constants.STATUS_SECURE) {
							// Displacement from press to release, which isCircle uses to check
							// that the loop was closed.
							deltaX = event.getX() - initialX;
							deltaY = event.getY() - initialY;
							// Must run before isCircle, which reads the centre and radius that
							// processCircle writes into the current slot.
							processCircle();
							if (isCircle()) {
								setMode(1);
							} else {
								// A rejected circle clears the slot and re-prompts the same slot
								// without counting a retry.
								mGestureDataList.get(mIndex).clear();
								setMode(0);
							}
							invalidate();
						} else {
							LockScreenActivity.mStatus = Constants.STATUS_SECURE;
						}
						mCirclePoints.clear();
					}
				} else if (mMode.equals("point") || mMode.equals("line")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialX = event.getX();
						initialY = event.getY();
						IndicatorX = initialX;
						IndicatorY = initialY;
						invalidate();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						IndicatorX = -1;
						IndicatorY = -1;
						if (LockScreenActivity.mStatus == Constants.STATUS_SECURE) {
							// A point records the release position, not the press.
							if (mMode.equals("point")) {
								mGestureDataList.get(mIndex).clear();
								mGestureDataList.get(mIndex).add(event.getX());
								mGestureDataList.get(mIndex).add(event.getY());
							} else if (mMode.equals("line")) {
								// A line stores the press point first and the release point
								// second, and match compares them in that order.
								mGestureDataList.get(mIndex).clear();
								mGestureDataList.get(mIndex).add(initialX);
								mGestureDataList.get(mIndex).add(initialY);
								mGestureDataList.get(mIndex).add(event.getX());
								mGestureDataList.get(mIndex).add(event.getY());
							}
							invalidate();
							setMode(1);
						} else {
							LockScreenActivity.mStatus = Constants.STATUS_SECURE;
						}
					}
				}
				// Returning true keeps the following move and up events coming to this listener.
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	private void showHintToast() {
		if (mMode.equals("point")) {
			// Hints count from 1, so mIndex 0 gives "1) Draw Point".
			Utilities.showToast(mContext, Integer.toString(mIndex + 1)
					+ ") Draw Point", Constants.TOAST_HINTS, false);
		} else if (mMode.equals("line")) {
			Utilities.showToast(mContext, Integer.toString(mIndex + 1)
					+ ") Draw Line", Constants.TOAST_HINTS, false);
		} else if (mMode.equals("circle")) {
			Utilities.showToast(mContext, Integer.toString(mIndex + 1)
					+ ") Draw Circle", Constants.TOAST_HINTS, false);
		}
	}

	@SuppressWarnings("static-access")
	private void setMode(int step) {
		if (step == 0) {
			mMode = mEnabledGestures.get(mIndex);
			showHintToast();
		} else if (step == 1) {
			mIndex += 1;
			mMode = mEnabledGestures.get(mIndex);
			if (mMode.equals("done")) {
				if (match()) {
					Utilities.showToast(mContext, "Access Granted", Constants.TOAST_ACCESS_GRANTED, false);
					LockScreenActivity.unlockDevice();
				} else {
					Utilities.showToast(mContext, "Access Denied", Constants.TOAST_ACCESS_DENIED, false);
					// Clears the drawn lists before restarting, so the next try starts blank while
					// the saves stay loaded.
					reload();
					setMode(-1);
				}
			} else {
				showHintToast();
				Utilities.vibrate(mContext);
			}
		} else if (step == -1) {
			Utilities.vibrate(mContext);
			retryCount += 1;
			// With the default retryTimeout of 10, the tenth failure calls enablePIN instead of
			// restarting; an exited status skips PIN and restarts at slot 0.
			if (retryCount >= retryTimeout
					&& LockScreenActivity.mStatus != Constants.STATUS_EXITED) {
				LockScreenActivity.enablePIN();
			} else {
				mIndex = 0;
				setMode(0);
			}
		}
	}

	/**
	 * Fits a circle to the samples' bounding box: the centre is the box middle and the radius
	 * averages the half width and half height. For example, samples spanning x 100..300 and y
	 * 200..400 give centre (200, 300) and radius (200 + 200) / 4 = 100. It needs at least one
	 * sample, which the finger-up always supplies.
	 */
	private void processCircle() {
		float circleTopY = 0;
		float circleBottomY = mCirclePoints.get(0).y;
		float circleRightX = 0;
		float circleLeftX = mCirclePoints.get(0).x; // from the left
		for (CirclePoint cPoint : mCirclePoints) { // Get Circle Boundary
			// "Top" holds the largest y, which is lowest on screen because screen y grows
			// downward.
			if (cPoint.y > circleTopY) {
				circleTopY = cPoint.y;
			}
			if (cPoint.y < circleBottomY) {
				circleBottomY = cPoint.y;
			}
			if (cPoint.x > circleRightX) {
				circleRightX = cPoint.x;
			}
			if (cPoint.x < circleLeftX) {
				circleLeftX = cPoint.x;
			}
		}
		float circleDeltaX = circleRightX - circleLeftX;
		float circleDeltaY = circleTopY - circleBottomY;
		float CircleY = circleDeltaY / 2 + circleBottomY;
		float CircleX = circleDeltaX / 2 + circleLeftX;
		float CircleR = (circleDeltaY + circleDeltaX) / 4;
		mGestureDataList.get(mIndex).clear();
		mGestureDataList.get(mIndex).add(CircleX);
		mGestureDataList.get(mIndex).add(CircleY);
		mGestureDataList.get(mIndex).add(CircleR);
	}

	/**
	 * Each save file holds an int count followed by that many floats, and slot i reads "Gesture" +
	 * i + ".data". A missing or short file is skipped silently, leaving that save list empty or
	 * holding only the floats read before the failure.
	 */
	private void loadData() {
		for (int i = 0; i < mGestureDataList.size(); i++) {
			try (FileInputStream inputStream = mContext.openFileInput("Gesture"
						+ Integer.toString(i) + ".data")) {
				DataInputStream inputData = new DataInputStream(inputStream);
				int sz = inputData.readInt();
				for (int x = 0; x < sz; x++) {
					mGestureSaveList.get(i).add(inputData.readFloat());
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Accepts the stroke only if the release lies within CIRCLE_POS_TOLERANCE of the press and
	 * every sample lies within CIRCLE_RADIUS_TOLERANCE of the fitted radius. For example, with
	 * radius 100 and a tolerance of 20, a sample 125 px from the centre rejects it.
	 */
	private boolean isCircle() {
		// Check Starting Point Exceeded Tolerable Range
		boolean circlePos = true;
		boolean circleRad = true;
		if (getDistance(deltaX, deltaY) > Constants.CIRCLE_POS_TOLERANCE) {
			circlePos = false;
		}
		// Check Circle Path Exceeded Tolerable Range
		for (CirclePoint cPoint : mCirclePoints) {
			if (getDistance(cPoint.x, cPoint.y, mGestureDataList.get(mIndex)
					.get(0), mGestureDataList.get(mIndex).get(1)) > mGestureDataList
					.get(mIndex).get(2) + Constants.CIRCLE_RADIUS_TOLERANCE
					|| getDistance(cPoint.x, cPoint.y, mGestureDataList.get(
							mIndex).get(0), mGestureDataList.get(mIndex).get(1)) < mGestureDataList
							.get(mIndex).get(2) - Constants.CIRCLE_RADIUS_TOLERANCE) {
				circleRad = false;
			}
		}

		// When both checks fail, only the position message is shown.
		if (circlePos == false) {
			Utilities.showToast(mContext,
					"Please Lift Finger On The Starting Point Of Circle", Constants.TOAST_PERSIST,
					false);
		} else if (circleRad == false) {
			Utilities.showToast(mContext,
					"Ovals Are Not Allowed. Please Redraw Circle As Round As Possible",
					Constants.TOAST_PERSIST, false);
		}
		return (circlePos && circleRad);
	}

	/**
	 * The int cast truncates, so distances are whole pixels rounded down: offsets 3 and 4 give 5,
	 * while offsets 1 and 1 give 1, not 1.414.
	 */
	private float getDistance(float x, float y, float a, float b) {
		// (x,y) - Screen Point; (a,b) - User Point
		return (int) Math.sqrt((a - x) * (a - x) + (b - y) * (b - y)); // The Pythagorean Theorem
	}

	private float getDistance(float dx, float dy) {
		// dx - Change in X; dy - Change in Y
		return (int) Math.sqrt(dx * dx + dy * dy); // The Pythagorean Theorem
	}

	/**
	 * Compares each drawn slot with the save at the same index. Every slot is checked even after a
	 * mismatch. A saved list with fewer entries than the drawn one is a mismatch.
	 */
	private boolean match() {
		boolean match = true;
		for (int i = 0; i < mGestureDataList.size(); i++) {
			if (mGestureSaveList.get(i).size() < mGestureDataList.get(i).size()) {
				match = false;
			} else if (mGestureDataList.get(i) != null) {
				if (mGestureDataList.get(i).size() == 2) {
					// A point compares its single coordinate pair against the linear tolerance, in
					// whole pixels.
					if (getDistance(mGestureDataList.get(i).get(0),
							mGestureDataList.get(i).get(1), mGestureSaveList
									.get(i).get(0), mGestureSaveList.get(i)
									.get(1)) > mLinearValidationErrorTolerance) {
						match = false;
					}
				} else if (mGestureDataList.get(i).size() == 4) {
					// Each endpoint is checked against the saved endpoint of the same order, so
					// the same line drawn in the opposite direction fails.
					if (getDistance(mGestureDataList.get(i).get(0),
							mGestureDataList.get(i).get(1), mGestureSaveList
									.get(i).get(0), mGestureSaveList.get(i)
									.get(1)) > mLinearValidationErrorTolerance) {
						match = false;
					}
					if (getDistance(mGestureDataList.get(i).get(2),
							mGestureDataList.get(i).get(3), mGestureSaveList
									.get(i).get(2), mGestureSaveList.get(i)
									.get(3)) > mLinearValidationErrorTolerance) {
						match = false;
					}
				} else if (mGestureDataList.get(i).size() == 3) {
					// A circle's centre and radius have their own tolerances. Drawn lists of any
					// other length, including empty, add no check for that slot.
					if (getDistance(mGestureDataList.get(i).get(0),
							mGestureDataList.get(i).get(1), mGestureSaveList
									.get(i).get(0), mGestureSaveList.get(i)
									.get(1)) > mCirclePosValidationErrorTolerance) {
						match = false;
					}
					if (Math.abs(mGestureDataList.get(i).get(2)
							- mGestureSaveList.get(i).get(2)) > mCircleRadiusValidationErrorTolerance) {
						match = false;
					}
				}
			}
		}
		return match;
	}

	/**
	 * Clears only the drawn lists; the loaded saves are kept for the next attempt.
	 */
	private void reload() {
		for (int i = 0; i < mGestureDataList.size(); i++) {
			mGestureDataList.get(i).clear();
		}
	}

}
