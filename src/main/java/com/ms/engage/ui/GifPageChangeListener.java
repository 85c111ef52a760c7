/*
 * Updates the GIF pager's previous and next arrows and asks for more GIFs when the selected page
 * goes past the loaded items. It reads and writes state held on GifListActivity.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;

class GifPageChangeListener implements ViewPager.OnPageChangeListener {
	final GifListActivity activity;

	GifPageChangeListener(GifListActivity gifListActivity) {
		this.activity = gifListActivity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly during a swipe, so fragmentPos follows scrolling, not only pages that
		// have settled.
		activity.fragmentPos = position;
	}

	@Override
	public void onPageSelected(int position) {
		int topicCount = 0;

		// The previous arrow hides on the first page and the next arrow hides on the last.
		if(position==0)
		{
			activity.prevButton.setVisibility(View.GONE);
		}
		else
		{
			activity.prevButton.setVisibility(View.VISIBLE);
		}
		if((activity.pagerAdapter.getCount()-1)==position)
		{
			activity.nextButton.setVisibility(View.GONE);
		}
		else
		{
			activity.nextButton.setVisibility(View.VISIBLE);
		}
		// Index of the page's first item. With CONSTANT_PER_PAGE of 20, page 3 gives 60, and a
		// list holding 60 or fewer GIFs triggers a fetch.
		topicCount = position*activity.CONSTANT_PER_PAGE;


		// An empty list never triggers a fetch from here, in either mode.
		if(activity.gifMode==activity.CONSTANT_TRENDING && !(Cache.gifUrl.size()==0))
		{
			if((Cache.gifUrl.size())<=topicCount)//load more gifs when the loaded ones run out
			{
				activity.getTrendingData();
			}
		}
		else if(activity.gifMode==activity.CONSTANT_SEARCH)
		{
			if(!(activity.searchGifUrl.size()==0)){

				if((activity.searchGifUrl.size())<=topicCount)//load more gifs when the loaded ones run out
				{
					activity.searchData();
				}
			}
		}

	}
}
