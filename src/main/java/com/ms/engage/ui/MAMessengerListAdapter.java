/*
 * Backs a conversation list: each row shows a conversation's name, a preview of its last message,
 * a delivery mark, the time, unread and mute marks, a photo, and for one-to-one chats a presence
 * dot. The constructor copies the given vector into the visible list, and the unfiltered list
 * refers to that same vector. MessageFilter builds a new vector of name matches from the
 * unfiltered list and swaps it in as the visible list; setData replaces both lists. getView binds
 * a recycled row through a ViewHolder, then hands the photo to processView, which uses
 * findOtherUser and setPresenceIcon for one-to-one chats.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;

public class MAMessengerListAdapter extends BaseAdapter implements Filterable {

    /**
     * Soft reference to the context. Every contextRef.get() in getView, processView and
     * setPresenceIcon assumes the context is still held and that clear() has not run.
     */
    private SoftReference<Context> contextRef;
    /**
     * Rows actually shown. getCount, getItem and getItemId read this list, and publishResults
     * replaces it with each filter result.
     */
    private Vector<MConversation> conversations;
    private MessageFilter filter;
    /**
     * Reassigned from the row's tag on every getView call, so it never carries one row's views
     * over to another row.
     */
    private ViewHolder holder;
    /**
     * Unfiltered source for MessageFilter. After the constructor or setData it is the same Vector
     * object as conversations, until a filter publishes a new vector.
     */
    private Vector<MConversation> allConversations;

    public MAMessengerListAdapter(Context context,
                                  Vector<MConversation> conversation) {

        contextRef = new SoftReference<Context>(context);
        this.conversations = new Vector<>();
        // Copied, so later changes to the caller's vector are not shown until setData is called.
        this.conversations.addAll(conversation);
        allConversations = new Vector<>();
        // From here both fields refer to one vector; only publishResults makes them differ.
        allConversations = conversations;
    }

    /**
     * Drops the context and both lists. Afterwards getCount returns 0 and getItem returns null, so
     * an attached list shows no rows.
     */
    public void clear() {

        contextRef.clear();
        contextRef = null;
        conversations = null;
        filter = null;
        this.allConversations = null;
    }

    @Override
    public int getCount() {

        return (conversations != null) ? conversations.size() : 0;
    }

    @Override
    public MessageFilter getFilter() {
        if (filter == null)
            filter = new MessageFilter();

        return filter;
    }

    @Override
    public Object getItem(int position) {

        // A position at or past the end yields null, which getView renders as a row with a blank
        // name and hidden extras.
        if (conversations != null && position < conversations.size()) {
            return conversations.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so the same conversation gets a different id after
        // filtering; out-of-range positions give 0.
        if (conversations != null && position < conversations.size()) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates only when no recycled view is passed in; the holder is stored as the view's tag
        // so recycled rows skip the findViewById lookups.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            v = inflater.inflate(contextRef.get().getResources()
                    .getLayout(R.layout.messenger_list_item), parent, false);

            holder.nameText = (TextView) v.findViewById(R.id.name_txt);
            holder.messageText = (TextView) v.findViewById(R.id.msg_txt);
            holder.profileImage = (SimpleDraweeView) v
                    .findViewById(R.id.profile_img);
            holder.timeText = (TextView) v
                    .findViewById(R.id.msg_time_txt);
            holder.ackImage = (ImageView) v.findViewById(R.id.ack_img);
            holder.presenceImage = (ImageView) v
                    .findViewById(R.id.presence_bottom_imageview);
            holder.muteImage = (ImageView) v.findViewById(R.id.mute_img);
            holder.pushImage = (ImageView) v.findViewById(R.id.push_img);
            v.setTag(holder);
        }
        // Read back from the tag so the holder always matches the row being bound, whether it was
        // just inflated or recycled.
        holder = (ViewHolder) v.getTag();

        MConversation conversation = (MConversation) getItem(position);

        /* Set Conversation name*/
        if (conversation != null) {
            holder.nameText.setText(conversation.name);
        } else {
            holder.nameText.setText("");
        }

        /* Set last message text*/
        if (conversation != null && conversation.lastMessage != null) {
            holder.messageText.setVisibility(View.VISIBLE);
            // An empty result after decoding tags is taken as a file message and handled below.
            String lastMessage = Utility.decodeTags(conversation.lastMessage.toString());

            /* For File type message*/
            if (lastMessage == null || lastMessage.trim().length() == 0) {
                // The cast assumes every last message is an EngageMMessage. If a file is attached,
                // the preview is the file name, except when the message needs an acknowledgement
                // (messageAckType not 0) that the user has not yet given, in which case the
                // decoded text is kept.
                MMessage msg = conversation.lastMessage;
                if (((EngageMMessage) msg).mfile != null) {
                    if (msg.messageAckType != 0 && msg.haveIAcked) {
                        if (((EngageMMessage) msg).mfile != null)
                            lastMessage = ((EngageMMessage) msg).mfile.name;
                    } else {
                        if (msg.messageAckType != 0) {
                            lastMessage = Utility.decodeTags(msg.toString());
                        } else {
                            if (((EngageMMessage) msg).mfile != null)
                                lastMessage = ((EngageMMessage) msg).mfile.name;
                        }
                    }
                }
            }

            /* Set Message text for Group Conversation*/
            if (conversation.isGroup) {
                // A group preview is prefixed with the sender's first word in bold, e.g. "Ann Lee"
                // with "hi" becomes "<b>Ann</b>: hi". A null name or the literal "null" leaves
                // only the grey text.
                String fromUserName = Utility.decodeTags(conversation.lastMessage.fromUserName);
                if (fromUserName == null || fromUserName.equals("null"))
                    fromUserName = "";
                String fromName = "";
                if (fromUserName.length() != 0) {
                    if (fromUserName.indexOf(" ") != -1) {
                        fromName = fromUserName.substring(0, fromUserName.indexOf(" "));
                    } else
                        fromName = fromUserName;

                    // The grey colour goes into the font tag as the plain int returned by
                    // getColor, turned into a string by concatenation.
                    holder.messageText.setText(KUtility.INSTANCE.fromHtml("<b>" + fromName + "</b>" + ":" + " " + "<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + lastMessage + "</font>"));
                } else {
                    holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + lastMessage + "</font>"));
                }
            } else {
                holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + lastMessage + "</font>"));
            }

            /* Set ACK for last Msg if Conversation is not Group Conversation and Last Msg is from me*/
            if (lastMessage != null && lastMessage.trim().length() != 0
                    && !conversation.isGroup) {
                if (conversation.lastMessage.sender != null
                        && conversation.lastMessage.sender.equals(Engage.felixId)) {
                    if (conversation.lastMessage.type != 1) {
                        MMessage lastMsg = conversation.lastMessage;
                        EngageMMessage msgItem = (EngageMMessage) lastMsg;
                        holder.ackImage.setVisibility(View.VISIBLE);
                        // ackStatus 3 shows delivered, 2 sent, 1 failure, and any other value
                        // shows sending.
                        if (msgItem.ackStatus == 3) {
                            holder.ackImage.setImageDrawable(contextRef.get()
                                    .getResources().getDrawable(R.drawable.delivered));
                        } else if (msgItem.ackStatus == 2) {
                            holder.ackImage.setImageDrawable(contextRef.get()
                                    .getResources().getDrawable(R.drawable.sent));
                        }else if (msgItem.ackStatus == 1) {
                            holder.ackImage.setImageDrawable(contextRef.get()
                                    .getResources().getDrawable(R.drawable.failure));
                        } else {
                            holder.ackImage.setImageDrawable(contextRef.get()
                                    .getResources().getDrawable(R.drawable.sending));
                        }
                    } else {
                        holder.ackImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.ackImage.setVisibility(View.GONE);
                }
            } else {
                holder.ackImage.setVisibility(View.GONE);
            }
        } else {
            // No conversation or no last message hides both the preview and the delivery mark.
            holder.messageText.setVisibility(View.GONE);
            holder.ackImage.setVisibility(View.GONE);
        }

        /* Set last activity Time*/
        if (conversation != null) {
            // A last-activity time of 0 means none is known, so the time label is hidden.
            if (conversation.getTimeOfLastActivity() != 0) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(TimeUtility.formatActiveAtTime(
                        conversation.getTimeOfLastActivity(), true));
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            /* Set Unread indication*/
            if (conversation.isUnread) {
                holder.pushImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the unread mark's space in the row, while the mute mark below
                // uses GONE and collapses.
                holder.pushImage.setVisibility(View.INVISIBLE);
            }
            /* Set Mute indication*/
            if (conversation.isMute) {
                holder.muteImage.setVisibility(View.VISIBLE);
            } else {
                holder.muteImage.setVisibility(View.GONE);
            }
        } else {
            holder.timeText.setVisibility(View.GONE);
            holder.pushImage.setVisibility(View.INVISIBLE);
            holder.muteImage.setVisibility(View.GONE);
        }
        /* Set User Photo here*/
        processView(holder.profileImage, conversation, holder.presenceImage);
        return v;
    }

    /**
     * Caches one row's child views so binding a recycled row needs no further lookups.
     */
    static class ViewHolder {
        TextView nameText;
        TextView messageText;
        SimpleDraweeView profileImage;
        TextView timeText;
        ImageView presenceImage;
        ImageView pushImage;
        ImageView muteImage;
        ImageView ackImage;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Process User Photo
     */
    public void processView(final SimpleDraweeView imageView, MConversation conversation, ImageView imView) {
        // Uri.EMPTY is set whenever no photo URL applies, so only the placeholder drawable shows.
        // A Project gets a placeholder from its name and its URL; every other conversation is
        // handled as a SingleUserConversation, where the other member decides the placeholder and
        // the presence dot.
        Uri imageUri = Uri.EMPTY;
        EngageUser otherUserForSingleChat = null;
        MConversation lastActiveProjectObj = null;
        imageView.setVisibility(View.VISIBLE);

        // Shape 2 means round photos
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        try {
            if (conversation instanceof Project) {
                Project proj = (Project) conversation;
                // Kept so the catch block can still set the project placeholder if a later step
                // throws.
                lastActiveProjectObj = proj;
                String imagePath = proj.profileImageUrl;

                // Projects never show a presence dot.
                imView.setVisibility(View.GONE);

                imageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), proj));

                if (!conversation.hasDefaultPhoto) {
                    if (proj.profileImageUrl != null) {
                        // Only spaces are encoded, as %20, before parsing; other characters go
                        // into the Uri as they are.
                        imageView.setImageURI(Uri.parse(proj.profileImageUrl
                                .replaceAll(" ", "%20")));
                    } else {
                        imageView.setImageURI(imageUri);
                    }
                } else {
                    imageView.setImageURI(imageUri);
                }
            } else {
                // Any conversation that is not a Project is cast here; a different type throws
                // ClassCastException, and the catch then returns with neither a user nor a project
                // recorded.
                SingleUserConversation singleUser = (SingleUserConversation) conversation;
                otherUserForSingleChat = findOtherUser(conversation);

                if (!conversation.hasDefaultPhoto) {
                    if (singleUser.profileImageUrl != null) {
                        // The URL exists and the other member is someone else: the placeholder
                        // comes from that user's name, and the URL loads only if that user has no
                        // default photo.
                        if (otherUserForSingleChat != null
                                && !otherUserForSingleChat.id.equals(Engage.felixId)) {

                            imageView.getHierarchy()
                                    .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUserForSingleChat));

                            if (!otherUserForSingleChat.hasDefaultPhoto) {
                                if (singleUser.profileImageUrl != null) {
                                    imageView
                                            .setImageURI(Uri
                                                    .parse(singleUser.profileImageUrl
                                                            .replaceAll(
                                                                    " ",
                                                                    "%20")));
                                } else {
                                    imageView.setImageURI(imageUri);
                                }
                            } else {
                                imageView.setImageURI(imageUri);
                            }
                        } else if (otherUserForSingleChat == null) {
                            imageView.getHierarchy()
                                    .setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUser));
                            if (singleUser.profileImageUrl != null) {
                                imageView.setImageURI(Uri
                                        .parse(singleUser.profileImageUrl
                                                .replaceAll(" ", "%20")));
                            } else {
                                imageView.setImageURI(imageUri);
                            }
                        } else {
                            // The resolved other member is the current user: the image is cleared
                            // and the placeholder left unchanged.
                            imageView.setImageURI(imageUri);
                        }
                    } else {
                        // No URL on the conversation: the image is set only when members exist;
                        // otherwise the view keeps its previous content.
                        if (conversation.members != null
                                && !conversation.members.isEmpty()) {

                            if (otherUserForSingleChat != null
                                    && !otherUserForSingleChat.id
                                    .equals(Engage.felixId)) {

                                imageView.getHierarchy()
                                        .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUserForSingleChat));

                                if (!otherUserForSingleChat.hasDefaultPhoto) {
                                    if (singleUser.profileImageUrl != null) {
                                        imageView
                                                .setImageURI(Uri
                                                        .parse(singleUser.profileImageUrl
                                                                .replaceAll(
                                                                        " ",
                                                                        "%20")));
                                    } else {
                                        imageView.setImageURI(imageUri);
                                    }
                                } else {
                                    imageView.setImageURI(imageUri);
                                }
                            } else {

                                String imagePath = singleUser.profileImageUrl;

                                imageView.getHierarchy()
                                        .setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUser));

                                if (imagePath != null) {
                                    imageView
                                            .setImageURI(Uri.parse(imagePath
                                                    .replaceAll(" ", "%20")));
                                } else {
                                    imageView.setImageURI(imageUri);
                                }
                            }
                        }
                    }
                } else {
                    // The conversation uses a default photo, so only a placeholder is set, from
                    // the other user's name when one was found and from the conversation name
                    // otherwise.
                    if (otherUserForSingleChat != null) {
                        imageView
                                .getHierarchy()
                                .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUserForSingleChat));
                        imageView.setImageURI(imageUri);
                    } else {
                        imageView.getHierarchy()
                                .setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUser));
                        imageView.setImageURI(imageUri);
                    }
                }

                // Presence is set only when the other user was found; otherwise the icon is hidden.
                if (otherUserForSingleChat != null) {
                    setPresenceIcon(otherUserForSingleChat, imView);
                } else {
                    imView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Falls back to the placeholder of whichever user or project was recorded before the
            // failure; with neither recorded the method returns and leaves the view unchanged.
            e.printStackTrace();

            if (otherUserForSingleChat != null) {
                imageView.getHierarchy()
                        .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUserForSingleChat));
            } else if (lastActiveProjectObj != null) {
                imageView.getHierarchy()
                        .setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), lastActiveProjectObj));
            } else {
                return;
            }
            imageView.setImageURI(imageUri);
        }
    }

    /**
     * Set Presence Icon
     */
    private void setPresenceIcon(EngageUser otherUserForSingleChat,
                                 ImageView imView) {
        // Reads the current user's own presence, which defaults to "Offline" when unset; while it
        // is offline, every other user gets the offline bullet regardless of their own state.
        SharedPreferences preferenceManager = PulsePreferencesUtility.INSTANCE.get(contextRef.get());
        String presenceStatusPref = preferenceManager.getString("self_presence",
                "Offline");
        String presenceStr = otherUserForSingleChat.presenceStr;
        imView.setVisibility(View.VISIBLE);
        if (!presenceStatusPref.equalsIgnoreCase("Offline")) {
            // The icon comes from UiUtility and is then replaced by the on-mobile bullet when
            // presenceStr matches "On mobile" or "Online on mobile", ignoring case.
            int id = UiUtility.getPresenceStatusIcon(otherUserForSingleChat);
            imView.setImageResource(id);
            if (presenceStr.length() != 0 && presenceStr.equalsIgnoreCase("On mobile")
                    || presenceStr.equalsIgnoreCase("Online on mobile")) {
                imView.setImageResource(R.drawable.onmobile_bullet);
                // This writes presence 3 into the user object passed in, which findOtherUser took
                // from the colleagues cache.
                otherUserForSingleChat.presence = 3;
            }
        } else {
            imView.setImageResource(R.drawable.offline_bullet);
        }
    }

    /**
     * Find Other User for 1:1 Conversation
     */
    private EngageUser findOtherUser(MConversation conversation) {
        // Takes the first member whose user id differs from Engage.felixId. Returns null when
        // members are null or empty, or when every member is the current user.
        EngageUser otherUser = null;
        int matchState = 0;
        if (conversation.members != null && !conversation.members.isEmpty()) {
            for (int i = 0; i < conversation.members.size(); ++i) {
                MMember member = conversation.members.get(i);
                if (member != null && member.user != null
                        && !member.user.id.equals(Engage.felixId)) {
                    otherUser = (EngageUser) member.user;
                    matchState = 1;
                    break;
                }
            }
            if (otherUser != null) {
                MAColleaguesCache colleaguesCache = MAColleaguesCache.getInstance();
                // The cached colleague replaces the member's user, and is null when the id is not
                // in the colleagues cache.
                otherUser = colleaguesCache.getColleague(otherUser.id);
            }
            if (otherUser == null && matchState == 2)
                otherUser = Engage.myUser;
        }
        return otherUser;
    }

    /**
     * Message filter Class
     */
    public class MessageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString;

            // A null query is treated as empty and returns the whole list.
            if (constraint == null)
                filterString = "";
            else
                filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // A blank or whitespace-only query publishes the unfiltered vector object itself, not
            // a copy.
            if (TextUtils.isEmpty(filterString.trim())) {
                results.values = allConversations;
                return results;
            }
            String name;
            Vector<MConversation> copyVector = new Vector<>();
            Vector<MConversation> source = allConversations;
            int allSize = source.size();
            // A conversation is kept when any space-separated word of its lowercased name starts
            // with the lowercased query, e.g. "Design Team" matches "te" through "team" but not
            // "sign". The query is not trimmed or split, so "team " or "design team" match
            // nothing, because the words contain no spaces.
            for (int i = 0; i < allSize; i++) {
                MConversation conv = source.get(i);
                name = conv.name;
                String[] namesArray;
                namesArray = name.toLowerCase().split(" ");

                for (int j = 0; j < namesArray.length; j++) {
                    if (namesArray[j].startsWith(filterString)
                            || namesArray[j].equalsIgnoreCase(filterString)) {
                        copyVector.add(conv);
                        break;
                    }
                }
            }
            results.values = copyVector;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            if (results.values != null) {
                // Only the visible list changes; allConversations is left alone, so each new query
                // searches the full list again.
                conversations = (Vector<MConversation>) results.values;
            }
            // Refreshes the list even when there were no results and the list was left as it was.
            notifyData();
        }
    }

    /**
     * A null list is ignored. Otherwise the list is replaced by a new copy and also becomes the
     * unfiltered list, so any active filter is dropped until the next filter call.
     */
    public void setData(Vector<MConversation> convList) {
        if (convList != null) {
            if (conversations == null)
                conversations = new Vector<>();
            conversations = new Vector<>(convList);
            // Does not refresh the view; callers use notifyData for that.
            allConversations = conversations;
        }
    }
}
