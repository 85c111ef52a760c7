/*
 * Holds one file attachment, built either from a parsed key-value map or from explicit arguments.
 * It carries server data such as name, size, URLs and repository type, along with client-side
 * upload state: a status code, the running ThreadTask and a listener. The map constructor
 * delegates to the seven-argument constructor, which passes the first value to the MModel base and
 * records a timestamp; it then fills in the optional repository type and preview URL. merge
 * refreshes this instance in place from another one, and equals compares ids only.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;

import java.util.HashMap;

import ms.imfusion.model.MModel;

public class Attachment extends MModel{
	public String name;
	public int size;
	public String url;
	public boolean downloadFlag;
	public String contentType = "";
	public String mLink;
	public String previewURL;
	/**
	 * Starts at WAITING (-1) and is meant to hold one of the UPLOAD_* codes 0 to 3; merge copies
	 * it from the incoming instance.
	 */
	public int status = WAITING;
	/**
	 * Marked transient, so Java serialization skips the running task, and the listener below is
	 * skipped the same way.
	 */
	public transient ThreadTask task;
	public int viewId = -1;
	public int placeHolderID = -1;
	public String extraData = "";
	public String feedID;
	public String commentID;
	private transient IFileUploadListener listener;
	/**
	 * merge never copies this field, so a refresh keeps the current resume offset.
	 */
	public long resumePosition = 0l;

	public String taskID;
	public String repositoryType;
	public long attachmentDownloadedTime;
	public String videoURL;
	public String mobileStreamingUrl;
	public String videoURLMobile;
	/**
	 * Like resumePosition, merge does not copy this field, so it keeps its own value across
	 * refreshes.
	 */
	public int videoRqeuestStatus = WAITING;

	public String customGalleryItemId;

	//For Version control
	public boolean isNewVersion = false;
	public String versionNumber = "";

	public String docId;
	public String boxURL;
	public String smallPreviewURL;

	public static final int UPLOAD_CANCEL = 3;

	public static final int UPLOAD_FAILURE = 2;

	public static final int UPLOAD_STARTED = 0;

	public static final int UPLOAD_SUCCESS = 1;

	public static final int WAITING = -1;
	

	public Attachment(HashMap _hashMap) {
		// Key mapping: IN goes to the base key, HI to feedID, NI to commentID, FQ to name, SZ to
		// size and AU to url, with the current time as the downloaded time. A missing SZ gives 0,
		// and non-numeric SZ text throws NumberFormatException.
		this((String) _hashMap.get("IN"), (String) _hashMap.get("HI"), 
				(String) _hashMap.get("NI"), (String) _hashMap.get("FQ"), 
				_hashMap.containsKey("SZ")? Integer.parseInt((String) _hashMap.get("SZ")) : 0, 
						(String) _hashMap.get("AU"), System.currentTimeMillis());
		// These optional keys are applied only when present, so repositoryType and previewURL
		// otherwise stay null.
		if(_hashMap.containsKey("EXR"))
			repositoryType = (String)_hashMap.get("EXR");
		if(_hashMap.containsKey("PRVW"))
			previewURL = (String)_hashMap.get("PRVW");
	}

	public Attachment(String key) {
		super(key);
	}

	public Attachment(String data, String nodeId, String htmlPath,
			String htmlName, int size, String url, long timeStamp) {
		super(data);
		this.feedID = nodeId;
		this.commentID = htmlPath;
		this.name = htmlName;
		this.size = size;
		this.url = url;
		attachmentDownloadedTime = timeStamp;
		// Both URLs start as empty strings rather than null.
		mobileStreamingUrl = "";
		videoURL = "";
	}

	@Override
	public boolean equals(Object data) {
		// Identity is the id alone. A non-Attachment argument throws ClassCastException instead of
		// returning false.
		Attachment _Attachment = (Attachment) data;
		return id.equals(_Attachment.id);
	}

	public IFileUploadListener getListener() {
		return listener;
	}

	@Override
	public String getName() {
		// Always returns null; the file name lives in the name field.
		return null ;
	}

	@Override
	public boolean merge(MModel _model) {
		// Everything from here to docId is overwritten unconditionally, including with null, so
		// the listener and task always come from the incoming object.
		super.merge(_model);

		Attachment _Attachment = (Attachment) _model;

		this.name = _Attachment.name;
		this.size = _Attachment.size;
		this.url = _Attachment.url;
		this.downloadFlag = _Attachment.downloadFlag;
		this.feedID = _Attachment.feedID;
		this.commentID = _Attachment.commentID;
		this.taskID = _Attachment.taskID;
		this.attachmentDownloadedTime = _Attachment.attachmentDownloadedTime;
		this.repositoryType = _Attachment.repositoryType;
		this.mobileStreamingUrl = _Attachment.mobileStreamingUrl;
		this.videoURL = _Attachment.videoURL;
		this.contentType = _Attachment.contentType;
		this.previewURL = _Attachment.previewURL;
		this.videoURLMobile = _Attachment.videoURLMobile;
		this.listener = _Attachment.listener;
		this.status = _Attachment.status;
		this.task = _Attachment.task;
		this.customGalleryItemId = _Attachment.customGalleryItemId;
		this.viewId = _Attachment.viewId;
		this.mLink = _Attachment.mLink;
		this.docId = _Attachment.docId;

		// These four fields are taken only when the incoming value is set, so a partial update
		// keeps existing data. For example, an incoming placeHolderID of -1 leaves a current value
		// of 7 unchanged.
		if( _Attachment.boxURL != null )
			this.boxURL = _Attachment.boxURL;
		if( _Attachment.smallPreviewURL != null )
			this.smallPreviewURL = _Attachment.smallPreviewURL;
		if( _Attachment.placeHolderID != -1 )
			this.placeHolderID = _Attachment.placeHolderID;
		if( _Attachment.extraData != null )
			this.extraData = _Attachment.extraData;

		return true;
	}

	public void setListener(IFileUploadListener listener) {
		this.listener = listener;
	}

	@Override
	public String toString() {
		// Produces text of the form "Preview URL: <previewURL> Full Url: <url>".
		return CommonHelpers.newBuilderFromString("Preview URL: ").append(previewURL).append(" Full Url: ").append(url).toString();
	}
}
