package com.ms.engage.ui;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Docs screen base that turns finished server transactions into handler messages. The list state
 * (docsList, searchPageNumber, docID) changes only inside cacheModified, and the UI work runs
 * later on mHandler.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, View.OnClickListener, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {
	final String			logTag7						= DocsBaseActivity.class.getSimpleName();

	public EditText			filterEditText;
	public static boolean	isShareFlow					= false;
	protected WeakReference<DocsBaseActivity>	_instance;
	private final Vector<AdvancedDocument>	docsList					= new Vector<AdvancedDocument>();
	protected NewAdvancedDocsRecyclerAdapter			adapter;
	protected String		docID						= "";
	private int				listItemPosition			= 0;
	private int				searchPageNumber			= 1;
	public boolean			isSavedDocsList				= false;
	protected SwipeRefreshLayout swipeRefreshLayout;


	/**
	 * Runs when a transaction comes back. Errors are routed only when super.cacheModified did not
	 * handle them, but the upload, search and pin blocks after the error/success split run whether
	 * or not the response was handled or failed.
	 */
	@Override
	public MResponse cacheModified(MTransaction transation) {

		HashMap table = transation.mResponse.response;
		MResponse localMResponse = super.cacheModified(transation);
		CommonHelpers.logWithMap("table ", table, logTag7);
		CommonHelpers.logWithBoolean(CommonHelpers.newBuilder("response.isError "), localMResponse.isError, logTag7);
		int requestType = transation.requestType;
		ProgressDialogHandler.dismiss(_instance.get(),"1");
		CommonHelpers.logDConcat("requestType ", requestType, logTag7);
		Message msg;
		if (!localMResponse.isHandled) {
			
			if (localMResponse.isError) {
				switch (requestType) {
				
				case 38:
				case 55:
				case 278:
				case 382:
					if (!this.isSavedDocsList) {
						String errorMessage = localMResponse.errorString;
						String folderID = (String) transation.extraInfo;
						MFolder folder = null;
						if (folderID != null) {

							folder = (MFolder) DocsCache.masterDocsList.get(folderID);

							// When the folder is not in the master list, search results are
							// checked next. A request for an unknown folder is skipped without
							// error.
							if (folder == null) {
								folder = (MFolder) DocsCache.searchDocsList.getElement(folderID);
							}

							if (folder != null) {
								// Status 3 is set on the folder so its load can be told apart from
								// one still in flight.
								folder.requestStatus = 3;
							}
						}
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						msg = mHandler.obtainMessage(1, requestType, 4, errorMessage);
						mHandler.sendMessage(msg);

						// The error value stays -1 unless the server's "data" map has
						// "ServerFileSize" and an adapter exists. Only then is the server-reported
						// size passed as obj.
						if ((requestType == 278) || (requestType == 382)) {
							int error = -1;
							if ((table.get("data") != null) && (null != adapter)) {
								HashMap dataMap = (HashMap) table.get("data");
								if (dataMap.containsKey("ServerFileSize")) {
									error = (Integer) ((HashMap) table.get("data")).get("ServerFileSize");
								}
							}
							msg = mHandler.obtainMessage(1, requestType, 3, error);
							mHandler.sendMessage(msg);

							if (swipeRefreshLayout != null) {
								swipeRefreshLayout.setRefreshing(false);
							}
						}
					}
					break;
				case 368:
				case 369:
				case 373:
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 4, localMResponse.errorString);
					mHandler.sendMessage(msg);
					break;

					case 125:
					if (isSavedDocsList) {
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						String error = localMResponse.errorString;
						if ((error != null) && (error.trim().length() > 0)) {
							msg = mHandler.obtainMessage(-1, 1, 1, error);
							mHandler.sendMessage(msg);
						}

						String fileID = (String) transation.requestParam[1];

						// IDs that contain ":" skip the version check, so only plain IDs are
						// compared against the saved copies.
						if ((fileID != null) && (!fileID.contains(":"))) {

							if ((DocsCache.downloadDocuments != null) && (DocsCache.downloadDocuments.size() > 0)) {
								MFile savedFile = (MFile) DocsCache.downloadDocuments.getElement(fileID);
								MFile mainFile = (MFile) DocsCache.tempSavedDocuments.getElement(fileID);
								if ((savedFile != null) && (mainFile != null)) {
									// If the version has changed, refresh the list for download
									if (!savedFile.versionNumber.equalsIgnoreCase(mainFile.versionNumber)) {
										savedFile.versionNumber = mainFile.versionNumber;
										Service parsingService = PushService.getPushService();
										if (parsingService != null) {
											SQLiteDatabase writeDB = null;
											DBManager introDBManager = new DBManager(parsingService.getApplicationContext());
											writeDB = introDBManager.getWritableDatabase();
											// A DB failure is only logged. The in-memory version
											// was already changed above, so memory and disk can
											// disagree until the next sync.
											try {
												SavedDocsTables.updateFileVersionNumber(writeDB, fileID, mainFile.versionNumber);
											} catch (Exception ex) {
												ex.printStackTrace();
											} finally {
												if (writeDB != null && writeDB.isOpen())
													writeDB.close();
											}
										}

										msg = mHandler.obtainMessage(2, -129, -129);
										mHandler.sendMessage(msg);
									}
								}
							}
						}
					}
					break;

				case 349:
				case 371:
				case 376:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					msg = mHandler.obtainMessage(-1, 0, 0, localMResponse.errorString);
					mHandler.sendMessage(msg);
					break;
				case 352:
					// extraInfo is assumed non-null here. The refresh is sent only when the
					// failure is for the document now shown.
					if (transation.extraInfo.equals(docID)) {
						msg = mHandler.obtainMessage(2, -130, -130);
						mHandler.sendMessage(msg);
					}
					break;
				case 420:
					msg = mHandler.obtainMessage(2, -130, -130);
					mHandler.sendMessage(msg);
					break;
				default:
					String message = localMResponse.errorString;
					msg = mHandler.obtainMessage(1, requestType, 4, message);
					mHandler.sendMessage(msg);
					break;
				}
			} else {
				if (requestType == 38) {
					if (!isSavedDocsList) {

						boolean updated = false;
						ArrayList<AdvancedDocument> searchresultsV;
						// "PE" is the next-page token. It is blanked when no new file arrived,
						// which stops further paging.
						String nextPageStr = (String) table.get("PE");

						try {
							searchresultsV = (ArrayList<AdvancedDocument>) table.get("DOCS_LIST");
							Log.d(logTag7, "addFeedsToSearchList() - :: " + searchresultsV);

							int list_size = 0;
							if (searchresultsV != null) {
								list_size = searchresultsV.size();
								for (int index = 0; index < list_size; ++index) {
									AdvancedDocument file = searchresultsV.get(index);

									// Folders in the result are dropped. Only files go into
									// masterDocsList, and only they count as an update.
									if (!file.isFolder) {
										DocsCache.masterDocsList.put(file.id, file);
										updated = true;
									}

								}
								// The server's list is emptied after its files are copied into the
								// cache.
								searchresultsV.clear();
							}
						} catch (Exception ex) {
						}
						if (!updated) {
							nextPageStr = "";
						} else {
							// The page counter moves forward only when this page added at least
							// one file.
							searchPageNumber++;
							msg = mHandler.obtainMessage(2, requestType, 3);
							mHandler.sendMessage(msg);
						}
						docsList.clear();
						HashMap<String, Object> updateMap = new HashMap<String, Object>();
						updateMap.put("listItemPos", listItemPosition);
						updateMap.put("searchPageStr", nextPageStr);

						msg = mHandler.obtainMessage(1, requestType, 3, updateMap);
						mHandler.sendMessage(msg);
					}

				} else if (requestType == 125) {

					if (isSavedDocsList) {
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						ArrayList<HashMap> searchresultsV = (ArrayList<HashMap>) table.get("DOCS_LIST");
						// tempSavedDocuments is rebuilt from scratch on each response. It holds
						// only server entries whose "AG" id matches a downloaded document,
						// compared ignoring case.
						DocsCache.tempSavedDocuments.clear();
						if (searchresultsV != null) {
							int list_size = searchresultsV.size();

							for (int count = 0; count < list_size; ++count) {

								HashMap tmap = (HashMap) searchresultsV.get(count);

								for (int index = 0; index < DocsCache.downloadDocuments.size(); ++index) {
									MModel fileObj = (MModel) DocsCache.downloadDocuments.get(index);

									if (fileObj.id.equalsIgnoreCase((String) tmap.get("AG"))) {
										MFile file = new MFile((String) tmap.get("AG"), (String) tmap.get("FQ"), "", (String) tmap.get("AU"), (String) tmap.get("SL"), (String) tmap.get("SB"), (String) tmap.get("SZ"), (String) tmap.get("OU"), "", "", "", "", "", "", (String) tmap.get("VN"), "", "", "N", "N", "N", "", "");
										DocsCache.tempSavedDocuments.add(file);
										// One match per server entry is enough. Downloaded IDs are
										// treated as unique.
										break;
									}

								}

							}

						}
						msg = mHandler.obtainMessage(2, -129, -129);
						mHandler.sendMessage(msg);
					}

				} else if (requestType == 349) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					String mLeadId = (String) localMResponse.response.get("id");

					if ((mLeadId != null) && (mLeadId.trim().length() > 0)) {
						Intent mIntent = null;
						mIntent = new Intent(_instance.get(), FeedDetailsView.class);

						mIntent.putExtra("feedId", mLeadId);
						mIntent.putExtra("from_task", true);

						FeedsCache.getInstance().updateIsUpdatingFlag(mLeadId, false);
						// Flagged so the screen can tell that leaving it opened the new feed
						// rather than a user exit.
						isActivityPerformed = true;
						startActivity(mIntent);
					}

				} else if (requestType == 368) {
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);

				} else if ((requestType == 373) || (requestType == 369)) {
					// The document ID comes from requestParam[1]. Case 352 later compares against
					// it to decide whether its error concerns this screen.
					docID = (String) transation.requestParam[1];
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);
				}
			}
		}

		if (!isSavedDocsList) {
			// This runs even after the error branch, so a failed 278 or 382 posts the (1,
			// requestType, 3, error) message a second time. A failed 55 posts error code 4 and
			// then code 3.
			if ((requestType == 277) || (requestType == 55) || (requestType == 278) || (requestType == 382)) {

				int error = -1;
				if ((table.get("data") != null) && (null != adapter)) {
					HashMap dataMap = (HashMap) table.get("data");
					if (dataMap.containsKey("ServerFileSize")) {
						error = (Integer) ((HashMap) table.get("data")).get("ServerFileSize");
					}
				}
				msg = mHandler.obtainMessage(1, requestType, 3, error);
				mHandler.sendMessage(msg);

				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);

			} else if ((requestType == 325) || (requestType == 379)) {
				String searchStr = (String) ((HashMap<String, Object>) transation.extraInfo).get("searchString");
				// Search results that come back after the filter text has changed are dropped, so
				// an older query cannot overwrite a newer one.
				if ((searchStr != null) && (searchStr.equalsIgnoreCase(filterEditText.getText().toString().trim()))) {
					String id = (String) ((HashMap<String, Object>) transation.extraInfo).get("searchDocID");
					if (id != null) {

						AdvancedDocument selectedDocument = (AdvancedDocument) DocsCache.masterDocsList.get(id);
						// 379 appends to the current search list, for example a later page. Every
						// other search request replaces it.
						if (transation.requestType != 379) {
							DocsCache.searchDocsList.clear();
						}
						if (selectedDocument != null) {
							DocsCache.getInstance().handleAddFilesAndFolderstoSearchList((MFolder) selectedDocument, table, isShareFlow);
						}
					}

					// Folders are listed before files
					MModelVector<AdvancedDocument> folders = new MModelVector<AdvancedDocument>();
					MModelVector<AdvancedDocument> files = new MModelVector<AdvancedDocument>();
					MModelVector<AdvancedDocument> arrayToSort = DocsCache.searchDocsList;
					Iterator<AdvancedDocument> iterator = arrayToSort.iterator();
					AdvancedDocument advanceddocument = null;

					while (iterator.hasNext()) {
						advanceddocument = iterator.next();
						if (advanceddocument.isFolder) {
							folders.add(advanceddocument);
						} else {
							files.add(advanceddocument);
						}
					}

					// The cache list is rewritten in place, so any other holder of
					// DocsCache.searchDocsList sees the sorted order.
					arrayToSort.clear();
					arrayToSort.addAll(folders);
					arrayToSort.addAll(files);

					docsList.clear();
					docsList.addAll(DocsCache.searchDocsList);
					

					HashMap<String, Object> updateMap = new HashMap<String, Object>();
					updateMap.put("listItemPos", listItemPosition);
					updateMap.put("searchPageStr", "");

					if ((table.get("data") != null) && (((HashMap) table.get("data")).get("files") != null)) {
						List attachmentsV = (List) ((HashMap) table.get("data")).get("files");
						int attachmentsS = attachmentsV.size();
						// serverListSize is the raw count of files the server returned. It is
						// added only when "data.files" is present.
						updateMap.put("serverListSize", attachmentsS);
					}

					msg = mHandler.obtainMessage(1, requestType, 3, updateMap);
					mHandler.sendMessage(msg);
				}
			}
		}

		if (!isShareFlow) {
			if (requestType == 371 || requestType == 376 || requestType == 420) {
				// While viewing the virtual "PINNED" folder, a document that is no longer pinned
				// is taken out of that folder's folder or file list. This is decided by its type.
				// The lookup assumes the document is still in masterDocsList.
				if (requestType == 420 && docID.equals("PINNED")) {
					HashMap<String, Object> extr = (HashMap<String, Object>) transation.extraInfo;
					if (extr != null) {
						if (extr.get("documentID") != null) {
							String idP = (String) extr.get("documentID");
							AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(idP);
							if (!document.isPinned) {

								MFolder pinFolder = (MFolder) DocsCache.masterDocsList.get("PINNED");
								if (pinFolder != null) {
								    if (document.isFolder) {
										int idx = pinFolder.folders.indexOf(document);
										if (idx != -1) {
											pinFolder.folders.remove(document);
										}
								    } else {
										int idx = pinFolder.files.indexOf(document);
										if (idx != -1) {
											pinFolder.files.remove(document);
										}
								    }
								}
							}
						}
					}
					// arg2 carries 420 here so the handler can tell a pin change apart from the
					// plain -130 refresh.
					msg = mHandler.obtainMessage(2, -130, requestType);
					mHandler.sendMessage(msg);
				} else {
					msg = mHandler.obtainMessage(2, -130, -130);
					mHandler.sendMessage(msg);
				}

			} else if (requestType == 381 && transation.extraInfo != null) {
				MModel currentDocument = getCurrentDocument();
				Object extraInfo = transation.extraInfo;
				// If extraInfo is not a String, or does not match the current document's id (an
				// empty string when there is none), it is passed along as obj. A match sends the
				// refresh without obj.
				if (!(extraInfo instanceof String) || !extraInfo.equals(currentDocument != null ? currentDocument.id : "")) {
					msg = mHandler.obtainMessage(2, -130, requestType, transation.extraInfo);
				} else {
					msg = mHandler.obtainMessage(2, -130, requestType);
				}
				mHandler.sendMessage(msg);
			}
		}

		Log.d(logTag7, "gotResponse() - end");
		return localMResponse;
	}

}
