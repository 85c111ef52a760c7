/*
 * Binds one row of the company pages list and, when that page is expanded, an inline list of its
 * subpages. Icons are chosen in a fixed order: a themed news tile when the isAndrewsApp flag and
 * isNewsPage are set, else a font glyph from iconClass, else a remote image loaded through Fresco,
 * else a default scroll glyph. Subpage rows follow the same rules. The static selectedPageId is
 * shared by every holder, so at most one page shows its subpages. A tap on the tick icon changes
 * it and either rebinds through the activity's adapter or asks the activity to load subpages, and
 * onBind expands whichever row's id matches.
 */
package com.ms.engage.ui;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;

import ms.imfusion.model.MModel;

class CompanyPageViewHolder extends BaseViewHolder {

    private TextAwesome iconText;
    private SimpleDraweeView iconTile;
    private RelativeLayout newsLayout;
    private TextView subPageCountView;

    private CardView cardView;
    private TextView titleView;
    private View dividerView;
    private TextView companyPageView;
    private TextAwesome tickIcon;
    private ProgressBar progressBar;
    private LinearLayout subPageList;
    private CompanyAdapterNew adapter;
    private CompanyInfoActivity activity;

    /**
     * Id of the one expanded page, or "-1" when none. Because it is static, it survives rebinding
     * and recycling and is shared by all rows.
     */
    static String selectedPageId = "-1";

    /**
     * Runs on every bind, including for recycled holders, so each visible state is set explicitly
     * below.
     */
    @Override
    public void onBind(@NonNull BaseViewHolder holder, Object model, int pos) {
        CompanyInfoModel dataModel = (CompanyInfoModel) model;
        titleView.setText(dataModel.tileName != null ? dataModel.tileName : dataModel.name);

        // A numeric subPageCount decides. If it cannot be parsed, such as null or empty, the
        // loaded subpages list decides instead. Example: "4" gives a parent and "0" gives none.
        boolean isParent = false;
        try {
            isParent = Integer.parseInt(dataModel.subPageCount) > 0;
        } catch (Exception ex) {
            isParent = dataModel.subpages.size() > 0;
        }

        // Non-parents hide the tick here, though an expanded selection shows it again below.
        if (isParent) tickIcon.setVisibility(View.VISIBLE);
        else tickIcon.setVisibility(View.GONE);

        subPageCountView.setVisibility(View.GONE);

        if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && (dataModel.isNewsPage)) {
            iconTile.setVisibility(View.VISIBLE);
            iconTile.setBackgroundResource(R.color.theme_color);
            iconTile.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.company_news_new));
            iconText.setVisibility(View.GONE);
        } else {
            if (dataModel.iconClass != null && !dataModel.iconClass.isEmpty()) {
                Utility.getStringResourceByName(context, dataModel.iconClass, iconText);
                // The iconClass prefix picks the glyph font: "fa " sets an empty font, "fab" sets
                // fab, and anything else calls init().
                if (dataModel.iconClass.startsWith("fa ")) iconText.setFont("");
                else if (dataModel.iconClass.startsWith("fab")) iconText.setFont("fab");
                else iconText.init();

                // mutate() gives this view its own drawable state, so recoloring does not change
                // other views sharing the same background.
                GradientDrawable gradientDrawable = (GradientDrawable) iconText.getBackground().mutate();
                // A color of 0 means none has been picked yet; the picked color is stored on the
                // model, so the row keeps it across rebinds.
                if (dataModel.iconColor == 0)
                    dataModel.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                gradientDrawable.setColor(dataModel.iconColor);

                iconText.setVisibility(View.VISIBLE);
                iconTile.setVisibility(View.GONE);
            } else if (dataModel.tileImgUrl != null && !dataModel.tileImgUrl.isEmpty()) {

                // The bundled placeholder is the low-resolution request, shown while the remote
                // tile loads; passing the old controller lets Fresco reuse it when the view is
                // recycled.
                Uri lowResUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
                ImageRequest lowResImageRequest = ImageRequest.fromUri(lowResUri);

                AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(lowResImageRequest)
                        .setImageRequest(ImageRequest.fromUri(Uri.parse(dataModel.tileImgUrl)))
                        .setOldController(iconTile.getController())
                        .setAutoPlayAnimations(true).build();

                if (ctrl != null) iconTile.setController(ctrl);
                else iconTile.setImageURI(Uri.parse(dataModel.tileImgUrl));

                // Photo shape 2 makes the tile circular, but only when the hierarchy already has
                // rounding parameters.
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParams = iconTile.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        iconTile.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                // The background is cleared, and defaultDrawable covers both loading and failure.
                iconTile.setBackgroundResource(0);
                iconTile.getHierarchy().setPlaceholderImage(defaultDrawable);
                iconTile.getHierarchy().setFailureImage(defaultDrawable);
                iconTile.setVisibility(View.VISIBLE);
                iconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                iconText.setVisibility(View.GONE);
            } else {

                // With no icon class and no image, the default scroll glyph is drawn on a colored
                // background.
                iconText.init();
                GradientDrawable gradientDrawable = (GradientDrawable) iconText.getBackground().mutate();
                if (dataModel.iconColor == 0)
                    dataModel.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                gradientDrawable.setColor(dataModel.iconColor);

                iconText.setText(R.string.far_fa_scroll);
                iconText.setVisibility(View.VISIBLE);
                iconTile.setVisibility(View.GONE);
            }
        }

        // Opens the tapped page. The exception is row 0 of a project page that is not a landing
        // list and was not opened from a team shortcut, where the tap finishes the activity
        // instead.
        newsLayout.findViewById(R.id.row).setOnClickListener(v -> {
            if (activity.showCompanyListAsLanding || pos != 0 || !adapter.isProjectPage || activity.fromTeamShortcut) {
                activity.onItemClick(dataModel, v);
            } else {
                activity.makeActivityPerfromed();
                activity.finish();
            }
        });

        // Reset to collapsed on every bind; the expand branch below flips it to true.
        tickIcon.setTag(false);
        tickIcon.setOnClickListener(v -> {
            // When collapsed, the model is re-read from Cache.masterCompanyInfo by id, and a page
            // missing there ignores the tap.
            if (!((boolean) tickIcon.getTag())) {
                CompanyInfoModel companyInfoModel = Cache.masterCompanyInfo.get(((MModel) dataModel).id);
                if (companyInfoModel == null) return;
                selectedPageId = companyInfoModel.id;
                // Subpages already cached expand on the next rebind. Otherwise the activity loads
                // them, and a spinner replaces the chevron until a later bind.
                if (companyInfoModel.subpages.size() > 0) {
                    activity.adapter.notifyDataSetChanged();
                } else {
                    activity.onLoadSubItem(companyInfoModel);
                    progressBar.setVisibility(View.VISIBLE);
                    tickIcon.setVisibility(View.GONE);
                }
            } else {
                // When expanded, clearing the selection collapses this row on rebind.
                selectedPageId = "-1";
                activity.adapter.notifyDataSetChanged();
            }
        });


        // Subpage rows are rebuilt from the master cache on each bind; clearing first keeps
        // recycled holders from stacking duplicates.
        if (selectedPageId.equalsIgnoreCase(dataModel.id)) {
            subPageList.removeAllViews();
            for (final CompanyInfoModel subItem : Cache.masterCompanyInfo.get(selectedPageId).subpages) {
                // Inflated with no parent, so the root's layout_ attributes are dropped and
                // addView supplies default layout parameters.
                RelativeLayout subItemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_sub_item, null, false);
                ((TextView) subItemLayout.findViewById(R.id.title)).setText(subItem.tileName);
                subItemLayout.setOnClickListener(v -> activity.onItemClick(subItem, v));
                subItemLayout.findViewById(R.id.sub_page_count).setVisibility(View.GONE);
                SimpleDraweeView subIconTile = subItemLayout.findViewById(R.id.icon_tile);
                TextAwesome subIconText = subItemLayout.findViewById(R.id.icon_text);
                // The subpage icon background follows the same photo-shape rule as the parent icon
                // set in the constructor.
                subIconText.setBackgroundResource(Utility.getPhotoShape(context) == 2 ? R.drawable.gray_circle1 : R.drawable.gray_round_couner);
                if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && (subItem.isNewsPage)) {
                    subIconTile.setVisibility(View.VISIBLE);
                    subIconTile.setBackgroundResource(R.color.theme_color);
                    subIconTile.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.company_news_new));
                    subIconText.setVisibility(View.GONE);
                } else {
                    // Same icon order as the parent row; lazily picked colors are stored on each
                    // subpage model too.
                    if (subItem.iconClass != null && !subItem.iconClass.isEmpty()) {
                        Utility.getStringResourceByName(context, subItem.iconClass, subIconText);
                        if (subItem.iconClass.startsWith("fa ")) subIconText.setFont("");
                        else if (subItem.iconClass.startsWith("fab")) subIconText.setFont("fab");
                        else subIconText.init();

                        GradientDrawable gradientDrawable = (GradientDrawable) subIconText.getBackground().mutate();
                        if (subItem.iconColor == 0)
                            subItem.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                        gradientDrawable.setColor(subItem.iconColor);

                        subIconText.setVisibility(View.VISIBLE);
                        subIconTile.setVisibility(View.GONE);
                    } else if (subItem.tileImgUrl != null && !subItem.tileImgUrl.isEmpty()) {
                        Uri lowResUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
                        ImageRequest lowResImageRequest = ImageRequest.fromUri(lowResUri);

                        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                                .setLowResImageRequest(lowResImageRequest)
                                .setImageRequest(ImageRequest.fromUri(Uri.parse(subItem.tileImgUrl)))
                                .setOldController(subIconTile.getController())
                                .setAutoPlayAnimations(true).build();

                        if (ctrl != null) subIconTile.setController(ctrl);
                        else subIconTile.setImageURI(Uri.parse(subItem.tileImgUrl));

                        if (Utility.getPhotoShape(context) == 2) {
                            RoundingParams roundingParams = subIconTile.getHierarchy().getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                subIconTile.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }

                        subIconTile.setBackgroundResource(0);
                        subIconTile.getHierarchy().setPlaceholderImage(defaultDrawable);
                        subIconTile.getHierarchy().setFailureImage(defaultDrawable);
                        subIconTile.setVisibility(View.VISIBLE);
                        subIconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        subIconText.setVisibility(View.GONE);
                    } else {
                        subIconText.init();
                        GradientDrawable gradientDrawable = (GradientDrawable) subIconText.getBackground().mutate();
                        if (subItem.iconColor == 0)
                            subItem.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                        gradientDrawable.setColor(subItem.iconColor);

                        subIconText.setText(R.string.far_fa_scroll);
                        subIconText.setVisibility(View.VISIBLE);
                        subIconTile.setVisibility(View.GONE);
                    }
                }

                subPageList.addView(subItemLayout);
            }
            // Chevron up and tag true mark the row expanded, so the next tap collapses it; the
            // spinner is hidden once subpages show.
            tickIcon.setText((R.string.fa_chevron_up));
            tickIcon.setTag(true);
            tickIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            // Any other row shows collapsed, which also hides a spinner left from an earlier load
            // request.
            subPageList.removeAllViews();
            tickIcon.setText((R.string.fa_chevron_down));
            tickIcon.setTag(false);
            progressBar.setVisibility(View.GONE);
        }

        companyPageView.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        // Row 0 gets the theme color unless the list is the landing view.
        if (pos == 0 && !activity.showCompanyListAsLanding)
            titleView.setTextColor(activity.getResources().getColor(R.color.theme_color));
        else
            titleView.setTextColor(activity.getResources().getColor(R.color.black_dark));

        if (adapter.isProjectPage) {

        }
    }

    /**
     * Built once per holder and used as both the placeholder and the failure image for remote
     * tiles.
     */
    TextDrawable defaultDrawable;
    public static int layoutId = R.layout.company_page_item;

    public CompanyPageViewHolder(@NonNull final View view, CompanyInfoActivity activity, CompanyAdapterNew adapter) {

        super(view);
        iconText = view.findViewById(R.id.icon_text);
        iconTile = view.findViewById(R.id.icon_tile);
        newsLayout = view.findViewById(R.id.news_layout);
        subPageCountView = view.findViewById(R.id.sub_page_count);

        cardView = view.findViewById(R.id.cardview);
        titleView = view.findViewById(R.id.title);
        dividerView = view.findViewById(R.id.divider);
        companyPageView = view.findViewById(R.id.company_page);
        tickIcon = view.findViewById(R.id.icon_tick);
        progressBar = view.findViewById(R.id.progress_sub_page);
        subPageList = view.findViewById(R.id.subPageList);

        int px = UiUtility.dpToPx(activity, 10);
        int top = UiUtility.dpToPx(activity, -10);

        this.activity = activity;
        this.adapter = adapter;

        // Cards get no corner radius before Lollipop and a 10dp radius from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            cardView.setRadius(0);
        }else {
            cardView.setRadius(UiUtility.dpToPx (activity, 10f));
        }

        // Photo shape 2 selects a circular gray background, and any other value selects a
        // rounded-corner one.
        iconText.setBackgroundResource(Utility.getPhotoShape(context) == 2 ? R.drawable.gray_circle1 : R.drawable.gray_round_couner);


        // The fallback drawable is sized from 40dp, with half that passed as its second size, and
        // colored with the next palette color.
        int newsSize = UiUtility.dpToPx(activity, 40f);

        defaultDrawable = TextDrawable.createDrawableWithoutBold(activity, "far_fa_scroll", newsSize / 2, ContextCompat.getColor(activity,
                UiUtility.getNextColor()), newsSize, ContextCompat.getColor(activity, R.color.white), Utility.getPhotoShape(activity), true);
    }
}
