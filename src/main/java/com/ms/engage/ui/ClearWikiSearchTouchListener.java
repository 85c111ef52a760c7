/*
 * Clears the team selection on MoveWiki when a touch is released over the trailing clear icon of
 * teamNameText, emptying the text and the chosen project ids and removing icon, background colour
 * and touch handling.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.R;

class ClearWikiSearchTouchListener implements View.OnTouchListener
{
    final MoveWiki wiki;

    ClearWikiSearchTouchListener(MoveWiki wiki)
    {
        this.wiki = wiki;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // A touch released on the trailing drawable clears the selection
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int right = this.wiki.teamNameText.getRight();
            // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon.
            int iconWidth = this.wiki.teamNameText.getCompoundDrawables()[2].getBounds().width();
            // The hit zone is the icon width plus 20 pixels of slack left of the right edge, e.g.
            // right 500 and icon width 40 accept any release with raw X of 440 or more.
            if (event.getRawX() >= right - iconWidth - 20)
            {
                this.wiki.teamNameText.setText("");
                this.wiki.selectedProjectIds.clear();
                this.wiki.teamNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.wiki.teamNameText.setBackgroundColor(Color.TRANSPARENT);
                this.wiki.teamNameText.setHint(R.string.mangoprojects_display_name);
                // The listener detaches itself along with the icon; returning true consumes the
                // release, while false passes other touches on.
                this.wiki.teamNameText.setOnTouchListener(null);
                return true;
            }
        }
        return false;
    }
}
