/*
 * Shows a wiki post path as list rows, with the first row as the root and each later row as one
 * post name with an arrow icon. The root's title depends on mode and the project name. Rows are
 * reused through a holder stored in the view tag. All resources come from the application context
 * taken from EngageApp.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class WikiHierarchyAdapter extends BaseAdapter {

    private final ArrayList<Post> posts;
    LayoutInflater inflater;
    int mode;
    Project project;
    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * inflater is fetched.
     */
    private final Context context = EngageApp.baseAppIntsance.get().getApplicationContext();

    public WikiHierarchyAdapter(ArrayList<Post> posts, Project project,int mode){
        this.posts = posts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.project = project;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WikiHierarchyViewHolder holder;
        View convertView1;
        // A new row is inflated and its child views are cached in the tag; a reused row takes its
        // holder back from the tag.
        if (convertView == null) {
            holder = new WikiHierarchyViewHolder();
            convertView1 = inflater.inflate(R.layout.intranet_subpages_list_item, parent, false);
            holder.titleView = convertView1.findViewById(R.id.title);
            holder.iconView = convertView1.findViewById(R.id.icon);
            holder.logoView = convertView1.findViewById(R.id.logo);
            convertView1.setTag(holder);
        } else {
            holder = (WikiHierarchyViewHolder) convertView.getTag();
            convertView1 = convertView;
        }

        Post post = posts.get(position);

        // iconView is hidden on every bind, and only the logo image is used.
        holder.iconView.setVisibility(View.GONE);
        holder.logoView.setVisibility(View.VISIBLE);
        holder.titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.event_text_color_selector));

        // The root title defaults to the wikis string, and mode 1 swaps in the post's name. Any
        // mode other than 3 then uses a non-empty project name instead. For example, mode 1 with
        // project "Docs" shows "Docs", while mode 3 always keeps the default string.
        if(position == 0){
            String name = context.getString(R.string.str_wikis);
            if(mode==1)
                name = post.name;
            if(mode!=3){
                if(project!=null){
                    if(project.name !=null && !project.name.isEmpty())
                        name = project.name;
                }
            }
            holder.titleView.setText(name);
            holder.logoView.setImageResource(R.drawable.wikis_icon);
        }else{
            holder.titleView.setText(post.name);
            holder.logoView.setImageResource(R.drawable.hierarchy_arrow);
        }

        return convertView1;
    }
    class WikiHierarchyViewHolder{

        TextView titleView;
        TextAwesome iconView;
        ImageView logoView;

    }
}
