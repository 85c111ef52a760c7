/*
 * Feeds an ExpandableListView with two groups that always exist and are backed directly by
 * Cache.specialNotificationsList and Cache.notificationsList, so each draw reflects whatever those
 * lists hold at that moment. Group headers are zero-height views, so only the notification rows
 * show. Rows of group 0 carry a dismiss button wired to NotificationDismissListener with the row's
 * group, position and view; rows of group 1 hide that button.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Notifications in two groups, the special ones (birthdays, welcome, ...) first and then the
 * others, as shown in the notifications popup. getChild gives the whole list of the group; a
 * special notification's row has a dismiss button (NotificationDismissListener).
 */
public class NotificationsListExpandableAdapter extends BaseExpandableListAdapter {

    public final SoftReference<Context> contextRef;
    /** The popup showing this list; closed once nothing is left. */
    public PopupWindow popupWindow;

    public NotificationsListExpandableAdapter(Context context, PopupWindow popupWindow) {
        this.contextRef = new SoftReference<>(context);
        this.popupWindow = popupWindow;
    }

    /**
     * Position 0 is the special list; position 1, and any other position, is the general list.
     */
    private ArrayList<EngageNotification> group(int groupPosition) {
        return groupPosition == 0 ? Cache.specialNotificationsList : Cache.notificationsList;
    }

    @Override
    public int getGroupCount() {
        // Always two groups, even when one list is empty or null.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<EngageNotification> list = group(groupPosition);
        // A null list counts as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group(groupPosition);
    }

    @Override
    public ArrayList<EngageNotification> getChild(int groupPosition, int childPosition) {
        return group(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when a row is dismissed; this is why hasStableIds
        // is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The groups are always expanded and show no header of their own.
        View view = convertView != null ? convertView : new View(contextRef.get());
        // A recycled or new plain View is given zero height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled, so the title, text and the dismiss button's visibility and listener
        // are all set again on every bind; a reused row never keeps an older notification's
        // position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(contextRef.get()).inflate(R.layout.notification_popup_item, parent, false);
        EngageNotification notification = group(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.notification_title)).setText(notification.notifTitle);
        ((TextView) view.findViewById(R.id.notification_desc)).setText(notification.notifDesc);
        View dismiss = view.findViewById(R.id.dismiss_btn);
        if (groupPosition == 0) {
            dismiss.setVisibility(View.VISIBLE);
            dismiss.setOnClickListener(new NotificationDismissListener(this, childPosition, groupPosition, view));
        } else {
            dismiss.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
