/*
 * Shows direct-message conversations in a RecyclerView list, with one row per conversation and an
 * optional trailing footer row that asks for more data when it scrolls into view. The constructor
 * copies the initial list and builds a shared trash icon. onCreateViewHolder picks a row or footer
 * layout from getItemViewType, and onBindViewHolder fills each row with a preview line, a
 * timestamp, an avatar and swipe actions. The actions are mark read/unread, copy link, watch or
 * discard draft, and more. Each action view and the row itself carry a tag: either the adapter
 * position, or a map of the position plus the extra data for the more-actions view. The shared
 * click and context-menu listeners read these tags. Callers replace data through setFeedList and
 * toggle the footer through setFooter, and neither method notifies the RecyclerView.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every item in feedList is cast to DirectMessage during binding, so the list must hold only
 * DirectMessage instances. Any other Feed subtype throws ClassCastException when its row is bound.
 */
public class DirectMessagesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is overwritten on each bind with the recipient IDs of the row being bound, and is
     * read later in that same bind. With zero or one recipient the row is drawn as a one-to-one
     * chat, otherwise as a group.
     */
    private ArrayList<String> recipientIds;
    /**
     * When true, one extra footer position is appended after the last feed, and attaching that
     * footer triggers loadMoreListener.
     */
    private boolean hasFooter = false;
    /**
     * VIEW_TYPE_FEED_ITEM and VIEW_TYPE_FOOTER are the only two values getItemViewType returns.
     * onCreateViewHolder treats anything other than the feed type as a footer.
     */
    private final int VIEW_TYPE_FEED_ITEM = 1;
    private final int VIEW_TYPE_FOOTER = 2;
    /**
     * Holds the context as a SoftReference, and every inflation, resource lookup and theme color
     * call goes through contextRef.get().
     */
    private SoftReference<Context> contextRef;
    /**
     * The adapter owns this list. The constructor and setFeedList copy items into it, so later
     * changes to the caller's list are not seen until setFeedList is called again.
     */
    private ArrayList<Feed> feedList;
    /**
     * This listener is called from onViewAttachedToWindow each time the footer row is attached,
     * and it may be null.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Supplies strings and resources during binding and serves as the linkify host for subject
     * text.
     */
    private DirectMessagesListView listView;

    private View.OnCreateContextMenuListener contextMenuListener;
    private View.OnClickListener clickListener;
    /**
     * Built once in the constructor and reused for every draft row's discard action instead of
     * being rebuilt on each bind.
     */
    Drawable trashIcon;

    /**
     * hasFooter ends up true only when the initial list is non-empty, so an empty first load shows
     * no footer and never triggers load-more.
     */
    public DirectMessagesRecyclerAdapter(Context context, ArrayList<Feed> feedList,
                                         OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView,
                                         View.OnCreateContextMenuListener contextMenuListener, DirectMessagesListView listView,
                                         View.OnClickListener newOnClickListener) {
        this.contextRef = new SoftReference<>(context);
        // Copies into a fresh list so the adapter's contents are independent of the ArrayList the
        // caller passed in.
        this.feedList = new ArrayList<>();
        this.feedList.addAll(feedList);
        this.hasFooter = true;
        this.loadMoreListener = loadMoreListener;
        this.contextMenuListener = contextMenuListener;
        this.listView = listView;
        if (feedList.size() == 0) {
            hasFooter = false;
        } else {
            hasFooter = true;
        }
        clickListener = newOnClickListener;
        // Renders a glyph from the regular-weight icon font as a white 22dp drawable, used as the
        // discard-draft image.
        trashIcon = new FontDrawable.Builder(contextRef.get(), (char) 0xf2ed, ResourcesCompat.getFont(contextRef.get(), R.font.fa_regular_400))
                .setColor(contextRef.get().getResources().getColor(R.color.white))
                .setSizeDp(22)
                .build();

    }

    /**
     * Makes an action view visible and wires it to the shared click listener. A row action that an
     * earlier bind hid with GONE becomes visible again whenever this is called.
     */
    private void setupItemView(View markAsRead, int pos, ArrayList<Integer> optionList, List<String> feedLink) {

        markAsRead.setVisibility(View.VISIBLE);
        // The tag type depends on how this is called. Without options the tag is the bare Integer
        // position. With options it is a HashMap with keys "pos", "optionList" and "feedLink", so
        // clickListener must handle both shapes.
        if (optionList == null) {
            markAsRead.setTag(pos);
        } else {
            HashMap<String, Object> hmp = new HashMap<>();
            hmp.put("pos", pos);
            hmp.put("optionList", optionList);
            hmp.put("feedLink", feedLink);
            markAsRead.setTag(hmp);
        }
        markAsRead.setOnClickListener(clickListener);
    }

    /**
     * For example, with 10 feeds and the footer enabled this returns 11, and position 10 is the
     * footer.
     */
    @Override
    public int getItemCount() {
        if (hasFooter) {
            return feedList.size() + 1;
        } else {
            return feedList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The footer sits exactly at index feedList.size(). When hasFooter is false every position
        // is a feed row.
        if (hasFooter && feedList.size() == position) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_FEED_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        // Footer holders need no binding here; their loading behaviour is driven from
        // onViewAttachedToWindow.
        if (h.getItemViewType() == VIEW_TYPE_FEED_ITEM) {
            DirectMessageHolder directMessageHolder = (DirectMessageHolder) h;
            Feed feed = null;
            String imageUrl = null;

            // The bounds check keeps feed null if the position is ever past the list. In that case
            // only the listeners and tags at the end of this method are set.
            if (feedList != null && position < feedList.size()) {
                feed = feedList.get(position);
                // Copies the recipient list of this row's DirectMessage; the copy is used further
                // down to choose single-user or group rendering.
                recipientIds = new ArrayList<>(((DirectMessage) feedList.get(position)).toUserIDList);
            }
            if (feed != null) {
                DirectMessage messageFeed = (DirectMessage) feed;
                // dmSubject is expected to be non-null. A non-empty subject replaces the preview
                // with the subject label followed by the subject, while the timestamp still comes
                // from the latest reply or the update time.
                if (!(messageFeed.dmSubject.isEmpty())) {
                    directMessageHolder.messageText.setText(KUtility.INSTANCE.
                            fromHtml(listView.getString(R.string.str_subject) + ": " + messageFeed.dmSubject));
                    directMessageHolder.messageText.setLinksClickable(false);
                    Utility.linkifyTextView(directMessageHolder.messageText, listView, false, false);
                    if (feed.comments != null && feed.comments.size() != 0) {
                        // dmRepliesOrder decides which end of the comments list is treated as the
                        // latest reply. With "NTO" (newest to oldest, case-insensitive) it is
                        // index 0; otherwise it is fetched with CommonHelpers.getFromEnd.
                        if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {// Newest to oldest

                            // comments was checked non-empty above, so get(0) cannot go out of
                            // bounds. The element itself may still be null, which is checked next.
                            Comment lastComment = feed.comments.get(0);

                            if (lastComment != null) {
                                if (lastComment.createdAt != null && !lastComment.createdAt.equals("null") && lastComment.senderName != null) {//Last Comment Time
                                    // createdAt is a numeric string, and Long.parseLong throws
                                    // NumberFormatException if it is not. The literal text "null"
                                    // is treated the same as a missing value and clears the time.
                                    directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastComment.createdAt)));
                                } else {
                                    directMessageHolder.timeText.setText("");
                                }
                            }
                        } else {
                            if (feed.comments.isEmpty()) {
                                directMessageHolder.timeText.setText("");
                            } else {
                                // Unlike the NTO branch, a reply with no sender name clears the
                                // time here even if its createdAt is valid.
                                Comment lastComment = (Comment) CommonHelpers.getFromEnd(feed.comments, 1);
                                if (lastComment != null && lastComment.senderName != null) {//Last Comment Time
                                    if (lastComment.createdAt != null && !lastComment.createdAt.equals("null")) {
                                        directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastComment.createdAt)));
                                    } else {
                                        directMessageHolder.timeText.setText("");
                                    }
                                } else {
                                    directMessageHolder.timeText.setText("");
                                }
                            }
                        }
                    } else {
                        // With no replies, the conversation's own updatedAt is shown. It is a
                        // numeric string too, and the literal "null" blanks the time.
                        if (feed.updatedAt != null && !feed.updatedAt.equals("null")) {//Last update time
                            directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(feed.updatedAt)));
                        } else {
                            directMessageHolder.timeText.setText("");
                        }
                    }
                } else if (feed.comments != null && feed.comments.size() != 0) {
                    // No subject but at least one reply: the preview becomes "FirstName: message"
                    // for the latest reply, and the time becomes that reply's creation time.
                    if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {// Newest to oldest

                        // index 0 is the newest reply when the order setting is "NTO".
                        Comment reply = feed.comments.get(0);

                        if (reply != null) {

                            if (reply.createdAt != null && !reply.createdAt.equals("null") && reply.senderName != null) {//Last Comment Time
                                directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(reply.createdAt)));
                            } else {
                                directMessageHolder.timeText.setText("");
                            }
                            // decodeTags is applied before the null checks, and a result that is
                            // null or the text "null" becomes empty so the length test below is
                            // safe.
                            String getNameFirst = Utility.decodeTags(reply.senderName);
                            if (getNameFirst == null || getNameFirst.equals("null")) {
                                getNameFirst = "";
                            }
                            // Only the first word of the sender's name is shown, so "Jane Doe"
                            // becomes "Jane". When the name is empty, messageText is cleared in
                            // this branch.
                            if (getNameFirst.length() != 0) {
                                if (getNameFirst.contains(" ")) {
                                    getNameFirst = getNameFirst.substring(0, getNameFirst.indexOf(" "));
                                }
                                // For RICH replies the text shown is the conversation's
                                // feedMessage, not the reply's message. It is converted from HTML
                                // to plain text with toString(), so only the name prefix and plain
                                // characters remain. Other replies keep the styled text from
                                // fromHtml, with the name included.
                                if (reply.msgContentType != null && reply.msgContentType.equalsIgnoreCase("RICH")) {
                                    directMessageHolder.messageText.setText(getNameFirst + ": " + KUtility.INSTANCE.
                                            fromHtml(Utility.decodeTags(feed.feedMessage)).toString());
                                } else {
                                    directMessageHolder.messageText.setText(KUtility.INSTANCE.
                                            fromHtml(getNameFirst + ": " + reply.message));
                                }
                                directMessageHolder.messageText.setLinksClickable(false);
                            } else {
                                directMessageHolder.messageText.setText("");
                            }
                        } else {
                            directMessageHolder.messageText.setText("");
                            directMessageHolder.timeText.setText("");
                        }


                    } else {
                        // Same first-name preview as the NTO branch, but the latest reply comes
                        // from getFromEnd. A null reply or one with no sender name clears both the
                        // message and the time.
                        if (feed.comments.size() != 0) {
                            Comment lastComment = (Comment) CommonHelpers.getFromEnd(feed.comments, 1);

                            if (lastComment != null && lastComment.senderName != null) {
                                if (lastComment.createdAt != null && !lastComment.createdAt.equals("null")) {//Last Comment Time
                                    directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastComment.createdAt)));
                                } else {
                                    directMessageHolder.timeText.setText("");
                                }
                                String getNameFirst = Utility.decodeTags(lastComment.senderName);
                                if (getNameFirst == null || getNameFirst.equals("null")) {
                                    getNameFirst = "";
                                }
                                if (getNameFirst.length() != 0) {
                                    if (getNameFirst.contains(" ")) {
                                        getNameFirst = getNameFirst.substring(0, getNameFirst.indexOf(" "));
                                    }
                                    if (lastComment.msgContentType != null && lastComment.msgContentType.equalsIgnoreCase("RICH")) {
                                        directMessageHolder.messageText.setText(getNameFirst + ": " + KUtility.INSTANCE.
                                                fromHtml(Utility.decodeTags(feed.feedMessage)).toString());
                                    } else {
                                        directMessageHolder.messageText.setText(KUtility.INSTANCE.
                                                fromHtml(getNameFirst + ": " + lastComment.message));

                                    }
                                    directMessageHolder.messageText.setLinksClickable(false);
                                } else {
                                    directMessageHolder.messageText.setText("");
                                }
                            } else {
                                directMessageHolder.messageText.setText("");
                                directMessageHolder.timeText.setText("");
                            }
                        }
                    }
                } else {
                    // No subject and no replies: the preview uses the conversation's own sender
                    // name and message, and the time is updatedAt. When the name is empty,
                    // messageText is not set in this branch.
                    String getNameFirst = Utility.decodeTags(feed.name);
                    if (getNameFirst == null || getNameFirst.equals("null")) {
                        getNameFirst = "";
                    }
                    if (getNameFirst.length() != 0) {
                        if (getNameFirst.contains(" ")) {
                            getNameFirst = getNameFirst.substring(0, getNameFirst.indexOf(" "));
                        }
                        // Rich content is HTML-decoded and flattened to plain text before being
                        // joined to the name. Plain content is joined first and then passed
                        // through fromHtml as a whole, so any markup in the message is rendered.
                        if (feed.msgContentType != null && feed.msgContentType.equalsIgnoreCase("RICH")) {
                            directMessageHolder.messageText.setText(CommonHelpers.startBuilder(getNameFirst, ": ").append(KUtility.INSTANCE.
                                    fromHtml(Utility.decodeTags(feed.feedMessage)).toString()).toString()
                            );

                        } else {
                            directMessageHolder.messageText.setText(KUtility.INSTANCE.
                                    fromHtml(CommonHelpers.startBuilder(getNameFirst, ": ").append(feed.feedMessage).toString())
                            );
                        }
                        directMessageHolder.messageText.setLinksClickable(false);
                    }

                    if (feed.updatedAt != null && !feed.updatedAt.equals("null")) {//Last update time
                        directMessageHolder.timeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(feed.updatedAt)));
                    } else {
                        directMessageHolder.timeText.setText("");
                    }
                }
                // A draft hides the read, copy link, more and unread controls. It also turns the
                // pin-it swipe action into a discard action that shows the shared trash icon and
                // the discard-draft label.
                if (messageFeed.isDraft) {
                    directMessageHolder.copyLinkView.setVisibility(View.GONE);
                    directMessageHolder.moreActionView.setVisibility(View.GONE);
                    directMessageHolder.markAsReadView.setVisibility(View.GONE);
                    directMessageHolder.unreadIndicator.setVisibility(View.INVISIBLE);
                    directMessageHolder.bookmarkCategoryImage.setVisibility(View.INVISIBLE);
                    // Only when this boolean resource is set does the discard action get its own
                    // background color. Otherwise it keeps whatever background the view already
                    // has.
                    if (listView.getResources().getBoolean(R.bool.isYMCAApp)) {
                        directMessageHolder.pinItView.setBackgroundResource(R.color.pie_c5);
                    }
                    //show the discard draft icon
                    directMessageHolder.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.VISIBLE);
                    // The icon-font view and the image view share the pin-it slot. Drafts show the
                    // image, and the non-draft branch below flips both back, so each bind leaves
                    // exactly one visible.
                    directMessageHolder.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.GONE);

                    ((ImageView) directMessageHolder.pinItView.findViewById(R.id.pin_it_img))
                            .setImageDrawable(trashIcon);
                    ((TextView) directMessageHolder.pinItView.findViewById(R.id.pin_it_label))
                            .setText(contextRef.get().getResources().getString(R.string.str_discard_draft));
                    // This is tagged with the bare position, and the click listener tells discard
                    // apart from watch by the view it receives, not by the tag.
                    setupItemView(directMessageHolder.pinItView, position, null, null);
                } else {

                    // The unread indicator and the mark-as-read action are kept consistent. An
                    // unseen row offers "mark as read" with the read icon and color, and a seen
                    // row offers "mark as unread" with its own color and icon.
                    if (feed.isUnseen) {
                        directMessageHolder.unreadIndicator.setVisibility(View.VISIBLE);
                        ((TextView) directMessageHolder.markAsReadView.findViewById(R.id.mark_as_read_text))
                                .setText(contextRef.get().getString(R.string.str_mark_as_read));

                        directMessageHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(),
                                R.color.file_action_more_color));
                        ((ImageView) directMessageHolder.markAsReadView.findViewById(R.id.mark_as_read_img))
                                .setImageResource(R.drawable.feed_read_icon);
                    } else {
                        directMessageHolder.unreadIndicator.setVisibility(View.GONE);
                        ((TextView) directMessageHolder.markAsReadView.findViewById(R.id.mark_as_read_text))
                                .setText(contextRef.get().getString(R.string.str_mark_as_unread));
                        directMessageHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(),
                                R.color.mark_as_unread_color));
                        ((ImageView) directMessageHolder.markAsReadView.findViewById(R.id.mark_as_read_img))
                                .setImageResource(R.drawable.feed_unread_icon);
                    }
                    // setupItemView is called every bind, so an action hidden earlier for a draft
                    // in this recycled view comes back for a normal row.
                    setupItemView(directMessageHolder.markAsReadView, position, null, null);

                    //  show or hide copy link
                    if (feed.mLink == null || feed.mLink.length() == 0) {
                        // Copy link is offered only when mLink is non-null and non-empty;
                        // otherwise it is hidden so the swipe menu does not show a dead action.
                        directMessageHolder.copyLinkView.setVisibility(View.GONE);
                    } else {
                        setupItemView(directMessageHolder.copyLinkView, position, null, null);
                    }
                    // Non-draft rows show the icon-font pin and hide the image slot that drafts
                    // use for the trash icon.
                    directMessageHolder.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.GONE);
                    directMessageHolder.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.VISIBLE);

                    // A watched conversation gets the solid "fas" icon style with the unwatch
                    // label. An unwatched one resets the icon with init() and shows the watch
                    // label.
                    if (feed.isWatched) {
                        ((TextAwesome)directMessageHolder.pinItView.findViewById(R.id.pin_icon_view))
                                .setFont("fas");
                        ((TextView)directMessageHolder.pinItView.findViewById(R.id.pin_it_label)).
                                setText(contextRef.get().getResources().getString(R.string.str_dm_unwatch_it));
                    } else {
                        ((TextAwesome) directMessageHolder.pinItView.findViewById(R.id.pin_icon_view))
                                .init();
                        ((TextView) directMessageHolder.pinItView.findViewById(R.id.pin_it_label)).
                                setText(contextRef.get().getResources().getString(R.string.str_watch));

                    }
                    // This is set on every non-draft bind, because a recycled holder may otherwise
                    // keep the visibility from another row.
                    directMessageHolder.bookmarkCategoryImage.setVisibility(View.INVISIBLE);

                    // The pin-it background is reset to the watch color here, overriding any
                    // discard-draft color this recycled view may carry from a draft row.
                    directMessageHolder.pinItView.setBackgroundResource(R.color.file_action_remove_color);
                    setupItemView(directMessageHolder.pinItView, position, null, null);
                    // more action view
                    SparseArray<Object> objects = UiUtility.
                            showMoreView(feed, directMessageHolder.contentView, (BaseActivity) contextRef.get());
                    // showMoreView returns a SparseArray where index 0 is a Boolean that says
                    // whether to show more actions, index 1 is the option IDs, and index 2 is the
                    // related links. The casts here depend on that layout.
                    boolean showMore = (boolean) objects.get(0);
                    ArrayList<Integer> optionList = (ArrayList<Integer>) objects.get(1);
                    List<String> feedLink = (List<String>) objects.get(2);
                    // Only the more-actions view gets the HashMap tag, so the click listener can
                    // read optionList and feedLink next to the position.
                    if (showMore) {
                        setupItemView(directMessageHolder.moreActionView, position, optionList, feedLink);
                    } else {
                        directMessageHolder.moreActionView.setVisibility(View.GONE);
                    }
                }
                // By Java precedence this reads as (intCategory != -1 && intCategory == 4) ||
                // isAcked, so it is true for category 4 or for any acked item. For example,
                // category 2 with isAcked false hides the icon. A liked item gets the highlighted,
                // tinted icon.
                if (feed.intCategory != -1 && feed.intCategory == 4 || feed.isAcked) {
                    directMessageHolder.ackImage.setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        directMessageHolder.ackImage.setImageResource(R.drawable.ack_small_highlight);
                        directMessageHolder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.home_text_color));
                    } else {
                        directMessageHolder.ackImage.setImageResource(R.drawable.ack_small);
                        directMessageHolder.ackImage.clearColorFilter();
                    }
                } else {
                    directMessageHolder.ackImage.setVisibility(View.INVISIBLE);
                }
                // The mute icon is set on every bind, for drafts and normal rows alike, because
                // recycled holders carry over visibility.
                if (messageFeed.isMute) {
                    directMessageHolder.muteIcon.setVisibility(View.VISIBLE);
                } else {
                    directMessageHolder.muteIcon.setVisibility(View.GONE);
                }
                // Forces circular rounding only when the configured photo shape is 2 and the
                // drawee already has RoundingParams. Other shapes keep whatever rounding the
                // layout defines.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = directMessageHolder.profileImage.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        directMessageHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                // Zero or one recipient means a one-to-one conversation with a personal avatar.
                // More recipients means a group, shown with the group icon.
                if (recipientIds.size() == 1 || recipientIds.size() == 0) {
                    directMessageHolder.senderNameText.setText(messageFeed.directMsgItemName);
                    if (messageFeed.directMsgItemUser != null) {
                        if (!messageFeed.directMsgItemUser.hasDefaultPhoto) {
                            imageUrl = messageFeed.directMsgItemUser.imageUrl;
                        }
                    }

                    // The placeholder is derived from the user object when there is one. Otherwise
                    // it comes from the sender name just written into senderNameText, so that text
                    // must be set before this call.
                    if (messageFeed.directMsgItemUser != null) {
                        directMessageHolder.profileImage.getHierarchy()
                                .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),
                                        messageFeed.directMsgItemUser));

                    } else {
                        directMessageHolder.profileImage.getHierarchy()
                                .setPlaceholderImage(Cache.
                                        getDefaultDrawableFromMessageSenderName(contextRef.get(),
                                                directMessageHolder.senderNameText.getText().toString()));
                    }
                    // Spaces in the URL are percent-encoded before parsing, so "a b.png" becomes
                    // "a%20b.png". A user with a default photo leaves imageUrl null, and the
                    // drawee gets Uri.EMPTY so only the placeholder shows.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        imageUrl = imageUrl.replaceAll(" ", "%20");
                        directMessageHolder.profileImage.setImageURI(Uri.parse(imageUrl));
                    } else {
                        directMessageHolder.profileImage.setImageURI(Uri.EMPTY);
                    }
                } else {
                    // Groups clear any image URI left from a previous binding before showing the
                    // fixed group icon as the actual image.
                    directMessageHolder.senderNameText.setText(messageFeed.directMsgItemName);
                    directMessageHolder.profileImage.setImageURI("");
                    directMessageHolder.profileImage.setActualImageResource(R.drawable.dm_item_group_icon);
                }
            }
            // This long-click handler returns false, so long presses are not consumed here and go
            // on to the item's context menu listener.
            directMessageHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // The row and its content view are re-tagged with the current position on every bind.
            // The click listener and context menu then look up the right feed after the view is
            // recycled to a new position.
            directMessageHolder.itemView.setOnCreateContextMenuListener(contextMenuListener);
            directMessageHolder.contentView.setOnClickListener(clickListener);
            directMessageHolder.contentView.setTag(position);
            directMessageHolder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the feed item type gets the footer layout.
        if (viewType == VIEW_TYPE_FEED_ITEM) {
            return new DirectMessageHolder(LayoutInflater.from(contextRef.get()).
                    inflate(R.layout.directmessage_item_basic, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).
                    inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }


    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attaching the footer is the load-more trigger, so it fires each time the footer becomes
        // visible again. It does not fire when hasFooter is false, because there is then no footer
        // position.
        if (holder instanceof DirectMessagesRecyclerAdapter.FooterViewHolder) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears any long-click listener on the row root before the holder goes back into the
        // pool.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the contents in place but only ever turns the footer off, when the new list is
     * empty. The caller must call setFooter(true) to bring it back, and must notify the adapter so
     * the RecyclerView redraws.
     */
    public void setFeedList(ArrayList<Feed> feedList) {
        {
            if (feedList.size() == 0) {
                hasFooter = false;
            }
            this.feedList.clear();
            this.feedList.addAll(feedList);
        }
    }

    /**
     * A non-static inner class, because its constructor reads the adapter's contextRef to apply
     * the theme color.
     */
    public class DirectMessageHolder extends RecyclerView.ViewHolder {
        private TextView senderNameText;
        private TextView messageText;
        private TextView timeText;
        private SimpleDraweeView profileImage;
        private ImageView ackImage;
        private TextView unreadIndicator;
        private View contentView;
        private View pinItView;
        private View moreActionView;
        private View markAsReadView;
        private TextAwesome muteIcon;
        private View bookmarkCategoryImage;
        private View copyLinkView;


        /**
         * Finds every view once per holder, so onBindViewHolder only sets values. The unread badge
         * is tinted with the theme color here rather than on each bind.
         */
        public DirectMessageHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.smContentView);
            senderNameText = (TextView) itemView.findViewById(R.id.send_name_txt);
            messageText = (TextView) itemView.findViewById(R.id.feed_txt);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profile_img);
            timeText = (TextView) itemView.findViewById(R.id.msg_time_txt);
            ackImage = (ImageView) itemView.findViewById(R.id.ack_img);
            unreadIndicator = (TextView) itemView.findViewById(R.id.push_img);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(unreadIndicator, ContextCompat.getColor(contextRef.get(), R.color.theme_color));
            markAsReadView = itemView.findViewById(R.id.mark_as_read);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            pinItView = itemView.findViewById(R.id.pin_it);
            moreActionView = itemView.findViewById(R.id.more_action);
            muteIcon = (TextAwesome) itemView.findViewById(R.id.muteIcon);
            bookmarkCategoryImage = itemView.findViewById(R.id.bookmark_category_img);
            // Starts hidden, and binding sets it to INVISIBLE again, so it keeps its layout space
            // but is never shown by this adapter.
            bookmarkCategoryImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, because it needs nothing from the adapter. It holds the "older items" text and
     * progress bar shown at the end of the list.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView oldFeedsText;
        ProgressBar footerProgressBar;

        /**
         * Applies the theme color to the progress bar and the text once, when the holder is
         * created.
         */
        public FooterViewHolder(View view) {
            super(view);
            view.findViewById(R.id.old_feeds_list_layout_id);
            oldFeedsText = (TextView) view.findViewById(R.id.old_feeds_id);
            footerProgressBar = (ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(oldFeedsText);
        }
    }

    public void setIsLoading(boolean isLoading) {
    }

    /**
     * Only changes the flag. getItemCount and getItemViewType read it on their next call, so the
     * caller must notify the adapter for the footer row to appear or disappear.
     */
    public void setFooter(boolean show) {
        this.hasFooter = show;
    }
}
