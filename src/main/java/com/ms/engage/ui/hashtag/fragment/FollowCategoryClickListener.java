/*
 * Click handler that asks the hashtag list fragment to open the category keyed FOLLOW, holding
 * only the fragment reference.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.view.View;

final class FollowCategoryClickListener implements View.OnClickListener {
    final HashTagsListFragment fragment;

    FollowCategoryClickListener(HashTagsListFragment hashTagsListFragment) {
        this.fragment = hashTagsListFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openCategory("FOLLOW");
    }
}
