package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.Listener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();
    protected WeakReference<MAComposeScreen> _instance;
    private MenuDrawer menuDrawer;
    private boolean isComposeEnabled;
    private TextView headerTextView;
    private BottomSheetBehavior bottomSheetBehavior2;
    private String pendingText;

    /**
     * Decrypts the given files in the background and passes the resulting URIs on for sharing.
     * Expects one list argument holding the text at 1, the URI list at 2, the flag at 3,
     * the file paths at 4 and the message type at 5.
     */
    class PrepareAttachmentsTask extends AsyncTask {
        ArrayList<Uri> imageSrcUriList = new ArrayList<>();
        String sharedText;
        boolean shareForDiffConv;
        ArrayList<String> filePathList = new ArrayList<>();
        int emptyMessage = 0;

        @Override
        protected Object doInBackground(Object[] objectArray) {

            // Only the first element is read; it must be a list whose indexes 1 to 5 hold the
            // text, URI list, flag, paths and type, so index 0 is never used and a shorter list
            // throws IndexOutOfBoundsException.
            ArrayList<Object> objectArrayList = (ArrayList<Object>) objectArray[0];
            sharedText = (String) objectArrayList.get(1);
            // This replaces the empty list created at construction with the caller's list, so the
            // URIs added below end up in that same list object.
            imageSrcUriList = (ArrayList<Uri>) objectArrayList.get(2);
            shareForDiffConv = (boolean) objectArrayList.get(3);
            filePathList = (ArrayList<String>) objectArrayList.get(4);
            emptyMessage = (int) objectArrayList.get(5);
            // Runs once per path; an empty path list adds nothing and the task shares only what
            // the caller's URI list already held.
            for (int j = 0; j <= filePathList.size() - 1; j++) {
                File sharedImageFIle = new File(filePathList.get(j));
                // Each path is first turned into a new file by FileUtility.dycripFile, and only
                // that resulting file is shared, never the file the path names.
                File imageFile = new File(FileUtility.dycripFile(sharedImageFIle, _instance.get()));
                Uri uri = Build.VERSION.SDK_INT > 23 ? Utility.getFileProvider(_instance.get(), imageFile) : Uri.fromFile(imageFile);
                imageSrcUriList.add(uri);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog shown in onPreExecute is closed before sharing, so it never stays over
            // whatever shareChat opens.
            dismissProgressDialog();
            shareChat(emptyMessage, sharedText, imageSrcUriList, shareForDiffConv);
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Backs the option list in the compose drawer; texts and icons are paired by position, so both
     * lists need the same length and order.
     */
    class CustomOptionAdapter extends BaseAdapter {

        private final ArrayList<String> optionTexts;
        private final ArrayList<Integer> optionIcons;

        public CustomOptionAdapter(ArrayList<String> options, ArrayList<Integer> optionIcons) {
            this.optionTexts = options;
            this.optionIcons = optionIcons;
        }

        @Override
        public int getCount() {
            // The count comes from the text list only, so a shorter icon list fails in getView
            // with IndexOutOfBoundsException.
            return optionTexts.size();
        }

        @Override
        public Object getItem(int i) {
            return optionTexts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.compose_right_drawer_item, viewGroup, false);
                viewHolder.title = (TextView) view.findViewById(R.id.option_text_id);
                viewHolder.img = (ImageView) view.findViewById(R.id.option_icon_id);
                viewHolder.arrView = (ImageView) view.findViewById(R.id.arrow);
                viewHolder.subTitleView = (TextView) view.findViewById(R.id.option_subtext_view);
                view.setTag(viewHolder);
            }

            // Reached for both new and recycled rows, so every field set below must be set here to
            // clear values left from an earlier position.
            viewHolder = (ViewHolder) view.getTag();
            // Rows from this adapter never show a subtitle and always show the arrow, whatever the
            // recycled view showed before.
            viewHolder.subTitleView.setVisibility(View.GONE);
            viewHolder.arrView.setVisibility(View.VISIBLE);
            viewHolder.title.setText(optionTexts.get(pos));
            viewHolder.img.setImageResource(optionIcons.get(pos));

            return view;
        }

        public class ViewHolder {
            public TextView title;
            public ImageView img;
            public TextView subTitleView;
            public ImageView arrView;

            @Override
            @NotNull
            public String toString() {
                // Gives the option text for debugging or accessibility lookups, and "" when no
                // title view is bound.
                return title != null ? title.getText().toString() : "";
            }
        }
    }

    private class GetChatDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... v) {
            Log.d(TAG, "GetChatDataTask doInBackground() BEGIN");
            // Any failure while loading older messages is logged and dropped, so the task still
            // finishes and onPostExecute still runs.
            try {
                fetchOldMessages2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "GetChatDataTask doInBackground() END");

            // No result is produced; onPostExecute gets null and only logs.
            return null;
        }

        @Override
        protected void onPostExecute(String[] params) {
            Log.d(TAG, "onPostExecute() - BEGIN");
            super.onPostExecute(params);
            Log.d(TAG, "onPostExecute() - END");
        }
    }
}
