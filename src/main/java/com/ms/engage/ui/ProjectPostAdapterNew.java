/*
 * Binds a list of Post objects into RecyclerView cards, plus an optional trailing footer row that
 * shows a progress message and asks an OnLoadMoreListener for more posts. The constructor reads
 * server-version flags, the card color and the app flavor once, and those values then steer every
 * bind. onBindViewHolder fills the text and avatar, picks one of several tile layouts, lays out
 * the reaction icons and counts, and wires clicks that open profile, detail, viewer and
 * acknowledgement screens or start audio playback. Like, comment, reaction and acknowledge clicks
 * go to caller-supplied listeners, with the Post set as the view tag. The activity and context are
 * held through weak and soft references, and setFeedList, setData, setNoFooter and setProjectId
 * change the list and state between binds.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.text.CommonHelpers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class ProjectPostAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. VIEW_PROGRESS is used only for the slot at
     * index posts.size(), one past the last post.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROGRESS = 2;
    /**
     * Read when a PostViewHolder is built and again on every bind. It must therefore be set before
     * the first holders are created, or the like, reaction and view-count views of already-built
     * cards stay visible.
     */
    public boolean isScheduleOrDraftPost;
    private final View.OnClickListener clickListener;
    private ArrayList<Post> posts;
    /**
     * The activity is held weakly and the context softly, so the adapter does not keep either
     * alive. Each get() can return null once the referent is collected.
     */
    private final WeakReference<BaseActivity> activityRef;
    private final SoftReference<Context> contextRef;
    /**
     * Reset to false before each card's six reaction icons are laid out. It lets bindReactionCount
     * give the first visible icon a zero margin and every later one an overlapping margin.
     */
    private boolean marginSet;
    /**
     * Despite its name, true means a footer slot is counted, because getItemCount then returns
     * posts.size() + 1. It is cleared by the footer bind once every post fits on screen.
     */
    private boolean noFooter = false;
    private final LayoutInflater inflater;
    private final OnLoadMoreListener loadMoreListener;
    private final EmptyRecyclerView recyclerView;
    /**
     * Fixed tile height of 280dp converted to pixels once. It is applied only in the fallback tile
     * branch.
     */
    private final int imageHeight;
    private final boolean isServer14_2;
    boolean isServer14_4;
    View.OnLongClickListener longClickListener;
    boolean isServer15_5;
    private boolean isDarkCard;
    private String projectId;
    private boolean isYard4App;

    public ProjectPostAdapterNew(BaseActivity activity, Context context, ArrayList<Post> posts, EmptyRecyclerView recyclerView,
                                 OnLoadMoreListener loadMoreListener, View.OnClickListener clickListener,
                                 View.OnLongClickListener longClickListener) {
        activityRef = new WeakReference<>(activity);
        contextRef = new SoftReference<>(context);

        // Copies the caller's list into a new ArrayList, so later changes to the caller's list do
        // not reach the adapter until setFeedList or setData is called.
        this.posts = new ArrayList<>(posts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;

        // The footer is only enabled when the first batch is larger than Constants.WIKIS_LIMIT. A
        // list at or below that size starts without a footer slot.
        if (posts.size() > Constants.WIKIS_LIMIT) noFooter = true;

        imageHeight = UiUtility.dpToPx(activity, 280.0F);
        isServer14_2 = Utility.isServerVersion14_2(context);
        isServer14_4 = Utility.isServerVersion14_4(activity);
        // The card color and the server flags are fixed for the adapter's lifetime. This is why
        // the dark-card styling in onBindViewHolder never needs to be undone on recycled views.
        isDarkCard = ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
        isYard4App = context.getResources().getBoolean(R.bool.isYard4App);
        this.longClickListener = longClickListener;

        isServer15_5 = Utility.isServerVersion15_5(context);
    }

    /**
     * Shows one reaction icon when its count is positive and hides it otherwise. The first visible
     * icon gets a zero left margin and later ones get -20 px, so visible icons overlap in a row.
     * For example, with like 0, superlike 3 and haha 1, like is hidden, superlike gets margin 0
     * and haha gets -20.
     */
    private void bindReactionCount(int likeCount, View reactionView, Post post) {
        if (likeCount > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reactionView.getLayoutParams();
            // The margin depends on call order: the caller must reset marginSet and then call this
            // once per reaction type, in display order.
            if (!marginSet) {
                layoutParams.setMargins(0, 0, 0, 0);
                marginSet = true;
            } else {
                layoutParams.setMargins(-20, 0, 0, 0);
            }
            reactionView.setVisibility(View.VISIBLE);
            reactionView.setOnClickListener(clickListener);
            reactionView.setLayoutParams(layoutParams);
            // Tagging the view with the post lets the shared clickListener know which post's
            // reactions were tapped.
            reactionView.setTag(post);
        } else {
            reactionView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the view's aspect ratio to the image's width divided by its height, cast to float to
     * avoid integer division. An 800x600 image gives 1.333 rather than 1. A null info leaves the
     * current ratio unchanged.
     */
    final void setImageAspectRatio(final SimpleDraweeView targetImage, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            targetImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    @Override
    public int getItemCount() {
        // When the footer is enabled, one extra item is counted at index posts.size(), and
        // getItemViewType maps that index to the progress footer.
        if (noFooter)
            return posts.size() + 1;

        return posts.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it shifts whenever posts are inserted or removed
        // above an item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index equal to posts.size() is a footer. That index exists only when
        // getItemCount added the extra slot.
        return (position == posts.size()) ? VIEW_PROGRESS : VIEW_ITEM;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_ITEM gets the footer layout.
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.company_news_item, parent, false);
            return new PostViewHolder(v);
        } else {
            View v = this.inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_ITEM) {
            PostViewHolder postViewHolder = (PostViewHolder) holder;
            // Valid because only positions below posts.size() have VIEW_ITEM type.
            Post post = posts.get(position);

            postViewHolder.titleView.setText(KUtility.INSTANCE.fromHtml(post.name));
            // Wraps the creator name in bold HTML tags. The fromHtml call below turns the tags
            // into styled text.
            String author = CommonHelpers.appendAndBuild(new StringBuilder().append("<b>"), post.creatorName, "</b>");
            // Only unpublished (draft or scheduled) posts that belong to a team rather than the
            // company get the team name appended, through a format string that takes the bolded
            // author and the team name.
            if (((post.isDraft || post.isScheduled) && !post.teamName.isEmpty() && !post.isCompanyPost)) {
                String team = String.format(contextRef.get().getString(R.string.in_formatted_font_color), author, post.teamName);
                author = team;
            }

            postViewHolder.createdByView.setText(KUtility.INSTANCE.fromHtml(author));
            String timeStamp = post.createdAt;
            // On 15.5 servers the shown time is the update time, unless updatedAt is null or the
            // string "0". In those cases it falls back to createdAt.
            if (isServer15_5) {
                timeStamp = (post.updatedAt != null && !post.updatedAt.equals("0")) ? post.updatedAt : post.createdAt;
            }
            if (timeStamp != null && !timeStamp.isEmpty()) {
                // The timestamp must be a decimal string, because Long.parseLong throws on
                // anything else. An empty or null timestamp hides the time view instead.
                postViewHolder.createdAtView.setText(TimeUtility.formatTime(Long.parseLong(timeStamp)));
                postViewHolder.createdAtView.setVisibility(View.VISIBLE);
            } else
                postViewHolder.createdAtView.setVisibility(View.GONE);

            SimpleDraweeView imageView = postViewHolder.profileImageView;
            if (post.creatorImgUrl != null && post.creatorImgUrl.length() > 0) {
                imageView.setVisibility(View.VISIBLE);

                // Builds a colleague record from the post's creator fields and registers it in the
                // master colleague cache before the avatar is shown.
                EngageUser user = new EngageUser(post.creatorID, post.creatorName);
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";
                user.imageUrl = post.creatorImgUrl;
                user.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(user);

                // Computed after the user is added to the cache. A default-photo URL makes the
                // avatar load Uri.EMPTY, so only the name-based placeholder is drawn.
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                // Shape setting 2 turns the avatar into a circle. This only happens if the
                // hierarchy already has rounding params, and they are changed in place and set
                // back.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        imageView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), post.creatorName));

                // Spaces in the image URL are encoded as %20 before parsing.
                imageView.setImageURI(user.hasDefaultPhoto || post.creatorImgUrl == null ? Uri.EMPTY : Uri.parse(post.creatorImgUrl.replaceAll(" ", "%20")));

                imageView.setOnClickListener(v -> {
                    String felixId = post.creatorID;
                    Cache.getInstance().buildColleaguesActionList(contextRef.get());
                    Intent mIntent = null;
                    // Tapping your own avatar opens your own profile, and any other id opens that
                    // colleague's profile. Guest users get no intent, so the tap does nothing for
                    // them.
                    if (felixId.equals(Engage.felixId)) {
                        if (!Engage.isGuestUser)
                            mIntent = new Intent(activityRef.get(), SelfProfileView.class);
                        else mIntent = null;
                    } else {
                        if (!Engage.isGuestUser)
                            mIntent = new Intent(activityRef.get(), ColleagueProfileView.class);
                        else
                            mIntent = null;
                    }
                    if (mIntent != null) {
                        mIntent.putExtra("felixId", felixId);
                        mIntent.putExtra("following", "");
                        mIntent.putExtra("currentTabNumber", 1);
                        // Set on the activity just before launching a screen. The same step
                        // appears before every launch in this adapter.
                        activityRef.get().isActivityPerformed = true;
                        activityRef.get().startActivity(mIntent);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
                // Clears the listener left over from a recycled card that had an avatar.
                imageView.setOnClickListener(null);
            }

            // Hidden up front. Only the icon-font branch below shows it again.
            postViewHolder.awesomeTextView.setVisibility(View.GONE);
            // The tile area takes one of five forms, checked in this order. First, an
            // unacknowledged post that needs acknowledgement (14.2 servers, non-drafts) shows a
            // white preview text tile and the acknowledge button. Second, a post with icon
            // properties shows an icon-font tile. Third, a usable tile image is loaded. Fourth, on
            // 14.2 servers, a colored text tile shows the title. Fifth, otherwise, an empty
            // fixed-size image area is shown.
            if (isServer14_2 && !post.isDraft && post.isAckRequired && !post.isAcknowledge) {
                postViewHolder.tileTextView.setVisibility(View.VISIBLE);
                postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
                postViewHolder.tileImageView.setVisibility(View.GONE);
                postViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
                postViewHolder.tileTextView.setTextSize(16f);
                postViewHolder.tileTextView.setGravity(Gravity.CENTER_VERTICAL);
                postViewHolder.tileTextView.setText(R.string.post_content_preview);

                postViewHolder.ackButton.setVisibility(View.VISIBLE);
                // The acknowledge button carries the post as its tag so the shared clickListener
                // can act on it.
                postViewHolder.ackButton.setTag(post);
                postViewHolder.ackButton.setOnClickListener(clickListener);
            } else if (post.iconProperties != null && !post.iconProperties.isEmpty()) {
                postViewHolder.tileTextView.setVisibility(View.GONE);
                postViewHolder.tileImageView.setVisibility(View.GONE);
                postViewHolder.awesomeTextView.setVisibility(View.VISIBLE);

                postViewHolder.ackButton.setVisibility(View.GONE);

                postViewHolder.tileTextLayout.setVisibility(View.GONE);

                postViewHolder.titleView.setVisibility(View.VISIBLE);

                try {
                    // iconProperties is split on ':' into icon name, background color and text
                    // color. For example, "star:#336699:#FFFFFF" gives icon "star" on a #336699
                    // background with #FFFFFF text. Fewer than three parts, or a color
                    // Color.parseColor rejects, throws and is swallowed, leaving the tile partly
                    // styled.
                    String[] properties = post.iconProperties.split(":");
                    String icon = properties[0];
                    String bgcolor = properties[1];
                    String forecolor = properties[2];

                    postViewHolder.awesomeTextView.setBackgroundColor(Color.parseColor(bgcolor));
                    postViewHolder.awesomeTextView.setTextColor(Color.parseColor(forecolor));

                    // The typeface is chosen by the icon name, and the glyph text is the string
                    // resource with that same name.
                    Typeface fontAwesome = TextDrawable.getFont(contextRef.get(), icon);
                    postViewHolder.awesomeTextView.setTypeface(fontAwesome);
                    postViewHolder.awesomeTextView.setText(Utility.getStringResourceByName(contextRef.get(), icon));
                } catch (Exception ignored) {

                }
            } else {
                // Any non-empty tile image is used on pre-14.2 servers. On 14.2 servers it is also
                // rejected if it is a default post URL, contains "...", or is the iframe
                // placeholder path, and those posts fall through to the colored text tile.
                if (post.tile_image != null && !post.tile_image.isEmpty() && (!isServer14_2 || (!Utility.isDefaultPostUrl(post.tile_image) && !post.tile_image.contains("...") && !post.tile_image.equals("/ce/pulse/images/iframe_placeholder.png")))) {
                    postViewHolder.tileImageView.setVisibility(View.VISIBLE);
                    postViewHolder.ackButton.setVisibility(View.GONE);

                    PostImageControllerListener postImageControllerListener = new PostImageControllerListener(this, postViewHolder);

                    if (!post.tile_image.startsWith("https://")) {
                        post.tile_image = CommonHelpers.newBuilder("https://")
                                .append(Engage.domain).append(".").append(Engage.url)
                                .append(post.tile_image).toString();
                    }

                    // The Fresco controller reuses the view's old controller, autoplays
                    // animations, keeps the last image on failure, and reports load events to a
                    // listener that holds this adapter and the holder.
                    PipelineDraweeControllerBuilder mDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                    AbstractDraweeController controller = ((PipelineDraweeControllerBuilder)
                            CommonHelpers.withPlaceholder(contextRef.get(), R.drawable.placeholder_1, mDraweeControllerBuilder))
                            .setImageRequest(ImageRequest.fromUri(post.tile_image))
                            .setOldController(postViewHolder.tileImageView.getController())
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .setControllerListener(postImageControllerListener)
                            .build();

                    if (controller != null)
                        postViewHolder.tileImageView.setController(controller);

                    postViewHolder.tileImageView.setBackgroundResource(R.color.post_bg_color);
                    postViewHolder.tileTextView.setVisibility(View.GONE);
                    postViewHolder.tileImageView.setVisibility(View.VISIBLE);
                    postViewHolder.titleView.setVisibility(View.VISIBLE);
                    postViewHolder.ackButton.setVisibility(View.GONE);
                    // No gravity clears the CENTER_VERTICAL that the acknowledgement branch set on
                    // this recycled view.
                    postViewHolder.tileTextView.setGravity(Gravity.NO_GRAVITY);
                    postViewHolder.tileTextLayout.setVisibility(View.GONE);
                } else if (isServer14_2) {
                    postViewHolder.tileTextView.setVisibility(View.VISIBLE);
                    postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
                    postViewHolder.tileImageView.setVisibility(View.GONE);
                    postViewHolder.titleView.setVisibility(View.GONE);

                    String title = KUtility.INSTANCE.fromHtml(post.name).toString();

                    postViewHolder.tileTextView.setText(title);
                    // charAt(0) needs a non-empty title. The character is lowercased first, so
                    // "News" and "news" get the same color.
                    char firstChar = title.toLowerCase().charAt(0);
                    String color = Utility.getPostColorOfChar(firstChar);
                    postViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.news_background));

                    // This color replaces the news_background color set on the line above.
                    postViewHolder.tileTextView.setBackgroundColor(Color.parseColor(color));
                    postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                    postViewHolder.ackButton.setVisibility(View.GONE);

                    postViewHolder.tileTextView.setTextSize(32f);
                } else {
                    // Fallback tile: no image is requested. The view gets a 280dp height, full
                    // width and a 1.2 aspect ratio on the news background color.
                    postViewHolder.tileImageView.setBackgroundResource(R.color.news_background);
                    ViewGroup.LayoutParams layoutParams = postViewHolder.tileImageView.getLayoutParams();
                    layoutParams.height = imageHeight;

                    layoutParams = postViewHolder.tileImageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    postViewHolder.tileImageView.setAspectRatio(1.2f);

                    postViewHolder.tileTextView.setVisibility(View.GONE);
                    postViewHolder.tileImageView.setVisibility(View.VISIBLE);
                    postViewHolder.titleView.setVisibility(View.VISIBLE);
                    postViewHolder.ackButton.setVisibility(View.GONE);
                    postViewHolder.tileTextLayout.setVisibility(View.GONE);
                }
            }

            // Inside a PostView the tap is handed to that activity with the post. Elsewhere, 15.2
            // servers open the reader detail screen with post type "P", and older servers open
            // ShareScreen. Both of these mark the post as a draft and pass the write-a-post filter
            // string.
            postViewHolder.itemView.setOnClickListener(v -> {
                Intent mIntent;
                if (activityRef.get() instanceof PostView) {
                    ((PostView) activityRef.get()).a(post);
                } else {
                    if (Utility.isServerVersion15_2(contextRef.get())) {
                        mIntent = new Intent(activityRef.get(), NewReaderPostDetailActivity.class);
                        mIntent.putExtra("id", ((MModel) post).id);
                        mIntent.putExtra("isDraftPost", true);
                        mIntent.putExtra("post_type", "P");
                    } else {
                        mIntent = new Intent(activityRef.get(), ShareScreen.class);
                        mIntent.putExtra("postId", ((MModel) post).id);
                        mIntent.putExtra("isDraftPost", true);
                    }
                    mIntent.putExtra("FILTER_STRING", activityRef.get().getString(R.string.str_write_a_post));
                    activityRef.get().isActivityPerformed = true;
                    activityRef.get().startActivity(mIntent);
                }
            });

            // Long press on the like label goes to the caller's listener, for example to pick a
            // reaction. A plain tap goes to the shared click listener.
            postViewHolder.likeTextView.setOnLongClickListener(longClickListener);

            postViewHolder.likeTextView.setOnClickListener(clickListener);
            // The comment button is tagged with the post so the shared listener knows which post
            // to comment on.
            postViewHolder.itemView.findViewById(R.id.commentBtn).setTag(post);
            postViewHolder.itemView.findViewById(R.id.commentBtn).setOnClickListener(clickListener);
            PressEffectHelper.attach(postViewHolder.likeTextView);

            postViewHolder.likeTextView.setTag(post);

            // Must be reset here, before the six calls below, or the first visible icon of this
            // card would inherit the overlapping margin from the previous card.
            marginSet = false;
            bindReactionCount(post.likeCount, holder.itemView.findViewById(R.id.reaction_like_img), post);
            bindReactionCount(post.superlikeCount, holder.itemView.findViewById(R.id.reaction_superlike_img), post);
            bindReactionCount(post.hahaCount, holder.itemView.findViewById(R.id.reaction_haha_img), post);
            bindReactionCount(post.yayCount, holder.itemView.findViewById(R.id.reaction_yay_img), post);
            bindReactionCount(post.wowCount, holder.itemView.findViewById(R.id.reaction_wow_img), post);
            bindReactionCount(post.sadCount, holder.itemView.findViewById(R.id.reaction_sad_img), post);

            // The total is the sum of all six reaction counts. It is shown through
            // Utility.formatTotalCount, and it hides both the total and the reaction/view row when
            // it is zero.
            int reactionCount = post.likeCount + post.superlikeCount + post.sadCount + post.wowCount + post.yayCount + post.hahaCount;

            TextView totalCountTextView = holder.itemView.findViewById(R.id.reaction_count_total);
            totalCountTextView.setTag(post);
            totalCountTextView.setOnClickListener(clickListener);
            totalCountTextView.setText(Utility.formatTotalCount(reactionCount));

            if (reactionCount == 0) {
                totalCountTextView.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.GONE);
            } else {
                totalCountTextView.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
            }

            // With the view-count link enabled, tapping the view count opens the list of viewers,
            // passing the count as a string and request code 2001. Otherwise the listener is
            // cleared so a recycled card cannot keep an old one.
            if (ConfigurationCache.isPostViewCountLinkConfig) {
                postViewHolder.viewLayout.setOnClickListener(v -> {
                    Intent mIntent = new Intent(activityRef.get(), WikiUserViewList.class);
                    mIntent.putExtra("wikiID", ((MModel) post).id);
                    mIntent.putExtra("totalCount", "" + post.viewsCount);
                    mIntent.putExtra("fromPost", true);
                    activityRef.get().isActivityPerformed = true;
                    activityRef.get().startActivityForResult(mIntent, 2001);
                });
            } else {
                postViewHolder.viewLayout.setOnClickListener(null);
            }

            // Opens the acknowledgement list with post type 2. The project id comes from
            // setProjectId and is null if that was never called.
            postViewHolder.ackLayout.setOnClickListener(view -> {
                Intent intent = new Intent(contextRef.get(), AlertAcknowledgedActivity.class);
                intent.putExtra("postID", ((MModel) post).id);
                intent.putExtra("postType", 2);
                intent.putExtra("projectID", projectId);
                intent.putExtra("isAlertPost", post.isAlertPost);
                activityRef.get().isActivityPerformed = true;
                activityRef.get().startActivityForResult(intent, 2001);
            });

            if (post.isCompanyAnnouncement || post.isAnnouncement)
                postViewHolder.announcementView.setVisibility(View.VISIBLE);
            else
                postViewHolder.announcementView.setVisibility(View.GONE);

            if (post.isCompanyMustRead || post.isDepartmentMustRead)
                postViewHolder.mustReadView.setVisibility(View.VISIBLE);
            else
                postViewHolder.mustReadView.setVisibility(View.GONE);

            if (!post.canComment)
                postViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.GONE);
            else
                postViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.VISIBLE);

            // With view counts enabled, alert posts and, on 14.4 servers, posts needing
            // acknowledgement show an acknowledgement count in place of the view count. Other
            // posts show the view count. Either count is hidden when it is zero or in the Yard4
            // app flavor.
            if (ConfigurationCache.postViewCountVisibility) {
                if (post.isAlertPost || (post.isAckRequired && isServer14_4)) {
                    postViewHolder.alertView.setVisibility(post.isAlertPost ? View.VISIBLE : View.GONE);
                    // Set visible first, then immediately narrowed by the ackCount check below.
                    postViewHolder.ackLayout.setVisibility(View.VISIBLE);
                    postViewHolder.viewLayout.setVisibility(View.GONE);

                    if (post.ackCount > 0 && !isYard4App) {
                        postViewHolder.ackLayout.setVisibility(View.VISIBLE);
                        postViewHolder.ackCountView.setText("" + post.ackCount);
                    } else {
                        postViewHolder.ackLayout.setVisibility(View.GONE);
                    }
                } else {
                    postViewHolder.alertView.setVisibility(View.GONE);
                    postViewHolder.ackLayout.setVisibility(View.GONE);

                    if (post.viewsCount > 0 && !isYard4App) {
                        postViewHolder.viewLayout.setVisibility(View.VISIBLE);
                        postViewHolder.viewCountView.setText(String.valueOf(post.viewsCount));
                        // A positive view count forces the reaction/view row visible even when
                        // there are no reactions.
                        holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
                    } else {
                        postViewHolder.viewLayout.setVisibility(View.GONE);
                        // With no view count, the row stays only if at least one reaction exists.
                        // This repeats the reactionCount sum computed above.
                        int reactionAndViewCount = post.likeCount + post.superlikeCount + post.sadCount + post.wowCount + post.yayCount + post.hahaCount;
                        holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(reactionAndViewCount == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            } else {
                // When view counts are turned off, only these two layouts are hidden. The
                // reaction/view row keeps the visibility set by the reaction total above.
                postViewHolder.ackLayout.setVisibility(View.GONE);
                postViewHolder.viewLayout.setVisibility(View.GONE);
            }

            if (post.isVoiceEnabled) {
                postViewHolder.podcastIconView.setVisibility(View.VISIBLE);
                // Tapping the podcast icon starts the audio service in the foreground with the
                // voice URL and the poster's short name.
                postViewHolder.podcastIconView.setOnClickListener(v -> {
                    String mAudioFilePath = post.voiceUrl;
                    String mPostByName = post.shortName;
                    Intent mIntent = new Intent(contextRef.get(), AudioExoService.class);
                    mIntent.putExtra("url", mAudioFilePath);
                    mIntent.putExtra("name", mPostByName);
                    ContextCompat.startForegroundService(contextRef.get(), mIntent);

                    // Checked right after the service is started. If no player exists yet and a
                    // base activity is alive, the bottom player bar is shown.
                    if (AudioExoService.Companion.getPlayer() == null && BaseActivity.baseIntsance.get() != null) {
                        BaseActivity.baseIntsance.get().showPlayerBottom();
                    }
                });
            } else {
                postViewHolder.podcastIconView.setVisibility(View.GONE);
            }

            // Dark styling is only ever applied, never reverted. This is safe for recycled views
            // because isDarkCard is set once in the constructor and is the same for every card.
            if (isDarkCard) {
                int white = ContextCompat.getColor(contextRef.get(), R.color.white);
                postViewHolder.titleView.setTextColor(white);
                postViewHolder.likeTextView.setTextColor(white);
                TextView likeIconView = postViewHolder.itemView.findViewById(R.id.like_icon_view);
                likeIconView.setTextColor(white);
                postViewHolder.createdByView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.time_stamp_color));
                postViewHolder.viewCountView.setTextColor(white);
                postViewHolder.ackCountView.setTextColor(white);
                TextView ivTextView = postViewHolder.itemView.findViewById(R.id.imageView2);
                ivTextView.setTextColor(white);
                TextView ivTextViewAck = postViewHolder.itemView.findViewById(R.id.ack_imageView);
                ivTextViewAck.setTextColor(white);
                TextView ivTextViewIconView = postViewHolder.itemView.findViewById(R.id.like_icon_view);
                ivTextViewIconView.setTextColor(white);
                TextView tvReactionCountTotal = postViewHolder.itemView.findViewById(R.id.reaction_count_total);
                tvReactionCountTotal.setTextColor(white);

                View parent = postViewHolder.itemView.findViewById(R.id.parent);
                parent.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_mode));

                TextView commentIV = postViewHolder.itemView.findViewById(R.id.commentBtn);
                commentIV.setTextColor(white);
                TextView podcastIV = postViewHolder.itemView.findViewById(R.id.podcastIcon);
                podcastIV.setTextColor(white);
                View devider1 = postViewHolder.itemView.findViewById(R.id.divider1);
                devider1.setBackgroundColor(white);
                View devider2 = postViewHolder.itemView.findViewById(R.id.divider2);
                devider2.setBackgroundColor(white);
            }

            // A liked post's label uses the theme color. Otherwise it is white on dark cards and
            // black_dark on light cards.
            postViewHolder.likeTextView.setTextColor(post.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()) : ContextCompat.getColor(activityRef.get(), isDarkCard ? R.color.white : R.color.black_dark)
            );

            // Drafts and scheduled posts hide the whole like, comment and podcast row.
            if (isScheduleOrDraftPost) {
                postViewHolder.itemView.findViewById(R.id.likeCommentPodcastLayout).setVisibility(View.GONE);
            } else {
                postViewHolder.itemView.findViewById(R.id.likeCommentPodcastLayout).setVisibility(View.VISIBLE);
            }

        } else {
            // Footer item: shows loading progress and triggers loading more posts.
            final LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no posts there is nothing to page from, so the footer does nothing.
            if (posts.size() == 0)
                return;
            // If every post is already fully visible, there is nothing to scroll to. The footer
            // slot is dropped and the list refreshes after 200 ms instead of loading more. For
            // example, with 10 posts and the last completely visible index 9, 9 + 1 >= 10, so the
            // footer is removed.
            if (mLayoutManager != null && mLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= posts.size()) {
                noFooter = false;
                // The refresh is posted to the Handler of the current thread rather than called
                // directly from inside this bind.
                new Handler().postDelayed(this::notifyDataSetChanged, 200);
                return;
            }

            if (mLayoutManager != null) {
                // More posts are requested only when one past the last visible index equals this
                // footer's position. For example, with 25 posts the footer sits at 25, so a last
                // visible index of 24 triggers onLoadMore.
                int lastVisiblePos = mLayoutManager.findLastVisibleItemPosition() + 1;
                if (lastVisiblePos == position) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Replaces the list reference itself, with no copy and no change notification. The caller must
     * notify the adapter, and later edits to the caller's list show through.
     */
    public void setData(ArrayList<Post> posts) {
        this.posts = posts;
    }

    // Public functions
    public void setFeedList(ArrayList<Post> posts) {
        this.posts.clear();
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Changes only the flag. It takes effect on the next item-count query, for example after a
     * notify call.
     */
    public void setNoFooter(boolean isNoFooter) {
        this.noFooter = isNoFooter;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    // View Holder for list item
    class PostViewHolder extends RecyclerView.ViewHolder {
        final View announcementView;
        final View mustReadView;
        final View alertView;
        final TextView createdByView;
        final TextView createdAtView;
        final TextView titleView;
        final SimpleDraweeView profileImageView;
        final SimpleDraweeView tileImageView;
        final TextView likeTextView;
        final View viewLayout;
        final TextView viewCountView;
        final TextView podcastIconView;
        final TextView tileTextView;
        final RelativeLayout tileTextLayout;
        TextView awesomeTextView;
        View ackButton;
        View ackLayout;
        TextView ackCountView;

        PostViewHolder(View v) {
            super(v);
            announcementView = v.findViewById(R.id.announcement_txt);
            mustReadView = v.findViewById(R.id.mustread_txt);
            alertView = v.findViewById(R.id.post_alert_txt);
            awesomeTextView = v.findViewById(R.id.post_text_awsome_view);
            TextView descriptionView = v.findViewById(R.id.company_description);
            createdAtView = v.findViewById(R.id.created_at);
            createdByView = v.findViewById(R.id.created_by);
            titleView = v.findViewById(R.id.company_title);
            tileImageView = v.findViewById(R.id.tile_image);
            profileImageView = v.findViewById(R.id.profile_img);
            LinearLayout lytImage = v.findViewById(R.id.lyt_img);
            RelativeLayout lytInfo = v.findViewById(R.id.lyt_info);
            likeTextView = v.findViewById(R.id.like_txt);
            viewLayout = v.findViewById(R.id.view_layout);
            viewCountView = v.findViewById(R.id.view_count);
            v.findViewById(R.id.pin_it_btn_parent);
            podcastIconView = v.findViewById(R.id.podcastIcon);
            ConfigurationCache.postCardColor.equalsIgnoreCase("dark");

            tileTextView = v.findViewById(R.id.tileTextView);
            ackButton = v.findViewById(R.id.ackPostBtn);
            MAThemeUtil.INSTANCE.setThemeSelectorBackground(ackButton);
            ackLayout = v.findViewById(R.id.ack_layout);
            ackCountView = v.findViewById(R.id.ack_count_txt);
            tileTextLayout = v.findViewById(R.id.tiletextView_layout);
            // This hiding happens once, when the holder is built, so it depends on the flag's
            // value at that time rather than at bind time.
            if (isScheduleOrDraftPost) {
                v.findViewById(R.id.like_layout).setVisibility(View.GONE);
                v.findViewById(R.id.imageView2).setVisibility(View.GONE);
                v.findViewById(R.id.reaction_layout).setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Footer row holding a themed progress bar and an "older posts" text. The text is built from
     * two string resources with a space between them.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView footerText;

        FooterViewHolder(View v) {
            super(v);
            footerText = v.findViewById(R.id.old_feeds_id);

            StringBuilder builder = new StringBuilder()
                    .append(activityRef.get().getString(R.string.fetching_older))
                    .append(" ");
            footerText.setText(CommonHelpers.appendString(contextRef.get(), R.string.str_posts, builder));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, so their on-screen size varies with screen
            // density.
            layoutParams.setMargins(100, 10, 10, 10);
            layoutParams.gravity = Gravity.CENTER;
            footerText.setLayoutParams(layoutParams);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) v.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }
}
