/*
 * Shows one folder's subfolders and files from DocsCache in a list with a search box, and handles
 * back navigation through the folder tree. onCreate reads the launch intent's action: a VIEW
 * action reopens this screen for the given folder and finishes, a CREATE_SHORTCUT action returns a
 * shortcut result or sends the user to login, and any other action uses extras to pick the folder,
 * its title and its list. onServiceStartCompleted runs a similar resolution once the service is up
 * and then attaches the adapter. docID, isShareFlow and the static initialDocID are shared by
 * these paths, the back handling and the text watcher.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class DocsListActivity extends DocsBaseActivity {

	private static final String TAG4 = DocsListActivity.class.getSimpleName();

	/**
	 * Kept from onCreate so that onStart and onResume read the same intent's action and extras.
	 */
	private Intent launchIntent;
	/**
	 * Static, so it outlives this instance and is shared by every DocsListActivity. It is set only
	 * while empty and cleared when back navigation reaches a folder whose parent is a top-level
	 * category.
	 */
	private static String initialDocID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG4, "onCreate() :: BEGIN ");
		super.onCreate(savedInstanceState);
		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.search_box_layout).setBackgroundResource(R.color.white);
		if (filterEditText == null) {
			filterEditText = findViewById(R.id.filter_edit_text);
		}
		filterEditText.setHint(getString(R.string.str_search_file));
		filterEditText.setBackgroundResource(R.drawable.search_background_grey);

		// Leading spaces leave room for the search icon drawn over the first character
		StringBuilder buffer = new StringBuilder("   ");
		String message = buffer.append(filterEditText.getHint()).toString();
		SpannableString ss = new SpannableString(message);

		Drawable mDrawable = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
		// The icon is a square 1.25 times the text size, so a 40px text size gives a 50px icon.
		double mTextSize = filterEditText.getTextSize() * 1.25;
		mDrawable.setBounds(0, 0, (int) mTextSize, (int) mTextSize);
		// The image replaces only index 0, the first of the padding spaces.
		ss.setSpan(new ImageSpan(mDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(ss);

		_instance = new WeakReference<>(this);
		launchIntent = getIntent();
		// With no push service, none of the folder setup below runs, and only a pending-intent
		// screen is opened.
		if (PushService.getPushService() != null) {
			launchIntent = getIntent();
			if (launchIntent != null) {
				if (launchIntent.getAction() != null
						&& launchIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
					String id = launchIntent.getDataString();

					// The data string is used directly as the document id for the cache lookup.
					AdvancedDocument document = DocsCache.masterDocsList.get(id);

					if (document != null && document.isFolder) {
						if (id.equalsIgnoreCase("c") || id.equalsIgnoreCase("p") || id.equalsIgnoreCase("g")
								|| id.equalsIgnoreCase("op")) {
						}
						else {
							int requestStatus = ((MFolder) document).requestStatus;
						}
						// The folder is reopened in a fresh instance that carries the current
						// share, project and folder-chooser flags, and this instance then finishes
						// whether or not a folder was found.
						Intent intent = new Intent(_instance.get(), DocsListActivity.class);
						intent.putExtra("intentDocId", id);
						intent.putExtra("isShareFlow", isShareFlow);
						intent.putExtra("isFromProjectAction", isFromProjectAction);

						Bundle extras = getIntent().getExtras();
						if (extras != null) {
							intent.putExtra("fromFolderChooser", extras.getBoolean("fromFolderChooser", false));
						}

						startActivityForResult(intent, 106);
					}

					finish();
				}
				else if (launchIntent.getAction() != null
						&& launchIntent.getAction().equalsIgnoreCase("android.intent.action.CREATE_SHORTCUT")) {

				// The preference defaults to true, so a missing value leads to the login screen
				// rather than to a shortcut.
				boolean lastLoggedInStatus = PulsePreferencesUtility.INSTANCE.get(_instance.get())
						.getBoolean("last_logged_in", true);

				if(lastLoggedInStatus){

					Intent loginIntent = new Intent(getApplicationContext(), LoginView.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(loginIntent);

				}else {

					Bundle extras = launchIntent.getExtras();
					if (extras != null) {
						docID = extras.getString("intentDocId");
					}
					// An absent or empty id falls back to "0", the root folder id used across this
					// class.
					if (docID == null || docID.equals("")) {
						docID = "0";
					}
					isShareFlow = false;
					isShortcutFlow = true;

					Log.d(TAG4, "onCreate() :: BEGIN " + DocsCache.getInstance().masterDocsList.size());
					MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
					Log.d(TAG4, "onCreate() :: BEGIN " + folder);

					if (folder != null) {
						Intent i = setupShortcut(folder);

						Log.d("", "i " + i);
						// Hands the shortcut intent back to the caller. With no cached folder, no
						// result is set before finishing.
						setResult(RESULT_OK, i);
					}
				}
				finish();
			}
				else {
					Bundle extras = launchIntent.getExtras();
					if (extras != null) {
						openScreenFromPendingIntent(launchIntent);
						docID = extras.getString("intentDocId");
						isShareFlow = extras.getBoolean("isShareFlow");
						isFromProjectAction = extras.getBoolean("isFromProjectAction");
						projectId = extras.getString("projectId");

						Log.d(TAG4, "onCreate() :: BEGIN " + docID);

						// Only null falls back to "0" here. An empty id is kept and looked up as
						// it stands.
						if (docID == null) {
							docID = "0";
						}

						if (initialDocID.equals("")) {
							initialDocID = docID;
						}

						Log.d(TAG4, "onCreate() :: BEGIN " + DocsCache.getInstance().masterDocsList.size());
						AdvancedDocument baseDocument = DocsCache.masterDocsList.get(docID);
						// A folder missing from the master list may still be in the search
						// results, so both caches are tried.
						MFolder basefolder = baseDocument == null
								? (MFolder) DocsCache.searchDocsList.getElement(docID) : (MFolder) baseDocument;
						Log.d(TAG4, "onCreate() :: BEGIN basefolder " + basefolder);

						Log.d(TAG4, "onCreate() :: BEGIN intent " + launchIntent);

						// The screen is built if the folder is known, or if it was opened from the
						// menu drawer or a link. In those two cases the requested id becomes
						// folderId, which back navigation later treats as the entry folder.
						if (basefolder != null || extras.containsKey("from_menu_drawer") || fromLink) {

							if (extras.containsKey("from_menu_drawer") || fromLink) {
								folderId = docID;
							}

							if (basefolder == null) {
								// Without an entry folder id there is nothing to show or to return
								// to, so the screen closes.
								if (folderId == null || folderId.isEmpty()) {
									makeActivityPerfromed();
									finish();
									Log.d(TAG4, "onCreate() :: END isShareFlow " + isShareFlow);
									return;
								}
								// A placeholder folder titled with the generic files string is
								// cached under the requested id, so later lookups of that id
								// succeed; its parent is not known.
								basefolder = new MFolder(docID,
										getString(R.string.str_files), "true");
								basefolder.parentDocID = "";
								DocsCache.masterDocsList.put(basefolder.id, basefolder);
							}

							// The root folder keeps its default header and gets no title.
							if (!basefolder.name.equalsIgnoreCase("root")) {
								findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

								Log.d(TAG4, "onCreate() :: BEGIN " + basefolder.name);
								if (isFromProjectAction) {
									setDocHeaderTitle(getString(R.string.str_files));
								}
								else
									setDocHeaderTitle(basefolder.name);
							}

							// In share flow the list shows the upload-target folders instead of
							// the normal subfolders. Files are listed in both cases.
							Vector<MFolder> vc = null;
							if (isShareFlow) {
								vc = basefolder.uploadFolders;
							}
							else {
								vc = basefolder.folders;
							}

							setDocsForList(vc, basefolder.files);
							buildDocsList();

						}
						else {
							if (launchIntent.getAction() != null
									&& launchIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")) {
								MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
							}
							makeActivityPerfromed();
							finish();
						}
					}
				}
			}
		}
		else {
			if (launchIntent != null) {
				openScreenFromPendingIntent(launchIntent);
			}
		}
		Log.d(TAG4, "onCreate() :: END isShareFlow " + isShareFlow);
	}

	@Override
	protected void updateFilterUI() {
		filterEditText.setVisibility(View.VISIBLE);
		filterEditText.removeTextChangedListener(filterTextWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(filterTextWatcher);
		if (filterEditText != null) {
			filterEditText.setCursorVisible(false);
			filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
		}
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (filterEditText != null) {
					filterEditText.setCursorVisible(true);
					filterEditText.setFocusable(true);
					filterEditText.setFocusableInTouchMode(true);
				}
				return false;
			}
		});

	}

	/**
	 * Handles back navigation: closes the drawer, leaves the screen or moves to the parent folder.
	 *
	 * @param b whether the menu drawer may be toggled from the root folder
	 * @return always true
	 */
	private boolean openTaskList(boolean b) {
		if (mMenuDrawer != null) {
			int i = mMenuDrawer.getDrawerState();
			if (i == MenuDrawer.STATE_OPEN || i == MenuDrawer.STATE_OPENING) {
				mMenuDrawer.closeMenu();
				return true;
			}
		}
		findViewById(R.id.move_delete_panel).setVisibility(View.GONE);

		if (docID != null) {
			if (docID.equals("0")) {
				if (isShareFlow) {
					// The 501 result is set with no data intent.
					setResult(501, null);
					makeActivityPerfromed();
					finish();
				}
				else {
					Log.d(TAG4, "onKeyDown() :: Setting result  BACK_KEY_PRESSED_RESULT_CODE !!!");
					Log.d(TAG4, "onKeyDown() :: getCallingActivity() " + getCallingActivity());
					if (b && mMenuDrawer != null) {
						mMenuDrawer.toggleMenu();
						return true;
					}
					// The landing preference defaults to "D". Unless the screen came from
					// photo/video sharing or the landing page is FILE, the drawer selection and
					// active screen are restored to the saved landing index before finishing.
					setResult(RESULT_CANCELED);

					SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
					String landingPage = preferences.getString("domain_landing_page", "D");

					if (isFromSharePhotoVideo || landingPage.equalsIgnoreCase("FILE")) {
					}
					else {
						int index = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
						MenuDrawer.setSelectedIndex(index);
						Utility.setActiveScreenPosition(_instance.get(), index);
						makeActivityPerfromed();
					}
					finish();
				}

				return true;
			}
			else {
				AdvancedDocument folderDoc = DocsCache.masterDocsList.get(docID);
				if (folderDoc == null)
					folderDoc = (MFolder) DocsCache.searchDocsList.getElement(docID);

				if (folderDoc != null && folderDoc.parentDocID != null) {
						boolean isProjectFile = false;

						// A parent that is one of these category ids or the root id "0" marks a
						// top-level folder, and initialDocID is cleared so the next launch records
						// a new starting folder.
						if (folderDoc.parentDocID.equalsIgnoreCase("GROUP")
								|| folderDoc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
								|| folderDoc.parentDocID.equalsIgnoreCase("PROJECT")
								|| folderDoc.parentDocID.equalsIgnoreCase("DEPARTMENT")
								|| folderDoc.parentDocID.equalsIgnoreCase("OPPORTUNITY")
								|| folderDoc.parentDocID.equalsIgnoreCase("0")) {
							initialDocID = "";
							isProjectFile = true;
						}

						// A top-level folder reached from a project action ends the screen instead
						// of moving up to the category.
						if (isProjectFile && getIntent().getBooleanExtra("isFromProjectAction", false)) {
							makeActivityPerfromed();
							finish();
							return true;
						}

						// Backing out of the entry folder closes the screen instead of going above
						// it. A launch from the menu drawer first restores the drawer's landing
						// selection.
						if (folderId != null && !folderId.isEmpty() && docID.equals(folderId)) {
							if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
								int index = PulsePreferencesUtility.INSTANCE.get(_instance.get())
										.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
								MenuDrawer.setSelectedIndex(index);
							}

							makeActivityPerfromed();
							finish();
							return true;
						}
						else {
							String parentID = folderDoc.parentDocID;
							// Moving up resets paging to page 1 and removes the load-more footer
							// before the parent is looked up.
							isSavedDocsList = false;
							folderDoc = DocsCache.masterDocsList.get(parentID);
							pageNumber = 1;
							if (adapter != null) {
								adapter.setFooter(false);
							}

							if (folderDoc == null)
								folderDoc = (MFolder) DocsCache.searchDocsList.getElement(parentID);

							if (folderDoc != null) {
								if (swipeRefreshLayout != null)
									swipeRefreshLayout.setRefreshing(false);
								resetEmptyText(false);
								// docID becomes the parent's id, so later back presses and the
								// filter work on the parent.
								docID = folderDoc.id;
								MFolder parentFolder = (MFolder) folderDoc;
								if (parentFolder.name.equalsIgnoreCase("root")) {
									removeHeaderActions();
								}
								else {
									setDocHeaderTitle(parentFolder.name);
								}

								Vector<MFolder> vc = null;
								if (isShareFlow) {
									vc = parentFolder.uploadFolders;
								}
								else {
									vc = parentFolder.folders;
								}

								setDocsForList(vc, parentFolder.files);
								// Any pending selection is dropped when the folder changes.
								DocsCache.tempSelectionObj = null;
								buildDocsList();
							}
						}
				}
				else {
					// An unknown folder or one with no parent closes the screen. A launch from
					// side navigation first restores the landing index.
					if (getIntent().hasExtra("from_side_navigation")){
						int index = PulsePreferencesUtility.INSTANCE.get(_instance.get())
								.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);

						MenuDrawer.setSelectedIndex(index);
						Utility.setActiveScreenPosition(_instance.get(), index);
					}
					makeActivityPerfromed();
					finish();
					return true;
				}
			}
		}

		// Reached after moving up a folder, or when the parent could not be found. The menu is
		// refreshed, the result label is hidden and the filter text is cleared.
		GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
		findViewById(R.id.resultTextField).setVisibility(View.GONE);

		clearFilterText();
		return true;
	}

	@Override
	protected void clearFilterText() {
		if (filterEditText != null) {
			filterEditText.removeTextChangedListener(filterTextWatcher);
			filterEditText.setText("");
			filterEditText.addTextChangedListener(filterTextWatcher);

			if (adapter != null) {
				((NewAdvancedDocsRecyclerAdapter.docsFilter) adapter.getFilter()).oldConstraint = "";
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG4, "onDestroy() :: BEGIN ");
		super.onDestroy();
		Log.d(TAG4, "onDestroy() :: BEGIN ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG4, "onKeyDown() :: BEGIN " + docID);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Bundle extras = getIntent().getExtras();
			// Opened as a folder chooser, back cancels at once with no selection, whatever folder
			// is shown.
			if (extras != null && extras.getBoolean("fromFolderChooser", false)) {

				DocsCache.tempSelectionObj = null;
				setResult(RESULT_CANCELED);
				makeActivityPerfromed();
				finish();
				return true;
			}

			// Passing false means back at the root never toggles the drawer. The screen closes
			// instead.
			openTaskList(false);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key goes to the superclass only inside a subfolder. At the root it is
			// consumed and does nothing.
			if (!docID.equals("0")) {
				return super.onKeyDown(keyCode, event);
			}
			else {
				return true;
			}
		}

		Log.d(TAG4, "onKeyDown() :: END");
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Bundle extras = getIntent().getExtras();
			// Unlike the back key, the home button may open the drawer from the root folder.
			openTaskList(true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG4, "onPause() :: BEGIN ");
		super.onPause();
		Log.d(TAG4, "onPause() :: END ");
	}

	@Override
	protected void onResume() {
		Log.d(TAG4, "onResume() :: BEGIN ");
		super.onResume();

		// For a SEARCH launch, header actions are removed and the options menu is rebuilt.
		if (PushService.isRunning) {
			if (launchIntent != null) {
				if (launchIntent.getAction() != null
						&& "android.intent.action.VIEW".equals(launchIntent.getAction())) {
				}
				else if (launchIntent.getAction() != null
						&& "android.intent.action.SEARCH".equals(launchIntent.getAction())) {
					Log.d(TAG4, "onResume() :: search action ");
					headerBar.removeAllActionViews();
					GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
				}
			}
		}
		Log.d(TAG4, "onResume() :: END ");

		// The filter box is reset on every resume unless search mode is active.
		if (isInSearchMode() == false) {
			updateFilterUI();
		}

	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		launchIntent = getIntent();

		if (launchIntent != null) {

			if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
				finish();
			}
			else if (launchIntent.getAction() != null
					&& launchIntent.getAction().equalsIgnoreCase("android.intent.action.CREATE_SHORTCUT")) {

			boolean lastLoggedInStatus = PulsePreferencesUtility.INSTANCE.get(_instance.get())
					.getBoolean("last_logged_in", true);
			if(lastLoggedInStatus){

				Intent loginIntent = new Intent(getApplicationContext(), LoginView.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(loginIntent);

				finish();
				return;

			}else {
				Bundle extras = launchIntent.getExtras();
				if (extras != null) {
					docID = extras.getString("intentDocId");
				}
				if (docID == null) {
					docID = "0";
				}
				isShareFlow = false;
				isShortcutFlow = true;
				Log.d(TAG4, "onCreate() :: BEGIN " + DocsCache.getInstance().masterDocsList.size());
				MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);

				Log.d(TAG4, "onCreate() :: BEGIN " + folder);

				// With no cached folder, the activity is marked as performed and closes without a
				// result.
				if (folder == null) {

					isActivityPerformed = true;
					finish();
					return;
				}
				if (folder.name.equalsIgnoreCase("root")) {
					removeHeaderActions();
				} else {
					setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : folder.name);
				}

				Vector<MFolder> vc = null;
				if (isShareFlow) {
					vc = folder.uploadFolders;
				} else {
					vc = folder.folders;
				}

				setDocsForList(vc, folder.files);
			}
			}
			else {
				// With extras, the folder comes from intentDocId, and an unknown or unnamed folder
				// closes the screen.
				Bundle extras = launchIntent.getExtras();
				if (extras != null) {
					docID = extras.getString("intentDocId");
					isShareFlow = extras.getBoolean("isShareFlow");

					Log.d(TAG4, "onCreate() :: BEGIN " + docID);

					if (docID == null) {
						docID = "0";
					}
					if (initialDocID.equals("")) {
						initialDocID = docID;
					}

					Log.d(TAG4, "onCreate() :: docID " + docID);

					Log.d(TAG4, "onCreate() ::  " + DocsCache.getInstance().masterDocsList.size());
					MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);

					if (folder != null && folder.name != null) {
						if (folder.name.equalsIgnoreCase("root")) {
							removeHeaderActions();
						}
						else {
							setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : folder.name);
						}

						Vector<MFolder> vc = null;
						if (isShareFlow) {
							vc = folder.uploadFolders;
						}
						else {
							vc = folder.folders;
						}

						setDocsForList(vc, folder.files);

					}
					else {
						if (launchIntent.getAction() != null
								&& launchIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")) {
							MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
						}

						finish();
						return;
					}
				}
				else if (docID != null && DocsCache.masterDocsList != null) {

					Log.d(TAG4, "onCreate() :: docID--2 " + docID);
					Log.d(TAG4, "onCreate() ::  " + DocsCache.masterDocsList.size());

					MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
					if (folder != null) {
						if (folder.name.equalsIgnoreCase("root")) {
							removeHeaderActions();
						}
						else {

							setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : folder.name);
						}

						Vector<MFolder> vc = null;
						if (!isShareFlow) {
							vc = folder.folders;
						}
						else {
							vc = folder.uploadFolders;
						}

						setDocsForList(vc, folder.files);

					}
				}
			}

			// Reached for every action unless an early return ran, including VIEW after finish()
			// was called.
			buildDocsList();

		}
		_instance = new WeakReference<>(this);
		Intent intent = getIntent();
		if (intent.getAction() != null) {
			Intent.ACTION_VIEW.equals(intent.getAction());
		}
		setAdapterToDocList();
	}

	@Override
	protected void onStart() {
		Log.d(TAG4, "onStart() :: BEGIN ");
		super.onStart();
		// The weak instance reference is refreshed only while the push service runs.
		if (PushService.isRunning) {
			_instance = new WeakReference<>(this);
		}
		if (launchIntent != null) {
			// Both flags are read again on each start. A missing key reads as false.
			Bundle extras = launchIntent.getExtras();
			if (extras != null) {
				isShareFlow = extras.getBoolean("isShareFlow");
				isFromProjectAction = extras.getBoolean("isFromProjectAction");

				Log.d(TAG4, "onStart() :: BEGIN " + isShareFlow);
			}
		}
		Log.d(TAG4, "onStart() :: END ");
	}

	@Override
	protected void onStop() {
		Log.d(TAG4, "onStop() :: BEGIN ");
		super.onStop();
		Log.d(TAG4, "onStop() :: END ");
	}

	@Override
	protected void removeFilterText() {
		if (filterEditText != null) {
			filterEditText.removeTextChangedListener(filterTextWatcher);
			filterEditText.setText("");
		}
	}

	/*
	 * Listener attached to edittext
	 */
	private final TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && adapter != null) {
				resetEmptyText(true);
				((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);

				AdvancedDocument document = DocsCache.masterDocsList.get(docID);
				MFolder folder = document == null
						? (MFolder) DocsCache.searchDocsList.getElement(docID) : (MFolder) document;

				Vector list = new Vector<>();
				if (folder != null) {
					Vector vc = null;

					// The "Offline Files" id lists the downloaded documents. It also empties the
					// folder's own file list, so only downloads are shown.
					if (docID.equalsIgnoreCase("Offline Files")) {
						vc = DocsCache.downloadDocuments;
						folder.files.clear();
					}
					else {
						if (!isShareFlow) {
							vc = folder.folders;
						}
						else {
							vc = folder.uploadFolders;
						}
					}

					list.addAll(vc);

					// Nothing is applied when the folder's file list is null, and the adapter
					// keeps its previous data.
					if (folder.files != null) {
						list.addAll(folder.files);
						adapter.setData(list);
						adapter.setFooter(false);
						adapter.getFilter().filter(s.toString().trim());
					}
				}
			}
		}
	};
}
