/*
 * Unlock test view that asks the user to redraw each enabled gesture in turn (a point, line or
 * circle) and compares the drawings with saved ones. The constructor reads the enabled gestures
 * from preferences into mEnabledGestures and ends the list with a "done" marker. Each gesture is
 * paired with an attempt list and a saved list at the same index, and loadData fills the saved
 * lists from Gesture{i}.data. onTouch records an attempt for the gesture at mIndex and calls
 * setMode to advance. At "done", match() compares every attempt with its saved data and either
 * calls SaveActivity.exit() or clears all attempts and starts over.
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
import android.view.View.OnTouchListener;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gesture test screen: replays the enabled gestures in order and compares each drawing with the one
 * saved in Gesture{i}.data.
 */
public class TestDrawView extends View implements OnTouchListener {

	/*Gesture Data Variables*/
	private List<String> mEnabledGestures = new ArrayList<String>();
	/**
	 * Position in mEnabledGestures, mGestureDataList and mGestureSaveList, which are kept
	 * index-aligned.
	 */
	private int mIndex = 0;
	/**
	 * Current gesture type: "point", "line", "circle" or "done". For any other value, onTouch
	 * records nothing.
	 */
	private String mMode = "";
	/**
	 * Every touch sample of the circle being drawn, from down to up; cleared after each circle is
	 * judged.
	 */
	private List<CirclePoint> mCirclePoints = new ArrayList<CirclePoint>();

	/**
	 * -1 on both means no finger is down, so onDraw skips the white indicator.
	 */
	private float IndicatorX = -1f;
	private float IndicatorY = -1f;

	/*onTouch Variables*/
	private float initialX;
	private float initialY;
	/**
	 * Offset from the circle's first touch to its last, read by isCircle to check that the circle
	 * was closed.
	 */
	private float deltaX;
	private float deltaY;
	
	/* Pattern Variables */
	private List<Float> mFirstGestureData = new ArrayList<Float>();
	private List<Float> mSecondGestureData = new ArrayList<Float>();
	private List<Float> mThirdGestureData = new ArrayList<Float>();
	private List<Float> mFirstGestureSave = new ArrayList<Float>();
	private List<Float> mSecondGestureSave = new ArrayList<Float>();
	private List<Float> mThirdGestureSave = new ArrayList<Float>();
	/**
	 * Attempt lists of the enabled gestures only, as floats: two for a point (x, y), four for a
	 * line (start x, y, end x, y), three for a circle (center x, y, radius). The size alone tells
	 * onDraw and match() the type.
	 */
	private List<List<Float>> mGestureDataList = new ArrayList<List<Float>>();
	/**
	 * Saved data in the same layout, matched by index to mGestureDataList.
	 */
	private List<List<Float>> mGestureSaveList = new ArrayList<List<Float>>();

	/*Context Variables*/
	private Context mContext;
	
	/* Preference Related Variables */
	private SharedPreferences mSharedPreferences;
	/**
	 * Pixel tolerances used by match(), read as strings from preferences and parsed once in the
	 * constructor.
	 */
	private int mLinearValidationErrorTolerance;
	private int mCirclePosValidationErrorTolerance;
	private int mCircleRadiusValidationErrorTolerance;
	
	/* Paint Related Variables */
	private Paint mPaintFillWhite;
	private Paint mPaintFillBlue;
	private Paint mPaintStrokeBlue;

	public TestDrawView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		
		mContext = context;
		// Preferences come from Utilities.mContext, while the gesture files are read through the
		// passed context.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utilities.mContext);
		
		int mThemeColor = mSharedPreferences.getInt(Constants.THEME_COLOR, Color.rgb(57, 146, 181));
		mPaintFillWhite = new Paint();
		mPaintFillWhite.setColor(Color.WHITE);
		mPaintFillWhite.setAntiAlias(true);
		mPaintFillWhite.setStrokeWidth(7.0f);
		mPaintFillBlue = new Paint();
		// Rebuilding the color from its RGB parts drops the theme color's alpha, so both blue
		// paints are opaque.
		mPaintFillBlue.setColor(Color.rgb(Color.red(mThemeColor), Color.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintFillBlue.setAntiAlias(true);
		mPaintFillBlue.setStrokeWidth(7.0f);
		mPaintStrokeBlue = new Paint();
		mPaintStrokeBlue.setColor(Color.rgb(Color.red(mThemeColor), Color.green(mThemeColor), Color.blue(mThemeColor)));
		mPaintStrokeBlue.setAntiAlias(true);
		mPaintStrokeBlue.setStyle(Paint.Style.STROKE);
		mPaintStrokeBlue.setStrokeWidth(7.0f);
		
		final String First = mSharedPreferences.getString(Constants.FIRST_GESTURE, Constants.GESTURE_NONE);
		final String Second = mSharedPreferences.getString(Constants.SECOND_GESTURE, Constants.GESTURE_NONE);
		final String Third = mSharedPreferences.getString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE);
		
		// Disabled slots are skipped, so indexes are compacted. With the first gesture off and the
		// other two on, index 0 is the second gesture and its data is read from Gesture0.data.
		if (!First.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(First);
			mGestureDataList.add(mFirstGestureData);
			mGestureSaveList.add(mFirstGestureSave);
		}
		
		if (!Second.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(Second);
			mGestureDataList.add(mSecondGestureData);
			mGestureSaveList.add(mSecondGestureSave);
		}
		
		if (!Third.equals(Constants.GESTURE_NONE)) {
			mEnabledGestures.add(Third);
			mGestureDataList.add(mThirdGestureData);
			mGestureSaveList.add(mThirdGestureSave);
		}
		
		// Marker that setMode treats as the end of the sequence. With no gesture enabled it is the
		// only entry, and touches record nothing.
		mEnabledGestures.add("done");

		// A stored value that is not an integer makes parseInt throw here.
		mLinearValidationErrorTolerance = Integer.parseInt(mSharedPreferences.getString(Constants.LINEAR_VALIDATION_ERROR_TOLERANCE, Constants.LINEAR_VALIDATION_ERROR_TOLERANCE_DEF));
		mCirclePosValidationErrorTolerance = Integer.parseInt(mSharedPreferences.getString(Constants.CIRCLE_POS_VALIDATION_ERROR_TOLERANCE, Constants.CIRCLE_POS_VALIDATION_ERROR_TOLERANCE_DEF));
		mCircleRadiusValidationErrorTolerance = Integer.parseInt(mSharedPreferences.getString(Constants.CIRCLE_RADIUS_VALIDATION_ERROR_TOLERANCE, Constants.CIRCLE_RADIUS_VALIDATION_ERROR_TOLERANCE_DEF));
		
		// Must follow the list setup, since loadData reads one file per entry of mGestureDataList.
		loadData();
		
		setMode(0);
	}

	@Override
	public void onDraw(Canvas canvas) { 
        if (IndicatorX != -1 && IndicatorY != -1) {
        	canvas.drawCircle(IndicatorX, IndicatorY, 12, mPaintFillWhite);
        }
        
        // Each attempt is drawn by its size: two values as a dot, four as a line, three as an
        // outlined circle.
        for (int i = 0; i < mGestureDataList.size(); i++) {
        	if (mGestureDataList.get(i) != null) {
        		if (mGestureDataList.get(i).size() == 2) {
        			canvas.drawCircle(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), 12, mPaintFillBlue);
        		} else if (mGestureDataList.get(i).size() == 4) {
        			canvas.drawLine(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureDataList.get(i).get(2), mGestureDataList.get(i).get(3), mPaintFillBlue);
        		} else if (mGestureDataList.get(i).size() == 3) {
        			canvas.drawCircle(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureDataList.get(i).get(2), mPaintStrokeBlue);
        		}
        	}
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// wait() needs the event's monitor, so the lock is taken; each event then pauses up to 16
		// ms before it is handled.
		synchronized(event) {
			 try {
				 event.wait(16);
				 if (mMode.equals("circle")) {
					 if(event.getAction() == MotionEvent.ACTION_DOWN) {
						 initialX = event.getX();
						 initialY = event.getY();
						 IndicatorX = initialX;
	         			 IndicatorY = initialY;
	         			 invalidate();
					 }
					 // Every event (down, move and up) adds a sample. The lift point is therefore
					 // included, and the list is never empty when processCircle runs.
					 CirclePoint circlePt = new CirclePoint();
					 circlePt.x = event.getX();
					 circlePt.y = event.getY();
					 mCirclePoints.add(circlePt);
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 IndicatorX = -1f;
	         			 IndicatorY = -1f;
						 deltaX = event.getX() - initialX;
						 deltaY = event.getY() - initialY;
						 processCircle();
						 // A failed circle clears only this attempt, and setMode(0) keeps mIndex,
						 // so the same gesture is asked for again.
						 if (this.isCircle()) {
							 setMode(1);
						 } else {
							 mGestureDataList.get(mIndex).clear();
							 setMode(0);
						 }
						 invalidate();
						 mCirclePoints.clear();
					 }
				 } else if (mMode.equals("point") || mMode.equals("line")) {
					 // Only down and up matter for points and lines; moves do nothing beyond the
					 // wait.
					 if(event.getAction() == MotionEvent.ACTION_DOWN) {
						 initialX = event.getX();
						 initialY = event.getY();
						 IndicatorX = initialX;
	         			 IndicatorY = initialY;
	         			 invalidate();
					 }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 IndicatorX = -1f;
	         			 IndicatorY = -1f;
	         			 // A point keeps the lift position; a line keeps the down and lift
	         			 // positions.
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
				 return true;
			 } catch (Exception e) { 
				 return false; 
			 }
		 }
	}
	
	private void showHintToast() {
		if (mMode.equals("point")) {
			Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Point", Constants.TOAST_HINTS, true);
		} else if (mMode.equals("line")) {
			Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Line", Constants.TOAST_HINTS, true);
		} else if (mMode.equals("circle")) {
			Utilities.showToast(mContext, Integer.toString(mIndex + 1) + ") Draw Circle", Constants.TOAST_HINTS, true);
		}
	}
	
	/**
	 * step 0 shows the hint for the current gesture. Step 1 advances to the next gesture and
	 * checks the whole sequence at "done". Step -1 restarts from the first gesture.
	 */
	private void setMode(int step) {
		if (step == 0) {
			mMode = mEnabledGestures.get(mIndex);
			showHintToast();
		} else if (step == 1) {
			mIndex++;
			mMode = mEnabledGestures.get(mIndex);
			// After access is granted, mMode stays "done", so later touches record nothing.
			if (mMode.equals("done")) {
				if (match()) {
	         		Utilities.showToast(mContext, "Access Granted", Constants.TOAST_ACCESS_GRANTED, true);
	         		SaveActivity.exit();
	            } else {
	            	Utilities.showToast(mContext, "Access Denied", Constants.TOAST_ACCESS_DENIED, true);
	            	// Only attempts are cleared; saved lists stay loaded, so the retry compares
	            	// against the same data.
	            	reload();
	            	setMode(-1);
	            }
			} else {
				showHintToast();
			}
		} else if (step == -1) {
			mIndex = 0;
			setMode(0);
		}
	}
	
	/**
	 * Fits a circle to the bounding box of the samples, where circleTopY ends as the largest y and
	 * circleBottomY as the smallest. Samples spanning x 100 to 300 and y 200 to 400 give center
	 * (200, 300) and radius (200 + 200) / 4 = 100, the mean of the half width and half height.
	 */
	private void processCircle() {
		float circleTopY = 0;
		float circleRightX = 0;
		float circleBottomY = mCirclePoints.get(0).y;
		float circleLeftX = mCirclePoints.get(0).x;
		for(CirclePoint cPoint: mCirclePoints) {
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
		final float circleDeltaX = circleRightX - circleLeftX;
		final float circleDeltaY = circleTopY - circleBottomY;
		final float CircleY = (circleDeltaY/2) + circleBottomY;
		final float CircleX = (circleDeltaX/2) + circleLeftX;
		final float CircleR = (circleDeltaY + circleDeltaX)/4;
        mGestureDataList.get(mIndex).clear();
        mGestureDataList.get(mIndex).add(CircleX);
        mGestureDataList.get(mIndex).add(CircleY);
        mGestureDataList.get(mIndex).add(CircleR);
	}
	
	/**
	 * Each file holds an int count followed by that many floats. A missing or short file is
	 * silently skipped, leaving the saved list empty or partial; match() fails that gesture when
	 * the saved list is shorter than the attempt.
	 */
	private void loadData() {
		for (int i = 0; i < mGestureDataList.size(); i++) {
			try (FileInputStream mInputStream = mContext.openFileInput("Gesture" + Integer.toString(i) + ".data")) {
		    	DataInputStream mInputData = new DataInputStream(mInputStream);
		    	int size = mInputData.readInt();
		        for(int x = 0; x < size; x++)
		        {
		            mGestureSaveList.get(i).add(mInputData.readFloat());
		        }
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Passes only if the finger lifted within Constants.CIRCLE_POS_TOLERANCE of where it went
	 * down, and every sample lies within CIRCLE_RADIUS_TOLERANCE of the fitted radius. For a
	 * radius of 100 and a tolerance of 20, each sample must be 80 to 120 from the center. When
	 * both checks fail, only the closing hint is shown.
	 */
	private boolean isCircle() {
		boolean circlePos = true;
		boolean circleRad = true;
		if (getDistance(deltaX,deltaY) > Constants.CIRCLE_POS_TOLERANCE) {
			circlePos = false;
		}
		for(CirclePoint cPoint: mCirclePoints) {
			if (getDistance(cPoint.x, cPoint.y, mGestureDataList.get(mIndex).get(0), mGestureDataList.get(mIndex).get(1)) > mGestureDataList.get(mIndex).get(2) + Constants.CIRCLE_RADIUS_TOLERANCE || getDistance(cPoint.x, cPoint.y, mGestureDataList.get(mIndex).get(0), mGestureDataList.get(mIndex).get(1)) < mGestureDataList.get(mIndex).get(2) - Constants.CIRCLE_RADIUS_TOLERANCE) {
				circleRad = false;
			}
		}
		if (!circlePos) {
			Utilities.showToast(mContext, "Please Lift Finger On The Starting Point Of Circle", Constants.TOAST_PERSIST, true);
		} else if (!circleRad) {
			Utilities.showToast(mContext, "Ovals Are Not Allowed. Please Redraw Circle As Round As Possible", Constants.TOAST_PERSIST, true);
		}
		return circlePos && circleRad;
	}
	
	/**
	 * Euclidean distance truncated to whole pixels: (0, 0) to (3, 4.5) is about 5.41 and is
	 * returned as 5.
	 */
	private float getDistance(float x, float y, float a, float b) {
		return (int) Math.sqrt((a - x) * (a - x) + (b - y) * (b - y));
	}
	
	/**
	 * Length of the offset (dx, dy), truncated the same way.
	 */
	private float getDistance(float dx, float dy) {
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
	  
	/**
	 * Checks every gesture without stopping at the first mismatch, and the attempt's size picks
	 * the rule. Points compare the position and lines compare both endpoints, each against the
	 * linear tolerance. Circles compare the center against the position tolerance and the radius
	 * difference against the radius tolerance. With a linear tolerance of 30, a point 25 px from
	 * the saved one passes and one 31 px away fails.
	 */
	private boolean match() {
		boolean match = true;
		for (int i = 0; i < mGestureDataList.size(); i++) {
        	// A saved list shorter than the attempt, such as one left empty by a failed load,
        	// fails before any of its values are read.
        	if (mGestureSaveList.get(i).size() < mGestureDataList.get(i).size()) {
        		match = false;
        	} else if (mGestureDataList.get(i) != null) {
        		if (mGestureDataList.get(i).size() == 2) {
        			if (getDistance(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureSaveList.get(i).get(0), mGestureSaveList.get(i).get(1)) > mLinearValidationErrorTolerance) {
        				match = false;
        			}
        		} else if (mGestureDataList.get(i).size() == 4) {
        			if (getDistance(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureSaveList.get(i).get(0), mGestureSaveList.get(i).get(1)) > mLinearValidationErrorTolerance) {
        				match = false;
        			}
        			if (getDistance(mGestureDataList.get(i).get(2), mGestureDataList.get(i).get(3), mGestureSaveList.get(i).get(2), mGestureSaveList.get(i).get(3)) > mLinearValidationErrorTolerance) {
        				match = false;
        			}
        		} else if (mGestureDataList.get(i).size() == 3) {
        			if (getDistance(mGestureDataList.get(i).get(0), mGestureDataList.get(i).get(1), mGestureSaveList.get(i).get(0), mGestureSaveList.get(i).get(1)) > mCirclePosValidationErrorTolerance) {
        				match = false;
        			}
        			if (Math.abs(mGestureDataList.get(i).get(2) - mGestureSaveList.get(i).get(2)) > mCircleRadiusValidationErrorTolerance) {
        				match = false;
        			}
        		}
        	}
        }
		return match;
	}
	
	/**
	 * Empties every attempt list, so onDraw shows nothing and the next round starts fresh.
	 */
	private void reload() {
		for (int i = 0; i < mGestureDataList.size(); i++) {
			mGestureDataList.get(i).clear();
		}
	}
}
