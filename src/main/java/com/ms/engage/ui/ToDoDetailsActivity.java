package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.util.prefs.version.VersionCompareHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ToDoDetailsActivity extends EngageBaseActivity implements View.OnClickListener {
    private Dialog deleteDialog;
    AlertDialog priorityDialog;
    private WeakReference<ToDoDetailsActivity> activityRef;
    ToDoItem todoItem,originalItem;
    boolean isEditing;
    private MAToolBar toolBar;
    private ArrayList<ToDoItem.Priority> priorityList;
    int savedIndex;

    /**
     * Both flags are set once in onCreate from the stored product version and decide which parts
     * of the screen are shown.
     */
    private boolean hasDueDateFeature = false;
    boolean hasSectionLabel = false;

    /**
     * With unsaved edits, a discard dialog is shown whose Yes and No buttons get their own
     * listeners. Otherwise the screen closes with RESULT_CANCELED. Every finish() in this class is
     * preceded by isActivityPerformed = true.
     */
    private void handleBack() {
        if (isEditing) {
            int str_cancel_edit_text = R.string.str_cancel_edit_text;
            AppCompatDialog dialog1 = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, str_cancel_edit_text);
            (dialog1.findViewById(R.id.signout_yes_btn_id)).setOnClickListener(new ConfirmDiscardListener(this,dialog1));
            (dialog1.findViewById(R.id.signout_no_btn_id)).setOnClickListener(new CancelDiscardListener(this,dialog1));

            dialog1.show();
        }
        else {
            setResult(RESULT_CANCELED);
            isActivityPerformed=true;
            finish();
        }
    }


    /**
     * Request type 172 is the PUT built on save and 173 is the DELETE built on confirmed delete.
     * The "20000" key matches the progress dialog shown before the delete request. A response
     * counts as failed when it is null, has no "error_code", or its code is anything other than
     * "200". For example, "500" fails and "200" passes. super.cacheModified is called in every
     * case.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(""," transaction "+transaction);
        ProgressDialogHandler.dismiss(activityRef.get(),"20000");
        if (transaction.requestType == 172) {
            if (transaction.mResponse.response == null || !transaction.mResponse.response.containsKey("error_code")
                    || !((String) transaction.mResponse.response.get("error_code")).equalsIgnoreCase("200")) {
                // The cache was already changed when the save was queued, so a failed update
                // restores the unmodified copy before the failure message is posted to mHandler.
                storeRecentModels();
                mHandler.sendMessage(mHandler.obtainMessage(-1,0,0,getString(R.string.str_modify_fail)));
            }
        }else if (transaction.requestType == 173) {
            if (transaction.mResponse.response == null ||
                    !transaction.mResponse.response.containsKey("error_code") ||
                    !((String) transaction.mResponse.response.get("error_code")).equalsIgnoreCase("200")) {
                // The delete removed the item from the cache before the request went out. On
                // failure it is re-added to the list that matches its saved completion state.
                ToDoItem item1 = originalItem;
                if (item1.isCompleted) {
                    ToDosCache.addToCompleted(item1);
                } else {
                    ToDosCache.addToPending(item1);
                }
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_delete_todo_fail)));
            } else {
                // Only a successful delete closes the screen from here. A save closes it as soon
                // as the request is queued.
                isActivityPerformed=true;
                setResult(RESULT_OK);
                finish();
            }
        }
        return super.cacheModified(transaction);
    }



    /**
     * Handles clicks from the section row, the toolbar action button, and the Yes/No buttons of
     * the delete confirmation dialog. The discard dialog in handleBack sets its own listeners on
     * those same button ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.priority_layout) {

            // The dialog lists the current priorities. The index of originalItem's priority is
            // passed to the adapter and used as the initial selection. indexOf gives -1 when that
            // priority is not in the list.
            priorityList = ToDosCache.getTodoPriorityForChangesPriority();
            int savedIndex = priorityList.indexOf(originalItem.priority);

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activityRef.get(),R.style.AppCompatAlertDialogStyle);

            ToDoPriorityAdapter dialogadapter = new ToDoPriorityAdapter(activityRef.get(), R.layout.bookmark_category_item_layout, priorityList,savedIndex);
            ListView listView = new ListView(activityRef.get());
            listView.setAdapter(dialogadapter);
            listView.setClickable(true);
            listView.setItemsCanFocus(false);
            listView.setSelection(savedIndex);

            listView.setOnItemClickListener(new PriorityItemClickListener(this));
            listView.setDivider(null);
            builder.setView(listView);
            priorityDialog = builder.create();
            priorityDialog.setTitle(getString(R.string.select_str)+" "+getString(R.string.str_section).toLowerCase());
            priorityDialog.show();
            // The title colour is applied after show(), once the dialog exists, and uses the same
            // "Select section" text as the title.
            MAThemeUtil.INSTANCE.setDialogTitleColor(priorityDialog,getString(R.string.select_str)+" "+getString(R.string.str_section).toLowerCase());
        }
        else if (v.getId() == R.id.image_action_btn) {
            String[] param;
            // The tag is the drawable id that restoreRecentModels registered with the button, so
            // it tells the save tick apart from the delete icon.
            int tag = Utility.getViewTag(v);

            if (tag == R.drawable.tick) {
                // A title that is empty after trimming blocks the save. Focus returns to the field
                // and no request is sent.
                if (((EditText) findViewById(R.id.todo_txt_item)).getText().toString().trim().isEmpty()) {
                    ((EditText) findViewById(R.id.todo_txt_item)).requestFocus();
                    MAToast.makeText(this, this.getString(R.string.name_validity), Toast.LENGTH_SHORT);
                } else {
                    if (hasDueDateFeature) {
                        String duedate = null;
                        if (todoItem.dueDate != 0) {
                            duedate = ((todoItem.dueDate / 1000) + "");
                            // originalItem's constructor call in onCreate takes no due date.
                            // Copying it here means a rollback through storeRecentModels keeps the
                            // newly chosen date.
                            originalItem.dueDate = todoItem.dueDate;
                        }
                        param = new String[]{Engage.sessionId, todoItem.id, todoItem.title, todoItem.priority.priority + "", !todoItem.isCompleted ? "true" : "false", duedate};
                    } else {
                        param = new String[]{Engage.sessionId, todoItem.id, todoItem.title, todoItem.priority.priority + "", !todoItem.isCompleted ? "true" : "false"};
                    }
                    String newurl =  Constants.JSON_GET_URL + "todos/" + ((MModel) originalItem).id + ".json";

                    // The response comes back to cacheModified as request type 172, with
                    // originalItem as the model.
                    Transaction transaction = new Transaction(1, "PUT", newurl, Utility.getCookie(), 172, param, Cache.responseHandler, activityRef.get(), originalItem, 1);
                    TransactionQManager.getInstance().addRoRToQueue(transaction);
                    if (!todoItem.title.equals(originalItem.title)) // a new title, kept as the lists read it (HTML), not as typed
                        todoItem.title = Utility.encodeArrowTags(todoItem.title).replace("\n", "<br>");

                    // A new priority in a pending item changes where it belongs in the sorted
                    // pending list. Completed items are not re-sorted here.
                    if (todoItem.priority.priority !=originalItem.priority.priority)
                    {
                        if (!todoItem.isCompleted) // if todo isn't completed
                        ToDosCache.sortPending();
                    }

                    // A change of completion state moves the cached object between the completed
                    // and pending lists. If the state is unchanged, both lists keep it where it
                    // is.
                    if (!todoItem.isCompleted && originalItem.isCompleted) {
                        ToDosCache.completedToDos.remove(todoItem);
                        ToDosCache.addToPending(todoItem);

                    } else if (todoItem.isCompleted && !originalItem.isCompleted) {
                        ToDosCache.removeFromPending(todoItem);
                        ToDosCache.addToCompleted(todoItem);
                    }
                    // The screen closes before the server answers. A later failure is handled in
                    // cacheModified.
                    isActivityPerformed=true;
                    setResult(RESULT_OK);
                    finish();
                }

            } else if (tag == R.drawable.material_delete) {
                // The dialog only asks for confirmation. Its buttons come back to onClick through
                // the signout_yes and signout_no ids.
                deleteDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_to_do) + "?");
                deleteDialog.show();
            }
        }
        else if (v.getId() == R.id.signout_yes_btn_id)
        {
            // The progress dialog's key "20000" is the one cacheModified dismisses.
            ProgressDialogHandler.show(activityRef.get(),this.getString(R.string.processing_str),true,false,"20000");

            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
            String[] param = {Engage.sessionId, ((MModel) todoItem).id};
            Transaction transaction = new Transaction(1, "DELETE", Constants.JSON_GET_URL + "todos/" + ((MModel) originalItem).id + ".json", Utility.getCookie(), 173, param, Cache.responseHandler, activityRef.get(), originalItem,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // The item is removed from the cache at once. A failed response in cacheModified adds
            // originalItem back.
            ToDosCache.deleteToDo(((MModel) originalItem).id);

        }
        else if (v.getId() == R.id.signout_no_btn_id)
        {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Dialogs, adapters and transactions get the activity through this weak reference.
        activityRef = new WeakReference<>(this);
        this.setContentView(R.layout.todo_details_layout);

        //Feature flags depend on the stored product version
        String versionName = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("mangoapps_current_version", "0.0");
        // Numeric comparison of version parts: "12.10" compares above "12.6". A
        // missing preference gives "0.0", which turns both features off.
        hasDueDateFeature = VersionCompareHelper.compare(versionName, "12.6") >= 0;
        hasSectionLabel = VersionCompareHelper.compare(versionName, "12.9") >= 0;


        // With no extras there is no id to look up, so the screen reports the to-do as unavailable
        // and closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String id = extras.getString("todo_id");
            //Look the item up in the master cache first, then in the other cache
            todoItem = ToDosCache.masterToDos.get(id);
            if (todoItem == null) {
                todoItem = ToDosCache.masterToDosOther.get(id);
            }
            if (todoItem == null) {
                isActivityPerformed=true;
                finish();
            }
            Log.d("","id "+id);
            Log.d("","oldReferenceNewValueTodo "+todoItem);
            // The item is in neither cache. The user is told it is unavailable and the screen
            // closes.
            if (todoItem == null) {
                MAToast.makeText(activityRef.get(), R.string.str_todo_not_avail, Toast.LENGTH_LONG);
                isActivityPerformed=true;
                finish();
            } else {
                // The copy is taken before any edit and carries the id, title, priority number,
                // position, activity time and completion state.
                originalItem=new ToDoItem(todoItem.id,todoItem.title,todoItem.priority.priority,todoItem.position,todoItem.getTimeOfLastActivity(),todoItem.isCompleted);


                Toolbar toolbar = findViewById(R.id.headerBar);
                toolBar = new MAToolBar(activityRef.get(),toolbar);
                //Handling to do editing
                restoreRecentModels();
                String todoTitle = todoItem.title;
                // Titles are stored as HTML. The field shows plain text with the cursor placed at
                // the end.
                Spanned htmlToStringMessage = KUtility.INSTANCE.fromHtml(todoTitle);
                EditText nameTV = findViewById(R.id.todo_txt_item);
                Utility.setEmojiFilter(nameTV);
                nameTV.setText(htmlToStringMessage.toString().trim());
                nameTV.setSelection(nameTV.getText().length());

                // From version 12.9 the priority row is labelled as a section.
                if(hasSectionLabel){
                    TextView priorityTitle = findViewById(R.id.priority_label);
                    priorityTitle.setText(R.string.str_section);
                }

                nameTV.addTextChangedListener(new ToDoTitleWatcher(this));

                RelativeLayout priorityLayout = findViewById(R.id.priority_layout);
                priorityLayout.setOnClickListener(activityRef.get());

                ToDoItem.Priority priority;
                // The priority is looked up by number in the master map first, then in the other
                // map. If both lookups fail, the screen closes and the rest of the setup is
                // skipped.
                priority = ToDosCache.toDoPriorityMaster.get(todoItem.priority.priority);
                if (priority == null) {
                    priority = ToDosCache.toDoPriorityMasterOther.get(todoItem.priority.priority);
                }
                if (priority == null) {
                    isActivityPerformed=true;
                    finish();
                    return;
                }
                TextView scope = findViewById(R.id.priority_value);
                scope.setText(priority.name);


                RadioButton pending = findViewById(R.id.pending_todo);
                MAThemeUtil.INSTANCE.setRadioColor(pending);
                RadioButton completed  = findViewById(R.id.completed_todo);
                MAThemeUtil.INSTANCE.setRadioColor(completed);

                RadioGroup grp = findViewById(R.id.todo_priority_grp);
                grp.setOnCheckedChangeListener(new ToDoCompletionListener(this));

                // The pending button is the default. Only a completed item needs a button checked
                // here.
                if (originalItem.isCompleted == true) {
                    RadioButton radioButtonOn = grp.findViewById(R.id.completed_todo);
                    radioButtonOn.setChecked(true);
                }

                TextInputLayout dueDateTv = findViewById(R.id.due_date_txt);

                // For a restricted item, every input is disabled and its listeners are removed, so
                // nothing can mark the item as edited. restoreRecentModels also leaves out the
                // delete button.
                if (todoItem.isRestrict){
                    grp.setEnabled(false);
                    TextInputLayout nameTVLayout = findViewById(R.id.todo_txt_item_layout);
                    nameTVLayout.setEnabled(false);
                    dueDateTv.setEnabled(false);
                    grp.setOnCheckedChangeListener(null);
                    nameTV.setEnabled(false);
                    priorityLayout.setOnClickListener(null);
                    findViewById(R.id.priority_value).setEnabled(false);


                    findViewById(R.id.pending_todo).setEnabled(false);
                    findViewById(R.id.completed_todo).setEnabled(false);

                    RadioButton completedTodo  = findViewById(R.id.completed_todo);
                    RadioButton pendingTodo = findViewById(R.id.pending_todo);
                    // setButtonTintList exists only from API 21 (Lollipop), so the grey tint is
                    // skipped on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        pendingTodo.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));
                        completedTodo.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));
                    }


                }

                GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());


                if(hasDueDateFeature){
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    dueDateTv.setVisibility(View.VISIBLE);
                    // The field cannot take focus, so a tap reaches the DueDateClickListener
                    // instead of opening the keyboard.
                    dueDateTv.getEditText().setFocusable(false);
                    if (todoItem.dueDate!=0){
                        String localDuedate = TimeUtility.formatTimeOfByUserDate(new Date(todoItem.dueDate).getTime());
                        dueDateTv.getEditText().setText(localDuedate);
                    }
                    if (!todoItem.isRestrict){
                        dueDateTv.getEditText().setOnClickListener(new DueDateClickListener(this,dueDateTv));
                    }

                    // The view button's label depends on clickType. An empty type on a clickable
                    // item shows the link label. "Feed" shows the type itself, "Course" shows the
                    // configured course label, and any other type shows the link label. An empty
                    // type on an item that is not clickable returns with no button.
                    String canbeViewedWithText = "";
                    if (todoItem.clickType.isEmpty() && todoItem.isClickable){
                        canbeViewedWithText = String.format(getString(R.string.str_format_view), getString(R.string.link_txt));
                    }else if (!todoItem.clickType.isEmpty()){
                        String refClick = getString(R.string.link_txt);
                        if (todoItem.clickType.equalsIgnoreCase("Feed")){
                            refClick=todoItem.clickType;
                        }else if (todoItem.clickType.equalsIgnoreCase("Course")){
                            refClick=ConfigurationCache.lmsCourseLabelSingular;
                        }
                        canbeViewedWithText = String.format(getString(R.string.str_format_view), refClick);
                    }else
                        return;
                    isPasscodeExpired(canbeViewedWithText);

                }
                else{
                    // Before version 12.6, the due date field and its divider are hidden.
                    findViewById(R.id.due_date_txt).setVisibility(View.GONE);
                    findViewById(R.id.divider).setVisibility(View.GONE);
                }

            }
        } else {
            MAToast.makeText(activityRef.get(), R.string.str_todo_not_avail, Toast.LENGTH_LONG);
            isActivityPerformed=true;
            finish();
        }
    }

    // Shows the button that opens the linked item of the to-do in a web view
    private void isPasscodeExpired(String canbeViewedWithText) {
        // The button is shown only through onCreate's due-date branch and carries the label chosen
        // there.
        findViewById(R.id.viewTypeBtn).setVisibility(View.VISIBLE);
        CardView appCompatButton = findViewById(R.id.viewTypeLayout);
        appCompatButton.setVisibility(View.VISIBLE);
        appCompatButton.setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
        TextView dueDateTv = findViewById(R.id.viewTypeBtn);
        dueDateTv.setText(canbeViewedWithText);

        findViewById(R.id.viewTypeBtn).setOnClickListener(v->{

            Intent intent = new Intent(activityRef.get(), BaseWebView.class);

            // The launch address is built from the configured domain, the base URL and the item
            // id. It is opened in BaseWebView with the header bar shown.
            String url = "https://"+ Engage.domain+"."+Engage.url+"/"+"user/todos/"+((MModel)todoItem).id+"/launch_todo.json?is_device=true";
            Log.d("@@","todo Clickable url: $url");
            intent.putExtra("url",url);
            intent.putExtra("headertitle", "");
            intent.putExtra("showHeaderBar",true);
            intent.putExtra("from_menu_drawer",true);
            isActivityPerformed=true;
            startActivity(intent);
        });
    }


    /**
     * All action views are removed first, so repeated calls from markTodoModified do not stack
     * buttons. The drawable ids passed here are the tags onClick compares.
     */
    final void restoreRecentModels() {
        toolBar.removeAllActionViews();
        toolBar.setActivityName(this.getString(R.string.feed_details_title),activityRef.get(),true);
        if (isEditing)
            toolBar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check,activityRef.get());

        if (!todoItem.isRestrict)
        toolBar.setTextAwesomeButtonAction(R.drawable.material_delete,R.string.far_fa_trash,activityRef.get());

    }

    /* An edit was made: the save tick is shown */
    void markTodoModified() {
        isEditing = true;
        restoreRecentModels();
    }

    /**
     * A static entry point that takes the activity and marks it as modified.
     */
    static void markTitleChanged(ToDoDetailsActivity activity) {
        activity.markTodoModified();
    }

    private void storeRecentModels() {
        //Put the unmodified copy back into the cached lists after a failed update
        ToDosCache.masterToDos.put(((MModel) originalItem).id,originalItem);
        int indexOf = ToDosCache.pendingToDos.indexOf(todoItem);
        if (indexOf != -1) {
            if (originalItem.isCompleted) {
                ToDosCache.removeFromPending(todoItem);
                ToDosCache.completedToDos.add(originalItem.position,originalItem);
            } else {
                ToDosCache.pendingToDos.remove(todoItem);
                ToDosCache.pendingToDos.add(indexOf, originalItem);
            }
        } else {
            // An item found in neither list leaves only the master map updated, and returns before
            // the priority cleanup and sort.
            int index = ToDosCache.completedToDos.indexOf(todoItem);
            if (index == -1)
                return;
            if (originalItem.isCompleted) {
                ToDosCache.completedToDos.remove(todoItem);
                ToDosCache.completedToDos.add(index, originalItem);
                // A completed item that was completed before is replaced in place and returns
                // without re-sorting the pending list.
                return;
            } else {
                ToDosCache.completedToDos.remove(todoItem);
                // An item that was pending before is appended to the pending list, and the sort
                // below puts it in order.
                ToDosCache.pendingToDos.add(originalItem);
            }
        }
        ToDosCache.cleanUpPriority();
        ToDosCache.sortPending();
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed here, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home button goes through the same discard check as the Back key, and super
        // is still called afterwards.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
