/*
 * Shows a dialog listing the multi-factor authentication choices held in the cached factor data
 * and lets the user pick one. onCreate reads the factor list from Cache, and onActivityCreated
 * reduces it to a list of names that decides which of three rows (GOOGLE, OKTA, sms) is shown.
 * Each shown row passes the choice to the hosting MFALoginAuthentication activity and dismisses
 * the dialog. onCreateView and onStart set the window's position, dim and size. onCreate must run
 * before onActivityCreated, which reads the factor list with !!.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R

class MFAListFragment(val source:View? = null) : DialogFragment() {

    /**
     * Set in onCreate from Cache; stays null if the cache has no "factors" list, and then the loop
     * in onActivityCreated throws.
     */
    private var factors : ArrayList<HashMap<*,*>>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)


        // With a source view, the window is centered and then lifted by 25 dp. The attributes copy
        // must be assigned back for the change to take effect.
        if(source!=null){
            dialog!!.window?.run {
                setGravity(Gravity.CENTER)
                val attributes: WindowManager.LayoutParams = this.attributes
                attributes.y -= dpToPx(25f)
                this.attributes = attributes
            }

        }
        return inflater.inflate(R.layout.mfa_list_layout, container, false)
    }

    /**
     * Scales by the activity's display density and truncates toward zero, e.g. 25 dp at density
     * 2.0 gives 50 px.
     */
    fun dpToPx(valueInDp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, requireActivity().resources.displayMetrics).toInt()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //get the array of factor type and get the type of factor from okta
        val array1=java.util.ArrayList<Any>()
        // Each vendorName is added once, but every entry whose factorType is "sms" is added as
        // "sms", even if "sms" is already there. E.g. entries (OKTA, push), (OKTA, token) and
        // (OKTA, sms) give [OKTA, sms]: the second entry is skipped because OKTA is already
        // present.
        for (i:HashMap<*,*> in factors!!){
            if( !array1.contains(i["vendorName"]) || i["factorType"].toString() == "sms"){
                array1.add((if(i["factorType"].toString() == "sms") i["factorType"] else i["vendorName"]).toString())
            }
        }
        Log.d(TAG, array1.toString())


        //update the UI for authentication factor
        if(array1.contains("OKTA")){
            // Row factor2 stands for OKTA. Every row is set to VISIBLE or GONE here, so the
            // layout's defaults never decide what appears.
            requireView().findViewById<RelativeLayout>(R.id.factor2).apply{
                visibility=View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.factor2).run {
                findViewById<SimpleDraweeView>(R.id.factor2_image_view).setImageURI("https://downloads.example/prod/mobile_images/TH/oktaverify.png")
            }
            // Casts the host to MFALoginAuthentication, so this dialog must be shown from that
            // activity.
            requireView().findViewById<RelativeLayout>(R.id.factor2).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    (activity as MFALoginAuthentication).attachedOKTAVerification(0,"OKTA")
                    dismiss()
                }
            })
        }else{
            requireView().findViewById<RelativeLayout>(R.id.factor2).apply{
                visibility=View.GONE
            }
        }

        // Row factor3 appears when any factor entry has type "sms".
        if(array1.contains("sms")){
            requireView().findViewById<RelativeLayout>(R.id.factor3).apply{
                visibility=View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.factor3).run {
                findViewById<SimpleDraweeView>(R.id.factor3_image_view).setImageURI("https://downloads.example/prod/mobile_images/TH/sms.png")
            }
            requireView().findViewById<RelativeLayout>(R.id.factor3).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    (activity as MFALoginAuthentication).attachedSMSVerification(0,"OKTA")
                    dismiss()
                }
            })
        }else{
            requireView().findViewById<RelativeLayout>(R.id.factor3).apply{
                visibility=View.GONE
            }
        }

        // Row factor1 appears when any entry's vendorName is "GOOGLE".
        if(array1.contains("GOOGLE")){
            requireView().findViewById<RelativeLayout>(R.id.factor1).apply{
                visibility=View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.factor1).run {
                findViewById<SimpleDraweeView>(R.id.factor1_image_view).setImageURI("https://downloads.example/prod/mobile_images/TH/googleauth.png")
            }
            requireView().findViewById<RelativeLayout>(R.id.factor1).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    (activity as MFALoginAuthentication).attachedGoogleVerification("GOOGLE")
                    dismiss()
                }
            })
        }else{
            requireView().findViewById<RelativeLayout>(R.id.factor1).apply{
                visibility=View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the cached map to hold an "_embedded" map; the unchecked casts throw if either
        // value has a different type.
        factors = (Cache.mfaFactor.get("_embedded" ) as HashMap<*, *>)["factors"] as ArrayList<HashMap<*, *>>?
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs each time the dialog becomes visible: it sets a light 20% dim behind the dialog,
     * stretches the window to full width and wraps its height to the content.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        val windowParams = window!!.attributes
        windowParams.dimAmount = 0.20f
        window.attributes = windowParams
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        const val TAG = "MFAListFragment"
    }

}
