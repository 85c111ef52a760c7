/*
 * Shows the users who viewed a wiki, news item, page or course, chosen by which id extra the
 * intent carries. onCreate sets contentId and viewerMode, fills the header from cached posts or
 * feeds, then calls onRefresh for the first page. Replies come back through cacheModified, which
 * posts a message to mHandler. handleUI then copies Cache.wikisViewerList into viewers, creates or
 * updates the adapter, and hides the progress bar. onLoadMore asks for the next batch starting
 * after the viewers already held.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class WikiUserViewList extends EngageBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {


    SwipeRefreshLayout swipeRefreshLayout;
    EmptyRecyclerView viewerList;
    WikiViewerAdapter viewerAdapter;

    /**
     * Set in onCreate and used as the context, listener and request callback, so each use
     * dereferences it with get().
     */
    public static WeakReference<WikiUserViewList> _instance;
    ArrayList<WikiViewer> viewers = new ArrayList<>();

    /**
     * For news and page content this may be replaced by an id taken from the feed's details URL.
     */
    String contentId = "";

    /**
     * Holds one of the Constants viewer modes, which tells the viewer request which kind of
     * content contentId names.
     */
    String viewerMode = "";
    private boolean isWikiMode;
    private boolean isCourseMode;
    private boolean fromPost;



    @Override
    public void handleUI(Message msg) {

        // what 1 comes from cacheModified: arg1 is the request type, and arg2 is 4 for an error
        // (obj is the message) or 3 for success (obj is the transaction's extraInfo).
        if (msg.what == 1) {

            if (msg.arg1 == 388) {
                if(msg.arg2 == 4){
                    MAToast.makeText(_instance.get(),(String)msg.obj,Toast.LENGTH_LONG);
                }else {

                    viewers.clear();
                    viewers.addAll(Cache.wikisViewerList);
                    // On success obj is cast to int; a batch under 20 is taken as the last one, so
                    // the footer is removed.
                    if(msg.obj !=null && (int) msg.obj  < 20 && viewerAdapter!=null){
                        viewerAdapter.setFooter(false);
                    }
                }
                // The adapter is created on the first reply, even an error one, and then holds
                // whatever viewers contains.
                if(viewerAdapter == null){
                    viewerAdapter = new WikiViewerAdapter(viewers,_instance.get(),_instance.get(),viewerList);
                    viewerList.setAdapter(viewerAdapter);
                }else{
                    // Example: 15 viewers in total is under 20, so there is no footer to load
                    // more.
                    if(viewers.size()<20)
                        viewerAdapter.setFooter(false);
                    viewerAdapter.setData(viewers);
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
            // Every what 1 message shows the list and stops the pull-to-refresh spinner, whatever
            // its arg1.
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            if(swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            return;
        }
        super.handleUI(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any _instance.get() call below.
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_post_user_view_list);

        Toolbar toolBar = findViewById(R.id.headerBar);
        final MAToolBar toolBarModel = new MAToolBar(_instance.get(), toolBar);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            String totalViewCount = "0";
            if(bundle.getString("totalCount")!=null){
              totalViewCount= bundle.getString("totalCount");
            }

            // Extras are checked in order wikiID, newsID, pageID, courseID. A wikiID with fromPost
            // uses news mode, and its header is then filled by the feed lookup branch below.
            if(bundle.getString("wikiID")!=null){
                contentId = bundle.getString("wikiID");
                fromPost = bundle.getBoolean("fromPost",false);
                if (!fromPost){
                    viewerMode = Constants.WIKI_VIEWER_MODE;
                    isWikiMode = true;
                }
                else viewerMode = Constants.NEWS_VIEWER_MODE;
            }else if(bundle.getString("newsID")!=null){
                contentId = bundle.getString("newsID");
                viewerMode = Constants.NEWS_VIEWER_MODE;
                fromPost = true;
            } else if(bundle.getString("pageID")!=null){
                contentId = bundle.getString("pageID");
                viewerMode = Constants.PAGE_VIEWER_MODE;
            } else if(bundle.getString("courseID")!=null){
                contentId = bundle.getString("courseID");
                viewerMode = Constants.COURSE_VIEWER_MODE;
                isCourseMode = true;
            } else{
                // With no known id extra, the base class flag isActivityPerformed is set and the
                // activity is finished.
                isActivityPerformed = true;
                finish();
            }

        }else{
            isActivityPerformed = true;
            finish();
        }
        toolBarModel.setActivityName(getString(R.string.total_views),_instance.get(),true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        viewerList = findViewById(R.id.viewer_list);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        UiUtility.setRecyclerDecoration(viewerList, R.id.empty_list, _instance.get(), swipeRefreshLayout);

        // The progress bar shows and the list stays hidden until handleUI gets the first reply.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(_instance.get());
        if (isWikiMode) {
            // The post is looked up in masterPostList first, then through Cache.getPostFromId.
            Post post = Cache.masterPostList.get(contentId);
            if (post == null) {
                post = (Post) Cache.getPostFromId(contentId);
            }
            // The header icon is 50 dp with text at half its size; for example, 100 px gives 50 px
            // text.
            int iconSize = UiUtility.dpToPx(this, 50);
            int iconTextSize = (int) (iconSize / 2.0);
            if (post != null) {
                ((TextView) findViewById(R.id.file_name_view)).setText(post.name);
                // updatedAt is a numeric string parsed to long before it is formatted.
                String activeAtTime = getString(R.string.str_modified) +" "+ TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt),false);
                if(post.children_count !=0){
                    findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
                    // Example: a count of 1 gives "1" plus the subwiki string, and 3 gives "3"
                    // plus the subwikis string.
                    final String subWikiCount = post.children_count == 1 ? post.children_count+" "+getString(R.string.subwiki) : post.children_count+" "+getString(R.string.subwikis);
                    findViewById(R.id.sub_wiki_count).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.sub_wiki_count)).setText(subWikiCount);
                }
                ((TextView) findViewById(R.id.file_parent_name_view)).setText(activeAtTime);
                SimpleDraweeView imageView = findViewById(R.id.profile_img);
                String iconName;
                int textColor;
                // Uses the same "glyphName:color" format as the chooser rows, with a rotating
                // color and word-file glyph as the fallback.
                if(post.iconProperties !=null && !post.iconProperties.isEmpty()){
                    String[] arrayImString = post.iconProperties.split(":");
                    iconName = arrayImString[0];
                    textColor = Color.parseColor(arrayImString[1]);
                }else{
                    textColor = ContextCompat.getColor(_instance.get(),  UiUtility.getNextColor());
                    iconName = "far_fa_file_word";
                }
                imageView.getHierarchy().setPlaceholderImage(TextDrawable.createDrawableWithoutBold(this,
                        iconName, iconTextSize, textColor, iconSize, ContextCompat.getColor(this, R.color.white),
                        Utility.getPhotoShape(this),true));
                imageView.setImageURI(Uri.EMPTY);
                findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            }


            if(fromPost){
                SimpleDraweeView imageView = this.findViewById(R.id.profile_img);
                imageView.getHierarchy().setPlaceholderImage(
                        TextDrawable.createDrawableWithoutBold(this,
                                "fal_fa_file_alt",
                                iconTextSize, ContextCompat.getColor(this,UiUtility.getNextColor()), iconSize,
                                ContextCompat.getColor(this,R.color.white),Utility.getPhotoShape(this),true)
                );
                imageView.setImageURI(Uri.EMPTY);
                imageView.setVisibility(View.VISIBLE);
            }
        }else if (isCourseMode){
            // Course mode has no header details, so the header is hidden.
            findViewById(R.id.header).setVisibility(View.GONE);
        } else {
            // Page and news ids are looked up in the company news list, where the last match wins.
            // If there is none, the search falls back to FeedsCache.getFeed.
            Feed tempFeed = null;
            for(Feed feed : FeedsCache.companyNewsFeedsList){
                if(feed.id.equalsIgnoreCase(contentId))
                    tempFeed = feed;
            }

            if(tempFeed ==null)
                tempFeed = FeedsCache.getInstance().getFeed(contentId);

            if(tempFeed !=null){
                    // The request id is derived from the feed's detailsURL, split at its last "/",
                    // instead of the id from the extras.
                    contentId = CommonHelpers.substringAfterLastIndexOf(tempFeed.detailsURL,"/",1);
                    ((TextView) findViewById(R.id.file_name_view)).setText(tempFeed.companyNewsHeader);
                    String activeAtTime = getString(R.string.str_modified) +" "+ TimeUtility.formatActiveAtTime(Long.parseLong(tempFeed.updatedAt),false);
                    ((TextView) findViewById(R.id.file_parent_name_view)).setText(activeAtTime);
                    SimpleDraweeView imageView = findViewById(R.id.profile_img);
    int iconSize = UiUtility.dpToPx(this,50);
                    int iconTextSize = (int) (iconSize / 2.0);
                    imageView.getHierarchy().setPlaceholderImage(TextDrawable.createDrawableWithoutBold(this,
                            "far_fa_newspaper", iconTextSize, ContextCompat.getColor(this, UiUtility.getNextColor()),
                            iconSize, ContextCompat.getColor(this, R.color.white),
                            Utility.getPhotoShape(this),true));
                    imageView.setImageURI(Uri.EMPTY);
                    findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            }
        }
        // Requests the first page for the mode and id chosen above.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Passes viewers.size()+1 where onRefresh passes 1; for example, 20 viewers loaded gives
        // 21.
        RequestUtility.sendWikiViewers(_instance.get(),viewerMode,contentId,_instance.get(),viewers.size()+1);
    }

    @Override
    public void onRefresh() {
      RequestUtility.sendWikiViewers(_instance.get(),viewerMode,contentId,_instance.get(),1);

    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The shared in-progress flag is cleared before the base class handles the reply.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // Replies the base class already handled are returned without posting anything.
        if(response.isHandled)
            return response;
        else if (response.isError) {
            switch (requestType) {

                case 388:
                    // Only request type 388 errors reach the UI, as arg2 4 with the error text
                    // that handleUI shows as a toast.
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType,  4,response.errorString));
                    break;
                default:
                    break;
            }
        }else{
            switch (requestType) {
                case 388:
                    // On success arg2 is 3 and extraInfo goes as obj, which handleUI reads as the
                    // batch size.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo));
                    break;
                default:
                    break;
            }

        }
        return response;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * The home button closes the screen; every item selection returns true, including ones with no
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home : {
                isActivityPerformed = true;
                finish();
                return true;
            }
        }
        return true;
    }

}
