package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.SingleUserConversation
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.FontDrawable

import java.util.Locale
import java.util.Vector

import ms.imfusion.collection.MModelVector
import ms.imfusion.model.MConversation

/**
 * RecyclerView adapter that lists chat conversations and filters them by name. chatList is what is
 * shown, and a filter pass replaces it. searchChatList keeps the full unfiltered set, so every
 * filter pass runs against all conversations rather than the previous result.
 */
class SearchChatAdapter(
    val parentActivity: MAChatListView,
    chatList: Vector<MConversation>,
    val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var chatList: Vector<MConversation> = chatList

    /**
     * Full list used as the source for filtering. It is refilled only in init and setData, so a
     * filter pass never shrinks it.
     */
    var searchChatList: Vector<MConversation> = Vector()

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var presenceImage: ImageView? = null
        var name: TextView? = view.findViewById<View>(R.id.name_txt) as TextView
        var name1: TextView? = view.findViewById<View>(R.id.name1_txt) as TextView
        var newtxt: TextView? = view.findViewById<View>(R.id.name_new_txt) as TextView
        var message: TextView? = view.findViewById<View>(R.id.msg_txt) as TextView
        var profileImage: SimpleDraweeView? = view.findViewById<View>(R.id.profile_img) as SimpleDraweeView
        var time: TextView? = view.findViewById<View>(R.id.msg_time_txt) as TextView
        var ackImage: ImageView? = view.findViewById<View>(R.id.ack_img) as ImageView
        var presenceBottomImg: ImageView? = view.findViewById<View>(R.id.presence_bottom_imageview) as ImageView
        var muteImage: ImageView? = view.findViewById<View>(R.id.mute_img) as ImageView
        var pushImage: TextView? = view.findViewById<View>(R.id.push_img) as TextView?

        var importantTxt: TextView?
        var divider: ImageView? = view.findViewById<View>(R.id.important_divider) as ImageView?

        init {
            importantTxt = view.findViewById<View>(R.id.important_txt) as TextView?
            MAThemeUtil.setViewBackgroundThemeColor(pushImage!!)
        }
    }

    var muteDrawable: Drawable? = null

    /**
     * Copy the starting conversations into the filter source so a filter run before any setData
     * still sees every chat.
     */
    init {
        searchChatList.clear()
        searchChatList.addAll(this.chatList)

        // Icon glyph drawn with the branding font at 18dp in black_dark. It is built once here and
        // reused by every row.
        muteDrawable = FontDrawable.Builder(
            parentActivity, '\uf1f6',
            Utility.getBrandingFont(parentActivity)
        ).setColor(ContextCompat.getColor(parentActivity, R.color.black_dark)).setSizeDp(18).build()
    }

    /**
     * Rebinds every view on each call, setting each one visible or gone on every branch, because
     * recycled holders keep the state of the row they showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatViewHolder) {
            var messageTxt: String?
            var fromName = ""

            // The row comes from chatList, which is the filtered list, so positions match
            // getItemCount. Indexing searchChatList here would show the wrong rows while a filter
            // is active.
            val dataModel: MConversation? = this.chatList[position]
            if (dataModel != null) {
                holder.name!!.text = dataModel.name
                holder.name1!!.text = dataModel.name
            } else {
                holder.name!!.text = ""
                holder.name1!!.text = ""
            }

            if (null != dataModel?.lastMessage) {
                messageTxt = Utility.decodeTags(dataModel.lastMessage.toString())
                holder.message!!.visibility = View.VISIBLE
                // With no text, show the attachment file name when no ack is required, or when the
                // user has already acked it. An unacked ack-type file falls back to the decoded
                // message text.
                if (messageTxt == null || messageTxt.trim { it <= ' ' }.isEmpty()) {
                    if (null != dataModel.lastMessage.fileName) {
                        if (0 != dataModel.lastMessage.messageAckType && dataModel.lastMessage.haveIAcked) {
                            messageTxt = dataModel.lastMessage.fileName
                        } else if (0 == dataModel.lastMessage.messageAckType) {
                            messageTxt = dataModel.lastMessage.fileName
                        } else {
                            messageTxt = Utility.decodeTags(dataModel.lastMessage.toString())
                        }
                    }
                }
                // Subtype 20 replaces whatever text was worked out above with the "sent a GIF"
                // label.
                if (dataModel.lastMessage.subType.toInt() == 20) {
                    messageTxt = parentActivity.getString(R.string.str_sent_gif)
                }

                // In autoDestruct mode the message body is hidden and a grey "tap to chat" hint is
                // shown in its place.
                if (!Engage.autoDestruct) {
                    if (dataModel.isGroup) {
                        fromName = Utility.decodeTags(dataModel.lastMessage.fromUserName) ?: ""
                        // A literal "null" string counts as a missing sender, so no "null:" prefix
                        // is shown.
                        if (fromName == "null" || fromName.isEmpty()) {
                            fromName = ""
                        }
                        if (fromName.length > 0) {
                            // Show only the first word of the sender's name
                            if (fromName.indexOf(" ") != -1) {
                                // Cuts the name at the first space, for example "Jane Doe" becomes
                                // "Jane".
                                fromName = fromName.substring(0, fromName.indexOf(" "))
                            }
                            // Group rows read "Sender: message" with only the sender name in bold.
                            // The bold span ends at fromName.length, so the ": " is not bold. If
                            // messageTxt is null, the !! throws, and the catch builds the same
                            // line as HTML with the message in grey.
                            try {
                                val mainBuilder = SpannableStringBuilder()

                                val spannable1 = SpannableString("$fromName: ")
                                spannable1.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    0,
                                    fromName.length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                mainBuilder.append(spannable1)

                                val spannable2 = SpannableString(messageTxt)
                                spannable2.setSpan(
                                    StyleSpan(Typeface.NORMAL),
                                    0,
                                    messageTxt!!.length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                mainBuilder.append(spannable2)
                                holder.message!!.text = mainBuilder
                            } catch (e: Exception) {
                                holder.message!!.text = KUtility.fromHtml(
                                    "<b>$fromName</b>:" + " " + "<font color='" + ContextCompat.getColor(
                                        parentActivity, R.color.grey
                                    ) + "'>" + messageTxt + "</font>"
                                )
                            }
                        } else {
                            holder.message!!.text = messageTxt
                        }
                    } else {
                        holder.message!!.text = messageTxt
                    }

                    // Ack icons show only for one-to-one chats whose last message is non-empty,
                    // was sent by the current user (felixId), and is not type 1.
                    if (messageTxt != null && messageTxt.trim { it <= ' ' }.isNotEmpty() && !dataModel.isGroup
                        && dataModel.lastMessage.sender != null && dataModel.lastMessage.sender == Engage.felixId
                        && dataModel.lastMessage.type.toInt() != 1
                    ) {
                        holder.ackImage!!.visibility = View.VISIBLE
                        holder.ackImage!!.setPadding(2, 12, 2, 0)
                        val ackStatus = dataModel.lastMessage.ackStatus
                        // An ack-type message (messageAckType 1) from me that reached status 2 or
                        // 3 shows the red important marker instead of a delivery tick. Its top
                        // padding is smaller (5 instead of 12).
                        if ((ackStatus == 3 || ackStatus == 2) && dataModel.lastMessage.messageAckType == 1
                            && dataModel.lastMessage.sender == Engage.felixId
                        ) {
                            // Acknowledgement-type message sent by me: show the important marker
                            holder.ackImage!!.setPadding(2, 5, 2, 0)
                            holder.ackImage!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    parentActivity, R.drawable.important_white
                                )
                            )
                            holder.ackImage!!.setColorFilter(
                                ContextCompat.getColor(
                                    parentActivity, R.color.red
                                )
                            )
                        } else {
                            // Status codes map to icons: 3 delivered, 2 sent, 1 retry, anything
                            // else still sending. The color filter is cleared so the red tint from
                            // a recycled important row does not carry over.
                            val ackIcon = when (ackStatus) {
                                3 -> R.drawable.delivered
                                2 -> R.drawable.sent
                                1 -> R.drawable.small_retry_icon
                                else -> R.drawable.sending
                            }
                            holder.ackImage!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    parentActivity, ackIcon
                                )
                            )
                            holder.ackImage!!.setColorFilter(null)
                        }
                    } else if ((dataModel.lastMessage.ackStatus == 3 || dataModel.lastMessage.ackStatus == 2)
                        && dataModel.lastMessage.messageAckType == 1
                        && dataModel.lastMessage.sender == Engage.felixId
                    ) {
                        holder.ackImage!!.visibility = View.VISIBLE
                        holder.ackImage!!.setPadding(2, 5, 2, 0)
                        holder.ackImage!!.setImageDrawable(
                            ContextCompat.getDrawable(
                                parentActivity, R.drawable.important_white
                            )
                        )
                        holder.ackImage!!.setColorFilter(
                            ContextCompat.getColor(
                                parentActivity, R.color.red
                            )
                        )
                    } else {
                        holder.ackImage!!.visibility = View.GONE
                        holder.ackImage!!.setColorFilter(null)
                    }
                } else {
                    holder.message!!.text = KUtility.fromHtml(
                        "<font color='" + ContextCompat.getColor(
                            parentActivity, R.color.grey
                        ) + "'>" + parentActivity.getString(R.string.str_tap_to_chat) + "</font>"
                    )
                    holder.ackImage!!.visibility = View.GONE
                }
            } else {
                holder.message!!.visibility = View.GONE
                holder.ackImage!!.visibility = View.GONE
            }

            // The "new" label shows only on groups for which isMoreThanSevenWeek is false for
            // createdAt. Any exception from the date check leaves the label as it was.
            if (dataModel != null) {
                try {
                    if (dataModel.isGroup && !TimeUtility.isMoreThanSevenWeek(
                            dataModel.createdAt
                        )
                    ) {
                        holder.newtxt!!.visibility = View.VISIBLE

                        // Rows with an important message get 16dp top padding on the "new" label
                        // and no bottom padding. Other rows get 5dp top and 4dp bottom.
                        if (dataModel.hasImportantMessage == 1) {
                            holder.newtxt!!.setPadding(
                                UiUtility.dpToPx(parentActivity, 15f),
                                UiUtility.dpToPx(parentActivity, 16f), 0, 0
                            )
                        } else {
                            holder.newtxt!!.setPadding(
                                UiUtility.dpToPx(parentActivity, 15f),
                                UiUtility.dpToPx(parentActivity, 5f), 0,
                                UiUtility.dpToPx(parentActivity, 4f)
                            )
                        }
                    } else {
                        holder.newtxt!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

                if (dataModel.hasImportantMessage == 1) {
                    holder.importantTxt!!.visibility = View.VISIBLE
                } else {
                    holder.importantTxt!!.visibility = View.GONE
                }

                // A zero timeOfLastActivity means there is no activity time, so the time view is
                // hidden.
                if (dataModel.timeOfLastActivity != 0L) {
                    holder.time!!.visibility = View.VISIBLE
                    holder.time!!.text = TimeUtility.formatActiveAtTime(dataModel.timeOfLastActivity, true)
                } else {
                    holder.time!!.visibility = View.GONE
                }

                if (dataModel.isUnread) {
                    holder.pushImage!!.visibility = View.VISIBLE
                } else {
                    holder.pushImage!!.visibility = View.GONE
                }

                if (dataModel.isMute) {
                    holder.muteImage!!.visibility = View.VISIBLE
                } else {
                    holder.muteImage!!.visibility = View.GONE
                }
            } else {
                holder.time!!.visibility = View.GONE
                holder.pushImage!!.visibility = View.GONE
                holder.muteImage!!.visibility = View.GONE
            }

            var matchedUser: EngageUser? = null
            var pro: Project? = null

            val profileImgView = holder.profileImage!!
            // Throws if the row's conversation is null, even though the checks above allow for
            // null.
            val conversation = dataModel!!
            val presenceBottomImg = holder.presenceBottomImg!!
            profileImgView.visibility = View.VISIBLE

            // Photo shape 2 turns the avatar into a circle. This applies only when the hierarchy
            // already has rounding params.
            if (Utility.getPhotoShape(parentActivity) == 2) {
                val roundingParams = profileImgView.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    profileImgView.hierarchy.roundingParams = roundingParams
                }
            }

            try {
                // Project rows use the conversation's own photo and have no presence dot. Spaces
                // in the URL are encoded as %20 before parsing, and Uri.EMPTY leaves the
                // placeholder showing.
                if (conversation is Project) {
                    pro = conversation
                    presenceBottomImg.visibility = View.GONE
                    profileImgView.hierarchy.setPlaceholderImage(
                        Cache.getDefaultDrawableFromConvName(
                            parentActivity, pro
                        )
                    )
                    val imageUrl = pro.profileImageUrl
                    val photoUri: Uri
                    if ((!conversation.hasDefaultPhoto) && imageUrl != null) {
                        photoUri = Uri.parse(imageUrl.replace(" ".toRegex(), "%20"))
                    } else {
                        photoUri = Uri.EMPTY
                    }
                    profileImgView.setImageURI(photoUri)
                } else {
                    // Any conversation that is not a Project is cast to SingleUserConversation. A
                    // failed cast lands in the catch below.
                    val sc = conversation as SingleUserConversation
                    matchedUser = findChatUser(conversation)
                    if (sc.hasDefaultPhoto.not()) {
                        val photoStr2 = sc.profileImageUrl
                        var photoUri2 = Uri.EMPTY
                        if (photoStr2 != null) {
                            // When the other member is the current user, no photo is loaded
                            // (Uri.EMPTY). When a matched user has a default photo, their photo
                            // URL is ignored and only the placeholder shows.
                            if ((matchedUser != null)) {
                                if ((matchedUser.id != Engage.felixId)) {
                                    profileImgView.hierarchy.setPlaceholderImage(
                                        Cache.getDefaultDrawableFromUserName(
                                            parentActivity, matchedUser
                                        )
                                    )
                                    photoUri2 = if (matchedUser.hasDefaultPhoto) Uri.EMPTY
                                    else Uri.parse(photoStr2.replace(" ".toRegex(), "%20"))
                                } else {
                                    photoUri2 = Uri.EMPTY
                                }
                            } else {
                                profileImgView.hierarchy.setPlaceholderImage(
                                    Cache.getDefaultDrawableFromConvName(
                                        parentActivity, sc
                                    )
                                )
                                photoUri2 = if (photoStr2 == null) {
                                    Uri.EMPTY
                                } else {
                                    Uri.parse(photoStr2.replace(" ".toRegex(), "%20"))
                                }
                            }
                            profileImgView.setImageURI(photoUri2)
                        } else {
                            // With no photo URL, the chat's members decide the image. Without
                            // members the conversation-name placeholder is shown.
                            val members = conversation.members
                            if ((!members.isNullOrEmpty())) {
                                if (matchedUser != null && matchedUser.id != Engage.felixId) {
                                    profileImgView.hierarchy.setPlaceholderImage(
                                        Cache.getDefaultDrawableFromUserName(
                                            parentActivity, matchedUser
                                        )
                                    )
                                    photoUri2 =
                                        if (!matchedUser.hasDefaultPhoto && photoStr2 != null)
                                            Uri.parse(photoStr2.replace(" ".toRegex(), "%20"))
                                        else Uri.EMPTY
                                } else {
                                    profileImgView.hierarchy.setPlaceholderImage(
                                        Cache.getDefaultDrawableFromConvName(
                                            parentActivity, sc
                                        )
                                    )
                                    photoUri2 = if (photoStr2 == null) {
                                        Uri.EMPTY
                                    } else {
                                        Uri.parse(photoStr2.replace(" ".toRegex(), "%20"))
                                    }
                                }

                                profileImgView.setImageURI(photoUri2)
                            } else {
                                profileImgView.hierarchy.setPlaceholderImage(
                                    Cache.getDefaultDrawableFromConvName(
                                        parentActivity, sc
                                    )
                                )
                                profileImgView.setImageURI(Uri.EMPTY)
                            }
                        }
                    } else {
                        // With a default photo, the placeholder comes from the matched user if
                        // there is one, otherwise from the conversation name.
                        if ((matchedUser != null)) profileImgView.hierarchy.setPlaceholderImage(
                            Cache.getDefaultDrawableFromUserName(
                                parentActivity, matchedUser
                            )
                        )
                        else profileImgView.hierarchy.setPlaceholderImage(
                            Cache.getDefaultDrawableFromConvName(
                                parentActivity, sc
                            )
                        )
                        profileImgView.setImageURI(Uri.EMPTY)
                    }

                    if ((matchedUser != null)) {
                        setPresenceIcon(matchedUser, presenceBottomImg)
                    } else {
                        presenceBottomImg.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if ((matchedUser != null)) {
                    profileImgView.hierarchy.setPlaceholderImage(
                        Cache.getDefaultDrawableFromUserName(
                            parentActivity, matchedUser
                        )
                    )
                    profileImgView.setImageURI(Uri.EMPTY)
                } else if (pro != null) {
                    profileImgView.hierarchy.setPlaceholderImage(
                        Cache.getDefaultDrawableFromConvName(
                            parentActivity, pro
                        )
                    )
                    profileImgView.setImageURI(Uri.EMPTY)
                }
            }

            // The click listener reads the conversation back from the view tag, so the tag must be
            // set on every bind.
            holder.itemView.tag = conversation
            holder.itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Returns the first member who is not the current user, swapped for the copy in
     * MAColleaguesCache when it has one. Returns null for an empty or missing member list, and
     * also when the cache has no match.
     */
    private fun findChatUser(conv: MConversation): EngageUser? {
        var user: EngageUser? = null
        if (!conv.members.isNullOrEmpty()) {
            var isActiveUser = 0
            for (memberIndex in conv.members.indices) {
                val member = conv.members[memberIndex]
                if (member != null && member.user != null && member.user?.id != Engage.felixId) {
                    user = member.user as EngageUser
                    isActiveUser = 1
                    break
                }
            }

            if (user != null) {
                user = MAColleaguesCache.getColleague(user.id)
            }
            // isActiveUser is only ever set to 0 or 1, so this fallback to Engage.myUser never
            // runs.
            if (user == null && isActiveUser == 2) {
                user = Engage.myUser
            }
        }
        return user
    }

    /**
     * The user's own presence setting decides what is shown: when it is "Offline", every contact
     * shows the offline dot. Otherwise the contact's status icon is shown, and "On mobile" or
     * "Online on mobile" switch it to the mobile dot and set user.presence to 3 on the shared user
     * object.
     */
    private fun setPresenceIcon(user: EngageUser, presenceBottomImg: ImageView) {
        val presenceStr = PulsePreferencesUtility.get(parentActivity)
            .getString("self_presence", "Offline")
        val userPresenceStr = user.presenceStr
        presenceBottomImg.visibility = View.VISIBLE
        if (!presenceStr.equals("Offline", ignoreCase = true)) {
            presenceBottomImg.setImageResource(UiUtility.getPresenceStatusIcon(user))
            if (((userPresenceStr.length != 0
                        && userPresenceStr.equals("On mobile", ignoreCase = true))
                        || userPresenceStr.equals("Online on mobile", ignoreCase = true)
                        )
            ) {
                presenceBottomImg.setImageResource(R.drawable.onmobile_bullet)
                user.presence = 3
            }
        } else {
            presenceBottomImg.setImageResource(R.drawable.offline_bullet)
        }
    }

    var filter: ChatsFilter? = null

    inner class ChatsFilter : Filter() {
        var oldConstraint: CharSequence = ""

        var count: Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val filterListData: MutableList<MConversation> = Vector()
            if (!TextUtils.isEmpty(filterString.trim { it <= ' ' })) {
                if (!searchChatList.isEmpty()) {
                    for (pro in searchChatList) {
                        val projName = pro.name
                        val names = projName.lowercase(Locale.getDefault()).split(" ")
                        for (name in names) {
                            // contains already covers the startsWith and equals checks. The break
                            // adds each conversation at most once, even when several words match.
                            if (name.startsWith(filterString) || name.contains(filterString) || name.equals(
                                    filterString,
                                    ignoreCase = true
                                )
                            ) {
                                filterListData.add(pro)
                                break
                            }
                        }
                    }
                }
                results.values = filterListData
                results.count = filterListData.size
            } else {
                filterListData.addAll(searchChatList)
                results.values = filterListData
                results.count = searchChatList.size
            }
            return results
        }

        /**
         * Replaces the shown list with the filter result and redraws every row. A null result
         * keeps the current list but still triggers the redraw.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                chatList = results.values as Vector<MConversation>
                this.count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    /**
     * Creates the filter lazily and reuses it afterwards, so oldConstraint and count persist
     * across searches.
     */
    fun getFilter(): Filter? {
        if (filter == null) filter = ChatsFilter()
        return filter
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(
            parentActivity
        ).inflate(R.layout.chat_exp_list_child_item, parent, false)
        return ChatViewHolder(itemView)
    }

    /**
     * Replaces both lists with the new data. This clears any active filter until the filter is run
     * again; no redraw is triggered here.
     */
    fun setData(conversations: MModelVector<MConversation>) {
        chatList = conversations
        searchChatList.clear()
        searchChatList.addAll(chatList)
    }
}
