/*
 * Static helpers for the app's screens. They build its small dialogs, option boxes, popups and
 * core-value chips in code, turn feed, comment and chat data into HTML header strings, map
 * presence and message state to drawables and bubble codes, and start a few screens. Most dialog
 * builders share newText, newButton and newDialog, and give their views fixed ids so callers and
 * listeners can find parts by id or read a row's tag. The text-entry and flag dialogs reduce what
 * the user types to a callback, which sends a RequestUtility request. Shared state is limited to
 * the two palette counters (touched only inside synchronized methods), Cache.selectedCoreValues
 * and Cache.userMentionTags.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CameraActivity;
import com.ms.engage.ui.MediaGalleryUploadScreen;
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * Screen-side helpers shared by the activities, fragments, adapters and caches: unit conversion,
 * the app's small dialogs and popups, feed and comment header text, presence icons, colours and
 * screen transitions.
 */
public class UiUtility {

    /**
     * Log tag for the debug lines written by the list, dialog, parsing and cleanup helpers below.
     */
    private static final String TAG = "UiUtility";

    /** Implemented by screens that show core-value chips; called when the selected values change. */
    public interface CoreValueCallBack {
        /**
         * Called by a clickable chip in showCoreValues after the tapped value has been added to or
         * removed from Cache.selectedCoreValues and the chips have been rebuilt, so the screen can
         * reload using the new selection.
         */
        void updateCoreValues();
    }

    /** Background colours handed out in turn to avatars, icons and tiles without their own. */
    private static final int[] PALETTE = {
            R.color.palette_color_1, R.color.palette_color_2, R.color.palette_color_3,
            R.color.palette_color_4, R.color.palette_color_5, R.color.palette_color_6,
            R.color.palette_color_7, R.color.palette_color_8
    };

    /**
     * Position of the next colour handed out by getNextColor. It is read and advanced only inside
     * that synchronized method, so two threads never get the same step. It is shared by every
     * caller in the process, so the sequence one screen sees is interleaved with the others.
     */
    private static int nextColorIndex = 0;
    /**
     * A separate counter so company page covers cycle through the palette on their own, without
     * moving the avatar sequence of getNextColor.
     */
    private static int nextCompanyPageColorIndex = 0;

    // ------------------------------------------------------------------------------------------
    // Sizes and screen metrics
    // ------------------------------------------------------------------------------------------

    public static int dpToPx(Context context, float dp) {
        // getResources falls back to the system resources when the context is null, so the
        // conversion still works, using Resources.getSystem() metrics. The result is rounded to
        // the nearest pixel: at density 2.0, 12 dp gives 24 px; at density 1.5, 5 dp gives 7.5,
        // which rounds to 8.
        DisplayMetrics metrics = getResources(context).getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Casts and forwards to the float version, so callers passing whole dp values get the same
     * rounding.
     */
    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /**
     * The inverse of dpToPx: divides by density and rounds, so a round trip is not always exact.
     * For example, 25 px at density 1.5 gives 16.67, which rounds to 17 dp, and 17 dp converts
     * back to 26 px.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / getResources(context).getDisplayMetrics().density);
    }

    /**
     * Read from the display metrics of the context's resources, so it follows the current
     * orientation. It caps the overflow popup width and sizes the profile photo dialog.
     */
    public static int getDisplayPixelWidth(Context context) {
        return getResources(context).getDisplayMetrics().widthPixels;
    }

    /**
     * The height counterpart of getDisplayPixelWidth; getProfilePicDialog uses the smaller of the
     * two.
     */
    public static int getDisplayPixelHeight(Context context) {
        return getResources(context).getDisplayMetrics().heightPixels;
    }

    private static Resources getResources(Context context) {
        // Lets every metric helper accept a null context without throwing.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /** False for a missing, finishing or destroyed activity; any other context counts as alive. */
    public static boolean isActivityAlive(Context context) {
        // A null context counts as not alive, so dialog helpers that check this quietly do nothing
        // when handed null.
        if (context == null)
            return false;
        // Only a real Activity instance is checked for finishing or destroyed; a context that
        // merely wraps an activity is not an Activity, so it falls through and counts as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** The fade used for the press effect on buttons (1 to 0.5 on press, back on release). */
    public static Animation getAnimation(Float fromAlpha, float toAlpha) {
        // A null fromAlpha starts from fully opaque. setFillAfter keeps the view at toAlpha once
        // the 100 ms run ends, so a pressed view stays faded until the caller starts the reverse
        // animation.
        AlphaAnimation animation = new AlphaAnimation(fromAlpha != null ? fromAlpha : 1f, toAlpha);
        animation.setDuration(100);
        animation.setFillAfter(true);
        return animation;
    }

    // ------------------------------------------------------------------------------------------
    // Colours
    // ------------------------------------------------------------------------------------------

    /** The next palette colour, as a colour resource id; the palette is used round robin. */
    public static synchronized int getNextColor() {
        // The index wraps on both read and write, so it cycles 0 to 7. The ninth call returns
        // palette_color_1 again, the tenth palette_color_2, and so on.
        int color = PALETTE[nextColorIndex % PALETTE.length];
        nextColorIndex = (nextColorIndex + 1) % PALETTE.length;
        return color;
    }

    /** The next company page cover colour, as an index for getCompanyInfoColor. */
    public static synchronized int getNextCompanyPageColor() {
        // Returns the index before advancing it: the first call gives 0, then 1, up to 7, then 0
        // again. The caller stores the index and turns it into a colour later with
        // getCompanyInfoColor.
        int index = nextCompanyPageColorIndex;
        nextCompanyPageColorIndex = (nextCompanyPageColorIndex + 1) % PALETTE.length;
        return index;
    }

    /** The colour resource for a company page cover index (any int, -1 included). */
    public static int getCompanyInfoColor(int coverColor) {
        // floorMod keeps any int, negative ones included, within the palette. For example, -1 maps
        // to 7 (palette_color_8) and 10 maps to 2 (palette_color_3), so a stored index can never
        // go out of bounds.
        return PALETTE[Math.floorMod(coverColor, PALETTE.length)];
    }

    /** "rgb(12, 34, 56)" or "rgba(12,34,56,1)" as "#0c2238"; other text comes back unchanged. */
    public static String getHexColorValueFromRGB(String rgb) {
        // Null gives an empty string, not null, so callers can append the result directly.
        if (rgb == null)
            return "";
        // find takes the first three comma-separated numbers anywhere in the text, so an alpha
        // value after them is ignored. "rgba(12,34,56,1)" yields 12, 34 and 56. Text with no such
        // triple, such as "#ffffff", comes back as given.
        Matcher matcher = Pattern.compile("(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})").matcher(rgb);
        if (!matcher.find())
            return rgb;
        // Each group has at most three digits, so parseInt cannot overflow. Values above 255, such
        // as 300, are clamped to 255 so each channel still formats as exactly two hex digits.
        int r = Math.min(255, Integer.parseInt(matcher.group(1)));
        int g = Math.min(255, Integer.parseInt(matcher.group(2)));
        int b = Math.min(255, Integer.parseInt(matcher.group(3)));
        return String.format(Locale.US, "#%02x%02x%02x", r, g, b);
    }

    /** Black on light colours, white on dark ones. */
    public static int getContrastColor(int color) {
        // Weighted luminance from 0 to 1. Pure red (255,0,0) scores 0.299 and gets white text;
        // yellow (255,255,0) scores 0.886 and gets black. Alpha is not considered.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int adjustAlpha(int color, float factor) {
        // Scales only the alpha channel, rounding. An opaque colour with factor 0.2 gets alpha 51
        // (255 × 0.2), and the red, green and blue values are unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setColorFilter(Drawable drawable, int colorRes, Reference<? extends Context> contextRef) {
        // Takes a reference so the caller can pass a weak or soft one; nothing is tinted once the
        // context has been cleared. SRC_ATOP paints the colour over the drawable's own visible
        // pixels and keeps its transparency.
        if (drawable == null || contextRef == null || contextRef.get() == null)
            return;
        drawable.setColorFilter(ContextCompat.getColor(contextRef.get(), colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    /** Tints the compound drawables of the text view. */
    public static void setTextViewDrawableColor(TextView textView, int colorRes, Context context) {
        // Returns at once for a null view or context, so list rows can call this without checks.
        if (textView == null || context == null)
            return;
        // The colour resource is resolved once for all four compound drawables (start, top, end,
        // bottom). Slots that are empty are null and are skipped.
        int color = ContextCompat.getColor(context, colorRes);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            // mutate gives each drawable its own state, so the tint does not carry over to other
            // views that load the same resource. SRC_IN replaces the drawable's colours with the
            // tint while keeping its shape.
            if (drawable != null)
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The normal image, and the pressed one while the view is pressed or selected. */
    public static void setImageResourceSelector(ImageView imageView, int normalRes, int pressedRes, Context context) {
        if (imageView == null || context == null)
            return;
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the empty state set must
        // be added last. Added first, it would match every state and the pressed image would never
        // show.
        states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedRes));
        states.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, pressedRes));
        states.addState(new int[]{}, ContextCompat.getDrawable(context, normalRes));
        imageView.setImageDrawable(states);
    }

    /** The theme colour as the background of each view. */
    public static void setBackgroundColor(Activity activity, View[] views) {
        if (activity == null || views == null)
            return;
        // The theme colour is read once and then applied to every view in the array; null entries
        // are skipped.
        int color = MAThemeUtil.INSTANCE.getThemeColor(activity);
        for (View view : views) {
            if (view != null)
                view.setBackgroundColor(color);
        }
    }

    /** Pull-to-refresh spinner in the theme colour. */
    public static void setSwipeRefreshLayoutColor(SwipeRefreshLayout swipeRefreshLayout, Context context) {
        if (swipeRefreshLayout == null || context == null)
            return;
        // A single theme colour, so the spinner does not cycle through several colours.
        swipeRefreshLayout.setColorSchemeColors(MAThemeUtil.INSTANCE.getThemeColor(context));
    }

    public static void setSwipeRefreshLayoutColorForOfficechat(SwipeRefreshLayout swipeRefreshLayout, Context context) {
        // The office chat screens share the same theme-coloured spinner.
        setSwipeRefreshLayoutColor(swipeRefreshLayout, context);
    }

    /** The selector behind the header bar's back and action buttons. */
    public static int getHeaderBarSelector() {
        // Returned as a resource id; the caller sets it as the background of the header buttons.
        return R.drawable.custom_header_action_btn;
    }

    public static Uri resourceToUri(Context context, int resId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(resId) + '/'
                + resources.getResourceTypeName(resId) + '/'
                + resources.getResourceEntryName(resId));
    }

    // ------------------------------------------------------------------------------------------
    // Lists
    // ------------------------------------------------------------------------------------------

    /**
     * A vertical list with a divider under each row. While a refresh layout is given, pulling to
     * refresh is possible only when the list is scrolled to its top. An EmptyRecyclerView shows the
     * view emptyViewId (found beside it) in its place while it has no rows.
     */
    public static void setRecyclerDecoration(RecyclerView recyclerView, int emptyViewId, Context context,
                                             final SwipeRefreshLayout swipeRefreshLayout) {
        // A null list is ignored. Otherwise, each call adds one more divider decoration and, when
        // a refresh layout is given, one more scroll listener.
        if (recyclerView == null)
            return;
        // An existing layout manager is kept. Without a context, the list's own context builds the
        // default vertical LinearLayoutManager.
        if (recyclerView.getLayoutManager() == null)
            recyclerView.setLayoutManager(new LinearLayoutManager(context != null ? context : recyclerView.getContext()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
        if (swipeRefreshLayout != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // canScrollVertically(-1) is false only when the list is at its top, so
                    // pulling to refresh can start only there. The state is updated only when the
                    // list scrolls, so it holds whatever the layout had until the first scroll.
                    swipeRefreshLayout.setEnabled(!view.canScrollVertically(-1));
                }
            });
        }
        // An id of 0 means no empty view. The lookup starts at the root view, so the empty view
        // can sit anywhere in the same view tree, but it is found only if it is already in that
        // tree when this runs.
        View emptyView = emptyViewId == 0 ? null : recyclerView.getRootView().findViewById(emptyViewId);
        if (recyclerView instanceof EmptyRecyclerView && emptyView != null)
            ((EmptyRecyclerView) recyclerView).setEmptyView(emptyView);
        Log.d(TAG, "setRecyclerDecoration() empty view " + emptyViewId);
    }

    /** The colleague and team lists scroll as one vertical list ordered by name. */
    public static void addAlphabetIndexToRecycler(RecyclerView recyclerView) {
        // Only sets up the list: a default vertical layout manager when it has none, and a visible
        // scrollbar. No index view is built here.
        if (recyclerView == null)
            return;
        if (recyclerView.getLayoutManager() == null)
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setVerticalScrollBarEnabled(true);
    }

    // ------------------------------------------------------------------------------------------
    // Screen transitions
    // ------------------------------------------------------------------------------------------

    public static void startActivityTransition(Activity activity) {
        // overridePendingTransition applies to the transition just requested, so this must be
        // called right after startActivity.
        if (activity != null)
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public static void endActivityTransition(Activity activity) {
        // The reverse slide, called right after finish or after starting a screen that goes back.
        if (activity != null)
            activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
    }

    public static void startActivityTransitionFromBottom(Activity activity) {
        // The new screen slides up over the current one, which stays in place.
        if (activity != null)
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    public static void endActivityTransitionToBottom(Activity activity) {
        // An enter animation of 0 means the screen revealed underneath shows without animation,
        // while the closing one slides down.
        if (activity != null)
            activity.overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Sets the BaseActivity flag before a screen is started from here; any other context is left
     * alone.
     */
    private static void markActivityPerformed(Context context) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs
    // ------------------------------------------------------------------------------------------

    private static LinearLayout.LayoutParams matchWrap() {
        // Layout parameters for full-width rows whose height follows their content, used for every
        // stacked child of the built dialogs.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every text built here is black, has 12 dp padding on all sides and uses scaled sp text size.
     * An id of 0 leaves the view without an id, so unnamed rows in the option lists don't clash.
     */
    private static TextView newText(Context context, int id, CharSequence text, float sizeSp, boolean bold) {
        TextView view = new TextView(context);
        if (id != 0)
            view.setId(id);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ContextCompat.getColor(context, R.color.black));
        if (bold)
            view.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dpToPx(context, 12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static Button newButton(Context context, int id, CharSequence text, View.OnClickListener listener) {
        // The borderless button style makes the button look like a dialog action. The text uses
        // the theme colour. A null listener leaves the button without one.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        if (id != 0)
            button.setId(id);
        button.setText(text);
        button.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(context));
        if (listener != null)
            button.setOnClickListener(listener);
        return button;
    }

    /** The view shows while it has text, also when the caller fills it later. */
    private static void showWhenFilled(final TextView view) {
        // Sets the first visibility from the current text, then keeps it in step as the text
        // changes, so callers that fill an empty title later don't need to show it themselves.
        // Each call adds another watcher.
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty text hides the view entirely (GONE), so it takes no space in the
                // dialog.
                view.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Dialog without a window title, holding the given content. */
    private static AppCompatDialog newDialog(Context context, View content) {
        // The window feature must be requested before setContentView, which is why content is set
        // only after it. Tapping outside closes every dialog built here.
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private static String text(Context context, int resId) {
        // A resource id of 0 gives an empty string, which is how getDialogBox builds its empty,
        // caller-filled box.
        return resId != 0 ? context.getString(resId) : "";
    }

    /**
     * The yes/no confirmation box: a title (R.id.title), a message (R.id.message_txt, and a
     * second line R.id.message_txt2 left hidden), and the buttons R.id.signout_no_btn_id and
     * R.id.signout_yes_btn_id in R.id.signout_btn_layout, both reporting to the listener. With
     * title and message 0 the box comes empty for the caller to fill (R.id.dialog_layout,
     * R.id.delete_txt_layout).
     */
    public static AppCompatDialog getDialogBox(Context context, View.OnClickListener listener, int titleRes, int messageRes) {
        // With both ids 0, title and message are "", so both views start hidden until the caller
        // fills them by id.
        return getDialogBox(context, listener, text(context, titleRes), text(context, messageRes));
    }

    public static AppCompatDialog getDialogBox(Context context, View.OnClickListener listener, String title, String message) {
        LinearLayout root = new LinearLayout(context);
        // Fixed ids on the root, content block and button row let callers find and change parts of
        // the box after it is built; getDialogBoxForDiscart depends on R.id.signout_btn_layout.
        root.setId(R.id.dialog_layout);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = newText(context, R.id.title, title, 18, true);
        showWhenFilled(titleView);
        root.addView(titleView, matchWrap());

        LinearLayout content = new LinearLayout(context);
        content.setId(R.id.delete_txt_layout);
        content.setOrientation(LinearLayout.VERTICAL);
        // A null message becomes "", so showWhenFilled hides the message view instead of showing
        // an empty padded line.
        TextView messageView = newText(context, R.id.message_txt, message == null ? "" : message, 15, false);
        showWhenFilled(messageView);
        content.addView(messageView, matchWrap());
        // The second message line and the separator start hidden; a caller that needs them looks
        // them up by id and shows them.
        TextView messageView2 = newText(context, R.id.message_txt2, "", 14, false);
        messageView2.setVisibility(View.GONE);
        content.addView(messageView2, matchWrap());
        root.addView(content, matchWrap());

        View separator = new View(context);
        separator.setId(R.id.seperator_line1);
        separator.setBackgroundColor(Color.LTGRAY);
        separator.setVisibility(View.GONE);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setId(R.id.signout_btn_layout);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No comes before Yes, and END gravity pushes both to the right. One listener serves both
        // buttons, so it must tell them apart by view id.
        buttons.addView(newButton(context, R.id.signout_no_btn_id, context.getString(R.string.no_txt), listener), buttonParams);
        buttons.addView(newButton(context, R.id.signout_yes_btn_id, context.getString(R.string.yes_txt), listener),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttons, matchWrap());

        AppCompatDialog dialog = newDialog(context, root);
        // The window title is set only for a non-empty title; the box shows its own title view
        // either way.
        if (!TextUtils.isEmpty(title))
            dialog.setTitle(title);
        return dialog;
    }

    /**
     * The discard box of the share screen: the confirmation box with its buttons stacked, and a
     * third button R.id.cancel (hidden until the caller needs it) reporting to the same listener.
     */
    public static AppCompatDialog getDialogBoxForDiscart(Context context, View.OnClickListener listener, int titleRes, int messageRes) {
        // findViewById works before show because getDialogBox has already set the content view.
        // Without the button row id, the box is returned unchanged.
        AppCompatDialog dialog = getDialogBox(context, listener, titleRes, messageRes);
        LinearLayout buttons = dialog.findViewById(R.id.signout_btn_layout);
        if (buttons != null) {
            // A vertical button row stacks No, Yes and Cancel under one another.
            buttons.setOrientation(LinearLayout.VERTICAL);
            Button cancel = newButton(context, R.id.cancel, context.getString(R.string.cancel), listener);
            cancel.setVisibility(View.GONE);
            buttons.addView(cancel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }

    /** A message with an OK button; shown at once unless the screen is going away. */
    public static AlertDialog showAlertDialog(Context context, String message, String title) {
        // Only a null context returns null. The dialog is created even for a dying screen and
        // returned unshown, so a caller may still keep or show it.
        if (context == null)
            return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        AlertDialog dialog = builder.create();
        if (isActivityAlive(context))
            dialog.show();
        return dialog;
    }

    /** The server's message about a hidden feed; OK runs the caller's listener. */
    public static void showHideFeedDialog(Context context, DialogInterface.OnClickListener okListener, String message,
                                          String feedId, String dialogChoice) {
        // Nothing is shown for a finishing or destroyed screen. The feed id and choice are only
        // logged.
        if (!isActivityAlive(context))
            return;
        Log.d(TAG, "showHideFeedDialog() feed " + feedId + " choice " + dialogChoice);
        // setCancelable(false) stops back presses and outside taps from closing it, so the OK
        // button and its listener are the only way out.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    /** Asks before signing out; yes signs the user out. */
    public static void showLogOutDialog(final Activity activity) {
        if (!isActivityAlive(activity))
            return;
        // The listener has to exist before getDialogBox builds the dialog, so it reaches the
        // dialog through this one-slot array, which is filled before show, and so before any
        // click.
        final AppCompatDialog[] holder = new AppCompatDialog[1];
        View.OnClickListener listener = v -> {
            // Both buttons close the box first; only Yes goes on to sign out.
            holder[0].dismiss();
            if (v.getId() == R.id.signout_yes_btn_id)
                Utility.logOutPulse(activity);
        };
        holder[0] = getDialogBox(activity, listener, activity.getString(R.string.str_logout),
                activity.getString(R.string.str_logout_confirmation));
        holder[0].show();
    }

    /** A list of options (string resources) under a title; each row's tag is its string resource. */
    private static Dialog buildOptionListDialog(Context context, int[] options, AdapterView.OnItemClickListener listener,
                                                final int textColorRes) {
        // Options are string resource ids. Each row shows the resolved string and carries the id
        // as an Integer tag, so the item listener can switch on view.getTag() instead of on the
        // position.
        final Context ctx = context;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = newText(ctx, R.id.title, "", 18, true);
        root.addView(title, matchWrap());

        ListView listView = new ListView(ctx);
        // A null options array gives an empty list rather than throwing.
        final List<Integer> items = new ArrayList<>();
        if (options != null) {
            for (int option : options)
                items.add(option);
        }
        listView.setAdapter(new ArrayAdapter<Integer>(ctx, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView row is reused; otherwise a new 16 sp row is built.
                TextView row = convertView instanceof TextView ? (TextView) convertView : newText(ctx, 0, "", 16, false);
                int option = items.get(position);
                row.setText(option);
                row.setTag(option);
                // A colour of 0 keeps newText's black. A colour state list lets pressed or
                // disabled rows change colour.
                if (textColorRes != 0) {
                    ColorStateList colors = ContextCompat.getColorStateList(ctx, textColorRes);
                    if (colors != null)
                        row.setTextColor(colors);
                }
                return row;
            }
        });
        listView.setOnItemClickListener(listener);
        root.addView(listView, matchWrap());
        return newDialog(ctx, root);
    }

    /** The more-actions list of a feed; the caller shows it and sets the title (R.id.title). */
    public static Dialog showMuteDialog(int[] options, Context context, AdapterView.OnItemClickListener listener) {
        // The title starts empty and becomes visible only once the caller sets its text, through
        // the watcher added here.
        Dialog dialog = buildOptionListDialog(context, options, listener, 0);
        TextView title = dialog.findViewById(R.id.title);
        if (title != null)
            showWhenFilled(title);
        return dialog;
    }

    public static Dialog showMoreOptions(int[] options, Context context, AdapterView.OnItemClickListener listener, int textColorRes) {
        // Unlike showMuteDialog, the title view here has no watcher, so it stays visible even when
        // empty, as a padded blank strip.
        return buildOptionListDialog(context, options, listener, textColorRes);
    }

    /**
     * The header bar's overflow menu as a popup list; widestText sizes it. Each row's tag is its
     * string resource. The caller places it.
     */
    public static PopupWindow showMoreOptionsAsPopup(int[] options, Context context,
                                                     AdapterView.OnItemClickListener listener, String widestText) {
        final Context ctx = context;
        ListView listView = new ListView(ctx);
        // Rows carry the option's string resource as their tag, the same as in
        // buildOptionListDialog, but keep the default black text.
        final List<Integer> items = new ArrayList<>();
        if (options != null) {
            for (int option : options)
                items.add(option);
        }
        listView.setAdapter(new ArrayAdapter<Integer>(ctx, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : newText(ctx, 0, "", 16, false);
                int option = items.get(position);
                row.setText(option);
                row.setTag(option);
                return row;
            }
        });
        // The fixed id lets callers find the list in the popup content.
        listView.setId(R.id.more_option_list);
        listView.setOnItemClickListener(listener);
        listView.setBackgroundColor(Color.WHITE);

        // A 16 sp row holding the widest label is measured off screen to size the popup for its
        // longest option; the padding is included in the measured width.
        TextView measure = newText(ctx, 0, widestText == null ? "" : widestText, 16, false);
        measure.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The width is at least 160 dp and at most the screen width. At density 2.0, a label
        // measuring 250 px gives max(250, 320) = 320 px; on a screen 300 px wide, that is capped
        // to 300.
        int width = Math.min(getDisplayPixelWidth(ctx), Math.max(measure.getMeasuredWidth(), dpToPx(ctx, 160)));

        // A focusable popup takes key events, so back closes it. Together with the background
        // drawable and setOutsideTouchable, taps outside it close it too.
        PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setElevation(dpToPx(ctx, 6));
        return popupWindow;
    }

    /** Shows the popup under its anchor with the arrow pointing at it. */
    public static void showPopupWindowWithPointer(Context context, PopupWindow popupWindow, View popupView, View anchor,
                                                  int paddingRight, int popupHeight) {
        // Placement, the pointer and the padding all come from RelativePopupWindow; this only
        // forwards the arguments.
        RelativePopupWindow.showPopupAtLocation(context, popupWindow, popupView, anchor, paddingRight, popupHeight);
    }

    /** Rows of a bottom option box; each row has its view id and its label resource as tag. */
    private static AppCompatDialog buildOptionRows(Context context, String title, int[] rowIds, int[] labels,
                                                   View.OnClickListener listener) {
        // rowIds and labels are paired by index, so labels must have at least as many entries as
        // rowIds. An empty or null title hides the title view once, with no watcher.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = newText(context, R.id.title, title == null ? "" : title, 18, true);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, matchWrap());
        for (int i = 0; i < rowIds.length; i++) {
            TextView row = newText(context, rowIds[i], context.getString(labels[i]), 16, false);
            // The label resource is stored as an Integer tag, so listeners can branch on the tag
            // even where two boxes reuse the same row id.
            row.setTag(labels[i]);
            row.setClickable(true);
            row.setOnClickListener(listener);
            root.addView(row, matchWrap());
        }
        return newDialog(context, root);
    }

    /**
     * Take a photo (R.id.take_photo_layout) or choose one (R.id.choose_file_layout), tagged with
     * R.string.take_photo_txt and R.string.choose_photo_txt; the activity, when it listens for
     * clicks, gets them. R.id.option_cancel closes the box.
     */
    public static AppCompatDialog showTakePhotoLibraryDialog(final Activity activity) {
        // A screen that does not implement View.OnClickListener gets no callbacks; its rows only
        // close the box.
        View.OnClickListener target = activity instanceof View.OnClickListener ? (View.OnClickListener) activity : null;
        final AppCompatDialog[] holder = new AppCompatDialog[1];
        // Every row, Cancel included, closes the box and is then forwarded to the screen, which
        // tells the rows apart by id or tag.
        View.OnClickListener listener = v -> {
            holder[0].dismiss();
            if (target != null)
                target.onClick(v);
        };
        holder[0] = buildOptionRows(activity, activity.getString(R.string.str_change_profile_photo),
                new int[]{R.id.take_photo_layout, R.id.choose_file_layout, R.id.option_cancel},
                new int[]{R.string.take_photo_txt, R.string.choose_photo_txt, R.string.cancel}, listener);
        // The box is built even for a dying screen, but shown only for a live one; it is returned
        // either way.
        if (isActivityAlive(activity))
            holder[0].show();
        return holder[0];
    }

    /** The chat's sub menus; 1005 is the acknowledgement chip: edit it or remove it. */
    public static Dialog showSubMenu(int menuType, Activity activity) {
        // Any other menu type logs and returns null, so callers must handle a null dialog.
        if (menuType != 1005) {
            Log.d(TAG, "showSubMenu() no menu " + menuType);
            return null;
        }
        View.OnClickListener target = activity instanceof View.OnClickListener ? (View.OnClickListener) activity : null;
        final AppCompatDialog[] holder = new AppCompatDialog[1];
        View.OnClickListener listener = v -> {
            // Cancel closes the box before the screen hears of it. Edit and remove are forwarded
            // first and then closed; the isShowing check skips a second dismiss when Cancel
            // already closed the box.
            if (v.getId() == R.id.option_cancel)
                holder[0].dismiss();
            if (target != null)
                target.onClick(v);
            if (holder[0].isShowing())
                holder[0].dismiss();
        };
        holder[0] = buildOptionRows(activity, "",
                new int[]{R.id.option_one, R.id.option_two, R.id.option_cancel},
                new int[]{R.string.edit_ack_txt, R.string.delete_ack_txt, R.string.cancel}, listener);
        if (isActivityAlive(activity))
            holder[0].show();
        return holder[0];
    }

    /**
     * Adds media to the gallery: photo, video, gallery pick or audio. On the upload screen itself
     * the pick starts there; elsewhere the upload screen opens with it (for the team when given).
     */
    public static void showAddMediaDialog(final BaseActivity activity, final String projectId) {
        if (!isActivityAlive(activity))
            return;
        final AppCompatDialog[] holder = new AppCompatDialog[1];
        View.OnClickListener listener = v -> {
            holder[0].dismiss();
            // Every row built by buildOptionRows carries an Integer tag, so the cast holds; the
            // tag, not the view id, selects the action.
            int label = (Integer) v.getTag();
            if (label == R.string.cancel)
                return;
            // When the box is opened from the upload screen itself, no new screen starts; the
            // matching handler runs on that screen directly.
            if (activity instanceof MediaGalleryUploadScreen) {
                MediaGalleryUploadScreen screen = (MediaGalleryUploadScreen) activity;
                if (label == R.string.take_photo_txt)
                    screen.handleTakePhotoVideo(true);
                else if (label == R.string.take_video_txt)
                    screen.handleTakePhotoVideo(false);
                else if (label == R.string.choose_photo_txt)
                    screen.handlePickFromGallery();
                else if (label == R.string.record_audio_txt)
                    screen.handleRecordAudio();
                return;
            }
            Intent intent = new Intent(activity, MediaGalleryUploadScreen.class);
            // Only a non-null team id is passed, under "projectID". Exactly one boolean extra
            // marks the chosen pick, so the upload screen knows what to start with.
            if (projectId != null)
                intent.putExtra("projectID", projectId);
            if (label == R.string.take_photo_txt)
                intent.putExtra("isCamera", true);
            else if (label == R.string.take_video_txt)
                intent.putExtra("isVideo", true);
            else if (label == R.string.choose_photo_txt)
                intent.putExtra("isGallery", true);
            else if (label == R.string.record_audio_txt)
                intent.putExtra("isRecordAudio", true);
            // The parameter is already a BaseActivity, so the flag is set directly instead of
            // through markActivityPerformed.
            activity.isActivityPerformed = true;
            activity.startActivity(intent);
            startActivityTransitionFromBottom(activity);
        };
        holder[0] = buildOptionRows(activity, activity.getString(R.string.add_to_media_lib),
                new int[]{R.id.take_photo_layout, R.id.take_video_layout, R.id.choose_file_layout, R.id.record_audio_layout, R.id.option_cancel},
                new int[]{R.string.take_photo_txt, R.string.take_video_txt, R.string.choose_photo_txt, R.string.record_audio_txt, R.string.cancel},
                listener);
        // Shown without a second liveness check, because the method returns at its start for a
        // dying screen.
        holder[0].show();
    }

    /**
     * Posts a photo or video to the team's files: the camera opens in photo or video mode with
     * the team folder as upload target, or the team upload screen opens to pick one.
     */
    public static void showTakePhotoVideoDialog(final Activity activity, final String folderId, final String projectId) {
        if (!isActivityAlive(activity))
            return;
        final AppCompatDialog[] holder = new AppCompatDialog[1];
        View.OnClickListener listener = v -> {
            holder[0].dismiss();
            int label = (Integer) v.getTag();
            Intent intent;
            // Photo and video both go to the camera, with the team id as "convId" and the folder
            // id ("" when null). The mode is CameraActivity.VIDEO_MODE for video and 1 for the
            // photo option.
            if (label == R.string.take_photo_txt || label == R.string.take_video_txt) {
                intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("fromUploadFile", true);
                intent.putExtra("convId", projectId);
                intent.putExtra("folderId", folderId == null ? "" : folderId);
                intent.putExtra("mode", label == R.string.take_video_txt ? CameraActivity.VIDEO_MODE : 1);
            } else if (label == R.string.choose_photo_txt) {
                // Choosing an existing one opens the share screen for the team instead, with the
                // fixed share value 230. The folder id is added only when present.
                intent = new Intent(activity, ShareScreen.class);
                intent.putExtra("isProject", true);
                intent.putExtra("shareValue", 230);
                intent.putExtra("projectId", projectId);
                if (folderId != null)
                    intent.putExtra("folderId", folderId);
            } else {
                // Cancel, or any other label, stops here; the box has already been dismissed.
                return;
            }
            markActivityPerformed(activity);
            activity.startActivity(intent);
            startActivityTransitionFromBottom(activity);
        };
        holder[0] = buildOptionRows(activity, activity.getString(R.string.str_post_photo_video),
                new int[]{R.id.take_photo_layout, R.id.take_video_layout, R.id.choose_file_layout, R.id.option_cancel},
                new int[]{R.string.take_photo_txt, R.string.take_video_txt, R.string.choose_photo_txt, R.string.cancel},
                listener);
        holder[0].show();
    }

    /**
     * One-line entry box (the edit_task_title_dialog layout): the typed text goes to onDone when
     * the OK button is pressed and is not empty.
     */
    private interface TextEntered {
        /**
         * Called only with trimmed, non-empty text, after the dialog has closed.
         */
        void onText(String text);
    }

    private static void showTextEntryDialog(Context context, String title, String initialText, int okLabel,
                                            final TextEntered onDone) {
        if (!isActivityAlive(context))
            return;
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
        // Reuses the task-title layout: the notes section is hidden and the title section forced
        // visible, so only the one-line field shows.
        dialog.setContentView(R.layout.edit_task_title_dialog);
        dialog.setTitle(title);
        View notes = dialog.findViewById(R.id.task_edit_notes_view_id);
        if (notes != null)
            notes.setVisibility(View.GONE);
        View titleLayout = dialog.findViewById(R.id.task_edit_title_view_id);
        if (titleLayout != null)
            titleLayout.setVisibility(View.VISIBLE);
        final EditText editText = dialog.findViewById(R.id.edit_task_title);
        if (editText != null && initialText != null) {
            // A prefilled value places the cursor at its end, so the user can append or delete
            // straight away.
            editText.setText(initialText);
            editText.setSelection(editText.getText().length());
        }
        TextView ok = dialog.findViewById(R.id.edit_title_btn_ok);
        if (ok != null) {
            ok.setText(okLabel);
            ok.setOnClickListener(v -> {
                // The value is trimmed before checking. Blank input shows a mandatory-field toast
                // made from the please_enter string, a space and the dialog title, and the dialog
                // stays open.
                String value = editText != null ? editText.getText().toString().trim() : "";
                if (value.isEmpty()) {
                    Utility.showMandatoryFieldToast(context, context.getString(R.string.please_enter) + " " + title);
                    return;
                }
                // The dialog closes before the callback runs, so the callback can show its own
                // progress or toast over the screen.
                dialog.dismiss();
                onDone.onText(value);
            });
        }
        View cancel = dialog.findViewById(R.id.edit_title_btn_cancel);
        if (cancel != null)
            cancel.setOnClickListener(v -> dialog.dismiss());
        // Asks for the keyboard to open with the dialog, so typing can start at once.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Names a note: a new one (538), a renamed one (542) or a duplicate (543). The note request
     * goes to the screen, which handles its answer.
     */
    public static void showNoteDialog(final Activity activity, final NoteModel note, final int requestType) {
        if (activity == null)
            return;
        // A screen that is not an ICacheModifiedListener still sends the request, but with a null
        // listener.
        final ICacheModifiedListener listener = activity instanceof ICacheModifiedListener ? (ICacheModifiedListener) activity : null;
        String initial = note != null ? note.getTitle() : "";
        // 542 gives the rename title and 543 the duplicate title; any other type, 538 included,
        // gets the create title. A null note starts with an empty field.
        int title = requestType == 542 ? R.string.str_rename : requestType == 543 ? R.string.str_duplicate : R.string.create_a_note;
        showTextEntryDialog(activity, activity.getString(title), initial, R.string.ok, text -> {
            // The network check runs after the dialog has already closed, so when offline the
            // typed name goes no further than the toast.
            if (!Utility.isNetworkAvailable(activity)) {
                Utility.showHeaderToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
                return;
            }
            // A new note has no id, so "" is sent for it.
            RequestUtility.sendNoteCURD(text, listener, note != null ? note.getId() : "", requestType);
        });
    }

    /** Adds a to-do with the typed title to the user's pending to-dos. */
    public static void showAddTODOs(final Activity activity) {
        if (activity == null)
            return;
        final ICacheModifiedListener listener = activity instanceof ICacheModifiedListener ? (ICacheModifiedListener) activity : null;
        showTextEntryDialog(activity, activity.getString(R.string.add_a_todo), "", R.string.ok, text -> {
            if (!Utility.isNetworkAvailable(activity)) {
                Utility.showHeaderToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
                return;
            }
            // The new item's id is the current time in milliseconds with a leading "-"; the same
            // time is also passed to the item.
            long now = System.currentTimeMillis();
            ToDoItem item = new ToDoItem("-" + now, text, 0, 0, now, false);
            RequestUtility.addToDo(item, listener);
        });
    }

    /** Renames a wiki or post; the request carries its icon's colour and class when it has one ("class:colour"). */
    public static void handleRenamePost(final Context context, final String dialogChoice, final Post post,
                                        final ICacheModifiedListener listener) {
        if (context == null || post == null)
            return;
        // The field starts with the post's current name. There is no network check here, unlike
        // handleRenameDocument.
        showTextEntryDialog(context, context.getString(R.string.str_rename), post.name, R.string.ok, text -> {
            // The progress dialog appears only for a FragmentActivity; other contexts send the
            // request with no progress shown.
            if (context instanceof FragmentActivity)
                ProgressDialogHandler.show((FragmentActivity) context, context.getString(R.string.processing_str), true, false, dialogChoice);
            // "class:colour" splits into [class, colour]. The request is given the colour, then
            // the class. Without a ":", both are "". For example, "book:blue" sends colour "blue"
            // and class "book".
            String[] icon = post.iconProperties != null && post.iconProperties.contains(":") ? post.iconProperties.split(":") : new String[]{"", ""};
            RequestUtility.sendRenamePost(listener, post.id, text, context, icon[1], icon[0]);
        });
    }

    /** Renames a file or folder of the document library. */
    public static void handleRenameDocument(final Context context, final String dialogChoice, final String docId,
                                            final ICacheModifiedListener listener, String currentName) {
        if (context == null || docId == null)
            return;
        // The field shows the current name with its tags decoded by Utility.decodeTags.
        showTextEntryDialog(context, context.getString(R.string.str_rename), Utility.decodeTags(currentName), R.string.ok, text -> {
            if (!Utility.isNetworkAvailable(context)) {
                Utility.showHeaderToast(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                return;
            }
            if (context instanceof FragmentActivity)
                ProgressDialogHandler.show((FragmentActivity) context, context.getString(R.string.processing_str), true, false, dialogChoice);
            // The id is looked up in the master list and then in the search results. Only a
            // document found and marked as a folder takes the folder request; an unknown id is
            // renamed as a file.
            AdvancedDocument doc = DocsCache.masterDocsList.get(docId);
            if (doc == null)
                doc = DocsCache.searchDocsList.getElement(docId);
            if (doc != null && doc.isFolder)
                RequestUtility.sendRenameFolderRequest(listener, docId, text);
            else
                RequestUtility.sendRenameFileRequest(listener, docId, text);
        });
    }

    /**
     * Flags a feed for the moderators (the flag_this_feed_layout form: a reason and a comment).
     */
    public static void handleFlagThisFeed(final Context context, final String dialogChoice, final String feedId,
                                          final ICacheModifiedListener listener, String convId) {
        // The conversation id is only logged; the flag request carries the feed id, the reason and
        // the typed comment.
        Log.d(TAG, "handleFlagThisFeed() feed " + feedId + " conversation " + convId);
        showFlagDialog(context, dialogChoice, (reason, comment) ->
                RequestUtility.sendFeedFlagRequest(feedId, listener, comment, reason));
    }

    /** Flags a comment or reply for the moderators. */
    public static void handleFlagThisContent(final Context context, final String dialogChoice, final Comment comment,
                                             final String imageUrl, final ICacheModifiedListener listener) {
        if (comment == null)
            return;
        // The comment flag request sends its fourth and fifth values as the message and the type.
        showFlagDialog(context, dialogChoice, (reason, text) ->
                RequestUtility.sendFlagCommentReplyRequest(listener, comment, imageUrl == null ? "" : imageUrl, text, reason));
    }

    private interface FlagSubmitted {
        void onFlag(String reason, String comment);
    }

    /**
     * Shared by the feed and comment flag paths: the layout, cancel, submit and the reason mapping
     * are the same for both, and only the request sent differs.
     */
    private static void showFlagDialog(final Context context, final String dialogChoice, final FlagSubmitted onSubmit) {
        if (!isActivityAlive(context))
            return;
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(context.getString(R.string.str_flag_content));
        dialog.setContentView(R.layout.flag_this_feed_layout);
        dialog.setCanceledOnTouchOutside(true);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final EditText comment = dialog.findViewById(R.id.ed_comment);
        View cancel = dialog.findViewById(R.id.cancel_btn);
        if (cancel != null)
            cancel.setOnClickListener(v -> dialog.dismiss());
        // The emoji filter from Utility is applied to the comment field.
        if (comment != null)
            Utility.setEmojiFilter(comment);
        View submit = dialog.findViewById(R.id.submit_btn);
        if (submit != null) {
            submit.setOnClickListener(v -> {
                // The dialog closes and the progress dialog shows before the request is sent, so
                // the progress dialog is already up when the answer arrives.
                dialog.dismiss();
                // Reason "1" is inappropriate content, "2" any other reason.
                String reason = radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.inappropriate ? "1" : "2";
                if (context instanceof FragmentActivity)
                    ProgressDialogHandler.show((FragmentActivity) context, context.getString(R.string.processing_str), true, false, dialogChoice);
                // The comment is sent untrimmed, and an empty one is allowed; only the reason is
                // always set.
                onSubmit.onFlag(reason, comment != null ? comment.getText().toString() : "");
            });
        }
        dialog.show();
    }

    /**
     * The RSVP box of an event feed: attending (R.id.opt1) or not (R.id.opt3) in R.id.rsvp_radio, a comment in R.id.ed_comment,
     * R.id.submit_btn (tagged with the feed) and R.id.rsvp_btn_cancel report to the listener.
     */
    public static Dialog showRSVPDialog(Context context, View.OnClickListener listener, Feed feed) {
        // The box is only built; the caller shows it, and the listener must dismiss it. Neither
        // radio button is checked at first, so the listener may find no choice made.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(newText(context, R.id.title, context.getString(R.string.str_rsvp_now), 18, true), matchWrap());

        RadioGroup group = new RadioGroup(context);
        group.setId(R.id.rsvp_radio);
        int padding = dpToPx(context, 12);
        group.setPadding(padding, 0, padding, 0);
        RadioButton yes = new RadioButton(context);
        yes.setId(R.id.opt1);
        yes.setText(R.string.yes_txt);
        group.addView(yes);
        RadioButton no = new RadioButton(context);
        no.setId(R.id.opt3);
        no.setText(R.string.no_txt);
        group.addView(no);
        root.addView(group, matchWrap());
        EditText comment = new EditText(context);
        comment.setId(R.id.ed_comment);
        comment.setHint(R.string.str_write_comment);
        root.addView(comment, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(newButton(context, R.id.rsvp_btn_cancel, context.getString(R.string.cancel), listener));
        Button submit = newButton(context, R.id.submit_btn, context.getString(R.string.str_submit), listener);
        // The feed travels on the submit button's tag, so the listener can find which event is
        // answered without keeping its own reference.
        submit.setTag(feed);
        buttons.addView(submit);
        root.addView(buttons, matchWrap());
        return newDialog(context, root);
    }

    /** The colleague's photo, large. */
    public static Dialog getProfilePicDialog(Context context, EngageUser colleague) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // A square at 80% of the shorter screen side; on a 1080 × 1920 screen, that is 864 px.
        int size = (int) (Math.min(getDisplayPixelWidth(context), getDisplayPixelHeight(context)) * 0.8);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        if (colleague != null) {
            // The name-based default drawable at the same size fills the view until the photo
            // loads, or for good when the user has no own photo.
            imageView.getHierarchy().setPlaceholderImage(
                    Cache.getDefaultDrawableFromUserName(context, colleague, size));
            // The HD variant of the image URL is loaded only for a real photo. Spaces become %20
            // because Uri.parse leaves them as they are.
            if (colleague.imageUrl != null && !colleague.hasDefaultPhoto)
                imageView.setImageURI(Uri.parse(Utility.convertToHDImage(colleague.imageUrl).replaceAll(" ", "%20")));
        }
        // A plain dialog with no title, whose only content is the image; the caller shows it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(imageView);
        return dialog;
    }

    /** A short note next to the info icon that survey answers are anonymous. */
    public static void showAnonymousInfoPopup(View anchor, Activity activity) {
        if (anchor == null || !isActivityAlive(activity))
            return;
        // Nothing shows for a null anchor or a dying screen. The popup is focusable and touchable
        // outside, so a tap anywhere closes it.
        TextView textView = newText(activity, 0, activity.getString(R.string.responses_are_anonymous), 14, false);
        textView.setBackgroundColor(Color.WHITE);
        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setElevation(dpToPx(activity, 6));
        popupWindow.showAsDropDown(anchor);
    }

    // ------------------------------------------------------------------------------------------
    // Reactions and core values
    // ------------------------------------------------------------------------------------------

    /**
     * The six reactions over a feed, comment or chat message. Each emoticon's action map holds the
     * item (under "feed", "comment" or "message") and "type": "undo" when the user already gave
     * that reaction, otherwise "do". The listener gets the chosen one.
     */
    public static RelativePopupWindow showAddaReactionDialog(Object item, Activity activity,
                                                             ReactionView.SelectedReactionListener listener) {
        // Any other item type keeps all six flags false, so every reaction offers "do", under the
        // "feed" key.
        boolean[] given = new boolean[6];
        String key;
        if (item instanceof Feed) {
            Feed feed = (Feed) item;
            given = new boolean[]{feed.isLiked, feed.isSuperliked, feed.isHaha, feed.isWow, feed.isYay, feed.isSad};
            key = "feed";
        } else if (item instanceof Comment) {
            Comment comment = (Comment) item;
            given = new boolean[]{comment.iLiked, comment.isSuperliked, comment.isHaha, comment.isWow, comment.isYay, comment.isSad};
            key = "comment";
        } else if (item instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) item;
            given = new boolean[]{message.isLiked, message.isSuperliked, message.isHaha, message.isWow, message.isYay, message.isSad};
            key = "message";
        } else {
            key = "feed";
        }
        // The flag arrays, titles and icons are in the same order (Like, Super Like, HaHa, Wow,
        // Yay, Sad); index i of each describes the same reaction.
        String[] titles = {"Like", "Super\nLike", "HaHa", "Wow", "Yay", "Sad"};
        int[] icons = {R.drawable.like_list_icon, R.drawable.superlike_list_icon, R.drawable.haha_list_icon,
                R.drawable.wow_list_icon, R.drawable.yay_list_icon, R.drawable.sad_list_icon};
        List<ReactionView.Emoticon> emoticons = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            ReactionView.Emoticon emoticon = new ReactionView.Emoticon(titles[i], icons[i], R.drawable.black_fill_round_rect);
            HashMap<String, Object> actionMap = new HashMap<>();
            actionMap.put(key, item);
            // The flag picks the action: if a feed has isHaha set, the third emoticon's map holds
            // "type" "undo", and the other five hold "do".
            actionMap.put("type", given[i] ? "undo" : "do");
            emoticon.setActionMap(actionMap);
            emoticons.add(emoticon);
        }
        ReactionView reactionView = new ReactionView(activity, emoticons, listener);
        RelativePopupWindow popupWindow = new RelativePopupWindow(reactionView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The transparent background lets the reaction view draw its own shape. The popup is
        // returned unshown for the caller to place.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }

    /**
     * One chip per core value, in the value's colour. Clickable chips filter by core value: a tap
     * adds or removes the value from Cache.selectedCoreValues and calls back to reload.
     */
    public static void showCoreValues(List<CoreValue> coreValues, final ViewGroup layout, final boolean useValueColor,
                                      final boolean isClickable, final CoreValueCallBack callBack) {
        if (layout == null)
            return;
        // Old chips are removed first, so rebuilding after a tap replaces the row instead of
        // adding to it. A null list leaves the layout empty.
        layout.removeAllViews();
        if (coreValues == null)
            return;
        final Context context = layout.getContext();
        int padding = dpToPx(context, 6);
        for (final CoreValue value : coreValues) {
            if (value == null)
                continue;
            final TextView chip = new TextView(context);
            // A count is shown only when it is non-empty and not "0": a value named "Teamwork"
            // with count "3" reads "Teamwork (3)".
            chip.setText(value.count != null && !value.count.isEmpty() && !"0".equals(value.count)
                    ? value.name + " (" + value.count + ")" : value.name);
            chip.setPadding(padding * 2, padding, padding * 2, padding);
            int color = MAThemeUtil.INSTANCE.getThemeColor(context);
            if (useValueColor && value.color != null && !value.color.isEmpty()) {
                try {
                    // The colour may come with or without "#". A value that Color.parseColor
                    // rejects is logged, and the chip keeps the theme colour.
                    color = Color.parseColor(value.color.startsWith("#") ? value.color : "#" + value.color);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "showCoreValues() colour " + value.color);
                }
            }
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dpToPx(context, 14));
            background.setColor(color);
            chip.setBackground(background);
            // Text colour follows the background's luminance through getContrastColor, so every
            // chip stays readable.
            chip.setTextColor(getContrastColor(color));
            boolean selected = Cache.selectedCoreValues.contains(value.id);
            // A chip is dimmed to 0.5 only when it is clickable, a selection exists and this value
            // is not in it. With selection {5}, chip 5 is full and the others faded; with an empty
            // selection, all are full.
            chip.setAlpha(Cache.selectedCoreValues.isEmpty() || selected || !isClickable ? 1f : 0.5f);
            if (isClickable) {
                chip.setOnClickListener(v -> {
                    Integer id = value.id;
                    if (Cache.selectedCoreValues.contains(id))
                        Cache.selectedCoreValues.remove(id);
                    else
                        Cache.selectedCoreValues.add(id);
                    // The same list is rebuilt, always as clickable, so the new alphas show before
                    // the screen reloads through the callback.
                    showCoreValues(coreValues, layout, useValueColor, true, callBack);
                    if (callBack != null)
                        callBack.updateCoreValues();
                });
            }
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right and bottom margins of 6 dp space the chips when the container wraps them onto
            // lines.
            params.setMargins(0, 0, padding, padding);
            layout.addView(chip, params);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Presence
    // ------------------------------------------------------------------------------------------

    /** The presence bullet of a colleague: 1 online, 3 on mobile, 4 busy, 5 away, 6 idle, else offline. */
    public static int getPresenceStatusIcon(EngageUser user) {
        // No user means the offline bullet.
        if (user == null)
            return R.drawable.offline_bullet;
        return getPresenceIcon(user.presence, user.presenceStr);
    }

    private static int getPresenceIcon(int presence, String presenceStr) {
        // The presence text is checked first and wins over the number: "Online on mobile" with
        // presence 1 gets the mobile bullet. The match ignores case.
        if (presenceStr != null && (presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile")))
            return R.drawable.onmobile_bullet;
        switch (presence) {
            case 1:
                return R.drawable.online_icon;
            case 3:
                return R.drawable.onmobile_bullet;
            case 4:
                return R.drawable.dnd_icon;
            case 5:
            // Codes 5 and 6 share the idle icon; 2, 0 and any unlisted code get the offline
            // bullet.
            case 6:
                return R.drawable.idle_icon;
            default:
                return R.drawable.offline_bullet;
        }
    }

    /** The user's own bullet from the presence they picked ("Online", "Busy", ...). */
    public static int getUserChatStatusDrawableId(String selfPresence, EngageUser user) {
        // With no chosen presence, the user's stored presence is used. Otherwise the chosen text
        // is turned into a code, and the text is still checked for the mobile wording.
        if (selfPresence == null || selfPresence.isEmpty())
            return getPresenceStatusIcon(user);
        return getPresenceIcon(Utility.getMyPresenceValueFromString(selfPresence), selfPresence);
    }

    public static int getTextColorForUserPresence(Context context, String presenceStr, int presence) {
        return ContextCompat.getColor(context, getPresenceColor(presenceStr, presence));
    }

    public static int getBackgroundTextColorForUserPresence(Context context, String presenceStr, int presence) {
        // The same presence colour at 20% of its alpha, so an opaque colour gets alpha 51 and
        // serves as a pale background behind the text.
        return adjustAlpha(ContextCompat.getColor(context, getPresenceColor(presenceStr, presence)), 0.2f);
    }

    private static int getPresenceColor(String presenceStr, int presence) {
        // The text "Busy" forces code 4 whatever number came with it, so the busy colour wins over
        // a stale code.
        if (presenceStr != null && presenceStr.equalsIgnoreCase("Busy"))
            presence = 4;
        switch (presence) {
            case 1:
            // On mobile (3) shares the online colour, although getPresenceIcon gives it its own
            // bullet.
            case 3:
                return R.color.presence_online_color;
            case 4:
                return R.color.presence_busy_color;
            case 5:
            case 6:
                return R.color.presence_idle_color;
            default:
                return R.color.presence_offline_color;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Feed, comment and message text
    // ------------------------------------------------------------------------------------------

    public static String formatFromUser(String userId, String name) {
        // Sender and recipient use the same bold, linked markup.
        return formatToUser(userId, name);
    }

    /** The name in bold, a link to the user's profile (the app's mangoapps://profile link) when the id is known. */
    public static String formatToUser(String userId, String name) {
        String text = name == null ? "" : name;
        // Id "42" with name "Ann" gives a bold link to the profile with id=42 around "Ann". A null
        // or empty id gives just "<b>Ann</b>", and a null name gives "".
        return "<b>" + (userId == null || userId.isEmpty() ? text : "<a href='mangoapps://profile?id=" + userId + "'>" + text + "</a>") + "</b>";
    }

    /** The team's name, a link to the team (the app's mangoapps://project link) when the id is known. */
    public static String formatConversation(String conversationId, String conversationName) {
        String text = conversationName == null ? "" : conversationName;
        // No bold here, unlike the user format; the header builders wrap team names in their own
        // <b>.
        return conversationId == null || conversationId.isEmpty() ? text : "<a href='mangoapps://project?id=" + conversationId + "'>" + text + "</a>";
    }

    /** Plain feed text in the feed colour, with its line breaks kept. */
    public static String formatFeedMessage(String message) {
        if (message == null || message.isEmpty())
            return "";
        // Empty or null text gives "", not an empty font tag. Newlines become <br>, since HTML
        // ignores raw line breaks.
        return "<font color='" + Constants.COLOR_FEED_TEXT + "'>" + message.replace("\n", "<br>") + "</font>";
    }

    /** A comment text shown as HTML: line breaks kept, then the suffix. */
    public static String formatMessage(String message, String suffix) {
        if (message == null)
            message = "";
        // Only the message's own newlines are converted; the suffix is appended after that, as
        // given.
        return message.replace("\n", "<br>") + (suffix == null ? "" : suffix);
    }

    /** The "continue reading" link text in the given colour. */
    public static String formatContinueReading(String text, int color) {
        // The mask drops the alpha byte so the colour prints as six hex digits: 0xFF336699 becomes
        // "#336699".
        return String.format(Locale.US, "<font color='#%06X'><b>%s</b></font>", (0xFFFFFF & color), text);
    }

    /** The message line under a feed header. */
    public static String processFeedHeaderMessage(String message) {
        if (message == null)
            return "";
        // Trimmed before newlines are converted, so leading and trailing blank lines don't become
        // <br> tags.
        return message.trim().replace("\n", "<br>");
    }

    /**
     * The header of a feed: its own title when it has one, otherwise the sender, then "> the
     * recipient" for a post to a colleague, or "in the team" for a team feed.
     */
    public static String processFeedHeaderTitle(String toUserName, String toUserId, String name, String fromUserId,
                                                String category, String convName, String title, String feedType) {
        // A non-blank title wins outright; none of the sender or recipient markup is built.
        if (title != null && !title.trim().isEmpty())
            return title;
        String senderName = name;
        // For the user's own feed, the stored full name replaces the name the feed came with.
        if (fromUserId != null && fromUserId.equals(Engage.felixId) && Engage.myFullName != null)
            senderName = Engage.myFullName;
        StringBuilder header = new StringBuilder("<font color='").append(Constants.COLOR_BLACK).append("'>")
                .append(formatFromUser(fromUserId, senderName)).append("</font>");
        // The recipient is shown when there is a name and it is not the sender's own id; a null
        // recipient id still shows it. Otherwise a team name, if any, follows "in".
        if (toUserName != null && !toUserName.trim().isEmpty() && (toUserId == null || !toUserId.equals(fromUserId))) {
            header.append(" &gt; <font color='").append(Constants.COLOR_BLACK).append("'>")
                    .append(formatToUser(toUserId, toUserName)).append("</font>");
        } else if (convName != null && !convName.trim().isEmpty()) {
            // formatConversation with a null id gives the bare name, so the team part is bold but
            // not a link.
            header.append(" in <font color='").append(Constants.COLOR_BLACK).append("'><b>")
                    .append(formatConversation(null, convName)).append("</b></font>");
        }
        return header.toString();
    }

    /**
     * The header of a direct message: the sender (the user's own name for their own message),
     * the recipients, and the conversation when it has a name. An app message keeps its own title
     * when it has one.
     */
    public static String processFeedHeaderTitleForDirectMessage(String fromUserId, Feed feed, String conversationName,
                                                                 boolean isAppMessage) {
        // Only an app message keeps its own title; other direct messages always build the sender
        // header.
        if (isAppMessage && feed != null && feed.title != null && !feed.title.trim().isEmpty())
            return feed.title;
        String senderName = feed != null ? feed.name : "";
        if (fromUserId != null && fromUserId.equals(Engage.felixId) && Engage.myFullName != null) {
            senderName = Engage.myFullName;
        } else if (fromUserId != null) {
            // A colleague found in the cache supplies the current name, which wins over the name
            // stored on the feed.
            EngageUser sender = MAColleaguesCache.getColleague(fromUserId);
            if (sender != null && sender.name != null)
                senderName = sender.name;
        }
        StringBuilder header = new StringBuilder("<font color='").append(Constants.COLOR_BLACK).append("'>")
                .append(formatFromUser(fromUserId, senderName)).append("</font>");
        // Recipients appear only for a DirectMessage with a non-empty name list, joined with ", ":
        // for example "Ann > Bob, Cy in Design".
        if (feed instanceof DirectMessage && !((DirectMessage) feed).toUserNameList.isEmpty()) {
            header.append(" &gt; <font color='").append(Constants.COLOR_BLACK).append("'><b>")
                    .append(TextUtils.join(", ", ((DirectMessage) feed).toUserNameList)).append("</b></font>");
        }
        if (conversationName != null && !conversationName.trim().isEmpty()) {
            header.append(" in <font color='").append(Constants.COLOR_BLACK).append("'><b>")
                    .append(formatConversation(null, conversationName)).append("</b></font>");
        }
        return header.toString();
    }

    /** The line above a comment previewed under its feed: its sender. */
    public static String getCommentTitle(Comment comment, String fromUserId, String senderName) {
        // A null comment or sender id gives ""; otherwise the Comment builds the text itself.
        if (comment == null || fromUserId == null)
            return "";
        return comment.getTitle(fromUserId, senderName);
    }

    /**
     * The same guard, with the Comment's Zendesk variant of the title.
     */
    public static String getCommentTitleForZendesk(Comment comment, String fromUserId, String senderName) {
        if (comment == null || fromUserId == null)
            return "";
        return comment.getTitleForZendesk(fromUserId, senderName);
    }

    /** The labels of the options the user voted for, joined with commas. */
    public static String getVoteLabel(Feed feed, boolean isBold) {
        if (feed == null || feed.yourVote == null || feed.yourVote.isEmpty())
            return "";
        List<String> labels = new ArrayList<>();
        // yourVote holds option indexes, split on commas. "0,2" with options [A, B, C] gives "A,
        // C". Indexes out of range are skipped, and text that is not a number is logged and
        // skipped.
        for (String option : Utility.decodeString(feed.yourVote, ",")) {
            try {
                int index = Integer.parseInt(option.trim());
                if (index >= 0 && index < feed.pollOptionsList.size())
                    labels.add(feed.pollOptionsList.get(index));
            } catch (NumberFormatException e) {
                Log.d(TAG, "getVoteLabel() option " + option);
            }
        }
        String joined = TextUtils.join(", ", labels);
        return isBold ? "<b>" + joined + "</b>" : joined;
    }

    /** A feed shows its latest comment under it when comments are on. */
    public static boolean showExpandableView(Feed feed) {
        // Depends only on the feed's comments flag; a null feed shows nothing.
        return feed != null && feed.areCommentsEnabled;
    }

    /**
     * The feed's more-actions: key 0 whether there are any (Boolean), key 1 the actions as string
     * resources (ArrayList of Integer), key 2 the links in the feed text (List of String).
     */
    public static SparseArray<Object> showMoreView(Feed feed, View container, BaseActivity activity) {
        ArrayList<Integer> options = new ArrayList<>();
        List<String> links = new ArrayList<>();
        if (feed != null) {
            String text = feed.feedMessage != null ? feed.feedMessage : "";
            Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
            // WEB_URL also matches bare domains, but only matches starting with "http" are kept,
            // each once, in the order they appear.
            while (matcher.find()) {
                String link = matcher.group();
                if (link.startsWith("http") && !links.contains(link))
                    links.add(link);
            }
            // The actions are added in a fixed order (view link, add task, flag, hide, delete),
            // and the dialog lists them in that order.
            if (!links.isEmpty())
                options.add(R.string.str_view_link);
            if (Utility.shouldAddAsTask(feed))
                options.add(R.string.str_add_a_task);
            if (Utility.canAddAsFlagFeed(feed, activity))
                options.add(R.string.str_flag_this_feed);
            if (Utility.canHideFeed(feed))
                options.add(R.string.str_hide_feed);
            if (Utility.canDeleteFeed(feed))
                options.add(R.string.str_delete);
        }
        SparseArray<Object> result = new SparseArray<>();
        // The SparseArray keys are fixed: 0 for the Boolean, 1 for the action ids and 2 for the
        // links. Callers read each key with its cast.
        result.put(0, !options.isEmpty());
        result.put(1, options);
        result.put(2, links);
        return result;
    }

    /**
     * HTML text whose links show without underline.
     */
    public static Spanned removeUnderlines(String html) {
        // The HTML is parsed by KUtility.fromHtml; null parses as an empty string.
        Spanned spanned = KUtility.INSTANCE.fromHtml(html == null ? "" : html);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Each link span is swapped for a URLSpan subclass with the same URL, range and flags, so
        // clicks behave the same and only drawing changes.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    // The parent draws the link's colour and underline first; the underline is
                    // then turned off.
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        return text;
    }

    /**
     * The composer text to send: each mention chip becomes its mention tag ("@name" of a
     * colleague or team, "#tag" of a hashtag), and the text is trimmed.
     */
    public static String getTextFromSpan(Spanned spanned) {
        if (spanned == null)
            return "";
        // Works on a copy, so the composer's own text and spans are left unchanged.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // From the end, so replacing one mention does not move the ones before it.
        for (int i = spans.length - 1; i >= 0; i--) {
            MentionSpan span = spans[i];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // A span whose range is invalid is skipped, not replaced.
            if (start < 0 || end < start)
                continue;
            String tag = getMentionTag(span.getMention());
            if (tag != null)
                text.replace(start, end, " " + tag + " ");
        }
        return text.toString().trim();
    }

    private static String getMentionTag(Mentionable mention) {
        if (mention instanceof EngageUser) {
            // An "@" is added when the stored mention name lacks one. An empty name returns null,
            // so the chip keeps its shown text.
            String name = ((EngageUser) mention).userMentionName;
            if (name != null && !name.isEmpty())
                return name.startsWith("@") ? name : "@" + name;
        } else if (mention instanceof Project) {
            String name = ((Project) mention).teamMention;
            if (name != null && !name.isEmpty())
                return name.startsWith("@") ? name : "@" + name;
        } else if (mention instanceof HashtagModel) {
            // Hashtags always return "#" plus the name, without the empty check that users and
            // teams get.
            return "#" + ((HashtagModel) mention).name;
        }
        return null;
    }

    /** Remembers a mention tag with its display name and whom it names (Cache.userMentionTags). */
    public static void addMentionToTable(String mentionName, String humanMentionName, String id, boolean isUser) {
        if (mentionName == null || mentionName.isEmpty())
            return;
        // The table is created on first use. A tag seen again replaces its earlier entry, so the
        // latest name and id win.
        if (Cache.userMentionTags == null)
            Cache.userMentionTags = new java.util.Hashtable<>();
        Cache.userMentionTags.put(mentionName, new UserMentionModel(mentionName, humanMentionName, id, isUser));
    }

    /** A mention pushed as "@[id][name](display)": remembers "@name" for id. */
    public static void processMentionTags(String id, String mentionName, String humanMentionName) {
        // Always recorded as a user mention, with the display name tag-decoded first.
        addMentionToTable(mentionName, Utility.decodeTags(humanMentionName), id, true);
    }

    /** Notification text with each known mention tag replaced by the name it stands for. */
    public static String processMentionString(String text) {
        // Text without any "@", or an empty table, comes back as the same instance, with no work
        // done.
        if (text == null || Cache.userMentionTags == null || Cache.userMentionTags.isEmpty() || text.indexOf('@') < 0)
            return text;
        String result = text;
        for (Map.Entry<String, UserMentionModel> entry : Cache.userMentionTags.entrySet()) {
            UserMentionModel model = entry.getValue();
            // Every occurrence of each known tag is replaced: with "@ann" stored as "Ann Lee",
            // "@ann hi" becomes "Ann Lee hi".
            if (model != null && model.humanMentionName != null && result.contains(entry.getKey()))
                result = result.replace(entry.getKey(), model.humanMentionName);
        }
        return result;
    }

    /**
     * A chat text holding a screen-share (/ss/) or video-call (/vc/) link of the company server:
     * in a notification each link becomes the word "Join"; in the chat it becomes a "Join" link.
     */
    public static String changeScreenShareUrlToJoinButton(Context context, String text, boolean forNotification) {
        if (text == null || context == null)
            return text;
        // The host is built from Engage.domain and Engage.url, lowercased, and quoted so that its
        // dots match literally. The match is case-sensitive, so the link must use the host in
        // lower case.
        String host = Pattern.quote(("https://" + Engage.domain + "." + Engage.url).toLowerCase(Locale.ROOT));
        Matcher matcher = Pattern.compile(host + "/(ss|vc)/[^\\s<\"']*").matcher(text);
        String join = context.getString(R.string.str_join);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String replacement = forNotification ? join : "<a href=\"" + matcher.group() + "\">" + join + "</a>";
            // quoteReplacement stops any "$" or "\" in the link from being read as a group
            // reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        // The chat text is HTML, so its newlines become <br>; notification text stays plain.
        return forNotification ? result.toString() : result.toString().replace("\n", "<br>");
    }

    /** A details link from a push: "null" or blank is none, a relative path gets the server. */
    public static String parseAdditionalInfoUrl(String url) {
        // Null, blank and the literal text "null" all mean no link.
        if (url == null || url.trim().isEmpty() || url.trim().equalsIgnoreCase("null"))
            return "";
        String value = url.trim().replace("&amp;", "&");
        if (value.startsWith("/"))
            value = "https://" + Engage.domain + "." + Engage.url + value;
        return value;
    }

    /** The values joined with commas. */
    public static String encodeData(List<String> values) {
        // Forwards to Utility.encodeData.
        return Utility.encodeData(values);
    }

    /**
     * "" when the custom poll choices are usable (at least two, all different), otherwise the
     * message to show.
     */
    public static String checkCustomChoiceValidity(String customText, Context context) {
        List<String> choices = new ArrayList<>();
        if (customText != null) {
            // Choices are split on newlines or commas, and blank pieces are ignored. Duplicates
            // are checked first and ignore case: "Yes, yes" gives the duplicate message, while
            // "Yes" alone gives the too-few message.
            for (String choice : customText.split("[\\n,]")) {
                String value = choice.trim();
                if (value.isEmpty())
                    continue;
                for (String other : choices) {
                    if (other.equalsIgnoreCase(value))
                        return context.getString(R.string.str_poll_choice_duplicate);
                }
                choices.add(value);
            }
        }
        if (choices.size() < 2)
            return context.getString(R.string.str_poll_choice_too_few);
        return "";
    }

    // ------------------------------------------------------------------------------------------
    // Chat messages
    // ------------------------------------------------------------------------------------------

    private static boolean isMine(EngageMMessage message) {
        // A message is the user's own when its sender equals Engage.felixId, and only while
        // Engage.myUser is set.
        return Engage.myUser != null && TextUtils.equals(message.sender, Engage.felixId);
    }

    private static boolean canShowContent(EngageMMessage message) {
        // Content shows when the user has acknowledged the message, or its ack type is 0 or 1.
        return message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1;
    }

    /** The bubble of a message carrying a file: image, video, audio or other, mine or not. */
    public static void setAttachmentBubbleType(EngageMMessage message) {
        // A message without a file keeps its bubble type.
        if (message == null || message.mfile == null)
            return;
        String contentType = message.mfile.contentType != null ? message.mfile.contentType : "";
        // Own messages are checked first, so they never get code 8. "video/mp4" gives 18 for one's
        // own message and 17 for another's; "audio/mpeg" gives 16 and 15.
        if (isMine(message)) {
            // Image and video match only on the prefix, but audio matches anywhere in the content
            // type.
            if (contentType.startsWith("image"))
                message.bubbleUIFileType = 9;
            else if (contentType.startsWith("video"))
                message.bubbleUIFileType = 18;
            else if (contentType.contains("audio"))
                message.bubbleUIFileType = 16;
            else
                message.bubbleUIFileType = 14;
        } else if (!canShowContent(message)) {
            // Someone else's file message whose content cannot be shown yet gets 8, whatever its
            // file type.
            message.bubbleUIFileType = 8;
        } else if (contentType.startsWith("image")) {
            message.bubbleUIFileType = 10;
        } else if (contentType.startsWith("video")) {
            message.bubbleUIFileType = 17;
        } else if (contentType.contains("audio")) {
            message.bubbleUIFileType = 15;
        } else {
            message.bubbleUIFileType = 13;
        }
    }

    /** The bubble of a text (type 0) or system (type 1) message; other types keep theirs. */
    public static void setNormalMessageBubbleType(EngageMMessage message) {
        if (message == null)
            return;
        if (message.type == 1) {
            // Type 1 messages get 4 for subtype 17 and 5 for any other subtype, whoever sent them.
            message.bubbleUIFileType = message.subType == 17 ? 4 : 5;
        } else if (message.type == 0) {
            if (isMine(message)) {
                // Subtypes 20 and 21 have their own codes, mine (12, 21) and others' (11, 20); any
                // other text is 7 or 6.
                if (message.subType == 20)
                    message.bubbleUIFileType = 12;
                else if (message.subType == 21)
                    message.bubbleUIFileType = 21;
                else
                    message.bubbleUIFileType = 7;
            } else if (canShowContent(message)) {
                if (message.subType == 20)
                    message.bubbleUIFileType = 11;
                else if (message.subType == 21)
                    message.bubbleUIFileType = 20;
                else
                    message.bubbleUIFileType = 6;
            } else {
                // Another user's text that cannot be shown yet shares code 8 with file messages in
                // that state.
                message.bubbleUIFileType = 8;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Documents, wikis, bookmarks, access history
    // ------------------------------------------------------------------------------------------

    public static String getFolderName(AdvancedDocument document, Context context) {
        // The name falls back in order: the decoded document name, then the conversation name,
        // then the files string. A null context can leave the result null.
        if (document == null)
            return "";
        String name = Utility.decodeTags(document.name);
        if (name == null || name.trim().isEmpty())
            name = document.conversationName;
        if ((name == null || name.trim().isEmpty()) && context != null)
            name = context.getString(R.string.str_files);
        return name;
    }

    /**
     * The bottom-sheet actions of a wiki, by code: 101 get link, 102 pin (switch), 103 view,
     * 105 rename, 106 duplicate, 107 move, 108 delete; a draft gets 110 edit and 109 discard.
     */
    public static void getBottomMenus(ArrayList<MAMenuItem> menuItems, Post post, Context context, boolean fromDetails,
                                      boolean isDraft) {
        if (menuItems == null || post == null || context == null)
            return;
        // The list is cleared first, so it is always rebuilt from scratch.
        menuItems.clear();
        // A draft gets only edit and discard; the other actions are never offered for it.
        if (isDraft) {
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_edit)).setCode(110));
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_discard_draft)).setCode(109));
            return;
        }
        // The list follows post and flags: opened from details with no link and neither edit nor
        // delete rights, only the pin switch (102) remains.
        if (!fromDetails)
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.view_wiki)).setCode(103));
        if (post.mLink != null && !post.mLink.isEmpty())
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_get_link)).setCode(101));
        MAMenuItem pin = new MAMenuItem().setTittle(context.getString(R.string.str_pin)).setCode(102);
        // The pin item shows as a switch set to the post's current pinned state.
        pin.showSwitch(post.isPinned);
        menuItems.add(pin);
        if (post.canEdit) {
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_rename)).setCode(105));
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_duplicate)).setCode(106));
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_move)).setCode(107));
        }
        if (post.canDelete)
            menuItems.add(new MAMenuItem().setTittle(context.getString(R.string.str_delete)).setCode(108));
    }

    /** The icon of a watch category row, or none. */
    public static Drawable getImageForBookmarkCategory(Context context, String category) {
        if (context == null || category == null)
            return null;
        // Matches "important" anywhere in the category, ignoring case; every other category has no
        // icon.
        if (category.toLowerCase(Locale.ROOT).contains("important"))
            return ContextCompat.getDrawable(context, R.drawable.important_icon_red_circle_bg);
        return null;
    }

    /** The icon of an access history entry: uploads, shares, or other file access. */
    public static int getAccessHistoryIcon(String accessType) {
        String type = accessType == null ? "" : accessType.toLowerCase(Locale.ROOT);
        // "upload" is checked before "share", and "version" also counts as an upload: "New
        // Version" gets the upload icon.
        if (type.contains("upload") || type.contains("version"))
            return R.drawable.md_upload;
        if (type.contains("share"))
            return R.drawable.ic_link;
        return R.drawable.d_file;
    }

    // ------------------------------------------------------------------------------------------
    // Opening things
    // ------------------------------------------------------------------------------------------

    /** The tracker entry id of a tracker link: its entry id parameter, else none (a link to the tracker itself). */
    public static String getTrackerEntryIdfromUrl(String url) {
        if (url == null)
            return "";
        // The three parameter names are tried in order, and the first non-empty value wins.
        HashMap<String, String> parameters = Utility.getParameterFromURL(url);
        for (String key : new String[]{"entry_id", "tracker_entry_id", "entryId"}) {
            if (parameters != null && parameters.get(key) != null && !parameters.get(key).isEmpty())
                return parameters.get(key);
        }
        return "";
    }

    /** Opens a tracker feed's details in the tracker screen. */
    public static void openTrackerView(String url, Activity activity) {
        if (activity == null || url == null || url.isEmpty())
            return;
        HashMap<String, String> parameters = Utility.getParameterFromURL(url);
        Intent intent = new Intent(activity, TrackerDetailsWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("original_url", url);
        // The tracker id comes from the "id" parameter, "" when missing. The URL goes in as both
        // "url" and "original_url".
        intent.putExtra("trackerId", parameters != null && parameters.get("id") != null ? parameters.get("id") : "");
        intent.putExtra("trackerEntryId", getTrackerEntryIdfromUrl(url));
        markActivityPerformed(activity);
        activity.startActivity(intent);
    }

    /** Opens the link in the browser. */
    public static void openCustomTab(Activity activity, String url) {
        if (activity == null || url == null)
            return;
        try {
            // The flag is set before the start is tried; no installed app for the link ends in a
            // toast instead of a crash.
            markActivityPerformed(activity);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utility.showHeaderToast(activity, activity.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
        }
    }

    /** The stories posted to celebrate the feed. */
    public static void openShowMyStory(BaseActivity activity, Feed feed) {
        if (activity == null || feed == null)
            return;
        // Named, not linked, so these shared helpers build without the stories screen.
        Intent intent = new Intent().setClassName(activity, "com.ms.engage.ui.story.ShareStoriesActivity");
        // The stories screen gets the feed id and uses the feed title as its name.
        intent.putExtra("feedId", feed.id);
        intent.putExtra("name", feed.title);
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
    }

    /** Whether Gmail can send the mail; if so the intent is pointed at it. */
    public static boolean isGmailClientExists(Intent intent, PackageManager packageManager) {
        if (intent == null || packageManager == null)
            return false;
        // The first handler whose package starts with the Gmail package name is used. setClassName
        // makes the intent explicit, so starting it skips the app chooser.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && info.activityInfo.packageName.startsWith("com.google.android.gm")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Cleanup
    // ------------------------------------------------------------------------------------------

    /** Stops the inline document downloads still running. */
    public static void cleanUpMediaInline() {
        // The task list lives on the adapter class, so this reaches downloads started from any
        // docs list.
        ArrayList<InlineDownloadFile> tasks = NewAdvancedDocsRecyclerAdapter.taskList;
        if (tasks == null)
            return;
        for (InlineDownloadFile task : tasks) {
            // cancel(true) is called on each task that is still listed.
            if (task != null)
                task.cancel(true);
        }
        // Cleared afterwards so the list no longer holds the stopped tasks.
        tasks.clear();
    }

    /** Drops the in-memory data of the signed-in user (run while the app stays in the background). */
    public static void clearData() {
        Log.d(TAG, "clearData()");
        // The cache is cleared first and then marked as not available.
        Utility.clearCache();
        Cache.setDataAvailable(false);
    }
}
