/*
 * Lets the user crop an image file named by the imagePath extra and returns a result to the
 * calling activity. Setup runs only once the push service is up, either straight from onCreate or
 * later from onServiceStartCompleted. restoreRecentModels decodes the file scaled to the screen
 * and turned upright by its EXIF orientation, and the bitmap goes into a CropLayout. If decoding
 * fails, the activity ends at once with RESULT_OK and the original file's path, name and size from
 * storeRecentModels. Cancel ends it with RESULT_CANCELED, and saveBitmap with createTempFile
 * writes a bitmap as a JPEG into the temp docs folder.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.takusemba.cropme.CropLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageCropActivity extends EngageBaseActivity implements View.OnClickListener {

	private static final String TAG7 = ImageCropActivity.class.getSimpleName();
	private CropLayout cropLayout;
	/**
	 * Set in onCreate before callOnCreate runs, because the click listeners, finishWithResult and
	 * createTempFile all read it through get().
	 */
	protected WeakReference<ImageCropActivity> _instance;
	/**
	 * Source image path from the imagePath extra; a missing or empty value ends the activity as
	 * cancelled before any view is bound.
	 */
	private String imagePath2;

	private void callOnCreate() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("imagePath")) {
			imagePath2 = extras.getString("imagePath", "");
		}
		// Covers both a missing extra, where the field stays null, and the empty default returned
		// by getString.
		if (imagePath2 == null || imagePath2.length() == 0) {
			finishWithResult(Activity.RESULT_CANCELED, null);
			return;
		}
		cropLayout = findViewById(R.id.CropImageView);
		findViewById(R.id.btnCancel).setOnClickListener(_instance.get());
		findViewById(R.id.btnDone).setOnClickListener(_instance.get());

		try {
			// A null bitmap means decoding ran out of memory; the caller then gets the uncropped
			// file back instead of an error, and the catch does the same for any other exception.
			Bitmap bitmap = restoreRecentModels();
			if (bitmap != null) {
				cropLayout.setBitmap(bitmap);
			}else {
				Intent returnIntent = null;
				returnIntent = storeRecentModels();
				finishWithResult(Activity.RESULT_OK, returnIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Intent returnIntent = null;
			returnIntent = storeRecentModels();
			finishWithResult(Activity.RESULT_OK, returnIntent);
		}

		// The listener receives the output of cropLayout.crop(), which the Done button triggers.
		cropLayout.addOnCropListener(new ImageCropListener(this));
	}

	/**
	 * Writes the bitmap as a JPEG into a new temp file.
	 * 
	 * @param bitmap the bitmap to save
	 * @return the written file, or null on failure
	 */
	File saveBitmap(Bitmap bitmap) {

	    Log.d(TAG7, "saveImage() Begin");
	    File file = createTempFile();
		// Any file already at the temp path is deleted so the JPEG is written fresh.
		if(file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality 90 on the 0 to 100 JPEG scale. The bitmap is recycled after writing, so a
			// caller must not draw or reuse it once a file is returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			try {
				bitmap.recycle();
			}catch (Exception e) {
				e.printStackTrace();
 			}
			Log.d(TAG7, "saveImage() End");
			return file;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    // Reached only when opening, writing or closing the stream threw.
	    return null;
	}
	
	/**
	 * Passes data only when non-null, so a plain result code needs no empty intent; the exit
	 * transition is applied after finish().
	 */
	final void finishWithResult(int resultCode, Intent data){
		isActivityPerformed = true;
		if(null != data){
			setResult(resultCode, data);
		}else{
			setResult(resultCode);
		}
		finish();
		UiUtility.endActivityTransitionToBottom(_instance.get());
	}
	
	/**
	 * Decodes the image scaled down to fit the screen and rotated by its EXIF orientation.
	 */
	private Bitmap restoreRecentModels() {
		Log.d(TAG7, "compressImage() Begin");
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap scaledBitmap = null;

		// The first pass reads only the width and height into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath2, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float maxHeight = displayMetrics.heightPixels;
		float maxWidth = displayMetrics.widthPixels;
		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxRatio = maxWidth / maxHeight;

		// Fits the image inside the screen keeping its aspect ratio, bound by whichever side
		// overflows more. Example: a 3000x4000 image on a 1080x1920 screen has imgRatio 0.75 above
		// maxRatio 0.5625, so width binds: 1080/3000 = 0.36, giving 1080x1440. Images already
		// within the screen keep their size.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;
			}
		}

		// The sample size from FileUtility lets the second pass decode a reduced bitmap near the
		// target; the canvas drawing below then stretches it to the exact target size.
		options.inSampleSize = FileUtility.calculateInSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(imagePath2, options);
		}catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			return null;
		}

		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			return null;
		}

		// After the second decode, outWidth and outHeight hold the sampled bitmap's size, so these
		// ratios map it onto the target; scaling about the centre while drawing the bitmap centred
		// makes it fill the canvas.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		try {
			ExifInterface exif = new ExifInterface(imagePath2);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			// EXIF orientation values 6, 3 and 8 need 90, 180 and 270 degree turns to appear
			// upright; any other value, including the default 0, leaves the matrix as identity and
			// the copy unrotated.
			if (orientation == 6) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
			}
			else if (orientation == 3) {
				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + orientation);
			}
			else if (orientation == 8) {
				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + orientation);
			}

			try {
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
						true);
			}catch (OutOfMemoryError exception) {
				exception.printStackTrace();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d(TAG7, "compressImage() End");
		return scaledBitmap;
	}
	
	final Intent storeRecentModels() {
		Intent returnIntent = null;
		// Returns null for an empty path; imageSize is the byte length as a string, which
		// File.length() reports as 0 for a file that does not exist.
		if(null != imagePath2 && !imagePath2.isEmpty()) {
			File file = new File(imagePath2);
			returnIntent = new Intent();
			returnIntent.putExtra("imagePath", file.getAbsolutePath());
			returnIntent.putExtra("imageName", file.getName());
			returnIntent.putExtra("imageSize", file.length()+"");
		}
		return returnIntent;
	}

	protected File createTempFile() {
		return new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(1));
	}

	@Override
	public void onClick(View view) {

	    if (view.getId() == R.id.btnDone) {
            // Cropping is skipped while the image does not fully cover the crop frame, so Done
            // does nothing in that state.
            if(!cropLayout.isOffFrame()){
                cropLayout.crop();
            }
	    } else if (view.getId() == R.id.btnCancel) {
            finishWithResult(Activity.RESULT_CANCELED, null);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG7, "onCreate() BEGIN");	
		// Window features must be requested before any content is set, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		_instance = new WeakReference<>(this);
		// Without a running push service, setup waits for onServiceStartCompleted and the views
		// stay unbound until then.
		if(PushService.isRunning) {
			callOnCreate();
		}
		Log.d(TAG7, "onCreate() End");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d(TAG7, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		callOnCreate();
		Log.d(TAG7, "onServiceStartCompleted() : END ");
	}
}
