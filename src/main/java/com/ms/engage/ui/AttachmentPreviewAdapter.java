/*
 * Feeds a row of attachment preview tiles from a list of gallery items, plus a trailing add-more
 * tile when not in share mode and fewer than ten items are held. The caller fills the list through
 * addAll and sets the share, chat, header and orientation values; setOrientation must run before
 * tiles are drawn, because it computes the square tile width that getView applies (it is 0 until
 * then). getView picks a tile layout from each item's mime type. Image and video items load a
 * thumbnail from the file path through the shared image loader, while audio and file items show an
 * icon, a name and a duration or file label. Taps on a tile's delete icon are passed to the
 * listener given to the constructor, together with the tile's position.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.CustomRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AttachmentPreviewAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * One listener is shared by every thumbnail load, so the fade-in runs only the first time a
	 * given URI finishes loading.
	 */
	private ImageLoadingListener loadingListener = new FadeInImageListener();
	/**
	 * Backing list for all tiles except the add-more tile; positions below items.size() map
	 * straight to entries here.
	 */
	private ArrayList<CustomGalleryItem> items = new ArrayList<CustomGalleryItem>();
	/**
	 * When set, getCount drops the add-more tile, and file tiles use the chat icon set instead of
	 * the default one.
	 */
	private boolean fromShare = false;
	private boolean fromChat = false;
	public int count = 0;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Compared case-insensitively against Audio, File and Gallery to choose the add-more icon.
	 */
	private String headerName = "";
	/**
	 * Stored by setOrientation and read when sizing file icons in getView.
	 */
	private int orientation;
	Activity activity;

	public AttachmentPreviewAdapter(Context context,Activity activity, ImageLoader imageLoader, AdapterView.OnItemClickListener listener)
	{
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.itemClickListener=listener;
		
		// Shows the stub drawable while a thumbnail loads, caches results in memory and on disc,
		// applies EXIF rotation, and decodes to RGB_565, which uses two bytes per pixel instead of
		// four for ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.md_doc_bg).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Replaces the whole list rather than appending. If the argument is null, addAll throws after
	 * the clear, the exception is printed, the list stays empty and the view is still notified.
	 */
	public void addAll(ArrayList<CustomGalleryItem> items)
	{
		try
		{
			this.items.clear();
			this.items.addAll(items);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void clear()
	{
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list without calling notifyDataSetChanged, so the caller has to notify before
	 * the attached view lays out again.
	 */
	public void clearList(){
	    items.clear();
	}
	
	/**
	 * Example: 3 items outside share mode give 4 positions, and position 3 is the add-more tile;
	 * 10 items give 10; in share mode 3 items give 3.
	 */
	@Override
	public int getCount()
	{
		//one extra slot for the add-more tile, unless 10 items are already there
		if(!fromShare) {
			if(items.size()==10)
			{
				return items.size();
			}
				
			else
			{
				return items.size()+1;
			}
		}
		else
			//preview
			return items.size();
	}
	
	/**
	 * Returns the live backing list, not a copy, so changes made through it show after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<CustomGalleryItem> getDataList(){
	    return items;
	}
	
	@Override
	public CustomGalleryItem getItem(int position)
	{
	    // Only positions below items.size() are valid; the add-more position, which equals
	    // items.size(), throws IndexOutOfBoundsException here.
	    return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

    /**
     * Only the first item is consulted; an empty list gives null.
     */
    public String getMimeType() {
        if (items != null && items.size() > 0) {
            return items.get(0).mimeType;
        }
        return null;
        
        
    }
	
	/**
	 * Builds a new list holding the items whose isSeleted flag is set, in their original order.
	 */
	public ArrayList<CustomGalleryItem> getSelected()
	{
		ArrayList<CustomGalleryItem> dataT = new ArrayList<CustomGalleryItem>();
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i).isSeleted)
				dataT.add(items.get(i));
		}
		return dataT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view = convertView;
		// The holder is built once per inflated view. The visibilities set in this block apply
		// only at creation, so a recycled view keeps whatever its last binding left.
		if(view == null)
		{
			view = inflater.inflate(R.layout.attachment_preview_item, null);

			holder = new ViewHolder();
			holder.image = (CustomRoundedImageView) view.findViewById(R.id.attachment_preview);
			holder.playImage = (ImageView) view.findViewById(R.id.play_image);
			holder.previewLayout=(RelativeLayout) view.findViewById(R.id.lyt_preview_img);
			holder.durationText=(TextView) view.findViewById(R.id.txtDuration);
			holder.nameText=(TextView) view.findViewById(R.id.txtName);
			holder.audioImage=(ImageView) view.findViewById(R.id.attachment_preview_audio);
			holder.deleteImage=(ImageView) view.findViewById(R.id.imgDelete);
			if(position < items.size())
			{
				
			    // Matches a "video" prefix, "Video" in any case, or a case-sensitive "Image"
			    // prefix; every other type reveals the name, duration and background layout
			    // instead.
			    if(items.get(position).mimeType.startsWith("video") || items.get(position).mimeType.equalsIgnoreCase("Video") || items.get(position).mimeType.startsWith("Image")) {
              	  holder.image.setVisibility(View.VISIBLE);
                }else {
                    holder.previewLayout.setVisibility(View.VISIBLE);  
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.VISIBLE);
                }
			    holder.audioImage.setVisibility(View.VISIBLE);
			}
						
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// Applied on every bind, not only at inflation, so a recycled view picks up a width
		// recomputed after an orientation change.
		holder.image.getLayoutParams().width=itemWidth;
		holder.image.getLayoutParams().height=itemWidth;
		holder.image.setMaxHeight(itemWidth);
		holder.image.setMaxWidth(itemWidth);
		// Default border colour, which the selection branches below may replace.
		holder.image.setBorderColor(context.getResources().getColor(R.color.theme_color));
		try
		{
			if(position < items.size())
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setTag(position);
				CustomGalleryItem item = items.get(position);
				String itemTyep=item.mimeType;
				// App type 6 uses its own selected and unselected colours; both app branches use
				// border width 5 for selected tiles and 1 otherwise.
				if(EngageApp.getAppType()==6){
				    if( item.isSeleted){
	                    holder.image.setBorderColor(context.getResources().getColor(R.color.dark_blue));
	                    holder.image.setBorderWidth(5);
	                }else{
	                    holder.image.setBorderColor(context.getResources().getColor(R.color.light_purple));
	                    holder.image.setBorderWidth(1);
	                }
				}else {
				    if( item.isSeleted){
                        holder.image.setBorderWidth(5);
	                    holder.image.setBorderColor(context.getResources().getColor(R.color.theme_color));
	                    holder.image.invalidate();
	                }else
	                    holder.image.setBorderWidth(1);
	            }
				
				// With a null mime type no content is loaded, and only the border and delete icon
				// are set for the tile.
				if(itemTyep != null)
				{
					if(itemTyep.equalsIgnoreCase("Video") || itemTyep.startsWith("video"))
					{
						ImageViewAware imageViewAware = new ImageViewAware(holder.image, false);
						imageLoader.displayImage("file://" + item.sdcardPath, imageViewAware, displayOptions, loadingListener);
						holder.previewLayout.setBackgroundResource(0);
						holder.playImage.setVisibility(View.VISIBLE);
						holder.audioImage.setVisibility(View.GONE);
					}else if(itemTyep.equalsIgnoreCase("Audio")){
                       if( item.isSeleted){
	                        holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);   
	                    }else{
	                        holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
	                    }
						
					 	holder.playImage.setVisibility(View.GONE);
					 	// Cancels any thumbnail load still pending on this recycled view, so a
					 	// late image from an earlier binding cannot be drawn into the audio tile.
					 	imageLoader.cancelDisplayTask(holder.image);
					 	holder.audioImage.setVisibility(View.VISIBLE);
					 	holder.nameText.setVisibility(View.VISIBLE);
					 	holder.durationText.setVisibility(View.VISIBLE);
					 	// The label is the audio string plus the one-based position, so the tile
					 	// at position 0 ends in 1.
					 	holder.nameText.setText(context.getResources().getString(R.string.audio)+(position+1));
					 	holder.durationText.setText(item.duration);
					 	holder.audioImage.setImageResource(R.drawable.microphone_fill);
						// The theme tint is skipped for app type 6, which keeps the icon's own
						// colours.
						if (EngageApp.getAppType() != 6) {
							holder.audioImage.setColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.SRC_IN);
						}
						holder.image.setImageDrawable(null);
					}else if(itemTyep.equalsIgnoreCase("File")){
					    if( item.isSeleted){
	                        holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);   
	                    }else{
	                        holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
	                    }
					    holder.image.setImageDrawable(null);
					 	holder.playImage.setVisibility(View.GONE);
					 	imageLoader.cancelDisplayTask(holder.image);
					 	holder.audioImage.setVisibility(View.VISIBLE);
					 	holder.nameText.setVisibility(View.VISIBLE);
					 	holder.durationText.setVisibility(View.VISIBLE);
					 	holder.nameText.setText(item.fileName);
            // Chat and share contexts take the icon from the chat icon set; elsewhere the default
            // icon for the file extension is used.
            if (fromChat || fromShare)
              holder.audioImage.setImageResource(FileUtility.getChatImageFromExtension(item.sdcardPath));
            else {
              holder.audioImage.setImageResource(FileUtility.getImageForExtension(item.sdcardPath));
            }
					    
					 	 if (items.get(position).mimeType.equalsIgnoreCase("File")) {
				               // Portrait uses the dp_70 by dp_50 dimensions for the file icon,
				               // and any other orientation uses the _o variants.
				               if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			                      
			                       holder.audioImage.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70);
			                       holder.audioImage.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.dp_50);
				              } else {
				                  holder.audioImage.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70_o);
	                              holder.audioImage.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.dp_50_o);
          				 }
				        }
					}else
					{
						// Any type other than video, Audio or File is treated as an image and
						// loaded as a thumbnail.
						ImageViewAware imageViewAware = new ImageViewAware(holder.image, false);
						imageLoader.displayImage("file://" + item.sdcardPath, imageViewAware, displayOptions, loadingListener);
						holder.previewLayout.setBackgroundResource(0);
						holder.audioImage.setVisibility(View.GONE);
						holder.playImage.setVisibility(View.GONE);
					}
				}
				
				
				// The delete icon carries the audio icon view as its tag, so code that receives
				// the delete view can reach the tile's icon.
				holder.deleteImage.setTag(holder.audioImage);
				
				holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        // The parent argument is null and the view is the delete icon; the id
                        // equals the position, so the listener learns which item to remove.
                        itemClickListener.onItemClick(null, view, position, getItemId(position));
                        
                    }
                });
				
				holder.deleteImage.setVisibility(View.VISIBLE);
			}
			else
			{
			    //add-more tile
			    holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);   
				// INVISIBLE rather than GONE keeps the delete icon's space, so the add-more tile
				// keeps the same layout as item tiles.
				holder.deleteImage.setVisibility(View.INVISIBLE);
				holder.audioImage.setVisibility(View.VISIBLE);
				holder.image.setImageDrawable(null);
				holder.nameText.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.GONE);
				holder.audioImage.setImageResource(0);
				holder.playImage.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				// Audio, File and Gallery headers get the add-more icon with a selected-state
				// variant; every other header gets the camera selector.
				if(headerName.equalsIgnoreCase("Audio") || headerName.equalsIgnoreCase("File") || headerName.equalsIgnoreCase("Gallery")) {
				    UiUtility.setImageResourceSelector(holder.audioImage, R.drawable.icon_add_more, R.drawable.icon_add_more_selected, context);
				}else{
				    holder.audioImage.setImageResource(R.drawable.add_more_camera_selector);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * Returns true for an empty list, because the loop finds no unselected item.
	 */
	public boolean isAllSelected()
    {
        boolean isAllSelected = true;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i).isSeleted)) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }
	
	/**
	 * Sets every item's flag to the given value and redraws, so a single call covers both
	 * select-all and clear-all.
	 */
	public void selectAll(boolean show)
    {
		for (int i = 0; i < items.size(); i++) {
            items.get(i).isSeleted = show;
        }
		notifyDataSetChanged();
    }

    /**
     * Caches the tile's child views in the view tag so recycled views skip findViewById.
     */
    public class ViewHolder
    {
    	private CustomRoundedImageView image;
		private ImageView playImage;
        private RelativeLayout previewLayout;
        private TextView durationText;
        private TextView nameText;
        private ImageView audioImage;
        private ImageView deleteImage;
    }

	/**
	 * The URI list is static and shared by all adapter instances, so an image faded once in any
	 * adapter appears without animation afterwards.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener
	{
		static final List<String> animatedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if(loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !animatedUris.contains(imageUri);
				if(firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedUris.add(imageUri);
				}
			}
		}
	}
	
	public void setMultiplePick(boolean multiselect)
	{
	}
	
	public void setFromChatFlag(boolean flag)
    {
	    fromChat = flag;
    }
	
	/**
	 * Neither this setter nor the other flag setters calls notifyDataSetChanged; a change shows on
	 * the next getCount or getView call.
	 */
	public void setFromShareFlag(boolean flag)
    {
	    fromShare = flag;
    }
	
	public void setHeaderName(String name){
	    headerName=name;
	}
	/**
	 * Example: a 1080-pixel-wide display gives 1080 / 5 = 216, minus 25 = 191 pixels in portrait,
	 * while a 1920-pixel width in landscape gives 1920 / 10 = 192, minus 25 = 167. The division is
	 * integer division, and the metrics come from the activity's default display.
	 */
	public void setOrientation(int mOrientation) {
	    orientation=mOrientation;
	    DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            itemWidth = (metrics.widthPixels / 5);
        } else {
            itemWidth = (metrics.widthPixels / 10);
        }
        itemWidth = itemWidth - 25;
	}
}
