/*
 * Supplies grouped colleague profile sections to an expandable list. Each group has a header
 * KeyValue, and its children are read from parallel title and value vectors at the same group and
 * child index. getGroupView renders the header's value in bold. getChildView picks a row pattern
 * from the header key: one title/value pair, a phone number with an optional desk extension, or up
 * to three (education) or four (experience) decoded label/value pairs. The constructor and
 * setDataList keep their own outer vectors, but the inner vectors stay shared with the caller. A
 * ViewHolder on each reused row lets the same layout serve every section.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

/**
 * The Class ColleagueInfoExpandableListAdapter.
 */
public class ColleagueInfoExpandableListAdapter extends BaseExpandableListAdapter {

    /** The value groups. */
    private Vector<Vector<KeyValue>> valueGroups;

    /** The title groups. */
    private Vector<Vector<KeyValue>> titleGroups;

    /** The group headers. */
    private Vector<KeyValue> groupHeaders;

    /** The value groups copy. */
    private Vector<Vector<KeyValue>> valueGroupsCopy;
    /**
     * Held softly, so get() can return null once memory is reclaimed; it is used for inflating
     * rows and reading the desk-extension string.
     */
    private final SoftReference<Context> contextRef;

    /**
     * Instantiates a new colleague info expandable list adapter.
     *
     * @param activity the activity
     * @param context the context
     * @param valueGroupsArg the value groups arg
     * @param headers the headers
     * @param titleGroupsArg the title groups arg
     */
    public ColleagueInfoExpandableListAdapter(Activity activity,Context context, Vector<Vector<KeyValue>> valueGroupsArg, Vector headers, Vector<Vector<KeyValue>> titleGroupsArg) {
        // The activity argument is not stored. Each outer vector is copied into a new Vector, so
        // adding or removing groups on the caller's side does not change the adapter.
        // valueGroupsCopy takes a snapshot of the just-copied value groups.
        contextRef = new SoftReference<>(context);
        this.valueGroups = new Vector<>(valueGroupsArg);
        this.titleGroups = new Vector<>(titleGroupsArg) ;
        this.groupHeaders = new Vector<>(headers);
        this.valueGroupsCopy = new Vector<>(valueGroups);
    }

    /**
     * The Class ViewHolder.
     */
    public class ViewHolder{

        /** The title and value labels. */
        public TextView title1, title2, title3, title4, value1, value2, value3, value4;
    }

    /**
     * Returns null instead of throwing when the group or child index is out of range. Example: a
     * group with 2 values and childPosition 2 gives null. Because getChildrenCount counts titles,
     * a child index can exceed the value count.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if(valueGroups.isEmpty() || groupPosition >= valueGroups.size() )
            return null;
        Vector<KeyValue> pVector = valueGroups.get(groupPosition);
        if(pVector.isEmpty() || pVector.size() <= childPosition  )
            return null;
        return pVector.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child has the same id, 0, so hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {


        // Rows are reused across sections, so each branch below sets the visibility of every label
        // it relies on rather than trusting the recycled state.
        final ViewHolder holder;

        if(convertView == null){
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            convertView = inflater.inflate(R.layout.colleague_info_expandable_child_layout, parent, false);
            holder.title1 = convertView.findViewById(R.id.exp_edu_label_1);
            holder.title2 = convertView.findViewById(R.id.exp_edu_label_2);
            holder.title3 = convertView.findViewById(R.id.exp_edu_label_3);
            holder.title4 = convertView.findViewById(R.id.exp_edu_label_4);
            holder.value1 = convertView.findViewById(R.id.exp_edu_1);
            holder.value2 = convertView.findViewById(R.id.exp_edu_2);
            holder.value3 = convertView.findViewById(R.id.exp_edu_3);
            holder.value4 = convertView.findViewById(R.id.exp_edu_4);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }


        // These four sections show a single pair. A title or value missing at this index becomes
        // an empty string rather than a hidden view. Example: 3 titles but 2 values make child 2's
        // value blank.
        if (groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO) ||
                groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_ABOUT_ME)||
                groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)||
                groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {


            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);

            if (titleGroups.get(groupPosition).size() > childPosition) {
                holder.title1.setText(titleGroups.get(groupPosition).
                        get(childPosition).toString());
            }else {
                holder.title1.setText("");
            }

            if(valueGroups.get(groupPosition).size() > childPosition){
                holder.value1.setText(valueGroups.get(groupPosition).get(childPosition).toString());
            }else {
                holder.value1.setText("");
            }

            holder.title2.setVisibility(View.GONE);
            holder.title3.setVisibility(View.GONE);
            holder.title4.setVisibility(View.GONE);
            holder.value2.setVisibility(View.GONE);
            holder.value3.setVisibility(View.GONE);
            holder.value4.setVisibility(View.GONE);

        }

        else if (groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_OVERVIEW) ||
                groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
            Vector<String> ext;
            // A phone entry holds a number and an optional desk extension joined by
            // COLLEAGUE_PROFILE_SEPARATOR_CHARACTER. The literal "NULL" marks a missing part.
            // value2 starts hidden on this path and is shown only when an extension is present.
            if(titleGroups.get(groupPosition).get(childPosition).key.equals(Constants.PROFILE_OVERVIEW_PHONE_NUMBER)){

                holder.title1.setVisibility(View.VISIBLE);
                holder.value1.setVisibility(View.VISIBLE);
                holder.title2.setVisibility(View.GONE);
                holder.title3.setVisibility(View.GONE);
                holder.title4.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);
                // Hiding is driven per part. Example: a decoded list of "NULL" and "12" hides
                // value1 and shows value2 as the desk-extension prefix followed by "12". If only
                // one part comes back, value2 keeps the GONE set just above.
                ext = Utility.decodeString(valueGroups.get(groupPosition).get(childPosition)
                        .toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                String phoneNumberLabel = titleGroups.get(groupPosition).get(childPosition).toString();
                holder.title1.setText(phoneNumberLabel);

                if(ext != null && ext.size() > 0){
                    if(ext.get(0) != null)
                    {
                        if(!ext.get(0).equals("NULL"))
                            holder.value1.setText(ext.get(0));
                        else
                            holder.value1.setVisibility(View.GONE);
                    }
                    if(ext.size() > 1 && ext.get(1) != null){
                        if(!ext.get(1).equals("NULL")){
                            String desk_ext = contextRef.get().getString(R.string.str_desk_extn) + ext.get(1);
                            holder.value2.setText(desk_ext);
                            holder.value2.setVisibility(View.VISIBLE);
                        }else
                            holder.value2.setVisibility(View.GONE);
                    }
                }
            }else{
                // Non-phone overview and contact entries are read without range checks, so here
                // the title and value vectors of a group must be at least as long as its children
                // count.
                holder.title1.setVisibility(View.VISIBLE);
                holder.value1.setVisibility(View.VISIBLE);
                holder.title1.setText(titleGroups.get(groupPosition).
                        get(childPosition).toString());
                holder.value1.setText(valueGroups.get(groupPosition).get(childPosition).toString());

                holder.title2.setVisibility(View.GONE);
                holder.title3.setVisibility(View.GONE);
                holder.title4.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);

            }
        }

        else if (groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_EDUCATION)){
            // Labels and values are decoded in parallel, and the labels list must have an entry at
            // every index whose value is shown. Example: values "BSc", "NULL", "2010" show rows 1
            // and 3 and hide row 2.
            Vector<String> labels = Utility.decodeString(titleGroups.get(groupPosition).get(childPosition)
                    .toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
            Vector<String> values = Utility.decodeString(valueGroups
                    .get(groupPosition).get(childPosition)
                    .toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


            // The fourth pair is always hidden for education, and the first three start visible so
            // that a row reused from another section is reset before the per-value checks hide
            // empty parts.
            holder.title2.setVisibility(View.VISIBLE);
            holder.title3.setVisibility(View.VISIBLE);
            holder.title4.setVisibility(View.GONE);
            holder.value2.setVisibility(View.VISIBLE);
            holder.value3.setVisibility(View.VISIBLE);
            holder.value4.setVisibility(View.GONE);
            // title1 and value1 are set back to VISIBLE here, so a reused row shows them again.
            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);
            int size = values.size();
            if (size > 0 && values.get(0) != null && !values.get(0).equals("NULL")){
                holder.value1.setText(values.get(0));
                holder.title1.setText(labels.get(0));
            }else{
                holder.title1.setVisibility(View.GONE);
                holder.value1.setVisibility(View.GONE);
            }

            if (size > 1 && values.get(1) != null && !values.get(1).equals("NULL")){
                holder.value2.setText(values.get(1));
                holder.title2.setText(labels.get(1));
            }else{
                holder.title2.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }

            if (size > 2 && values.get(2) != null && !values.get(2).equals("NULL")){
                holder.value3.setText(values.get(2));
                holder.title3.setText(labels.get(2));
            }else{
                holder.title3.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
            }
        }

        // Display experience section in profile
        else if (groupHeaders.get(groupPosition).key.equals(Constants.PROFILE_SECTION_EXPERIENCE)){
            // Same decoding as education but with four pairs, so every label starts visible and is
            // hidden only where its value is missing or "NULL".
            Vector<String> labels = Utility.decodeString(titleGroups.get(groupPosition).get(childPosition)
                    .toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
            Vector<String> values = Utility.decodeString(valueGroups
                    .get(groupPosition).get(childPosition)
                    .toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


            holder.title2.setVisibility(View.VISIBLE);
            holder.title3.setVisibility(View.VISIBLE);
            holder.title4.setVisibility(View.VISIBLE);
            holder.value2.setVisibility(View.VISIBLE);
            holder.value3.setVisibility(View.VISIBLE);
            holder.value4.setVisibility(View.VISIBLE);
            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);
            int size = values.size();
            if (size > 0 && values.get(0) != null && !values.get(0).equals("NULL")){
                holder.value1.setText(values.get(0));
                holder.title1.setText(labels.get(0));
            }else{
                holder.title1.setVisibility(View.GONE);
                holder.value1.setVisibility(View.GONE);
            }

            if (size > 1 && values.get(1) != null && !values.get(1).equals("NULL")){
                holder.value2.setText(values.get(1));
                holder.title2.setText(labels.get(1));
            }else{
                holder.title2.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }

            if (size > 2 && values.get(2) != null && !values.get(2).equals("NULL")){
                holder.value3.setText(values.get(2));
                holder.title3.setText(labels.get(2));
            }else{
                holder.title3.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
            }

            if (size > 3 && values.get(3) != null && !values.get(3).equals("NULL")){
                holder.value4.setText(values.get(3));
                holder.title4.setText(labels.get(3));
            }else{
                holder.title4.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from titleGroups, not valueGroups, so each section's title vector
        // decides how many rows appear.
        return titleGroups.get(groupPosition).size();
    }

    @Override
    public Vector getGroup(int groupPosition) {
        // Returns the group's value vector itself, not a copy, so changes to it show in the list.
        return valueGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupHeaders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            convertView = inflater.inflate(R.layout.colleague_info_expandable_header_layout, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.header_label);
        tv.setTypeface(null, Typeface.BOLD);
        // The header's value is displayed, while its key is what getChildView matches to choose
        // the row pattern.
        tv.setText(groupHeaders.get(groupPosition).value);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, since getChildId always returns 0.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets the data list.
     *
     * @param dataGroups the data groups
     * @param headers the headers
     * @param titleGroups the title groups
     */
    public void setDataList(Vector<Vector<KeyValue>> dataGroups, Vector headers, Vector<Vector<KeyValue>> titleGroups) {

        // Clears and refills the existing vectors in place rather than replacing them, creating
        // them only if null. It does not call notifyDataSetChanged itself.
        if (valueGroups != null)
            valueGroups.clear();
        else
            valueGroups = new Vector<>();
        valueGroups.addAll(dataGroups);

        if (this.titleGroups != null)
            this.titleGroups.clear();
        else
            this.titleGroups = new Vector<>();
        this.titleGroups.addAll(titleGroups);

        if (groupHeaders == null)
            groupHeaders = new Vector<>();
        else
            groupHeaders.clear();

        groupHeaders.addAll(headers);

        if (valueGroupsCopy == null) {
            valueGroupsCopy = new Vector<>();
        } else {
            valueGroupsCopy.clear();
        }

        // Filled after valueGroups, so the snapshot matches the new data rather than the old.
        valueGroupsCopy.addAll(valueGroups);
    }
}
