/*
 * Lets the user pick files from external storage in a list, then passes the choice to a preview
 * screen or straight back to the caller. callOnCreate lists the storage root once storage
 * permission is granted. Tapping a folder re-lists that path, and back or home steps up through
 * the adapter's first "Parent Directory" row until it reaches currentDir, where the screen closes
 * cancelled. In single selection a tapped file opens AttachmentPreviewActivity at once; in
 * multiple selection taps toggle entries in selectedItems under a ten-item limit, and the
 * toolbar's Next button opens the preview. Preview results return through onActivityResult:
 * RESULT_OK is forwarded to the caller, while result code 2012 refills selectedItems and
 * capturedList so back or cancel can reopen the preview.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import ms.imfusion.model.MSFile;
import ms.imfusion.utils.FileChooser;

/**
 * FileChooser class to choose file from local storage
 */
public class FileChooserView extends EngageBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
    /**
     * Soft reference to this activity, set in onCreate; helpers, list listeners and the toolbar
     * receive the activity through it.
     */
    protected  SoftReference<FileChooserView> _instance;
    MAToolBar toolBar;
    private ListView fileList;
    private FileChooser fileChooser;
    /**
     * Parent of the external storage root, fixed in callOnCreate; restoreRecentModels closes the
     * screen when the parent row leads here.
     */
    private File currentDir;

    private SelectFileAdapter fileAdapter;
    private String selectedFileName = "";
    private MSFile selectedFile = null;
    /**
     * Files chosen so far. Seeded from the "selected_list" extra in readExtras and sent to the
     * preview as "captured_list".
     */
    private ArrayList<CustomGalleryItem> selectedItems;
    /**
     * Copy of the list last returned by the preview with result 2012. While it is non-empty and
     * fromAttachment is set, back and cancel reopen the preview with it instead of leaving.
     */
    private ArrayList<CustomGalleryItem> capturedList;

    private String conversationId = "";
    private String defaultMessage = "";
  
    private boolean fromChat;
    private boolean isMultipleSelection;
    /**
     * Set from the isFromAttachment extra of a 2012 result; cleared by OK and cancelled results
     * and by storeRecentModels.
     */
    private boolean fromAttachment;
    /**
     * Size of selectedItems when it was last sent to the preview, reset to zero on every list tap;
     * updateHeaderBar shows Next only while this differs from the current size.
     */
    private int selectedCount;
    /**
     * Number of items passed in through "selected_list", subtracted in the non-chat limit check in
     * onItemClick.
     */
    private int initialSelectedSize;
    boolean fromUploadNewVersion;

    public FileChooserView ()
    {
        selectedFileName = "";
        selectedFile = null;

        capturedList = new ArrayList<>();

        fromChat = false;
        fromAttachment = false;
        selectedCount = 0;
        initialSelectedSize = 0;
        conversationId = "";
        defaultMessage = "";
        fromUploadNewVersion = false;
    }

    /**
     * Sets the result with data only when data is non-null, then finishes and plays the
     * slide-to-bottom exit transition.
     */
    private void finishWithResult (int resultCode, Intent data)
    {
        isActivityPerformed = true;
        if (data != null)
        {
            setResult (resultCode, data);
        }
        else
        {
            setResult (resultCode);
        }
        finish ();
        UiUtility.endActivityTransitionToBottom (_instance.get ());
    }

    /**
     * Handles back and home when no preview list is pending. It always returns true, so the caller
     * reports the event as handled.
     */
    private boolean restoreRecentModels ()
    {
        // A "Parent Directory" first row means the listing has a directory above it, and its path
        // is where to go; without such a row the chooser closes cancelled.
        if (fileAdapter != null && fileAdapter.getItem (0)
                .getType ().equalsIgnoreCase ("Parent Directory"))
        {
            if (fileAdapter.getItem (0) != null && fileAdapter.getItem (0)
                    .getPath () != null)
            {
                File file = new File (fileAdapter.getItem (0)
                        .getPath ());

                // The parent row pointing at currentDir, the directory above the storage root,
                // means there is nowhere further up, so the screen closes instead of listing it.
                if (file.getPath ()
                        .equalsIgnoreCase (currentDir.getPath ()))
                {
                    finishWithResult (Activity.RESULT_CANCELED, null);
                    return true;
                }

                ArrayList<MSFile> updatedItems = fileChooser.getCurrentList (file);
                // The selection is re-attached before the items are swapped, so checked files
                // still show as selected in the parent listing.
                if (isMultipleSelection)
                {
                    fileAdapter.setSelectedList (selectedItems);
                }
                fileAdapter.setUpdatedItems (updatedItems);
                fileAdapter.notifyDataSetChanged ();
            }
            else
            {
                finishWithResult (Activity.RESULT_CANCELED, null);
            }

            return true;
        }
        else
        {
            finishWithResult (Activity.RESULT_CANCELED, null);
        }

        return true;
    }

    /**
     * Reopens the preview with the list it last returned, for back and cancel after a 2012 result.
     * Item selection flags are cleared before sending, and selectedCount records the count so Next
     * stays hidden until the selection changes.
     */
    private void storeRecentModels ()
    {
        fromAttachment = false;

        for (int i = 0; i < capturedList.size (); i++)
        {
            capturedList.get (i).isSeleted = false;
        }

        selectedCount = capturedList.size ();

        Intent callingIntent = getAttachmentPreviewIntent ();
        callingIntent.putExtra ("headerName", "File");
        callingIntent.putExtra ("captured_list", capturedList);
        callingIntent.putExtra ("convId", conversationId);
        callingIntent.putExtra ("fromChat", fromChat);

        // The caller's context flags are forwarded unchanged, defaulting to false or an empty
        // string when absent.
        Bundle extras = getIntent ().getExtras ();
        if(extras!=null)
        {
            callingIntent.putExtra ("fromCompose", extras.getBoolean ("fromCompose",  false));
            callingIntent.putExtra ("fromUploadFile", extras.getBoolean ("fromUploadFile",  false));
            callingIntent.putExtra ("folderId", extras.getString ("folderId",  ""));
            callingIntent.putExtra ("currentSelDocID", extras.getString ("currentSelDocID",  ""));
            callingIntent.putExtra ("fromUploadNewVersion", extras.getBoolean ("fromUploadNewVersion",  false));
        }

        isActivityPerformed = true;
        startActivityForResult (callingIntent, 1);
        UiUtility.startActivityTransition (this);
        // Cleared after launching, so a later back press with nothing pending climbs directories
        // through restoreRecentModels instead of reopening the preview.
        capturedList.clear ();
    }

    /**
     * Rebuilds the toolbar on every call. In multiple selection a Next button is added only when
     * something is selected and the count differs from the one last sent to the preview. For
     * example, after sending 3 files and returning with 3, Next stays hidden until a list tap
     * resets selectedCount.
     */
    private void updateHeaderBar ()
    {
        findViewById (R.id.chat_file_header_bar).setVisibility (View.GONE);
        toolBar.removeAllActionViews ();

        toolBar.setActivityName (getString (R.string.choose_file), _instance.get(),true);

        if (isMultipleSelection)
        {
            if (selectedItems != null && selectedItems.size () > 0 && selectedCount != selectedItems.size ())
            {
                toolBar.setTextButtonAction (R.string.ok,getString (R.string.str_next), _instance.get ());
            }
        }
    }

    /**
     * Builds the listing only when storage permission is held; otherwise it asks for it, and
     * onRequestPermissionsResult or onStart call back here later. The first listing is the
     * external storage root, after which currentDir moves to the root's parent to mark the top
     * limit for back navigation.
     */
    protected void callOnCreate ()
    {
        if (PermissionUtil.checkStoragePermission (_instance.get ()))
        {
            fileChooser = new FileChooser ();

            currentDir = new File (Environment.getExternalStorageDirectory ()
                    .getPath ());

            ArrayList<MSFile> items = fileChooser.getCurrentList (currentDir);

            currentDir = currentDir.getParentFile ();

            fileAdapter = new SelectFileAdapter (getApplicationContext (), R.layout.choose_file_layout, R.id.image, R.id
                    .TextView01, R.id.TextView02, items);

            if (isMultipleSelection)
            {
                fileAdapter.setSelectedList (selectedItems);
            }

            if (EngageApp.getAppType () == 6)
            {
                fileAdapter.setIsOfficeChat (true);
            }

            fileAdapter.setFromChat (fromChat);

            fileAdapter.setMultipleSelection (isMultipleSelection);
            // The activity itself receives taps and long presses on rows.
            fileList = findViewById (R.id.file_list);
            fileList.setAdapter (fileAdapter);
            fileList.setOnItemClickListener (_instance.get ());
            fileList.setOnItemLongClickListener (_instance.get ());
        }
        else
        {
            PermissionUtil.askStorageStatePermission (_instance.get ());
        }
    }

    /**
     * Every preview launch here builds its intent through this method; because it is protected, a
     * subclass can point it at a different activity.
     */
    protected Intent getAttachmentPreviewIntent ()
    {
        return new Intent(_instance.get (), AttachmentPreviewActivity.class);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);

        // A confirmed preview passes its data straight back to whoever
        // opened this chooser.
        if (resultCode == Activity.RESULT_OK)
        {
            fromAttachment = false;
            Log.d ("FileChooser", "onActivityResult() data - " + data);
            finishWithResult (resultCode, data);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            fromAttachment = false;
            if (requestCode == 1)
            {
                finishWithResult (Activity.RESULT_CANCELED, null);
            }
        }

        // Result 2012 is checked separately from the chain above. Its data replaces the selection
        // with the preview's "captured_list" and keeps a copy in capturedList, so back or cancel
        // can return to the preview; with no data only fromAttachment is cleared.
        if (resultCode == 2012)
        {
            if (data != null)
            {
                fromAttachment = data.getBooleanExtra ("isFromAttachment", false);
                selectedItems.clear ();
                selectedItems.addAll (((ArrayList<CustomGalleryItem>) data.getSerializableExtra ("captured_list")));
                capturedList.clear ();
                capturedList.addAll (selectedItems);
                updateHeaderBar ();
                fileAdapter.notifyDataSetChanged ();
            }
            else
            {
                fromAttachment = false;
            }
        }
    }

    @Override
    public void onClick (View view)
    {
        // Either header logo leaves without a result.
        if (view.getId () == R.id.activity_title_logo || view.getId () == R.id.app_header_logo)
        {
            finishWithResult (Activity.RESULT_CANCELED, null);
        }
        else if (view.getId () == R.id.action_cancel)
        {
            // Cancel reopens the preview while a list it returned is pending; otherwise it closes
            // the chooser cancelled.
            if (fromAttachment && capturedList.size () > 0)
            {
                storeRecentModels ();
            }
            else
            {
                finishWithResult (Activity.RESULT_CANCELED, null);
            }
        }
        else if (view.getId () == R.id.action_btn)
        {
            // Next clears the selection flags on the items sent, and selectedCount is set so
            // updateHeaderBar hides Next until the selection changes.
            for (int i = 0; i < selectedItems.size (); i++)
            {
                selectedItems.get (i).isSeleted = false;
            }

            selectedCount = selectedItems.size ();

            Intent callingIntent = getAttachmentPreviewIntent ();
            callingIntent.putExtra ("headerName", "File");
            callingIntent.putExtra ("captured_list", selectedItems);
            callingIntent.putExtra ("convId", conversationId);
            callingIntent.putExtra ("fromFile", true);
            callingIntent.putExtra ("fromChat", fromChat);
            
            // defaultMessage goes only to the first preview launch; it is set to null afterwards,
            // so later launches skip it.
            if (defaultMessage != null)
            {
                callingIntent.putExtra ("defaultMessage", defaultMessage);
            }

            Bundle extras = getIntent ().getExtras ();
            if(extras!=null)
            {
                callingIntent.putExtra ("fromCompose", extras.getBoolean ("fromCompose",  false));
                callingIntent.putExtra ("fromUploadFile", extras.getBoolean ("fromUploadFile",  false));
                callingIntent.putExtra ("folderId", extras.getString ("folderId",  ""));
                callingIntent.putExtra ("currentSelDocID", extras.getString ("currentSelDocID",  ""));
                callingIntent.putExtra ("fromUploadNewVersion", extras.getBoolean ("fromUploadNewVersion",  false));
            }

            defaultMessage = null;
            isActivityPerformed = true;
            startActivityForResult (callingIntent, 1);
            UiUtility.startActivityTransition (this);
        }
    }

    @Override
    public boolean onContextItemSelected (MenuItem item)
    {
        // Item ids match those added in onCreateContextMenu: 1 opens the long-pressed file for
        // viewing, and 2 returns it to the caller.
        switch (item.getItemId ())
        {
            case 1:
                if (selectedFile != null)
                {
                    isActivityPerformed = true;
                    FileUtility.openAttachmentWithFileFormat (selectedFile.getPath (), FileUtility.getExtentionOfFile (selectedFile.getPath ()), _instance.get(), 0, mHandler, null);
                }
                break;
            case 2:
                if (selectedFile != null)
                {
                    Intent data = new Intent ();
                    File file = new File(selectedFile.getPath ());
                    // The result carries four strings: path, size in bytes, last-modified time in
                    // milliseconds, and name. For example, a 2048-byte file gives "2048" as the
                    // second entry.
                    String[] attachmentList = new String[]{selectedFile.getPath (), "" + file.length () + "", file.lastModified ()+""+"", selectedFile.getName()};
                    data.putExtra ("data", attachmentList);
                    finishWithResult (Activity.RESULT_OK, data);
                }
                break;
        }

        return super.onContextItemSelected (item);
    }


    /** Reads the chooser's intent extras; a missing bundle closes the chooser as cancelled (false). */
    private boolean readExtras (Bundle extras)
    {
        if (extras == null)
        {
            finishWithResult (Activity.RESULT_CANCELED, null);
            return false;
        }

        conversationId = extras.getString ("convId", "");
        // The list is read from the intent directly rather than from the bundle; a missing extra
        // becomes an empty list so later code can add to it.
        selectedItems = ((ArrayList<CustomGalleryItem>) getIntent ().getSerializableExtra ("selected_list"));
        if (selectedItems == null)
        {
            selectedItems = new ArrayList<>();
        }

        initialSelectedSize = selectedItems.size ();

        isMultipleSelection = extras.getBoolean ("isMultipleSelection", false);
        fromUploadNewVersion = extras.getBoolean ("fromUploadNewVersion", false);
        defaultMessage = extras.getString ("defaultMessage", "");
        return true;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {

        Bundle extras = getIntent ().getExtras ();

        // fromChat is read before super.onCreate because requestWindowFeature must run before any
        // content is added to the window.
        if (extras != null)
        {
            fromChat = extras.getBoolean ("fromChat", false);
            if (fromChat)
            {
                requestWindowFeature (Window.FEATURE_NO_TITLE);
            }
        }

        super.onCreate (savedInstanceState);
        _instance = new SoftReference<FileChooserView>(this);

        // Extras are read here only while the push service exists; otherwise selectedItems stays
        // null and onServiceStartCompleted reads them. A false result means the chooser has
        // already finished, so setup stops.
        if (PushService.getPushService () != null && !readExtras (extras))
        {
            return;
        }

        setContentView (R.layout.file_chooser_list_layout);
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), headerBar);
        callOnCreate ();
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu (menu, v, menuInfo);

        // The header title is the name stored by onItemLongClick; Choose is offered only in single
        // selection.
        menu.setHeaderTitle (selectedFileName);
        menu.add (0, 1, 1, getString (R.string.view_txt));

        if (!isMultipleSelection)
        {
            menu.add (0, 2, 2, getString (R.string.str_choose));
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position,
                             long id)
    {
        // Every tap resets selectedCount, so updateHeaderBar then shows Next whenever something is
        // selected.
        selectedCount = 0;

        MSFile msFile = fileAdapter.getItem (position);

        if (msFile != null && msFile.getPath () != null)
        {
            // Rows other than folders and the parent row are treated as files; the final else
            // branch navigates.
            if (!msFile.getType ()
                    .equalsIgnoreCase ("folder") && !msFile.getType ()
                    .equalsIgnoreCase ("Parent Directory"))
            {
                // In single selection outside new-version upload, the tapped file is appended to
                // selectedItems and the preview opens at once.
                if (!isMultipleSelection && fromUploadNewVersion == false)
                {
                    File file = new File(msFile.getPath ());
                    Intent data = new Intent ();
                    String[] attachmentList = new String[]{msFile.getPath (), "" + file.length () + "", file.lastModified () + "", msFile.getName()};
                    
                    CustomGalleryItem item = new CustomGalleryItem ();
                    item.id = CommonHelpers.buildId (CommonHelpers.newBuilder (""));
                    item.sdcardPath = msFile.getPath();
                    item.fileName = msFile.getName();
                    
                    item.isSeleted = true;
                    item.fileSize = msFile.getLength();
                    item.mimeType =  "file";
					// Stamped with the current time here, unlike the chat branch below, which
					// takes the file's own updated time.
					item.updatedAt = System.currentTimeMillis();
					item.type = FileUtility.getMimeType (item.fileName);
					
					selectedItems.add (item);
					
                    Intent callingIntent = getAttachmentPreviewIntent ();
                    callingIntent.putExtra ("headerName", "File");
                    callingIntent.putExtra ("captured_list", selectedItems);
                    callingIntent.putExtra ("convId", conversationId);
                    callingIntent.putExtra ("fromFile", true);
                    callingIntent.putExtra ("fromChat", fromChat);
                    
                    if (defaultMessage != null)
                    {
                        callingIntent.putExtra ("defaultMessage", defaultMessage);
                    }

                    Bundle extras = getIntent ().getExtras ();
                    if(extras!=null)
                    {
                        callingIntent.putExtra ("fromCompose", extras.getBoolean ("fromCompose",  false));
                        callingIntent.putExtra ("fromUploadFile", extras.getBoolean ("fromUploadFile",  false));
                        callingIntent.putExtra ("folderId", extras.getString ("folderId",  ""));
                        callingIntent.putExtra ("currentSelDocID", extras.getString ("currentSelDocID",  ""));
                        callingIntent.putExtra ("fromUploadNewVersion", extras.getBoolean ("fromUploadNewVersion",  false));
                    }

                    defaultMessage = null;
                    isActivityPerformed = true;
                    startActivityForResult (callingIntent, 1);
                    UiUtility.startActivityTransition (this);
                }
                else
                {
                    // In multiple selection, a second tap on a selected file deselects it and
                    // drops the first selectedItems entry with the same name and path. Breaking
                    // right after the removal stops the for-each loop from running on over the
                    // changed list.
                    boolean exist = false;
                    if (msFile.isSelected ())
                    {
                        exist = true;
                        msFile.setSelected (false);
                        for (CustomGalleryItem item : selectedItems)
                        {
                            if (item.fileName.equals (msFile.getName ()) && item.sdcardPath.equals (msFile.getPath ()))
                            {
                                selectedItems.remove (item);
                                break;
                            }
                        }
                    }

                    if (!exist)
                    {
                    	
                    	// Chat and new-version upload allow at most ten selections, counted within
                    	// this screen only. Reaching ten, or any selection during new-version
                    	// upload, opens the preview at once; for example, the tenth tap adds the
                    	// tenth file and launches the preview.
                    	if (fromChat || fromUploadNewVersion)
                    	{
                    		if (selectedItems.size () < 10)
                    		{
	                            msFile.setSelected (true);
	                            CustomGalleryItem item = new CustomGalleryItem ();
	                            item.id = CommonHelpers.buildId (CommonHelpers.newBuilder (""));
	                            item.sdcardPath = msFile.getPath();
	                            item.fileName = msFile.getName();
	                            
	                            item.isSeleted = true;
	                            item.fileSize = msFile.getLength();
	                            item.mimeType =  "file";
								item.updatedAt = msFile.getUpdatedAt();
								// Here the type comes from the file extension rather than from
								// FileUtility.getMimeType.
								item.type = FileUtility.getFileExtention(item.sdcardPath);
								
								selectedItems.add (item);
								
								if(selectedItems.size () == 10 || fromUploadNewVersion)
								{
									for (int i = 0; i < selectedItems.size (); i++)
						            {
						                selectedItems.get (i).isSeleted = false;
						            }

						            selectedCount = selectedItems.size ();

						            Intent callingIntent = getAttachmentPreviewIntent ();
						            callingIntent.putExtra ("headerName", "File");
						            callingIntent.putExtra ("captured_list", selectedItems);
						            callingIntent.putExtra ("convId", conversationId);
						            callingIntent.putExtra ("fromChat", fromChat);
									
									if (defaultMessage != null)
                                    {
                                        callingIntent.putExtra ("defaultMessage", defaultMessage);
                                    }
						
						            Bundle extras = getIntent ().getExtras ();
                                    if(extras!=null)
                                    {
                                        callingIntent.putExtra ("fromUploadFile", extras.getBoolean ("fromUploadFile",  false));
                                        callingIntent.putExtra ("folderId", extras.getString ("folderId",  ""));
                                        callingIntent.putExtra ("currentSelDocID", extras.getString ("currentSelDocID",  ""));
                                        callingIntent.putExtra ("fromUploadNewVersion", extras.getBoolean ("fromUploadNewVersion",  false));
                                    }
						
									defaultMessage = null;
						            isActivityPerformed = true;
						            startActivityForResult (callingIntent, 1);
						            UiUtility.startActivityTransition (this);
								}
								
                    		}
							else
							{
								// An eleventh attempt only shows a toast, and nothing is added.
								MAToast.makeText (_instance.get(), getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
							}
                    	}
                    	else
                    	{
                    		// Other callers count against a shared total:
                    		// Cache.SELECTED_ATTACHMENT_COUNT plus files held here minus those
                    		// passed in. For example, with a count of 7 and 2 passed in, 4 held
                    		// gives 9, so a fifth is added; at 5 the sum is 10 and the limit
                    		// dialog appears.
                    		int existingSize = Cache.SELECTED_ATTACHMENT_COUNT;
                    		if((existingSize + selectedItems.size()) - initialSelectedSize < 10)
                            {
		                        msFile.setSelected (true);
	                            CustomGalleryItem item = new CustomGalleryItem ();
	                            item.id = CommonHelpers.buildId (CommonHelpers.newBuilder (""));
	                            item.sdcardPath = msFile.getPath();
	                            item.fileName = msFile.getName();
	                            
	                            item.isSeleted = true;
	                            item.fileSize = msFile.getLength();
	                            item.mimeType =  "file";
								item.updatedAt = System.currentTimeMillis();
								item.type = FileUtility.getMimeType (item.fileName);
								
								selectedItems.add (item);
                    		}
                    		else
                    		{
	                            msFile.setSelected (true);
	                            new AlertDialog.Builder (_instance.get (), R.style.customMaterialDialogNoTiitle)
                                .setMessage(R.string.str_max_attachment_reached)
                                .setPositiveButton (getString (R.string.ok), new DialogInterface.OnClickListener ()
                                {
                                    @Override
                                    public void onClick (DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss ();
                                    }
                                })
                                .create ().show ();
	                            
	                            // At the limit the row ends up unselected, and the method returns
	                            // before refreshing the list or the header.
	                            msFile.setSelected (false);
	                            return;
                    		}
                    	}
                    }

                    fileAdapter.notifyDataSetChanged ();
                }
                // Runs after every file tap except the limit-dialog return, so Next appears or
                // disappears with the selection.
                updateHeaderBar ();
            }
            else
            {
                // A folder or parent row lists that path in place, and the selection is
                // re-attached so checked files stay marked.
                File file = new File(msFile.getPath ());
                ArrayList<MSFile> updatedItems = fileChooser.getCurrentList (file);
                if (isMultipleSelection)
                {
                    fileAdapter.setSelectedList (selectedItems);
                }

                fileAdapter.setUpdatedItems (updatedItems);
                fileAdapter.notifyDataSetChanged ();
            }
        }
    }

    @Override
    public boolean onItemLongClick (AdapterView<?> parent, View view,
                                    int position, long id)
    {
        // Records the row for the context menu. Files return false, which leaves the long press
        // unconsumed so the list can go on to show the menu; other rows return true, which
        // consumes it.
        selectedFile = fileAdapter.getItem (position);
        if (selectedFile != null && selectedFile.getType ()
                .equalsIgnoreCase ("file"))
        {
            selectedFileName = selectedFile.getName ();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Back reopens the preview while a list it returned is pending, then passes the key on.
        // Otherwise it climbs one directory or closes, and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fromAttachment && capturedList.size () > 0)
            {
                storeRecentModels ();
            }
            else
            {
                return restoreRecentModels ();
            }
        }

        return super.onKeyDown (keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // The toolbar's home button follows the same rules as the back key.
        if (item.getItemId () == android.R.id.home)
        {
            if (fromAttachment && capturedList.size () > 0)
            {
                storeRecentModels ();
            }
            else
            {
                return restoreRecentModels ();
            }
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // PERMISSION_REQUEST_CODE is the storage request. A rationale-eligible denial closes the screen; a
        // permanent denial shows the settings dialog; a grant builds the list if it is not built
        // yet.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE)
        {
            boolean isPermitted = false;
            boolean showRationale = false;

            // Each permission is checked in turn. A rationale-eligible one sets showRationale, a
            // granted one sets isPermitted, and a permanent denial opens the settings dialog and
            // stops the loop. Without that break, isPermitted reflects the last permission
            // checked.
            for (String permission : permissions)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale (FileChooserView.this, permission))
                {
                    isPermitted = false;
                    showRationale = true;
                }
                else
                {
                    if (ContextCompat.checkSelfPermission (FileChooserView.this, permission) == PackageManager.PERMISSION_GRANTED)
                    {
                        isPermitted = true;
                    }
                    else
                    {
                        PermissionUtil.showPermissionDialogSetting (_instance.get(), permission, true);
                        isPermitted = false;
                        break;
                    }
                }
            }

            if (isPermitted)
            {
                // The list is built only when it does not exist yet, so a repeated grant doesn't
                // replace the adapter.
                if (fileAdapter == null)
                {
                    if (PermissionUtil.checkStoragePermission (_instance.get ()))
                    {
                        callOnCreate ();
                    }
                }
            }
            else if (showRationale)
            {
                isActivityPerformed = true;
                finish ();
            }
        }

        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
    }

    @Override
    public void onServiceStartCompleted ()
    {
        super.onServiceStartCompleted ();

        // Extras are read only when onCreate skipped them, and a missing bundle means the chooser
        // has finished. After that the toolbar and list are rebuilt and the header is refreshed.
        if (selectedItems == null && !readExtras (getIntent ().getExtras ()))
        {
            return;
        }
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), headerBar);
        callOnCreate ();
        updateHeaderBar ();
    }

    @Override
    protected void onStart ()
    {
        super.onStart ();
        // The header is refreshed on every start, and the list is built here if it is still
        // missing and storage permission is now held.
        updateHeaderBar ();
        if (fileAdapter == null)
        {
            if (PermissionUtil.checkStoragePermission (_instance.get ()))
            {
                callOnCreate ();
            }
        }
    }

    @Override
    protected void onStop ()
    {
        super.onStop ();
    }
}
