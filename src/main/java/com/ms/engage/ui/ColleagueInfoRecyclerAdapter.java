/*
 * Binds a colleague's profile sections into an expandable list: each ProfileData is a parent row
 * showing its label. Its children are KeyValue fields, Experience or Education entries, or
 * NewAddress entries, all drawn into one reusable child layout. The parent bind chooses between an
 * edit-mode header that opens EditProfileScreen for that section and a read-only header that
 * toggles its children and hides its label when every nested value is empty. The child bind resets
 * the shared row views to a baseline and then shows only the rows that carry data. The edit flag
 * is fixed at construction, gated by a stored preference comparison, and can be changed later
 * through setInEditMode.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent holders are inflated from colleague_info_expandable_header_layout and child holders from
 * colleague_info_expandable_child_layout, both through the stored context, so context must be set
 * before the list creates any holder.
 */
public class ColleagueInfoRecyclerAdapter extends ExpandableRecyclerAdapter<ColleagueInfoRecyclerAdapter.ColleagueInfoParentHolder, ColleagueInfoRecyclerAdapter.ColleagueInfoChildHolder> {
    public static final String TAG = ColleagueInfoRecyclerAdapter.class.getSimpleName();
    /**
     * Read on every parent bind; true shows the edit button and routes header taps to the editor
     * instead of expand/collapse.
     */
    boolean editMode;
    /**
     * The same list handed to the base adapter as its parent items; in this class it is read only
     * by the size log in the constructor.
     */
    public ArrayList<ProfileData> fullProfile;
    /**
     * Used to inflate holders and read resources, and in edit mode it is cast to BaseActivity to
     * start the editor.
     */
    public Context context;

    /**
     * Leaves context, fullProfile and editMode unset, so holder creation would inflate through a
     * null context; the three-argument constructor is the one that fills them.
     */
    public ColleagueInfoRecyclerAdapter(@NonNull List<? extends ParentListItem> itemList) {
        super(itemList);
    }

    /**
     * Passes the list to the base adapter, clears isHeader, and keeps the requested edit mode only
     * when the preference comparison allows it.
     */
    public ColleagueInfoRecyclerAdapter(ArrayList<ProfileData> profileDataList, Context context, boolean editMode) {
        this(profileDataList);
        this.fullProfile = profileDataList;
        this.context = context;
        isHeader = false;
        // The requested edit mode survives only when comparing the stored preference (default
        // "0.0") against "12.6" returns a value above -1; any lower result forces read-only
        // headers whatever the caller asked for.
        if (CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE, context, "mangoapps_current_version", "0.0", "12.6")>-1)
            this.editMode = editMode;
        else
            this.editMode = false;

        // Logs the profile list size under TAG with a fixed prefix; it has no effect on binding.
        CommonHelpers.logListSize(fullProfile, CommonHelpers.newBuilderFromString("ColleagueInfoRecyclerAdapter: "), TAG);

    }

    @Override
    public ColleagueInfoParentHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_header_layout, parentViewGroup, false);
        return new ColleagueInfoParentHolder(listItem);
    }

    @Override
    public ColleagueInfoChildHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_child_layout, childViewGroup, false);
        return new ColleagueInfoChildHolder(listItem);
    }

    /**
     * Returns no holder; this adapter builds no header row and also clears isHeader in its
     * constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup headerViewGroup)
    {
        return null;
    }

    /**
     * Returns no holder; this adapter builds no footer row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup footerViewGroup)
    {
        return null;

    }

    /**
     * Every parent item is cast to ProfileData, so any other ParentListItem type throws
     * ClassCastException here.
     */
    @Override
    public void onBindParentViewHolder(final ColleagueInfoParentHolder parentViewHolder, final int position, ParentListItem parentListItem) {
        final ProfileData profile = (ProfileData) parentListItem;
        CommonHelpers.logDConcat("position: ", position, TAG);
        // The label text is always set, but its visibility is decided per mode below because
        // holders are reused across sections.
        parentViewHolder.headerLabel.setText(profile.label);
        if (editMode) {
            parentViewHolder.headerLabel.setVisibility(View.VISIBLE);
            parentViewHolder.editButton.setVisibility(View.VISIBLE);
            // In edit mode the label and divider are forced visible even for a section with no
            // values, so an empty section can still be opened for editing.
            parentViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            // The edit icon is tinted with the theme color using SRC_IN, which keeps the icon's
            // shape and replaces its colors with that one color.
            Drawable icon = context.getResources().getDrawable(R.drawable.editinfo);
            icon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            ((ImageView) parentViewHolder.editButton).setImageDrawable(icon);

            // In edit mode a tap anywhere on the header opens the editor instead of toggling the
            // children; the section's key travels in the "key" extra.
            parentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a BaseActivity: its isActivityPerformed flag is set
                    // before startActivityForResult with request code 1515, so the result is
                    // delivered to that activity's onActivityResult.
                    Intent intent = new Intent(context, EditProfileScreen.class);
                    intent.putExtra("key", profile.key);

                    ((BaseActivity) context).isActivityPerformed = true;
                    ((BaseActivity) context).startActivityForResult(intent, 1515);
                }
            });
        } else {
            // The edit button is hidden in read-only mode; the label's visibility then follows the
            // emptiness scan below.
            parentViewHolder.editButton.setVisibility(View.GONE);
            // A holder bound earlier in edit mode gets its expand/collapse tap back.
            parentViewHolder.itemView.setOnClickListener(v -> onParentToggled(parentViewHolder.getAdapterPosition()));

            // Starts true and flips on the first non-null, non-empty value, and the labeled break
            // leaves both loops at that point. Example: an experience section whose two entries
            // hold only "" and null values stays empty, so its label and divider are hidden.
            boolean emptyValue = true;
            // The flags are tested in the order experience, education, address; a profile with
            // none of them set is scanned through its flat other list.
            if (profile.isExperience) {
                outerloop:
                for (Experience experience : profile.experience) {
                    for (KeyValue keyValue : experience.experience) {
                        if (keyValue.value != null && !keyValue.value.isEmpty()) {
                            emptyValue = false;
                            break outerloop;
                        }
                    }
                }
            } else if (profile.isEducation) {
                outerloop:
                for (Education education : profile.education) {
                    for (KeyValue keyValue : education.education) {
                        if (keyValue.value != null && !keyValue.value.isEmpty()) {
                            emptyValue = false;
                            break outerloop;
                        }
                    }
                }
            } else if (profile.isAddress) {
                outerloop:
                for (NewAddress address : profile.newAddresses) {
                    for (KeyValue keyValue : address.addresslist) {
                        if (keyValue.value != null && !keyValue.value.isEmpty()) {
                            emptyValue = false;
                            break outerloop;
                        }
                    }
                }
            } else {
                // A flat section needs only one loop, so a plain break is enough here.
                for (KeyValue keyValue : profile.other) {
                    if (keyValue.value != null && !keyValue.value.isEmpty()) {
                        emptyValue = false;
                        break;
                    }
                }
            }

            // Only the label and divider are hidden; the header row and its toggle listener stay
            // in place.
            if (emptyValue) {
                parentViewHolder.headerLabel.setVisibility(View.GONE);
                parentViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                parentViewHolder.headerLabel.setVisibility(View.VISIBLE);
                parentViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int headerItemPosition)
    {
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder footerViewHolder, int footerItemPosition) {

    }

    /**
     * The child is dispatched by runtime type: KeyValue, Experience and NewAddress have their own
     * branches, and anything else is cast to Education.
     */
    @Override
    public void onBindChildViewHolder(ColleagueInfoChildHolder childViewHolder, int position, Object child) {
        // Baseline for every bind: both layouts hidden, rows 2 to 5 hidden, top padding 10 and
        // divider shown. Each branch below then shows only what it fills, so rows from a recycled
        // holder's earlier item do not stay visible.
        childViewHolder.parentLayout.setVisibility(View.GONE);
        childViewHolder.addressLayout.setVisibility(View.GONE);

        childViewHolder.value2.setVisibility(View.GONE);
        childViewHolder.value3.setVisibility(View.GONE);
        childViewHolder.value4.setVisibility(View.GONE);
        childViewHolder.value5.setVisibility(View.GONE);

        childViewHolder.label2.setVisibility(View.GONE);
        childViewHolder.label3.setVisibility(View.GONE);
        childViewHolder.label4.setVisibility(View.GONE);
        childViewHolder.label5.setVisibility(View.GONE);

        childViewHolder.itemView.setPadding(0, 10, 0, 0);
        childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        if (child instanceof KeyValue) {
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            final KeyValue keyValue = (KeyValue) child;

            // An empty value collapses the row to zero padding with no divider. The kid field is
            // the exception, because it is built from its subFields rather than its own value.
            if ((keyValue.value == null || keyValue.value.isEmpty()) && !keyValue.key.equals("kid")) {
                childViewHolder.value1.setVisibility(View.GONE);
                childViewHolder.label1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                return;
            } else if (keyValue.type.equals("date")) {
                // A value of "0" counts as an unset date and collapses the row like an empty one.
                if (keyValue.value.equals("0")) {
                    childViewHolder.value1.setVisibility(View.GONE);
                    childViewHolder.label1.setVisibility(View.GONE);
                    childViewHolder.itemView.setPadding(0, 0, 0, 0);
                    childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                    return;
                }
                // convert seconds to milliseconds
                if (keyValue.value.length() <= 10)
                    keyValue.value = CommonHelpers.appendTwoAndString(new StringBuilder(), keyValue.value, "000");

                // The append above writes back into keyValue.value and so changes the cached item.
                // A 10-digit value such as "1000000000" becomes "1000000000000", which is 13 long
                // and is left alone on later binds.
                try {
                    // A value that does not parse as a long lands in the catch, which shows the
                    // raw string, possibly already extended, instead of a formatted date.
                    String date = TimeUtility.getFormatForEventDate(Long.parseLong(keyValue.value));
                    if (date.contains(", 1910"))
                        date = date.replace(", 1910", ""); // remove the 1910 year from the displayed date

                    childViewHolder.value1.setText(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    childViewHolder.value1.setText(keyValue.value);
                }
            } else if (keyValue.key.equals("kid")) {
                // Each subField with non-blank text adds "<b>label </b> <br> value<br>". For
                // example, subFields (A, "x") and (B, "  ") give only "<b>A </b> <br> x<br>"
                // before substringBeforeEnd and HTML rendering. The result fills value1 with
                // label1 hidden.
                String data = "";
                if (keyValue.subFields.size() > 0) {
                    for (KeyValue subField : keyValue.subFields) {
                        if (!subField.value.trim().isEmpty())
                            data = CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderConcatTwo(data, "<b>").append(subField.label).append(" </b> <br> "), subField.value, "<br>");
                    }
                    if (!data.isEmpty()) {
                        data = CommonHelpers.substringBeforeEnd(data, 1, 0);
                        CharSequence htmlDescription = KUtility.INSTANCE.fromHtml(data);

                        childViewHolder.value1.setText(htmlDescription);
                        childViewHolder.value1.setVisibility(View.VISIBLE);
                        childViewHolder.label1.setVisibility(View.GONE);

                        return;
                    }
                }
                // With no subFields, or only blank ones, the row collapses to zero padding but,
                // unlike other empty rows, keeps its divider.
                childViewHolder.value1.setVisibility(View.GONE);
                childViewHolder.label1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                return;
            } else
                childViewHolder.value1.setText(keyValue.value);

            // Reached by date and plain fields only; both show label1 and value1 with the baseline
            // top padding of 10.
            childViewHolder.label1.setText(keyValue.label);
            childViewHolder.value1.setVisibility(View.VISIBLE);
            childViewHolder.label1.setVisibility(View.VISIBLE);
        } else if (child instanceof Experience) {
            // Up to five fields map to rows 1 to 5 by position. A field with an empty value leaves
            // its row hidden, and rows past the list size stay hidden from the baseline. Example:
            // ["Dev", "", "3"] shows rows 1 and 3 only. isEmpty is called directly on these
            // values, so they must be non-null.
            Experience experience = (Experience) child;
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            if (experience.experience.size() >= 1 && !experience.experience.get(0).value.isEmpty()) {
                childViewHolder.label1.setText(experience.experience.get(0).label);
                childViewHolder.value1.setText(experience.experience.get(0).value);
                childViewHolder.value1.setVisibility(View.VISIBLE);
                childViewHolder.label1.setVisibility(View.VISIBLE);
                childViewHolder.itemView.setPadding(0, 10, 0, 0);
            } else {
                childViewHolder.value1.setVisibility(View.GONE);
                childViewHolder.label1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            if (experience.experience.size() >= 2 && !experience.experience.get(1).value.isEmpty()) {
                childViewHolder.label2.setText(experience.experience.get(1).label);
                childViewHolder.value2.setText(experience.experience.get(1).value);
                childViewHolder.label2.setVisibility(View.VISIBLE);
                childViewHolder.value2.setVisibility(View.VISIBLE);
            }

            if (experience.experience.size() >= 3 && !experience.experience.get(2).value.isEmpty()) {
                childViewHolder.label3.setText(experience.experience.get(2).label);
                childViewHolder.value3.setText(experience.experience.get(2).value);
                childViewHolder.label3.setVisibility(View.VISIBLE);
                childViewHolder.value3.setVisibility(View.VISIBLE);
            }

            if (experience.experience.size() >= 4 && !experience.experience.get(3).value.isEmpty()) {
                childViewHolder.label4.setText(experience.experience.get(3).label);
                childViewHolder.value4.setText(experience.experience.get(3).value);
                childViewHolder.label4.setVisibility(View.VISIBLE);
                childViewHolder.value4.setVisibility(View.VISIBLE);
            }

            if (experience.experience.size() >= 5 && !experience.experience.get(4).value.isEmpty()) {
                childViewHolder.label5.setText(experience.experience.get(4).label);
                childViewHolder.value5.setText(experience.experience.get(4).value);
                childViewHolder.label5.setVisibility(View.VISIBLE);
                childViewHolder.value5.setVisibility(View.VISIBLE);
            }
        } else if (child instanceof NewAddress) {
            // Address fields are read by position: 0 type, 1 first line, 2 second line, 3 to 5
            // joined into a third line, 6 passed to getCountryName, and 7 the primary marker. Only
            // addressLayout is shown for them.
            NewAddress address = (NewAddress) child;
            childViewHolder.parentLayout.setVisibility(View.GONE);
            childViewHolder.addressLayout.setVisibility(View.VISIBLE);
            if (address.addresslist.size() >= 1 && !address.addresslist.get(0).value.isEmpty()) {
                childViewHolder.addressType.setText(address.addresslist.get(0).value);
                childViewHolder.addressType.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.addressType.setVisibility(View.GONE);
            }
            if (address.addresslist.size() >= 2 && !address.addresslist.get(1).value.isEmpty()) {
                childViewHolder.addressLine1.setText(address.addresslist.get(1).value);
                childViewHolder.addressLine1.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.addressType.setVisibility(View.GONE);
                childViewHolder.addressLine1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                return;
            }
            if (address.addresslist.size() >= 3 && !address.addresslist.get(2).value.isEmpty()) {
                childViewHolder.addressLine2.setText(address.addresslist.get(2).value);
                childViewHolder.addressLine2.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.addressLine2.setVisibility(View.GONE);
            }
            if (address.addresslist.size() >= 4 && !address.addresslist.get(3).value.isEmpty()) {
                String addLine3 = CommonHelpers.concatTwo(address.addresslist.get(3).value, ", ");
                if (address.addresslist.size() >= 5 && !address.addresslist.get(4).value.isEmpty()) {
                    // The state lookup also reads index 6 when the list has it, and an empty
                    // country code otherwise.
                    String stateName = Utility.getStateName(address.addresslist.get(4).value, address.addresslist.size() >= 7 ? address.addresslist.get(6).value : "");
                    addLine3 = CommonHelpers.concatThree(addLine3, stateName, " ");
                }
                if (address.addresslist.size() >= 6 && !address.addresslist.get(5).value.isEmpty()) {
                    addLine3 = CommonHelpers.concatTwo(addLine3, address.addresslist.get(5).value);
                }
                childViewHolder.addressLine3.setText(addLine3);
                childViewHolder.addressLine3.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.addressLine3.setVisibility(View.GONE);
            }
            // addressType, line 3, country and primary are hidden in this branch when their
            // value is missing, so a recycled holder keeps no text from an earlier address.
            if (address.addresslist.size() >= 7 && !address.addresslist.get(6).value.isEmpty()) {
                String countryName = Utility.getCountryName(address.addresslist.get(6).value);
                childViewHolder.addressCountry.setText(countryName);
                childViewHolder.addressCountry.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.addressCountry.setVisibility(View.GONE);
            }
            // Only the exact string "1" at index 7 shows the primary label; any other value or a
            // shorter list clears and hides it.
            if (address.addresslist.size() >= 8 && !address.addresslist.get(7).value.isEmpty()) {
                if (address.addresslist.get(7).value.equals("1")) {
                    childViewHolder.addressPrimary.setText(context.getString(R.string.str_primary_address));
                    childViewHolder.addressPrimary.setVisibility(View.VISIBLE);
                } else {
                    childViewHolder.addressPrimary.setText("");
                    childViewHolder.addressPrimary.setVisibility(View.GONE);
                }
            } else {
                childViewHolder.addressPrimary.setText("");
                childViewHolder.addressPrimary.setVisibility(View.GONE);
            }
        } else {
            // Every child that is not a KeyValue, Experience or NewAddress is cast to Education,
            // so any other type throws ClassCastException here.
            Education education = (Education) child;
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            // Education maps up to four fields to rows 1 to 4 by position under the same rules as
            // experience; row 5 stays hidden from the baseline.
            if (education.education.size() >= 1 && !education.education.get(0).value.isEmpty()) {
                childViewHolder.label1.setText(education.education.get(0).label);
                childViewHolder.value1.setText(education.education.get(0).value);
                childViewHolder.value1.setVisibility(View.VISIBLE);
                childViewHolder.label1.setVisibility(View.VISIBLE);
                childViewHolder.itemView.setPadding(0, 10, 0, 0);
            } else {
                childViewHolder.value1.setVisibility(View.GONE);
                childViewHolder.label1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            if (education.education.size() >= 2 && !education.education.get(1).value.isEmpty()) {
                childViewHolder.label2.setText(education.education.get(1).label);
                childViewHolder.value2.setText(education.education.get(1).value);
                childViewHolder.label2.setVisibility(View.VISIBLE);
                childViewHolder.value2.setVisibility(View.VISIBLE);
            }

            if (education.education.size() >= 3 && !education.education.get(2).value.isEmpty()) {
                childViewHolder.label3.setText(education.education.get(2).label);
                childViewHolder.value3.setText(education.education.get(2).value);
                childViewHolder.label3.setVisibility(View.VISIBLE);
                childViewHolder.value3.setVisibility(View.VISIBLE);
            }

            if (education.education.size() >= 4 && !education.education.get(3).value.isEmpty()) {
                childViewHolder.label4.setText(education.education.get(3).label);
                childViewHolder.value4.setText(education.education.get(3).value);
                childViewHolder.label4.setVisibility(View.VISIBLE);
                childViewHolder.value4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only updates the flag: headers already bound keep their old mode until they are rebound.
     * Unlike the constructor, no preference comparison is applied here.
     */
    public void setInEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    /**
     * Header holder: headerLabel shows the section label, and editButton holds the tinted edit
     * icon, which is shown only in edit mode.
     */
    class ColleagueInfoParentHolder extends ParentViewHolder {
        TextView headerLabel;
        View editButton;

        public ColleagueInfoParentHolder(View view) {
            super(view);
            headerLabel = (TextView) view.findViewById(R.id.header_label);
            editButton = view.findViewById(R.id.edit);
        }
    }

    /**
     * Child holder covering both layouts: parentLayout holds five label/value rows for fields and
     * entries, and addressLayout holds the address lines.
     */
    class ColleagueInfoChildHolder extends ChildViewHolder {
        View parentLayout, addressLayout;
        TextView label1, label2, label3, label4, label5, value1, value2, value3, value4, value5,
                addressType, addressPrimary, addressLine1, addressLine2, addressLine3, addressCountry;

        public ColleagueInfoChildHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.parentLayout);
            addressLayout = view.findViewById(R.id.address_layout);

            label1 = (TextView) view.findViewById(R.id.exp_edu_label_1);
            label2 = (TextView) view.findViewById(R.id.exp_edu_label_2);
            label3 = (TextView) view.findViewById(R.id.exp_edu_label_3);
            label4 = (TextView) view.findViewById(R.id.exp_edu_label_4);
            label5 = (TextView) view.findViewById(R.id.exp_edu_label_5);
            value1 = (TextView) view.findViewById(R.id.exp_edu_1);
            value2 = (TextView) view.findViewById(R.id.exp_edu_2);
            value3 = (TextView) view.findViewById(R.id.exp_edu_3);
            value4 = (TextView) view.findViewById(R.id.exp_edu_4);
            value5 = (TextView) view.findViewById(R.id.exp_edu_5);

            addressType = (TextView) view.findViewById(R.id.address_type);
            addressPrimary = (TextView) view.findViewById(R.id.address_primary);
            addressLine1 = (TextView) view.findViewById(R.id.address_line1);
            addressLine2 = (TextView) view.findViewById(R.id.address_line2);
            addressLine3 = (TextView) view.findViewById(R.id.address_line3);
            addressCountry = (TextView) view.findViewById(R.id.address_country);

            // Sets the state before the first bind only; onBindChildViewHolder resets rows 2 to 5
            // on every bind anyway.
            label2.setVisibility(View.GONE);
            label3.setVisibility(View.GONE);
            label4.setVisibility(View.GONE);
            value2.setVisibility(View.GONE);
            value3.setVisibility(View.GONE);
            value4.setVisibility(View.GONE);
            view.setPadding(0, 10, 0, 0);
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
    }
}
