/*
 * View holder for the company news section: it shows the section title and a horizontal pager of
 * news slides taken from FeedsCache.companyNewsFeedsList, and opens the full news screen when the
 * section is tapped. Each pager page is a NewsSlideFragment built for its position, and the
 * section label is shared through ConfigurationCache.CompanyNewsLabelName.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;

public class NewsPageHolder extends BaseViewHolder {

    static int layoutRes = R.layout.company_page_news_item;
    private ViewPager pager;
    private CompanyInfoActivity activity;
    private RelativeLayout newsLayout;
    private TextView titleView;

    /**
     * Creates a new slide fragment for each requested position. The count is capped at four, so 7
     * cached feeds give 4 pages and 2 give 2.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {
        NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new NewsSlideFragment(position, context, activity, newsLayout);
        }

        @Override
        public int getCount() {
            return FeedsCache.companyNewsFeedsList.size() <= 4 ? FeedsCache.companyNewsFeedsList.size() : 4;
        }

        @Override
        public float getPageWidth(int position) {
            // A single page fills the width; with more pages, each takes 94% of it, so the next
            // page shows at the edge.
            return FeedsCache.companyNewsFeedsList.size() == 1 ? 1f : 0.94f;
        }
    }

    NewsPageHolder(View view, CompanyInfoActivity activity) {
        super(view);
        this.activity = activity;
        TextView viewAll;
        titleView = view.findViewById(R.id.title);
        pager = view.findViewById(R.id.pager);
        newsLayout = view.findViewById(R.id.news_layout);
        viewAll = view.findViewById(R.id.view_all);
    }

    @Override
    public void onBind(BaseViewHolder mViewHolder, Object item, int position) {
        CompanyInfoModel companyInfo = (CompanyInfoModel) item;
        ConfigurationCache.CompanyNewsLabelName = companyInfo.name;
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CompanyNewsScreen.class);
                ConfigurationCache.CompanyNewsLabelName = companyInfo.name;
                intent.putExtra("id", companyInfo.id);
                activity.makeActivityPerfromed();
                activity.startActivityForResult(intent, 10100);
            }
        });
        titleView.setText(ConfigurationCache.CompanyNewsLabelName);
        // With no cached feeds the pager is hidden; otherwise a new adapter is set on every bind.
        if (FeedsCache.companyNewsFeedsList.size() > 0) {
            NewsPagerAdapter adapter = new NewsPagerAdapter(activity.getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setClipToPadding(false);
            pager.setPageMargin(20);
            pager.setVisibility(View.VISIBLE);
        } else pager.setVisibility(View.GONE);
    }
}
