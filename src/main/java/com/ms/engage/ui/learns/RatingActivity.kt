/*
 * Shows a course rating form or, when the user has already rated and is not editing, the course's
 * ratings in ShowRatingFragment. submit checks for stars, reads the trimmed comment and the
 * show-name box, disables the button and sends the rating through RequestUtility. The result comes
 * back through cacheModified as message 1 to handleUI. An error re-enables the button, 606
 * finishes with RESULT_OK, and 622 makes a shown ShowRatingFragment reload its ratings.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.fragments.ShowRatingFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Rates a course (request 606): stars, an optional comment and whether the name is shown. Extras:
 * "courseId", "ratingDone" (the user already rated: the course's ratings are shown instead, in
 * ShowRatingFragment), "isCourseDone", and for editing a review "isEditReview", "reviewId",
 * "reviewStar", "reviewComment". A saved rating finishes with RESULT_OK.
 */
class RatingActivity : EngageBaseActivity() {

    lateinit var instance: WeakReference<RatingActivity>
    private var courseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rating_activity)
        // Empty when the extra is absent.
        courseId = intent.getStringExtra("courseId") ?: ""
        val headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(ConfigurationCache.lmsCourseLabelSingular, instance.get(), true)

        val isEdit = intent.getBooleanExtra("isEditReview", false)
        // An edit always shows the form. Otherwise the form is hidden and onCreate returns before
        // the submit button is wired.
        if (intent.getBooleanExtra("ratingDone", false) && !isEdit) {
            findViewById<LinearLayout>(R.id.rating_form).visibility = View.GONE
            val fragment = ShowRatingFragment().apply { arguments = Bundle().apply { putString("courseId", courseId) } }
            supportFragmentManager.beginTransaction().replace(R.id.rating_container, fragment).commit()
            return
        }
        if (isEdit) {
            // The star extra is read as a double and set as a float. A missing value gives 0,
            // which submit rejects until the user picks stars.
            findViewById<RatingBar>(R.id.rating_bar).rating = intent.getDoubleExtra("reviewStar", 0.0).toFloat()
            findViewById<EditText>(R.id.rating_comment).setText(intent.getStringExtra("reviewComment") ?: "")
        }
        findViewById<Button>(R.id.rating_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        val rating = findViewById<RatingBar>(R.id.rating_bar).rating
        // Zero stars, the default for a new rating, stops here with a toast, and nothing is sent.
        if (rating <= 0f) {
            Utility.showHeaderToast(this, getString(R.string.uirest2_rating_required), Toast.LENGTH_SHORT)
            return
        }
        val comment = findViewById<EditText>(R.id.rating_comment).text.toString().trim()
        val showName = findViewById<CheckBox>(R.id.rating_show_name).isChecked
        // Stays disabled while the request is pending; only an error result enables it again, and
        // success finishes the screen.
        findViewById<Button>(R.id.rating_submit).isEnabled = false
        // The rating is sent as float text, so 4 stars become "4.0" and 3.5 stars "3.5".
        RequestUtility.giveRatingCourse(instance.get()!!, rating.toString(), comment, courseId, showName)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Posts the request type in arg1, 4 for an error or 3 for success in arg2, and the error
        // text as obj.
        if (!response.isHandled) {
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType,
                if (response.isError) 4 else 3, response.errorString))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what != 1) {
            super.handleUI(msg)
            return
        }
        // Results that arrive after the activity has gone are dropped.
        if (!UiUtility.isActivityAlive(instance.get())) return
        if (msg.arg2 == 4) {
            findViewById<Button>(R.id.rating_submit).isEnabled = true
            if (msg.obj is String && (msg.obj as String).isNotBlank())
                Utility.showHeaderToast(this, msg.obj as String, Toast.LENGTH_SHORT)
            return
        }
        when (msg.arg1) {
            606 -> {
                setResult(RESULT_OK)
                isActivityPerformed = true
                finish()
            }
            622 -> {
                // Reloads only when the ratings page is the one shown and its view exists.
                val fragment = supportFragmentManager.findFragmentById(R.id.rating_container)
                if (fragment is ShowRatingFragment && fragment.view != null) fragment.setRatings()
            }
        }
    }
}
