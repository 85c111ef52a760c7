/*
 * Screen that lists custom status texts and lets the user pick, clear, add or edit one.
 * restoreRecentModels fills the list from the shared cache vector, seeding defaults when it is
 * null or empty, and binds it to the adapter. Row taps and the add or edit screen's results post
 * Handler messages, and handleUI turns these into adapter refreshes, new entries and background
 * database writes. Server errors arrive through cacheModified or, while the screen is started,
 * through gotPush; both post the same message, which shows a toast and rebuilds the list.
 * hasChanges decides whether closing sets a result.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class CustomStatusListScreen extends EngageBaseActivity implements  View.OnClickListener, IPushNotifier {
    private final String logTag6=CustomStatusListScreen.class.getSimpleName();
    /**
     * This is the same Vector object as Cache.customStatusOptions, so adding to it here also
     * changes the shared cache.
     */
    private Vector<CustomStatusModel> customStatuses;
    protected SoftReference<CustomStatusListScreen> _instance;
    /**
     * Set once a status is added or the add or edit screen returns OK; closing then calls
     * setResult(-1), which is RESULT_OK.
     */
    private boolean hasChanges = false;
    private SwipeMenuRecyclerView statusListView;
    private CustomStatusListAdapter statusAdapter;

    /**
     * Rebuilds the adapter from the cached vector. Defaults from custom_status_default_options are
     * used only when the cache is null or empty, and a CustomStatusSaveThread is started for them.
     * This runs from onCreate and again after a status-update error.
     */
    private void restoreRecentModels()
    {

        customStatuses = Cache.customStatusOptions;
        if (customStatuses == null || customStatuses.isEmpty())
        {
            String[] storyFilters = getResources().getStringArray(R.array.custom_status_default_options);


            // When the cache field is null a new vector is created and shared through the cache
            // before the defaults are appended.
            if (customStatuses == null) {
                customStatuses = new Vector<>();
                Cache.customStatusOptions = customStatuses;
            }
            for (String storyFilter : storyFilters) {
                customStatuses.add(new CustomStatusModel(storyFilter));
            }

            new CustomStatusSaveThread(CustomStatusListScreen.this).start();
        }

        // The current status is appended if it is non-blank after trimming and the list has no
        // equal model yet, so a status set elsewhere still shows up as a row.
        String crntStatus = Utility.getMyCustomStatus(_instance.get()).trim();

        if (crntStatus.length() != 0) {
            CustomStatusModel customStatusModel = new CustomStatusModel(crntStatus);
            if (!customStatuses.contains(customStatusModel)) {
                customStatuses.add(customStatusModel);
            }
        }
        statusAdapter = new CustomStatusListAdapter(_instance.get(), R.layout.single_choice_checkmark_layout, customStatuses, _instance.get(), getIHttpTransactionListener());
        // Checked before the view lookup. On a rebuild the RecyclerView already exists, and
        // skipping addItemDecoration then keeps a second divider decoration from being added.
        boolean firstBuild = statusListView == null;
        statusListView = findViewById(R.id.status_list);
        statusListView.setLayoutManager(new LinearLayoutManager(_instance.get()));
        if (firstBuild)
            statusListView.addItemDecoration(new SimpleDividerItemDecoration(_instance.get()));

        RelativeLayout footer =  (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_status_list_footer, null);
        footer.setVisibility(View.VISIBLE);

        statusListView.setAdapter(statusAdapter);

        statusAdapter.clearVisibility();
    }

    @Override
    public void onClick(View view)
    {
        isActivityPerformed = true;
        switch (view.getId())
        {
            case R.id.app_header_logo:
            case R.id.activity_title_logo:
                // Closing with refresh sets result -1 (RESULT_OK); closing without it leaves any
                // result set earlier in place.
                if (!hasChanges)
                    closeScreen(false, -1);
                else
                    closeScreen(true, -1);
                break;

            case R.id.new_status:
            {
                isActivityPerformed = true;
                // Request code 100 is matched in onActivityResult.
                Intent customListIntent = getAddCustomStatusIntent();
                customListIntent.putExtra("from", "customstatus");
                startActivityForResult(customListIntent, 100);
                UiUtility.startActivityTransition(_instance.get());
            }
            break;

            case R.id.clear_status:
            {
                // Sends an empty status with the current presence, which requires Engage.myUser to
                // be non-null.
                Utility.updateCustomStatusOnUI(Engage.myUser.presence, "", _instance.get(), getIHttpTransactionListener());
                closeScreen(true, -1);
            }
            break;

            case R.id.smContentView:
            {
                // The row view's tag holds its Holder, and the remove button's tag holds the row's
                // index into customStatuses.
                CustomStatusListAdapter.Holder holder = (CustomStatusListAdapter.Holder) view.getTag();
                view.requestFocusFromTouch();
                view.setBackgroundResource(R.drawable.custom_status_list_selector);

                int selectedStatus = (int)holder.btn_remove.getTag();
                String currentStatus = Engage.myCustomStatus;

                // Tapping the status that is already current returns without sending a request or
                // setting a result.
                if(currentStatus != null && currentStatus.equals(customStatuses.get(selectedStatus).toString()))
                    return;


                // Presence 3 is used when there is no user object.
                int prenc = Engage.myUser != null? (int)Engage.myUser.presence : 3;
                Utility.updateCustomStatusOnUI(prenc, customStatuses.get(selectedStatus).toString(), _instance.get(), getIHttpTransactionListener());
                // The message what=2, arg1=-132 makes handleUI only call notifyDataSetChanged.
                Message msg= mHandler.obtainMessage(2,-132,-132);
                mHandler.sendMessage(msg);

                setResult(RESULT_OK);
            }
            break;

            case R.id.btn_edit:
            {
                Intent addCustomIntent = getAddCustomStatusIntent();
                // The tag is turned into text and parsed, so it must print as an integer; for
                // example, an Integer tag of 3 gives position 3.
                int position = Integer.parseInt(CommonHelpers.newBuilderFromString("").append(view.getTag()).toString());

                // The model being edited is marked not visible before the edit screen opens.
                statusAdapter.getItem(position).setVisible(false);
                addCustomIntent.putExtra("SELECTED_STATUS_POS", position);
                startActivityForResult(addCustomIntent, 100);
                UiUtility.startActivityTransition(_instance.get());
            }
            break;

            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // _instance must exist before restoreRecentModels runs, because that method dereferences
        // it.
        _instance = new SoftReference<>(this);
        setContentView(R.layout.custom_status_list);

        restoreRecentModels();

        Toolbar headerBar=findViewById(R.id.headerBar);
        MAToolBar maToolBar =new MAToolBar(_instance.get(),headerBar);
        // App type 6 gets its header from Utility.setOCHeaderBar; other app types set the title
        // and its colour here.
        if(EngageApp.getAppType() == 6) {
            Utility.setOCHeaderBar(maToolBar, "Status", _instance.get());
        } else {
            maToolBar.removeAllActionViews();
            maToolBar.setActivityName("Status", _instance.get(), true);
            maToolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
        }
        maToolBar.setTitleToCentre();

        AnalyticsUtility.sendScreenName("a_custom_status");
    }

    /**
     * Every call site passes -1, which is RESULT_OK. When refresh is false, no result is set here,
     * so a RESULT_OK set earlier by a row tap is still delivered.
     */
    private void closeScreen(boolean refresh, int resultCode)
    {
        isActivityPerformed = true;
        if(refresh)
        setResult(resultCode);

        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    public MResponse cacheModified(MTransaction p_transaction)
    {
        Log.d(logTag6, "cacheModified() :BEGIN ");
        HashMap<String, Object> content = p_transaction.mResponse.response;
        MResponse response = super.cacheModified(p_transaction);

        // Nothing is posted when the response map is null or empty, even for a failed 214.
        if (content != null && content.size() > 0)
        {
            int requestType = p_transaction.requestType;
            CommonHelpers.logDConcat("cacheModified() :requestType ",requestType,logTag6);

            // Request type 10 is returned without further handling. A failed 214 posts what=1,
            // arg1=214, arg2=4 with the error text, which handleUI shows as a toast before
            // rebuilding the list.
            if(requestType==10)
                return response;
            else
            {
                if (response.isError && requestType == 214)
                {
                    Message msg= mHandler.obtainMessage(1,requestType,4,response.errorString);
                    mHandler.sendMessage(msg);
                }
            }
        }
        return response;
    }


    protected Intent getAddCustomStatusIntent(){
        return new Intent(_instance.get(),AddCustomStatusScreen.class);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener(){
        return Cache.responseHandler;
    }

    @Override
    public void gotPush(HashMap contentVal) {
        // Only pushes whose gotResponse is "errorMessage" are acted on.
        if (contentVal != null && contentVal.containsKey("gotResponse")) {
            if (contentVal.get("gotResponse").equals("errorMessage")) {
                if (contentVal.containsKey("extraInfo")) {
                    // extraInfo carries the status to restore. A null or empty value becomes ""
                    // and is written to the user object, the global copy and the my_status
                    // preference, which commit() writes synchronously.
                    String myCustomStatus = (String) contentVal.get("extraInfo");
                    if (myCustomStatus == null || myCustomStatus.length() == 0)
                        myCustomStatus = "";

                    // If Engage.myUser is null, the restored status is not saved anywhere, but the
                    // error message is still posted.
                    if (Engage.myUser != null) {
                        Engage.myUser.customStatus = myCustomStatus;
                        Engage.myCustomStatus = myCustomStatus;
                        PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit().putString("my_status", Engage.myCustomStatus).commit();

                    }
                }
                // Reuses the 214/4 message, so the malformed-URL text is shown as a toast and the
                // list is rebuilt.
                Message msg = mHandler.obtainMessage(1, 214, 4, getString(R.string.EXP_MALFORMED_URL));
                mHandler.sendMessage(msg);
            }
        }
    }


    @Override
    public void handleUI(Message msg)
    {
        // Messages this screen posts are consumed here; any others go to the base handler.
        if(msg.what == 2)
        {

            if(msg.arg1 == -132)
            {
                statusAdapter.notifyDataSetChanged();
                return;
            }

            else if(msg.arg1 == -151)
            {
                // -151 comes from onActivityResult with the new text in obj. The model is appended
                // to the shared vector, shown, sent as the user's status and saved to the
                // database.
                final String title = (String) msg.obj;
                final CustomStatusModel storyModel = new CustomStatusModel(title);
                customStatuses.add(storyModel);
                statusAdapter.notifyDataSetChanged();

                hasChanges = true;
                // Requires Engage.myUser to be non-null.
                Utility.updateCustomStatusOnUI(Engage.myUser.presence, title, _instance.get(), getIHttpTransactionListener());

                // Store the new status in the database off the UI thread
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        // Cache.lock serialises this write with other code that synchronises on
                        // the same lock. The database is closed in finally, even when addRecord
                        // throws.
                        synchronized (Cache.lock) {
                            SQLiteDatabase db = null;

                            try
                            {
                                db = new DBManager(_instance.get()).getWritableDatabase();

                                CustomStatusTable.addRecord(db, storyModel);

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            finally {
                                if (db != null)
                                    db.close();
                            }
                        }
                    }
                }.start();

                return;
            }
        }
        else if(msg.what==1){
            if(msg.arg1== 214)
            {
                // For arg1 214, every arg2 returns without reaching super; only arg2 4 shows a
                // toast and rebuilds.
                switch (msg.arg2) {
                    case 4:
                        // The toast is skipped when the text is null or blank, but the list is
                        // rebuilt either way.
                        if(msg.obj!=null && ((String)msg.obj).trim().length()>0){
                            MAToast.makeText(BaseActivity.baseIntsance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        }
                        // Rebuilding rereads the cache and Utility.getMyCustomStatus, so the rows
                        // match the status now stored.
                        restoreRecentModels();
                        break;
                }
                return;
            }
        }
        super.handleUI(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Serves both the add and the edit screen, since both use request code 100.
        if (resultCode == RESULT_OK && requestCode == 100)
        {
            String text = "";
            if (data != null && data.getExtras() != null && data.getExtras().getString("CUSTOM_STATUS") != null)
            {
                text = CommonHelpers.newBuilderFromString("").append(data.getExtras().getString("CUSTOM_STATUS")).toString().trim();
                // A blank result, for example "  " trimmed to "", only refreshes the list; any
                // other text is added as a new status through message -151.
                Message msg = text.isEmpty() ? mHandler.obtainMessage(2, -132, -132) : mHandler.obtainMessage(2, -151, -151, text);
                mHandler.sendMessage(msg);
            }
            // hasChanges is set even when no CUSTOM_STATUS extra came back.
            hasChanges = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusListView != null)
            unregisterForContextMenu(statusListView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back consumes the key and closes the screen; a result is set only if something changed.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (hasChanges)
                closeScreen(true, -1);
            else
                closeScreen(false, -1);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Home closes the screen and then still passes the item to super.
                closeScreen(hasChanges, -1);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Rows are redrawn on return because the vector is shared through the cache and may have
        // changed while the screen was stopped.
        if(statusAdapter != null)
            statusAdapter.notifyDataSetChanged();

        PushService pushService = PushService.getPushService();
        if (pushService != null)
        {
            // Push callbacks reach gotPush only between onStart and onStop.
            pushService.registerPushNotifier(_instance.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(_instance.get());
        }

    }
}
