/*
 * Shows the attachments of a post or a company page in a recycler list, with a toolbar title built
 * from the total count passed in the intent. onCreate reads the intent extras: a pageID selects
 * the page path, otherwise a postID selects the post path, and with neither the activity finishes.
 * When postType is 4 the model comes from Cache.masterCompanyInfo; otherwise three cache lookups
 * are tried in turn, and a header with the post's name, modified time, sub-wiki count and type
 * icon is filled in. The attachments are then handed to a PostAttachmentAdapter.
 */
package com.ms.engage.ui;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.R;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.text.CommonHelpers;

public class AttachmentViewList extends EngageBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
  /**
   * Static weak reference to the current instance, used here as the context for the toolbar, the
   * decoration and the adapter.
   */
  public static WeakReference<AttachmentViewList> _instance;
  private MAToolBar maToolBar;
  EmptyRecyclerView recyclerView;
  String postId, projectId, pageId;
  int postType;
  String totalCount = "";
  private PostAttachmentAdapter attachmentAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _instance = new WeakReference<>(this);
    setContentView(R.layout.activity_attachment_view_list);
    Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
    maToolBar = new MAToolBar(_instance.get(), toolbar);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      String totalCountStr = bundle.getString("totalCount");
      if (totalCountStr != null) {
        totalCount = bundle.getString("totalCount");
      }
      String pageIdStr = bundle.getString("pageID");
      if (pageIdStr != null) {
        // postType falls back to -1 when the extra is missing.
        postType = bundle.getInt("postType", -1);
        pageId = bundle.getString("pageID", "-1");
      } else {
        String postIdStr = bundle.getString("postID");
        if (postIdStr != null) {
          postId = bundle.getString("postID");
          bundle.getBoolean("fromPost", false);
          postType = bundle.getInt("postType", -1);
          projectId = bundle.getString("projectID", "-1");
        } else {
          isActivityPerformed = true;
          finish();
        }
      }
    } else {
      isActivityPerformed = true;
      finish();
    }
    // When no totalCount extra was given, the count part of the title is an empty string.
    maToolBar.setActivityName(String.format(getString(R.string.attachments_count), CommonHelpers.newBuilder("").
    append(totalCount).toString()), _instance.get(), true);
    recyclerView = (EmptyRecyclerView) findViewById(R.id.viewer_list);
    UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list, AttachmentViewList._instance.get(), null);
    TextView emptyList = findViewById(R.id.empty_list);
    emptyList.setText(String.format(getString(R.string.str_format_no_available), getString(R.string.attachments_text)));

    // This point is reached even after finish() above, so without a post or page id the method
    // stops before touching the cache.
    if ((postId == null || postId.isEmpty()) && ((pageId == null || pageId.isEmpty()))) {
      return;
    }
    PostPageBaseModel postPageBaseModel;
    if (postType == 4) {
      postPageBaseModel = Cache.masterCompanyInfo.get(pageId);
      if (postPageBaseModel == null) {
        return;
      }
    } else {
      // Lookup order: masterPostList first, then getPostFromId, then getPost with the type and
      // project id; the first non-null result wins.
      postPageBaseModel = Cache.masterPostList.get(postId);
      if (postPageBaseModel == null)
        postPageBaseModel = (Post) Cache.getPostFromId(postId);
      if (postPageBaseModel == null) {
        postPageBaseModel = (Post) Cache.getPost(postId, postType, projectId);
      }
      if (postPageBaseModel == null) {
        return;
      }
      TextView docTitle = findViewById(R.id.file_name_view);
      docTitle.setText(((Post) postPageBaseModel).name);
      // updatedAt is parsed with Long.parseLong, so it must hold only digits.
      String docDetailText = getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(((Post) postPageBaseModel).updatedAt), false);
      if (((Post) postPageBaseModel).children_count != 0) {
        findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
        // A count of 1 gives "1" plus the singular sub-wiki string; 3 gives "3" plus the plural.
        String subWikiText = ((Post) postPageBaseModel).children_count == 1 ? ((Post) postPageBaseModel).children_count + " " + getString(R.string.subwiki) : ((Post) postPageBaseModel).children_count + " " + getString(R.string.subwikis);
        TextView subDocText = findViewById(R.id.sub_wiki_count);
        subDocText.setVisibility(View.VISIBLE);
        subDocText.setText(subWikiText);
      }
      TextView docDetails = findViewById(R.id.file_parent_name_view);
      docDetails.setText(docDetailText);
      SimpleDraweeView delSelectedPicture = findViewById(R.id.profile_img);
      // Type 3 shows the wiki icon, types 0 and 2 show the company news icon tinted gray, and any
      // other type shows the subpage icon.
      if (postType == 3) {
        delSelectedPicture.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
      } else if (postType == 0 || postType == 2) {
        delSelectedPicture.getHierarchy().setPlaceholderImage(R.drawable.company_news);
        delSelectedPicture.setColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN);
      } else {
        delSelectedPicture.getHierarchy().setPlaceholderImage(R.drawable.subpage_new);
      }
      // Setting an empty URI leaves no image to load, so the placeholder chosen above is what
      // appears.
      delSelectedPicture.setImageURI(Uri.EMPTY);
      findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
    }

    // Pages reach this point without the header block, which is filled only for posts.
    showAttachments(postPageBaseModel.attachments, postPageBaseModel.assocFeedID, postPageBaseModel.id);
  }

  /**
   * Null attachments leave the list empty. The first call creates the adapter, with the associated
   * feed id if it is non-empty and the model id otherwise; later calls only swap its data.
   */
  private void showAttachments(ArrayList<Attachment> attachments, String assocFeedID, String id) {
    if (attachments != null) {
      if (attachmentAdapter == null) {
        attachmentAdapter = new PostAttachmentAdapter(_instance.get(), attachments, mHandler,
                ((assocFeedID == null || assocFeedID.isEmpty()) ? id : assocFeedID));
        recyclerView.setAdapter(attachmentAdapter);
      } else {
        attachmentAdapter.setData(attachments);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's home button closes the activity.
      case android.R.id.home:
        isActivityPerformed = true;
        finish();
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The refresh and load-more callbacks are implemented with empty bodies, so neither
   * swipe-refresh nor paging changes the list.
   */
  @Override
  public void onRefresh() {
  }

  @Override
  public void onLoadMore() {
  }
}
