package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    private TextView firstTextView;
    private OnChartValueSelectedListener chartValueListener;
    private boolean hasPendingUpdates;
    private String searchQuery = "";
    /**
     * The context is softly held and the activity weakly, so either get() can return null once the
     * reference is cleared.
     */
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private ArrayList<Feed> feeds;
    private View.OnClickListener itemClickListener;
    private View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Switches hashtag linking and the 14.2 tile and plain-text rules in bindFeedPost.
     */
    private boolean isServerVersion14_2;
    private Resources resources;

    private void setCommentText(final TextView txtView, final int index, final Comment comment) {
        txtView.setTag(index);
        Layout layout = txtView.getLayout();
        boolean isContainsHashTag;
        if (comment != null) {
            // Comment text
            if (layout == null) {
                if ((Integer) txtView.getTag() == 0) {
                    firstTextView = txtView;
                }
                // The layout is not measured yet, so the truncation is deferred until after the
                // next layout pass; by then the list may have changed, hence the size check
                // inside.
                txtView.post(() -> {
                    // For row 0 the view saved in firstTextView is used instead of the captured
                    // one, so the last row-0 view bound before the runnable runs is the one
                    // truncated.
                    final TextView finalTxtView = (index == 0) ? firstTextView : txtView;
                    if (feeds.size() > 0 && feeds.size() > index) {
                        final Feed tempFeed = feeds.get(index);
                        Comment temp;
                        if (tempFeed.comments.size() > 0) {
                            // With "NTO" ordering the first comment in the list is the one shown;
                            // any other ordering shows the last one.
                            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                                temp = (Comment) tempFeed.comments.get(0);
                            } else {
                                temp = (Comment) tempFeed.comments.get(tempFeed.comments.size() - 1);
                            }
                            Layout layout1 = finalTxtView.getLayout();
                            int line = 0;
                            int lineEndPos = 0;
                            line = tempFeed.viewProperty.maxLineCountToShow;
                            finalTxtView.setMaxLines(line);
                            if (layout1 != null && layout1.getLineCount() >= line) {
                                line = line - 1;
                                lineEndPos = layout1.getLineEnd(line);
                                int g = finalTxtView.getText().toString().length();
                                // Truncates the full message at the end of the last allowed line,
                                // then appends a space and the search query before HTML parsing.
                                // Example: max 3 lines and getLineEnd(2) = 120 give substring(0,
                                // 120) + " " + searchQuery.
                                if (temp.fullMessage.length() > lineEndPos) {
                                    String t;
                                    // When the layout's line end lies beyond the text currently
                                    // shown, the cut is moved 20 characters earlier, so lineEndPos
                                    // must be at least 20 here or substring throws.
                                    if (lineEndPos > g) {
                                        t = temp.fullMessage.substring(0, lineEndPos - (20)) + " " + searchQuery;
                                    } else {
                                        t = temp.fullMessage.substring(0, lineEndPos) + " " + searchQuery;
                                    }
                                    CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                                    finalTxtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                                    finalTxtView.setLinksClickable(false);
                                }
                            }

                            applyContinueReadingStyle(finalTxtView, temp.isContainsHashTag);
                        }
                    }
                });
                // The deferred runnable applies the continue-reading style itself, so the shared
                // call at the end of the method must not run here.
                return;
            } else {
                if (feeds.get(index).comments.size() <= 0) {
                    return;
                }

                Comment comment1;
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    comment1 = (Comment) feeds.get(index).comments.get(0);
                } else {
                    comment1 = (Comment) feeds.get(index).comments.get(feeds.get(index).comments.size() - 1);
                }

                txtView.setMaxLines(comment1.viewProperty.maxLineCountToShow);
                int line = 0;
                int lineEndPos = 0;
                line = comment1.viewProperty.maxLineCountToShow;
                if (layout.getLineCount() >= line) {
                    line = line - 1;
                    lineEndPos = layout.getLineEnd(line);

                    int g = txtView.getText().toString().length();
                    if (comment1.fullMessage.length() > lineEndPos) {
                        String t;
                        if (lineEndPos > g) {
                            t = comment1.fullMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                        } else {
                            t = comment1.fullMessage.substring(0, lineEndPos) + " " +  searchQuery;
                        }

                        CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);
                        txtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                        txtView.setLinksClickable(false);
                    }
                }

                isContainsHashTag = comment1.isContainsHashTag;
            }
        } else {
            // Feed text
            final Feed tempFeed = feeds.get(index);
            if (layout == null) {
                if ((Integer) txtView.getTag() == 0) {
                    firstTextView = txtView;
                }
                txtView.post(() -> {
                    final TextView finalTxtView = (index == 0) ? firstTextView : txtView;
                    if (feeds.size() > 0 && feeds.size() > index) {
                        Feed tempFeed1 = feeds.get(index);
                        Layout layout1 = finalTxtView.getLayout();
                        int line = 0;
                        int lineEndPos = 0;
                        line = tempFeed1.viewProperty.maxLineCountToShow;

                        // A feed that has comments is always capped at 5 lines, whatever its own
                        // maxLineCountToShow says.
                        if (tempFeed.comments.isEmpty()) {
                            finalTxtView.setMaxLines(tempFeed.viewProperty.maxLineCountToShow);
                        } else {  // Posted with comments
                            finalTxtView.setMaxLines(5);
                            line = 5;
                        }

                        if (layout1 != null && layout1.getLineCount() >= line) {
                            line = line - 1;
                            lineEndPos = layout1.getLineEnd(line);

                            int g = finalTxtView.getText().toString().length();
                            if (tempFeed1.fullFeedMessage.length() > lineEndPos) {
                                String t;
                                if (lineEndPos > g) {
                                    t = tempFeed1.fullFeedMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                                } else {
                                    t = tempFeed1.fullFeedMessage.substring(0, lineEndPos) + " " +  searchQuery;
                                }

                                CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                                finalTxtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                                finalTxtView.setLinksClickable(false);
                            }
                        }
                        applyContinueReadingStyle(finalTxtView, tempFeed1.isHashTag);
                    }
                });
                return;
            } else {
                int line = feeds.get(index).viewProperty.maxLineCountToShow;
                // Same 5-line cap as the deferred path, so the measured and the posted branches
                // truncate alike.
                if (tempFeed.comments.isEmpty()) {
                    txtView.setMaxLines(tempFeed.viewProperty.maxLineCountToShow);
                } else {
                    txtView.setMaxLines(5);
                    line = 5;
                }

                if (layout.getLineCount() >= line) {
                    line = line - 1;
                    int lineEndPos = layout.getLineEnd(line);

                    int g = txtView.getText().toString().length();
                    if (tempFeed.fullFeedMessage.length() > lineEndPos) {
                        String t;
                        if (lineEndPos > g) {
                            t = tempFeed.fullFeedMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                        } else {
                            t = tempFeed.fullFeedMessage.substring(0, lineEndPos) + " " +  searchQuery;
                        }

                        CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                        txtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                        txtView.setLinksClickable(false);
                    }
                }
                isContainsHashTag = tempFeed.isHashTag;
            }
        }
        applyContinueReadingStyle(txtView, isContainsHashTag);
    }

    private void bindReactions(RelativeLayout reactionLayout, Object holder) {
        final Feed feed = (Feed) holder;
        int category = feed.intCategory;
        reactionLayout.setVisibility(View.VISIBLE);
        // Categories 6 and 3 keep the layout visible with the reaction row hidden and the divider
        // shown; 22 hides the whole layout.
        if (category != 6 && category != 3) {
            if (category != 22) {
                // Category 4 or acknowledged feeds never show the reaction row; the layout itself
                // is hidden only when there are no likes.
                if (category == 4 || feed.isAcked) {
                    if (feed.likeCount == 0) {
                        reactionLayout.setVisibility(View.GONE);
                    }
                    reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
                    reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.GONE);
                } else if (feed.likeCount != 0 || feed.superlikeCount != 0 || feed.hahaCount != 0 || feed.yayCount != 0 || feed.wowCount != 0 || feed.sadCount != 0) {
                    hasPendingUpdates = false;
                    reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.VISIBLE);
                    reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
                    bindFeedView(feed.likeCount, reactionLayout.findViewById(R.ViewIds.reaction_like_img), feed);
                    bindFeedView(feed.superlikeCount, reactionLayout.findViewById(R.ViewIds.reaction_superlike_img), feed);
                    bindFeedView(feed.hahaCount, reactionLayout.findViewById(R.ViewIds.reaction_haha_img), feed);
                    bindFeedView(feed.wowCount, reactionLayout.findViewById(R.ViewIds.reaction_wow_img), feed);
                    bindFeedView(feed.yayCount, reactionLayout.findViewById(R.ViewIds.reaction_yay_img), feed);
                    bindFeedView(feed.sadCount, reactionLayout.findViewById(R.ViewIds.reaction_sad_img), feed);

                    // Total across all six reactions. Example: 2 likes + 1 haha + 0 others = 3,
                    // formatted by Utility.formatTotalCount.
                    int tCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount;
                    TextView reactionTotal = reactionLayout.findViewById(R.ViewIds.reaction_count_total);
                    reactionTotal.setTag(feed);
                    reactionTotal.setOnClickListener(itemClickListener);
                    reactionTotal.setText(Utility.formatTotalCount(tCount));
                } else {
                    reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
                    reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.GONE);
                    // With no reactions the layout stays only for comments; categories 19 and 20
                    // keep it only for a test quiz.
                    if (feed.commentCount == 0) {
                        reactionLayout.setVisibility(View.GONE);
                    } else if (feed.intCategory == 19 || feed.intCategory == 20) {
                        if (!Utility.isTestQuiz(feed)) {
                            reactionLayout.setVisibility(View.GONE);
                        }

                    }
                }
            } else {
                reactionLayout.setVisibility(View.GONE);
            }
        } else {
            reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
        }

        // Runs after every branch above, so comments re-show the divider even where a branch hid
        // it, except for 19/20 feeds that are not a test quiz.
        if (feed.commentCount != 0) {
            if (feed.intCategory == 19 || feed.intCategory == 20) {
                if (Utility.isTestQuiz(feed)) {
                    reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
                }
            } else {
                reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setViewLabel(TextView textView, int viewType, Feed feed) {
        String label;
        // A viewType of -1 leaves the label, its tag and its listener untouched from the previous
        // binding.
        if (viewType != -1) {
            // An unacknowledged feed that needs acknowledgement shows "tap to view" regardless of
            // viewType.
            if (feed.isAckRequired && !feed.isAcknowledge) {
                label = contextRef.get().getString(R.string.tap_to_view);
                textView.setText(label);
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 8 || viewType == 9) {
                textView.setText(contextRef.get().getString(R.string.view_post));
                textView.setVisibility(View.GONE);
            } else if (viewType == 15) {
                textView.setText(contextRef.get().getString(R.string.view_page));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 11) {
                textView.setText(contextRef.get().getString(R.string.view_wiki));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 3) {
                textView.setText(contextRef.get().getString(R.string.view_idea));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 13) {
                textView.setText(contextRef.get().getString(R.string.view_idea_camp));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 16) {
                // Subcategories R, F, P and M show the entry label; "TAR" hides the label
                // entirely.
                if (feed.subCategory != null && (feed.subCategory.equalsIgnoreCase("R") || feed.subCategory.equalsIgnoreCase("F") || feed.subCategory.equalsIgnoreCase("P") || feed.subCategory.equalsIgnoreCase("M"))) {
                    textView.setText(contextRef.get().getString(R.string.str_view_entry));
                } else {
                    textView.setText(contextRef.get().getString(R.string.view_tracker));
                }

                if (feed.subCategory != null && feed.subCategory.equalsIgnoreCase("TAR")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            } else if (viewType == 5) {
                String taskText = String.format(activityRef.get().getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular);
                textView.setText(taskText);
                textView.setVisibility(View.VISIBLE);
            }

            // Every non -1 type, visible or not, is tagged with its feed so the shared click
            // listener can tell rows apart.
            textView.setTag(feed);
            PressEffectHelper.attach(textView);
            textView.setOnClickListener(itemClickListener);
        }
    }


    private void bindFeedText(TextView textView, Feed feed, String feedTitle) {
        // Blank or whitespace-only titles hide the view; otherwise the trimmed title is shown.
        if (feedTitle != null && feedTitle.trim().length() > 0) {
            textView.setVisibility(View.VISIBLE);
            feedTitle = feedTitle.trim();
        } else {
            textView.setVisibility(View.GONE);
            return;
        }

        // Titles of "GRP" feeds from platform "E" are never shown.
        if ("E".equals(feed.platform)) {
            if ("GRP".equals(feed.feedType)) {
                textView.setVisibility(View.GONE);
                return;
            }
        }

        setFormattedText(textView, feedTitle, false);

    }

    private void setTimestamp(TextView txtTimeStamp, Object holder, Comment comment) {
        final Feed feed = (Feed) holder;
        String createdTime;
        String platform;
        txtTimeStamp.setVisibility(View.VISIBLE);

        if (comment == null) {
            createdTime = feed.createdAt;
            platform = feed.platform;
        } else {
            createdTime = comment.createdAt;
            platform = comment.platform;
        }

        platform = Utility.getPlatform(contextRef.get(), platform);
        // createdAt must be a numeric epoch string; anything else makes Long.parseLong throw.
        String dateTime = TimeUtility.formatTime(Long.parseLong(createdTime));
        // The platform suffix is added only when Utility.getPlatform returns a non-empty name.
        if (platform.length() > 0) {
            dateTime = CommonHelpers.concatTwo(dateTime, platform);
        }

        if (comment == null) {
            if (feed.isEdited) {
                dateTime = dateTime + " . " + resources.getString(R.string.str_edited);
            }
        } else {
            if (comment.isEdited) {
                dateTime = dateTime + " . " + resources.getString(R.string.str_edited);
            }

        }

        txtTimeStamp.setText(dateTime);
    }

    private void setHtmlText(TextView txtMessage, String html) {
        txtMessage.setText(KUtility.INSTANCE.fromHtml(html));
        txtMessage.setLinksClickable(true);
    }

    private void applyContinueReadingStyle(final TextView tv, final boolean isHashTag) {

        // The suffix is a space followed by the localized continue-reading string, matching the
        // space joined before the query during truncation.
        final String suffix = CommonHelpers.newBuilder(" ").append(activityRef.get().getResources().getString(R.string.str_continue_reading)).toString();
        // Hashtags are linked only when the server flag and the item's hashtag flag are both set;
        // the suffix is styled only if linkifying reports success.
        if (Utility.linkifyTextView(tv, activityRef.get(), false, false, (isServerVersion14_2 && isHashTag))) {
            if (tv.getText().toString().endsWith(suffix)) {
                Spannable span = (Spannable) tv.getText();
                int start = span.toString().indexOf(suffix);
                // Bolds only the suffix text, skipping its leading space (start + 1). The cast
                // holds only when the text is spannable, as the truncation branches set it with
                // BufferType.SPANNABLE.
                span.setSpan(new StyleSpan(Typeface.BOLD), start + 1, span.length(), 0);
            }
        }
    }

    private void bindGifImage(final SimpleDraweeView mImageView, View progressBar, ArrayList<String> imgUrls) {

        // Only the first URL is loaded; a null, empty list or empty first URL just hides the
        // progress bar.
        if (imgUrls == null || imgUrls.isEmpty() || imgUrls.get(0).isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        mImageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5);
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable anim) {
                Log.i("DraweeUpdate", "Image is fully loaded!");
                // The aspect ratio is applied on both intermediate and final images so the view
                // resizes as soon as any frame arrives.
                setImageAspectRatio(mImageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);

                setImageAspectRatio(mImageView, (ImageInfo) imageInfo);
            }
        };

        // Passing the old controller lets Fresco reuse it when the recycled view is rebound.
        PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(imgUrls.get(0)))
                .setOldController(mImageView.getController())
                .setAutoPlayAnimations(true);

        AbstractDraweeController draw = controller.setControllerListener(listener).build();
        if (draw != null)
            mImageView.setController(draw);

        mImageView.setOnClickListener(view -> Utility.openGIFView(contextRef.get(), imgUrls.get(0)));
    }

    private void bindFeedPost(SimpleDraweeView mFeedPostimageView, TextView feedTextDesc, TextView docTextView, Feed feed, View mContainerView, int position) {
        feedTextDesc.setVisibility(View.VISIBLE);
        String msgToBeDisplayed;
        // Translated text is used only when translation is switched on and the translation is
        // non-empty; otherwise the full message is shown.
        if (!(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty())) {
            msgToBeDisplayed = feed.fullFeedMessage;
        } else {
            msgToBeDisplayed = feed.feedTranslatedText;
        }

        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable anim) {
                Log.i("DraweeUpdate", "Image is fully loaded!");
                setImageAspectRatio(mFeedPostimageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);

                setImageAspectRatio(mFeedPostimageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A failed load falls back to the default post background.
                mFeedPostimageView.setActualImageResource(R.drawable.post_default_bg);
            }
        };

        if (feed.iconProperties == null || feed.iconProperties.isEmpty()) {
            mContainerView.findViewById(R.ViewIds.post_text_awsome_view).setVisibility(View.GONE);
            // On 14.2 servers a tile is drawn only if it is not the default post URL and the feed
            // also has an image URL; older servers draw any non-empty tile.
            if (feed.tileUrl != null && !feed.tileUrl.isEmpty() && ((isServerVersion14_2 && (!Utility.isDefaultPostUrl(feed.tileUrl) && feed.imgUrl != null && !feed.imgUrl.isEmpty())) || !isServerVersion14_2)) {
                AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(listener)
                        .setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20")))
                        .build();
                mFeedPostimageView.setController(mDraweeController);
                docTextView.setVisibility(View.GONE);
                mFeedPostimageView.setVisibility(View.VISIBLE);
            } else {
                if (isServerVersion14_2) { // Need to show Plain Text
                    docTextView.setVisibility(View.VISIBLE);
                    mFeedPostimageView.setVisibility(View.GONE);
                    String htmlStr = KUtility.INSTANCE.fromHtml(msgToBeDisplayed).toString();
                    docTextView.setText(htmlStr);
                    // The background color is picked from the first character of the lower-cased
                    // plain text, so that text must not be empty or charAt(0) throws.
                    docTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(htmlStr.toLowerCase().charAt(0))));
                    docTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                    feedTextDesc.setVisibility(View.GONE);
                } else { // Need to show splash
                    docTextView.setVisibility(View.GONE);
                    mFeedPostimageView.setVisibility(View.VISIBLE);
                }
                // Clears any image left on a recycled view when no tile is loaded.
                mFeedPostimageView.setImageURI(Uri.EMPTY);
            }
        } else {
            docTextView.setVisibility(View.GONE);
            mFeedPostimageView.setVisibility(View.GONE);
            TextView awsomeView = mContainerView.findViewById(R.ViewIds.post_text_awsome_view);
            awsomeView.setVisibility(View.VISIBLE);

            try {

                // iconProperties is read as "icon:background:fontColor"; fewer fields or an
                // invalid color throw and are swallowed, leaving the icon view partly styled.
                String[] iconProp = feed.iconProperties.split(":");

                String iconStr = iconProp[0];
                String bgColor = iconProp[1];
                String fontColor = iconProp[2];

                awsomeView.setBackgroundColor(Color.parseColor(bgColor));
                awsomeView.setTextColor(Color.parseColor(fontColor));
                Typeface type = TextDrawable.getFont(contextRef.get(), iconStr);
                awsomeView.setTypeface(type);
                awsomeView.setText(Utility.getStringResourceByName(contextRef.get(), iconStr));
            } catch (Exception e) {

            }
        }

        mFeedPostimageView.setOnClickListener(itemClickListener);
        mFeedPostimageView.setTag(feed);
        feedTextDesc.setText(KUtility.INSTANCE.fromHtml(msgToBeDisplayed));

        LinearLayout mTranslationContainer = mContainerView.findViewById(R.ViewIds.post_translation_layout);
        bindFeedTranslation(feed, mTranslationContainer, position);
        TextAwesome translationIcon = mContainerView.findViewById(R.ViewIds.post_translation_layout).findViewById(R.ViewIds.translation_icon);
        translationIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
        TextView textViewTitle = (TextView) mContainerView.findViewById(R.ViewIds.post_translation_layout).findViewById(R.ViewIds.translation_txt);
        textViewTitle.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
        MAThemeUtil.INSTANCE.setProgressBarColor((ContentLoadingProgressBar) mContainerView.findViewById(R.ViewIds.post_translation_layout).findViewById(R.ViewIds.translation_action_progress));
    }

    private class BlankSpan extends CustomSpan {

        /**
         * The constructor argument is not used; the span is always created black.
         */
        BlankSpan(TranslateResultCallback tempTV) {
            super(Color.BLACK, null);
        }

        /**
         * Clicks on this span do nothing.
         */
        @Override
        public void onClick(View widget) {

        }
    }

}
