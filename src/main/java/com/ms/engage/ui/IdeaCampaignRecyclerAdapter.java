/*
 * Shows idea campaigns in a RecyclerView, one row per IdeaCampaign with title, date, creator,
 * avatar, description, status, idea count and team, plus an optional trailing footer row used for
 * paging. The footer is an extra position that exists only while showFooter is true. Binding the
 * footer either removes it when every item fits on screen or calls the OnLoadMoreListener. The
 * nested filter swaps the shown list for its matches while keeping the unfiltered list, and hides
 * the footer after each result. setData and setNoFooter only change state, so the caller must
 * notify the adapter afterwards.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaCampaignRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created on first getFilter call and then reused, so the unfiltered list it saves survives
     * from one query to the next.
     */
    private IdeaCampFilter filter;
    /**
     * The list being shown. While a query is active it is the filter's result vector, and the
     * filter holds the unfiltered one. The constructor and setData add the given items into this
     * vector instead of keeping the caller's vector.
     */
    private MModelVector<IdeaCampaign> ideas = new MModelVector<>();
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private View.OnClickListener clickListener;
    private RecyclerView recyclerView;
    private boolean isFromProject;
    /**
     * Starts as 50 and is replaced in the constructor by the UiUtility.dpToPx result, so after
     * construction it holds the converted size passed to the placeholder drawables.
     */
    private int avatarSize = 50;
    /**
     * When true, getItemCount reserves one extra position after the last campaign for the footer.
     */
    private boolean showFooter = false;

    public IdeaCampaignRecyclerAdapter(Context context, MModelVector<IdeaCampaign> ideaCampaigns, OnLoadMoreListener loadMoreListener, RecyclerView recyclerView, View.OnClickListener onClickListener) {
        ideas.addAll(ideaCampaigns);
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        clickListener = onClickListener;
        avatarSize = UiUtility.dpToPx(context, avatarSize);

        // The footer starts visible only when there is at least one campaign, so an empty list
        // never shows a fetch-more row.
        if (ideaCampaigns.size() > 0) {
            showFooter = true;
        } else {
            showFooter = false;
        }
        // Kept so the footer bind can read its layout manager, which must be a LinearLayoutManager
        // or the cast in onBindViewHolder throws ClassCastException.
        this.recyclerView = recyclerView;
    }

    public void setLoading(boolean isLoading) {
    }

    public void setIsFromProject(boolean isFromProject) {
        this.isFromProject = isFromProject;
    }

    /**
     * A null argument leaves the list unchanged. New items go into the vector now being shown, and
     * the filter's saved unfiltered list is not touched. Neither showFooter nor the view is
     * updated here.
     */
    public void setData(MModelVector<IdeaCampaign> ideaCamps) {
        if (ideaCamps != null) {
            if (ideas == null) {
                ideas = new MModelVector<>();
            }
            ideas.clear();
            ideas.addAll(ideaCamps);
        }
    }

    /**
     * The argument is stored as showFooter unchanged, so passing true makes the footer position
     * appear after the next notify.
     */
    public void setNoFooter(boolean noFooter) {
        showFooter = noFooter;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new IdeaCampFilter();
        }
        return filter;
    }

    public IdeaCampaign getItem(int index) {
        return ideas.get(index);
    }

    @Override
    public int getItemCount() {
        // For example, 10 campaigns with the footer on gives 11 positions, and 10 without it.
        if (showFooter) {
            return ideas.size() + 1;
        }
        return ideas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last campaign is the footer, type 2, and every other position is
        // a campaign row, type 1. With 10 campaigns, position 10 gives 2.
        if (position == ideas.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted, removed or filtered.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            IdeaViewHolder ideaViewHolder = (IdeaViewHolder) holder;
            IdeaCampaign idea = getItem(position);

            if (idea != null) {
                ideaViewHolder.titleView.setText(idea.title);

                if (idea.createdAt != null && !idea.createdAt.isEmpty()) {
                    // createdAt must hold a numeric string, because Long.parseLong throws
                    // NumberFormatException otherwise. The text is a leading space followed by the
                    // formatted "on" string.
                    ideaViewHolder.createdAtView.setText(CommonHelpers.newBuilderFromString(" ").append(String.format(context.getString(R.string.str_format_on), TimeUtility.formatTimeWithZone(Long.parseLong(idea.createdAt)))).toString());
                } else {
                    ideaViewHolder.createdAtView.setText("");
                }
                if (idea.creatorName != null) {
                    // The creator name is put into the format string and rendered as HTML, so
                    // markup in that resource takes effect.
                    ideaViewHolder.creatorView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_format_by), idea.creatorName)));
                } else {
                    ideaViewHolder.creatorView.setText("");
                }
                if (idea.strippedDesc != null) {
                    // Whitespace-only descriptions hide the view. A null description hides it
                    // too.
                    if (idea.strippedDesc.trim().length() != 0) {
                        ideaViewHolder.descView.setText(idea.strippedDesc.trim());
                        ideaViewHolder.descView.setVisibility(View.VISIBLE);
                    } else {
                        ideaViewHolder.descView.setVisibility(View.GONE);
                    }
                } else {
                    ideaViewHolder.descView.setVisibility(View.GONE);
                }

                if (idea.status != null) {
                    ideaViewHolder.statusView.setText(idea.status);
                } else {
                    ideaViewHolder.statusView.setText("");
                }

                // The label picks singular or plural from the count, so 1 gives "1 " plus str_idea
                // and 3 gives "3 " plus str_ideas. A count of zero or less hides the view.
                if (idea.ideasCount > 0) {
                    ideaViewHolder.ideasCountView.setText(idea.ideasCount + " " + (idea.ideasCount == 1 ? context.getResources().getString(R.string.str_idea) : context.getResources().getString(R.string.str_ideas)));
                    ideaViewHolder.ideasCountView.setVisibility(View.VISIBLE);
                } else {
                    ideaViewHolder.ideasCountView.setVisibility(View.GONE);
                }

                // The same clickListener gets clicks from the container and from the avatar. The
                // container carries the IdeaCampaign as its tag and the avatar carries creatorId,
                // so the listener can tell which campaign or creator was tapped.
                ideaViewHolder.ideaContainer.setTag(idea);
                processView(ideaViewHolder.creatorImageView, position);
                ideaViewHolder.creatorImageView.setOnClickListener(clickListener);
                ideaViewHolder.creatorImageView.setTag(idea.creatorId);
                // The team line appears only outside a project context and only when a team name
                // is present.
                if (!isFromProject && idea.teamName != null && !idea.teamName.isEmpty()) {
                    ideaViewHolder.teamNameView.setVisibility(View.VISIBLE);
                    ideaViewHolder.teamNameView.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_In) + " <b>" + idea.teamName + "</b>"));
                } else {
                    ideaViewHolder.teamNameView.setVisibility(View.GONE);
                }
            }

        } else {
            // Footer row: hide it once every item fits on screen, otherwise ask for more
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no campaigns there is nothing to page from, so the footer bind does nothing.
            if (ideas.size() == 0) {
                return;
            }
            // For example, with 5 campaigns and position 4 fully visible, 4 + 1 >= 5, so the
            // footer is dropped. The notify is posted 200 ms later because RecyclerView rejects
            // data-change notifications while it is still laying out or binding.
            if (mLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= ideas.size()) {
                showFooter = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            } else if (mLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                // Reached when the footer sits just past the last visible position, for example
                // last visible 9 and footer at 10. Each such bind can request another page.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a campaign row. Any other type inflates the footer layout.
        if (viewType == 1) {
            return new IdeaViewHolder(LayoutInflater.from(context).inflate(R.layout.idea_item, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    /**
     * Builds the avatar in three steps. First a placeholder is drawn from the cached colleague, or
     * from creatorName when that colleague is not cached. Next the rounding is set: a circle when
     * the photo shape setting is 2, otherwise 5-pixel corners with a 1-pixel grey border. Last the
     * image loads from creatorImgUrl, or Uri.EMPTY when the URL is missing, empty or a default
     * photo, which leaves the placeholder visible.
     */
    public void processView(SimpleDraweeView view, int position) {
        if (view != null) {
            IdeaCampaign idea = getItem(position);
            if (idea != null) {
                if (idea.creatorId != null || idea.creatorName != null) {
                    EngageUser colleague = MAColleaguesCache.getColleague(idea.creatorId);
                    if (colleague != null) {
                        view.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague, avatarSize));
                    } else if (idea.creatorName != null) {
                        view.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, idea.creatorName, avatarSize));
                    }
                }
                RoundingParams roundingParams;
                if (Utility.getPhotoShape(context) == 2) {
                    // The circle shape is applied only if the hierarchy already has
                    // RoundingParams. Otherwise the avatar keeps its current rounding.
                    roundingParams = view.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        view.getHierarchy().setRoundingParams(roundingParams);
                    }
                } else {
                    roundingParams = RoundingParams.fromCornersRadius(5f);
                    roundingParams.setBorder(context.getResources().getColor(R.color.grey), 1.0f);
                    roundingParams.setRoundAsCircle(false);
                    view.getHierarchy().setRoundingParams(roundingParams);
                }
                view.setImageURI((idea.creatorImgUrl != null && !idea.creatorImgUrl.isEmpty() && !Utility.isDefaultPhoto(idea.creatorImgUrl)) ? Uri.parse(idea.creatorImgUrl) : Uri.EMPTY);
            }
        }
    }

    /**
     * Each row has its vote counts and closing label hidden. The container click listener is
     * attached once here rather than on every bind.
     */
    class IdeaViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View ideaContainer;
        TextView createdAtView;
        TextView creatorView;
        TextView descView;
        TextView statusView;
        TextView upVoteCountView;
        TextView downVoteCountView;
        TextView votingCloseView;
        TextView ideasCountView;
        SimpleDraweeView creatorImageView;
        TextView teamNameView;

        public IdeaViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            ideaContainer = itemView.findViewById(R.id.idea_container);
            TextView voteView = (TextView) itemView.findViewById(R.id.vote_view);
            createdAtView = (TextView) itemView.findViewById(R.id.post_created_at);
            creatorView = (TextView) itemView.findViewById(R.id.post_created_by);
            descView = (TextView) itemView.findViewById(R.id.post_short_desc);
            statusView = (TextView) itemView.findViewById(R.id.status_txt);
            ImageView likeImgView = (ImageView) itemView.findViewById(R.id.upvote_btn);
            ImageView dislikeImgView = (ImageView) itemView.findViewById(R.id.downvote_btn);
            upVoteCountView = (TextView) itemView.findViewById(R.id.up_vote_cnt);
            downVoteCountView = (TextView) itemView.findViewById(R.id.down_vote_cnt);
            votingCloseView = (TextView) itemView.findViewById(R.id.voteing_close);
            ideasCountView = (TextView) itemView.findViewById(R.id.idea_count);
            creatorImageView = (SimpleDraweeView) itemView.findViewById(R.id.creator_profile_img);
            teamNameView = (TextView) itemView.findViewById(R.id.idea_team_name_view);

            upVoteCountView.setVisibility(View.GONE);
            downVoteCountView.setVisibility(View.GONE);
            votingCloseView.setVisibility(View.GONE);

            ideaContainer.setOnClickListener(clickListener);
            // Shows the outer vote container and hides its inner layout.
            itemView.findViewById(R.id.vote_container).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.vote_container_layout).setVisibility(View.GONE);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.old_feeds_id);
            // The footer label is fixed at creation, so every footer shows the same
            // fetch-idea-campaign text.
            footerText.setText(R.string.str_fetch_idea_camp);
        }
    }

    /**
     * Filters campaigns by title words. The published result replaces the adapter's list, while
     * the unfiltered list is kept so that a later search or a cleared query uses every campaign.
     */
    public class IdeaCampFilter extends Filter {
        /**
         * Match count from the last published result.
         */
        int resultCount = 0;
        CharSequence lastConstraint = "";
        /**
         * Null while no query is active. Otherwise it holds the unfiltered list saved when the
         * first non-empty query was published.
         */
        MModelVector<IdeaCampaign> allIdeas;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases, trims and collapses runs of whitespace, so "  Camp   Q3 " becomes "camp
            // q3".
            String s = constraint == null ? "" : constraint.toString().toLowerCase().trim().replaceAll("\\s+", " ");
            FilterResults results = new FilterResults();
            MModelVector<IdeaCampaign> filteredItems = new MModelVector<>();
            // Searches the saved full list when one exists, so changing a query matches against
            // every campaign, not just the previous matches.
            MModelVector<IdeaCampaign> source = allIdeas != null ? allIdeas : ideas;

            String[] arr;
            if (!TextUtils.isEmpty(s.trim())) {
                if (!source.isEmpty()) {
                    for (int i = 0; i < source.size(); i++) {
                        IdeaCampaign idea = source.get(i);
                        // Titles must be non-null, because each one is lowercased without a check.
                        String title = idea.title.toLowerCase();
                        arr = idea.title.toLowerCase().split(" ");
                        for (int k = 0; k < arr.length; k++) {
                            // A word that equals s also starts with s, so the prefix test alone
                            // decides the match. For example, "ca" matches "Campaign Q3".
                            // A multi-word query matches when the title or one of its words
                            // starts with the whole query.
                            if (arr[k].startsWith(s) || arr[k].equalsIgnoreCase(s) || (s.contains(" ") && (title.startsWith(s) || title.contains(" " + s)))) {
                                filteredItems.add(idea);
                                break;
                            }
                        }
                    }
                }
            } else {
                // An empty or whitespace-only query returns every source item in order.
                for (int i = 0; i < source.size(); i++) {
                    IdeaCampaign idea = source.get(i);
                    filteredItems.add(idea);
                }
            }
            results.values = filteredItems;
            results.count = filteredItems.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // A cleared query drops the saved list, so the shown list becomes the full copy
                // just returned. The first non-empty query saves the current list before it is
                // replaced.
                if (constraint == null || TextUtils.isEmpty(constraint.toString().trim())) {
                    allIdeas = null;
                } else if (allIdeas == null) {
                    allIdeas = ideas;
                }
                ideas = (MModelVector<IdeaCampaign>) results.values;
                resultCount = results.count;
            }
            // Every published result hides the footer, which stops paging until showFooter is set
            // again.
            showFooter = false;
            notifyDataSetChanged();
            if (resultCount <= 3 && (lastConstraint != null && lastConstraint.length() > 0 && constraint.length() > 0)) {
                lastConstraint.toString().equalsIgnoreCase(constraint.toString());
            }
            // Remembers this query for the next publish.
            lastConstraint = constraint;
        }
    }
}
