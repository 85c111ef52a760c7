/*
 * Shows a team's modules, with an on/off switch for each module enabled at domain level, working
 * on a list filled from Cache.tempTeamModule. Modules not enabled at domain level use a separate
 * hidden layout and nothing is bound to them. Turning a switch writes enabledAtTeamLevel onto that
 * TeamModule and sets the owning fragment's isDirty. The CHAT module is forced off and locked
 * unless canEnableChatModule(true) was called before binding.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class TeamModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * addAll copies references, so edits to these TeamModule objects also change the ones in
     * Cache.tempTeamModule.
     */
    public ArrayList<TeamModule> list=new ArrayList<>();
    Context context;
    /**
     * View types: NORAMAL for modules enabled at domain level, HIDDEN for the rest.
     */
    public static final int NORAMAL = 1;
    public static final int HIDDEN = 2;
    /**
     * Defaults to false, which locks the CHAT switch until canEnableChatModule(true) is called.
     */
    boolean chatEnabled;
    TeamModuleListFragment fragment;

    protected TeamModuleAdapter(Context context, TeamModuleListFragment fragment) {
        this.context = context;
        list.clear();
        this.list .addAll(Cache.tempTeamModule);
        this.fragment=fragment;
    }

    public void canEnableChatModule(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(list.get(position).enabledAtDomainLevel){
            return NORAMAL;
        }
        else{
            return HIDDEN;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamModule module=list.get(position);
        // Hidden rows have no fields, so only NORAMAL rows are bound.
        if(holder.getItemViewType() == NORAMAL){
            ModuleViewHolder moduleHolder=(ModuleViewHolder)holder;
            moduleHolder.nameView.setText(module.title);
            moduleHolder.descriptionView.setText(module.description);
            // The listener is removed before setChecked, or a recycled holder's old listener would
            // fire and write the previous module's state and mark the fragment dirty.
            moduleHolder.toggle.setOnCheckedChangeListener(null);
            if(module.enabledAtTeamLevel){
                moduleHolder.toggle.setChecked(true);
            }else{
                moduleHolder.toggle.setChecked(false);
            }

            // The key is compared ignoring case; the locked switch gets no listener, so it can
            // never mark the fragment dirty.
            if(module.moduleKey.equalsIgnoreCase("CHAT") && !chatEnabled){
                moduleHolder.toggle.setChecked(false);
                moduleHolder.toggle.setEnabled(false);
                moduleHolder.messageView.setVisibility(View.VISIBLE);
            }else{
                moduleHolder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if(isChecked){
                        module.enabledAtTeamLevel=true;
                    }
                    else{
                        module.enabledAtTeamLevel=false;
                    }
                    // Any change marks the fragment dirty, even if the switch is later set back to
                    // its first state.
                    fragment.isDirty=true;
                });
                // Re-enabled and message hidden because a recycled holder may come from a locked
                // CHAT row.
                moduleHolder.toggle.setEnabled(true);
                moduleHolder.messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORAMAL) {
            View v = LayoutInflater.from(context).inflate(R.layout.team_module_item, parent, false);
            return new ModuleViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.team_module_item_hind, parent, false);
            return new HiddenViewHolder(v);
        }
    }


    class HiddenViewHolder extends RecyclerView.ViewHolder {
        public HiddenViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * When a row is selected its name and icon are tinted with the theme colour, and when it is
     * cleared they go back to black.
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder {
        ImageView icon;
        TextView nameView;
        TextView messageView;
        TextView descriptionView;
        SwitchCompat toggle;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.icon);
            nameView= itemView.findViewById(R.id.name);
            messageView=itemView.findViewById(R.id.message);
            descriptionView= itemView.findViewById(R.id.description);
            toggle= itemView.findViewById(R.id.switchBtn);
        }

        @Override
        public void onItemSelected() {
            nameView.setTextColor(context.getResources().getColor(R.color.theme_color));
            // MULTIPLY blends the colour with the icon's own pixels rather than replacing them.
            icon.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.MULTIPLY));
        }

        @Override
        public void onItemClear() {
            nameView.setTextColor(context.getResources().getColor(R.color.black));
            icon.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.MULTIPLY));
        }
    }
}
