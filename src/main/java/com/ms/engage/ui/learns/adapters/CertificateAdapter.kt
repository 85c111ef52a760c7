/*
 * Binds certificate records to a RecyclerView. Each row shows either a Fresco-loaded preview image
 * or a placeholder text view, followed by the title, the obtained date, the validity and the
 * expiry status. Tapping a row opens CertificatePreviewActivity, passing the record's fields as
 * extras. Two lists are kept: dataListOriginal holds the full set and is what the inner filter
 * searches, while dataList holds what is displayed and is replaced by filter results. When
 * isFooter is true, one extra footer row follows the items. setListData resets both lists from new
 * data.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ms.engage.R
import com.ms.engage.model.CertificateModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.certificate_item.view.*
import kotlinx.android.synthetic.main.old_feeds_footer_layout.view.*
import java.util.Locale

class CertificateAdapter(dataList: ArrayList<CertificateModel>, context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
    /**
     * When true, getItemCount reports one extra position, which getItemViewType maps to the
     * footer; publishResults turns it off when a filter yields no matches.
     */
    var isFooter = false
    private var filter: CertificateFilter? = null
    /**
     * Displayed list, read by every bind and count; filtering swaps in a new list rather than
     * editing this one.
     */
    var dataList  : ArrayList<CertificateModel>
    /**
     * Unfiltered source that performFiltering always searches, so matches are never lost to an
     * earlier narrower query.
     */
    var dataListOriginal: ArrayList<CertificateModel> = ArrayList()

    init {
        // dataList keeps the caller's own list, while dataListOriginal gets a separate copy of its
        // contents.
        this.dataList = dataList
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }

    var context: Context = context


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CertificateHolder) {
            // Only item holders reach here; the footer position lies past dataList's end and is
            // excluded by the type check.
            val model = dataList[position]

            if(model.previewUrl.isNotEmpty()) {
                holder.itemView.placeHolder.hide()
                holder.itemView.image.show()

                // Both the intermediate and the final image reset the drawee's aspect ratio
                // through updateViewSize, so the row takes the preview's proportions.
                val controllerListener = object : BaseControllerListener<Any?>() {
                    override fun onFinalImageSet(
                        id: String,
                        imageInfo: Any?,
                        anim: Animatable?
                    ) {
                        super.onFinalImageSet(id, imageInfo, anim)
                        val drawView = holder.itemView.image
                        updateViewSize(drawView, imageInfo as ImageInfo?)
                    }

                    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                        super.onIntermediateImageSet(id, imageInfo)
                        val drawView = holder.itemView.image
                        updateViewSize(drawView, imageInfo as ImageInfo?)
                    }
                }

                var controller: DraweeController? = null
                // The bundled placeholder_1 drawable is requested as the low-resolution image and
                // shows until the preview URL loads.
                val builder: PipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(
                        ImageRequestBuilder.newBuilderWithResourceId(R.drawable.placeholder_1)
                            .build()
                    )
                    .setImageRequest(ImageRequest.fromUri(model.previewUrl))

                // Passing the view's existing controller lets Fresco reuse it when the row is
                // recycled; retaining the image on failure keeps the last image shown if the load
                // fails.
                controller = builder.setOldController(holder.itemView.image.controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener).build()

                if (controller != null) {
                    holder.itemView.image.controller = controller
                }
            }else{
                // Without a preview URL, the placeholder view shows the far_fa_image string in
                // white on course_bg_default, and the drawee is hidden.
                try {
                    holder.itemView.placeHolder.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.course_bg_default
                        )
                    )
                    holder.itemView.placeHolder.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    holder.itemView.placeHolder.text = context.getString(R.string.far_fa_image)
                } catch (e: Exception) {

                }
                holder.itemView.image.hide()
                holder.itemView.placeHolder.show()
            }

            holder.itemView.title.text = model.courseName

            // A 10-character obtainedAt is treated as seconds and padded to milliseconds, so
            // "1700000000" becomes 1700000000000; other lengths pass unchanged, and a non-numeric
            // string makes toLong throw.
            var str = model.obtainedAt
            str = if (str.length == 10) {
                str + "000"
            } else {
                str
            }

            holder.itemView.obtainAt.text = String.format(
                context.getString(R.string.str_obtained),
                TimeUtility.formatTimeOfByUserDate(
                    str.toLong()
                )
            )

            // The validity line appears only for non-empty text other than "No Expiry", compared
            // ignoring case.
            if (model.validity.isNotEmpty() && !model.validity.equals("No Expiry", ignoreCase = true)) {
                holder.itemView.validity.text = String.format(
                    context.getString(R.string.str_validity),
                    model.validity
                )
                holder.itemView.validity.show()
            } else {
                holder.itemView.validity.hide()
            }

            val status = model.certificateStatus

            // Status 1 shows the model's expiringText and status 2 the str_expired string; any
            // other status hides expiredOn.
            if(status == 1 || status == 2){
                var expired = ""
                expired = when (status) {
                    1 -> {
                        model.expiringText
                    }
                    2 -> {
                        context.getString(R.string.str_expired)
                    }
                    else -> {
                        ""
                    }
                }

                holder.itemView.expiredOn.text = expired
                holder.itemView.expiredOn.show()
            }else{
                holder.itemView.expiredOn.hide()
            }


            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val i = Intent(
                        context,
                        CertificatePreviewActivity::class.java
                    )
                    i.putExtra("certificateId", model.certificateId)
                    i.putExtra("courseName", model.courseName)
                    i.putExtra("downloadUrl", model.downloadUrl)
                    i.putExtra("courseId",model.courseId)
                    i.putExtra("previewUrl",model.previewUrl)

                    // Marks isActivityPerformed on the host BaseActivity before starting the
                    // preview screen.
                    if(context is BaseActivity)
                        (context as BaseActivity).isActivityPerformed = true
                    context.startActivity(i)


                }
            })
        }
    }

    /**
     * Creates one CertificateFilter on first use and returns that same instance afterwards.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = CertificateFilter()
        }
        return filter
    }

    inner class CertificateFilter : Filter() {

        var count: Int =0
        @SuppressLint("DefaultLocale")
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterPattern = charSequence.toString().lowercase(Locale.getDefault())
            val original = dataListOriginal
            val results = FilterResults()
            val filterDataList = ArrayList<CertificateModel>()
            // Finds the trimmed bounds of the query. st first advances past leading characters <=
            // ' '; once a non-blank one is found, checkStar switches the loop to moving length
            // back past trailing blanks. For example, "  ab " ends with st=2 and length=3, giving
            // "ab". All-blank or empty input leaves an empty range.
            var length = filterPattern.length - 1
            var st = 0
            var checkStar = false
            while (st <= length) {
                var chEmpty = filterPattern[if (checkStar) length else st] <= ' '
                if (checkStar) {
                    if (!chEmpty) {
                        break
                    }
                    length--
                } else if (chEmpty) {
                    st++
                } else {
                    checkStar = true
                }
            }



            /*
                     * If Edit text field is empty set the status back to original
                     * data list.
                    */
            // Emptiness is judged on the trimmed text; matching uses the text as typed.
            if (TextUtils.isEmpty(filterPattern.subSequence(st, length + 1).toString())) {
                // An empty trimmed query restores a fresh copy of the full original list.
                filterDataList.addAll(original)
                results.values = filterDataList
                results.count = original.size
            } else {
                if (original.isNotEmpty()) {
                    for (i in original.indices) {
                        val model = original[i]

                        val data = model.courseName.lowercase(Locale.getDefault())

                        val words: Array<String>

                        words = data.split(" ").toTypedArray()

                        // A course name matches when the pattern appears at the start of a word.
                        // Prefixing a space to both sides lets this contains check catch position
                        // 0 as well. Any space-separated word starting with the pattern also
                        // matches. Because the pattern itself is untrimmed, "intro " matches
                        // "intro to x" but not a name that is just "intro".
                        var addedToList = " $data".contains(" $filterPattern")
                        for (word in words) {
                            // A match has been found, add the
                            // object to the filtered list
                            if (word.startsWith(filterPattern) || word.equals(
                                    filterPattern,
                                    ignoreCase = true
                                )
                            ) {
                                addedToList = true
                                break
                            }
                        }

                        if (addedToList) {

                            filterDataList.add(model)
                        }
                    }
                }
                results.values = filterDataList
                results.count = filterDataList.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
            val result = filterResults.values
            if (result != null) {
                // The filtered list becomes dataList, leaving dataListOriginal untouched; a zero
                // count also drops the footer. Then the whole list is redrawn, and the constraint
                // is kept in oldConstraint.
                dataList = (result as ArrayList<CertificateModel>)
                count = filterResults.count
                if (count == 0)
                    isFooter=false
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }

        var oldConstraint: CharSequence? = ""
    }

    override fun getItemCount(): Int {
        // The footer takes the one extra position after the last item.
        return if (isFooter) dataList.size + 1 else dataList.size
         // adding an extra space for showing footer
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past dataList.size is treated as the footer.
        return if (position<dataList.size)
            VIEW_ITEM
        else
            FOOTER_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val certificateView = LayoutInflater.from(context).inflate(R.layout.certificate_item, parent, false)
            CertificateHolder(certificateView)
        } else {
            val footer: View = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(footer)
        }
    }

    /**
     * Holds no fields; binding reaches the row's views through synthetic lookups on itemView.
     */
    class CertificateHolder(it: View) : RecyclerView.ViewHolder(it) {

    }

    /**
     * Declared inner so it can use the adapter's context; it sets the fetch_more text and the
     * theme colors once per created footer.
     */
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            itemView.old_feeds_id.text = context.getString(R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.old_feeds_id)
            MAThemeUtil.setProgressBarColor(itemView.old_feeds_footer_progressbar)
        }
    }

    fun setListData(listData: ArrayList<CertificateModel>) {
        // Copies the new data into dataListOriginal and refills dataList in place. This drops any
        // filtered view. If no filter has run yet, dataList is still the constructor's list, so
        // that caller's list is cleared and refilled too.
        dataListOriginal = ArrayList(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    internal fun updateViewSize(
        drawView: SimpleDraweeView,
        imageInfo: ImageInfo?
    ) {
        if (imageInfo != null) {
            // The ratio is width over height as a float; for example, an 800×600 image gives about
            // 1.33.
            drawView.setAspectRatio(imageInfo.width.toFloat() / imageInfo.height)
        }
    }
}
