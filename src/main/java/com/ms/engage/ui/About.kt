package com.ms.engage.ui

import android.app.Dialog
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.gesture.Prediction
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference
import java.util.Calendar

class About : BaseActivity(), IPushNotifier, View.OnClickListener,
    GestureOverlayView.OnGesturePerformedListener {
    /**
     * Loaded in onCreate before the overlay listener is attached, so the !! in onGesturePerformed
     * only runs on a loaded library.
     */
    private var gestureLibrary: GestureLibrary? = null

    /**
     * Set to "quick" at the end of onCreate and compared to the top prediction name without regard
     * to case.
     */
    private var gestureName: String? = null
    /**
     * Rebuilt on each matching gesture; the previous dialog reference is simply replaced.
     */
    var optionsDialog: Dialog? = null

    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        // Only the first prediction is used, which the gesture library ranks as the best score.
        val predictions = gestureLibrary!!.recognize(gesture)
        if (predictions.size > 0) {
            val prediction: Prediction = predictions.get(0)
            // For example, a top match named "Quick" with score 3.1 opens the dialog, while a
            // "quick" match scoring 0.4 does nothing.
            if (prediction.score > 0.5 && gestureName.equals(prediction.name, ignoreCase = true)
            ) {
                optionsDialog = Dialog(this@About, R.style.CustomAlertDialogStyle)
                optionsDialog!!.setContentView(R.layout.signout_dialog_layout)
                optionsDialog!!.setTitle(R.string.str_select_domain)

                // Hides the layout's own title row so only the domain list and footer show.
                optionsDialog!!.findViewById<View>(R.id.title).setVisibility(View.GONE)

                val urlsList = resources.getStringArray(R.array.url_filters_list)
                val adapter = ArrayAdapter<String?>(
                    applicationContext,
                    R.layout.single_choice_layout,
                    urlsList
                )

                // The footer is added before setAdapter is called, which older ListView versions
                // require.
                val domainList: ListView = ListView(this@About)
                val layout1 = getLayoutInflater().inflate(
                    R.layout.environment_bottom_view,
                    null
                ) as LinearLayout

                val closeButton = layout1.findViewById<View>(R.id.closeBtn) as Button
                val showOCPremiunCheckBox =
                    layout1.findViewById<View>(R.id.chkbox1) as CheckBox
                // The checkbox starts from the "show_oc_premium" preference and is unchecked when
                // that preference has never been stored.
                showOCPremiunCheckBox.setChecked(
                    PulsePreferencesUtility.get(instance!!.get()!!).getBoolean("show_oc_premium", false)
                )
                (layout1.findViewById<View>(R.id.bottom_layout) as RelativeLayout)
                    .setOnClickListener(CheckBoxToggleClickListener(showOCPremiunCheckBox))
                closeButton.setOnClickListener(AboutDismissListener(this@About))

                domainList.addFooterView(layout1)

                domainList.setAdapter(adapter)
                domainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE)

                // The stored list index defaults to 2, the third entry, when nothing is saved; a
                // stored -1 leaves every row unchecked.
                val pos = SettingPreferencesUtility.get(instance!!.get()!!).getInt(
                    Constants.DOMAIN_URL_PREF,
                    2
                )
                if (pos != -1) {
                    domainList.setItemChecked(pos, true)
                }

                domainList.setOnItemClickListener(DomainUrlItemClickListener)

                // Empties the dialog layout's content container and uses it only to hold the
                // domain list.
                val content: LinearLayout =
                    optionsDialog!!.findViewById<View>(R.id.delete_txt_layout) as LinearLayout
                content.removeAllViews()
                content.addView(domainList)
                optionsDialog!!.show()
            }
        }
    }

    /**
     * Push callbacks are accepted but ignored here.
     */
    override fun gotPush(hm: HashMap<*, *>?) {
    } // ends method

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned first because later calls in onCreate fetch the activity back through this
        // reference.
        instance = WeakReference<About>(this@About)
        Log.d("AppType", " " + EngageApp.getAppType())

        // The menu-drawer layout is used only when bottom navigation is on and "last_logged_in" is
        // stored as false, since it defaults to true.
        val isLast_Loggedin =
            PulsePreferencesUtility.get(instance!!.get()!!).getBoolean("last_logged_in", true)
        if (isBottomNavigationOn && !isLast_Loggedin) {
            setMenuDrawer(R.layout.about_layout);
        } else {
            setContentView(R.layout.about_layout);
        }

        val maToolBar: MAToolBar =
            MAToolBar(instance!!.get(), findViewById<Toolbar?>(R.id.headerbar))
        maToolBar.setActivityName(getString(R.string.about_header), instance!!.get(), true)
        Linkify.addLinks(findViewById<TextView?>(R.id.about_sitelink), Linkify.ALL)


        // The version label keeps its layout text when the version is null or empty.
        val appVersion = Utility.getAppVersion(instance!!.get())


        if (appVersion != null && appVersion.length > 0) {
            (findViewById<View?>(R.id.about_version) as TextView).text =
                String.format(getString(R.string.version), appVersion)
        }


        val year: Int = Calendar.getInstance().get(Calendar.YEAR)
        (findViewById<View?>(R.id.copyright_label) as TextView).text =
            String.format(
                getString(R.string.about_copyright_label),
                "" + year
            )

        (findViewById<View?>(R.id.copyright_label) as TextView).setOnClickListener(
            CrashClickListener.instance
        )


        (findViewById<View?>(R.id.about_supportlink) as TextView).text =
            ConfigurationCache.domainSupportEmail


        (findViewById<View?>(R.id.about_supportlink) as TextView).setLinkTextColor(
            ContextCompat.getColor(
                this,
                R.color.theme_color
            )
        )
        // Linkify runs after the email text is set because it scans the text the view holds at
        // that moment.
        findViewById<View>(R.id.about_supportlink).setVisibility(View.VISIBLE)
        Linkify.addLinks(findViewById<TextView?>(R.id.about_supportlink), Linkify.ALL)


        gestureLibrary = GestureLibraries.fromRawResource(instance!!.get(), R.raw.gestures_quick)
        // finish() does not return early, so the rest of onCreate still runs and attaches the
        // gesture listener.
        if (!gestureLibrary!!.load()) {
            finish()
        }

        val gestures: GestureOverlayView =
            findViewById<GestureOverlayView>(R.id.gestures)
        gestures.addOnGesturePerformedListener(instance!!.get())

        this.gestureName = "quick"

        val aboutSiteLink = findViewById<TextView>(R.id.about_sitelink)
        MAThemeUtil.setTextViewThemeColor(aboutSiteLink)
    }

    override fun onLowMemory() {
        Log.d("About", "onLowMemory : BEGIN")
        Utility.handleLowMemory()
        super.onLowMemory()
        Log.d("About", "onLowMemory : END")
    } // ends method

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item returns true, including those other than home, so none reach the superclass
        // handler.
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
        }
        return true
    } // ends method

    override fun onResume() {
        super.onResume()
        if (PushService.getPushService() != null) {
            val ser = PushService.getPushService()
            // Registration happens on each resume, and the matching unregister happens in onStop,
            // not onPause.
            ser.registerPushNotifier(instance!!.get())
        }
    } // ends method


    override fun onStop() {
        super.onStop()
        if (PushService.getPushService() != null) {
            val ser = PushService.getPushService()
            ser.unRegisterPushNotifier(instance!!.get())
        }
    } // ends method

    /**
     * Clicks are accepted and ignored.
     */
    override fun onClick(v: View) {
    }

    companion object {
        /**
         * Replaced on each onCreate and never cleared here, so it can point at a destroyed
         * activity until the next creation.
         */
        var instance: WeakReference<About>? = null
    }
} // ends class
