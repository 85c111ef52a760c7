/*
 * Binds a list of post attachments into rows that show either a remote thumbnail or a colored icon
 * glyph picked from the file extension, and opens the attachment when a row is tapped. The
 * constructor and setData copy the caller's list into the adapter's own list, so later changes to
 * the caller's list are not seen here, and setData makes no notify call itself. Each bound row
 * stores its Attachment as the item view tag. The click listener reads the attachment back from
 * that tag and picks a web viewer, the streaming player, a download flow or the image pager.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.util.ArrayList;

//RecyclerData Adapter
public class PostAttachmentAdapter extends RecyclerView.Adapter<PostAttachmentAdapter.AttachmentViewHolder> {
    Context context;
    MangoUIHandler uiHandler;
    String feedId;
    /**
     * The default of 50 is replaced in the constructor by 40dp in pixels; it sizes the placeholder
     * glyph, whose font is half of it.
     */
    int thumbnailSize = 50;
	ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public PostAttachmentAdapter(Context context, ArrayList<Attachment> attachments, MangoUIHandler uiHandler, String feedId) {
		this.context = context;
		// Copies the elements into the adapter's own list instead of keeping the caller's list
		// object.
		this.attachments.addAll(attachments);
		this.uiHandler = uiHandler;
		this.feedId = feedId;
		thumbnailSize = UiUtility.dpToPx(context, 40.0F);
	}
	@Override
	public int getItemCount() {
		return attachments.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when the list is reordered or replaced
		// through setData.
		return position;
	}

	@Override
	public void onBindViewHolder(AttachmentViewHolder holder, int position) {


		final Attachment attachment = attachments.get(position);
		holder.nameText.setText(attachment.name);
		// The click listener reads this tag back, so a click acts on the attachment most recently
		// bound to the recycled row.
		holder.itemView.setTag(attachment);
		if (attachment.previewURL != null) {
			// Spaces are percent-encoded in place on the Attachment itself, so the change persists
			// across rebinds, e.g. "a b.png" becomes "a%20b.png".
			attachment.previewURL = attachment.previewURL.replaceAll(" ", "%20");
		}
        // A null preview becomes "", so the checks below only need isEmpty.
        final String thumbNailURL = attachment.previewURL != null ? attachment.previewURL : "";
				
		// Rows are recycled, so this fallback both sets the extension's default drawable and
		// clears any previously loaded image with Uri.EMPTY.
		if (!Utility.canShowImage(context)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.iconText.setVisibility(View.GONE);
            holder.imageView.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(attachment.name));
            holder.imageView.setImageURI(Uri.EMPTY);
		} else {
			// By Java precedence this reads (non-empty URL and image extension) or (content type
			// starting with "video"), so a video row takes this branch even when its preview URL
			// is empty.
			if (thumbNailURL != null && !thumbNailURL.isEmpty() && FileUtility.isImageExtension(attachment.name) || (attachment.contentType != null && attachment.contentType.startsWith("video"))) {

                holder.imageView.setVisibility(View.VISIBLE);
                holder.iconText.setVisibility(View.GONE);
                // For a thumbnail of 120px the glyph font size is 60.0.
                final double fontSize = thumbnailSize / 2.0;

                // The try block below sets another placeholder, which replaces this one unless an
                // exception is thrown before that call.
                holder.imageView.getHierarchy().setPlaceholderImage(TextDrawable.createDrawableWithoutBold(context, "fal_fa_file_image",
                        fontSize, ContextCompat.getColor(context, UiUtility.getNextColor()),thumbnailSize, ContextCompat.getColor(context, R.color.white),Utility.getPhotoShape(context),true));
                // photo shape 2 means circular
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
                    // When the hierarchy has no rounding params, the circular shape is not
                    // applied.
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        holder.imageView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                try {
                    int defaultImg = FileUtility.getImageForExtension(attachment.name);
                    holder.imageView.getHierarchy().setPlaceholderImage(context.getResources().getDrawable(defaultImg));
                    Uri uri = Uri.parse(thumbNailURL.replaceAll(" ", "%20"));
                    holder.imageView.setImageURI(uri);
                } catch (Exception e) {
                    int defaultImg = FileUtility.getImageForExtension(attachment.name);
                    holder.imageView.getHierarchy().setPlaceholderImage(context.getResources().getDrawable(defaultImg));
                    holder.imageView.setImageURI(Uri.EMPTY);
                }
			    // The play overlay must be hidden explicitly in the else branch because holders
			    // are reused across video and non-video rows.
			    if (attachment.contentType!= null && attachment.contentType.startsWith("video")){

			        holder.playIcon.setVisibility(View.VISIBLE);
                }else {
			        holder.playIcon.setVisibility(View.GONE);
                }
			} else {
				String extension = FileUtility.getExtentionOfFile(attachment.name);
                holder.imageView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.iconText.setVisibility(View.VISIBLE);
                // Index 0 is passed to setText(int) as a string resource id, and index 1 is the
                // color that tints the row's shape background.
                int[] awesomeArray = FileUtility.getFontAwesomeTextExtension(extension);
                holder.iconText.setText(awesomeArray[0]);
                ((GradientDrawable)holder.iconText.getBackground()).setColor(awesomeArray[1]);
			}
		}

		// A new listener is attached on every bind. It uses the view's tag rather than the
		// captured attachment.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Attachment att = (Attachment) arg0.getTag();
				if(!Utility.canShowImage(context)) {
					UiUtility.showAlertDialog((BaseActivity) context, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
					return;
				}
				Intent intent = null;
				// When this storage mode is on, every attachment opens in the in-app web viewer,
				// whatever its type.
				if (Utility.isBoxStorageEnabled(context)) {
					if (att == null) {
						MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
						return;
					}
					intent = new Intent(context.getApplicationContext(), MAWebView.class);
					StringBuilder builder = new StringBuilder();
					// Builds the viewer address from Engage.domain and Engage.url, then hands the
					// builder, the attachment id and the intent to CommonHelpers.putBuilderExtra
					// with the key "url".
					CommonHelpers.putBuilderExtra(builder.append("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id="),att.id,intent,"url");
					intent.putExtra("title", att.name);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					boolean videoAttachment = FileUtility.isVideoAttachment(att);
					boolean isImageAttachment = att.previewURL != null && FileUtility.isImageExtension(att.name);
					// The checks run in this order: video, streamable or audio files go to the
					// player; otherwise non-images go to download; only image attachments with a
					// preview URL reach the pager.
					if(videoAttachment || Utility.canStreamVideo(att) || FileUtility.isAudio(att.name)){

						intent = new Intent(context.getApplicationContext(),
								StreamingView.class);
						// The mobile video URL is preferred, with the plain url as the fallback.
						intent.putExtra("url", att.videoURLMobile != null ? att.videoURLMobile : att.url);
						intent.putExtra("streamingUrl", att.mobileStreamingUrl);
						intent.putExtra("videoURL", att.videoURL);

						intent.putExtra("content_type", att.contentType);
						intent.putExtra("file_name", att.name);
						if(FileUtility.isAudio(att.name)) {
							intent.putExtra("isAudio", true);
						}
						if (context instanceof BaseActivity) {
							((BaseActivity) context).isActivityPerformed = true;
						}

					}else if(!isImageAttachment){
						// Download handles the file itself and returns, so startActivity below is
						// skipped.
						Utility.createDownloadView(null, att,context,uiHandler,feedId);
						return;
					}else {
						intent = new Intent(context.getApplicationContext(), ImagePageViewerActivity.class);
						// The intent is already built, but a non-positive feed id returns before
						// it is started; e.g. feedId "0" opens nothing.
						if(Integer.parseInt(feedId) <= 0) return;

						intent.putExtra("feedId", feedId);
						intent.putExtra("Id", feedId);
						intent.putExtra("type", 1);
						intent.putExtra("attachmentId", att.id);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (context instanceof BaseActivity) {
							((BaseActivity) context).isActivityPerformed = true;
						}
					}
				}
				// Only reached when a branch above built an intent, because the alert, toast,
				// download and feed-id exits all return first.
				context.startActivity(intent);
			}
		});

	}
 
	@Override
	public AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.post_attachment_layout, viewGroup, false));
	}

	/**
	 * The caller must notify the adapter afterwards, since nothing here triggers a redraw.
	 */
	public void setData(ArrayList<Attachment> attachments) {
		this.attachments.clear();
		this.attachments.addAll(attachments);

	}

	/**
	 * Inner rather than static so the holder can read the adapter's context for the photo shape
	 * setting.
	 */
	class AttachmentViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView imageView;
		TextAwesome iconText;
		TextView nameText;
		View playIcon;
		public AttachmentViewHolder(View rowView) {
			super(rowView);
			imageView = rowView.findViewById(R.id.attachment_img);
			iconText = rowView.findViewById(R.id.attachmentIconTxt);
			nameText = rowView.findViewById(R.id.attachment_name);
			playIcon = rowView.findViewById(R.id.playIcon);
			// Either background must be a shape drawable, because onBindViewHolder casts it to
			// GradientDrawable to recolor it.
			if (Utility.getPhotoShape(context) == 2) {
				iconText.setBackgroundResource(R.drawable.gray_circle1);
			}else {
				iconText.setBackgroundResource(R.drawable.gray_round_couner);
			}
		}
	}

}
