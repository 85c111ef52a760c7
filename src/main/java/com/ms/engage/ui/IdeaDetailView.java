/*
 * Shows one idea in a screen: its title, its web page in a WebView that shares the app session
 * cookie, vote controls and counts, comment and attachment counts, an info dialog and a
 * more-options popup. onCreate reads the idea id from the intent and looks it up in
 * Cache.masterIdeaList. If the idea is found it renders at once; otherwise it shows a spinner and
 * requests the details. Network results come back through cacheModified and UIStale, which post
 * messages to mHandler. handleUI then re-reads the idea from the cache and re-renders. The idea
 * field is the shared state that every render method reads.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MultiSwipeRefreshLayout;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@SuppressWarnings("deprecation")
public class IdeaDetailView extends EngageBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
  /**
   * Set first thing in onCreate, because almost every later call passes activityRef.get() as the
   * context or click listener.
   */
  WeakReference<IdeaDetailView> activityRef;
  /**
   * Comes from the "id" intent extra and is the key into Cache.masterIdeaList; when it is null,
   * onCreate finishes the activity.
   */
  private String ideaId;
  /**
   * Stays null until the cache lookup succeeds; storeRecentModels and canShowPrompts read it
   * without a null check, so callers must set it first.
   */
  Idea idea;
  /**
   * Recreated on every tap of the action button; MoreOptionClickListener dismisses it before
   * acting.
   */
  private PopupWindow moreOptionsPopup6;
  private MAToolBar toolBar;
  private WebView webView;
  NestedScrollView scroller;
  private LinearLayout attachmentsLayout;
  private MultiSwipeRefreshLayout swipeRefreshLayout;
  /**
   * Filled from the "title" extra; when empty, storeRecentModels falls back to the idea's own
   * title.
   */
  private String ideaTitle = "";

  /**
   * Renders a loaded idea in a fixed order: title, WebView settings, cookies, web clients, page
   * load, vote row, comment label, toolbar. Cookies are stored before loadUrl so that the first
   * page request can carry the session.
   */
  private void storeRecentModels() {

    // For example, when no "title" extra is passed, ideaTitle is "" and becomes idea.title; once
    // it is set, later renders keep it.
    if (ideaTitle.isEmpty()) {
      ideaTitle = idea.title;
    }

    TextView title = (TextView) findViewById(R.id.idea_title);
    title.setText(ideaTitle);
    webView = (WebView) findViewById(R.id.idea_web_view);

    webView.getSettings().setJavaScriptEnabled(true);

    // Share the session cookie with the web view
    CookieSyncManager.createInstance(this).startSync();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    String cookie = Utility.getCookie();
    // Cookies are written only when both a session cookie and a mobile URL exist; otherwise the
    // page loads with whatever the cookie store already holds.
    if (cookie != null && idea.mobileUrl != null) {
      cookieManager.setCookie(idea.mobileUrl, cookie);

      // The same cookie is also stored for the site root built from Engage.domain and Engage.url,
      // and for Engage.url with an explicit Domain attribute.
      cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
      cookieManager.setCookie(Engage.url, cookie + "; Domain=" + Engage.url);
      // Before Lollipop, CookieSyncManager.sync persists the store; from Lollipop on,
      // CookieManager.flush does the same job.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        CookieSyncManager.getInstance().sync();
      } else
        CookieManager.getInstance().flush();
    }

    // The check is strictly greater than Lollipop, so API 21 itself does not get third-party
    // cookies enabled.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
      cookieManager.setAcceptThirdPartyCookies(webView, true);

    // Remote WebView debugging is turned on only for debuggable builds, on KitKat or later, where
    // the API exists.
    if (Utility.isAppDebuggable(activityRef.get())) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }

    webView.setWebViewClient(new IdeaWebViewClient(this));
    webView.setWebChromeClient(new CustomViewChromeClient());

    webView.loadUrl(idea.mobileUrl);

    // The vote row must be rendered before canShowPrompts, because the dot separator there reads
    // the attachment label's visibility, which openGalleryPicker sets.
    openGalleryPicker();

    canShowPrompts();

    launchCameraCapture();
  }

  @Override
  public void onClick(View view) {
    // Dispatches on the tapped view's id; each branch below handles one control.
    int id = view.getId();
    if (id == R.id.image_action_btn) {
      moreOptionsPopup6 = UiUtility.showMoreOptionsAsPopup(new int[] { R.string.str_get_link, R.string.write_comment },
          activityRef.get(), new MoreOptionClickListener(), getString(R.string.str_mark_all_as_read));
      View anchor = findViewById(R.id.image_action_btn);

      // Anchors the popup at the top-end corner. For example, with arrow_padding 8px and
      // headerbar_height 56px, the offsets are x=8 and y=28+8=36.
      moreOptionsPopup6.showAtLocation(anchor, Gravity.TOP | Gravity.END,
          (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));

    } else if (id == R.id.idea_counts) {
        if (idea != null) {
          // The shared like list is cleared before the voters screen opens for this idea with type
          // "yes_vote".
          Cache.allLikeList.clear();

          Intent likeList = new Intent(activityRef.get(), LikeMembersListView.class);
          likeList.putExtra("feedId", idea.id);
          likeList.putExtra("isPost", true);
          likeList.putExtra("isIdea", true);
          likeList.putExtra("type", "yes_vote");
          isActivityPerformed = true;
          startActivity(likeList);
        }

    }  else if (id == R.id.upvote_icon) {
      sendVote(true);
    } else if (id == R.id.downvote_icon) {
      sendVote(false);
    } else if (id == R.id.comment_count) {
      // Open the comment list of the idea
      Intent likeList = new Intent(activityRef.get(), PostCommentListView.class);
      likeList.putExtra("feedId", idea.id);
      likeList.putExtra("creatorImageURL", idea.creatorImgUrl);
      likeList.putExtra("creatorName", idea.creatorName);
      likeList.putExtra("title", idea.creatorName);
      likeList.putExtra("canComment", true);
      likeList.putExtra("commentCount", idea.commentCount);
      isActivityPerformed = true;
      // Request code 2002 is the one onActivityResult checks to read back a new comment count.
      startActivityForResult(likeList, 2002);
    } else if (id == R.id.idea_info) {
      View anchor = findViewById(R.id.idea_info);

      // A new dialog is built on every tap. Each row is filled only when its field is non-empty;
      // the campaign row is explicitly hidden otherwise.
      Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.post_info);

      if(dialog.getWindow() != null)
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.setCanceledOnTouchOutside(true);

      if (idea != null) {
        if (idea.creatorName != null && !idea.creatorName.isEmpty()) {
          String html = getString(R.string.submmtted_by) + " <b>" + idea.creatorName + " </b>";

          dialog.<TextView>findViewById(R.id.last_updated).setText(KUtility.INSTANCE.fromHtml(html));
        }
        // A time of 0 is treated as unset, and the row keeps its layout default.
        if (idea.getTimeOfLastActivity() != 0) {
          String last_updated_time = TimeUtility.formatTime(idea.getTimeOfLastActivity());
          dialog.<TextView>findViewById(R.id.updated_by).setText(last_updated_time);
        }

        if (idea.teamName != null && !idea.teamName.isEmpty()) {
          dialog.findViewById(R.id.conversation_name_view).setVisibility(View.VISIBLE);
          String html;

          html = getString(R.string.str_In) + " <b>" + idea.teamName + " </b>";
          dialog.<TextView>findViewById(R.id.conversation_name_view).setText(KUtility.INSTANCE.fromHtml(html));
        }

        if (idea.status != null && !idea.status.isEmpty()) {
          String html = getString(R.string.str_status) + " <b>" + idea.status + "</b>";
          dialog.<TextView>findViewById(R.id.status).setVisibility(View.VISIBLE);
          dialog.<TextView>findViewById(R.id.status).setText(KUtility.INSTANCE.fromHtml(html));
        }

        if (idea.parentCampaignName != null && !idea.parentCampaignName.isEmpty()) {
          String html = getString(R.string.str_campaign) + " " + "<b>" + idea.parentCampaignName + "</b>";

          dialog.<TextView>findViewById(R.id.start_date).setText(KUtility.INSTANCE.fromHtml(html));
          dialog.findViewById(R.id.start_date).setVisibility(View.VISIBLE);
        } else
          dialog.findViewById(R.id.start_date).setVisibility(View.GONE);
      }

      // Places the dialog at the bottom-end, 20px from the edge. For example, an anchor 48px high
      // gives y=28, and a bottom navigation bar 56px high raises that to 84.
      WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
      layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
      layoutParams.x = 20;
      layoutParams.y = anchor.getHeight() - 20;

      if (isBottomNavigationOn) {
        if (findViewById(R.id.bottomNavigation) != null) {
          int heightOfBottomNavigationBar = findViewById(R.id.bottomNavigation).getHeight();
          layoutParams.y = anchor.getHeight() - 20 + heightOfBottomNavigationBar;
        }

      }
      dialog.setOnDismissListener(DialogInterface::dismiss);
      dialog.show();
    } else if (id == R.id.attachment_count) {
        if (attachmentsLayout != null && attachmentsLayout.getVisibility() == View.VISIBLE) {
          // Posted to the handler so the scroll runs after the current click handling finishes.
          mHandler.post(() -> {
            // Scroll to the attachments layout
            int ulComments = attachmentsLayout.getTop();
            int attachmentsTop = attachmentsLayout.getBottom();

            int scrollViewHeight = scroller.getHeight();
            // Centres the attachment block in the viewport. For example, top 800, bottom 1200 and
            // height 1000 give (2000-1000)/2 = 500, which puts the block's centre at 1000 in the
            // middle of the visible range 500 to 1500.
            scroller.smoothScrollTo(0, (ulComments + attachmentsTop - scrollViewHeight) / 2);
          });
        }
    }
  }

  // Set votes details
  private void setVoteCount(TextView votView, int voteCount, boolean isUpVote) {
    String vote;
    vote = isUpVote ? getString(R.string.ppl_who_u_vote) : getString(R.string.ppl_who_d_vote);
    votView.setText(vote + " " + voteCount);
    votView.setVisibility(View.VISIBLE);
    // The count is shown in link colour when it is above zero, and in the muted post colour at
    // zero.
    votView.setTextColor(voteCount > 0 ? ContextCompat.getColor(activityRef.get(), R.color.mt_hyperlink_color) : ContextCompat.getColor(activityRef.get(), R.color.post_by_and_time));
  }

  /**
   * Does nothing for a null list. It hides the attachment block for an empty list; otherwise it
   * shows the block and hands the whole list to Utility.filterReaderAttachments.
   */
  private void limitToTen(ArrayList<Attachment> feedAttachmentList) {
    if(feedAttachmentList != null) {
      attachmentsLayout = findViewById(R.id.attachments_layout);

      if (feedAttachmentList.size() <= 0)
        attachmentsLayout.setVisibility(View.GONE);
      else {
        attachmentsLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.attachments_arrow).setVisibility(View.GONE);
        // The shared Cache.tempProjectID is set to this idea before the attachment views are
        // built.
        Cache.tempProjectID = ideaId;

        Utility.filterReaderAttachments(attachmentsLayout, feedAttachmentList, activityRef.get(), mHandler, ideaId, null);
      }
    }
  }

  /**
   * Acts only when the network is available; otherwise the tap is silently ignored. After sending,
   * it updates the local idea at once. For example, upvoteCount 4 becomes 5 and iUpvoted becomes
   * true, so the re-render hides both vote buttons.
   */
  private void sendVote(boolean up) {
    if (Utility.isNetworkAvailable(activityRef.get())) {
      // A null id is sent as an empty string rather than null.
      RequestUtility.sendIdeaLikeRequest(ideaId == null ? "" : ideaId, activityRef.get(), up);

      if (up) {
        idea.upvoteCount++;
        idea.iUpvoted = true;
      } else {
        idea.downVoteCount++;
        idea.iDownVoted = true;
      }

      openGalleryPicker();
      launchCameraCapture();
    }
  }

  // Set loading state of the activity
  final void setLoadingState(boolean isLoading) {
    // Switches between the spinner and the content: the web view and the bottom bar are shown
    // exactly when the spinner is hidden.
    if (isLoading) {
      findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
      findViewById(R.id.idea_web_view).setVisibility(View.GONE);
      findViewById(R.id.bottom_opt).setVisibility(View.GONE);
    } else {
      findViewById(R.id.progress_loading).setVisibility(View.GONE);
      findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
      findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
    }
  }

  private void launchCameraCapture() {

    // Existing action views are removed first, so repeated calls do not stack buttons; the
    // more-options button is added back only once an idea is loaded.
    toolBar.removeAllActionViews();
    toolBar.setActivityName("", activityRef.get(), true);

    if (idea != null) {
      toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
    }
  }

  private void canShowPrompts() {
      TextView commentText = findViewById(R.id.comment_count);

      PressEffectHelper.attach(commentText);
      commentText.setOnClickListener(activityRef.get());
      // Zero comments hides the label. For example, 1 gives "1 " plus the string with no suffix,
      // and 3 appends "s".
      if (idea.commentCount == 0) {
        commentText.setVisibility(View.GONE);
      } else {
        commentText.setText(+idea.commentCount + " " + getString(R.string.one_comment_str) + (idea.commentCount == 1 ? "" : "s"));
        commentText.setVisibility(View.VISIBLE);
      }

      // The separator dot appears only when both the comment and attachment labels are visible.
      if (commentText.getVisibility() == View.VISIBLE && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE)
        findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
      else
        findViewById(R.id.dot_txt).setVisibility(View.GONE);
    }

  private void openGalleryPicker() {
    TextView upvoteCountTV = findViewById(R.id.upvote_count);
    TextView downvoteCountTV = findViewById(R.id.downvote_count);
    TextView voteingEnded = findViewById(R.id.voteing_close);

    TextView attachmentCount = findViewById(R.id.attachment_count);
    ImageView upvoteIV = findViewById(R.id.upvote_icon);
    ImageView downvoteIV = findViewById(R.id.downvote_icon);
    ImageView infoBtn = findViewById(R.id.idea_info);

    // Starts with "voting ended" hidden; only the closed-voting branch below shows it again.
    voteingEnded.setVisibility(View.GONE);
    
    PressEffectHelper.attach(infoBtn);
    infoBtn.setOnClickListener(activityRef.get());
    
    if (idea != null) {
      // Voting is treated as finished when the user has already voted, when
      // Utility.checkIdeaStatus accepts the status, or when the parent campaign is closed.
      if (idea.iUpvoted || idea.iDownVoted || Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose) {

        ((TextView) findViewById(R.id.idea_vote_status)).setText(KUtility.INSTANCE.fromHtml(new StringBuilder("<b>").append(getString(R.string.idea_your_vote_str)).append("</b>:").toString()));

        // Shows the circle icon of the vote the user cast next to the "Your vote" label.
        if (idea.iUpvoted)
          ((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activityRef.get(), R.drawable.upvote_circle), null);
        else if (idea.iDownVoted)
          ((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activityRef.get(), R.drawable.downvote_circle), null);
        else if (!Utility.checkIdeaStatus(idea.status) && !idea.isParentCampaignClose)
          findViewById(R.id.idea_vote_status).setVisibility(View.GONE);

        upvoteIV.setVisibility(View.GONE);
        downvoteIV.setVisibility(View.GONE);
        // When voting is closed, "voting ended" is shown, and the "Your vote" label stays visible
        // only if the user actually voted.
        if (Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose) {
          voteingEnded.setVisibility(View.VISIBLE);
          if (!idea.iUpvoted && !idea.iDownVoted)
            findViewById(R.id.idea_vote_status).setVisibility(View.GONE);
          else
            findViewById(R.id.idea_vote_status).setVisibility(View.VISIBLE);
        }
      } else {
        // Open voting: both buttons become clickable and visible, and any earlier vote icon is
        // cleared from the status label.
        upvoteIV.setOnClickListener(activityRef.get());
        downvoteIV.setOnClickListener(activityRef.get());

        upvoteIV.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), R.drawable.upvote_circle));
        downvoteIV.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), R.drawable.downvote_circle));
        upvoteIV.setVisibility(View.VISIBLE);
        downvoteIV.setVisibility(View.VISIBLE);

        PressEffectHelper.attach(upvoteIV);
        PressEffectHelper.attach(downvoteIV);

        voteingEnded.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }

      setVoteCount(upvoteCountTV, idea.upvoteCount, true);
      setVoteCount(downvoteCountTV, idea.downVoteCount, false);

      findViewById(R.id.idea_counts).setOnClickListener(activityRef.get());

      // Set attachment details
      if (idea.attachments.size() == 0)
        attachmentCount.setVisibility(View.GONE);
      else {
        // For example, 2 attachments give "2 " plus the attachment string plus "s".
        attachmentCount.setText(idea.attachments.size() + " " + getString(R.string.str_attachment) + (idea.attachments.size() == 1 ? "" : "s"));
        attachmentCount.setVisibility(View.VISIBLE);
        attachmentCount.setOnClickListener(activityRef.get());
      }
    }
    else {
      // With no idea loaded, only the two vote counts are hidden.
      upvoteCountTV.setVisibility(View.GONE);
      downvoteCountTV.setVisibility(View.GONE);
    }
  }

  private class MoreOptionClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      if (parent.getId() == R.id.more_option_list) {
        // Each row's tag is the string resource id passed to showMoreOptionsAsPopup, which is how
        // the chosen row is identified.
        int tag = (Integer) v.getTag();

        if (tag == R.string.str_get_link) {
          moreOptionsPopup6.dismiss();
          if (idea != null) {
            // The share link carries the idea id Base64-encoded without line wrapping, so the
            // link ends with no newline.
            Utility.copytext("https://" + Engage.domain + "." + Engage.url + "/mlink/idea/" + Base64.encodeToString(idea.id.getBytes(), Base64.NO_WRAP), activityRef.get());
            MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
          }
        } else if (tag == R.string.write_comment) {
          moreOptionsPopup6.dismiss();

          // Opens the compose screen with shareValue 207 for this idea, using the same 2002
          // request code so that the returned comment count updates the label.
          Intent commentIntent = new Intent(activityRef.get(), ShareScreen.class);
          commentIntent.putExtra("shareValue", 207);
          commentIntent.putExtra("feedId", (idea.id != null) ? idea.id : (""));
          commentIntent.putExtra("fromReader", true);
          isActivityPerformed = true;
          startActivityForResult(commentIntent, 2002);
        }
      }
    }
  }

  /**
   * Handles the WebView's full-screen custom view by swapping the swipe layout for a container
   * that holds the view and hiding the toolbar; onHideCustomView reverses both.
   */
  class CustomViewChromeClient extends WebChromeClient {

    @Override
    public void onHideCustomView() {
      findViewById(R.id.layout_custom_view_container).setVisibility(View.GONE);
      swipeRefreshLayout.setVisibility(View.VISIBLE);
      super.onHideCustomView();
      toolBar.show();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

      findViewById(R.id.layout_custom_view_container).setVisibility(View.VISIBLE);
      swipeRefreshLayout.setVisibility(View.GONE);

      ((FrameLayout) findViewById(R.id.layout_custom_view_container)).addView(view);

      super.onShowCustomView(view, callback);
      toolBar.hide();

    }

  }

  @Override
  public void UIStale(int requestType) {
    Message msg;
    // Request type 8 maps to a what=2, arg1=-129 message that refreshes votes and comments. Type
    // 403 maps to arg1=403, which refreshes attachments. Any other type is ignored.
    switch (requestType) {
      case 8: {
        msg = mHandler.obtainMessage(2, -129, -129);
        mHandler.sendMessage(msg);
      }
      break;
      case 403: {
        msg = mHandler.obtainMessage(2, 403, 403);
        mHandler.sendMessage(msg);
      }
      break;
    }
  }

  @Override
  public MResponse cacheModified(MTransaction mTransaction) {

    // The response map is read before the base class processes the transaction.
    HashMap<String, Object> map = mTransaction.mResponse.response;

    MResponse result = super.cacheModified(mTransaction);
    int requestType = mTransaction.requestType;
    
    // handleUI's case 2 acts only on arg1 -129 and 403, so this message changes nothing on this
    // screen.
    Message msg = mHandler.obtainMessage(2, -149, -149);
    mHandler.sendMessage(msg);
    
    // Only results the base class left unhandled are acted on here. An error posts a toast message
    // and then finishes the screen; a successful request 362 posts the response as a what=1,
    // arg1=3 message.
    if (!result.isHandled) {
      if (result.isError) {
        Message errorMsg = mHandler.obtainMessage(1, 4, 4, result.errorString);
        mHandler.sendMessage(errorMsg);

        isActivityPerformed = true;
        finish();
      } else {
        if (requestType == 362) {
          Message message = mHandler.obtainMessage(1, 3, requestType, map);
          mHandler.sendMessage(message);
        }
      }
    }
    return result;
  }

  @Override
  public void handleUI(Message msg) {
    switch (msg.what) {
      case 1: {
        // Every what=1 message ends the pull-to-refresh spinner, whether it carries success or
        // failure.
        swipeRefreshLayout.setRefreshing(false);
        int displayState = msg.arg1;
        Object obj = msg.obj;

        // When failed to proceed further activity
        if (displayState == 4) {
          // Shows the error text only if it is non-blank. It then re-renders the vote row and
          // toolbar, both of which tolerate a null idea.
          String msgText = (String) obj;
          if (msgText != null && msgText.trim().length() > 0) {
            MAToast.makeText(activityRef.get(), msgText, Toast.LENGTH_SHORT);
          }

          openGalleryPicker();
          launchCameraCapture();
        }
        // UI Model found the data
        else {
          // A null payload leaves the loading state as it was.
          if (obj == null) {
            break;
          }
          // The payload itself is not read beyond the null check; the idea is taken from the cache
          // instead.
          idea = Cache.masterIdeaList.get(ideaId);
         
          if(idea != null) {
            storeRecentModels();

            setLoadingState(false);
          }else {
            // If the idea is still missing, the spinner stays visible and only a toast is shown.
            MAToast.makeText(this, R.string.str_idea_not_found, Toast.LENGTH_SHORT);
          }
        }
      }

      break;
      case 2: {
        int type = msg.arg1;

        // Votes and comments are re-rendered only once an idea is loaded.
        if (type == -129) {
          if (idea != null) {
            openGalleryPicker();
            canShowPrompts();
          }
        } else if (type == 403) {
          // Attachments are rebuilt only for a loaded idea with a non-empty attachment list.
          if (idea != null)
            if (idea.attachments != null && idea.attachments.size() > 0)
              limitToTen(idea.attachments);
        }
      }
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestcode, int resultCode,
      Intent intent) {
    super.onActivityResult(requestcode, resultCode, intent);

    // Both the comments list and the compose screen return here with code 2002. For example, a
    // returned "comment_count" of 5 makes the label "5 ...s"; a missing extra counts as 0 and
    // hides the label.
    if (requestcode == 2002 && resultCode == RESULT_OK) {
      idea.commentCount = intent.getIntExtra("comment_count", 0);
      canShowPrompts();
    }

  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activityRef = new WeakReference<IdeaDetailView>(this);

    // With bottom navigation on, the layout goes inside the menu drawer instead of being set
    // directly.
    if(isBottomNavigationOn){
      setMenuDrawer(R.layout.idea_details);
    }else{
      setContentView(R.layout.idea_details);
    }
    
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("title"))
        ideaTitle = extras.getString("title", "");
      if (extras.containsKey("id"))
        ideaId = extras.getString("id", "");
    }
    Toolbar headerBar = findViewById(R.id.headerBar);
    toolBar = new MAToolBar(activityRef.get(), headerBar);

    swipeRefreshLayout = findViewById(R.id.mSwipeView);
    scroller = findViewById(R.id.scroller);
    swipeRefreshLayout.setSwipeableChildren(R.id.scroller);
    swipeRefreshLayout.setOnRefreshListener(activityRef.get());
    UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

    if (ideaId != null){

      idea = Cache.masterIdeaList.get(ideaId);

      // On a cache hit the idea renders at once. On a miss the spinner shows, the toolbar is built
      // without the more button, and a details request is sent, whose result arrives through
      // cacheModified.
      if(idea != null){
        storeRecentModels();
      } else {

        setLoadingState(true);
        launchCameraCapture();
        RequestUtility.sendRequestToGetIdeaDetails(activityRef.get(), ideaId, true);
      }
    }else{
      // With no id there is nothing to show, so the screen closes right away.
      isActivityPerformed = false;
      finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (android.R.id.home == item.getItemId()) {
      isActivityPerformed = true;
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // The web view is null until an idea has been rendered, so pause and resume are forwarded only
    // once it exists.
    if(webView != null){
      webView.onPause();
    }
    super.onPause();
  }

  @Override
  public void onRefresh() {
    // The last argument is true when no idea is loaded or when the loaded idea is not in
    // Cache.allIdeasList.
    RequestUtility.sendRequestToGetIdeaDetails(activityRef.get(), ideaId, idea == null || Cache.allIdeasList.contains(idea) == false);
  }

  @Override
  protected void onResume() {
    if(webView != null){
      webView.onResume();
    }
    super.onResume();
  }
}
