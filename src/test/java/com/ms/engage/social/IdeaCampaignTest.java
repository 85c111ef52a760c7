package com.ms.engage.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.SelectIdeaCampaign;
import com.ms.engage.ui.ShareScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ideas > Campaigns lists the server's campaign; Bob opens it and posts an idea from it, which the server keeps under the
 * campaign, the campaign's Ideas tab lists when he is back on it, and the Idea box lists when Ideas is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaCampaignTest {
    @Test
    public void aCampaignIsListedAndOpenedAndAnIdeaPostedFromIt() throws Exception {
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        IdeaListView ideas = AppDriver.openFromMenu(feed, "Ideas", IdeaListView.class);
        AppDriver.tap(((TabLayout) ideas.findViewById(R.id.tabs)).getTabAt(1).view);
        View pager = ideas.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(() -> Social.drawn(ideas) && pager.getScrollX() == pager.getWidth(), 5000));
        assertTrue(AppDriver.texts(ideas), Social.shows(ideas, "Greener office", 20000));

        AppDriver.tap(ideas, "Greener office");
        IdeaCampaignDetailActivity campaign = AppDriver.follow(ideas, IdeaCampaignDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(campaign), Social.shows(campaign, "Greener office", 20000));

        // the campaign's add button: a new idea for it
        View add = campaign.getWindow().getDecorView().findViewWithTag(R.drawable.action_add);
        AppDriver.tap(add);
        ShareScreen share = AppDriver.follow(campaign, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.select_people_btn)); // the campaign is the company's, no team's
        // picking the target cleared the campaign: the user picks it again in the composer's campaign row
        AppDriver.tap(share.findViewById(R.id.title_layout_idea));
        SelectIdeaCampaign picker = AppDriver.follow(share, SelectIdeaCampaign.class, 10000);
        assertTrue(AppDriver.texts(picker), Social.shows(picker, "Greener office", 20000));
        Social.backTo(picker); // left and back (stopped, started): the campaigns loaded stay listed
        assertTrue(AppDriver.texts(picker), Social.drawn(picker) && Social.shows(picker, "Greener office", 5000));
        AppDriver.tap(picker, "Greener office");
        assertTrue(picker.isFinishing());
        shadowOf(share).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppDriver.texts(share), Social.shows(share, "Greener office", 5000));
        ((EditText) share.findViewById(R.id.compose_title)).setText("Motion-sensor lights");
        ((EditText) share.findViewById(R.id.compose_msg)).setText("Lights that switch off in empty rooms.");
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(AppDriver.tree(share.getWindow().getDecorView(), ""), send != null);
        AppDriver.tap(send);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("ideas/get_ideas.json").contains("Motion-sensor lights"), 15000));
        assertTrue(AppDriver.serverGet("campaigns/861/ideas.json"), AppDriver.serverGet("campaigns/861/ideas.json").contains("Motion-sensor lights"));
        // back on the campaign, its Ideas tab lists it
        share.finish();
        Social.backTo(campaign);
        AppDriver.tap(((TabLayout) campaign.findViewById(R.id.tabs)).getTabAt(1).view);
        assertTrue(AppDriver.texts(campaign), Social.shows(campaign, "Motion-sensor lights", 10000));
        // Ideas opened again from the menu: its Idea box lists it
        IdeaListView again = AppDriver.openFromMenu(feed, "Ideas", IdeaListView.class);
        AppDriver.tapTab(again, "Idea box");
        assertTrue(AppDriver.texts(again), Social.shows(again, "Standing desks", 10000));
        View box = Social.withText(again.getWindow().getDecorView(), "Standing desks");
        while (!(box instanceof androidx.recyclerview.widget.RecyclerView)) box = (View) box.getParent();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) box;
        assertTrue(AppDriver.texts(again), AppDriver.idleUntil(() -> { // the list scrolled through
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                AppDriver.layOut(list.getRootView());
                if (AppDriver.texts(again).contains("Motion-sensor lights")) return true;
            }
            return false;
        }, 10000));
    }
}
