package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;

/**
 * Stands in for a module of a team the user has not joined: tells what the team is and offers the
 * join button, or shows the server's answer once a join request is pending. The button is handled
 * by the hosting project screen (its onClick sends the join request, type 126).
 */
public class ProjectJoinFragment extends Fragment {

    private Project project;

    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_footer_layout, container, false);
        if (project == null)
            return view;
        TextView joinText = view.findViewById(R.id.join_txt);
        joinText.setText(project.description != null && !project.description.isEmpty() ? project.description : joinMessage());

        View joinBtn = view.findViewById(R.id.join_btn);
        // Departments (teamType 3) and special teams cannot be joined from here.
        if (!project.convSpecialType && project.otherUsersCanJoin && project.teamType != 3) {
            joinBtn.setVisibility(View.VISIBLE);
            joinBtn.setTag("from");
            if (getActivity() instanceof View.OnClickListener)
                joinBtn.setOnClickListener((View.OnClickListener) getActivity());
        } else {
            joinBtn.setVisibility(View.GONE);
        }
        TextView summary = view.findViewById(R.id.joinSummary);
        if (Cache.jointReqTeamList.containsKey(project.id)) {
            joinBtn.setVisibility(View.GONE);
            summary.setText(Cache.jointReqTeamList.get(project.id));
            summary.setVisibility(View.VISIBLE);
        } else {
            summary.setVisibility(View.GONE);
        }
        return view;
    }

    private String teamName() {
        switch (project.teamType) {
            case 1:
                return ConfigurationCache.ProjectSingularName;
            case 2:
                return ConfigurationCache.GroupSingularName;
            case 3:
                return ConfigurationCache.DepartmentSingularName;
            default:
                return "Opportunity";
        }
    }

    private String joinMessage() {
        String team = teamName();
        if (project.isPrivate) {
            if (!project.convSpecialType && project.otherUsersCanJoin && project.teamType != 3) {
                return String.format(getString(R.string.str_join_private_team), "'" + project.name + "' " + team, team, team, team);
            }
            return String.format(getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", team);
        }
        return String.format(getString(R.string.str_join_public_team), team, team);
    }
}
