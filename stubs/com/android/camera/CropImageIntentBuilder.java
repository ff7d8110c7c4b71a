/*
 * Stand-in for the crop library's CropImageIntentBuilder, which no registry here serves. Only the
 * members that Image calls: it builds the Intent that starts this folder's CropImage activity.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

	private final int mAspectX, mAspectY, mOutputX, mOutputY;
	private final Uri mSaveUri;
	private Uri mSourceImage;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		mOutputX = outputX;
		mOutputY = outputY;
		mSaveUri = saveUri;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		mSourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(mSourceImage);
		intent.putExtra("aspectX", mAspectX);
		intent.putExtra("aspectY", mAspectY);
		intent.putExtra("outputX", mOutputX);
		intent.putExtra("outputY", mOutputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		return intent;
	}
}
