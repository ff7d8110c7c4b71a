/*
 * Lets the user pick a picture and saves it, cropped to the display size, as PhotoData.jpg in
 * private app storage. The internal button picks any image and then hands it to
 * CropImageIntentBuilder, so the result arrives in two steps. The external button asks the gallery
 * to pick and crop in one step, and its result returns directly under REQ_CODE_CROP_IMAGE. Both
 * paths finish the activity once cropping ends or is cancelled.
 */
package com.CaltaTo.PicturePassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.android.camera.CropImageIntentBuilder;

import java.io.File;
import java.io.FileOutputStream;

import org.acra.ACRA;

@SuppressLint("WorldWriteableFiles")
public class Image extends Activity implements View.OnClickListener {

	Button mInternal;
	Button mExternal;

	private int mDisplayWidth;
	private int mDisplayHeight;

	private static final int REQ_CODE_PICK_IMAGE = 1;
	private static final int REQ_CODE_CROP_IMAGE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		// Locks the screen to portrait unless Utilities.landscapeMode() reports landscape.
		if (!Utilities.landscapeMode())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The screen size sets the crop output and aspect; for example, a 480x800 display yields a
		// 480x800 crop with aspect 480:800.
		Display display = getWindowManager().getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		mDisplayHeight = display.getHeight();

		mInternal = (Button) findViewById(R.id.internal);
		mExternal = (Button) findViewById(R.id.external);
		mInternal.setOnClickListener(this);
		mExternal.setOnClickListener(this);
	}

	private Uri getFileUri(int mode) {
		try {
			// Opening and closing the stream creates or empties the file with the given mode
			// before the cropper writes to it; on failure the error is shown and reported, but the
			// Uri is still returned.
			FileOutputStream fos = openFileOutput(Constants.PHOTO_FILE, mode);
			fos.close();
		} catch (Exception e) {
			Utilities.showToast(this, "Error Writing Data To Internal Storage \n Storage Unaccessible",
					Constants.TOAST_ERROR, true);
			ACRA.getErrorReporter().handleException(e);
		}

		File mFile = new File(getFilesDir(), Constants.PHOTO_FILE);
		return Uri.fromFile(mFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				CropImageIntentBuilder builder = new CropImageIntentBuilder(mDisplayWidth, mDisplayHeight, mDisplayWidth,
						mDisplayHeight, getFileUri(Context.MODE_PRIVATE));

				builder.setSourceImage(data.getData());
				Intent crop = builder.getIntent(this);
				startActivityForResult(crop, REQ_CODE_CROP_IMAGE);
			} else {
				// A cancelled pick ends the activity without cropping.
				finish();
			}
			break;
		case REQ_CODE_CROP_IMAGE:
			// Any result other than OK shows an error toast, and the activity closes either way.
			if (resultCode != RESULT_OK) {
				Utilities.showToast(this, "Image Not Cropped", Constants.TOAST_ERROR, true);
			}
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.internal:
			Intent selectImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
			selectImageIntent.setType("image/*");
			// The chosen content Uri comes back to onActivityResult under REQ_CODE_PICK_IMAGE.
			startActivityForResult(selectImageIntent, REQ_CODE_PICK_IMAGE);
			break;

		case R.id.external:
			// The crop extras below ask the picking app to crop before it returns, so this result
			// skips the pick step.
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", mDisplayWidth);
			intent.putExtra("aspectY", mDisplayHeight);
			intent.putExtra("return-data", false);
			// The gallery app writes the cropped picture into this file, so others may write it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(Context.MODE_WORLD_WRITEABLE));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			startActivityForResult(intent, REQ_CODE_CROP_IMAGE);
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (SetupWizard.mSetupRunning) {
			sendBroadcast(new Intent(Constants.SETUP_NEXT_INTENT));
		}
	}
}
