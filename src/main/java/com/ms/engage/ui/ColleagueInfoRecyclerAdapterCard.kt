/*
 * Renders a colleague's profile as a RecyclerView list of cards. Position 0 is a header card with
 * level progress, reward balances, action buttons and a compact field list, and every later
 * position is a section card whose rows are rebuilt from its ProfileData on each bind. Both
 * holders walk ProfileData.other and pick a row layout for each KeyValue by its flags (value list,
 * education, experience, address), its type and its key, inflating rows into a LinearLayout that
 * is cleared first so a recycled holder does not keep rows from an earlier bind. The adapter's
 * isSelf flag, changeable through setInEditMode, decides whether edit icons appear and whether an
 * empty section card collapses, while isSelfProfileView, fixed at construction, gates private
 * signatures. Header actions and edit icons start other screens through parentActivity with
 * request code 13 for chat, org chart and share screens and 1515 for profile editing, and
 * typeahead user lists become spans built by buildUserSpan.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Cache.ProfileData
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.orgchart.OrgChartActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.ProgressBarAnimation
import com.ms.engage.widget.RecyclerViewTouchEventBlocker
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import ms.imfusion.model.MConversation

/**
 * Adapter state: fullProfile is the list of sections, one card per entry, and setData can swap it.
 * isSelf starts as the constructor value and setInEditMode can rewrite it later. onClickListener
 * is handed to every visible social button, and each such button carries its handle in the view
 * tag.
 */
class ColleagueInfoRecyclerAdapterCard(
    var fullProfile: ArrayList<ProfileData>,
    var parentActivity: ColleagueProfileView,
    var colleague: EngageUser,
    var isSelf: Boolean,
    private var onClickListener: View.OnClickListener
) : RecyclerView.Adapter<ColleagueInfoRecyclerAdapterCard.OtherCardHolder>() {

    /**
     * True when the profile shown belongs to the signed-in user, found in init by comparing
     * colleague.id with Utility.getFelixID without regard to case. Private signature fields are
     * rendered only when this is true, and unlike isSelf nothing in this class changes it after
     * construction.
     */
    var isSelfProfileView = false
    /**
     * Shared by every bind of this adapter, not kept per holder. The first header bind whose
     * progress falls between 1 and 100 animates the bar and sets this flag, and every later bind
     * sets the progress value directly without animating.
     */
    private var animationPlayed = false

    init {
        isSelfProfileView = colleague.id.equals(
            Utility.getFelixID(parentActivity),
            ignoreCase = true
        )
    }

    /**
     * Position 0 is always the header card, so fullProfile[0] must hold the data meant for the
     * header. Every other position uses the section card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> HEADER
            else -> OTHER
        }
    }

    /**
     * Reads the section for the position and binds it. For OTHER the empty branch falls through to
     * holder.bind, which runs OtherCardHolder.bind, and a view type other than the two constants
     * returns without binding.
     */
    override fun onBindViewHolder(holder: OtherCardHolder, position: Int) {
        val card = fullProfile[position]
        when (holder.itemViewType) {
            HEADER -> (holder as HeaderCardHolder).bind(card)
            OTHER -> {
            }
            else -> return
        }
        holder.bind(card)
    }

    /**
     * Inflates with the RecyclerView as parent and attachToRoot false, so the card keeps the
     * layout params from its XML and the RecyclerView attaches it itself. Any view type that is
     * not HEADER gets the plain section card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherCardHolder {
        return when (viewType) {
            HEADER -> {
                val view = LayoutInflater.from(parentActivity)
                    .inflate(R.layout.profile_header_card_item, parent, false)
                HeaderCardHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parentActivity)
                    .inflate(R.layout.profile_card_item, parent, false)
                OtherCardHolder(view)
            }
        }
    }

    /**
     * One card per section, the header included, so an empty list shows nothing and a list with
     * one entry shows only the header.
     */
    override fun getItemCount(): Int {
        return fullProfile.size
    }

    /**
     * Holder for a section card. It is open so HeaderCardHolder can extend it and override bind,
     * and each bind rebuilds the card's rows from the ProfileData it is given.
     */
    open inner class OtherCardHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** The adapter this holder belongs to (read by the span listeners outside this class). */
        val outer: ColleagueInfoRecyclerAdapterCard get() = this@ColleagueInfoRecyclerAdapterCard

        /**
         * Clears the rows container, adds one inflated row per KeyValue in profileData.other
         * according to its flags, type and key, then collapses or restores the whole card. Rows
         * are inflated with a null parent, which is why InflateParams is suppressed, so the root
         * layout attributes in each row's XML are not applied and addView gives each row the
         * container's default layout params.
         */
        @SuppressLint("InflateParams")
        open fun bind(profileData: ProfileData) {
            itemView.findViewById<TextView>(R.id.headerLabel).text = profileData.label

            // Holders are recycled, so without this removal a card rebound to another section
            // would keep the previous section's rows.
            itemView.findViewById<LinearLayout>(R.id.childs).removeAllViews()
            // A section with no fields adds no rows; it still sets the edit icon and reaches the
            // collapse or restore step below.
            setEditMode(itemView, profileData)
            // Rows appear in the same order as profileData.other. Fields that the branches below
            // skip leave no gap.
            for (child: KeyValue in profileData.other) {
                // Value-list fields hold several values in valueList or attachments. A media field
                // becomes an attachment strip, a user_typeahead field becomes clickable names, and
                // any other value list becomes one comma-joined summary.
                if (child.isValueList) {
                    if (child.type.equals("media", ignoreCase = true)) {
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_attachment_item, null)
                        view.findViewById<TextView>(R.id.attachmentLabel).text = child.label
                        itemView.findViewById<LinearLayout>(R.id.childs).addView(view)
                        // The attachment row is added to the card before
                        // Utility.setUsersAttachments fills its list. That call receives the whole
                        // KeyValue along with its attachments.
                        Utility.setUsersAttachments(
                            view.findViewById<RecyclerViewTouchEventBlocker>(R.id.userAttchementList),
                            child.attachments,
                            parentActivity,
                            child
                        )
                        view.show()
                    } else if (child.type.equals("user_typeahead", ignoreCase = true)) {
                        // A typeahead field with no users adds no row at all, rather than a label
                        // with an empty summary.
                        if (child.valueList.isEmpty()) continue
                        val builder = buildUserSpan(child)
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_child_item, null)
                        view.findViewById<TextView>(R.id.label).text = child.label
                        // ClickableMovementMethod dispatches taps only to spans of type
                        // CustomSpan, calling their onClick. It does not hand other touches on to
                        // LinkMovementMethod's own handling.
                        view.findViewById<TextView>(R.id.summary).movementMethod =
                            ClickableMovementMethod.getInstance()
                        view.findViewById<TextView>(R.id.summary).text = builder.build()
                        itemView.findViewById<LinearLayout>(R.id.childs).addView(view)
                    } else {
                        // Social handles get no row here. The header card shows
                        // colleague.socialMediaHandle as buttons through setSocialBtn instead.
                        if (child.key.equals(
                                "social_media_handles",
                                ignoreCase = true
                            )
                        ) continue

                        if (child.valueList.isEmpty()) continue
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_child_item, null)
                        view.findViewById<TextView>(R.id.label).text = child.label
                        // Keeps only values that are not blank after trimming characters up to the
                        // space code. For values "a", " " and "b" the summary becomes "a,b", with
                        // no space after the comma, and if no value remains the field adds no row.
                        val list_ = ArrayList<String?>()
                        for (v: KeyValue in child.valueList) {
                            if (!v.value.trim { it <= ' ' }
                                    .isEmpty()) list_.add(v.value)
                        }
                        if (list_.isEmpty()) continue
                        // The joined text is parsed as HTML, so markup inside individual values is
                        // rendered rather than shown literally.
                        view.findViewById<TextView>(R.id.summary).text =
                            KUtility.fromHtml(TextUtils.join(",", list_))
                        itemView.findViewById<LinearLayout>(R.id.childs)
                            .addView(view)
                    }
                } else {
                    // Education, experience and address fields carry their data in subFieldsList,
                    // a list of groups in which each group is a list of KeyValue. Every branch
                    // here ends with continue, so none of these fields reaches the signature or
                    // plain-value handling below.
                    if (child.isEducation || child.isExperiance || child.isAddress) {
                        if (child.isAddress) {
                            // Each group in subFieldsList is one address read by position. Index 0
                            // goes to address_type, 1 and 2 to the first two lines, and 3, 4 and 5
                            // are combined into the third line. Index 6 goes through
                            // Utility.getCountryName, and index 7 marks the primary address when
                            // it equals "1".
                            for (list in child.subFieldsList) {
                                val view =
                                    LayoutInflater.from(parentActivity).inflate(
                                        R.layout.colleague_info_expandable_child_layout,
                                        null
                                    )
                                // The expandable child layout is used in address mode: its
                                // parentLayout part is hidden and address_layout is shown.
                                view.findViewById<LinearLayout>(R.id.parentLayout).visibility =
                                    View.GONE
                                view.findViewById<LinearLayout>(R.id.address_layout).visibility =
                                    View.VISIBLE
                                // Each size check guards the index read after it, so a short group
                                // shows fewer lines instead of failing with an index error.
                                if (list.size >= 1 && !list[0].value.isEmpty()) {
                                    view.findViewById<TextView>(R.id.address_type).text =
                                        list[0].value
                                    view.findViewById<TextView>(R.id.address_type).visibility =
                                        View.VISIBLE
                                }
                                // A non-empty index 1 is required for the address to appear at
                                // all, because only this branch adds the row to the card.
                                if (list.size >= 2 && !list[1].value.isEmpty()) {
                                    view.findViewById<TextView>(R.id.address_line1).text =
                                        list[1].value
                                    view.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.VISIBLE
                                    if (list.size >= 3 && !list[2].value.isEmpty()) {
                                        view.findViewById<TextView>(R.id.address_line2).text =
                                            list[2].value
                                        view.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.VISIBLE
                                    } else {
                                        view.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.GONE
                                    }
                                    // Builds the third line from index 3 and ", ", then the state
                                    // name with a trailing space, then index 5. For indices 3 to 6
                                    // holding "Springfield", "IL", "62701" and "US", the text is
                                    // "Springfield, " followed by Utility.getStateName("IL",
                                    // "US"), a space and "62701".
                                    if (list.size >= 4 && !list[3].value.isEmpty()) {
                                        var name = list[3].value + ", "
                                        if (list.size >= 5 &&
                                            !list[4].value.isEmpty()
                                        ) {
                                            // getStateName receives the value at index 6 when the
                                            // group has at least seven entries, and an empty
                                            // string otherwise.
                                            name += "${Utility.getStateName(
                                                list[4].value,
                                                if (list.size >= 7) list[6].value else ""
                                            )} "
                                        }
                                        if (list.size >= 6 &&
                                            !list[5].value.isEmpty()
                                        ) {
                                            name += list[5].value
                                        }
                                        view.findViewById<TextView>(R.id.address_line3).text =
                                            name
                                        view.findViewById<TextView>(R.id.address_line3).visibility =
                                            View.VISIBLE
                                    }

                                    if (list.size >= 7 &&
                                        !list[6].value.isEmpty()
                                    ) {
                                        view.findViewById<TextView>(R.id.address_country).text =
                                            Utility.getCountryName(list[6].value)
                                        view.findViewById<TextView>(R.id.address_country).visibility =
                                            View.VISIBLE
                                    }

                                    if (list.size >= 8 &&
                                        !list[7].value.isEmpty()
                                    ) {
                                        // Only the exact string "1" marks a primary address. Any
                                        // other non-empty value clears the primary label and hides
                                        // it.
                                        if (list[7].value == "1") {
                                            view.findViewById<TextView>(R.id.address_primary).text =
                                                parentActivity.getString(R.string.str_primary_address)
                                            view.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.VISIBLE
                                        } else {
                                            view.findViewById<TextView>(R.id.address_primary).text =
                                                ""
                                            view.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.GONE
                                        }
                                    }
                                    itemView.findViewById<LinearLayout>(R.id.childs)
                                        .addView(view)
                                } else {
                                    view.findViewById<TextView>(R.id.address_type).visibility =
                                        View.GONE
                                    view.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.GONE
                                    view.setPadding(0, 0, 0, 0)
                                    view.findViewById<View>(R.id.divider).visibility = View.GONE
                                }
                            }
                            // Ends this address field here. The education and experience loop
                            // below handles only non-address fields.
                            continue
                        }
                        // Index of the last group, so that a divider is drawn between groups but
                        // not after the last one. With three groups, dividers follow groups 0 and
                        // 1, and with no groups this is -1 and the loop does not run.
                        val filePos = child.subFieldsList.size - 1
                        var currPos = 0
                        for (fields: ArrayList<KeyValue> in child.subFieldsList) {
                            for (fieldRow: KeyValue in fields) {
                                // Empty sub-fields add no row, but the divider after their group
                                // is still added.
                                if (fieldRow.value == null ||
                                    fieldRow.value.isEmpty()
                                ) continue
                                val view =
                                    LayoutInflater.from(parentActivity)
                                        .inflate(R.layout.profile_child_item, null)
                                view.findViewById<TextView>(R.id.label).text = fieldRow.label
                                // A date of ten or fewer characters gets "000" appended, which
                                // multiplies it by 1000, so "1577836800" becomes "1577836800000"
                                // before it is parsed as a Long for the formatters.
                                if (fieldRow.type == "date") {
                                    // A value of "0" skips formatting entirely, so the row shows
                                    // only its label.
                                    if (fieldRow.value != "0") {
                                        // The append writes back into the KeyValue itself, so the
                                        // change outlives this bind. A ten-digit value has
                                        // thirteen characters on the next bind and is left alone.
                                        if (fieldRow.value.length <= 10) fieldRow.value += "000"
                                        try {
                                            var formattedDate_ =
                                                TimeUtility.getFormatForEventDate(
                                                    fieldRow.value.toLong()
                                                )
                                            // Removes any ", 1910" from the formatted text. When
                                            // isShowYear is false the whole text is replaced by
                                            // the year-less format, so this removal only matters
                                            // when the year is shown.
                                            if (formattedDate_.contains(", 1910")) formattedDate_ =
                                                formattedDate_.replace(", 1910", "")
                                            if (!fieldRow.isShowYear) formattedDate_ =
                                                TimeUtility.getFormatForEventDateWithoutYear(
                                                    fieldRow.value.toLong()
                                                )
                                            view.findViewById<TextView>(R.id.label).text =
                                                KUtility.fromHtml(
                                                    formattedDate_
                                                )
                                        } catch (e: Exception) {
                                            // If the value does not parse as a Long, or the
                                            // formatter throws, the row falls back to the stored
                                            // value parsed as HTML.
                                            e.printStackTrace()
                                            view.findViewById<TextView>(R.id.label).text =
                                                KUtility.fromHtml(
                                                    fieldRow.value
                                                )
                                        }
                                    }
                                } else if (fieldRow.key == "kid") {
                                    // A kid field renders its own subFields rather than its value.
                                    // Non-blank values are joined with "<br>" and the trailing
                                    // "<br>" is cut by its length, so "x" and "y" give "x<br>y".
                                    if (fieldRow.subFields.size > 0) {
                                        var formattedData = ""
                                        for (values: KeyValue in fieldRow.subFields) {
                                            if (!values.value.trim()
                                                    .isEmpty()) formattedData +=
                                                values.value + "<br>"
                                        }
                                        if (formattedData.isNotEmpty()) {
                                            formattedData =
                                                formattedData.substring(
                                                    0,
                                                    formattedData.length - "<br>".length
                                                )
                                            view.findViewById<TextView>(R.id.label).text =
                                                KUtility.fromHtml(
                                                    formattedData
                                                )
                                        }
                                    }
                                } else {
                                    view.findViewById<TextView>(R.id.summary).text =
                                        KUtility.fromHtml(
                                            fieldRow.value
                                        )
                                }
                                itemView.findViewById<LinearLayout>(R.id.childs).addView(view)
                            }
                            // Adds the divider only between groups, by comparing the running group
                            // index with filePos.
                            if (currPos < filePos) {
                                val dividerView_ =
                                    LayoutInflater.from(parentActivity)
                                        .inflate(R.layout.headerbar_divider, null)
                                itemView.findViewById<LinearLayout>(R.id.childs)
                                    .addView(dividerView_)
                            }
                            currPos++
                        }
                        continue
                    }
                    // A signature row is shown only on the user's own profile and only for fields
                    // flagged private. In every other case the field adds nothing.
                    if (child.key.equals("signature", ignoreCase = true)) {
                        if (child.isPrivate && isSelfProfileView) {
                            val view =
                                LayoutInflater.from(parentActivity)
                                    .inflate(R.layout.profile_signature_item, null)
                            view.findViewById<TextView>(R.id.singatureLabel).text = child.label
                            view.findViewById<TextView>(R.id.singatureLabel).setTextColor(
                                ContextCompat.getColor(parentActivity, R.color.ack_color)
                            )
                            // A type of "name" means the signature is text drawn in the font that
                            // KUtility.getRequiredFont picks from child.options. Any other type
                            // passes child.value to processSignatureImage, which loads it as an
                            // image URI into the drawee.
                            if (child.type == "name") {
                                view.findViewById<TextView>(R.id.signatureText).text =
                                    Utility.encodeTags(child.value)
                                view.findViewById<TextView>(R.id.signatureText).typeface =
                                    KUtility.getRequiredFont(
                                        child.options,
                                        parentActivity
                                    )
                                view.findViewById<TextView>(R.id.signatureText).show()
                                view.findViewById<SimpleDraweeView>(R.id.image).hide()
                            } else {
                                view.findViewById<TextView>(R.id.signatureText).hide()
                                view.findViewById<SimpleDraweeView>(R.id.image).show()
                                processSignatureImage(
                                    view.findViewById(R.id.image),
                                    child.value
                                )
                            }
                            itemView.findViewById<LinearLayout>(R.id.childs).addView(view)
                            view.show()
                        }
                    } else {
                        // Plain fields with a null or empty value get no row.
                        if (child.value == null || child.value.isEmpty()) continue
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_child_item, null)
                        view.findViewById<TextView>(R.id.label).text = child.label
                        // Uses the same date conversion as the sub-field path, but here the result
                        // goes into summary, and a parse failure shows the raw stored value as
                        // plain text.
                        if (child.type == "date") {
                            if (child.value != "0") {
                                if (child.value.length <= 10) child.value += "000"
                                try {
                                    var formattedDate =
                                        TimeUtility.getFormatForEventDate(child.value.toLong())
                                    if (formattedDate.contains(", 1910")) formattedDate =
                                        formattedDate.replace(", 1910", "")
                                    if (!child.isShowYear) formattedDate =
                                        TimeUtility.getFormatForEventDateWithoutYear(
                                            child.value.toLong()
                                        )
                                    view.findViewById<TextView>(R.id.summary).text =
                                        formattedDate
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    view.findViewById<TextView>(R.id.summary).text = child.value
                                }
                            }
                        } else if (child.key == "kid") {
                            // Here each non-blank sub-field becomes a bold label, a line break and
                            // its value, for example "<b>Name </b> <br> x<br>". The final "<br>"
                            // is removed by length before the text is parsed as HTML.
                            if (child.subFields.size > 0) {
                                var formattedData = ""
                                for (values: KeyValue in child.subFields) {
                                    if (!values.value.trim { it <= ' ' }
                                            .isEmpty()) formattedData +=
                                        "<b>${values.label} </b> <br> ${values.value}<br>"
                                }
                                if (formattedData.isNotEmpty()) {
                                    formattedData =
                                        formattedData.substring(
                                            0,
                                            formattedData.length - "<br>".length
                                        )
                                    view.findViewById<TextView>(R.id.summary).text =
                                        KUtility.fromHtml(
                                            formattedData
                                        )
                                }
                            }
                        } else {
                            // A manager field that has a man_id becomes a link over its whole
                            // value through ColleagueInfoOtherManagerLinkSpan. That span is given
                            // the field, the row view and this holder.
                            if (child.key.equals("manager", ignoreCase = true) &&
                                !child.man_id.isNullOrEmpty()
                            ) {
                                val spannable = SpannableStringBuilder(child.value)
                                val clickableSpan =
                                    ColleagueInfoOtherManagerLinkSpan(
                                        child,
                                        view,
                                        this
                                    )
                                spannable.setSpan(
                                    clickableSpan,
                                    0,
                                    spannable.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // A LinkMovementMethod is set so taps on the value's spans are
                                // handled. The link color is set to the home text color.
                                view.findViewById<TextView>(R.id.summary).movementMethod =
                                    LinkMovementMethod.getInstance()
                                view.findViewById<TextView>(R.id.summary).linksClickable =
                                    true
                                view.findViewById<TextView>(R.id.summary).setLinkTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.home_text_color
                                    )
                                )
                                view.findViewById<TextView>(R.id.summary).text = spannable
                            } else {
                                // Other plain values are auto-linked. The three work phone keys
                                // get links only for text matching Utility.getPhoneNumberPattern,
                                // with the "tel:" scheme, and every other key is scanned with
                                // Linkify.ALL.
                                view.findViewById<TextView>(R.id.summary).movementMethod =
                                    LinkMovementMethod.getInstance()
                                // The text must be set before Linkify.addLinks runs, because
                                // addLinks scans and rewrites the TextView's current text.
                                view.findViewById<TextView>(R.id.summary).text = child.value
                                view.findViewById<TextView>(R.id.summary)
                                    .setLinkTextColor(
                                        ContextCompat.getColor(
                                            parentActivity,
                                            R.color.home_text_color
                                        )
                                    )
                                if (child.key.equals(
                                        "work_landline",
                                        ignoreCase = true
                                    ) ||
                                    child.key.equals(
                                        "work_mobile",
                                        ignoreCase = true
                                    ) ||
                                    child.key.equals(
                                        "work_fax",
                                        ignoreCase = true
                                    )
                                ) {
                                    Linkify.addLinks(
                                        view.findViewById<TextView>(R.id.summary),
                                        Utility.getPhoneNumberPattern(),
                                        "tel:",
                                        Linkify.sPhoneNumberMatchFilter,
                                        Linkify.sPhoneNumberTransformFilter
                                    )
                                } else Linkify.addLinks(
                                    view.findViewById<TextView>(R.id.summary),
                                    Linkify.ALL
                                )
                            }
                        }
                        itemView.findViewById<LinearLayout>(R.id.childs).addView(view)
                    }
                }
            }
            // Once all fields are handled, a card with no rows collapses unless isSelf is set, so
            // in edit mode an empty section still shows together with its edit icon.
            val v = itemView.findViewById<LinearLayout>(R.id.childs)
            if (v.childCount == 0 && !isSelf) {
                val view = itemView.findViewById<RelativeLayout>(R.id.mainLayout)
                view.visibility = View.GONE
                // Zero-by-zero layout params, on top of hiding mainLayout, keep the collapsed card
                // from taking any space in the list. The else branch restores full width and
                // wrapped height because a recycled holder may have been collapsed by an earlier
                // bind.
                itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            } else {
                val view = itemView.findViewById<RelativeLayout>(R.id.mainLayout)
                view.visibility = View.VISIBLE
                itemView.layoutParams =
                    RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
            }

        }

    }

    /**
     * Opens the compose screen for a chat with this colleague. When conversationId is non-blank,
     * the cached conversation is looked up and, if missing, added to the cache with the signed-in
     * user and the colleague as its two members. A null or blank id leaves chat null, and the id
     * is still passed in the extras.
     */
    private fun openChat() {
        val intent = Intent(
            parentActivity,
            MAComposeScreen::class.java
        )
        var chat: MConversation? = null
        if (colleague.conversationId != null &&
            colleague.conversationId.trim { it <= ' ' }.isNotEmpty()
        ) {
            chat = Cache.getConversation(colleague.conversationId)
            if (chat == null) chat =
                Cache.getInstance().addChat(
                    colleague.conversationId,
                    arrayOf(Utility.getFelixID(parentActivity), colleague.id)
                )
        }
        intent.putExtra("conv_id", colleague.conversationId)
        intent.putExtra("colleague_felix_id", colleague.id)
        intent.putExtra("isNewConversation", false)
        intent.putExtra("fromInfo", true)
        // FROM_NOTIFICATION is added only when a conversation exists and its data is not stale.
        if (chat != null && !chat.isDataStale)
            intent.putExtra("FROM_NOTIFICATION", true)
        // markActivityAsPerformed is called before the screen starts, as in openOrgChart and the
        // share actions, all of which use request code 13.
        parentActivity.markActivityAsPerformed()
        parentActivity.startActivityForResult(intent, 13)
    }

    /**
     * Opens the org chart screen for this colleague, identified by the colleague_felix_id extra.
     */
    private fun openOrgChart() {
        val intent = Intent(parentActivity, OrgChartActivity::class.java)
        intent.putExtra("colleague_felix_id", colleague.id)
        parentActivity.markActivityAsPerformed()
        parentActivity.startActivityForResult(intent, 13)
    }

    /**
     * Shows the section's edit icon only when isSelf is true. A click opens EditProfileScreen with
     * the section key and request code 1515. The listener is set again on each bind, so it
     * captures the profileData now shown, while a hidden icon keeps its old listener.
     */
    fun setEditMode(itemView: View, profileData: ProfileData) {
        if (isSelf) {
            itemView.findViewById<ImageView>(R.id.edit).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit).setOnClickListener {
                val intent = Intent(
                    parentActivity,
                    EditProfileScreen::class.java
                )
                intent.putExtra("key", profileData.key)
                // isFromSection is added only when the section has exactly one field and that
                // field's key equals the section key, ignoring case. A section "about" whose only
                // field has key "About" gets the extra, while one with two fields or a different
                // key does not.
                if (profileData.other.size == 1 &&
                    profileData.key.equals(profileData.other[0].key, ignoreCase = true)
                )
                    intent.putExtra("isFromSection", true)
                // Here isActivityPerformed is set directly rather than through
                // markActivityAsPerformed.
                parentActivity.isActivityPerformed = true
                parentActivity.startActivityForResult(
                    intent,
                    1515
                )
            }
        } else itemView.findViewById<ImageView>(R.id.edit).visibility = View.GONE
    }

    /**
     * Same rules as setEditMode, applied to the header card's edit1 icon. The header bind reaches
     * it only when its section has at least one field.
     */
    fun setEditModeHeader(itemView: View, profileData: ProfileData) {
        if (isSelf) {
            itemView.findViewById<ImageView>(R.id.edit1).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit1).setOnClickListener {
                val intent = Intent(
                    parentActivity,
                    EditProfileScreen::class.java
                )
                intent.putExtra("key", profileData.key)
                if (profileData.other.size == 1 &&
                    profileData.key.equals(profileData.other[0].key, ignoreCase = true)
                )
                    intent.putExtra("isFromSection", true)
                parentActivity.isActivityPerformed = true
                parentActivity.startActivityForResult(
                    intent,
                    1515
                )
            }
        } else itemView.findViewById<ImageView>(R.id.edit1).visibility = View.GONE
    }

    /**
     * Replaces the list reference only. Nothing here notifies the RecyclerView, so the caller has
     * to notify the adapter before the new sections are shown.
     */
    fun setData(fullProfile: ArrayList<ProfileData>) {
        this.fullProfile = fullProfile
    }

    /**
     * Reuses isSelf as the edit-mode flag. It decides edit icon visibility and whether empty cards
     * collapse, and it affects only cards bound after the change.
     */
    fun setInEditMode(inEditMode: Boolean) {
        this.isSelf = inEditMode
    }

    /**
     * Loads a signature image from tileUrl with Fresco. The old controller is passed so Fresco can
     * reuse it, animated images play automatically, and a failed load keeps the image already
     * shown. Both intermediate and final images resize the view through applyImageAspectRatio.
     */
    fun processSignatureImage(tileImage: SimpleDraweeView, tileUrl: String) {
        val controllerListener: BaseControllerListener<ImageInfo?> =
            object : BaseControllerListener<ImageInfo?>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    applyImageAspectRatio(tileImage, imageInfo)
                }

                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id, imageInfo)
                    applyImageAspectRatio(tileImage, imageInfo)
                }
            }
        // When build returns null, the view keeps its current controller.
        val controller: AbstractDraweeController<*, *>? =
            Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(tileUrl))
                .setOldController(tileImage.controller)
                .setAutoPlayAnimations(true)
                .setRetainImageOnFailure(true)
                .setControllerListener(controllerListener)
                .build()
        if (controller != null) {
            tileImage.controller = controller
        }
    }

    /**
     * Sizes the drawee from the loaded image: width becomes wrap content and aspectRatio becomes
     * width over height, so a 300 by 100 image gives 3.0. A null imageInfo leaves the view
     * unchanged.
     */
    private fun applyImageAspectRatio(holder: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            holder.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            val width = imageInfo.width
            val height = imageInfo.height
            holder.aspectRatio = width.toFloat() / height
        }
    }

    /**
     * Shows each social button that has a handle at its fixed position in the list,
     * and the social divider whenever the handle list exists.
     */
    private fun setSocialBtn(view: View) {
        // When present, valueList must hold at least four entries, read by position: 0 drives
        // facebookBtn, 1 tweeterBtn, 2 instagramBtn and 3 snapBtn. A null entry or an empty value
        // hides its button, and a visible button stores its handle as the view tag before it is
        // given the shared onClickListener.
        if (colleague.socialMediaHandle != null && colleague.socialMediaHandle.valueList != null) {
            if (colleague.socialMediaHandle.valueList[0] == null ||
                colleague.socialMediaHandle.valueList[0].value.isNullOrEmpty()
            ) {
                view.findViewById<View>(R.id.facebookBtn).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.facebookBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.facebookBtn).tag =
                    colleague.socialMediaHandle.valueList[0].value
                view.findViewById<View>(R.id.facebookBtn)
                    .setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById(R.id.facebookBtn))
            }

            if (colleague.socialMediaHandle.valueList[1] == null ||
                colleague.socialMediaHandle.valueList[1].value.isNullOrEmpty()
            ) {
                view.findViewById<View>(R.id.tweeterBtn).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.tweeterBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.tweeterBtn).tag =
                    colleague.socialMediaHandle.valueList[1].value
                view.findViewById<View>(R.id.tweeterBtn)
                    .setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById(R.id.tweeterBtn))
            }

            if (colleague.socialMediaHandle.valueList[2] == null ||
                colleague.socialMediaHandle.valueList[2].value.isNullOrEmpty()
            ) {
                view.findViewById<View>(R.id.instagramBtn).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.instagramBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.instagramBtn).tag =
                    colleague.socialMediaHandle.valueList[2].value
                view.findViewById<View>(R.id.instagramBtn)
                    .setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById(R.id.instagramBtn))
            }

            if (colleague.socialMediaHandle.valueList[3] == null ||
                colleague.socialMediaHandle.valueList[3].value.isNullOrEmpty()
            ) {
                view.findViewById<View>(R.id.snapBtn).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.snapBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.snapBtn).tag =
                    colleague.socialMediaHandle.valueList[3].value
                view.findViewById<View>(R.id.snapBtn)
                    .setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById(R.id.snapBtn))
            }
            // dividerSocial is shown whenever the handle list exists, even if all four buttons are
            // hidden. The header bind calls this after its progress section, so this setting
            // replaces the divider visibility chosen there.
            view.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
        }
    }

    /**
     * A clickable movement method, which will detect clicks on
     * [CustomSpan] and call
     * [CustomSpan.onClick] on them.
     */
    class ClickableMovementMethod : LinkMovementMethod() {
        /**
         * Handles only down and up. It maps the touch to a character offset and looks for a
         * CustomSpan there; down selects the span's text, up calls its onClick, and either one
         * consumes the event. A touch away from any CustomSpan clears the selection and returns
         * false, as do all other actions such as move and cancel, none of which reach the parent
         * class's handling.
         */
        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent
        ): Boolean {
            val action = event.action
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x: Int = event.x.toInt()
                var y: Int = event.y.toInt()

                // Converts view coordinates to layout coordinates by subtracting padding and
                // adding scroll. A tap at x 50 with 10 px of left padding and no scroll maps to x
                // 40 in the text layout.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                // Collects the spans covering the tapped offset. When several overlap, only the
                // first one returned is used.
                val links = buffer.getSpans(
                    off, off, CustomSpan::class.java
                )
                if (!links.isEmpty()) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0])
                        )
                    }
                    return true
                } else {
                    Selection.removeSelection(buffer)
                }
            }
            return false
        }

        /**
         * One shared instance, created on the first getInstance call and reused for every row that
         * sets it.
         */
        companion object {
            private var instance: ClickableMovementMethod? = null
            fun getInstance(): ClickableMovementMethod {
                if (instance == null) {
                    instance = ClickableMovementMethod()
                }
                return instance!!
            }
        }
    }

    /**
     * Base for spans that color their text and react to taps through ClickableMovementMethod. As
     * an inner class, each span holds a reference to the adapter.
     */
    abstract inner class CustomSpan(color: Int) : ForegroundColorSpan(color) {
        abstract fun onClick(view: View)
    }

    /**
     * A CustomSpan that colors its text but does nothing when tapped.
     */
    open inner class ClickableRoundedBackgroundSpan(i: Int) : CustomSpan(i) {
        override fun onClick(view: View) {
            //Nothing to perform
        }
    }

    /**
     * Holder for the card at position 0, showing the colleague's level and points, reward
     * balances, action buttons, social buttons and a compact list of fields from the ProfileData
     * at that position. Unlike the section card it fills a separate container, childs1, and
     * renders most fields as single "label: value" lines.
     */
    open inner class HeaderCardHolder(view: View) : OtherCardHolder(view) {
        @SuppressLint("SetTextI18n", "InflateParams")
        override fun bind(profileData: ProfileData) {
            // The level label text is set only when both currentLevel and TotalPoints are
            // non-empty, as the level string and level, a " | " separator, and the formatted
            // points string. Otherwise the text is left as it was, and whether the label is
            // visible is decided in the progress section below.
            colleague.currentLevel?.let {
                if (it.isNotEmpty() && colleague.TotalPoints?.isNotEmpty() == true) {
                    val str =
                        "${parentActivity.getString(R.string.str_level)} ${colleague.currentLevel}"
                    val point =
                        String.format(
                            parentActivity.getString(R.string.str_gamification_point_fromated),
                            colleague.TotalPoints
                        )
                    itemView.findViewById<TextView>(R.id.levelLabel).text = "$str | $point"
                }
            }

            // Reward balances are handled only when Utility.shouldShowRewardPoints allows them and
            // parentActivity is a SelfProfileView. Received points over zero show the balance and
            // the redeem action, and allocated points over zero show the giving balance. Outside
            // this branch these views keep whatever state they had.
            if (Utility.shouldShowRewardPoints(
                    parentActivity,
                    null
                ) && parentActivity is SelfProfileView
            ) {
                if (colleague.rewardPointReceived > 0) {
                    itemView.findViewById<TextView>(R.id.redeemPoints).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.redeemNow).visibility =
                        View.VISIBLE
                    MAThemeUtil.setTextViewThemeColor(itemView.findViewById(R.id.redeemNow))
                    itemView.findViewById<TextView>(R.id.redeemNow)
                        .setOnClickListener {
                            // The redeem action opens ConfigurationCache.rewardRedeemUrl with
                            // ACTION_VIEW, so whichever app handles that URI shows it.
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(ConfigurationCache.rewardRedeemUrl)
                            )
                            parentActivity.isActivityPerformed = true
                            parentActivity.startActivity(intent)
                        }
                    itemView.findViewById<TextView>(R.id.redeemPoints).text =
                        KUtility.fromHtml(
                            String.format(
                                parentActivity.getString(
                                    R.string.str_redemption_pts_balance
                                ),
                                colleague.rewardPointReceived
                            )
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.redeemPoints).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.redeemNow).visibility = View.GONE
                }

                if (colleague.rewardPointAllocated > 0) {
                    itemView.findViewById<TextView>(R.id.givingPoints)
                        .visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.givingPoints)
                        .text = KUtility.fromHtml(
                        String.format(
                            parentActivity.getString(R.string.str_giving_pts_balance),
                            colleague.rewardPointAllocated
                        )
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.givingPoints).visibility =
                        View.GONE
                }
            }

            // Progress is shown only when the app type is not 7, the user is not a guest, and
            // userType is present and not "N" in any case.
            val shouldShowProgress: Boolean = (EngageApp.getAppType() != 7 &&
                    !Engage.isGuestUser &&
                    colleague.userType != null &&
                    !colleague.userType.equals("N", ignoreCase = true))

            if (shouldShowProgress) {
                itemView.findViewById<RelativeLayout>(R.id.progressbar_layout)
                    .visibility =
                    View.VISIBLE
                val progressBar: ProgressBar =
                    itemView.findViewById(R.id.horizontal_progressbar)

                val layerDrawable: LayerDrawable =
                    progressBar.progressDrawable as LayerDrawable

                // Tints only the progress layer of the bar with the theme color. The casts expect
                // a LayerDrawable that holds a ClipDrawable under android.R.id.progress.
                val clipDrawable: ClipDrawable = (layerDrawable.findDrawableByLayerId(
                    android.R.id.progress
                ) as ClipDrawable)
                clipDrawable.setColorFilter(
                    ContextCompat.getColor(
                        parentActivity,
                        R.color.theme_color
                    ), PorterDuff.Mode.SRC_IN
                )
                // These views are made visible first and may be hidden again below, once the point
                // values have been checked.
                itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.progressDivider).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
                var show = true
                // show ends up false when either point string is null or empty, or when
                // pointsToClearNextLevel is "0". Both strings must hold integers, since they are
                // parsed with toInt.
                if (!(colleague.currentPoints == null ||
                            colleague.pointsToClearNextLevel == null)
                ) {
                    if (colleague.currentPoints.isNotEmpty() && colleague.pointsToClearNextLevel.isNotEmpty()
                    ) {
                        if (colleague.pointsToClearNextLevel != "0") {
                            // Progress is a whole-number percentage with earned points capped at
                            // the target. 45 of 60 gives 45*100/60 = 75, while 80 of 60 is capped
                            // to 60 and gives 100.
                            var earnPoints = colleague.currentPoints.toInt()
                            val totalPoints = colleague.pointsToClearNextLevel.toInt()
                            if (earnPoints > totalPoints) {
                                earnPoints = totalPoints
                            }
                            var progress: Int = (earnPoints * 100) / totalPoints
                            // On the last level the bar is full and the score text is hidden. On
                            // any other level the score shows earned over total, for example
                            // "45/60".
                            if (colleague.isLastLevel) {
                                progress = 100
                                itemView.findViewById<TextView>(R.id.total_score).visibility =
                                    View.GONE
                            } else {
                                itemView.findViewById<TextView>(R.id.total_score).text =
                                    "$earnPoints/$totalPoints"
                                itemView.findViewById<TextView>(R.id.total_score).visibility =
                                    View.VISIBLE
                            }
                            // Any percentage from 1 to 100 is shown, animated from 0 over 1000 ms
                            // only the first time in this adapter. A percentage of 0 sets the bar
                            // to empty.
                            if (progress in 1..100) {
                                if (!animationPlayed) {
                                    val anim: Animation =
                                        ProgressBarAnimation(
                                            itemView.findViewById(R.id.horizontal_progressbar),
                                            0f,
                                            progress.toFloat()
                                        )
                                    anim.duration = 1000
                                    itemView.findViewById<ProgressBar>(R.id.horizontal_progressbar)
                                        .startAnimation(anim)
                                    animationPlayed = true
                                } else {
                                    itemView.findViewById<ProgressBar>(R.id.horizontal_progressbar)
                                        .progress = progress
                                }
                            } else {
                                itemView.findViewById<ProgressBar>(R.id.horizontal_progressbar)
                                    .progress = 0
                            }
                        } else {
                            show = false
                        }
                    } else {
                        show = false
                    }
                } else {
                    show = false
                }
                // When the values are missing but the colleague is on the last level, the bar is
                // filled and the block stays visible. Missing values on any other level hide the
                // whole progress block along with its label and dividers.
                if (!show && colleague.isLastLevel) {
                    itemView.findViewById<ProgressBar>(R.id.horizontal_progressbar)
                        .progress = 100
                }
                if (!show && !colleague.isLastLevel) {
                    itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.GONE
                    itemView.findViewById<View>(R.id.progressDivider).visibility = View.GONE
                    itemView.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.progressDivider).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.GONE
                itemView.findViewById<View>(R.id.progressDivider).visibility = View.GONE
                itemView.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
            }

            // The chat action needs an app type other than 7 and AppManager.isMangoChat, and a
            // click runs openChat.
            if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
                itemView.findViewById<LinearLayout>(R.id.sendIm).visibility =
                    View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(
                        R.id.sendIm
                    ).findViewById(R.id.send_im)
                )
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(
                        R.id.sendIm
                    ).findViewById(R.id.send_im_icon)
                )
                itemView.findViewById<LinearLayout>(R.id.sendIm)
                    .setOnClickListener { openChat() }
            } else {
                itemView.findViewById<LinearLayout>(R.id.sendIm).visibility =
                    View.GONE
            }

            // The org chart action requires Utility.isServerVersion15_5, org charts enabled in
            // ConfigurationCache, and a user who is not a guest.
            if (Utility.isServerVersion15_5(parentActivity) &&
                (ConfigurationCache.isOrgChartEnable && !Engage.isGuestUser)
            ) {
                itemView.findViewById<LinearLayout>(R.id.org_chart).visibility =
                    View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(
                        R.id.org_chart
                    ).findViewById(R.id.org_chart_text)
                )
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(
                        R.id.org_chart
                    ).findViewById(R.id.org_chart_icon)
                )
                itemView.findViewById<LinearLayout>(R.id.org_chart)
                    .setOnClickListener { openOrgChart() }
            } else {
                itemView.findViewById<LinearLayout>(R.id.org_chart).visibility =
                    View.GONE
            }

            // The award action is offered only when parentActivity is not a SelfProfileView, the
            // user is not a guest, the colleague's userType is not "G", and awards are enabled in
            // both AppManager and ConfigurationCache.
            if (AppManager.isMangoAwards &&
                parentActivity !is SelfProfileView && !Engage.isGuestUser &&
                (colleague.userType == null || colleague.userType != "G")
                && ConfigurationCache.allowColleagueAwards
            ) {
                itemView.findViewById<LinearLayout>(R.id.sendReward).visibility =
                    View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(R.id.sendReward)
                        .findViewById(R.id.send_award)
                )
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(R.id.sendReward)
                        .findViewById(R.id.send_award_icon)
                )
                itemView.findViewById<LinearLayout>(R.id.sendReward)
                    .setOnClickListener {
                        val intent = Intent(
                            parentActivity,
                            ShareScreen::class.java
                        )
                        if (Engage.isGuestUser)
                            MAToast.makeText(
                                parentActivity,
                                parentActivity.getString(R.string.not_authorized),
                                Toast.LENGTH_SHORT
                            )
                        else {
                            intent.putExtra(
                                "FILTER_STRING",
                                parentActivity.getString(R.string.str_give_an_award)
                            )
                            intent.putExtra("felixId", colleague.id)
                            // The share screen gets its preselection through the static
                            // Cache.selectionMap. It is replaced by a new map holding only this
                            // colleague, keyed by id, so any earlier selection is dropped.
                            Cache.selectionMap = HashMap()
                            Cache.selectionMap[colleague.id] =
                                colleague
                        }
                        // pendingShareProfile is set on the parent before the share screen starts
                        // with request code 13.
                        parentActivity.pendingShareProfile = true
                        parentActivity.markActivityAsPerformed()
                        parentActivity.startActivityForResult(
                            intent,
                            13
                        )
                    }
            } else itemView.findViewById<LinearLayout>(R.id.sendReward)
                .visibility = View.GONE

            // The direct-message action depends only on AppManager.isMangoMessages. Its click
            // checks for a guest and returns after the toast without opening anything.
            if (!AppManager.isMangoMessages)
                itemView.findViewById<LinearLayout>(R.id.sendDM).visibility =
                    View.GONE
            else {
                itemView.findViewById<LinearLayout>(R.id.sendDM).visibility =
                    View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(R.id.sendDM)
                        .findViewById(R.id.send_msg)
                )
                MAThemeUtil.setTextViewThemeColor(
                    itemView.findViewById<LinearLayout>(R.id.sendDM)
                        .findViewById(R.id.send_msg_icon)
                )
                itemView.findViewById<LinearLayout>(R.id.sendDM)
                    .setOnClickListener {
                        val intent = Intent(
                            parentActivity,
                            ShareScreen::class.java
                        )
                        if (Engage.isGuestUser) {
                            MAToast.makeText(
                                parentActivity,
                                parentActivity.getString(R.string.not_authorized),
                                Toast.LENGTH_SHORT
                            )
                            return@setOnClickListener
                        } else {
                            intent.putExtra(
                                "FILTER_STRING",
                                parentActivity.getString(R.string.send_direct_messages)
                            )
                            intent.putExtra("felixId", colleague.id)
                            // isDirectMessage sets this request apart from the award request,
                            // which opens the same ShareScreen with a different FILTER_STRING.
                            intent.putExtra("isDirectMessage", true)
                            Cache.selectionMap = HashMap()
                            Cache.selectionMap[colleague.id] =
                                colleague
                        }
                        parentActivity.pendingShareProfile = true
                        parentActivity.markActivityAsPerformed()
                        parentActivity.startActivityForResult(
                            intent,
                            13
                        )
                    }
            }

            // Social buttons are filled from colleague.socialMediaHandle, not from profileData.
            setSocialBtn(itemView)

            MAThemeUtil.setTextViewThemeColor(
                itemView.findViewById<LinearLayout>(
                    R.id.actionsIcon
                ).findViewById(R.id.more_options)
            )
            MAThemeUtil.setTextViewThemeColor(
                itemView.findViewById<LinearLayout>(
                    R.id.actionsIcon
                ).findViewById(R.id.more_action_icon)
            )
            // The more-options popup is anchored to the more_action_icon view inside actionsIcon,
            // with true passed as its first argument.
            itemView.findViewById<LinearLayout>(R.id.actionsIcon)
                .setOnClickListener {
                    parentActivity.showMoreOptionPopup(
                        true,
                        itemView.findViewById<LinearLayout>(
                            R.id.actionsIcon
                        ).findViewById(R.id.more_action_icon)
                    )
                }

            itemView.findViewById<LinearLayout>(R.id.childs1).removeAllViews()
            // The counter is held in an AtomicReference, and the same object is later handed to
            // ColleagueInfoHeaderManagerLinkSpan, so changes made here are visible through that
            // reference.
            val visibleCount = AtomicReference<Int?>(0)
            // A section with no fields hides the list and its divider and returns early, before
            // setEditModeHeader runs. The edit1 icon then keeps whatever state the layout or an
            // earlier bind left it in.
            if (profileData.other.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.childs1).visibility =
                    View.GONE
                itemView.findViewById<View>(R.id.divider1).visibility = View.GONE
                return
            }
            itemView.findViewById<LinearLayout>(R.id.childs1).visibility =
                View.VISIBLE
            itemView.findViewById<View>(R.id.divider1).visibility = View.VISIBLE
            setEditModeHeader(itemView, profileData)
            for (child: KeyValue in profileData.other) {
                // first_name and last_name are never listed in the header. The skip for the first
                // three counted fields covers every field that is not education, experience or
                // address, value lists included, except media and signature fields.
                if (!child.isEducation && !child.isExperiance && !child.isAddress) {
                    if (child.key.equals("first_name", ignoreCase = true) ||
                        child.key.equals("last_name", ignoreCase = true)
                    ) continue
                    // The first three plain fields with a value are counted but not listed here
                    if (visibleCount.get()!! < 3 &&
                        !child.type.equals("media", ignoreCase = true) &&
                        !child.key.equals("signature", ignoreCase = true)
                    ) {
                        // A skipped field advances the count only when its value is non-empty, so
                        // empty fields do not use up the three places. For plain fields title
                        // (empty), department, location, phone and email, title is skipped without
                        // being counted, the next three are skipped and counted, and email is the
                        // first one listed.
                        if (!child.value.isNullOrEmpty()) visibleCount.set(visibleCount.get()!! + 1)
                        continue
                    }
                }
                if (child.isValueList) {
                    if (child.type.equals("media", ignoreCase = true)) {
                        val view = LayoutInflater.from(parentActivity)
                            .inflate(R.layout.profile_attachment_item, null)
                        view.findViewById<TextView>(R.id.attachmentLabel).text =
                            child.label
                        itemView.findViewById<LinearLayout>(R.id.childs1).addView(view)
                        Utility.setUsersAttachments(
                            view.findViewById<RecyclerViewTouchEventBlocker>(R.id.userAttchementList),
                            child.attachments,
                            parentActivity,
                            child
                        )
                        view.show()
                    } else if (child.type.equals("user_typeahead", ignoreCase = true)) {
                        // The typeahead row here starts with the bold field label, because
                        // buildUserSpan is called with showLabel set to true.
                        if (child.valueList.isEmpty()) continue
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_child_item_header, null)
                        val summaryText = view.findViewById<TextView>(R.id.label1)
                        summaryText.movementMethod =
                            ClickableMovementMethod.getInstance()
                        val builder = buildUserSpan(child, true)
                        view.findViewById<TextView>(R.id.label1).text = builder.build()
                        itemView.findViewById<LinearLayout>(R.id.childs1).addView(view)
                    } else {
                        // Unlike the section card, the header adds the row for other value lists
                        // even when valueList is empty or no value survives the blank filter. In
                        // that case label1 is left as inflated.
                        if (child.key.equals(
                                "social_media_handles",
                                ignoreCase = true
                            )
                        ) continue
                        val view =
                            LayoutInflater.from(parentActivity)
                                .inflate(R.layout.profile_child_item_header, null)
                        if (child.valueList.size > 0) {
                            val summary = ArrayList<String?>()
                            for (v: KeyValue in child.valueList) {
                                if (!v.value.trim { it <= ' ' }
                                        .isEmpty()) summary.add(v.value)
                            }
                            // Formats a bold label, a colon and the comma-joined values, for
                            // example "<b>Skills</b>: a,b".
                            if (!summary.isEmpty()) view
                                .findViewById<TextView>(R.id.label1).text =
                                KUtility.fromHtml(
                                    "<b>" + child.label
                                        .toString() + "</b>: " + TextUtils.join(
                                        ",",
                                        summary
                                    )
                                )
                        }
                        itemView.findViewById<LinearLayout>(R.id.childs1).addView(view)
                    }
                } else {
                    if (child.isEducation || child.isExperiance || child.isAddress) {
                        // Addresses use the same positional reading as in the section card, and
                        // the rows added here do not change visibleCount.
                        if (child.isAddress) {
                            for (list in child.subFieldsList) {
                                val view =
                                    LayoutInflater.from(parentActivity).inflate(
                                        R.layout.colleague_info_expandable_child_layout,
                                        null
                                    )
                                view.findViewById<LinearLayout>(R.id.parentLayout).visibility =
                                    View.GONE
                                view.findViewById<LinearLayout>(R.id.address_layout).visibility =
                                    View.VISIBLE
                                if (list.size >= 1 && !list[0].value.isEmpty()) {
                                    view.findViewById<TextView>(R.id.address_type).text =
                                        list[0].value
                                    view.findViewById<TextView>(R.id.address_type).visibility =
                                        View.VISIBLE
                                }
                                if (list.size >= 2 && !list[1].value.isEmpty()) {
                                    view.findViewById<TextView>(R.id.address_line1).text =
                                        list[1].value
                                    view.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.VISIBLE
                                    if (list.size >= 3 && !list[2].value.isEmpty()) {
                                        view.findViewById<TextView>(R.id.address_line2).text =
                                            list[2].value
                                        view.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.VISIBLE
                                    } else {
                                        view.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.GONE
                                    }
                                    if (list.size >= 4 && !list[3].value.isEmpty()) {
                                        var name = list[3].value + ", "
                                        if (list.size >= 5 &&
                                            !list[4].value.isEmpty()
                                        ) {
                                            name += "${Utility.getStateName(
                                                list[4].value,
                                                if (list.size >= 7) list[6].value else ""
                                            )} "
                                        }
                                        if (list.size >= 6 &&
                                            !list[5].value.isEmpty()
                                        ) {
                                            name += list[5].value
                                        }
                                        view.findViewById<TextView>(R.id.address_line3).text =
                                            name
                                        view.findViewById<TextView>(R.id.address_line3).visibility =
                                            View.VISIBLE
                                    }

                                    if (list.size >= 7 &&
                                        !list[6].value.isEmpty()
                                    ) {
                                        view.findViewById<TextView>(R.id.address_country).text =
                                            Utility.getCountryName(list[6].value)
                                        view.findViewById<TextView>(R.id.address_country).visibility =
                                            View.VISIBLE
                                    }

                                    if (list.size >= 8 &&
                                        !list[7].value.isEmpty()
                                    ) {
                                        if (list[7].value == "1") {
                                            view.findViewById<TextView>(R.id.address_primary).text =
                                                parentActivity.getString(R.string.str_primary_address)
                                            view.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.VISIBLE
                                        } else {
                                            view.findViewById<TextView>(R.id.address_primary).text =
                                                ""
                                            view.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.GONE
                                        }
                                    }
                                    itemView.findViewById<LinearLayout>(R.id.childs1)
                                        .addView(view)
                                } else {
                                    view.findViewById<TextView>(R.id.address_type).visibility =
                                        View.GONE
                                    view.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.GONE
                                    view.setPadding(0, 0, 0, 0)
                                    view.findViewById<View>(R.id.divider).visibility = View.GONE
                                }
                            }
                            continue
                        }
                        // In the header, education and experience become one line per non-empty
                        // sub-field, written as "label: value" with the label in ack_color. Unlike
                        // the section card, no dividers separate the groups and no date or kid
                        // formatting is applied.
                        for (fields: ArrayList<KeyValue> in child.subFieldsList) {
                            for (fieldRow: KeyValue in fields) {
                                if (fieldRow.value == null ||
                                    fieldRow.value.isEmpty()
                                ) continue
                                val view =
                                    LayoutInflater.from(parentActivity)
                                        .inflate(R.layout.profile_child_item_header, null)
                                view.findViewById<TextView>(R.id.label1).text =
                                    KUtility.fromHtml(
                                        "<font color='" + ContextCompat.getColor(
                                            parentActivity,
                                            R.color.ack_color
                                        ) + "'>" + fieldRow.label + "</font>" + ": " + fieldRow.value
                                    )
                                itemView.findViewById<LinearLayout>(R.id.childs1)
                                    .addView(view)
                            }
                        }
                        continue
                    }
                    if (child.key.equals("signature", ignoreCase = true)) {
                        // The header also requires a non-empty value before it shows a private
                        // signature, and it centers the signature label. Signature fields are
                        // never counted and always end with continue.
                        if (!child.value.isNullOrEmpty() && child.isPrivate && isSelfProfileView) {
                            val view =
                                LayoutInflater.from(parentActivity)
                                    .inflate(R.layout.profile_signature_item, null)
                            view.findViewById<TextView>(R.id.singatureLabel).text =
                                child.label
                            view.findViewById<TextView>(R.id.singatureLabel)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.ack_color
                                    )
                                )
                            view.findViewById<TextView>(R.id.singatureLabel).gravity =
                                Gravity.CENTER_HORIZONTAL
                            // For a text signature the image view is left as inflated rather than
                            // hidden.
                            if (child.type == "name") {
                                view.findViewById<TextView>(R.id.signatureText).text =
                                    Utility.encodeTags(child.value)
                                view.findViewById<TextView>(R.id.signatureText).typeface =
                                    KUtility.getRequiredFont(
                                        child.options,
                                        parentActivity
                                    )
                                view.findViewById<TextView>(R.id.signatureText).show()
                            } else {
                                view.findViewById<TextView>(R.id.signatureText).hide()
                                view.findViewById<SimpleDraweeView>(R.id.image).show()
                                processSignatureImage(
                                    view.findViewById(R.id.image),
                                    child.value
                                )
                            }
                            itemView.findViewById<LinearLayout>(R.id.childs1)
                                .addView(view)
                            view.show()
                        }
                        continue
                    }
                    // From here each field builds one label1 line, and applied decides whether
                    // that line is added and counted in visibleCount.
                    if (child.value == null || child.value.isEmpty()) continue
                    val view =
                        LayoutInflater.from(parentActivity)
                            .inflate(R.layout.profile_child_item_header, null)
                    var applied = false
                    // Dates use the same conversion as in the section card and are written as a
                    // colored "label: date" line. applied is set for every date field, so a "0"
                    // date is still added and counted, with label1 left as inflated.
                    if (child.type == "date") {
                        if (child.value != "0") {
                            if (child.value.length <= 10) child.value += "000"
                            try {
                                var formattedDate =
                                    TimeUtility.getFormatForEventDate(child.value.toLong())
                                if (formattedDate.contains(", 1910")) formattedDate =
                                    formattedDate.replace(", 1910", "")
                                if (!child.isShowYear) formattedDate =
                                    TimeUtility.getFormatForEventDateWithoutYear(
                                        child.value.toLong()
                                    )
                                view.findViewById<TextView>(R.id.label1).text =
                                    KUtility.fromHtml(
                                        "<font color='" + ContextCompat.getColor(
                                            parentActivity,
                                            R.color.ack_color
                                        ) + "'>" + child.label + "</font>" + ": " + formattedDate
                                    )
                            } catch (e: Exception) {
                                // If parsing or formatting fails, the line shows the bold label
                                // and the stored value instead.
                                e.printStackTrace()
                                view.findViewById<TextView>(R.id.label1).text =
                                    KUtility.fromHtml(
                                        "<b>" + child.label + "</b>: " + child.value
                                    )
                            }
                        }
                        applied = true
                    } else if (child.key == "kid") {
                        // Kid fields get the same bold-label and line-break layout as in the
                        // section card, prefixed by the colored field label. The row is added and
                        // counted even when no sub-field has a value.
                        if (child.subFields.size > 0) {
                            var formattedData = ""
                            for (values: KeyValue in child.subFields) {
                                if (!values.value.trim { it <= ' ' }
                                        .isEmpty()) formattedData += "<b>${values.label} </b> <br> ${values.value}<br>"
                            }
                            if (formattedData.isNotEmpty()) {
                                formattedData =
                                    formattedData.substring(
                                        0,
                                        formattedData.length - "<br>".length
                                    )
                                view.findViewById<TextView>(R.id.label1).text =
                                    KUtility.fromHtml(
                                        "<font color='" + ContextCompat.getColor(
                                            parentActivity,
                                            R.color.ack_color
                                        ) + "'>" + child.label + "</font>" + ": " + formattedData
                                    )
                            }
                        }
                        applied = true
                    } else {
                        if (child.key.equals("manager", ignoreCase = true) &&
                            !child.man_id.isNullOrEmpty()
                        ) {
                            // The manager line is built from HTML, and the link span covers only
                            // the part after the label and ": ". Its start offset is the label's
                            // length plus two, so for the label "Manager" the span starts at 9.
                            val label_value = KUtility.fromHtml(
                                "<font color='" + ContextCompat.getColor(
                                    parentActivity,
                                    R.color.ack_color
                                ) + "'>" + child.label + "</font>" + ": " + child.value
                            )
                            val spannable = SpannableStringBuilder(label_value)
                            val clickableSpan =
                                ColleagueInfoHeaderManagerLinkSpan(
                                    child,
                                    view,
                                    this,
                                    visibleCount
                                )
                            view.findViewById<TextView>(R.id.label1).movementMethod =
                                LinkMovementMethod.getInstance()
                            spannable.setSpan(
                                clickableSpan,
                                (child.label + ": ").length,
                                spannable.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            view.findViewById<TextView>(R.id.label1).linksClickable =
                                true
                            view.findViewById<TextView>(R.id.label1).setLinkTextColor(
                                ContextCompat.getColor(
                                    parentActivity,
                                    R.color.home_text_color
                                )
                            )
                            view.findViewById<TextView>(R.id.label1).text = spannable
                            applied = true
                        } else {
                            // A plain value of exactly "0" drops the row and is not counted.
                            if (child.value == "0") applied = false
                            else {
                                view.findViewById<TextView>(R.id.label1).movementMethod =
                                    LinkMovementMethod.getInstance()
                                view.findViewById<TextView>(R.id.label1).linksClickable =
                                    true
                                view.findViewById<TextView>(R.id.label1).setLinkTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.home_text_color
                                    )
                                )
                                // Utility.linkifyHtml receives the whole HTML line with
                                // Linkify.ALL. The three work phone keys also get phone-pattern
                                // links with the "tel:" scheme, added on top of the text that was
                                // just set.
                                view.findViewById<TextView>(R.id.label1).text =
                                    Utility.linkifyHtml(
                                        "<font color='" + ContextCompat.getColor(
                                            parentActivity,
                                            R.color.ack_color
                                        ) + "'>" + child.label + "</font>" + ": " + child.value,
                                        Linkify.ALL
                                    )
                                if (child.key.equals("work_landline", ignoreCase = true) ||
                                    child.key.equals("work_mobile", ignoreCase = true) ||
                                    child.key.equals("work_fax", ignoreCase = true)
                                ) {
                                    Linkify.addLinks(
                                        view.findViewById<TextView>(R.id.label1),
                                        Utility.getPhoneNumberPattern(),
                                        "tel:",
                                        Linkify.sPhoneNumberMatchFilter,
                                        Linkify.sPhoneNumberTransformFilter
                                    )
                                }
                                applied = true
                            }
                        }
                    }
                    // Only lines marked applied reach the list, and each one raises visibleCount
                    // by one.
                    if (applied) {
                        itemView.findViewById<LinearLayout>(R.id.childs1).addView(view)
                        visibleCount.set(visibleCount.get()!! + 1)
                    }
                }
            }
            // After the loop, the list and its divider are hidden when nothing was added, which
            // happens when every field was skipped, empty or used up by the first three counted
            // places.
            if (itemView.findViewById<LinearLayout>(R.id.childs1).childCount == 0) {
                itemView.findViewById<LinearLayout>(R.id.childs1).visibility =
                    View.GONE
                itemView.findViewById<View>(R.id.divider1).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.childs1).visibility =
                    View.VISIBLE
                itemView.findViewById<View>(R.id.divider1).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds rounded-background text for a list of users, with one span part per entry, commas
     * between entries, and optionally the field's bold label in front. A leading "~~" is stripped
     * from each entry once, and the entry is colored with the theme color when its key is
     * non-empty and black otherwise.
     */
    private fun buildUserSpan(
        value: KeyValue,
        showLabel: Boolean = false
    ): RoundedCornersBackgroundSpan.Builder {
        val builder: RoundedCornersBackgroundSpan.Builder
        builder = RoundedCornersBackgroundSpan.Builder(parentActivity)
            .setTextPadding(5f)
            .setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)

        if (showLabel) {
            val value_ = "${value.label}:"
            val label = SpannableString(value_)
            label.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.addTextPart(label)
        }
        // size holds the last index. It is shared with every ColleagueInfoUserLinkSpan, together
        // with the builder, and used here to leave out the comma after the last entry, so three
        // users give size 2 and the parts "a", ",", "b", ",", "c".
        val size = AtomicReference<Int?>(value.valueList.size - 1)
        for ((i, currUser) in value.valueList.withIndex()) {
            val string = currUser.value.removePrefix("~~")
            val builder_ = SpannableString(string)

            val textColor_ = if (currUser.key?.isNotEmpty() == true)
                parentActivity.resources.getColor(R.color.theme_color) else parentActivity.resources.getColor(
                R.color.black
            )
            val clickableSpan =
                ColleagueInfoUserLinkSpan(
                    currUser,
                    textColor_,
                    this,
                    builder,
                    size
                )

            // Each span covers its whole entry, from 0 to the entry's length.
            builder_.setSpan(
                clickableSpan,
                0,
                builder_.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.addTextPart(builder_)
            if (i != size.get())
                builder.addTextPart(",")
        }
        return builder
    }

    companion object {
        /**
         * View type ids. Only their being different matters, because getItemViewType returns them
         * and onCreateViewHolder and onBindViewHolder switch on them.
         */
        const val OTHER = 2
        const val HEADER = 5
    }
}
