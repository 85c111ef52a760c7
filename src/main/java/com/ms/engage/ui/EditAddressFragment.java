/*
 * Edits a profile's postal addresses as a stack of cards and turns them back into strings ready
 * for saving. onCreateView builds the container and marks it for population. onStart picks the
 * source list, which is either the profile field matched by the subkey argument or the plain
 * address list, then sets the header buttons and builds one wired card per address. The header add
 * button reaches onClick, which appends a blank card built from the first address's fields.
 * getData validates the cards by fixed view positions and returns null on the first failure;
 * otherwise it writes results to updatedData and the matched field, which restoreData can roll
 * back.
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
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;

public class EditAddressFragment extends BaseEditProfileFragment implements View.OnClickListener {

    public static String TAG = EditAddressFragment.class.getSimpleName();
    View editProfileView;
    LinearLayout addressContainer;
    ArrayList<NewAddress> addressList = new ArrayList<>();
    /**
     * Supplies field keys, labels, types, flags and options for every new card and for reading
     * cards back. onStart sets it to the first loaded address. It stays null when there is none,
     * and createEmptyAddress then yields an address with no fields.
     */
    NewAddress templateAddress;
    /**
     * Number of cards. It is set from the loaded list when populating and from the container's
     * child count in getData, where zero triggers the cleared-address output.
     */
    int addressCount;
    /**
     * Filled by getData with one snapshot per card that had any non-blank text field, or with one
     * blank template copy when none did. It is cleared at the start of every getData call.
     */
    public ArrayList<NewAddress> updatedData = new ArrayList<>();
    /**
     * Maximum input length for the free-text fields. It stays -1 unless the matched profile field
     * gives a non-zero limit, and is passed as is to Utility.setInputLengthFilter.
     */
    int charLimit = -1;
    /**
     * Set in onCreateView and cleared after the cards are built in onStart, so a later onStart on
     * the same view does not add the cards a second time.
     */
    boolean needsPopulate = false;
    private EditProfileScreen parentActivity;
    /**
     * Privacy flag written into every field of every address in getData. It starts from the
     * matched field and then follows the privacy switch.
     */
    boolean isPrivate;
    /**
     * Together with hasSubKey this chooses the header button: an OK button when a non-empty subkey
     * was passed and the screen was not opened from a section, a save button otherwise.
     */
    boolean isFromSection = false;
    boolean hasSubKey;
    /**
     * The profile field whose key matched the subkey argument. Its subFieldsList holds one
     * KeyValue list per address and is rewritten by card removal and by getData. It is null when
     * no subkey was given or none matched, and restoreData needs it to be set.
     */
    KeyValue currentKeyValue;
    SwitchCompat privacySwitch;
    /**
     * Scratch values from the card most recently built: its country code, the position of the
     * state entry in its list, and its position in addressList. resetStateField reads them.
     */
    String countryCode = "";
    int stateIndex = -1;
    int addressIndex = -1;
    View infoIcon, infoLayout;

    // Clears the state of the address being edited and rebinds its field to the given country
    static void resetStateField(EditAddressFragment fragment, String countryCode, View view) {
        // Reads the entry at the fragment's addressIndex and stateIndex, so both must already hold
        // valid positions; at their starting value of -1 the list lookup throws.
        KeyValue kv = fragment.addressList.get(fragment.addressIndex).addresslist.get(fragment.stateIndex);
        // The stored state is cleared before the field is redrawn, so the text and tag below are
        // derived from the cleared value.
        kv.value = "";
        TextInputLayout til = view.findViewById(R.id.addr_state);
        til.setHint(KUtility.INSTANCE.fromHtml(kv.label + (kv.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
        // With a country code, the text is a state name looked up for that country and the tag
        // holds the matching code, which getData saves. With an empty code, the raw value is shown
        // and the tag is left as it was.
        if (!countryCode.isEmpty()) {
            String stateName = Utility.getStateName(kv.value, countryCode);
            til.getEditText().setText(stateName);
            til.setTag(fragment.findStateCode(countryCode, stateName));
        } else {
            til.getEditText().setText(kv.value);
        }
        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
        til.getEditText().addTextChangedListener(fragment.currentUser);
        til.setEnabled(kv.editable);
        // Not focusable, so the keyboard never opens and a tap goes to the picker listener
        // instead.
        til.getEditText().setFocusable(false);
        til.getEditText().setOnClickListener(new StateClickListener(fragment, countryCode, kv, til));
        til.setVisibility(View.VISIBLE);
    }

    // Turns off the primary address switch on every address card
    static void uncheckPrimarySwitches(EditAddressFragment fragment) {
        // Assumes every child of the container is an address card carrying a switchBtn.
        for (int i = 0; i < fragment.addressContainer.getChildCount(); i++) {
            ((SwitchCompat) fragment.addressContainer.getChildAt(i).findViewById(R.id.switchBtn)).setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_action_btn) {
            // The tag holds the drawable id the header button was set up with; only the add action
            // builds a card.
            if ((int) v.getTag() == R.drawable.action_add) {
                isDirty = true;
                // The new address is built from the template and is not added to addressList. Its
                // values live only in the card views until getData reads them back.
                NewAddress nAddress = createEmptyAddress();

                CardView addressView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);

                // Fields are wired by key, not by position. A template entry with any other key
                // gets no view, so which fields appear depends on the keys the template carries.
                for (int i = 0; i < nAddress.addresslist.size(); i++) {
                    KeyValue kv = nAddress.addresslist.get(i);
                    if (kv.key.equalsIgnoreCase("address_type")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_type);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        // A new card's type always starts as Home.
                        kv.value = "Home";

                        til.getEditText().setText(kv.value);
                        til.setEnabled(kv.editable);
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().setFocusable(false);

                        til.getEditText().setOnClickListener(new AddressTypeClickListener(EditAddressFragment.this, kv, til));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("address_line_1")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_line1);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        kv.value = "";

                        til.setVisibility(View.VISIBLE);
                        // Focus moves to the first address line so the user can start typing at
                        // once.
                        til.requestFocus();
                    } else if (kv.key.equalsIgnoreCase("address_line_2")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_line2);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        kv.value = "";

                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("city")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_city);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        kv.value = "";

                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("state")) {
                        // Records where the state entry sits in this address's list for
                        // resetStateField; addressIndex is left unchanged here.
                        stateIndex = i;
                        TextInputLayout til = addressView.findViewById(R.id.addr_state);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        // Template copies have empty values, so for a new card this text is never
                        // set.
                        if (!TextUtils.isEmpty(kv.value)) {
                            til.getEditText().setText(kv.value);
                        }
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().addTextChangedListener(currentUser);

                        til.setEnabled(kv.editable);
                        til.getEditText().setFocusable(false);
                        til.getEditText().setOnClickListener(new StateDialogClickListener(EditAddressFragment.this, kv, til));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("zip")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_zip);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        kv.value = "";

                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("country")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_country);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), kv.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        // Always true for a new card, because createEmptyAddress empties every
                        // value, so new cards start with US, shown as its country name.
                        if (TextUtils.isEmpty(kv.value)) {
                            kv.value = "US";
                        }
                        til.getEditText().setText(Utility.getCountryName(kv.value));
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().addTextChangedListener(currentUser);

                        til.setEnabled(kv.editable);
                        til.getEditText().setFocusable(false);
                        countryCode = kv.value;
                        til.getEditText().setOnClickListener(new CountryDialogClickListener(EditAddressFragment.this, kv, til, addressView));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("primary_address")) {
                        final SwitchCompat sw = addressView.findViewById(R.id.switchBtn);
                        // A new card is not primary until the user turns its switch on.
                        sw.setChecked(false);
                        sw.setOnCheckedChangeListener(new EditAddressCheckedChangeListener(EditAddressFragment.this, kv, sw));
                    }
                }
                // Index -1 leaves the card untagged, so removing it never touches subFieldsList.
                addAddressCard(addressView, addressContainer, -1);

                // Appended after all existing cards.
                addressContainer.addView(addressView, addressContainer.getChildCount());
            }
        }
    }

    @NonNull
    private NewAddress createEmptyAddress() {
        // Copies key, label, type, flags and the options reference from each template entry, with
        // an empty value. For example, a template with seven entries yields seven KeyValues, all
        // empty; with no template the list stays empty.
        NewAddress nAddress = new NewAddress();
        if (templateAddress != null) {
            for (KeyValue tempKV : templateAddress.addresslist) {
                KeyValue kv = new KeyValue(tempKV.key, "");
                kv.label = tempKV.label;
                kv.type = tempKV.type;
                kv.mandatory = tempKV.mandatory;
                kv.editable = tempKV.editable;
                kv.options = tempKV.options;
                kv.value = "";
                nAddress.addresslist.add(kv);
            }
        }
        return nAddress;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // A subkey argument means the addresses are the sub-field lists of one profile field;
        // without it, the profile's newAddresses list is edited.
        if (args != null && args.containsKey("subkey")) {
            final String key = args.getString("subkey");
            if (args.containsKey("isFromSection")) {
                isFromSection = args.getBoolean("isFromSection");
            }
            // hasSubKey only affects which header button is set below.
            hasSubKey = key != null && !key.isEmpty();
            // Cleared because onStart can run again on the same fragment.
            addressList.clear();
            for (KeyValue kv : getParentActivity().profileData.other) {
                if (kv.key.equalsIgnoreCase(key)) {
                    currentKeyValue = kv;
                    // Each inner list is wrapped, not copied, so values written while building
                    // cards land directly in the profile field's data.
                    for (ArrayList<KeyValue> subField : kv.subFieldsList) {
                        NewAddress na = new NewAddress();
                        na.addresslist = subField;
                        addressList.add(na);
                    }
                    // Only the first field with a matching key is used.
                    break;
                }
            }
            if (currentKeyValue != null) {
                // Snapshot of the outer list, taken on every start, which restoreData puts back.
                // The inner lists are shared, so a restore undoes additions, removals and
                // replacements of whole lists, but not values written into the shared KeyValue
                // objects.
                currentKeyValue.backupFieldList.clear();
                currentKeyValue.backupFieldList.addAll(currentKeyValue.subFieldsList);
                infoLayout.setVisibility(View.VISIBLE);
                // A limit of 0 means none was given, so the default -1 stays.
                charLimit = currentKeyValue.charLimit != 0 ? currentKeyValue.charLimit : charLimit;
                if (currentKeyValue.visibilityEnabled) {
                    privacySwitch.setVisibility(View.VISIBLE);
                    privacySwitch.setChecked(currentKeyValue.isPrivate);
                    // The switch only updates the in-memory flag; getData writes it out.
                    privacySwitch.setOnCheckedChangeListener((compoundButton, b) -> isPrivate = b);
                } else {
                    privacySwitch.setVisibility(View.GONE);
                }
                // Also sets the flag when the switch is hidden and has no listener.
                isPrivate = currentKeyValue.isPrivate;
                if (currentKeyValue.infoText != null && !currentKeyValue.infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(view -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(currentKeyValue.infoText);
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                    });
                } else {
                    infoIcon.setVisibility(View.GONE);
                }
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        } else {
            // A new outer list, so removals on this screen do not change the profile's list,
            // though the address objects themselves are shared.
            addressList = new ArrayList<>(getParentActivity().profileData.newAddresses);
        }
        // The first address, when not null, becomes the template for new cards and for reading
        // cards back.
        if (addressList.size() > 0) {
            if (addressList.get(0) != null) {
                templateAddress = addressList.get(0);
            }
        }

        if (addressList.size() > 0) {
            if (addressList.get(0) != null) {
                templateAddress = addressList.get(0);
            }
        }

        if (getParentActivity() != null) {
            // The header's add button calls this fragment's onClick; the save or OK button is
            // handled by the parent activity.
            getParentActivity().headerBar.removeAllActionViews();
            getParentActivity().headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
            if (hasSubKey && !isFromSection)
                getParentActivity().headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), getParentActivity());
            else
                getParentActivity().headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), getParentActivity());

        }
        // Runs once per created view. Each address becomes a card whose fields are filled and
        // wired by key. The card's tag is its position in addressList, which in the subkey case
        // matches its position in subFieldsList, because both are built in the same order.
        if (needsPopulate) {
            addressCount = addressList.size();
            for (int i = 0; i < addressCount; i++) {
                addressIndex = i;
                final NewAddress address = addressList.get(i);
                CardView addressView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);
                // Reset for each card so one card's country or state position never carries over
                // into the next.
                countryCode = "";
                stateIndex = -1;
                for (int j = 0; j < address.addresslist.size(); j++) {
                    KeyValue kv = address.addresslist.get(j);
                    if (kv.key.equalsIgnoreCase("address_type")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_type);
                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);

                        // An address with no type is given Home and marks the screen as changed,
                        // because the saved data will now differ.
                        if (TextUtils.isEmpty(kv.value)) {
                            isDirty = true;
                            kv.value = "Home";
                        }

                        til.getEditText().setText(kv.value);
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().addTextChangedListener(currentUser);
                        til.setEnabled(kv.editable);
                        til.getEditText().setFocusable(false);
                        til.getEditText().setOnClickListener(new OptionPickerClickListener(EditAddressFragment.this, kv, til));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("address_line_1")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_line1);
                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        if (!TextUtils.isEmpty(kv.value)) {
                            til.getEditText().setText(kv.value);
                        }
                        til.getEditText().addTextChangedListener(currentUser);
                        // Caps typed length; charLimit stays -1 unless the profile field set a
                        // limit.
                        Utility.setInputLengthFilter(til.getEditText(), charLimit);
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("address_line_2")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_line2);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);

                        if (!TextUtils.isEmpty(kv.value)) {
                            til.getEditText().setText(kv.value);
                        }
                        til.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(til.getEditText(), charLimit);
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("city")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_city);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);

                        if (!TextUtils.isEmpty(kv.value)) {
                            til.getEditText().setText(kv.value);
                        }
                        til.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(til.getEditText(), charLimit);
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("state")) {
                        stateIndex = j;
                        TextInputLayout til = addressView.findViewById(R.id.addr_state);
                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        // When this card's country entry has not been reached yet, the code is
                        // taken from the entry at index 6 of this address.
                        if (TextUtils.isEmpty(countryCode)) {
                            countryCode = address.addresslist.get(6).value;
                        }
                        if (!TextUtils.isEmpty(kv.value)) {
                            // The stored value is a state code. The field shows its name for this
                            // country and keeps the code in the tag, which getData saves.
                            String stateName = Utility.getStateName(kv.value, countryCode);
                            til.getEditText().setText(stateName);
                            til.setTag(findStateCode(countryCode, stateName));
                        }
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().addTextChangedListener(currentUser);
                        til.setEnabled(kv.editable);
                        til.getEditText().setFocusable(false);
                        til.getEditText().setOnClickListener(new StatePickerClickListener(EditAddressFragment.this, kv, addressView, til));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("zip")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_zip);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        if (!TextUtils.isEmpty(kv.value)) {
                            til.getEditText().setText(kv.value);
                        }
                        til.getEditText().addTextChangedListener(currentUser);
                        Utility.setInputLengthFilter(til.getEditText(), charLimit);
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("country")) {
                        TextInputLayout til = addressView.findViewById(R.id.addr_country);

                        CommonHelpers.setHtmlHint(new StringBuilder().append(kv.label), (kv.mandatory) ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
                        // An empty country falls back to US and is written into the entry itself.
                        if (TextUtils.isEmpty(kv.value)) {
                            kv.value = "US";
                        }
                        til.getEditText().setText(Utility.getCountryName(kv.value));
                        til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        til.getEditText().addTextChangedListener(currentUser);
                        til.setEnabled(kv.editable);
                        til.getEditText().setFocusable(false);
                        countryCode = kv.value;
                        til.getEditText().setOnClickListener(new CountryWithViewClickListener(EditAddressFragment.this, kv, til, addressView));
                        til.setVisibility(View.VISIBLE);
                    } else if (kv.key.equalsIgnoreCase("primary_address")) {
                        final SwitchCompat sw = addressView.findViewById(R.id.switchBtn);
                        // Only the exact value 1 marks the primary address.
                        if (!TextUtils.isEmpty(kv.value) && kv.value.equals("1")) {
                            sw.setChecked(true);
                        } else {
                            sw.setChecked(false);
                        }
                        sw.setOnCheckedChangeListener(new PrimaryAddressCheckedListener(EditAddressFragment.this, kv, sw));
                    }
                }
                // Tag i links the card to entry i of subFieldsList, which the remove handler
                // relies on.
                addAddressCard(addressView, addressContainer, i);
                // Inserted at position i so the cards keep the list order.
                addressContainer.addView(addressView, i);
            }
            needsPopulate = false;
        }
    }

    /**
     * Looks up the code for a state name in the list returned for countryCode. For example, with
     * the list A:Alpha|B:Beta and the name Beta, the second entry ends with :Beta and B is
     * returned. An empty list, an empty name or no match gives an empty string.
     */
    String findStateCode(String countryCode, String stateName) {
        String countryStatesStr = Utility.getStatesByCountryName(countryCode);
        String[] stateArray = new String[0];
        if (!TextUtils.isEmpty(countryStatesStr)) {
            stateArray = countryStatesStr.split("\\|");
        }
        for (int i = 0; i < stateArray.length; i++) {
            // Each entry is read as code:name separated by "|"; only an entry whose name equals
            // stateName matches, and an empty stateName matches nothing.
            if (!TextUtils.isEmpty(stateName) && !TextUtils.isEmpty(stateArray[i]) && stateArray[i].endsWith(":" + stateName)) {
                return stateArray[i].split(":")[0];
            }
        }
        return "";
    }

    private void addAddressCard(final CardView addressView, final LinearLayout container, int index) {
        // Cards made by onClick pass -1 and stay untagged.
        if (index != -1) {
            addressView.setTag(index);
        }
        // Removal always marks the screen changed and drops the view; only a tagged card also
        // drops its stored entry. For example, with cards tagged 0, 1 and 2, removing the card
        // tagged 1 removes subFieldsList entry 1 and retags the last card to 1.
        addressView.findViewById(R.id.remove).setOnClickListener(v -> {
            isDirty = true;
            container.removeView(addressView);
            if (addressView.getTag() != null) {
                int tagIndex = (int) addressView.getTag();
                if (tagIndex > -1) {
                    if (currentKeyValue != null && currentKeyValue.subFieldsList.size() > tagIndex) {
                        // Later cards' tags are shifted down after a removal so they keep pointing
                        // at their entries; the size check guards against going out of range.
                        currentKeyValue.subFieldsList.remove(tagIndex);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View card = container.getChildAt(i);
                            if (card.getTag() != null && (int) card.getTag() > tagIndex) {
                                card.setTag((int) card.getTag() - 1);
                            }
                        }
                    }
                }
            }
        });
    }


    private EditProfileScreen getParentActivity() {
        // Cached on first use. Before the fragment is attached, getActivity returns null, so this
        // returns null too.
        if (parentActivity == null) {
            parentActivity = (EditProfileScreen) getActivity();
        }
        return parentActivity;
    }

    public ArrayList<String> getData() {
        // On success, returns one object string per card that has any non-blank text field. On the
        // first failed check it shows a toast, focuses the field and returns null. updatedData is
        // cleared first, so after a null return it holds only the cards read before the failure,
        // and subFieldsList keeps its previous contents.
        ArrayList<String> al = new ArrayList<>();
        addressCount = addressContainer.getChildCount();
        updatedData.clear();
        for (int k = 0; k < addressCount; k++) {
            // Every card is read into a fresh copy of the template's KeyValues, so the stored
            // first address is not overwritten; with no template the copy has no fields.
            NewAddress address = createEmptyAddress();
            boolean isModified = false;

            LinearLayout addresstileView = (LinearLayout) ((RelativeLayout) ((CardView) addressContainer.getChildAt(k)).getChildAt(0)).getChildAt(1);

            String primaryAddress = "";
            String address1_ = "";
            String address2_ = "";
            String address3 = "";
            String address4_ = "";
            String address5 = "";
            String address7 = "";
            String address6 = "";

            // Entries are handled in template order. Each branch reads its view, applies its
            // checks and builds its fragment, and a branch that passes leaves its value in this
            // fresh copy.
            for (KeyValue kv : address.addresslist) {
                if (kv.key.equalsIgnoreCase("address_type")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(0);
                    String val = CommonHelpers.getInputText(til);
                    // An empty type is accepted only when the field is not mandatory.
                    if (!TextUtils.isEmpty(val) || !kv.mandatory) {
                        kv.value = val;
                        if (!val.trim().isEmpty()) {
                            isModified = true;
                        }
                        address1_ = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");

                        continue;
                    }

                    MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                    til.requestFocus();
                    return null;
                } else if (kv.key.equalsIgnoreCase("address_line_1")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(1);
                    String val = CommonHelpers.getInputText(til);
                    if (!TextUtils.isEmpty(val) || !kv.mandatory) {
                        if (!TextUtils.isEmpty(val)) {
                            kv.value = val;
                            if (!val.trim().isEmpty()) {
                                isModified = true;
                            }
                            address2_ = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                                    .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");

                            continue;
                        }
                        MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, kv.label), Toast.LENGTH_SHORT);
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                    }
                    til.requestFocus();
                    return null;
                } else if (kv.key.equalsIgnoreCase("address_line_2")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(2);
                    String val = CommonHelpers.getInputText(til);
                    if (!TextUtils.isEmpty(val) || !kv.mandatory) {
                        kv.value = val;
                        if (!val.trim().isEmpty()) {
                            isModified = true;
                        }
                        address3 = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");

                        continue;
                    }
                    MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                    til.requestFocus();
                    return null;
                } else if (kv.key.equalsIgnoreCase("city")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(3);
                    String val = CommonHelpers.getInputText(til);
                    if (TextUtils.isEmpty(val) && kv.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    } else if (!TextUtils.isEmpty(((TextInputLayout) addresstileView.getChildAt(1)).getEditText().getText().toString()) && TextUtils.isEmpty(val)) {
                        MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    }

                    kv.value = val;
                    if (!val.trim().isEmpty()) {
                        isModified = true;
                    }
                    address4_ = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                            .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");

                } else if (kv.key.equalsIgnoreCase("state")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(4);
                    // val is the shown state name and is used only for the checks and isModified.
                    // What gets saved is the code held in the field's tag, which is empty when no
                    // tag was set.
                    String val = CommonHelpers.getInputText(til);
                    String state = "";
                    if (til.getTag() != null) {
                        state = (String) til.getTag();
                    }
                    final TextInputLayout countryTextView = (TextInputLayout) addresstileView.getChildAt(6);
                    final String selectedCountry = CommonHelpers.getInputText(countryTextView);
                    // The country view shows a name, so it is converted back to a code before the
                    // tagged state code is looked up.
                    String appCountry = Utility.getCountryKey(selectedCountry);
                    // The line 1 check runs only when the tagged code resolves to a state of the
                    // selected country; otherwise only the mandatory check runs before storing.
                    if (!Utility.getStateName(state, appCountry).isEmpty()) {
                        if (TextUtils.isEmpty(val) && kv.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                            til.requestFocus();
                            return null;
                        } else if (!selectedCountry.equalsIgnoreCase("United Kingdom")) {
                            final TextInputLayout cityTextView = (TextInputLayout) addresstileView.getChildAt(1);
                            if (!TextUtils.isEmpty(CommonHelpers.getInputText(cityTextView)) && TextUtils.isEmpty(val)) {
                                MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, kv.label), Toast.LENGTH_SHORT);
                                til.requestFocus();
                                return null;
                            }
                        }

                        kv.value = state;
                        if (!val.trim().isEmpty()) {
                            isModified = true;
                        }
                        address5 = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(state)).append("\",\"private\":"), isPrivate, "}");
                    } else {
                        if (TextUtils.isEmpty(val) && kv.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                            til.requestFocus();
                            return null;
                        }
                        kv.value = state;
                        if (!val.trim().isEmpty()) {
                            isModified = true;
                        }
                        address5 = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                                .append(Utility.encodeTags(state)).append("\",\"private\":"), isPrivate, "}");
                    }
                } else if (kv.key.equalsIgnoreCase("zip")) {
                    final TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(5);
                    final String val = CommonHelpers.getInputText(til);
                    if (TextUtils.isEmpty(val) && kv.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    } else if (!TextUtils.isEmpty(((TextInputLayout) addresstileView.getChildAt(1)).getEditText().getText().toString()) && TextUtils.isEmpty(val)) {
                        MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    }
                    kv.value = val;
                    if (!val.trim().isEmpty()) {
                        isModified = true;
                    }
                    address6 = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                            .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");

                } else if (kv.key.equalsIgnoreCase("country")) {
                    TextInputLayout til = (TextInputLayout) addresstileView.getChildAt(6);
                    String val = CommonHelpers.getInputText(til);
                    if (TextUtils.isEmpty(val) && kv.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    } else if (!TextUtils.isEmpty(((TextInputLayout) addresstileView.getChildAt(1)).getEditText().getText().toString()) && TextUtils.isEmpty(val)) {
                        MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, kv.label), Toast.LENGTH_SHORT);
                        til.requestFocus();
                        return null;
                    }

                    // The country is saved as the code converted from the shown name.
                    kv.value = Utility.getCountryKey(val);
                    if (!val.trim().isEmpty()) {
                        isModified = true;
                    }
                    address7 = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                            .append(Utility.encodeTags(Utility.getCountryKey(val))).append("\",\"private\":"), isPrivate, "}");

                } else if (kv.key.equalsIgnoreCase("primary_address")) {
                    // The primary flag is saved as 1 when the switch is on and as an empty value
                    // otherwise. It never sets isModified.
                    final CardView addressView = (CardView) addressContainer.getChildAt(k);
                    final SwitchCompat sw = addressView.findViewById(R.id.switchBtn);

                    String val = "";
                    if (sw.isChecked()) {
                        val = "1";
                    }
                    kv.value = val;
                    primaryAddress = CommonHelpers.buildWith(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(kv.key)).append("\": {\"value\":\"")
                            .append(Utility.encodeTags(val)).append("\",\"private\":"), isPrivate, "}");
                }
            }

            if (isModified) {
                ArrayList<String> addressList = new ArrayList<>();
                if (!address1_.isEmpty()) {
                    addressList.add(address1_);
                }
                if (!address2_.isEmpty()) {
                    addressList.add(address2_);
                }
                if (!address3.isEmpty()) {
                    addressList.add(address3);
                }
                if (!address4_.isEmpty()) {
                    addressList.add(address4_);
                }
                if (!address5.isEmpty()) {
                    addressList.add(address5);
                }
                if (!address6.isEmpty()) {
                    addressList.add(address6);
                }
                if (!address7.isEmpty()) {
                    addressList.add(address7);
                }
                addressList.add(primaryAddress);
                al.add("{" + TextUtils.join(",", addressList) + "}");

                // A snapshot of this card's values.
                NewAddress nAddress = new NewAddress();
                // Builds new KeyValues holding this card's values together with the label, type,
                // flags and options reference.
                for (KeyValue tempKV : address.addresslist) {
                    KeyValue kv = new KeyValue(tempKV.key, "");
                    kv.label = tempKV.label;
                    kv.type = tempKV.type;
                    kv.value = tempKV.value;
                    kv.mandatory = tempKV.mandatory;
                    kv.options = tempKV.options;
                    kv.editable = tempKV.editable;
                    nAddress.addresslist.add(kv);
                }

                updatedData.add(nAddress);
            }

        }
        // Keeps updatedData non-empty, so at least one address list is written back below.
        if (updatedData.size() == 0) {
            updatedData.add(createEmptyAddress());
        }

        // With no cards at all and a template available, one object with every template key set
        // to an empty value is still sent, so the server receives a cleared address.
        if (addressCount == 0 && templateAddress != null) {
            // Each template key becomes a fragment with an empty value and the current privacy
            // flag. For example, a seven-key template yields one object holding seven empty
            // fields.
            ArrayList<String> addressList = new ArrayList<>();
            for (KeyValue tempKV : templateAddress.addresslist) {
                addressList.add(CommonHelpers.newBuilder(" \"").append(Utility.encodeTags(tempKV.key)).append("\": {\"value\":\"\",\"private\":").append(isPrivate).append("}").toString());
            }
            al.add(CommonHelpers.newBuilder("{").append(TextUtils.join(",", addressList)).append("}").toString());
            if (currentKeyValue != null) {
                currentKeyValue.subFieldsList.clear();
                currentKeyValue.subFieldsList.add(createEmptyAddress().addresslist);
            }
        }
        // The matched field's address lists are replaced by the read-back snapshots in card order,
        // so the profile data matches the screen. Because updatedData is never empty here, the
        // field always ends with at least one entry.
        if (currentKeyValue != null) {
            currentKeyValue.subFieldsList.clear();
            for (NewAddress na : updatedData) {
                currentKeyValue.subFieldsList.add(na.addresslist);
            }
        }
        return al;
    }

    public int getProfilePrimaryAddressIndex() {
        // Scans addressList as loaded in onStart, not the current cards. It returns the position
        // of the first address whose primary entry has the value 1, or -1 when none has. Cards
        // added or removed since loading do not change the result.
        if (addressList != null) {
            int size = addressList.size();
            for (int i = 0; i < size; i++) {
                NewAddress address = addressList.get(i);
                for (int j = 0; j < address.addresslist.size(); j++) {
                    KeyValue kv = address.addresslist.get(j);
                    if (kv.key.equals(Constants.PROFILE_ADDRESS_PRIMARY_ADDRESS) && kv.value.equals("1")) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        editProfileView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        addressContainer = editProfileView.findViewById(R.id.parent);
        // The layout's own add view is hidden; new cards come from the header add button instead.
        editProfileView.findViewById(R.id.add).setVisibility(View.GONE);
        privacySwitch = editProfileView.findViewById(R.id.isPrivate);
        infoIcon = editProfileView.findViewById(R.id.infoIcon);
        infoLayout = editProfileView.findViewById(R.id.info_layout);
        // Each new view needs its cards built, which onStart does once and then clears this flag.
        needsPopulate = true;

        return editProfileView;
    }

    @Override
    public void restoreData() {
        // Requires currentKeyValue, which is set only when a matching subkey was found. It puts
        // back the outer list saved at the last onStart, dropping added entries and restoring
        // removed ones.
        currentKeyValue.subFieldsList.clear();
        currentKeyValue.subFieldsList.addAll(currentKeyValue.backupFieldList);
    }

}
