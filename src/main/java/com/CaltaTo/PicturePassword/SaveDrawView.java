/*
 * Records up to three setup gestures (point, line or circle) drawn on a touch view and stores each
 * one as a list of coordinates in app-private files. The constructor reads the enabled gesture
 * types from shared preferences and builds a queue of modes that ends in "done". setMode walks
 * that queue by mIndex and shows a hint toast for each step. onTouch fills the data list for the
 * current step, fitting and checking circles with processCircle and isCircle, while onDraw redraws
 * every stored gesture; reaching "done" calls saveData.
 */
package com.CaltaTo.PicturePassword;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SaveDrawView extends View implements OnTouchListener {
	
	/**
	 * Touch-down position of the current stroke and, for circles, the offset from it to the lift
	 * point, which isCircle uses to check that the stroke ended where it began.
	 */
	private float initialX, initialY, deltaX, deltaY;
	/**
	 * Mode names in drawing order, one per enabled gesture, followed by a final "done" entry;
	 * index i here matches index i in mGestureDataList.
	 */
	private List<String> mEnabledGestures = new ArrayList<String>();
	private String mMode = "";
	/**
	 * Position of the step being drawn; only setMode(1) moves it forward.
	 */
	private int mIndex = 0;
	private List<CirclePoint> mCirclePoints = new ArrayList<CirclePoint>();
	/**
	 * Location of the white touch-down marker; -1 hides it.
	 */
	private float IndicatorX = -1, IndicatorY = -1;
	private Context mContext;
    private SharedPreferences mSharedPreferences;
	private List<Float> mFirstGestureData = new ArrayList<Float>();
	private List<Float> mSecondGestureData = new ArrayList<Float>();
	private List<Float> mThirdGestureData = new ArrayList<Float>();
	/**
	 * Data lists of the enabled gestures, in order. The size of a list decides how onDraw renders
	 * it: 2 floats are a point, 4 a line (start then end), 3 a circle (center x, center y,
	 * radius).
	 */
	private List<List<Float>> mGestureDataList = new ArrayList<List<Float>>();
	
	private Paint mPaintFillWhite, mPaintFillBlue, mPaintStrokeBlue;
	
	public SaveDrawView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		mContext = context;
	    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utilities.mContext);
	    int mThemeColor = mSharedPreferences.getInt(Constants.THEME_COLOR, Color.rgb(57, 146, 181));
    	mPaintFillWhite = new Paint();
    	mPaintFillWhite.setColor(Color.WHITE);
		mPaintFillWhite.setAntiAlias(true);
		mPaintFillWhite.setStrokeWidth(7f);
		mPaintFillBlue = new Paint();
    	mPaintFillBlue.setColor(Color.rgb(Color.red(mThemeColor), Color.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintFillBlue.setAntiAlias(true);
		mPaintFillBlue.setStrokeWidth(7f);
		mPaintStrokeBlue = new Paint();
		mPaintStrokeBlue.setColor(Color.rgb(Color.red(mThemeColor), Color.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintStrokeBlue.setAntiAlias(true);
		mPaintStrokeBlue.setStyle(Style.STROKE);
		mPaintStrokeBlue.setStrokeWidth(7f);
		String firstGesture = mSharedPreferences.getString(Constants.FIRST_GESTURE, Constants.GESTURE_NONE);
		String secondGesture = mSharedPreferences.getString(Constants.SECOND_GESTURE, Constants.GESTURE_NONE);
		String thirdGesture = mSharedPreferences.getString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE);
		// Disabled slots are skipped, so with only the second and third enabled, their data sits
		// at indexes 0 and 1.
		if (!firstGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(firstGesture);
			mGestureDataList.add(mFirstGestureData);
		}
		if (!secondGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(secondGesture);
			mGestureDataList.add(mSecondGestureData);
		}
		if (!thirdGesture.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(thirdGesture);
			mGestureDataList.add(mThirdGestureData);
		}
		// Sentinel after the last gesture: landing on it saves the data. With no gesture enabled
		// it is index 0, and saving writes nothing.
		mEnabledGestures.add("done");
		setMode(0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Shown only while a finger is down, because ACTION_UP resets both coordinates to -1.
		if (IndicatorX != -1f && IndicatorY != -1f) canvas.drawCircle(IndicatorX, IndicatorY, 12f, mPaintFillWhite);
		for (int i = 0; i < mGestureDataList.size(); i++) {
			if (mGestureDataList.get(i) != null) {
				// Empty lists, such as a circle that failed its check, match no size and draw
				// nothing.
				if (mGestureDataList.get(i).size() == 2) canvas.drawCircle(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), 12f, mPaintFillBlue);
				else if (mGestureDataList.get(i).size() == 4) canvas.drawLine(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureDataList.get(i).get(2), mGestureDataList.get(i).get(3), mPaintFillBlue);
				else if (mGestureDataList.get(i).size() == 3) canvas.drawCircle(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureDataList.get(i).get(2), mPaintStrokeBlue);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized(event) {
			try {
				// wait needs the event's monitor, which the synchronized block holds; each event
				// pauses up to 16 ms before it is handled. Any exception makes the listener return
				// false.
				event.wait(16);
				if (mMode.equals("circle")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialX = event.getX();
						initialY = event.getY();
						IndicatorX = initialX;
						IndicatorY = initialY;
						invalidate();
					}
					// Every event of the stroke adds a sample, including down and up, so the list
					// is never empty when processCircle runs on lift.
					CirclePoint circlePt = new CirclePoint();
					circlePt.x = event.getX();
					circlePt.y = event.getY();
					mCirclePoints.add(circlePt);
					if (event.getAction() == MotionEvent.ACTION_UP) {
					    deltaX = event.getX() - initialX;
					    deltaY = event.getY() - initialY;
					    IndicatorX = -1;
					    IndicatorY = -1;
					    processCircle();
						// A valid circle advances to the next step; otherwise the fitted data is
						// cleared and setMode(0) repeats the same step and hint.
						if (isCircle()) setMode(1);
						else {
							mGestureDataList.get(mIndex).clear();
							setMode(0);
						}
					    invalidate();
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
					// Only the lift stores data: a point keeps the lift position, and a line keeps
					// the down and lift positions. The next step then starts.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						IndicatorX = -1;
						IndicatorY = -1;
						if (mMode.equals("point")) {
							mGestureDataList.get(mIndex).clear();
							mGestureDataList.get(mIndex).add(event.getX());
							mGestureDataList.get(mIndex).add(event.getY());
						} else if (mMode.equals("line")) {
							mGestureDataList.get(mIndex).clear();
							mGestureDataList.get(mIndex).add(initialX);
							mGestureDataList.get(mIndex).add(initialY);
							mGestureDataList.get(mIndex).add(event.getX());
							mGestureDataList.get(mIndex).add(event.getY());
						}
					    invalidate();
						setMode(1);
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	private void showHintToast() {
		// Hints number steps from 1, so mIndex 0 shows "1) Draw Point".
		if (mMode.equals("point")) Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Point", Constants.TOAST_PERSIST, true);
		else if (mMode.equals("line")) Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Line", Constants.TOAST_PERSIST, true);
		else if (mMode.equals("circle")) Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Circle", Constants.TOAST_PERSIST, true);
		else if (mMode.equals("done")) {
			Utilities.showToast(mContext, "Done", Constants.TOAST_PERSIST, true);
			saveData();
		}
	}
	
	private void setMode(int step) {
		if (step == 0) {
			// Step 0 keeps mIndex, which is how a failed circle restarts its step; any other value
			// advances first. Advancing past the last gesture lands on "done".
			mMode = mEnabledGestures.get(mIndex);
			showHintToast();
		} else {
			mIndex++;
			mMode = mEnabledGestures.get(mIndex);
			showHintToast();
		}
	}
	
	private void processCircle() {
		// Maximums start at 0 and minimums at the first sample, so for coordinates that are not
		// negative the loop yields the stroke's bounding box.
		float circleTopY = 0, circleBottomY = mCirclePoints.get(0).y;
		float circleRightX = 0, circleLeftX = mCirclePoints.get(0).x;
		for (CirclePoint cPoint : mCirclePoints) {
			if (cPoint.y > circleTopY) circleTopY = cPoint.y;
			if (cPoint.y < circleBottomY) circleBottomY = cPoint.y;
			if (cPoint.x > circleRightX) circleRightX = cPoint.x;
			if (cPoint.x < circleLeftX) circleLeftX = cPoint.x;
		}	
		float circleDeltaX = circleRightX - circleLeftX;
		float circleDeltaY = circleTopY - circleBottomY;
		float CircleY = circleDeltaY / 2 + circleBottomY;
		float CircleX = circleDeltaX / 2 + circleLeftX;
		// The radius is half the mean of the box width and height. For x 100 to 300 and y 200 to
		// 400, the center is (200, 300) and the radius is (200 + 200) / 4 = 100.
		float CircleR = (circleDeltaY + circleDeltaX) / 4;
		mGestureDataList.get(mIndex).clear();
		mGestureDataList.get(mIndex).add(CircleX);
		mGestureDataList.get(mIndex).add(CircleY);
		mGestureDataList.get(mIndex).add(CircleR);
	}
	
	private void saveData() {
		for (int i = 0; i < mGestureDataList.size(); i++) {
			try {
				// Files are numbered by position among the enabled gestures, so Gesture0.data
				// holds the first enabled gesture, whichever slot it came from.
				mContext.deleteFile("Gesture" + Integer.toString(i) + ".data");
			} catch (Exception e) {
				//nothing to delete
			}	
			try {
				FileOutputStream outputStream = mContext.openFileOutput("Gesture" + Integer.toString(i) + ".data", Context.MODE_PRIVATE);
				DataOutputStream outputData = new DataOutputStream(outputStream);						
				// Format: an int count, then that many floats, e.g. 3 followed by x, y and radius
				// for a circle.
				outputData.writeInt(mGestureDataList.get(i).size());
				for (Float value : mGestureDataList.get(i)) {
					outputData.writeFloat(value);
				}
				outputData.flush();
				outputData.close();
			} catch (Exception e) {
				Utilities.showToast(mContext, "Error Writing Data To Internal Storage \n Storage Unaccessible",
						Constants.TOAST_ERROR, true);
			}
		}
	}
	
	private boolean isCircle() {
		boolean circlePos = true, circleRad = true;
		if (getDistance(deltaX, deltaY) > Constants.CIRCLE_POS_TOLERANCE) circlePos = false;
		for (CirclePoint cPoint : mCirclePoints) {
			// Every sample must lie within CIRCLE_RADIUS_TOLERANCE of the fitted radius; a single
			// outlier fails the whole circle.
			if (getDistance(cPoint.x, cPoint.y, mGestureDataList.get(mIndex).get(0), mGestureDataList.get(mIndex).get(1)) > mGestureDataList.get(mIndex).get(2) + Constants.CIRCLE_RADIUS_TOLERANCE || 
			getDistance(cPoint.x, cPoint.y, mGestureDataList.get(mIndex).get(0), mGestureDataList.get(mIndex).get(1)) < mGestureDataList.get(mIndex).get(2) - Constants.CIRCLE_RADIUS_TOLERANCE)
			circleRad = false;
		}
		// When both checks fail, only the lift-point message is shown.
		if (!circlePos) Utilities.showToast(mContext, "Please Lift Finger On The Starting Point Of Circle", Constants.TOAST_PERSIST, true);
		else if (!circleRad) Utilities.showToast(mContext, "Ovals Are Not Allowed. Please Redraw Circle As Round As Possible", Constants.TOAST_PERSIST, true);
		return circlePos && circleRad;
	}

	private float getDistance(float x, float y, float a, float b) {
		// The distance is truncated to a whole number: (0,0) to (1,1) is 1.414, returned as 1.
		return (int)Math.sqrt((a - x) * (a - x) + (b - y) * (b - y));
	}
	
	private float getDistance(float dx, float dy) {
		return (int)Math.sqrt(dx * dx + dy * dy);
	}	
}
