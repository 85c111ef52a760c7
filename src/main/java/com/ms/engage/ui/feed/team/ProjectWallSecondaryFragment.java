/*
 * Supplies the secondary list's specifics to the shared project wall tab logic in
 * ProjectWallStatusFeedsFragment: the Cache flag, the page request, the project list and the
 * paging flag.
 */
package com.ms.engage.ui.feed.team;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.RequestUtility;

import java.util.ArrayList;

/**
 * This tab shows a project's "secondary" (feed_status_type=S) list. The shared
 * Cache.isProjectSecondRefreshFeedsRequestsent flag gates the first page request.
 */
public class ProjectWallSecondaryFragment extends ProjectWallStatusFeedsFragment {

    /**
     * boolean for identifying whether feed paging is requested or not.
     **/
    private static boolean olderFeedsRequested = false;

    @Override
    protected boolean isFirstPageRequested() {
        // Shared through Cache, so once set, an empty list builds as a final "no feeds" state, not
        // a loading one.
        return Cache.isProjectSecondRefreshFeedsRequestsent;
    }

    @Override
    protected void setFirstPageRequested() {
        Cache.isProjectSecondRefreshFeedsRequestsent = true;
    }

    @Override
    protected void sendFeedsRequest(final int offset, final String oldestFeedDate) {
        // The project id and team type come from the parent screen; offset and date page
        // backwards.
        RequestUtility.sendTeamWallSecondaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), offset, oldestFeedDate);
    }

    @Override
    protected ArrayList<Feed> teamFeeds() {
        return getParentActivity().project.secondaryTeamfeeds;
    }

    @Override
    public void markFeedAsRead(final String id) {
        readFeedIDList.add(id);
        // The id is removed from FeedsCache.unreadSecondaryFeedsList, not from the
        // secondaryTeamfeeds list this tab shows.
        FeedsCache.getInstance().removeFeedFromCollection(id, FeedsCache.unreadSecondaryFeedsList);
    }

    @Override
    protected boolean isOlderFeedsRequested() {
        return olderFeedsRequested;
    }

    @Override
    protected boolean setIsOlderFeedsRequested(final boolean isOlderFeedsRequested) {
        // Static, so the paging block is shared by every instance of this tab; the assignment
        // returns the new value.
        return olderFeedsRequested = isOlderFeedsRequested;
    }
}
