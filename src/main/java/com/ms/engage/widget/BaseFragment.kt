package com.ms.engage.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Abstract convenience base class that centralizes the lifecycle boilerplate shared by
 * fragments:
 *  - Inflates the screen layout returned by [getLayoutId].
 *  - Calls [initUI] once the hosting activity has been created.
 *
 * Subclasses override [getLayoutId] and [initUI].
 */
abstract class BaseFragment: Fragment() {

    /**
     * Resource id of the layout inflated in onCreateView; it is inflated without attaching to the
     * container, so the fragment manager adds it.
     */
    abstract fun getLayoutId(): Int

    abstract fun initUI()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so subclasses can look up views here.
        initUI()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(getLayoutId(), container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
