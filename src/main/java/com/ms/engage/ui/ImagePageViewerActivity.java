/*
 * Shows images full screen in one of two modes, chosen by the fromMediaGallery extra. In gallery
 * mode, a single cached media item loads into a zoomable Fresco view, with its large preview as a
 * low-resolution placeholder. ImageControllerListener shows a share icon once the final image is
 * set, or on failure uses the preview as the retry image. Otherwise readIntentData gathers image
 * attachments from one of several caches, keyed by feed, comment or task IDs in the extras, and a
 * ViewPager pages through them starting at the selected one. fetchBitmap fetches a bitmap
 * synchronously through the Fresco pipeline, and can instead save it to MediaStore and open a
 * share chooser.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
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
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.zoomdraweeview.PhotoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagePageViewerActivity extends EngageBaseActivity {

	private static final String TAG = "ImagePageViewerActivity";
	protected WeakReference<ImagePageViewerActivity> _instance;
	/**
	 * Filled only by readIntentData and handed to the pager adapter; it holds either the single
	 * URL-based attachment or only attachments whose names carry an image extension.
	 */
	private final ArrayList<Attachment> attachments = new ArrayList<>();
	private boolean fromChat = false;
	/**
	 * Written by the subscriber in fetchBitmap and returned from it; reset to null at the start of
	 * each fetch.
	 */
	Bitmap fetchedBitmap = null;
	/**
	 * Index of the page shown first; 0 unless readIntentData sets it.
	 */
	private int position;


	@Override
	public void onCreate(Bundle bundle) {
		Log.d(TAG, "OnCreate() :: START ");
		super.onCreate(bundle);

		_instance = new WeakReference<>(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("fromMediaGallery") != null) {
			setContentView(R.layout.image_page_view_item);
			findViewById(R.id.image_view).setVisibility(View.GONE);
			findViewById(R.id.photo_image_view).setVisibility(View.VISIBLE);
			String mediaGalleryID = extras.getString("mediaItemID", "");
			if (!mediaGalleryID.isEmpty()) {
				MediaGalleryItem mediaItem = Cache.mediaGalleryMasterList.get(mediaGalleryID);

				// An unknown item ID leaves the layout shown with no image bound.
				if (null == mediaItem) {
					isActivityPerformed = true;
					return;
				}

				((TextView) findViewById(R.id.image_title)).setText(mediaItem.name);
				ImageView shareView = findViewById(R.id.image_share);

				// Appends is_mobile_viewer=Y once, with ? when the URL has no query and & when it
				// has one. The cached item itself is changed, so later opens find the flag present
				// and skip this.
				if (!mediaItem.downloadUrl.contains("is_mobile_viewer=Y")) {
					if (mediaItem.downloadUrl.contains("?")) {
						mediaItem.downloadUrl += "&is_mobile_viewer=Y";
					} else {
						mediaItem.downloadUrl += "?is_mobile_viewer=Y";
					}
				}
				shareView.setTag(Uri.parse(mediaItem.downloadUrl));
				// Purges the URL from the memory, disk and both file caches so a replaced file is
				// fetched again instead of a stale copy. The flag is cleared only after every
				// eviction succeeds, so after a failure, eviction is tried again on the next open.
				if (mediaItem.isNewVersion) {
					try {
						Uri uri = Uri.parse(mediaItem.downloadUrl);
						Fresco.getImagePipeline().evictFromCache(uri);
						Fresco.getImagePipeline().evictFromDiskCache(ImageRequest.fromUri(uri));
						Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
						Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
						mediaItem.isNewVersion = false;
					} catch (Exception ignored) {
					}
				}

				PhotoDraweeView imageView = findViewById(R.id.photo_image_view);
				PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(mediaItem.downloadUrl));

				// The large preview loads first as a placeholder, with Uri.EMPTY when there is
				// none. The same preview URL goes to the listener as the fallback for a failed
				// full load.
				AbstractDraweeController abstractDraweeController = controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(
						mediaItem.largePreviewUrl != null ? Uri.parse(mediaItem.largePreviewUrl) : Uri.EMPTY))
						.setControllerListener(new ImageControllerListener(shareView, imageView, mediaItem.largePreviewUrl))
						.setTapToRetryEnabled(true).setAutoPlayAnimations(true).build();

				GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder
						(getResources()).build();
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
				hierarchy.setProgressBarImage(new ProgressBarDrawable());
				imageView.setController(abstractDraweeController);
				imageView.setHierarchy(hierarchy);
			}

		} else {
			setContentView(R.layout.view_pager_layout);
			// readIntentData must fill attachments and position before the adapter and starting
			// page are built from them.
			readIntentData();
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(_instance.get(), attachments);
			imagePagerAdapter.setFromChat(fromChat);
			ViewPager mPager = findViewById(R.id.pager);
			mPager.setAdapter(imagePagerAdapter);
			mPager.setCurrentItem(position);
			mPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.FLOW));
			mPager.setPageMargin(10);
		}
		Log.d(TAG, "OnCreate() :: END ");
	}

	private void readIntentData() {
		Log.d(TAG, "readIntentData() :: START");
		Bundle extras = getIntent().getExtras();
		// A direct image_url builds one attachment with empty IDs and the given name and URL;
		// position stays 0.
		if (extras != null && extras.get("image_url") != null) {
			String name = extras.getString("name", "");
			String url = extras.getString("image_url");
			fromChat = extras.getBoolean("fromChat");
			Attachment attachment = new Attachment("", "", "", name, -1, url, 0L);
			attachments.add(attachment);
		} else if (extras != null) {
			String feedId = extras.getString("feedId");
			int feedType = extras.getInt("type");
			position = extras.getInt("position");
			String selectedId = extras.getString("attachmentId", "");
			ArrayList<Attachment> attachmentArrayList = null;
			// Type 1 tries the ID as a feed, then an idea, then an idea campaign, and takes the
			// first one found.
			if (feedType == 1) {
				Feed feedObj = FeedsCache.getInstance().getFeed(feedId);
				if (feedObj != null) {
					attachmentArrayList = feedObj.attachments;
				} else {
					Idea idea = Cache.masterIdeaList.get(feedId);
					if (idea != null) {
						attachmentArrayList = idea.attachments;
					} else {

						IdeaCampaign mIdeaCampaignDetailObj = Cache.masterIdeaCampaignList.get(feedId);
						if (mIdeaCampaignDetailObj != null)
							attachmentArrayList = mIdeaCampaignDetailObj.attachments;
					}

				}
			} else if (feedType == 2) {
				// Type 2 targets a comment: story comments are matched by Id in masterStory;
				// otherwise Id is looked up as a comment on the feed, or as a reply under the
				// comment named by commentParentID.
				Feed feedObj = FeedsCache.getInstance().getFeed(feedId);
				if (feedObj != null) {
					if (extras.getBoolean("fromStory")) {
						final ArrayList<Comment> commentList = Cache.masterStory.get(feedId);
						if (null != commentList) {
							String id = extras.getString("Id");
							final int size = commentList.size();
							for (int i = 0; i < size; i++) {
								final Comment data = commentList.get(i);
								if (data.id.equals(id)) {
									attachmentArrayList = data.attachments;
									break;
								}
							}
						}
					} else {
						Comment comment = feedObj.getComment(extras.getString("Id"));
						if (comment != null) {
							attachmentArrayList = comment.attachments;
						} else {
							Comment parentComment = feedObj.getComment(extras.getString("commentParentID"));
							if (parentComment != null) {
								Comment replyObj = parentComment.childCommentList.getElement(extras.getString("Id"));
								if (replyObj != null)
									attachmentArrayList = replyObj.attachments;
							}
						}
					}
				}
			} else if (feedType == 3) {
				// Type 3 reads the attachment list cached under the comment Id.
				final String commentId = extras.getString("Id");
				if (commentId != null)
					attachmentArrayList = Cache.masterAttachment.get(commentId);
			}

			// If no list was found, the ID is tried in turn as a post's feed ID, as a post ID, as
			// a feed ID within tempProjectID when one is set, and finally as a task in the master
			// list or the search results.
			if (attachmentArrayList == null && feedId != null) {

				PostPageBaseModel post = Cache.getPostFromFeedID(feedId);

				if (post == null)
					post = Cache.getPostFromId(feedId);

				if (post == null && (Cache.tempProjectID != null && !Cache.tempProjectID.isEmpty()))
					post = Cache.getPostFromFeedID(feedId, Cache.tempProjectID);

				if (post != null) {
					attachmentArrayList = post.attachments;
				} else {

					AdvancedTask task = TaskCache.master.get(feedId);

					if (task == null) {
						task = TaskCache.searchTaskList.getElement(feedId);
					}
					if (null != task)
						attachmentArrayList = task.attachments;
				}
			}

			// Keeps only image attachments and turns the selected attachment ID into an index in
			// this filtered list. Example: [report.pdf, a.jpg, b.png] with b.png selected gives
			// [a.jpg, b.png] and position 1. With no match, position keeps the value from the
			// extras.
			if (attachmentArrayList != null) {
				final int size = attachmentArrayList.size();
				for (int i = 0; i < size; i++) {
					Attachment attachment = attachmentArrayList.get(i);
					if (FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name))) {
						attachments.add(attachment);
						if (attachment.id.equalsIgnoreCase(selectedId)) {
							position = attachments.size() - 1;
						}
					}
				}
			}

		} else {
			// Without any extras, the activity ends.
			isActivityPerformed = true;
			finish();
		}
		Log.d(TAG, "readIntentData() :: END");
	}

	/**
	 * Fetches the image synchronously; when IsFromStore is set, the image is shared instead of returned.
	 */
	final Bitmap fetchBitmap(Uri uri, boolean IsFromStore) {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		fetchedBitmap = null;
		// FULL_FETCH lets the request go to the network when the caches miss.
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setRequestPriority(Priority.HIGH)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.build(), _instance.get());
		try {
			// The returned bitmap is non-null only if the subscriber has run by the time subscribe
			// returns, since the data source is closed in finally right after; with
			// CallerThreadExecutor, the callback runs on whichever thread delivers the result.
			dataSource.subscribe(new BaseBitmapDataSubscriber() {
				@Override
				public void onNewResultImpl(@Nullable Bitmap bitmap) {
					if (bitmap == null) {
						Log.d(TAG, "Bitmap data source returned success, but bitmap null.");
						return;
					}
					if (IsFromStore) {
						// insertImage returns the new content URI as a string, or null if the
						// insert fails, in which case no share starts.
						String str = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Image Description", null);
						if (null != str) {
							Uri uri = Uri.parse(str);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.setType("image/*");
							isActivityPerformed = true;
							startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share)));
						}
					} else
						fetchedBitmap = bitmap;
				}

				@Override
				public void onFailureImpl(DataSource dataSource) {
				}
			}, CallerThreadExecutor.getInstance());
		} finally {
			// Closing releases the request's hold on the decoded image once subscribe has
			// returned.
			if (dataSource != null) {
				dataSource.close();
			}
		}
		return fetchedBitmap;
	}

	/**
	 * ImageInfo here is a type parameter, not the Fresco pipeline class, hence the fully qualified
	 * cast in onFinalImageSet. imageView is the share icon and imageUrl is the large preview URL.
	 */
	class ImageControllerListener<ImageInfo> extends BaseControllerListener<ImageInfo> {
		final ImagePageViewerActivity activity = ImagePageViewerActivity.this;
		final ImageView imageView;
		final PhotoDraweeView photoView;
		final String imageUrl;

		ImageControllerListener(ImageView imageView, PhotoDraweeView photoView, String imageUrl) {
			this.imageView = imageView;
			this.photoView = photoView;
			this.imageUrl = imageUrl;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			// On failure, the preview URL is fetched, and a returned bitmap becomes the retry
			// image that tap-to-retry shows; a null preview URL or bitmap leaves the hierarchy
			// unchanged.
			if (imageUrl != null) {
				Bitmap bitmap = fetchBitmap(Uri.parse(imageUrl), false);
				if (bitmap != null) {
					if (photoView != null) {
						try {
							BitmapDrawable drawable = new BitmapDrawable(getResources(),
									bitmap);
							photoView.getHierarchy().setRetryImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);
						} catch (Exception ignored) {
						}
					}
				}
			}
		}

		@Override
		public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, Animatable animatable) {
			com.facebook.imagepipeline.image.ImageInfo info = (com.facebook.imagepipeline.image.ImageInfo) imageInfo;
			super.onFinalImageSet(id, imageInfo, animatable);
			// Once the full image is set, the zoom view gets its real dimensions so that scaling
			// fits it, and only then is the share icon shown and made clickable.
			if (imageInfo != null) {
				if (photoView != null) {
					photoView.update(info.getWidth(), info.getHeight());
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new ImageShareClickListener(this));
				}
			}
		}
	}

	/**
	 * These lifecycle overrides only log around the base calls.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() :: START");
		super.onDestroy();
		Log.d(TAG, "onDestroy() :: END");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() :: START");
		super.onPause();
		Log.d(TAG, "onPause() :: END");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() :: START");
		super.onResume();
		Log.d(TAG, "onResume() :: END");
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() :: START");
		super.onStart();
		Log.d(TAG, "onStart() :: END");
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop() :: START");
		super.onStop();
		Log.d(TAG, "onStop() :: END");
	}

}
