package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import com.chinalwb.are.Util;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import ms.imfusion.model.MModel;
import app.text.CommonHelpers;

/**
 * This activity is responsible for create a new post, respond to a option type
 * feed response, a new comment to the existing post and a reply on comment of
 * existing post
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier,
							    IFileUploadListener {
          
	private boolean isPosting;
	private int extraReviewData;

	private String feedId = "";

	private String extraText;
	private String extraValue;
	private String actionType;

	/**
	 * Dialog box for User Interface
	 */
	private AppCompatDialog discardDialog;
	private AlertDialog alert;

	private boolean hasGuestEnabled;
	
	/**
	 * choose gallery items
	 */
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();


	private ColorPickerView colorPickerCc;
	
	private final ArrayList<String> recipientIds;
	
	/** this is to store rich text **/
	private MentionMultiAutoCompleteTextView messageInput;
	private AutoCompleteTextView activeMentionInput;
	private Project project;
	
	WeakReference<ShareScreen> activityRef;
	private boolean isDirectMessage;
	private ArrayList<String> ccIds;

	private String pendingTitle = "";
	private Boolean isNotifyEnabled2;
	private boolean imageActionEnabled;

	/**
	 * Merges the attachments returned in the intent's "updated_list" with the current selection.
	 */

	private void handleShareIntent(Intent receivedIntent) {
	    List<CustomGalleryItem> existingImages = new ArrayList<>();
	    List<CustomGalleryItem> mixedMediaImages = new ArrayList<>();
		List<CustomGalleryItem> existingVideo = new ArrayList<>();
		List<CustomGalleryItem> mixedMediaVideo = new ArrayList<>();
		List<CustomGalleryItem> existingAudio = new ArrayList<>();
	    List<CustomGalleryItem> existingFiles = new ArrayList<>();
	    List<CustomGalleryItem> deleteMedia = new ArrayList<>();

	    // This is read without a null check. Every branch below except the one where nothing
	    // matches the type iterates this list, so the intent must carry "updated_list".
	    ArrayList<CustomGalleryItem> mediaList = (ArrayList<CustomGalleryItem>) receivedIntent.getSerializableExtra("updated_list");
	    String mediaType = "";
		// A missing "mimetype" extra is appended as is, so the type never matches any branch
		// below. In that case only the sort, the attachment rebuild and the count update at the
		// end run.
		mediaType = CommonHelpers.newBuilderFromString(mediaType).append(receivedIntent.getStringExtra("mimetype")).toString();

	    // Outside the mixed "image/video" case, the current gallery is split by MIME prefix so
	    // that only the picked category can be replaced. Items over the 200 limit are reported and
	    // left out of every bucket, so they drop out of galleryItems when it is rebuilt.
	    if (!mediaType.equalsIgnoreCase("image/video")) {
	        if(galleryItems.size() > 0) {
	            StringBuilder fileNames = new StringBuilder();
	            boolean fileSizeExceeded = false;
	            for(CustomGalleryItem attachment : galleryItems) {
	                if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                    fileNames.append(attachment.fileName).append(",");
	                    fileSizeExceeded = true;
	                } else if(attachment.mimeType.startsWith("video")) {
	                    existingVideo.add(attachment);
	                } else if(attachment.mimeType.startsWith("image")) {
	                    existingImages.add(attachment);
	                } else if(attachment.mimeType.startsWith("audio")) {
	                    existingAudio.add(attachment);
	                } else if(attachment.mimeType.startsWith("application")) {
	                    existingAudio.add(attachment);
	                } else if(attachment.mimeType.startsWith("file")) {
	                    existingFiles.add(attachment);
	                } else if(attachment.mimeType.startsWith("text")) {
	                    existingFiles.add(attachment);
	                }
	            }
	            if (fileSizeExceeded) {
	                // The substring cuts the trailing comma added after the last name. This is
	                // reached only when at least one name was appended, so the length is at least
	                // 1.
	                Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), Integer.valueOf(200)));
	                mHandler.sendMessage(msg);
	            }
	        }
	    }

	    if (mediaType.equalsIgnoreCase("image/video")) {
	        StringBuilder fileNames = new StringBuilder();
	        boolean fileSizeExceeded = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                fileNames.append(attachment.fileName).append(",");
	                fileSizeExceeded = true;
	            }else {
	                // Each attachment is built with the current time. The 2 ms sleep that follows
	                // keeps those times distinct between consecutive items, which matters because
	                // the combined list is later ordered by sortListByUpdatedTime.
	                attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	                mixedMediaImages.add(attachment);
					try {
					    Thread.sleep(2);
					} catch (Exception e) {
					    e.printStackTrace();
					}
	            }
	        }
	        if (fileSizeExceeded) {
	            Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
	            mHandler.sendMessage(msg);
	        }
	    } else if (mediaType.startsWith("video")) {
	        mixedMediaVideo.addAll(existingVideo);
	        existingVideo.clear();
	        StringBuilder fileNames = new StringBuilder();
	        boolean fileSizeExceeded = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                fileNames.append(attachment.fileName).append(",");
	                fileSizeExceeded = true;
	            }else {
	                attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	                existingVideo.add(attachment);
					try {
					    Thread.sleep(2);
					} catch (Exception e) {
					    e.printStackTrace();
					}
	            }
	        }
	        if (fileSizeExceeded) {
	            Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
	            mHandler.sendMessage(msg);
	        }
	        // If every returned video failed the size check, the method stops here and
	        // galleryItems and attachments stay as they were. The old videos are not marked for
	        // deletion in this case.
	        if (existingVideo.isEmpty()) {
	            return;
	        }
	    } else if (mediaType.startsWith("image")) {
	        // Unlike the video and file branches, there is no size check and no early return for
	        // images, audio or application. An empty returned list therefore clears that category,
	        // and all its old items are passed to removeThumbnail.
	        mixedMediaVideo.addAll(existingImages);
	        existingImages.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            // Captured images go to selectedItems rather than the gallery bucket. Because of
	            // that they take no part in the id matching below and are never marked for
	            // deletion.
	            if(attachment.isCaptured){
					selectedItems.add(attachment);
				}else{
					existingImages.add(attachment);
				}
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("audio")) {
	        mixedMediaVideo.addAll(existingAudio);
	        existingAudio.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            existingAudio.add(attachment);
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("application")) {
	        mixedMediaVideo.addAll(existingAudio);
	        existingAudio.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            existingAudio.add(attachment);
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("file")) {
	        mixedMediaVideo.addAll(existingFiles);
	        existingFiles.clear();
			StringBuilder videoFileNames = new StringBuilder();
			StringBuilder fileSizeFileNames = new StringBuilder();
			boolean hasVideoError = false;
			boolean hasSizeError = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            // Within "file" and "text" picks, videos are held to the 200 limit, while other
	            // files use the default check in checkForFileSize.
	            if (FileUtility.isVideo(FileUtility.getFileExtention(attachment.sdcardPath))) {
					if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
				        videoFileNames.append(attachment.fileName).append(",");
				        hasVideoError = true;
				    } else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}

				}else {
					if (FileUtility.checkForFileSize(attachment.fileSize)) {
				        fileSizeFileNames.append(attachment.fileName).append(",");
				        hasSizeError = true;
				    }else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
	            }
	        }
			if (hasSizeError || hasVideoError) {
			    String videoSizeMsg = "";
			    String docSizeMsg = "";
			    if (hasVideoError) {
			        // The video and document errors are shown in one message, with the video part
			        // first and ended by a newline. When only the document error is present, the
			        // video part stays empty.
			        videoSizeMsg = videoFileNames.substring(0, videoFileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n";
			    }
			    if (hasSizeError) {
			        docSizeMsg = fileSizeFileNames.substring(0, fileSizeFileNames.length() - 1) + " " + getString(R.string.error_in_uploading_large_file);
			    }
			    Message mg = mHandler.obtainMessage(-1, 1, 1, CommonHelpers.concatTwo(videoSizeMsg, docSizeMsg));
			    mHandler.sendMessage(mg);
			}
			// As with video, the method returns early when nothing in the pick passed the size
			// checks, and the previous files are kept.
			if (existingFiles.isEmpty()) {
	            return;
	        }
	    } else if (mediaType.startsWith("text")) {
	        mixedMediaVideo.addAll(existingFiles);
	        existingFiles.clear();
			StringBuilder videoFileNames = new StringBuilder();
			StringBuilder fileSizeFileNames = new StringBuilder();
			boolean hasVideoError = false;
			boolean hasSizeError = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.isVideo(FileUtility.getFileExtention(attachment.sdcardPath))) {
					if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
				        videoFileNames.append(attachment.fileName).append(",");
				        hasVideoError = true;
				    } else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}

				}else {
					if (FileUtility.checkForFileSize(attachment.fileSize)) {
				        fileSizeFileNames.append(attachment.fileName).append(",");
				        hasSizeError = true;
				    }else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
	            }
	        }
			if (hasSizeError || hasVideoError) {
			    String videoSizeMsg = "";
			    String docSizeMsg = "";
			    if (hasVideoError) {
			        videoSizeMsg = videoFileNames.substring(0, videoFileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n";
			    }
			    if (hasSizeError) {
			        docSizeMsg = fileSizeFileNames.substring(0, fileSizeFileNames.length() - 1) + " " + getString(R.string.error_in_uploading_large_file);
			    }
			    Message mg = mHandler.obtainMessage(-1, 1, 1, CommonHelpers.concatTwo(videoSizeMsg, docSizeMsg));
			    mHandler.sendMessage(mg);
			}
			if (existingFiles.isEmpty()) {
	            return;
	        }
	    }

	    // In the mixed case the valid items are only appended to selectedItems. Nothing is
	    // removed, and galleryItems is left as it was.
	    if (mediaType.equalsIgnoreCase("image/video")) {
	        if (mixedMediaImages.size() > 0) {
				selectedItems.addAll(mixedMediaImages);
	        }
	    } else {
	        if (mediaType.startsWith("video")) {
	            // This is an O(n*m) match by id. Where an old item is still present, its earlier
	            // attachment object replaces the freshly built one on the new item.
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingVideo.size(); j++) {
	                    // The ids of the old items must not be null, since equals is called on
	                    // them.
	                    if (mixedMediaVideo.get(i).id.equals(existingVideo.get(j).id)) {
	                        existingVideo.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("image")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingImages.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingImages.get(j).id)) {
	                        existingImages.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("audio")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingAudio.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingAudio.get(j).id)) {
	                        existingAudio.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("application")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingAudio.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingAudio.get(j).id)) {
	                        existingAudio.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("file")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingFiles.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingFiles.get(j).id)) {
	                        existingFiles.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("text")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingFiles.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingFiles.get(j).id)) {
	                        existingFiles.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        }
	        // galleryItems is rebuilt in a fixed order: video, image, audio (which includes
	        // application), then file. Buckets for categories that were not picked still hold the
	        // split from above, so those items are kept.
	        galleryItems.clear();
	        if (existingVideo.size() > 0) {
	            galleryItems.addAll(existingVideo);
	        }
	        if (existingImages.size() > 0) {
	            galleryItems.addAll(existingImages);
	        }
	        if (existingAudio.size() > 0) {
	            galleryItems.addAll(existingAudio);
	        }
	        if (existingFiles.size() > 0) {
	            galleryItems.addAll(existingFiles);
	        }
	    }
	    // The shown list combines captured or mixed selections, other attachments and the gallery.
	    // Sorting by updated time decides the display order regardless of which list an item came
	    // from.
	    ArrayList<CustomGalleryItem> tempList = new ArrayList<>();
	    if(selectedItems.size() > 0){
	        tempList.addAll(selectedItems);
	    }
	    if(attachmentItems.size() > 0){
	        tempList.addAll(attachmentItems);
	    }
	    tempList.addAll(galleryItems);
	    Cache.getInstance().sortListByUpdatedTime(tempList);
	    attachments.clear();
	    attachments.addAll(tempList);
	    if (mediaType.equalsIgnoreCase("image/video")) {
	        // Only the category just changed gets new thumbnails. An "application" pick refreshes
	        // the shared audio bucket. A "text" pick adds no thumbnails here even though its
	        // bucket was replaced.
	        addThumbnails(selectedItems);
	    } else if (mediaType.startsWith("video")) {
	        addThumbnails(existingVideo);
	    } else if (mediaType.startsWith("image")) {
	        addThumbnails(existingImages);
	    } else if (mediaType.startsWith("audio")) {
	        addThumbnails(existingAudio);
	    } else if (mediaType.startsWith("application")) {
	        addThumbnails(existingAudio);
	    } else if (mediaType.startsWith("file")) {
	        addThumbnails(existingFiles);
	    }
	    // The global count is updated before stale thumbnails are removed, so it already reflects
	    // the rebuilt list.
	    Cache.SELECTED_ATTACHMENT_COUNT = attachments.size();
	    if (deleteMedia.size() > 0) {
	        removeThumbnail(deleteMedia);
	    }
	}


	/** Configures the rich text bar and the attachment options dialog. **/
	private void setupRichTextBar(SharedPreferences sharedPreferences) {
		// Sets up the rich text controls when isNotifyEnabled2 is set, and always wires the plus
		// button that opens the attachment options dialog.
		initRichTextEditor();
		// Unboxing happens here, so isNotifyEnabled2 must be assigned before this runs or it
		// throws.
		if(isNotifyEnabled2) {
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
			if(imageActionEnabled && findViewById(R.id.image_action_btn) != null){
				findViewById(R.id.image_action_btn).setOnClickListener(v -> {
					// If the bar is shown and the text holds HTML, the user is asked to confirm
					// before formatting is lost. Plain text switches straight away.
					if(activityRef.get().findViewById(R.id.richTextBar).getVisibility()==View.VISIBLE) {
						if(Util.isHtml(messageInput.getHtml())) {
							discardDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), getString(R.string.discard), getString(R.string.alert_rich_text_to_plain));
							discardDialog.show();
						}else{
							switchToPlainText();
						}
					} else{
						// The "sticky" tag marks the bar as opened on purpose.
						findViewById(R.id.richTextBar).setTag("sticky");
						activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
						messageInput.setRichTextEnabled(true);
						refreshRichTextBar();
					}
				});
			}
			// Direct messages and review posts restore the user's last rich text choice. When it
			// was never set, the default is rich text.
			if(isDirectMessage || extraReviewData != -1) {
				if(sharedPreferences.getBoolean("richTextSelectedByUser", true)){
					findViewById(R.id.richTextBar).setTag("sticky");
					activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
					messageInput.setRichTextEnabled(true);
					refreshRichTextBar();
				}else{
					switchToPlainText();
				}
			}
		}else{
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
		}

		findViewById(R.id.rich_text_bar_plus_btn).setOnClickListener(v -> {
			Utility.hideKeyboard(activityRef.get());
			AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
			builder.setTitle("");
			LayoutInflater inflater = activityRef.get().getLayoutInflater();
			View view_dialog_footer = inflater.inflate(R.layout.dialog_share_screen_footer,null);
			view_dialog_footer.findViewById(R.id.camera_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.attach_file_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.attach_gif_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.record_audio_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.gallery_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.hashtag_dialog_btn).setOnClickListener(activityRef.get());
			View attach_gif_dialog_btn = view_dialog_footer.findViewById(R.id.attach_gif_dialog_btn);
			// GIF attachments are hidden for any action type other than the listed post kinds, or
			// when the input's tag is not one of the comment, reply or respond resources. A null
			// action type or a null tag leaves the GIF option shown here.
			if(actionType!=null && !actionType.equals(getString(R.string.share_an_update)) && !actionType.equals(getString(R.string.str_ask_a_question))
					&& !actionType.equals("STORY_COLLECTION_REQUEST") && !actionType.equals(getString(R.string.send_direct_messages))
					&& messageInput.getTag()!=null
					&& (int)messageInput.getTag() != R.string.post_feed_comment
					&& (int)messageInput.getTag() != R.string.reply
					&& (int)messageInput.getTag() != R.string.str_respond){
				attach_gif_dialog_btn.setVisibility(View.GONE);
			}
			// The global GIF flag can hide the option even when the rules above allow it.
			if(!Engage.isGIFEnabled){
				attach_gif_dialog_btn.setVisibility(View.GONE);
			}
			View hashtag_dialog_btn = view_dialog_footer.findViewById(R.id.hashtag_dialog_btn);
			TextView hashCount = view_dialog_footer.findViewById(R.id.hashCount);
			// The hashtag option is always hidden in this dialog. hashCount is looked up but not
			// used.
			hashtag_dialog_btn.setVisibility(View.GONE);

			builder.setView(view_dialog_footer);
			alert = builder.create();
			alert.show();
			// A transparent window background lets the footer layout draw its own shape.
			alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		});
	}

	/**
	 * Connects a mention dropdown to a ChipGroup. The last child of the group is taken to be a
	 * non-chip view, so the latest chip sits at childCount - 2. Picked project ids are kept in
	 * both ccIds and the adapter's selection set, and they must stay in step.
	 */
	private void setupMentionInput(AutoCompleteTextView autoCompleteTextView, ChipGroup chipGroup) {
		chipGroup.setVisibility(View.VISIBLE);
		TeamPeopleSelector adapter = new TeamPeopleSelector(this, R.layout.mention_item_layout,this,ShareScreen.this,false,actionType);
		activeMentionInput = autoCompleteTextView;

		if (project != null) {
			// The current project is pre-selected in the adapter, which presumably keeps it from
			// being offered again. It is not added to ccIds.
			adapter.getSelectedUsersIds().add(((MModel) project).id);
		}

		// With a threshold of 1, suggestions start after one character. A width of -1 is
		// MATCH_PARENT.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setDropDownVerticalOffset(UiUtility.dpToPx(activityRef.get(), 8.0F));
		autoCompleteTextView.setDropDownWidth(-1);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
			// The query is cleared before the chip is added, so the chosen name is not left in the
			// field.
			autoCompleteTextView.setText("");

			MentionModel item = (MentionModel) parent.getItemAtPosition(position);
			Project p = (Project) item.getObj();
			// ccIds must be set before this input is used, or selecting a suggestion throws.
			ccIds.add(p.getId());
			addChip(chipGroup, p.getId());
			resetMentionInput(autoCompleteTextView);
		});

		autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				adapter.updateOriginalList();
				autoCompleteTextView.showDropDown();
			} else {
				autoCompleteTextView.clearFocus();
			}
		});
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0) {
					int count = chipGroup.getChildCount();
					// A single child means no chips exist yet, only the trailing view.
					if (count == 1) { return; }
					count=count-2;
					LinearLayout ll = (LinearLayout) chipGroup.getChildAt(count);
					// Typing after a chip was highlighted for deletion cancels that highlight.
					if (ll.isEnabled()) {
						resetChipState(ll);
					}

				}
			}
		});
		// On delete key release: an enabled last chip is removed, otherwise it is highlighted and enabled first.
		autoCompleteTextView.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				// Only the key release is handled, so one press runs the logic once. The down
				// event is passed on so that normal deletion of text can still happen.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				}
				int count = chipGroup.getChildCount();
				if (count > 0) {
					// True consumes the delete when no chip is present. The field's own text is
					// then not edited on release.
					if (count == 1) { return true; }
					count=count-2;
					LinearLayout ll = (LinearLayout) chipGroup.getChildAt(count);
					if (ll.isEnabled()) {
						// Removes the chip's id from both ccIds and the adapter selection so they
						// stay in step with the visible chips.
						ccIds.remove(((Project)ll.getTag()).id);
						TeamPeopleSelector adapter1 = (TeamPeopleSelector) autoCompleteTextView.getAdapter();
						adapter1.getSelectedUsersIds().remove(((Project)ll.getTag()).id);
						chipGroup.removeViewAt(count);
					} else {
						// The first delete only greys and enables the last chip. A second delete
						// removes it.
						GradientDrawable gradientDrawable = (GradientDrawable) ll.getBackground();
						gradientDrawable.setColor(ContextCompat.getColor(activityRef.get(), R.color.grey));
						ll.setEnabled(true);
						ll.setBackground(gradientDrawable);
					}
				}
			}
			return false;
		});

	}
}
