package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks photos, videos or audio files from the device (action "mangoapps.ACTION_PICK").
 * Extras: "mediatType" (image, video, audio or gallery for photos and videos) and "selected_list",
 * the items already chosen. Done returns the chosen items as "updated_list" and "captured_list" (the callers read one or the
 * other) with RESULT_OK.
 * The photo and video albums found are kept in Cache.albums / Cache.albumsSorted for AlbumActivity,
 * which returns the album to show as "bucketID".
 */
public class CustomGalleryActivity extends EngageBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "CustomGalleryActivity";
	private static final int ACTION_DONE = 1;
	private static final int ACTION_ALBUM = 2;
	private static final int REQUEST_ALBUM = 1;

	/** One device album (media store bucket). */
	public static class AlbumEntry {
		public int bucketId;
		public String bucketName;
		public CustomGalleryItem coverItem;
		public ArrayList<CustomGalleryItem> photos = new ArrayList<>();

		public AlbumEntry(int bucketId, String bucketName, CustomGalleryItem coverItem) {
			this.bucketId = bucketId;
			this.bucketName = bucketName;
			this.coverItem = coverItem;
		}
	}

	protected WeakReference<CustomGalleryActivity> _instance;
	private String mediaType = "image";
	private final ArrayList<CustomGalleryItem> allItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> shownItems = new ArrayList<>();
	private ArrayList<CustomGalleryItem> selectedList = new ArrayList<>();
	private GalleryAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_instance = new WeakReference<>(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery_layout);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("mediatType") != null) {
				mediaType = intent.getStringExtra("mediatType");
			}
			if (intent.getSerializableExtra("selected_list") != null) {
				selectedList = new ArrayList<>((ArrayList<CustomGalleryItem>) intent.getSerializableExtra("selected_list"));
			}
		}
		MAToolBar toolBar = new MAToolBar(_instance.get(), (Toolbar) findViewById(R.id.headerBar));
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.str_gallery), _instance.get(), true);
		toolBar.setTextButtonAction(ACTION_DONE, getString(R.string.done), _instance.get());
		if (!"audio".equals(mediaType)) {
			toolBar.setTextButtonAction(ACTION_ALBUM, getString(R.string.album), _instance.get());
		}
		emptyView = findViewById(R.id.empty_list_txt);
		if ("video".equals(mediaType)) {
			emptyView.setText(R.string.empty_video_list_msg);
		} else if ("audio".equals(mediaType)) {
			emptyView.setText(R.string.empty_audio_list_msg);
		} else {
			emptyView.setText(R.string.empty_image_list_msg);
		}
		GridView grid = findViewById(R.id.gallery_grid);
		grid.setEmptyView(emptyView);
		adapter = new GalleryAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		loadMedia();
		showAlbum(Cache.albumsLastSelected);
	}

	/** Reads the device media of the requested type, newest first, and groups photos and videos by album. */
	private void loadMedia() {
		allItems.clear();
		synchronized (Cache.lock) {
			Cache.albums.clear();
			Cache.albumsSorted.clear();
		}
		if ("audio".equals(mediaType)) {
			queryMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio", false);
		} else {
			if (!"video".equals(mediaType)) {
				queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", true);
			}
			if ("video".equals(mediaType) || "gallery".equals(mediaType)) {
				queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", true);
			}
		}
		Collections.sort(allItems, Collections.reverseOrder());
	}

	private void queryMedia(Uri uri, String type, boolean hasBucket) {
		String[] columns = hasBucket
				? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE,
				MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}
				: new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE};
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				CustomGalleryItem item = new CustomGalleryItem();
				item.id = type + cursor.getLong(0);
				item.sdcardPath = cursor.getString(1);
				item.mimeType = cursor.getString(2) == null ? "" : cursor.getString(2);
				item.fileName = cursor.getString(3) == null ? new File("" + item.sdcardPath).getName() : cursor.getString(3);
				item.updatedAt = cursor.getLong(4) * 1000;
				item.createdAt = item.updatedAt;
				item.fileSize = String.valueOf(cursor.getLong(5));
				item.type = type;
				item.isSeleted = selectedList.contains(item);
				allItems.add(item);
				if (hasBucket) {
					int bucketId = cursor.getInt(6);
					synchronized (Cache.lock) {
						AlbumEntry album = Cache.albums.get(bucketId);
						if (album == null) {
							album = new AlbumEntry(bucketId, cursor.getString(7), item);
							Cache.albums.put(bucketId, album);
							Cache.albumsSorted.add(album);
						}
						album.photos.add(item);
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "queryMedia() : " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Shows the items of one album, or all items for -1 or an album that no longer exists. */
	private void showAlbum(int bucketId) {
		shownItems.clear();
		AlbumEntry album = Cache.albums.get(bucketId);
		if (album == null) {
			shownItems.addAll(allItems);
		} else {
			for (CustomGalleryItem item : allItems) {
				if (album.photos.contains(item)) {
					shownItems.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomGalleryItem item = shownItems.get(position);
		item.isSeleted = !item.isSeleted;
		if (item.isSeleted) {
			if (!selectedList.contains(item)) {
				selectedList.add(item);
			}
		} else {
			selectedList.remove(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof Integer && (Integer) tag == ACTION_DONE) {
			Intent data = new Intent();
			data.putExtra("updated_list", selectedList);
			data.putExtra("captured_list", selectedList);
			data.putExtra("folderId", getIntent().getStringExtra("folderId"));
			data.putExtra("mimetype", "image/video");
			isActivityPerformed = true;
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (tag instanceof Integer && (Integer) tag == ACTION_ALBUM) {
			Intent intent = new Intent(_instance.get(), AlbumActivity.class);
			intent.putExtra("bucketID", Cache.albumsLastSelected);
			isActivityPerformed = true;
			startActivityForResult(intent, REQUEST_ALBUM);
		} else {
			super.onClick(view);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ALBUM) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				showAlbum(data.getIntExtra("bucketID", -1));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shownItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(_instance.get()).inflate(R.layout.gallery_item, parent, false);
			CustomGalleryItem item = shownItems.get(position);
			SimpleDraweeView image = view.findViewById(R.id.imgQueue);
			TextView name = view.findViewById(R.id.filename);
			if ("audio".equals(item.type)) {
				image.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
				name.setText(item.fileName);
			} else {
				image.setVisibility(View.VISIBLE);
				image.setImageURI(Uri.fromFile(new File(item.sdcardPath)));
				name.setVisibility(View.GONE);
			}
			view.findViewById(R.id.play_image).setVisibility("video".equals(item.type) ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.imgQueueMultiSelected).setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.deleteSelected).setVisibility(View.GONE);
			view.findViewById(R.id.img_shadow).setVisibility(View.GONE);
			return view;
		}
	}
}
