/*
 * Click handler that opens a GIF in the app's GIF viewer using the adapter's context and the first
 * URL in the given list; an empty list throws IndexOutOfBoundsException on click.
 */
package com.ms.engage.ui.story;

import android.view.View;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

final class StoryGifClickListener implements View.OnClickListener {
    final ShareStoryAdapter adapter;
    final ArrayList gifUrls;

    StoryGifClickListener(ShareStoryAdapter adapter, ArrayList list) {
        this.adapter = adapter;
        this.gifUrls = list;
    }

    @Override
    public final void onClick(View view) {
        Utility.openGIFView(this.adapter.getContext(), (String) this.gifUrls.get(0));
    }
}
