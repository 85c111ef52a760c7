/*
 * Shows a shared story's comments in a RecyclerView, with an optional footer row after the last
 * comment that asks for more data. getItemCount and getItemViewType add the footer position when
 * isFooter is true, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only comment rows: sender avatar, time and platform line, linked message text, attachments,
 * reaction icons and an optional GIF. When the footer view attaches to the window,
 * onLoadMoreListener.onLoadMore is called. Reaction, total and like clicks go to the activity,
 * which gets the Comment from the clicked view's tag.
 */
package com.ms.engage.ui.story

import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * The activity is cast to View.OnClickListener on every bind, so an activity that does not
 * implement it throws ClassCastException when a row is bound.
 */
class ShareStoryAdapter(
    val context: Context,
    var dataList: ArrayList<Comment>,
    var onLoadMoreListener: OnLoadMoreListener,
    var activity: BaseActivity,
    var feedId: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, one extra row sits at index dataList.size, so 5 comments give 6 items and
     * position 5 is the footer.
     */
    var isFooter: Boolean = true

    /**
     * Refreshes the row whose id matches, ignoring case, by linear search; a null id throws
     * through the non-null assertion, and an unmatched id leaves position at 0, so the first row
     * is refreshed.
     */
    fun notifyCommentPosition(id: String?) {
        val commentId = id!!
        var position = 0
        for (i in dataList.indices) {
            if (dataList[i].id.equals(commentId, ignoreCase = true)) {
                position = i
                break
            }
        }
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM -> {
                // Only ITEM rows reach here, and the footer is always at dataList.size, so this
                // index is within the list.
                val comment = dataList[position]
                val commentHolder = holder as CommentHolder
                val title = commentHolder.itemView.findViewById<TextView>(R.id.title_txt)
                title.text = comment.senderName
                val senderProfileImg = commentHolder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img)
                PressEffectHelper.attach(senderProfileImg)
                // An unknown sender gets a minimal EngageUser built from the comment and is added
                // to the shared colleague cache, so later rows by the same user find it there.
                var colleague = MAColleaguesCache.getColleague(comment.fromUserId)
                if (colleague == null) {
                    colleague = EngageUser(comment.fromUserId, comment.senderName)
                    colleague.presence = 1
                    colleague.presenceStr = ""
                    colleague.userType = ""
                    colleague.imageUrl = comment.senderImgURL
                    colleague.profileImage = null
                    MAColleaguesCache.addColleaguetoMasterAll(colleague)
                    colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl)
                }

                senderProfileImg.visibility = View.VISIBLE

                // The rounding change applies only when the hierarchy already has rounding params;
                // a null value leaves the shape as the layout set it.
                if (Utility.getPhotoShape(context) == 2) { // circular
                    val roundingParam = senderProfileImg.hierarchy.roundingParams
                    if (roundingParam != null) {
                        roundingParam.setRoundAsCircle(true)
                        senderProfileImg.hierarchy.roundingParams = roundingParam
                    }
                }
                // The name-based placeholder shows while loading and whenever no real photo is
                // set.
                senderProfileImg.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague))
                val profileUrl = comment.senderImgURL
                // A URL is loaded only for a non-default photo; spaces become %20, so "my pic.png"
                // becomes "my%20pic.png". The empty URI in the other branch clears any image left
                // from a recycled row.
                if (!colleague.hasDefaultPhoto && profileUrl != null) {
                    senderProfileImg.setImageURI(profileUrl.replace(" ".toRegex(), "%20"))
                } else {
                    senderProfileImg.setImageURI("")
                }
                senderProfileImg.setOnClickListener(FromUserClickListener(this, comment))

                val createdtime = commentHolder.itemView.findViewById<TextView>(R.id.feed_time_txt)
                // A createdAt that does not parse as a long falls back to the current time, so the
                // row shows "now" rather than failing.
                val time: Long = try {
                    comment.createdAt.toLong()
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }
                val result = StringBuilder()
                val platForm = comment.platform
                result.append(TimeUtility.formatTime(time))
                // A blank platform adds nothing; if getPlatform gives null or empty text, the raw
                // platform is added after the "from" string, and an edited comment then gets " . "
                // and the edited string.
                if (platForm != null && platForm.trim().isNotEmpty()) {
                    val platformStr = Utility.getPlatform(context, platForm)
                    result.append(platformStr)
                    if (platformStr.isNullOrEmpty()) result.append(" ").append(context.resources.getString(R.string.str_from)).append(" ").append(comment.platform)
                }
                if (comment.isEdited) {
                    result.append(" . ").append(context.resources.getString(R.string.str_edited))
                }
                createdtime.text = result.toString()

                // Text
                if (comment.fullMessage == null || comment.fullMessage.isEmpty()) {
                    // An empty or null message hides the text view, so a recycled row does not
                    // keep old text.
                    commentHolder.itemView.findViewById<TextView>(R.id.feed_txt)
                        .hide()
                } else {
                    commentHolder.itemView.findViewById<TextView>(R.id.feed_txt)
                        .show()
                    // Tags are decoded before the HTML is parsed, then link handling is turned on
                    // so the links are clickable.
                    commentHolder.itemView.findViewById<TextView>(R.id.feed_txt)
                        .text = KUtility.fromHtml(Utility.decodeTags(comment.fullMessage))
                    commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).movementMethod = LinkMovementMethod.getInstance()
                    commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).linksClickable = true
                    Linkify.addLinks(commentHolder.itemView.findViewById<TextView>(R.id.feed_txt), Linkify.ALL)
                }
                val layoutAttchMent = commentHolder.itemView.findViewById<RelativeLayout>(R.id.attachments_layout)
                // With no attachments the container is hidden; otherwise filterAttachments builds
                // the attachment views into it, given the activity, its handler and the feed id.
                if (comment.attachments.size <= 0) {
                    layoutAttchMent.visibility = View.GONE
                } else {
                    layoutAttchMent.visibility = View.VISIBLE
                    Utility.filterAttachments(layoutAttchMent, comment, activity, activity.mHandler, feedId, null)
                }

                // The reaction bar is hidden only when all six counts are zero.
                if (comment.likeCount == 0 && comment.superlikeCount == 0 && comment.hahaCount == 0 && comment.yayCount == 0 && comment.wowCount == 0 && comment.sadCount == 0) {
                    commentHolder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                        .hide()
                } else {
                    // Each icon is shown only when its own count is above zero, so 2 likes and 0
                    // wows show just the like icon.
                    val statusCount = comment.likeCount
                    bindReactionIcon(statusCount, commentHolder.itemView.findViewById(R.id.reaction_like_img), comment)
                    val statusSuperLikeCount = comment.superlikeCount
                    bindReactionIcon(statusSuperLikeCount, commentHolder.itemView.findViewById(R.id.reaction_superlike_img), comment)
                    val statusHahaCount = comment.hahaCount
                    bindReactionIcon(statusHahaCount, commentHolder.itemView.findViewById(R.id.reaction_haha_img), comment)
                    val statusYayCount = comment.yayCount
                    bindReactionIcon(statusYayCount, commentHolder.itemView.findViewById(R.id.reaction_yay_img), comment)
                    val statusWowCount = comment.wowCount
                    bindReactionIcon(statusWowCount, commentHolder.itemView.findViewById(R.id.reaction_wow_img), comment)
                    val statusSadCount = comment.sadCount
                    bindReactionIcon(statusSadCount, commentHolder.itemView.findViewById(R.id.reaction_sad_img), comment)
                    // The total sums all six counts, for example 2 likes plus 1 wow gives 3, and
                    // formatTotalCount formats it for display.
                    val totalCount: Int = comment.likeCount + comment.superlikeCount + comment.sadCount + comment.wowCount + comment.yayCount + comment.hahaCount
                    val totalCountView: TextView = commentHolder.itemView.findViewById(R.id.reaction_count_total)
                    totalCountView.tag = comment
                    totalCountView.setOnClickListener(activity as View.OnClickListener)
                    totalCountView.text = Utility.formatTotalCount(totalCount)
                    commentHolder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                        .show()
                }

                // The like area is always clickable and carries the comment as its tag, whatever
                // the counts are.
                val likeLayout = commentHolder.itemView.findViewById<LinearLayout>(R.id.like_layout)
                likeLayout.tag = comment
                commentHolder.itemView.findViewById<LinearLayout>(R.id.like_layout).setOnClickListener(activity as View.OnClickListener)
                val gifImage = commentHolder.itemView.findViewById<SimpleDraweeView>(R.id.gifImage)
                val gifList = comment.gifList
                val gifLayout = commentHolder.itemView.findViewById<RelativeLayout>(R.id.gif_layout)
                // Only the first GIF URL is used; an empty list or an empty first entry hides the
                // GIF area.
                if (gifList.isEmpty() || gifList[0].isEmpty()) {
                    gifLayout.visibility = View.GONE
                } else {
                    gifLayout.visibility = View.VISIBLE
                    gifImage.hierarchy.setPlaceholderImage(R.drawable.placeholder_5)
                    val controllerListener = ShareStoryGifSizeListener(this, gifImage)

                    // Passing the old controller lets Fresco reuse the recycled view's controller;
                    // animations start on their own once loaded.
                    val controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(gifList[0]))
                        .setOldController(gifImage.controller)
                        .setAutoPlayAnimations(true)
                        .setControllerListener(controllerListener)
                        .build()
                    if (controller != null) {
                        gifImage.controller = controller
                    }

                    // isActivityPerformed is set before GiphyReactionView starts, which receives
                    // the GIF URL under "GifObject".
                    gifImage.setOnClickListener { v: View? ->
                        activity.isActivityPerformed = true
                        val intent = Intent(context, GiphyReactionView::class.java)
                        intent.putExtra("GifObject", gifList[0])
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Tags the icon with the comment and routes clicks to the activity when count is above zero;
     * otherwise the icon is removed from layout with GONE.
     */
    private fun bindReactionIcon(count: Int, view: View, comment: Comment?) {
        if (count > 0) {
            view.tag = comment
            view.visibility = View.VISIBLE
            view.setOnClickListener(activity as View.OnClickListener)
        } else view.visibility = View.GONE
    }

    /**
     * Tints the footer text and progress bar with the theme colours once, when the holder is
     * created.
     */
    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var footerTxt: TextView = itemView.findViewById<TextView>(R.id.old_feeds_id)
            .apply { MAThemeUtil.setThemColorTextSelector(this) }

        init {
            itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar)
                .apply { MAThemeUtil.setProgressBarColor(this) }
        }
    }

    /**
     * Sets the view's aspect ratio from the loaded image, so 400 by 200 gives 2.0, and makes the
     * height wrap content; a null imageInfo changes nothing.
     */
    internal fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        imageInfo?.let {
            val width = it.width
            val height = it.height
            val aspectRatio = width.toFloat() / height
            draweeView.aspectRatio = aspectRatio
            val params = draweeView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * The colleague action list is rebuilt before any screen opens. The current user's id opens
     * SelfProfileView and any other id opens ColleagueProfileView; guest users get neither and
     * nothing happens.
     */
    fun openProfile(userId: String?) {
        Cache.getInstance().buildColleaguesActionList(context)
        val profileViewer: Intent? = if (userId == Engage.felixId) {
            if (!Engage.isGuestUser) Intent(context, SelfProfileView::class.java) else null
        } else {
            if (!Engage.isGuestUser) Intent(context, ColleagueProfileView::class.java) else null
        }
        if (profileViewer != null) {
            profileViewer.putExtra("felixId", userId)
            profileViewer.putExtra("following", "")
            profileViewer.putExtra("currentTabNumber", 1)
            // isActivityPerformed is set only when the context is a BaseActivity.
            if (context is BaseActivity) {
                context.isActivityPerformed = true
            }
            context.startActivity(profileViewer)
        }
    }

    /**
     * The footer adds one row only while isFooter is true.
     */
    override fun getItemCount(): Int {
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }


    /**
     * Only the position equal to dataList.size is the footer, and only while isFooter is true.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isFooter && dataList.size == position)
            FOOTER
        else
            ITEM
    }

    /**
     * Both layouts are inflated without attaching to the parent, and RecyclerView adds them
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == FOOTER) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder = FooterHolder(view)
            return holder
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.story_item, parent, false)
            holder = CommentHolder(view)
            return holder
        }
    }


    /**
     * Loading more is triggered when the footer scrolls into view, not at bind time, so each
     * attach of the footer view calls onLoadMore.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == FOOTER) {
            onLoadMoreListener.onLoadMore()
        }
    }

    /**
     * Holds no views; onBindViewHolder looks every child up with findViewById on each bind.
     */
    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val FOOTER = 1
        const val ITEM = 2
    }
}
