/*
 * Shows a reduced settings screen with About, Change password, Send feedback and Logout rows, plus
 * the current user's name and profile photo, inside the Preferences activity. onCreate stores a
 * weak self-reference and onCreateView inflates the shared preferences layout, hiding some rows
 * and showing previousEmpSettingsLayout. onActivityCreated relies on both values to wire the row
 * click listeners and fill the header, so it must run after them. Clicks either launch screens or
 * call Utility helpers. The change-password result and the storage-permission result come back
 * through onActivityResult and onRequestPermissionsResult.
 */
package com.ms.engage.ui.vault

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.About
import com.ms.engage.ui.ChangePasswordScreen
import com.ms.engage.ui.Preferences
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility

import java.lang.ref.WeakReference

class FormerEmployeeSettingsFragment : Fragment(), View.OnClickListener {

    /**
     * Root view inflated in onCreateView; onActivityCreated dereferences it with !!, so it must be
     * set before that callback runs.
     */
    private var viewLayout: View? = null
    /**
     * Casts the host activity to Preferences on the first read and caches it; a null activity
     * leaves the field null so a later read tries again, and a non-Preferences host makes the cast
     * throw.
     */
    var parentActivity: Preferences? = null
        get() {
            if (field == null) {
                field = activity as Preferences?
            }
            return field
        }
        private set

    /**
     * Set in onCreate; while the fragment is alive, get() returns this fragment, which serves as
     * the click listener for the rows.
     */
    private var selfRef: WeakReference<FormerEmployeeSettingsFragment>? = null
    /**
     * Matched in onActivityResult to recognise the result of the change-password screen.
     */
    private val changePasswordRequestCode = 1003 // Request code on change password

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All four rows route to onClick, which tells them apart by view id.
        viewLayout!!.findViewById<View>(R.id.aboutlayout).setOnClickListener(selfRef!!.get())
        viewLayout!!.findViewById<View>(R.id.changePasswordLayout).setOnClickListener(selfRef!!.get())
        viewLayout!!.findViewById<View>(R.id.sendFeedbackLayout).setOnClickListener(selfRef!!.get())
        viewLayout!!.findViewById<View>(R.id.logoutLayout).setOnClickListener(selfRef!!.get())

        val titleTV = requireView().findViewById<TextView>(R.id.profile_menu_label)
        titleTV.text = Engage.myFullName


        // setup profile pic
        val imageView = requireView().findViewById<View>(R.id.profile_menu_icon) as SimpleDraweeView
        imageView.visibility = View.VISIBLE
        // Stays Uri.EMPTY unless a user object exists, its photo is not the default one and its
        // imageUrl is non-null.
        var uri: Uri? = Uri.EMPTY
        val placeholder: Drawable?
        if (Engage.myUser != null) {
            // Photo shape 2 means a circular profile picture
            if (Utility.getPhotoShape(parentActivity) == 2) {
                val roundingParams = imageView.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.roundAsCircle = true
                    imageView.hierarchy.roundingParams = roundingParams
                }
            }
            // The placeholder is set before the URI, so it is in place while the remote image is
            // loading.
            placeholder = Cache.getDefaultDrawableFromUserName(parentActivity, Engage.myUser)
            imageView.hierarchy.setPlaceholderImage(placeholder)
            val user = Engage.myUser
            if (!user.hasDefaultPhoto) {
                val imageUrl = user.imageUrl
                // Each single space is replaced before parsing, so "my photo.png" becomes
                // "my%20photo.png".
                uri = if (imageUrl != null) Uri.parse(imageUrl.replace(" ".toRegex(), "%20")) else Uri.EMPTY
            }
        } else {
            // Without a user object, the placeholder is built from the full name when one exists;
            // otherwise the static dash_profile drawable is used.
            if (Engage.myFullName != null) placeholder = Cache.getDefaultDrawableFromMessageSenderName(parentActivity, Engage.myFullName) else placeholder = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.dash_profile
            )
            imageView.hierarchy.setPlaceholderImage(placeholder)
            uri = Uri.EMPTY
        }
        imageView.setImageURI(uri)
        MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.actionsTitle), ContextCompat.getColor(
                requireContext(),
                R.color.home_text_color
        ))

    }

    override fun onClick(v: View) {

        // Set on the host before the branch, so logout and feedback clicks set it too; the About
        // and password branches set it again.
        parentActivity!!.isActivityPerformed = true
        when (v.id) {
            R.id.aboutlayout -> {
                parentActivity!!.isActivityPerformed = true
                val aboutScreen = Intent(parentActivity, About::class.java)
                startActivity(aboutScreen)
            }

            R.id.changePasswordLayout -> {
                parentActivity!!.isActivityPerformed = true
                val changePasswordScreen = Intent(parentActivity, ChangePasswordScreen::class.java)
                // Started for a result so that onActivityResult can receive the request code given
                // here.
                startActivityForResult(changePasswordScreen, changePasswordRequestCode)
            }

            // Sending feedback needs storage access; without it the request is made here and the
            // send is retried from onRequestPermissionsResult when PERMISSION_REQUEST_CODE comes back.
            R.id.sendFeedbackLayout -> if (PermissionUtil.checkStoragePermission(activity)) {
                Utility.sendFeedback(
                        parentActivity, Utility.getUserEmailID(
                        parentActivity
                ), Utility.getServerUrl(parentActivity), Utility.getUserRole(
                        parentActivity
                ), Utility.getCurrentChannel(parentActivity)
                )
            } else {
                PermissionUtil.askStorageStatePermission(parentActivity)
            }

            // Logout is left to the dialog shown by UiUtility on the host activity.
            R.id.logoutLayout -> UiUtility.showLogOutDialog(parentActivity)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the change-password request is handled; other request codes only reach the
        // superclass.
        if(requestCode == changePasswordRequestCode) {
            // Result code 1020 is returned once the password has been changed
            if(resultCode == 1020) {
                // Any exception from the logout call is caught and printed, so it does not
                // propagate out of this callback.
                try {
                    Utility.logOutPulse(parentActivity)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selfRef = WeakReference(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewLayout = inflater.inflate(R.layout.short_preferences_fragment, container, false)
        // These rows are hidden and previousEmpSettingsLayout is shown; the rows it contains get
        // their listeners in onActivityCreated.
        viewLayout!!.findViewById<View>(R.id.changeHomeScreenIcon).visibility = View.GONE
        viewLayout!!.findViewById<View>(R.id.changeCompanyText).visibility = View.GONE
        viewLayout!!.findViewById<View>(R.id.about_preference_key).visibility = View.GONE
        viewLayout!!.findViewById<View>(R.id.send_feedback_preference).visibility = View.GONE
        viewLayout!!.findViewById<View>(R.id.sign_in_help_preference).visibility = View.GONE
        viewLayout!!.findViewById<View>(R.id.previousEmpSettingsLayout).visibility = View.VISIBLE

        return viewLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray
    ) {

        when (requestCode) {

            // Storage permission request
            PermissionUtil.PERMISSION_REQUEST_CODE -> {

                // An empty permissions array ends the handling without sending or showing a
                // dialog.
                if (permissions.isNotEmpty()) {
                    // Only the first permission is examined. When a rationale should still be
                    // shown, nothing happens here, and the user can tap the row again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                    parentActivity!!,
                                    permissions[0]
                            )
                    ) {
                        // Granted means the feedback send from onClick is retried with the same
                        // arguments. Denied, with no rationale to show, leads to the settings
                        // dialog instead.
                        if (ContextCompat.checkSelfPermission(
                                        parentActivity!!,
                                        permissions[0]
                                ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            Utility.sendFeedback(
                                    parentActivity, Utility.getUserEmailID(
                                    parentActivity
                            ), Utility.getServerUrl(parentActivity),
                                    Utility.getUserRole(parentActivity),
                                    Utility.getCurrentChannel(parentActivity)
                            )
                        } else {
                            PermissionUtil.showPermissionDialogSetting(
                                    parentActivity,
                                    permissions[0],
                                    false
                            )
                        }
                    }
                }


            }
        }
        // The superclass is still called for every request code, including PERMISSION_REQUEST_CODE, after the local
        // handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    companion object {
        const val TAG = "FormerEmployeeSettingsFragment"
    }
}
