/*
 * Shows a list of attachment kinds, launches the matching camera, recorder, gallery or file
 * chooser screen, and turns whatever comes back into one attachment result for the caller.
 * onItemClick picks a request code, and onActivityResult uses that code to fill selectedData with
 * four strings (path, size, date, name) and mediaType. restoreRecentModels copies those into the
 * RESULT_OK Intent, and the activity then finishes. When opened from chat, the list is shortened
 * and tapped positions are remapped back to the full list. While the activity is between onResume
 * and onStop, it is registered with the push service.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.text.CommonHelpers;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectAttachmentDialog extends EngageBaseActivity implements AdapterView.OnItemClickListener, IPushNotifier, SearchManager.OnCancelListener{

	/**
	 * Four-slot result built in onActivityResult: path, size in bytes as text, a date or time
	 * value as text, and display name; restoreRecentModels reads all four slots, so any branch
	 * that sets it must fill indexes 0 to 3.
	 */
	private String[] selectedData;
	/**
	 * Set just before the camera is launched in onItemClick and read again when request code 1
	 * returns; its path and name become the attachment.
	 */
	private File imageCaptureFile;
	/**
	 * Given to the video recorder as its output target; if it is still zero length on return,
	 * onActivityResult copies the last recorded video into it.
	 */
	private File videoCaptureFile;
	/**
	 * MIME type or broad kind ("image", "video", "file") sent back under "mimetype"; the
	 * content-URI branch leaves it as it was.
	 */
	private String mediaType;
	/**
	 * Static weak reference to the current instance, refreshed in each onCreate and used as the
	 * Context and listener throughout.
	 */
	private static WeakReference<SelectAttachmentDialog> selfRef;
	/**
	 * Items the caller has already chosen, read from "selected_list"; it becomes null when that
	 * extra is absent, so readers check for null.
	 */
	private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	/**
	 * True when opened from chat; the list then hides full-list options 0, 2 and 4, and
	 * onItemClick remaps positions.
	 */
	private boolean fromChat = false;
	/**
	 * Turns each returned result into selectedData and mediaType, publishes it with setResult, and
	 * finishes this activity on every path; a cancelled result sets no result here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset so a cancelled or unrecognized request leaves nothing to publish.
		selectedData = null;
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1: //ACTION_IMAGE_CAPTURE

				if(imageCaptureFile != null){
					try {
						//Delete the last image captured by the camera
						FileUtility.deleteLastCapturedImage(selfRef.get());
					} catch (Exception e) {
						e.printStackTrace();
					}

					selectedData = buildFileInfo(imageCaptureFile);
					mediaType = "image";
					
				}
				break;
			case 3: //ACTION_VIDEO_CAPTURE
				// Copies only when the recorder left the output file empty; otherwise the file
				// already holds the recording.
				if(videoCaptureFile != null && videoCaptureFile.length() == 0){
					Log.d("Share","OnActivityResult--ACTION_VIDEO_CAPTURE");
					try {
						// An empty path means no recording was found, and the output file stays
						// empty.
						String videoPath = FileUtility.getLastCapturedVideoPath(selfRef.get());

						if(videoPath.length() != 0){
							AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(Uri.fromFile(new File(videoPath)), "r");
							FileInputStream in = null;
							FileOutputStream out = null;

							if(videoAsset != null){
								try {
								in = videoAsset.createInputStream();
								out = new FileOutputStream(videoCaptureFile);

								FileChannel inChannel = in.getChannel();
								FileChannel outChannel = out.getChannel();

								// Copies the whole source in one channel transfer, from offset 0
								// for inChannel.size() bytes.
								inChannel.transferTo(0, inChannel.size(), outChannel);

								} finally {
									if(in != null)
										in.close();
									if(out != null)
										out.close();
									videoAsset.close();
								}
								// Deletes the source entry through the resolver once copied, so
								// the recording remains only in videoCaptureFile.
								getContentResolver().delete(Uri.fromFile(new File(videoPath)), null, null);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Runs even if the copy failed, in which case the reported size can be zero.
					selectedData = buildFileInfo(videoCaptureFile);
					mediaType = "video";
					
				}
				break;
			case 5://audio
			{
				if(data != null){
					ArrayList<CustomGalleryItem> list = new ArrayList<>();
					list.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
					// Only the first captured item is used; an empty list throws here.
					CustomGalleryItem item = list.get(0);
					String path = item.sdcardPath;
					if(path != null){
						// The date slot holds the current time rather than a stored date.
						selectedData = new String[] { path, "" + item.fileSize,CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), item.fileName};
						mediaType = item.mimeType;
					}
				}
				break;
			}
			
			case 6: //media picked through a content URI
			case 4:
			case 2:
			{
				String[] fileInfo;
				// data must be non-null here, because these branches read its URI directly.
				Uri imageUri = data.getData();
				fileInfo = new String[]{"","", "", ""};
				String field = "";
				// Requests 2 and 4 read the time the media was taken; request 6 reads the time it
				// was added to the store.
				if(requestCode == 4 || requestCode == 2)
					field = Media.DATE_TAKEN;
				else
					field = Media.DATE_ADDED;
				String[] filePathColumn = {Media.DATA, Media.SIZE, field, Media.DISPLAY_NAME};
				Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

				if (cursor != null){
					try {
					// Only the first row of the query is read.
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					fileInfo[0] = cursor.getString(columnIndex);
					
					columnIndex = cursor.getColumnIndexOrThrow(Media.SIZE);
					// Numbers are stored as decimal text, e.g. a size of 52341 becomes "52341".
					fileInfo[1] = CommonHelpers.newBuilderFromString("").append(cursor.getLong(columnIndex)).toString();
					
					columnIndex = cursor.getColumnIndexOrThrow(field);
					fileInfo[2] = CommonHelpers.newBuilderFromString("").append(cursor.getLong(columnIndex)).toString();
					
					fileInfo[3] = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
					
					} finally {
						cursor.close();
					}
				}else{
					// Without a cursor, the URI path is used as-is, with empty size and date and a
					// fixed name.
					fileInfo[0] = imageUri.getPath();
					fileInfo[1] = "";
					fileInfo[2] = "";
					fileInfo[3] = "attachment";
				}

				
				selectedData = fileInfo;
			}
			break;
			
			case 7://file chooser
			{
				// The file chooser already returns the four-slot array under "data", and it is
				// passed through unchanged.
				selectedData = data.getExtras().getStringArray("data");
				mediaType = "file";
				break;
			}
			
			case 8: //gallery
			{
				ArrayList<CustomGalleryItem> fileList1 = (ArrayList<CustomGalleryItem>)data.getSerializableExtra("updated_list");
				// Only the first picked item is used; its MIME type comes from a separate
				// "mimetype" extra.
				CustomGalleryItem file = fileList1.get(0);
				selectedData = new String[]{file.sdcardPath , file.fileSize, CommonHelpers.newBuilderFromString("").append(file.updatedAt).toString(),file.fileName};
				mediaType = data.getStringExtra("mimetype");
				break;
			}
			}
		}
		
		if(selectedData != null){
			// Every app type publishes the result through restoreRecentModels; types 0, 5, 2 and 3
			// keep the original data Intent for super, and all others pass the result Intent to
			// super instead.
			switch (EngageApp.getAppType()) {
			case 0:
			case 5:
			case 2:
			case 3:
				restoreRecentModels();
				break;
			default:
				data = restoreRecentModels();
				break;
			}
			
		}
		
		isActivityPerformed = true;
		// A fresh Intent is created so the request code can always be attached, even for a
		// cancelled result with no data.
		if(data == null){
			data = new Intent();
		}
		data.putExtra("RequestCode", requestCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("SelectAttachmentDialog", "onActivityResult()-END");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfRef = new WeakReference<>(this);
		setContentView(R.layout.attachments_dialog_view);
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				fromChat = bundle.getBoolean("from");
				selectedItems =  (ArrayList<CustomGalleryItem>)intent.getSerializableExtra("selected_list");
			}
		}
		
		setTitle(R.string.attach_dialog_txt);

		try {
			final String[] attach_options = getResources().getStringArray(R.array.attachment_types);
			ArrayList<String> options = new ArrayList<>();
			for(int i=0;i<attach_options.length;i++){
				if(fromChat){
					// Drops full-list entries 0, 2 and 4, so entries 1, 3, 5 and 6 (when present)
					// stay, in that order.
					if(i != 0 && i != 2 && i != 4)
						options.add(attach_options[i]);
				}else{
					options.add(attach_options[i]);
				}
			}
			// The list is wired up only when at least one option remains.
			if(options.size() > 0){
				ListView listView = (ListView) findViewById(R.id.attachments_list);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(selfRef.get(), R.layout.attach_layout, R.id.attach_name, options);
				listView.setAdapter(arrayAdapter);
				listView.setOnItemClickListener(selfRef.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isActivityPerformed = true;
		Intent i = null;
		String state = Environment.getExternalStorageState();
		
		// Map the shortened chat option list back onto the full list positions
		if(fromChat){
			// Example: chat rows 0, 1, 2 and 3 map to 1, 3, 5 and 6, matching the options kept in
			// onCreate.
			if(position == 0)
				position = position+1;
			else if(position < 2)
				position = position+2;
			else
				position = position+3;

		}
		
		switch (position) {
		case 0: //ACTION_IMAGE_CAPTURE
			// Capture needs external storage to be mounted; otherwise a toast is shown and nothing
			// is launched.
			if(state.equalsIgnoreCase("mounted"))
			{
				// The target file is created before launch so that onActivityResult for code 1 can
				// read it.
				imageCaptureFile = new File(FileUtility.getTempDocsFolder(selfRef.get()), FileUtility.getAttachmentFileName(1));
				i = Utility.getImageCaptureIntent(selfRef.get(), imageCaptureFile);
				startActivityForResult(i, 1);
			}else{
				MAToast.makeText(selfRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
			}
			break;
		case 2: //ACTION_VIDEO_CAPTURE
			if(state.equalsIgnoreCase("mounted"))
			{
				videoCaptureFile = new File(FileUtility.getTempDocsFolder(selfRef.get()), FileUtility.getAttachmentFileName(2));
				i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Recording is limited to 30 seconds.
				i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
				// Output goes to a content URI for the file, with read and write grants, so the
				// recorder app can write to it.
				i.putExtra(MediaStore.EXTRA_OUTPUT, Utility.getFileProvider(selfRef.get(), videoCaptureFile));
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(i, 3);
			}else{
				MAToast.makeText(selfRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
			}
			
			break;
		case 1: //GALLERY_PICTURE
		{
			ArrayList<CustomGalleryItem> imgList = new ArrayList<>();
			String mType = "image";
			// Only items of the same kind are passed to the gallery as already selected, matched
			// by MIME prefix such as "image/png".
			if(selectedItems != null && selectedItems.size() > 0){
				for(CustomGalleryItem item : selectedItems){
					if(item.mimeType.startsWith(mType))imgList.add(item);
				}
			}
			i = new Intent(selfRef.get(),CustomGalleryActivity.class);
			
			i.setAction("mangoapps.ACTION_PICK");
			i.putExtra("mediatType", mType);
			i.putExtra("selected_list",imgList);
			isActivityPerformed = true;
			// All gallery pickers share request code 8 and report their kind through the
			// "mimetype" extra.
			startActivityForResult(i, 8);
		}
			break;
		case 3: //GALLERY_VIDEO
		{
			ArrayList<CustomGalleryItem> vidList= new ArrayList<>();
			String mType = "video";
			if(selectedItems != null && selectedItems.size() > 0){
				for(CustomGalleryItem item : selectedItems){
					if(item.mimeType.startsWith(mType))vidList.add(item);
				}
			}
			
			i = new Intent(selfRef.get(),CustomGalleryActivity.class);
			i.setAction("mangoapps.ACTION_PICK");
			i.putExtra("mediatType", mType);
			i.putExtra("selected_list",vidList);
			isActivityPerformed = true;
			startActivityForResult(i, 8);
		}
			break;
		case 4: //RECORD_AUDIO
		{
			Intent audioRecord = new Intent(selfRef.get(),AudioRecordingForAttachment.class);
			// Its result is read under request code 5, from the "captured_list" extra.
			audioRecord.putExtra("convId", "");
			audioRecord.putExtra("isChat", false);
			audioRecord.putExtra("defaultMessage", "");
			isActivityPerformed = true;
			startActivityForResult(audioRecord,5);
		}
		return;
		case 5://AUDIO
		{
			ArrayList<CustomGalleryItem> list = new ArrayList<>();
			String mType = "audio";
			if(selectedItems != null && selectedItems.size() > 0){
				for(CustomGalleryItem item : selectedItems){
					// The audio picker also preselects items whose MIME type starts with
					// "application".
					if(item.mimeType.startsWith(mType) || item.mimeType.startsWith("application"))list.add(item);
				}
			}
			
			i = new Intent(selfRef.get(),CustomGalleryActivity.class);
			i.setAction("mangoapps.ACTION_PICK");
			i.putExtra("mediatType", mType);
			i.putExtra("selected_list",list);
			isActivityPerformed = true;
			startActivityForResult(i, 8);
		}
			return;
			
		case 6: //ATTACH FILE
			i	= new Intent(selfRef.get(), FileChooserView.class);
			// Single selection only; the result arrives under request code 7.
			i.putExtra("isMultipleSelection", false);
			startActivityForResult(i, 7);
			return;
			
		}
		
		
	}
	
	/**
	 * This method builds the file data using the file.
	 */
	private String[] buildFileInfo(File file) {
		// Example: a 2048-byte file /x/a.jpg gives {"/x/a.jpg", "2048", current time text,
		// "a.jpg"}.
		String[] fileInfo = new String[]{"","","",""};
		fileInfo[0] = file.getPath();
		fileInfo[1] = CommonHelpers.newBuilderFromString("").append(file.length()).toString();
		fileInfo[2] = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
		fileInfo[3] = file.getName();
		return fileInfo;
	}
	
	/**
	 * Copies selectedData and mediaType into a result Intent and sets it as RESULT_OK; it requires
	 * selectedData to hold four entries.
	 */
	private Intent restoreRecentModels(){
		Intent recentIntent = new Intent();
		recentIntent.putExtra("path", selectedData[0]);
		recentIntent.putExtra("size", selectedData[1]);
		recentIntent.putExtra("date", selectedData[2]);
		recentIntent.putExtra("name", selectedData[3]);
		recentIntent.putExtra("mimetype", mediaType);
		setResult(RESULT_OK, recentIntent);
		return recentIntent;
	}

	/**
	 * Push callback required by IPushNotifier; pushes are ignored here.
	 */
	@Override
	public void gotPush(HashMap responseData) {
		
	}

	/**
	 * Cancelling search only sets the inherited flag.
	 */
	@Override
	public void onCancel() {
		isActivityPerformed = true;
	}

	/**
	 * Registers as a push listener while in the foreground; onStop unregisters it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PushService pushService = PushService.getPushService();
		if(pushService != null)
			pushService.registerPushNotifier(selfRef.get());
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
		if(pushService != null)
			pushService.unRegisterPushNotifier(selfRef.get());
	}

}
