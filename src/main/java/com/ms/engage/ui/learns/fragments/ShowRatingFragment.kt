/*
 * Shows a course's rating summary: the user's own rating (or an anonymous-rating notice) and the
 * average rating, with one progress row per star level. onActivityCreated reads courseId from the
 * arguments, tints the spinner and asks RequestUtility for the course ratings, passing the host
 * activity as listener. setRatings then fills the layout from Cache and must run after courseId is
 * set and while the view exists. Views are looked up once through viewCache, and the cache is
 * emptied in onDestroyView.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.maratingbar.MaRatingBar

import java.text.DecimalFormat

import kotlin.comparisons.reverseOrder

import ms.imfusion.comm.ICacheModifiedListener

class ShowRatingFragment : Fragment() {

    /**
     * Maps view ids to views already found, so each repeated lookup skips findViewById; it holds
     * views of the current view hierarchy only.
     */
    private val viewCache : HashMap<Int,View> = HashMap()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the lateinit courseId that setRatings needs. A missing argument becomes the string
        // "null" through toString.
        courseId =requireArguments().getString("courseId").toString()
        // Lookup-or-find pattern used throughout: take the cached view, otherwise find it, store
        // it under its id and cast it to the expected type.
        val progressBar = (viewCache[R.id.progressBar] ?: requireView().findViewById<ProgressBar>(R.id.progressBar).also {
                    viewCache.put(R.id.progressBar, it) }) as ProgressBar
        MAThemeUtil.setProgressBarColor(progressBar)
        // The `as` cast throws ClassCastException unless the host activity implements
        // ICacheModifiedListener.
        RequestUtility.getCourseRatings(activity as ICacheModifiedListener,courseId)
    }


    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    fun setRatings() {
        // Hides the spinner shown since onActivityCreated and reveals the rating block.
        val progressBar = (viewCache[R.id.progressBar] ?: requireView().findViewById<ProgressBar>(R.id.progressBar).also {
                    viewCache.put(R.id.progressBar, it) }) as ProgressBar
        progressBar.hide()
        val llRating = (viewCache[R.id.llRating] ?: requireView().findViewById<LinearLayout>(R.id.llRating).also {
                viewCache.put(R.id.llRating, it) }) as LinearLayout
        llRating.show()
        val ratingBar = (viewCache[R.id.mrbMyRating] ?: requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).also {
                viewCache.put(R.id.mrbMyRating, it) }) as MaRatingBar
        MAThemeUtil.setRatingBarColor(ratingBar)
        val ratingBarUser = (viewCache[R.id.mrbUserRatingBar] ?: requireView().findViewById<MaRatingBar>(R.id.mrbUserRatingBar).also {
                viewCache.put(R.id.mrbUserRatingBar, it) }) as MaRatingBar
        MAThemeUtil.setRatingBarColor(ratingBarUser)

        val mrbMyRating = (viewCache[R.id.mrbMyRating] ?: requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).also {
                viewCache.put(R.id.mrbMyRating, it) }) as MaRatingBar
        // Both bars get listeners that consume every touch, so they display values without taking
        // input.
        mrbMyRating.setOnTouchListener(MyRatingTouchBlocker.instance)

        val mrbUserRating = (viewCache[R.id.mrbUserRatingBar] ?: requireView().findViewById<MaRatingBar>(R.id.mrbUserRatingBar).also {
                viewCache.put(R.id.mrbUserRatingBar, it) }) as MaRatingBar
        mrbUserRating.setOnTouchListener(UserRatingTouchBlocker.instance)

        // With the default pattern and no forced separator, 4.0 prints as "4" and 3.5 as "3.5".
        val format = DecimalFormat()
        format.isDecimalSeparatorAlwaysShown = false
        val activity = activity
        // Assumes the course is already in Cache.learnMasterMap; the `!!` throws otherwise.
        var model: LearnModel = Cache.learnMasterMap[courseId]!!

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A non-anonymous rating of 0.0 is treated as "not rated yet", so the title and card are
        // hidden.
        if (!model.myAnonymousRating) {

            if (Cache.myRating != 0.0) {
                // setMargins takes pixels, so this 24 left inset is not density-scaled.
                params.setMargins(24, 0, 0, 0)
                ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                        viewCache.put(R.id.tvMyRating, it) }) as TextView).layoutParams = params
                ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                        viewCache.put(R.id.tvMyRating, it) }) as TextView).text = String.format(
                    getString(R.string.str_rated_ratings),
                    format.format(
                        Cache.myRating
                    ),
                    5
                )
                val myRatingBar = (viewCache[R.id.mrbMyRating] ?: requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).also {
                        viewCache.put(R.id.mrbMyRating, it) }) as MaRatingBar
                myRatingBar.setRating(Cache.myRating.toFloat())
                ((viewCache[R.id.tvMyRatingTitle] ?: requireView().findViewById<TextView>(R.id.tvMyRatingTitle).also {
                        viewCache.put(R.id.tvMyRatingTitle, it) }) as TextView).show()
                ((viewCache[R.id.cvMyRating] ?: requireView().findViewById<CardView>(R.id.cvMyRating).also {
                        viewCache.put(R.id.cvMyRating, it) }) as CardView).show()
            } else {
                ((viewCache[R.id.tvMyRatingTitle] ?: requireView().findViewById<TextView>(R.id.tvMyRatingTitle).also {
                        viewCache.put(R.id.tvMyRatingTitle, it) }) as TextView).hide()
                ((viewCache[R.id.cvMyRating] ?: requireView().findViewById<CardView>(R.id.cvMyRating).also {
                        viewCache.put(R.id.cvMyRating, it) }) as CardView).hide()
            }
        }
        else {
            // The anonymous case shows a bold 18sp notice text in place of the star bar, with the
            // margin reset to zero.
            params.setMargins(0, 0, 0, 0)
            ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                    viewCache.put(R.id.tvMyRating, it) }) as TextView).layoutParams = params
            ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                    viewCache.put(R.id.tvMyRating, it) }) as TextView).text = getString(R.string.str_anonymous_rated)
            ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                    viewCache.put(R.id.tvMyRating, it) }) as TextView).typeface = Typeface.DEFAULT_BOLD
            ((viewCache[R.id.tvMyRating] ?: requireView().findViewById<TextView>(R.id.tvMyRating).also {
                    viewCache.put(R.id.tvMyRating, it) }) as TextView).textSize = 18f
            ((viewCache[R.id.tvMyRatingTitle] ?: requireView().findViewById<TextView>(R.id.tvMyRatingTitle).also {
                    viewCache.put(R.id.tvMyRatingTitle, it) }) as TextView).show()
            ((viewCache[R.id.cvMyRating] ?: requireView().findViewById<CardView>(R.id.cvMyRating).also {
                    viewCache.put(R.id.cvMyRating, it) }) as CardView).show()
            ((viewCache[R.id.mrbMyRating] ?: requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).also {
                    viewCache.put(R.id.mrbMyRating, it) }) as MaRatingBar).hide()
        }

        val userRatingBar = (viewCache[R.id.mrbUserRatingBar] ?: requireView().findViewById<MaRatingBar>(R.id.mrbUserRatingBar).also {
                viewCache.put(R.id.mrbUserRatingBar, it) }) as MaRatingBar
        // The average rating comes from Cache and uses the same "x of 5" string as the user's own
        // rating.
        userRatingBar.setRating(Cache.averageRating.toFloat())
        ((viewCache[R.id.userOutOfRate] ?: requireView().findViewById<TextView>(R.id.userOutOfRate).also {
                viewCache.put(R.id.userOutOfRate, it) }) as TextView).text = String.format(getString(R.string.str_rated_ratings),format.format(Cache.averageRating), 5
        )
        val userRateText=(viewCache[R.id.userRateText] ?: requireView().findViewById<TextView>(R.id.userRateText).also {
                viewCache.put(R.id.userRateText, it) }) as TextView

        // Picks the singular string only when exactly one user has rated; 0 and larger counts use
        // the plural.
        if(Cache.totalUserRatings==1){
            userRateText.text =
                String.format(
                    getString(R.string.str_user_rating),
                    Cache.totalUserRatings
                )
        }
        else{
            userRateText.text =
                String.format(
                    getString(R.string.str_user_ratings),
                    Cache.totalUserRatings
                )
        }
        // ratingStars keys are strings, so reverseOrder sorts them from "5" down to "1". Each
        // entry gets an inflated row.
        for (record in Cache.ratingStars.toSortedMap(reverseOrder()).entries) {
            var percentage:Double? =null
            val ratings= Cache.ratingStars[record.key]?.toDouble()
           ratings?.let {
               // Share of all ratings at this star level, for example 3 ratings out of 12 gives 3
               // / 12 * 100 = 25.0.
               percentage =(it / Cache.totalUserRatings) * 100
           }

            // With a null parent, the layout attributes of the row's root are not applied; addView
            // later gives it default params.
            val llRating = LayoutInflater.from(context).inflate(R.layout.user_rating_progress_layout, null, false);
            // Only the "1" key uses the singular star string.
            if(record.key=="1"){
                llRating.findViewById<TextView>(R.id.tvStar).text =
                    String.format(
                        getString(R.string.str_user_star),
                        record.key
                    )
            }
            else {
                llRating.findViewById<TextView>(R.id.tvStar).text =
                    String.format(
                        getString(R.string.str_user_stars),
                        record.key
                    )
            }
            // Truncates the percentage to an int for the bar, so 33.9 gives progress 33.
            llRating.findViewById<ProgressBar>(R.id.pbUserRating).progress= percentage!!.toInt()

            // The cast requires the host to be RatingActivity.
            val progressOuterColor = ContextCompat.getColor(activity as RatingActivity, R.color.theme_color)
            val r = llRating.findViewById<ProgressBar>(R.id.pbUserRating).progressDrawable
            // The bar's drawable must be a LayerDrawable whose progress layer is a ScaleDrawable.
            // Only that layer is tinted with SRC_IN, so the track keeps its own color.
            val d = (r as LayerDrawable).findDrawableByLayerId(android.R.id.progress)
            val s = (d as ScaleDrawable)
            s.colorFilter =
                KUtility.geColorFilter(progressOuterColor, BlendModeCompat.SRC_IN)
            // "%.0f" rounds using the default locale, so 33.33 shows as 33 and 66.67 as 67.
            llRating.findViewById<TextView>(R.id.tvPercentage).text = String.format(getString(R.string.str_percentage),String.format("%.0f", percentage))
            // Rows are appended to llUserRatings under the existing children.
            requireView().findViewById<LinearLayout>(R.id.llUserRatings).addView(llRating)
        }
    }
    /**
     * Reading it before onActivityCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var courseId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching, so the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_show_rating, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed views so a recreated view is looked up again.
        viewCache.clear()
    }


    companion object {
        const val TAG = "ShowRatingFragment"
    }
}
