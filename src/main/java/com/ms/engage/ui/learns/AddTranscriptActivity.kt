/*
 * Runs a two-step wizard in one container. showTemplates and showPeriod each clear the header's
 * actions, add a single text button and swap the fragment, and onPeriodStep records which step is
 * on screen so that Back can step back. The chosen template lives in
 * Cache.selectedTranscriptTemplate, which is cleared on create, and it gates both the Next button
 * and the Next click. Answers the base class leaves unhandled are passed from cacheModified to
 * handleUI as a message with what=1, arg1 set to the request type, arg2 set to 3 or 4 and obj
 * holding the error text. handleUI then redraws the template list or closes the screen.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.learns.adapters.TemplateImageListener
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.ui.learns.fragments.TranscriptTemplatesFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Generates a transcript in two steps: pick a template (TranscriptTemplatesFragment, request 663),
 * then a period (TranscriptPeriodFragment, a custom one with its dates); Generate sends request
 * 665 and closes with RESULT_OK. A tapped template picture is shown large.
 */
class AddTranscriptActivity : EngageBaseActivity(), TemplateImageListener {

    /**
     * A weak reference is passed to the toolbar and the requests in place of this. It is set first
     * in onCreate, before super.onCreate, so it is initialised before any other use.
     */
    lateinit var instance: WeakReference<AddTranscriptActivity>
    private lateinit var headerBar: MAToolBar
    /**
     * Both step fragments are created once with the activity, and the same instances are swapped
     * in on every step change. onClick therefore reads selectedPeriod and the dates from these
     * objects.
     */
    private val templatesFragment = TranscriptTemplatesFragment()
    private val periodFragment = TranscriptPeriodFragment()
    /**
     * This is true while the period fragment is shown. onBackPressed uses it to return to the
     * templates instead of leaving.
     */
    private var onPeriodStep = false

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_transcript_activity)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        // Clearing the value stops a template picked on an earlier visit from enabling Next or
        // being sent. Next stays disabled until a new template is stored.
        Cache.selectedTranscriptTemplate = ""
        showTemplates()
    }

    private fun showTemplates() {
        onPeriodStep = false
        // Each step removes all action views before adding its own button, so only Next or
        // Generate is present. The button's tag, a string resource id, is what onClick switches
        // on.
        headerBar.removeAllActionViews()
        headerBar.setActivityName(getString(R.string.uirest2_add_transcript), instance.get(), true)
        headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), this)
        // This must run after Next is added, because it finds the button by tag. When coming back
        // from the period step, the template is still selected, so Next stays enabled.
        toggleButton()
        supportFragmentManager.beginTransaction().replace(R.id.transcript_container, templatesFragment).commit()
    }

    private fun showPeriod() {
        onPeriodStep = true
        headerBar.removeAllActionViews()
        headerBar.setActivityName(getString(R.string.uirest2_add_transcript), instance.get(), true)
        headerBar.setTextButtonAction(R.string.uirest2_generate, getString(R.string.uirest2_generate), this)
        supportFragmentManager.beginTransaction().replace(R.id.transcript_container, periodFragment).commit()
    }

    /** Next is enabled once a template is picked. */
    fun toggleButton() {
        // On the period step no view has the Next tag, so the lookup returns null and nothing
        // changes.
        headerBar.getActionBtnTextByTag(R.string.str_next)?.isEnabled = Cache.selectedTranscriptTemplate.isNotEmpty()
    }

    /** A template's picture, shown large. */
    override fun imageClickListener(model: TranscriptTemplateModel) {
        // Without a picture url no dialog is opened.
        if (model.featuredImgUrl.isEmpty()) return
        val image = SimpleDraweeView(this)
        image.aspectRatio = 0.77f
        image.setImageURI(model.featuredImgUrl)
        AlertDialog.Builder(this).setTitle(model.name).setView(image).setPositiveButton(R.string.ok, null).show()
    }

    override fun onClick(v: View) {
        when (v.tag) {
            // The template is checked again here, so a click cannot move on without one even if
            // the button state is stale.
            R.string.str_next -> if (Cache.selectedTranscriptTemplate.isNotEmpty()) showPeriod()
            R.string.uirest2_generate -> {
                headerBar.showProgressLoaderInUI()
                // Generate stays disabled while the request runs. handleUI enables it again only
                // on an error, because success closes the screen.
                v.isEnabled = false
                // Dates are sent only for the "custom" period. Every other period passes null for
                // both dates.
                val custom = periodFragment.selectedPeriod == "custom"
                RequestUtility.generateTranscript(instance.get(), Cache.selectedTranscriptTemplate,
                    periodFragment.selectedPeriod,
                    if (custom) periodFragment.fromServerDateSelected else null,
                    if (custom) periodFragment.toServerDateSelected else null)
            }
            else -> super.onClick(v)
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // For example, a failed 665 becomes what=1, arg1=665, arg2=4 and obj set to the error
            // text. A success sets arg2=3.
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
        // The activity may be gone by the time the message runs. In that case nothing, not even
        // the loader, is touched.
        if (!UiUtility.isActivityAlive(instance.get())) return
        headerBar.hideProgressLoaderInUI()
        // On an error the loader is hidden, Generate can be pressed again and any non-blank error
        // text is shown. A failed template request (663) still asks the templates fragment to
        // redraw.
        if (msg.arg2 == 4) {
            headerBar.getActionBtnTextByTag(R.string.uirest2_generate)?.isEnabled = true
            if (msg.obj is String && (msg.obj as String).isNotBlank())
                Utility.showHeaderToast(this, msg.obj as String, Toast.LENGTH_SHORT)
            if (msg.arg1 == 663 && templatesFragment.view != null) templatesFragment.setListData(true)
            return
        }
        when (msg.arg1) {
            // templatesFragment.view is null while the period step is shown, so the list is
            // redrawn only when it is on screen.
            663 -> if (templatesFragment.view != null) templatesFragment.setListData(true)
            665 -> {
                // RESULT_OK tells the caller that the transcript request succeeded.
                setResult(RESULT_OK)
                isActivityPerformed = true
                finish()
            }
        }
    }

    @Deprecated("Back returns from the period step to the templates.")
    override fun onBackPressed() {
        // On the period step, Back returns to the templates and keeps the selection. Only the
        // templates step leaves the screen.
        if (onPeriodStep) {
            showTemplates()
            return
        }
        isActivityPerformed = true
        super.onBackPressed()
    }
}
