/*
 * Pages through a list of attachments in a ViewPager, building a zoomable image view for each
 * position and loading it through the Fresco pipeline. instantiateItem appends the session cookie
 * to the full and preview URLs unless the adapter is in chat mode. When an attachment is marked as
 * a new version, it first clears cached copies. It then wires a controller whose ImageLoadListener
 * reacts to the load result. On failure the listener asks fetchBitmap for the preview bitmap to
 * use as the retry image. Once the final image is set, the share button calls fetchBitmap again to
 * hand the image to a share chooser. The fromChat flag is read both while building pages and
 * inside load callbacks, so setFromChat should be called before pages are instantiated.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ZoomDraweeView;

import java.util.ArrayList;

/**
 * 
 * Pager adapter for ViewPager (used to load images where we swipe horizontally to change image)
 *
 */
public class ImagePagerAdapter extends PagerAdapter 
{
	private final Context context;
	private final ArrayList<Attachment> attachments;
	private final LayoutInflater inflater;
	/**
	 * Chat mode: URLs are used without the cookie, the share button stays hidden and the gif_icon
	 * label shows attribution text instead of being hidden.
	 */
	private boolean fromChat = false;
	/**
	 * Written by the subscriber inside fetchBitmap and returned by it; shared by all calls, so
	 * fetchBitmap resets it before each fetch.
	 */
	Bitmap loadedBitmap = null;

	public ImagePagerAdapter(Context context, ArrayList<Attachment> attachments) 
	{
		this.context = context;
		this.attachments = attachments;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{	
		// Removes the frame that instantiateItem added and returned, which is the same object the
		// pager passes back here.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE marks every page as stale on notifyDataSetChanged, so all pages are
	    // destroyed and rebuilt, rerunning the URL and cache handling below.
	    return POSITION_NONE;
	}
	@Override
	public int getCount() 
	{
		return attachments.size();
	}

	/**
	* instantiates a view to the pager (creates a view object)
	* @param container container of the view.
	* @param position position of the image to be loaded
	*/
	@Override
	public View instantiateItem(ViewGroup container, final int position) 
	{
		final Attachment attachment = attachments.get(position);
		// Inflated without a parent; only the inner image_frame is attached to the container
		// further down.
		View itemView = inflater.inflate(R.layout.image_page_view_item, null);


		FrameLayout image_frame = itemView.findViewById(R.id.image_frame);

		ZoomDraweeView zoomableImageView = itemView.findViewById(R.id.image_view);
		TextView imageTitle= itemView.findViewById(R.id.image_title);
		imageTitle.setText(attachment.name);

		final ImageView imageShare = itemView.findViewById(R.id.image_share);
		Log.d("ImagePagerAdapter"," -- Is Image Downloaded -- "+attachment.downloadFlag);
		
    	String cookieString=Utility.getCookie();
		String imageURL = attachment.url;
		String thumbnailURL = attachment.previewURL;
		// With a null URL no controller is set, but the frame is still added and returned so the
		// page exists.
		if (imageURL!=null)
		{
			if (!fromChat) {
				if (cookieString != null && !imageURL.contains(cookieString)) {
					StringBuilder imageURLBuilder = new StringBuilder(imageURL);
					if (imageURL.contains("?")) {
						imageURL = imageURLBuilder.append("&").append(cookieString).toString();
					}
					else {
						imageURL = imageURLBuilder.append("?").append(cookieString).toString();
					}
				}

				if (cookieString != null && thumbnailURL != null && !thumbnailURL.contains(cookieString)) {
					if (thumbnailURL.contains("?")) {
						thumbnailURL = thumbnailURL + "&" + cookieString;
					} else {
						thumbnailURL = thumbnailURL + "?" + cookieString;
					}
				}

				itemView.findViewById(R.id.gif_icon).setVisibility(View.GONE);
				imageShare.setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
				((TextView)itemView.findViewById(R.id.gif_icon)).setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_powered_by_tenor)));
				imageShare.setVisibility(View.GONE);
			}

			// The tag carries the final, possibly cookie-bearing URI so the share click can fetch
			// exactly what this page loaded.
			Uri uri = Uri.parse(imageURL);
			imageShare.setTag(uri);

			// A new version of the file reuses the same URI, so the memory entry and both
			// disk-cache entries keyed by the URI string are dropped first, forcing a fresh
			// download instead of the old bytes.
			if(attachment.isNewVersion){
				Fresco.getImagePipeline().evictFromMemoryCache(uri);
				Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
				Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
			}

			// The low-res request shows the preview while the full image loads, falling back to
			// Uri.EMPTY when there is no preview. Tap-to-retry lets a failed load be retried from
			// the retry image that ImageLoadListener may set.
			final PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(ImageRequest.fromUri(uri))
					.setLowResImageRequest(ImageRequest.fromUri(thumbnailURL!=null ? Uri.parse(thumbnailURL) : Uri.EMPTY))
					.setControllerListener(new ImageLoadListener<>(imageShare, zoomableImageView, thumbnailURL))
					.setTapToRetryEnabled(true)
					.setAutoPlayAnimations(true);

			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
			GenericDraweeHierarchy hierarchy = builder.build();

			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			hierarchy.setProgressBarImage(new ProgressBarDrawable());

			zoomableImageView.setController(controller.build());
			zoomableImageView.setHierarchy(hierarchy);

		}
		// image_frame, not itemView, is both added and returned, so isViewFromObject and
		// destroyItem work on this same frame.
		container.addView(image_frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image_frame;
	}

	/**
	* returns if the passed View(key), is same as the View(value), returned when object was instantiated
	* @param key First object to compare
	* @param value second object to compare
	* @return true, if both the objects are same
	*/
	@Override
	public boolean isViewFromObject(View key, Object value) 
	{
		// Identity comparison works because instantiateItem returns the very view it added.
		return key == value;
	}

	/**
	 * Per-page listener holding that page's share button, view and preview URL, so callbacks
	 * update the right page.
	 */
	private class ImageLoadListener<ImageInfo> extends BaseControllerListener<ImageInfo> {

		final ImageView shareButton;
		final ZoomDraweeView zoomView;
		final String previewUrl;

		ImageLoadListener(ImageView shareButton, ZoomDraweeView zoomView, String thumb) {
			this.shareButton = shareButton;
			this.zoomView = zoomView;
			this.previewUrl = thumb;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {

			// Without a preview URL, nothing is replaced and the hierarchy keeps its default retry
			// image; any exception while building the drawable is swallowed with the same result.
			if (previewUrl != null) {
				Bitmap temp = fetchBitmap(Uri.parse(previewUrl), false);
				if (temp != null && zoomView != null) {
					try {
						BitmapDrawable drawable = new BitmapDrawable(context.getResources(), temp);
						zoomView.getHierarchy().setRetryImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);

					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

			// The share button becomes clickable only after a final image is set; the click
			// re-fetches through the pipeline using the URI stored in the button's tag.
			if (!fromChat) {
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fetchBitmap((Uri) v.getTag(), true);

					}
				});
			}
		}

	}

	/**
	 * Builds a high-priority request that may go all the way to a network fetch, subscribes on
	 * CallerThreadExecutor, and closes the source in finally. The return value is loadedBitmap as
	 * it stands after subscribe returns, so it is non-null only if the subscriber already ran, and
	 * always null in share mode.
	 */
	private Bitmap fetchBitmap(Uri uri, final boolean share) {

		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setRequestPriority(Priority.HIGH)
				.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
				.build();

		// Cleared so a bitmap from an earlier call is never returned for this URI.
		loadedBitmap = null;

		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(request, context);
		try {
			dataSource.subscribe(new BaseBitmapDataSubscriber() {
				@Override
				public void onNewResultImpl(@Nullable Bitmap bitmap) {
					if (bitmap == null) {
						Log.d("ImagePagerAdapter", "Bitmap data source returned success, but bitmap null.");
						return;
					}
					if (share) {

						// Shares by inserting the bitmap into MediaStore and sending the returned
						// content URI; if the insert yields no path, nothing is shared.
						String path = MediaStore.Images.Media
								.insertImage(context.getContentResolver(), bitmap, "Image Description", null);
						if (path != null) {
							Uri imageUri = Uri.parse(path);
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, imageUri);
							share.setType("image/*");
							if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
								BaseActivity.getBaseInstance().get().isActivityPerformed = true;
							context.startActivity(Intent.createChooser(share, context.getString(R.string.str_share)));
						}

					} else {
						// Copied because the pipeline's bitmap belongs to a reference released
						// when the data source closes. ARGB_8888 is used when getConfig returns
						// null.
						loadedBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
					}
				}

				@Override
				public void onFailureImpl(DataSource dataSource) {
					// No cleanup required here.
				}
			}, CallerThreadExecutor.getInstance());
		} finally {
			if (dataSource != null) {
				// Closing releases the pipeline's image reference; the copy made above stays
				// valid.
				dataSource.close();
			}
		}

		return loadedBitmap;

	}

	public void setFromChat(boolean fromChat) {

		this.fromChat = fromChat;
	}
}
