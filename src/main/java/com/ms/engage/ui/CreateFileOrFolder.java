/*
 * Collects a folder name and a parent folder, sends a create-folder request, and returns the new
 * folder id to the caller. The starting parent comes from the "folderID" extra. The ids "0",
 * "PROJECT", "GROUP", "REPORTS_FOLDER_NAME" and "DEPARTMENT" are remapped to the root entry's "My
 * Drive" upload folder when one exists. The parent can be changed through DocsListActivity in
 * folder-chooser mode. Replies for request type 372 go from cacheModified through mHandler to
 * handleUI, which either shows the error or finishes with RESULT_OK and the new id.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class CreateFileOrFolder extends EngageBaseActivity implements
        View.OnClickListener {

    private String initialFolderId;
    /**
     * Static weak reference to the current instance, used as the context and click listener
     * throughout.
     */
    public static WeakReference<CreateFileOrFolder> _instance;
    MAToolBar toolBar;
    TextView parentFolderText;
    EditText folderNameInput;
    /**
     * Stays "0" when the intent has no extras, since onCreate then skips the remapping.
     */
    private String parentFolderId="0";
    boolean isFromUpload;

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.select_folder_layout){
            Intent intent=new Intent(_instance.get(),DocsListActivity.class);
            intent.putExtra("isShareFlow",true);
            intent.putExtra("intentDocId", parentFolderId);
            intent.putExtra("fromFolderChooser",true);
            intent.putExtra("isFromCreateFolder",true);
            isActivityPerformed = true;
            startActivityForResult(intent, 100);
        }else if(view.getId()==R.id.action_btn){
            // -1 means the input passed. Checks run in order: empty name, then an invalid name or
            // any dot, then a missing parent. For example "report.v2" gets str_valid_folder_name.
            int msg=-1;
            if (folderNameInput.getText().toString().trim().length() == 0) {
                msg=R.string.str_enter_folder_name;
            } else if (!FileUtility.isFilenameValid(folderNameInput.getText().toString().trim()) || folderNameInput.getText().toString().contains(".")) {
                msg=R.string.str_valid_folder_name;
            }else if(parentFolderId == null || parentFolderId.isEmpty()){
                msg=R.string.str_select_parent_folder;
            }else {
                Utility.hideKeyboard(_instance.get());
                // The dialog key "1" must match the one dismissed in cacheModified for request
                // 372.
                ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, "1");
                RequestUtility.sendCreateFolderRequest(_instance.get(), folderNameInput.getText().toString().trim(), parentFolderId);
            }
            if(msg !=-1){
                MAToast.makeText(this,msg,Toast.LENGTH_SHORT);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_create_file_or_folder);
        Toolbar mToolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(),mToolbar);
        parentFolderText=(TextView)findViewById(R.id.parent_folder);
        folderNameInput = (EditText)findViewById(R.id.folder_name);
        Utility.setEmojiFilter(folderNameInput);
        folderNameInput.setFocusableInTouchMode(true);
        folderNameInput.requestFocus();
        toolBar.setActivityName(getString(R.string.new_folder), _instance.get(), true);
        toolBar.setLastActionTextBtn(R.drawable.ic_web_white, getString(R.string.create), _instance.get());
        findViewById(R.id.select_folder_layout).setOnClickListener(_instance.get());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // initialFolderId keeps the id as passed, while parentFolderId may be remapped below.
            // Setting the result here means leaving before a folder is created still returns
            // RESULT_OK with the original id.
            initialFolderId = parentFolderId=bundle.getString("folderID");
            isFromUpload=bundle.getBoolean("isFromUpload");
            Intent intent=new Intent();
            intent.putExtra("folderId", "" + initialFolderId);
            setResult(Activity.RESULT_OK, intent);
            // If no upload folder is named "My Drive" (ignoring case), the virtual id stays as the
            // parent.
            if(parentFolderId.equalsIgnoreCase("0") || parentFolderId.equalsIgnoreCase("PROJECT") || parentFolderId.equalsIgnoreCase("GROUP") || parentFolderId.equalsIgnoreCase("REPORTS_FOLDER_NAME") || parentFolderId.equalsIgnoreCase("DEPARTMENT") ){
                MFolder mfold = (MFolder) DocsCache.masterDocsList.get("0");
                if(mfold!=null && mfold.uploadFolders!=null && mfold.uploadFolders.size()>0){
                    for(MFolder tFold : mfold.uploadFolders){
                        if(tFold.name.equalsIgnoreCase("My Drive")){
                            parentFolderId=tFold.id;
                            break;
                        }
                    }
                }
            }
            restoreRecentModels();
        }
    }

    private void restoreRecentModels(){
        // Looks up the parent in DocsCache and shows its name, or str_files for the root id "0".
        // An id missing from the cache leaves the label unchanged.
        AdvancedDocument advancedDocument = DocsCache.masterDocsList.get(parentFolderId);
        if (advancedDocument != null) {
            String parentFolderTxt = advancedDocument.name;
            if(advancedDocument.id.equalsIgnoreCase("0")){
                parentFolderTxt=getString(R.string.str_files);
            }
            parentFolderText.setText(parentFolderTxt);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction response) {

        // The shared in-progress flag is cleared before the base class sees the response.
        Cache.requestInProgress = false;

        MResponse res = super.cacheModified(response);
        int requestType = response.requestType;
        // A response the base class has already handled is not processed again here.
        if (res.isHandled) return res;

        if (res.isError) {
            switch (requestType) {
                case 372: {
                    ProgressDialogHandler.dismiss(_instance.get(), "1");
                    // Message layout: what 1, arg1 the request type, arg2 4 for an error or 3 for
                    // success, and obj holding the error text or the new folder id.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4,
                            res.errorString));
                    break;
                }
            }
        } else {
            switch (requestType) {
                case 372: {
                    ProgressDialogHandler.dismiss(_instance.get(), "1");
                    String result = (String)response.extraInfo;

                    // A success with no id only closes the dialog; nothing is posted and the
                    // screen stays open.
                    if (result == null) return res;
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, result));
                    break;
                }
            }
        }

        return res;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 372) {
                if (msg.arg2 == 4) {
                    MAToast.makeText(_instance.get(), (String) msg.obj,Toast.LENGTH_LONG);
                } else {
                    Intent intent=new Intent();
                    // The result key depends on the caller: "UploadFolderId" for upload flows and
                    // "folderId" otherwise.
                    if(!isFromUpload){
                        intent.putExtra("folderId", "" + msg.obj);
                    }else{
                        intent.putExtra("UploadFolderId", "" + msg.obj);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    isActivityPerformed = true;
                    finish();
                }
            }
        } else {
            super.handleUI(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder chooser signals a pick with result code 501 and a "folderId" extra; other
        // results keep the current parent.
        if (resultCode == 501 && requestCode==100 && data!=null) {
            parentFolderId =data.getStringExtra("folderId");
            restoreRecentModels();
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()){
            // Home finishes without a new result, so the result set in onCreate, if any, is what
            // the caller receives.
            case android.R.id.home:{
                isActivityPerformed=true;
                finish();
                break;
            }
        }
        // Returns true for every item, so no menu selection reaches the base class.
        return true;
    }
}
