/*
 * Shows notification rows from a list shared with the caller and, while the footer flag is on, one
 * extra footer row after them. Binding fills each row's text, time, sender image, announcement
 * labels and buttons. Button handlers edit the shared list in place and send mark-read or delete
 * requests through the activity, which is cast to ICacheModifiedListener and, for join requests,
 * to View.OnClickListener. When the footer is attached it asks the load-more listener for more
 * unless a delete has just set skipLoadMore. When the footer is bound with the end of the list
 * already visible, it turns itself off.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * View type 1 is a notification row and type 2 is the footer; positions 0 to size-1 map straight
 * to list indices.
 */
public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final SoftReference<Context> contextRef;
	private final Activity activity;
	private final WeakReference<Activity> activityRef;
	/**
	 * This is the caller's list itself: addNotification, setData and the clear and delete handlers
	 * all change it in place.
	 */
	final ArrayList<EngageNotification> notifications;
	private final EmptyRecyclerView recyclerView;
	private final OnLoadMoreListener loadMoreListener;
    /**
     * When true, getItemCount adds one and position size becomes the footer; the footer's own bind
     * turns this off once the end of the list is visible.
     */
    private boolean hasFooter;
	/**
	 * Built once in the constructor and shared by every row's delete icon.
	 */
	private final Drawable notifIcon;
	/**
	 * When on, rows without a clear button show delete and, if unread, mark-as-read buttons on
	 * their next bind.
	 */
	private boolean deleteMode = false;
	/**
	 * Shared between the delete handler and onViewAttachedToWindow; the next footer attachment
	 * reads it and clears it.
	 */
	private boolean skipLoadMore;

	public boolean isNotificationFragment;
	public NotificationsRecyclerAdapter(Activity activity, Context context, ArrayList<EngageNotification> notifications, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
		super();
		this.contextRef = new SoftReference<>(context);
		this.activity = activity;
		this.activityRef = new WeakReference<>(activity);
		this.notifications = notifications;
		this.loadMoreListener = loadMoreListener;
		this.recyclerView = recyclerView;
		// White, 22dp glyph drawable; creating it here means each NotificationViewHolder reuses
		// the same drawable instead of building its own.
		notifIcon = new FontDrawable.Builder(context,(char)0xf2ed , ResourcesCompat.getFont(context, R.font.fa_regular_400)).setColor(context.getResources().getColor(R.color.white)).setSizeDp(22).build();
	}

	/**
	 * Notifies only the single insertion; the index must be within 0 to size, or ArrayList.add
	 * throws IndexOutOfBoundsException. With the footer on, the footer just shifts down one
	 * position.
	 */
	void addNotification(EngageNotification engageNotification, int index){
		notifications.add(index,engageNotification);
		notifyItemInserted(index);
	}
	/**
	 * Only stores the flag; rows already on screen keep their buttons until they are rebound, so
	 * callers refresh the adapter after changing it.
	 */
	void setDeleteMode(boolean deleteMode){
		this.deleteMode = deleteMode;
	}

    /**
     * Example: 5 notifications with the footer on gives 6 items, and the sixth (position 5) is the
     * footer.
     */
    @Override
    public int getItemCount() {
        if (hasFooter)
            return notifications.size() + 1;
        return notifications.size();
    }

    /**
     * Only position == size is the footer, and only while hasFooter is set; every other position
     * is a notification row.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasFooter) {
            if (position == notifications.size())
                return 2;
            return 1;
        }
        return 1;
    }

    /**
     * Holders are recycled, so each bind sets every visibility and listener again; any branch that
     * skipped a view would leave the previous row's state showing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
            final EngageNotification notification = notifications.get(position);

            // Hidden first and shown again further down only for rows with a clear button, so a
            // recycled row never keeps it.
            notificationHolder.clearButton.setVisibility(View.GONE);
            notificationHolder.notificationMsg.setMaxLines(2);
            TextView messageText = notificationHolder.notificationMsg;
            if (notification != null) {
                String message = notification.text;
                // The text is parsed as HTML first, and the resulting TextView is then linkified
                // in place.
                messageText.setText(KUtility.INSTANCE.fromHtml(message));
                //Linkify the TextView
                Utility.linkifyTextView(messageText, activityRef.get(), false, false);
            }

            TextView timeText = notificationHolder.timeText;
            if (notification != null) {
                // updatedAt holds epoch milliseconds as a string; a null or non-numeric value
                // makes parseLong throw, and the row then shows the current time instead.
                String timeTxt = notification.updatedAt;
                long time = 0;
                try {
                    time = Long.parseLong(timeTxt);
                } catch (Exception e) {
                    time = System.currentTimeMillis();
                }
                timeText.setText(TimeUtility.formatTime(time));
            }

            notificationHolder.presenceImage.setVisibility(View.GONE);
            SimpleDraweeView profileImage = notificationHolder.profileImage;
            if (notification != null) {
                try {
                    Uri uri;
                    String userName;
                    // Two image paths. Rows with a non-empty notifType take the name and image
                    // straight from the notification. Rows without one look the sender up in the
                    // colleague cache, and create and cache an entry if there is none.
                    if (notification.notifType != null && !notification.notifType.isEmpty()) {
                        profileImage.setVisibility(View.VISIBLE);
                        // Photo shape 2 turns the hierarchy's existing rounding params into a
                        // circle; if it has none, the image is left as it is.
                        if (Utility.getPhotoShape(contextRef.get()) == 2) {
                            RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                profileImage.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }
                        if (notification.userName != null && !notification.userName.isEmpty()) {
                            userName = notification.userName;
                            profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), userName));
                        } else {
                            profileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(contextRef.get(), R.drawable.blank_profile));
                        }
                        // A null or default-photo URL gives Uri.EMPTY, so only the placeholder
                        // shows. Spaces in a real URL are encoded before parsing, e.g. a/b c.png
                        // becomes a/b%20c.png.
                        if (notification.senderImageURL == null || Utility.isDefaultPhoto(notification.senderImageURL)) {
                            uri = Uri.EMPTY;
                        } else {
                            String path = notification.senderImageURL;
                            path = path.replaceAll(" ", "%20");
                            uri = Uri.parse(path);
                        }
                    } else {
                        // A sender missing from the cache is added with presence 1, empty strings
                        // and the notification's image URL, so later binds for the same sender
                        // find it in the cache.
                        EngageUser engageUser = MAColleaguesCache.getColleague(notification.senderID);
                        if (engageUser == null) {
                            engageUser = new EngageUser(notification.senderID, notification.userName);
                            engageUser.presence = 1;
                            engageUser.presenceStr = "";
                            engageUser.userType = "";
                            engageUser.imageUrl = notification.senderImageURL;
                            engageUser.profileImage = null;
                            MAColleaguesCache.addColleaguetoMasterAll(engageUser);
                            engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);
                        }
                        profileImage.setVisibility(View.VISIBLE);
                        if (Utility.getPhotoShape(contextRef.get()) == 2) {
                            RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                profileImage.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }
                        Drawable placeHolderDrawable = Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser);
                        profileImage.getHierarchy().setPlaceholderImage(placeHolderDrawable);
                        // The choice uses the cached user's hasDefaultPhoto flag; a non-default
                        // user whose notification has a null URL still gets Uri.EMPTY.
                        if (engageUser.hasDefaultPhoto) {
                            uri = Uri.EMPTY;
                        } else {
                            if (notification.senderImageURL == null) {
                                uri = Uri.EMPTY;
                            } else {
                                String path = notification.senderImageURL;
                                path = path.replaceAll(" ", "%20");
                                uri = Uri.parse(path);
                            }
                        }
                    }
                    profileImage.setImageURI(uri);
                } catch (Exception e) {
                    Log.d("CommentListAdapter", "Exception in processing view",e);
                }
            }

            LinearLayout readAnnouncementLayout = notificationHolder.readAnnouncementLayout;
            // The label row shows when either flag is set, and each label inside it is then shown
            // or hidden on its own.
            if(notification.isAnnouncement || notification.isMustRead){
                readAnnouncementLayout.setVisibility(View.VISIBLE);
                if(notification.isAnnouncement)
                    readAnnouncementLayout.findViewById(R.id.announcementTxt).setVisibility(View.VISIBLE);
                else
                    readAnnouncementLayout.findViewById(R.id.announcementTxt).setVisibility(View.GONE);
                if(notification.isMustRead){
                    readAnnouncementLayout.findViewById(R.id.mustReadTxt).setVisibility(View.VISIBLE);
                    // When both labels show, a 10dp left margin separates the must-read label
                    // from the announcement label; otherwise the margin is zero.
                    LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) readAnnouncementLayout.findViewById(R.id.mustReadTxt).getLayoutParams();
                    pm.setMargins(notification.isAnnouncement ? UiUtility.dpToPx(contextRef.get(), 10) : 0, 0, 0, 0);
                }else
                    readAnnouncementLayout.findViewById(R.id.mustReadTxt).setVisibility(View.GONE);
            }else
                readAnnouncementLayout.setVisibility(View.GONE);

            // The lambda captures this bound notification, so each bind replaces the handler a
            // recycled holder had before.
            notificationHolder.itemView.setOnClickListener(view -> Utility.handleItemClick(notification,activity));

            // Types B, WA, H and D get a clear button instead of mark-as-read and delete buttons,
            // even in delete mode.
            boolean showButtons =
                    notification.notifType != null && (notification.notifType.equals("B") || notification.notifType.equals("WA") || notification.notifType.equals("H")|| notification.notifType.equals("D"));
            // Delete stays hidden here in every case; only the delete-mode block further down can
            // show it.
            if (showButtons || notification.isRead) {
                notificationHolder.deleteButton.setVisibility(View.GONE);
                notificationHolder.markAsReadButton.setVisibility(View.GONE);
            } else {
                notificationHolder.deleteButton.setVisibility(View.GONE);
                notificationHolder.markAsReadButton.setVisibility(View.VISIBLE);
                notificationHolder.markAsReadButton.setOnClickListener(view -> {
                    // When the network is unavailable the tap does nothing and no request is sent.
                    if (Utility.isNetworkAvailable(activity)) {
                        RequestUtility.sendMarkNotificationAsReadRequest((ICacheModifiedListener) activity, notification.id, false);
                    }
                });
            }

            if (!notification.isRead) {
                notificationHolder.unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                notificationHolder.unreadIndicator.setVisibility(View.GONE);
            }

            ImageView clearBtn = notificationHolder.clearButton;
            if (showButtons) {

                clearBtn.setVisibility(View.VISIBLE);
                notificationHolder.clearButton.setOnClickListener(view -> {
                    // The row's current position, not the one captured at bind time; a stale row
                    // (no position) is ignored.
                    int pos = notificationHolder.getAdapterPosition();
                    if (notification != null && pos != RecyclerView.NO_POSITION) {
                        // Removes the item from the cache first, then from the list at the row's
                        // current position, then notifies. Example: clearing position 2 of 5
                        // leaves 4 rows, and the later rows move up by one.
                        Cache.getInstance().removeEngageSpecialNotification(notification, contextRef.get());
                        notifications.remove(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, getItemCount());
                        notifyDataSetChanged();
                        // Once no special notifications remain, the feed counts are refreshed; if
                        // the regular list is empty too, a NotificationCombinationScreen host
                        // rebuilds its list.
                        ArrayList<EngageNotification> specialNotificationsList = Cache.specialNotificationsList;
                        if (null == specialNotificationsList || specialNotificationsList.isEmpty()) {
                            ArrayList<EngageNotification> notificationsList = Cache.notificationsList;
                            if (null == notificationsList || notificationsList.isEmpty()) {

                                if (activity instanceof NotificationCombinationScreen) {
                                    ((NotificationCombinationScreen) activity).buildNotificationList();
                                }
                            }
                            IUpdateFeedCountListener notifier = Cache.notifier;
                            if (notifier != null) {
                                notifier.updateCounts();
                            }
                        }

                    }
                });
            } else {
                clearBtn.setVisibility(View.GONE);
            }
            // extra must be non-null here. A join request with empty actionText shows accept and
            // reject buttons, and one with actionText shows that text instead.
            String type = (String) notification.extra.get("type");
            if (type != null && type.equals(Constants.NOTIFY_JOIN_REQUEST)) {
                if (notification.actionText.isEmpty()) {
                    notificationHolder.infoText.setVisibility(View.GONE);
                    notificationHolder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.VISIBLE);

                    // Each button carries its notification as its tag, and the activity, cast to
                    // View.OnClickListener, handles both taps.
                    notificationHolder.acceptButton.setTag(notification);
                    notificationHolder.rejectButton.setTag(notification);

                    PressEffectHelper.attach(notificationHolder.acceptButton);
                    PressEffectHelper.attach(notificationHolder.rejectButton);

                    notificationHolder.acceptButton.setOnClickListener((View.OnClickListener) activity);
                    notificationHolder.rejectButton.setOnClickListener((View.OnClickListener) activity);
                } else {
                    notificationHolder.infoText.setText(notification.actionText);
                    notificationHolder.infoText.setVisibility(View.VISIBLE);
                    notificationHolder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
                }
            } else {
                notificationHolder.infoText.setVisibility(View.GONE);
                notificationHolder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
            }
            // In delete mode this overrides the earlier choice: delete becomes visible, and
            // mark-as-read follows the read state again.
            if (!showButtons && deleteMode) {
                notificationHolder.deleteButton.setVisibility(View.VISIBLE);
                if (!notification.isRead)
                    notificationHolder.markAsReadButton.setVisibility(View.VISIBLE);
                else
                    notificationHolder.markAsReadButton.setVisibility(View.GONE);

                notificationHolder.deleteButton.setOnClickListener(view -> {
                    // Removing a row can scroll the footer into view; this flag suppresses the
                    // load-more call that attachment would otherwise trigger, and is cleared after
                    // the next layout if no attachment happens.
                    int pos = notificationHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    skipLoadMore = true;
                    recyclerView.postOnAnimation(() -> recyclerView.post(() -> skipLoadMore = false));
                    // The row is removed locally before the request is sent, and the request
                    // receives the removed item together with its old position.
                    EngageNotification notificationToBeDeleted = notifications.remove(pos);
                    notifyItemRemoved(pos);
                    notifyItemRangeChanged(pos, getItemCount());
                    RequestUtility.sendDeleteNotification((ICacheModifiedListener) activity, notificationToBeDeleted, pos);
                });
            }
        } else if (holder.getItemViewType() == 2) {
            // With an empty list the footer is left as it is. Otherwise, once the last fully
            // visible row reaches the end of the list (e.g. index 9 of 10 items, since 9 + 1 >=
            // 10), the footer is turned off and a full refresh is posted 200 ms later, after this
            // bind pass.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
             if (notifications.size() == 0)
                return;
            if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= notifications.size()) {
                hasFooter = false;
                new Handler().postDelayed(this::notifyDataSetChanged, 200);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than 1 gets the footer layout.
        if (viewType == 1) {
            return new NotificationViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.notifications_item_basic_menu, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }


    /**
     * Each time the footer is attached, such as when it is scrolled into view, one load-more call
     * is made. If skipLoadMore is set, that call is skipped once and the flag is cleared.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterViewHolder) {
            if (loadMoreListener != null && !skipLoadMore) {
                loadMoreListener.onLoadMore();
            } else {
                skipLoadMore = false;
            }
        }
    }

	/**
	 * Replaces the contents in place, so the shared list reference stays the same. It does not
	 * notify, and the argument must be a different list, since clearing first would otherwise
	 * empty both.
	 */
	public void setData(ArrayList<EngageNotification> arrList) {
		notifications.clear();
		notifications.addAll(arrList);
	}
    
    /**
     * Looks up every row view once when the holder is created; the delete icon gets the shared
     * notifIcon and the unread dot its theme colour here, so bind does not redo them.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
		final TextView notificationMsg;
		final TextView timeText;
		final SimpleDraweeView profileImage;
		final ImageView presenceImage;
		final ImageView clearButton;
		final View deleteButton,markAsReadButton;
		final View unreadIndicator;
		final TextView infoText;
		final TextView acceptButton;
		final TextView rejectButton;
		final LinearLayout readAnnouncementLayout;
		
		NotificationViewHolder(View rowItem) {
			super(rowItem);
			notificationMsg = (TextView) rowItem.findViewById(R.id.notification_msg_txt);
			timeText = (TextView) rowItem.findViewById(R.id.notification_time_txt);
			profileImage = rowItem.findViewById(R.id.profile_img);
			presenceImage = rowItem.findViewById(R.id.presence_bottom_imageview);
			clearButton = rowItem.findViewById(R.id.notif_clear);
			deleteButton = rowItem.findViewById(R.id.delete_btn);
			ImageView deleteIcon = deleteButton.findViewById(R.id.delete_img);
			deleteIcon.setImageDrawable(notifIcon);
			markAsReadButton = rowItem.findViewById(R.id.markAsRead);
			unreadIndicator = rowItem.findViewById(R.id.unread);
			infoText = rowItem.findViewById(R.id.notification_info_txt);
			acceptButton = rowItem.findViewById(R.id.accept_team_join);
			rejectButton = rowItem.findViewById(R.id.reject_team_join);
			readAnnouncementLayout = rowItem.findViewById(R.id.notif_read_announcement_layout);
			MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(unreadIndicator);
		}
		
	}

    /**
     * The footer's text and progress bar are themed once when it is created; the footer has no
     * per-bind data.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public final TextView footerText;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.old_feeds_id);
            footerText.setText(contextRef.get().getString(R.string.fetching_older_notifications));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            ProgressBar progressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        }
    }


    /**
     * Only stores the flag; getItemCount changes immediately, so callers must notify the adapter
     * for the RecyclerView to match.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
}
