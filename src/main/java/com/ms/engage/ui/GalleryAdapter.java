/*
 * Backs a grid of device media files (images and videos) that the user taps to pick, keeping a
 * `selected` list in step with the `isSeleted` flag on each item. `getView` binds each cell from
 * the item and the current pick mode, and `changeSelection` is given a cell view made by `getView`
 * when it is tapped. When the check icon is on, each pick also starts a `ThumbnailTask` that adds
 * a scaled drawable to the shared `Cache.attachmentDrawable` list, and unpicking removes it by
 * path. `setMultiplePick` sets whether taps toggle, and views show it once rebound.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<CustomGalleryItem> items = new ArrayList<>();
    /**
     * Holds the picked items in pick order. `changeSelection` and `setSelection` keep it in step
     * with each item's `isSeleted` flag, and `getSelected` hands out this same list.
     */
    private ArrayList<CustomGalleryItem> selected = new ArrayList<>();
    /**
     * Public counter moved by `changeSelection`: up on each pick, down on each unpick, floored at
     * zero. `getSelectedClear` and `setSelection` leave it as it is.
     */
    public int count=0;
	private boolean multiplePick;
	/**
	 * Set at construction. When true, each pick also builds a thumbnail into the attachment cache
	 * and shows the check mark in both pick modes.
	 */
	private boolean showCheckIcon;
	/**
	 * Only the three-argument constructor sets this. `getView` puts it on each cell's delete view
	 * with the item as that view's tag, so the listener can read which item it belongs to.
	 */
	private View.OnClickListener deleteListener;

	private Context context;


    public GalleryAdapter(Context c, boolean showCheckIcon)
    {
        context = c;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCheckIcon = showCheckIcon;
    }

    public GalleryAdapter(Context c, View.OnClickListener listener, boolean showCheckIcon)
    {
        this(c,showCheckIcon);
        this.deleteListener = listener;
    }

	public void addAll(ArrayList<CustomGalleryItem> files)
	{
		try
		{
			// Replaces rather than appends. The old items go first, so if the copy fails (for
			// example on a null list) the error is printed, the list is left empty and the grid is
			// still redrawn.
			this.items.clear();
			this.items.addAll(files);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        notifyDataSetChanged();
	}
	
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }
	
	/**
	 * Toggles the selection of the item at the given position and updates
	 * its check mark and shadow; at most 10 items can be selected.
	 */
	public void changeSelection(View view, int position)
	{
		if(showCheckIcon)
		{
            // Multiple mode toggles: a tap on a picked item drops it from `selected` and drops its
            // cached thumbnail.
            if (multiplePick) {

                if (items.get(position).isSeleted) {
                    // `indexOf` finds the item through its `equals`. The path at that slot is then
                    // looked up in the attachment cache, and a result of -1 removes nothing.
                    int index = selected.indexOf(items.get(position));
                    CustomDrawable ih = new CustomDrawable();
                    int index2 = ih.getIndexOfPath(selected.get(index).sdcardPath);
                    if(index2 != -1){
                        Cache.attachmentDrawable.remove(index2);
                    }

                    if (index < selected.size())
                        selected.remove(index);
                    items.get(position).isSeleted = false;
                    count--;
                    if (count < 0)
                        count = 0;
                } else {
                    // Ten is the cap. With ten already picked, a tap only shows the error toast
                    // and changes no state.
                    if (getSelected().size() >= 10) {
                        MAToast.makeText(context, context.getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
                    } else {
                        selected.add(items.get(position));
                        // The thumbnail is built off the main thread from three params in this
                        // order: the new selection size (1 for the first pick), the file path and
                        // the MIME type. `doInBackground` reads them by that position.
                        new ThumbnailTask().execute(selected.size(), items.get(position).sdcardPath, items.get(position).mimeType);
                        items.get(position).isSeleted = true;
                        count++;
                    }
                }
            } else {

                // Single mode has no toggle: each tap adds the item and raises `count`, whether or
                // not it was already picked.
                selected.add(items.get(position));
                new ThumbnailTask().execute(selected.size(), items.get(position).sdcardPath, items.get(position).mimeType);
                items.get(position).isSeleted = true;
                count++;
            }


            // The view's tag must be the `ViewHolder` set in `getView`. In this branch the shadow
            // and check image follow the new state in both pick modes.
            if (items.get(position).isSeleted) {
                ((ViewHolder) view.getTag()).f
                        .setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).b.setImageResource(R.drawable.check_icon);
            } else {
                ((ViewHolder) view.getTag()).f.setVisibility(View.GONE);
                ((ViewHolder) view.getTag()).b.setImageResource(0);
            }
        }else{
            // Without the check icon no thumbnail is built and the attachment cache is not
            // touched. The toggle otherwise works as in the branch above.
            if (multiplePick) {

                if (items.get(position).isSeleted) {
                    int index = selected.indexOf(items.get(position));
                    items.get(position).isSeleted = false;
                    count--;
                    if (count < 0)
                        count = 0;
                    if (index < selected.size())
                        selected.remove(index);
                } else {

                    items.get(position).isSeleted = true;
                    count++;
                    selected.add(items.get(position));
                }
            } else {
                selected.add(items.get(position));
                items.get(position).isSeleted = true;
                count++;
            }

			((ViewHolder) view.getTag()).b.setSelected(items.get(position).isSeleted);


			// The check view's selected state is set in both modes. Only multiple mode also swaps
			// the check image; single mode just shows or hides the shadow.
			if (!multiplePick) {
                if (items.get(position).isSeleted) {
                    ((ViewHolder) view.getTag()).f
                            .setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) view.getTag()).f.setVisibility(View.GONE);
                }
            }else {
                if (items.get(position).isSeleted) {
                    ((ViewHolder) view.getTag()).f
                            .setVisibility(View.VISIBLE);
                    ((ViewHolder) view.getTag()).b.setImageResource(R.drawable.check_icon);
                } else {
                    ((ViewHolder) view.getTag()).f.setVisibility(View.GONE);

                    ((ViewHolder) view.getTag()).b.setImageResource(0);
                }


            }

        }
	}

	/**
	 * Unlike `clear`, this empties the list without notifying, so the grid is not redrawn until
	 * something else calls `notifyDataSetChanged`.
	 */
	public void clearList() {
		items.clear();
	}
	
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the adapter's own list, so changes made by the caller show in the grid after the
	 * next redraw.
	 */
	public ArrayList<CustomGalleryItem> getDataList() {
		return items;
	}

	public CustomGalleryItem getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reports the MIME type of the first item only, or null when there are no items.
	 */
	public String getMimeType() {
		if(this.items!=null&&this.items.size()>0){
		return items.get(0).mimeType;
		}
		return null;
	}

    public ArrayList<CustomGalleryItem> getSelected() {
        return selected;
    }

	/**
	 * Unmarks every non-null item and empties `selected`. It does not redraw, reset `count` or
	 * touch the attachment cache.
	 */
	public void getSelectedClear() {

	    for(CustomGalleryItem customGalleryItem:items){
	        if(customGalleryItem != null)
	            customGalleryItem.isSeleted = false;
        }

	    selected.clear();
	}

    public void clearCache() {
    }

	/**
	 * Enables or disables multiple selection.
	 * @param multiplePick
	 */
    public void setMultiplePick(boolean multiplePick) {
        // Read by `getView` and `changeSelection`. Cells already on screen keep their old look
        // until they are rebound.
        this.multiplePick = multiplePick;
    }

	/**
	 * Reuses `convertView` and its `ViewHolder` tag when given one. Otherwise it inflates
	 * `gallery_item` and looks up the six child views once, so later binds skip the lookups.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.a = (SimpleDraweeView) v.findViewById(R.id.imgQueue);
			holder.b = (ImageView) v.findViewById(R.id.imgQueueMultiSelected);
            holder.c = (ImageView) v.findViewById(R.id.play_image);
            holder.d = (TextView) v.findViewById(R.id.filename);
            holder.e = (ImageView) v.findViewById(R.id.deleteSelected);
			holder.f = (ImageView) v.findViewById(R.id.img_shadow);
			holder.b.setBackgroundResource(0);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (multiplePick) {
			holder.b.setVisibility(View.VISIBLE);
		} else {
            holder.b.setVisibility(View.GONE);
        }

		// The delete view is hidden on every bind. Its listener and item tag are still set
		// whenever a delete listener exists.
		holder.e.setVisibility(View.GONE);
		holder.a.setTag(position);
		if(deleteListener != null) {
            holder.e.setOnClickListener(deleteListener);
            holder.e.setTag(items.get(position));
        }

		try {
		    String mime = items.get(position).mimeType;

            // With a null MIME type, the play badge and name keep whatever the recycled view last
            // had. Only the image and selection look below are set.
            if (mime != null) {
                if (mime.startsWith("video")) {
                    holder.c.setVisibility(View.VISIBLE);
                } else {
                    holder.c.setVisibility(View.GONE);
                }

                boolean isVideos = false;
                if (multiplePick&&mime.startsWith("video")) {
                    isVideos = true;
                } else if (mime.startsWith("image")) {
                    isVideos = true;
                }
                if (isVideos) {
                    holder.d.setVisibility(View.GONE);
                } else {
                    holder.d.setVisibility(View.GONE);
                    holder.d.setText(items.get(position).fileName);
                }

                // Multiple mode lets the name wrap to two lines ending in an ellipsis. Single mode
                // keeps one line cut in the middle, so both ends of the name stay visible.
                if(multiplePick)
                {
                    holder.d.setSingleLine(false);
                    holder.d.setMaxLines(2);
                    holder.d.setEllipsize(TextUtils.TruncateAt.END);
                }else {
                    holder.d.setSingleLine(true);
                    holder.d.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }

            holder.a.setImageURI(Uri.parse("file://" + items.get(position).sdcardPath));

			// The look is restored from the item's flag on every bind, so a recycled cell never
			// keeps another item's check or shadow.
			if (multiplePick) {
				if (items.get(position).isSeleted) {
					holder.f.setVisibility(View.VISIBLE);
					holder.b.setImageResource(R.drawable.check_icon);
				} else {
					holder.f.setVisibility(View.GONE);
					holder.b.setImageResource(0);
				}
			}else {
                if (items.get(position).isSeleted) {
                    holder.f.setVisibility(View.VISIBLE);
                }else {
                    holder.f.setVisibility(View.GONE);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		

		return v;
	}

	/**
	 * Its fields are filled once per inflated cell in `getView` and read on each rebind and in
	 * `changeSelection` through the view's tag.
	 */
	public class ViewHolder {
		SimpleDraweeView a;
        ImageView b,c;
        TextView d;
		ImageView e;
		private ImageView f;
	}

	/**
	 * Replaces the selection. It clears the old flags, appends the given items, then flags each
	 * adapter item whose id matches a given id ignoring case. `count` and the attachment cache are
	 * left as they were.
	 */
	protected void setSelection(ArrayList<CustomGalleryItem> itemSelectedArray) {
		this.getSelectedClear();
		selected.addAll(itemSelectedArray);
		for(CustomGalleryItem cgi:itemSelectedArray){
			for(CustomGalleryItem item:items){
				if(item.id.equalsIgnoreCase(cgi.id)){
					item.isSeleted = true;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Builds a scaled thumbnail drawable off the main thread. When done, it adds it to the
	 * attachment cache only if its file is still among the selected items.
	 */
	private class ThumbnailTask extends AsyncTask implements Serializable {

		private String filePath;

	    @Override
		protected Object doInBackground(Object[] params) {
			Bitmap b = null;
			int index = (int)params[0];
			String path = (String)params[1];
			// Kept in a field so `onPostExecute`, which runs on the main thread after this method,
			// can match the result to the selection.
			filePath = path;
			String mime = (String)params[2];
			try {

            	// A null MIME type throws here and is caught, so the task yields null and nothing
            	// is cached.
            	if(mime.startsWith("video"))
            	{
            		// Both sides are capped at the `chat_image_max_width` dimension. The source
            		// bitmap is recycled only after the drawable wraps the scaled copy.
            		b = ThumbnailUtils.createVideoThumbnail(path, 2);
                    Bitmap scaled = FileUtility.createScaledBitmap(b, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                    BitmapDrawable d = new BitmapDrawable(context.getResources(),scaled);
                    if(b != null){
                        b.recycle();
                    }
                    return new CustomDrawable(index, d, path);
                }else{
                    // Images are decoded at a bounded size before scaling, so a large photo is not
                    // loaded at full resolution first.
                    b = FileUtility.decodeFile(path,(int) context.getResources().getDimension(R.dimen.chat_image_max_width),(int) context.getResources().getDimension(R.dimen.chat_image_max_width));                                       
					Bitmap scaled = FileUtility.createScaledBitmap(b, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                    BitmapDrawable d = new BitmapDrawable(context.getResources(),scaled);
                    if(b != null){
                        b.recycle();
                    }
                    return new CustomDrawable(index, d, path);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result is ignored. The loop returns on the first match, so a drawable is
			// added at most once, and a pick undone before the task ends adds nothing.
			if (result instanceof CustomDrawable) {
				for (CustomGalleryItem item : selected) {
					if (TextUtils.equals(item.sdcardPath, filePath)) {
						Cache.attachmentDrawable.add((CustomDrawable) result);
						return;
					}
				}
			}
		}
	}
}
