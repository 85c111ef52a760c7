/*
 * Lists the recent active teams as selectable rows and keeps the selection in the shared
 * Cache.selectedFilterTeam collection of team ids. setData copies MATeamsCache.recentActiveTeam
 * into the adapter's own list, which getItemCount and onBindViewHolder read, so the adapter sees
 * later changes to that list only after setData is called again. Binding styles each row by
 * whether its id is in the selection, and a tap toggles that membership, notifies the host
 * activity through filterTeamChange, and rebinds the row.
 */
package com.ms.engage.ui.feed;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class TeamFilterAdapter extends RecyclerView.Adapter<TeamFilterAdapter.TeamFilterViewHolder> {


    /**
     * The adapter's own copy of the team list, refilled by setData.
     */
    ArrayList<Project> projects = new ArrayList<>();
    BaseFeedListActivity activity;

    public TeamFilterAdapter(BaseFeedListActivity activity) {
        // setData does not use activity, so the list can be filled before activity is assigned;
        // activity must be set before any holder is created, because the holder reads it.
        setData();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public void onBindViewHolder(TeamFilterViewHolder holder, final int i) {

        final Project project = projects.get(i);

        holder.nameView.setText(project.name);
        processView(holder.avatarView, project);

        // Selected rows get bold themed text, a shaped background with a 4-pixel stroke and a
        // visible check; the else branch resets each of these, because recycled holders keep the
        // previous row's styling.
        if (Cache.selectedFilterTeam.contains(project.id)) {
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(holder.nameView);
            // Photo shape 2 picks the circle background and any other value the rounded one,
            // matching the circular avatar that processView uses for shape 2.
            holder.containerView.setBackgroundResource((Utility.getPhotoShape(activity) == 2)
                    ? R.drawable.compose_item_circle_bg : R.drawable.compose_item_round_bg);
            // The cast requires the chosen background to be a GradientDrawable, which is what
            // provides setStroke for the selection outline.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.containerView.getBackground();
            gradientDrawable.setStroke(4, ContextCompat.getColor(activity, R.color.compose_tab_selected));
            holder.containerView.setBackground(gradientDrawable);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.nameView.setTypeface(Typeface.DEFAULT);
            holder.containerView.setBackgroundResource(0);
            holder.checkView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the team id: an absent id is added and a present one removed, so two
                // taps leave the selection as it was.
                if (!Cache.selectedFilterTeam.contains(project.id)) {
                    Cache.selectedFilterTeam.add(project.id);
                } else {
                    Cache.selectedFilterTeam.remove(project.id);
                }

                if (activity != null) {
                    activity.filterTeamChange();
                }

                // Rebinds only the tapped row, using the position captured when it was bound.
                TeamFilterAdapter.this.notifyItemChanged(i);
            }
        });
    }

    @Override
    public TeamFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamFilterViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.team_filter_item, parent, false)
        );
    }

    /**
     * Shows the team's photo, or its placeholder, in the given view.
     */
    public void processView(SimpleDraweeView photoView, Project model) {
        // Does nothing when either the view or the team is null.
        if (photoView == null || model == null) {
            return;
        }

        photoView.setVisibility(View.VISIBLE);

        // Shape 2 turns on circular rounding, but only if the hierarchy already has rounding
        // params.
        if (Utility.getPhotoShape(activity) == 2) {
            RoundingParams roundingParams = photoView.getHierarchy().getRoundingParams();
            if(roundingParams!=null) {
                roundingParams.setRoundAsCircle(true);
                photoView.getHierarchy().setRoundingParams(roundingParams);
            }
            // A bgColor of 0 counts as unset; the next colour is stored on the team once, so later
            // binds reuse it.
            if (model.bgColor == 0) {
                model.bgColor = UiUtility.getNextColor();
            }
        }

        photoView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activity, model));
        // A team flagged with a default photo, or with no URL, loads Uri.EMPTY and keeps the
        // placeholder; otherwise spaces in the URL are encoded, so team photo.png becomes
        // team%20photo.png.
        photoView.setImageURI((model.hasDefaultPhoto || model.profileImageUrl == null) ?
                Uri.EMPTY : Uri.parse(model.profileImageUrl.replaceAll(" ", "%20")));
    }

    public void setData() {
        // Clears before copying, so repeated calls do not duplicate teams.
        projects.clear();
        projects.addAll(MATeamsCache.recentActiveTeam);
    }

    /**
     * Non-static, so it can read the adapter's activity for the tint colour.
     */
    class TeamFilterViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        View containerView;
        TextView nameView;
        View checkView;

        public TeamFilterViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.team_img);
            nameView = itemView.findViewById(R.id.team_name);
            containerView = itemView.findViewById(R.id.container);
            // The check view is then cast to ImageView and tinted with the theme colour, so
            // check_img in the layout must be an ImageView.
            checkView = itemView.findViewById(R.id.check_img);
            ((ImageView)checkView).setColorFilter(ContextCompat.getColor(activity, R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }

    }
}
