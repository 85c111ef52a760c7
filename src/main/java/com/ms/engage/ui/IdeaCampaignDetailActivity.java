/*
 * Shows one idea campaign in two swipeable tabs: a details page and an ideas list. It also
 * provides a footer with comment and attachment counts, a campaign info dialog, and header buttons
 * to add an idea, copy a link or write a comment. onCreate reads the campaign id and looks the
 * campaign up in Cache.masterIdeaCampaignList. If the campaign is missing, it hides the footer and
 * tabs and requests it from the server. Server replies arrive in cacheModified and UI-stale
 * signals in UIStale. Both post messages to mHandler, and handleUI routes those messages to this
 * activity's views and to the two fragments by their fixed pager index.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class IdeaCampaignDetailActivity extends EngageBaseActivity implements View.OnClickListener {
    /**
     * Read from the "id" intent extra. When it is null, onCreate finishes the activity at once.
     */
    String campaignId;

    /**
     * Looked up from Cache.masterIdeaCampaignList by campaignId. It stays null until a reply with
     * request type 364 refills the cache, so most methods check it first.
     */
    IdeaCampaign campaign;
    private ViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    private TextView titleView;
    public MAToolBar headerBar;
    public TabLayout tabLayout;
    private PopupWindow moreOptionsPopup5;
    /**
     * Every listener, toast and child intent here takes its Context through this reference.
     */
    private WeakReference<IdeaCampaignDetailActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);

        // The same layout is used either way; with bottom navigation on, it is placed through
        // setMenuDrawer instead of set directly.
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.idea_campaign_details_layout);
        } else {
            setContentView(R.layout.idea_campaign_details_layout);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                campaignId = bundle.getString("id", "");
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), null);

        // Pager order matters: index 0 is the details fragment and index 1 the ideas list.
        // handleUI, updateIdeasTab and canShowPrompts all reach fragments and tabs by these
        // indices.
        pagerAdapter.fragments.add(new IdeaCampaignDetailFragment());
        pagerAdapter.titles.add(getString(R.string.feed_details_title));

        pagerAdapter.fragments.add(new IdeaListFragment());
        pagerAdapter.titles.add(getString(R.string.str_ideas));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new IdeaCampaignPageListener(this));

        // headerBar must exist before storeRecentModels runs below, because that method clears and
        // refills its action buttons.
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        titleView = findViewById(R.id.idea_campaign_title);

        if (campaignId != null) {
            this.campaign = Cache.masterIdeaCampaignList.get(campaignId);
            // Runs before the null check, so an uncached campaign gets a header with only the
            // title setup and no action buttons until the 364 reply calls this again.
            storeRecentModels();
            if (this.campaign == null) {
                // The footer and tabs are hidden and a loader is shown. handleUI makes the tabs
                // visible again when the details reply (type 364) arrives.
                findViewById(R.id.bottom_opt).setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
                //making network call
                RequestUtility.sendRequestToGetIdeaCampaignDetails(this.activityRef.get(), campaignId, true);
            } else {
                updateFooterUI();
                // For example, a cached campaign with ideasCount 5 gets a "5" badge on the ideas
                // tab, drawn as not selected.
                updateIdeasTab("tab2", R.string.str_ideas, this.campaign != null ? this.campaign.ideasCount : 0, false);
                tabLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                titleView.setText(this.campaign.title);
            }
        } else {
            // isActivityPerformed is set before finish here, as it is before every finish or child
            // launch in this class.
            isActivityPerformed = true;
            finish();
        }
    }


    @SuppressLint("InflateParams")
    private void updateIdeasTab(String id, int resId, int count, boolean isSelected) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        View tabViewFeeds = tabLayout.getTabAt(1).getCustomView();
        if (tabViewFeeds == null)
            tabViewFeeds = LayoutInflater.from(this).inflate(R.layout.new_tab_view_layout, null);

        TextView tabLabel = tabViewFeeds.findViewById(R.id.tabLabel);
        tabLabel.setText(resId);

        // The label color is the only visual difference between a selected and an unselected ideas
        // tab; both divider views are always hidden.
        tabLabel.setTextColor(ContextCompat.getColor(activityRef.get(), isSelected ? R.color.selected_tab_text_color : R.color.default_tab_text_color));

        tabViewFeeds.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
        tabViewFeeds.findViewById(R.id.tabDivider).setVisibility(View.GONE);

        if (id.equalsIgnoreCase("tab2") && count > 0) {
            TextView tvCount = tabViewFeeds.findViewById(R.id.updateCountIcon);
            tabViewFeeds.findViewById(R.id.updateCountIcon_layout).setVisibility(View.VISIBLE);
            tvCount.setText("" + count);
        } else {
            tabViewFeeds.findViewById(R.id.updateCountIcon_layout).setVisibility(View.GONE);
        }
        if (tabLayout.getTabAt(1) != null)
            tabLayout.getTabAt(1).setCustomView(tabViewFeeds);
    }

    private void restoreRecentModels() {
        if (null != campaign) {
            String sbStringBuilder = "https://" +
                    Engage.domain + "." +
                    Engage.url + "/" +
                    "mlink/idea_session/" +
                    Base64.encodeToString(campaign.id.getBytes(), Base64.NO_WRAP);
            Utility.copytext(sbStringBuilder, activityRef.get());
            MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Rebuilds the header: it removes all action views and sets an empty activity name. With a
     * campaign loaded, it adds a plus button only when the status is not "closed"
     * (case-insensitive) and AppManager.isMangoIdeas is set. It then always adds the overflow
     * button. onClick tells these buttons apart by their drawable tag.
     */
    private void storeRecentModels() {
        headerBar.removeAllActionViews();
        headerBar.setActivityName("", activityRef.get(), true);

        if (null != this.campaign) {

            if (!campaign.status.equalsIgnoreCase("closed") && AppManager.isMangoIdeas)
                headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());

            headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // Opens the comment list for the campaign's associated feed. The result returns under
        // request 2002, which onActivityResult uses to refresh the comment count.
        if (id == R.id.comment_count) {
            intent = new Intent(activityRef.get(), PostCommentListView.class);
            intent.putExtra("feedId", campaign.assocFeedID);
            intent.putExtra("creatorImageURL", campaign.creatorImgUrl);
            intent.putExtra("creatorName", campaign.creatorName);
            intent.putExtra("title", campaign.creatorName);
            intent.putExtra("canComment", true);
            intent.putExtra("commentCount", campaign.commentCount);
            isActivityPerformed = true;
            startActivityForResult(intent, 2002);
        } else if (id == R.id.attachment_count) {
            // Acts only when the details page is the current one; on the ideas page the tap does
            // nothing.
            if (getSupportFragmentManager() != null && viewPager != null && pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof IdeaCampaignDetailFragment) {
                    ((IdeaCampaignDetailFragment) fragment).scrollToAttachmentView();
                }
            }
        } else if (id == R.id.post_info) {
            View view = findViewById(R.id.post_info);
            Dialog listDialog = new Dialog(this);
            // Feature 1 is Window.FEATURE_NO_TITLE, so the info dialog has no title bar.
            listDialog.requestWindowFeature(1);
            listDialog.setContentView(R.layout.post_info);
            if (listDialog.getWindow() != null)
                listDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            listDialog.setCanceledOnTouchOutside(true);
            String text1 = "";
            // Creator name, status and team name are bolded through HTML markup and rendered with
            // KUtility.fromHtml. Each row is hidden when its source field is null or empty.
            if (campaign.creatorName != null && !campaign.creatorName.isEmpty())
                text1 = "<font color='" + Constants.COLOR_BLACK + "'><b>" + campaign.creatorName + "</b></font>" + " " + getString(R.string.create_this_campaign);

            if (!text1.isEmpty()) {
                listDialog.findViewById(R.id.last_updated).setVisibility(View.VISIBLE);
                ((TextView) listDialog.findViewById(R.id.last_updated)).setText(KUtility.INSTANCE.fromHtml(text1));
            } else
                listDialog.findViewById(R.id.last_updated).setVisibility(View.GONE);

            String date = "";
            // createdAt holds epoch time as a decimal string and is parsed with Long.parseLong
            // before formatting.
            if (campaign.createdAt != null && !campaign.createdAt.isEmpty())
                date = TimeUtility.formatTimeWithZone(Long.parseLong(campaign.createdAt));

            if (!date.isEmpty()) {
                listDialog.findViewById(R.id.updated_by).setVisibility(View.VISIBLE);
                ((TextView) listDialog.findViewById(R.id.updated_by)).setText(String.format(getString(R.string.str_format_on), date));
            } else
                listDialog.findViewById(R.id.updated_by).setVisibility(View.GONE);

            // Unlike the other rows, this one is never explicitly hidden, so with no team name it
            // keeps whatever visibility the layout gives it.
            if (campaign.teamName != null && !campaign.teamName.isEmpty()) {
                listDialog.findViewById(R.id.conversation_name_view).setVisibility(View.VISIBLE);
                String text = getString(R.string.str_In) + " <b>" + campaign.teamName + " </b>";
                ((TextView) listDialog.findViewById(R.id.conversation_name_view)).setText(KUtility.INSTANCE.fromHtml(text));
            }

            String text = "";
            if (campaign.status != null && !campaign.status.isEmpty())
                text = getString(R.string.str_status) + " " + "<font color='" + Constants.COLOR_BLACK + "'><b>" + campaign.status + "</b></font>";

            if (!text.isEmpty()) {
                listDialog.findViewById(R.id.status).setVisibility(View.VISIBLE);
                ((TextView) listDialog.findViewById(R.id.status)).setText(KUtility.INSTANCE.fromHtml(text));
            } else
                listDialog.findViewById(R.id.status).setVisibility(View.GONE);

            // The end date is appended only when a start date exists; an end date alone shows no
            // date row.
            if (campaign.startDate != null && !campaign.startDate.isEmpty()) {
                listDialog.findViewById(R.id.start_date).setVisibility(View.VISIBLE);
                String text2 = getString(R.string.open_from) + " " + TimeUtility.formatTimeForMilestone(Long.parseLong(campaign.startDate));
                if (campaign.endDate != null && !campaign.endDate.isEmpty())
                    text2 += " " + getString(R.string.to) + " " + TimeUtility.formatTimeForMilestone(Long.parseLong(campaign.endDate));

                ((TextView) listDialog.findViewById(R.id.start_date)).setText(text2);
            } else
                listDialog.findViewById(R.id.start_date).setVisibility(View.GONE);

            WindowManager.LayoutParams wmlp = listDialog.getWindow().getAttributes();

            // Anchors the dialog to the bottom-right, lifted above the footer. For example, a 48
            // px info button gives y = 28. With a 56 px bottom navigation bar visible, y = 48 - 20
            // + 56 = 84.
            wmlp.gravity = Gravity.BOTTOM | Gravity.END;
            wmlp.x = 20;
            wmlp.y = view.getHeight() - 20;

            if (BaseActivity.isBottomNavigationOn && findViewById(R.id.bottomNavigation) != null) {
                int height = findViewById(R.id.bottomNavigation).getHeight();
                wmlp.y = view.getHeight() - 20 + height;
            }

            listDialog.setOnDismissListener(DialogInterface::dismiss);
            listDialog.show();
        } else if (id == R.id.image_action_btn) {
            // Header buttons share one view id, and their drawable tag decides the action.
            int drawableId = Utility.getViewTag(v);
            if (drawableId == R.drawable.more_action) {
                // The popup offers two actions, handled by MoreOptionsClickListener. It is placed
                // at the top end, offset by arrow_padding horizontally and by half the header
                // height plus arrow_padding vertically.
                moreOptionsPopup5 = UiUtility.showMoreOptionsAsPopup(new int[]{R.string.str_get_link, R.string.write_comment}, activityRef.get(), new MoreOptionsClickListener(), getString(R.string.str_mark_all_as_read));
                View anchor = findViewById(R.id.image_action_btn);
                moreOptionsPopup5.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
            } else if (drawableId == R.drawable.ic_link) {
                restoreRecentModels();
            } else if (drawableId == R.drawable.action_add) {
                // Opens the idea composer for this campaign under request 2001.
                intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                if (campaign != null) {
                    intent.putExtra("ideaCampId", campaign.id);

                    // For a team campaign, the team is registered in MATeamsCache with
                    // isIdeaEnabled set, but only if it is not cached yet. Without a team id, the
                    // composer gets the isIdeaCamp flag instead.
                    if (campaign.teamId != null && !campaign.teamId.isEmpty()) {
                        intent.putExtra("projectId", campaign.teamId);
                        if (MATeamsCache.getProject(campaign.teamId) == null) {
                            Project project = new Project(campaign.teamId, campaign.teamName);
                            project.isIdeaEnabled = true;
                            MATeamsCache.addProject(project);
                        }
                    } else
                        intent.putExtra("isIdeaCamp", true);
                }
                isActivityPerformed = true;
                startActivityForResult(intent, 2001);
            } else
                super.onClick(v);
        }
    }

    /**
     * Serves fragments and titles from two parallel lists that onCreate fills in matching order.
     * Each index must have both entries, or getPageTitle will fail.
     */
    static class DetailPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        /**
         * The listener argument is accepted but not stored; page changes are observed through
         * addOnPageChangeListener in onCreate.
         */
        DetailPagerAdapter(@NonNull FragmentManager supportFragmentManager, IdeaCampaignPageListener listener) {

            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void UIStale(int reason) {

        switch (reason) {
            // 8 refreshes the comment count, 60 refreshes the idea list
            case 8:
            case 60:
                Message msg = mHandler.obtainMessage(2, -129, -129, reason);
                mHandler.sendMessage(msg);
                break;

            case 403:
                msg = mHandler.obtainMessage(2, 403, 403);
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The response map is taken before super.cacheModified runs, and for types 364 and 365 it
        // is passed to handleUI as the message obj.
        HashMap<String, Object> data = transaction.mResponse.response;

        MResponse mResponse = super.cacheModified(transaction);

        int tag = transaction.requestType;
        // Posted for every transaction, before the outcome is checked. handleUI passes arg1 -149
        // straight on to the base handler.
        Message msg = mHandler.obtainMessage(2, -149, -149);
        mHandler.sendMessage(msg);

        if (mResponse.isHandled) {
        } else if (mResponse.isError) {
            // On error, the message goes to handleUI with arg1 4 and the error text as obj, which
            // shows it as a toast. The activity finishes right away.
            String error = mResponse.errorString;
            msg = mHandler.obtainMessage(1, 4, 4, error);
            mHandler.sendMessage(msg);
            isActivityPerformed = true;
            finish();
        } else if (tag == 364 || tag == 365) {
            msg = mHandler.obtainMessage(1, 3, tag, data);
            mHandler.sendMessage(msg);
            return mResponse;
        }

        return mResponse;
    }

    @Override
    public void handleUI(Message message) {
        switch (message.what) {
            case 1:
                if (message.arg1 == 3) {

                    if (message.arg2 == 364) {
                        // Reply 364 is the campaign details load. It re-reads the campaign from
                        // the cache and rebuilds the title, header and footer. It also shows the
                        // tabs, hands the message to the details fragment, re-runs onResume on the
                        // ideas fragment and redraws the ideas tab badge.
                        campaign = Cache.masterIdeaCampaignList.get(campaignId);
                        if (campaign != null)
                            titleView.setText(campaign.title);

                        storeRecentModels();

                        updateFooterUI();

                        tabLayout.setVisibility(View.VISIBLE);

                        if (getSupportFragmentManager() != null && pagerAdapter != null && viewPager != null) {
                            Fragment fragment = pagerAdapter.getItem(0);
                            if (fragment != null)
                                if (fragment instanceof IdeaCampaignDetailFragment) {
                                    IdeaCampaignDetailFragment frag = (IdeaCampaignDetailFragment) fragment;
                                    frag.handleUI(message);
                                }

                            fragment = pagerAdapter.getItem(1);
                            if (fragment != null && fragment instanceof IdeaListFragment) {
                                IdeaListFragment frag = (IdeaListFragment) fragment;
                                frag.onResume();
                            }
                        }

                        canShowPrompts();
                        return;
                    } else if (message.arg2 == 365) {
                        campaign = Cache.masterIdeaCampaignList.get(campaignId);

                        if (getSupportFragmentManager() != null && pagerAdapter != null && viewPager != null) {
                            Fragment fragment = pagerAdapter.getItem(1); // 1 is the index of idea post fragment

                            if (fragment != null && fragment instanceof IdeaListFragment) {
                                IdeaListFragment frag = (IdeaListFragment) fragment;
                                frag.handleUI(message);
                            }
                        }
                        canShowPrompts();
                        return;
                    }

                } else {
                    // Any other what 1 message, including errors with arg1 4, updates both
                    // fragments. A String obj is then shown as a toast without reaching the base
                    // handler.
                    if (getSupportFragmentManager() != null && pagerAdapter != null && viewPager != null) {
                        Fragment fragment = pagerAdapter.getItem(0);
                        if (fragment != null)
                            if (fragment instanceof IdeaCampaignDetailFragment) {
                                IdeaCampaignDetailFragment frag = (IdeaCampaignDetailFragment) fragment;
                                frag.handleUI(message);
                            }

                        fragment = pagerAdapter.getItem(1);
                        if (fragment != null && fragment instanceof IdeaListFragment) {
                            IdeaListFragment frag = (IdeaListFragment) fragment;
                            frag.onResume();
                        }
                    }

                    if (message.obj instanceof String) {
                        String errorMsg = (String) message.obj;
                        MAToast.makeText(activityRef.get(), errorMsg, Toast.LENGTH_SHORT);
                        return;
                    }
                }

                break;
            case 2:
                // Stale reason 8 redraws only the footer comment text. Reason 60 is forwarded to
                // the ideas fragment, then the badge is refreshed.
                if (message.arg1 == -129) {
                    if (null != message.obj && (int) message.obj == 8)
                        launchCameraCapture();

                    if (null != message.obj && (int) message.obj == 60) {
                        if (getSupportFragmentManager() != null && pagerAdapter != null && viewPager != null) {
                            Fragment fragment = pagerAdapter.getItem(1); // 1 is the index of idea post fragment

                            if (fragment != null && fragment instanceof IdeaListFragment) {
                                IdeaListFragment frag = (IdeaListFragment) fragment;
                                frag.handleUI(message);
                            }
                        }

                        canShowPrompts();
                        return;
                    }

                } else if (message.arg1 == 403) {
                    // A 403 signal goes only to the details fragment and is never passed to the
                    // base handler.
                    if (getSupportFragmentManager() != null && pagerAdapter != null && viewPager != null) {
                        Fragment fragment = pagerAdapter.getItem(0);
                        if (fragment != null) {
                            if (fragment instanceof IdeaCampaignDetailFragment) {
                                IdeaCampaignDetailFragment frag = (IdeaCampaignDetailFragment) fragment;
                                frag.handleUI(message);
                            }
                        }
                    }
                    return;
                }
                break;
            default:
                return;
        }
        super.handleUI(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2002 with RESULT_OK is acted on. A returned comment count of 0 leaves the
        // cached count unchanged, so a result without the extra changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    int commentCount = data.getIntExtra("comment_count", 0);
                    if (commentCount != 0) {
                        campaign.commentCount = commentCount;
                        launchCameraCapture();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the footer comment label from campaign.commentCount. For example, 1 shows "1 "
     * followed by the one_comment_str text, and 3 gets an "s" appended; 0 hides the label. The dot
     * separator is shown only when both the comment and attachment labels are visible.
     */
    private void launchCameraCapture() {
        TextView txt_msg = (TextView) findViewById(R.id.comment_count);

        if (null != campaign) {
            if (campaign.commentCount == 0)
                txt_msg.setVisibility(View.GONE);
            else {
                txt_msg.setText(campaign.commentCount + " " + getString(R.string.one_comment_str) + (campaign.commentCount == 1 ? "" : "s"));
                txt_msg.setVisibility(View.VISIBLE);
            }
            if (txt_msg.getVisibility() == View.VISIBLE && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE)
                findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.dot_txt).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the ideas tab badge, marking it selected only when the current pager page is the
     * ideas list fragment.
     */
    private void canShowPrompts() {
        boolean flag = false;
        if (null != viewPager && pagerAdapter != null) {
            int currentItem = viewPager.getCurrentItem();
            Fragment fragOut = pagerAdapter.getItem(currentItem);

            if (fragOut instanceof IdeaListFragment)
                flag = true;
            else
                flag = false;
        }

        updateIdeasTab("tab2", R.string.str_ideas, this.campaign != null ? this.campaign.ideasCount : 0, flag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the campaign's ideas list on a back key press only.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.campaign != null && this.campaign.ideas != null) {
            this.campaign.ideas.clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets callers reach the base class's handleUI directly, bypassing the routing in this class's
     * override.
     */
    public void superHandleUI(Message message) {
        super.handleUI(message);
    }

    /**
     * Attaches press effects and this activity as click listener to the three footer views on
     * every call. Visibility is then set from the campaign: with no campaign, all three footer
     * items are hidden. Attachment text follows the same pluralizing rule as comments; for
     * example, 2 attachments show "2 " followed by the str_attachment text and "s".
     */
    public void updateFooterUI() {
        TextView attachmentCount = findViewById(R.id.attachment_count);
        TextView commentCount = findViewById(R.id.comment_count);
        ImageView postInfo = findViewById(R.id.post_info);

        PressEffectHelper.attach(commentCount);
        PressEffectHelper.attach(attachmentCount);
        PressEffectHelper.attach(postInfo);

        commentCount.setOnClickListener(activityRef.get());
        attachmentCount.setOnClickListener(activityRef.get());
        postInfo.setOnClickListener(activityRef.get());
        if (campaign != null) {
            findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
            if (campaign.attachments != null && !campaign.attachments.isEmpty()) {
                attachmentCount.setText(campaign.attachments.size() + " " + getString(R.string.str_attachment) + (campaign.attachments.size() == 1 ? "" : "s"));
                attachmentCount.setVisibility(View.VISIBLE);
            } else
                attachmentCount.setVisibility(View.GONE);

            launchCameraCapture();
        } else {
            commentCount.setVisibility(View.GONE);
            attachmentCount.setVisibility(View.GONE);
            postInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps in the overflow popup, where each row's tag holds the string resource id of its
     * label. The popup is dismissed after any tap in more_option_list.
     */
    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {

            if (adapterView.getId() == R.id.more_option_list) {
                int nameToken = (int) view.getTag();
                if (nameToken == R.string.str_get_link) {
                    restoreRecentModels();
                } else if (nameToken == R.string.write_comment) {
                    // Opens the composer in comment mode (shareValue 207) for the campaign's
                    // associated feed, using an empty id when it is null. Request 2002 is reused,
                    // so the comment count refreshes on return.
                    Intent intent = null;
                    if (null != campaign) {
                        intent = new Intent(activityRef.get(), ShareScreen.class);
                        intent.putExtra("shareValue", 207);
                        String commentId = campaign.assocFeedID;
                        intent.putExtra("feedId", commentId != null ? commentId : "");
                        intent.putExtra("fromReader", true);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 2002);
                    }
                }
                moreOptionsPopup5.dismiss();
            }
        }
    }
}
