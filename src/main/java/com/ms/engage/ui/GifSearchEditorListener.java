/*
 * Starts a new GIF search when the keyboard's Done action is pressed in the activity's filter
 * field. A non-empty query resets the activity's paging state, hides the keyboard, switches to
 * search mode, clears earlier search results and then calls searchData; an empty query only hides
 * the empty-list label.
 */
package com.ms.engage.ui;

import com.ms.engage.R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;


class GifSearchEditorListener
        implements TextView.OnEditorActionListener
{

    final GifListActivity activity;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Other editor actions return false, so the default handling still applies to them.
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            activity.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            if(activity.messangerFilterEdittext.getText().length() != 0)
            {
                activity.fragmentPos = 0;
                // Integer.MAX_VALUE, set together with the reset of fragmentPos and
                // nextSearchIndex so each search starts from the same initial values.
                activity.fragmentsearchCount = 0x7fffffff;
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null && activity.messangerFilterEdittext != null)
                    imm.hideSoftInputFromWindow(activity.messangerFilterEdittext.getWindowToken(), 0);
                activity.gifMode = activity.CONSTANT_SEARCH;
                activity.searchGifUrl.clear();
                activity.nextSearchIndex = "0";
                activity.canShowPrompts();
                activity.searchData();
            }
            handled = true;
        }
        return handled;
    }

    GifSearchEditorListener(GifListActivity giflistactivity)
    {
        activity = giflistactivity;
    }
}
