/*
 * Runs a two-level picker for award or greeting categories, chosen by the isGreeting extra, inside
 * the single content_frame container. Each level is a SelectAwardCategoryFragment swapped into
 * that frame: the top level while selectedCategoryId is null, the sub-category level after
 * requestSubCategory sets it. A level is built from Cache when the list is already filled;
 * otherwise a request goes out, cacheModified posts message 2 to mHandler, and handleUI then swaps
 * in the matching fragment. The back arrow leaves the sub-category level for the category level,
 * and finishes the activity only from the top level.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AwardCategoryListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null while the top-level category list is shown, and the chosen category id while its
     * sub-categories are shown; the back arrow and onRefresh both branch on it.
     */
    private String selectedCategoryId;
    private MAToolBar toolBar;
    private ProgressBar progressBar;
    private FrameLayout contentFrame;
    /**
     * Weak self-reference handed to the toolbar and to the colour lookup in enableSelectBtn.
     */
    private WeakReference<AwardCategoryListScreen> activityRef;
    public String selSubCat;
    /**
     * Set by the back arrow so that a sub-category response arriving after the user went back does
     * not replace the category list; requestSubCategory clears it on each new request.
     */
    public boolean isSubCategoryRequestCanceled = false;
    /**
     * Read once from the launching intent; it picks greeting lists, requests and titles over award
     * ones in every branch below.
     */
    public boolean isGreeting =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_award_category_list);
        progressBar = findViewById(R.id.progress_bar);
        contentFrame = findViewById(R.id.content_frame);

        // Both extras are optional; without them selSubCat stays null and isGreeting stays false,
        // so the screen shows award categories.
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras.containsKey("selSubCat")) {
                selSubCat = extras.getString("selSubCat");
            }
            if(extras.containsKey("isGreeting")) {
                isGreeting = extras.getBoolean("isGreeting",false);
            }
        }

        final Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(),toolbar);
        // The title is the formatted direct-message string with the greeting word substituted when
        // isGreeting is true, and the give-an-award string otherwise.
        toolBar.setActivityName(isGreeting?String.format(getString(R.string.send_a_direct_messages),getString(R.string.str_greeting)):getString(R.string.str_give_an_award),AwardCategoryListScreen.this,true);

        // From the sub-category level this returns to the category level without finishing;
        // isActivityPerformed is set only on the path that actually closes the screen.
        toolbar.setNavigationOnClickListener(v-> {
            if(selectedCategoryId != null){
                isSubCategoryRequestCanceled = true;
                restoreRecentModels();
            } else {
                isActivityPerformed = true;
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches reset to the top level on every resume and drop any selected category; the
        // greeting branch repeats the greeting path of restoreRecentModels inline.
        if(isGreeting)
        {
            toolBar.removeAllActionViews();
            selectedCategoryId = null;
            showProgressBar();
            if (Cache.greetingCategoryList != null && Cache.greetingCategoryList.size() != 0) {
                storeRecentModels();
            } else {
                RequestUtility.sendGreetingCategoryListRequest(AwardCategoryListScreen.this, false);
            }
        }else {
            restoreRecentModels();
        }
    }

    /**
     * Despite its name, this resets to the award or greeting category list: it clears the selection and action
     * buttons, then shows the cached list or fetches it.
     */
    private void restoreRecentModels() {
        toolBar.removeAllActionViews();
        selectedCategoryId = null;
        // content_frame is made invisible here and is made visible again only through the public
        // hideProgressBar.
        showProgressBar();
        // A null or empty cached list counts as missing and triggers a request; false is passed
        // where onRefresh passes true.
        if(isGreeting ? (Cache.greetingCategoryList != null && Cache.greetingCategoryList.size() != 0)
                : (Cache.awardCategoryList != null && Cache.awardCategoryList.size() != 0)){
            storeRecentModels();
        } else if (isGreeting) {
            RequestUtility.sendGreetingCategoryListRequest(AwardCategoryListScreen.this, false);
        } else {
            RequestUtility.sendAwardCategoryListRequest(AwardCategoryListScreen.this, false);
        }
    }

    /**
     * replace() discards whatever fragment was in content_frame, including a sub-category one, so
     * the back arrow's call through restoreRecentModels always lands on a fresh top-level list.
     */
    private void storeRecentModels() {
        updateTitleView(getString(R.string.str_select_category));
        SelectAwardCategoryFragment selectAwardCategoryFragment = new SelectAwardCategoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, selectAwardCategoryFragment, "SelectAwardCategoryFragment").commit();
    }

    /**
     * The tag "SelectAwardSubCategoryFragment" is what onClick looks up, and the Select button
     * added here passes this activity as its click listener, so its taps reach onClick.
     */
    private void launchCameraCapture() {
        SelectAwardCategoryFragment selectAwardSubCategoryFragment = new SelectAwardCategoryFragment();
        selectAwardSubCategoryFragment.setIsSubCategoryView(true,selectedCategoryId);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, selectAwardSubCategoryFragment, "SelectAwardSubCategoryFragment").commit();
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.select_str, getString(R.string.select_str), this);

    }

    /**
     * INVISIBLE rather than GONE keeps the frame's layout space while loading.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Only responses the base class left unhandled, and only of the four list request types, reach
     * the UI, as message 2 with the request type in arg1; everything else is returned untouched.
     */
    @Override
    public MResponse cacheModified(MTransaction arg) {
        MResponse mResponse = super.cacheModified(arg);
        Message msg;
        String errorText = mResponse.errorString;
        int reqType = arg.requestType;

        // category (77, 512) and sub-category (78, 513) list requests
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                if (reqType == 77 || reqType == 78
                        || reqType == 512 || reqType == 513) {
                    // Null or blank error text is not posted, but message 2 is still sent below.
                    if (errorText != null && errorText.trim().length() > 0) {
                        Message errMsg = mHandler.obtainMessage(-1, 0, 0, errorText);
                        mHandler.sendMessage(errMsg);
                    }
                    // handleUI reads only what and arg1, so an error response triggers the same
                    // fragment swap from cache as a success does.
                    msg = mHandler.obtainMessage(2, reqType, 4);
                }else
                    return mResponse;
            } else {
                if (reqType == 77 || reqType == 78
                        || reqType == 512 || reqType == 513) {
                    // On success the transaction's extraInfo rides along as the message object.
                    msg = mHandler.obtainMessage(2, reqType, 3, arg.extraInfo);
                }else
                    return mResponse;
            }
            mHandler.sendMessage(msg);
            return mResponse;
        }
        return mResponse;
    }

    /**
     * Only the text colour changes, so the button still receives clicks; this does nothing when
     * the toolbar holds no action_btn view.
     */
    public void enableSelectBtn(boolean isEnable) {
        TextView actionBarButton = toolBar.toolbar.findViewById(R.id.action_btn);
        if (actionBarButton != null) {
            actionBarButton.setTextColor(ContextCompat.getColor(
                    activityRef.get(),
                    isEnable ? R.color.header_bar_title_txt_color : R.color.white_transparent));
        }
    }

    @Override
    public void handleUI(Message msg) {
        // A request type matches at most one of the two checks. Category responses rebuild the top
        // level; sub-category responses rebuild the sub level unless the user already went back.
        if (msg.what == 2) {
            if(msg.arg1 == 77 || msg.arg1 == 512 ){
                storeRecentModels();
            }if((msg.arg1 == 78 ||
                    msg.arg1 == 513) && !isSubCategoryRequestCanceled){
                launchCameraCapture();
            }
        }
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Select is forwarded to the sub-category fragment found by its tag; when none is attached the
     * tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            Fragment selSubCategoryFrag = getSupportFragmentManager().findFragmentByTag("SelectAwardSubCategoryFragment");
            if (selSubCategoryFrag != null) {
                ((SelectAwardCategoryFragment) selSubCategoryFrag).handleSelected();
            }
        }
         else {
            super.onClick(v);
        }
    }

    /**
     * Re-requests whichever level is showing, passing true where the other call sites pass false;
     * the reply comes back through cacheModified like any other.
     */
    @Override
    public void onRefresh(){
        if(isGreeting)
        {
            if(selectedCategoryId == null){
                RequestUtility.sendGreetingCategoryListRequest(this, true);
            }else {
                RequestUtility.sendGreetingSubCategoryListRequest(this, selectedCategoryId,true);
            }
        }
        else
        {
            if(selectedCategoryId == null){
                RequestUtility.sendAwardCategoryListRequest(this, true);
            }else {
                RequestUtility.sendAwardSubCategoryListRequest(this, selectedCategoryId,true);
            }
        }

    }

    /**
     * The selection is stored before any request so that refresh and back navigation already treat
     * the screen as the sub-category level. For example, picking a category whose cached subAwards
     * is empty sends a request and shows the list when the reply arrives, while a category with
     * cached sub-awards is shown at once.
     */
    public void requestSubCategory(String selectedButtonValue){
        selectedCategoryId = selectedButtonValue;
        isSubCategoryRequestCanceled = false;
        showProgressBar();
        if(isGreeting)
        {
            updateTitleView(getString(R.string.str_select_greeting));
            // Expects the chosen id to have an entry in the cached greeting list.
            if(Cache.greetingCategoryList.getElement(selectedCategoryId).subAwards.size() == 0){
                RequestUtility.sendGreetingSubCategoryListRequest(this, selectedButtonValue, false);
            } else {
                launchCameraCapture();
            }
        }
        else
        {
            updateTitleView(getString(R.string.str_select_award));
            if(Cache.awardCategoryList.getElement(selectedCategoryId).subAwards.size() == 0){
                RequestUtility.sendAwardSubCategoryListRequest(this, selectedButtonValue, false);
            } else {
                launchCameraCapture();
            }
        }
    }

    /**
     * Sets the separate title_view text, not the toolbar's activity name set in onCreate.
     */
    public void updateTitleView(String title){
        ((TextView)findViewById(R.id.title_view)).setText(title);
    }
}
