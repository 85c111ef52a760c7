package com.ms.engage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

/**
 * Decoder for the image loader that returns a bitmap for any file key. Images go to the wrapped
 * decoder, video files give a frame thumbnail, audio files give a fixed icon, and anything else
 * gives an icon chosen by extension.
 */
public class SmartUriDecoder implements ImageDecoder
{
    private Context context;
    private final BaseImageDecoder baseDecoder;
    /**
     * The contentResolver is accepted but not stored. Only baseDecoder is required to be non-null.
     */
    public SmartUriDecoder(Context context, ContentResolver contentResolver, BaseImageDecoder baseDecoder) {
        if (baseDecoder == null) throw new NullPointerException("Image decoder can't be null");
        this.context = context;
        this.baseDecoder = baseDecoder;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws java.io.IOException {
        if(TextUtils.isEmpty(imageDecodingInfo.getImageKey()))
            return null;

        String fileNameFromUri = imageDecodingInfo.getImageKey();
        // Strips the size suffix that the loader appends to cache keys. For example,
        // "a.mp4_120x90" becomes "a.mp4", so that the extension lookup sees the real file name.
        fileNameFromUri = fileNameFromUri.replaceFirst("_\\d+x\\d+$", "");

        String urlName = fileNameFromUri;
        if(urlName.contains(" "))
            urlName = urlName.replace(" ", "");
        Uri.parse(urlName);
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlName);
        // getFileExtensionFromUrl returns "" for names it rejects, for example names with other
        // unusual characters, so the extension is taken from the file name instead.
        if(extension.isEmpty())
            extension = FileUtility.getExtentionOfFile(fileNameFromUri);
        if(extension.contains("."))
            extension = extension.replace(".", "");

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        // Support URI here + mime type image/*
        Bitmap bitmap = null;

        if(fileNameFromUri.contains("file://")){
            fileNameFromUri = fileNameFromUri.substring(7);
        }

        if(mimeType != null && mimeType.startsWith("video/")){
            int width=imageDecodingInfo.getTargetSize().getWidth();
            int height=imageDecodingInfo.getTargetSize().getHeight();
            if(fileNameFromUri != null){
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(fileNameFromUri, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bmp == null) {
                    Drawable drawable = context.getResources().getDrawable(FileUtility.getImageForExtension(fileNameFromUri));;
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmap = scaleBitmap(bitmap, width, height);
                }else{
                    bitmap = scaleBitmap(bmp, width, height);
                    if (bitmap != bmp)
                        bmp.recycle();
                }
            }
        }else if(mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("application/ogg") || mimeType.startsWith("application/oda"))){
            int width=imageDecodingInfo.getTargetSize().getWidth();
            int height=imageDecodingInfo.getTargetSize().getHeight();
            if(fileNameFromUri != null){
                Drawable drawable = context.getResources().getDrawable(R.drawable.doc_mp3);
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = scaleBitmap(bitmap, width, height);
            }
        }else if(mimeType != null && mimeType.startsWith("image/")){
            // Real images are decoded by the wrapped decoder, which honours the target size and
            // the decoding options.
            return baseDecoder.decode(imageDecodingInfo);
        }else{
            int width=imageDecodingInfo.getTargetSize().getWidth();
            int height=imageDecodingInfo.getTargetSize().getHeight();
            if(fileNameFromUri != null){
                Drawable drawable = context.getResources().getDrawable(FileUtility.getImageForExtension(fileNameFromUri));;
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = scaleBitmap(bitmap, width, height);
            }
        }

        return bitmap;
    }

    /**
     * The result keeps the aspect ratio and fits inside the wanted box. For example, 400x200 into
     * 100x100 gives a scale of 0.25, producing 100x50.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        // Fit inside the wanted size while keeping the aspect ratio
        float scale = Math.min((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
    }

}
