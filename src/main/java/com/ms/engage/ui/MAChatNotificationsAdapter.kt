/*
 * Adapter that shows chat notifications as list rows, with an optional footer row after the last
 * item. Each row is one of two kinds: a reaction row, when the model's reactionModel has a name,
 * or a row for a model whose ackType is "T", which offers a mark-as-read button until the model is
 * acknowledged. getItemCount, getItemViewType and onCreateViewHolder must agree that positions
 * beyond dataList are the footer. When the footer is attached to the window, moreListener is asked
 * for the next page. Every clickable view in a row gets the model as its tag and the single
 * onClickListener, so that one listener handles all taps.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * dataList is the list that binding reads. setListData clears and refills this same object, so a
 * list passed in from outside is changed in place.
 */
class MAChatNotificationsAdapter(
    var dataList: ArrayList<ChatNotificationModel>,
    var context: Context,
    var moreListener: OnLoadMoreListener,
    var onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var isFirstViewSet = false
    /**
     * Separate copy of the items. setListData fills it before clearing dataList, so the data
     * survives even when the caller passes dataList itself.
     */
    var dataListOriginal = ArrayList<ChatNotificationModel>()
    /**
     * When true, getItemCount reserves one extra position for the footer, and attaching that
     * footer triggers loading more.
     */
    var isFooter = true

    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }

    // Shows the reaction icon only when that reaction has a count
    private fun setCountVisibility(
        hahaCount: Int,
        view: View
    ) {

        // The cast requires the view's parent to be a LinearLayout, otherwise it throws
        // ClassCastException. The params are set back unchanged.
        if (hahaCount > 0) {
            val layoutParams = view.layoutParams as LinearLayout.LayoutParams
            view.visibility = View.VISIBLE
            view.layoutParams = layoutParams
        } else {
            // Counts of zero or below use GONE, so the icon takes no space in the reaction strip.
            view.visibility = View.GONE
        }
    }

    /**
     * Shows the profile image, sets a placeholder drawn from the user name, and then loads the
     * photo URL.
     */
    private fun loadProfileImage(
        profileImg: SimpleDraweeView,
        userName: String,
        profileImage: String?
    ) {
        show(profileImg)

        // Rounding becomes a circle only when getPhotoShape returns 2 and the hierarchy already
        // has rounding params. Otherwise the existing shape is kept.
        if (Utility.getPhotoShape(context) == 2) {
            val roundingParams: RoundingParams? = profileImg.hierarchy.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                profileImg.hierarchy.roundingParams = roundingParams
            }
        }
        profileImg.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromMessageSenderName(
                context,
                userName
            )
        )
        // A null or default photo gives an empty URI instead of its URL. Otherwise spaces are
        // encoded, for example "my pic.png" becomes "my%20pic.png".
        profileImg.setImageURI(if (profileImage == null || Utility.isDefaultPhoto(profileImage)) "" else profileImage.replace(" ".toRegex(), "%20"))
    }

    /**
     * With 5 items and isFooter true the count is 6, and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter) {
            dataList.size + 1
        } else
            dataList.size
    }

    /**
     * Any position at or past dataList.size is the footer. This only happens when isFooter adds
     * the extra slot.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }

    /**
     * Footer holders are skipped here, because their text is set once in FooterHolder's init.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatNotificationHolder) {
            val model = dataList[position]
            holder.itemView.apply {

                findViewById<TextView>(R.id.msg_time_txt).text =
                    TimeUtility.formatTime(model.createdAt.toLong())
                findViewById<TextView>(R.id.msg_txt).text =
                    Utility.decodeTags(model.message.toString())
                // A non-empty reaction name takes priority over ackType. Because row views are
                // reused, each branch sets the visibilities and listeners it relies on.
                if (model.reactionModel.name.isNullOrEmpty().not()) {

                    // For team chats the third format argument is the str_in text plus the team
                    // name. Other chats pass an empty third argument.
                    if (model.isTeamChat == "Y") {
                        findViewById<TextView>(R.id.name_txt).text = String.format(
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_reacted_on_msg),
                            model.reactionModel.name,
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_in) + " " + model.teamName
                        )
                    } else {
                        findViewById<TextView>(R.id.name_txt).text = String.format(
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_reacted_on_msg),
                            model.reactionModel.name,
                            ""
                        )
                    }
                    // The `!!` cannot fail here, because the branch condition has already checked
                    // that the name is non-empty.
                    loadProfileImage(
                        profileImg = findViewById(R.id.profile_img),
                        userName = model.reactionModel.name!!,
                        profileImage = model.reactionModel.imageUrl
                    )
                    // Reaction rows show the reaction strip and icon. They hide the icon layout
                    // and the mark-as-read button used by the other branch.
                    show(findViewById<LinearLayout>(R.id.reaction_view_holder))
                    hide(findViewById<LinearLayout>(R.id.icon_layout))
                    show(findViewById<ImageView>(R.id.reaction_icon))
                    hide(findViewById<TextView>(R.id.mark_as_read_btn))
                    isFirstViewSet = false

                    setCountVisibility(model.likeCount, findViewById(R.id.reaction_like_img))

                    // dummyView is shown only when likeCount is exactly 0. A negative count hides
                    // both the like icon and dummyView.
                    if (model.likeCount == 0) {
                        show(findViewById<View>(R.id.dummyView))
                    } else
                        hide(findViewById<View>(R.id.dummyView))

                    setCountVisibility(model.hahaCount, findViewById(R.id.reaction_haha_img))
                    setCountVisibility(model.yayCount, findViewById(R.id.reaction_yay_img))
                    setCountVisibility(model.wowCount, findViewById(R.id.reaction_wow_img))
                    setCountVisibility(
                        model.superLikeCount,
                        findViewById(R.id.reaction_superlike_img)
                    )
                    setCountVisibility(model.sadCount, findViewById(R.id.reaction_sad_img))
                    // For example, 2 likes, 1 haha and no other reactions give a total of 3.
                    // Utility.formatTotalCount then formats it.
                    val total =
                        model.likeCount + model.superLikeCount + model.sadCount + model.wowCount + model.yayCount + model.hahaCount

                    findViewById<TextView>(R.id.reaction_count_total).text =
                        Utility.formatTotalCount(total)
                    // The reacted value picks the icon drawable. Any value outside these six cases
                    // leaves the drawable from the view's previous binding.
                    when (model.reactionModel.reacted) {
                        "like" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.like_icon_with_white_border
                                )
                            )
                        }
                        "superlike" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.super_like_list_icon_white_border
                                )
                            )
                        }
                        "sad" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.sad_list_icon_white_border
                                )
                            )
                        }
                        "yay" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.yay_list_icon_white_border
                                )
                            )
                        }
                        "wow" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.wow_list_icon_white_border
                                )
                            )
                        }
                        "haha" -> {
                            findViewById<ImageView>(R.id.reaction_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@MAChatNotificationsAdapter.context,
                                    R.drawable.haha_list_icon_white_border
                                )
                            )
                        }
                    }
                    // The mark-as-read button is hidden in this branch, so its listener is
                    // removed.
                    findViewById<TextView>(R.id.mark_as_read_btn).setOnClickListener(null)
                    // Tagging each reaction icon with the model lets the shared onClickListener
                    // read which notification the tapped view belongs to.
                    findViewById<ImageView>(R.id.reaction_like_img).tag = model
                    findViewById<ImageView>(R.id.reaction_superlike_img).tag = model
                    findViewById<ImageView>(R.id.reaction_haha_img).tag = model
                    findViewById<ImageView>(R.id.reaction_wow_img).tag = model
                    findViewById<ImageView>(R.id.reaction_yay_img).tag = model
                    findViewById<ImageView>(R.id.reaction_sad_img).tag = model
                    findViewById<ImageView>(R.id.reaction_like_img).setOnClickListener(onClickListener)
                    findViewById<ImageView>(R.id.reaction_superlike_img).setOnClickListener(
                        onClickListener
                    )
                    findViewById<ImageView>(R.id.reaction_haha_img).setOnClickListener(onClickListener)
                    findViewById<ImageView>(R.id.reaction_wow_img).setOnClickListener(onClickListener)
                    findViewById<ImageView>(R.id.reaction_yay_img).setOnClickListener(onClickListener)
                    findViewById<ImageView>(R.id.reaction_sad_img).setOnClickListener(onClickListener)
                } else if (model.ackType.isNullOrEmpty().not() && model.ackType == "T") {
                    hide(findViewById<LinearLayout>(R.id.reaction_view_holder))
                    // The model is set as the button's tag only when the button is shown, which is
                    // the only case where a click can reach the listener.
                    if (model.isAcked)
                        hide(findViewById<TextView>(R.id.mark_as_read_btn))
                    else {
                        show(findViewById<TextView>(R.id.mark_as_read_btn))
                        findViewById<TextView>(R.id.mark_as_read_btn).tag = model
                    }
                    // Acknowledged rows get a null listener, so the hidden button cannot trigger
                    // the shared listener.
                    findViewById<TextView>(R.id.mark_as_read_btn).setOnClickListener(
                        if (model.isAcked) null else onClickListener
                    )

                    // The solid icon font is applied on every bind, so a reused view always draws
                    // this glyph with it.
                    findViewById<TextAwesome>(R.id.imp_icon).apply {
                        typeface = ResourcesCompat.getFont(this@MAChatNotificationsAdapter.context, R.font.fa_solid_900)
                    }
                    // This branch swaps the visibilities the reaction branch set: the icon layout
                    // is shown and the reaction icon is hidden.
                    show(findViewById<LinearLayout>(R.id.icon_layout))
                    hide(findViewById<ImageView>(R.id.reaction_icon))
                    if (model.isTeamChat == "Y") {
                        findViewById<TextView>(R.id.name_txt).text = String.format(
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_sent_imp_msg),
                            model.userName,
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_in) + " " + model.teamName
                        )
                    } else {
                        findViewById<TextView>(R.id.name_txt).text = String.format(
                            this@MAChatNotificationsAdapter.context.getString(R.string.str_sent_imp_msg),
                            model.userName,
                            ""
                        )
                    }
                    // The profile image here comes from the model's own user, not from
                    // reactionModel.
                    loadProfileImage(
                        findViewById(R.id.profile_img),
                        model.userName,
                        model.profileImage
                    )

                    // The reaction icons sit inside the strip hidden above. Their listeners from
                    // an earlier reaction binding are cleared.
                    findViewById<ImageView>(R.id.reaction_like_img).setOnClickListener(null)
                    findViewById<ImageView>(R.id.reaction_superlike_img).setOnClickListener(null)
                    findViewById<ImageView>(R.id.reaction_haha_img).setOnClickListener(null)
                    findViewById<ImageView>(R.id.reaction_wow_img).setOnClickListener(null)
                    findViewById<ImageView>(R.id.reaction_yay_img).setOnClickListener(null)
                    findViewById<ImageView>(R.id.reaction_sad_img).setOnClickListener(null)
                }
                // The content area and profile image are tagged and wired on every item row,
                // whatever branch ran above.
                findViewById<LinearLayout>(R.id.content).tag = model
                findViewById<LinearLayout>(R.id.content).setOnClickListener(onClickListener)
                findViewById<SimpleDraweeView>(R.id.profile_img).tag = model
                findViewById<SimpleDraweeView>(R.id.profile_img).setOnClickListener(onClickListener)

            }
        }

    }

    /**
     * Any viewType other than VIEW_ITEM gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            ChatNotificationHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.my_chat_notification_list_item,
                    parent,
                    false
                )
            )
        } else
            FooterHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout, parent, false
                )
            )
    }

    /**
     * This fires each time a footer view is attached, so scrolling the footer out and back in
     * calls onLoadMore again. When isFooter is false there is no footer row, and it never fires.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The footer becoming visible requests the next page
        when {
            holder is FooterHolder -> {
                moreListener.onLoadMore()
            }
        }
    }

    /**
     * An inner class, so it can use the adapter's context to set the footer label once when
     * created.
     */
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
        }
    }

    /**
     * Distinct view type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * Holds no view references; onBindViewHolder looks views up with findViewById on each bind.
     */
    class ChatNotificationHolder(it: View) : RecyclerView.ViewHolder(it)

    /**
     * Replaces all items. Copying through dataListOriginal before clearing dataList keeps the data
     * when listData is dataList itself. notifyDataSetChanged then rebinds every row, including the
     * footer.
     */
    fun setListData(listData: ArrayList<ChatNotificationModel>) {
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }
}
