/*
 * Shows a list of AdvancedDocument folders as rows of a folder path, one row per entry in list
 * order. Rows reuse a ViewHolder kept in the view tag. The first row shows a folder image and the
 * rest an arrow, and every row hides the icon view. Item ids are the row positions.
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

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class FileHierarchyAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    private final Context context;
    private final ArrayList<AdvancedDocument> documents;

    public FileHierarchyAdapter(ArrayList<AdvancedDocument> items)
    {
        // The context comes from the application instance rather than the caller, so
        // EngageApp.baseAppIntsance must be set before construction; the list is kept by
        // reference.
        context = EngageApp.baseAppIntsance.get().getApplicationContext();
        documents = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return documents.size();
    }

    @Override
    public AdvancedDocument getItem (int position)
    {
        return documents.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so the view lookups run only when a
        // row is first inflated.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.intranet_subpages_list_item,parent,false);
            holder.title = convertView.findViewById(R.id.title);
            holder.icon = convertView.findViewById (R.id.icon);
            holder.logo = convertView.findViewById(R.id.logo);
            convertView.setTag(holder);
        }

        else holder = (ViewHolder) convertView.getTag();

        AdvancedDocument document = documents.get(position);

        holder.icon.setVisibility(View.GONE);
        holder.logo.setVisibility(View.VISIBLE);

        holder.title.setTextColor(ContextCompat.getColorStateList(context, R.color.event_text_color_selector));

        if (position == 0)
        {
            // The first row names the top of the path: a document with id "0" shows the docs cloud
            // string, and any other shows its folder name.
            String subPageName = document.id.equalsIgnoreCase("0") ? context.getString(R.string.mango_docs_cloud) : UiUtility.getFolderName(document, context);
            holder.title.setText(subPageName);
            holder.logo.setImageResource(R.drawable.hollow_files_folder);
        }
        else
        {
            holder.title.setText(UiUtility.getFolderName(document, context));
            holder.logo.setImageResource(R.drawable.hierarchy_arrow);
        }

        return convertView;
    }

    /**
     * Holds a row's views and is stored as that row's tag.
     */
    class ViewHolder
    {
        TextView title;
        TextAwesome icon;
    	ImageView logo;
    }
}
