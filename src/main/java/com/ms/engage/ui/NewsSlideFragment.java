/*
 * Fragment for one slide of the company news pager. It reads its position from its arguments,
 * takes the feed at that index in FeedsCache.companyNewsFeedsList, and shows the feed's header,
 * tile image, reaction icons with a total, and announcement and must-read badges. Tapping the
 * slide opens a page or post detail screen for that feed. Reaction icons after the first visible
 * one overlap it through a negative left margin, which marginApplied tracks.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

@SuppressLint("ValidFragment")
public class NewsSlideFragment extends Fragment {
    /**
     * The no-argument constructor lets the system re-create the fragment; position then comes back
     * from the arguments.
     */
    public NewsSlideFragment() {
    }

    /**
     * Replaced in onCreateView by 300dp converted to pixels.
     */
    int tileHeight = 300;
    SimpleDraweeView tileImage;
    TextView titleText;
    View announcementView;
    View mustReadView;
    int position;
    private boolean marginApplied;
    /**
     * Low-res placeholder images, indexed by slide position. There are five entries and the pager
     * shows at most four pages, so positions 0 to 3 stay in range.
     */
    static int[] placeholders = new int[]{R.drawable.placeholder_1, R.drawable.placeholder_2, R.drawable.placeholder_3,
            R.drawable.placeholder_4, R.drawable.placeholder_5};

    /**
     * Of the parameters, only position is used. It is also stored in the arguments so it survives
     * re-creation.
     */
    public NewsSlideFragment(int position, Context context, final BaseActivity activity, final View rootView) {
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("pos", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater vi = LayoutInflater.from(getContext());
        View view = vi.inflate(R.layout.company_news_slider_item, container, false);
        tileImage = view.findViewById(R.id.tile_image);
        titleText = view.findViewById(R.id.company_title);
        announcementView = view.findViewById(R.id.announcement_txt);
        mustReadView = view.findViewById(R.id.mustread_txt);

        // The position is read from the arguments rather than the field, so a re-created fragment
        // gets the right index.
        position = getArguments().getInt("pos");
        tileHeight = UiUtility.dpToPx(getContext(), 300);
        // With no cached feeds, the inflated layout is returned unfilled.
        if (FeedsCache.companyNewsFeedsList.isEmpty())
            return view;
        final Feed model = FeedsCache.companyNewsFeedsList.get(position);
        titleText.setText(KUtility.INSTANCE.fromHtml(model.companyNewsHeader));
        SimpleDraweeView img = tileImage;
        int imageResId = R.color.news_background;
        // A tile URL loads the image over this position's placeholder, reusing the old controller,
        // and sets a white background. Without a URL, the view keeps the news background color.
        if (model.tileUrl != null && !model.tileUrl.isEmpty()) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            AbstractDraweeController controllerBuilder = ((PipelineDraweeControllerBuilder) CommonHelpers.setLowResImage(getContext(), placeholders[position], controller))
                    .setImageRequest(ImageRequest.fromUri(model.tileUrl))
                    .setOldController(img.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            if (controllerBuilder != null)
                img.setController(controllerBuilder);
            img.setVisibility(View.VISIBLE);
            img.getLayoutParams().height = tileHeight;
            img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageResId = R.color.white;
        }
        img.setBackgroundResource(imageResId);
        LinearLayout reactionView = view.findViewById(R.id.reaction_view);
        // The reaction row shows only if at least one of the six counts is non-zero.
        if (model.likeCount == 0 && model.superlikeCount == 0 && model.hahaCount == 0 && model.yayCount == 0 && model.wowCount == 0 && model.sadCount == 0) {
            reactionView.setVisibility(View.GONE);
        } else {
            reactionView.setVisibility(View.VISIBLE);
            // Reset so the first visible reaction icon gets no overlap margin.
            marginApplied = false;
            updateReactionView(model.likeCount, reactionView.findViewById(R.id.reaction_like_img));
            updateReactionView(model.hahaCount, reactionView.findViewById(R.id.reaction_haha_img));
            updateReactionView(model.yayCount, reactionView.findViewById(R.id.reaction_yay_img));
            updateReactionView(model.wowCount, reactionView.findViewById(R.id.reaction_wow_img));
            updateReactionView(model.superlikeCount, reactionView.findViewById(R.id.reaction_superlike_img));
            updateReactionView(model.sadCount, reactionView.findViewById(R.id.reaction_sad_img));
            // Sum of all six counts; for example, 3 likes and 2 wows give 5, which
            // formatTotalCount turns into the displayed text.
            int count = model.likeCount + model.superlikeCount + model.sadCount + model.wowCount + model.yayCount + model.hahaCount;
            TextView totalText = reactionView.findViewById(R.id.reaction_count_total);
            totalText.setTag(model);
            totalText.setText(Utility.formatTotalCount(count));
        }
        if (model.isCompanyAnnouncement || model.isAnnouncement) {
            announcementView.setVisibility(View.VISIBLE);
        } else announcementView.setVisibility(View.GONE);
        if (model.isCompanyMustRead || model.isDepartmentMustRead)
            mustReadView.setVisibility(View.VISIBLE);
        else mustReadView.setVisibility(View.GONE);
        view.findViewById(R.id.content_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = model.detailsURL;
                // Category 15 opens PageDetailActivity; any other category opens
                // NewReaderPostDetailActivity.
                Intent intent = new Intent(getContext(), model.intCategory == 15 ? com.ms.engage.ui.PageDetailActivity.class : NewReaderPostDetailActivity.class);
                // Falls back to mLink only when detailsURL is null; an empty detailsURL is kept.
                if (model.detailsURL == null)
                    url = model.mLink;
                intent.putExtra("url", url);
                intent.putExtra("feed_id", ((MModel) model).id);
                // The "id" extra is the text after the last "/" in the URL; a tile with neither
                // detailsURL nor mLink opens without it.
                if (url != null)
                    CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, intent, "id");
                intent.putExtra("projectID", model.convId);
                intent.putExtra("post_type", model.category);
                intent.putExtra("isFromLink", true);
                String header = model.companyNewsHeader != null ? model.companyNewsHeader : "";
                intent.putExtra("headertitle", header);
                intent.putExtra("showHeaderBar", true);
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).isActivityPerformed = true;
                }
                // Started from the host activity with request code 1000 and a slide-in-from-bottom
                // animation.
                getActivity().startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            }
        });
        return view;
    }


    /**
     * Shows the icon when count is positive, giving the first shown icon no margin and each later
     * one a -20px left margin so they overlap. For example, like 0, haha 2 and wow 1 give haha
     * margin 0 and wow -20. A count of zero or less hides the icon.
     */
    private void updateReactionView(int count, View view) {
        if (count > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!marginApplied) {
                params.setMargins(0, 0, 0, 0);
                marginApplied = true;
            } else {
                params.setMargins(-20, 0, 0, 0);
            }
            view.setVisibility(View.VISIBLE);
            view.setLayoutParams(params);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
