/*
 * Stand-in for the crop library's crop activity, which no registry here serves. It shows no
 * crop frame: it cuts the largest centred region of the requested aspect from the source image,
 * scales it to outputX by outputY, writes it as JPEG to the output Uri and answers RESULT_OK, or
 * RESULT_CANCELED when the source can't be read or the output can't be written.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setResult(RESULT_CANCELED);
		try {
			InputStream in = getContentResolver().openInputStream(intent.getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int width = source.getWidth(), height = source.getHeight();
			int aspectX = intent.getIntExtra("aspectX", width), aspectY = intent.getIntExtra("aspectY", height);
			int cropWidth = width, cropHeight = (int) ((long) width * aspectY / aspectX);
			if (cropHeight > height) {
				cropWidth = (int) ((long) height * aspectX / aspectY);
				cropHeight = height;
			}
			Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
					cropWidth, cropHeight);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", cropWidth),
					intent.getIntExtra("outputY", cropHeight), true);
			OutputStream out = getContentResolver().openOutputStream(
					(Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
		}
		finish();
	}
}
