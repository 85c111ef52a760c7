/*
 * Builds an alert dialog around the login_dialog_layout fields and titles it with the host given
 * to newInstance. On OK it passes the typed user name and password, untrimmed, to the listener set
 * through setListener, then dismisses. Cancel only dismisses and never calls the listener.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ms.engage.R

/**
 * Asks for the user name and password that a web page's HTTP authentication needs; the listener
 * receives them (for example HttpAuthHandler.proceed).
 */
class LoginDialog : DialogFragment() {

    fun interface LoginListener {
        fun onLogin(userName: String, password: String)
    }

    /**
     * Set after construction. While it is null, OK simply closes the dialog without reporting
     * anything.
     */
    private var listener: LoginListener? = null

    fun setListener(listener: LoginListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.login_dialog_layout, null)
        val userEdit = view.findViewById<EditText>(R.id.login_dialog_username)
        val passwordEdit = view.findViewById<EditText>(R.id.login_dialog_password)
        // A missing host argument gives an empty title.
        return AlertDialog.Builder(requireActivity(), R.style.customMaterialDialogNoTiitle)
            .setTitle(arguments?.getString(ARG_HOST) ?: "")
            .setView(view)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                listener?.onLogin(userEdit.text.toString(), passwordEdit.text.toString())
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel_txt) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        private const val ARG_HOST = "host"

        /**
         * The host, which may be null, travels in the fragment arguments, so it is still there
         * when the framework recreates the fragment.
         */
        fun newInstance(host: String?): LoginDialog {
            val dialog = LoginDialog()
            dialog.arguments = Bundle().apply { putString(ARG_HOST, host) }
            return dialog
        }
    }
}
