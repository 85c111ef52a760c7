/*
 * Feeds attachment thumbnails to an adapter view and opens the attachment the user taps. The
 * constructor keeps a weak reference to the host activity, computes two fixed view sizes (300 for
 * images, 50 for icons) and records each attachment id. getView reuses rows through ViewHolder. It
 * shows a preview, a file-type icon or a repository logo depending on the attachment. onItemClick
 * marks the host activities as having launched something. It then streams a video, starts a
 * download, opens a web viewer when box storage is enabled, or opens the image pager. setFeedId
 * supplies the feed id the click path puts in its extras.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class AttachmentsGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected LayoutInflater inflate;
	protected ArrayList<Attachment> list;
	/**
	 * Held weakly so the adapter does not keep the activity alive; the click path calls get()
	 * directly, so the activity must still exist while clicks arrive.
	 */
	protected WeakReference<Activity> host = null;
	protected String feedId = "";
	protected RelativeLayout.LayoutParams repositoryParams,imageParams;
	protected Handler handler;
	protected boolean isPreview = true;
	ArrayList<String> attachmentIds = new ArrayList<String>();

	/**
	 * Non-image, non-video files get an empty uri and the icon for their extension. Images and
	 * videos load previewURL, or an empty uri when it is null. The play overlay is visible only
	 * for videos. Any exception falls back to an empty uri.
	 */
	protected void setPreviewImageForAttachment(int position, SimpleDraweeView imageView,ImageView playImage)
	{
		Attachment attachment = (Attachment) getItem(position);
		
		String result = FileUtility.getExtentionOfFile(attachment.name);
		int imageResourceId = R.drawable.place_holder_bg;
		boolean isVideo = FileUtility.isVideoAttachment(attachment);
		if(isVideo){
			playImage.setVisibility(View.VISIBLE);
		}else{
			playImage.setVisibility(View.GONE);
		}
		// The default placeholder is set before loading, so it stays visible when the preview uri
		// is empty or fails.
		imageView.getHierarchy().setPlaceholderImage(imageResourceId);
		try
		{
			if(!FileUtility.isImage(result) && !isVideo)
			{ 
				imageView.setImageURI(Uri.EMPTY);
				imageView.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(attachment.name));
			}
			else
			{
				String url = attachment.previewURL;
					imageView.setImageURI(url != null ? Uri.parse(url) : Uri.EMPTY);
				
				if(isVideo){
					playImage.setVisibility(View.VISIBLE);
				}else{
					playImage.setVisibility(View.GONE);
				}

			}
		}
		catch (Exception e) 
		{
			imageView.setImageURI(Uri.EMPTY);
		}

	}
	/**
	 * The list is iterated here, so it must not be null, even though getCount tolerates null.
	 */
	public AttachmentsGalleryAdapter(ArrayList<Attachment> list, Activity host, Handler handler) {
		inflate = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.host = new WeakReference<Activity>(host);
		imageParams = new RelativeLayout.LayoutParams(Utility
				.convertPixelToDP(this.host.get(), 300), Utility.convertPixelToDP(this.host.get(),
						300));
		repositoryParams = new RelativeLayout.LayoutParams(Utility
				.convertSizeInDP(this.host.get(), 50), Utility.convertSizeInDP(this.host.get(),
						50));
		this.handler = handler;
		// Ids are collected in list order, so index i matches position i.
		for(int i =0;i < this.list.size();i++)
		{
			attachmentIds.add(((MModel) this.list.get(i)).id);
		}
		
	}

	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View toReturn = convertView;
		Attachment attachment = (Attachment) getItem(position);
		
		String result = FileUtility.getExtentionOfFile(attachment.name);
		boolean isImage = FileUtility.isImage(result);
		boolean isVideo = FileUtility.isVideoAttachment(attachment);
		ViewHolder holder;
		// A new row is inflated and its child views are cached in the tag; a recycled row reuses
		// that holder, so every branch below resets scale type, size and image.
		if (convertView == null) {
			toReturn = inflate.inflate(R.layout.image_with_title_layout, null);
			holder = new ViewHolder();
			
			holder.attachImage = (SimpleDraweeView) toReturn.findViewById(R.id.attach_image);
			holder.title = (TextView) toReturn.findViewById(R.id.title);
			holder.playImage = (ImageView)toReturn.findViewById(R.id.play_image);
			toReturn.setTag(holder);
		} else {
			holder = (ViewHolder) toReturn.getTag();
		}
		
		// A null repositoryType marks an uploaded file. For these, images and videos get the 300
		// size with a crop, and other files get the 50 size, a stretched icon and a visible title.
		if(attachment.repositoryType==null)
		{
			setPreviewImageForAttachment(position,holder.attachImage,holder.playImage);
			if(!isImage && !isVideo)
			{				
				holder.title.setVisibility(View.VISIBLE);
				holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
				holder.attachImage.setLayoutParams(repositoryParams);
				
			}else{
				holder.title.setVisibility(View.GONE);
				holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
				// A focus point of (0.5, 0) keeps the horizontal center and the top edge when
				// FOCUS_CROP trims a tall image.
				holder.attachImage.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
				holder.attachImage.setLayoutParams(imageParams);
			
			}
		}
		else
		{
			// Repository rows show only a placeholder logo chosen by a case-insensitive type name.
			// "Box.Net" and "Box" share one logo, and any unknown type gets the generic
			// file-reference icon.
			holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
			holder.attachImage.setLayoutParams(repositoryParams);
			holder.attachImage.setImageURI(Uri.EMPTY);
			if(attachment.repositoryType.equalsIgnoreCase("Sharepoint"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.sharepoint);
			}
			else if(attachment.repositoryType.equalsIgnoreCase("GoogleDocs"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.google_docs);
			}
			else if(attachment.repositoryType.equalsIgnoreCase("Box.Net") || 
							attachment.repositoryType.equalsIgnoreCase("Box"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.box_net);
			}
			else if(attachment.repositoryType.equalsIgnoreCase("DropBox"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.drop_box);
			}
			else if(attachment.repositoryType.equalsIgnoreCase("SkyDrive"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.sky_drive);
			}
			else if(attachment.repositoryType.equalsIgnoreCase("Office365"))
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.office);
			}
			else
			{
				holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.mangoapps_file_refrence);
			}
			
		}

		// Only uploaded-file rows change the title's visibility; repository rows keep whatever
		// visibility the inflated or recycled view already had.
		holder.title.setText(list.get(position).name);

		return toReturn;
	}

	/**
	 * View holder pattern , it is must when even if you need to use a single
	 * view against a row inside a list you must follow this
	 * 
	 * */
	static class ViewHolder {
		SimpleDraweeView attachImage;
		ImageView playImage;
		TextView title;
	}
	protected SoftReference<CustomImageView> imageViewReference;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// When images cannot be shown, an alert is shown and nothing opens.
		if (Utility.canShowImage(host
				.get()) == false) {
			UiUtility.showAlertDialog(host.get(), host
					.get().getString(R.string.str_not_logged_into_box), host
					.get().getString(R.string.str_not_configured));
			return;
		}

		// The parent's tag may be a Comment; that switches the image pager extras from feed mode
		// to comment mode.
		Object obj = parent.getTag();
		if (this.feedId != null) {
			Intent intent = null;
			boolean isVideo = FileUtility.isVideoAttachment(list.get(position));
			if(host.get() instanceof ColleagueProfileView){
				((ColleagueProfileView)host.get()).isActivityPerformed = true;
				((ColleagueProfileView)host.get()).updateWallTabDetails();
			}else if(host.get() instanceof BaseActivity){
				((BaseActivity)host.get()).isActivityPerformed = true;
			}
			// With a ProjectDetailsView parent, the host is assumed to be a ProjectWallScreen and
			// gets its key flag set.
			if(host.get().getParent() != null && host.get().getParent()  instanceof ProjectDetailsView){
				((ProjectDetailsView)host.get().getParent()).isActivityPerformed = true;
				((ProjectWallScreen)host.get()).isKeyPressed = true;
			}
			// Streamable videos open StreamingView for result with request code 4000. Other videos
			// go to the download view with the parent tag, attachment, handler and feed id.
			if(isVideo)
			{
				if(Utility.canStreamVideo(list.get(
						position))){
				intent = new Intent(host.get().getApplicationContext(), StreamingView.class);
				intent.putExtra("url", list.get(
						position).url);
				intent.putExtra("vedioURL", list.get(
						position).videoURL);
				intent.putExtra("content_type", (list.get(
						position).contentType));
				intent.putExtra("file_name", list.get(
						position).name);
				((BaseActivity)host.get()).isActivityPerformed = true;
				host.get().startActivityForResult(intent, 4000);
				}else{
					Utility.createDownloadView(obj, list.get(position), host.get(),handler,feedId);
				}
			}else{
				if (Utility.isBoxStorageEnabled(host.get())) {
					Attachment attachment = list.get(position);
					if (attachment == null) {
						MAToast.makeText(host.get(), host.get().getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
						return;
					}
					intent = new Intent(host.get().getApplicationContext(), MAWebView.class);
					intent.putExtra("url", new StringBuilder("https://")
							.append(Engage.domain)
							.append(".")
							.append(Engage.url)
							.append("/mobile/files/box_viewer?file_id=")
							.append(attachment.id)
							.toString());
					intent.putExtra("title", attachment.name);
					if (host.get() instanceof BaseActivity) {
						((BaseActivity)host.get()).isActivityPerformed = true;
					}
				} else {
					// Comment and feed ids are parsed as ints, so an id of 0 or less stops without
					// opening; type 2 means comment and type 1 means feed.
					intent = new Intent(host.get().getApplicationContext(), ImagePageViewerActivity.class);
					if (obj instanceof Comment){
						Comment comment = (Comment)obj;
						String commentId = comment.id;
						if (Integer.parseInt(commentId) <= 0) return;
						intent.putExtra("Id", commentId);
						intent.putExtra("type", 2);
						intent.putExtra("feedId", feedId);
						intent.putExtra("commentParentID", comment.parentID);
					} else {
						if (Integer.parseInt(feedId) <= 0) return;
						intent.putExtra("feedId", feedId);
						intent.putExtra("Id", feedId);
						intent.putExtra("type", 1);
					}
					intent.putExtra("position", position);
					intent.putExtra("attachmentId", ((MModel) list.get(position)).id);
					// From a profile screen the pager starts for result with code 13, without the
					// new-task flag.
					if (host.get() instanceof ColleagueProfileView) {
						host.get().startActivityForResult(intent, 13);
						return;
					}
				}
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK because
				// there is no calling activity task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				host.get().getApplicationContext().startActivity(intent);
			}

		}
	}

	public void setFeedId(String feedId){
		this.feedId = feedId;
	}

	
}
