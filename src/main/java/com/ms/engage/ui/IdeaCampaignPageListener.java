package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.R;

/**
 * Page changes of the campaign details pager: the ideas tab (index 1, a custom tab view) shows its
 * label in the selected colour while it is the page on screen.
 */
class IdeaCampaignPageListener implements ViewPager.OnPageChangeListener {
    final IdeaCampaignDetailActivity activity;

    IdeaCampaignPageListener(IdeaCampaignDetailActivity ideaCampaignDetailActivity) {
        this.activity = ideaCampaignDetailActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.tabLayout == null)
            return;
        TabLayout.Tab tab = activity.tabLayout.getTabAt(1);
        View tabView = tab != null ? tab.getCustomView() : null;
        if (tabView == null)
            return;
        TextView tabLabel = tabView.findViewById(R.id.tabLabel);
        if (tabLabel != null) {
            tabLabel.setTextColor(ContextCompat.getColor(activity, position == 1 ? R.color.selected_tab_text_color : R.color.default_tab_text_color));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
