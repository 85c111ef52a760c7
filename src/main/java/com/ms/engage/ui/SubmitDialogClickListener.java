/*
 * Applies the text typed into a secondary dialog's field to the task: it passes the value with its
 * key, type and title to updateTaskData, hides the keyboard, then dismisses the dialog.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SubmitDialogClickListener
        implements android.view.View.OnClickListener
{

    final AdvancedTaskDetails taskDetails;
    final EditText input;
    final String valueKey;
    final String valueType;
    final String valueTitle;

    @Override
    public void onClick(View v)
    {
        // Read as entered, without trimming, so an empty field passes an empty string.
        String value = input.getText().toString();
        taskDetails.updateTaskData(valueKey, valueType, value, valueTitle);
        ((InputMethodManager)taskDetails.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
        taskDetails.secondaryDialog.dismiss();
    }

    SubmitDialogClickListener(AdvancedTaskDetails advancedtaskdetails, EditText edittext, String s, String s1, String s2)
    {
        taskDetails = advancedtaskdetails;
        input = edittext;
        valueKey = s;
        valueType = s1;
        valueTitle = s2;
    }
}
