/*
 * Shows a mixed list of document folders and files in a RecyclerView, with an optional trailing
 * footer row that asks for more items when it scrolls into view. onBindViewHolder reads each
 * AdvancedDocument from docsList, picks a localized title for well-known folder ids or names, lets
 * processView choose a glyph or preview image, and then sets the row's upload, download, pin,
 * selection and share-flow state. A docsFilter narrows docsList, while allDocsList keeps the full
 * set from the constructor or setData. The mode setters only store flags, which take effect on the
 * next bind. Download callbacks update MFile status fields and redraw the whole list; in
 * saved-docs mode an update button queues InlineDownloadFile tasks in the static taskList.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * View type 1 is a document row and type 2 is the footer. The adapter serves docsFilter through
 * Filterable, and it becomes its own download listener once setFileDownloadListener or
 * setIsSavedDocsList(true) is called.
 */
public class NewAdvancedDocsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, IFileDownloadListener {

    /**
     * Overwritten on every processView call, so it only points at the thumbnail of the row bound
     * most recently.
     */
    protected SoftReference<SimpleDraweeView> imageViewReference;
    /**
     * Shared by every instance of the adapter. It is created only by setIsSavedDocsList(true),
     * which replaces any list an earlier instance built. Update-button clicks append to it, and
     * removeDocFromTaskList takes out the first task whose document id matches.
     */
    public static ArrayList<InlineDownloadFile> taskList;
    /**
     * Assigned by the most recently created FooterHolder, so setFooter can relabel that footer
     * view.
     */
    TextView footerText;
    /**
     * Placeholder built once in the constructor and shown behind image and video previews while
     * they load.
     */
    TextDrawable fileImageDrawable;
    /**
     * Placeholder shown for folders that have no dedicated glyph.
     */
    TextDrawable folderDrawable;
    /**
     * 40dp in pixels; the placeholder glyphs are drawn at half this size. For example, at a
     * density of 2 this is 80px with 40px glyphs.
     */
    int thumbSize;
    private docsFilter docsFilter;
    /**
     * Id of the folder now on screen. When it is "PINNED", pin icons are hidden on every row.
     */
    private String currentDocID = "";
    private boolean shareFlow;
    private boolean savedDocsMode = false;
    /**
     * Index of the row whose action arrow is drawn as active; -1 matches no row.
     */
    private int selectedPosition = -1;
    /**
     * True when ConfigurationCache.fontAwesomeIconStyle is not -1. processView uses it to choose
     * between two sets of folder glyph strings.
     */
    private boolean fontAwesomeEnabled = false;
    /**
     * The activity and context are held through references, so get() can return null once they are
     * collected.
     */
    WeakReference<Activity> activityReference;
    protected SoftReference<Context> context;
    protected Handler handler;
    /**
     * The rows now shown. Positions in binding, tags and getItemAt all index into it.
     * publishResults swaps in a new Vector, so this field can refer to a different object than the
     * one created here.
     */
    public Vector<AdvancedDocument> docsList = new Vector<>();
    /**
     * Unfiltered rows that every search starts from. Only the constructor and setData fill it.
     */
    private final Vector<AdvancedDocument> allDocsList = new Vector<>();
    /**
     * The activity itself. It receives row, more-action and share-flow checkbox clicks and reads
     * the position or id stored in each view's tag.
     */
    public View.OnClickListener clickListener;
    /**
     * Stays null until setFileDownloadListener or setIsSavedDocsList(true) points it at this
     * adapter. It is handed to each InlineDownloadFile.
     */
    public IFileDownloadListener fileDownloadListener;
    private EmptyRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private OnLoadMoreListener loadMoreListener;
    /**
     * 5dp and 10dp in pixels. The small value pads the dropdown arrows; the large one pads the
     * failure icon and the share-flow arrow.
     */
    private int smallPadding, largePadding;
    /**
     * hasFooter adds one row after docsList. isDutchLocale changes how the project, group and
     * department folder titles are joined.
     */
    private boolean showUpdatedTime, hasFooter, isDutchLocale;
    /**
     * When true, file rows show auto-delete date, visibility and team lines wherever those fields
     * are non-empty.
     */
    private boolean showExtraInfo = false;
    /**
     * When true, rows show checkboxes backed by DocsCache.tempSelection, and a row click toggles
     * that checkbox.
     */
    private boolean selectionMode;

    /**
     * The activity must implement View.OnClickListener and ICacheModifiedListener, or the casts
     * below throw ClassCastException. The recycler view must already have a LinearLayoutManager.
     * Both lists receive the caller's elements, not the caller's vector, so later adds or removes
     * on the caller's vector do not reach the adapter.
     */
    public NewAdvancedDocsRecyclerAdapter(Activity activity, Context cntx, Vector<AdvancedDocument> docsList, boolean showUpdatedTime, Handler handler,
                                          OnLoadMoreListener _loadMoreListener, EmptyRecyclerView recyclerView) {
        super();
        this.context = new SoftReference<>(cntx);
        this.activityReference = new WeakReference<>(activity);

        // Throws ClassCastException unless the activity implements View.OnClickListener.
        this.clickListener = (View.OnClickListener) activity;
        this.handler = handler;
        // Throws ClassCastException unless the activity also implements ICacheModifiedListener.
        ICacheModifiedListener listener = (ICacheModifiedListener) activity;
        this.smallPadding = UiUtility.dpToPx(cntx, 5f);
        this.largePadding = UiUtility.dpToPx(cntx, 10f);

        // Reads the saved "user_locale" setting, falling back to the app's default language
        // string; the comparison ignores case.
        String userLocale = SettingPreferencesUtility.INSTANCE.get(cntx).getString("user_locale", cntx.getString(R.string.default_lang));
        this.isDutchLocale = userLocale != null && userLocale.equalsIgnoreCase(Constants.LANGUAGE_DUTCH);

        this.docsList.addAll(docsList);
        this.allDocsList.addAll(docsList);
        this.showUpdatedTime = showUpdatedTime;
        LayoutInflater layoutInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadMoreListener = _loadMoreListener;
        this.recyclerView = recyclerView;
        // Any configured icon style other than -1 selects the newer glyph names in processView.
        this.fontAwesomeEnabled = ConfigurationCache.fontAwesomeIconStyle != -1;

        smallPadding = UiUtility.dpToPx(cntx, 5f);
        largePadding = UiUtility.dpToPx(cntx, 10f);
        String locale = SettingPreferencesUtility.INSTANCE.get(cntx).getString("user_locale", cntx.getString(R.string.default_lang));
        isDutchLocale = locale != null && locale.equalsIgnoreCase(Constants.LANGUAGE_DUTCH);

        // This cast fails unless the layout manager is a LinearLayoutManager.
        // onViewAttachedToWindow asks it for the last visible position to detect the footer.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        thumbSize = UiUtility.dpToPx(cntx, 40f);
        // thumbSize / 2d sets the glyph size relative to the square drawable, which is drawn in
        // the user's photo shape from Utility.getPhotoShape.
        fileImageDrawable = TextDrawable.createDrawableWithoutBold(cntx, "fal_fa_file_image", thumbSize / 2d, Color.parseColor("#E18821"),
                thumbSize, ContextCompat.getColor(cntx,R.color.white), Utility.getPhotoShape(cntx), true);
        folderDrawable = TextDrawable.createDrawableWithoutBold(cntx, "fal_fa_folder", thumbSize / 2d, ContextCompat.getColor(cntx, R.color.folder_color)
                , thumbSize, ContextCompat.getColor(cntx,R.color.white), Utility.getPhotoShape(cntx), false);
    }

    /**
     * Only type 1 rows are filled here. The footer's text is set when its holder is created and
     * again by setFooter. Holders are recycled, so each block sets a view both visible and gone.
     * Later blocks override earlier ones; for example, selection and share flow hide dateText
     * after it was set, and share flow hides the thumbnail that processView just showed.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, @SuppressLint("RecyclerView") final int position) {
        if (viewholder.getItemViewType() == 1) {
            AdvancedDocument doc = docsList.get(position);
            DocViewHolder holder = (DocViewHolder) viewholder;
            if (doc.isFolder) {
                MFolder mFolder = (MFolder) doc;
                // Known folders are matched by name or by id, and the first matching branch wins.
                // A folder named "My Drive" is labelled as such even if its id is also one of the
                // ids tested below.
                if (mFolder.name.equalsIgnoreCase("Offline Files")) {
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_offline_file));
                } else if (mFolder.name.equalsIgnoreCase("My Drive") || mFolder.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))) {
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_my_drive));
                }
                else if(mFolder.id.equalsIgnoreCase("PROJECT")){
                    // With singular name P and files word F, the title is "P F". In Dutch it
                    // becomes P followed directly by F in lower case, with no space.
                    setTextOrHide(holder.titleText, ConfigurationCache.ProjectSingularName + (isDutchLocale ? "" + context.get().getString(R.string.str_files).toLowerCase() : " " + context.get().getString(R.string.str_files)));
                }
                else if(mFolder.id.equalsIgnoreCase("GROUP")){
                    // Like the project title, but the Dutch form puts an "s" between the group
                    // name and the lowercased files word.
                    setTextOrHide(holder.titleText,  ConfigurationCache.GroupSingularName +(isDutchLocale ? "s" + context.get().getString(R.string.str_files).toLowerCase() : " " + context.get().getString(R.string.str_files)));
                }
                else if(mFolder.id.equalsIgnoreCase("OPPORTUNITY")){
                    // The opportunity title has no Dutch variant; it is always two words joined by
                    // a space.
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_opportunity) +" "+context.get().getString(R.string.str_files));
                }
                else if(mFolder.id.equalsIgnoreCase("DEPARTMENT")){
                    setTextOrHide(holder.titleText, ConfigurationCache.DepartmentSingularName + (isDutchLocale ? "" + context.get().getString(R.string.str_files).toLowerCase() : " " + context.get().getString(R.string.str_files)));
                }
                else if(mFolder.id.equalsIgnoreCase("RECENT")){
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_recent_drive));
                }
                else if(mFolder.id.equalsIgnoreCase("SHARED")){
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_share_drive));
                }
                else if (mFolder.name.equalsIgnoreCase("Network Drive") || mFolder.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))) {
                    setTextOrHide(holder.titleText, context.get().getString(R.string.str_network_drive));
                }
                else if (mFolder.id.equalsIgnoreCase("PINNED")) {
                    setTextOrHide(holder.titleText,  context.get().getString(R.string.unwatch));
                }
                else if(mFolder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")){
                    setTextOrHide(holder.titleText,  context.get().getString(R.string.str_report_drive));
                }
                else{
                    // Any other folder shows its own name; setTextOrHide hides the title when the
                    // name is null or blank.
                    setTextOrHide(holder.titleText, doc.name);
                }
                if (showUpdatedTime) {
                    setUpdatedTime(holder.dateText, doc.updatedAt);
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }
                // Folders never show a size, progress view, offline label or extra-info lines.
                holder.sizeText.setVisibility(View.GONE);
                holder.updateProgressView.setVisibility(View.GONE);
                holder.saveOfflineText.setVisibility(View.GONE);
                holder.autoDeleteText.setVisibility(View.GONE);
                holder.visibilityText.setVisibility(View.GONE);
                holder.teamText.setVisibility(View.GONE);

                // Outside saved-docs mode a folder row hides the path line and the update button;
                // in saved-docs mode the folder branch leaves both as they were.
                if (!savedDocsMode) {
                    holder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                    holder.updateButton.setVisibility(View.GONE);
                }
            } else {
                MFile mfile = (MFile) doc;
                setTextOrHide(holder.titleText, mfile.name);
                if (showUpdatedTime) {
                    setUpdatedTime(holder.dateText, mfile.updatedAt);
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }

                TextView fileSize = holder.sizeText;
                // FileUtility.getFileSize returning null hides the size view. Otherwise the size
                // is shown with a trailing comma.
                String size = FileUtility.getFileSize(mfile.size);
                if (size != null) {
                    fileSize.setText(size + ",");
                    fileSize.setVisibility(View.VISIBLE);
                } else {
                    fileSize.setVisibility(View.GONE);
                }

                // onDownloadStarted sets this to 1. onFileHandled sets it to the parsed error
                // code, or to -1 when no code is given.
                int fileStatus = mfile.fileDownloadStatus;

                // In saved-docs mode the offline label is always hidden, and updateSavedStatus
                // decides whether the progress view or the update button shows.
                if (savedDocsMode) {
                    holder.saveOfflineText.setVisibility(View.GONE);
                    updateSavedStatus(position, holder.updateProgressView, holder.updateButton);
                    // The path line is filled only when the file's parent folder is present in
                    // DocsCache.masterDocsList.
                    final MFolder mfolder = (MFolder) DocsCache.masterDocsList.get(doc.parentDocID);
                    if (mfolder != null) {
                        View itemView = holder.itemView;
                        // buildFolderPath returns names from the top-most folder down to the
                        // parent. For a file in B, where B sits in A and A's parent id is "0", the
                        // line reads "A ► B".
                        String lastVisitedPath = TextUtils.join(" \u25ba ", buildFolderPath(mfolder, new ArrayList<>()));
                        ((EllipsizeTextView) itemView.findViewById(R.id.file_path)).setText(lastVisitedPath);
                        itemView.findViewById(R.id.file_path).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Status 1 means a download is running. The progress view is tagged with the
                    // file's viewId and attached to its task through TransactionQManager. The
                    // offline label shows only for files marked isSavedOnly.
                    if (fileStatus == 1) {
                        holder.updateProgressView.setVisibility(View.VISIBLE);
                        holder.updateProgressView.setTag(mfile.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(mfile, mfile.task, holder.updateProgressView);
                        if (mfile.isSavedOnly) {
                            holder.saveOfflineText.setVisibility(View.VISIBLE);
                        } else {
                            holder.saveOfflineText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.updateProgressView.setVisibility(View.GONE);
                        holder.saveOfflineText.setVisibility(View.GONE);
                    }
                    holder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                }

                // Each extra line is shown only when its field is non-null and non-empty,
                // formatted into its localized template string.
                if (showExtraInfo) {
                    if(mfile.autoDeleteFileDate!=null && !mfile.autoDeleteFileDate.isEmpty()){
                        holder.autoDeleteText.setText(String.format(context.get().getString(R.string.str_auto_delete_on),
                                mfile.autoDeleteFileDate));
                        holder.autoDeleteText.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.autoDeleteText.setVisibility(View.GONE);
                    }
                    if(mfile.visibility!=null && !mfile.visibility.isEmpty()){
                        holder.visibilityText.setText(String.format(context.get().getString(R.string.str_visibilty),
                                mfile.visibility));
                        holder.visibilityText.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.visibilityText.setVisibility(View.GONE);
                    }
                    if(mfile.conversationName!=null && !mfile.conversationName.isEmpty()){
                        holder.teamText.setText(String.format(context.get().getString(R.string.str_team_co),
                                mfile.conversationName));
                        holder.teamText.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.teamText.setVisibility(View.GONE);
                    }
                }
                else{
                    holder.autoDeleteText.setVisibility(View.GONE);
                    holder.visibilityText.setVisibility(View.GONE);
                    holder.teamText.setVisibility(View.GONE);
                }
            }

            // Files below the root with a negative numeric id take the upload branch.
            // Short-circuit evaluation means folders and root items never reach Integer.parseInt,
            // which throws NumberFormatException for a non-numeric id.
            if (!doc.parentDocID.equalsIgnoreCase("0") && !doc.isFolder && Integer.parseInt(doc.id) < 0) {
                holder.itemLayout.setBackgroundResource(0);
                MFile masterDoc = (MFile)doc;
                // Status 0 shows the upload progress, binds it to the task and removes the row's
                // click listener. Status 3 restores the more action, selector background and
                // click. Any other value, for example 1, leaves the row with no background, no
                // progress and no more action.
                int status = getUploadStatusFromMaster(masterDoc);

                if (status == 0) {
                    holder.updateProgressView.setVisibility(View.VISIBLE);
                    holder.updateProgressView.setTag(masterDoc.viewId);
                    TransactionQManager.getInstance().setProgressView(doc, masterDoc.task, holder.updateProgressView);
                    holder.saveOfflineText.setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(null);
                } else {
                    holder.updateProgressView.setVisibility(View.GONE);
                }

                if (status == 3) {
                    holder.moreAction.setVisibility(View.VISIBLE);
                    holder.itemLayout.setBackgroundResource(R.drawable.custom_selector);
                    holder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                } else {
                    holder.moreAction.setVisibility(View.GONE);
                }
            } else {
                // Ordinary rows are clickable, use the selector background, and hide the download
                // bar.
                holder.moreAction.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                holder.itemLayout.setBackgroundResource(R.drawable.custom_selector);
                holder.downloadProgressBar.setVisibility(View.GONE);
            }

            // Share flow and the pinned folder never show the pin icon; elsewhere it appears in
            // the theme color for pinned documents.
            if (shareFlow || currentDocID.equalsIgnoreCase("PINNED")) {
                holder.pinIcon.setVisibility(View.GONE);
            } else {
                TextView pinView = holder.pinIcon;
                if (doc.isPinned) {
                    pinView.setVisibility(View.VISIBLE);
                    MAThemeUtil.INSTANCE.setTextViewThemeColor(pinView);
                } else
                    pinView.setVisibility(View.GONE);
            }

            // The folder icon color is reset on every bind before processView, so a recycled row
            // does not keep the previous item's color.
            holder.downloadImage.setVisibility(View.GONE);
            MAThemeUtil.INSTANCE.setTextViewColor(holder.folderIcon, context.get().getResources().getColor(R.color.root_folder_color));

            processView(holder.thumbnailImage, holder.folderIcon, holder.playIcon, doc);

            // Cleared first, so only rows inside a folder end up with a long-press listener.
            holder.itemView.setOnLongClickListener(null);
            // Inside a folder, the long press is forwarded either to a DocsBaseActivity or to the
            // current fragment of a DocsListView. Returning false means the press is not reported
            // as consumed.
            if (!doc.parentDocID.equalsIgnoreCase("0")) {
                holder.moreAction.setOnClickListener(clickListener);
                // The row's position is read at the press, as rows may be inserted or removed without a rebind.
                holder.itemView.setOnLongClickListener(v -> {
                    if (activityReference.get() instanceof DocsBaseActivity) {
                        ((DocsBaseActivity) activityReference.get()).recyclerViewLongListener(viewholder.getAdapterPosition());
                    } else if (activityReference.get() instanceof DocsListView && ((DocsListView) activityReference.get()).getCurrentFragment() != null) {
                        ((DocsListView) activityReference.get()).getCurrentFragment().recyclerViewLongListener(viewholder.getAdapterPosition());
                    }
                    return false;
                });
            } else if (doc.parentDocID.equalsIgnoreCase("0") && !doc.isFolder) {
                holder.moreAction.setOnClickListener(clickListener);
                holder.moreAction.setVisibility(View.VISIBLE);
            } else if (doc.parentDocID.equalsIgnoreCase("0") && doc.isFolder && docsFilter != null && docsFilter.oldConstraint.length() > 2) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.moreAction.setVisibility(View.VISIBLE);
                holder.moreAction.setOnClickListener(clickListener);
            } else if (doc.parentDocID.equalsIgnoreCase("0") && doc.isFolder) {
                holder.dateText.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.GONE);
                holder.moreAction.setVisibility(View.GONE);
            } else if (!shareFlow) {
                holder.moreAction.setVisibility(View.GONE);
                holder.itemView.setOnLongClickListener(null);
            }
            // The bind-time position that clickListener reads when the more action is pressed.
            holder.moreAction.setTag(position);

            // The checkbox mirrors DocsCache.tempSelection, keyed by document id. The row click
            // set here replaces clickListener and toggles both the checkbox and the map entry.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.GONE);

                if (DocsCache.tempSelection.containsKey(doc.id))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);

                holder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(view -> {
                    if (!DocsCache.tempSelection.containsKey(doc.id)) {
                        holder.checkBox.setChecked(true);
                        DocsCache.tempSelection.put(doc.id, doc);
                    } else {
                        holder.checkBox.setChecked(false);
                        DocsCache.tempSelection.remove(doc.id);
                    }
                });
            } else if (shareFlow) {
                if (DocsCache.tempSelectionObj != null && DocsCache.tempSelectionObj.id.equalsIgnoreCase(doc.id))
                    holder.checkBox.setChecked(true);
                else {
                    holder.checkBox.setChecked(false);
                }
                holder.thumbnailImage.setVisibility(View.GONE);
                holder.folderIcon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.GONE);

                holder.checkBox.setTag(doc.id);
                holder.checkBox.setOnClickListener(clickListener);
            } else
                holder.checkBox.setVisibility(View.GONE);


            // The more-action icon has three forms: a dropdown arrow, drawn active and tinted on
            // the selected row; a failure icon for files with a negative id; and, in share flow, a
            // right arrow. For example, a file with id "42" gets the arrow and one with id "-3"
            // gets the failure icon.
            if (!shareFlow) {
                if (selectedPosition == position) {
                    if (doc.isFolder || Integer.parseInt(doc.id) >= 0) {
                        holder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow_active));
                        holder.moreAction.setColorFilter(ContextCompat.getColor(context.get(), R.color.home_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        holder.moreAction.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                    } else {
                        holder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                        holder.moreAction.setPadding(largePadding, largePadding, largePadding, largePadding);
                    }
                } else if (doc.isFolder || Integer.parseInt(doc.id) >= 0) {
                    holder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow));
                    holder.moreAction.clearColorFilter();
                    holder.moreAction.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                } else {
                    holder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                    holder.moreAction.setPadding(largePadding, largePadding, largePadding, largePadding);
                }
            } else {
                holder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.right_drawer_arrow));
                holder.moreAction.setPadding(largePadding, largePadding, largePadding, largePadding);
            }

            // The row's position tag, read by clickListener when the row is tapped.
            View itemView = holder.itemView.findViewById(R.id.feeds_list_item_id);
            itemView.setTag(position);

        }
    }

    /**
     * getItemCount and getItemViewType read this flag, so the caller must notify the adapter for
     * the footer row to appear or vanish. The label says "fetch more" while a search is published
     * and "fetching older" otherwise; only the latest footer view is relabelled.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;

        if (this.footerText != null) {
            if (this.docsFilter != null && this.docsFilter.oldConstraint != null && this.docsFilter.oldConstraint.length() != 0)
                this.footerText.setText(context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files));
            else
                this.footerText.setText(context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files));
        }
    }

    /**
     * Puts each folder name at index 0 and then recurses into the cached parent, so the list reads
     * from the top-most folder down. It stops when the parent id is "0", null or empty, or when
     * the parent is not cached. Only a folder whose own id is "0" shows as the files label.
     */
    private ArrayList<String> buildFolderPath(MFolder lastVisited, ArrayList<String> folderPath) {
        if (lastVisited.id.equals("0"))
            folderPath.add(0, context.get().getString(R.string.str_files));
        else
            folderPath.add(0, lastVisited.name);

        String parentDocID = lastVisited.parentDocID;
        if (parentDocID != null && !parentDocID.isEmpty()) {
            if (lastVisited.parentDocID.equals("0")) {
                return folderPath;
            }
            MFolder parent = (MFolder) DocsCache.masterDocsList.get(lastVisited.parentDocID);
            if (parent != null)
                folderPath = buildFolderPath(parent, folderPath);
        }
        return folderPath;
    }


    /**
     * Finds the file in DocsCache.tempSavedDocuments by case-insensitive id and uses only the
     * first match. It compares the saved copy's version with the one stored in the database.
     * Folders are left untouched. For example, a saved copy at version "3" with "2" stored offers
     * an update, while an empty stored version hides it.
     */
    private void updateSavedStatus(int position, View progressView, TextView updateButton) {
        AdvancedDocument doc = docsList.get(position);
        if (!doc.isFolder) {
            progressView.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            MFile mFileLocal = (MFile) doc;
            for (int i = 0; i < DocsCache.tempSavedDocuments.size(); i++) {
                if (mFileLocal.id.equalsIgnoreCase(DocsCache.tempSavedDocuments.get(i).id)) {
                    MFile mFileSaved = (MFile) DocsCache.tempSavedDocuments.get(i);
                    if (mFileSaved != null) {

                        // Cache.lock is held for as long as the database is open. The database is
                        // closed in finally, and any exception is printed with the row left in the
                        // state set above.
                        synchronized (Cache.lock) {
                            SQLiteDatabase database = null;
                            try {
                                DBManager dbManager = new DBManager(activityReference.get());
                                database = dbManager.getReadableDatabase();
                                String versionNumber = SavedDocsTables.getFileVersionNumber(database, mFileLocal.id);
                                // When versions match or none is stored, the update progress is
                                // hidden and its bar reset to 0, so a recycled row shows no old
                                // progress.
                                if (versionNumber.length() == 0 || mFileSaved.versionNumber.equalsIgnoreCase(versionNumber)) {
                                    progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
                                    ((ProgressBar) progressView.findViewById(R.id.file_update_progress_view).findViewById(R.id.progress_bar)).setProgress(0);
                                } else {
                                    // The listed file's parent id is copied onto the saved copy
                                    // before the copy is handed to the download.
                                    mFileSaved.parentDocID = mFileLocal.parentDocID;
                                    setDownloadClickListener(mFileSaved, progressView, updateButton);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Whitespace-only text counts as empty, so "  " hides the view. Non-blank text is set
     * untrimmed.
     */
    private void setTextOrHide(TextView targetView, String text) {
        if (text != null && text.trim().length() > 0) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setText(text);
        } else {
            targetView.setVisibility(View.GONE);
        }
    }

    /**
     * View.findViewById checks the view's own id first. With the holder's updateProgressView, the
     * file_update_progress_view lookups therefore return progressView itself, and the later line
     * decides its visibility. Files already marked isDownloaded show progress instead of the
     * button.
     */
    private void setDownloadClickListener(final MFile doc, View progressView, TextView updateButton) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);

            if (doc.isDownloaded) {
                updateButton.setVisibility(View.GONE);
                progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.VISIBLE);
                progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
            }

            // Each tap creates one InlineDownloadFile with fileDownloadListener and adds it to the
            // static taskList. Setting isDownloaded makes later binds show progress instead of the
            // button.
            updateButton.setOnClickListener(view -> {
                updateButton.setVisibility(View.GONE);
                progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);

                InlineDownloadFile task = new InlineDownloadFile(activityReference.get(), fileDownloadListener, doc, progressView);
                taskList.add(task);
                doc.isDownloaded = true;
            });
        }
    }

    /**
     * The stamp is read as epoch milliseconds. A null or blank stamp shows the current time, and a
     * non-numeric one throws NumberFormatException.
     */
    private void setUpdatedTime(TextView t, String timeStamp) {

        if (t != null) {
            t.setVisibility(View.VISIBLE);
            long shareTime = System.currentTimeMillis();
            if (timeStamp != null && timeStamp.trim().length() > 0) {
                shareTime = Long.parseLong(timeStamp);
            }

            t.setText(context.get().getString(R.string.str_modified) + " " + TimeUtility.formatTime(shareTime));
        }
    }

    /**
     * Removes the first task whose document id matches the file, ignoring case. The loop stops
     * right after the removal, so the size read before the loop never goes past the shortened
     * list.
     */
    public static void removeDocFromTaskList(MFile file) {
        int size = taskList.size();

        for (int i = 0; i < size; i++) {
            MModel docs = (MModel) taskList.get(i).getDocument();
            if (docs.id.equalsIgnoreCase(file.id)) {
                taskList.remove(i);
                break;
            }
        }
    }

    @Override
    public void OnDownloadCancel() {
        // Posts a message with what 2 and both arguments -132 to the activity's handler; the list
        // is not redrawn here.
        handler.sendMessage(handler.obtainMessage(2, -132, -132));
    }

    @Override
    public void OnDownloadFailure(String errDesc) {
        // Only error "1003" is reported to the user, as a malformed-URL message with what -1.
        // Every failure then redraws the list.
        if (errDesc.equals("1003")) {
            handler.sendMessage(handler.obtainMessage(-1, 0, 0, context.get().getString(R.string.EXP_MALFORMED_URL)));
        }
        handleCancelUI();
    }

    @Override
    public void OnDownloadSuccess() {
        notifyDataSetChanged();
    }

    /**
     * Stored only; visible rows change on the next bind.
     */
    void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    /**
     * Stored only; it controls the auto-delete, visibility and team lines on the next bind.
     */
    void setShowExtraInfo(boolean flag) {
        this.showExtraInfo = flag;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Created on first use and reused afterwards, so its oldConstraint survives between searches.
     * Binding and the footer label also read that constraint.
     */
    @Override
    public Filter getFilter() {
        if (docsFilter == null) {
            docsFilter = new docsFilter();
        }
        return docsFilter;
    }

    public AdvancedDocument getItemAt(int position) {
        return docsList.get(position);
    }

    @Override
    public int getItemCount() {
        // The footer adds one row after the documents. With 10 documents and a footer the count is
        // 11, and position 10 is the footer.
        return hasFooter ? docsList.size() + 1 : docsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same document gets a new id whenever filtering moves it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past docsList, and only when hasFooter is set, is type 2.
        return hasFooter && position == docsList.size() ? 2 : 1;
    }

    public ArrayList<InlineDownloadFile> getTaskList() {
        return taskList;
    }

    /**
     * Returns -1 for null, otherwise the file's fileUploadStatus as set on the MFile.
     */
    public int getUploadStatusFromMaster(MFile docs) {
        if (docs == null) {
            return -1;
        }
        return docs.fileUploadStatus;
    }

    /**
     * Redraws every row, which lets status fields changed elsewhere show up in the views.
     */
    public void handleCancelUI() {
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 1 inflates a document row; every other type gets the footer layout.
        if (viewType == 1)
            return new NewAdvancedDocsRecyclerAdapter.DocViewHolder(LayoutInflater.from(context.get()).inflate(R.layout.docs_item_basic, viewGroup, false));
        else
            return new FooterHolder(LayoutInflater.from(context.get()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
    }

    /*
     * Callback from IFileDownloadListener
     * Update MFile properties and UI
     */
    @Override
    public void onDownloadStarted(Object downloadTask, Object view) {
        // The task's transaction carries the MFile as extraInfo. The view argument must be an
        // Integer, which is stored as the viewId that progress views are tagged with. The redraw
        // then lets onBindViewHolder attach the progress view through TransactionQManager.
        ThreadTask task = (ThreadTask) downloadTask;
        MFile doc = (MFile) task.threadModel.getTransaction().extraInfo;
        doc.viewId = (int) view;
        doc.task = task;
        doc.fileDownloadStatus = 1;
        handleCancelUI();
    }

    @Override
    public void onFileHandled(Object doc, String errCode) {
        // A null or empty code leaves the status at -1; a non-numeric code throws
        // NumberFormatException.
        int fileStatus = -1;
        if (errCode != null && !errCode.isEmpty()) {
            fileStatus = Integer.parseInt(errCode);
        }

        if (doc != null) {
            MFile mFile = (MFile) doc;
            mFile.fileDownloadStatus = fileStatus;
            // Status 2 moves the file to the front of the RECENT folder's files, but only when
            // that list already has entries. For example, [a, b, c] with b handled becomes [b, a,
            // c]; a file not yet present is inserted at the front.
            if (fileStatus == 2) {
                AdvancedDocument recent = DocsCache.masterDocsList.get("RECENT");
                if (recent != null) {
                    Vector<MFile> files = ((MFolder) recent).files;
                    if (!files.isEmpty()) {
                        if (files.contains(mFile)) {
                            files.removeElement(mFile);
                        }
                        files.add(0, mFile);
                    }
                }
            }
            handleCancelUI();
        }
    }

    @Override
    public void onFileOpened() {

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // support pagination for last item to detect when it is visible
        if (holder instanceof FooterHolder && recyclerView != null && !docsList.isEmpty() && layoutManager.findLastVisibleItemPosition() == holder.getAdapterPosition()) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    /**
     * Folders get a glyph chosen by id or name, or the folder placeholder. Files with a preview
     * URL and an image extension, and any video, load a preview through Fresco over a placeholder.
     * Other files get an extension glyph on a colored background. Any exception is printed and
     * leaves the row as far as it got; nothing happens when either thumbnail view is null.
     */
    public void processView(final SimpleDraweeView docImageThumbnail, TextAwesome docThumbnailFontAwesome, TextAwesome playButton, AdvancedDocument doc) {
        imageViewReference = new SoftReference<>(docImageThumbnail);
        if (docImageThumbnail != null && docThumbnailFontAwesome != null) {
            try {
                playButton.setVisibility(View.GONE);
                if (doc.isFolder) {

                    // Rounding is reset for folders because a recycled row may still be set up as
                    // a round, bordered photo.
                    RoundingParams roundingParams = docImageThumbnail.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(false);
                        roundingParams.setBorderWidth(0.0f);
                    }

                    docImageThumbnail.setVisibility(View.GONE);
                    docThumbnailFontAwesome.setVisibility(View.VISIBLE);
                    docThumbnailFontAwesome.setBackground(null);

                    MFolder mFolder = (MFolder) doc;
                    // With no folderRel, only "Offline Files" gets a glyph; every other folder
                    // uses the folder placeholder.
                    if (mFolder.folderRel != null) {
                        if (mFolder.id.equalsIgnoreCase("RECENT")) {
                            if(fontAwesomeEnabled){
                                docThumbnailFontAwesome.setText(R.string.far_fa_clock);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_clock_o);
                            }
                        }
                        else if(mFolder.id.equalsIgnoreCase("SHARED")){
                            docThumbnailFontAwesome.setText(R.string.fa_share_alt);
                        }
                        else if (mFolder.name.equalsIgnoreCase("My Drive") || mFolder.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))) {
                            if(fontAwesomeEnabled) {
                                docThumbnailFontAwesome.setText(R.string.far_fa_user);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_user_o);
                            }
                        }
                        else if (mFolder.name.equalsIgnoreCase("Network Drive") || mFolder.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))) {
                            docThumbnailFontAwesome.setText(R.string.fa_building);
                        }
                        else if(mFolder.id.equalsIgnoreCase("Offline Files")) {
                            if(fontAwesomeEnabled){
                                docThumbnailFontAwesome.setText(R.string.far_fa_cloud_download_alt);
                            }
                            else {
                                docThumbnailFontAwesome.setText(R.string.fa_cloud_download);
                            }
                        }
                        else if(mFolder.id.equalsIgnoreCase("GROUP")){
                            docThumbnailFontAwesome.setText(R.string.fa_users);
                        }
                        else if(mFolder.id.equalsIgnoreCase("OPPORTUNITY")){
                            if(fontAwesomeEnabled){
                                docThumbnailFontAwesome.setText(R.string.far_fa_handshake);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_handshake_o);
                            }
                        }
                        else if(mFolder.id.equalsIgnoreCase("DEPARTMENT")){
                            if(fontAwesomeEnabled){
                                docThumbnailFontAwesome.setText(R.string.fas_fa_chart_pie);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_pie_chart);
                            }
                        }
                        else if(mFolder.id.equalsIgnoreCase("PROJECT")) {
                            docThumbnailFontAwesome.setText(R.string.fa_briefcase);
                        }
                        else if (mFolder.id.equalsIgnoreCase("PINNED")) {
                            if(fontAwesomeEnabled) {
                                docThumbnailFontAwesome.setText(R.string.fas_fa_thumbtack);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_thumb_tack);
                            }
                            docThumbnailFontAwesome.setText(R.string.fa_thumb_tack);
                        }
                        else if(mFolder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")){
                            if(fontAwesomeEnabled) {
                                docThumbnailFontAwesome.setText(R.string.far_fa_chart_area);
                            }
                            else{
                                docThumbnailFontAwesome.setText(R.string.fa_area_chart);
                            }
                        }
                        else if(mFolder.folderRel.equalsIgnoreCase("ADF")){
                            docThumbnailFontAwesome.setText(R.string.far_fa_trash_alt);
                        }
                        else {
                            docThumbnailFontAwesome.setVisibility(View.GONE);
                            docImageThumbnail.setVisibility(View.VISIBLE);
                            docImageThumbnail.getHierarchy().setPlaceholderImage(folderDrawable);
                            docImageThumbnail.setImageURI(Uri.EMPTY);
                        }
                    }
                    else {
                        if(mFolder.id.equalsIgnoreCase("Offline Files")){
                            docThumbnailFontAwesome.setText(R.string.fa_cloud_download);
                        }
                        else {
                            docThumbnailFontAwesome.setVisibility(View.GONE);
                            docImageThumbnail.setVisibility(View.VISIBLE);
                            docImageThumbnail.getHierarchy().setPlaceholderImage(folderDrawable);
                            docImageThumbnail.setImageURI(Uri.EMPTY);
                        }
                    }
                } else {
                    docThumbnailFontAwesome.setVisibility(View.GONE);
                    docImageThumbnail.setVisibility(View.VISIBLE);
                    docImageThumbnail.clearColorFilter();

                    // The tag keeps the URL as received; spaces are then replaced by %20 and the
                    // encoded URL is written back to the MFile.
                    docImageThumbnail.setTag(((MFile) doc).docPreviewUrl);
                    String previewUrl = "";
                    if (((MFile) doc).docPreviewUrl != null) {
                        ((MFile) doc).docPreviewUrl = ((MFile) doc).docPreviewUrl.replaceAll(" ", "%20");
                        previewUrl = ((MFile) doc).docPreviewUrl;
                    }

                    // A video takes this branch even when its name has no image extension.
                    if ((previewUrl != null && !previewUrl.isEmpty() && FileUtility.isImageExtension(doc.name))
                            || (((MFile) doc).contentType != null && ((MFile) doc).contentType.startsWith("video"))) {
                        docImageThumbnail.setVisibility(View.VISIBLE);
                        docThumbnailFontAwesome.setVisibility(View.GONE);
                        docImageThumbnail.getHierarchy().setPlaceholderImage(fileImageDrawable);
                        RoundingParams roundingParams = docImageThumbnail.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            // Photo shape 2 makes the preview a circle. Either way the border is
                            // set to 0.5.
                            if (Utility.getPhotoShape(context.get()) == 2) {
                                roundingParams.setRoundAsCircle(true);
                                docImageThumbnail.getHierarchy().setRoundingParams(roundingParams);
                            }
                            roundingParams.setBorderWidth(0.5f);
                        }
                        // If setting the URI throws, the view falls back to the empty Uri and
                        // shows the placeholder.
                        try {
                            docImageThumbnail.setImageURI(previewUrl.replaceAll(" ", "%20"));
                        } catch (Exception e) {
                            docImageThumbnail.setImageURI(Uri.EMPTY);
                        }

                        // Videos also show a play glyph drawn with the solid icon font.
                        if (((MFile) doc).contentType != null && ((MFile) doc).contentType.startsWith("video")) {
                            playButton.setVisibility(View.VISIBLE);
                            Typeface font = ResourcesCompat.getFont(context.get(), R.font.fa_solid_900);
                            playButton.setTypeface(font);
                        }
                    } else {
                        if(doc.bgColor==0){
                            doc.bgColor = UiUtility.getNextColor();
                        }
                        String extension = FileUtility.getExtentionOfFile(doc.name);
                        // As used below, the returned pair holds the glyph string resource at
                        // index 0 and the background color at index 1.
                        int[] result = FileUtility.getFontAwesomeTextExtension(extension);
                        // Photo shape 2 picks the circle background and anything else the rounded
                        // one. The cast below needs these to be shape drawables.
                        docThumbnailFontAwesome.setBackgroundResource(Utility.getPhotoShape(context.get()) == 2 ? R.drawable.gray_circle1
                                : R.drawable.gray_round_couner);
                        ((GradientDrawable) (docThumbnailFontAwesome.getBackground())).setColor(result[1]);
                        docThumbnailFontAwesome.setText(result[0]);
                        docThumbnailFontAwesome.setTextColor(ContextCompat.getColor(context.get(), R.color.white));
                        docThumbnailFontAwesome.setVisibility(View.VISIBLE);
                        docImageThumbnail.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stored only; it decides pin-icon visibility on the next bind.
     */
    public void setCurrentDocID(String currentLoadedDocID) {
        this.currentDocID = currentLoadedDocID;
    }

    /**
     * Both lists receive the given elements, and any search in effect is dropped until the filter
     * runs again. The adapter is not notified here, so the caller must do it; a null argument
     * changes nothing.
     */
    public void setData(Vector<AdvancedDocument> docsList) {
        if (docsList != null) {
            if (this.docsList == null) {
                this.docsList = new Vector<>();
            }

            this.allDocsList.clear();
            this.allDocsList.addAll(docsList);
            this.docsList.clear();
            this.docsList.addAll(docsList);
            Log.d("ADVACNCED DOCS ADAPTER", "______________________________docs list updated SIZE CHANGED:" + this.docsList.size());
        }
    }

    /**
     * Makes the adapter receive the callbacks of the downloads it starts.
     */
    public void setFileDownloadListener() {
        this.fileDownloadListener = this;
    }

    /**
     * Passing true also makes the adapter its own download listener and starts a new static
     * taskList, dropping any tasks the old list held.
     */
    public void setIsSavedDocsList(boolean savedDocsMode) {
        this.savedDocsMode = savedDocsMode;
        if (this.savedDocsMode) {
            this.fileDownloadListener = this;
            taskList = new ArrayList<>();
        }
    }

    /**
     * Share flow turns rows into single-choice checkboxes with a right arrow and no pin icons.
     */
    public void setIsShareFlow(boolean isShareFlow) {
        shareFlow = isShareFlow;
    }

    /**
     * Takes effect on the next bind, where the row at this position gets the active arrow.
     */
    public void setSelectedPostion(int position) {
        this.selectedPosition = position;
    }

    public void setShowUpdatedTime(boolean showTime) {
        this.showUpdatedTime = showTime;
    }

    /**
     * Matches any space-separated word of a name that starts with the lowercased query. A blank
     * query returns every item. Filtering always runs over the full list last given to the
     * constructor or setData.
     */
    public class docsFilter extends Filter {
        /**
         * The last published query. A length above 2 shows extra details on root folders, and any
         * non-empty value changes the footer label.
         */
        public CharSequence oldConstraint = "";
        /**
         * Size of the last published result; zero also turns the footer off.
         */
        int resultCount = 0;

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // The query is trimmed only for the emptiness test. Names are split on single spaces,
            // so a query with a trailing or inner space matches nothing: "rep" matches "Annual
            // Report", but "rep " does not.
            String newSearch = charSequence == null ? "" : charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            Vector<AdvancedDocument> vMessages = new Vector<>();
            String arrString[];

            if (!TextUtils.isEmpty(newSearch.trim())) {
                if (!(allDocsList.isEmpty())) {
                    // Filter runs this method on a worker thread and publishResults on the main
                    // thread. Only allDocsList is read here, so the rows on screen are not touched
                    // until results are published.
                    for (int i = 0; i < allDocsList.size(); i++) {
                        AdvancedDocument msg = allDocsList.get(i);
                        arrString = msg.name.toLowerCase().split(" ");

                        for (String string : arrString) {
                            if (string.startsWith(newSearch) || string.equalsIgnoreCase(newSearch)) {
                                vMessages.add(msg);
                                break;
                            }
                        }
                    }
                }

                filterResults.values = vMessages;
                filterResults.count = vMessages.size();
            } else {
                vMessages.addAll(allDocsList);
                filterResults.values = vMessages;
                filterResults.count = vMessages.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                // Replaces the adapter's list with the result. The full list is kept apart for
                // later searches.
                docsList = (Vector<AdvancedDocument>) filterResults.values;
                resultCount = filterResults.count;
                if (0 == resultCount) {
                    hasFooter = false;
                }
            }
            notifyDataSetChanged();
            oldConstraint = charSequence;
        }
    }

    /**
     * Looks up every row view once. It then tints the progress bar's spinning gradient and its
     * progress layer with the theme color. The bar's drawables must be a RotateDrawable over a
     * GradientDrawable and a LayerDrawable with an android.R.id.progress layer, or the casts throw
     * ClassCastException.
     */
    static class DocViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText, sizeText;
        ImageView downloadImage, moreAction;
        ProgressBar downloadProgressBar;
        SimpleDraweeView thumbnailImage;
        TextAwesome folderIcon, pinIcon, playIcon;
        LinearLayout updateProgressView, itemLayout;
        TextView updateButton, saveOfflineText, visibilityText, teamText, autoDeleteText;
        CheckBox checkBox;

        DocViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.msg_txt);
            dateText = view.findViewById(R.id.date_txt);
            downloadProgressBar = view.findViewById(R.id.download_progress_bar);
            sizeText = view.findViewById(R.id.size_txt);
            pinIcon = view.findViewById(R.id.pin_it_img);
            downloadImage = view.findViewById(R.id.download_img);
            thumbnailImage = view.findViewById(R.id.profile_img);
            folderIcon = view.findViewById(R.id.folder_img);
            updateProgressView = view.findViewById(R.id.file_update_progress_view);
            updateButton = view.findViewById(R.id.file_update_btn);
            saveOfflineText = view.findViewById(R.id.save_offline_txt);
            checkBox = view.findViewById(R.id.checkBox);
            moreAction = view.findViewById(R.id.more_action);
            visibilityText = view.findViewById(R.id.visibiltyItem);
            teamText = view.findViewById(R.id.team);
            autoDeleteText = view.findViewById(R.id.autoDelete);
            itemLayout = view.findViewById(R.id.feeds_list_item_layout);
            playIcon = view.findViewById(R.id.play_image);

            RotateDrawable drawable = (RotateDrawable) ((ProgressBar) view.findViewById(R.id.progress_bar)).getIndeterminateDrawable();
            ((GradientDrawable) drawable.getDrawable()).setColors(new int[]{MAThemeUtil.INSTANCE.getThemeColor(autoDeleteText.getContext()), Color.parseColor("#aa000000")});

            ProgressBar bar = view.findViewById(R.id.progress_bar);
            LayerDrawable layerDrawable = (LayerDrawable) bar.getProgressDrawable();
            RotateDrawable rotateDrawable = (RotateDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
            rotateDrawable.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(autoDeleteText.getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * An inner class, so it can set the adapter's footerText and read docsFilter. The label starts
     * as "fetch more" while a search is published and "fetching older" otherwise, and its text and
     * progress bar take the theme colors.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View footerView) {
            super(footerView);
            footerText = footerView.findViewById(R.id.old_feeds_id);
            if (docsFilter != null && docsFilter.oldConstraint != null && docsFilter.oldConstraint.length() != 0)
                footerText.setText(context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files));
            else
                footerText.setText(context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files));

            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }
}
