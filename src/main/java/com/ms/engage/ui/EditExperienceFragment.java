/*
 * Lets the user edit a list of work-experience entries as cards. The entries come from the
 * profile's experience list or, when a "subkey" argument is given, from the sub-field rows of the
 * matching entry in the profile's other fields. onCreateView inflates the container and flags that
 * cards are needed. onStart reads the arguments, picks the data source, sets up the header bar,
 * privacy switch and info icon, and builds one card per entry once per created view. The add
 * button and each card's remove button change the cards and set isDirty. getData walks the cards
 * in order, validates them, refills updatedData and the subkey entry's rows, and returns one JSON
 * object string per filled card; restoreData puts back the rows saved on the first onStart.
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
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the header bar's click listener for the add button; the save action is wired to the
 * parent EditProfileScreen instead.
 */
public class EditExperienceFragment extends BaseEditProfileFragment implements View.OnClickListener {

    public static String TAG = EditExperienceFragment.class.getSimpleName();
    View rootView;
    /**
     * Holds the cards. getData casts every child to CardView and reads fields by child index, so
     * this container must hold only cards, in display order.
     */
    LinearLayout experienceContainer;
    /**
     * Cached by getParentActivity; other code reads it directly only after that method has run in
     * the same onStart.
     */
    private EditProfileScreen editProfileScreen;

    /**
     * Reused as a loop bound: the number of entries when onStart builds cards, and the number of
     * child cards when getData runs.
     */
    int cardCount;
    /**
     * Entries shown as cards, rebuilt on each onStart from either the subkey entry's rows or the
     * profile's experience list.
     */
    ArrayList<Experience> experienceList = new ArrayList<>();
    /**
     * Field layout copied for new cards and for reading cards back: the first loaded entry, or
     * null when none has loaded, in which case copies carry no fields.
     */
    Experience templateExperience;
    /**
     * The profileData.other entry whose key matches the subkey argument ignoring case. It stays
     * null in plain experience mode, and getData and card removal then skip their row updates.
     */
    KeyValue otherKeyValue;
    /**
     * Privacy flag written into every field member that getData builds; it starts from
     * otherKeyValue.isPrivate and then follows the switch.
     */
    boolean isPrivate;
    /**
     * True when the subkey argument is non-null and non-empty; together with isFromSection it
     * picks the OK or the Save header button.
     */
    boolean hasSubKey;
    SwitchCompat privateSwitch;

    View infoIcon;
    View infoLayout;

    /**
     * Rebuilt by each getData call: one Experience of fresh KeyValue copies for each card that had
     * any text, or a single blank template copy when no card did.
     */
    public ArrayList<Experience> updatedData = new ArrayList<>();

    /**
     * Stays -1 until onStart finds a non-zero charLimit on otherKeyValue; it is passed to the
     * length filter of the employer, position and description fields.
     */
    int charLimit = -1;
    /**
     * Stops later onStart calls from retaking the backup, so the backup keeps the rows as they
     * were on the first start and not after edits.
     */
    boolean backupTaken;

    /**
     * Handles only the add button: the view id must be image_action_btn and its tag the action_add
     * drawable id. The new card comes from a blank template copy and is set up with index -1, so
     * its remove button drops only the view.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.image_action_btn && (int) view.getTag() == R.drawable.action_add) {
            isDirty = true;
            Experience experience = copyTemplate();
            CardView cardView = (CardView) LayoutInflater.from(getContext())
                    .inflate(R.layout.experience_edit_item, null, false);
            // Fields are matched by key ignoring case; a key other than these five leaves its view
            // untouched. With no template this loop body never runs.
            for (int i = 0; i < experience.experience.size(); i++) {
                KeyValue keyValue = experience.experience.get(i);

                if (keyValue.key.equalsIgnoreCase("employer")) {
                    TextInputLayout textInputLayout = cardView.findViewById(R.id.employer);
                    // A mandatory field gets a red asterisk appended to its hint as HTML.
                    CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                            textInputLayout);
                    keyValue.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                    textInputLayout.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("position")) {
                    TextInputLayout textInputLayout = cardView.findViewById(R.id.position);
                    CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                            textInputLayout);
                    keyValue.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                    textInputLayout.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                    TextInputLayout textInputLayout = cardView.findViewById(R.id.start_year);
                    CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                            textInputLayout);
                    keyValue.value = "";
                    textInputLayout.setVisibility(View.VISIBLE);
                    // Year fields follow the template's editable flag and are made non-focusable,
                    // so a tap reaches the click listener instead of giving the field text focus.
                    textInputLayout.setEnabled(keyValue.editable);
                    textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    textInputLayout.getEditText().setFocusable(false);
                    // New cards use different year picker listeners than loaded cards, and they
                    // get no text watcher.
                    textInputLayout.getEditText().setOnClickListener(new ExperienceYearPickerRetryClickListener(this, keyValue, textInputLayout));
                } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                    TextInputLayout textInputLayout = cardView.findViewById(R.id.end_year);
                    CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                            textInputLayout);
                    keyValue.value = "";
                    textInputLayout.setVisibility(View.VISIBLE);
                    textInputLayout.setEnabled(keyValue.editable);
                    textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                    textInputLayout.getEditText().setFocusable(false);
                    // Each picker listener is given the fragment, this card's KeyValue and its
                    // layout.
                    textInputLayout.getEditText().setOnClickListener(new ExperienceYearPickerThirdClickListener(this, keyValue, textInputLayout));
                } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                    TextInputLayout textInputLayout = cardView.findViewById(R.id.comp_desc);
                    textInputLayout.setVisibility(View.VISIBLE);
                    CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                            textInputLayout);
                    keyValue.value = "";
                    Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);

                }
            }
            // Index -1 leaves the card untagged, which is how the remove handler tells new cards
            // from loaded ones.
            setupCardActions(cardView, experienceContainer, -1);
            // Adding at getChildCount appends the card, so getData reads it last.
            experienceContainer.addView(cardView, experienceContainer.getChildCount());
        }
    }

    /**
     * Runs on every start, so the data source and header actions are set again each time; cards
     * are built only when onCreateView has set needsCardInflate.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();

        // A subkey argument switches to editing one multi-row entry of profileData.other; without
        // it, the profile's experience list is used.
        if (bundle != null && bundle.containsKey("subkey")) {
            String subKey = bundle.getString("subkey");
            hasSubKey = subKey != null && !subKey.isEmpty();
            if (bundle.containsKey("isFromSection"))
                isFromSection = bundle.getBoolean("isFromSection");
            // Cleared first so that a repeated start does not duplicate rows.
            experienceList.clear();
            // Only the first entry whose key equals subKey ignoring case is taken; a null subKey
            // matches no entry.
            for (KeyValue keyValue : getParentActivity().profileData.other) {
                if (!keyValue.key.equalsIgnoreCase(subKey))
                    continue;
                otherKeyValue = keyValue;
                for (ArrayList<KeyValue> list : keyValue.subFieldsList) {
                    Experience experience = new Experience();
                    // The Experience wraps the same list object that subFieldsList holds, not a
                    // copy.
                    experience.experience = list;
                    experienceList.add(experience);
                }
                break;
            }

            if (otherKeyValue != null) {

                infoLayout.setVisibility(View.VISIBLE);

                // Copies only the outer list of rows, once. getData later swaps new row lists into
                // subFieldsList instead of changing these, so restoreData can bring back the
                // first-start rows.
                if (!backupTaken) {
                    otherKeyValue.backupFieldList.clear();
                    otherKeyValue.backupFieldList.addAll(otherKeyValue.subFieldsList);
                    backupTaken = true;
                }

                // Zero counts as no limit given and leaves charLimit at its earlier value, -1 on a
                // fresh fragment.
                if (otherKeyValue.charLimit != 0)
                    charLimit = otherKeyValue.charLimit;

                if (otherKeyValue.visibilityEnabled) {
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(otherKeyValue.isPrivate);

                    // The switch updates only the fragment's flag; otherKeyValue.isPrivate is left
                    // unchanged here.
                    privateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> isPrivate = isChecked);
                } else
                    privateSwitch.setVisibility(View.GONE);

                // setChecked ran before the listener was attached, so the flag is copied here
                // directly; this also covers the case where the switch is hidden.
                isPrivate = otherKeyValue.isPrivate;

                if (otherKeyValue.infoText != null && !otherKeyValue.infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    // Shows the entry's infoText in a dialog whose only button dismisses it.
                    infoIcon.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                                R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(otherKeyValue.infoText);
                        builder.setPositiveButton(getString(R.string.ok),
                                (dialog, which) -> dialog.dismiss());
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    });
                } else
                    infoIcon.setVisibility(View.GONE);
            } else
                infoLayout.setVisibility(View.GONE);
        } else {
            // A new list holding the same Experience objects, so clearing this list leaves
            // profileData.experience intact.
            experienceList = new ArrayList<>(getParentActivity().profileData.experience);
        }

        // With an empty list, the template keeps whatever value it already had, which is null on a
        // first start.
        if (experienceList.size() > 0 && experienceList.get(0) != null)
            templateExperience = experienceList.get(0);

        if (getParentActivity() != null) {
            // Clears the old actions so that each start sets the add and save actions afresh.
            editProfileScreen.headerBar.removeAllActionViews();
            editProfileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle,
                    this);
            // A subkey opened outside a section gets an OK button; otherwise the last action reads
            // Save. Both send their clicks to EditProfileScreen.
            if (hasSubKey && !isFromSection) {
                editProfileScreen.headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok),
                        editProfileScreen);
            } else {
                editProfileScreen.headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt),
                        editProfileScreen);
            }
        }

        // needsCardInflate is true only after onCreateView, so restarting while the view still
        // exists keeps the cards and any text the user has typed.
        if (needsCardInflate) {
            cardCount = experienceList.size();
            for (int i = 0; i < cardCount; i++) {

                Experience experience = experienceList.get(i);
                CardView cardView = (CardView) LayoutInflater.from(getContext())
                        .inflate(R.layout.experience_edit_item, null, false);
                for (int j = 0; j < experience.experience.size(); j++) {
                    KeyValue keyValue = experience.experience.get(j);

                    if (keyValue.key.equalsIgnoreCase("employer")) {
                        TextInputLayout textInputLayout = cardView.findViewById(R.id.employer);
                        CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                                textInputLayout);
                        // Empty or null values are not written into the field.
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            textInputLayout.getEditText().setText(keyValue.value);
                        }
                        // Loaded fields also get the base class's currentUser text watcher; new
                        // cards built in onClick do not.
                        textInputLayout.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                        textInputLayout.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("position")) {
                        TextInputLayout textInputLayout = cardView.findViewById(R.id.position);
                        CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                                textInputLayout);
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            textInputLayout.getEditText().setText(keyValue.value);
                        }
                        textInputLayout.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                        textInputLayout.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                        TextInputLayout textInputLayout = cardView.findViewById(R.id.start_year);
                        CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                                textInputLayout);
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            textInputLayout.getEditText().setText(keyValue.value);
                        }
                        textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        textInputLayout.getEditText().addTextChangedListener(currentUser);
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.setEnabled(keyValue.editable);
                        textInputLayout.getEditText().setFocusable(false);
                        // Loaded start and end years use different picker listener classes from
                        // new cards. Each listener is given the fragment, the KeyValue and the
                        // layout.
                        textInputLayout.getEditText().setOnClickListener(new ExperienceYearPickerClickListener(this, keyValue, textInputLayout));
                    } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                        TextInputLayout textInputLayout = cardView.findViewById(R.id.end_year);
                        CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                                textInputLayout);
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            textInputLayout.getEditText().setText(keyValue.value);
                        }
                        textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        textInputLayout.getEditText().addTextChangedListener(currentUser);
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.setEnabled(keyValue.editable);
                        textInputLayout.getEditText().setFocusable(false);
                        textInputLayout.getEditText().setOnClickListener(new ExperienceYearPickerAltClickListener(this, keyValue, textInputLayout));
                    } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                        TextInputLayout textInputLayout = cardView.findViewById(R.id.comp_desc);
                        textInputLayout.setVisibility(View.VISIBLE);
                        CommonHelpers.setHintFromHtml(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE,
                                textInputLayout);
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            textInputLayout.getEditText().setText(keyValue.value);
                        }
                        textInputLayout.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(textInputLayout.getEditText(), charLimit);
                        textInputLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Tagging with i ties the remove button to row i of otherKeyValue.subFieldsList.
                setupCardActions(cardView, experienceContainer, i);
                // Inserting at i keeps the cards in list order.
                experienceContainer.addView(cardView, i);
            }
            // Cleared so that later starts reuse the existing cards.
            needsCardInflate = false;
        }
    }

    /**
     * Tags a loaded card with its row index and wires its remove button. Removal always drops the
     * view and sets isDirty. For a tagged card it also removes that row index from
     * otherKeyValue.subFieldsList.
     */
    private void setupCardActions(final CardView cardView, final LinearLayout parent, int Idx) {
        if (Idx != -1) {
            cardView.setTag(Idx);
        }
        cardView.findViewById(R.id.remove).setOnClickListener(v -> {
            isDirty = true;
            parent.removeView(cardView);
            if (cardView.getTag() != null) {
                int childIdx = (int) cardView.getTag();
                if (childIdx > -1) {
                    // The size check skips removal when that row index no longer exists; plain
                    // experience mode has no otherKeyValue to change.
                    if (otherKeyValue != null && otherKeyValue.subFieldsList.size() > childIdx) {
                        otherKeyValue.subFieldsList.remove(childIdx);
                    }
                }
            }
        });
    }

    /**
     * Casts and caches the host activity. getActivity gives null before the fragment is attached,
     * and the cast expects the host to be an EditProfileScreen.
     */
    private EditProfileScreen getParentActivity() {
        if (editProfileScreen == null)
            editProfileScreen = (EditProfileScreen) getActivity();
        return editProfileScreen;
    }

    /**
     * Builds a blank Experience with one new KeyValue per template field, copying key, label,
     * type, mandatory and editable but leaving value empty. New objects are made on each call, so
     * the template's own values are never changed; with no template, the result has no fields.
     */
    @NonNull
    private Experience copyTemplate() {
        Experience experience = new Experience();
        if (templateExperience != null)
            for (KeyValue keyValue1 : templateExperience.experience) {
                KeyValue keyValue = new KeyValue(keyValue1.key, "");
                keyValue.label = keyValue1.label;
                keyValue.type = keyValue1.type;
                keyValue.mandatory = keyValue1.mandatory;
                keyValue.editable = keyValue1.editable;
                keyValue.value = "";
                experience.experience.add(keyValue);
            }
        return experience;
    }

    /**
     * Reads every card in container order and returns one JSON object string per card that has any
     * non-blank field. It returns null after a toast when a check fails. A null return leaves
     * updatedData holding only the cards read so far and otherKeyValue unchanged, so callers must
     * stop on null. On success, subkey mode also replaces otherKeyValue.subFieldsList with
     * updatedData's rows.
     */
    public ArrayList<String> getData() {

        ArrayList<String> experienceTextList = new ArrayList<>();
        cardCount = experienceContainer.getChildCount();
        updatedData.clear();
        for (int i = 0; i < cardCount; i++) {
            Experience experience = copyTemplate();
            CardView cardView = (CardView) experienceContainer.getChildAt(i);
            // Relies on the view tree of experience_edit_item: the CardView's first child is a
            // RelativeLayout whose second child holds the fields. In that holder, index 0 is
            // employer, 1 is position, 2 is a group with start and end year, and 3 is the
            // description.
            RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(1);
            // Set when any field has non-blank text; a card left fully blank is skipped rather
            // than rejected.
            boolean hasValue = false;
            String companyText = "";
            String endText = "";
            String empText = "";
            String posText = "";
            String textVal = "";
            String textVal2 = "";
            String yearLbl = "";
            String yearLbl2 = "";
            String compDesc = "";
            // The loop writes the typed text into a fresh copy of the template's KeyValue objects.
            // updatedData later gets copies of these.
            for (KeyValue keyValue : experience.experience) {

                if (keyValue.key.equalsIgnoreCase("employer")) {
                    TextInputLayout et = (TextInputLayout) linearLayout.getChildAt(0);
                    empText = CommonHelpers.getLayoutText(et);

                    // A mandatory field left empty ends the whole call at once, with focus moved
                    // to that field.
                    if (TextUtils.isEmpty(empText) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        et.requestFocus();
                        return null;
                    } else
                        keyValue.value = empText;
                    if (!empText.trim().isEmpty()) {
                        hasValue = true;
                    }
                    // Each field becomes a JSON member holding the key and the text, both passed
                    // through Utility.encodeTags, plus the current isPrivate flag.
                    empText = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(empText)).append("\",\"private\":"),
                            isPrivate, "}");

                } else if (keyValue.key.equalsIgnoreCase("position")) {
                    TextInputLayout et = (TextInputLayout) linearLayout.getChildAt(1);
                    posText = CommonHelpers.getLayoutText(et);

                    if (TextUtils.isEmpty(posText) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        et.requestFocus();
                        return null;
                    } else
                        keyValue.value = posText;
                    if (!posText.trim().isEmpty()) {
                        hasValue = true;
                    }
                    posText = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(posText)).append("\",\"private\":"),
                            isPrivate, "}");

                } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                    TextInputLayout et = (TextInputLayout) linearLayout.getChildAt(3);
                    compDesc = CommonHelpers.getLayoutText(et);

                    if (TextUtils.isEmpty(compDesc) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        et.requestFocus();
                        return null;
                    } else
                        keyValue.value = compDesc;
                    if (!compDesc.trim().isEmpty()) {
                        hasValue = true;
                    }
                    compDesc = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(compDesc)).append("\",\"private\":"),
                            isPrivate, "}");

                } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                    ViewGroup layout = (ViewGroup) linearLayout.getChildAt(2);
                    TextInputLayout et = (TextInputLayout) layout.getChildAt(0);
                    companyText = CommonHelpers.getLayoutText(et);

                    if (TextUtils.isEmpty(companyText) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        et.requestFocus();
                        return null;
                    } else
                        keyValue.value = Utility.encodeTags(companyText);
                    if (!companyText.trim().isEmpty()) {
                        hasValue = true;
                    }
                    // The label is kept only for the error messages below.
                    textVal = keyValue.label;
                    textVal2 = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(companyText)).append("\",\"private\":"),
                            isPrivate, "}");

                } else if (keyValue.key.equalsIgnoreCase("end_year")) {

                    ViewGroup layout = (ViewGroup) linearLayout.getChildAt(2);
                    TextInputLayout et = (TextInputLayout) layout.getChildAt(1);
                    endText = CommonHelpers.getLayoutText(et);

                    if (TextUtils.isEmpty(endText) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        et.requestFocus();
                        return null;
                    } else
                        keyValue.value = endText;
                    if (!endText.trim().isEmpty()) {
                        hasValue = true;
                    }
                    yearLbl = keyValue.label;
                    yearLbl2 = CommonHelpers.appendBooleanText(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(endText)).append("\",\"private\":"),
                            isPrivate, "}");
                }
            }

            // Employer is required whenever the card has any text, even if the template does not
            // mark it mandatory. This check compares the key exactly, not ignoring case.
            if (hasValue) {

                for (KeyValue keyValue : experience.experience) {
                    if (keyValue.key.equals("employer")) {
                        if (keyValue.value.isEmpty()) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);

                            return null;
                        }
                    }
                }

                // An end year requires a start year that comes before it
                if (!endText.isEmpty()) {
                    if (companyText.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, textVal), Toast.LENGTH_SHORT);
                        return null;
                    } else if (endText.compareTo(companyText) < 1) {
                        MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, yearLbl, textVal), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // Members are added in a fixed order (employer, position, start, end, description)
                // whatever order the template uses; a field missing from the template leaves an
                // empty string and is left out.
                ArrayList<String> itemStrings = new ArrayList<>();
                if (!empText.isEmpty())
                    itemStrings.add(empText);
                if (!posText.isEmpty())
                    itemStrings.add(posText);
                if (!textVal2.isEmpty())
                    itemStrings.add(textVal2);
                if (!yearLbl2.isEmpty())
                    itemStrings.add(yearLbl2);
                if (!compDesc.isEmpty())
                    itemStrings.add(compDesc);

                // Joins the members with commas inside braces, making one object string per card.
                experienceTextList.add(CommonHelpers.newBuilderFromString("{").append(TextUtils.join(",", itemStrings)).append("}").toString());
                // A second copy is stored, so updatedData shares no KeyValue objects with the
                // loop's working copy.
                Experience experience1 = new Experience();
                for (KeyValue keyValue : experience.experience) {
                    KeyValue keyValue1 = new KeyValue(keyValue.key, "");
                    keyValue1.label = keyValue.label;
                    keyValue1.type = keyValue.type;
                    keyValue1.value = keyValue.value;
                    keyValue1.mandatory = keyValue.mandatory;
                    keyValue1.editable = keyValue.editable;
                    experience1.experience.add(keyValue1);
                }
                updatedData.add(experience1);
            }
        }

        // Keeps updatedData from being empty, so subkey mode always writes at least one row back.
        if (updatedData.size() == 0)
            updatedData.add(copyTemplate());

        // With no cards at all, one object is still sent, holding every template key with an empty
        // value. This is skipped when templateExperience is not set.
        if (cardCount == 0 && templateExperience != null) {
            ArrayList<String> itemStrings = new ArrayList<>();
            for (KeyValue keyValue : templateExperience.experience) {
                // For a key that encodeTags leaves unchanged, such as employer with isPrivate
                // false, this gives a leading space and then "employer":
                // {"value":"","private":false}.
                itemStrings.add(CommonHelpers.newBuilderFromString(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"\",\"private\":").append(isPrivate).append("}").toString());
            }
            experienceTextList.add(CommonHelpers.newBuilderFromString("{").append(TextUtils.join(",", itemStrings)).append("}").toString());

            // Resets the rows to one blank copy. The block below then rebuilds them from
            // updatedData, which at this point also holds one blank copy.
            if (otherKeyValue != null) {
                otherKeyValue.subFieldsList.clear();
                otherKeyValue.subFieldsList.add(copyTemplate().experience);
            }
        }

        // The row lists come from updatedData, so the lists held in the backup are not altered.
        if (otherKeyValue != null) {
            otherKeyValue.subFieldsList.clear();
            for (Experience experience : updatedData) {
                otherKeyValue.subFieldsList.add(experience.experience);
            }
        }

        return experienceTextList;
    }

    /**
     * Shared buffer for getLast100Year, refilled on every call.
     */
    ArrayList<String> yearList = new ArrayList<>();
    /**
     * Set by onCreateView and cleared once onStart has built the cards.
     */
    boolean needsCardInflate = false;
    /**
     * Read from the isFromSection argument in subkey mode; it only affects which save button is
     * shown.
     */
    boolean isFromSection = false;

    /**
     * Returns year strings, newest first. If the current year is Y, the list runs Y, Y-1, down to
     * Y-99, 100 entries in all, with the localized present text put in front when includePresent
     * is true.
     */
    public String[] getLast100Year(boolean includePresent) {
        yearList.clear();
        if (yearList.size() == 0) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            yearList.add("" + year);
            // i counts down from 100 to 2, so the loop runs 99 times.
            for (int i = 100; i > 1; ) {
                yearList.add((--year) + "".toLowerCase(Locale.getDefault()));
                i--;
            }
        }
        if (includePresent)
            yearList.add(0, getString(R.string.str_present_text));

        return yearList.toArray(new String[yearList.size()]);
    }


    /**
     * Sets needsCardInflate each time a new view is created, because the new container starts with
     * no cards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        experienceContainer = rootView.findViewById(R.id.parent);
        privateSwitch = rootView.findViewById(R.id.isPrivate);

        infoIcon = rootView.findViewById(R.id.infoIcon);
        infoLayout = rootView.findViewById(R.id.info_layout);

        needsCardInflate = true;
        return rootView;
    }

    /**
     * Puts back the rows saved on the first onStart, undoing card removals and the rows that
     * getData wrote into subFieldsList. It expects subkey mode, since otherKeyValue is used
     * without a null check.
     */
    @Override
    public void restoreData() {
        otherKeyValue.subFieldsList.clear();
        otherKeyValue.subFieldsList.addAll(otherKeyValue.backupFieldList);
    }
}
