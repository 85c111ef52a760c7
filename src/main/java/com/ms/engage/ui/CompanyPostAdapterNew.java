/*
 * Shows a list of Feed posts as cards in a RecyclerView, with an optional extra footer row that
 * reads "fetching older" and shows a progress bar. Positions below feeds.size() are type 1 post
 * cards; position feeds.size() is the type 2 footer, which exists only while noFooter is true.
 * Binding the footer either removes it, when the end of the list is fully visible, or asks
 * loadMoreListener for more items. Card controls pass their Feed through the view tag to one
 * shared click listener. The server-version, dark-mode and Yard flags are read once in the
 * constructor and shape every bind.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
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
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import ms.imfusion.model.MModel;
import app.text.CommonHelpers;

/**
 * Keeps its own copy of the feed list, so it changes only through setFeedList. Some state is
 * shared across binds: reactionMarginSet is reset before each card's reaction icons are laid out,
 * and noFooter decides the extra row.
 */
public class CompanyPostAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OnLoadMoreListener loadMoreListener;
    private final View.OnClickListener clickListener;
    private final ArrayList<Feed> feeds;
    private final SoftReference<Context> contextRef;
    private final LayoutInflater inflater;
    private final EmptyRecyclerView recyclerView;
    /**
     * When true, getItemCount reports one extra row, which getItemViewType maps to the footer. The
     * constructor sets it for an initial list longer than Constants.WIKIS_LIMIT, a footer bind
     * clears it, and setNoFooter can set it either way.
     */
    private boolean noFooter;
    /**
     * Read once from the server version. On 14.2 servers, unacknowledged required posts show a
     * preview tile, and posts without an image get a coloured text tile.
     */
    private final boolean isServerVersion14_2;
    /**
     * On 14.4 servers, an ack-required post shows the acknowledgement count in place of the view
     * count.
     */
    boolean isServerVersion14_4;
    /**
     * On 15.5 servers, the card shows the updated time in place of the created time when one is
     * present.
     */
    boolean isServerVersion15_5;
    /**
     * Picks the footer label, either the post plural name or the company news label. It is read
     * only when a footer holder is created.
     */
    private boolean postModule;
    /**
     * Height in pixels for the fallback tile image, set to 280dp converted for the device density.
     */
    private int imageHeight;
    /**
     * Per-card flag shared with bindReactionView. It is false until the first visible reaction
     * icon of the current card has been placed.
     */
    private boolean reactionMarginSet;
    /**
     * Used to start activities for a result and to set isActivityPerformed before each launch.
     */
    private BaseActivity activity;
    private final OnItemClick itemClickListener;
    /**
     * True when ConfigurationCache.postCardColor equals "dark", ignoring case. It switches card
     * colours to white text on the dark post background.
     */
    private boolean darkMode;
    /**
     * Read from the isYard4App resource boolean. When true, the view and acknowledgement counts
     * stay hidden even when they are above zero.
     */
    private boolean isYardApp;
    private View.OnLongClickListener longClickListener;

    /**
     * The context is held through a SoftReference, and every later use reads contextRef.get() at
     * that moment. The feed list is copied, so later edits to the caller's list do not show until
     * setFeedList is called.
     */
    public CompanyPostAdapterNew(BaseActivity baseActivity, Context context, ArrayList<Feed> feeds1, EmptyRecyclerView recyclerView,
                                 OnLoadMoreListener loadMoreListener1, View.OnClickListener clickListener1, OnItemClick itemClickListener, View.OnLongClickListener longClickListener) {
        noFooter = false;
        this.activity=baseActivity;
        this.contextRef = new SoftReference<>(context);
        this.feeds = new ArrayList<>(feeds1);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        loadMoreListener = loadMoreListener1;
        clickListener = clickListener1;
        // For example, a first page of WIKIS_LIMIT + 1 posts starts with the footer row; a page of
        // exactly WIKIS_LIMIT posts starts without it.
        if (feeds1.size()> Constants.WIKIS_LIMIT) {
            noFooter = true;
        }
        imageHeight = UiUtility.dpToPx(context, 280.0F);
        isServerVersion14_2 = Utility.isServerVersion14_2(context);
        isServerVersion14_4 = Utility.isServerVersion14_4(baseActivity);
        this.itemClickListener = itemClickListener;
        darkMode = ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
        isYardApp = context.getResources().getBoolean(R.bool.isYard4App);
        this.longClickListener=longClickListener;
        isServerVersion15_5=Utility.isServerVersion15_5(context);
    }

    boolean logoEnabled;


    /**
     * Shows one reaction icon only if its count is above zero and tags it with the feed for the
     * shared click listener. The first icon shown on a card gets a zero left margin and each later
     * one gets -20 px, so the icons overlap. For example, with like 0, superlike 3 and haha 1:
     * like is hidden, superlike gets margin 0 and haha gets -20. The caller must reset
     * reactionMarginSet before the first call for each card.
     */
    private void bindReactionView(int count, View reactView, Feed feed) {

        if (count > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) reactView.getLayoutParams();
            if (!reactionMarginSet) {
                lp.setMargins(0, 0, 0, 0);
                reactionMarginSet = true;
            } else {
                lp.setMargins(-20, 0, 0, 0);
            }
            reactView.setVisibility(View.VISIBLE);
            reactView.setOnClickListener(clickListener);
            reactView.setLayoutParams(lp);
            reactView.setTag(feed);
        } else {
            reactView.setVisibility(View.GONE);
        }

    }

    /*
     * Here FooterViewHolder is for footerView progressbar
     */
    @SuppressLint("SetTextI18n")
    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The label is built once, when the holder is created, so changing postModule later does
         * not relabel footers that already exist.
         */
        final TextView footerText;

        /**
         * Builds the label as the "fetching older" string, a space and the plural name, centred
         * with a 100 px left margin. Both the label and the progress bar take the theme colour.
         */
        FooterViewHolder(View view) {
            super(view);
            footerText = view.findViewById(R.id.old_feeds_id);
            StringBuilder builder = new StringBuilder();
            builder.append(contextRef.get().getString(R.string.fetching_older));
            builder.append(" ");
            builder.append(postModule ? ConfigurationCache.PostPluralName : ConfigurationCache.CompanyNewsLabelName);
            footerText.setText(builder.toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(100, 10, 10, 10);
            params.gravity = Gravity.CENTER;
            footerText.setLayoutParams(params);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            ProgressBar progressBar = view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        }
    }

    /**
     * Finds each child view once, so binding does not repeat the lookups for the fields it keeps.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        final TextView tileTextView;
        final View ackButton;
        final TextView titleView;
        final TextView createdByView;
        final TextView createdAtView;
        final SimpleDraweeView tileImage;
        final SimpleDraweeView profileImage;
        final TextView postTextView;
        final TextView likeTextView;
        final View viewLayout;
        final TextView viewCountView;
        final TextView podcastIconView;
        TextView ackCountView;
        final View ackLayout;
        final View announcementView;
        final View mustReadView;
        final RelativeLayout tileTextLayout;
        final View archivedView;
        final View postAlertView;


        PostViewHolder(View view) {
            super(view);
            announcementView = view.findViewById(R.id.announcement_txt);
            mustReadView = view.findViewById(R.id.mustread_txt);
            postAlertView = view.findViewById(R.id.post_alert_txt);

            TextView postContentView = view.findViewById(R.id.company_description);

            createdAtView = view.findViewById(R.id.created_at);

            createdByView = view.findViewById(R.id.created_by);
            titleView = view.findViewById(R.id.company_title);
            tileImage = view.findViewById(R.id.tile_image);
            profileImage = view.findViewById(R.id.profile_img);
            postTextView = view.findViewById(R.id.post_text_awsome_view);
            LinearLayout lytImg = view.findViewById(R.id.lyt_img);
            RelativeLayout lytInfo = view.findViewById(R.id.lyt_info);
            likeTextView = view.findViewById(R.id.like_txt);
            PressEffectHelper.attach(likeTextView);
            viewLayout = view.findViewById(R.id.view_layout);
            viewCountView = view.findViewById(R.id.view_count);

            podcastIconView = view.findViewById(R.id.podcastIcon);
            tileTextView = view.findViewById(R.id.tileTextView);
            view.findViewById(R.id.pin_it_btn_parent);
            ackButton = view.findViewById(R.id.ackPostBtn);
            MAThemeUtil.INSTANCE.setThemeSelectorBackground(ackButton);
            ackLayout = view.findViewById(R.id.ack_layout);
            ackCountView = view.findViewById(R.id.ack_count_txt);
            tileTextLayout = view.findViewById(R.id.tiletextView_layout);


            archivedView = view.findViewById(R.id.archived_view);
        }
    }

    /**
     * Makes the drawee keep the loaded image's proportions by setting width divided by height as
     * its aspect ratio. A 1200 by 600 image gives 2.0. A null ImageInfo leaves the view as it is.
     */
    final void applyImageAspectRatio(SimpleDraweeView view, @Nullable ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
        view.setAspectRatio(aspectRatio);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int i) {
        // Any row that is not a post card is the footer. It gets no data; it only drives paging
        // and its own removal.
        if (holder.getItemViewType() != 1) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                if(layoutManager!=null)
                    Log.d("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
                Log.d("position ", "" + i);
                // With no posts there is nothing to page, so the visible-position checks are
                // skipped.
                if (feeds.size() == 0) {
                    return;
                }


                // If the last fully visible post is the last one, the footer is dropped. For
                // example, with 5 feeds and a last completely visible index of 4, 4 + 1 >= 5
                // holds. The refresh is posted 200 ms later because RecyclerView rejects
                // notifyDataSetChanged while it is still binding or laying out.
                if ((layoutManager!= null) && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= feeds.size()) {
                    noFooter = false;
                    new android.os.Handler().postDelayed(() -> {
                        notifyDataSetChanged();
                    }, 200);
                    return;
                }


            // The footer sits at position feeds.size(), so this fires when the last visible item
            // is the last post. With 10 feeds, the footer is at 10 and a last visible index of 9
            // triggers onLoadMore.
            if (((layoutManager!=null) && (layoutManager.findLastVisibleItemPosition() + 1) == i) && loadMoreListener != null)
                loadMoreListener.onLoadMore();


            return;

        }

        // Post cards bind in a fixed order: header and author, time, avatar, tile, then controls,
        // reactions, badges, counts, podcast and colours. Every branch sets visibility both ways,
        // because recycled holders keep whatever the previous post left behind.
        final PostViewHolder postViewHolder = (PostViewHolder) holder;
        final Feed feed = feeds.get(i);
        postViewHolder.titleView.setText(KUtility.INSTANCE.fromHtml(feed.companyNewsHeader));
        String createdByString = feed.name;
        // The "in conversation" form is used only when the conversation name is non-empty and is
        // not the company's singular name, compared ignoring case.
        if (feed.convName != null && !feed.convName.isEmpty() && !feed.convName.equalsIgnoreCase(ConfigurationCache.CompanySingularName)) {
            createdByString = String.format(
                    contextRef.get().getString(R.string.in_formatted_font_color), feed.name, feed.convName);
        }
        postViewHolder.createdByView.setText(KUtility.INSTANCE.fromHtml(createdByString));
        // The time string must be a decimal number in a form Long.parseLong accepts; otherwise
        // parsing throws. On 15.5 servers, an updatedAt of null or "0" falls back to createdAt.
        String time = feed.createdAt;
        if(isServerVersion15_5){
            String updatedAt=feed.updatedAt;
            if(updatedAt!=null && !"0".equals(updatedAt)){
                time=updatedAt;
            }
        }
        postViewHolder.createdAtView.setText(TimeUtility.formatTime(Long.parseLong(time)));
        final SimpleDraweeView profileImage = postViewHolder.profileImage;


        // Before the avatar loads, the author is registered in the colleague cache as an
        // EngageUser with presence 1 and the feed's image URL.
        if (feed.imgUrl != null && feed.imgUrl.length() > 0) {
            profileImage.setVisibility(View.VISIBLE);
            EngageUser engageUser = new EngageUser(feed.fromUserId, feed.name);
            engageUser.presence = 1;
            engageUser.presenceStr = "";
            engageUser.userType = "";
            engageUser.imageUrl = feed.imgUrl;
            engageUser.profileImage = null;
            MAColleaguesCache.addColleaguetoMasterAll(engageUser);
            engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);

            // Photo shape 2 makes the avatar a circle, but only when the hierarchy already has
            // rounding params to change.
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), feed.name));
            // A default photo URL loads Uri.EMPTY, so the placeholder built from the sender's name
            // shows instead. Other URLs have spaces replaced with %20 before parsing.
            profileImage.setImageURI(engageUser.hasDefaultPhoto ? Uri.EMPTY : (feed.imgUrl != null ? Uri.parse(feed.imgUrl.replaceAll(" ", "%20")) : Uri.EMPTY));
            // A tap on the avatar opens the user's own profile or a colleague profile, on tab 1.
            // Feeds with category 18 and guest users get no screen.
            profileImage.setOnClickListener(v -> {
                Intent i1 = null;
                String felixId = feed.fromUserId;
                if (feed.intCategory != 18) {
                    Cache.getInstance().buildColleaguesActionList(contextRef.get());
                    if (felixId.equals(Engage.felixId)) {
                        if (!Engage.isGuestUser) {
                            i1 = new Intent(contextRef.get(), SelfProfileView.class);
                        }
                    } else {
                        if (!Engage.isGuestUser)
                            i1 = new Intent(contextRef.get(), com.ms.engage.ui.ColleagueProfileView.class);
                    }

                    if (i1 != null) {
                        i1.putExtra("felixId", felixId);
                        i1.putExtra("following", "");
                        i1.putExtra("currentTabNumber", 1);
                        activity.isActivityPerformed = true;
                        contextRef.get().startActivity(i1);
                    }
                }
            });
        } else {
            // A recycled holder keeps no earlier author's photo or profile link.
            profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), feed.name));
            profileImage.setImageURI(Uri.EMPTY);
            profileImage.setOnClickListener(null);
        }
        // Exactly one tile mode is chosen, in priority order: a pending-acknowledgement preview,
        // an icon tile from iconProperties, an image tile from tileUrl, a coloured text tile on
        // 14.2 servers, or a blank fallback image.
        if (isServerVersion14_2 && feed.isAckRequired && !feed.isAcknowledge) {
            postViewHolder.tileTextView.setVisibility(View.VISIBLE);
            postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
            postViewHolder.tileImage.setVisibility(View.GONE);
            postViewHolder.postTextView.setVisibility(View.GONE);
            postViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
            postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
            postViewHolder.tileTextView.setTextSize(16f);
            postViewHolder.tileTextView.setGravity(Gravity.CENTER_VERTICAL);
            postViewHolder.tileTextView.setText(R.string.post_content_preview);
            postViewHolder.ackButton.setVisibility(View.VISIBLE);
            postViewHolder.ackButton.setTag(feed);
            postViewHolder.ackButton.setOnClickListener(clickListener);
        } else if (feed.iconProperties != null && feed.iconProperties.isEmpty() != true) {
            postViewHolder.tileTextView.setVisibility(View.GONE);
            postViewHolder.tileImage.setVisibility(View.GONE);
            postViewHolder.tileTextLayout.setVisibility(View.GONE);
            postViewHolder.postTextView.setVisibility(View.VISIBLE);
            postViewHolder.ackButton.setVisibility(View.GONE);

            try {
                // The expected format is icon:background:foreground, for example
                // name:#336699:#FFFFFF. Fewer than three parts or a colour that Color.parseColor
                // rejects throws, and the exception is swallowed, so the text view keeps whatever
                // was set before the failure.
                String[] strings = feed.iconProperties.split(":");
                String icon = strings[0];
                String bgColor = strings[1];
                String fgColor = strings[2];
                postViewHolder.postTextView.setBackgroundColor(Color.parseColor(bgColor));
                postViewHolder.postTextView.setTextColor(Color.parseColor(fgColor));
                postViewHolder.postTextView.setTypeface(TextDrawable.getFont(contextRef.get(), icon));
                postViewHolder.postTextView.setText(Utility.getStringResourceByName(contextRef.get(), icon));
            } catch (Exception ignored) {
            }

        } else if ((feed.tileUrl != null && !feed.tileUrl.isEmpty() && !feed.tileUrl.contains("...")) && (!isServerVersion14_2 || !Utility.isDefaultPostUrl(feed.tileUrl))) {
            postViewHolder.tileImage.setVisibility(View.VISIBLE);
            postViewHolder.ackButton.setVisibility(View.GONE);
            postViewHolder.postTextView.setVisibility(View.GONE);
            postViewHolder.tileTextView.setVisibility(View.GONE);
            postViewHolder.tileTextLayout.setVisibility(View.GONE);

            TileImageListener controllerListener = new TileImageListener(this, postViewHolder);
            String imageUrl = feed.tileUrl;
            if (!imageUrl.startsWith("https://")) {
                imageUrl = CommonHelpers.appendTwoAndString(CommonHelpers
                        .newBuilderFromString("https://")
                        .append(Engage.domain).append("."), Engage.url, imageUrl);
            }

            // Passing the holder's old controller lets Fresco reuse it when the card is recycled.
            // Animated images play on their own, and a failed load keeps the last image shown.
            // TileImageListener receives this adapter and the holder, so the result can be applied
            // to this card.
            final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) CommonHelpers.setLowResImage(contextRef.get(), R.drawable.placeholder_1, builder))
                    .setImageRequest(ImageRequest.fromUri(imageUrl))
                    .setOldController(postViewHolder.tileImage.getController())
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener)
                    .build();
            if (controller != null) {
                postViewHolder.tileImage.setController(controller);
            }
            postViewHolder.tileImage.setBackgroundResource(R.color.post_bg_color);
            postViewHolder.tileImage.setVisibility(View.VISIBLE);
            postViewHolder.titleView.setVisibility(View.VISIBLE);
            postViewHolder.ackButton.setVisibility(View.GONE);
            postViewHolder.tileTextView.setGravity(Gravity.NO_GRAVITY);


        } else if (isServerVersion14_2) {
            postViewHolder.tileTextView.setVisibility(View.VISIBLE);
            postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
            postViewHolder.tileImage.setVisibility(View.GONE);
            postViewHolder.titleView.setVisibility(View.GONE);
            postViewHolder.postTextView.setVisibility(View.GONE);
            // The HTML message is reduced to plain text and shown as 32sp white text on its own
            // colour. The title row is hidden in this mode.
            String tileText = KUtility.INSTANCE.fromHtml(feed.fullFeedMessage).toString();
            postViewHolder.tileTextView.setText(tileText);
            // The background colour is picked from the first character of the message in lower
            // case; an empty message keeps the current background.
            if (!tileText.isEmpty())
                postViewHolder.tileTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(tileText.toLowerCase().charAt(0))));
            postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
            postViewHolder.ackButton.setVisibility(View.GONE);
            postViewHolder.tileTextView.setTextSize(32f);
        } else {
            // The image is cleared so a recycled card does not show the previous post's tile. The
            // height is forced to the 280dp value with a 1.2 aspect ratio on the news background
            // colour.
            postViewHolder.tileImage.setImageURI(Uri.EMPTY);
            postViewHolder.tileImage.setBackgroundResource(R.color.news_background);
            postViewHolder.tileImage.getLayoutParams().height = imageHeight;
            postViewHolder.tileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            postViewHolder.tileImage.setAspectRatio(1.2f);
            postViewHolder.tileImage.setVisibility(View.VISIBLE);
            postViewHolder.postTextView.setVisibility(View.GONE);
            postViewHolder.tileTextView.setVisibility(View.GONE);
            postViewHolder.titleView.setVisibility(View.VISIBLE);
            postViewHolder.ackButton.setVisibility(View.GONE);
            postViewHolder.tileTextLayout.setVisibility(View.GONE);
        }
        // The listener is given the position this bind received, not one looked up at the time of
        // the tap.
        postViewHolder.itemView.setOnClickListener(v -> {
            itemClickListener.onItemClick(v, i);
        });
        postViewHolder.likeTextView.setOnClickListener(clickListener);
        // The comment button always gets the feed tag and the shared listener, even when it is
        // hidden because comments are disabled.
        if (feed.areCommentsEnabled)
            postViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.VISIBLE);
        else
            postViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.GONE);
        postViewHolder.itemView.findViewById(R.id.commentBtn).setTag(feed);
        postViewHolder.itemView.findViewById(R.id.commentBtn).setOnClickListener(clickListener);
        postViewHolder.likeTextView.setOnLongClickListener(longClickListener);
        PressEffectHelper.attach(postViewHolder.likeTextView);
        postViewHolder.likeTextView.setTag(feed);

        // Resetting here makes the first visible reaction on this card sit flush, whatever the
        // previous card left in the flag.
        reactionMarginSet = false;
        bindReactionView(feed.likeCount, postViewHolder.itemView.findViewById(R.id.reaction_like_img), feed);
        bindReactionView(feed.superlikeCount, postViewHolder.itemView.findViewById(R.id.reaction_superlike_img), feed);
        bindReactionView(feed.hahaCount, postViewHolder.itemView.findViewById(R.id.reaction_haha_img), feed);
        bindReactionView(feed.yayCount, postViewHolder.itemView.findViewById(R.id.reaction_yay_img), feed);
        bindReactionView(feed.wowCount, postViewHolder.itemView.findViewById(R.id.reaction_wow_img), feed);
        bindReactionView(feed.sadCount, postViewHolder.itemView.findViewById(R.id.reaction_sad_img), feed);

        // This total covers only the six reaction counts. A total of zero hides both the reaction
        // row and the combined count row, although the count block below may show that row again.
        int reactionTotalCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount;

        TextView txtCount = postViewHolder.itemView.findViewById(R.id.reaction_count_total);
        if (reactionTotalCount == 0) {
            txtCount.setVisibility(View.GONE);
            postViewHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(View.GONE);
            postViewHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.GONE);
        } else {
            postViewHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(View.VISIBLE);
            postViewHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
            txtCount.setTag(feed);
            txtCount.setOnClickListener(clickListener);
           txtCount.setText(Utility.formatTotalCount(reactionTotalCount));
            txtCount.setVisibility(View.VISIBLE);
        }

        // When the view-count link is configured, tapping the view count opens the list of viewers
        // for this post's id and total, with request code 2001.
        if (ConfigurationCache.isPostViewCountLinkConfig) {
            postViewHolder.viewLayout.setOnClickListener(view -> {
                Intent i1 = new Intent(contextRef.get(), WikiUserViewList.class);
                i1.putExtra("newsID", ((MModel) feed).id);
                i1.putExtra("totalCount", "" + feed.totalViewCount);
                activity.isActivityPerformed = true;
                activity.startActivityForResult(i1, 2001);
            });
        } else {
            postViewHolder.viewLayout.setOnClickListener(null);
        }

        // The post id is the last path segment of detailsURL, so ".../posts/123" gives "123". A
        // URL with no slash gives the whole string, since lastIndexOf returns -1 and the substring
        // starts at 0.
        postViewHolder.ackLayout.setOnClickListener(view -> {
            Intent i1 = new Intent(contextRef.get(), AlertAcknowledgedActivity.class);
            String postId = feed.detailsURL.substring(feed.detailsURL.lastIndexOf("/") + 1, feed.detailsURL.length());
            i1.putExtra("postID", postId);
            i1.putExtra("postType", 2);
            i1.putExtra("projectID", "");
            i1.putExtra("isAlertPost", feed.isAlertPost);
            activity.isActivityPerformed = true;
            activity.startActivityForResult(i1, 2001);
        });


        // Announcement badge for either a company-wide or a normal announcement.
        if (feed.isCompanyAnnouncement || feed.isAnnouncement) {
            postViewHolder.announcementView.setVisibility(View.VISIBLE);
        } else {
            postViewHolder.announcementView.setVisibility(View.GONE);
        }

        // Must-read badge for either company or department must-read posts.
        if (feed.isCompanyMustRead || feed.isDepartmentMustRead) {
            postViewHolder.mustReadView.setVisibility(View.VISIBLE);
        } else {
            postViewHolder.mustReadView.setVisibility(View.GONE);
        }

        if (feed.isFeedArchived) {
            postViewHolder.archivedView.setVisibility(View.VISIBLE);
        } else {
            postViewHolder.archivedView.setVisibility(View.GONE);
        }
        
        // Alert posts, and ack-required posts on 14.4 servers, show the acknowledgement count;
        // other posts show the view count. Either count appears only when above zero and not in
        // the Yard app. If neither is shown, the combined row stays visible when reactions plus
        // ackCount is non-zero. For example, no reactions, 0 views and ackCount 2 keep it visible.
        if (ConfigurationCache.postViewCountVisibility) {
            if (feed.isAlertPost || (feed.isAckRequired && isServerVersion14_4)) {
                postViewHolder.postAlertView.setVisibility(feed.isAlertPost ? View.VISIBLE : View.GONE);
                postViewHolder.ackLayout.setVisibility(View.VISIBLE);
                postViewHolder.viewLayout.setVisibility(View.GONE);
                if (feed.ackCount > 0 && !isYardApp) {
                    postViewHolder.ackLayout.setVisibility(View.VISIBLE);
                    postViewHolder.ackCountView.setText(feed.ackCount + "");
                } else {
                    postViewHolder.ackLayout.setVisibility(View.GONE);
                }
            } else {
                postViewHolder.postAlertView.setVisibility(View.GONE);
                postViewHolder.ackLayout.setVisibility(View.GONE);
                if (feed.totalViewCount > 0 && !isYardApp) {
                    postViewHolder.viewLayout.setVisibility(View.VISIBLE);
                    postViewHolder.viewCountView.setText(String.valueOf(feed.totalViewCount));
                    postViewHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.viewLayout.setVisibility(View.GONE);
                    int reactionTotal = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount + feed.ackCount;
                    if (reactionTotal == 0)
                        postViewHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.GONE);
                    else
                        postViewHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
                }
            }
        } else {
            postViewHolder.ackLayout.setVisibility(View.GONE);
            postViewHolder.viewLayout.setVisibility(View.GONE);
        }

        // The voice icon is hidden while acknowledgement is still pending. A tap starts
        // AudioExoService as a foreground service with the voice URL and the post header as its
        // name.
        if (feed.isPostVoiceEnabled && (!feed.isAckRequired || feed.isAcknowledge)) {
            postViewHolder.podcastIconView.setVisibility(View.VISIBLE);
            postViewHolder.podcastIconView.setOnClickListener(v -> {
                final String url = feed.postVoiceUrl;
                final String name = feed.companyNewsHeader;

                Intent intent = new Intent(contextRef.get(), AudioExoService.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                ContextCompat.startForegroundService(contextRef.get(), intent);

                // The bottom player is shown only when the service has no player yet and the base
                // activity is still reachable.
                if (AudioExoService.Companion.getPlayer() == null && BaseActivity.baseIntsance.get() != null)
                    BaseActivity.baseIntsance.get().showPlayerBottom();
            });
        } else {
            postViewHolder.podcastIconView.setVisibility(View.GONE);
        }

        // Dark colours are applied only when darkMode is true, and they are never reset. This
        // works because darkMode is fixed for the adapter's lifetime, so every holder it creates
        // gets the same treatment.
        if (darkMode) {
            int color = ContextCompat.getColor(contextRef.get(), R.color.white);
            postViewHolder.titleView.setTextColor(color);
            postViewHolder.likeTextView.setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(color);
            postViewHolder.createdByView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.time_stamp_color));
            postViewHolder.viewCountView.setTextColor(color);
            postViewHolder.ackCountView.setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.imageView2)).setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.ack_imageView)).setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.reaction_count_total)).setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.commentBtn)).setTextColor(color);
            ((TextView) postViewHolder.itemView.findViewById(R.id.podcastIcon)).setTextColor(color);
            postViewHolder.itemView.findViewById(R.id.divider1).setBackgroundColor(color);
            postViewHolder.itemView.findViewById(R.id.divider2).setBackgroundColor(color);
            postViewHolder.itemView.findViewById(R.id.parent).setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_mode));
        }
        // Runs after the dark-mode block, so it overrides the white set there. Liked posts use the
        // theme colour; otherwise the text is white in dark mode or dark black in light mode.
        postViewHolder.likeTextView.setTextColor(feed.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activity) : ContextCompat.getColor(activity,darkMode ? R.color.white : R.color.black_dark));
    }

    /**
     * The extra row counted while noFooter is true is the footer, at index feeds.size().
     */
    @Override
    public int getItemCount() {
        Log.e("in", "item count " + feeds.size());
        if (noFooter) {
            return feeds.size() + 1;
        } else {
            return feeds.size();
        }
    }

    /**
     * IDs are the positions themselves, so an item's ID changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only index feeds.size() is the footer, and that index exists only while noFooter makes
     * getItemCount report it.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == (feeds.size())) {
            return 2;
        } else
            return 1;
    }

    /**
     * Any view type other than 1 gets a footer holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1)

            return new PostViewHolder(inflater.inflate(R.layout.company_news_item, parent, false));
        else
            return new FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    /**
     * The existing list object is refilled rather than replaced, and everything is redrawn.
     * noFooter is left as it was, so the caller decides whether the footer stays.
     */
    public void setFeedList(ArrayList<Feed> postList) {
        feeds.clear();
        feeds.addAll(postList);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView. The new value takes effect the next time the row count is
     * read, for example after setFeedList.
     */
    public void setNoFooter(boolean noFooter) {
        this.noFooter = noFooter;
    }

    /**
     * Affects only footer holders created after this call, because the label is built in the
     * FooterViewHolder constructor.
     */
    public void setPostModule(boolean postModule) {
        this.postModule = postModule;
    }
}
