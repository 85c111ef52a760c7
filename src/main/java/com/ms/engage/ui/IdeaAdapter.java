/*
 * Shows ideas in a RecyclerView, one row per idea with its title, time, author, description,
 * status, vote buttons and counts, and campaign and team labels, plus an optional last footer row
 * that asks for more ideas. The data lives in two vectors: ideas is what the rows show, and
 * allIdeas is the full set that IdeaFilter searches. When the filter publishes, it swaps its
 * result vector into ideas. Binding the footer either drops it, when every idea is fully visible,
 * or calls the OnLoadMoreListener. All taps go to one shared click listener, and the tag set on
 * each view carries an idea, an idea id, a campaign id or a creator id for it.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import ms.imfusion.collection.MModelVector;

import static android.view.View.VISIBLE;

/**
 * Rows come in two view types: 1 is an idea and 2 is the footer. The footer sits after the last
 * idea.
 */
public class IdeaAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable {
  /**
   * Set true when a next page is requested or the footer is dropped. Within this class it is only
   * written, so callers read it through the field and reset it with setLoading.
   */
  public boolean loading;
  /**
   * The vector that rows are bound from. The filter replaces it with its result, so positions
   * always index this one.
   */
  MModelVector<Idea> ideas;
  /**
   * The full list that performFiltering searches. The constructor and setData point it at the same
   * object as ideas, so until a filter publishes, the two are one vector.
   */
  private MModelVector<Idea> allIdeas;
  Context context;
  View.OnClickListener itemClickListener;
  RecyclerView recyclerView;
  /**
   * Edge length for placeholder avatar drawables: 50 dp, converted to pixels in the constructor.
   */
  int avatarSize;
  /**
   * Created lazily by getFilter and then reused, so its lastConstraint and resultCount persist
   * across filter calls.
   */
  IdeaFilter filter;
  boolean showCampaign;
  /**
   * Whether getItemCount adds one footer row after the ideas.
   */
  private boolean hasFooter;
  private OnLoadMoreListener loadMoreListener;
  /**
   * When true, the team name is hidden in every row.
   */
  private boolean isFromProject;

  /**
   * Copies the given ideas into a new vector instead of keeping the caller's vector. The footer
   * starts on only when at least one idea was given, so an empty start shows no footer and never
   * asks for more.
   */
  public IdeaAdapter(Context context, MModelVector<Idea> ideas, OnLoadMoreListener loadMoreListener, RecyclerView recyclerView, View.OnClickListener itemClickListener, boolean showCampaign) {
    this.ideas = new MModelVector<>();
    this.allIdeas = this.ideas;
    this.avatarSize = 50;
    this.hasFooter = false;
    this.ideas.addAll(ideas);
    this.context = context;
    this.loadMoreListener = loadMoreListener;
    this.itemClickListener = itemClickListener;
    this.loading = false;
    this.avatarSize = UiUtility.dpToPx(context, this.avatarSize);
    if (ideas.size() > 0) {
      this.hasFooter = true;
    }
    this.recyclerView = recyclerView;
    this.showCampaign = showCampaign;
  }

  @Override
  public Filter getFilter() {
    if (this.filter == null) {
      this.filter = new IdeaFilter();
    }
    return this.filter;
  }

  public Idea getItem(int pos) {
    return this.ideas.get(pos);
  }

  @Override
  public int getItemCount() {
    // Example: 10 ideas with the footer on give 11 rows.
    if (this.hasFooter) return ideas.size() + 1;
    return ideas.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids follow the position, so they don't identify an idea once the list changes.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // A position equal to ideas.size() is the footer slot, e.g. position 10 with 10 ideas. Every
    // other position is an idea row.
    return (position == this.ideas.size()) ? 2 : 1;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder.getItemViewType() == 1) {
      final IdeaViewHolder ideaHolder = (IdeaViewHolder) holder;
      final Idea idea = getItem(position);
      ideaHolder.titleView.setText(idea.title);
      // Falls back to the creation time when the last-activity time is 0. createdAt is parsed as a
      // long, so it is expected to hold a numeric timestamp.
      long time = idea.getTimeOfLastActivity();
      if(time == 0) {
        time = Long.parseLong(idea.createdAt);
      } else {
        time = idea.getTimeOfLastActivity();
      }
      String createdAt = ",  " + TimeUtility.formatTime(time);
      ideaHolder.createdAtView.setText(createdAt);
      if (idea.creatorName != null) {
        String createdBy = context.getString(R.string.str_format_by);
        // The formatted string is rendered as HTML, so markup in the resource or in the creator
        // name is interpreted.
        ideaHolder.createdByView.setText(KUtility.INSTANCE.fromHtml(String.format(createdBy, idea.creatorName)));
      } else {
        ideaHolder.createdByView.setText("");
      }
      // The description is hidden when it is null or only whitespace.
      if (idea.strippedDesc != null) {
        if (!idea.strippedDesc.trim().isEmpty()) {
          ideaHolder.shortDescView.setText(KUtility.INSTANCE.fromHtml(idea.strippedDesc.trim()));
          ideaHolder.shortDescView.setVisibility(VISIBLE);
        } else {
          ideaHolder.shortDescView.setVisibility(View.GONE);
        }
      } else {
        ideaHolder.shortDescView.setVisibility(View.GONE);
      }
      if (idea.status != null) {
        ideaHolder.statusView.setText(idea.status);
      } else {
        ideaHolder.statusView.setText("");
      }
      // Voting counts as done or closed when the user has voted either way, the status is null,
      // checkIdeaStatus accepts the status, or the parent campaign is closed. In that case both
      // buttons carry only the idea id as their tag.
      if ((idea.iUpvoted || idea.iDownVoted) || (idea.status == null || Utility.checkIdeaStatus(idea.status)) || idea.isParentCampaignClose) {
        ideaHolder.upvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_circle));
        ideaHolder.downvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downvote_circle));
        ideaHolder.upvoteButton.setOnClickListener(itemClickListener);
        ideaHolder.upvoteButton.setTag(idea.id);
        PressEffectHelper.attach(ideaHolder.upvoteButton);
        ideaHolder.downvoteButton.setOnClickListener(itemClickListener);
        ideaHolder.downvoteButton.setTag(idea.id);
        PressEffectHelper.attach(ideaHolder.downvoteButton);
        // The closed banner appears only for the status check or a closed campaign. An already
        // cast vote on its own keeps the banner hidden.
        if (Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose) {
          ideaHolder.votingCloseView.setVisibility(VISIBLE);
        } else {
          ideaHolder.votingCloseView.setVisibility(View.GONE);
        }
      } else {
        // Voting is open here, so both buttons are made visible. The first branch leaves their
        // visibility as it was.
        ideaHolder.upvoteButton.setVisibility(VISIBLE);
        ideaHolder.downvoteButton.setVisibility(VISIBLE);
        ideaHolder.upvoteButton.setOnClickListener(itemClickListener);
        ideaHolder.downvoteButton.setOnClickListener(itemClickListener);
        // The idea itself, so that a tap casts the vote (the id alone opens the voters' list).
        ideaHolder.upvoteButton.setTag(idea);
        ideaHolder.downvoteButton.setTag(idea);
        PressEffectHelper.attach(ideaHolder.upvoteButton);
        PressEffectHelper.attach(ideaHolder.downvoteButton);
        ideaHolder.upvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_circle));
        ideaHolder.downvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downvote_circle));
        ideaHolder.votingCloseView.setVisibility(View.GONE);
      }
      // The campaign label needs a non-empty name and showCampaign, and its tag is the campaign id
      // for the shared listener. Example: a campaign named Green gives the localized campaign
      // word, a space, then Green in bold.
      if (idea.parentCampaignName != null && !idea.parentCampaignName.isEmpty() && showCampaign) {
        ideaHolder.campaignTitleView.setVisibility(VISIBLE);
        ideaHolder.campaignTitleView.setOnClickListener(itemClickListener);
        ideaHolder.campaignTitleView.setTag(idea.ideaCampaignId);
        String openTag = "<b>";
        String ideaTitle = CommonHelpers.concat(new StringBuilder().append(context.getString(R.string.str_campaign)).append(" ").append(openTag), idea.parentCampaignName, "</b>");
        ideaHolder.campaignTitleView.setText(KUtility.INSTANCE.fromHtml(ideaTitle));
        PressEffectHelper.attach(ideaHolder.campaignTitleView);
      } else {
        ideaHolder.campaignTitleView.setVisibility(View.GONE);
      }
      ideaHolder.upVoteCountView.setText(String.valueOf(idea.upvoteCount));
      ideaHolder.downVoteCountView.setText(String.valueOf(idea.downVoteCount));
      ideaHolder.upVoteCountView.setVisibility(VISIBLE);
      ideaHolder.downVoteCountView.setVisibility(VISIBLE);
      // Tags are reset on every bind because holders are recycled. The container's listener was
      // attached once in IdeaViewHolder, so this tag is what ties a tap to the current idea.
      ideaHolder.ideaContainer.setTag(idea);
      processView(ideaHolder.creatorImageView, position);
      ideaHolder.creatorImageView.setOnClickListener(itemClickListener);
      ideaHolder.creatorImageView.setTag(idea.creatorId);

      // The team label is skipped when isFromProject is set and when the idea has no team name.
      if(!isFromProject && idea.teamName!=null && !idea.teamName.isEmpty()) {
        ideaHolder.teamNameView.setVisibility(VISIBLE);
        String teamName = context.getString(R.string.str_In) +" <b>"+idea.teamName+"</b>";
        ideaHolder.teamNameView.setText(KUtility.INSTANCE.fromHtml(teamName));
      } else {
        ideaHolder.teamNameView.setVisibility(View.GONE);
      }

    } else {
      // Footer row: drop it when all items fit, otherwise ask for the next page
      LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // With no ideas there is nothing to page after, so the footer is left as bound.
      if (ideas.size() == 0) return;
      // Example: with 4 ideas and the last fully visible item at index 3, 3 + 1 >= 4, so every
      // idea fits and the footer is removed instead of loading more.
      int lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
      if ((lastPosition + 1) >= ideas.size()) {
        hasFooter = false;
        loading = true;
        // notifyDataSetChanged is posted with a 200 ms delay rather than called here, because
        // RecyclerView rejects data-change notifications while it is binding and laying out rows.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            notifyDataSetChanged();
          }
        }, 200);
      } else if ((mLayoutManager.findLastVisibleItemPosition() + 1) == position) {
        if (loadMoreListener != null) {
          loadMoreListener.onLoadMore();
        }
        loading = true;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    // Any view type other than 1 gets the footer layout.
    if (viewType == 1) {
      View view =
          LayoutInflater.from(context).inflate(R.layout.idea_item, parent, false);
      return new IdeaViewHolder(view);
    } else {
      View view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
      return new FooterViewHolder(view);
    }
  }

  @SuppressLint("WrongThread")
  public void processView(SimpleDraweeView simpleDraweeView, int position) {
    // Returns early on a missing view or idea, which leaves the view's previous image and shape in
    // place.
    if (simpleDraweeView == null) return;
    Idea idea = getItem(position);
    if (idea == null) return;
    // The placeholder comes from the cached colleague when one is found, else from the creator's
    // name. With neither, a recycled view keeps its earlier placeholder.
    if (idea.creatorId != null || idea.creatorName != null) {
      EngageUser user = MAColleaguesCache.getColleague(idea.creatorId);
      if (user != null) {
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        Drawable defaultDrawable = Cache.getDefaultDrawableFromUserName(context, user, avatarSize);
        hierarchy.setPlaceholderImage(defaultDrawable);
      } else if(idea.creatorName != null) {
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        Drawable defaultDrawable = Cache.getDefaultDrawableFromMessageSenderName(context, idea.creatorName, avatarSize);
        hierarchy.setPlaceholderImage(defaultDrawable);
      }
    }
    // Shape setting 2 means round avatars. Any other value gives corners of radius 5 with a
    // 1-pixel grey border.
    int photoShape = Utility.getPhotoShape(context);
    if (photoShape == 2) {
      simpleDraweeView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
    } else {
      RoundingParams rp = RoundingParams.fromCornersRadius(5f);
      rp.setBorder(context.getResources().getColor(R.color.grey), 1f);
      rp.setRoundAsCircle(false);
      simpleDraweeView.getHierarchy().setRoundingParams(rp);
    }

    // A missing or default photo URL loads Uri.EMPTY, so the placeholder is what shows.
    if (idea.creatorImgUrl == null || idea.creatorImgUrl.isEmpty() || Utility.isDefaultPhoto(idea.creatorImgUrl)) {
      simpleDraweeView.setImageURI(Uri.EMPTY);
    } else {
      simpleDraweeView.setImageURI(Uri.parse(idea.creatorImgUrl));
    }
  }

  /**
   * Null input is ignored. Otherwise the contents are copied into the current ideas vector and
   * allIdeas is pointed at it, while the footer flag and change notification are left to the
   * caller.
   */
  public void setData(MModelVector<Idea> tempIdeas) {
    if (tempIdeas != null) {
      if (ideas == null) {
        ideas = new MModelVector<>();
      }
      ideas.clear();
      ideas.addAll(tempIdeas);
      allIdeas = ideas;
    }
  }

  public void setIsFromProject(boolean value) {
    isFromProject = value;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public void setNoFooter(boolean noFooter) {
    // Sets hasFooter to the value passed: true shows the footer row and false hides it.
    this.hasFooter = noFooter;
  }

  /**
   * Holds one idea row's views, looked up once for each inflated row.
   */
  class IdeaViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView createdAtView;
    TextView createdByView;
    TextView shortDescView;
    TextView upVoteCountView;
    TextView downVoteCountView;
    TextView votingCloseView;
    ImageView upvoteButton;
    ImageView downvoteButton;
    View ideaContainer;
    TextView statusView;
    TextView campaignTitleView;
    SimpleDraweeView creatorImageView;
    TextView teamNameView;

    public IdeaViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.post_title);
      ideaContainer = itemView.findViewById(R.id.idea_container);
      TextView voteView = null;
      voteView = itemView.findViewById(R.id.vote_view);
      createdAtView = itemView.findViewById(R.id.post_created_at);
      createdByView = itemView.findViewById(R.id.post_created_by);
      shortDescView = itemView.findViewById(R.id.post_short_desc);
      upVoteCountView = itemView.findViewById(R.id.up_vote_cnt);
      downVoteCountView = itemView.findViewById(R.id.down_vote_cnt);
      votingCloseView = itemView.findViewById(R.id.voteing_close);
      statusView = itemView.findViewById(R.id.status_txt);
      upvoteButton = itemView.findViewById(R.id.upvote_btn);
      downvoteButton = itemView.findViewById(R.id.downvote_btn);
      campaignTitleView = itemView.findViewById(R.id.idea_campaign_title);
      creatorImageView = itemView.findViewById(R.id.creator_profile_img);
      teamNameView = itemView.findViewById(R.id.idea_team_name_view);

      // The listener is attached once here, and onBindViewHolder only updates the container's tag.
      ideaContainer.setOnClickListener(itemClickListener);

      View voteViewContainer = itemView.findViewById(R.id.vote_container);
      // The vote container is forced visible for every idea row.
      voteViewContainer.setVisibility(VISIBLE);
    }
  }

  class FooterViewHolder
      extends RecyclerView.ViewHolder {
    TextView footerTextView;

    /**
     * The footer text and the theme colours for its label and progress bar are set once, when the
     * footer is inflated.
     */
    public FooterViewHolder(View itemView) {
      super(itemView);
      footerTextView = (TextView) itemView.findViewById(R.id.old_feeds_id);
      footerTextView.setText(R.string.fetch_older_ideas);

      MAThemeUtil.INSTANCE.setThemColorTextSelector(footerTextView);

      ProgressBar nProgressBar = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);

      MAThemeUtil.INSTANCE.setProgressBarColor(nProgressBar);
    }
  }

  /**
   * Filters by title words: performFiltering runs on a worker thread, then publishResults swaps
   * the result into ideas on the UI thread.
   */
  public class IdeaFilter
      extends Filter {
    /**
     * The count from the last published result. It keeps its old value when a result carries no
     * values.
     */
    int resultCount = 0;
    CharSequence lastConstraint = "";

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // Blank or null input returns a copy of the whole list. Otherwise a title matches when any
      // of its space-separated lowercase words starts with the lowercased input, e.g. gre matches
      // Green Office Plan. The input is not trimmed, and the split words hold no spaces, so input
      // containing a space matches no title.
      String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
      FilterResults results = new FilterResults();
      final MModelVector<Idea> list = new MModelVector<Idea>();
      if (TextUtils.isEmpty(filterString.trim())) {
        for (int i = 0; i < allIdeas.size(); i++) {
          list.add(allIdeas.get(i));
        }
      } else if (!allIdeas.isEmpty()) {
        for (int i = 0; i < allIdeas.size(); i++) {
          Idea ideaList = allIdeas.get(i);
          String titleString = ideaList.title.toLowerCase();
          String[] strSplitArr = titleString.split(" ");
          for (int j = 0; j < strSplitArr.length; j++) {
            if (strSplitArr[j].startsWith(filterString) || strSplitArr[j].equalsIgnoreCase(filterString)) {
              list.add(ideaList);
              break;
            }
          }
        }
      }
      results.values = list;
      results.count = list.size();
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      if (results.values != null) {
        // The filtered list replaces ideas; a later filter still searches the full list in
        // allIdeas.
        ideas = (MModelVector<Idea>) results.values;
        resultCount = results.count;
      }
      // The footer is turned off after every filter, so no further pages are requested while
      // filtered results are shown.
      hasFooter = false;
      notifyDataSetChanged();
      if (resultCount <= 3) {
        if (lastConstraint != null && lastConstraint.length() > 0 && constraint.length() > 0) {
          if (lastConstraint.toString().equalsIgnoreCase(constraint.toString())) {
          }
        }
      }
      // Stored for comparison on the next call.
      lastConstraint = constraint;
    }
  }

}
