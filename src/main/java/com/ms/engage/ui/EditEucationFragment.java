/*
 * Lets the user edit a list of education entries (school, degree, start year, end year), each
 * shown as a card in a vertical layout. onStart loads the entries either from the profile's
 * "other" field whose key matches the "subkey" argument or from the profile's education list, then
 * sets the header actions. On the first start after the view is created, it also inflates one card
 * per entry. The header's add action appends a blank card shaped like the first entry, and each
 * card's remove button drops the card. getData later reads the cards back by fixed child
 * positions, validates them, returns one JSON object string per filled card and writes the result
 * into the selected field; restoreData puts back the backup taken in onStart.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EditEucationFragment extends BaseEditProfileFragment implements View.OnClickListener
{
    public static String TAG = EditEucationFragment.class.getSimpleName();
    View rootView;
    LinearLayout parentLayout;
    /**
     * First loaded entry; its keys, labels, types and flags shape every new card and every card
     * read in getData, so with no entries loaded it stays null and those copies have no fields.
     */
    Education templateEducation;
    ArrayList<Education> educationList = new ArrayList<>();
    public ArrayList<Education> updatedData = new ArrayList<>();
    /**
     * charLimit stays -1 unless the selected field gives a non-zero limit, and is passed to the
     * length filter of the school and degree inputs; childCount is reused as the card count in
     * onStart and in getData.
     */
    int childCount, charLimit = -1;
    /**
     * needsInit is set in onCreateView and cleared once the cards are built, so a later onStart on
     * the same view does not add the cards a second time.
     */
    boolean needsInit = false, hasSubKey, isFromSection = false;
    private EditProfileScreen profileScreen;
    SwitchCompat privateSwitch;
    /**
     * Privacy flag written into every JSON entry built by getData; taken from the selected field
     * in onStart and changed only through the switch listener.
     */
    boolean isPrivate;
    /**
     * Set only in the subkey branch of onStart; restoreData and the remove buttons use it to reach
     * the rows being edited.
     */
    KeyValue selectedField;
    View infoIcon, infoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is not used; this fragment inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView =  inflater.inflate(R.layout.edit_profile_fragment, container, false);
        parentLayout = rootView.findViewById(R.id.parent);
        // The layout's own add view is hidden because adding goes through the header bar action
        // routed to onClick.
        rootView.findViewById(R.id.add).setVisibility(View.GONE);
        privateSwitch = rootView.findViewById(R.id.isPrivate);
        infoIcon = rootView.findViewById(R.id.infoIcon);
        infoLayout = rootView.findViewById(R.id.info_layout);
        needsInit = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // With a "subkey" argument the entries come from a matching "other" profile field;
        // otherwise they come from the profile's education list.
        if(args != null && args.containsKey("subkey")) {
            if(args.containsKey("isFromSection"))
                isFromSection = args.getBoolean("isFromSection");

            String subKey = args.getString("subkey");
            args.getBoolean("mandatory");
            hasSubKey = subKey != null && !subKey.isEmpty();

            // Cleared first because onStart can run more than once for the same fragment.
            educationList.clear();
            for(KeyValue keyValue: getParentActivity().profileData.other) {
                selectedField = keyValue;
                if(keyValue.key.equalsIgnoreCase(subKey)) {
                    // Each row of sub-fields becomes an Education that wraps that same list
                    // object, so edits to its KeyValue items act on the field's data.
                    for(ArrayList<KeyValue> array: keyValue.subFieldsList) {
                        Education education = new Education();
                        education.education = array;
                        educationList.add(education);
                    }
                    break;
                }
            }
            if(selectedField != null){
                infoLayout.setVisibility(View.VISIBLE);
                // Snapshot of the row lists taken before any edit so that restoreData can undo
                // removals; the row lists themselves are shared, not copied.
                selectedField.backupFieldList.clear();
                selectedField.backupFieldList.addAll(selectedField.subFieldsList);
                // A limit of 0 is treated as no limit, which leaves charLimit at -1.
                if(selectedField.charLimit != 0) {
                    charLimit = selectedField.charLimit;
                }
                if(selectedField.visibilityEnabled){
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(selectedField.isPrivate);
                    // The listener only records the new state; it takes effect when getData next
                    // builds JSON.
                    privateSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                        isPrivate = b;
                    });
                } else
                    privateSwitch.setVisibility(View.GONE);

                // Reset from the field on each start, whether or not the switch is shown.
                isPrivate = selectedField.isPrivate;

                // The info icon appears only when the field carries non-empty info text, and a tap
                // shows that text in a dialog with a single OK button.
                if(selectedField != null && selectedField.infoText != null && !selectedField.infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(v-> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                                R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(selectedField.infoText);
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                    });
                } else
                    infoIcon.setVisibility(View.GONE);
            }
            else
                infoLayout.setVisibility(View.GONE);

        } else {
            // Copies the list container from the profile data; the Education objects inside are
            // the same ones. selectedField is not set on this path.
            educationList = new ArrayList<>(getParentActivity().profileData.education);
        }

        // Only the first entry is kept as the template; an empty list leaves templateEducation
        // unchanged.
        if(educationList.size() > 0) {
            if(educationList.get(0) != null) {
                this.templateEducation = educationList.get(0);
            }
        }

        // The getParentActivity call also fills profileScreen, which the header calls below read
        // directly.
        if(getParentActivity() != null) {
            profileScreen.headerBar.removeAllActionViews();
            // The plus button carries this fragment as its listener; onClick tells it apart by its
            // view id and by the drawable tag.
            profileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);

            // A subkey edit that was not opened from a section gets an OK button; every other case
            // gets a Save button.
            if (hasSubKey && !isFromSection)
                profileScreen.headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), profileScreen);
            else
                profileScreen.headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), profileScreen);
        }

        if(needsInit) {
            Education item;
            CardView view;
            // Number of cards to build. The loop index becomes each card's tag so that removal can
            // find the matching sub-field row.
            childCount =	educationList.size();
            for(int i = 0; i < childCount; i++) {
                item = educationList.get(i);
                view = (CardView) LayoutInflater.from(this.getContext()).inflate(R.layout.experience_edit_item, null, false);
                TextInputLayout companyLayout, positionLayout, endDateLayout, startDateLayout;
                KeyValue keyValue;

                // Each key is matched case-insensitively to its own input in the card and turns
                // that input visible. Any other key hides the comp_desc view instead.
                for (int index = 0; index < item.education.size(); index++) {
                    keyValue = item.education.get(index);

                    if (keyValue.key.equalsIgnoreCase("school")) {
                        companyLayout = view.findViewById(R.id.employer);
                        // The hint is the field label, with a red asterisk added when the field is
                        // mandatory.
                        CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, companyLayout);

                        if (!TextUtils.isEmpty(keyValue.value))
                            companyLayout.getEditText().setText(keyValue.value);

                        // Registers the base class's currentUser watcher and applies the shared
                        // character limit (-1 when unset).
                        companyLayout.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(companyLayout.getEditText(), charLimit);
                        companyLayout.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("degree")) {
                        positionLayout = view.findViewById(R.id.position);
                        CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, positionLayout);

                        if (!TextUtils.isEmpty(keyValue.value))
                            positionLayout.getEditText().setText(keyValue.value);


                        positionLayout.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(positionLayout.getEditText(), charLimit);
                        positionLayout.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                        startDateLayout = view.findViewById(R.id.start_year);
                        CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, startDateLayout);

                        if(!TextUtils.isEmpty(keyValue.value))
                            startDateLayout.getEditText().setText(keyValue.value);

                        // The year inputs show a calendar icon and are made non-focusable, so a
                        // tap runs the click listener instead of opening the keyboard; editable
                        // controls whether the input is enabled.
                        startDateLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        startDateLayout.getEditText().addTextChangedListener(currentUser);
                        startDateLayout.setEnabled(keyValue.editable);
                        startDateLayout.getEditText().setFocusable(false);



                        // Existing cards use EducationYearSelectListener for the start year and
                        // EducationYearDialogListener for the end year; cards added in onClick use
                        // two other listener classes.
                        startDateLayout.getEditText().setOnClickListener(new EducationYearSelectListener(this, keyValue, startDateLayout));
                        startDateLayout.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                        endDateLayout = view.findViewById(R.id.end_year);
                        CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, endDateLayout);

                        if(!TextUtils.isEmpty(keyValue.value))
                            endDateLayout.getEditText().setText(keyValue.value);

                        endDateLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        endDateLayout.getEditText().addTextChangedListener(currentUser);
                        endDateLayout.setEnabled(keyValue.editable);
                        endDateLayout.getEditText().setFocusable(false);

                        endDateLayout.getEditText().setOnClickListener(new EducationYearDialogListener(this, keyValue, endDateLayout));
                        endDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.comp_desc).setVisibility(View.GONE);
                    }
                }
                // Tagging with index i links the card to row i of selectedField.subFieldsList for
                // the remove button.
                setupRemoveButton(view, parentLayout, i);
                parentLayout.addView(view, i);
            }
            needsInit = false;
        }
    }

    /**
     * Index -1, which onClick uses for added cards, leaves the tag unset, so removing such a card
     * drops only its view.
     */
    private void setupRemoveButton(CardView cardView, LinearLayout parentLayout, int index) {
        if(index != -1) {
            cardView.setTag(index);
        }
        cardView.findViewById(R.id.remove).setOnClickListener(v->{
            // Marks the edit as changed before taking out the card.
            isDirty = true;
            parentLayout.removeView(cardView);
            if(cardView.getTag() != null) {
                int indx = (int)cardView.getTag();
                // The size check skips rows that are already gone; for example, a card tagged 2
                // removes row 2 only while the list holds at least 3 rows.
                if(indx > -1 && selectedField != null && selectedField.subFieldsList.size() > indx) {
                    selectedField.subFieldsList.remove(indx);
                }
            }
        });
    }

    /**
     * Caches the host activity on first call; the cast requires the host to be an
     * EditProfileScreen, and the result is null before the fragment is attached.
     */
    private EditProfileScreen getParentActivity() {
        if(profileScreen == null) {
            profileScreen = (EditProfileScreen) getActivity();
        }
        return profileScreen;
    }

    @Override
    public void onClick(View v) {
        // Responds only to the header's plus button, identified by its view id together with the
        // add drawable stored as its tag.
        if(v.getId() == R.id.image_action_btn && (int) v.getTag() == R.drawable.action_add) {
            isDirty = true;
            // The blank entry copies the template's keys with empty values; with no template there
            // are no fields, and the loop below does nothing.
            Education item = newEmptyEducation();

            TextInputLayout companyLayout;
            TextInputLayout positionLayout;
            TextInputLayout startDateLayout;
            TextInputLayout endDateLayout;
            KeyValue keyValue;
            CardView view = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);

            for(int index = 0; index < item.education.size(); index++) {
                keyValue = item.education.get(index);
                if(keyValue.key.equalsIgnoreCase("school")) {
                    companyLayout = view.findViewById(R.id.employer);
                    CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, companyLayout);
                    companyLayout.setVisibility(View.VISIBLE);
                    keyValue.value = "";
                } else if(keyValue.key.equalsIgnoreCase("degree")) {
                    positionLayout = view.findViewById(R.id.position);
                    CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, positionLayout);
                    positionLayout.setVisibility(View.VISIBLE);
                    keyValue.value = "";
                } else if(keyValue.key.equalsIgnoreCase("start_year")) {
                    startDateLayout = view.findViewById(R.id.start_year);
                    CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, startDateLayout);
                    startDateLayout.setVisibility(View.VISIBLE);
                    keyValue.value = "";
                    startDateLayout.setEnabled(keyValue.editable);
                    startDateLayout.getEditText().setFocusable(false);
                    startDateLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);

                    // New cards use EducationYearPickerClickListener and
                    // EducationYearPickerAltClickListener for the year inputs, each given this
                    // fragment, the KeyValue and the input layout.
                    startDateLayout.getEditText().setOnClickListener(new EducationYearPickerClickListener(this, keyValue, startDateLayout));
                } else if(keyValue.key.equalsIgnoreCase("end_year")) {
                    endDateLayout = view.findViewById(R.id.end_year);
                    CommonHelpers.applyHtmlHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, endDateLayout);
                    endDateLayout.setVisibility(View.VISIBLE);
                    keyValue.value = "";
                    endDateLayout.setEnabled(keyValue.editable);
                    endDateLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    endDateLayout.getEditText().setFocusable(false);

                    endDateLayout.getEditText().setOnClickListener(new EducationYearPickerAltClickListener(this, keyValue, endDateLayout));
                } else {
                    view.findViewById(R.id.comp_desc).setVisibility(View.GONE);
                }
            }
            // Added cards get no index tag and are appended after all existing cards.
            setupRemoveButton(view, parentLayout, -1);
            parentLayout.addView(view, parentLayout.getChildCount());
        }
    }

    @NonNull
    private Education newEmptyEducation() {
        KeyValue keyValue;
        Education item = new Education();
        if(templateEducation != null) {
            for(KeyValue defaultValue: templateEducation.education) {
                keyValue = new KeyValue(defaultValue.key, "");
                keyValue.label = defaultValue.label;
                keyValue.type = defaultValue.type;
                keyValue.mandatory = defaultValue.mandatory;
                keyValue.editable = defaultValue.editable;
                keyValue.value = "";
                item.education.add(keyValue);
            }
        }
        return item;
    }

    /**
     * Validates every education card and returns one JSON object string per filled card,
     * or null when a validation message was shown.
     */
    public ArrayList<String> getData() {
        Education item;
        KeyValue keyValue;
        String educationItems;
        ArrayList<String> datas = new ArrayList<>();
        ArrayList<String> subItems = new ArrayList<>();
        LinearLayout linearLayout;
        int emptyValueIndex;
        // Rebuilt from the cards on every call. An early null return leaves it holding only the
        // cards validated so far, and leaves selectedField unchanged.
        updatedData.clear();
        childCount = parentLayout.getChildCount();
        TextInputLayout inputLayout;
        for(int index = 0; index < childCount; index++) {
            // Every card is read into a fresh copy of the first education's keys; with no education
            // loaded the copy has no fields.
            item = newEmptyEducation();
            // Walks from the card through its first child (a RelativeLayout) to that child's
            // second child, a LinearLayout. Child 0 of that layout is school, child 1 is degree,
            // and child 2 is a group holding the start year at 0 and the end year at 1. Any change
            // to the card layout must keep this order.
            linearLayout = (LinearLayout) ((RelativeLayout)((CardView)parentLayout.getChildAt(index)).getChildAt(0)).getChildAt(1);
            // Counts the filled fields of this card; a count of 0 marks the card as blank, and a
            // blank card is skipped without an error.
            emptyValueIndex = 0;

            String startYearStr = "", endYearStr = "", sSchoolName = "", sStartYear = "", sDegree = "", sEndYear = "",
                    startYearFieldName = "", endYearFieldName="";

            for(KeyValue defaultValue: item.education) {
                if(defaultValue.key.equalsIgnoreCase("school")) {
                    inputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                    // Only visible inputs are read, so a hidden input adds no JSON and keeps the
                    // empty value from the template copy.
                    if(inputLayout.getVisibility() == View.VISIBLE) {
                        String value = CommonHelpers.getLayoutText(inputLayout);
                        // A mandatory empty field shows a toast naming its label, focuses the
                        // input and aborts the whole read with null.
                        if(TextUtils.isEmpty(value) && defaultValue.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, defaultValue.label), Toast.LENGTH_SHORT);
                            inputLayout.requestFocus();
                            return null;
                        }
                        defaultValue.value = value;
                        // A value made only of spaces passes the mandatory check because it is not
                        // empty, but the trim means it does not count as filled.
                        if(!TextUtils.isEmpty(value.trim()))
                            emptyValueIndex++;

                        // The key and value pass through Utility.encodeTags, and appendBooleanText
                        // adds the privacy flag and the closing brace passed to it.
                        sSchoolName = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"")
                                .append(Utility.encodeTags(defaultValue.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(value)).append("\",\"private\":"), isPrivate, "}");
                    }
                } else if(defaultValue.key.equalsIgnoreCase("degree")) {
                    inputLayout = (TextInputLayout) linearLayout.getChildAt(1);
                    if(inputLayout.getVisibility() == View.VISIBLE) {
                        String value = CommonHelpers.getLayoutText(inputLayout);
                        if(TextUtils.isEmpty(value) && defaultValue.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, defaultValue.label), Toast.LENGTH_SHORT);
                            inputLayout.requestFocus();
                            return null;
                        }
                        defaultValue.value = value;
                        if(!TextUtils.isEmpty(value.trim()))
                            emptyValueIndex++;

                        sDegree = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"")
                                .append(Utility.encodeTags(defaultValue.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(value)).append("\",\"private\":"), isPrivate, "}");
                    }
                } else if(defaultValue.key.equalsIgnoreCase("start_year")) {
                    // The start and end years sit side by side inside the nested group at child 2.
                    inputLayout = (TextInputLayout) ((ViewGroup)linearLayout.getChildAt(2)).getChildAt(0);
                    if(inputLayout.getVisibility() == View.VISIBLE) {
                        startYearStr = CommonHelpers.getLayoutText(inputLayout);
                        if(TextUtils.isEmpty(startYearStr) && defaultValue.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, defaultValue.label), Toast.LENGTH_SHORT);
                            inputLayout.requestFocus();
                            return null;
                        }

                        defaultValue.value = startYearStr;
                        if(!TextUtils.isEmpty(startYearStr))
                            emptyValueIndex++;

                        startYearFieldName = defaultValue.label;
                        // Unlike school and degree, the year value is added without encodeTags.
                        sStartYear = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"")
                                .append(Utility.encodeTags(defaultValue.key)).append("\": {\"value\":\"")
                                .append(startYearStr).append("\",\"private\":"), isPrivate, "}");
                    }
                } else if(defaultValue.key.equalsIgnoreCase("end_year")) {
                    inputLayout = (TextInputLayout) ((ViewGroup)linearLayout.getChildAt(2)).getChildAt(1);
                    if(inputLayout.getVisibility() == View.VISIBLE) {
                        endYearStr = CommonHelpers.getLayoutText(inputLayout);
                        if(TextUtils.isEmpty(endYearStr) && defaultValue.mandatory) {
                            MAToast.makeText(getContext(), String.format(getString(R.string.is_mandetory), defaultValue.label), Toast.LENGTH_SHORT);
                            inputLayout.requestFocus();
                            return null;
                        }

                        defaultValue.value = endYearStr;
                        if(!TextUtils.isEmpty(endYearStr))
                            emptyValueIndex++;

                        endYearFieldName = defaultValue.label;
                        sEndYear = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"")
                                .append(Utility.encodeTags(defaultValue.key)).append("\": {\"value\":\"")
                                .append(endYearStr).append("\",\"private\":"), isPrivate, "}");
                    }
                }
            }

            // Only a card with at least one filled field is checked further and added to the
            // output.
            if (emptyValueIndex != 0) {
                for(KeyValue defaultValue: item.education) {
                    // School is required whenever anything else on the card is filled; a hidden
                    // school input keeps its empty value, so such a card fails here.
                    if(defaultValue.key.equals("school") && defaultValue.value.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, defaultValue.label), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // An end year requires a start year and must sort after it as a string. For
                // example, "2014" against "2010" compares to 4 and passes, while equal years
                // compare to 0 and fail.
                if(!endYearStr.isEmpty()) {
                    if (startYearStr.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, startYearFieldName), Toast.LENGTH_SHORT);
                        return null;
                    }

                    if (endYearStr.compareTo(startYearStr) < 1) {
                        MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, endYearFieldName, startYearFieldName), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // Fragments are always joined in the order school, degree, start year, end year,
                // whatever the key order of the template.
                subItems = new ArrayList<>();
                if(!sSchoolName.isEmpty()) {
                    subItems.add(sSchoolName);
                }
                if(!sDegree.isEmpty()) {
                    subItems.add(sDegree);
                }
                if(!sStartYear.isEmpty()) {
                    subItems.add(sStartYear);
                }
                if(!sEndYear.isEmpty()) {
                    subItems.add(sEndYear);
                }

                educationItems = CommonHelpers.newBuilderFromString("{")
                        .append(TextUtils.join(",", subItems))
                        .append("}").toString();
                datas.add(educationItems);

                // Copies each KeyValue so the stored entry does not share objects with the
                // working item read for this card.
                Education edu = new Education();
                for (KeyValue defaultValue : item.education) {

                    keyValue = new KeyValue(defaultValue.key, "");
                    keyValue.label = defaultValue.label;
                    keyValue.type = defaultValue.type;
                    keyValue.value = defaultValue.value;
                    keyValue.mandatory = defaultValue.mandatory;
                    keyValue.editable = defaultValue.editable;

                    edu.education.add(keyValue);
                }
                updatedData.add(edu);
            }
        }
        // When no card was filled, one empty entry is stored so that the selected field still
        // keeps a single blank row.
        if(updatedData.size() == 0) {
            updatedData.add(newEmptyEducation());
        }

        // With no cards on screen, one object is still sent that holds every template key with an
        // empty value and the current privacy flag.
        if(childCount == 0 && templateEducation != null) {
            subItems = new ArrayList<>();
            for(KeyValue value: this.templateEducation.education) {
                subItems.add(CommonHelpers.newBuilderFromString(" \"")
                        .append(Utility.encodeTags(value.key))
                        .append("\": {\"value\":\"\",\"private\":").append(isPrivate)
                        .append("}").toString());
            }
            datas.add(CommonHelpers.newBuilderFromString("{")
                    .append(TextUtils.join(",", subItems))
                    .append("}").toString());
            if(selectedField != null){
                selectedField.subFieldsList.clear();
                selectedField.subFieldsList.add(newEmptyEducation().education);
            }
        }

        // Replaces the field's rows with the entries just read, in card order.
        if(selectedField != null){
            selectedField.subFieldsList.clear();
            for (Education edu: updatedData){
                selectedField.subFieldsList.add(edu.education);
            }
        }

        // One JSON string per filled card, in on-screen order; blank cards contribute nothing
        // unless no cards exist at all.
        return datas;
    }

    /**
     * Fills the list once per fragment: the current year Y, then the years Y-1 down to Y-99, 100
     * strings in all, newest first. Later calls return the cached list.
     */
    public String[] getLast100Year() {
        if(this.yearList.size() == 0) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            this.yearList.add(""+year);
            for(int i = 100; i > 1; i--) {
                this.yearList.add(--year + "".toLowerCase(Locale.getDefault()));
            }
        }
        return this.yearList.toArray(new String[this.yearList.size()]);
    }
    /**
     * Cache for getLast100Year; it stays empty until that method is first called.
     */
    ArrayList<String> yearList = new ArrayList<>();

    @Override
    public void restoreData() {
        selectedField.subFieldsList.clear();
        selectedField.subFieldsList.addAll(selectedField.backupFieldList);
    }
}
