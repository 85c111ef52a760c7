/*
 * Lets the user switch team notifications on or off and, when they are on, pick one option from a
 * string-array list. onCreateView reads the team's stored setting from MATeamsCache using the
 * parent NotificationSetting activity's teamId: -1 means off, and any other value is the ticked
 * row index. The switch listener and row clicks set the shared isDirty flag. sendSaveData sends
 * the new value only when that flag is set, copying it onto the activity before the request. The
 * inner adapter's selectedIndex is where the saved option comes from.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;

public class TeamNotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    SwitchCompat notificationSwitch;
    public static String TAG = TeamNotificationSettingsFragment.class.getSimpleName();
    public boolean isDirty = false;
    RecyclerView optionsRecyclerView;
    LinearLayout optionsLayout;
    private WeakReference<TeamNotificationSettingsFragment> selfRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.team_notification_settings_layout, container, false);
        selfRef = new WeakReference<>(this);

        // The host activity must be a NotificationSetting; its header bar gets the
        // edit-notifications title.
        NotificationSetting activity = (NotificationSetting) getActivity();
        if(activity != null) {
            activity.headerBar.setActivityName(getString(R.string.str_edit_notifications), activity, true);
        }

        notificationSwitch = (SwitchCompat) view.findViewById(R.id.team_notifications_setting_switch);
        MAThemeUtil.INSTANCE.setSwitchColor(notificationSwitch);
        // selfRef was created just above, so get() returns this fragment as the listener.
        notificationSwitch.setOnCheckedChangeListener(selfRef.get());

        optionsLayout = (LinearLayout) view.findViewById(R.id.team_notif_options_layout);
        optionsRecyclerView = (RecyclerView) view.findViewById(R.id.teamNotifOptionsRecyclerView);
        optionsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getParentActivity()));
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionAdapter = new TeamNotifOptionAdapter(getActivity(), getResources().getStringArray(R.array.team_notif_options));
        optionsRecyclerView.setAdapter(optionAdapter);

        // The listener is already attached, so any setChecked below that changes the switch state
        // also runs onCheckedChanged and sets isDirty.
        this.selectedOption= MATeamsCache.getProject(getParentActivity().teamId).notificationSetting;
        // A stored value of 2 ticks the third row and shows the options with the switch on.
        if(selectedOption != -1) {
            optionAdapter.selectedIndex = selectedOption;
            notificationSwitch.setChecked(true);
            optionsLayout.setVisibility(View.VISIBLE);

        } else {
            notificationSwitch.setChecked(false);
            optionsLayout.setVisibility(View.GONE);
        }

        return view;
    }

    private NotificationSetting getParentActivity() {
        return (NotificationSetting) getActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (notificationSwitch != null) {
            // Visibility follows the switch. The adapter keeps its selectedIndex while the rows
            // are hidden, so turning the switch back on shows the same tick.
            optionsLayout.setVisibility(notificationSwitch.isChecked() ? View.VISIBLE : View.GONE);
        }
        isDirty = true;
    }

    int selectedOption = -1;
    TeamNotifOptionAdapter optionAdapter;


    // Sends the selected option, or -1 when notifications are switched off
    protected void sendSaveData() {
        if (isDirty) {
            // With the switch on and row 1 ticked, this sends "1". With the switch off, it sends
            // "-1" whatever row is ticked. With the switch on and no row ticked, selectedIndex is
            // still -1, so "-1" is sent.
            selectedOption = notificationSwitch.isChecked() ? optionAdapter.selectedIndex : -1;
            // the screen's answer handler and result read the choice from the activity
            getParentActivity().selectedOption = selectedOption;
            RequestUtility.setGroupNotificationSetting(getParentActivity(), selectedOption + "", getParentActivity().teamId);
        }
    }


    /**
     * Single-choice list over the option strings; selectedIndex of -1 means no row is ticked.
     */
    public class TeamNotifOptionAdapter extends RecyclerView.Adapter<TeamNotifOptionAdapter.OptionViewHolder>{

        String[] options;
        int selectedIndex = -1;
        private LayoutInflater inflater;

        TeamNotifOptionAdapter(Context context, String[] options){
            this.inflater = LayoutInflater.from(context);
            this.options = options;
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.title.setText(options[position]);
            // The click handler captures the bound position. notifyDataSetChanged rebinds every
            // row so only the new row shows the tick, and the handler sets the enclosing
            // fragment's isDirty.
            holder.itemView.setOnClickListener( (v) -> {
                selectedIndex = position;
                notifyDataSetChanged();
                isDirty=true;
            });
            holder.tickImage.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.filter_option_item, parent, false);
            return new OptionViewHolder(view);
        }


        class OptionViewHolder extends RecyclerView.ViewHolder{

            TextView title;
            ImageView tickImage;

            OptionViewHolder(View view) {
                super(view);
                title = (TextView)view.findViewById(R.id.filterHeader);
                tickImage = (ImageView) view.findViewById(R.id.filterTickImg);
                Drawable unwrappedDrawable=tickImage.getDrawable();
                // Tints the tick drawable with the theme colour, using the enclosing fragment's
                // context.
                unwrappedDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);

            }
        }
    }
}
