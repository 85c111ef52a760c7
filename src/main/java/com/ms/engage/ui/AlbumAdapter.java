/*
 * RecyclerView adapter that draws one row per entry in the shared Cache.albumsSorted list: photo
 * count, album name and a small cover thumbnail. Each row's parent view is tagged with its bucket
 * id and wired to the given click listener, which reads that tag. A check mark shows on the row
 * whose bucket id equals the one passed to the constructor.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.CommonHelpers;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
	Context context;

	View.OnClickListener clickListener;
	int selectedBucketId;

	public AlbumAdapter(Context context, View.OnClickListener clickListener, int selectedBucketId) {
		super();
		this.context = context;
		this.clickListener = clickListener;

		this.selectedBucketId = selectedBucketId;
	}

	@Override
	public int getItemCount() {
		// Reads the shared list directly, so the count follows whatever Cache.albumsSorted holds
		// at the moment.
		return Cache.albumsSorted.size();
	}

	@Override
	public void onBindViewHolder(AlbumViewHolder view, final int i) {
		CustomGalleryActivity.AlbumEntry albums = Cache.albumsSorted.get(i);

		// Null entries are skipped and nothing is bound for them.
		if (albums != null) {
			view.countView.setText(String.valueOf(albums.photos.size()));
			view.nameView.setText(albums.bucketName);

			String imageUrl = albums.coverItem.sdcardPath;

			if (imageUrl != null && !imageUrl.isEmpty()) {
				if (!imageUrl.startsWith("file://"))
					imageUrl = CommonHelpers.concatTwo("file://", imageUrl);
			}

			// The image is requested at 80 by 80 to keep decoding small; a null path gives a null
			// request.
			ImageRequest imageRequest = imageUrl == null ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
					.setResizeOptions(new ResizeOptions(80, 80)).build();
			PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(view.image.getController()).build();
			view.image.setController(controller);
			view.parentView.setTag(albums.bucketId);
			// Shown only for the album whose bucket id equals selectedBucketId.
			view.checkView.setVisibility(selectedBucketId == albums.bucketId ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.album_tem, viewGroup, false));
	}

	class AlbumViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView image;
		TextView nameView, countView;
		View parentView, checkView;

		public AlbumViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.albumImage);
			nameView = view.findViewById(R.id.albumName);
			countView = view.findViewById(R.id.albumCount);
			parentView = view.findViewById(R.id.albumParent);
			checkView = view.findViewById(R.id.check);
			// Set once per holder; the click target knows which album was tapped from the tag set
			// in onBindViewHolder.
			parentView.setOnClickListener(clickListener);

		}
	}

}
