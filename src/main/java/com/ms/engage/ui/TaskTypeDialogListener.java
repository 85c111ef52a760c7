/*
 * Handles a choice in the task-type dialog by updating the shown icon, the label and the task's
 * taskType, then marking the task as changed and dismissing the dialog. Choice 0 clears the type,
 * and any other index looks the type up through the task's lists at that index.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

class TaskTypeDialogListener
        implements DialogInterface.OnClickListener
{

    final AdvancedTaskDetails taskDetails;
    final TextAwesome icon;
    final TextView label;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(which != 0)
        {
            // The type key comes from responsibleUsers at the chosen index, and its TaskCache
            // entry holds the icon resource name at index 1; the label text comes from
            // reviewerUsers at the same index.
            String taskList[] = TaskCache.taskTypeList.get(taskDetails.responsibleUsers.get(which));
            Utility.getStringResourceByName((Context) taskDetails.activityRef.get(), taskList[1], icon);
            label.setText(taskDetails.reviewerUsers.get(which).toString());
            taskDetails.taskType = CommonHelpers.newBuilder("").append(taskDetails.responsibleUsers.get(which)).toString();
        } else
        {
            icon.setText(R.string.far_fa_times_circle);
            label.setText(taskDetails.reviewerUsers.get(0).toString());
            taskDetails.taskType = "";
        }
        taskDetails.hasChanges = true;
        dialog.dismiss();
    }

    TaskTypeDialogListener(AdvancedTaskDetails advancedtaskdetails, TextAwesome textawesome, TextView textview)
    {
        taskDetails = advancedtaskdetails;
        icon = textawesome;
        label = textview;
    }
}
