/*
 * Shows a read-only summary of one post's settings by looking up a cached Post from the id passed
 * in the fragment arguments. For each setting it shows a check or cross icon, with extra text
 * where there is some: audience, commenting, must-read, announcement expiry, schedule, voice,
 * story banner, archive date, and either a featured image or a coloured text tile. onAttach stores
 * the host activity, onCreateView inflates the layout, and onViewCreated does all the binding in
 * one pass. The tick helpers read the self weak reference, which is only set at the start of
 * onViewCreated. The companion object keeps one shared instance, cleared when that instance is
 * destroyed.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import java.lang.ref.WeakReference
import java.util.Locale

class ReviewPostFragment : Fragment() {

    /**
     * Keeps its default value when the arguments have no "postID" key; it is only used as the
     * cache key.
     */
    private var postId: String = ""
    /**
     * Set in onAttach; used as the caller context for Fresco image loads and for dp-to-pixel
     * conversion, so reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var parentActivity: NewReaderPostDetailActivity
    /**
     * Assigned at the top of onViewCreated; the tick helpers and the expiry formatting dereference
     * it with !!, so calling them earlier throws a NullPointerException.
     */
    private var fragmentRef: WeakReference<ReviewPostFragment>? = null
    /**
     * Assigned only on a cache hit; on a miss onViewCreated returns before any code reads it.
     */
    lateinit var post: Post



    /**
     * The cross glyph is drawn at 16sp in alert red, slightly larger than the 14sp check glyph.
     */
    private fun showCrossTick(imageView: TextAwesome) {
        imageView.text = (fragmentRef!!.get()!!.getString(R.string.fal_fa_times))
        imageView.textSize = (16f)
        imageView.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_red))
    }


    private fun showCheckTick(imageView: TextAwesome) {
        imageView.text = (fragmentRef!!.get()!!.getString(R.string.fal_fa_check))
        imageView.textSize = (14f)
        imageView.setTextColor(ContextCompat.getColor(requireContext(), R.color.post_tick_color))
    }

    /**
     * Every section sets both states (check or cross, show or hide), so the result does not depend
     * on what the layout showed before.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentRef = WeakReference(this@ReviewPostFragment)
        val bundle1 = arguments
        // Throws if the fragment was created without an arguments bundle.
        if (bundle1!!.containsKey("postID")) {
            postId = bundle1.getString("postID", "")
        }

        // On a cache miss the layout stays exactly as inflated, because super is still called
        // before returning.
        if (Cache.masterPostList[postId] != null) {
            post = Cache.masterPostList[postId] as Post
        } else {
            super.onViewCreated(view, savedInstanceState)
            return
        }


        /** who can see section */
        if (post.isCompanyPost) {
            requireView().findViewById<TextView>(R.id.postAudienceName).text = getString(R.string.str_entire_company)
        } else {
            requireView().findViewById<TextView>(R.id.postAudienceName).text = post.teamName
        }


        /** comment section */
        if (post.canComment) {
            showCheckTick(requireView().findViewById(R.id.commentTick))
        } else {
            showCrossTick(requireView().findViewById(R.id.commentTick))
        }

        /** must read section */
        if (post.isCompanyMustRead || post.isDepartmentMustRead) {
            showCheckTick(requireView().findViewById(R.id.mustReadTick))
        } else {
            showCrossTick(requireView().findViewById(R.id.mustReadTick))
        }


        loop@ run {

            /** announcement section */
            if (post.isCompanyAnnouncement || post.isAnnouncement) {
                showCheckTick(requireView().findViewById(R.id.announcementTick))

                // Used when expireOption is neither "D" nor "C", including null. For example, "D"
                // with expiresAfterDays 7 fills the str_auto_expires format with 7.
                var expDate = "Never Expire"
                when (post.expireOption) {
                    "D" -> {
                        expDate = String.format(fragmentRef!!.get()!!.getString(R.string.str_auto_expires), post.expiresAfterDays)

                    }
                    "C" -> {
                        // expiresOn is a string converted with toLong, which throws
                        // NumberFormatException if it is not numeric.
                        expDate = TimeUtility.formatTimeOfByUserDate(post.expiresOn.toLong())

                    }
                }

                requireView().findViewById<TextView>(R.id.announcementExpiry).text = expDate
                requireView().findViewById<TextView>(R.id.announcementExpiry).show()
            }else{
                showCrossTick(requireView().findViewById(R.id.announcementTick))
                requireView().findViewById<TextView>(R.id.announcementExpiry).hide()

            }

        }



        /** Schedule section */
        if (post.isScheduled) {
            showCheckTick(requireView().findViewById(R.id.scheduleTick))
            // The scheduled time is only formatted and shown when the post is scheduled; otherwise
            // the date view is hidden.
            val gmtTime=TimeUtility.formatTimeOfFeedToString(post.scheduledOn)
            requireView().findViewById<TextView>(R.id.scheduleDate).text = gmtTime
            requireView().findViewById<TextView>(R.id.scheduleDate).show()
        } else {
            showCrossTick(requireView().findViewById(R.id.scheduleTick))
            requireView().findViewById<TextView>(R.id.scheduleDate).hide()
        }


        /** Voice enabled section */
        if (post.isVoiceEnabled) {
            showCheckTick(requireView().findViewById(R.id.voiceEnabledTick))
        } else {
            showCrossTick(requireView().findViewById(R.id.voiceEnabledTick))
        }

        /** Banner section */
        if (post.isStory) {

            /** Banner setting section */
            requireView().findViewById<TextView>(R.id.storySetingsLabel).show()
            requireView().findViewById<RelativeLayout>(R.id.storyBannerLayout).show()
            requireView().findViewById<LinearLayout>(R.id.storyBanner).show()
            showCheckTick(requireView().findViewById(R.id.storyTick))

            // bind story url
            val draweeView = requireView().findViewById<SimpleDraweeView>(R.id.bannerImage)
            // Without a story URL the banner view keeps whatever image the layout gives it.
            if (post.storyUrl!=null && post.storyUrl.isNotEmpty()) {
                draweeView.setImageURI(Uri.parse(post.storyUrl), parentActivity)
            }


            if (post.showStoryTitle) {
                requireView().findViewById<RelativeLayout>(R.id.bannerTitleLayout).show()
                showCheckTick(requireView().findViewById(R.id.bannerTitleTick))
                val storyTextColor: View? = requireView().findViewById<LinearLayout>(R.id.bannerTitleColor)
                // Throws if the view is missing, or ClassCastException if the layout background is
                // not a GradientDrawable; the drawable is restyled in place with square corners
                // and a 2px grey border.
                val gradientDrawable = storyTextColor!!.background as GradientDrawable
                gradientDrawable.cornerRadius = 0f
                gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.grey))
                // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
                // for anything it cannot parse.
                gradientDrawable.setColor(Color.parseColor(post.storyTextColor))
                requireView().findViewById<LinearLayout>(R.id.bannerTitleColor).background = gradientDrawable

            } else {
                requireView().findViewById<RelativeLayout>(R.id.bannerTitleLayout).hide()
            }


        } else {

            requireView().findViewById<TextView>(R.id.storySetingsLabel).hide()
            requireView().findViewById<RelativeLayout>(R.id.storyBannerLayout).hide()

            showCrossTick(requireView().findViewById(R.id.storyTick))

        }


        /** Archive section */
        if (post.archiveOpt == "D") {
            showCheckTick(requireView().findViewById(R.id.archiveTick))

            requireView().findViewById<TextView>(R.id.archiveLabel).text = getText(R.string.str_archive_post_on_date)

            // An archiveOn of 0 means no date, so the date view is neither filled nor shown here.
            if(post.archiveOn!=(0).toLong()){
                val archiveOnDate=TimeUtility.formatTimeOfByUserDate(post.archiveOn)
                requireView().findViewById<TextView>(R.id.archiveDate).text = archiveOnDate
                requireView().findViewById<TextView>(R.id.archiveDate).show()
            }

        } else {
            showCrossTick(requireView().findViewById(R.id.archiveTick))
            requireView().findViewById<TextView>(R.id.archiveLabel).text = getText(R.string.str_archive_post_date_not_set)
            requireView().findViewById<TextView>(R.id.archiveDate).hide()
        }


        /** Featured Image section */

        val featuredImageDraweeView = requireView().findViewById<SimpleDraweeView>(R.id.featuredImage)
        // Loading indicator for the featured image; the static-image path hides it right away, and
        // the gif path leaves it to the controller listener.
        val chatAttachLoadingForExtraImagesLayout = requireView().findViewById<View>(R.id.picProgressBar)
        val hierarchy = featuredImageDraweeView.hierarchy

        if (post.featuredImageUrl!=null && post.featuredImageUrl.isNotEmpty()) {

            // loading

            chatAttachLoadingForExtraImagesLayout.show()

            // Both variables are the same LayoutParams object, so the image box becomes 150dp wide
            // by 80dp high.
            val widthParam = featuredImageDraweeView.layoutParams
            widthParam.width = UiUtility.dpToPx(parentActivity, 150f)

            val params = featuredImageDraweeView.layoutParams
            params.height = UiUtility.dpToPx(parentActivity, 80f)

                // The suffix check is case-sensitive, so a URL ending in ".GIF" takes the static
                // path with no animation.
                if (post.featuredImageUrl.endsWith("gif")) {

                    val imageListener = ReviewPostFeaturedImageListener(
                        this@ReviewPostFragment, featuredImageDraweeView,
                        chatAttachLoadingForExtraImagesLayout
                    )

                    val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(post.featuredImageUrl)
                        .setAutoPlayAnimations(true)
                        .setControllerListener(imageListener)
                        .build()

                    // Puts back the hierarchy read earlier, so the placeholder and scaling set in
                    // the layout stay in place when the new controller is attached.
                    featuredImageDraweeView.hierarchy = hierarchy
                    featuredImageDraweeView.controller = controller
                } else {
                    featuredImageDraweeView.setImageURI(Uri.parse(post.featuredImageUrl), parentActivity)
                    chatAttachLoadingForExtraImagesLayout.hide()

                }
            featuredImageDraweeView.show()
            requireView().findViewById<TextView>(R.id.postTileTextView).hide()

        } else {

            // iconProperties holds three colon-separated parts: name, background colour, text
            // colour. For example, "abc:#112233:#FFFFFF" looks up the font and string resource
            // named "abc" and draws it in white on #112233.
            if(post.iconProperties!=null && post.iconProperties.isNotEmpty()){

                // With fewer than three parts, or an unparsable colour, the exception is swallowed
                // and the tile keeps whatever styling had already been applied.
                try {
                    val textProp = post.iconProperties.split(":").toTypedArray()
                    val msgTxt = textProp[0]
                    val msgTxtColor = textProp[1]
                    val txtColor = textProp[2]
                    requireView().findViewById<TextView>(R.id.postTileTextView).setBackgroundColor(Color.parseColor(msgTxtColor))
                    requireView().findViewById<TextView>(R.id.postTileTextView).setTextColor(Color.parseColor(txtColor))
                    requireView().findViewById<TextView>(R.id.postTileTextView).typeface = TextDrawable.getFont(context, msgTxt)
                    requireView().findViewById<TextView>(R.id.postTileTextView).text = Utility.getStringResourceByName(context, msgTxt)
                } catch (ignored: Exception) {
                }


            }else{
                // fromHtml turns the post name into plain text, so the tile shows no markup.
                val textTile = KUtility.fromHtml(post.name).toString()
                requireView().findViewById<TextView>(R.id.postTileTextView).text = textTile
                val edtTxt=textTile.lowercase(Locale.getDefault())
                // For a non-empty name, this background is replaced straight away with the color
                // picked from the first character.
                requireView().findViewById<TextView>(R.id.postTileTextView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.news_background))
                if (edtTxt.isNotEmpty()) {
                    // The first character of the lowercased name picks the colour; for example,
                    // "Hello" uses 'h'.
                    val typeChar = edtTxt[0]
                    val color = Utility.getPostColorOfChar(typeChar)
                    requireView().findViewById<TextView>(R.id.postTileTextView).setBackgroundColor(Color.parseColor(color))
                }
                requireView().findViewById<TextView>(R.id.postTileTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<TextView>(R.id.postTileTextView).textSize=16f
            }


            featuredImageDraweeView.hide()
            requireView().findViewById<TextView>(R.id.postTileTextView).show()
        }

        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Makes the view take the image's aspect ratio, with a wrap-content height so the view's width
     * decides its size. For example, a 300x150 image gives a ratio of 2.0. A null imageInfo
     * changes nothing.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        imageInfo?.let {
            // The division is done in floats, so a height of 0 gives Infinity rather than an
            // exception.
            draweeView.aspectRatio = it.width.toFloat() / it.height
            draweeView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws if the fragment is hosted by any other activity type.
        parentActivity = activity as NewReaderPostDetailActivity
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With a null parent, the root layout's own layout parameters are not applied.
        return inflater.inflate(R.layout.review_post_fragment, null)
    }



    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check clears the shared field only when the fragment being destroyed is the
        // shared one, not some other instance.
        if (instanceObject === this) instanceObject = null
    }


    companion object {

        const val TAG: String = "ReviewPostFragment"

        /**
         * Static, so it outlives any one screen; it is reset only by onDestroy of the same
         * instance.
         */
        var instanceObject: ReviewPostFragment? = null

        /**
         * Returns one shared instance kept in a static field; later callers get the same fragment
         * until it is destroyed, when the field is cleared and the next call builds a new one.
         */
        fun getInstance(): ReviewPostFragment {
            if (instanceObject == null)
                instanceObject = ReviewPostFragment()
            return instanceObject as ReviewPostFragment
        }
    }

    
}
