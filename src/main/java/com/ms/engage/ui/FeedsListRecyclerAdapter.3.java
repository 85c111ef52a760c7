package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    private View.OnClickListener itemClickListener;
    private OnChartValueSelectedListener chartValueListener;

    private Resources resources;

    private int IMG_SIZE;

	private SoftReference<Context> contextRef;

    private int awardSize;
    private String searchQuery = "";

    private void bindFeedImages(ImageView ivCategory, SimpleDraweeView simpleDraweeView, Object item) {
        Feed feed = (Feed) item;
        // A category of -1 hides both image views, so the row shows no image at all.
        if(feed.intCategory != -1)
        {
            // Award feeds show the award image instead of the category icon
            if (feed.intCategory ==17)
            {
                // Recycled views keep earlier visibility, size and listeners, so each branch sets
                // all of them again.
                ivCategory.setVisibility(View.GONE);
                simpleDraweeView.setVisibility(View.VISIBLE);
                // The cast requires the drawee's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                params.width = awardSize;
                params.height = awardSize;

                simpleDraweeView.setLayoutParams(params);
                simpleDraweeView.setBackgroundResource(R.color.transparentColor);
                final String url = feed.activityImgurl;
                Drawable placeHolder = (ContextCompat.getDrawable(contextRef.get(), R.drawable.award));
                simpleDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
                if (url != null) {
                    try {
                        // Spaces are encoded as %20 before parsing. A failed load falls back to an
                        // empty URI, which shows the award placeholder.
                        simpleDraweeView.setImageURI(Uri.parse(url.replaceAll(" ", "%20")));
                    } catch (Throwable t) {
                        simpleDraweeView.setImageURI(Uri.EMPTY);
                        Log.d("NewFeedListAdapter", "Exception trying to fetch image", t);
                    }
                } else {
                    simpleDraweeView.setImageURI(Uri.EMPTY);
                }
                // Award images are not clickable. Clearing the listener stops a recycled tile's
                // listener from carrying over.
                simpleDraweeView.setOnClickListener(null);
            }
            else {
                if (Utility.isTileImageAvailable(feed)) {
                    // Tile image is shown only when no acknowledgement is pending
                    if (!feed.isAckRequired || feed.isAcknowledge) {

                        ivCategory.setVisibility(View.GONE);
                        simpleDraweeView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                        params.width = IMG_SIZE;
                        params.height = IMG_SIZE;

                        simpleDraweeView.setLayoutParams(params);
                        simpleDraweeView.setBackgroundResource(R.color.post_bg_color);
                        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.place_holder_blank_bg);
                        if (feed.tileUrl != null) {
                            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                            controller.setAutoPlayAnimations(true);
                            controller.setTapToRetryEnabled(true);
                            controller.setRetainImageOnFailure(true);
                            simpleDraweeView.setController(controller.setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"))).build());
                        } else {
                            simpleDraweeView.setImageURI(Uri.EMPTY);
                        }
                        simpleDraweeView.setOnClickListener(itemClickListener);
                        // The feed goes in the tag so the shared click listener can tell which
                        // feed was tapped.
                        simpleDraweeView.setTag(feed);
                        // Returns early so that the category-icon fallback below does not
                        // overwrite the tile.
                        return;
                    }
                } else if (feed.intCategory == 16) {
                    simpleDraweeView.setVisibility(View.GONE);
                    final String subCategory = feed.subCategory;
                    // These subcategories, and team requests, show no icon at all.
                    if (subCategory != null && (subCategory.equalsIgnoreCase("R") || subCategory.equalsIgnoreCase("TAR") || subCategory.equalsIgnoreCase("F") || subCategory.equalsIgnoreCase("M"))) {
                        ivCategory.setVisibility(View.GONE);
                    } else if (subCategory != null && isTeamRequestFeed(feed)) {
                        ivCategory.setVisibility(View.GONE);
                    } else {
                        ivCategory.setVisibility(View.VISIBLE);
                        // A null icon URL becomes an empty string. A null or empty color code uses
                        // the theme color.
                        ivCategory.setImageDrawable(TextDrawable.createDrawable(contextRef.get(), feed.icon_url == null ? "" : feed.icon_url, 85.0, feed.colorCode != null && !feed.colorCode.isEmpty() ? Color.parseColor(feed.colorCode) : resources.getColor(R.color.theme_color), 150, Color.parseColor("#FFFFFF"), 2, true));
                    }
                    return;
                }
                // Reached when a tile image exists but an acknowledgement is still pending, or
                // when there is no tile image and the category is not 16. Both cases fall back to
                // the category icon.
                simpleDraweeView.setVisibility(View.GONE);
                setCategoryIcon(ivCategory, feed);
            }
        }
        else
        {
            ivCategory.setVisibility(View.GONE);
            simpleDraweeView.setVisibility(View.GONE);
        }
    }

    private void setFormattedText(final TextView textView, String msg, boolean isHtml) {
        if (isHtml) {
            // Strip anchor tags that point to sender, recipient or project links
            if (msg.contains("senderId/") || msg.contains("recipientId/") || msg.contains("projectId/")) {
                int indexTag = msg.indexOf("<a href");
                while (indexTag != -1) {
                    // Points just past the closing '>' of the opening anchor tag.
                    int index2 = msg.indexOf(">", indexTag) + 1;
                    try {
                        String aTag = msg.substring(indexTag, index2);
                        // replace removes every identical opening tag, and every "</a>", in one
                        // pass, so the search starts again from the start of the string.
                        msg = msg.replace(aTag, "");
                        msg = msg.replace("</a>", "");
                        indexTag = msg.indexOf("<a href");
                    } catch (Exception e) {

                    }
                }
            }
            textView.setText(KUtility.INSTANCE.fromHtml(msg));
            // The remaining HTML links are not followed.
            textView.setLinksClickable(false);
        } else {
            textView.setText(UiUtility.removeUnderlines(msg));
            textView.setLinksClickable(true);
            // Without this movement method, the links in plain text would not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
