/*
 * Receives the outcome of a crop from the cropme crop view and passes it to the owning
 * ImageCropActivity. On success the bitmap is saved to a file, and the file's absolute path, name
 * and size go back as extras. If saving yields no file, the intent from storeRecentModels is
 * returned instead. On failure only a short toast is shown and the activity stays open.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ms.engage.widget.MAToast;
import com.takusemba.cropme.OnCropListener;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Returns a crop result to ImageCropActivity through finishWithResult with result code
 * RESULT_OK.
 */
class ImageCropListener implements OnCropListener
{
	final ImageCropActivity activity;

	ImageCropListener(ImageCropActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess(@NotNull Bitmap bitmap)
	{
		Intent intent;

		File outputImage = activity.saveBitmap(bitmap);
		if (outputImage == null)
		{
			intent = activity.storeRecentModels();
		}
		else
		{
			intent = new Intent();
			intent.putExtra("imagePath", outputImage.getAbsolutePath());
			intent.putExtra("imageName", outputImage.getName());
			// Size is the file length in bytes stored as a String, so 20480 bytes becomes "20480".
			intent.putExtra("imageSize", outputImage.length() + "");
		}
		activity.finishWithResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onFailure(@NotNull Exception e)
	{
		MAToast.makeText(activity._instance.get(), "Failed to crop image", Toast.LENGTH_SHORT);
	}
}
