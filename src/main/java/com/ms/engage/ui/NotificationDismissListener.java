/*
 * Click handler that fades out one row of the notifications expandable list, then removes that
 * notification from the cache and refreshes the list. The group and child positions are fixed when
 * the listener is built, so they describe the list as it was then. When the special list is left
 * empty, the shared count notifier is refreshed. If the main list is also empty, the adapter's
 * popup is closed as well.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;

import java.util.ArrayList;

class NotificationDismissListener implements View.OnClickListener {

    final int childPosition;
    final NotificationsListExpandableAdapter adapter;
    final View view;
    final int groupPosition;

    NotificationDismissListener(NotificationsListExpandableAdapter notificationsListExpandableAdapter, int childPosition, int groupPosition, View convertView) {
        adapter = notificationsListExpandableAdapter;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
        view = convertView;
    }

    @Override
    public void onClick(View v) {
        // Guards against a stale position: if the group now has fewer children than this row's
        // index, the click is ignored.
        if (childPosition < adapter.getChildrenCount(groupPosition)) {
            final Animation myFadeInAnimation = AnimationUtils.loadAnimation(adapter.contextRef.get(), R.anim.fade_out);
            // The 500 ms duration overrides whatever the animation resource declares.
            myFadeInAnimation.setDuration(500);
            view.startAnimation(myFadeInAnimation);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    EngageNotification notification = null;
                    // getChild yields a list here, and the same child position indexes into that
                    // list.
                    if (adapter.getChild(groupPosition, childPosition) != null)
                        notification = adapter.getChild(groupPosition, childPosition).get(childPosition);

                    if (notification != null) {
                        (Cache.getInstance()).removeEngageSpecialNotification(notification, adapter.contextRef.get());
                        // Removal waits for the fade to end, so the row stays on screen while
                        // fading and the list only changes afterwards.
                        adapter.notifyDataSetChanged();

                        ArrayList<EngageNotification> specialNotificationsList = Cache.specialNotificationsList;
                        // Counts are refreshed only when no special notifications remain; the
                        // popup is closed only when the regular list is empty too.
                        if (specialNotificationsList == null || specialNotificationsList.isEmpty()) {
                            ArrayList<EngageNotification> notificationsList = Cache.notificationsList;
                            if (notificationsList == null || notificationsList.isEmpty()) {
                                if (adapter.popupWindow != null && adapter.popupWindow.isShowing()) {
                                    adapter.popupWindow.dismiss();
                                }
                            }
                            IUpdateFeedCountListener notifier = Cache.notifier;
                            if (notifier != null)
                                notifier.updateCounts();
                        }
                    }
                    // Detaching the listener drops its hold on the adapter and view once the work
                    // is done.
                    myFadeInAnimation.setAnimationListener(null);
                }
            });
        }
    }
}
