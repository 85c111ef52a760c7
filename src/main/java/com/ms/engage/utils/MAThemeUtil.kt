/*
 * Recolors Android views and drawables at runtime with the app's theme color and related color
 * resources. getThemeColor and getThemeColorDark resolve the two base colors, and nearly every
 * other method calls one of them through the view's own context. Some methods build new state
 * lists or drawables and install them on the view. Others reach into a background the view already
 * has and recolor its children by index, so they depend on the order of items in that background's
 * selector. The object holds no state, and the calls can run in any order, although a later call
 * overrides the colors set by an earlier one on the same view.
 */
package com.ms.engage.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.R

/**
 * Stateless helpers. Each call reads colors from the context it is given, so results follow that
 * context's resources and configuration.
 */
object MAThemeUtil {

    /**
     * A StateListDrawable uses the first state set that matches, so a view that is pressed but
     * disabled fails the first two rules, which both require state_enabled, and falls to grey.
     */
    fun setThemeColorStateSelector(view: View) {
        val themeColor = getThemeColor(view.context)
        val themeColorDark = getThemeColorDark(view.context)
        val greyColor = ContextCompat.getColor(view.context, R.color.grey)
        val states = StateListDrawable()
        states.addState(
            intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled),
            ColorDrawable(themeColor)
        )
        states.addState(
            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
            ColorDrawable(themeColorDark)
        )
        states.addState(
            intArrayOf(-android.R.attr.state_enabled),
            ColorDrawable(greyColor)
        )
        view.background = states
    }

    /**
     * A ColorStateList also uses the first matching spec. For example, a selected but unfocused,
     * unpressed view fails spec 0 (which needs not-selected), fails 1 and 2, and matches 3, giving
     * the selected color. When isProfileText is true, all four entries resolve to the same
     * selected color, so the text never changes with state.
     */
    fun createColorStateList(textView: TextView, isProfileText: Boolean = false) {
        val colors = IntArray(4)
        colors[0] = ContextCompat.getColor(
            textView.context,
            if (isProfileText) R.color.menu_label_text_color_selected else R.color.menu_label_text_color
        )
        colors[1] =
            ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        colors[2] =
            ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        colors[3] =
            ContextCompat.getColor(textView.context, R.color.menu_label_text_color_selected)
        val states = arrayOfNulls<IntArray>(4)
        states[0] =
            intArrayOf(
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed,
                -android.R.attr.state_focused
            )
        states[1] = intArrayOf(android.R.attr.state_focused)
        states[2] = intArrayOf(android.R.attr.state_pressed)
        states[3] = intArrayOf(android.R.attr.state_selected)
        textView.setTextColor(ColorStateList(states, colors))
    }

    /**
     * The returned layers are the clipped theme fill first and the light border second, so the
     * border draws on top of the fill. ClipDrawable shows nothing at level 0, so the fill appears
     * only once a ProgressBar or other caller sets its level. For example, at level 5000 of 10000,
     * the left half is shown.
     */
    fun getProgressDrawable(context: Context): Drawable {
        val back = ShapeDrawable()
        back.paint.style = Paint.Style.FILL
        back.paint.color = Color.parseColor("#c8d8f3")
        back.paint.style = Paint.Style.STROKE
        back.paint.strokeWidth = 1f
        back.paint.color = Color.parseColor("#c8d8f3")
        val progress = ShapeDrawable()
        progress.paint.style = Paint.Style.FILL
        progress.paint.color = getThemeColor(context)
        // Gravity.LEFT with HORIZONTAL clipping makes the fill grow from the left edge as the
        // level rises.
        val clip = ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        val ld = LayerDrawable(arrayOf<Drawable>(clip, back))
        return ld
    }

    fun getThemeColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.theme_color)
    }

    fun getThemeColorDark(context: Context): Int {
        return ContextCompat.getColor(context, R.color.theme_color_dark)
    }

    /**
     * The view's background must be a DrawableContainer, such as a state-list selector, whose
     * first child is a GradientDrawable, or the cast throws. Only that first item is recolored.
     * The change goes into the shared constant state, so other drawables built from the same
     * resource can show it too unless the background was mutated.
     */
    fun setChatBtnThemeColor(context: Context, view: View) {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.theme_color
            )
        )
    }

    /**
     * buttonTintList exists only from Lollipop on. On older versions the call leaves the box
     * unchanged. The tint is a single color, so checked and unchecked look the same in hue.
     */
    fun setCheckBoxColor(radiobutton1: CheckBox) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radiobutton1.buttonTintList =
                ColorStateList.valueOf(getThemeColor(radiobutton1.context))
        }
    }

    /**
     * Needs a container background with at least five GradientDrawable children, in the order of
     * the selector's items. Children 0 and 4 get the theme color, 1 and 2 the error color, and 3
     * the disabled color.
     */
    fun setCustomButtonStateSelector(context: Context, view: View) {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.theme_color
            )
        )
        (selected[1] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.error_title_color
            )
        )
        (selected[2] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.error_title_color
            )
        )
        (selected[3] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.login_bg_disable_color
            )
        )
        (selected[4] as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                R.color.theme_color
            )
        )
    }

    /**
     * The span runs from index 0 to title.length, so the whole title is drawn in the theme color.
     * EXCLUSIVE_EXCLUSIVE means text inserted at either end later is not colored.
     */
    fun setDialogTitleColor(ssoDomainURLDialog: AppCompatDialog, title: String) {
        val themeColor = getThemeColor(ssoDomainURLDialog.context)
        val foregroundColorSpan = ForegroundColorSpan(themeColor)
        val narrativeText = SpannableStringBuilder(title)
        narrativeText.setSpan(
            foregroundColorSpan,
            0,
            title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssoDomainURLDialog.setTitle(narrativeText)
    }

    /**
     * Gives the first two selector children a 2 dp border in the theme color, passed through
     * UiUtility.dpToPx. Any other children keep their own stroke.
     */
    fun setPinBoxColor(view: TextView)  {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                view.context,
                2F
            ), getThemeColor(view.context)
        )
        (selected[1] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                view.context,
                2F
            ), getThemeColor(view.context)
        )
    }

    /**
     * Fills children 0, 2 and 3 with the theme color and leaves child 1 untouched, so the
     * background needs at least four GradientDrawable children.
     */
    fun setPinBtnColor(view: View) {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as GradientDrawable).setColor(
            getThemeColor(
                view.context
            )
        )
        (selected[3] as GradientDrawable).setColor(
            getThemeColor(
                view.context
            )
        )
        (selected[2] as GradientDrawable).setColor(
            getThemeColor(
                view.context
            )
        )
    }

    /**
     * SRC_IN replaces the color of the spinner's pixels but keeps their alpha, so the spinner's
     * shape stays and only the hue changes. The determinate progressDrawable is not touched.
     */
    fun setProgressBarColor(view: ProgressBar) {
        //ProgressColor Change
        view.indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(getThemeColor(view.context), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Same version gate and single-color tint as setCheckBoxColor.
     */
    fun setRadioColor(radiobutton1: RadioButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radiobutton1.buttonTintList =
                ColorStateList.valueOf(getThemeColor(radiobutton1.context))
        }
    }

    /**
     * The progress drawable must be a LayerDrawable with at least three layers. By position, layer
     * 0 becomes grey, layer 1 transparent so it never shows, and layer 2 takes the theme color.
     */
    fun setRatingBarColor(ratingBar: RatingBar) {
        val stars = ratingBar.progressDrawable as LayerDrawable
        DrawableCompat.setTint(
            stars.getDrawable(0), ContextCompat.getColor(
                ratingBar.context, R.color.grey_about
            )
        )
        DrawableCompat.setTint(
            stars.getDrawable(1), ContextCompat.getColor(
                ratingBar.context, R.color.transparentColor
            )
        )
        DrawableCompat.setTint(
            stars.getDrawable(2), ContextCompat.getColor(
                ratingBar.context, R.color.theme_color
            )
        )
    }

    /**
     * A null container is ignored. Otherwise the layout must contain views with the ids
     * searchContainer, searchIcon and filter_edit_text. The first must have a GradientDrawable
     * background.
     */
    fun setSearchBtnTheme(searchContainer: LinearLayout?) {
        if (searchContainer != null) {
            // SRC_IN on the rounded background swaps its color for search_bg_color while keeping
            // its outline and corners.
            val viewSearch =
                searchContainer.findViewById<View>(R.id.searchContainer)
            (viewSearch.background as GradientDrawable).colorFilter =
                PorterDuffColorFilter(
                    ContextCompat.getColor(searchContainer.context, R.color.search_bg_color),
                    PorterDuff.Mode.SRC_IN
                )
            val searchMedia : TextView =  searchContainer.findViewById(R.id.searchIcon)
            searchMedia.setTextColor(
                ContextCompat.getColor(
                    searchContainer.context,
                    R.color.search_hint_color
                )
            )

            val filterEditText : TextView =  searchContainer.findViewById(R.id.filter_edit_text)
            filterEditText.setTextColor(
                ContextCompat.getColor(
                    searchContainer.context,
                    R.color.search_hint_color
                )
            )

        }
    }

    /**
     * Here the selector children must be ColorDrawables, not GradientDrawables. All three receive
     * the same selected color, so those three items look alike.
     */
    fun setSlideMenuStateSelector(context: Context, view: View) {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as ColorDrawable).color = ContextCompat.getColor(
            context,
            R.color.sliding_menu_list_item_bg_selected
        )
        (selected[1] as ColorDrawable).color = ContextCompat.getColor(
            context,
            R.color.sliding_menu_list_item_bg_selected
        )
        (selected[2] as ColorDrawable).color = ContextCompat.getColor(
            context,
            R.color.sliding_menu_list_item_bg_selected
        )
    }

    /**
     * OR-ing keeps every flag already set on the decor view and only adds the light-status-bar
     * flag, which asks for dark status bar icons.
     */
    fun setStatusBarIconColor(activity: Activity) {
        // Setting the light status bar
        activity.window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setSwitchColor(v: SwitchCompat) {
        val themeColor = getThemeColor(v.context)
        val colorOn = themeColor
        // Alpha 0x4D is 77, the same alpha the checked track gets below, so both tracks are
        // equally see-through: black when off, theme-tinted when on.
        val colorOff = Color.parseColor("#4D000000")

        // checked track uses the theme color at about 30% alpha
        val alphaTrackOn = Color.argb(77, Color.red(colorOn), Color.green(colorOn), Color.blue(colorOn))
        val alphaTrackOff = colorOff

        // The empty state array matches any state, so it must come last. Otherwise it would hide
        // the checked entry. A checked thumb is the theme color, and an unchecked one is white.
        val thumbColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(colorOn, Color.WHITE))
        DrawableCompat.setTintList(v.thumbDrawable, thumbColorStateList)

        val trackColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(alphaTrackOn, alphaTrackOff))
        DrawableCompat.setTintList(v.trackDrawable, trackColorStateList)

    }


    /**
     * Uses the dark theme color for the bar itself. The two text colors are the normal and
     * selected tab text, in that order.
     */
    fun setTabLayoutColor(context: Context, tablayout: TabLayout) {
        tablayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_dark))
        tablayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                context,
                R.color.tab_indicator_color
            )
        )
        tablayout.setTabTextColors(
                ContextCompat.getColor(context, R.color.default_tab_text_color),
                ContextCompat.getColor(context, R.color.selected_tab_text_color)
        )
    }

    fun setTextViewColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }

    fun setTextViewThemeColor(view: TextView) {
        view.setTextColor(
            getThemeColor(
                view.context
            )
        )
    }

    /**
     * -0x1 is 0xFFFFFFFF, opaque white. Pressed is checked first, so pressed text turns white even
     * while enabled. An enabled, unpressed view gets the theme color. A disabled, unpressed view
     * matches neither spec.
     */
    fun setThemColorTextSelector(view: TextView) {
        val colorsr = arrayOfNulls<IntArray>(2)
        colorsr[0] = intArrayOf(android.R.attr.state_pressed)
        colorsr[1] = intArrayOf(android.R.attr.state_enabled)
        val colors = intArrayOf(
            -0x1,
            getThemeColor(view.context)
        )
        view.setTextColor(ColorStateList(colorsr, colors))
    }

    /**
     * MULTIPLY scales the drawable's existing colors by the theme color. White parts become
     * exactly the theme color and darker parts get darker, so the result depends on the original
     * drawable's colors.
     */
    fun setThemeColorSeekColor(seekbar: SeekBar) {
        seekbar.progressDrawable.colorFilter =
            PorterDuffColorFilter(
                getThemeColor(
                    seekbar.context
                ), PorterDuff.Mode.MULTIPLY
            )
        // The thumb gets the same multiply filter, so a white thumb turns the theme color.
        seekbar.thumb.colorFilter =
            PorterDuffColorFilter(
                getThemeColor(
                    seekbar.context
                ), PorterDuff.Mode.MULTIPLY
            )
    }

    /**
     * Selected is checked first, so a selected view shows the theme color even when enabled. Other
     * enabled views get chat_bottom_compose_color.
     */
    fun setThemeColorTextWhiteSelector(view: TextView) {
        val colorsr1 = arrayOfNulls<IntArray>(2)
        colorsr1[0] = intArrayOf(android.R.attr.state_selected)
        colorsr1[1] = intArrayOf(android.R.attr.state_enabled)
        val colors1 = intArrayOf(
            getThemeColor(
                view.context
            ), ContextCompat.getColor(view.context, R.color.chat_bottom_compose_color)
        )
        view.setTextColor(ColorStateList(colorsr1, colors1))
    }

    /**
     * The hint color and box stroke color are the focused-state values in TextInputLayout, so the
     * unfocused look is left as the layout defines it.
     */
    fun setThemeColorToTextInputLayout(context: Context, layout: TextInputLayout) {
        val themeColor = getThemeColor(context)

        layout.hintTextColor = ColorStateList.valueOf(themeColor)
        layout.setBoxStrokeColor(themeColor)
    }

    /**
     * Expects four GradientDrawable children: 0 gets the focused login color, 1 and 2 the click
     * color, and 3 the theme color.
     */
    fun setThemeSelectorBackground(view: View) {
        val selected =
            (view.background.constantState as DrawableContainer.DrawableContainerState).children
        (selected[0] as GradientDrawable).setColor(
            ContextCompat.getColor(
                view.context,
                R.color.login_btn_focused_color
            )
        )
        (selected[1] as GradientDrawable).setColor(
            ContextCompat.getColor(
                view.context,
                R.color.login_btn_click_color
            )
        )
        (selected[2] as GradientDrawable).setColor(
            ContextCompat.getColor(
                view.context,
                R.color.login_btn_click_color
            )
        )
        (selected[3] as GradientDrawable).setColor(
            ContextCompat.getColor(
                view.context,
                R.color.theme_color
            )
        )
    }

    /**
     * The text selector is applied first and the background children are filled after. As a
     * result, pressed text turns white while children 0 to 2 are solid theme color, and child 3 is
     * white with a theme border to show theme-colored text. All four children get the same 1 dp
     * theme stroke, so the border never changes between states.
     */
    fun setThemeToEventBtnFeed(textView: TextView, context: Context) {
        setThemColorTextSelector(textView)
        val selected =
            (textView.background.constantState as DrawableContainer.DrawableContainerState).children

        (selected[0] as GradientDrawable).setColor(
            getThemeColor(
                context
            )
        )
        (selected[1] as GradientDrawable).setColor(
            getThemeColor(
                context
            )
        )
        (selected[2] as GradientDrawable).setColor(
            getThemeColor(
                context
            )
        )
        (selected[3] as GradientDrawable).setColor(Color.WHITE)

        (selected[0] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                context,
                1F
            ), getThemeColor(context)
        )
        (selected[1] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                context,
                1F
            ), getThemeColor(context)
        )
        (selected[2] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                context,
                1F
            ), getThemeColor(context)
        )
        (selected[3] as GradientDrawable).setStroke(
            UiUtility.dpToPx(
                context,
                1F
            ), getThemeColor(context)
        )
    }

    /**
     * SRC_ATOP paints the color only where the background already has pixels, so a rounded or
     * shaped background keeps its outline. The filter sits on the background drawable, not on the
     * view.
     */
    fun setViewBackgroundColor(view: View, color: Int) {
        val drawable = view.background
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Same approach as setViewBackgroundColor, but with the theme color from the view's own
     * context.
     */
    fun setViewBackgroundThemeColor(view: View) {
        val drawable = view.background
        drawable.colorFilter =
            PorterDuffColorFilter(getThemeColor(view.context), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Unlike the filter methods above, this replaces the background with a plain color, so any
     * shape or selector the view had is lost.
     */
    fun setViewThemeDarkBackground(view: View) {
        view.setBackgroundColor(getThemeColorDark(view.context))
    }
}
