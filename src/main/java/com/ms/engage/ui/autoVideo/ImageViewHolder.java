/*
 * Shows one image attachment in a Fresco SimpleDraweeView and opens it in a viewer when tapped.
 * The constructor keeps the feed id, the source object, the layout params and the host Activity,
 * and enables autoplay only for detail screens. onBind loads attachments that have no repository
 * type as a low-res request followed by the full preview. The view is sized from URL width and
 * height parameters or through a listener built on this holder. onClick reads the bound attachment
 * and position, so onBind must run first.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;


public class ImageViewHolder extends BaseViewHolder implements
		View.OnClickListener {
	/**
	 * Set by each onBind; onClick reads its id and name.
	 */
	private Attachment attachment;
	public static int LAYOUT_ID = R.layout.attachment_image_item;
	/**
	 * Must parse as an int, because onClick runs Integer.parseInt on it for feed images.
	 */
	private String feedId;
	SimpleDraweeView imageView;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * A Comment marks this as a comment image in onClick; any other object is handled as a feed
	 * image.
	 */
	private Object source;
	private int position;
	/**
	 * Picks the onBind path that sizes the view from URL parameters rather than the size-listener
	 * path.
	 */
	private boolean lowResEnabled;
	private boolean autoPlay = false;
	/**
	 * The constructor replaces 300 with the display width in pixels; this is the view width and
	 * the square fallback height.
	 */
	private int maxWidth = 300;

	@Override
	public void onClick(View v) {
		Intent myIntent = null;
		// When this storage check passes, every tap opens MAWebView on the box_viewer page for the
		// attachment id instead of the image viewer.
		if (Utility.isBoxStorageEnabled(context)){
			// With no attachment bound, a malformed-URL toast is shown and nothing opens.
			if (attachment == null) {
				MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
				return;
			}
			myIntent = new Intent(context.getApplicationContext(), MAWebView.class);
			myIntent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id="+ attachment.id);
			myIntent.putExtra("title", attachment.name);
			// Started from the application context, so a new task is required
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (context instanceof BaseActivity)
				((BaseActivity) context).isActivityPerformed = true;
			context.getApplicationContext().startActivity(myIntent);
			return;
		}

		myIntent = new Intent(context.getApplicationContext(), ImagePageViewerActivity.class);
		// Comment images open as type 2, keyed by the comment id, and also pass the feed id and
		// parent id. Feed images open as type 1 with the feed id as both Id and feedId.
		if (source instanceof Comment) {

			// An id of zero or below, for example "0" or "-5", ends the tap without opening
			// anything.
			if (Integer.parseInt(((Comment) source).id) <= 0) return;
			myIntent.putExtra("Id",((Comment) source).id);
			myIntent.putExtra("type", 2);
			myIntent.putExtra("feedId", feedId);
			myIntent.putExtra("commentParentID", ((Comment) source).parentID);
		} else {

			if (Integer.parseInt(feedId) <= 0) return;
			myIntent.putExtra("feedId", feedId);
			myIntent.putExtra("Id", feedId);
			myIntent.putExtra("type", 1);
		}
		myIntent.putExtra("position", position);
		myIntent.putExtra("attachmentId", attachment.id);
		// Only ColleagueProfileView launches from itself, with request code 13. Other hosts launch
		// through the application context, which needs the new-task flag.
		if (!(context instanceof ColleagueProfileView))
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context instanceof ColleagueProfileView){
			((ColleagueProfileView) context).isActivityPerformed = true;
			((ColleagueProfileView) context).updateWallTabDetails();
		}else if (context instanceof BaseActivity){
			((BaseActivity) context).isActivityPerformed = true;
		}
		// Inside a ProjectDetailsView tab, both the parent and the hosting activity, cast to
		// ProjectWallScreen, are flagged before launch.
		if (context.getParent() != null && context.getParent() instanceof ProjectDetailsView){
			((ProjectDetailsView)context.getParent()).isActivityPerformed = true;
			((ProjectWallScreen) context).isKeyPressed = true;
		}

		if (context instanceof ColleagueProfileView)
			context.startActivityForResult(myIntent, 13);
		else
			context.getApplicationContext().startActivity(myIntent);
	}

	public ImageViewHolder(View itemView, RelativeLayout.LayoutParams layoutParams, String feedId, Object source, int position, Activity context, boolean lowResEnabled) {
        super(itemView);
        this.context = context;
        
        imageView = itemView.findViewById(R.id.image);
		this.layoutParams = layoutParams;
		this.feedId=feedId;
		this.source = source;
		UiUtility.dpToPx(context, 300f);
		this.lowResEnabled = lowResEnabled;
        imageView.setOnClickListener(this);
		maxWidth = UiUtility.getDisplayPixelWidth(context);
        // Animated images play automatically only on these detail screens; in any other host,
        // animations don't start on their own.
        if ((context instanceof FeedDetailsView) || (context instanceof NewReaderPostDetailActivity) ||
				(context instanceof PageDetailActivity) || (context instanceof IdeaDetailView)||(context instanceof IdeaCampaignDetailActivity))
			autoPlay = true;
    }

	@Override
	public void onBind(BaseViewHolder holder, Object object, int position) {
		// The item object must be an Attachment, or the cast fails.
		attachment = (Attachment) object;
		this.position = position;

		// Attachments with a repository type get no image request here, only FIT_XY scaling and
		// the constructor's layout params.
		if (attachment.repositoryType == null) {

            // -1 means no placeholder has been picked yet. The first bind picks one and stores it
            // on the attachment, so later binds reuse it.
            if (attachment.placeHolderID == -1)
                attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();

            // The full request falls back to the small preview URI when previewURL is null; if
            // neither URL exists, both are Uri.EMPTY.
            Uri smallImageUri = Uri.EMPTY;
            if (attachment.smallPreviewURL != null) {
				smallImageUri = Uri.parse(attachment.smallPreviewURL);
			}
            Uri imageUri = smallImageUri;
            if (attachment.previewURL != null) {
				imageUri = Uri.parse(attachment.previewURL);
			}

            if (lowResEnabled)
			{
                String previewURL = attachment.previewURL != null ? attachment.previewURL : "";
                if (previewURL.startsWith("file://")){
                    smallImageUri = Uri.EMPTY;
					previewURL  = attachment.extraData != null ? attachment.extraData : "";
				}
                
                // For example, width=800 and height=600 give an aspect ratio of about 1.33. On a
                // 1080-pixel display the view is then 1080 wide with wrap-content height. A URL
                // lacking either value gets a 1080 by 1080 view.
                HashMap<String, String> urlParams = Utility.getParameterFromURL(previewURL);
				String imageHeight = urlParams.get("height");
				String imageWidth = urlParams.get("width");
				imageView.getLayoutParams().width = maxWidth;
				if (imageHeight != null && !imageHeight.isEmpty() && imageWidth != null && !imageWidth.isEmpty()) {

					int height = Integer.parseInt(imageHeight);
					int width = Integer.parseInt(imageWidth);
					imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					imageView.setAspectRatio ((float) width / height);
					((ViewGroup) imageView.getParent()).setPadding(0, 0, 0, 0);
				}else
					imageView.getLayoutParams().height = maxWidth; // fallback to square image

				imageView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(0f));
				
				ImageViewHolderAspectListener listener = new ImageViewHolderAspectListener(this);

	        	// setOldController lets Fresco reuse the recycled view's current controller rather
	        	// than building a separate one.
	        	DraweeController controller = Fresco.newDraweeControllerBuilder()
	    				.setLowResImageRequest(ImageRequest.fromUri(smallImageUri))
	    				.setImageRequest(ImageRequest.fromUri(imageUri))
						.setOldController(imageView.getController()).setControllerListener(listener).setAutoPlayAnimations(autoPlay)
	    				.build();


	    		if (controller != null)
	    			imageView.setController(controller);
	    			
	    		// The placeholder is stretched, while the loaded image is cropped around the
	    		// top-center focus point, so tall images keep their top edge.
	    		imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
		    	imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
		    	imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));                
				
			} 
			else 
			{
				// This path leaves the view's size as it is and attaches the size listener built
				// on this holder instead.
				imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);
				ImageViewHolderSizeListener listener = new ImageViewHolderSizeListener(this);
	    		
	    		DraweeController controller = Fresco.newDraweeControllerBuilder()
	    				.setLowResImageRequest(ImageRequest.fromUri(smallImageUri))
	    				.setImageRequest(ImageRequest.fromUri(imageUri))
						.setOldController(imageView.getController()).setAutoPlayAnimations(autoPlay)
						.setControllerListener(listener)
	    				.build();
	    		if (controller != null)
	    		{
	    			imageView.setController(controller);
	    		}

	    		imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
		    	imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
		    	imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
							    	
			}
            
		} else {
			imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
			imageView.setLayoutParams(layoutParams);
		}
		
		// Made visible in every path, whatever visibility a reused view had before.
		imageView.setVisibility(View.VISIBLE);

	}

    /**
     * Null info leaves scaling unchanged. An image under 200 pixels in both sides, for example
     * 150x120, is centered without being scaled up. A larger one, for example 800x400, sets an
     * aspect ratio of 2.0 and fills the view with FIT_XY.
     */
    void applyScaleType(SimpleDraweeView simpleDraweeView, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int width = imageInfo.getWidth();
            final int height = imageInfo.getHeight();
            if (width < 200 && height < 200) {
				simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
			} else {
				simpleDraweeView.setAspectRatio ((float) width / height);
				simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
			}
        }
    }
    
    /**
     * Uses the same 200-pixel rule, but larger images are cropped around the top-center point and
     * the view's aspect ratio is left alone. Unlike applyScaleType, imageInfo must not be null
     * here.
     */
    void applyScaleAndFocus(ImageInfo imageInfo, SimpleDraweeView attachImageSimpleDraweeView) {
		final int width = imageInfo.getWidth();
		final int height = imageInfo.getHeight();
		if (width < 200 && height < 200) {
			attachImageSimpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
		} else {
			attachImageSimpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
			attachImageSimpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
		}
	}
}
