package com.ms.engage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Hashtable;

/**
 * Image view that loads a profile image from a local file or starts a download, and draws it as a
 * circle when rounding applies.
 */
public class RoundedPhotoView extends AppCompatImageView
{
	private int hideShowSiblingId = -1;
	private WeakReference<View> hideView;
	
	/**
	 * Shared by every instance and maps a user id to a local image path; the single-context
	 * constructor replaces it with an empty table, dropping all entries.
	 */
	public static Hashtable<String, String> imageCache = new Hashtable<String, String>();

	protected ModelDataHolder mMDH;

	protected ImageAvailableNotifier imgAvailableNotifier;

	public boolean isRounded = true;
	public boolean isSelfProfileImage = false;
	public int cancelDownload = -1;
	public boolean isVideo = false;

	/** URL for remote icon */
	protected URL mImageURL = null;

	/** Cache flag passed to the download thread */
	protected boolean mCacheFlag;

	/** Flag to state image has been drawn or not */
	protected boolean mIsDrawn;

	/** Thread that is currently downloading the icon */
	protected ThreadTask mDownloadThread;

	private Paint paint;

	public Context mContext;

	public RoundedPhotoView(Context context)
	{
		super(context);
		mContext = context;
		imageCache = new Hashtable<String, String>();
	}

	public RoundedPhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getAttributes(attrs);
	}

	public RoundedPhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		getAttributes(attrs);
	}

	/**
	 * The 'onDraw' method is called by the system whenever the component needs
	 * to be drawn
	 * 
	 * The method will start a new Thread to download the icon if no Thread is
	 * currently downloading the icon.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		/*
		 * The following section needs to be used
		 * 
		 * 1. When the image has not be drawn already 2. The file location for
		 * this icon is not null
		 */
		if (!mIsDrawn && mImageURL != null)
		{
			/*
			 * Start a new Thread to download the image for this URL
			 */
			mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag, imgAvailableNotifier, mMDH);
			// Set after the first draw so the download starts once; setImageURL only starts
			// downloads once this is true, so a URL set before the first draw is fetched here.
			mIsDrawn = true;
		}

		// Circular drawing applies to the self profile image always, otherwise only when rounding
		// is on and the app photo shape setting equals 2.
		if (isSelfProfileImage || (isRounded && Utility.getPhotoShape(BaseActivity.baseIntsance.get()) == 2))
		{
			Drawable drawable = getDrawable();

			if (drawable == null)
			{
				super.onDraw(canvas);
				return;
			}

			if (getWidth() == 0 || getHeight() == 0)
			{
				super.onDraw(canvas);
				return;
			}
			
			// Only a BitmapDrawable is rounded; other drawable types are drawn as they are.
			if (!(drawable instanceof BitmapDrawable))
			{
				super.onDraw(canvas);
				return;
			}
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();

			/*
			 * Center-Crop:
			 */

			int sdkVersion = Build.VERSION.SDK_INT;

			final Bitmap fullSizeBitmap = b;

			// the target bitmap takes the view's size
			final int newWidth = getWidth();
			final int newHeight = getHeight();
			final float scaleWArc = newWidth / (float) (fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth);
			final float scaleHArc = newHeight / (float) (fullSizeBitmap != null ? fullSizeBitmap.getHeight() : newHeight);
			// Center-crop: the larger scale fills the target and the excess on one axis is trimmed
			// equally from both sides.
			float factorArc = Math.max(scaleWArc, scaleHArc);
			final float scaledWidthArc = factorArc * (fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth);
			final float scaledHeightArc = factorArc * (fullSizeBitmap != null ? fullSizeBitmap.getHeight() : newHeight);

			final float leftArc = (newWidth - scaledWidthArc) / 2;
			final float topArc = (newHeight - scaledHeightArc) / 2;

			final RectF targetRectArc = new RectF(leftArc, topArc, leftArc + scaledWidthArc, topArc + scaledHeightArc);
			final Rect targetRectLine = new Rect(0, 0, fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth, fullSizeBitmap != null ? fullSizeBitmap
					.getHeight() : newHeight);

			Bitmap.Config config = fullSizeBitmap != null ? fullSizeBitmap.getConfig() : null;
			if (config == null)
			{
				config = Bitmap.Config.ARGB_8888;
			}
			Bitmap b2 = Bitmap.createBitmap(newWidth, newHeight, config);
			Canvas cc = new Canvas(b2);

			paint = new Paint();
			paint.setAntiAlias(true); // set anti alias so no jagged edges
			paint.setFilterBitmap(true);
			paint.setDither(true);

			Paint color = paint;

			cc.drawARGB(0, 0, 0, 0);// Clear the canvas
			color.setColor(Color.parseColor("#BAB399")); // mask color for
															// the circle
			cc.drawCircle(b2.getWidth() / 2, b2.getHeight() / 2, (b2.getWidth() / 2) + 0.1f, color);
			color.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// Only
																				// paint
																				// inside
																				// the
																				// circle
																				// from
																				// here
																				// on

			if (b == null || b.isRecycled()) {
				// don't crash.
			} else {
				cc.drawBitmap(b, targetRectLine, targetRectArc, color);
			}

			canvas.drawBitmap(b2, 0, 0, null);
		}
		else
		{
			// The plain path draws only a live bitmap, so a recycled or non-bitmap drawable leaves
			// the view blank.
			if(getDrawable() != null && getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) getDrawable()).getBitmap() != null
					 && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled())
			{
				super.onDraw(canvas);
			}
			
		}
	}

	/**
	 * Returns the URL of the image currently being fetched.
	 **/
	public final URL getLocation()
	{
		return mImageURL;
	}

	public void clearImage()
	{
		setImageDrawable(null);
		// Clearing the image makes the sibling placeholder visible again.
		if (hideView != null)
		{
			View view = hideView.get();
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public float cornerRadius = -1;

	protected void getAttributes(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageDownloaderView);

		hideShowSiblingId = a.getResourceId(R.styleable.ImageDownloaderView_hideShowSibling, -1);
		// A missing corner radius becomes 0 here, while a view built without attributes keeps the
		// field default of -1.
		cornerRadius = a.getDimension(R.styleable.ImageDownloaderView_cornerRadius, 0);

		a.recycle();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The sibling is looked up in the parent once attached, since the parent is not known at
		// inflation.
		if (hideShowSiblingId != -1)
		{
			if (getParent() instanceof View)
			{
				View hideView = ((View) getParent()).findViewById(hideShowSiblingId);
				if (hideView != null)
				{
					this.hideView = new WeakReference<View>(hideView);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Clears the notifier and data holder and, unless cancelDownload is 0, removes any ongoing
		// download before the view leaves the window.
		setImageURL(null, null, false, null, null, null, this);
		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			drawable.setCallback(null);
		}
		if (hideView != null)
		{
			hideView.clear();
			hideView = null;
		}
		mDownloadThread = null;
		super.onDetachedFromWindow();
	}

	public void setHideView(View view)
	{
		this.hideView = new WeakReference<View>(view);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// The sibling shows while there is no image and hides once one is set.
		int visibility = drawable == null ? View.VISIBLE : View.INVISIBLE;
		if (hideView != null)
		{
			View view = hideView.get();
			if (view != null)
			{
				view.setVisibility(visibility);
			}
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
	}

	/**
	 * Loads the image for userId from a local file when one exists; otherwise records the URL and
	 * starts a download, reusing the current one for an equal URL. The last argument is the view
	 * that receives the loaded drawable.
	 */
	public void setImageURL(URL url, String userId, boolean cacheFlag, Drawable preloadDrawable, ImageAvailableNotifier notifier, ModelDataHolder mdh, RoundedPhotoView RoundedPhotoView)
	{
		imgAvailableNotifier = notifier;
		mMDH = mdh;

		if (imageCache != null && userId != null && imageCache.containsKey(userId))
		{
			// For existing image
			String imageFileName = imageCache.get(userId);

			// If the image file exists, load it from disk instead of
			// downloading
			File userCheckFile = new File(EngageApp.baseAppIntsance.get()
					.getResources().getString(R.string.sdcard_profile_images_path)
					+ FileUtility.md5(userId));
			// The existence check uses the md5-named path, while loading uses the cached file
			// name.
			if (userCheckFile.exists())

			{
				Drawable drawable ;
				if (isVideo) {

					// Video images are decoded and scaled to the chat image maximum width on both
					// axes; the decoded bitmap is recycled after the scaled copy is set.
					Bitmap bitmap = FileUtility.decodeFile(imageFileName, (int) mContext.getResources().getDimension(R.dimen.chat_image_max_width),
							(int) mContext.getResources().getDimension(R.dimen.chat_image_max_width));
					if (bitmap != null) {
						Bitmap normalBtmap = FileUtility.createScaledBitmap(bitmap, (int) mContext.getResources().getDimension(R.dimen.chat_image_max_width),
								(int) mContext.getResources().getDimension(R.dimen.chat_image_max_width));
						drawable = new BitmapDrawable(mContext.getResources(), normalBtmap);
						RoundedPhotoView.setImageDrawable(drawable);
						bitmap.recycle();
						if (notifier != null) {
							notifier.ImageAvailableFor(mdh, imageFileName);
						}
					}
					else {
						try{
							drawable = Drawable.createFromPath(imageFileName);
						}catch (Throwable e)
						{
							drawable = null;
							e.printStackTrace();
						}

						if (drawable != null) {
							RoundedPhotoView.setImageDrawable(drawable);
							if (notifier != null) {
								notifier.ImageAvailableFor(mdh, imageFileName);
							}
						}
					}

				}
				else{
					try{
						drawable = Drawable.createFromPath(imageFileName);
					}catch (Throwable e)
					{
						drawable = null;
						e.printStackTrace();
					}

					if (drawable != null) {
						RoundedPhotoView.setImageDrawable(drawable);
						if (notifier != null) {
							// Non-video images report the drawable to the notifier, while video
							// images report the file path.
							notifier.ImageAvailableFor(mdh, drawable);
						}
					}
				}
			}

			else
			{
				/*
				 * If the image file doesn't exist!
				 */

				// If the location is same as that of the last image downloaded,
				// then don't download again
				if (mImageURL != null)
				{
					// An equal URL only reapplies the preload drawable and returns, so the running
					// download is kept.
					if (mImageURL.equals(url))
					{
						if (preloadDrawable != null)
						{
							setImageDrawable(preloadDrawable);
						}
						return;
					}
					else if(cancelDownload == 0)
					{
						Log.d("", "1. don't cancel the download");
					}
					else
					{
						Log.d("", "1. Stops any ongoing downloads for this ImageView");
						// cancelDownload 0 keeps the earlier download running; any other value
						// removes it before the new one starts.
						ThreadManager.getInstance().removeDownload(mDownloadThread, mImageURL);
					}
				}

				if (preloadDrawable != null)
				{
					setImageDrawable(preloadDrawable);
				}

				/* Change the imageURL for this imageview */
				mImageURL = url;

				/* If the imageview has been drawn, start downloading */
				if (mIsDrawn && mImageURL != null)
				{
					/*
					 * Update the Cache flag and start downloading the image for
					 * the new URL
					 */
					mCacheFlag = cacheFlag;
					mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag, notifier, mdh);
				}
			}

		}
		else
		{
			if (userId != null && imageCache != null && !imageCache.containsKey(userId))
			{
				// If the file does not already exist
				String imagePathName = EngageApp.baseAppIntsance.get().getResources()
						.getString(R.string.sdcard_profile_images_path)
						+ FileUtility.md5(userId);
				File userCheckFile = new File(imagePathName);
				if (userCheckFile.exists())
				{

					Drawable drawable = null;
					if (isVideo) {
						Bitmap bitmap = FileUtility.decodeFile(imagePathName, (int) mContext.getResources().getDimension(R.dimen.chat_image_max_width),
								(int) mContext.getResources().getDimension(R.dimen.chat_image_max_width));
						if (bitmap != null) {
							Bitmap normalBtmap = FileUtility.createScaledBitmap(bitmap, (int) mContext.getResources().getDimension(R.dimen.chat_image_max_width),
									(int) mContext.getResources().getDimension(R.dimen.chat_image_max_width));
							drawable = new BitmapDrawable(mContext.getResources(), normalBtmap);
							RoundedPhotoView.setImageDrawable(drawable);
							bitmap.recycle();
							if (notifier != null) {
								notifier.ImageAvailableFor(mdh, imagePathName);
							}

						}
						else {
							try{
								drawable = Drawable.createFromPath(imagePathName);
							}catch (Throwable e)
							{
								drawable = null;
								e.printStackTrace();
							}
							if (drawable != null) {
								RoundedPhotoView.setImageDrawable(drawable);
								if (notifier != null)
								{
									notifier.ImageAvailableFor(mdh, imagePathName);
								}
							}
						}
					}
					else
					{ try{
						drawable = Drawable.createFromPath(imagePathName);
					}catch (Throwable e)
					{
						drawable = null;
						e.printStackTrace();
					}
					if (drawable != null) {
						RoundedPhotoView.setImageDrawable(drawable);
						if (notifier != null)
						{
							notifier.ImageAvailableFor(mdh, drawable);
						}
					}

					}

					// Only a file found on disk is cached, so users without a local file are
					// checked again on each call.
					imageCache.put(userId, imagePathName);
				}
				else
				{
					/*
					 * If the image file doesn't exist!
					 */

					// If the location is same as that of the last image
					// downloaded, then don't download again
					if (mImageURL != null)
					{
						if (mImageURL.equals(url))
						{
							if (preloadDrawable != null)
							{
								setImageDrawable(preloadDrawable);
							}
							return;
						}
						else if(cancelDownload == 0)
						{
							Log.d("", "2. don't cancel the download");
						}
						else
						{
							Log.d("", "2. Stops any ongoing downloads for this ImageView");
							ThreadManager.getInstance().removeDownload(mDownloadThread, mImageURL);
						}
					}

					if (preloadDrawable != null)
					{
						setImageDrawable(preloadDrawable);
					}

					/* Change the imageURL for this imageview */
					mImageURL = url;

					/* If the imageview has been drawn, start downloading */
					if (mIsDrawn && mImageURL != null)
					{
						/*
						 * Update the Cache flag and start downloading the image
						 * for the new URL
						 */
						mCacheFlag = cacheFlag;
						mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag, notifier, mdh);
					}
				}
			}
			else
			{

				/*
				 * Re-create the cache if it is missing.
				 */
				if (imageCache == null)
				{
					// Reached also when userId is null; such calls never read from the cache.
					imageCache = new Hashtable<String, String>();
				}

				// If the location is same as that of the last image downloaded,
				// then don't download again
				if (mImageURL != null)
				{
					if (mImageURL.equals(url))
					{
						if (preloadDrawable != null)
						{
							setImageDrawable(preloadDrawable);
						}
						return;
					}
					else if(cancelDownload == 0)
					{
						Log.d("", "3. don't cancel the download");
					}
					else
					{
						Log.d("", "3. Stops any ongoing downloads for this ImageView");
						ThreadManager.getInstance().removeDownload(mDownloadThread, mImageURL);
					}
				}

				if (preloadDrawable != null)
				{
					setImageDrawable(preloadDrawable);
				}

				/* Change the imageURL for this imageview */
				mImageURL = url;

				/* If the imageview has been drawn, start downloading */
				if (mIsDrawn && mImageURL != null)
				{
					/*
					 * Update the Cache flag and start downloading the image for
					 * the new URL
					 */
					mCacheFlag = cacheFlag;
					mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag, notifier, mdh);
				}
			}
		}

	}

	/**
	 * Sets the image URL and turns off rounding and the self profile image
	 * mode.
	 */
	public void setImageURL(URL url, String userId, boolean cacheFlag, Drawable preloadDrawable, ImageAvailableNotifier notifier, ModelDataHolder mdh,
			RoundedPhotoView RoundedPhotoView, int userId1)
	{
		// The last argument is ignored; this overload only turns off both rounding modes.
		isRounded = false;
		isSelfProfileImage = false;
		setImageURL(url, userId, cacheFlag, preloadDrawable, notifier, mdh, RoundedPhotoView);
	}

	public void setImageURL(URL url, String userId, boolean cacheFlag, Drawable preloadDrawable, ImageAvailableNotifier notifier, ModelDataHolder mdh,
			RoundedPhotoView RoundedPhotoView, boolean isRounded)
	{
		this.isRounded = isRounded;
		setImageURL(url, userId, cacheFlag, preloadDrawable, notifier, mdh, RoundedPhotoView);
	}

	public void setImageURL(URL url, String userId, boolean cacheFlag, Drawable preloadDrawable, ImageAvailableNotifier notifier, ModelDataHolder mdh,
			RoundedPhotoView RoundedPhotoView, boolean isVideo, String value) {
		this.isVideo = isVideo;
		// The trailing string is ignored.
		setImageURL(url, userId, cacheFlag, preloadDrawable, notifier, mdh, RoundedPhotoView);
	}

	public void setImageURL(URL url, String userId, boolean cacheFlag, Drawable preloadDrawable, ImageAvailableNotifier notifier, ModelDataHolder mdh,
			RoundedPhotoView RoundedPhotoView, boolean isRounded, boolean isSelfProfileImagePic)
	{
		this.isRounded = isRounded;
		isSelfProfileImage = isSelfProfileImagePic;
		setImageURL(url, userId, cacheFlag, preloadDrawable, notifier, mdh, RoundedPhotoView);
	}

	public void setIsSelfProfileImage(boolean isSelfProfileImagePic)
	{
		isSelfProfileImage = isSelfProfileImagePic;
	}

	public void setStatusDrawable(Drawable drawable)
	{
		// Status images are set only when there is no sibling to hide.
		if (hideView == null)
		{
			setImageDrawable(drawable);
		}
	}

	public void setStatusResource(int resid)
	{
		if (hideView == null)
		{
			setImageResource(resid);
		}
	}

}
