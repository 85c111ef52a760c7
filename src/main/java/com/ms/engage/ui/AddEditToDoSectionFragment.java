/*
 * Form fragment for creating or editing a to-do section: it collects a name, description, color,
 * enabled flag and a share type, and sends an add or update request when the host activity calls
 * onSave. Edit mode is chosen by the host ManageTodoActivity's project field: when it is non-null,
 * init prefills the form from it and shows the delete control. Choosing specific users goes
 * through AddCoworkerScreen, started with request code 42, and the chosen ids come back in
 * onActivityResult. isDirty is raised by user edits and cleared when a save request is sent or a
 * delete is confirmed. init must run after the layout is inflated, which onCreateView does.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.colorpicker.ColorDialog;
import com.ms.engage.widget.colorpicker.ColorShape;
import com.ms.engage.widget.colorpicker.ColorUtils;

import java.util.ArrayList;

public class AddEditToDoSectionFragment extends Fragment
		implements ManageTodoActivity.SaveListener, View.OnClickListener, ColorDialog.OnColorSelectedListener {
	private ManageTodoActivity parentActivity;
	private View rootView;
	private TextInputLayout nameLayout;
	private TextInputLayout descriptionLayout;
	private SwitchCompat enableSwitch;
	private ImageView colorView;
	/**
	 * ARGB color of the section; init defaults it to #FFA000, and onSave sends only its RGB part
	 * as "#RRGGBB".
	 */
	int color;
	private View onlyMeCheck, myManagerCheck, specificUserCheck, selectedUserContainer;
	// "0" = only me, "1" = my manager, "2" = specific users
	private String shareType = "0";
	/**
	 * Ids of users the section is shared with; they are sent only when shareType is "2", and a
	 * picker result replaces the whole list.
	 */
	private ArrayList<String> selectedUserIds = new ArrayList<>();
	/**
	 * Set true by text edits, switch toggles, share type changes and opening the color dialog;
	 * cleared when a save request is sent or a delete is confirmed.
	 */
	public boolean isDirty = false;
	private TextView selectedUserNameView;
	private View deleteView;
	/**
	 * Built by onDelete; its yes and no buttons report to onClick through this fragment.
	 */
	Dialog deleteDialog;
	public static String TAG = AddEditToDoSectionFragment.class.getSimpleName();

	@Override
	public void onSave() {

		// Without a network the method returns silently: no error is shown and isDirty stays as it
		// is.
		if (!Utility.isNetworkAvailable(getContext()))
			return;

		String sectionname = CommonHelpers.getLayoutText(nameLayout);
		String desc = CommonHelpers.getLayoutText(descriptionLayout);
		Utility.hideKeyboard(getParentActivity());

		// A name that is empty or only whitespace puts an error on the name field and sends
		// nothing.
		if (sectionname.trim().length() == 0) {
			nameLayout.requestFocus();
			nameLayout.setError(getString(R.string.str_enter_name));
			nameLayout.setErrorEnabled(true);
		} else {
			// Specific-users mode with no one selected shows a toast and sends nothing.
			if (shareType.equals("2") && selectedUserIds.size() == 0) {
				MAToast.makeText(parentActivity, getString(R.string.str_please_select_a_user), Toast.LENGTH_SHORT);
				return;
			}
			ToDoItem.Priority todo = null;
			isDirty = false;
			if (getParentActivity().project != null)
				todo = getParentActivity().project;
			nameLayout.setErrorEnabled(false);
			// Parameter order is name, description, color, share type, enabled flag as "true" or
			// "false", comma-joined user ids (empty unless type "2"), then the existing id (empty
			// when adding); for example color 0xFFFFA000 masked with 0xFFFFFF gives 0xFFA000,
			// formatted as "#FFA000".
			String[] params = new String[] { sectionname, desc,
					String.format("#%06X", (0xFFFFFF & color)) + "", shareType, enableSwitch.isChecked() + "",
					shareType.equals("2") ? TextUtils.join(",", selectedUserIds) : "",
					todo != null ? todo.id : "" };
			ManageTodoActivity activity = getParentActivity();
			// With no project being edited a new section is added; otherwise the existing one is
			// updated.
			if (todo == null) {
				RequestUtility.addPriorityRequest(activity, params);
			} else {
				RequestUtility.updatePriorityRequest(activity, params);
			}
			// The progress dialog is shown under the tag "101" and is not dismissed in this
			// fragment.
			ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
		}

	}

	private void openColleaguePicker() {
		Intent intent = new Intent(getParentActivity(), AddCoworkerScreen.class);
		// If the picker result set selectedUserIds to null, the picker opens without the title and
		// preselected-ids extras.
		if (selectedUserIds != null) {
			intent.putExtra("action", 1);
			intent.putExtra("list_type", 0);
			intent.putExtra("list_title",
					getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName.toLowerCase());
			intent.putStringArrayListExtra("colleague_id_list", selectedUserIds);
		}

		intent.putExtra("isDirectMessage", true);
		intent.putExtra("canServerSearch", true);
		intent.putExtra("excludeGuestUser", true);
		getParentActivity().isActivityPerformed = true;
		// Request code 42 is the one onActivityResult checks for.
		startActivityForResult(intent, 42);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				if (requestCode == 42) {
					// The returned "data" list replaces the selection, and the displayed names are
					// rebuilt from it.
					selectedUserIds = data.getExtras().getStringArrayList("data");
					setSpecificUserName();
				}
			}
		}
	}

	/**
	 * Hides every check mark and the user container, then shows only the one for the current
	 * shareType; type "2" also reveals the user container with an expand animation that lasts the
	 * platform's long animation time.
	 */
	private void updateShareTypeViews() {
		onlyMeCheck.setVisibility(View.GONE);
		myManagerCheck.setVisibility(View.GONE);
		specificUserCheck.setVisibility(View.GONE);
		selectedUserContainer.setVisibility(View.GONE);
		int id = -1;
		// Any share type other than "0", "1" or "2" leaves id at -1, and the default branch then
		// shows only-me.
		switch (shareType) {
			case "0":
				id = 0;
				break;
			case "1":
				id = 1;
				break;
			case "2":
				id = 2;
				break;
		}
		switch (id) {
			case 0:
				onlyMeCheck.setVisibility(View.VISIBLE);
				break;
			case 1:
				myManagerCheck.setVisibility(View.VISIBLE);
				break;
			case 2:
				specificUserCheck.setVisibility(View.VISIBLE);
				selectedUserContainer.setVisibility(View.VISIBLE);
				ExpandCollapseAnimation expandAni = new ExpandCollapseAnimation(selectedUserContainer,
						getResources().getInteger(android.R.integer.config_longAnimTime),
						ExpandCollapseAnimation.EXPAND, getParentActivity());
				selectedUserContainer.startAnimation(expandAni);
				break;

			default:
				onlyMeCheck.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Casts and caches the host activity on first use; a host that is not a ManageTodoActivity
	 * makes the cast throw ClassCastException.
	 */
	public ManageTodoActivity getParentActivity() {
		if (parentActivity == null) {
			parentActivity = (ManageTodoActivity) getActivity();
		}
		return parentActivity;
	}

	public void init() {
		colorView = rootView.findViewById(R.id.color_view);
		nameLayout = rootView.findViewById(R.id.name);
		selectedUserNameView = rootView.findViewById(R.id.selected_user_name);
		descriptionLayout = rootView.findViewById(R.id.description);
		enableSwitch = rootView.findViewById(R.id.switchBtn);
		deleteView = rootView.findViewById(R.id.delete_view);
		selectedUserContainer = rootView.findViewById(R.id.selected_user);

		MAThemeUtil.INSTANCE.setSwitchColor(enableSwitch);
		// Cleared first, so running init again refills the list from the project instead of adding
		// duplicates.
		selectedUserIds.clear();
		colorView.setOnClickListener(this);
		color = Color.parseColor("#FFA000");
		if (getParentActivity().project != null) {
			ToDoItem.Priority todo = getParentActivity().project;
			nameLayout.getEditText().setText(todo.name);
			descriptionLayout.getEditText().setText(todo.description);
			// An empty color string keeps the default, and a color that cannot be parsed is caught
			// and also keeps the default.
			if (todo.color.length() > 0) {
				try {
					color = Color.parseColor(todo.color);
				} catch (Exception e) {

				}
			}
			// The listener is attached before setChecked, so prefilling a section whose is_enable
			// is true changes the switch and sets isDirty.
			enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDirty = true;

				}
			});
			enableSwitch.setChecked(todo.is_enable);
			shareType = todo.shareType;
			if (todo.shareUsersList != null) {
				// Shared users missing from MAColleaguesCache.master are added to it, so
				// setSpecificUserName can look up their names.
				for (EngageUser user : todo.shareUsersList) {
					if (MAColleaguesCache.master.get(user.id) == null) {
						MAColleaguesCache.master.put(user.id, user);
					}
					selectedUserIds.add(user.id);

				}
			}
			setSpecificUserName();
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(this);

		}
		// A new section attaches the switch listener here instead, with no prefill before it.
		if (getParentActivity().project == null)
			enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> isDirty = true);
		ColorUtils.setColorViewValue(colorView, color, false, ColorShape.SQUARE);
		onlyMeCheck = rootView.findViewById(R.id.only_me_cb);
		myManagerCheck = rootView.findViewById(R.id.my_manager_cb);
		specificUserCheck = rootView.findViewById(R.id.specific_user_cb);
		((ImageView) onlyMeCheck).getDrawable().setColorFilter(
				MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheck.getContext()),
				PorterDuff.Mode.MULTIPLY);
		((ImageView) myManagerCheck).getDrawable().setColorFilter(
				MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheck.getContext()),
				PorterDuff.Mode.MULTIPLY);
		((ImageView) specificUserCheck).getDrawable().setColorFilter(
				MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheck.getContext()),
				PorterDuff.Mode.MULTIPLY);
		rootView.findViewById(R.id.only_me).setOnClickListener(this);
		rootView.findViewById(R.id.my_manager).setOnClickListener(this);
		rootView.findViewById(R.id.specific_user).setOnClickListener(this);
		selectedUserContainer.setOnClickListener(this);
		// The check-mark views must be looked up above before this call.
		updateShareTypeViews();
		// The watchers are added after the fields are prefilled, so the prefill itself does not
		// set isDirty.
		nameLayout.getEditText().addTextChangedListener(textWatcher);
		descriptionLayout.getEditText().addTextChangedListener(textWatcher);
	}

	/**
	 * Only onTextChanged acts; any change to the name or description marks the form dirty.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			isDirty = true;
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	@Override
	public void onClick(View v) {

		// Opening the color dialog sets isDirty even if no color is picked afterwards.
		if (v.getId() == R.id.color_view) {
			int[] colors = ColorUtils.extractColorArray(R.array.default_color_choice_values, getContext());
			ColorUtils.showDialog(getContext(), this, "", 5, ColorShape.SQUARE, colors, color,
					false, "");
			isDirty = true;
		} else if (v.getId() == R.id.only_me) {
			// Tapping the share type that is already selected returns early, with no redraw and no
			// dirty flag.
			if (shareType.equals("0"))
				return;
			isDirty = true;
			shareType = "0";
			updateShareTypeViews();
		} else if (v.getId() == R.id.my_manager) {
			if (shareType.equals("1"))
				return;
			isDirty = true;
			shareType = "1";
			updateShareTypeViews();

		} else if (v.getId() == R.id.specific_user) {
			if (shareType.equals("2"))
				return;
			isDirty = true;
			shareType = "2";
			updateShareTypeViews();
			// Switching to specific users with nobody selected opens the picker right away.
			if (selectedUserIds.size() == 0) {
				openColleaguePicker();
			}
		} else if (v.getId() == R.id.selected_user) {
			openColleaguePicker();
		}

		else if (v.getId() == R.id.signout_yes_btn_id) {
			// Delete confirmed: closes the dialog, clears isDirty, then the host sends the delete
			// request.
			Utility.hideKeyboard(getParentActivity());
			if (deleteDialog != null)
				deleteDialog.dismiss();
			isDirty = false;
			getParentActivity().sendDeletedRequest();
		} else if (v.getId() == R.id.signout_no_btn_id) {
			if (deleteDialog != null)
				deleteDialog.dismiss();
		} else if (v.getId() == R.id.delete_view) {
			onDelete();

		}

	}

	/**
	 * Keeps the picked color and repaints the swatch; ref is not used.
	 */
	@Override
	public void onColorSelected(int color, String ref) {
		this.color = color;
		ColorUtils.setColorViewValue(colorView, color, false, ColorShape.SQUARE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_manage_todo_fragment, container, false);
		// Caches the host before init, which reads its project field.
		getParentActivity();
		init();
		return rootView;
	}

	/**
	 * Reached only from the delete control, which init shows only when a project is being edited,
	 * so project is non-null here.
	 */
	public void onDelete() {
		// The message names the project being edited.
		deleteDialog = UiUtility.getDialogBox(getParentActivity(), this, getString(R.string.str_delete),
				String.format(getString(R.string.str_delete_todo_section),
						getParentActivity().project.name));
		deleteDialog.setTitle(R.string.str_delete);
		View delYesBtn = deleteDialog.findViewById(R.id.signout_yes_btn_id);
		// The yes button carries the project as its tag.
		delYesBtn.setTag(getParentActivity().project);
		deleteDialog.findViewById(R.id.signout_no_btn_id);
		deleteDialog.setCancelable(true);
		deleteDialog.show();

	}

	/**
	 * Looks up each selected id in MAColleaguesCache and joins the names with commas and no
	 * spaces, so ids for users named X and Y display as "X,Y".
	 */
	public void setSpecificUserName() {
		ArrayList<String> list = new ArrayList<>();
		for (String id : selectedUserIds) {
			list.add(MAColleaguesCache.getColleague(id).name);
		}
		String names = TextUtils.join(",", list);
		selectedUserNameView.setText(names);
	}

}
