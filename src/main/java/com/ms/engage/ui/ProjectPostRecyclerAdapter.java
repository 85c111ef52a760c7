/*
 * Shows a list of posts as cards in a RecyclerView, with an optional footer row that drives paging
 * and a Filter that narrows the list by title words. The shown list posts and the filter's source
 * allPosts are kept apart: the constructor copies the caller's list into posts but keeps the
 * caller's list itself as allPosts, while setData and unfiltered results make the two fields one
 * list. Binding the footer asks the layout manager what is visible, then either drops the footer
 * or calls the load-more listener. Clicks and some strings go through the weakly held PostView,
 * which must still be alive while rows are bound. When a narrowed search leaves three or fewer
 * posts, the filter also asks the server for matching posts.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;

public class ProjectPostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created lazily by getFilter and then reused, so its lastQuery and lastCount carry over from
     * one search to the next.
     */
    private postFilter filter;
    private WeakReference<PostView> viewRef = null;
    /**
     * The rows shown now; replaced by filter results and by setData.
     */
    private ArrayList<Post> posts;
    private ArrayList<Post> allPosts;
    private OnLoadMoreListener loadMoreListener;
    private LayoutInflater inflater;
    /**
     * When true, getItemCount adds one row after the posts, which getItemViewType reports as type
     * 2 and which binds as the footer.
     */
    private boolean noFooter = false;
    /**
     * Set to true when the footer triggers a load or is dropped; it is set back only through
     * setLoading.
     */
    public boolean loading;
    private int itemLayoutRes;
    RecyclerView recyclerView;
    protected SoftReference<Context> context;


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new postFilter();
        }
        return filter;
    }

    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the slot just past the last post is type 2; e.g. with 10 posts, position 10 is the
     * footer and 0 to 9 are posts. That slot only exists while noFooter is true.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == posts.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the layout passed to the constructor; any other type gets the shared footer
        // layout.
        if (viewType == 1) {
            View rootView = inflater.inflate(itemLayoutRes, parent, false);
            return new PostViewHolder(rootView);
        } else {
            View row = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(row);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final Post post = posts.get(position);
            PostViewHolder viewHolder = (PostViewHolder) holder;
            // Both faces are loaded from assets on each bind; the bold face set further down is
            // the one the title keeps.
            Typeface mFaceLight = Typeface.createFromAsset(context.get().getAssets(), "helvetica.ttf");
            viewHolder.titleText.setTypeface(mFaceLight);

            // Posts that need acknowledgement and are not yet acknowledged show a preview string
            // instead of their stripped description.
            viewHolder.companyDescription.setText(post.isAckRequired && !post.isAcknowledge ? viewRef.get().getString(R.string.post_content_preview) : post.stripDesc);

            mFaceLight = Typeface.createFromAsset(context.get().getAssets(), "HelveticaBold.otf");
            viewHolder.titleText.setTypeface(mFaceLight);
            viewHolder.titleText.setText(post.name);

            viewHolder.createdBy.setText(String.format(context.get().getString(R.string.str_format_by), post.creatorName));
            // updatedAt must hold a number string, which is read as a long; the word "ago" is
            // removed from the relative time text.
            String time = TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), true).replace("ago", "");
            viewHolder.createdAt.setText(time);
            if (post.isAnnouncement || post.isCompanyAnnouncement) {
                viewHolder.announcementTxt.setVisibility(View.VISIBLE);
            } else {
                viewHolder.announcementTxt.setVisibility(View.GONE);
            }
            if (post.isCompanyMustRead || post.isDepartmentMustRead) {
                viewHolder.mustReadTxt.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the must-read label's space in the layout, while the
                // announcement label above collapses with GONE.
                viewHolder.mustReadTxt.setVisibility(View.INVISIBLE);
            }
            if (post.tile_image != null && !post.tile_image.isEmpty()) {
                viewHolder.pageBg.setImageURI(Uri.parse(post.tile_image));
                viewHolder.pageBg.setVisibility(View.VISIBLE);
            } else {
                // Setting Uri.EMPTY clears any image left from the post this recycled row showed
                // before.
                viewHolder.pageBg.setImageURI(Uri.EMPTY);
                viewHolder.pageBg.setVisibility(View.GONE);
            }
            // The listener captures the position from this bind, so onItemClick gets that index
            // into the list as it was then.
            viewHolder.postContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewRef.get().onItemClick(v, position);
                }
            });
        } else {
            // The recyclerView passed to the constructor must use a LinearLayoutManager, since its
            // manager is cast here.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            Log.d("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
            Log.d("position ", "" + position);

            if (posts.size() == 0) return;
            // If the last post is fully visible, the footer row is turned off and the list
            // refreshed 200 ms later rather than inside this bind call. Example: with 10 posts and
            // row 9 fully visible, 9 + 1 >= 10, so the footer goes.
            if ((layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= posts.size()) {
                noFooter = false;
                loading = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
                return;
            }
            // Otherwise more posts are requested only when the footer is the row right after the
            // last visible one; e.g. last visible 9 with the footer at 10 calls onLoadMore.
            if ((layoutManager.findLastVisibleItemPosition() + 1) == position) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
                loading = true;
            }
        }
    }



    /**
     * posts starts as a copy of objects, while allPosts is objects itself, so later changes the
     * caller makes to that list reach the filter but are not shown until the next filtering.
     */
    public ProjectPostRecyclerAdapter(final PostView view, Context context, int resourceId, ArrayList<Post> objects, RecyclerView recyclerView, OnLoadMoreListener onLoadMoreListener) {
        viewRef = new WeakReference<>(view);
        this.context = new SoftReference<>(context);
        this.itemLayoutRes = resourceId;
        posts = new ArrayList<>(objects);
        allPosts = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.loadMoreListener = onLoadMoreListener;

    }


    /**
     * A null list is ignored. Otherwise posts becomes a copy and allPosts that same copy, so the
     * caller's list stops being the filter's source; no refresh is sent, so the caller must notify
     * the adapter.
     */
    public void setData(ArrayList<Post> posts) {
        if (posts != null) {
            if (this.posts == null) {
                this.posts = new ArrayList<Post>();
            }
            this.posts = new ArrayList<Post>(posts);
            allPosts = this.posts;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    @Override
    public int getItemCount() {
        // With noFooter true the count is one more than the posts, e.g. 10 posts give 11 rows.
        return noFooter ? posts.size() + 1 : posts.size();
    }

    public void setNoFooter(boolean noFooter) {
        this.noFooter = noFooter;
    }

    class PostViewHolder extends RecyclerView.ViewHolder {

        TextView announcementTxt, mustReadTxt, companyDescription, createdAt, createdBy, titleText;
        SimpleDraweeView pageBg;
        LinearLayout postContainer;

        public PostViewHolder(View baseView) {
            super(baseView);
            announcementTxt = (TextView) baseView.findViewById(R.id.announcement_txt);
            mustReadTxt = (TextView) baseView.findViewById(R.id.mustread_txt);
            companyDescription = (TextView) baseView.findViewById(R.id.company_description);
            createdAt = (TextView) baseView.findViewById(R.id.created_at);
            createdBy = (TextView) baseView.findViewById(R.id.created_by);
            titleText = (TextView) baseView.findViewById(R.id.company_title);
            pageBg = baseView.findViewById(R.id.page_bg);
            LinearLayout lytImg = (LinearLayout) baseView
                    .findViewById(R.id.lyt_img);
            RelativeLayout lytInfo = (RelativeLayout) baseView
                    .findViewById(R.id.lyt_info);
            postContainer = (LinearLayout) baseView.findViewById(R.id.post_container);
            // The container takes the clicks that onBindViewHolder attaches.
            postContainer.setClickable(true);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadText;

        public FooterViewHolder(View baseView) {
            super(baseView);
            loadText = (TextView) baseView.findViewById(R.id.old_feeds_id);
            // The label comes from the PostView, so the view must still be held when a footer is
            // created.
            loadText.setText(viewRef.get().getString(R.string.fetch_older_posts));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(loadText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) baseView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    /**
     * Keeps posts whose title has a word starting with the query, searching allPosts on the
     * Filter's worker thread; publishResults then applies the result on the main thread.
     */
    public class postFilter extends Filter {
        /**
         * The previous constraint, compared in publishResults so repeating the same query does not
         * send another server request.
         */
        CharSequence lastQuery = "";
        int lastCount = 0;


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint counts as empty; the query is lowercased once so it can be
            // compared with lowercased title words.
            String charString = (constraint == null) ? "" : constraint.toString().toLowerCase();
            final ArrayList<Post> source = allPosts;
            FilterResults results = new FilterResults();
            if (!charString.equalsIgnoreCase("")) {
                List<Post> filteredPosts = new ArrayList<Post>();
                // A query of only spaces passes the first test but fails this one, so it returns
                // the whole source like an empty query.
                if (!TextUtils.isEmpty(charString.trim())) {
                    if (!source.isEmpty()) {
                        for (int i = 0; i < source.size(); i++) {
                            Post tempPost = source.get(i);
                            // Titles are split on single spaces, so a query that holds a space
                            // matches no word. Example: "sal" against "Q3 Sales Plan" gives "q3",
                            // "sales", "plan"; "sales" starts with "sal", so the post is added
                            // once thanks to the break, while "les" would match nothing.
                            String[] strWord = tempPost.name.toLowerCase().split(" ");
                            for (int j = 0; j < strWord.length; j++) {
                                if (strWord[j].startsWith(charString) || strWord[j].equalsIgnoreCase(charString)) {
                                    filteredPosts.add(tempPost);
                                    break;
                                }

                            }//end of strWord loop
                        }//end of allPosts loop
                    }
                    results.count = filteredPosts.size();
                    results.values = filteredPosts;

                } else {
                    results.count = source.size();
                    results.values = source;
                }

            }
            else {
                results.count = source.size();
                results.values = source;
            }

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Replaces the shown list. The unfiltered case hands back allPosts itself, so
                // both fields then share this list.
                posts = (ArrayList<Post>) results.values;
                lastCount = results.count;
                // An empty result turns the footer off, so the list shows no rows at all.
                if (lastCount == 0) {
                    noFooter = false;
                    notifyDataSetChanged();
                }
            }
            notifyDataSetChanged();

            // A server search runs only when three or fewer posts matched, both the previous and
            // the current query are non-empty, and they differ. Example: typing "a" into an empty
            // box sends nothing; then "ab" with 2 matches sends a search for "ab". The view's
            // intent extra "id" is passed along, or null when absent.
            if (lastCount <= 3) {
                if (lastQuery != null && lastQuery.length() > 0 && constraint.length() > 0
                        && !lastQuery.toString().equalsIgnoreCase(constraint.toString())) {

                    RequestUtility.searchProjectPostsOrWikis((ICacheModifiedListener) viewRef.get(), viewRef.get().getIntent().getStringExtra("id") != null ? viewRef.get().getIntent().getStringExtra("id") : null,
                            context.get().getApplicationContext(), 294,
                            1, 50, constraint.toString());
                }
                // Logged whenever the count is low, whether or not a request was sent.
                Log.d("POST VIEW_____", "____________________________REQUEST SENT");
            }
            // Stored after the check so the next call compares against this query.
            lastQuery = constraint;
        }


    }

}
