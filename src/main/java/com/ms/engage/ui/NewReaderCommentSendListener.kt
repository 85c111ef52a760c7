/*
 * Send handler for the post reader screen. It builds a local comment from the message field, puts
 * it in the activity's list and the shared temp cache, and redraws the list. Only after that does
 * it send the request, so the comment shows without waiting for a reply. Then it clears the field
 * and hides the keyboard.
 */
package com.ms.engage.ui

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.communication.FeedCommentCreator
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hideKeyboard
import com.ms.engage.widget.ChatCustomEditText
import ms.imfusion.comm.ICacheModifiedListener

internal class NewReaderCommentSendListener(
    private val activity: NewReaderPostDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val editText = activity.findViewById<AppCompatEditText>(R.id.message_edit_text)
        val content: String = UiUtility.getTextFromSpan(editText.text)
        val creator = FeedCommentCreator()
        // Constants.tempId serves as a provisional id, and the current time in milliseconds, as a
        // string, is the timestamp.
        val comment = creator.createComment(
            java.lang.String.valueOf(Constants.tempId), content,
            Engage.myFullName, "Android",
            System.currentTimeMillis().toString(), Engage.felixId, Engage.myUser.imageUrl, false, 0, false
        )
        comment.msgContentType = "PLAIN"
        // If commentsOrder equals NTO in any case, the comment goes first in both lists; otherwise
        // it is added at the end, so both lists keep the same order.
        if (Engage.commentsOrder.equals("NTO", ignoreCase = true)) {
            activity.commentsList.insertElementAt(comment, 0)
            Cache.tempCommentList.add(0, comment)
        } else {
            activity.commentsList.add(comment)
            Cache.tempCommentList.add(comment)
        }
        activity.headerBar?.showProgressLoaderInUI()
        activity.refreshCommentsView()
        // The last argument is the content type PLAIN only when isServerVersion13_00 holds;
        // otherwise it is an empty string.
        RequestUtility.sendFeedCommentRequest(
            "[]", content, activity.feedId, comment,
            activity.instance.get() as ICacheModifiedListener?,
            if (Utility.isServerVersion13_00(activity.instance.get())) comment.msgContentType else ""
        )
        activity.findViewById<ChatCustomEditText>(R.id.message_edit_text).setText("")
        activity.findViewById<WebView>(R.id.postWebView).requestFocus()
        val sendBtnLyt = activity.findViewById<LinearLayout>(R.id.send_btn_lyt)
        // Focus moves to the web view before the keyboard is hidden, so the cleared field no
        // longer holds focus.
        sendBtnLyt.hideKeyboard()
    }
}
