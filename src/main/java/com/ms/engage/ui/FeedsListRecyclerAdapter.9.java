package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.ApprovalInfo;
import com.ms.engage.model.FeedActions;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter for feed list rows. InflateParams is suppressed because integration field rows are
 * inflated with a null parent before being added to their layout.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    // ==================== CONSTANTS ====================
    private static final int CATEGORY_INTEGRATION = 18;
    /**
     * Values compared against Feed.intCategory to choose placeholders, profile clicks and the
     * like/ack row.
     */
    private static final int CATEGORY_POLL = 6;
    private static final int CATEGORY_MILESTONE = 4;
    private static final int CATEGORY_APPROVAL = 3;

    // ==================== STATE ====================

    private String emptyText = "";
    /**
     * Hashtag chips are shown only when this is true.
     */
    private boolean isServerVersion14_2;
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private Resources resources;

    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private OnChartValueSelectedListener chartValueListener;

    private void setImageAspectRatio(final SimpleDraweeView view, @Nullable final ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        // Width divided by height, e.g. 1200x800 gives 1.5, so the view's height follows its
        // width.
        final float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
        view.setAspectRatio(aspectRatio);
        // WRAP_CONTENT lets the aspect ratio set the height instead of a fixed layout height.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Bind a single user avatar. */
    private void bindUserAvatar(final SimpleDraweeView imageView, final EngageUser user) {
        // Photo shape 2 turns on circular rounding, and only when the hierarchy already has
        // rounding params.
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            final RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        imageView.getHierarchy().setPlaceholderImage(
                Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
        // Spaces become %20 because Uri.parse does not encode them, e.g. "a b.png" becomes
        // "a%20b.png". Uri.EMPTY leaves the placeholder showing.
        imageView.setImageURI(!user.hasDefaultPhoto && null != user.imageUrl
                ? Uri.parse(user.imageUrl.replaceAll(" ", "%20"))
                : Uri.EMPTY);
    }

    // ==================== BIND HELPERS ====================

    /** Bind sender + owner avatars for a feed row (each only if its view is present). */
    private void bindFeedAvatars(final SimpleDraweeView senderImg,
                                 final Object item,
                                 final Comment comment,
                                 final SimpleDraweeView ownerImg) {
        final Feed feed = (Feed) item;
        final String senderId;
        final String senderName;
        final String senderImgUrl;
        final String ownerFelixId;
        // With no comment the feed author is the sender and there is no separate owner to open.
        // With a comment the commenter is the sender and the feed author is the owner.
        if (null == comment) {
            senderId = feed.fromUserId;
            senderName = feed.name;
            senderImgUrl = feed.imgUrl;
            // An empty id makes the owner avatar click do nothing (see the check in its listener).
            ownerFelixId = "";
        } else {
            senderId = comment.fromUserId;
            senderName = comment.senderName;
            senderImgUrl = comment.senderImgURL;
            ownerFelixId = feed.fromUserId;
        }
        if (senderImg != null) {
            PressEffectHelper.attach(senderImg);
            senderImg.setOnClickListener(v -> openProfile(senderId, feed));
            EngageUser senderUser = MAColleaguesCache.getColleague(senderId);
            // An unknown sender gets a stub user built from the row's own name and image URL and
            // added to the colleague cache, so later rows find it.
            if (senderUser == null) {
                senderUser = new EngageUser(senderId, senderName);
                senderUser.presence = 1;
                senderUser.presenceStr = "";
                senderUser.userType = "";
                senderUser.imageUrl = senderImgUrl;
                senderUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(senderUser);
                // Set on the stub after it is created, and read just below to decide between the
                // URL and the placeholder.
                senderUser.hasDefaultPhoto = Utility.isDefaultPhoto(senderUser.imageUrl);
            }
            senderImg.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                final RoundingParams roundingParams =
                        senderImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    senderImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // Integration feeds take their placeholder from the sender name rather than from a
            // colleague record.
            senderImg.getHierarchy().setPlaceholderImage(feed.intCategory == CATEGORY_INTEGRATION
                    ? Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), senderName)
                    : Cache.getDefaultDrawableFromUserName(contextRef.get(), senderUser));
            senderImg.setImageURI(!senderUser.hasDefaultPhoto && senderImgUrl != null
                    ? Uri.parse(senderImgUrl.replaceAll(" ", "%20"))
                    : Uri.EMPTY);
        }
        if (ownerImg != null) {
            final String ownerId = feed.fromUserId;
            final String ownerName = feed.name;
            final String ownerImgUrl = feed.imgUrl;
            PressEffectHelper.attach(ownerImg);
            ownerImg.setOnClickListener(v -> {
                // Only rows bound with a comment have a non-empty owner id, so the owner avatar
                // opens a profile only for comment rows.
                if (!ownerFelixId.isEmpty()) {
                    openProfile(ownerFelixId, feed);
                }
            });
            EngageUser ownerUser = MAColleaguesCache.getColleague(ownerId);
            if (ownerUser == null) {
                ownerUser = new EngageUser(ownerId, ownerName);
                ownerUser.presence = 1;
                ownerUser.presenceStr = "";
                ownerUser.userType = "";
                ownerUser.imageUrl = ownerImgUrl;
                ownerUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(ownerUser);
                ownerUser.hasDefaultPhoto = Utility.isDefaultPhoto(ownerUser.imageUrl);
            }
            ownerImg.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                final RoundingParams roundingParams =
                        ownerImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    ownerImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            ownerImg.getHierarchy().setPlaceholderImage(feed.intCategory == CATEGORY_INTEGRATION
                    ? Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), ownerName)
                    : Cache.getDefaultDrawableFromUserName(contextRef.get(), ownerUser));
            ownerImg.setImageURI(!ownerUser.hasDefaultPhoto && ownerImgUrl != null
                    ? Uri.parse(ownerImgUrl.replaceAll(" ", "%20"))
                    : Uri.EMPTY);
        }
    }

    /** Bind comment-level translation row. */
    private void bindCommentTranslation(final Comment comment,
                                        final LinearLayout translation,
                                        final int position) {
        // A null comment or a comment without translation support hides the row.
        if (null == comment || !comment.showTranslatedText) {
            translation.setVisibility(View.GONE);
            return;
        }
        translation.setVisibility(View.VISIBLE);
        // Every rebind hides the progress view, so it stays visible only between a request and the
        // next rebind.
        translation.findViewById(R.ViewIds.comment_translation_action_progress)
                .setVisibility(View.GONE);
        ((TextView) translation.findViewById(R.ViewIds.comment_translation_txt))
                .setText(comment.isShowingTranslatedlText
                        ? R.string.str_see_original
                        : R.string.str_see_translation);
        translation.setOnClickListener(v -> {
            // Tapping while the translation shows switches back to the original with no network
            // call.
            if (comment.isShowingTranslatedlText) {
                comment.isShowingTranslatedlText = false;
            } else if (null == comment.commentTranslatedText
                    || comment.commentTranslatedText.isEmpty()) {
                translation.findViewById(R.ViewIds.comment_translation_action_progress)
                        .setVisibility(View.VISIBLE);
                // Shortens the target language code, e.g. "en-US" becomes "en", and the simplified
                // Chinese constant becomes "zh". Any other value is sent unchanged. The result is
                // stored, so later taps reuse it.
                if (emptyText.startsWith("en")) {
                    emptyText = "en";
                } else if (emptyText.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    emptyText = "zh";
                }
                AmazonTranslateAsyncClient translateAsyncClient =
                        new AmazonTranslateAsyncClient(
                                Utility.getTranslationInfo(activityRef.get()));
                TranslateTextRequest request = new TranslateTextRequest()
                        .withText(comment.fullMessage.replaceAll("<br>", "\n"))
                        .withSourceLanguageCode(comment.commentMsgLocale)
                        .withTargetLanguageCode(emptyText);
                Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());
                translateAsyncClient.translateTextAsync(request,
                        new TranslateResultHandler(this, comment, position));
                // Returns without notifyItemChanged because a rebind now would hide the progress
                // view again. The rebind is left to the async result handler.
                return;
            } else {
                // A translation fetched earlier is shown again without a new request.
                comment.isShowingTranslatedlText = true;
            }
            notifyItemChanged(position);
        });
    }

    /** Bind feed-level translation row. */
    private void bindFeedTranslation(final Feed feed,
                                     final LinearLayout translation,
                                     final int position) {
        // Feeds without translation support hide the row. Unlike the comment variant, feed must
        // not be null.
        if (!feed.showTranslatedText) {
            translation.setVisibility(View.GONE);
            return;
        }
        translation.setVisibility(View.VISIBLE);
        translation.findViewById(R.ViewIds.translation_action_progress)
                .setVisibility(View.GONE);
        ((TextView) translation.findViewById(R.ViewIds.translation_txt))
                .setText(feed.isShowingTranslatedlText
                        ? R.string.str_see_original
                        : R.string.str_see_translation);
        translation.setOnClickListener(v -> {
            if (feed.isShowingTranslatedlText) {
                feed.isShowingTranslatedlText = false;
            } else if (null == feed.feedTranslatedText
                    || feed.feedTranslatedText.isEmpty()) {
                translation.findViewById(R.ViewIds.translation_action_progress)
                        .setVisibility(View.VISIBLE);
                // Same code shortening as for comments, and it shares the stored target code with
                // them.
                if (emptyText.startsWith("en")) {
                    emptyText = "en";
                } else if (emptyText.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    emptyText = "zh";
                }
                AmazonTranslateAsyncClient translateAsyncClient =
                        new AmazonTranslateAsyncClient(
                                Utility.getTranslationInfo(contextRef.get()));
                TranslateTextRequest request = new TranslateTextRequest()
                        .withText(feed.fullFeedMessage.replaceAll("<br>", "\n"))
                        .withSourceLanguageCode(feed.feedMsgLocale)
                        .withTargetLanguageCode(emptyText);
                Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());
                translateAsyncClient.translateTextAsync(request,
                        new TranslateResultCallback(this, feed, position));
                // The rebind is left to the async callback so the progress view stays visible
                // until then.
                return;
            } else {
                feed.isShowingTranslatedlText = true;
            }
            notifyItemChanged(position);
        });
    }

    /** Bind hashtag chip group for a feed row. */
    private void bindHashTags(final Feed feed, final ChipGroup chipGroup) {
        // Chips need both the feed's hashtag flag and the 14.2 server flag. Otherwise the group is
        // hidden so a recycled row shows no stale tags.
        if (feed.isHashTag && isServerVersion14_2) {
            chipGroup.setVisibility(View.VISIBLE);
            KUtility.INSTANCE.updateTagsToLayout(
                    chipGroup, contextRef.get(), feed.hashTags, false);
        } else {
            chipGroup.setVisibility(View.GONE);
        }
    }

    /** Opens the profile view for a given userId unless the feed is an integration feed. */
    private void openProfile(final String userId, final Feed feed) {
        // Integration feeds have no user profile, so avatar taps are ignored.
        if (feed.intCategory == CATEGORY_INTEGRATION) {
            return;
        }
        Cache.getInstance().buildColleaguesActionList(contextRef.get());
        final Intent intent;
        // Your own id opens the self profile, any other id a colleague profile. Guests get no
        // intent and nothing opens.
        if (userId.equals(Engage.felixId)) {
            intent = Engage.isGuestUser ? null :
                    new Intent(activityRef.get(), SelfProfileView.class);
        } else {
            intent = Engage.isGuestUser ? null :
                    new Intent(activityRef.get(), ColleagueProfileView.class);
        }
        if (intent == null) return;
        intent.putExtra("felixId", userId);
        intent.putExtra("following", "");
        intent.putExtra("currentTabNumber", 1);
        // The current screen is flagged as having performed an action before the new screen
        // starts.
        if (activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
        } else if (activityRef.get() instanceof ProjectWallScreen) {
            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
        } else if (activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
        }
        activityRef.get().startActivity(intent);
    }

    /** Populate integration key-value fields into a linear layout. */
    private void bindIntegrationFields(
            final LinkedHashMap<String, String> integration,
            final LinearLayout integrationFieldsLayout,
            final boolean convLinkify) {
        // Recycled rows still hold the previous feed's fields, so they are cleared before adding.
        integrationFieldsLayout.removeAllViews();
        // Entry views get ids 1, 2, 3… in map order. LinkedHashMap keeps insertion order, so the
        // ids follow the server field order.
        int componentId = 0;
        for (Map.Entry<String, String> entry : integration.entrySet()) {
            componentId++;
            final View entryView = LayoutInflater.from(contextRef.get())
                    .inflate(R.layout.integration_feed_item, null);
            final TextView intFeedKey = (TextView) entryView.findViewById(R.ViewIds.int_feed_key);
            intFeedKey.setMaxLines(2);
            intFeedKey.setEllipsize(TextUtils.TruncateAt.END);
            intFeedKey.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));
            final TextView intFeedValue = (TextView) entryView.findViewById(R.ViewIds.int_feed_value);
            intFeedValue.setMaxLines(2);
            intFeedValue.setEllipsize(TextUtils.TruncateAt.END);
            final CharSequence value;
            // On API 24+ or without convLinkify the KUtility HTML path is used. Below 24 with
            // convLinkify the rich-text Html parser with a tag handler is used, and trailing blank
            // lines are dropped.
            if (!convLinkify || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = Utility.linkifyHtml(
                        KUtility.INSTANCE.fromHtml(entry.getValue().toString()),
                        Linkify.ALL);
            } else {
                // The parser reads a static context, so it is set before each parse.
                Html.sContext = contextRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                value = Html.noTrailingwhiteLines(Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(entry.getValue().toString()),
                                1, null, tagHandler),
                        Linkify.ALL));
            }
            intFeedValue.setText(value);
            intFeedValue.setMovementMethod(LinkMovementMethod.getInstance());
            entryView.setId(componentId);
            KUtility.INSTANCE.handTrackerMention(entry, intFeedValue, contextRef.get());
            integrationFieldsLayout.addView(entryView);
        }
    }

    /** Check if a feed is a team request feed. */
    private boolean isTeamRequestFeed(final Feed feed) {
        // Team requests need server 15.1+, category "TR" and subcategory P, F or M. A null
        // subcategory gives false.
        return Utility.isServerVersion15_1(activityRef.get()) && feed.category.equals("TR")
                && feed.subCategory != null && (feed.subCategory.equals("P")
                || feed.subCategory.equals("F") || feed.subCategory.equals("M"));
    }

    /** Check if a feed is a group feed with a non-default project visibility. */
    private boolean isProjectGroupFeed(final Object item) {
        final Feed feed = (Feed) item;
        // True only for a "GRP" feed type, matched in any case, whose project visibility is
        // non-blank and not "DEFAULT".
        if (feed.feedType != null && feed.feedType.trim().length() > 0
                && feed.feedType.equalsIgnoreCase("GRP")
                && feed.prjFeedVisibility != null
                && feed.prjFeedVisibility.trim().length() != 0
                && !"DEFAULT".equalsIgnoreCase(feed.prjFeedVisibility)) {
            return true;
        }
        return false;
    }

    /** Bind like count row. */
    private void bindLikeCount(final LinearLayout likeLayout,
                               final TextView likeCount,
                               final ImageView likeIcon,
                               final Object item) {
        final Feed feed = (Feed) item;
        final int category = feed.intCategory;
        // Polls never show the row. Milestones, approvals and acked feeds show it only when
        // likeCount is above 0.
        if (category != CATEGORY_POLL
                && (category == CATEGORY_MILESTONE || feed.isAcked
                || category == CATEGORY_APPROVAL) && feed.likeCount > 0) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount.setTextColor(resources.getColor(R.color.comment_color));
            likeCount.setText(String.valueOf(feed.likeCount));
            // Approvals use like icons and every other category uses ack icons. Either way the
            // tint marks whether the user already reacted.
            if (category == CATEGORY_APPROVAL) {
                ((View) likeLayout.getParent()).findViewById(R.ViewIds.divider_feed_reaction)
                        .setVisibility(View.VISIBLE);
                if (!feed.isLiked) {
                    likeIcon.setImageResource(R.drawable.like_small);
                    likeIcon.clearColorFilter();
                } else {
                    likeIcon.setImageResource(R.drawable.like_highlight);
                    likeIcon.setColorFilter(
                            ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                }
            } else {
                ((View) likeLayout.getParent()).findViewById(R.ViewIds.divider_feed_reaction)
                        .setVisibility(View.VISIBLE);
                if (!feed.isLiked) {
                    likeIcon.setImageResource(R.drawable.ack_small);
                    likeIcon.clearColorFilter();
                } else {
                    likeIcon.setImageResource(R.drawable.ack_small_highlight);
                    likeIcon.setColorFilter(
                            ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                }
            }
            // The click listener reads the feed back from this tag.
            likeIcon.setTag(feed);
            PressEffectHelper.attach(likeIcon);
            // Guests get no tap on feeds whose team is unknown or read-only for guests. A null
            // convId keeps the tap.
            if (Engage.isGuestUser && null != feed.convId && (null == MATeamsCache.getProject(feed.convId)
                    || MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest)) {
                likeIcon.setOnClickListener(null);
            } else {
                likeIcon.setOnClickListener(itemClickListener);
            }
        } else {
            likeLayout.setVisibility(View.GONE);
        }
    }

    /** Bind click + long-click on a feed/category layout. */
    private void bindItemClickListeners(final LinearLayout layout, final Feed feed) {
        layout.setTag(feed);
        // Same guest rule as the like icon. Both listeners are cleared so a recycled row keeps no
        // earlier handler.
        if (Engage.isGuestUser && null != feed.convId && (null == MATeamsCache.getProject(feed.convId)
                || MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest)) {
            layout.setOnClickListener(null);
            layout.setOnLongClickListener(null);
            return;
        }
        layout.setOnClickListener(itemClickListener);
        layout.setOnLongClickListener(itemLongClickListener);
    }

    /** Bind the approval/requisition status card.  Handles both v15.2+ and older. */
    private void bindApprovalStatus(final Feed feed, final View customView) {
        // A feed action is rendered as an approval card unless the subcategory is "M". This branch
        // calls equals on subCategory, so it must be non-null whenever feedAction is set.
        if (feed.feedAction != null && !feed.subCategory.equals("M")) {
            final FeedActions feedActions = feed.feedAction;
            // 15.2+ servers give subject and body in ApprovalInfo. Older servers give only the
            // header message, and the title is hidden.
            if (Utility.isServerVersion15_2(contextRef.get())) {
                final ApprovalInfo action = feed.feedAction.getApprovalInfo();
                Html.sContext = activityRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                if (action.getSubject().isEmpty()) {
                    customView.findViewById(R.ViewIds.trackerApprovalTitle)
                            .setVisibility(View.GONE);
                } else {
                    final Spanned titleSpan = Utility.linkifyHtml(
                            Html.fromHtml(Utility.decodeTags(action.getSubject()),
                                    1, null, tagHandler),
                            Linkify.ALL);
                    // The span is cut to the trimmed length so trailing whitespace goes while link
                    // spans stay, e.g. "Hi\n\n" (4 chars) becomes subSequence(0, 2).
                    final String titleStr = titleSpan.toString().trim();
                    customView.findViewById(R.ViewIds.trackerApprovalTitle)
                            .setVisibility(View.VISIBLE);
                    ((TextView) customView.findViewById(R.ViewIds.trackerApprovalTitle))
                            .setText(titleSpan.subSequence(0, titleStr.length()));
                }
                final Spanned messageSpan = Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(action.getBody()),
                                1, null, tagHandler),
                        Linkify.ALL);
                final String messageStr = messageSpan.toString().trim();
                customView.findViewById(R.ViewIds.trackerApprovalDes)
                        .setVisibility(View.VISIBLE);
                ((TextView) customView.findViewById(R.ViewIds.trackerApprovalDes))
                        .setText(messageSpan.subSequence(0, messageStr.length()));
            } else {
                Html.sContext = activityRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                final Spanned descSpan = Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(feed.feedHeaderMessage),
                                1, null, tagHandler),
                        Linkify.ALL);
                final String descStr = descSpan.toString().trim();
                customView.findViewById(R.ViewIds.trackerApprovalDes)
                        .setVisibility(View.VISIBLE);
                ((TextView) customView.findViewById(R.ViewIds.trackerApprovalDes))
                        .setText(descSpan.subSequence(0, descStr.length()));
                customView.findViewById(R.ViewIds.trackerApprovalTitle).setVisibility(View.GONE);
            }
            final Chip statusPill = (Chip) customView.findViewById(R.ViewIds.statusChip);
            // The status source follows the same server version split as the text above.
            final String status = Utility.isServerVersion15_2(contextRef.get())
                    ? feedActions.getApprovalInfo().getProcessStatus()
                    : feedActions.getStatus();
            int pillColor, statusTxtColor;
            String statusTxt;
            // "requested" and "pending" both show as pending. Any status not matched, including
            // unknown ones, shows as declined.
            if (status.equalsIgnoreCase("requested")
                    || status.equalsIgnoreCase("pending")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.pending_approval);
                statusTxt = activityRef.get().getString(R.string.pending);
                // This holds a color resource id, not a color value, because the chip stroke
                // setter takes a resource.
                statusTxtColor = R.color.pending_approval;
            } else if (status.equalsIgnoreCase("approved")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.approved_approval);
                statusTxt = activityRef.get().getString(R.string.approved);
                statusTxtColor = R.color.approved_approval;
            } else if (status.equalsIgnoreCase("cancelled")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.cancelled_approval);
                statusTxt = activityRef.get().getString(R.string.cancelled_txt);
                statusTxtColor = R.color.cancelled_approval;
            } else {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.decline_approval);
                statusTxt = activityRef.get().getString(R.string.str_decline);
                statusTxtColor = R.color.decline_approval;
            }
            statusPill.setChipStrokeColorResource(statusTxtColor);
            customView.findViewById(R.ViewIds.trackerApprovalStatus).setBackgroundColor(pillColor);
            customView.findViewById(R.ViewIds.trackerMsg).setVisibility(View.GONE);
            customView.findViewById(R.ViewIds.trackerApprovalTitleLayout)
                    .setVisibility(View.VISIBLE);
            statusPill.setText(statusTxt);
            statusPill.setTextColor(pillColor);
        } else if (feed.subCategory != null && (feed.subCategory.equals("F")
                || feed.subCategory.equals("M"))) {
            final TextView trackerMsg = (TextView) customView.findViewById(R.ViewIds.trackerMsg);
            final Spanned msgSpan = KUtility.INSTANCE.fromHtml(
                    Utility.encodeArrowTags(feed.feedMessage));
            // Cut to the trimmed length, as above, to drop trailing whitespace and keep spans.
            trackerMsg.setText(msgSpan.subSequence(0, msgSpan.toString().trim().length()));
            trackerMsg.setVisibility(View.VISIBLE);
            customView.findViewById(R.ViewIds.trackerApprovalTitleLayout).setVisibility(View.GONE);
        } else if (customView != null) {
            customView.setVisibility(View.GONE);
        }
    }
}
