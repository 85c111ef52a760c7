/*
 * Shows a dialog listing attachment names from the fragment's arguments and acts on the row the
 * user taps. onCreateView reads the arguments and builds the name array. onActivityCreated runs
 * after it, binds that array to the list and registers this fragment as the click listener.
 * onItemClick dismisses the dialog and then does one of three things: opens the url in a viewer
 * when a repository is available, opens an already downloaded local copy through
 * openAttachmentFile, or starts AttachmentDownloadView with the attachment details. Exceptions in
 * the click path are caught and shown as a toast.
 */
package com.ms.engage.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class AttachmentsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
	/**
	 * Filled from the "attachment_list" argument; a tapped row's position indexes straight into
	 * this list, so its order must match attachmentNames.
	 */
	private ArrayList<Attachment> attachmentList = null;
	/**
	 * Stays null when the argument list is null or empty.
	 */
	private String[] attachmentNames=null;
	private String ownerName;
	private String updatedAt;
	private String fromUserId;
	private String feedId;
	private Long commentId;
	private ListView attachmentsListView;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read from the arguments; when true, a tap opens the attachment url directly instead of going
	 * through the download path.
	 */
	private boolean isRepositoryAvailable=false;

	
	/**
	 * Alert shown when the local file has no readable bytes; its OK button uses
	 * AttachmentsDismissListener.
	 */
	AlertDialog alertDialog = null;

	/**
	 * Every path returns true, whether the file opened, was empty or failed with IOException, so
	 * the result does not tell callers which happened.
	 */
	private boolean openAttachmentFile(String fName){
		// The path is the temp docs directory string with the file name appended directly, so that
		// string must end in a separator.
		String filePath = getString(R.string.sdcard_docs_temp_path) + fName;		
		Log.d("Total Read", "localFilePath" + filePath);
		FileInputStream fis = null;
		String ext = FileUtility.getExtentionOfFile(fName);
		try 
		{
			fis = new FileInputStream(filePath);
			// available() > 0 serves as the non-empty check; a zero-byte file gets the warning
			// toast and the alert instead.
			if(fis.available()>0) {
				// handler is created with the fragment and posts to the main looper.
				handler.post(new OpeningFileRunnable(this));
				// The stored file is passed through the decryption helper, and the resulting path
				// is opened according to the file's extension.
				FileUtility.openAttachmentWithFileFormat(EncryptDecryptUtility.getDecryptedFilePath(getActivity().getApplicationContext(),filePath,getString(R.string.sdcard_docs_temp_path)), ext, getActivity(),0,handler,null);
			}
			else
			{
				MAToast.makeText(getActivity(),getString(R.string.file_size_warning), Toast.LENGTH_SHORT);
				alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle(getString(R.string.app_name));
				alertDialog.setMessage(getString(R.string.file_not_available_msg));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok),
	                    new AttachmentsDismissListener(this));
				alertDialog.show();
			}
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return  true;
		}
		finally{
			// The stream is closed in finally on every path; a failure while closing is only
			// logged.
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		ArrayAdapter<String> adapter;

		// Each name fills the attachment_name view of a feed_attachment_item row, so row positions
		// match attachmentList indexes.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.feed_attachment_item, R.id.attachment_name, attachmentNames);
		attachmentsListView.setAdapter(adapter);
		attachmentsListView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.attachments_dialog_view, null, false);
    	attachmentsListView = (ListView) v.findViewById(R.id.attachments_list);
    	
    	getDialog().setTitle(getActivity().getResources().getString(R.string.str_files));
    	
		//get the data out of the bundle passed to this instance of this fragment.
		Bundle b = getArguments();
		// getArguments must have been set before the dialog is shown; with no Bundle, the first
		// read throws.
		ownerName = b.getString("ownerName");
		updatedAt = b.getString("updatedAt");
		fromUserId = b.getString("fromUserId");
		isRepositoryAvailable = b.getBoolean("isRepositoryAvailable");
		feedId = b.getString("feedId");
		// getLong gives 0 when "commentId" is absent.
		commentId = b.getLong("commentId");
		
		attachmentList = (ArrayList<Attachment>)b.getSerializable("attachment_list");
		
    	if(attachmentList != null && attachmentList.size() > 0){
    		attachmentNames = new String[attachmentList.size()];
    		for(int i = 0
    				; i < attachmentList.size()
    				; i++)
    		{
    			attachmentNames[i] = (attachmentList.get(i)).name;
    		}
    	}
    	return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Dismissing first means the dialog closes whether the attachment then opens,
			// downloads or fails.
			dismiss();
			Intent attachIntent = null;
			//If repository is Available i.e, there is no need to download attachment, we can directly open attachment by url.
			if(!isRepositoryAvailable)
			{
				if(attachmentList != null && attachmentList.size()>0){
					String filename = attachmentList.get(position).name;
					Log.i("ADialogView :: onclick", filename);
					String downloadURLString = attachmentList.get(position).url;
					Log.i("ADialogView  onclick", downloadURLString);
					// The size is turned into text because it goes to the download screen as a
					// string extra.
					String fileSize = String.valueOf(attachmentList.get(position).size);
					// Integer.valueOf throws if size does not fit an int. The outer catch shows
					// a toast for that, and nothing opens.
					Log.i("FeedDetailsView", "downloadAttachment :: document.size :: " + Integer.valueOf(fileSize));
					String attachmentId = ((MModel) attachmentList.get(position)).id;
					Log.i("ADialogView onclick", "Attachment ID ::" + ((MModel) attachmentList.get(position)).id);		
					Log.i("FeedDetailsView", "downloadAttachment :: Owner Name :: " + ownerName);
					Log.i("FeedDetailsView", "downloadAttachment :: updated_at :: " + updatedAt);
					Log.i("FeedDetailsView", "downloadAttachment :: fromUserId :: " + fromUserId);
					
					// A null or blank url stops here with a toast; only a non-blank url goes on.
					if (downloadURLString != null && downloadURLString.trim().length() > 0) {						
					}else {
						MAToast.makeText(getActivity().getApplicationContext(),R.string.str_attach_url_invalid, Toast.LENGTH_SHORT);
						return;
					}
		
					// A set downloadFlag means a local copy exists. The cached record's name is
					// opened from the temp directory. If the cache has no record, the method
					// returns without opening anything or starting a download.
					if(attachmentList.get(position).downloadFlag) {
						Attachment attachment = Cache.getDownloadedAttachment(((MModel) attachmentList.get(position)).id);
						if (attachment != null) {
							String attachId = attachment.id; 
							String name = attachment.name;
							String shareUrl = attachment.url;
							openAttachmentFile(name);
						}							
						return;
					}

					// Otherwise the download screen gets the name, id, url, size, owner, update
					// time, sender, feed id and comment id as extras.
					attachIntent = new Intent(getActivity(), AttachmentDownloadView.class);
					attachIntent.putExtra("filename", filename);
					attachIntent.putExtra("attachmentId", attachmentId);	
					attachIntent.putExtra("downloadUrl", downloadURLString);
					attachIntent.putExtra("fileSize",fileSize);
					attachIntent.putExtra("ownerName",ownerName);
					attachIntent.putExtra("updatedAt",updatedAt);
					attachIntent.putExtra("fromUserId",fromUserId);
					attachIntent.putExtra("feedID",feedId);
					attachIntent.putExtra("commentID",commentId);
				}else{
					MAToast.makeText(getActivity().getApplicationContext(),R.string.str_attachment_corrupted, Toast.LENGTH_SHORT);
					return;
				}
			}
			else
			{
				// This path does not check the list or the url. A null url ends in the catch
				// below, which shows a toast.
				String openURl = attachmentList.get(position).url;
				// ACTION_VIEW with the parsed url lets the system choose an app to show it.
				attachIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openURl));
			}
			// Reached only from the download and repository branches; every other branch has
			// already returned.
			startActivity(attachIntent);
		} catch (Exception e) {
			e.printStackTrace();
			MAToast.makeText(getActivity().getApplicationContext(),R.string.str_attachment_corrupted, Toast.LENGTH_SHORT);
		}
	}
}
