/*
 * Downloads one document attachment on an AsyncTask, either by reusing a stored local copy or by
 * fetching it through CommunicationManager, and then opens, shares, previews or records it. The
 * constructor unpacks the transaction's flags, folder paths and document. The call order is
 * executeAsyncTask, onPreExecute, doInBackground, then onPostExecute or onCancelled, and both of
 * those pass the integer status to handleResult on the UI thread. doInBackground sends the request
 * and polls until gotResponse hands over a stream or an error status through volatile fields. The
 * status decides which branch handleResult takes and which state code reaches the
 * ITaskRunnableStateListener, while the dialog and preview path cache are static and shared by all
 * instances.
 */
package com.ms.engage.runnable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.VaultModel;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MConversation;

/**
 * Parameters are URL strings of which only the first is read, progress values are percentages, and
 * the result is the download status handed to handleResult.
 */
public class DownloadFileRunnable extends AsyncTask<String, Integer, Integer> implements IHttpListener {

	private Context context;
	/**
	 * Set by gotResponse and read by the polling loop in doInBackground, hence volatile.
	 */
	private volatile InputStream responseStream;
	/**
	 * Cleared by gotResponse to end the 500 ms polling loop in doInBackground, and also cleared
	 * when that loop sees a cancellation.
	 */
	private volatile boolean keepRunning = true;
	private Transaction transaction;
	private View containerView;
	private TextView progressUnitView;
	private ProgressBar progressBar = null;
	/**
	 * targetFile is the final location. tempFile gets the plain bytes of non-chat, non-vault
	 * downloads and is later passed with targetFile to FileUtility.storeEncryptedFile, and docs
	 * screens open it when only viewing.
	 */
	private File targetFile = null;
	private File tempFile = null;
	private FileOutputStream outputStream;
	/**
	 * Divisor for percentage progress, taken from the local file length or from the streamLength
	 * entry given to gotResponse.
	 */
	private long streamLength;
	/**
	 * Appended to the document URL by executeAsyncTask only when a local copy is already recorded,
	 * and built at construction from the Engage.sessionId of that moment.
	 */
	private String sessionSuffix = "?_felix_session_id=" +Engage.sessionId ;
	public boolean fromEmail = false;
	public boolean fromChatDownload = false;
	/**
	 * Custom folders from transaction.requestParam[0] and [1]. Whenever docs_temp_path is
	 * non-null, both replace the resource folders, even where only the downloaded folder is
	 * needed.
	 */
	protected String docs_temp_path = null;
	protected String docs_downloaded_path = null;
	private Object currentObj;
	/**
	 * Tag the progress view must carry for onProgressUpdate to draw on it.
	 */
	private int expectedTag = -1;
	private boolean showPreview = false;
	private boolean newVersion = false;
	private boolean useSharedTemp = false;
	private boolean vaultMode = false;
	private boolean vaultShare = false;
	ITaskRunnableStateListener stateListener;
	/**
	 * Outcome code: 1 while waiting for the response, 2 fetched, 3 for an SSL failure, an HTTP 400
	 * or a failed local decryption, 4 cancelled, 5 served from a local copy, 1003 for no network,
	 * a timeout or another failure, and 1003 plus the response code when gotResponse gets a code
	 * but no stream. It is written from the worker and callback threads, so it is volatile.
	 */
	private volatile int downloadStatus;
	private boolean viewOnly;
	private Object extraInfo;
	private MFile document;
	/**
	 * Static so only one "downloaded" dialog exists across all instances, and showDownloadDialog
	 * dismisses the previous one first.
	 */
	private static Dialog disconnect_dialog;
	/**
	 * Path that handleResult opens for status 5, either a decrypted copy or the stored file
	 * itself. The last branch of onCancelledDownload deletes it.
	 */
	private String localPath;
	private CommunicationManager communicationManager;
	private static final String logTag = DownloadFileRunnable.class.getSimpleName();
	/**
	 * Process-wide map from a downloaded image path to the path of its stored scaled preview.
	 * cachePreviewImage fills it and doInBackground reads it to skip the network, and Hashtable
	 * methods are synchronized while instances on a thread pool share it.
	 */
	public static Hashtable<String, String> downloadImageCache = new Hashtable<String, String>();
	/**
	 * Shows a non-cancelable dialog over the activity held by BaseActivity.baseIntsance saying the
	 * document finished downloading. The confirm button opens filePath through
	 * FileUtility.openAttachmentWithFileFormat using the document's extension and content type,
	 * and the other button only closes the dialog.
	 */
	private void showDownloadDialog(final String filePath)
	{
		// Replaces any dialog still showing from an earlier download.
		if(disconnect_dialog != null && disconnect_dialog.isShowing())
		{
			disconnect_dialog.dismiss();
			disconnect_dialog = null;
		}
		
		Activity act = BaseActivity.baseIntsance.get();

		disconnect_dialog = UiUtility.getDialogBox(act, null, context.getResources().getString(R.string.str_download), "\"" + document.name + "\" is downloaded. " + context.getString(R.string.download_dialog_txt));
		disconnect_dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				disconnect_dialog.cancel();
				FileUtility.openAttachmentWithFileFormat(filePath, FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
			}
		});

		disconnect_dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				disconnect_dialog.cancel();
			}
		});
		disconnect_dialog.setCancelable(false);
		disconnect_dialog.show();
	}
	/**
	 * extraInfo must be an Object[] whose first element is an EngageMMessage, an MFile, or a
	 * VaultModel, because document is dereferenced at the end either way. requestBooleanParam
	 * needs at least three entries and requestParam at least two.
	 */
	@SuppressWarnings("ucd")
	public DownloadFileRunnable(DownloadTransaction transaction, SoftReference<Context> context, ITaskRunnableStateListener taskRunnableStateListener,
			int tag, Object obj)
	{
		// The context is taken out of the SoftReference once here and held strongly for the task's
		// lifetime.
		this.context= context.get();
		this.transaction = transaction;
		this.currentObj = obj ;
		this.stateListener = taskRunnableStateListener;
		this.expectedTag = tag;
		
		// Chat messages: the document is the message's attached MFile.
		if(transaction.extraInfo instanceof Object[])
		{
			this.extraInfo = (Object[]) transaction.extraInfo;
			this.document = ((EngageMMessage)((Object[])extraInfo)[0]).mfile;
		}
		else if(transaction.extraInfo instanceof MFile) 
		{
			this.extraInfo = transaction.extraInfo;
			this.document = (MFile) this.extraInfo;
		}
		else if(transaction.extraInfo instanceof VaultModel) 
		{
			this.extraInfo = transaction.extraInfo;
			// Vault items are mapped onto an MFile kept in DocsCache.masterDocsList and given a
			// path in the vault subfolder of the temp folder, and isDownloaded is derived from
			// whether that file exists.
			VaultModel vaultModel = (VaultModel) transaction.extraInfo;
			vaultMode = true;
			String localPath = null;
			// First time this id is seen, so the MFile is built from the vault fields and
			// registered.
			if(DocsCache.masterDocsList.get(vaultModel.getId()) == null)
			{
				document = new MFile(vaultModel.getId(), vaultModel.getName());
				document.contentType = vaultModel.getExtName();
				document.documentUrl = vaultModel.getDownloadUrl();
			
				DocsCache.masterDocsList.put(document.id, document);
				if(document.localStorageDownloadedPath == null)
				{
					File file = new File(this.context.getResources().getString(R.string.sdcard_docs_temp_path)+"vault/", localFileName(vaultModel.getName()));
					// A file of that name exists but this item is not marked downloaded, so the id
					// is spliced into the name. For example, name "report.pdf", extension ".pdf"
					// and id "42" give "report_42.pdf".
					if(file.exists() && !vaultModel.isDownloaded)
					{
						String newName = vaultModel.getName().replace(vaultModel.getExtName(), "_"+vaultModel.getId()) + vaultModel.getExtName();
						file = new File(this.context.getResources().getString(R.string.sdcard_docs_temp_path)+"vault/", localFileName(newName));
						document.name = newName;
					}
					localPath = file.getPath();
					document.isDownloaded = new File(localPath).exists();					
					vaultModel.isDownloaded = document.isDownloaded;
					document.localStorageDownloadedPath = localPath;
					document.localStorageViewPath = localPath;
					vaultModel.setLocalPath(localPath);
				}
			}
			else
			{
				// Known id: the cached MFile is reused, but its path and downloaded flag are
				// recomputed the same way.
				document = (MFile) DocsCache.masterDocsList.get(vaultModel.getId());
								
				File file = new File(this.context.getResources().getString(R.string.sdcard_docs_temp_path)+"vault/", localFileName(document.name));
				if(file.exists() && !vaultModel.isDownloaded)
				{
					String newName = vaultModel.getName().replace(vaultModel.getExtName(), "_"+vaultModel.getId()) + vaultModel.getExtName();
					file = new File(this.context.getResources().getString(R.string.sdcard_docs_temp_path)+"vault/", localFileName(newName));
					document.name = newName;
				}
				localPath = file.getPath();
				document.isDownloaded = new File(localPath).exists();
				vaultModel.isDownloaded = document.isDownloaded;
				document.localStorageDownloadedPath = localPath;
				document.localStorageViewPath = localPath;
				vaultModel.setLocalPath(localPath);
			}
			Log.d(logTag, "vaultModel.documentUrl : "+vaultModel.getDownloadUrl());
		}
		
		
		@SuppressWarnings("unused")
		IFileDownloadListener  listener=transaction.fileDownloadListener;
		boolean[] boolArray=transaction.requestBooleanParam;
		String[] strArray=transaction.requestParam;
		
		// Flag layout: [0] viewOnly, [1] fromEmail, [2] fromChatDownload, optional [3] newVersion,
		// optional [4] vaultShare in vault mode or showPreview otherwise, optional [5]
		// useSharedTemp.
		this.viewOnly = boolArray[0];
		fromEmail = boolArray[1];
		fromChatDownload = boolArray[2];
		if(boolArray.length >= 4)
			newVersion = boolArray[3];
		if(boolArray.length >= 5)
		{
			if(vaultMode)
				vaultShare = boolArray[4];
			else
				showPreview = boolArray[4];
		}
		if(boolArray.length >= 6)
			useSharedTemp = boolArray[5];
		// [0] is the custom temp folder and [1] the custom downloaded folder, and both may be
		// null.
		docs_temp_path = strArray[0];
		docs_downloaded_path = strArray[1];		
		Log.d(logTag, "doc.documentUrl : " + document.documentUrl);
	}
	/**
	 * Runs on the UI thread with the final status and first merges the task's document back into
	 * the caller's object. Status 2 opens or shares the new file depending on where the download
	 * started, marks the document downloaded and records it in DocsCache and the database.
	 * Statuses 1, 3, 1003 and above report failure, and 5 opens the stored copy or builds a chat
	 * preview. Status 4 matches no branch, because onCancelledDownload reports cancellation
	 * itself.
	 */
	private void handleResult(Integer result) {

		// Preference read with default false. While it is true, chat downloads open nothing
		// automatically.
		boolean isMin = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("isMinimized", false);

		MFile olddocument = null;

		if(extraInfo!=null)
		{
			if(extraInfo instanceof Object[])
			{
				EngageMMessage msg = (EngageMMessage) (((Object[])extraInfo)[0]);
				msg.mfile.merge(document);
			}
			else if(extraInfo instanceof MFile)
			{
				olddocument = (MFile) extraInfo;
				olddocument.merge(document);
			}
		}
		if (result == 2) { // success

			// Chat downloads open something only when the top activity is alive and the app is not
			// minimized.
			if (fromChatDownload) 
			{
				if(BaseActivity.baseIntsance!=null 
						&& BaseActivity.baseIntsance.get()!=null
						&& UiUtility.isActivityAlive(BaseActivity.baseIntsance.get())
						&& !isMin)
				{
					if (currentObj instanceof MConversation) 
					{
						// The user is still in the same conversation, so non-image, non-audio
						// files open directly.
						if(BaseActivity.baseIntsance.get() instanceof MAComposeScreen
								&& ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv!=null
								&& ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id!=null
								&& ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id.equals(((MConversation)currentObj).id))
						{
							if(document.contentType !=null && !document.contentType.startsWith("image"))
							{
								if(!(document!=null && document.contentType !=null && document.contentType!=null && document.contentType.contains("audio")))
								{
									FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
								}
							}
						}
						else
						{
							// The user is elsewhere in the app, so the dialog is offered for the
							// same kinds of file instead.
							if(document.contentType !=null && !document.contentType.startsWith("image") && !document.contentType.contains("audio"))
							{
								showDownloadDialog(targetFile.getPath());
							}
						}
					}
					else
					{
						// Downloads started outside a conversation get the dialog for images and
						// audio.
						if(document.contentType !=null && (document.contentType.startsWith("image") || document.contentType.contains("audio")))
						{
							showDownloadDialog(targetFile.getPath());
						}
					}
				}
			} 
			else
			{
				if (!fromEmail) 
				{
					// Docs screens open tempFile, the plain copy, only when viewing. In the vault,
					// targetFile is shared when vaultShare is false and opened when it is true.
					if ((BaseActivity.baseIntsance.get() instanceof DocsBaseActivity)  || (BaseActivity.baseIntsance.get() instanceof DocsListView) || (BaseActivity.baseIntsance.get() instanceof AttachmentDownloadView)) 
					{
						if(viewOnly)
						{
							FileUtility.openAttachmentWithFileFormat(tempFile.getPath(), FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
						}
					} 
					else if(BaseActivity.baseIntsance.get() instanceof VaultActivity)
					{					
						if(!vaultShare)
							((VaultActivity)BaseActivity.baseIntsance.get()).shareFile(targetFile);
						else
							FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
					}
				}
			}
			// toAdd drops to 0 when a view-only fetch brings a version different from the copy
			// already listed in DocsCache.downloadDocuments, for example listed version 3 and
			// fetched version 4.
			int toAdd=1;
			
			if(olddocument!=null && (DocsCache.downloadDocuments.contains(olddocument) && !DocsCache.downloadDocuments.getElement(olddocument.id).versionNumber.equals(document.versionNumber)) && viewOnly)
			{
				toAdd=0;
			}
			
			// Both the view path and the download path point at the new target file before
			// merging, so the caller's object sees the new location.
			document.isDownloaded = true;
			Log.d(logTag, "handleResult() setting doc downloaded");
			document.localStorageViewPath = targetFile.getPath();
			document.localStorageDownloadedPath = targetFile.getPath();
			if(extraInfo!=null)
			{
				if(extraInfo instanceof Object[])
				{
					EngageMMessage msg = (EngageMMessage) (((Object[])extraInfo)[0]);
					msg.mfile.merge(document);
				}
				else if(extraInfo instanceof MFile)
				{
					((MFile) extraInfo).merge(document);
				}
				else if(extraInfo instanceof VaultModel)
					((VaultModel)extraInfo).isDownloaded = true;
			}
			// Only real downloads join the downloaded list, and view-only fetches do not.
			if(toAdd!=0 && !viewOnly)
				DocsCache.getInstance().addDownloadedDocument(document, fromChatDownload);
			// Chat and vault downloads skip the database. Others get a SavedDocsTables row unless
			// view-only, and in this branch always have the download flag updated in
			// AdvancedDocumentsTable, all under Cache.lock so writers do not overlap.
			if(!fromChatDownload && !vaultMode)
			{				
				Log.d(logTag, "OnDownloadSuccess() " + document.id);
				synchronized (Cache.lock) {
					SQLiteDatabase mDb = null;
					try
					{
						mDb = new DBManager(context).getWritableDatabase();

						long rowID;
						if(!viewOnly)
						{
							rowID = SavedDocsTables.addFile(document, mDb);
							Log.d(logTag,"Added doc with rowID::saveoffline"+rowID);
						}
						AdvancedDocumentsTable.updateDocForDownloadFlag(mDb, document);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						// The database is closed even when a write throws, and errors are only
						// printed.
						if(mDb!=null)
							mDb.close();
					}
				}
			}
			// Callers read the outcome from transaction.mResponse.response, keyed by the status as
			// a string, for example "2".
			transaction.mResponse.response.put(""+result, extraInfo);

			// download succeeded
			stateListener.handleThreadState(stateListener, 12);
		}
		else if(result == 3 || result == 1 || result == 1003 || result > 1003)  // unknown error
		{
			// Failure statuses land here, including 1003 plus an HTTP code from gotResponse, so
			// 404 arrives as 1407.
			transaction.mResponse.response.put(""+result, extraInfo);
			stateListener.handleThreadState(stateListener, 10);
		}
		else if(result == 5)
		{
			Log.d(logTag, "handleResult() fromChatDownload " + fromChatDownload);
			if(fromChatDownload)
			{
				Log.d(logTag, "handleResult() BaseActivity.baseIntsance "+BaseActivity.baseIntsance);
				Log.d(logTag, "handleResult()min " + isMin);
				// With showPreview set, chat images get a scaled preview built from the stored
				// file, preferring the first bitmap from FileUtility.getRotatedBitamp over a plain
				// decode.
				if(showPreview)
				{
					if(document.contentType !=null && document.contentType.startsWith("image"))
					{
						if(fromChatDownload)
						{
							if(document.localStorageDownloadedPath!=null && document.localStorageDownloadedPath.length()!=0)
							{
								BitmapDrawable bd = null;
								// use the rotated bitmap when available, else decode the stored file
								ArrayList<Bitmap> editedBMP = FileUtility.getRotatedBitamp(document.localStorageDownloadedPath);
								if(editedBMP!=null && editedBMP.size()>0)
									bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources() , editedBMP.get(0));
								else
								{
									Bitmap bmp = FileUtility.decodeFile(document.localStorageDownloadedPath, (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
									bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources() , bmp);									
								}

								Log.d(logTag, "create scaled bitmap and store in cache");
								Bitmap bmpScaled = FileUtility.createScaledBitmap(bd.getBitmap(), (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
								if(bmpScaled!=null)
								{
									BitmapDrawable bitscale_filled = new BitmapDrawable(context.getResources(), bmpScaled);
									document.previewImage = bitscale_filled;
									// cachePreviewImage writes only when downloadStatus is 2, so
									// on this status 5 path the preview is set on the document but
									// not stored.
									cachePreviewImage(document.localStorageDownloadedPath, bitscale_filled);
								}
							}
						}
					}
				}
				else
				{
					if(BaseActivity.baseIntsance!=null 
							&& BaseActivity.baseIntsance.get()!=null
							&& UiUtility.isActivityAlive(BaseActivity.baseIntsance.get())
							&& !isMin)
					{
						Log.d(logTag, "handleResult() currentObj "+currentObj);
						if (currentObj instanceof MConversation) 
						{
							// A file opens only when the same conversation is on screen, with
							// images using the view path and other files the copy in localPath.
							if(BaseActivity.baseIntsance.get() instanceof MAComposeScreen && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv!=null && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id!=null && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id.equals(((MConversation)currentObj).id))
							{
								if(document.contentType !=null && document.contentType.startsWith("image"))
								{
									FileUtility.openAttachmentWithFileFormat(document.localStorageViewPath, FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
								}
								else
								{
									FileUtility.openAttachmentWithFileFormat(localPath ,FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
								}
							}
						}

					}
				}
			}
			else
				if(viewOnly)
				{
					// Status 5 outside chat: in vault mode targetFile is shared when vaultShare is
					// false and opened when it is true, and otherwise the copy in localPath is
					// opened.
					if(vaultMode)
					{
						if(!vaultShare)
						{
							if(BaseActivity.baseIntsance.get() instanceof VaultActivity)
								((VaultActivity)BaseActivity.baseIntsance.get()).shareFile(targetFile);
						}
						else
							FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
					}
					else
						FileUtility.openAttachmentWithFileFormat(localPath ,FileUtility.getExtentionOfFile(document.name), context, 0, null, document.contentType);
				}
			
			// A full local open not yet listed in DocsCache.downloadDocuments is added there and
			// saved to SavedDocsTables, and an already listed one is passed to
			// addDownloadedDocument with true.
			if(!viewOnly && !fromChatDownload)
			{
				Log.d(logTag, "OnOpenAfterDownloadSuccess() " + document.id);
				if(DocsCache.downloadDocuments!=null && !DocsCache.downloadDocuments.contains(document))
				{
					synchronized (Cache.lock) {
						SQLiteDatabase mDb = null;
						try
						{
							mDb = new DBManager(context).getWritableDatabase();

							DocsCache.getInstance().addDownloadedDocument(document, fromChatDownload);
							long rowID = SavedDocsTables.addFile(document, mDb);
							Log.d(logTag,"Added doc with rowID::afterviewonly"+rowID);							

						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						finally
						{
							if(mDb!=null)
								mDb.close();
						}
					}
				}
				else
				{
					DocsCache.getInstance().addDownloadedDocument(document, true);
				}
			}
			// Same keyed result as the success path, followed by state code 14 instead of 12.
			transaction.mResponse.response.put(""+result, extraInfo);
			stateListener.handleThreadState(stateListener, 14);
		}
	}

	/**
	 * Keeps only the last path segment, so a name cannot point into another folder, and prefixes
	 * "." and ".." with an underscore. For example, "a/b/report.pdf" gives "report.pdf", ".."
	 * gives "_..", and null stays null.
	 */
	private static String localFileName(String name)
	{
		if(name == null)
			return null;
		String baseName = new File(name).getName();
		return (".".equals(baseName) || "..".equals(baseName)) ? "_" + baseName : baseName;
	}

	/**
	 * Stores the scaled preview through FileUtility.storeFileToSD in the downloaded folder and
	 * remembers the returned path under the source path, but only after a network fetch with
	 * status 2.
	 */
	private void cachePreviewImage(String path, BitmapDrawable scaleImage)
	{
		if(downloadStatus == 2) {
			String cacheBgPath = FileUtility.storeFileToSD( context.getResources().getString(R.string.sdcard_docs_downloaded_path), path, scaleImage);
			downloadImageCache.put(path, cacheBgPath);
		}
	}
		
	
	/**
	 * Sets the progress bar to indeterminate until the first percentage arrives, shows the unit
	 * label ("0 %" for chat downloads, empty otherwise) and reveals the cancel button. Each lookup
	 * tolerates a missing id, while containerView itself must be non-null, which both callers
	 * check.
	 */
	private void initProgressViews()
	{
		progressBar = (ProgressBar) containerView.findViewById(R.id.progress_bar);
		if(progressBar != null)
		{
			progressBar.setProgress(0);
			progressBar.setIndeterminate(true);
		}
		progressUnitView = (TextView) containerView.findViewById(R.id.progress_bar_unit);
		if(progressUnitView!=null)
		{
			progressUnitView.setText(fromChatDownload ? "0 %" : "");
			progressUnitView.setVisibility(View.VISIBLE);
		}
		if(containerView != null && containerView.findViewById(R.id.file_cancel_btn) != null)
			containerView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
	}

	/**
	 * After a successful fetch, hands the plain tempFile and the final targetFile to
	 * FileUtility.storeEncryptedFile.
	 */
	private void saveEncryptedDownload(){	
		if(downloadStatus == 2)
			FileUtility.storeEncryptedFile( tempFile, targetFile, context);
	}
	/**
	 * Produces the status for handleResult. When the document is already stored and no new version
	 * is asked for, it picks a local path or decrypts the stored copy, giving 5 or 3. Otherwise it
	 * picks the target and temp files and may return early from the vault or the preview cache. If
	 * it does not, it sends the request, waits for gotResponse, and streams the body to disk with
	 * progress and cancellation checks.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Integer doInBackground(String... arr) {

		Log.d(logTag, "doInBackground() : BEGIN");
		// Hands the worker thread to the state listener before any work starts.
		stateListener.setThread(Thread.currentThread());
		KUtility.INSTANCE.mediaFileForAllFolder(context);
		Log.d(logTag, "New Version : " + newVersion);
		if(!fromChatDownload && viewOnly)
		{
			if(arr[0].contains("?"))
				arr[0] = arr[0] + "&is_mobile_viewer=Y";
			else
				arr[0] = arr[0] + "?is_mobile_viewer=Y";
		}
		Log.d(logTag, "doInBackground() : arr[0] " + arr[0]);

		boolean isDownloaded = document.isDownloaded;
		Log.d(logTag, "doInBackground() : isDownloaded " + isDownloaded);

		// newVersion forces a network fetch even for a stored document.
		if(!newVersion && isDownloaded)
		{
			// the file is already stored locally
			stateListener.handleThreadState(stateListener, 11);
			// Vault copies, chat images, chat files and files outside the app folders are used
			// where they are, with no decryption.
			if(vaultMode)
			{
				targetFile = new File(document.localStorageDownloadedPath);
				this.downloadStatus = 5;
			}
			else if(document.contentType != null && document.contentType.startsWith("image") && fromChatDownload)
			{
				this.downloadStatus = 5;
			}
			else if(fromChatDownload && document.localStorageDownloadedPath != null)
			{
				localPath = document.localStorageDownloadedPath;
				this.downloadStatus = 5;
			}
			else if(document.localStorageDownloadedPath != null
					&& !document.localStorageDownloadedPath.contains(context.getString(R.string.sdcard_docs_temp_path))
					&& !document.localStorageDownloadedPath.contains(context.getString(R.string.sdcard_docs_downloaded_path))
					&& document.localStorageDownloadedPath.equals(document.localStorageViewPath))
			{
				// file lies outside the app folders, open it where it is
				localPath = document.localStorageDownloadedPath;
				this.downloadStatus = 5;
			}
			else
			{
				Log.d(logTag, "doInBackground() : fromemail " + fromEmail + viewOnly);
				// Any other stored copy is read through an AES decrypt stream and written out as a
				// fresh file with the temp_file prefix, and that path becomes localPath.
				File file;
				if(viewOnly)
				{
					if(document.isDownloaded)
						file = new File(document.localStorageDownloadedPath);
					else
						file = new File(document.localStorageViewPath);
				}
				else
				{
					Log.d(logTag, "doInBackground() : path " + document.localStorageDownloadedPath);
					file = new File(document.localStorageDownloadedPath);
				}
				String fileExtention = FileUtility.getFileExtention(file.getName());
				String tempFileName = context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention;
				// For example, viewOnly with docs_temp_path null gives the sdcard_docs_temp_path
				// folder plus the temp_file prefix, the current millis and the extension. Not
				// viewOnly with a custom docs_temp_path gives docs_downloaded_path plus the same
				// kind of name.
				localPath = (!viewOnly ? (docs_temp_path != null ? docs_downloaded_path  : context.getString(R.string.sdcard_docs_downloaded_path)) : (docs_temp_path != null ? docs_temp_path : context.getString(R.string.sdcard_docs_temp_path)))+ tempFileName;
				InputStream stream = null;
				OutputStream decryptedStream = null;
				try
				{
					stream = new FileInputStream(file);
					long length = file.length();
					streamLength = length;
					// Files longer than Integer.MAX_VALUE bytes are refused, and the IOException
					// leads to status 3.
					if(length > Integer.MAX_VALUE){
						throw new IOException("Could not completely read file "+file.getName()+" as it is too long ("+length+" bytes, max supported "+Integer.MAX_VALUE+")");
					}
					byte[] buf = new byte[2048];

					// The AES key comes from a KeyGenerator of 128 bits driven by a SecureRandom
					// seeded with the bytes of Utility.getFelixID(context).
					KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
					SecureRandom rand = Utility.getSecureRandomObject();
					rand.setSeed(Utility.getFelixID(context).getBytes());
					keyGenerator.init(128, rand);
					SecretKey key = keyGenerator.generateKey();
					byte[] raw = key.getEncoded();
					SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE, skeySpec);

					// to delete all previous preview downloads
					EncryptDecryptUtility.deleteFile(!viewOnly ? (docs_temp_path == null ? context.getString(R.string.sdcard_docs_downloaded_path) : docs_downloaded_path): (docs_temp_path == null ?context.getString(R.string.sdcard_docs_temp_path) : docs_temp_path),context.getString(R.string.temp_file));

					InputStream cipherStream = new CipherInputStream(stream, cipher);
					// FileUtility.getFile creates the target before the output stream opens it.
					if(!new File(localPath).exists())
						FileUtility.getFile(!viewOnly ? (docs_temp_path != null ? docs_downloaded_path : context.getString(R.string.sdcard_docs_downloaded_path)) : (docs_temp_path != null ? docs_temp_path : context.getString(R.string.sdcard_docs_temp_path)), tempFileName, fromChatDownload);
					decryptedStream = new FileOutputStream(localPath);

					int len;
					long len2 = 0;

					// For example, a 4096-byte file publishes 50 after the first 2048-byte chunk
					// and 100 after the second.
					while((len = cipherStream.read(buf)) >= 0){
						decryptedStream.write(buf, 0, len);
						len2 += len;
						publishProgress((int) ((len2 * 100) / streamLength));
					}
					decryptedStream.close();

					this.downloadStatus = 5;
					stream.close();
				}
				catch (FileNotFoundException ex) {
					ex.printStackTrace();
					// Any failure marks the document not downloaded and sets status 3, so
					// handleResult reports an error.
					document.isDownloaded = false;
					downloadStatus = 3;
				} catch (Exception e) {
					e.printStackTrace();
					document.isDownloaded = false;
					downloadStatus = 3;
				}
				finally
				{
					// Closing again after a success does nothing, and errors while closing are
					// ignored.
					try { if(decryptedStream != null) decryptedStream.close(); } catch (IOException e) { }
					try { if(stream != null) stream.close(); } catch (IOException e) { }
				}
			}
		}
		else
		{
			Log.d(logTag, "Total size----"+streamLength);
			Log.d(logTag, "isViewOnly----" + viewOnly);
			try
			{
				// View-only downloads go to the temp folder, with a vault subfolder in vault mode.
				// Other downloads go to the downloaded folder, or its temp subfolder for
				// shared-temp chat downloads, and custom folders replace both when docs_temp_path
				// is set. Non-chat downloads also get a timestamped tempFile, except vault ones in
				// the default temp folder.
				if(viewOnly)
				{
					if(docs_temp_path == null)
					{
						targetFile = FileUtility.getFile(context.getResources().getString(R.string.sdcard_docs_temp_path) + (vaultMode ? "vault/":""), localFileName(document.name), fromChatDownload);

						if(!fromChatDownload && !vaultMode)
						{
							String docsActFilePath = FileUtility.getFileExtention(targetFile.getName());
							tempFile = FileUtility.getFile(context.getResources().getString(R.string.sdcard_docs_temp_path)+"temp/", context.getString(R.string.temp_file) + System.currentTimeMillis() + docsActFilePath ,fromChatDownload);
						}
					}
					else
					{
						targetFile = FileUtility.getFile(docs_temp_path, localFileName(document.name), fromChatDownload);
						if(!fromChatDownload)
						{
							String docsActFilePath = FileUtility.getFileExtention(targetFile.getName());
							tempFile = FileUtility.getFile(docs_temp_path, context.getString(R.string.temp_file) + System.currentTimeMillis() + docsActFilePath ,fromChatDownload);
						}
					}
				}
				else if(docs_temp_path == null)
				{
					if(useSharedTemp && fromChatDownload)
						targetFile = FileUtility.getFile(context.getResources().getString(R.string.sdcard_docs_downloaded_path)+"temp/", localFileName(document.name), fromChatDownload);
					else
					{
						targetFile = FileUtility.getFile(context.getResources().getString(R.string.sdcard_docs_downloaded_path), localFileName(document.name), fromChatDownload);
						if(!fromChatDownload)
						{
							String docsActFilePath = FileUtility.getFileExtention(targetFile.getName());
							tempFile = FileUtility.getFile(context.getResources().getString(R.string.sdcard_docs_downloaded_path)+"temp/", context.getString(R.string.temp_file) + System.currentTimeMillis() + docsActFilePath,fromChatDownload);
						}
					}
				}
				else
				{
					targetFile = FileUtility.getFile(docs_downloaded_path, localFileName(document.name), fromChatDownload);
					if(!fromChatDownload)
					{
						String docsActFilePath = FileUtility.getFileExtention(targetFile.getName());
						tempFile = FileUtility.getFile(docs_downloaded_path, context.getString(R.string.temp_file) + System.currentTimeMillis() + docsActFilePath,fromChatDownload);
					}
				}

				// A non-empty vault file already at the target counts as fetched, and no request
				// is sent.
				if(vaultMode && targetFile.getAbsolutePath() != null){
					String actFilePath = targetFile.getAbsolutePath();	
					if(targetFile.exists() && actFilePath != null && targetFile.length() != 0){ 
						return 2;
					}
				}
				else{
				// When the path is in downloadImageCache and a file named by the md5 of the target
				// path exists in the downloaded folder, the cached preview is decoded, scaled and
				// set on the document, and status 2 is returned without a request.
				if(downloadImageCache != null && targetFile.getAbsolutePath() != null && downloadImageCache.containsKey(targetFile.getAbsolutePath())){
					String cachedFile = downloadImageCache.get(targetFile.getAbsolutePath());
					String actualFile = EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_docs_downloaded_path) + FileUtility.md5(targetFile.getAbsolutePath());
					boolean fileExists = (new File(actualFile)).exists();
					if(cachedFile != null && fileExists){
						Bitmap cachebitmap = FileUtility.decodeFile(cachedFile, (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
						if(cachebitmap != null)
						{
							downloadStatus =  2;
							Bitmap bmpScaled = FileUtility.createScaledBitmap(cachebitmap, (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
							document.previewImage = new BitmapDrawable(context.getResources(), bmpScaled);
							BitmapDrawable cacheDrawable =  new BitmapDrawable(context.getResources(), bmpScaled);
							document.previewImage = cacheDrawable; 
							cachebitmap.recycle();							
							return downloadStatus;
						}
					}
					}
				else if(downloadImageCache != null && targetFile.getAbsolutePath() != null && !downloadImageCache.containsKey(targetFile.getAbsolutePath())){
					String cachedFile = downloadImageCache.get(targetFile.getAbsolutePath());
					String actualFile = EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_docs_downloaded_path) + FileUtility.md5(targetFile.getAbsolutePath());
					boolean fileExists = (new File(actualFile)).exists();
					if(cachedFile != null && fileExists){
						Bitmap cachebitmap = FileUtility.decodeFile(cachedFile, (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
						if(cachebitmap != null)
						{
							downloadStatus =  2;
							Bitmap bmpScaled = FileUtility.createScaledBitmap(cachebitmap, (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
							BitmapDrawable cacheDrawable =  new BitmapDrawable(context.getResources(), bmpScaled);
							document.previewImage = cacheDrawable; 
							cachebitmap.recycle();
							downloadImageCache.put(targetFile.getAbsolutePath(),cachedFile);
							return downloadStatus;
						}
					}
				}
				}
				// Without a network the task returns 1003 and sends no request.
				if(!Utility.isNetworkAvailable(context))
				{
					downloadStatus = 1003;
					return downloadStatus;
				}
				communicationManager=new CommunicationManager();
				// The response arrives through gotResponse, and until then the status stays 1.
				communicationManager.sendRequestForAttDownload(arr[0], this);
				downloadStatus = 1;
				stateListener.handleThreadState(stateListener, 11);
				
				// wait until gotResponse() delivers the stream or an error
				while(keepRunning)
				{
					try
					{
						// A cancellation while waiting cleans up through onCancelledDownload and
						// returns 4. An interrupt during the sleep is only logged, and the loop
						// keeps polling.
						if(isCancelled())
						{
							downloadStatus = 4;
							onCancelledDownload();
							keepRunning = false;
							return downloadStatus;
						}
						else
							Thread.sleep(500);
					}
					catch (InterruptedException e) {
						Log.d(logTag, "InterruptedException "+e.getMessage());
					}
				}

				// A null stream means gotResponse set an error status, which is returned as it is.
				if(responseStream != null)
				{
					Log.d(logTag, "newFile.getPath " + targetFile.getPath());
					Log.d(logTag, "tempFile " + tempFile);
					
					// Vault, chat and shared-temp downloads write straight to targetFile in append
					// mode. Others write to tempFile, which is encrypted into targetFile
					// afterwards.
					if(document!=null)
					{
					if(vaultMode)
						outputStream = new FileOutputStream(targetFile, true);
					else if(document.contentType!=null && document.contentType.startsWith("image") && fromChatDownload)
						outputStream = new FileOutputStream(targetFile, true);
					else if(useSharedTemp || fromChatDownload)
						outputStream = new FileOutputStream(targetFile, true);
					else
						outputStream = new FileOutputStream(tempFile, true);
					}
					else
						outputStream = new FileOutputStream(tempFile, true);

					byte[] buffer = new byte[1024];
					int m;
					long done = 0;
					
					// Each chunk of up to 1024 bytes checks cancellation first, and an interrupt
					// flagged on the thread becomes InterruptedException and status 4. For
					// example, 512 of 2048 bytes publishes 25.
					while ((m = responseStream.read(buffer)) != -1) 
					{	
						done += m;
						if (isCancelled()) {
							downloadStatus = 4;
							onCancelledDownload();
							return downloadStatus;
						}
						else
						{
							outputStream.write(buffer, 0, m);
							publishProgress((int) ((done * 100) / streamLength));
							if ( Thread.interrupted() )
								throw new InterruptedException();
						}
					}
					// Reached only after the whole body is written.
					this.downloadStatus = 2;
				}
			}
			catch(SSLException ex)
			{
				// SSL failures give 3, while timeouts and other exceptions give 1003 and
				// interrupts give 4.
				Log.d("SSL EXCPETION ", ""+ex.getMessage());
				downloadStatus = 3;
				ex.printStackTrace();
			}
			
			catch(SocketTimeoutException ex)
			{
				downloadStatus=1003;
			}
			catch(InterruptedException e)
			{
				downloadStatus = 4; 
			}
			catch(Exception ex)
			{
				Log.d("EXCPETION ", "");
				downloadStatus=1003;
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					// Streams are closed on every path, including the early returns inside the
					// try.
					if(responseStream != null)
						responseStream.close();
					if(outputStream!=null)
					{
						outputStream.flush();
						outputStream.close();
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			// on success, cache a scaled preview of downloaded chat images
			if(downloadStatus == 2 && document.contentType!=null && document.contentType.startsWith("image") && fromChatDownload && targetFile!=null && targetFile.getAbsolutePath()!=null)
			{
				ArrayList<Bitmap> editedBMP = FileUtility.getRotatedBitamp(targetFile.getAbsolutePath());
				BitmapDrawable bd = null;
				if(editedBMP!=null && editedBMP.size()>0)
					bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources() , editedBMP.get(0));
				else
				{
					Bitmap bmp = FileUtility.decodeFile(targetFile.getAbsolutePath(), (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
					bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources() , bmp);
				}
				Log.d(logTag, "create scaled bitmap and store in cache");
				Bitmap bmpScaled = FileUtility.createScaledBitmap(bd.getBitmap(), (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
				if(bmpScaled!=null)
				{
					BitmapDrawable bitscale_filled = new BitmapDrawable(context.getResources(), bmpScaled);
					document.previewImage = bitscale_filled;
					cachePreviewImage(targetFile.getAbsolutePath(), bitscale_filled);
				}
			}
			else if(downloadStatus == 2 && !useSharedTemp && !fromChatDownload && !vaultMode)
			{
				// Non-chat, non-vault downloads outside the shared temp folder end with an
				// encrypted copy in targetFile.
				saveEncryptedDownload();
			}
		}
		Log.v(logTag, "downLoadStatus::"+downloadStatus);
		return downloadStatus;
	}

	/**
	 * Cancels from outside and skips the cleanup when the status is already 4.
	 */
	public void downloadCancelled(){
		if(downloadStatus != 4)
			onCancelledDownload();
	}
	/**
	 * Starts the task on the given executor. The URL carries sessionSuffix only when a viewed or
	 * downloaded local copy is recorded for the requested mode, and otherwise the plain
	 * documentUrl is sent.
	 */
	public void executeAsyncTask(ThreadPoolExecutor executor){
		final int currentVer = Build.VERSION.SDK_INT;
		if (viewOnly && document.isViewed && document.localStorageViewPath != null) {
			this.executeOnExecutor(executor, new String[]{document.documentUrl + sessionSuffix, "Y"});
		} else if (!viewOnly && document.isDownloaded && document.localStorageDownloadedPath != null) {
			this.executeOnExecutor(executor, new String[]{document.documentUrl + sessionSuffix, "Y"});
		} else {
			if(document.documentUrl.contains("versionId"))
				this.executeOnExecutor(executor, new String[]{document.documentUrl, "N"});
			else
				this.executeOnExecutor(executor,new String[]{document.documentUrl, "N"});
		}
	}

	/**
	 * Valid only after setView found a progress bar, since progressBar stays null otherwise.
	 */
	public int getProgress(){
		return progressBar.getProgress();
	}
	/**
	 * Valid only after setView found the unit label.
	 */
	public String getProgressText(){
		return progressUnitView.getText().toString();
	}
	
	/**
	 * Callback for the request sent in doInBackground. A 400 body is read as text, and its "info"
	 * JSON value becomes the transaction's error string with status 3. Any other code with a
	 * stream keeps the stream and its length for the polling loop. With no stream, an SSL message
	 * gives 3, a response code gives 1003 plus that code, and anything else gives 1003, and
	 * keepRunning is cleared in every case.
	 */
	@Override
	public MResponse gotResponse(HashMap paramsString) {
		
		Log.d(logTag, "gotResponse :: "+paramsString);
		MResponse mResponse = new MResponse();
		InputStream is =  (InputStream) paramsString.get("inputstream");
		if (is != null) {
			
			if(("" + paramsString.get("response_code")).equals("400"))
			{
				try {
					byte[] buffer = new byte[1024];
					String contents = "";
					int m;
					while ((m = is.read(buffer)) != -1) 
					{	
						contents += new String(buffer, Charset.defaultCharset()).substring(0, m);
					}
					Log.d(logTag, " gotResponse message:: "+contents);
					contents = FileUtility.getJSONValue(contents, "info");
					Log.d(logTag, " gotResponse error message:: "+contents);
					downloadStatus = 3;
					transaction.mResponse.code = ""+paramsString.get("response_code");
					transaction.mResponse.isError = true;
					transaction.mResponse.errorString = contents;
				} catch (Exception e) {
				} finally {
					try { is.close(); } catch (IOException e) { }
				}
			}
			else
			{
				responseStream = is;
				streamLength = (Long)paramsString.get("streamLength");
				// The size is filled only when blank, and a null size is left as it is.
				if (document.size != null && document.size.trim().length() == 0) {
					document.size = ""+streamLength;
				}
			}	
			
		} else {
			if(paramsString.containsKey("errorMessage") && ((String)paramsString.get("errorMessage")).equalsIgnoreCase("sslException"))
			{
				Log.d(logTag, "gotResponse :: " + (String)paramsString.get("errorMessage"));
				downloadStatus = 3;
			}
			else if(paramsString.containsKey("response_code"))
			{
				// For example, response code 404 gives 1407, which handleResult treats as an
				// error.
				downloadStatus= (Integer) paramsString.get("response_code")+1003;
			}
			else
			{
				downloadStatus=1003;
			}			
		}
		keepRunning = false;
		return mResponse;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, and the status from
	 * doInBackground still goes through handleResult.
	 */
	@Override
	protected void onCancelled(Integer result) {
		
		handleResult(result);
		
	}

	/**
	 * Three cases. For a not-yet-viewed document with a request in flight, the request is aborted,
	 * the partial target and the files with the temp_file prefix are deleted, and the path is
	 * cleared. An image with a view path only gets status 4 merged, and otherwise the copy at
	 * localPath is deleted. Each case reports state 13, except that an empty localPath returns
	 * without reporting.
	 */
	protected void onCancelledDownload() {
		Log.v("onCancelledDownload::", "DownLoad Cancelled--");
		if(document!=null && !document.isViewed && communicationManager!=null)
		{
			communicationManager.cancelAttachmentDownload();
			// The path is rebuilt from the mode and folder settings plus
			// localFileName(document.name).
			String filename = (viewOnly ? (docs_temp_path != null ? docs_temp_path : context.getResources().getString(R.string.sdcard_docs_temp_path)) : (docs_temp_path != null ?  docs_downloaded_path :  context.getResources().getString(R.string.sdcard_docs_downloaded_path))) + localFileName(document.name);
			if(new File(filename).exists())
				new File(filename).delete();

			// An empty string, not null, marks the copy as gone.
			if(viewOnly)
				document.localStorageViewPath = "";
			else
				document.localStorageDownloadedPath = "";
			this.downloadStatus = 4;
			if(extraInfo!=null)
			{
				if(extraInfo instanceof Object[])
				{
					EngageMMessage msg = (EngageMMessage) (((Object[])extraInfo)[0]);
					msg.mfile.merge(document);
				}
				else if(extraInfo instanceof MFile)
				{
					((MFile) extraInfo).merge(document);
				}
			}

			transaction.mResponse.response.put(""+downloadStatus, extraInfo);
			stateListener.handleThreadState(stateListener, 13);
			// Removes every file with the temp_file prefix in the folder for this mode, the same
			// sweep doInBackground does before decrypting.
			if(viewOnly){
				if(docs_temp_path == null)
					EncryptDecryptUtility.deleteFile(context.getResources().getString(R.string.sdcard_docs_temp_path),context.getString(R.string.temp_file));
				else
					EncryptDecryptUtility.deleteFile(docs_temp_path,context.getString(R.string.temp_file));
			}
			else{
				if(docs_temp_path == null)
					EncryptDecryptUtility.deleteFile(context.getResources().getString(R.string.sdcard_docs_downloaded_path),context.getString(R.string.temp_file));
				else
					EncryptDecryptUtility.deleteFile(docs_downloaded_path,context.getString(R.string.temp_file));
			}
			return;
		}	
		else if(document.contentType!=null && document.contentType.startsWith("image") && document.localStorageViewPath!=null)
		{
			this.downloadStatus = 4;
			if(extraInfo!=null)
			{
				if(this.extraInfo instanceof Object[])
				{
					EngageMMessage msg = (EngageMMessage) (((Object[])extraInfo)[0]);
					msg.mfile.merge(document);
					transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}
				else if(extraInfo instanceof MFile)
				{
					((MFile) extraInfo).merge(document);
					transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}
			}
		}
		else
		{
			// With no local copy there is nothing to delete and nothing is reported.
			if(localPath==null || localPath.trim().length()<=0)
				return;

			File file =new File(localPath);
			if(file.exists())
				file.delete();

			this.downloadStatus = 4;
			if(extraInfo!=null)
			{
				if(this.extraInfo instanceof Object[])
				{
					EngageMMessage msg = (EngageMMessage) (((Object[])extraInfo)[0]);
					msg.mfile.merge(document);
					transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}
				else if(extraInfo instanceof MFile)
				{
					((MFile) extraInfo).merge(document);
					transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}
			}
		}
		stateListener.handleThreadState(stateListener, 13);
	}
	@Override
	protected void onPostExecute(Integer result) {
		Log.v("onPostExecute::", "DownLoad Completed--"+result);
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces the process-wide default cookie handler with a fresh, empty CookieManager
		// before each download.
		CookieHandler.setDefault(new CookieManager());
		if(containerView != null) {
			initProgressViews();
		}
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		// Draws only while the container still carries expectedTag, so a view that now shows
		// another item is left alone. The percent text shows while the document is not marked
		// downloaded and is hidden otherwise.
		if (progressBar != null) {
			if (containerView != null && expectedTag == (Integer) containerView.getTag()) {
				progressBar.setIndeterminate(false);
				progressBar.setProgress(values[0]);
				if (!document.isDownloaded) {
					if (progressUnitView != null) {
						progressUnitView.setText("" + values[0] + " %");
						progressUnitView.setVisibility(View.VISIBLE);
					}
				} else {
					if (progressUnitView != null) {
						progressUnitView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Attaching a view resets its progress widgets, and onPreExecute does the same for a view
	 * attached before the task starts.
	 */
	public void setView(View view) {
		
		containerView = view;
		if(containerView != null) {
			initProgressViews();
		}
	}

}
