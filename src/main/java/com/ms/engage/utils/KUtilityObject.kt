package com.ms.engage.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.MediaCategoryModel
import ms.imfusion.model.MConversation
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * App-wide helpers that Java reaches as KUtility.INSTANCE.x and Kotlin as KUtility.x. The
 * extension functions of the same package stand in KUtility.kt.
 */
object KUtility {

    private const val TAG = "KUtility"

    /** HTML text as styled text; null reads as empty. */
    fun fromHtml(text: String?): Spanned = fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun fromHtml(text: String?, flags: Int): Spanned = HtmlCompat.fromHtml(text ?: "", flags)

    fun geColorFilter(color: Int, mode: BlendModeCompat): ColorFilter? =
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, mode)

    /** The font family a signature is written in (its options), or the default font. */
    fun getRequiredFont(options: String?, context: Context?): Typeface =
        if (options.isNullOrBlank()) Typeface.DEFAULT else Typeface.create(options.trim(), Typeface.NORMAL)

    /** Flattens nested categories into list, each one level deeper than its parent. */
    fun addChild(list: ArrayList<MediaCategoryModel>, options: ArrayList<MediaCategoryModel>?, level: Int) {
        if (options == null) return
        for (option in options) {
            option.level = level
            list.add(option)
            addChild(list, option.optionList, level + 1)
        }
    }

    @JvmOverloads
    fun openCourseDetail(course: LearnModel, context: Context, fromCurriculum: Boolean = false, isInstructorLed: Boolean = false) {
        // The course screen is named, not linked, so these app-wide helpers build without the learning screens.
        val intent = Intent().setClassName(context, "com.ms.engage.ui.learns.CourseDetailsActivity")
        intent.putExtra("courseId", course.id)
        intent.putExtra("courseName", course.name)
        intent.putExtra("from_curriculum", fromCurriculum)
        intent.putExtra("is_instructor_led", isInstructorLed)
        context.startActivity(intent)
    }

    /** Today's start, 00:00 in the local time zone. */
    val currentMidNight: Date
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time
        }

    /** 20:00 tomorrow in the local time zone. */
    val nextDay8PM: Date
        get() {
            val calendar = Calendar.getInstance()
            calendar.time = currentMidNight
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 20)
            return calendar.time
        }

    fun isSameDay(first: Long, second: Long): Boolean {
        val one = Calendar.getInstance()
        one.timeInMillis = first
        val two = Calendar.getInstance()
        two.timeInMillis = second
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) &&
                one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Country dialling codes as R.array.country_code lists them ("+1", "+44", ...), keyed by the
     * device's time zone id, for the phone fields' default code.
     */
    val countryMapCode: HashMap<String, String>
        get() {
            val map = HashMap<String, String>()
            val zones = mapOf(
                "+1" to listOf("America/New_York", "America/Chicago", "America/Denver", "America/Los_Angeles",
                    "America/Phoenix", "America/Anchorage", "Pacific/Honolulu", "America/Toronto", "America/Vancouver"),
                "+44" to listOf("Europe/London"),
                "+31" to listOf("Europe/Amsterdam"),
                "+49" to listOf("Europe/Berlin"),
                "+33" to listOf("Europe/Paris"),
                "+34" to listOf("Europe/Madrid"),
                "+39" to listOf("Europe/Rome"),
                "+91" to listOf("Asia/Kolkata", "Asia/Calcutta"),
                "+86" to listOf("Asia/Shanghai"),
                "+886" to listOf("Asia/Taipei"),
                "+852" to listOf("Asia/Hong_Kong"),
                "+65" to listOf("Asia/Singapore"),
                "+81" to listOf("Asia/Tokyo"),
                "+61" to listOf("Australia/Sydney", "Australia/Melbourne", "Australia/Perth", "Australia/Brisbane"),
                "+971" to listOf("Asia/Dubai")
            )
            for ((code, ids) in zones) for (id in ids) map[id] = code
            return map
        }

    /** Makes the @mentions and #tags in a tracker field's value open their screens. */
    fun handTrackerMention(entry: Map.Entry<*, *>, textView: TextView, context: Context?) {
        val value = entry.value?.toString() ?: return
        if (context != null && (value.contains("@") || value.contains("#")))
            Utility.linkifyMentionWithHashTags(textView, context, false, false)
    }

    /** Items of both lists, each once, first list first. */
    fun <T> union(first: List<T>?, second: List<T>?): ArrayList<T> {
        val set = LinkedHashSet<T>()
        if (first != null) set.addAll(first)
        if (second != null) set.addAll(second)
        return ArrayList(set)
    }

    fun toIntArray(list: List<Int>): IntArray = list.toIntArray()

    /** Shows the hashtags as chips; closable ones can be removed from the group. */
    fun updateTagsToLayout(chipGroup: ChipGroup, context: Context, tags: ArrayList<HashtagModel>?, closable: Boolean) {
        chipGroup.removeAllViews()
        if (tags == null) return
        for (tag in tags) {
            val chip = Chip(context)
            chip.text = "#" + tag.name
            chip.tag = tag
            chip.isCloseIconVisible = closable
            if (closable) chip.setOnCloseIconClickListener {
                tags.remove(tag)
                chipGroup.removeView(chip)
            }
            chipGroup.addView(chip)
        }
    }

    fun getUiNameOfRole(roleName: String?, context: Context): String = when {
        roleName.equals(Constants.OWNER, ignoreCase = true) -> context.getString(R.string.str_owner)
        roleName.equals(Constants.EDITOR, ignoreCase = true) -> context.getString(R.string.str_editor)
        roleName.equals(Constants.VIEWER_NO_DOWNLOAD, ignoreCase = true) -> context.getString(R.string.str_viewer_no_download)
        else -> context.getString(R.string.str_viewer)
    }

    /** A note's shareable type: "0" lets link holders edit, anything else lets them view. */
    fun getUINameOFShareType(type: String?, context: Context): String =
        context.getString(if (type == "0") R.string.str_edit else R.string.str_view)

    /** The soft keyboard is taken to be open when it covers more than a quarter of the root view. */
    fun keyboardShown(rootView: View): Boolean {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val height = rootView.rootView.height
        return height > 0 && height - rect.bottom > height / 4
    }

    fun showKeyboard(editText: EditText?, context: Context) {
        if (editText == null) return
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Makes sure the app's download folders exist, each with a .nomedia file so that downloaded
     * documents stay out of the gallery apps.
     */
    fun mediaFileForAllFolder(context: Context) {
        val folders = intArrayOf(
            R.string.sdcard_docs_path, R.string.sdcard_docs_downloaded_path, R.string.sdcard_docs_temp_path,
            R.string.sdcard_temp_folder_path, R.string.sdcard_profile_images_path
        )
        for (id in folders) {
            try {
                val folder = File(context.getString(id))
                if (!folder.exists()) folder.mkdirs()
                val noMedia = File(folder, ".nomedia")
                if (folder.isDirectory && !noMedia.exists()) noMedia.createNewFile()
            } catch (e: Exception) {
                Log.d(TAG, "mediaFileForAllFolder() :: " + e.message)
            }
        }
    }

    /** A feed notification; one per feed, replaced when the same feed notifies again. */
    fun showNotification(context: Context, feedId: String?, text: String?, contentIntent: PendingIntent?) {
        val builder = NotificationCompat.Builder(context, Utility.getNotificationChannel(0))
            .setSmallIcon(Utility.getNotificationIcon())
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(fromHtml(text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(fromHtml(text)))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify((feedId ?: "").hashCode(), builder.build())
    }

    /**
     * A chat notification on the channel of its type (1 colleague, 2 team, 9 task). Tapping it
     * opens the conversation through contentIntent (conversationIntent when there is none); the
     * reply box of conversationIntent is its Reply action. With
     * notificationId -1 the conversation id picks the id, so a conversation shows one notification.
     */
    fun showChatNotification(
        context: Context, text: String?, contentIntent: PendingIntent?, type: Int, messageType: String?,
        conversationIntent: PendingIntent?, conversation: MConversation?, conversationId: String?, notificationId: Int
    ) {
        Log.d(TAG, "showChatNotification() :: type $type messageType $messageType")
        val title = conversation?.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.app_name)
        val builder = NotificationCompat.Builder(context, Utility.getNotificationChannel(type))
            .setSmallIcon(Utility.getNotificationIcon())
            .setContentTitle(Utility.decodeTags(title))
            .setContentText(fromHtml(text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(fromHtml(text)))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(contentIntent ?: conversationIntent)
        if (contentIntent != null && conversationIntent != null)
            builder.addAction(0, context.getString(R.string.reply), conversationIntent)
        val id = if (notificationId == -1) (conversationId ?: "").hashCode() else notificationId
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, builder.build())
    }
}
