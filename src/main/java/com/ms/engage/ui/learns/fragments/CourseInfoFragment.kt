/*
 * Renders the information tab of a course from a LearnModel: the description with a show more and
 * show less toggle, instructors, grouped custom fields, the top review, questions with an ask box,
 * learner counts, and a video player, image or icon placeholder. updateUI is the one rendering
 * pass. onResume calls it with the host CourseDetailsActivity's model, and every section is shown
 * or hidden in full, so a repeated call overwrites the previous state. onActivityCreated runs
 * before onResume and stores courseId from the arguments, which the questions adapter later needs.
 * The fragment is also the click listener for media items and the source of a popup menu, whose
 * listener calls back into handleCopyLink and handleShare. The embedded web player is paused and
 * resumed with the fragment, and MyChromeClient moves its full-screen view into the activity's
 * container.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnUserModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.SubFieldsModel
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CourseInfoAdapter
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.ui.learns.adapters.CourseResourcesAdapter
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomWebView
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.exoplyer2.StreamingView
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import java.io.File
import java.util.Locale

class CourseInfoFragment : Fragment(), View.OnClickListener {
    val tempRect: Rect = Rect()
    /**
     * Read from the "courseId" argument in onActivityCreated. updateUI unwraps it with !! whenever
     * the Q&A block is enabled, so it must be set before that render.
     */
    private var courseId: String? = null
    /**
     * Replaced by a new adapter on every updateUI call that has instructors to show.
     */
    private var instructorAdapter: CourseInfoAdapter? = null
    /**
     * Holds the watcher added on the last render so the next render can remove it first. Without
     * this, each onResume would stack one more watcher on the same input field.
     */
    private var askQuestionWatcher: TextWatcher? = null

    /**
     * Rebuilds every section of the tab from the model. A null model skips all sections, but the
     * host's swipe-refresh spinner is still stopped at the end. The method reads views through
     * requireView() and the host through parentActivity, so it may only run while the view exists
     * and the host is a CourseDetailsActivity.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun updateUI(learnModel: LearnModel?) {
        if (learnModel != null) {
            // An empty description hides the whole card. Otherwise the text is rendered from HTML.
            if (learnModel.description.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvDescription).text =
                    KUtility.fromHtml(learnModel.description)
                val vto = requireView().findViewById<TextView>(R.id.tvDescription).viewTreeObserver
                vto.addOnGlobalLayoutListener(LineCountVisibilityListener(this, requireView().findViewById(
                    R.id.tvDescription)))
                MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.showMore), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
                requireView().findViewById<TextView>(R.id.showMore).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The button's current label is the toggle state. If it reads show more,
                        // the description gets unlimited lines and the label flips to show less.
                        // Any other label collapses the text back to MAX_LINES (4) and flips the
                        // label back.
                        if (requireView().findViewById<TextView>(R.id.showMore).text == getString(R.string.show_more_text)) {
                            requireView().findViewById<TextView>(R.id.tvDescription).maxLines = Int.MAX_VALUE
                            requireView().findViewById<TextView>(R.id.showMore).text =
                                getString(R.string.show_less_text)
                        } else {
                            requireView().findViewById<TextView>(R.id.tvDescription).maxLines = MAX_LINES
                            requireView().findViewById<TextView>(R.id.showMore).text =
                                getString(R.string.show_more_text)
                            // After collapsing, the scroll view returns to the top so the user is
                            // not left below the shortened text.
                            requireView().findViewById<NestedScrollView>(R.id.nestedView).scrollTo(0, 0)
                        }
                    }
                })
                requireView().findViewById<CardView>(R.id.cvDescription).show()
            } else {
                requireView().findViewById<CardView>(R.id.cvDescription).hide()
            }

            //Set Instructor Layout
            if (learnModel.isInstructorEnabled && !learnModel.instructors.isEmpty() && learnModel.instructors.size > 0) {
                requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // A RecyclerView keeps its decorations across calls, so the divider is added only
                // once. Adding it on each render would stack dividers.
                if (requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).itemDecorationCount == 0) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.instructorList)
                        .addItemDecoration(SimpleDividerItemDecoration(context))
                }
                instructorAdapter = CourseInfoAdapter(context, learnModel.instructors)
                requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).adapter = instructorAdapter
                requireView().findViewById<LinearLayout>(R.id.llInstructorView).show()
            } else {
                requireView().findViewById<LinearLayout>(R.id.llInstructorView).hide()
            }

            //Set Fields Of the Course
            if (learnModel.fields.isNotEmpty()) {
                val fields = learnModel.fields
                val detailsLayout = requireView().findViewById<LinearLayout>(R.id.details)
                // Old groups are removed first so that a repeated render does not duplicate them.
                detailsLayout.removeAllViews()
                // Each field becomes one inflated group holding its subfields. A group is attached
                // only if at least one subfield produced visible content.
                for (fieldsModel in fields) {
                    val fieldsView = LayoutInflater.from(context)
                        .inflate(R.layout.learn_details_parent_layout, null, false) as LinearLayout
                    val fieldsViewLabel = fieldsView.findViewById<TextView>(R.id.label)
                    fieldsViewLabel.text = fieldsModel.name
                    // Becomes true once any subfield of this group has been added.
                    var isSomethingShown = false
                    val subFieldsList = fieldsModel.subFields
                    for (subfield in subFieldsList) {
                        val subFieldView = LayoutInflater.from(context)
                            .inflate(R.layout.learn_details_child_layout, null, false)
                        val subFieldLabel = subFieldView.findViewById<TextView>(R.id.label)
                        subFieldLabel.text = subfield.name
                        var isSubFieldShown = false
                        //Skill Gained All Values has been shown in Chip
                        if (subfield.id == "skill_gained" && subfield.isArray) {
                            subFieldView.findViewById<TextView>(R.id.value).hide()
                            subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).show()
                            subFieldView.findViewById<RecyclerView>(R.id.resourcesList).hide()
                            subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
                            for (map in subfield.values) {
                                if (map["name"].toString().isNotEmpty()) {
                                    isSubFieldShown = true
                                    val chip = LayoutInflater.from(context)
                                        .inflate(R.layout.skill_chip, null, false) as Chip
                                    chip.text = map["name"].toString()
                                    subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                                    // Styling is applied after addView, which works because the
                                    // chip is already inflated.
                                    chip.setChipBackgroundColorResource(R.color.white)
                                    chip.setChipStrokeColorResource(R.color.black)
                                    chip.chipStrokeWidth = 1f
                                    chip.isClickable = false
                                    chip.setTextColor(Color.BLACK)
                                }
                            }
                        }
                        //Hash Tags shown as tag items
                        else if (subfield.id == "hashtags" && subfield.isArray) {
                            subFieldView.findViewById<TextView>(R.id.value).hide()
                            subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).show()
                            subFieldView.findViewById<RecyclerView>(R.id.resourcesList).hide()
                            subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
                            for (map in subfield.values) {
                                if (map["name"].toString().isNotEmpty()) {
                                    isSubFieldShown = true
                                    val chip = LayoutInflater.from(context)
                                        .inflate(R.layout.hash_tag_item, null, false) as FrameLayout
                                    var tagName = map["name"].toString()
                                    chip.findViewById<TextView>(R.id.tagText).text = tagName
                                    // A missing colour becomes an empty string, so no parse is
                                    // tried and the layout's default colours stay.
                                    val tagColor = map["color"]?.toString() ?: ""
                                    if (tagColor.isNotEmpty()) {
                                        // An unparsable colour throws IllegalArgumentException,
                                        // which is ignored, and the tag keeps its default colours.
                                        try {
                                            val parsedMyColor = Color.parseColor("#$tagColor")
                                            chip.findViewById<TextView>(R.id.tagText).setTextColor(UiUtility.getContrastColor(parsedMyColor))
                                            chip.findViewById<CardView>(R.id.cardView)
                                                .setCardBackgroundColor(parsedMyColor)
                                        } catch (e: IllegalArgumentException) {
                                        }
                                    }
                                    subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                                }
                            }
                        }
                        //Course materials shown as a resources list
                        else if (subfield.id == "training_material") {
                            subFieldView.findViewById<TextView>(R.id.value).hide()
                            subFieldView.findViewById<ChipGroup>(R.id.chipGroupParent).hide()
                            subFieldView.findViewById<RecyclerView>(R.id.resourcesList).show()
                            isSubFieldShown = if (subfield.resourcesList.isNotEmpty()) {
                                bindResourcesList(subFieldView, subfield)
                                true
                            } else {
                                false
                            }
                        }
                        // Anything else showing if has value or shows the resources
                        else {
                            // A text value is shown unless it is empty or one of the two
                            // zero-duration strings. For example, "0h 00m" is treated as no value,
                            // and the subfield then appears only if it has resources.
                            if (subfield.value.isNotEmpty() && subfield.value != "0 hours 00 minutes" && subfield.value != "0h 00m") {
                                isSubFieldShown = true
                                subFieldView.findViewById<TextView>(R.id.value).text =
                                    KUtility.fromHtml(subfield.value)
                            } else {
                                isSubFieldShown = if (subfield.resourcesList.isNotEmpty()) {
                                    subFieldView.findViewById<RecyclerView>(R.id.resourcesList).show()
                                    bindResourcesList(subFieldView, subfield)
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                        // Only subfields that produced content are attached to their group.
                        if (isSubFieldShown) {
                            fieldsView.addView(subFieldView)
                            isSomethingShown = true
                        }
                    }
                    // A group with no shown subfield is dropped, so an empty label never appears.
                    if (fieldsView.childCount != 0 && isSomethingShown) {
                        requireView().findViewById<LinearLayout>(R.id.details).addView(fieldsView)
                    }
                }
                // The details container is shown whenever the model has fields, even if every
                // group was dropped above.
                requireView().findViewById<LinearLayout>(R.id.details).show()
            } else {
                requireView().findViewById<LinearLayout>(R.id.details).hide()
            }

            //Set Review Layout
            if (!learnModel.reviews.isEmpty() && learnModel.reviews.size > 0 && learnModel.totalUserRatings != 0 && ConfigurationCache.isLMSReviewRatingShown) {
                requireView().findViewById<TextView>(R.id.reviewsLabel).text = String.format(
                    getString(R.string.str_reviews_count),
                    learnModel.reviewsCount
                )
                renderReviews(learnModel)
                MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.seeAllReviews), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
                requireView().findViewById<TextView>(R.id.seeAllReviews)
                    .setOnClickListener(FunctionClickListener(OpenQuestionReviewAction(this, "ReviewsFragment", learnModel)))
                requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).show()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).hide()
            }

            //Set Question Answer List
            requireView().findViewById<AppCompatEditText>(R.id.askQuestion).setText("")
            if (ConfigurationCache.isQuesAnsShown) {
                requireView().findViewById<TextView>(R.id.questionLabel).text =
                    if (learnModel.totalQuestions != 0) {
                        String.format(
                            getString(R.string.str_total_questions_answers),
                            learnModel.totalQuestions.toString()
                        )
                    } else {
                        getString(R.string.str_questions_answers)
                    }
                // See all appears only above three questions. For example, 4 questions show it and
                // 3 hide it.
                if (learnModel.totalQuestions > 3) {
                    requireView().findViewById<TextView>(R.id.seeAllQuestions).show()
                } else {
                    requireView().findViewById<TextView>(R.id.seeAllQuestions).hide()
                }
                // A new adapter is built on each render from the model's questions. It receives
                // this fragment and the courseId, which throws here if the argument was missing.
                val mAdapter = CourseQuestionsAdapter(requireContext(), learnModel.questions, null, courseId!!, this)
                mAdapter.isFooter = false
                requireView().findViewById<RecyclerView>(R.id.questionList).adapter = mAdapter
                requireView().findViewById<TextView>(R.id.seeAllQuestions)
                    .setOnClickListener(FunctionClickListener(OpenQuestionReviewAction(this, "QuestionAnswerFragment", learnModel)))
                val askQuestion = requireView().findViewById<AppCompatEditText>(R.id.askQuestion)
                // The previous render's watcher is detached before a new one is attached, so only
                // one watcher ever listens to the field.
                askQuestionWatcher?.let { askQuestion.removeTextChangedListener(it) }
                val watcher = AskQuestionTextWatcher(this)
                askQuestionWatcher = watcher
                askQuestion.addTextChangedListener(watcher)

                //Set Ask a Question Layout
                requireView().findViewById<AppCompatButton>(R.id.askBtn)
                    .setOnClickListener(AskQuestionClickListener(this))
                requireView().findViewById<RelativeLayout>(R.id.ques_ans_title).show()
                requireView().findViewById<LinearLayout>(R.id.ask_ques_ans).show()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.ques_ans_title).hide()
                requireView().findViewById<LinearLayout>(R.id.ask_ques_ans).hide()
                requireView().findViewById<TextView>(R.id.seeAllQuestions).hide()
            }

            //Learner List
            if (ConfigurationCache.isLearnerListShown && (learnModel.ongoingCount != 0 || learnModel.completedCount != 0)) {
                requireView().findViewById<CardView>(R.id.countLayout).show()
                requireView().findViewById<TextView>(R.id.learnersLabel).show()

                // Ongoing Course Count TextView
                if (learnModel.ongoingCount != 0) {
                    // Ongoing row: the count is formatted into the label, and the click action is
                    // built with the "OngoingCourseFragment" tag.
                    requireView().findViewById<TextView>(R.id.ongoingCourses).text =
                        String.format(getString(R.string.str_ongoing_course), learnModel.ongoingCount)
                    MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.ongoingCourses), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
                    requireView().findViewById<TextView>(R.id.ongoingCourses)
                        .setOnClickListener(FunctionClickListener(OpenQuestionReviewAction(this, "OngoingCourseFragment", learnModel)))
                    requireView().findViewById<LinearLayout>(R.id.ongoingLayout).show()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ongoingLayout).hide()
                }

                //Completed Course Count TextView
                if (learnModel.completedCount != 0) {
                    // Completed row: the same pattern as the ongoing row, with the
                    // "CompletedCourseFragment" tag.
                    requireView().findViewById<TextView>(R.id.completedCourses).text =
                        String.format(getString(R.string.completed_course_count), learnModel.completedCount)
                    MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.completedCourses), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
                    requireView().findViewById<TextView>(R.id.completedCourses)
                        .setOnClickListener(FunctionClickListener(OpenQuestionReviewAction(this, "CompletedCourseFragment", learnModel)))
                    requireView().findViewById<LinearLayout>(R.id.completedLayout).show()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.completedLayout).hide()
                }
            } else {
                requireView().findViewById<CardView>(R.id.countLayout).hide()
                requireView().findViewById<TextView>(R.id.learnersLabel).hide()
            }
            // This click action is set unconditionally, so see all questions has the same action
            // whether or not the Q&A block ran.
            requireView().findViewById<TextView>(R.id.seeAllQuestions)
                .setOnClickListener(FunctionClickListener(OpenQuestionReviewAction(this, "QuestionAnswerFragment", learnModel)))
            MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.seeAllQuestions), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
            // The view count comes from totalReadCount and is formatted into the string resource.
            requireView().findViewById<TextView>(R.id.viewedTimes).text =
                String.format(getString(R.string.str_viewed_times), learnModel.totalReadCount)
            MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.viewedTimes), ContextCompat.getColor(parentActivity!!, R.color.home_text_color))
            // The video section takes priority over the image. When the host returns from an
            // activity result, the player is not reloaded on this pass and the flag is cleared, so
            // the next render reloads it.
            if (learnModel.isVideoSectionEnabled) {
                if (!parentActivity!!.isFromActivityResult) {
                    requireView().findViewById<CustomWebView>(R.id.player_view).show()
                    requireView().findViewById<SimpleDraweeView>(R.id.attach_image).hide()
                    // Loading the video source URL into the web view restarts the player on every
                    // render where the result flag is not set.
                    requireView().findViewById<CustomWebView>(R.id.player_view).loadUrl(learnModel.videoSrc)
                    // The scroll listener receives this fragment.
                    requireView()
                        .findViewById<NestedScrollView>(R.id.nestedView)
                        .setOnScrollChangeListener(ScrollVideoPauseListener(this))
                    requireView().findViewById<CustomWebView>(R.id.player_view)
                        .setWebChromeClient(MyChromeClient())
                    // The setting is available from API 17 (JELLY_BEAN_MR1). Requiring a user
                    // gesture stops media in the page from playing until the user taps.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        val webSettings = requireView().findViewById<CustomWebView>(R.id.player_view).settings
                        webSettings.mediaPlaybackRequiresUserGesture = true
                    }
                } else {
                    parentActivity!!.isFromActivityResult = false
                }
            } else {
                requireView().findViewById<CustomWebView>(R.id.player_view).hide()
                if (learnModel.imageUrl.isNotEmpty()) {
                    requireView().findViewById<SimpleDraweeView>(R.id.attach_image).show()
                    val controllerListener = CourseInfoVideoImageListener(this)
                    val controller: AbstractDraweeController<*, *>? = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(Uri.parse("res://${context?.packageName}/${R.drawable.placeholder_1}"))!!)
                        .setImageRequest(ImageRequest.fromUri(learnModel.imageUrl))
                        .setOldController(requireView().findViewById<SimpleDraweeView>(R.id.attach_image).controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(controllerListener)
                        .build()
                    // The controller is assigned only when the builder returned one.
                    if (controller != null) {
                        requireView().findViewById<SimpleDraweeView>(R.id.attach_image).controller = controller
                    }
                } else {
                    // iconProperty holds three colon-separated parts: font colour, background
                    // colour and icon name, for example "#FFFFFF:#3366CC:name". The name picks
                    // both the typeface and the string resource shown as the glyph.
                    if(learnModel.iconProperty.isNotEmpty()) {
                        // Fewer than three parts, or a colour that Color.parseColor rejects,
                        // throws. The exception is swallowed, and the placeholder is left as it
                        // was.
                        try {
                            val iconDetail = learnModel.iconProperty.split(":").toTypedArray()
                            val fontColor = iconDetail[0]
                            val bgColor = iconDetail[1]
                            val drawabelName = iconDetail[2]
                            requireView().findViewById<TextView>(R.id.placeHolder).setBackgroundColor(Color.parseColor(bgColor))
                            requireView().findViewById<TextView>(R.id.placeHolder).setTextColor(Color.parseColor(fontColor))
                            requireView().findViewById<TextView>(R.id.placeHolder).typeface =
                                TextDrawable.getFont(context, drawabelName)
                            requireView().findViewById<TextView>(R.id.placeHolder).text =
                                Utility.getStringResourceByName(context, drawabelName)
                            requireView().findViewById<TextView>(R.id.placeHolder).show()
                        }
                        catch (ex : Exception){}
                    } else {
                        // With no video, no image and no icon, both the image and the placeholder
                        // are hidden.
                        requireView().findViewById<SimpleDraweeView>(R.id.attach_image).hide()
                        requireView().findViewById<TextView>(R.id.placeHolder).hide()
                    }
                }
            }
        }
        // The spinner is stopped on every call, including a null model, so a pull-to-refresh
        // always ends here.
        val swipeRefreshLayout = parentActivity!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Handles two kinds of clicks. The more-actions view carries the list position under the
     * R.id.pin_it tag key and the media item under the R.id.copy_link tag key. A media container
     * carries the item as its plain tag.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.more_action_menu) {
            val position = v.getTag(R.id.pin_it) as Int
            val currItem = v.getTag(R.id.copy_link) as MediaGalleryItem
            // The shared media menu is inflated, and the pin, comments, info, access history and
            // delete entries are removed. The listener acts only on copy_link and share.
            val popup = PopupMenu(v.context, v)
            val menuInflater = popup.menuInflater
            menuInflater.inflate(R.menu.media_list_menu, popup.menu)
            popup.menu.removeItem(R.id.pin_it)
            popup.menu.removeItem(R.id.comments)
            popup.menu.removeItem(R.id.info)
            popup.menu.removeItem(R.id.access_history)
            popup.menu.removeItem(R.id.delete)
            popup.setOnMenuItemClickListener(MyMenuItemClickListener(this, position, currItem))
            popup.show()
        } else if (v.id == R.id.media_item_container) {
            // The item is recorded as recently accessed before it is opened, whatever its type.
            val currItem = v.tag as MediaGalleryItem
            var intent: Intent
            var id = ""
            RecentCache.recentlyAccessedMedia.add(currItem)
            // Images open in ImagePageViewerActivity with their id under "mediaItemID".
            if (currItem.type.equals("Image", ignoreCase = true)) {
                intent = Intent(
                    activity,
                    ImagePageViewerActivity::class.java
                )
                intent.putExtra("fromMediaGallery", true)
                id = "mediaItemID"
                intent.putExtra(id, currItem.id)
            } else if (currItem.type.equals("Video", ignoreCase = true) || currItem.type.equals(
                    "Audio",
                    ignoreCase = true
                )
            ) {
                intent = Intent(
                    activity,
                    StreamingView::class.java
                )
                intent.putExtra("fromMediaGallery", true)
                intent.putExtra("mediaItemID", currItem.id)
                if (currItem.type.equals(
                        "Audio",
                        ignoreCase = true
                    )
                ) intent.putExtra(
                    "isAudio",
                    true
                )
                intent.putExtra("url", currItem.downloadUrl)
                intent.putExtra("content_type", currItem.contentType)
                id = "file_name"
                intent.putExtra(id, currItem.name)
            } else {
                // Any other type is opened or downloaded here, and the branch returns early, so
                // the shared startActivity below never runs without an assigned intent.
                try {
                    var fileName = currItem.name
                    // A name without a dot gets the lowercased type as its extension. For example,
                    // "Report" of type "PDF" becomes "Report.pdf".
                    if (!fileName.contains(".")) {
                        fileName = fileName + "." + currItem.type.lowercase(Locale.getDefault())
                    }
                    val url = currItem.downloadUrl
                    val docId = currItem.id
                    if (url != null && url.trim().isNotEmpty()) {
                        // A local copy counts only when the item is not marked as a new version.
                        // Otherwise AttachmentDownloadView is started with the doc id and
                        // "FROM_LINK".
                        currItem.isDownloaded =
                            (FileUtility.isFileExistsLocally(activity, fileName)
                                    && !currItem.isNewVersion)
                        if (!currItem.isDownloaded) {
                            intent =
                                Intent(parentActivity, AttachmentDownloadView::class.java)
                            intent.putExtra("doc_id", docId)
                            intent.putExtra("FROM_LINK", true)
                            startActivity(intent)
                        } else {
                            // The temporary docs folder is deleted before a stored file is opened.
                            // The toast runnable is posted to the activity's handler before the
                            // open call starts.
                            FileUtility.deleteTempFolderRecursive(File(resources.getString(R.string.sdcard_docs_temp_path) + "/temp"))
                            parentActivity!!.mHandler.post(OpenFileToastRunnable(this))
                            FileUtility.openAttachmentFromStore(
                                docId!!,
                                fileName,
                                url,
                                activity,
                                parentActivity!!.mHandler,
                                currItem.contentType
                            )
                        }
                    } else {
                        // A missing or blank download URL shows a toast, and nothing is opened.
                        MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT)
                    }
                } catch (e: Exception) {
                    // Any failure while resolving or opening the file is printed, not rethrown, so
                    // the click just does nothing more.
                    e.printStackTrace()
                }
                return
            }
            // The host is flagged before the viewer or streamer starts.
            parentActivity!!.isActivityPerformed = true
            startActivity(intent)
        }
    }

    /**
     * Sets up a horizontal resources list inside one freshly inflated subfield view. Because that
     * view is new on each render, the divider added here does not pile up. The adapter receives
     * this fragment, which is a View.OnClickListener.
     */
    private fun bindResourcesList(view: View, model: SubFieldsModel) {
        view.findViewById<RecyclerView>(R.id.resourcesList).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.resourcesList).addItemDecoration(SimpleDividerItemDecoration(context))
        val resourceAdapter =
            CourseResourcesAdapter(requireContext(), this, model.resourcesList)
        view.findViewById<RecyclerView>(R.id.resourcesList).adapter = resourceAdapter
    }

    /**
     * Opens the reviewer's profile. The signed-in user's own id goes to SelfProfileView, and any
     * other id goes to ColleagueProfileView, both on tab number 1.
     */
    private fun openUserProfile(model: LearnUserModel) {
        val felixId = model.id
        val intent: Intent = if (felixId == Engage.felixId) {
            Intent(context, SelfProfileView::class.java)
        } else {
            Intent(context, ColleagueProfileView::class.java)
        }
        intent.putExtra("felixId", felixId)
        intent.putExtra("currentTabNumber", 1)
        // The base activity is held by a weak reference. It is flagged only if it is still alive.
        val baseActivity = BaseActivity.baseIntsance
        if (baseActivity != null) {
            val activity2 = baseActivity.get()
            if (activity2 != null) {
                activity2.isActivityPerformed = true
            }
        }
        requireContext().startActivity(intent)
    }

    /**
     * A plain cast of the host, recomputed on each access. It throws if the fragment is detached
     * or hosted by any other activity type.
     */
    val parentActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    /**
     * Resets the question box. Disabling the button after setText means it ends disabled whatever
     * the attached watcher does with the cleared text.
     */
    fun clearAskQ() {
        requireView().findViewById<AppCompatEditText>(R.id.askQuestion).setText("")
        requireView().findViewById<AppCompatButton>(R.id.askBtn).isEnabled = false
        Utility.hideKeyboard(activity)
    }

    /**
     * Runs once per view, before onResume. It stores courseId and gives the question list its
     * layout manager, so updateUI only has to swap adapters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = arguments?.getString("courseId")
        requireView().findViewById<RecyclerView>(R.id.questionList).layoutManager =
            LinearLayoutManager(context)
        val button = requireView().findViewById<AppCompatButton>(R.id.askBtn)
        // The ask button's background must be a DrawableContainer, such as a selector, with at
        // least two GradientDrawable children, or the casts throw. The first child gets the action
        // colour and the second gets grey.
        val shape = button.background.constantState as DrawableContainer.DrawableContainerState?
        val drawables = shape!!.children
        (drawables[0] as GradientDrawable).setColor(ContextCompat.getColor(parentActivity!!,R.color.compose_final_action_color))
        (drawables[1] as GradientDrawable).setColor(ContextCompat.getColor(parentActivity!!, R.color.grey))
    }

    /**
     * Request code 2020 marks the host as returning from the review screen and asks it to send a
     * request with true. Other codes go to the default handling. The toolbar-expanded flag is set
     * in both cases.
     */
    override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        if (requestCode == 2020) {
            parentActivity!!.isFromReviewActivity = true
            parentActivity!!.sendRequest(true)
        } else {
            super.onActivityResult(requestCode, responseCode, data)
        }
        parentActivity!!.isToolbarExpanded = true
    }

    /**
     * Only inflates the layout. All binding waits for onActivityCreated and onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The web player is paused only while it is visible, which is the case only when the video
     * section was rendered.
     */
    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<CustomWebView>(R.id.player_view) != null && requireView()
                .findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE
        ) {
            requireView().findViewById<CustomWebView>(R.id.player_view).onPause()
        }
    }

    /**
     * updateUI runs first because it decides whether the player is visible. The visibility check
     * below then resumes the player only if it is actually in use.
     */
    override fun onResume() {
        super.onResume()
        updateUI(parentActivity!!.learnModel)
        if (requireView().findViewById<CustomWebView>(R.id.player_view) != null && requireView()
                .findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE
        ) {
            requireView().findViewById<CustomWebView>(R.id.player_view).onResume()
        }
    }

    /**
     * Shows only the first review, replacing anything already in the reviews frame. An empty list
     * hides the whole review block instead.
     */
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun renderReviews(learnModel: LearnModel) {
        val reviewsView =
            LayoutInflater.from(context).inflate(R.layout.reviews_list_item, null, false) as FrameLayout
        if (learnModel.reviews.size > 0) {
            val topRatings = learnModel.reviews
            requireView().findViewById<FrameLayout>(R.id.flReviews).removeAllViews()
            val reviewsModels = topRatings[0]
            // A user id of "-1" gets the anonymous image and a hidden designation. No name, photo
            // or profile link is set for it.
            if (reviewsModels.users.id != "-1") {
                reviewsView.findViewById<TextView>(R.id.name).text = reviewsModels.users.name
                (reviewsView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                    Cache.getDefaultDrawableFromMessageSenderName(context, reviewsModels.users.name)
                )
                // The photo URL is loaded only when it is non-empty and not the default photo.
                // Otherwise the placeholder built from the user's name stays.
                if (reviewsModels.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(reviewsModels.users.profileImg)) {
                    reviewsView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(reviewsModels.users.profileImg)
                }
                reviewsView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openUserProfile(reviewsModels.users)
                    }
                })
            } else {
                reviewsView.findViewById<TextView>(R.id.designation).hide()
                reviewsView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .setActualImageResource(R.drawable.anonymous_default_image)
            }
            MAThemeUtil.setRatingBarColor(reviewsView.findViewById(R.id.ratingBar) as MaRatingBar)
            (reviewsView.findViewById(R.id.ratingBar) as MaRatingBar)
                .rating = reviewsModels.rating.toFloat()
            // The rating bar only displays the rating, so touches are consumed
            (reviewsView.findViewById(R.id.ratingBar) as MaRatingBar)
                .setOnTouchListener { _, _ -> true }
            reviewsView.findViewById<TextView>(R.id.comment).text = reviewsModels.comment
            // createdAt is parsed as a Long before formatting, so a non-numeric value throws
            // NumberFormatException here.
            reviewsView.findViewById<TextView>(R.id.posteddate).text = String.format(
                getString(R.string.str_posted_on),
                "${TimeUtility.formatMessegeTime(reviewsModels.createdAt.toLong())}"
            )
            // Vote counts are hidden in this summary view.
            reviewsView.findViewById<LinearLayout>(R.id.voteCountLayout).hide()
            requireView().findViewById<FrameLayout>(R.id.flReviews).addView(reviewsView)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).hide()
        }
    }



    /**
     * Fits the view to the loaded image's proportions, computed as width divided by height. For
     * example, 800x400 gives an aspect ratio of 2.0. Images at least 100 pixels in both dimensions
     * are stretched to fill with FIT_XY. Smaller ones use CENTER_INSIDE, so they are not scaled
     * up. A null ImageInfo leaves the view unchanged.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            val aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.aspectRatio = aspectRatio
            if (imageInfo.width >= 100 && imageInfo.height >= 100) {
                draweeView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            } else {
                draweeView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            }
        }
    }

    /**
     * Popup listener for a single media item. It passes copy_link and share to the fragment and
     * returns false for every item. It keeps the fragment and the item; the position argument is
     * not stored.
     */
    class MyMenuItemClickListener(
        context: CourseInfoFragment,
        position: Int,
        currItem: MediaGalleryItem
    ) :
        PopupMenu.OnMenuItemClickListener {
        private val currentItem: MediaGalleryItem
        private val fragment: CourseInfoFragment = context
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            val id = menuItem.itemId
            if (id == R.id.copy_link) {
                fragment.handleCopyLink(currentItem)
            } else if (id == R.id.share) {
                fragment.handleShare(currentItem)
            }
            return false
        }

        init {
            currentItem = currItem
        }
    }

    /**
     * The toast appears only when the item has a non-empty link and Utility.copytext reports
     * success.
     */
    fun handleCopyLink(currItem: MediaGalleryItem) {
        val link = currItem.mlink
        if (link != null && link.isNotEmpty() && Utility.copytext(
                currItem
                    .mlink,
                parentActivity
            )
        ) {
            MAToast.makeText(parentActivity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Shares the item's download URL as plain text through a system chooser, not the mlink used by
     * copy link.
     */
    fun handleShare(currItem: MediaGalleryItem) {
        ShareCompat.IntentBuilder.from(parentActivity)
            .setText(currItem.downloadUrl)
            .setType("text/plain")
            .setChooserTitle(getString(R.string.share_link))
            .startChooser()
    }

    /**
     * Full-screen video is moved into the activity's container, and the inline player is hidden
     * while it plays. Leaving full screen reverses both and removes the full-screen view from the
     * container.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onHideCustomView() {
            super.onHideCustomView()
            requireView().findViewById<CustomWebView>(R.id.player_view)
                .visibility = View.VISIBLE
            parentActivity!!.findViewById<FrameLayout>(R.id.videocontainer).visibility = View.GONE
            parentActivity!!.findViewById<FrameLayout>(R.id.videocontainer).removeAllViews()
        }

        /**
         * The custom view supplied by the WebView is added to the activity's videocontainer as is.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            requireView().findViewById<CustomWebView>(R.id.player_view)
                .visibility = View.GONE
            parentActivity!!.findViewById<FrameLayout>(R.id.videocontainer).visibility = View.VISIBLE
            parentActivity!!.findViewById<FrameLayout>(R.id.videocontainer).addView(view)
        }
    }

    /**
     * Constants for the fragment's tag, the collapsed description height and a mutable size value.
     */
    companion object {
        const val TAG = "CourseInfoFragment"
        /**
         * The line count that show less restores on the description.
         */
        const val MAX_LINES = 4
        var DP_50 = 50
    }
}
