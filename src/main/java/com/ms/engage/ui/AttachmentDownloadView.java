/*
 * Shows the details of one file (name, type, size, uploader and modified time) and then downloads
 * it through the shared transaction queue. Video files go to a streaming player instead, and when
 * Box storage is enabled a web viewer opens in place of the download. onCreate finds the file from
 * the intent extras: for attachments it searches several caches for the owning attachment list,
 * and for links it reads DocsCache or asks the server. Server replies arrive in cacheModified,
 * which posts handler messages that handleUI turns into role checks and downloads. Download
 * callbacks reset the progress UI, and while a download runs, back and home ask before cancelling.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AttachmentDownloadView extends EngageBaseActivity implements IFileDownloadListener, View.OnClickListener, IPushNotifier {
	/**
	 * Every listener, request and dialog here is given activityRef.get() rather than this.
	 */
	private WeakReference<AttachmentDownloadView> activityRef;
    /**
     * Stays null when no source in onCreate matches, and onCreate then closes the screen.
     */
    private ArrayList<Attachment> attachmentList;
	/**
	 * -1 means no parent; with a known feed, another value lets onCreate find the attachments of a
	 * child comment.
	 */
	long						parentCommentId	= -1;
	
    /**
     * Set by buildFileFromExtras, from DocsCache in link mode, or by the reply to request 124 or
     * 381; several methods use it without a null check.
     */
    private MFile				currentFile;

    private Dialog				cancelDialog;
	
	/**
	 * Set by startDownload and cleared by restoreRecentModels; back and home read it to decide
	 * between closing and showing the cancel dialog.
	 */
	private boolean				downloadInProgress;

	/**
	 * The last transaction handed to the queue; confirming the cancel dialog removes it.
	 */
	private DownloadTransaction downloadTransaction;

	/**
	 * fromLink picks the doc-id path in onCreate; fromUpdatedVersion downloads a specific version
	 * and leaves the title label alone; isNewVersion is passed as the fifth flag of every
	 * DownloadTransaction built here.
	 */
	private boolean fromLink,fromUpdatedVersion,isNewVersion;

	private MAToolBar toolBar;
	private String docId;
	/**
	 * Matched as a substring against the second element of each fileVersions entry in
	 * startDownload.
	 */
	private String versionUrl;
	/**
	 * The attachment matched by id in onCreate; when set, a successful download records it and
	 * closes the screen.
	 */
	private Attachment currentAttachment;
	
	/**
	 * Fills the toolbar and the detail texts from file and wires the view button to onClick, which
	 * starts the download.
	 */
	private void bindFileDetails(MFile file){
		toolBar.setActivityName(file.name,activityRef.get(),true,true);
		toolBar.setActivityTitleToCentre(false);
		if (!fromUpdatedVersion){
		String mainTitle = file.name;
		TextView docTitleTxt = (TextView) findViewById(R.id.doc_title);
		docTitleTxt.setText(mainTitle);
		}
		String subTitle = file.name;
		
		TextView docTypeTxt = (TextView) findViewById(R.id.doc_type_txt);
		// The first character of the returned extension is dropped and the rest is upper-cased, so
		// a returned ".pdf" shows as "PDF"; an empty extension leaves the type text as laid out.
		String fileType = FileUtility.getExtentionOfFile(subTitle);
		if (fileType.length() > 0){
			fileType = fileType.substring(1);
			fileType = fileType.toUpperCase();
			docTypeTxt.setText(fileType);
		}
		
		String	fileSize = FileUtility.getFileSize(file.size);
		TextView docSizeTxt = (TextView) findViewById(R.id.doc_size);
		docSizeTxt.setText(fileSize);
		
		findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.doc_info_img).setVisibility(View.GONE);
		findViewById(R.id.doc_type_img).setVisibility(View.GONE);
		
		String uploadedBy = file.uploadedBy;
		if (uploadedBy != null && uploadedBy.length() > 0){
			TextView docByTxt = (TextView) findViewById(R.id.doc_by_txt);
			String   byMsg    = getString(R.string.str_format_by);
			// The format gets a single space, so only the "by" prefix shows, and the name goes in
			// its own view.
			docByTxt.setText(String.format(byMsg, " "));
			
			TextView docCreatorNameTxt = (TextView) findViewById(R.id.doc_creator_name);
			docCreatorNameTxt.setText(uploadedBy);
		} else{
			findViewById(R.id.doc_by_txt).setVisibility(View.GONE);
			findViewById(R.id.doc_creator_name).setVisibility(View.GONE);
		}
		
		String time = file.updatedAt;
		long value = System.currentTimeMillis();
		// A blank or missing updatedAt falls back to the current time; any other value must be
		// numeric, or Long.parseLong throws.
		if (time != null && time.trim().length() > 0){
			value = Long.parseLong(time);
		}
		
	    TextView docTimetxt = (TextView) findViewById(R.id.doc_time_txt);
	    String modifiedTime = getString(R.string.str_modified) + " " + TimeUtility.formatDate(value);
	    docTimetxt.setText(modifiedTime);
		
		findViewById(R.id.doc_view_btn).setOnClickListener(activityRef.get());
	}
	
	private void startDownload(){
		// Without storage permission nothing is queued, and the request result comes back through
		// onRequestPermissionsResult. PERMISSION_REQUEST_CODE is the code that path listens for.
		if (PermissionUtil.checkStoragePermission(activityRef.get())){
			// The progress bar replaces the view button and header before anything is queued.
			View progbar = findViewById(R.id.download_progressbar);
			progbar.setVisibility(View.VISIBLE);
			progbar.setBackgroundResource(0);
			findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
			findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
			downloadInProgress = true;
			if (currentFile != null) {
                // A copy already in the temp docs folder under the same name is reused only for an
                // updated-version request with listed versions: both paths point at it and the
                // transaction is built as already downloaded.
                File existingVersionCheck = new File(getString(R.string.sdcard_docs_temp_path) + currentFile.name);
                if(existingVersionCheck.exists() &&  fromUpdatedVersion && currentFile.fileVersions!=null && !currentFile.fileVersions.isEmpty() ){
                    currentFile.isDownloaded = true;
                    currentFile.localStorageViewPath = existingVersionCheck.getAbsolutePath();
                    currentFile.localStorageDownloadedPath = existingVersionCheck.getAbsolutePath();
                    downloadTransaction = new DownloadTransaction(284, new String[] { null, null }, this, currentFile, new boolean[] { true, false, false, false, isNewVersion });
                } else {
                    currentFile.isDownloaded = false;
                    DownloadTransaction transaction = null;
                    // Each fileVersions entry is a String[]; an entry with exactly three elements
                    // whose second element contains versionUrl supplies the version id (element 0)
                    // and an optional toolbar title (element 2). For example, documentUrl
                    // ".../doc" and entry {"v7", ".../v7/f", "Report"} give
                    // ".../doc?versionId=v7".
                    if(fromUpdatedVersion && currentFile.fileVersions!=null && !currentFile.fileVersions.isEmpty()) {
                        // The version URL is set on a copy, so currentFile keeps its plain
                        // documentUrl.
                        MFile copy = new MFile(currentFile);
                        for (Object entry : currentFile.fileVersions) {
                            String[] version = (String[]) entry;
                            if(version.length == 3 && !version[1].isEmpty() && version[1].contains(versionUrl)) {
                                copy.documentUrl = currentFile.documentUrl + "?versionId=" + version[0];
                                CommonHelpers.logBuilderText(new StringBuilder().append(version[0]).append(" url: "), copy.documentUrl, "download url version");
                                if(!version[2].isEmpty()) {
                                    toolBar.setActivityName(version[2], activityRef.get(), true);
                                }
                                transaction = new DownloadTransaction(284, new String[] { null, null }, this, copy, new boolean[] { true, false, false, false, isNewVersion });
                                break;
                            }
                        }
                    }
                    if (transaction == null) {
                        // no matching version: download the file itself from scratch
                        currentFile.localStorageDownloadedPath ="";
                        currentFile.localStorageViewPath="";
                        currentFile.isDownloaded = false;
                        currentFile.fileDownloadStatus=-1;
                        transaction = new DownloadTransaction(284, new String[] { null, null }, this, currentFile, new boolean[] { true, false, false, false, isNewVersion });
                    }
                    downloadTransaction = transaction;
                }
            }			
			TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, currentFile);
		} else{
			PermissionUtil.askStorageStatePermission(activityRef.get());
		}
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction){
		HashMap<String, Object> response = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        if(response == null || response.size() <=0 ){
			return mResponse;
		}
		int requestType = transaction.requestType;
		CommonHelpers.logDConcat("cacheModified() :requestType ",requestType,"EngageBaseActivity");
		if(requestType == 10){
			return mResponse;
		}
		if (mResponse.isError){
			String errMsg = mResponse.errorString;
			// A failed 124 reply posts its message (what -1) to the handler and closes the screen.
			if(requestType == 124){
				if(errMsg!=null && errMsg.trim().length()>0){		
					Message errorMsg = mHandler.obtainMessage(-1, 0, 0, errMsg);
                	mHandler.sendMessage(errorMsg);
				}
				isActivityPerformed = true;
				finish();
			}
		} else {
			// A successful 124 reply reloads the file from DocsCache by docId, derives a missing
			// MIME type from the name and binds the details; video files then go to the player,
			// other files to the Box viewer or the download.
			if(requestType == 124){
				currentFile = (MFile) DocsCache.masterDocsList.get(docId);
				if(currentFile!=null){
					if(currentFile.contentType == null){
						currentFile.contentType = FileUtility.getMimeType(currentFile.name);
					}
					bindFileDetails(currentFile);
					if (isVideoFile(currentFile)){
						canShowPrompts();
					} else {
						storeRecentModels();			
					}
				}
			} else if(requestType == 381){
				// For a 381 reply with the document cached, the extra info is posted as what 2
				// with arg2 381; handleUI then checks currentFile.docRole.
				currentFile = (MFile) DocsCache.masterDocsList.get(docId);
				if(currentFile!=null){
					Object obj = transaction.extraInfo;
					if(obj!=null) {
                        Message msg = mHandler.obtainMessage(2, -130, requestType, obj);
                        mHandler.sendMessage(msg);
                    }
				} else if(getResources().getBoolean(R.bool.isYard4App)) {
					HashMap<String, Object> map = transaction.mResponse.response;
					if (map.containsKey("role_name")) {
						if (Utility.canDownloadFolderFile(CommonHelpers.newBuilderFromString("").append(map.get("role_name")).toString())) {
							RequestUtility.sendDocDetailsRequest(docId,"Y",activityRef.get());
						} else {
							MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
							restoreRecentModels();
						}
					}
				}
			}
		}
		return mResponse;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d("AttachmentDownloadView", "onCreate : BEGIN");
		activityRef = new WeakReference<>(this);
        setContentView(R.layout.document_view_layout);
		// The docs folder is created only when storage permission is already granted;
		// startDownload asks for permission otherwise.
		if (PermissionUtil.checkStoragePermission(activityRef.get())){
			Utility.createDirectory(getString(R.string.sdcard_docs_path));
		}
		this.findViewById(R.id.footer_layout).setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		Object obj = findViewById(R.id.headerBar);
		toolBar =  new MAToolBar(activityRef.get(),(Toolbar)obj);
		toolBar.setActivityName("",activityRef.get(),true,true);
		if (bundle != null) {
			String attachmentFeedID = (String) bundle.get("feedID");
			// Bundle.getLong returns 0 for a missing key, so only an explicit -1 counts as "no
			// comment" below.
			String commentID = bundle.getLong("commentID")+"";
			if (bundle.containsKey("FROM_LINK")) {
				fromLink = bundle.getBoolean("FROM_LINK");
			}
			if (bundle.containsKey("doc_id")) {
				docId = bundle.getString("doc_id");
			}

			if (bundle.containsKey("from_updated_version")) {
				fromUpdatedVersion = bundle.getBoolean("from_updated_version",false);
			}

			// version_url is read only when an updated version was requested.
			if (fromUpdatedVersion && bundle.containsKey("from_updated_version")) {
				versionUrl = bundle.getString("version_url");
			}

			if (bundle.containsKey("isNewVersion")) {
				isNewVersion = bundle.getBoolean("isNewVersion");
			}
			if (bundle.containsKey("parentCommentID")) {
				parentCommentId = bundle.getLong("parentCommentID");
			}
			if(!fromLink) {
				// Comment -1 together with feed "-1" marks a standalone file: it is built from the
				// extras and downloaded right away, with no attachment lookup.
				if (Long.parseLong(commentID) ==-1 && attachmentFeedID!=null && attachmentFeedID.equals("-1")){
					bindFileDetails(buildFileFromExtras(bundle));
					startDownload();
					Log.d("AttachmentDownloadView", "onCreate : END");
					return;
				}
				// The first source that yields a list wins: the feed's own attachments (comment
				// -1), the feed's comment, the temp comment list, a child comment under
				// parentCommentId, then posts, tasks, ideas and idea campaigns.
				Feed feed = FeedsCache.getInstance().getFeed(attachmentFeedID);
				if (Long.parseLong(commentID) == -1 && feed != null) {
					attachmentList = FeedsCache.getInstance().getFeed(attachmentFeedID).attachments;
				} else {
					if(feed!=null && feed.getComment(String.valueOf(commentID))!=null){
						if (feed.getComment(String.valueOf(commentID))!=null){
							attachmentList = feed.getComment(String.valueOf(commentID)).attachments;
						}
					} else {
						if (!Cache.tempCommentList.isEmpty()){
							Comment tempComment = Cache.tempCommentList.getElement(commentID+"");
							if(tempComment!=null){
								attachmentList = tempComment.attachments;
							}	
						}
						if (attachmentList == null) {
							if(feed!=null && parentCommentId !=-1){
								Comment mComment = feed.comments.getElement(parentCommentId+"");
								if(mComment!=null){
									Comment cComment = mComment.childCommentList.getElement(commentID);
									// An unknown child comment id leaves attachmentList unset.
									if(cComment!=null){
										attachmentList= cComment.attachments;
									}
								}
							}
						}
					}
					if(attachmentList == null && attachmentFeedID!=null) {
						// Posts are tried by feed id, then by post id, then by feed id within
						// Cache.tempProjectID; tasks are tried in the master map, then in the
						// search list.
						PostPageBaseModel postComment = Cache.getPostFromFeedID(attachmentFeedID);
						if(postComment==null) {
							postComment = Cache.getPostFromId(attachmentFeedID);
						}
						if(postComment == null && Cache.tempProjectID !=null) {
							postComment = Cache.getPostFromFeedID(attachmentFeedID, Cache.tempProjectID);
						}
						if(postComment !=null) {
							attachmentList = postComment.attachments;						
						} else {
							AdvancedTask task = TaskCache.master.get(attachmentFeedID);
							if(task==null)
								task = TaskCache.searchTaskList.getElement(attachmentFeedID);
							if(task!=null) {
								attachmentList = task.attachments;
							} else {
								Idea idea = Cache.getIdea(attachmentFeedID);
								if (idea != null) {
									attachmentList = idea.attachments;
								} else {
									IdeaCampaign campaign = Cache.getIdeaCampaign(attachmentFeedID);
									if (campaign != null) {
										attachmentList = campaign.attachments;
									}
								}
							}
						}
					}
				}
				if (attachmentList == null) {
					isActivityPerformed = true;
					finish();
				} else {
					String attachmentId = bundle.getString("attachmentId");
					Attachment attachment = null;
					// If no id matches, or the list is empty, currentAttachment stays null.
					for (int i = 0; i < attachmentList.size(); i++) {
						if (attachmentList.get(i).id.equalsIgnoreCase(attachmentId)) {
							attachment = attachmentList.get(i);
							break;
						}
					}
					currentAttachment = attachment;
					// The details come from the extras, not from the matched attachment.
					bindFileDetails(buildFileFromExtras(bundle));
					// This build needs a matching attachment: its docId registers currentFile in
					// DocsCache so cacheModified can find it by docId, and the related-actions
					// request decides the next step. Other builds download directly.
					if (getResources().getBoolean(R.bool.isYard4App) && currentAttachment == null) {
						isActivityPerformed = true;
						finish();
					} else if (getResources().getBoolean(R.bool.isYard4App)) {
						docId = currentAttachment.docId;
						DocsCache.masterDocsList.put(docId,currentFile);
						RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(), activityRef.get(), docId, false);
					} else {
						startDownload();
					}
				}
			} else {
				if (docId!=null){
					AdvancedDocument doc = DocsCache.masterDocsList.get(docId);
					// A cached non-folder document is used directly unless an updated version is
					// wanted; otherwise the server is asked at the else branch below.
					if(doc!=null && !doc.isFolder && !fromUpdatedVersion){
						currentFile = (MFile) doc;

						if(currentFile.contentType == null){
							currentFile.contentType = FileUtility.getMimeType(currentFile.name);
						}

						// With no role known on this build, the server is asked and onCreate stops
						// here; the reply continues the flow through cacheModified and handleUI.
						if (getResources().getBoolean(R.bool.isYard4App) && (currentFile.docRole == null || currentFile.docRole.isEmpty())) {
							RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(), activityRef.get(), docId, false);
							return;
						} else {
							if (getResources().getBoolean(R.bool.isYard4App)) {
								if (Utility.canDownloadFolderFile(currentFile.docRole)) {
									storeRecentModels();
								} else {
									MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
									isActivityPerformed = true;
									finish();
									return;
								}
							}
						}

						if(isVideoFile(currentFile)){
							canShowPrompts();
						} else {
							bindFileDetails(currentFile);
							// If canShowImage is false, an alert is shown instead, and dismissing
							// it closes the screen.
							if(Utility.canShowImage(activityRef.get())){
								storeRecentModels();
							} else {
								launchCameraCapture();
							}
						}
					} else {
						if (Utility.canShowImage(activityRef.get())) {
							if (getResources().getBoolean(R.bool.isYard4App)) {
								RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(), activityRef.get(), docId, false);
							} else {
								RequestUtility.sendDocDetailsRequest(docId, "Y", activityRef.get());
							}
						} else{
							launchCameraCapture();
						}
					}
				} else {
					isActivityPerformed = true;
					finish();
				}
			}	
		} else {
			isActivityPerformed = true;
			finish();
		}
		Log.d("AttachmentDownloadView", "onCreate : END");
    }

	/**
	 * Builds an MFile from the extras and makes it currentFile. If DocsCache already holds that
	 * id, the cached object is kept, with its name and isNewVersion overwritten and returned;
	 * otherwise the new object is stored. updatedAt defaults to "", so bindFileDetails then shows
	 * the current time.
	 */
	private MFile buildFileFromExtras(Bundle extraBundle){
		String attachmentId = extraBundle.getString("attachmentId");
		String fileName = extraBundle.getString("filename");
		String fileDownloadURL = extraBundle.getString("downloadUrl");
		String updatedAt = extraBundle.getString("updatedAt","");
		String fileSize = extraBundle.getString("fileSize");
		String uploaderId = extraBundle.getString("fromUserId");
		String uploaderName = extraBundle.getString("ownerName");
		String attachmentFeedID = extraBundle.getString("feedID");
		currentFile = new MFile(attachmentId, fileName, "", fileDownloadURL, "", updatedAt, fileSize, "", uploaderId, "", "", "",uploaderName, attachmentFeedID,"", "", "", "N", "N", "N","", "");
		MFile file = (MFile) DocsCache.masterDocsList.get(currentFile.id);
		if(file!=null){
			file.name = currentFile.name;
			file.isNewVersion = currentFile.isNewVersion;
			currentFile = (MFile) DocsCache.masterDocsList.get(currentFile.id);
		} else {
			DocsCache.masterDocsList.put(currentFile.id, currentFile);
		}
		return currentFile;
	}
	
	/**
	 * A content type starting with "video" decides at once; otherwise the extension decides, and a
	 * match writes "video" into contentType so later checks take the first branch.
	 */
	private boolean isVideoFile(MFile file){
		String contentType = file.contentType;
		if (contentType != null && contentType.startsWith("video")) {
			return true;
		} else{
			String ext = FileUtility.getExtentionOfFile(file.name);
			if (FileUtility.isVideo(ext)) {
				file.contentType = "video";
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Hides the progress bar, view button and header and clears downloadInProgress; it runs after
	 * cancel, failure, success, file opened and a denied role check.
	 */
	private void restoreRecentModels(){
		findViewById(R.id.download_progressbar).setVisibility(View.GONE);
		findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.doc_info_img).setVisibility(View.GONE);
		findViewById(R.id.doc_type_img).setVisibility(View.GONE);
		findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
		findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
		downloadInProgress = false;
	}
	
	private void storeRecentModels(){
		if(Utility.isBoxStorageEnabled(activityRef.get())){
			Intent BoxFilesIntent = new Intent(activityRef.get().getApplicationContext(), MAWebView.class);
			StringBuilder url = CommonHelpers.newBuilderFromString("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id=");
			CommonHelpers.putBuilderExtra(url,currentFile.id, BoxFilesIntent, "url");	
			BoxFilesIntent.putExtra("title", currentFile.name);
			isActivityPerformed = true;
			BoxFilesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(BoxFilesIntent);
			finish();
		} else{
			startDownload();
		}
	}
	
	private void launchCameraCapture(){
		// The screen closes when the alert is dismissed; if no dialog is returned, the screen
		// stays open.
		Dialog alert = UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
	    if(alert!=null){
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog){
					isActivityPerformed = true;
					finish();
	            }
	        });
	    } 
	}
	
	/**
	 * Stores documentUrl to mobileStreamingUrl in Cache.convertedUrl and passes the URLs and file
	 * name to the player with the content type fixed as video/mp4. This screen finishes before the
	 * player starts, and below API 22 the player gets FLAG_ACTIVITY_NEW_TASK.
	 */
	private void canShowPrompts(){
		Intent videoPlayer = new Intent(activityRef.get(), StreamingView.class);
		Cache.convertedUrl.put(currentFile.documentUrl, currentFile.mobileStreamingUrl);
		videoPlayer.putExtra("url", currentFile.documentUrl);	
		videoPlayer.putExtra("videoURL", currentFile.videoUrl);
        videoPlayer.putExtra("streamingUrl", currentFile.mobileStreamingUrl);
        videoPlayer.putExtra("content_type", "video/mp4");
		videoPlayer.putExtra("file_name", currentFile.name);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			videoPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		isActivityPerformed = true;
		finish();
		startActivity(videoPlayer);
	}
	
	private void openGalleryPicker(){
		// The dialog's yes and no buttons carry the signout ids that onClick handles.
		cancelDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), "Cancel",getString(R.string.str_download_cancel_sure));
		cancelDialog.show();
	}
	
	@Override
	public void OnDownloadCancel() {
		restoreRecentModels();
	}
	
	@Override
	public void OnDownloadFailure(String errCode) {
		
		// Only error code "1003" shows the malformed-URL message; every failure resets the UI.
		if (errCode.equals("1003")){
			
			Message errorMsg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL));
    		mHandler.sendMessage(errorMsg);
		}
		restoreRecentModels();
	}
	
	@Override
	public void OnDownloadSuccess() {
		restoreRecentModels();
		if(currentAttachment!=null){
			currentAttachment.downloadFlag = true;
			currentAttachment.isNewVersion = false;
			synchronized(Cache.lock) {
				Cache.getInstance();
				Cache.addDownloadedAttachment(currentAttachment);
				// A fresh database helper is opened for each record and closed right after the
				// insert.
				SQLiteDatabase mDB = (new DBManager(activityRef.get())).getWritableDatabase();
				DownloadedAttachmentTable.addRecord(mDB, currentAttachment.id, currentAttachment.feedID, currentAttachment.commentID, currentAttachment.name, currentAttachment.size, currentAttachment.url,currentAttachment.attachmentDownloadedTime);
				mDB.close();
			}
			isActivityPerformed = true;
			finish();
		}  else {
			if(Cache.mediaGalleryMasterList.containsKey(docId)){
				MediaGalleryItem mGalleryItem = Cache.mediaGalleryMasterList.get(docId);
				mGalleryItem.isNewVersion = false;
				mGalleryItem.isDownloaded = true;
			}	
		}				
	}
	
	@Override
	public void gotPush(HashMap hashMap) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the cancel dialog keeps it from staying attached to the destroyed activity.
		if(cancelDialog!=null){cancelDialog.dismiss();cancelDialog = null;}
	}
	
	@Override
	public void handleUI(Message msg) {
		// what 1 with arg1 4 shows the payload text as a toast, and arg1 3 goes to the base class.
		// what 2 with arg2 381 is the role check posted by cacheModified; other what 2 messages go
		// to the base class.
		switch (msg.what) {
		case 1:
			switch (msg.arg1) {
			case 4:
				String payLoadMessage = (String) msg.obj;
				if(payLoadMessage!=null && payLoadMessage.trim().length()>0){
					MAToast.makeText(this, payLoadMessage, Toast.LENGTH_SHORT);
				}
				break;
			case 3:
				super.handleUI(msg);
				break;
			}
			break;
		case 2:
			if(msg.arg2==381){
				if (Utility.canDownloadFolderFile(currentFile.docRole)) {
					storeRecentModels();
				} else{
					MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
					isActivityPerformed = true;
					finish();
				}
			} else {
				super.handleUI(msg);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirming cancel resets the UI, removes the queued transaction and closes; "no" only
		// dismisses the dialog, so the download continues.
		if (id == R.id.signout_yes_btn_id) {
			restoreRecentModels();

			if (downloadTransaction != null) {
				TransactionQManager.getInstance().removeDownloadTransaction(downloadTransaction);
			}

			cancelDialog.dismiss();
			isActivityPerformed = true;
			finish();
        } else if (id == R.id.signout_no_btn_id) {
			cancelDialog.dismiss();
        } else if (id == R.id.activity_title_logo) {
			isActivityPerformed = true;
			finish();
        } else if (id == R.id.doc_view_btn) {
			// The download starts only when external storage reports MEDIA_MOUNTED.
			if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
				startDownload();
			} else{
		    	MAToast.makeText(activityRef.get(),getString(R.string.sdcard_not_mounted_str),Toast.LENGTH_LONG);
		    }
        }
    }
	
	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onDownloadStarted(Object threadTaskObj, Object viewObj) {
		ThreadTask transaction = (ThreadTask) threadTaskObj;
		MFile fileObj = (MFile) transaction.threadModel.getTransaction().extraInfo;
		Integer viewId = (Integer) viewObj;
		fileObj.viewId = viewId;
		fileObj.task = transaction;
		View progbar = findViewById(R.id.download_progressbar);
		progbar.setTag(Integer.valueOf(fileObj.viewId));
		TransactionQManager.getInstance().setDownloadProgressView(fileObj, fileObj.task, findViewById(R.id.download_progressbar));
	}

	@Override
	public void onFileHandled(Object attachmentViewObj, String clickType) {
	}
	
	@Override
	public void onFileOpened() {
		restoreRecentModels();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PushService pushService = PushService.getPushService();
		// Registration here is paired with unregistration in onStop.
		if (pushService != null && activityRef!=null) {
			pushService.registerPushNotifier(activityRef.get());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier(activityRef.get());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		 switch (keyCode) {
		 	case KeyEvent.KEYCODE_BACK:
		 		// While a download runs, back shows the cancel dialog (if the activity is alive)
		 		// and consumes the key.
		 		if(downloadInProgress){
		 			if (UiUtility.isActivityAlive(activityRef.get())){
		 				openGalleryPicker();
		 			}
		 			return true;	
		 		} else {
		 			return super.onKeyDown(keyCode, msg);
		 		}
		 	default:
	            return super.onKeyDown(keyCode, msg);
		 }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				// Home acts like back: it shows the cancel dialog during a download and finishes
				// otherwise.
				if(downloadInProgress){
		 			if (UiUtility.isActivityAlive(activityRef.get())){
		 				openGalleryPicker();
		 			}
		 			return true;	
		 		} else {
					isActivityPerformed = true;
					finish();
		 		}
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// Only the storage request is handled, and only when no rationale is due: granted retries
		// startDownload, and denied opens the settings dialog. When a rationale is due, nothing
		// happens here.
		if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE){
			if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(AttachmentDownloadView.this, permissions[0])){
				if (ContextCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED) {
					startDownload();
				} else{
					PermissionUtil.showPermissionDialogSetting(activityRef.get(),permissions[0],true);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
