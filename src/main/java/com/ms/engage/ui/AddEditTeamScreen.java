/*
 * Runs a two-step screen for creating or editing a team of kind PRJ, GRP or DEP: a
 * CreateTeamFragment form, then a TeamModuleListFragment, each swapped into the same container. A
 * null project means create mode, while a project found through the projectID extra means edit
 * mode, and the toolbar action then shows the save label instead of the create label. Clicks
 * validate the form and send create, update or module requests through RequestUtility while a
 * progress dialog shows. Responses arrive in cacheModified, which either finishes the screen or
 * posts a Message that handleUI turns into a toast or into the move to the module step. The next
 * button's text doubles as state telling onClick which step is showing.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.text.CommonHelpers;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class AddEditTeamScreen extends EngageBaseActivity {

    /**
     * Null while creating; set from the projectID extra for an edit, or from the teams entry of a
     * successful 433 response, and read by updateHeaderBar to choose the save label and the title.
     */
    Project project;
    /**
     * Team kind passed with every request; the whichTeam extra overrides this default, and a value
     * other than GRP, PRJ or DEP keeps the project wording in the title.
     */
    public String whichTeam = "PRJ";
    /**
     * Set true by the next button and false by the toolbar action; on a successful 433 response it
     * decides between moving on to the module list and closing the screen.
     */
    private boolean isModuleConfigStep = false;
    /**
     * Set only once a create request has been sent; when the screen then closes with a project
     * known, ProjectDetailsView is opened for that project's id.
     */
    private boolean openDetailsOnFinish = false;
    String teamTypeName = "";

    WeakReference<AddEditTeamScreen> activityRef;

    MAToolBar toolBar;
    TextView nextButton;
    boolean isDutchLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_edit_team);

        // Later calls pass activityRef.get() as context and as click listener, so toolbar and
        // next-button clicks all come back to onClick here.
        activityRef = new WeakReference<>(this);

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), toolbar);

        // True when the stored user_locale matches the Dutch language constant; team type names
        // are then lowercased.
        isDutchLocale = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getString("user_locale", getString(R.string.default_lang)).equalsIgnoreCase(Constants.LANGUAGE_DUTCH);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("whichTeam") != null) {
            whichTeam = bundle.getString("whichTeam");
        }

        // Example: with whichTeam GRP the title becomes the create prefix, a space and the group
        // singular name. The department name is never lowercased in the title, although
        // teamTypeName is lowercased for Dutch.
        String title = getString(R.string.str_create_a) + " " + (isDutchLocale ? ConfigurationCache.ProjectSingularName.toLowerCase() : ConfigurationCache.ProjectSingularName);
        teamTypeName = ConfigurationCache.ProjectSingularName;
        if (null != whichTeam && whichTeam.equalsIgnoreCase("GRP")) {
            title = getString(R.string.str_create_a) + " " + (isDutchLocale  ? ConfigurationCache.GroupSingularName.toLowerCase() : ConfigurationCache.GroupSingularName);
            teamTypeName = ConfigurationCache.GroupSingularName;
        } else if (null != whichTeam && whichTeam.equalsIgnoreCase("PRJ")) {
            title = getString(R.string.str_create_a) + " " + (isDutchLocale ? ConfigurationCache.ProjectSingularName.toLowerCase() : ConfigurationCache.ProjectSingularName);
        } else if (null != whichTeam && whichTeam.equalsIgnoreCase("DEP")) {
            title = getString(R.string.str_create_a) + " " + ConfigurationCache.DepartmentSingularName;
            teamTypeName = ConfigurationCache.DepartmentSingularName;
        }
        if(isDutchLocale){
            teamTypeName = teamTypeName.toLowerCase();
        }
        toolBar.setActivityName(title, activityRef.get(), true);

        nextButton = findViewById(R.id.next_btn);
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(nextButton);
        nextButton.setOnClickListener(activityRef.get());

        // Without a projectID extra, project stays null and the screen works in create mode.
        if (bundle != null && bundle.containsKey("projectID")) {
            project = MATeamsCache.getProject(bundle.getString("projectID",""));
        }
        // Sets the action button before the form is shown; restoreRecentModels refreshes the
        // header once more.
        updateHeaderBar();
        restoreRecentModels();
    }

    /**
     * Handles both back key and home: from the module list it returns to the form instead of
     * leaving. From the form it asks before discarding unsaved edits, otherwise it finishes at
     * once.
     */
    private void canShowPrompts() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
        if (fragment != null && fragment.isVisible()) {
            restoreRecentModels();
        } else {

            CreateTeamFragment createTeamFragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
            if (createTeamFragment != null && createTeamFragment.isDirty) {
                int msg = R.string.str_cancel_edit_text;
                final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, msg);

                // The yes button dismisses the dialog and finishes; the no button only dismisses
                // it.
                dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DismissAndFinishClickListener(this, dialog));
                dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DialogDismissClickListener(this, dialog));

                dialog.show();
            } else {
                isActivityPerformed = true;
                finish();
            }
        }

    }

    /**
     * Saves edits to an existing team. goForFinish is true for the toolbar save and false for the
     * next button, which instead moves to the module list when nothing changed.
     */
    private void saveTeam(boolean goForFinish) {
        CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");

        if (fragment != null) {

            // An unchanged edit sends no request: it either advances straight to modules or
            // closes.
            if ((project != null && !(fragment.isDirty))) {
                if (!goForFinish) {
                    storeRecentModels();
                } else {
                    isActivityPerformed = true;
                    finish();
                }
                return;
            }

            // No request is sent while validation fails or a photo upload is still running.
            if (fragment.validate() && !fragment.isPhotoUploading) {

                ArrayList<String> data = fragment.getData();
                // The result comes back through cacheModified as request type 433 handling, which
                // reads isModuleConfigStep to decide what follows.
                RequestUtility.sendUpdateTeam(whichTeam, data, activityRef.get(), project);
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, PostView.U0);
            }
        }
    }

    /**
     * Shows a new CreateTeamFragment and labels the next button for the module step, which is the
     * text onClick later compares against.
     */
    private void restoreRecentModels() {
        nextButton.setText(R.string.str_configure_modules);
        updateHeaderBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CreateTeamFragment(), "CreateTeamFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
    }

    /**
     * Shows the module list and relabels the next button with the save text, so the next click on
     * it falls through to openGalleryPicker.
     */
    private void storeRecentModels() {
        Utility.hideKeyboard(activityRef.get());
        nextButton.setText(R.string.save_txt);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new TeamModuleListFragment(), TeamModuleListFragment.Tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Sends a create request from the form data once it validates and no photo upload is running;
     * openDetailsOnFinish is set so closing later opens the new team's details.
     */
    private void launchCameraCapture() {
        CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
        if (fragment != null) {
            if (fragment.validate() && !fragment.isPhotoUploading) {
                ArrayList<String> data = fragment.getData();
                RequestUtility.sendCreateTeam(whichTeam, data, activityRef.get());
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, PostView.U0);
                openDetailsOnFinish = true;
            }
        }
    }

    /**
     * Sends the module choices only when the module list is visible and changed; in any other case
     * the screen closes.
     */
    private void openGalleryPicker() {

        if (null == getSupportFragmentManager()) {
            return;
        }

        TeamModuleListFragment fragment = (TeamModuleListFragment) getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
        if (fragment != null && fragment.isVisible() && fragment.isDirty) {

            // Relies on project having been set by an edit or a successful 433 response, since its
            // id is read directly.
            RequestUtility.sendTeamModule(whichTeam, activityRef.get(), fragment.getData(), ((MModel) project).id);

            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, PostView.U0);
        } else {
            isActivityPerformed = true;
            // finish runs before startActivity, so the details screen opens while this one is
            // closing.
            finish();
            if (null != project && openDetailsOnFinish) {
                Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
                intent.putExtra("projectId", ((MModel) project).id);
                isActivityPerformed = true;
                startActivity(intent);
            }
        }

    }

    /**
     * Rebuilds the toolbar action: save with a project, create without. The resource id passed
     * here becomes the button tag that onClick compares with save_txt.
     */
    private void updateHeaderBar() {

        toolBar.removeAllActionViews();

        if (project != null) {
            toolBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), activityRef.get());
        } else {
            toolBar.setLastActionTextBtn(R.string.create, getString(R.string.create), activityRef.get());
        }

        if (null != project) {
            toolBar.setActivityName(((MConversation) project).name, activityRef.get(), true);
        }
    }

    /**
     * Gives the base class the first look at each response; only unhandled ones are processed
     * here, and only those dismiss the progress dialog at the end.
     */
    @Override
    public MResponse cacheModified(MTransaction mTransaction) {

        CommonHelpers.logWithMap("cacheModified() ",mTransaction.mResponse.response,"AddEditScreen");

        MResponse mResponse = super.cacheModified(mTransaction);

        int requestType = mTransaction.requestType;

        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String message = mResponse.errorString;
                // Error text is built from the errors map. Example: when error is a list of
                // exactly two maps, the field value of the second map is joined in front of the
                // server message.
                if (requestType == 433) {
                    HashMap<String, Object> resp = (HashMap<String, Object>) mResponse.response.get("errors");
                    String errMsg = "";
                    if (resp != null) {
                        if (resp.get("error") instanceof ArrayList) {
                            ArrayList<HashMap<String, Object>> errorList = (ArrayList<HashMap<String, Object>>) resp.get("error");
                            if (!errorList.isEmpty() && errorList.size() == 2) {
                                StringBuilder temp = new StringBuilder();
                                errMsg = CommonHelpers.appendMapAndText(errorList.get(1), "field", temp, " ");
                                if (message != null && !message.isEmpty() && errMsg != null && !errMsg.isEmpty()) {
                                    message = CommonHelpers.concatTwo(errMsg, message);
                                }
                            }
                        } else if (resp.get("error") instanceof HashMap) {
                            StringBuilder temp = new StringBuilder();
                            errMsg = CommonHelpers.appendMapAndText((HashMap<String, Object>)((HashMap<String, Object>) mResponse.response.get("errors")).get("error"), "field", temp, " ");
                            if (message != null && !message.isEmpty() && errMsg != null && !errMsg.isEmpty()) {
                                message = CommonHelpers.concatTwo(errMsg, message);
                            }
                        }

                        // Sent even when message ended up empty; handleUI skips the toast for
                        // blank text.
                        Message msg = mHandler.obtainMessage(1, requestType, 4, message);
                        mHandler.sendMessage(msg);

                    } else {
                        if (message != null && !message.isEmpty()) {
                            Message msg = mHandler.obtainMessage(1, requestType, 4, message);
                            mHandler.sendMessage(msg);
                        }
                    }

                } else if (requestType == 435) {
                    if (message != null && !message.isEmpty()) {
                        // The what, arg1 and arg2 values here differ from the 433 messages, so
                        // handleUI routes this one through its last branch to the form fragment or
                        // the base class.
                        Message msg = mHandler.obtainMessage(-1, 0, 0, message);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // Errors of other request types go to the form when it is visible, otherwise
                    // they are dropped here.
                    if (null != getSupportFragmentManager()) {
                        CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                        if (fragment != null && fragment.isVisible()) {
                            fragment.cacheModified(mTransaction);
                        }
                    }
                }
            } else {
                //Success case
                if (requestType == 433) {
                    // Reached from the next button: the new or updated team is kept so the module
                    // step can send its id.
                    if (isModuleConfigStep) {
                        //Configure modules
                        if (null != mResponse.response.get("data") && null != ((HashMap) mResponse.response.get("data")).get("teams")) {
                            project = (Project) ((HashMap) mResponse.response.get("data")).get("teams");
                            Message msg = mHandler.obtainMessage(1, requestType, 3);
                            mHandler.sendMessage(msg);
                            // The result code is set without finishing, so the caller still
                            // receives it if the user later backs out of the module step.
                            setResult(1016);
                        }
                    } else {
                        //Create
                        isActivityPerformed = true;
                        setResult(1016);
                        finish();
                        // Project is read after finish so the details screen can be opened with
                        // its id.
                        project = (Project) ((HashMap) mResponse.response.get("data")).get("teams");

                        if (null != project && openDetailsOnFinish) {
                            Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
                            intent.putExtra("projectId", ((MModel) project).id);
                            isActivityPerformed = true;
                            startActivity(intent);
                        }
                    }

                } else if (requestType == 434) {
                    // Passed to handleUI, which forwards it to the visible module list.
                    Message msg = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg);
                } else if (requestType == 435) {
                    // Success here closes the screen, again opening details for a newly created
                    // team.
                    isActivityPerformed = true;
                    setResult(1016);
                    finish();
                    if (null != project && openDetailsOnFinish) {
                        Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
                        intent.putExtra("projectId", ((MModel) project).id);
                        isActivityPerformed = true;
                        startActivity(intent);
                    }
                } else {
                    // Other requests
                    if (null != getSupportFragmentManager()) {
                        CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                        if (fragment != null && fragment.isVisible()) {
                            fragment.cacheModified(mTransaction);
                        }
                    }
                }
            }

            ProgressDialogHandler.dismiss(activityRef.get(), PostView.U0);

        }
        return mResponse;
    }

    /**
     * Routes a posted Message by arg1: 433 messages are handled here, 434 goes to a visible module
     * list, others to a visible form. Anything not taken ends in the base class.
     */
    @Override
    public void handleUI(Message msg) {

        int requestType = msg.arg1;
        if (requestType == 433) {
            int success = msg.arg2;
            // arg2 of 4 carries error text in obj, while 3 means the team was saved and the module
            // step should appear.
            if (success == 4) {
                if (msg.obj != null) {
                    String errMsg = CommonHelpers.newBuilderFromString("").append(msg.obj).toString();
                    if (errMsg.trim().length() > 0) {
                        MAToast.makeText(activityRef.get(), errMsg, Toast.LENGTH_SHORT);
                    }
                }
            } else if (success == 3) {
                storeRecentModels();
                // Refreshes the header so the saved team's name becomes the title and the action
                // reads save.
                updateHeaderBar();
            }
            return;
        } else if (requestType == 434) {
            //Modules configuration here
            if (null == getSupportFragmentManager()) {
                return;
            }
            TeamModuleListFragment fragment = (TeamModuleListFragment) getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
            if (fragment != null && fragment.isVisible()) {
                fragment.handleUI(msg);
                return;
            }

        } else {
            if (null != getSupportFragmentManager()) {
                CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                if (fragment != null && fragment.isVisible()) {
                    fragment.handleUI(msg);
                    return;
                }
            }
        }
        // Reached for 433-type routing failures, for a 434 message with no visible module list,
        // and when no form is visible.
        super.handleUI(msg);
    }

    /**
     * Gives direct access to the base-class handling, skipping the fragment routing above.
     */
    public void handleUIParent(Message msg) {
        super.handleUI(msg);
    }

    /**
     * Reaches the base-class result handling directly, skipping the forwarding to the form
     * fragment.
     */
    protected void onActivityParentResult(int requestCode, int resultCode,
                                          Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A visible form consumes the result and the base class is skipped; otherwise the base class
     * handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != getSupportFragmentManager()) {
            CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.next_btn:
                // The label decides the step: only the form step carries the configure-modules
                // text, so this branch saves or creates the team before moving on.
                if (nextButton.getText().toString().equalsIgnoreCase(this.getString(R.string.str_configure_modules))) {
                    isModuleConfigStep = true;
                    Utility.hideKeyboard(activityRef.get());
                    if (project != null) {
                        saveTeam(false);
                    } else {

                        launchCameraCapture();
                    }
                    return;
                }
                // On the module step the next button falls through to openGalleryPicker after the
                // switch.
                break;

            case R.id.action_btn:
                CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                if (fragment != null) {
                    Utility.hideKeyboard(activityRef.get());
                    isModuleConfigStep = false;
                    // The tag holds the string resource id set in updateHeaderBar, so save_txt
                    // means an existing project and anything else means create.
                    boolean isSave = (Integer) view.getTag() == R.string.save_txt;
                    if (isSave) {
                        saveTeam(true);
                    } else {
                        launchCameraCapture();
                    }
                    return;
                }
                // Without a form fragment, meaning the module list is showing, the toolbar action
                // also ends in openGalleryPicker.
                break;
            default:
                super.onClick(view);
                return;
        }

        // Reached only by the two break cases above.
        openGalleryPicker();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            canShowPrompts();
        }
        // Every item is reported as consumed, even ones that are not home.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so leaving the screen goes through the same checks as
        // home.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canShowPrompts();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CreateTeamFragment fragment = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
        if (fragment != null && fragment.isVisible()) {
            // Forwards to the visible form and then always lets the base class see the same result
            // too.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
