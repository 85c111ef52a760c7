/*
 * Lets the user pick one acknowledgement message type and returns the choice to the caller. Rows
 * are built from two parallel string arrays, titles and summaries, into an AckType vector that is
 * shared with CreateAckTypeMsgAdapter. The starting choice comes from the "selectedIndex" extra
 * and defaults to 0. A row tap updates the checked flags and the preview bubble, then refreshes
 * the adapter. Done returns the selected index as the result code. The header logo and the back
 * key instead return 100, and both exits slide the screen out toward the bottom.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class CreateAckMsgScreen extends EngageBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * The same vector is held by the adapter, so flag changes here show up after
     * notifyDataSetChanged.
     */
    private Vector<AckType> ackTypes;
	private CreateAckTypeMsgAdapter typeAdapter;
	private int selectedIndex;
	/**
	 * Soft reference to this activity, used wherever a context or listener is passed below.
	 */
	private SoftReference<CreateAckMsgScreen> activityRef;

    /**
     * The exit path for the logo and the back key: result code 100, then finish with the bottom
     * transition.
     */
    private void restoreRecentModels(){
        isActivityPerformed=true;
        setResult(100);
        finish();
        UiUtility.endActivityTransitionToBottom(activityRef.get());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        isActivityPerformed =true;
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            restoreRecentModels();
        } else if (id == R.id.action_btn || id == R.id.image_action_btn) {
            // The tag holds the resource id of the button's label or icon, so Done may arrive as
            // either the string id or the drawable id.
            int buttonIcon = Utility.getViewTag(v);
            if (buttonIcon == R.string.done || buttonIcon == R.drawable.done) {
                isActivityPerformed = true;
                // the selected index is returned as the result code
                setResult(selectedIndex);
                finish();
                UiUtility.endActivityTransitionToBottom(activityRef.get());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new SoftReference<>(this);
        setContentView(R.layout.create_new_ack_msg);
        Toolbar mToolbar = findViewById(R.id.headerBar);
        MAToolBar toolbar = new MAToolBar(activityRef.get(), mToolbar);
        toolbar.removeAllActionViews();
        toolbar.setActivityNameWithImages(getString(R.string.str_add_ack), activityRef.get(), R.drawable.logo_with_arrow, -1,  UiUtility.getHeaderBarSelector());
        toolbar.setTextButtonActionWithoutDivider(R.string.done, getString(R.string.done).toUpperCase (), activityRef.get(),-1, UiUtility.getHeaderBarSelector(), ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));
        toolbar.setTitleTextColor(R.color.header_bar_title_txt_color);
        Intent intent = getIntent();
        if(intent !=null && intent.getExtras()!=null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // This index is used directly by updateCheckedState, so it must lie within the
                // option count or that call throws.
                selectedIndex = bundle.getInt("selectedIndex", 0);
            }
        }

        final String[] optionArr = getResources().getStringArray(R.array.create_ack_type_msg_options);
        String[] summaryArr = getResources().getStringArray(R.array.create_ack_type_msg_summry_options);

        Vector<AckType> vOptions = new Vector<>();
        // Titles and summaries pair up by index. summaryArr must be at least as long as optionArr.
        for (int i = 0; i < optionArr.length; i++) {
            AckType at = new AckType();
            at.title = optionArr[i];
            at.summary = summaryArr[i];
            at.checked = false;
            vOptions.add(at);
        }

        ackTypes = vOptions;
        // The flags and bubble are set before the adapter exists, so the first draw already shows
        // the starting choice.
        updateCheckedState(selectedIndex);
        updateBubbleImage(selectedIndex);

        typeAdapter = new CreateAckTypeMsgAdapter(getApplicationContext(), R.layout.single_choice_checkmark_with_summary_item_layout, ackTypes);
        ListView lv = findViewById(R.id.ack_type_list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(typeAdapter);
        lv.setOnItemClickListener(activityRef.get());
        // Shows the user's profile image when it is loaded. Otherwise it shows default_img with
        // text derived from the full name.
        if(Engage.myUser!=null && Engage.myUser.profileImage!=null){
            findViewById(R.id.default_img).setVisibility(View.GONE);
            findViewById(R.id.profile_image).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.profile_image)).setImageDrawable(Engage.myUser.profileImage);
        }
        else{
            findViewById(R.id.profile_image).setVisibility(View.GONE);
            findViewById(R.id.default_img).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.default_img)).setText(Utility.getDefaultSingleConversationName(Engage.myFullName));
        }
    }

    /**
     * Clears every flag and then sets one, so at most one AckType is checked at any time.
     */
    private void updateCheckedState(int selIdx) {
        for (int i = 0; i < ackTypes.size(); ++i) {
            ackTypes.get(i).checked = false;
        }
        ackTypes.get(selIdx).checked = true;
    }

    private void updateBubbleImage(int selIdx) {
        // Only indices 0 and 1 have a bubble image. Any other index leaves the previous image in
        // place.
        switch (selIdx) {
            case 0:
                ((ImageView) findViewById(R.id.bubble_inner_label)).setImageResource(R.drawable.tap);
                break;
            case 1:
                ((ImageView) findViewById(R.id.bubble_inner_label)).setImageResource(R.drawable.initials);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // This position is what the Done button later returns as the result code.
        selectedIndex = position;
        updateCheckedState(position);
        updateBubbleImage(position);
        typeAdapter.notifyDataSetChanged();
    }

    protected class AckType {
        String title;
        String summary;
        boolean checked;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the header logo, returning 100 rather than the selection, and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            restoreRecentModels();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
