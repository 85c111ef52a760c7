/*
 * Collects static helpers the app's attachment and file screens call for images, file types, local
 * storage and server replies. Image helpers first decode only the bounds, pick a sample size with
 * computeSampleSize or calculateInSampleSize, then decode and scale; compressImage and
 * getRotatedBitamp also apply the EXIF rotation. Type helpers take an extension from
 * getExtentionOfFile or getFileExtention and map it to MIME strings, drawable ids or icon pairs.
 * Storage helpers write, encrypt, decrypt and delete files under folders read from string
 * resources, and openFile hands a file to an outside viewer. JSON helpers turn the "info" entry of
 * a reply into nested HashMap and ArrayList values.
 */
package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.TeamFiles;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RoundedPhotoView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtility {
	// Upload size limit in MB
	public static final int FILE_UPLOAD_LIMIT = 200;
	/**
	 * Takes the size as a decimal byte-count string, and true means the file is too large. Null or
	 * blank gives false, and non-numeric text throws NumberFormatException. Example: "314572800"
	 * is 300 MB, which is above 200, so the result is true.
	 */
	public static boolean checkForFileSize(String size){
		if(size != null && size.trim().length() > 0){
			  long fileSize = Long.parseLong(size);
			  if((fileSize/ 1024.0 / 1024.0) > FILE_UPLOAD_LIMIT ){
				return true;
		   }
		}
		return false;
	}

    /**
     * Same test as the one-argument form, but against a limit in MB that the caller gives. With a
     * limit of 10, "10485761" (one byte over 10 MB) gives true.
     */
    public static boolean checkForFileSize(String size, int maxFileUploadLimit) {
        if (size != null && size.trim().length() > 0) {
            long fileSize = Long.parseLong(size);
            if ((fileSize / 1024.0 / 1024.0) > maxFileUploadLimit) {
                return true;
            }
        }
        return false;
    }

	/**
	 * True means the profile image is rejected. That happens when it is over 2 MB, or when one of
	 * its sides exceeds the largest texture size the current OpenGL context reports.
	 */
	public static boolean checkForProfileFileUploadSize(String size, int width, int height){
		if(size != null && size.trim().length() > 0){
			long fileSize = Long.parseLong(size);
			if((fileSize / 1024.0 / 1024.0) >  2)
				return true;
			else {
				int[] maxTextureSize = new int[1];
				// The query fills the array from whatever GL context is current on this thread. If
				// the value stays at 0, the dimension check below is skipped and only the 2 MB
				// test applies.
				GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
				if(maxTextureSize[0] > 0 && (width > maxTextureSize[0] || height > maxTextureSize [0])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shrinks the image at filePath to fit inside 500 by 500 and turns it by its EXIF orientation.
	 * It then writes it as a quality-80 JPEG, named with the current milliseconds, in the folder
	 * from R.string.sdcard_temp_folder_path. Returns that path, or an empty string when the decode
	 * or the allocation of the target bitmap fails.
	 */
	public static String compressImage(Activity activity, String filePath) {
        Log.v("Utility", "compressImage BEGIN" + filePath);
        /* Constraint Declaration */
        final float maxHeight = 500.0f;
        final float maxWidth = 500.0f;
        final float imageWidth = maxWidth;
        final float imageHeight = maxHeight;
        /* Resource Variable Declaration */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header: decodeFile returns null and fills outWidth and
        // outHeight, so no pixel memory is used yet.
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;
        /* Decode Bitmap with Constraint measurement */
        Bitmap actualBitmap = BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // The aspect ratio of the source decides which side is pinned to 500 below.
        float currentRatio = (float) actualWidth / actualHeight;
        /* Scale the dimensions down to the constraint, keeping the aspect ratio */
        if (actualHeight > imageHeight || actualWidth > imageWidth) {
            // Example: a 4000x3000 photo has a ratio of 1.33, so the width becomes 500 and the
            // height becomes (500 / 4000) * 3000 = 375. A 3000x4000 portrait ends as 375x500.
            // Square sources become 500x500, and images already inside 500x500 keep their size.
            if (currentRatio<1) {
                actualWidth = (int) ((imageHeight / actualHeight) * actualWidth);
                actualHeight = (int) imageHeight;
            } else if (currentRatio >1) {
                actualHeight = (int) ((imageWidth / actualWidth) * actualHeight);
                actualWidth = (int) imageWidth;
            } else {
                actualHeight = (int) imageHeight;
                actualWidth = (int) imageWidth;
            }
        }
		/* Let's calculate Image Dimensions */
        options.inSampleSize = FileUtility.calculateInSampleSize(options, actualWidth, actualHeight);
        // The second pass decodes pixels. After it, outWidth and outHeight hold the size of the
        // decoded bitmap, which the scale ratios below rely on.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inTempStorage = new byte[16 * 1024];
        // An OutOfMemoryError is logged and leaves actualBitmap null, because the bounds-only
        // decode returned null. That skips the drawing, and the method returns an empty path.
        try {
            actualBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        try {
            // This is the target bitmap at the exact final size. BitmapFactory rounds the sample
            // size to a power of two, so drawing into this bitmap covers any gap between the
            // decoded size and the target.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        String strMyImagePath = "";
        if (scaledBitmap != null && actualBitmap != null) {
            // These ratios scale from the decoded size to the target size. In the 500x375 example
            // both are 1; a decode that came out larger gives ratios below 1.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;
            Matrix scaleMatrix = new Matrix();
            // Scaling about the centre pairs with drawing the bitmap centred on the same point, so
            // the image fills the target evenly on all sides.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(actualBitmap, middleX - actualBitmap.getWidth() / 2, middleY
                    - actualBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            // check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // EXIF orientations 6, 3 and 8 map to clockwise turns of 90, 180 and 270 degrees.
                // A value of 0, or any other value, leaves an identity matrix.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // This runs even with an identity matrix and produces a filtered copy. A 90 or 270
                // degree turn swaps width and height, so 500x375 becomes 375x500.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                        scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
			/* Declare absolutePath for Base Directory */
            File baseDirectory = new File(activity.getResources().getString(R.string.sdcard_temp_folder_path));
            // Creates the temp folder on first use so the FileOutputStream below can open its
            // file.
            if (!baseDirectory.exists())
                baseDirectory.mkdirs();

            // SET UNIQUE NAME FOR STORED IMAGES
            strMyImagePath = baseDirectory.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(strMyImagePath);
                // write the compressed bitmap at the destination specified by
                // filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != out)
                        out.close();
                } catch (IOException ignored) {
                }
            }
            Log.v("Utility", "compressImage END" + strMyImagePath);
        }
        return strMyImagePath;
    }

	/**
	 * Fills a dstWidth by dstHeight bitmap from the centre of the source, cropping the longer side
	 * so nothing is stretched. Example: 400x300 into 100x100 has an aspect of 1 and the source is
	 * wider, so cropWidth is 300 and left is 50. The rectangle from 50,0 to 350,300 is then drawn
	 * scaled to 100x100. A null source returns null.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		if (bitmap == null)
			return null;
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		float dstAspect = (float) dstWidth / dstHeight;
		Rect srcRect;
		// Crop the source, centered, to the aspect ratio of the destination
		if ((float) srcWidth / (float) srcHeight > dstAspect) {
			int cropWidth = (int) (srcHeight * dstAspect);
			int left = (srcWidth - cropWidth) / 2;
			srcRect = new Rect(left, 0, cropWidth + left, srcHeight);
		} else {
			// For a source that is taller or square relative to the target, the full width is kept
			// and rows are cut evenly from top and bottom. For example, 300x400 into 100x100 uses
			// rows 50 to 350.
			int cropHeight = (int) (srcWidth / dstAspect);
			int top = (srcHeight - cropHeight) / 2;
			srcRect = new Rect(0, top, srcWidth, cropHeight + top);
		}
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		new Canvas(scaledBitmap).drawBitmap(bitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * Picks a sample factor by integer division on the side that limits the fit. If the source is
	 * relatively wider than the request the heights are compared, otherwise the widths. Example:
	 * 1000x500 for 200x200 compares heights, giving 500 / 200 = 2. A request bigger than the
	 * source gives 0, which BitmapFactory treats as 1.
	 */
	private static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if ((float) width / height > (float) reqWidth / reqHeight)
            inSampleSize = height / reqHeight;
        else
            inSampleSize = width / reqWidth;
        return inSampleSize;
	}

    /**
     * Starts from the smaller of the rounded height and width ratios. It then raises the factor by
     * one until the decoded pixel count is at most twice reqWidth * reqHeight. Example: 3000x3000
     * for 500x500 gives 6, and 9,000,000 / 36 = 250,000 fits within 500,000, so 6 stays. Callers
     * must run a bounds-only decode first so that outWidth and outHeight are filled.
     */
    public static int calculateInSampleSize ( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        // 2 parts memory
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // This is the memory cap. A 6000x1000 strip for 500x500 starts at round(1000 / 500) = 2,
        // but 6,000,000 / 4 exceeds 500,000. The loop therefore climbs through 3 to 4, where
        // 375,000 fits.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Builds an MFolder from one server map. The id and name fall back to an empty string, and
     * folder_rel is passed as stored. The three flags default to true and become false only when
     * CommonHelpers.valueEqualsIgnoreCase matches the map value to "false".
     */
    public static MFolder createFolder(HashMap map){
		boolean showinUpload = !CommonHelpers.valueEqualsIgnoreCase(map, "show_in_upload", CommonHelpers.newBuilder(""), "false");
		boolean showPermissionOptions = !CommonHelpers.valueEqualsIgnoreCase(map, "show_permission_options", CommonHelpers.newBuilder(""), "false");
		boolean showApplyParentOptions = !CommonHelpers.valueEqualsIgnoreCase(map, "show_apply_parent_option", CommonHelpers.newBuilder(""), "false");
		
		String folderRel = (String)map.get("folder_rel");
        return new MFolder(CommonHelpers.getStringValue(map, "id",
                CommonHelpers.newBuilder("")),CommonHelpers.getStringValue(map, "name",CommonHelpers.newBuilder("")),"Y",showinUpload,showPermissionOptions,showApplyParentOptions,folderRel,null);
	}
	
	/*
	 * DecodeFile method is used to create bitmap from the given file path and decode the passed image file before decoding to
	 * optimize application memory.
	 */
	public static Bitmap decodeFile(String filePath, int width, int height){
		Bitmap b;
		BitmapFactory.Options opts;
		try{
			opts = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath,opts);
				
			// The new size we want to scale to
			final int REQUIRED_WIDTH = width;
			final int REQUIRED_HEIGHT = height;
			
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			// RGB_565 stores two bytes per pixel instead of four, which halves memory but drops
			// alpha and some colour depth. Dithering softens the colour banding this causes.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inDither = true;
			
			// Any exception from here to the decode, including from the sample computation, is
			// logged and yields a null result.
			opts.inSampleSize = FileUtility.computeSampleSize(opts.outWidth,opts.outHeight,REQUIRED_WIDTH,REQUIRED_HEIGHT);
			b = BitmapFactory.decodeFile(filePath,opts);
		}catch(Exception ex){
			b = null;
			ex.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * The same two-pass decode as decodeFile, but for a drawable resource and with the default
	 * bitmap config. There is no catch, so exceptions reach the caller.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight){
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    // Calculate inSampleSize
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Unlike the rest of the class this is an instance method. It decodes a file sampled to about
	 * 500x500, using the memory cap in calculateInSampleSize.
	 */
	public Bitmap decodeBitmapFromPath(String localFilePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFilePath,options);
		
		options.inSampleSize = calculateInSampleSize(options,500,500);
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(localFilePath,options);
	}

	/**
	 * Returns the result of File.delete for an existing path, and false when the path is missing.
	 * Exceptions from the File calls are logged and also give false.
	 */
	public static boolean deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists())
				return file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Hashes the string's bytes, in the platform default charset, with MD5 and returns the digest
	 * as lowercase hex built byte by byte. storeFileToSD uses it to turn a user name into a file
	 * name. Any exception returns whatever CommonHelpers.build gives for an empty builder.
	 */
	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte b : messageDigest) {
		        hexString.append(Integer.toHexString(0xFF & b));
			}
			return hexString.toString();
		} catch (Exception ex) {
			return CommonHelpers.build(CommonHelpers.newBuilder(""));
		}
	}
	
	/**
	 * Writes the drawable through storeFileToSD. When the cache exists and the name is non-null,
	 * it also records user name to file path in RoundedPhotoView.imageCache, so later lookups can
	 * load from disk.
	 */
	public static void storeFile(RoundedPhotoView pV, String url, String uName, BitmapDrawable drawable){
		String fileName = storeFileToSD(url,uName,drawable);
		if(RoundedPhotoView.imageCache != null && uName != null)  
			RoundedPhotoView.imageCache.put(uName,fileName);
	}
	
	/**
	 * Counts the PNG writes storeFileToSD has started since the process began.
	 */
	private static long savedFileCount = 0;
	/**
	 * Saves the drawable's bitmap as PNG at url + md5(uName) and returns that path. url is joined
	 * without a separator, so it must end with one. An existing file is returned untouched, so a
	 * changed image for the same name keeps the old file. A failed write is logged and the path is
	 * still returned.
	 */
	public static String storeFileToSD(String url, String uName, BitmapDrawable drawable){
		String localPath = CommonHelpers.newBuilder(url).append(FileUtility.md5(uName)).toString();
		Bitmap bitmap;
		FileOutputStream stream = null;
		
		File dir = new File(url);
		if(!dir.exists())
			dir.mkdirs();
		File file = new File(localPath);
		if(file.exists()) {
			return localPath;
		}
		
		bitmap = drawable.getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 50 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG,50,bos);
		byte[] data = bos.toByteArray();
		savedFileCount += 1;
		file = new File(localPath);

		try {
			file.createNewFile();
			stream = new FileOutputStream(file);
			stream.write(data);
			stream.flush();
			stream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			try{ if(stream != null ) stream.close(); }catch(IOException e) { }
		}
		return localPath;
	}

    /**
     * Copies srcFilePath into destFilePath through an AES CipherOutputStream, 2048 bytes at a
     * time. The key comes from a KeyGenerator fed by a SecureRandom seeded with the felix id
     * bytes, the same steps dycripFile and getOriginalFile take to read files back, so the three
     * must stay in step. Every failure is logged and swallowed: the caller gets no signal, and the
     * destination may be partial or missing.
     */
    public static void storeEncryptedFile(File srcFilePath, File destFilePath, Context context) {
        Log.d("FileUtility", "storeEncryptedFile");
        InputStream inStream = null;
        File inputFile = new File(srcFilePath.getPath());
        OutputStream outStream = null;

        try {
            inStream = new FileInputStream(inputFile);

            long length = inputFile.length();
            // Files over Integer.MAX_VALUE bytes are refused before any output is opened. The
            // IOException thrown here is caught below, so nothing is written.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("Could not completely read file " + inputFile.getName()
                        + " as it is too long (" + length + " bytes, max supported "
                        + Integer.MAX_VALUE + ")");
            }
            byte[] buf = new byte[2048];
            // here is the key for both encrypt and decrypt.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandomObject = Utility.getSecureRandomObject();
            secureRandomObject.setSeed(Utility.getFelixID(context).getBytes());
            kgen.init(128, secureRandomObject);
            byte[] raw = kgen.generateKey().getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher ecipher = Cipher.getInstance("AES");
            ecipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            outStream = new CipherOutputStream(new FileOutputStream(destFilePath.getPath()), ecipher);
            int read;
            while ((read = inStream.read(buf)) >= 0) {
                outStream.write(buf, 0, read);
            }
            // Closing the cipher stream runs the cipher's final step and writes the last padded
            // block. Without this close the encrypted file would be cut short.
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes and logs any IOException so that one failing close does not stop the next one in a
     * finally block. A null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decrypts the file with the same key steps as storeEncryptedFile into the downloaded-docs
     * folder and returns that path. The name is the temp_file string + current milliseconds + the
     * source's extension. The path is returned even when decryption failed part way; it is null
     * only if an exception came before the path was built.
     */
    public static String dycripFile(File file, Context context) {
        InputStream inStream = null;
        InputStream cipherStream = null;
        OutputStream outStream = null;
        String outFileName = null;
        try {
            inStream = new FileInputStream(file);

            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("Could not completely read file " + file.getName()
                        + " as it is too long (" + length + " bytes, max supported "
                        + Integer.MAX_VALUE + ")");
            }

            byte[] buf = new byte[2048];
            // here is the key for both encrypt and decrypt.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandomObject = Utility.getSecureRandomObject();
            secureRandomObject.setSeed(Utility.getFelixID(context).getBytes());
            kgen.init(128, secureRandomObject);
            byte[] raw = kgen.generateKey().getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher ecipher = Cipher.getInstance("AES");
            ecipher.init(Cipher.DECRYPT_MODE, skeySpec);

            // Example: "report.pdf" keeps ".pdf", so the output also ends in .pdf and viewers can
            // choose it by extension.
            String strFileExtension = getFileExtention(file.getName());
            String strTemFileName = context.getString(R.string.temp_file) + System.currentTimeMillis() + strFileExtension;
            outFileName = context.getString(R.string.sdcard_docs_downloaded_path) + strTemFileName;
            cipherStream = new CipherInputStream(inStream, ecipher);
            File f = new File(outFileName);
            if (!f.exists()) f.delete();
            outStream = new FileOutputStream(outFileName);
            int read;
            while ((read = cipherStream.read(buf)) >= 0) {
                outStream.write(buf, 0, read);
            }

            outStream.close();
            inStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the output first, then the cipher stream, then the raw stream it wraps. Each
            // close is separate, so a failure in one still lets the others run.
            closeQuietly(outStream);
            closeQuietly(cipherStream);
            closeQuietly(inStream);
        }

        return outFileName;
    }
	    
	/**
	 * Returns the app's private directory path with "/" and the argument appended. getDir creates
	 * that private directory if needed, but no file is created.
	 */
	public static String getFilePath(Context context,String fileExtention){
		String fullPath = new StringBuilder(context.getDir(context.getString(R.string.dir_name),Context.MODE_PRIVATE).getAbsolutePath()).append("/").append(fileExtention).toString();

		return fullPath;
	}
	
	public static String getContentType(String uriString, String attachTypee) {
		String type = "";
		Log.d("","contentType ------------------ "+attachTypee);
		String extension = uriString;
		boolean isAudio = uriString.equalsIgnoreCase(".mp3");
		if(isAudio || (attachTypee != null && (attachTypee.contains("audio") || attachTypee.equals("5")))){
			type = "audio/*";
		}else if(FileUtility.isVideo(extension))
			type = "video/*";
		else if(extension.equalsIgnoreCase(".pdf"))
			type = "application/pdf";
		else if(uriString.equalsIgnoreCase(".doc") || uriString.equalsIgnoreCase(".docx"))
			type = "application/vnd.ms-word";
		else if(uriString.equalsIgnoreCase(".xls") || uriString.equalsIgnoreCase(".xlsx"))
			type = "application/vnd.ms-excel";
		else if(uriString.equalsIgnoreCase(".ppt") || uriString.equalsIgnoreCase(".pptx"))
			type = "application/vnd.ms-powerpoint";
		else if(uriString.equalsIgnoreCase(".htm") || uriString.equalsIgnoreCase(".html") || uriString.equalsIgnoreCase(".txt") || uriString.equalsIgnoreCase(".rtx") || uriString.equalsIgnoreCase(".xml"))
			type = "text/*";
		else if(isImage(extension)) 
			type = "image/*";
		else 
			type = "*/*";
			
		return type;
	}
	
	/**
	 * Cuts the extension from a name or path with getExtentionOfFile and returns the drawable from
	 * getImageFromExtension, so "notes.docx" gives d_text.
	 */
	public static int getImageForExtension(String extension){
		String uriString = getExtentionOfFile(extension);
		int image = getImageFromExtension(uriString);
		return image;
	}
	
	/**
	 * Matches a trimmed extension, with its dot, to a drawable id, ignoring case. Null and any
	 * unlisted extension give d_file. Image types also get d_file, while video, audio, office,
	 * pdf, archive and design types get their own icons.
	 */
	public static int getImageFromExtension(String uriString){
		if(uriString == null){
			return R.drawable.d_file;
		}

		final String extension = uriString.trim();
		
		if(extension.equalsIgnoreCase(".gif"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".png"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".jpg"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".jpeg"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".avi"))
			return R.drawable.d_video;

		else if(extension.equalsIgnoreCase(".bmp"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".doc"))
			return R.drawable.d_text;
		else if(extension.equalsIgnoreCase(".docx"))
			return R.drawable.d_text;
		else if(extension.equalsIgnoreCase(".xls"))
			return R.drawable.d_xls;
		else if(extension.equalsIgnoreCase(".xlsx"))
			return R.drawable.d_xls;
		else if(extension.equalsIgnoreCase(".ppt"))
			return R.drawable.d_ppt;
		else if(extension.equalsIgnoreCase(".ppts"))
			return R.drawable.d_ppt;
		else if(extension.equalsIgnoreCase(".pptx"))
			return R.drawable.d_ppt;

		else if(extension.equalsIgnoreCase(".xml"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".html"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".htm"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".file"))
			return R.drawable.d_file;
		else if(extension.equalsIgnoreCase(".flv"))
			return R.drawable.d_video;

		else if(extension.equalsIgnoreCase(".mp3"))
			return R.drawable.d_audio;
		else if(extension.equalsIgnoreCase(".mp4"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".m4a"))
			return R.drawable.d_audio;
		else if(extension.equalsIgnoreCase(".caf"))
			return R.drawable.d_audio;
		else if(extension.equalsIgnoreCase(".3gp"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".mov"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".mpeg"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".mpg"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".pdf"))
			return R.drawable.d_pdf;
		else if(extension.equalsIgnoreCase(".rar"))
			return R.drawable.d_zip;
		else if(extension.equalsIgnoreCase(".zip"))
			return R.drawable.d_zip;
		else if(extension.equalsIgnoreCase(".rtf"))
			return R.drawable.d_text;
		else if(extension.equalsIgnoreCase(".swf")) 
			return R.drawable.d_ai;
		else if(extension.equalsIgnoreCase(".txt"))
			return R.drawable.d_text;
		else if(extension.equalsIgnoreCase(".wav"))
			return R.drawable.d_audio;
		else if(extension.equalsIgnoreCase(".wma"))
			return R.drawable.d_audio;
		else if(extension.equalsIgnoreCase(".wmv"))
			return R.drawable.d_video;
		else if(extension.equalsIgnoreCase(".ogg"))
			return R.drawable.d_audio;
		
		else if(extension.equalsIgnoreCase(".ai"))
			return R.drawable.d_ai;
		else if(extension.equalsIgnoreCase(".psd"))
			return R.drawable.d_psd;
		
		else
		return R.drawable.d_file; // default
	}

	/**
	 * Returns three strings: the size in bytes, the last-modified time in epoch milliseconds, and
	 * the file name. A missing file yields "0" for both of the first two, since File reports zero
	 * for each.
	 */
	public static String[] getDocumentMetaData(String tempFilePath){
		Log.d("TEMP FILE PATH","TEMP FILE PATH "+tempFilePath);
		File file = new File(tempFilePath);
		String[] data = new String[3];
		data[0] = CommonHelpers.newBuilder("").append(file.length()).toString();
		data[1] = CommonHelpers.newBuilder("").append(file.lastModified()).toString();
		data[2] = file.getName();
		return data;
	}

	// isImage() checks if this is a supported image file type.
	public static boolean isImage(String extension) {
		// Needs an exact match including the dot, ignoring case, so ".JPG" is an image but
		// "photo.jpg" or "jpg" is not. Pass it the result of getExtentionOfFile.
		String imageExtensions[] = new String[] { ".ico", ".gif", ".jpeg", ".jpg", ".png", ".bmp", ".webp" };

		for (int j = 0; j < imageExtensions.length; j++) {
			if (imageExtensions[j].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same exact-match rule as isImage, limited to ".gif".
	 */
	public static boolean isGifImage(String extension) {
		String imageExtensions[] = new String[] { ".gif"};

		for (int j = 0; j < imageExtensions.length; j++) {
			if (imageExtensions[j].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the extension with its dot, taken from the last dot in the string: "a.b.pdf" gives
	 * ".pdf", "x.png" gives ".png", and a string with no dot gives "". Dots anywhere in the string
	 * count, so "dir.v1/file" gives ".v1/file". A null argument throws.
	 */
	public static String getExtentionOfFile(String uriString){
		int index = 0;
		int count = 0;
		
		for(int i = 0; i < uriString.length();i++){
			if(uriString.charAt(i) == '.')
			count++;
		}
		
		// With several dots, all positions are collected and the last one is used; with exactly
		// one dot, indexOf finds it. Both cases give the index lastIndexOf would give.
		if(count > 1){
			int[] indexArray = new int[count];
			count = 0;
			for(int i = 0; i < uriString.length();i++){
				if(uriString.charAt(i) == '.')
					indexArray[count++] = i;
			}
			index = indexArray[indexArray.length - 1];
		}else{
			index = uriString.indexOf(".", 0); 
			if(index == -1)
				return "";

		}
		
		return uriString.substring(index);
	}
	
	/**
	 * Returns a new bitmap turned by degrees with filtering; a turn of 90 or 270 degrees swaps
	 * width and height.
	 */
	private static Bitmap rotateBitmap(Bitmap src, int degrees){
        int w = src.getWidth();
        int h = src.getHeight();
        
        Matrix mtx = new Matrix();
        mtx.postRotate(degrees);
        
        return Bitmap.createBitmap(src,0,0,w,h,mtx,true); 
    }
	
	/**
	 * Returns an untyped two-element list, [Bitmap, Integer angle], with the image turned upright
	 * by its EXIF orientation. An image that cannot be decoded gives an empty list, so callers
	 * must check the size before calling get(0).
	 */
	public static ArrayList getRotatedBitamp(String imagePath){
		ArrayList list = new ArrayList();
		
		Bitmap original = Utility.getDrawableFromPath(imagePath);
		if( original != null){
			int angle = 0;
			ExifInterface exif;
			try {
				exif = new ExifInterface(imagePath);
			}catch (Exception e) {
				list.add(original);
				list.add(angle);
				return list;
			}
			
			// getAttribute returns null when the orientation tag is absent. The resulting
			// NullPointerException lands in the Throwable catch, which returns the unrotated image
			// with angle 0. The same catch also covers an OutOfMemoryError during rotation.
			try {		
				if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
					angle = 90; original = rotateBitmap(original,angle);
				}
				else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
					angle = 270; original = rotateBitmap(original,angle);
				}
				else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
					angle = 180; original = rotateBitmap(original,angle);
				}
				
				list.add(original);
				list.add(angle);			
			} catch (Throwable e) {
				list.add(original);
				list.add(angle);
			}
		}
		return list;
	}
	
	/**
	 * Type 1 selects camera/images/ under the app folder path from resources; any other value
	 * selects camera/videos/. The folder is created when missing. The resource string must end
	 * with a separator because the subpath is appended directly.
	 */
	public static File getCameraDocsFolder(Activity ctx,int type) {
		File orig=null;
		if(type==1){
			 orig = new File(ctx.getResources().getString(R.string.sdcard_app_folder_path)+"camera/images/");
		}else{
			orig = new File(ctx.getResources().getString(R.string.sdcard_app_folder_path)+"camera/videos/");
		}

		 if(!orig.exists()){
			 orig.mkdirs();
		 }
		 return orig;
	 }
	
	/**
	 * Returns false as soon as the name contains any of the listed strings as a substring, checked
	 * in array order. A null name throws.
	 */
	public static boolean isFilenameValid(String file){
		boolean isValid = true;
		String invilidStr ;
		String invCharsArray[] = new String[]{"|", "\\", "?", "*", "<", "\"", ":", ">", "+", "[", "]", "/'", "~", "%", "#"}; 
		
		for (int i = 0; i < invCharsArray.length; i++) {
			invilidStr = invCharsArray[i];
			if(file.indexOf(invilidStr) != -1){
				isValid = false;
				break;
			}
		}
		
		return isValid;
	}

	/**
	 * Decrypts the file at name into a new file whose name gets an underscore before its
	 * extension, and returns that path. The new file goes in the temp-docs folder when isNew is
	 * true and in the downloaded-docs folder otherwise; for example, fileName "report.pdf" becomes
	 * "report_.pdf". The key steps match storeEncryptedFile but are seeded from Engage.felixId.
	 * Failures are logged and the path is returned anyway.
	 */
	public static String getOriginalFile(String name,  boolean isNew, Activity activity,String fileName) {
		File file = new File(name);
		String filename;
		InputStream inStream = null;
		OutputStream outStream = null;
		String path;
		String strTemp = getExtentionOfFile(fileName);
		fileName = fileName.replace(strTemp, "") + "_" + strTemp;

		if (isNew)
			filename = activity.getResources().getString(R.string.sdcard_docs_temp_path)+ fileName;
		else
			filename = activity.getResources().getString(R.string.sdcard_docs_downloaded_path)+ fileName;

		path = filename;

		try {
			inStream = new FileInputStream(file);
			long length = file.length();
			if (length > Integer.MAX_VALUE) {
				// File is too large
				throw new IOException("Could not completely read file " + file.getName()
						+ " as it is too long (" + length + " bytes, max supported "
						+ Integer.MAX_VALUE + ")");
			}
			byte[] buf = new byte[2048];
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom secureRandomObject = Utility.getSecureRandomObject();
			secureRandomObject.setSeed(Engage.felixId.getBytes());
			kgen.init(128, secureRandomObject);
			byte[] raw = kgen.generateKey().getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher ecipher = Cipher.getInstance("AES");
			ecipher.init(Cipher.DECRYPT_MODE, skeySpec);
			InputStream cipherStream = new CipherInputStream(inStream, ecipher);

			outStream = new FileOutputStream(path);
			int read = 0;
			while ((read = cipherStream.read(buf)) >= 0) {
				outStream.write(buf, 0, read);
			}

			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(outStream);
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
				}
		}
		return path;
	}
	
	/**
	 * Returns the temp folder from resources, creating it and its parents when missing;
	 * compressImage writes into the same folder.
	 */
	public static File getTempDocsFolder(Activity activity) {
		File docsFolder = new File(activity.getResources().getString(R.string.sdcard_temp_folder_path));
		 if(!docsFolder.exists()){
			 docsFolder.mkdirs();
		 }
		
		return docsFolder;
	}

	/**
	 * Deletes children depth first, because File.delete fails on a non-empty directory. listFiles
	 * can return null for an unreadable directory; the exception that follows is caught here. That
	 * directory is then left in place, while its parent still processes its other children.
	 */
	public static void deleteTempFolderRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles()){
					Log.d("@@", "DeletingFolder");
					deleteTempFolderRecursive(child);
				}
			fileOrDirectory.delete();
		}catch (Exception ex) {
				ex.printStackTrace();
		}
	}
	
	/**
	 * Matches an extension with its dot exactly against the video list, ignoring case; for
	 * example, ".MKV" is true.
	 */
	public static boolean isVideo(String uriString) {
		String[] videoExtensions = { ".mp4", ".3gp", ".avi",".m4v", ".flv", ".mpg", ".mpeg", ".3gpp", ".mov", ".wmv",".mkv" };
		for (int j = 0; j < videoExtensions.length; j++) {
			if (videoExtensions[j].equalsIgnoreCase(uriString))
				return true;
		}
		return false;
	}
	
	/**
	 * Decides whether an MFile is a video, and may rewrite its contentType. An empty (not null)
	 * contentType is first replaced by the MIME type from the name. If that is not video, the
	 * extension is checked, and a video extension stores the plain string "video". A null
	 * contentType skips the MIME lookup and goes straight to the extension.
	 */
	public static boolean isVideoFile(MFile file) {
		String attachType = file.contentType;

		if (attachType != null && attachType.isEmpty()) {
			attachType = getMimeType(file.name);
			file.contentType = attachType;
		}
		// getMimeType may return null, and null also falls through to the extension check.
		if (attachType != null && attachType.startsWith("video"))
			return attachType.startsWith("video");
		else {
			String ext = getExtentionOfFile(file.name);
			if (isVideo(ext)) {
				file.contentType = "video";
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same rules as isVideoFile to an Attachment, including the writes back to its
	 * contentType.
	 */
	public static boolean isVideoAttachment(Attachment  attachments) {
		String attachType = attachments.contentType;

		if (attachType != null && attachType.isEmpty()) {
			attachType = getMimeType(attachments.name);
			attachments.contentType = attachType;
		}
		if (attachType != null && attachType.startsWith("video"))
			return attachType.startsWith("video");
		else {
			String ext = getExtentionOfFile(attachments.name);
			if (isVideo(ext)) {
				attachments.contentType = "video";
				return true;
			}
		}
		return false;
	}

	/**
	 * Rejects only the extension ".gif", compared case-sensitively, so "a.gif" is refused while
	 * "a.GIF" passes.
	 */
	public static boolean isFileSupportedToUploadForProfile(String fileName){
		boolean isSupportedFile = true;
		String fileExtentionFile = getExtentionOfFile(fileName);
		if(fileExtentionFile != null && fileExtentionFile.equals(".gif")){
			isSupportedFile = false;
		}
		return isSupportedFile;
	}
	
	/**
	 * Looks for fileName directly under the temp-docs folder from resources. Only existence is
	 * checked, not size or content.
	 */
	public static boolean isFileExistsLocally(Context context , String fileName){
		File file = new File(context.getResources().getString(R.string.sdcard_docs_temp_path)+ fileName);
		return file.exists();
	}
	
	@SuppressWarnings("unchecked")
	public static String getJSONValue(String value, String keyStr) {
		String jsonKey = CommonHelpers.concat("\"",keyStr ,"\"");
		String tempVal = extractJsonValue(jsonKey, value);
		return tempVal;
	}

	/**
	 * Reads the "status" value and, when that is blank or missing, the "SUCCESS" value instead. If
	 * both are absent the result is an empty string.
	 */
	public static String getStatus(String response) {
		String status = extractJsonValue("\"status\"", response);
		if (status.trim().length() == 0)
			status = extractJsonValue("\"SUCCESS\"", response);
		return status;
	}

	/**
	 * Scans the text rather than parsing it. From the first occurrence of the key, it cuts at the
	 * next comma and takes what follows the colon via CommonHelpers.substringAfter. It then keeps
	 * the text between the first two double quotes when they are present. Example: key "status" in
	 * {"status":"ok","id":1} gives status":"ok", then "ok", then ok. No match gives "".
	 */
	private static String extractJsonValue(String key, String buffer) {
		String value = "";
		int keyIndex = buffer.indexOf(key);

		if (keyIndex > -1) {
			String jsonData = buffer.substring(keyIndex + 1);
			if (jsonData.trim().length() > 0) {
				keyIndex = jsonData.indexOf(",");
				if (keyIndex > -1) {
					jsonData = jsonData.substring(0, keyIndex);
				}
				value = CommonHelpers.substringAfter(jsonData, ":", 1);
				int valIndex = value.indexOf("\"");
				if (valIndex > -1 && valIndex != value.length()) {
					value = value.substring(valIndex + 1);
				}
				valIndex = value.indexOf("\"");
				if (valIndex > -1) {
					value = value.substring(0, valIndex);
				}
			}
		}
		return value;
	}
	
	/**
	 * True for a gif, png, jpg, jpeg or bmp extension in any case, taken from the name or path
	 * with getExtentionOfFile. webp and ico, which isImage accepts, are not included here.
	 */
	public static boolean isImageExtension(String imagePath){
		boolean isImage = false;
		String fileExtension = getExtentionOfFile(imagePath);
		if(fileExtension.equalsIgnoreCase(".gif") || fileExtension.equalsIgnoreCase(".png")|| fileExtension.equalsIgnoreCase(".jpg") || 
				fileExtension.equalsIgnoreCase(".jpeg") || fileExtension.equalsIgnoreCase(".bmp")){
			isImage = true;
		}
		return isImage;
	}

	/**
	 * The same test as isImageExtension, without gif.
	 */
	public static boolean isImageExt(String imagePath){
		boolean isImage = false;
		String fileExtension = getExtentionOfFile(imagePath);
		if(fileExtension.equalsIgnoreCase(".png")|| fileExtension.equalsIgnoreCase(".jpg") ||
				fileExtension.equalsIgnoreCase(".jpeg") || fileExtension.equalsIgnoreCase(".bmp")){
			isImage = true;
		}
		return isImage;
	}

	/**
	 * Opens fileName from the temp-docs folder. A non-empty file is decrypted by
	 * EncryptDecryptUtility into that folder and shown through openAttachmentWithFileFormat with
	 * flag 0. An empty file shows the file-size warning toast. Always returns true, even when the
	 * file is missing and the IOException is only logged.
	 */
	public static boolean openAttachmentFromStore(String name, String fileName, String contentType,Context context, Handler handler,String aid) {
		String localFilePath = context.getResources().getString(R.string.sdcard_docs_temp_path) + fileName;
		Log.d("Total Read","localFilePath"+localFilePath);
		FileInputStream fis = null;
		String extension = getExtentionOfFile(fileName);
		try {
			fis = new FileInputStream(localFilePath);
			// available() on a freshly opened file stream serves as the size check, and 0 means an
			// empty file.
			int size = fis.available();
			if (size > 0) {
				String resultFilePath = EncryptDecryptUtility.getDecryptedFilePathWithName(context, localFilePath, context.getResources().getString(R.string.sdcard_docs_temp_path), fileName);
				openAttachmentWithFileFormat(resultFilePath, extension,context, 0, handler,aid);
			}else {
				MAToast.makeText(context, context.getResources().getString(R.string.file_size_warning), Toast.LENGTH_SHORT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	public static void openAttachmentWithFileFormat(String path, String extension,Context context,int flag,Handler handler,String aid) {

		if ( (flag == 0) && path != null) {
			File file = new File(path);

			String mimetype = getMimeType(file.getAbsolutePath());
			if (mimetype == null)
				mimetype = "*/*";

			try {
				if (file.exists())
					openFile(file, mimetype, context, handler);
			} catch (ActivityNotFoundException ex) {
				openFile(file, "*/*", context, handler);
			}

		}

	}

	public static void openAttachmentWithFileFormat(String path, String attachTypee, Context context, Handler handler) {
	
		if (path != null) {
			File file = new File(path);
			try {
				if (file.exists()) {
					String mimetype;
					String extension = attachTypee;
					if(extension.equals("*/*")){
						mimetype = getMimeType(file.getAbsolutePath());
						if (mimetype == null)
							mimetype = "*/*";
					}else
						mimetype = attachTypee;
					
					openFile(file, mimetype, context, handler);
				}
			} catch (ActivityNotFoundException ex) {
				openFile(file, "*/*", context, handler);
			}

		}
	}

    private static void openFile(File f, String mimetype, Context context, Handler handler) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getString(R.string.str_file_provider_name), f), mimetype);
            } else {
                intent.setDataAndType(Uri.fromFile(f), mimetype);
            }
            // NEW_TASK allows the start from a context that is not an Activity, and the read grant
            // lets the viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Before the launch, the current BaseActivity gets isActivityPerformed set to true. A
            // TeamFiles screen also gets isKeyPressed, and an AttachmentDownloadView is finished,
            // so going back from the viewer does not return to it.
            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                if (BaseActivity.baseIntsance.get() instanceof TeamFiles)
                    ((TeamFiles) BaseActivity.baseIntsance.get()).isKeyPressed = true;
                if (BaseActivity.baseIntsance.get() instanceof AttachmentDownloadView)
                    BaseActivity.baseIntsance.get().finish();
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (handler == null) // the downloads hand none: the message goes through the main thread
                handler = new Handler(Looper.getMainLooper());
            // Toast needs a thread with a looper, so the message is posted to a Handler. This lets
            // callers on background download threads still show it.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MAToast.makeText(context, context.getString(R.string.application_not_available), Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static HashMap getAttachmentJSONMap(String jsonString) {
        HashMap outerMap = new HashMap();
        String ex;
        try {
            JSONObject reader = new JSONObject(jsonString);
            if (reader.get("info") instanceof JSONArray) {
                JSONArray outerArray = (JSONArray) reader.get("info");
                ArrayList outerArrayList = new ArrayList();
                readJsonArray(outerArrayList, outerArray);
                outerMap.put("info", outerArrayList);
                HashMap innerMap = (HashMap) ((ArrayList) outerMap.get("info")).get(0);
                return innerMap;
            }

            if (reader.get("info") instanceof String) {
                ex = "" + reader.get("info");
                outerMap.put("info", ex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outerMap;
    }

    @SuppressWarnings("unchecked")
    private static void readJsonObject(HashMap map, JSONObject jsonObj) throws JSONException {
        Object value;
        Object newMap;
        Iterator keys = jsonObj.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            value = jsonObj.get(key);
            newMap = null;
            if (value instanceof JSONArray) {
                newMap = new ArrayList();
                readJsonArray((ArrayList) newMap, (JSONArray) value);
            } else if (value instanceof JSONObject) {
                newMap = new HashMap();
                readJsonObject((HashMap) newMap, (JSONObject) value);
            } else {
                // value.equals(null) is true for JSONObject.NULL, which is how JSON null is
                // detected here.
                if (value == null || value.equals("null") || value.equals(null)) {
                    value = null;
                }
                newMap = value;
            }
            map.put(key, newMap);
        }
    }

    @SuppressWarnings("unchecked")
    public static void readJsonArray(ArrayList list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object object = array.get(i);
            HashMap map;
            if (object instanceof JSONObject) {
                map = new HashMap();
                readJsonObject(map, (JSONObject) object);
                list.add(map);
            } else {
                list.add(object);
            }
        }
    }

    /**
     * Same as the three-argument form, with encrypting set to false.
     */
    public static File getFile(String path, String subDirs) throws IOException {
        return getFile(path, subDirs, false);
    }

    /**
     * Resolves subDirs under path, creating any missing parent folders, and returns a File that
     * does not clash with an existing one. A free name is created empty on disk. A taken name gets
     * _<current millis> before its last dot and is returned without being created. IOException is
     * thrown only when the parent folder still does not exist after mkdirs.
     */
    public static File getFile(String path, String subDirs, boolean encrypting)
            throws IOException {
        Log.d("FileUtility", "getFile() dirPath " + path + " ,name " + subDirs);
        // making sure the parent directory exists and create individual
        // file
        File destFile=null;

		destFile = new File(path, subDirs);
		Log.d("FileUtility", "getFile() destFile " + destFile);
		File parent = destFile.getParentFile();
		Log.d("FileUtility", "getFile() parent " + parent);
		if (!parent.exists()) {
			Log.d("FileUtility", "getFile() parent not exists");

			parent.mkdirs();
		}
		if (!parent.exists()) {
			Log.d("FileUtility", "getFile() throwing excepton");
			throw new IOException(CommonHelpers.newBuilder ("Could not create directory ").append(parent.toString()).toString());
		}
		String fileName = destFile.getPath();
		File destFileEx;
		if(new File(fileName).exists()){
			try {
				// Example: if /docs/a.pdf is taken, the result is /docs/a_<millis>.pdf. A name
				// with no dot makes substring(0, -1) throw, and the catch falls back to the
				// existing path itself.
				int lastDotIndex = fileName.lastIndexOf(".");
				String preppedName = fileName.substring(0,lastDotIndex)+"_"+System.currentTimeMillis()+fileName.substring(lastDotIndex);
				destFileEx = new File(preppedName);
			} catch (Exception ex){
				destFileEx = new File(fileName);
			}
		}else {
			destFileEx = new File(fileName);
			try {
				destFileEx.createNewFile();
			} catch (Exception ex) {
			}
		}
        return destFileEx;
    }

    /**
     * Takes the text after the last dot, lowercases it and asks MimeTypeMap for the type, so
     * "Photo.JPG" gives image/jpeg. A string with no dot is looked up whole, and an unknown
     * extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String[] inputUrl = url.split("\\.");

        String extension = null;
        if (inputUrl.length != 0) {
            extension = inputUrl[inputUrl.length - 1];
        }

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }

        return type;
    }

    /**
     * Deletes from MediaStore the image row that the query returns last, matching it by _id. No
     * sort order is given, so which row comes last depends on the provider.
     */
    public static void deleteLastCapturedImage(Activity activity) {
        String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, BaseColumns._ID, };
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        if (uri != null) {
            cursor = activity.getContentResolver().query( uri, IMAGE_PROJECTION,	null, null, null );
        }
        if (cursor != null && cursor.moveToLast()) {
            String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,CommonHelpers.newBuilder( "_id=").append(id).toString(), null );
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Returns the DATA column of the video row the unsorted query returns last. Returns an empty
     * string when there is no row or the query fails.
     */
    public static String getLastCapturedVideoPath(Activity activity) {
        String[] projection = new String[] { MediaStore.Video.Media.DATA };
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String path = "";
        try {
            if (uri != null) {
                cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            }
            if (cursor != null && cursor.moveToLast()) {
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Returns, as a string, the "id" of the first element of the reply's "info" array. The string
     * is built from -1 when that id is absent or the JSON cannot be parsed. The id must be an
     * Integer in the parsed map.
     */
    public static String getAttachmentID(String jsonString){
        HashMap json = new HashMap();
        int attachmentID = -1;
        try {
            JSONObject jsonArray = new JSONObject(jsonString);
            JSONArray jArray = (JSONArray) jsonArray.get("info");
            ArrayList array = new ArrayList();
            readJsonArray(array, jArray);
            json.put("info", array);
            HashMap map = (HashMap) ((ArrayList) json.get("info")).get(0);

            if (map.get("id") != null) {
                attachmentID = (Integer) map.get("id");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return CommonHelpers.concatInt("", attachmentID);
    }

    /**
     * Types 1, 2 and 3 give Image, Video or Audio, followed by the time formatted by TimeUtility
     * and then .jpg, .mp4 or .mp3. Any other type gives an empty string.
     */
    public static String getAttachmentFileName(int type) {
        StringBuilder builder;
        String extension;
        if (type == 1) {
            builder = CommonHelpers.newBuilder("Image");
            extension = ".jpg";
        } else if (type == 2) {
            builder = CommonHelpers.newBuilder("Video");
            extension = ".mp4";
        } else if (type == 3) {
            builder = CommonHelpers.newBuilder("Audio");
            extension = ".mp3";
        } else {
            return "";
        }
        builder.append(TimeUtility.attachFileFormatDateAndTime(System.currentTimeMillis()));
        return builder.append(extension).toString();
    }

    /**
     * Builds the fu upload address from the current static Engage domain, url and sessionId
     * values. A null static appears in the URL as the text null.
     */
    public static String getUploadUrl(){
        StringBuilder url = new StringBuilder();
        url.append("https://");
        url.append(Engage.domain);
        url.append(".");
        url.append(Engage.url);
        url.append("/fu?attachment_type=FA&_felix_session_id=");
        url.append(Engage.sessionId);
        String urlString = url.toString();
        return urlString;
    }

    /**
     * Removes files matching the temp_file string from three folders through
     * EncryptDecryptUtility, then deletes the whole temp subfolder of the temp-docs folder.
     */
    public static void deleteTempFiles(Context context) {
		Log.d("@@@", "Clearing Files");
        EncryptDecryptUtility.deleteTempFiles(context.getString(R.string.sdcard_docs_temp_path), context.getString(R.string.temp_file));
        EncryptDecryptUtility.deleteTempFiles(context.getString(R.string.sdcard_path), context.getString(R.string.temp_file));
        EncryptDecryptUtility.deleteTempFiles(context.getString(R.string.sdcard_docs_downloaded_path), context.getString(R.string.temp_file));
        deleteTempFolderRecursive(new File(context.getResources().getString(R.string.sdcard_docs_temp_path)+"/temp"));
    }

    /**
     * Returns the text from the last dot to the end, or an empty string when there is no dot. A
     * null path throws, is caught, and also gives an empty string.
     */
    public static String getFileExtention(String filePath) {
        String fileExtention = "";
        try {
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex != -1) {
                fileExtention = filePath.substring(dotIndex, filePath.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileExtention;
    }

    /**
     * Formats a byte-count string for display: under 1024 bytes shows "1 KB", under 1024 KB shows
     * KB, and anything larger shows MB, with the number formatted by Utility.DoubleToString.
     * Example: "5242880" is 5120 KB, which is not under 1024, so it shows 5 MB. Null or blank
     * gives null, and non-numeric text throws.
     */
    public static String getFileSize(String size) {
        if (size != null && size.trim().length() > 0) {
            long fileSize = Long.parseLong(size);
            if (fileSize < 1024) {
                return "1 KB";
            }
            long sizeInKB = fileSize / 1024;
            double kiloBytes = fileSize / 1024.0;
            if (sizeInKB < 1024) {
                return Utility.DoubleToString(kiloBytes) + " KB";
            }
            return Utility.DoubleToString(kiloBytes / 1024.0) + " MB";
        }
        return null;
    }

    /**
     * Decodes the file through Utility.getDrawableFromPath and scales it to 400x300, or to 300x400
     * when it is portrait or square, without keeping the exact aspect ratio. The decoded original
     * is recycled afterwards and must not be reused. Returns null when decoding fails.
     */
    public static Drawable getImageThumbnail(String filePath, Activity activity) {
        Bitmap original = Utility.getDrawableFromPath(filePath);
        if (original == null) {
            return null;
        }
        int width = 400;
        int height = 300;
        if (original.getHeight() >= original.getWidth()) {
            width = 300;
            height = 400;
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(original, width, height, true));
        original.recycle();
        return drawable;
    }

    /**
     * Handles three cases by type. Type 10001 looks the path up in MediaStore images and returns
     * its micro thumbnail turned by the stored orientation; when the path is not indexed, it cuts
     * a 60-unit thumbnail from the decoded file instead. Type 10002 returns the share_video
     * drawable. Any other type returns the extension icon from getImageForExtension.
     */
    public static Bitmap getThumbnail(ContentResolver resolver, String path, int type, Context context) {
        if (type == 10001) {
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "orientation" },
                    "_data=?", new String[] { path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
                // The cursor is closed here because this branch returns. The check below closes it
                // on the path where no row matched.
                cursor.close();
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if (orientation == null) {
                    return thumbnail;
                }
                // The orientation column holds degrees, so its value feeds rotateBitmap directly.
                return rotateBitmap(thumbnail, Integer.valueOf(orientation));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return ThumbnailUtils.extractThumbnail(Utility.getDrawableFromPath(path), Utility.convertPixelToDP(context, 60),
                    Utility.convertPixelToDP(context, 60));
        }
        if (type == 10002) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.share_video);
        }
        return BitmapFactory.decodeResource(context.getResources(), getImageForExtension(path));
    }

    /**
     * Returns a pair: index 0 is the string resource id of the icon glyph, and index 1 is the
     * parsed colour int. The trimmed extension, with its dot, is matched ignoring case. Null and
     * unlisted extensions keep the default file icon and colour set first.
     */
    public static int[] getFontAwesomeTextExtension(String uriString) {
		int icon[] = new int[2];
		icon[0] = R.string.far_fa_file;
		icon[1] = Color.parseColor("#CBCCCD");

		if (uriString == null) {
			return icon;
		}

		final String extension = uriString.trim();
		if (extension.equalsIgnoreCase(".gif")) {
			icon[0] = R.string.far_fa_images;
			icon[1] = Color.parseColor("#E18821");
			return icon;
		} else if (extension.equalsIgnoreCase(".png")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#E18821");
			return icon;
		} else if (extension.equalsIgnoreCase(".jpg")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#E18821");
			return icon;
		} else if (extension.equalsIgnoreCase(".jpeg")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#E18821");
			return icon;
		} else if (extension.equalsIgnoreCase(".avi")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".bmp")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#E18821");
			return icon;
		} else if (extension.equalsIgnoreCase(".doc")) {
			icon[0] = R.string.far_fa_file_word;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".docx")) {
			icon[0] = R.string.far_fa_file_word;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".xls")) {
			icon[0] = R.string.far_fa_file_excel;
			icon[1] = Color.parseColor("#20A948");
			return icon;
		} else if (extension.equalsIgnoreCase(".xlsx")) {
			icon[0] = R.string.far_fa_file_excel;
			icon[1] = Color.parseColor("#20A948");
			return icon;
		} else if (extension.equalsIgnoreCase(".ppt")) {
			icon[0] = R.string.far_fa_file_powerpoint;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".ppts")) {
			icon[0] = R.string.far_fa_file_powerpoint;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".pptx")) {
			icon[0] = R.string.far_fa_file_powerpoint;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".xml")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".html")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".htm")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".file")) {
			icon[0] = R.string.far_fa_file;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".flv")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".mp3")) {
			icon[0] = R.string.fad_fa_file_audio;
			icon[1] = Color.parseColor("#B58ADF");
			return icon;
		} else if (extension.equalsIgnoreCase(".mp4")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#B58ADF");
			return icon;
		} else if (extension.equalsIgnoreCase(".m4a")) {
			icon[0] = R.string.fad_fa_file_audio;
			icon[1] = Color.parseColor("#B58ADF");
			return icon;
		} else if (extension.equalsIgnoreCase(".caf")) {
			icon[0] = R.string.fad_fa_file_audio;
			icon[1] = Color.parseColor("#B58ADF");
			return icon;
		} else if (extension.equalsIgnoreCase(".3gp")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".mov")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".mpeg")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".mpg")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".pdf")) {
			icon[0] = R.string.far_fa_file_pdf;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".rar")) {
			icon[0] = R.string.far_fa_file_archive;
			icon[1] = Color.parseColor("#A62564");
			return icon;
		} else if (extension.equalsIgnoreCase(".zip")) {
			icon[0] = R.string.far_fa_file_archive;
			icon[1] = Color.parseColor("#A62564");
			return icon;
		} else if (extension.equalsIgnoreCase(".rtf")) {
			icon[0] = R.string.far_fa_file_alt;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".txt")) {
			icon[0] = R.string.far_fa_file_alt;
			icon[1] = Color.parseColor("#2A72BB");
			return icon;
		} else if (extension.equalsIgnoreCase(".wav")) {
			icon[0] = R.string.fad_fa_file_audio;
			icon[1] = Color.parseColor("#B58ADF");
			return icon;
		} else if (extension.equalsIgnoreCase(".wma")) {
			icon[0] = R.string.fad_fa_file_audio;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".wmv")) {
			icon[0] = R.string.far_fa_file_video;
			icon[1] = Color.parseColor("#D71F24");
			return icon;
		} else if (extension.equalsIgnoreCase(".ogg")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".psd")) {
			icon[0] = R.string.far_fa_file_image;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".csv")) {
			icon[0] = R.string.far_fa_file_csv;
			icon[1] = Color.parseColor("#20A948");
			return icon;
		} else if (extension.equalsIgnoreCase(".json")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".java")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		} else if (extension.equalsIgnoreCase(".kt")) {
			icon[0] = R.string.far_fa_file_code;
			icon[1] = Color.parseColor("#CBCCCD");
			return icon;
		}
		return icon;
	}

	/**
	 * Uses the same host as getUploadUrl, but on the dfu path and with no session id in the query.
	 */
	public static String getFileUploadUrl() {
		StringBuilder url = new StringBuilder();
		url.append("https://");
		url.append(Engage.domain);
		url.append(".");
		url.append(Engage.url);
		url.append("/dfu?attachment_type=FA");
		String urlString = url.toString();
		return urlString;
	}

	/**
	 * Copies the document behind a content URI into the import temp folder on external storage and
	 * records it for the import flow. The file name comes from getFileNameFromUri and goes through
	 * getFile, so a clash gets a timestamp suffix. After the copy, the path, the
	 * isImportDocumentFlow flag and the MIME type are committed to shared preferences. Any
	 * exception is logged, and the result is null when the copy did not complete.
	 */
	public static String saveDocInAppSandbox(String mimetype, String uri,
                                             Context context) {
		String fileAbsolutePath = null;
		FileOutputStream fos = null;
		try {
			String filePath = getFileNameFromUri(uri, mimetype);

			Log.v("Utility", "PATH: fileName" + filePath);
			String path = Environment.getExternalStorageDirectory() + context.getString(R.string.import_doc_in_app_temp_path);
			Log.v("Utility", "PATH: " + path);
			File sdCard = getFile(path, filePath);
			fos = new FileOutputStream(sdCard);
			InputStream inpStr;
			inpStr = context.getContentResolver().openInputStream( Uri.parse(uri));

			byte buf[] = new byte[1024];
			int len;
			try {
				// Copies 1024 bytes at a time. The input is closed in its own finally even if
				// writing fails, while fos is closed by the outer finally.
				while ((len = inpStr.read(buf)) != -1){
					fos.write(buf, 0, len);
				}
			} finally {
				inpStr.close();
			}

			if ( (path != null) && (path.trim().length() > 0)	&& (filePath != null) && (filePath.trim().length() > 0) ) {
				fileAbsolutePath = sdCard.getAbsolutePath();
			}

			String mimeType = getMimeType(sdCard.getAbsolutePath());
			SharedPreferences pulsePrefs = context.getSharedPreferences(	Constants.PULSE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pulsePrefs.edit();
			editor.putString("temp_import_doc_path", fileAbsolutePath);
			editor.putBoolean("isImportDocumentFlow", true);
			editor.putString("temp_import_doc_mime_type", mimeType);
			// commit writes synchronously, so the flag and path are stored before the caller
			// continues.
			editor.commit();

		} catch (Exception e) {
			Log.d("Utility", "Error: " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return fileAbsolutePath;
	}

	/**
	 * Deletes path only when the import-flow flag is set, then always clears the three import
	 * preference keys. A null path just clears them.
	 */
	public static void deleteImportedDocFromAppSandbox(String path,Context context) {
		SharedPreferences pulsePrefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

		if(path != null ){
			boolean isImportDocumentFlow = pulsePrefs.getBoolean("isImportDocumentFlow", false);

			if(isImportDocumentFlow){
				File fileToBeDeleted = new File(path);
				fileToBeDeleted.delete();
			}
		}

		SharedPreferences.Editor editor = pulsePrefs.edit();
		editor.putString("temp_import_doc_path", null);
		editor.putBoolean("isImportDocumentFlow", false);
		editor.putString("temp_import_doc_mime_type", null);
		editor.commit();
	}

	/**
	 * Takes the last URI segment as the name. When that segment has no dot, it joins it with a dot
	 * to what CommonHelpers.substringAfter returns for the MIME type and "/".
	 */
	private static String getFileNameFromUri(String uri, String mimetype) {
		String fileName = CommonHelpers.substringAfterLast(uri, "/", 1);
		if (fileName.indexOf(".") == -1) {
			String extension = CommonHelpers.substringAfter(mimetype, "/", 1);
			fileName = CommonHelpers.concat(fileName, ".", extension);
		}
		return fileName;
	}

	/**
	 * Renders a view at its natural size into a bitmap and returns it as a BitmapDrawable typed as
	 * Object. Measuring with UNSPECIFIED on both axes lets the view choose its own size. Laying it
	 * out at 0,0 gives it that size, so drawing works even if the view was never attached.
	 */
	public static Object extractBitmapFromTextView(Resources mResources,View textView) {
		final int deviceHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int deviceWidth = deviceHeight;

		textView.measure(deviceWidth, deviceHeight);
		final int w = textView.getMeasuredWidth();
		final int h = textView.getMeasuredHeight();
		textView.layout(0, 0, w,h);

		// A view that measures to zero in either direction makes createBitmap throw.
		final Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		canvas.translate(-textView.getScrollX(), -textView.getScrollY());
		textView.draw(canvas);

		// The returned image is a mutable ARGB copy of the drawing cache, taken before the cache
		// is destroyed so the result outlives it.
		textView.setDrawingCacheEnabled(true);
		final Bitmap cacheBitmap = textView.getDrawingCache();
		final Bitmap viewBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
		textView.destroyDrawingCache();

        return new BitmapDrawable(mResources, viewBitmap);
	}

	/**
	 * Uses a substring match rather than an exact one, so a full name or path works. contains is
	 * case-sensitive, so "song.mp3" is true while "song.MP3" is false.
	 */
	public static boolean isAudio(String uriString) {
		String[] audioExtensions = { ".m4a", ".mp3", ".wav", ".amr", ".ogg", ".aac", ".au", ".wma" };
		for (int j = 0; j < audioExtensions.length; j++) {
			if (uriString.contains(audioExtensions[j]))
				return true;
		}
		return false;
	}

	/**
	 * Works like getImageFromExtension but takes a name or path and returns the per-type doc_
	 * drawables. Unlisted extensions give doc_file.
	 */
	public static int getChatImageFromExtension(String uriString) {
		String fileExtension = getExtentionOfFile(uriString);
		if (fileExtension == null) {
			return R.drawable.doc_file;
		}

		final String extension = fileExtension.trim();

		if (extension.equalsIgnoreCase(".gif"))
			return R.drawable.doc_gif;
		else if (extension.equalsIgnoreCase(".png"))
			return R.drawable.doc_png;
		else if (extension.equalsIgnoreCase(".jpg"))
			return R.drawable.doc_jpg;
		else if (extension.equalsIgnoreCase(".jpeg"))
			return R.drawable.doc_jpg;
		else if (extension.equalsIgnoreCase(".avi"))
			return R.drawable.doc_avi;

		else if (extension.equalsIgnoreCase(".bmp"))
			return R.drawable.doc_bmp;
		else if (extension.equalsIgnoreCase(".doc"))
			return R.drawable.doc_doc;
		else if (extension.equalsIgnoreCase(".docx"))
			return R.drawable.doc_doc;
		else if (extension.equalsIgnoreCase(".xls"))
			return R.drawable.doc_xls;
		else if (extension.equalsIgnoreCase(".xlsx"))
			return R.drawable.doc_xls;
		else if (extension.equalsIgnoreCase(".ppt"))
			return R.drawable.doc_ppt;
		else if (extension.equalsIgnoreCase(".ppts"))
			return R.drawable.doc_ppt;
		else if (extension.equalsIgnoreCase(".pptx"))
			return R.drawable.doc_ppt;

		else if (extension.equalsIgnoreCase(".zip"))
			return R.drawable.doc_zip;

		else if (extension.equalsIgnoreCase(".xml"))
			return R.drawable.doc_xml;
		else if (extension.equalsIgnoreCase(".html"))
			return R.drawable.doc_html;
		else if (extension.equalsIgnoreCase(".htm"))
			return R.drawable.doc_html;
		else if (extension.equalsIgnoreCase(".file"))
			return R.drawable.doc_file;
		else if (extension.equalsIgnoreCase(".flv"))
			return R.drawable.doc_flv;

		else if (extension.equalsIgnoreCase(".mp3"))
			return R.drawable.doc_mp3;
		else if (extension.equalsIgnoreCase(".mp4"))
			return R.drawable.doc_mp4;
		else if (extension.equalsIgnoreCase(".m4a"))
			return R.drawable.doc_m4a;

		else if (extension.equalsIgnoreCase(".mov"))
			return R.drawable.doc_mov;
		else if (extension.equalsIgnoreCase(".mpeg"))
			return R.drawable.doc_mpeg;
		else if (extension.equalsIgnoreCase(".mpg"))
			return R.drawable.doc_mpeg;

		else if (extension.equalsIgnoreCase(".pdf"))
			return R.drawable.doc_pdf;
		else if (extension.equalsIgnoreCase(".rar"))
			return R.drawable.doc_zip;
		else if (extension.equalsIgnoreCase(".zip"))
			return R.drawable.doc_zip;
		else if (extension.equalsIgnoreCase(".rtf"))
			return R.drawable.doc_doc;
		else if (extension.equalsIgnoreCase(".swf"))
			return R.drawable.doc_swf;
		else if (extension.equalsIgnoreCase(".txt"))
			return R.drawable.doc_txt;
		else if (extension.equalsIgnoreCase(".wav"))
			return R.drawable.doc_wav;
		else if (extension.equalsIgnoreCase(".wma"))
			return R.drawable.doc_wma;
		else if (extension.equalsIgnoreCase(".wmv"))
			return R.drawable.doc_wmv;

		else
			return R.drawable.doc_file; // default
	}

	/**
	 * Returns 0 for the image extensions gif, png, jpg, jpeg and bmp, and 1 for the listed video
	 * ones, which include .ogg. Anything else, or null, gives -1. Matching is exact, with the dot,
	 * and ignores case.
	 */
	public static int isImageOrVideo(String extension) {
		int type = -1;
		if (extension != null) {
			if (extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".bmp")) {
				type = 0;
			} else if (extension.equalsIgnoreCase(".avi") || extension.equalsIgnoreCase(".mp4") || extension.equalsIgnoreCase(".mov") || extension.equalsIgnoreCase(".mpeg") || extension.equalsIgnoreCase(".mpg") || extension.equalsIgnoreCase(".3gp") || extension.equalsIgnoreCase(".ogg")) {
				type = 1;
			}
		}
		return type;
	}

	/**
	 * Acts only when no path was given and the URI belongs to the Google Photos content provider.
	 * In that case it decodes the image, recompresses it as PNG bytes into a file in the temp
	 * folder named with the current milliseconds, and returns that path. Any failure, including a
	 * stream that cannot be decoded and leaves bitmap null, returns null. Other inputs come back
	 * unchanged.
	 */
	public static String getActualFilePath(String outPutPath, Uri uri, Context context) {

		if (outPutPath == null && uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
			try {
				InputStream is = context.getContentResolver().openInputStream(Uri.parse(uri.toString()));
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
				ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayBitmapStream);

				byte[] b = byteArrayBitmapStream.toByteArray();

				String strMyTempVideoPath = context.getResources().getString(R.string.sdcard_temp_folder_path);

				outPutPath = strMyTempVideoPath + System.currentTimeMillis() + ".jpg";
				File file = new File(outPutPath);

				FileOutputStream fos = new FileOutputStream(file);

				fos.write(b);
				fos.flush();
				fos.close();

			} catch (Exception e) {
				outPutPath = null;
				e.printStackTrace();
			}
		}
		return outPutPath;
	}

	public static String getSdcardPathForAtt(CustomGalleryItem customGalleryItem) {

		String attachmentPath = null;

		attachmentPath = customGalleryItem.sdcardPath;

		String fName = customGalleryItem.fileName;
		if (fName == null)
			fName = "";

		String ext = getExtentionOfFile(fName);
		boolean isVideo = ((customGalleryItem.mimeType) != null && (customGalleryItem.mimeType.startsWith("video") || customGalleryItem.mimeType.startsWith("image"))) || isImage(ext) || isVideo(ext);

		if(isVideo && !attachmentPath.startsWith("file://")){
			attachmentPath = CommonHelpers.join("file://", attachmentPath);
		}

		return attachmentPath;
	}

	/**
	 * Builds an MFile for a file the current user has just uploaded, from the first element of the
	 * reply's "info" array plus the caller's ids and times. id, size and versionNo must be present
	 * as Integers. A version of 0 is stored as 1, and a non-empty preview URL goes through
	 * Utility.convertToHDImage. Returns null only on a JSONException.
	 */
	public static MFile formFileUploadedByMe(String jsonFileString, String mid, String size, String fid, String hdPreview, String aid, String time) {
		MFile file = null;
		try {
			JSONObject holder = new JSONObject(jsonFileString);
			Object object = holder.get("info");
			JSONArray jArray = (JSONArray) object;
			HashMap map = new HashMap();
			ArrayList innerList = new ArrayList();
			readJsonArray(innerList, jArray);
			map.put("info", innerList);
			HashMap map2 = (HashMap) ((ArrayList) map.get("info")).get(0);
			String fileName = (String) map2.get("fileName");
			String attachmentId = "" + ((Integer) map2.get("id"));
			String previewURL1 = (String) map2.get("previewURL1");
			if (previewURL1 != null && !previewURL1.isEmpty())
				previewURL1 = Utility.convertToHDImage(previewURL1);
			String shortURL = (String) map2.get("shortURL");
			int fileSize = (Integer) map2.get("size");
			int versionNo = (Integer) map2.get("versionNo");
			if (versionNo == 0)
				versionNo = 1;

			file = new MFile("" + attachmentId,fileName,"" +System.currentTimeMillis(),shortURL, previewURL1 ,"","" + fileSize,size,Engage.felixId, "", shortURL, time, Engage.myUser.name, "", "" + versionNo, "", Engage.myUser.name, "N", "", mid, hdPreview,"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return file;
	}

	/**
	 * Appends the text, a dashed separator and a newline to sdcard/whats_new_log.txt, creating the
	 * file first when it is missing. Closing the BufferedWriter flushes the appended text to the
	 * file.
	 */
	public static void writeFile(String whatsNewFile) {
		File file = new File("sdcard/whats_new_log.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file, true);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);						
			bufferedWriter.append(whatsNewFile);
			bufferedWriter.append("-------------------------");
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {

				}
			}
		}
	}
}
