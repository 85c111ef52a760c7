/*
 * Shows who accessed a document, folder or media gallery item, with a header for the item and a
 * paged, pull-to-refresh list of access entries. onCreate reads which source opened the screen,
 * looks the item up in the caches, fills the header and requests the first page of history.
 * cacheModified receives each request-377 response, copies Cache.tempAccessModelHistory into
 * accessModels and posts a message to handleUI, which builds or refreshes the adapter. onLoadMore
 * and onRefresh send further requests using the start index convention described below. The static
 * weak reference to the current instance is passed as context, listener and adapter owner
 * throughout.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.model.AccessModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Implements the click, swipe-refresh and load-more callbacks so that this activity can be handed
 * directly to the refresh layout and to the adapter.
 */
public class AccessHistoryScreen extends EngageBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener
{
    /**
     * Set in onCreate; every later _instance.get() call assumes this activity is still alive.
     */
    public static WeakReference<AccessHistoryScreen> _instance;
    private MAToolBar toolbar;

    private TextView fileNameView;
    private String docId;
    /**
     * At most one of wiki, document and mediaItem is set by onCreate; later methods branch on
     * which one is non-null.
     */
    private Post wiki;
    private AdvancedDocument document;
    private MediaGalleryItem mediaItem;

    /**
     * Holds the rows shown by the adapter; it is refilled from Cache.tempAccessModelHistory on
     * every successful response rather than appended to here.
     */
    ArrayList<AccessModel> accessModels = new ArrayList<>();

    EmptyRecyclerView historyList;
    SwipeRefreshLayout swipeRefreshLayout;
    AccessHistoryAdapter adapter;

    /**
     * Runs on the UI thread for messages posted through mHandler; only what == 1 with arg1 == 377
     * is handled here, and everything else goes to the base class.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 377) {
                    // cacheModified posts arg2 == 3, so a normal response takes the else branch;
                    // arg2 == 4 only swaps the spinner for the list.
                    if (msg.arg2 == 4) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                        // The adapter is created lazily on the first response, so accessModels is
                        // already filled when it is first attached.
                        boolean first = adapter == null;
                        if (first)
                            adapter = new AccessHistoryAdapter(_instance.get(), accessModels, _instance.get(), historyList);
                        // Fewer than a full page from the server: no more items to load
                        if ((int) msg.obj < 20)
                            adapter.setFooter(false);
                        if (first) {
                            historyList.setAdapter(adapter);
                        } else {
                            // Later responses reuse the adapter and push the refilled list into it
                            // instead of attaching a new adapter.
                            adapter.setData(accessModels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                super.handleUI(msg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_access_history);

        Toolbar toolbar = findViewById(R.id.headerBar);
        this.toolbar = new MAToolBar(_instance.get(), toolbar);
        this.toolbar.setActivityName(getString(R.string.access_history), _instance.get(), true);

        // The extras choose the source: fromWiki, fromDoc or fromMediaGallery, each carrying the
        // item id under "id"; with no extras, all three stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("fromWiki", false)) {
                docId = bundle.getString("id");
                // The wiki is taken as the first cached wiki; docId is stored but is not used for
                // this lookup.
                wiki = Cache.wikis.get(0);
            } else if (bundle.getBoolean("fromDoc", false)) {
                docId = bundle.getString("id");
                document = DocsCache.masterDocsList.get(docId);
                // Falls back to the search results cache when the document is not in the master
                // list.
                if (document == null) {
                    document = DocsCache.searchDocsList.getElement(docId);
                }
            } else if (bundle.getBoolean("fromMediaGallery", false)) {
                docId = bundle.getString("id");
                mediaItem = Cache.mediaGalleryMasterList.get(docId);
            }
        }

        fileNameView = findViewById(R.id.file_name_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(_instance.get());
        historyList = findViewById(R.id.historyList);
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        UiUtility.setRecyclerDecoration(historyList, R.id.empty_view, _instance.get(), swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        SimpleDraweeView profile_img = findViewById(R.id.profile_img);
        if (wiki != null) {
            fileNameView.setText(wiki.name);
            profile_img.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon_red);
            findViewById(R.id.file_parent_name_view).setVisibility(View.GONE);
        } else if (document != null) {
            fileNameView.setText(document.name);
            // Folders get a folder glyph drawn as a 40 dp tile with the glyph at half that size,
            // for example 40 dp gives a 20 dp glyph.
            if (document.isFolder) {
                int height = UiUtility.dpToPx(_instance.get(), 40);
                double d = height;
                Drawable td = TextDrawable.createDrawableWithoutBold(_instance.get(), "fal_fa_folder", d / 2, ContextCompat.getColor(_instance.get(), R.color.folder_color), height,
                        ContextCompat.getColor(_instance.get(), R.color.white), Utility.getPhotoShape(_instance.get()), false);
                profile_img.getHierarchy().setPlaceholderImage(td);
                profile_img.setImageURI(Uri.EMPTY);
            } else {
                String imageUrl = "";
                String docPreviewUrl = ((MFile) document).docPreviewUrl;
                // Spaces in the preview URL are percent-encoded before parsing; a null preview
                // leaves imageUrl empty.
                if (docPreviewUrl != null) imageUrl = docPreviewUrl.replaceAll(" ", "%20");
                // Without a preview URL, or for a name whose extension is not an image type, an
                // extension-based icon is drawn instead of loading a remote picture.
                if (imageUrl == null || imageUrl.isEmpty() || !FileUtility.isImageExtension(document.name)){
                    // The first entry of the returned pair is resolved to a resource name for the
                    // glyph; the second is passed as the tile colour.
                    int[] drawableIds = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(document.name));
                    int height = UiUtility.dpToPx(_instance.get(), 40);
                    double d = height;
                    Drawable drawable = TextDrawable.createDrawableWithoutBold(_instance.get(), getResources().getResourceName(drawableIds[0]), d / 2, drawableIds[1],
                            height, ContextCompat.getColor(_instance.get(), R.color.white), Utility.getPhotoShape(_instance.get()), true);
                    profile_img.setImageDrawable(drawable);
                    profile_img.setVisibility(View.VISIBLE);
                } else {
                    // If parsing or loading fails, the same extension placeholder is kept and the
                    // image URI is cleared, so the header never stays blank.
                    try {
                        int drawblePh = FileUtility.getImageForExtension(document.name);
                        profile_img.getHierarchy().setPlaceholderImage(_instance.get().getResources().getDrawable(drawblePh));
                        profile_img.setImageURI(Uri.parse(imageUrl.replaceAll(" ", "%20")));
                    } catch (Exception e) {
                        int drawblePh = FileUtility.getImageForExtension(document.name);
                        profile_img.getHierarchy().setPlaceholderImage(_instance.get().getResources().getDrawable(drawblePh));
                        profile_img.setImageURI(Uri.EMPTY);
                    }
                }
            }

            AdvancedDocument parentDoc = DocsCache.masterDocsList.get(document.parentDocID);
            TextView parentFolderNameView = findViewById(R.id.file_parent_name_view);
            if (parentDoc != null) {
                String folderName = UiUtility.getFolderName(parentDoc, _instance.get());
                // A parent whose id is "0" shows the str_files label instead of a folder name.
                parentFolderNameView.setText(parentDoc.id.equalsIgnoreCase("0") ? getString(R.string.str_files): folderName);
            } else {
                parentFolderNameView.setVisibility(View.GONE);
            }
            // Clearing the shared temp history first means the response starts from an empty list
            // and no rows carry over from an earlier screen.
            Cache.tempAccessModelHistory.clear();
            // Page requests take a 1-based start index; 1 asks for the first page.
            RequestUtility.getDocumentAccessHistory(_instance.get(), ((MModel) document).id, _instance.get(), 1, document.isFolder);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        else if (mediaItem != null) {

            fileNameView.setText(mediaItem.name);
            String imageUrl = "";
            if (mediaItem.previewUrl != null) imageUrl = mediaItem.previewUrl.replaceAll(" ", "%20");
            // Media items have no extension icon fallback; a missing preview just clears the
            // image.
            if (imageUrl == null || imageUrl.isEmpty()){
              profile_img.setImageURI(Uri.EMPTY);
            } else {
                try {
                    profile_img.setImageURI(Uri.parse(imageUrl.replaceAll(" ", "%20")));
                } catch (Exception e) {
                    profile_img.setImageURI(Uri.EMPTY);
                }
            }
            Cache.tempAccessModelHistory.clear();
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), 1,false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);

            TextView parentFolderNameView = findViewById(R.id.file_parent_name_view);
                // The media item's type is shown in the slot that documents use for the parent
                // folder.
                parentFolderNameView.setText(mediaItem.type);
        }
        else {
            // With no matching source, the title row stays hidden and no history request is sent.
            return;
        }
        findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Cleared before delegating so that a new request can be sent whatever the response turns
        // out to be.
        Cache.requestInProgress = false;
        MResponse mResponse = super.cacheModified(transaction);
        int request = transaction.requestType;
        // Responses the base class already handled are returned unchanged.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // A failed access history request closes the screen; errors for other request
                // types are left alone here.
                if(request == 377) {
                    isActivityPerformed = true;
                   finish();
                }
            } else if (request == 377) {
                accessModels.clear();
                accessModels.addAll(Cache.tempAccessModelHistory);
                // Reads the server-reported count from the response's "data" map; handleUI
                // compares it with the page size to decide whether more pages remain.
                int res = (int) ((HashMap<String, Object>) transaction.mResponse.response.get("data")).get("serverListSize");
                // The message carries what = 1, arg1 = request type, arg2 = 3 and the count as
                // obj, which is the shape handleUI expects.
                Message msg = mHandler.obtainMessage(1, request, 3, res);
                mHandler.sendMessage(msg);
            }
        }
        return mResponse;
    }

    /**
     * Asks for the page after the loaded rows; with 20 rows loaded, the next request starts at
     * index 21. Nothing is requested for a wiki.
     */
    @Override
    public void onLoadMore() {
        if (document != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), ((MModel) document).id, _instance.get(), accessModels.size() + 1, document.isFolder);
        }
        else if (mediaItem != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), accessModels.size() + 1,false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                break;
        }
        return true;
    }


    /**
     * Clears the temp history and restarts from index 1, so the next response replaces the list.
     * The footer is turned back on so that paging can resume after a short page had disabled it.
     */
    @Override
    public void onRefresh() {
        Cache.tempAccessModelHistory.clear();
        if (adapter != null)
            adapter.setFooter(true);
        if (document != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), ((MModel) document).id, _instance.get(), 1, document.isFolder);
        }
        else if (mediaItem != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), 1,false);
        }
        else {
            // Nothing can be reloaded for a wiki or an empty screen, so the spinner is stopped at
            // once.
            swipeRefreshLayout.setRefreshing(false);
        }

    }
}
