/*
 * Shows a dialog explaining that a permission is missing, with a button that opens the system
 * settings page for this app. Callers set the message, the permission type and an optional cancel
 * listener before showing it, because onStart reads these fields each time it binds the layout.
 * The settings button dismisses the dialog and then launches the settings intent. show commits the
 * fragment with state loss allowed and discards IllegalStateException, so a failed commit leaves
 * the dialog unshown without any error.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ms.engage.R
import com.ms.engage.widget.TextAwesome

public class PermissionAlertDialog : DialogFragment() {

    /**
     * Text copied into message_txt during onStart; it is empty unless set before the dialog
     * starts.
     */
    var message : String = ""
    /**
     * Chooses which icons onStart shows: 1 and 3 show two icons plus the pulse view, 2 and 4 show
     * one icon, and any other value, including the default 0, shows none.
     */
    private var permissionType = 0
    /**
     * Assigned to the not_now button as is; while it is null that button gets no click listener.
     */
    private var cancelListener : View.OnClickListener? = null
    /**
     * Returns without doing anything when the fragment has no activity; otherwise opens the
     * details screen for this app's package.
     */
    private fun openAppSettings(activity : Activity?) {
        if(activity == null)
            return
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + activity.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        activity.startActivity(intent)
    }

    public fun cancelBtnListener(onclick : View.OnClickListener)
    {
        cancelListener = onclick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both values are force-unwrapped, so this relies on the dialog and its window already
        // existing; the transparent background lets the layout draw its own shape.
        val window = dialog!!.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(R.layout.permision_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val setting = requireView().findViewById<AppCompatButton>(R.id.setting)
        setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is dismissed before settings opens, so it is not left on screen when
                // the user returns.
                val dialog: Dialog? = this@PermissionAlertDialog.dialog
                dialog?.dismiss()
                openAppSettings(activity)
            }
        })
        val messageView: TextView = requireView().findViewById(R.id.message_txt)
        messageView.text = message
        requireView().findViewById<AppCompatButton>(R.id.not_now).setOnClickListener(cancelListener)

        // Every optional view is hidden first so only the branch below decides what shows. For
        // example, type 3 shows the microphone and folder icons and the pulse view.
        val icon1: TextAwesome = requireView().findViewById(R.id.icon1)
        icon1.visibility = View.GONE
        val icon2: TextAwesome = requireView().findViewById(R.id.icon2)
        icon2.visibility = View.GONE
        val pulsatingView = requireView().findViewById<TextView>(R.id.pulse)
        pulsatingView.visibility = View.GONE
        // Permission types: 1 camera, 2 folder, 3 microphone, 4 phone
        if (permissionType == 1 || permissionType == 3) {
            icon1.setText(if (permissionType == 1) R.string.fa_camera else R.string.fa_microphone)
            icon2.setText(R.string.fa_folder)
            icon1.visibility = View.VISIBLE
            icon2.visibility = View.VISIBLE
            pulsatingView.visibility = View.VISIBLE
        } else if (permissionType == 2) {
            icon1.setText(R.string.fa_folder)
            icon1.visibility = View.VISIBLE
        }else if(permissionType == 4){
            icon1.setText(R.string.fa_phone_square)
            icon1.visibility = View.VISIBLE
        }
    }

    public fun setMessageTxt(message : String)
    {
        this.message = message
    }

    public fun setPermissionType(permission : Int)
    {
        permissionType = permission
    }

    /**
     * This replaces the base show with a transaction committed with state loss allowed, so showing
     * after state is saved does not throw.
     */
    override fun show(manager: FragmentManager, tag: String?)
    {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
        }
    }
}
