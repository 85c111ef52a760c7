package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Manages the sections (priorities) of the to-do list: the list of sections, which can be
 * reordered, and a form to add, edit or delete one. Save and delete in the header go to the page on
 * screen (SaveListener). Any change made here is reported with RESULT_OK.
 */
public class ManageTodoActivity extends EngageBaseActivity implements View.OnClickListener {

    /** What the header's save and delete actions do on the page on screen. */
    public interface SaveListener {
        void onSave();

        void onDelete();
    }

    private static final String PROGRESS_TAG = "101";
    private static final String FORM_TAG = "AddEditToDoSectionFragment";

    private WeakReference<ManageTodoActivity> instance;
    private MAToolBar headerBar;
    /** The section edited by the form; null while adding one. */
    public ToDoItem.Priority project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.manage_todo_activity);
        headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ManageToDoSectionsFragment(), ManageToDoSectionsFragment.TAG).commit();
        }
        updateHeaderBar(false, false);
    }

    /**
     * Header of the page: the sections list offers "add" and, once reordered (isSave), save; the
     * form offers save and, for an existing section (isDelete), delete.
     */
    public void updateHeaderBar(boolean isSave, boolean isDelete) {
        headerBar.removeAllActionViews();
        boolean form = getSupportFragmentManager().findFragmentByTag(FORM_TAG) != null;
        headerBar.setActivityName(getString(R.string.str_manage_sections), instance.get(), true);
        if (!form)
            headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get());
        if (isDelete && form)
            headerBar.setTextAwesomeButtonAction(R.drawable.delete_grey, R.string.far_fa_trash_alt, instance.get());
        if (isSave)
            headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.save_txt), instance.get());
    }

    /** Opens the form for the given section, or for a new one when null. */
    public void addEditToDoHeaderFragment(ToDoItem.Priority priority) {
        project = priority;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AddEditToDoSectionFragment(), FORM_TAG)
                .addToBackStack(FORM_TAG).commit();
        getSupportFragmentManager().executePendingTransactions();
        updateHeaderBar(true, priority != null);
    }

    /** Deletes the section edited by the form. */
    public void sendDeletedRequest() {
        if (project == null)
            return;
        ProgressDialogHandler.show(instance.get(), getString(R.string.processing_str), true, false, PROGRESS_TAG);
        RequestUtility.deletePriorityRequest(instance.get(), project);
    }

    private SaveListener currentPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof SaveListener ? (SaveListener) fragment : null;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Integer) {
            int tag = (Integer) view.getTag();
            SaveListener page = currentPage();
            if (tag == R.drawable.action_add) {
                addEditToDoHeaderFragment(null);
                return;
            } else if (tag == R.string.save_txt) {
                if (page != null)
                    page.onSave();
                return;
            } else if (tag == R.drawable.delete_grey) {
                if (page != null)
                    page.onDelete();
                return;
            }
        }
        super.onClick(view);
    }

    private void backToSections() {
        project = null;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStackImmediate();
        updateHeaderBar(false, false);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (!response.isHandled && requestType >= 448 && requestType <= 451) {
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.arg1 >= 448 && msg.arg1 <= 451) {
            ProgressDialogHandler.dismiss(instance.get(), PROGRESS_TAG);
            if (msg.arg2 == 3) {
                setResult(RESULT_OK);
                // Added (449), updated (450) or deleted (448): back to the list of sections.
                if (msg.arg1 != 451)
                    backToSections();
                else
                    updateHeaderBar(false, false);
            }
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backToSections();
            return;
        }
        isActivityPerformed = true;
        finish();
    }
}
