/*
 * Shows one task or a form for creating one, depending on whether a non-blank "task_id" extra is
 * present. A cached task is drawn at once; otherwise a fetch (request 107) runs and handleUI draws
 * it once cacheModified has stored it in TaskCache.master. Server replies reach the UI through
 * mHandler with what 1, arg1 the request type and arg2 3 for success or 4 for error. The form
 * keeps its choices in fields (due word, estimates, type, priority) that createTask gathers into
 * an AdvancedTask. A successful create or delete sets isChanged, returns RESULT_OK and closes the
 * screen, while an action (106) fetches the task again.
 */
package com.ms.engage.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Task details. With the extra "task_id" it shows that task (from TaskCache, or fetched with
 * request 107) and offers the task's next actions (106, delete 105). Without it, it creates a
 * task (103): extras "feed_to_task"/"feed_title"/"feed_id" turn a feed into a task and
 * "createTaskForProjectID" creates it in that team.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {

	private static final String TAG = "AdvancedTaskDetails";

	/** Set when a task was created or changed from this screen; the lists reset it on 103. */
	public static boolean isChanged;

	/**
	 * Handed to toolbars, requests and UI helpers in place of a direct reference to this screen.
	 */
	public WeakReference<AdvancedTaskDetails> activityRef;
	/** Unsaved edits on the create form. */
	public boolean hasChanges;
	/** Task type ids and their labels, index-aligned with the type dialog (0 = none). */
	public Vector responsibleUsers = new Vector();
	/**
	 * Display labels for the type dialog, with the localized "none" at index 0.
	 */
	public Vector reviewerUsers = new Vector();
	/**
	 * Type and priority ids are copied as they stand into the new task by createTask.
	 */
	public String taskType = "";
	public String priorityId = "";
	public AlertDialog secondaryDialog;

	private String taskId;
	private String feedId;
	private String projectId;
	/**
	 * The task being shown; null on the create form and until a fetch has filled the cache.
	 */
	private AdvancedTask task;
	private MAToolBar toolBar;
	/**
	 * Estimate text typed per key ("best_case", "worst_case"), trimmed; estimate() turns it into
	 * whole hours.
	 */
	private final HashMap<String, String> estimates = new HashMap<>();
	/**
	 * Due word from the due dialog ("today", "tomorrow", "week", "ondate" or empty for none);
	 * dueOn holds yyyy-MM-dd only when it is "ondate", else empty.
	 */
	private String due = "";
	private String dueOn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(): BEGIN");
		activityRef = new WeakReference<>(this);
		setContentView(R.layout.advanced_task_details);
		toolBar = new MAToolBar(activityRef.get(), (Toolbar) findViewById(R.id.headerBar));

		Intent intent = getIntent();
		taskId = intent.getStringExtra("task_id");
		feedId = intent.getStringExtra("feed_id");
		projectId = intent.getStringExtra("createTaskForProjectID");

		// A blank or whitespace-only id counts as absent, so the create form opens instead.
		if (taskId != null && taskId.trim().length() > 0) {
			toolBar.setActivityName(TaskCache.taskNameSingular, activityRef.get(), true);
			task = TaskCache.master.get(taskId);
			if (task != null) {
				showTask();
			} else {
				findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
				// The spinner stays up until handleUI gets the reply to 107.
				RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());
			}
		} else {
			toolBar.setActivityName(getString(R.string.str_create_a) + " " + TaskCache.taskNameSingular, activityRef.get(), true);
			toolBar.setTextButtonAction(R.string.uirest2_save, getString(R.string.uirest2_save), this);
			if (intent.getBooleanExtra("feed_to_task", false)) {
				String feedTitle = intent.getStringExtra("feed_title");
				if (feedTitle != null) {
					((EditText) findViewById(R.id.task_title_edit)).setText(feedTitle);
				}
			}
			showCreateForm();
		}
		Log.d(TAG, "onCreate(): END");
	}

	private void showCreateForm() {
		findViewById(R.id.task_form_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.task_view_layout).setVisibility(View.GONE);
		// Seeds default types so the type dialog has entries to list.
		if (TaskCache.taskTypeList.isEmpty()) {
			TaskCache.addDefaultTypes();
		}
		findViewById(R.id.task_type_row).setOnClickListener(this);
		findViewById(R.id.task_priority_row).setOnClickListener(this);
		findViewById(R.id.task_visibility_text).setOnClickListener(this);
		findViewById(R.id.task_due_text).setOnClickListener(this);
		findViewById(R.id.task_best_case_text).setOnClickListener(this);
		findViewById(R.id.task_worst_case_text).setOnClickListener(this);
		((TextView) findViewById(R.id.task_visibility_text)).setText(projectId != null ? "EveryOne in Network" : "Private");
	}

	/** The task's list as the task screen's filter names it (Pending / Delegated / Completed and the tasks' name). */
	private String bucketLabel(String bucket) {
		// Three known buckets map to a localized word plus the plural task name, e.g.
		// "Pending_Tasks" gives the pending label followed by a space and taskNamePlural; any
		// other bucket, including unknown ones, goes to TaskCache.getTaskBucketType.
		int label = "Completed_Tasks".equals(bucket) ? R.string.completed : "Tasks_as_creator".equals(bucket)
				? R.string.delegated_task_title : "Pending_Tasks".equals(bucket) ? R.string.pending : 0;
		return label == 0 ? TaskCache.getTaskBucketType(bucket) : getString(label) + " " + TaskCache.taskNamePlural;
	}

	/** Fills the read-only part from the cached task and lists its next actions as buttons. */
	private void showTask() {
		findViewById(R.id.task_progress).setVisibility(View.GONE);
		findViewById(R.id.task_form_layout).setVisibility(View.GONE);
		findViewById(R.id.task_view_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.task_view_title)).setText(task.title);
		((TextView) findViewById(R.id.task_view_notes)).setText(task.notes);
		// Each line is added only when its value exists, and the final trim drops the trailing
		// newline.
		StringBuilder info = new StringBuilder();
		if (task.assigneeName != null)
			info.append(getString(R.string.uirest2_assigned_to)).append(' ').append(task.assigneeName).append('\n');
		if (task.assignerName != null)
			info.append(getString(R.string.uirest2_created_by)).append(' ').append(task.assignerName).append('\n');
		if (task.bucket != null)
			info.append(bucketLabel(task.bucket)).append('\n');
		// The due date is epoch seconds; it is shown only when all digits, and is multiplied by
		// 1000 to give milliseconds.
		if (task.date != null && task.date.length() > 0 && android.text.TextUtils.isDigitsOnly(task.date))
			info.append(getString(R.string.str_due_date)).append(' ')
					.append(com.ms.engage.utils.TimeUtility.formatTimeOfByUserDateWithoutTimezone(Long.parseLong(task.date) * 1000)).append('\n');
		String priority = TaskCache.getTaskPriorityString(task.priorityID);
		if (priority != null)
			info.append(priority).append('\n');
		if (task.projectName != null)
			info.append(task.projectName).append('\n');
		if (task.mileStoneName != null && task.mileStoneName.length() > 0)
			info.append(task.mileStoneName);
		((TextView) findViewById(R.id.task_view_info)).setText(info.toString().trim());

		LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.task_actions_layout);
		// Clearing first keeps a redraw after a refetch from doubling the buttons and attachment
		// rows.
		actionsLayout.removeAllViews();
		for (String action : task.actions) {
			Button button = new Button(this);
			button.setText(action);
			button.setTag(action);
			// The action name itself is the tag, so the click sends exactly the label the server
			// gave.
			button.setOnClickListener(v -> sendAction((String) v.getTag()));
			actionsLayout.addView(button);
		}
		LinearLayout attachmentLayout = (LinearLayout) findViewById(R.id.task_attachment_layout);
		attachmentLayout.removeAllViews();
		for (Attachment attachment : task.attachments) {
			TextView row = new TextView(this);
			row.setText(attachment.name);
			attachmentLayout.addView(row);
		}
	}

	private void sendAction(String action) {
		findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
		// "delete" in any case becomes a delete request (105); every other label is sent as a task
		// action (106).
		if (action.equalsIgnoreCase("delete")) {
			RequestUtility.deleteAdvanceTask(task.id, activityRef.get(), task);
		} else {
			RequestUtility.sendTaskActions(action, task.id, task.title, task.bucket, activityRef.get());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.task_type_row) {
			showTypeDialog();
		} else if (id == R.id.task_priority_row) {
			showPriorityDialog();
		} else if (id == R.id.task_visibility_text) {
			String[] items = {"Private", "EveryOne in Network"};
			new AlertDialog.Builder(this).setItems(items, new VisibilityDialogListener(this, (TextView) v)).show();
		} else if (id == R.id.task_due_text) {
			showDueDialog();
		} else if (id == R.id.task_best_case_text) {
			showInputDialog("best_case", "number", getString(R.string.uirest2_best_case));
		} else if (id == R.id.task_worst_case_text) {
			showInputDialog("worst_case", "number", getString(R.string.uirest2_worst_case));
		} else if (v.getTag() instanceof Integer && Utility.getViewTag(v) == R.string.uirest2_save) {
			createTask();
		} else {
			super.onClick(v);
		}
	}

	private void showTypeDialog() {
		// The two vectors are rebuilt on each opening so they match the dialog's indices: index 0
		// is an empty id labelled "none", and each later index is one type id with its first
		// label.
		responsibleUsers.clear();
		reviewerUsers.clear();
		responsibleUsers.add("");
		reviewerUsers.add(getString(R.string.uirest2_none));
		for (Map.Entry<String, String[]> entry : TaskCache.taskTypeList.entrySet()) {
			responsibleUsers.add(entry.getKey());
			reviewerUsers.add(entry.getValue()[0]);
		}
		String[] items = new String[reviewerUsers.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = reviewerUsers.get(i).toString();
		new AlertDialog.Builder(this).setItems(items, new TaskTypeDialogListener(this,
				(TextAwesome) findViewById(R.id.task_type_icon), (TextView) findViewById(R.id.task_type_text))).show();
	}

	private void showPriorityDialog() {
		Vector labels = new Vector();
		Vector values = new Vector();
		Vector colors = new Vector();
		// The three vectors share indices; the color is null when a priority's array has only a
		// label.
		for (Map.Entry<String, String[]> entry : TaskCache.taskPriorityList.entrySet()) {
			values.add(entry.getKey());
			labels.add(entry.getValue()[0]);
			colors.add(entry.getValue().length > 1 ? entry.getValue()[1] : null);
		}
		String[] items = new String[labels.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = labels.get(i).toString();
		new AlertDialog.Builder(this).setItems(items, new OptionPickListener(this,
				(TextView) findViewById(R.id.task_priority_text), labels, values, colors,
				(ImageView) findViewById(R.id.task_priority_color))).show();
	}

	/** The server's due words (TaskCache.getTaskPriority reads them back), with their labels. */
	private void showDueDialog() {
		// words and labels share indices, so the choice at index which sends words[which]; the
		// final empty word clears the due date.
		final String[] words = {"today", "tomorrow", "week", "ondate", ""};
		final String[] labels = {TaskCache.ADVANCED_TASK_LABLES[1], TaskCache.ADVANCED_TASK_LABLES[2],
				TaskCache.ADVANCED_TASK_LABLES[3], TaskCache.ADVANCED_TASK_LABLES[4], TaskCache.ADVANCED_TASK_LABLES[5]};
		new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> {
			dialog.dismiss();
			if (words[which].equals("ondate")) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(activityRef.get(), (DatePicker view, int year, int month, int day) -> {
					due = "ondate";
					// DatePicker months start at 0, hence the +1, so month 0 and day 5 give
					// "-01-05"; Locale.US keeps the digits ASCII for the server.
					dueOn = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
					((TextView) findViewById(R.id.task_due_text)).setText(dueOn);
					hasChanges = true;
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			} else {
				due = words[which];
				dueOn = "";
				((TextView) findViewById(R.id.task_due_text)).setText(labels[which]);
				hasChanges = true;
			}
		}).show();
	}

	private void showInputDialog(String key, String type, String title) {
		EditText input = new EditText(this);
		if ("number".equals(type))
			input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		String old = estimates.get(key);
		if (old != null)
			input.setText(old);
		secondaryDialog = new AlertDialog.Builder(this).setTitle(title).setView(input)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		secondaryDialog.show();
		// The OK listener is attached after show(), because the button exists only then, and it
		// replaces the default handler that would dismiss the dialog, leaving that to
		// SubmitDialogClickListener.
		secondaryDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new SubmitDialogClickListener(this, input, key, type, title));
	}

	/** Keeps an entered value of the create form (an estimate in hours) and shows it on its row. */
	public void updateTaskData(String key, String type, String value, String title) {
		estimates.put(key, value.trim());
		// Any key other than "best_case" updates the worst-case row.
		int rowId = "best_case".equals(key) ? R.id.task_best_case_text : R.id.task_worst_case_text;
		((TextView) findViewById(rowId)).setText(value.trim().length() > 0 ? title + ": " + value.trim() : title);
		hasChanges = true;
	}

	/**
	 * Returns -1 for no value, empty text or text that is not an int (including values too large
	 * for int), e.g. "12" gives 12 and "" gives -1.
	 */
	private int estimate(String key) {
		String value = estimates.get(key);
		if (value == null || value.length() == 0)
			return -1;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void createTask() {
		String title = ((EditText) findViewById(R.id.task_title_edit)).getText().toString().trim();
		// An empty title shows a toast and sends nothing.
		if (title.length() == 0) {
			Utility.showHeaderToast(this, getString(R.string.uirest2_task_title_required), Toast.LENGTH_SHORT);
			return;
		}
		String notes = ((EditText) findViewById(R.id.task_notes_edit)).getText().toString().trim();
		// Anything except the public label counts as private.
		boolean isPrivate = !"EveryOne in Network".equals(((TextView) findViewById(R.id.task_visibility_text)).getText().toString());
		AdvancedTask newTask = new AdvancedTask("", isPrivate, projectId != null, TaskCache.getTaskPriority(due),
				Task.PENDING, Engage.felixId, notes, dueOn, title, Engage.felixId, "");
		newTask.type = taskType;
		newTask.priorityID = priorityId;
		newTask.taskDue = due;
		newTask.taskVisibility = isPrivate ? "private" : "public";
		newTask.bestCase = estimate("best_case");
		// A unit is sent only with an estimate, so -1 goes out with an empty unit.
		newTask.bestCaseUnit = newTask.bestCase == -1 ? "" : "hours";
		newTask.worstCase = estimate("worst_case");
		newTask.worstCaseUnit = newTask.worstCase == -1 ? "" : "hours";
		newTask.projectId = projectId != null ? projectId : "";
		newTask.feedId = feedId != null ? feedId : "";
		findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
		RequestUtility.sendCreateTaskRequest(newTask, activityRef.get(), "[]", "");
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified(): BEGIN");
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		// Replies the base class already handled are left alone.
		if (!response.isHandled) {
			if (response.isError) {
				mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, response.errorString));
			} else if (requestType == 107) {
				HashMap data = (HashMap) transaction.mResponse.response.get("data");
				if (data != null && data.get("task") instanceof HashMap) {
					TaskCache.cacheAdvancedTask((HashMap) data.get("task"));
				}
				// Success is posted even when the reply had no task map; handleUI then finds
				// nothing in the cache and closes the screen.
				mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
			} else if (requestType == 103 || requestType == 105 || requestType == 106) {
				// On delete the task is dropped from TaskCache before the lists see isChanged.
				if (requestType == 105 && task != null) {
					TaskCache.deleteTask(task);
				}
				if (requestType == 103 && transaction.mResponse.response.get("data") instanceof HashMap) {
					// the created task joins its bucket's list, which the Tasks screen shows
					TaskCache.cacheAdvancedTask((HashMap) ((HashMap) transaction.mResponse.response.get("data")).get("task"));
				}
				isChanged = true;
				mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
			}
		}
		Log.d(TAG, "cacheModified(): END");
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		super.handleUI(msg);
		// Only this screen's messages (what 1) are handled, and none once the screen is gone.
		if (msg.what != 1 || !UiUtility.isActivityAlive(activityRef.get()))
			return;
		findViewById(R.id.task_progress).setVisibility(View.GONE);
		// On error only the toast shows; the form stays open so the user can retry.
		if (msg.arg2 == 4) {
			if (msg.obj != null)
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		switch (msg.arg1) {
			case 107:
				// Reads the cache rather than the reply, since cacheModified stored the fetched
				// task there.
				task = TaskCache.master.get(taskId);
				if (task != null) {
					showTask();
				} else {
					Utility.showHeaderToast(this, getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
					handleBackKey();
				}
				break;
			case 106:
				// The task moved on: fetch it again for its new state and next actions.
				findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
				RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());
				break;
			case 103:
			case 105:
				hasChanges = false;
				// Lets the caller refresh its list before this screen closes.
				setResult(RESULT_OK);
				handleBackKey();
				break;
			default:
				break;
		}
	}

	/** Upload started for an attachment of this task: adds its progress row. */
	public void setProgressUI(Attachment att) {
		Utility.setAttachmentUploadProgressUI(att, (LinearLayout) findViewById(R.id.task_attachment_layout), activityRef.get());
	}

	/** Upload state of the attachment with this gallery item id changed. */
	public void updateProgressUI(String customGalleryItemId, int status) {
		Utility.handleAttachmentUploadProgressUI(customGalleryItemId, status, (LinearLayout) findViewById(R.id.task_attachment_layout), activityRef.get());
	}

	private void handleBackKey() {
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(activityRef.get());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes through handleBackKey and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
