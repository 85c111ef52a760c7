/*
 * Click handler that asks the hashtag list fragment to open the category keyed SUPER, holding only
 * the fragment reference.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.view.View;

final class SuperCategoryClickListener implements View.OnClickListener {
    final HashTagsListFragment fragment;

    SuperCategoryClickListener(HashTagsListFragment hashTagsListFragment) {
        this.fragment = hashTagsListFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openCategory("SUPER");
    }
}
