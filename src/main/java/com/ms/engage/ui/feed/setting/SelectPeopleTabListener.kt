/*
 * Click handler that restyles the team and people buttons of FeedTabConfigurationScreen so that
 * people looks selected, then moves the pager to page 1. The team button gets the unselected
 * background, with layer1 tinted the selected colour and layer2 the unselected colour. The people
 * button gets the selected background, both layers tinted the selected colour, and white text.
 * Resource flags can then replace the team button's text colour.
 */
package com.ms.engage.ui.feed.setting

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.viewpager.widget.ViewPager
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.NonSwipeableViewPager

internal class SelectPeopleTabListener(private val screen: FeedTabConfigurationScreen) : View.OnClickListener {
    override fun onClick(v: View) {
        screen.findViewById<TextView>(R.id.select_team_btn)
                .setBackground(ContextCompat.getDrawable(screen.findViewById<TextView>(R.id.select_team_btn).context, R.drawable.team_selector_bg_unselected))
        screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_people_btn).context, R.color.compose_tab_selected))
        // The cast and the layer lookups require the freshly set background to be a LayerDrawable
        // with layers layer1 and layer2. Otherwise the cast fails, or the non-null Drawable
        // assignment throws.
        var layerDrawable = screen.findViewById<TextView>(R.id.select_team_btn).background as LayerDrawable
        var drawable: Drawable = layerDrawable.findDrawableByLayerId(R.id.layer1)
        drawable.colorFilter = KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN)
        drawable = layerDrawable.findDrawableByLayerId(R.id.layer2)
        drawable.colorFilter = KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_unselected), BlendModeCompat.SRC_IN)
        screen.findViewById<TextView>(R.id.select_people_btn).setTextColor(Color.WHITE)
        // A new drawable is loaded here, so the tints below apply to this instance and not to the
        // one the team button received.
        screen.findViewById<TextView>(R.id.select_people_btn).setBackground(ContextCompat.getDrawable(screen.baseContext, R.drawable.people_selector_bg_selected))
        layerDrawable = screen.findViewById<TextView>(R.id.select_people_btn).background as LayerDrawable
        drawable = layerDrawable.findDrawableByLayerId(R.id.layer1)
        drawable.colorFilter = KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN)
        drawable = layerDrawable.findDrawableByLayerId(R.id.layer2)
        drawable.colorFilter = KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN)
        val viewPager: ViewPager = screen.findViewById<NonSwipeableViewPager>(R.id.viewpager)
        // Page 1 is the people page. SelectTeamTabListener moves to page 0.
        viewPager.setCurrentItem(1)
        // The first three flags share one colour. isAlteon is checked only when all three are
        // false. When no flag is set, the compose_tab_selected text colour set earlier remains.
        if (screen.resources.getBoolean(R.bool.isLeapApp) ||
                screen.resources.getBoolean(R.bool.isColgateApp) ||
                screen.resources.getBoolean(R.bool.showComposeTabSelectionWhite)) {
            screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.baseContext, R.color.ack_done_color))
        } else if (screen.resources.getBoolean(R.bool.isAlteon)) {
            screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.baseContext, R.color.home_text_color))
        }
    }
}
