package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;

/**
 * Reader of a company or team page (site_pages/&lt;id&gt;.json): the page in a web view with its
 * comments, like NewReaderPostDetailActivity. The page's sub-pages open from the header in a
 * popup.
 */
public class PageDetailActivity extends NewReaderPostDetailActivity {

    /** Popup of the page's sub-pages, open while the header title is tapped. */
    PopupWindow subPagePopup;

    /** Closes the sub-page popup and puts the header back. */
    static void clearPopup(PageDetailActivity activity) {
        if (activity.subPagePopup != null) {
            activity.subPagePopup.dismiss();
            activity.subPagePopup = null;
        }
        if (activity.headerBar != null) {
            activity.headerBar.setDownIcon();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.page_detail_layout;
    }

    @Override
    protected int webViewId() {
        return R.id.pageWebView;
    }

    @Override
    protected int postRequestType() {
        return PAGE_REQUEST;
    }

    @Override
    protected View.OnClickListener commentSendListener() {
        return new PageDetailCommentSendListener(this);
    }

    @Override
    protected ViewTreeObserver.OnGlobalLayoutListener keyboardListener() {
        return new PageDetailKeyboardLayoutListener(this);
    }

    /** Header title tap: the pages above this one; a tap opens that page. */
    void handleClick() {
        if (subPagePopup != null) {
            clearPopup(this);
            return;
        }
        java.util.ArrayList<Post> chain = ancestors();
        if (chain.isEmpty()) {
            return;
        }
        View content = getLayoutInflater().inflate(R.layout.intranet_subpages_list, null, false);
        WikiHierarchyAdapter adapter = new WikiHierarchyAdapter(chain, getProject(), 1);
        ListView list = content.findViewById(R.id.subpages_list_id);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Post page = adapter.getItem(position);
            Intent intent = new Intent(instance.get(), PageDetailActivity.class);
            intent.putExtra("id", page.id);
            intent.putExtra("url", page.postURL);
            intent.putExtra("feed_id", page.assocFeedID);
            intent.putExtra("headertitle", page.name);
            intent.putExtra("projectID", getProjectId());
            clearPopup(this);
            isActivityPerformed = true;
            startActivity(intent);
            finish();
        });
        content.findViewById(R.id.intranet_pages_layout).setOnClickListener(new PageClearPopupClickListener(this));
        subPagePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        subPagePopup.setOnDismissListener(new PageDismissListener(this));
        subPagePopup.showAsDropDown(headerBar.toolbar);
    }

    /** Shows the unread notification and chat counts in the header (landing page use). */
    public void setWhatNewIcon() {
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (headerBar != null && headerBar.toolbar != null) {
            headerBar.toolbar.setOnClickListener(new PageDetailClickListener(this));
        }
    }
}
