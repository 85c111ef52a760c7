/*
 * On every touch, asks the owning SelectIdeaCampaign to show its filter cursor.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class CampaignTouchListener
        implements android.view.View.OnTouchListener
{

    final SelectIdeaCampaign campaign;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        campaign.updateFilterCursorVisibility(true);
        // Returning false leaves the event unconsumed, so the touched view's own onTouchEvent
        // still runs.
        return false;
    }

    CampaignTouchListener(SelectIdeaCampaign selectIdeaCampaign)
    {
        campaign = selectIdeaCampaign;
    }
}
