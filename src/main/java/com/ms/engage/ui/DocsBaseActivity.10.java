package com.ms.engage.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, View.OnClickListener, IPushNotifier, IUpdateFeedCountListener,
        IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener,
        OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {

    private Dialog confirmDialog;

    private PopupWindow moreOptionsPopup4;

    // Handles taps on the "more options" list, optionally bound to one file.
    private class MoreOptionClickListener implements AdapterView.OnItemClickListener {
        /**
         * Stays null when the listener serves the general menu rather than one file.
         */
        MFile file = null;

        MoreOptionClickListener(MFile pfile) {
            file = pfile;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

            // Taps from any list other than the more-options list are ignored.
            int adapterId = adapter.getId();
            if (adapterId == R.id.more_option_list) {
                // Each option row carries its label's string resource id as its tag, so the row is
                // identified by that id and not by its position; a view without an Integer tag
                // would fail here.
                int selectedItem = (Integer) v.getTag();

                if (selectedItem == R.string.str_filter) {
                    // Filter dismisses the popup window, while the per-file actions below dismiss
                    // the dialog, so each branch closes the surface it was opened from.
                    moreOptionsPopup4.dismiss();
                    showFileTypeFilter();

                } else if (selectedItem == R.string.str_like) {
                    confirmDialog.dismiss();
                    // With no bound file the dialog still closes but no request is sent.
                    if (file != null)
                        sendLikeRequest(file);

                } else if (selectedItem == R.string.str_view_like) {
                    confirmDialog.dismiss();
                    if (file != null)
                        showLikeMembers(file);

                } else if (selectedItem == R.string.str_document_feeds) {
                    confirmDialog.dismiss();
                    if (file != null)
                        openCommentList(file);
                }

            }
        }
    }
}
