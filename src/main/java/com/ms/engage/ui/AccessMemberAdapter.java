/*
 * Lists document access roles in a RecyclerView, with two row layouts: one for team roles and one
 * for individual members. The constructor copies the given roles into a list owned by the adapter;
 * getItemViewType picks the layout from each role's isTeam flag, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it. Team rows show up to four permission labels,
 * each hidden when its value is null or empty, while member rows show a name and a single role
 * value.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.DocumentRole;

import java.util.ArrayList;

public class AccessMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Owned by the adapter; the caller's list is copied, so later changes to that list are not
     * reflected until setData is called.
     */
    private ArrayList<DocumentRole> roles = new ArrayList<>();
    public AccessMemberAdapter(Context context, ArrayList<DocumentRole> data){
        this.context = context;
        roles.addAll(data);
    }
    @Override
    public int getItemCount() {
        return roles.size();
    }

    /**
     * Type 1 marks a team row and type 2 a member row; onBindViewHolder and onCreateViewHolder
     * both rely on these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (roles.get(position).isTeam)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        DocumentRole role = roles.get(position);
        // The holder's own view type decides the cast, which matches because onCreateViewHolder
        // built it from the same value.
        switch (holder.getItemViewType()) {
            case 1:
                TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
                teamViewHolder.nameView.setText(role.name);
                // Each permission block is shown only when its value is non-empty; because holders
                // are recycled, the GONE branch is needed to hide a block left visible by an
                // earlier row.
                if (role.adminValue != null && !role.adminValue.isEmpty()) {
                    teamViewHolder.itemView.findViewById(R.id.admin).setVisibility(View.VISIBLE);
                    teamViewHolder.adminView.setText(role.adminValue);
                }else {
                    teamViewHolder.itemView.findViewById(R.id.admin).setVisibility(View.GONE);
                }

                if (role.networkValue != null && !role.networkValue.isEmpty()) {
                    teamViewHolder.itemView.findViewById(R.id.network).setVisibility(View.VISIBLE);
                    teamViewHolder.networkView.setText(role.networkValue);
                }else {
                    teamViewHolder.itemView.findViewById(R.id.network).setVisibility(View.GONE);
                }
                if (role.guestValue != null && !role.guestValue.isEmpty()) {
                    teamViewHolder.itemView.findViewById(R.id.guest).setVisibility(View.VISIBLE);
                    teamViewHolder.guestView.setText(role.guestValue);
                }else {
                    teamViewHolder.itemView.findViewById(R.id.guest).setVisibility(View.GONE);
                }
                if (role.nonValue != null && !role.nonValue.isEmpty()) {
                    teamViewHolder.itemView.findViewById(R.id.non).setVisibility(View.VISIBLE);
                    teamViewHolder.nonView.setText(role.nonValue);
                }else {
                    teamViewHolder.itemView.findViewById(R.id.non).setVisibility(View.GONE);
                }
                break;
            case 2:
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                memberViewHolder.nameView.setText(role.getName());
                memberViewHolder.permissionView.setText(role.getRoleValue());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.access_team_item, parent, false);
                holder = new TeamViewHolder(view);
                break;
            // Any type other than 1 gets the member layout, which matches type 2 from
            // getItemViewType.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.access_member_item, parent, false);
                holder = new MemberViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Appends to the current roles rather than replacing them, so passing the same roles twice
     * shows each one twice; the whole list is then redrawn.
     */
    public void setData(ArrayList<DocumentRole> roles){
        this.roles.addAll(roles);
        notifyDataSetChanged();
    }
    /**
     * Caches the name and four permission text views of the team layout so that binding does not
     * search the view tree for them on every row.
     */
    class TeamViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView adminView;
        TextView networkView;
        TextView guestView;
        TextView nonView;

        public TeamViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            adminView = itemView.findViewById(R.id.adminPermission);
            networkView = itemView.findViewById(R.id.networkPermission);
            guestView = itemView.findViewById(R.id.guestPermission);
            nonView = itemView.findViewById(R.id.nonPermission);

        }
    }

    /**
     * Caches the name and permission text views of the member layout.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView permissionView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            permissionView = itemView.findViewById(R.id.permission);
        }
    }
}
