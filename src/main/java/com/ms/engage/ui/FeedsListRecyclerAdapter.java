package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    // Black span whose click does nothing
    private class DefaultSpan extends CustomSpan {
        DefaultSpan() {
            // -16777216 is 0xFF000000, which is opaque black as an ARGB int.
            super(-16777216, null);
        }

        @Override
        public void onClick(View view) {}
    }

    private SwipeMenuRecyclerView recyclerView;
    private View.OnCreateContextMenuListener contextMenuListener;
    private View.OnLongClickListener itemLongClickListener;

    private int searchState;

    private int imageSizeDp;

    private int highlightColor;
    private int awardSize;

    private boolean hasItems;
    private boolean isLayoutEnabled;
    private static RoundCornersDrawable feedBackgroundDrawable;
    private static RoundCornersDrawable commentBackgroundDrawable;
    private static RoundCornersDrawable roundedDrawableTintedAlt;
    private static RoundCornersDrawable roundedDrawableWhiteAlt;
    private TextView firstTextView;
    private boolean awardIconEnabled;
    private boolean isLoading;
    Handler handler;

    private String searchQuery = "";
    private String emptyText = "";

    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private ArrayList<Feed> feeds;
    private View.OnClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean isServerVersion14_2;
    private Resources resources;

    private OnChartValueSelectedListener chartValueListener;
    private boolean isEmpty;
    private boolean footerError;
    private boolean canFetchOlder;


    public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList<Feed> mFeeds,
                                    Handler aHandler, View.OnClickListener mListener,
                                    final OnLoadMoreListener loadMoreListener,
                                    View.OnCreateContextMenuListener createContextMenuListener,
                                    SwipeMenuRecyclerView recyclerView, View.OnLongClickListener onLongClickListener) {
        // The context is read back right away below, so it must be non-null at construction even
        // though only a soft reference is kept.
        this.contextRef = new SoftReference<>(context);
        // The activity is dereferenced below without a null check, so a live activity must be
        // passed in.
        this.activityRef = new WeakReference<>(activity);
        // Copies the entries so that later changes to the caller's list do not alter this adapter.
        // A null list throws here.
        this.feeds = new ArrayList<>();
        this.feeds.addAll(mFeeds);
        itemClickListener = mListener;
        this.handler = aHandler;
        hasItems = true;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.contextMenuListener = createContextMenuListener;
        itemLongClickListener = onLongClickListener;
        // With an empty list, hasItems is cleared and isEmpty is set. Otherwise hasItems keeps the
        // true set above.
        if (mFeeds.size() == 0) {
            hasItems = false;
            isEmpty = true;
        } else
            isEmpty = false;

        this.footerError = false;
        this.canFetchOlder = false;
        searchState = 0;
        awardIconEnabled = Utility.isServerVersionLatest(context);
        isLayoutEnabled = true;
        isServerVersion14_2 = Utility.isServerVersion14_2(context);
        resources = contextRef.get().getResources();
        imageSizeDp = Utility.convertPixelToDP(contextRef.get(), 100);
        awardSize = Utility.convertPixelToDP(contextRef.get(), 30);
        // Replaces the empty initial value with a leading space followed by the formatted
        // continue-reading text in black_dark.
        searchQuery = new StringBuilder().append(' ').append(UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading), ContextCompat.getColor(activityRef.get(), R.color.black_dark))).toString();
        // Converts 5dp to pixels and truncates the result, for example 10 px at density 2.0.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
        // Pre-Lollipop devices get bitmap-backed rounded backgrounds
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // ARGB_4444 uses 2 bytes per pixel, so each 500x500 bitmap takes 500,000 bytes. These
            // static drawables are shared by all instances and are reassigned by every
            // construction on pre-Lollipop devices.
            Bitmap feedBackgroundBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
            feedBackgroundBitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.chat_system_msg_bg_color));
            Bitmap commentBackgroundBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
            commentBackgroundBitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.white));
            feedBackgroundDrawable = new RoundCornersDrawable(feedBackgroundBitmap, radius, 0, false, true);
            commentBackgroundDrawable = new RoundCornersDrawable(commentBackgroundBitmap, radius, 0, false, false);
            // The alternate drawables reuse the same two bitmaps and differ only in their boolean
            // flags.
            roundedDrawableTintedAlt = new RoundCornersDrawable(feedBackgroundBitmap, radius, 0, false, true);
            roundedDrawableWhiteAlt = new RoundCornersDrawable(commentBackgroundBitmap, radius, 0, true, false);
        }

        // Scales the alpha of the theme color by 0.3 for highlighting.
        highlightColor = UiUtility.adjustAlpha(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()), 0.3f);
        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
        // Stores the saved user_locale, or default_lang when it is unset.
        emptyText = prefs.getString("user_locale", context.getString(R.string.default_lang));

    }


    /**
     * The theme colors are applied once, when the holder is created, not on each bind.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        View footerLayout;
        ProgressBar footerProgressBar;

        FooterViewHolder(View itemView) {
            super(itemView);

            footerLayout = itemView.findViewById(R.ViewIds.old_feeds_list_layout_id);
            footerText = (TextView) itemView.findViewById(R.ViewIds.old_feeds_id);
            footerProgressBar = (ProgressBar)itemView.findViewById(R.ViewIds.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }

}
