/*
 * Calls the search callback with the field's text each time clickWithDebounce fires, but only
 * after init attaches it.
 */
package com.ms.engage.ui

import android.util.Log
import android.widget.EditText
import com.ms.engage.utils.clickWithDebounce

class EditTextDebounce(var editText: EditText, var callBack: CallBack) {
    fun init() {
        editText.clickWithDebounce{
            Log.d("@@", "init: $it")
            callBack.search(it.toString())
        }
    }
}
