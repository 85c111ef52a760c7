/*
 * Activity that lists the device's photo albums so one can be picked. init shows a progress bar
 * and posts message 2 with arg1 -132 to its own handler; handleUI then sorts each album's photos
 * in reverse order under Cache.lock and attaches an AlbumAdapter over Cache.albumsSorted. Tapping
 * an album row stores its bucket id in Cache.albumsLastSelected, returns it as the "bucketID"
 * result and finishes. The "bucketID" extra marks which album shows as selected.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class AlbumActivity extends EngageBaseActivity implements View.OnClickListener {

	EmptyRecyclerView albumList;
	RelativeLayout progressBar;
	int bucketId;
	/**
	 * Set in onCreate before super.onCreate; init and handleUI pass _instance.get() as the context
	 * and listener.
	 */
	protected WeakReference<AlbumActivity> _instance;
	AlbumAdapter albumAdapter;

	@Override
	public void handleUI(Message msg) {

		switch (msg.what) {
		case 2:
			// -132 tags the message that init posts; other arg1 values are ignored.
			if (msg.arg1 == -132) {
				if (Cache.albumsSorted != null && !Cache.albumsSorted.isEmpty()) {
					// The sort runs while holding Cache.lock.
					synchronized (Cache.lock) {
						for (CustomGalleryActivity.AlbumEntry album : Cache.albumsSorted) {
							if (album != null) {
								try {
									// Only lists with two or more photos are sorted, and any
									// exception from sorting is caught and ignored.
									if (album.photos != null && !album.photos.isEmpty() && album.photos.size() >= 2) {
										Collections.sort(album.photos, Collections.reverseOrder());
									}
								} catch (Exception e) {

								}
							}
						}
					}
				}
				progressBar.setVisibility(View.GONE);
				albumList.setVisibility(View.VISIBLE);

				// The activity serves as both context and click listener, so row taps come back to
				// onClick.
				albumAdapter = new AlbumAdapter(_instance.get(), _instance.get(), bucketId);
				albumList.setAdapter(albumAdapter);

			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
		}
		return super.onOptionsItemSelected(item);
	}

	private MAToolBar toolBar;

	public void init() {
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.album), _instance.get(), true);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		toolBar.setTitleToCentre();
		albumList = findViewById(R.id.albumList);
		albumList.setEmptyView(findViewById(R.id.empty_list_txt));
		albumList.setLayoutManager(new LinearLayoutManager(_instance.get()));
		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		albumList.setVisibility(View.GONE);
		Message msg = mHandler.obtainMessage(2, -132, -132);
		mHandler.sendMessage(msg);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing extra gives -1, so no row is checked unless an album's bucket id is -1.
			bucketId = extras.getInt("bucketID", -1);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.albumParent) {
			// The tag is the bucket id that AlbumAdapter set on the row; any other view falls
			// through to the base class.
			int id = (int) v.getTag();
			Cache.albumsLastSelected = id;
			Intent returnIntent = new Intent();
			isActivityPerformed = true;
			returnIntent.putExtra("bucketID", id);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
		} else {
			super.onClick(v);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The weak reference must exist before init runs.
		_instance = new WeakReference<AlbumActivity>(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		init();
	}

}
