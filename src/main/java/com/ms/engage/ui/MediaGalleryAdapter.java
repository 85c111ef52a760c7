/*
 * Shows gallery items as tiles, plus one loading footer row at the end while more pages may come.
 * The scroll listener and the caller share the paging state: a downward scroll that reaches the
 * bottom sets loading and asks loadMoreListener once, and no further page is asked for until the
 * caller calls setLoading(false) or turns the footer off with setNoFooter(true). setData does not
 * notify the view, so the caller refreshes it. Each bind stores the tile's position and item in
 * view tags for the click listeners.
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Media gallery tiles (two-column grid): the preview (media_image_fixed in the uniform style,
 * media_image_variable in the staggered one), a play badge for video, the pinned mark and the view
 * count. A tile tap goes to itemClickListener with the item as tag (id media_item_container); the
 * more button goes to moreClickListener with the position under R.id.pin_it and the item under
 * R.id.copy_link. While the footer is on, reaching the end asks loadMoreListener for the next page.
 */
public class MediaGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 2;
	private static final int[] PLACEHOLDERS = {R.drawable.placeholder_1, R.drawable.placeholder_2,
			R.drawable.placeholder_3, R.drawable.placeholder_4, R.drawable.placeholder_5};
	/**
	 * Static, so the turn is shared by every adapter and keeps counting across binds and screens.
	 */
	private static int placeholderIndex;

	private final MediaGalleryListActivity activity;
	private ArrayList<MediaGalleryItem> items;
	private final View.OnClickListener itemClickListener;
	private final View.OnClickListener moreClickListener;
	private final OnLoadMoreListener loadMoreListener;
	private boolean noFooter;
	private boolean loading;
	private boolean isFromProject;

	public MediaGalleryAdapter(MediaGalleryListActivity activity, ArrayList<MediaGalleryItem> items,
							   View.OnClickListener itemClickListener, RecyclerView recyclerView,
							   View.OnClickListener moreClickListener, OnLoadMoreListener loadMoreListener) {
		this.activity = activity;
		this.items = items;
		this.itemClickListener = itemClickListener;
		this.moreClickListener = moreClickListener;
		this.loadMoreListener = loadMoreListener;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
				// Only a downward scroll counts; canScrollVertically(1) returning false means the
				// list is already at its bottom.
				if (dy <= 0 || noFooter || loading)
					return;
				if (!view.canScrollVertically(1)) {
					loading = true;
					MediaGalleryAdapter.this.loadMoreListener.onLoadMore();
				}
			}
		});
	}

	/** The placeholder colours are handed out in turn, so neighbouring tiles differ. */
	public static int getNextDrawable() {
		// Worked example: with five placeholders and the counter at 7, 7 % 5 = 2 gives
		// placeholder_3, and the counter moves on to 8.
		int drawable = PLACEHOLDERS[placeholderIndex % PLACEHOLDERS.length];
		placeholderIndex++;
		return drawable;
	}

	public void setData(ArrayList<MediaGalleryItem> items) {
		this.items = items;
	}

	/** true when every page is loaded: no footer and no more load requests. */
	public void setNoFooter(boolean noFooter) {
		this.noFooter = noFooter;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Recorded for the gallery of a team; the tiles look the same in and out of a team. */
	public void setIsFromProject(boolean isFromProject) {
		this.isFromProject = isFromProject;
	}

	/** Drops a deleted item from the list and the cache. */
	public void removeAndNotify(int position) {
		// An out-of-range position is ignored, leaving the list and the cache unchanged.
		if (position < 0 || position >= items.size())
			return;
		MediaGalleryItem removed = items.remove(position);
		notifyItemRemoved(position);
		// Rebinds every later tile so that the position stored in its more button's tag drops by
		// one, in step with the list.
		notifyItemRangeChanged(position, items.size() - position);
		Cache.removeMediaGallaryItem(removed);
	}

	@Override
	public int getItemCount() {
		// Worked example: 10 items with the footer on give 11 rows, the last being the footer; an
		// empty list gives 0 rows, so no footer shows.
		return items.isEmpty() || noFooter ? items.size() : items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The only position equal to the list size is the extra footer row.
		return position == items.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			View footer = LayoutInflater.from(activity).inflate(R.layout.old_feeds_footer_layout, parent, false);
			footer.findViewById(R.id.old_feeds_id).setVisibility(View.GONE);
			// In a staggered grid the footer is stretched across every column.
			if (footer.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
				((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).setFullSpan(true);
			return new FooterHolder(footer);
		}
		return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.media_gallery_item, parent, false));
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The footer takes the whole row of the two-column grid.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Worked example: with a span count of 2, the footer takes 2 spans and each
					// tile takes 1.
					return getItemViewType(position) == TYPE_FOOTER ? manager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The footer needs no binding.
		if (!(holder instanceof ItemHolder))
			return;
		MediaGalleryItem item = items.get(position);
		View itemView = holder.itemView;
		itemView.setId(R.id.media_item_container);
		itemView.setTag(item);
		itemView.setOnClickListener(itemClickListener);

		// A mediaThumbnailStyle of 0 selects the uniform style; any other value selects the
		// staggered one.
		boolean uniform = ConfigurationCache.mediaThumbnailStyle == 0;
		SimpleDraweeView image = itemView.findViewById(uniform ? R.id.media_image_fixed : R.id.media_image_variable);
		// The layout holds both image views, so the one this style does not use is hidden.
		itemView.findViewById(uniform ? R.id.media_image_variable : R.id.media_image_fixed).setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		image.getHierarchy().setPlaceholderImage(getNextDrawable());
		// Only the staggered style sizes the tile by the item; a ratio that does not parse as a
		// float falls back to 1.
		if (!uniform && item.aspectRatio != null && !item.aspectRatio.isEmpty()) {
			try {
				image.setAspectRatio(Float.parseFloat(item.aspectRatio));
			} catch (NumberFormatException e) {
				image.setAspectRatio(1f);
			}
		}
		// The large preview is preferred; previewUrl is used when it is null or empty.
		String url = item.largePreviewUrl != null && !item.largePreviewUrl.isEmpty() ? item.largePreviewUrl : item.previewUrl;
		if (url != null && !url.isEmpty()) {
			image.setController(Fresco.newDraweeControllerBuilder()
					.setImageRequest(ImageRequest.fromUri(Uri.parse(url)))
					.setOldController(image.getController())
					.setAutoPlayAnimations(true)
					.build());
		} else {
			image.setImageURI("");
		}

		itemView.findViewById(R.id.play_image).setVisibility("Video".equalsIgnoreCase(item.type) ? View.VISIBLE : View.GONE);
		itemView.findViewById(R.id.pinned_view).setVisibility(item.isPinned ? View.VISIBLE : View.GONE);
		TextView viewCount = itemView.findViewById(R.id.views_count_view);
		// The count is hidden when it is null, empty or "0".
		if (item.viewCount != null && !item.viewCount.isEmpty() && !"0".equals(item.viewCount)) {
			viewCount.setVisibility(View.VISIBLE);
			viewCount.setText(item.viewCount);
		} else {
			viewCount.setVisibility(View.GONE);
		}
		// Upload status and progress views are always hidden for gallery tiles.
		itemView.findViewById(R.id.upload_status_view).setVisibility(View.GONE);
		itemView.findViewById(R.id.attachment_progress).setVisibility(View.GONE);

		View more = itemView.findViewById(R.id.more_action_menu);
		// The position is read at click time, so it stays correct only because removeAndNotify
		// rebinds the tiles after a removal.
		more.setTag(R.id.pin_it, position);
		more.setTag(R.id.copy_link, item);
		more.setOnClickListener(moreClickListener);
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		ItemHolder(View view) {
			super(view);
		}
	}

	static class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View view) {
			super(view);
		}
	}
}
