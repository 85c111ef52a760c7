/*
 * Builds the editable form for one section of the signed-in user's profile and turns the edited
 * form back into JSON members. onCreateView copies the host EditProfileScreen's profileData.other
 * into mainData, and populateProfileFields inflates one row for each entry into parent at that
 * entry's index. getData later walks mainData in the same order and reads parent.getChildAt(i), so
 * row order and the child positions inside each row layout must stay in step between the two
 * methods. Picker screens report back through onActivityResult: request 42 for colleagues, 2020
 * for the signature pad, and any non-OK result rebuilds the rows. getData returns the member
 * strings, or null after a toast when a field fails validation.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import ms.imfusion.model.MUser;

public class EditProfileFragment extends BaseEditProfileFragment implements View.OnClickListener{

	/**
	 * Tag for the single Log.d call in getData.
	 */
	public static String TAG = EditProfileFragment.class.getSimpleName();
    View rootView;
	public LinearLayout parent;
	public ArrayList<KeyValue> mainData;
	/**
	 * EditText of the user_typeahead field that was tapped last; the colleague picker result
	 * (request 42) writes the joined names into it.
	 */
	private EditText colleagueField;
	/**
	 * After a typeahead tap this refers to the same list object as the tapped field's tag, so
	 * clearing and adding here also changes the list that getData reads from that tag.
	 */
	private ArrayList<EngageUser> selectedUsers = new ArrayList<>();
	/**
	 * Row of the signature entry, kept so a signature pad result can replace its text view with
	 * the drawn image.
	 */
	private RelativeLayout signatureLayout;
	/**
	 * Set only from a request 2020 result; getData writes a signature member only when signatureId
	 * is non-null, so an unchanged signature is left out of the saved data.
	 */
	String signatureUrl;
	String signatureId;

	/**
	 * Handles picker results. Request 42 refills the colleague selection and its field text, and
	 * request 2020 shows a new signature image. Any result other than RESULT_OK, whatever the
	 * request, clears every row and rebuilds them from mainData, so text typed into the old views
	 * that getData has not yet copied into the KeyValue entries is not carried over.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 42) {
				// The picker returns colleague ids under "data". Each id is resolved through the
				// colleague cache, and both its name and its user object are collected. For
				// example, ids for Ann and Bob give the field text "Ann,Bob" and two users in
				// selectedUsers.
				final ArrayList<String> newcolleagues = data.getExtras().getStringArrayList("data");
				// The selection is cleared before the null check, so a null list empties the
				// selection but leaves the field text unchanged.
				selectedUsers.clear();
				if (newcolleagues != null) {
					if (newcolleagues.size() != 0) {
						final ArrayList<String> colnames = new ArrayList<>();
						for (final String colId : newcolleagues) {
							MAColleaguesCache.getInstance();
							final MUser user = MAColleaguesCache.getColleague(colId);
							colnames.add(user.name);
							((ArrayList) selectedUsers).add(user);
						}
						final String joinedFirstName = TextUtils.join(",", colnames);
						colleagueField.setText(joinedFirstName);
					} else {
						colleagueField.setText("");
					}
				}
			} else if (requestCode == 2020 && data != null) {
				// The signature pad returns the stored image's url and id. They are kept only when
				// a url came back and the signature row exists.
				String url = data.getStringExtra("url");
				String id = data.getStringExtra("id");
				if (url != null) {
					if (signatureLayout != null) {
						signatureId = id;
						signatureUrl = url;
						TextView textView = signatureLayout.findViewById(R.id.signatureText);
						SimpleDraweeView draweeView = signatureLayout.findViewById(R.id.image);
						draweeView.setVisibility(View.VISIBLE);
						textView.setVisibility(View.GONE);
						// The drawn signature replaces any typed-name signature on screen; getData
						// then sends it with the type "draw".
						loadSignatureImage(draweeView, url);
					}
				}
			}
		}
		else
		{
			parent.removeAllViews();
			populateProfileFields();
		}
	}

	/**
	 * Loads url into draweeView through a new Fresco controller. The listener resizes the view on
	 * both intermediate and final images, so the aspect ratio follows whichever image is showing.
	 */
	private void loadSignatureImage(SimpleDraweeView draweeView, String url) {
		BaseControllerListener controllerListener = new BaseControllerListener() {
			@Override
			public void onFinalImageSet(String id, final Object imageInfo, Animatable anim) {
				super.onFinalImageSet(id, imageInfo, anim);
				updateViewSize(draweeView, (ImageInfo) imageInfo);
			}

			@Override
			public void onIntermediateImageSet(String id, Object imageInfo) {
				super.onIntermediateImageSet(id, imageInfo);
				updateViewSize(draweeView, (ImageInfo) imageInfo);
			}
		};
		// Passing the old controller lets Fresco reuse it. Retaining the image on failure keeps
		// the previous picture when a reload fails instead of clearing the view.
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(ImageRequest.fromUri(url))
				.setOldController(draweeView.getController())
				.setAutoPlayAnimations(true)
				.setRetainImageOnFailure(true)
				.setControllerListener(controllerListener)
				.build();

		if (controller != null) {
			draweeView.setController(controller);
		}
	}

	/**
	 * Marks the form dirty (isDirty comes from the base class) and puts a tinted delete icon at
	 * the end of the field. A touch that lifts over that icon removes the field's whole row from
	 * the given layout. That is how kid rows are deleted, and getData then counts only the rows
	 * still present.
	 */
	private void attachClearButton(final TextInputLayout edit_field, final LinearLayout parent) {
		isDirty = true;
		Drawable img = getResources().getDrawable(R.drawable.delete_grey);
		img.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_IN));
		edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
		edit_field.getEditText().setCompoundDrawablePadding(15);
		edit_field.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The touch X within the field is compared with the field's width minus the icon width.
					if (event.getX() >= (edit_field.getEditText().getWidth() - edit_field.getEditText().getCompoundDrawables()[2].getBounds().width())) {
						if ((ViewGroup) v.getParent() != null) {
							// The TextInputLayout's parent is the row inflated from the edit_field
							// layout, so removing it takes away the whole kid row, including its
							// clear button.
							RelativeLayout relativeLayout = (RelativeLayout) edit_field.getParent();
							parent.removeView(relativeLayout);
							parent.invalidate();
							EditProfileFragment.this.parent.invalidate();
						}
						// Returning true consumes the icon tap so the EditText does not also move
						// the cursor; other touches return false and editing goes on as usual.
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Movement method for the colleague chips in a typeahead field. It maps a touch to a text
	 * offset and sends it to the CustomSpan at that offset. A single shared instance is created
	 * lazily, and it holds no per-widget state.
	 */
	public static class ClickableMovementMethod extends LinkMovementMethod {

		private static ClickableMovementMethod instance;
		public static ClickableMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickableMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// The touch point is turned into layout coordinates: padding is subtracted and
				// scroll added. Example: a touch at x 120 with 20 px left padding and no scroll
				// becomes x 100.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// A zero-length range at off returns the spans that cover that character, which is
				// at most one chip here.
				CustomSpan[] spans = buffer.getSpans(off, off, CustomSpan.class);
				if(spans.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// The chip's tap opens its colleague, not also the field's own click.
						widget.cancelPendingInputEvents();
						spans[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						// On press the chip's text range is selected as visual feedback; the click
						// itself runs only on release.
						Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
					}
					return true;
				} else {
					// A touch that misses every chip clears the selection and falls through to
					// return false. Other actions, such as move, also return false, and the
					// superclass handler is never called.
					Selection.removeSelection(buffer);
				}
			}
			return false;
		}
	}

	/**
	 * Coloured text span that can also be clicked. ClickableMovementMethod finds it by this type
	 * and calls onClick. It is an inner class, so each instance keeps a reference to the fragment.
	 */
	public abstract class CustomSpan extends ForegroundColorSpan {

		public CustomSpan(int color) {
			super(color);
		}

		public CustomSpan(Parcel src) {
			super(src);
		}

		public abstract void onClick(View v);
	}

	/**
	 * Concrete chip span whose onClick does nothing. The typeahead branch subclasses it
	 * anonymously to open a colleague profile.
	 */
	public class ClickableRoundedBackgroundSpan extends CustomSpan {
		public ClickableRoundedBackgroundSpan(int color) {
			super(color);
		}

		@Override
		public void onClick(View v) {}
	}

	/**
	 * Inflates one row for each mainData entry and inserts it at the entry's index. Address,
	 * education and experience entries become read-only summaries that open a separate editor.
	 * Other non-text types (date, select, multi_select, user_typeahead, media, signature, or
	 * anything else) get pickers or placeholders. Entries typed text, multi_line or empty become
	 * kid lists, phone fields, social handles or plain inputs. For example, an entry with type
	 * "select" in the additional_information section takes the option-map dialog branch.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void populateProfileFields(){
		for(int i=0;i<mainData.size();i++){
			final KeyValue d = mainData.get(i);
			final View v;
			// Structured entries share a header layout whose list holds one read-only child view
			// for each stored entry.
			if(d.isAddress || d.isEducation || d.isExperiance)
			{
				 v = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
				 ((TextView)v.findViewById(R.id.header_label)).setText(d.label);
				 v.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
				 v.findViewById(R.id.edit).setVisibility(View.VISIBLE);
				 v.findViewById(R.id.list).setVisibility(View.VISIBLE);

				if(d.isAddress)
				{
					// Each address is a positional list: 0 type, 1 first line, 2 second line, 3
					// city, 4 state, 5 zip, 6 country, 7 primary flag. Every index is checked
					// against the list size, so a shorter list just leaves the later parts hidden.
					for(ArrayList<KeyValue> addressFields: d.subFieldsList)
					{
						View childView = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_child_layout, null);
						childView.findViewById(R.id.parentLayout).setVisibility(View.GONE);
						childView.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
						if(addressFields.size() >= 1 && !addressFields.get(0).value.isEmpty()) {
							((TextView)childView.findViewById(R.id.address_type)).setText(addressFields.get(0).value);
							childView.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
						}
						if(addressFields.size() >= 2 && !addressFields.get(1).value.isEmpty()) {
							((TextView)childView.findViewById(R.id.address_line1)).setText(addressFields.get(1).value);
							childView.findViewById(R.id.address_line1).setVisibility(View.VISIBLE);
						}
						else
						{
							// When there is no first line, the type stays visible and the padding
							// and divider are removed, so the card collapses to a single line.
							childView.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
							childView.findViewById(R.id.address_line1).setVisibility(View.GONE);
							childView.setPadding(0,0,0,0);
							childView.findViewById(R.id.divider).setVisibility(View.GONE);
						}

						if(addressFields.size() >= 3 && !addressFields.get(2).value.isEmpty()) {
							((TextView)childView.findViewById(R.id.address_line2)).setText(addressFields.get(2).value);
							childView.findViewById(R.id.address_line2).setVisibility(View.VISIBLE);
						} else {
							childView.findViewById(R.id.address_line2).setVisibility(View.GONE);
						}
						if(addressFields.size() >= 4 && !addressFields.get(3).value.isEmpty()) {

							// The third line is built from the city, then the state name (looked
							// up with the country value at index 6, when present), then the zip.
							// Each later piece is added only when it is non-empty, and nothing is
							// built at all without a city.
							String cityStateZipcode = CommonHelpers.concat(addressFields.get(3).value,", ");
							if(addressFields.size() >= 5 && !addressFields.get(4).value.isEmpty())
							{
								// state
								cityStateZipcode = CommonHelpers.concatThree(cityStateZipcode,Utility.getStateName(addressFields.get(4).value,addressFields.size() >= 7 ? addressFields.get(6).value : "")," ");
							}
							if(addressFields.size() >= 6 && !addressFields.get(5).value.isEmpty()) {
								//zipcode
								cityStateZipcode = CommonHelpers.concat(cityStateZipcode,addressFields.get(5).value);
							}
							((TextView)childView.findViewById(R.id.address_line3)).setText(cityStateZipcode);
							childView.findViewById(R.id.address_line3).setVisibility(View.VISIBLE);
						}
						if(addressFields.size() >= 7 && !addressFields.get(6).value.isEmpty()) {
							((TextView)childView.findViewById(R.id.address_country)).setText(Utility.getCountryName(addressFields.get(6).value));
							childView.findViewById(R.id.address_country).setVisibility(View.VISIBLE);
						}
						if(addressFields.size() >= 8 && !addressFields.get(7).value.isEmpty()) {
							// Only the exact value "1" marks the address as primary; any other
							// non-empty value hides the label.
							if("1".equals(addressFields.get(7).value)) {
								((TextView)childView.findViewById(R.id.address_primary)).setText(getString(R.string.str_primary_address));
								childView.findViewById(R.id.address_primary).setVisibility(View.VISIBLE);
							} else {
								((TextView)childView.findViewById(R.id.address_primary)).setText("");
								childView.findViewById(R.id.address_primary).setVisibility(View.GONE);
							}
						}
						((LinearLayout)v.findViewById(R.id.list)).addView(childView);
					}
				}
				else
				{
					for(ArrayList<KeyValue> entryFields: d.subFieldsList)
					{
						// count includes empty sub fields, so the divider test below is made
						// against the last field in the list, whether or not that field is shown.
						int count = entryFields.size(), fieldNumber = 0;
						for(KeyValue subField:entryFields)
						{
							fieldNumber++;
							if(subField.value != null && !subField.value.isEmpty())
							{
								View inflatedLayout= LayoutInflater.from(getContext()).inflate(R.layout.profile_child_item,null);

								((TextView) inflatedLayout.findViewById(R.id.label)).setText(subField.label);

								if (subField.type.equals("date")) {
									if (!subField.value.equals("0")) {
										// Values of up to 10 characters are taken as seconds and
										// get "000" to become milliseconds. Example: "1700000000"
										// becomes "1700000000000". The value is changed in place,
										// so a later render sees 13 characters and does not pad it
										// again.
										if(subField.value.length()<=10){
											subField.value = subField.value + "000";
										}
										try {
											String s = TimeUtility.getFormatForEventDate(Long.parseLong(subField.value));
											// A formatted date containing ", 1910" has that part
											// removed, so the date is shown without a year.
											if (s.contains(", 1910"))
												s = s.replace(", 1910", "");
											((TextView) inflatedLayout.findViewById(R.id.label)).setText(s);
										} catch (Exception e) {
											e.printStackTrace();
											((TextView) inflatedLayout.findViewById(R.id.label)).setText(subField.value);
										}
									}
								}
								else if(subField.key.equals("kid"))
								{
									// Kid names are joined with <br> so each one gets its own line
									// once the HTML is rendered; blank names are skipped.
									if(subField.subFields.size()>0){
										String kidsList = "";
										for(KeyValue kidsInfo:subField.subFields){
											if(!kidsInfo.value.trim().isEmpty()){
												kidsList = CommonHelpers.appendTwo(CommonHelpers.builderOf(kidsList),kidsInfo.value,"<br>");
											}
										}
										if(!kidsList.isEmpty()){
											String se = CommonHelpers.dropLast(kidsList,1,0);
											((TextView) inflatedLayout.findViewById(R.id.label)).setText(KUtility.INSTANCE.fromHtml(se));
										}
									}
								}
								else
									((TextView) inflatedLayout.findViewById(R.id.summary)).setText(KUtility.INSTANCE.fromHtml(subField.value));

								// Only the last field of an entry shows its divider. If that last
								// field is empty it is never inflated, so no divider is shown for
								// that entry.
								inflatedLayout.findViewById(R.id.dividerView).setVisibility(fieldNumber == count?View.VISIBLE:View.GONE);
								((LinearLayout) v.findViewById(R.id.list)).addView(inflatedLayout);
							}
						}
					}
				}
				// A tap anywhere on the section opens EditProfileScreen for this sub key with
				// request code 1515. The host's isActivityPerformed flag is set before the screen
				// starts.
				v.setOnClickListener(view -> {
                    Intent  intent = new Intent(getActivity(),EditProfileScreen.class);
					intent.putExtra("key",((EditProfileScreen) getActivity()).profileData.key);
					intent.putExtra("subkey", d.key);
					intent.putExtra("mandatory", d.mandatory);
					((EditProfileScreen) getActivity()).isActivityPerformed=true;
					startActivityForResult(intent, 1515);
				});

				// Inserting at index i keeps the row aligned with mainData for getData.
				parent.addView(v, i);
			}
			else if(!d.type.equals("text") && !d.type.equals("multi_line") && !d.type.isEmpty())
			{
				// The date field cannot take focus, so it cannot be typed into; a tap opens the
				// date picker instead.
				if(d.type.equals("date")){
					// Date control to pick date

					RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

					v = relativeLayout;

					if(d.infoText!=null && !d.infoText.isEmpty()){
						final View img = relativeLayout.findViewById(R.id.infoIcon);
						img.setTag(d.infoText);
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(this);
					}
					else{
						relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}

					if (d.visibilityEnabled) {
						SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
						isPrivate.setVisibility(View.VISIBLE);
						isPrivate.setChecked(d.isPrivate);
					} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

					final TextInputLayout edit_field = relativeLayout.findViewById(R.id.edit_field);
					CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);
					edit_field.setEnabled(d.editable);
					edit_field.getEditText().setFocusable(false);

					if(d.infoText!=null && !d.infoText.isEmpty()){
						final View img = relativeLayout.findViewById(R.id.infoIcon);
						img.setTag(d.infoText);
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(this);
					}
					else{
						relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}

					if (d.visibilityEnabled) {
						SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
						isPrivate.setVisibility(View.VISIBLE);
						isPrivate.setChecked(d.isPrivate);
					} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

					edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
					edit_field.setPadding(15, 10, 10, 10);

					boolean datewithoutyear = false;
					if(d.value!=null && !d.value.isEmpty() && !d.value.equals("0"))
					{
						String formatForEventDate;
						// Values in seconds are padded to milliseconds. A negative value may be
						// one character longer because of its minus sign. Example: "-2000000000"
						// (11 characters) becomes "-2000000000000". d.value is changed in place,
						// so the fa_key tag set below holds milliseconds.
						if((!d.value.startsWith("-") && d.value.length()<=10) || (d.value.startsWith("-") && d.value.length()<=11))
						{
							d.value = d.value + "000";
						}
						try
						{
							formatForEventDate = TimeUtility.getFormatForEventDate(Long.parseLong(d.value));
							// The ", 1910" marker flags a date stored without a year. The
							// year-less format is then used, as it also is when the entry's
							// isShowYear is false.
							if(formatForEventDate.contains(", 1910"))
							{
								formatForEventDate = formatForEventDate.replace(", 1910","");
								datewithoutyear = true;
							}
							if (datewithoutyear || (!datewithoutyear && !d.isShowYear)) {
								formatForEventDate = TimeUtility.getFormatForEventDateWithoutYear(Long.parseLong(d.value));
							}
							edit_field.getEditText().setText(formatForEventDate);
							edit_field.getEditText().setSelection(formatForEventDate.length());
							long milliSeconds = Long.parseLong(d.value);
							Date date = new Date(milliSeconds);
							// The Date is stored as the layout's plain tag, and getData reads it
							// back from there. When there is no value or the parse fails, the tag
							// stays null, and getData then sends an empty date or rejects a
							// mandatory one.
							edit_field.setTag(date);
						}
						catch (Exception e) {
							e.printStackTrace();
							edit_field.getEditText().setText(d.value);
						}

					}

					final boolean finaldatewithoutyear = datewithoutyear;

					// The watcher from the base class sees every text change, including text set
					// by the picker.
					edit_field.getEditText().addTextChangedListener(currentUser);
					// This keyed tag holds the millisecond value and seeds the picker's starting
					// date, apart from the plain Date tag.
					edit_field.setTag(R.string.fa_key,d.value);
					edit_field.getEditText().setOnClickListener((View view) -> {
						new SlideDateTimePicker.Builder(getFragmentManager())
								.setListener(new EditProfileDateTimeListener(this,finaldatewithoutyear, d, edit_field))
								.setInitialDate((edit_field.getTag(R.string.fa_key) != null
										&& !(edit_field.getTag(R.string.fa_key)).toString().isEmpty()) ?
										new Date(Long.parseLong(CommonHelpers.builderOf("").append(edit_field.getTag(R.string.fa_key)).toString()))
										: new Date())
								.setMaxDate(d.key.equalsIgnoreCase("date_of_joining") || d.key.equalsIgnoreCase("my_birthday") || d.key.equalsIgnoreCase("my_sother_bday") ? new Date() : null)
								.setShowClear(edit_field.getEditText().length() > 0)
								.setShowDateOnly(true)
								.hideYear(finaldatewithoutyear || !d.isShowYear)
								.build()
								.show();
					});

					// The view id is the key's hash, so each field's id follows from its key.
					edit_field.setId((d.key).hashCode());
				}
				else
				{
					// Select fields in the additional_information section. The option labels come
					// from optionsList values (option array) or optionsModel keys. getData later
					// maps the chosen label back to its key or mapped value.
					if(d.type.equals("select") && ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information"))
					{
						RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						v = relativeLayout;
						final TextInputLayout edit_field =  relativeLayout.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);

						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = relativeLayout.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						if(!TextUtils.isEmpty(d.value)) {
							edit_field.getEditText().setText(Utility.toCamelCase(d.value));
						}
						edit_field.setEnabled(d.editable);
						edit_field.getEditText().setFocusable(false);
						edit_field.setPadding(15, 10, 10, 10);
						edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_down_menu, 0);
						edit_field.getEditText().addTextChangedListener(currentUser);
						edit_field.getEditText().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
								builder.setTitle(d.label);
								builder.setIcon(0);
								final ArrayList<String> list;
								if(d.isOptionArray)
								{
									Set<String> keys = d.optionsList.keySet();
									list = new ArrayList<>();
									for (String key : keys)
									{
										list.add(d.optionsList.get(key));
									}
								}
								else
									list = new ArrayList<>(d.optionsModel.keySet());
								builder.setCancelable(true);
								int selectedIndex = -1;
								String value = CommonHelpers.textOf(edit_field);
								// The current text is compared before each label is camel-cased,
								// so the raw option text is matched ignoring case. If several
								// options match, the last one is preselected; with no match the
								// index stays -1 and nothing is preselected.
								for (int i = 0; i < list.size(); i++) {
									if (value.equalsIgnoreCase(list.get(i).toString()))
										selectedIndex = i;
									list.set(i, Utility.toCamelCase(list.get(i)));
								}
								// Clear empties the field, and getData then sends an empty value,
								// or rejects the field if it is mandatory.
								builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										edit_field.getEditText().setText("");
									}
								});
								String[] mutlistingList = list.toArray(new String[list.size()]);
								builder.setSingleChoiceItems(mutlistingList,selectedIndex, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String value = mutlistingList[which];
										edit_field.getEditText().setText(Utility.toCamelCase(value));
										dialog.dismiss();
									}
								}).create().show();
							}
						});
						edit_field.setId(d.key.hashCode());

					}
					else if(d.type.equals("select"))
					{
						RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						v = relativeLayout;
						final TextInputLayout edit_field =  relativeLayout.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);

						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = relativeLayout.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						if(!TextUtils.isEmpty(d.value)) {
							edit_field.getEditText().setText(Utility.toCamelCase(d.value));
							edit_field.getEditText().setText(d.value);
						}
						edit_field.setEnabled(d.editable);
						edit_field.getEditText().setFocusable(false);
						edit_field.setPadding(15, 10, 10, 10);
						edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_down_menu, 0);
						edit_field.getEditText().addTextChangedListener(currentUser);
						edit_field.getEditText().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
								builder.setTitle(Utility.toCamelCase(d.label));
								builder.setIcon(0);
								final String[] list;
								if(d.isOptionArray)
								{
									Set<String> keys = d.optionsList.keySet();
									ArrayList<String> optionLabels = new ArrayList<>();
									for (String key : keys)
									{
										optionLabels.add(d.optionsList.get(key));
									}
									list = optionLabels.toArray(new String[keys.size()]);
								}
								else
									list = d.options.split(",");

								builder.setCancelable(true);
								int selectedIndex = -1;
								String value = CommonHelpers.textOf(edit_field);
								for (int i = 0; i < list.length; i++) {
									if (value.equalsIgnoreCase(list[i].trim()))
										selectedIndex = i;
									list[i] = Utility.toCamelCase(list[i]);
								}
								builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										edit_field.getEditText().setText("");
									}
								});
								builder.setSingleChoiceItems(list, selectedIndex, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String value = list[which];
										edit_field.getEditText().setText(value);
										dialog.dismiss();
									}
								}).create().show();
							}
						});
						edit_field.setId(d.key.hashCode());

					}

					else if(d.type.equals("multi_select")&& ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information"))
					{
						RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						v = relativeLayout;
						final TextInputLayout edit_field =  relativeLayout.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);

						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = relativeLayout.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						if(!TextUtils.isEmpty(d.value.trim())) {
							edit_field.getEditText().setText(Utility.toCamelCase(d.value));
							edit_field.getEditText().setText(d.value);
						}
						edit_field.setEnabled(d.editable);
						edit_field.getEditText().setFocusable(false);
						edit_field.setPadding(15, 10, 10, 10);
						edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_down_menu, 0);
						edit_field.getEditText().addTextChangedListener(currentUser);
						edit_field.getEditText().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
								builder.setTitle(d.label);
								builder.setIcon(0);
								final ArrayList<String> isoptionKey;
								if(d.isOptionArray)
								{
									Set<String> keys = d.optionsList.keySet();
									isoptionKey = new ArrayList<>();
									for (String key : keys)
									{
										isoptionKey.add(d.optionsList.get(key));
									}
								}
								else
									isoptionKey = new ArrayList<>(d.optionsModel.keySet());
								boolean[] selectedOptions;

								builder.setCancelable(true);
								selectedOptions = new boolean[isoptionKey.size()];

								final String value = CommonHelpers.textOf(edit_field);
								// Preselection is a case-insensitive substring test against the
								// field text, so "Art" is checked when the text contains "Martial
								// Arts". Empty text leaves every item unchecked.
								if (!TextUtils.isEmpty(value)) {
									for (int i = 0; i < isoptionKey.size(); i++) {
										String option = isoptionKey.get(i);
										if(value.toLowerCase().contains(option.toLowerCase()))
											selectedOptions[i] = true;
										else
											selectedOptions[i] = false;
									}
								}
								// The array is rebuilt from the text each time the dialog opens.
								// Changes made before a cancel stay in the tag but are discarded
								// on the next open, because the text did not change.
								edit_field.setTag(selectedOptions);

								String[] optionLabels = isoptionKey.toArray(new String[isoptionKey.size()]);
								// OK joins the checked labels in list order, appending " ," after
								// each one; when anything is checked, the end of the result is
								// then cut with cutEnd.
								builder.setPositiveButton(getString(R.string.ok),  (dialog, which) -> {

                                    boolean[] checkedStates = (boolean[]) edit_field.getTag();
                                    String output = "";
                                    for (int j = 0; j < checkedStates.length; j++) {
                                        if (checkedStates[j])
                                            output = CommonHelpers.appendTwo(CommonHelpers.builderOfPair(output," "), optionLabels[j]," ,");
                                    }
                                    if (output.length() > 0) {
                                        output = CommonHelpers.cutEnd(output, -1, 0);
                                    }
                                    edit_field.getEditText().setText(output);
                                    dialog.dismiss();

                                });
								// The callback writes into the same array that was passed as the
								// initial checked state, then puts it back on the tag.
								builder.setMultiChoiceItems(optionLabels, selectedOptions , (dialog, which, isChecked) -> {

                                    boolean[] checkedStates = (boolean[]) edit_field.getTag();
                                    if (isChecked) {
                                        checkedStates[which] = true;
                                    } else {
                                        checkedStates[which] = false;
                                    }

                                    edit_field.setTag(checkedStates);
                                }).create().show();
							}
						});
						edit_field.setId(d.key.hashCode());
					}

					else if(d.type.equals("multi_select"))
					{
						RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						v = relativeLayout;
						final TextInputLayout edit_field =  relativeLayout.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);

						// When the app's boolean resource flag checked here is set and the label
						// matches this fixed text, a link opened through LinkMovementMethod is
						// shown under the field.
						if(d.label.equalsIgnoreCase("YMCA Areas of Interest") && getResources().getBoolean(R.bool.isYMCAApp)){
							relativeLayout.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
							TextView textView= relativeLayout.findViewById(R.id.changeEmailid);
							textView.setMovementMethod(LinkMovementMethod.getInstance());
							textView.setText(KUtility.INSTANCE.fromHtml("<a href=\"https://advocacy.example/action_center\">"+ "Advocates Action Network"+"</a>"));
						}

						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = relativeLayout.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						if(!TextUtils.isEmpty(d.value)) {
							edit_field.getEditText().setText(d.value);
						}
						edit_field.setEnabled(d.editable);
						edit_field.getEditText().setFocusable(false);
						edit_field.setPadding(15, 10, 10, 10);
						edit_field.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_down_menu, 0);
						edit_field.getEditText().addTextChangedListener(currentUser);
						edit_field.getEditText().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder  = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
								builder.setTitle(d.label);
								builder.setIcon(0);
								final String[] mutlistingList;
								boolean[] selectedOptions;
								if(d.isOptionArray)
								{
									Set<String> keys = d.optionsList.keySet();
									ArrayList<String> isoptionKey = new ArrayList<>();
									for (String key : keys)
									{
										isoptionKey.add(d.optionsList.get(key));
									}
									mutlistingList = isoptionKey.toArray(new String[keys.size()]);
								}
								else
									mutlistingList = d.options.split(",");
								builder.setCancelable(true);
								selectedOptions = new boolean[mutlistingList.length];

								final String value = CommonHelpers.textOf(edit_field);
								for (int i = 0; i < mutlistingList.length; i++) {
									String option = mutlistingList[i];
									// As in the branch above, an option counts as selected when
									// the field text contains it, ignoring case.
									if(value.toLowerCase().contains(option.toLowerCase()))
										selectedOptions[i] = true;
									else
										selectedOptions[i] = false;
								}
								edit_field.setTag(selectedOptions);

								builder.setPositiveButton(getString(R.string.ok),  (dialog, which) -> {

                                    boolean[] checkedStates = (boolean[]) edit_field.getTag();
                                    String output = "";
                                    for (int j = 0; j < checkedStates.length; j++) {
                                        if (checkedStates[j])
                                            output = CommonHelpers.appendTwo(CommonHelpers.builderOfPair(output," "), mutlistingList[j],",");
                                    }
                                    if (output.length() > 0) {
                                        output = CommonHelpers.cutEnd(output, -1, 0);
                                    }
                                    edit_field.getEditText().setText(output);
                                    dialog.dismiss();
                                });

								builder.setMultiChoiceItems(mutlistingList, selectedOptions, (dialog, which, isChecked) -> {

                                    boolean[] checkedStates = (boolean[]) edit_field.getTag();
                                    if (isChecked) {
                                        checkedStates[which] = true;
                                    } else {
                                        checkedStates[which] = false;
                                    }

                                    edit_field.setTag(checkedStates);
                                }).create().show();
							}
						});
						edit_field.setId(d.key.hashCode());
					}
					else if(d.type.equals("user_typeahead"))
					{
						RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						v = relativeLayout;
						final TextInputLayout addColleagueEditText = relativeLayout.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, addColleagueEditText);
						addColleagueEditText.setEnabled(d.editable);
						addColleagueEditText.setPadding(15, 10, 10, 10);

						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = relativeLayout.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						// On the first tap the field's tag gets a new list, and selectedUsers
						// refers to that same list from then on. If it is empty, it is seeded from
						// the saved valueList entries that have a non-empty key; entries without a
						// key are free text and are skipped. The ids go to the picker as the
						// current selection.
						addColleagueEditText.getEditText().setOnClickListener(view -> {
							colleagueField = (EditText) view;
							if (view.getTag() == null)
								view.setTag(new ArrayList<EngageUser>());
							selectedUsers = (ArrayList<EngageUser>) view.getTag();

							String t = d.label;
							ArrayList<KeyValue> list = d.valueList;
                            Intent intent = new Intent(getActivity(), AddCoworkerScreen.class);

                            if (selectedUsers != null) {
                                final ArrayList<String> newcolleagues = new ArrayList<>();
                                if (selectedUsers.isEmpty()) {
                                    for (final KeyValue colId : list) {
                                        if (!colId.key.isEmpty()) {
                                            selectedUsers.add(new EngageUser(colId.key, colId.value));
                                        }
                                    }
                                }
                                for (final EngageUser colId : selectedUsers) {
                                    newcolleagues.add(colId.id);
                                }
                                intent.putStringArrayListExtra("colleague_id_list", newcolleagues);
                            }


                            // Action 0 is sent only on builds with the app flag set and a
                            // "Supervisor" label; every other case sends 1.
                            if (getResources().getBoolean(R.bool.isYMCAApp) && t.equalsIgnoreCase("Supervisor")) {
                                intent.putExtra("action", 0);
                            } else {
                                intent.putExtra("action", 1);
                            }
                            intent.putExtra("isDirectMessage", true);
                            intent.putExtra("canServerSearch", true);

                            startActivityForResult(intent, 42);

                        });

						// Free typing is possible only when the entry allows free-flowing text;
						// otherwise the field works only through the picker.
						addColleagueEditText.getEditText().setFocusable(d.isAllowFreeFlowing);

						// Saved users are drawn as rounded chips. A chip with a user id uses the
						// theme colour and opens that colleague's profile when tapped; a free-text
						// chip is black and does nothing.
						if(d.isValueList && !d.valueList.isEmpty()){

							SpannableStringBuilder ssb = new SpannableStringBuilder();

							View inflatedLayout= LayoutInflater.from(getContext()).inflate(R.layout.user_fields,null, false);

							TextView field = inflatedLayout.findViewById(R.id.field);
							// Without this movement method, taps on the chips would not reach the
							// spans' onClick.
							addColleagueEditText.getEditText().setMovementMethod(ClickableMovementMethod.getInstance());

							final float textPadding = 5;
							final float partsSpacing = 20;
							final int alignment = View.TEXT_ALIGNMENT_INHERIT;

							RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(getContext())
									.setTextPadding(textPadding)
									.setTextAlignment(alignment)
									.setPartsSpacing(partsSpacing);

							for(final KeyValue entry:d.valueList)
							{
								final String key = entry.key;
								String value = entry.value;
								// The "~~" prefix marks free-text values, which getData writes
								// with that prefix, so it is removed before the value is shown.
								value = value.replace("~~", "");

								SpannableString entryText =  new SpannableString(value);
								entryText.setSpan(new ClickableRoundedBackgroundSpan((key!= null && !key.isEmpty())?getResources().getColor(R.color.theme_color):getResources().getColor(R.color.black)) {

									@Override
									public void onClick(View view) {
										super.onClick(view);
										view.invalidate();
										Intent intent = new Intent(getContext(), ColleagueProfileView.class);
										if(key!= null && !key.isEmpty())
										{
											intent.putExtra("felixId",entry.key);
											intent.putExtra("FROM_LINK",true);
											((BaseActivity)getActivity()).isActivityPerformed=true;
											getContext().startActivity(intent);
										}
									}
								}, 0, entryText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								builder.addTextPart(entryText);
							}

							addColleagueEditText.getEditText().setText(builder.build());
						}
					}
					else if(d.type.equals("media"))
					{
						// Media gets an empty placeholder so that row indexes stay aligned;
						// getData reads the entry's attachments, not this view.
						v = new RelativeLayout(getContext());
					}
					else if(d.key.equals("signature"))
					{
						final KeyValue key = d;
						// Holds the loop index, which is used as the insert position.
						final int color = i;
						v = LayoutInflater.from(getContext()).inflate(R.layout.profile_signature_item, null);
						final TextView label = v.findViewById(R.id.singatureLabel);
						final TextView textView = v.findViewById(R.id.signatureText);
						final SimpleDraweeView simpleDraweeView = v.findViewById(R.id.image);
						v.findViewById(R.id.editSignature).setVisibility(View.VISIBLE);
						v.findViewById(R.id.editSignature).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(getContext(), SignaturePadActivity.class);
								if ( getContext() instanceof BaseActivity)
									((BaseActivity)getContext()).isActivityPerformed = true;
								// The signature pad's result comes back through onActivityResult
								// with request code 2020.
								startActivityForResult(intent, 2020);
							}
						});
						label.setText(key.label);
						if (key.type.equals("name")) {
							textView.setText(key.value);
							textView.setTypeface(KUtility.INSTANCE.getRequiredFont(key.options, getContext()));
							textView.setVisibility(View.VISIBLE);
							simpleDraweeView.setVisibility(View.GONE);
						} else {
							simpleDraweeView.setVisibility(View.VISIBLE);
							textView.setVisibility(View.GONE);
							loadSignatureImage(simpleDraweeView, key.value);
						}
						parent.addView(v, color);
						signatureLayout = (RelativeLayout) v;
						// The row is already inserted at index i, so continue skips the shared
						// addView below, which would add it a second time.
						continue;
					}
					else
					{
						// Unknown types get an empty placeholder so that later rows keep their
						// indexes.
						v = new RelativeLayout(getContext());
					}
				}
				parent.addView(v,i);
			}
			else
			{
				// Kid list: one edit row for each saved child, plus an add button that appends a
				// blank row. Each row has a clear icon that removes it.
				if(d.key.equals("kid"))
				{
					RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.kid_edit_layout, null, false);
					v = relativeLayout;

					final LinearLayout kidEditLayout= relativeLayout.findViewById(R.id.kid_child_view);
					final TextView label= relativeLayout.findViewById(R.id.label);
					label.setText(d.label);

					if(d.infoText!=null && !d.infoText.isEmpty()){
						final View img = relativeLayout.findViewById(R.id.infoIcon);
						img.setTag(d.infoText);
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(this);
					}
					else{
						relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}

					if (d.visibilityEnabled) {
						SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
						isPrivate.setVisibility(View.VISIBLE);
						isPrivate.setChecked(d.isPrivate);
					} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

					PressEffectHelper.attach(relativeLayout.findViewById(R.id.add_kid));

					relativeLayout.findViewById(R.id.add_kid).setOnClickListener(arg0 -> {
                       isDirty = true;
                        // The label numbers rows from one using the current row count. Example:
                        // with two rows present, the new row is labelled "Child 3". Only the label
                        // is used, as the hint.
                        KeyValue kv = new KeyValue(getString(R.string.child) +kidEditLayout.getChildCount(),"");
                        kv.label = getString(R.string.child)  +" " +(kidEditLayout.getChildCount()+1);

                        RelativeLayout kidRow = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

                        final TextInputLayout edit_field = kidRow.findViewById(R.id.edit_field);
                        CommonHelpers.setHintHtml(new StringBuilder().append(kv.label), d.mandatory ? "<span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);
                        edit_field.setPadding(40, 10, 10, 10);
                        Utility.setInputLengthFilter(edit_field.getEditText(),kv.charLimit);
                        attachClearButton(edit_field, kidEditLayout);
                        edit_field.requestFocus();
                        edit_field.getEditText().addTextChangedListener(currentUser);
                        kidEditLayout.addView(kidRow,kidEditLayout.getChildCount());
                        kidEditLayout.invalidate();
                        parent.invalidate();
                    });

					for(int j=0; j< d.valueList.size();j++){
						KeyValue kv = d.valueList.get(j);
						RelativeLayout kidRow = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

						final TextInputLayout edit_field = kidRow.findViewById(R.id.edit_field);
						CommonHelpers.setHintHtml(new StringBuilder().append(kv.label), d.mandatory ? "<span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);
						if(!TextUtils.isEmpty(kv.value))
						{
							edit_field.getEditText().setText(kv.value);
						}
						// The tag records the row's starting position; getData reads kid rows by
						// their current order, not by this tag.
						edit_field.setTag(j);
						edit_field.setPadding(40, 10, 10, 10);
						edit_field.getEditText().addTextChangedListener(currentUser);
						attachClearButton(edit_field, kidEditLayout);
						kidEditLayout.addView(kidRow,j);
					}

					kidEditLayout.setId(d.key.hashCode());

				}
				else if(d.key.equals("work_fax") || d.key.equals("work_landline") || d.key.equals("work_mobile"))
				{
					LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.phone_field_edit, null, false);
					v = relativeLayout;

					if(d.infoText!=null && !d.infoText.isEmpty()){
						final View img = relativeLayout.findViewById(R.id.infoIcon);
						img.setTag(d.infoText);
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(this);
					}
					else{
						relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}

					if (d.visibilityEnabled) {
						SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
						isPrivate.setVisibility(View.VISIBLE);
						isPrivate.setChecked(d.isPrivate);
					} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

					final TextInputLayout edit_field = relativeLayout.findViewById(R.id.number);
					CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);
					edit_field.setEnabled(d.editable);

					final EditText editText = edit_field.getEditText();
					editText.setMaxLines(1);
					Utility.setInputLengthFilter(editText,d.charLimit);

					edit_field.setId((d.key).hashCode());
					final TextInputLayout phone_code = relativeLayout.findViewById(R.id.country_code);

					String countryCode = "";
					String phoneNumber;
					if(!TextUtils.isEmpty(d.value))
					{
						// A ")" separates code from number. Example: "(+91)98765" gives the code
						// "(+91" and the number "98765". Without ")" the value is split at its
						// first space, and without either the whole value is the number.
						if(d.value.contains(")")){
							phoneNumber = d.value.substring(d.value.indexOf(")")+1,d.value.length());
							countryCode = d.value.substring(0,d.value.indexOf(")"));
							editText.setText(phoneNumber);
							phone_code.getEditText().setText(countryCode);
						}
						else if(!d.value.contains(" ")){
							editText.setText(d.value);
							phone_code.getEditText().setText("");
						}
						else
						{
							phoneNumber = d.value.substring(d.value.indexOf(" ")+1,d.value.length());
							countryCode = d.value.substring(0,d.value.indexOf(" "));
							editText.setText(phoneNumber);
							phone_code.getEditText().setText(countryCode);
						}
					}
					phone_code.getEditText().setFocusable(false);
					phone_code.getEditText().addTextChangedListener(currentUser);
					editText.addTextChangedListener(currentUser);

					//set default country code if blank
					int countryIndex = 189;
					boolean isSet = false;
					String [] defaultcode = getResources().getStringArray(R.array.country_code);
					if(!countryCode.isEmpty()) {
						String code = CommonHelpers.textOf(phone_code);
						for (int flag = 0; flag < defaultcode.length; flag++) {
							// This takes the first country entry that is the code, or whose text
							// contains the code followed by ")", so a short code does not match a
							// longer one.
							if (defaultcode[flag].equals(code) || defaultcode[flag].contains(code + ")")) {
								// The matched array entry replaces the short code, and its index
								// is kept as the tag so the picker preselects it.
								String matchedCode = defaultcode[flag];
								phone_code.getEditText().setText(matchedCode);
								phone_code.getEditText().setTag(flag);
								isSet = true;
								break;
							}
						}
					}
					else {
						// With no saved code, the entry mapped from Engage.timeZone is used. If it
						// is not in the array, indexOf gives -1, the array access throws, and the
						// catch leaves isSet false.
						try {
							String countryFormat = KUtility.INSTANCE.getCountryMapCode().get(Engage.timeZone);
							int position = Arrays.asList(defaultcode).indexOf(countryFormat);
							String code = defaultcode[position];
							phone_code.getEditText().setText(code);
							phone_code.getEditText().setTag(position);
							if (position != -1)
								isSet = true;
						} catch (Exception e) {
							// ignore
						}
					}

					// When no code could be matched, the full saved value goes back into the
					// number field and the code is cleared. This replaces the number parsed above.
					if(!isSet){
						editText.setText(d.value);
						phone_code.getEditText().setText("");
					}

					phone_code.getEditText().setOnClickListener(new View.OnClickListener() {
						int selectedIndex = countryIndex;

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyle);
							builder.setTitle(d.label);
							builder.setIcon(0);
							builder.setCancelable(true);
							String countryFormat=KUtility.INSTANCE.getCountryMapCode().get(Engage.timeFormat);
							// A stored index wins, and a cleared field stores -1, which opens the
							// list with nothing selected. Without a tag, the index is looked up
							// with Engage.timeFormat.
							selectedIndex=(v.getTag() != null) ? (int) v.getTag() : Arrays.asList(defaultcode).indexOf(countryFormat);
							final String[] list = getResources().getStringArray(R.array.country_code);
							builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									phone_code.getEditText().setText("");
									v.setTag(-1);
								}
							});
							builder.setSingleChoiceItems(list, selectedIndex, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String value = list[which];
									// The chosen index is stored so the next open preselects it.
									v.setTag(which);
									phone_code.getEditText().setText(value);
									dialog.dismiss();
								}
							}).create().show();
						}
					});
				}
				else if(d.key.equals("social_media_handles"))
				{
					if(d.isValueList)
					{
						v= LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
						if(d.infoText!=null && !d.infoText.isEmpty()){
							final View img = v.findViewById(R.id.infoIcon);
							img.setTag(d.infoText);
							img.setVisibility(View.VISIBLE);
							img.setOnClickListener(this);
						}
						else{
							v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
						}

						if (d.visibilityEnabled) {
							SwitchCompat isPrivate = v.findViewById(R.id.isPrivate);
							isPrivate.setVisibility(View.VISIBLE);
							isPrivate.setChecked(d.isPrivate);
						} else v.findViewById(R.id.isPrivate).setVisibility(View.GONE);

						v.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.header_label)).setText(d.label);
						v.findViewById(R.id.edit).setVisibility(View.GONE);
						v.findViewById(R.id.list).setVisibility(View.VISIBLE);

						final LinearLayout list = v.findViewById(R.id.list);
						for(KeyValue socialLink : d.valueList)
						{
							RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
							TextView indicatorView = relativeLayout.findViewById(R.id.brandIcon);
							if(socialLink.key.contains("facebook"))
								indicatorView.setText(R.string.fab_fa_facebook_f);
							else if(socialLink.key.contains("twitter"))
								indicatorView.setText(R.string.fab_fa_twitter);
							else if(socialLink.key.contains("instagram"))
								indicatorView.setText(R.string.fab_fa_instagram);
							else if(socialLink.key.contains("snapchat"))
								indicatorView.setText(R.string.fab_fa_snapchat_ghost);

							indicatorView.setVisibility(View.VISIBLE);


							final TextInputLayout inputLayout = relativeLayout.findViewById(R.id.edit_field);
							// The hint is the handle key camel-cased with underscores replaced by
							// spaces.
							CommonHelpers.setHintHtml(new StringBuilder().append(Utility.toCamelCase(socialLink.key).replace("_"," ")), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, inputLayout);
							inputLayout.setEnabled(d.editable);
							inputLayout.setTag(socialLink.key);
							inputLayout.setPadding(15, 10, 10, 10);
							if(socialLink.value!=null && !socialLink.value.isEmpty())
								inputLayout.getEditText().setText(socialLink.value);
							list.addView(relativeLayout);
						}
					}
					else v = new RelativeLayout(getContext());

				}
				else
				{
					// Plain text or multi-line input. It is filled with the saved value, the
					// cursor goes to the end, and multi-line fields may grow to eight lines.
					RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
					v = relativeLayout;

					if(d.infoText!=null && !d.infoText.isEmpty()){
						final View img = relativeLayout.findViewById(R.id.infoIcon);
						img.setTag(d.infoText);
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(this);
					}
					else{
						relativeLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}

					if (d.visibilityEnabled) {
						SwitchCompat isPrivate = relativeLayout.findViewById(R.id.isPrivate);
						isPrivate.setVisibility(View.VISIBLE);
						isPrivate.setChecked(d.isPrivate);
					} else relativeLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);

					final TextInputLayout edit_field = relativeLayout.findViewById(R.id.edit_field);

					if(d.key.equalsIgnoreCase("email_id") && getResources().getBoolean(R.bool.isYMCAApp)){
						relativeLayout.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
						TextView textView= relativeLayout.findViewById(R.id.changeEmailid);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						textView.setText(KUtility.INSTANCE.fromHtml("<a href=\"https://accounts.example/Home/ChangeAccountEmail\">"+ "Change Email"+"</a>"));
					}

					CommonHelpers.setHintHtml(new StringBuilder().append(d.label), d.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, edit_field);
					edit_field.setEnabled(d.editable);
					edit_field.setPadding(15, 10, 10, 10);

					final EditText editText = edit_field.getEditText();
					if(!TextUtils.isEmpty(d.value))
					{
						editText.setText(d.value);
						editText.setSelection(d.value.length());
						if(d.type.equals("multi_line"))
							editText.setMaxLines(8);
						else
							editText.setMaxLines(1);
					}
					else{
						if(d.type.equals("multi_line")){
							// An empty multi-line field reserves four lines and starts text at the
							// top left, so it looks like a text area.
							editText.setMinLines(4);
							editText.setMaxLines(8);
							editText.setGravity(Gravity.TOP|Gravity.LEFT);
						}
						else {
							editText.setMaxLines(1);
						}
					}
					editText.addTextChangedListener(currentUser);

					// desk_extn gets a numeric keyboard; getData still checks its digits.
					if(d.key.equalsIgnoreCase("desk_extn"))
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					edit_field.setId((d.key).hashCode());
					Utility.setInputLengthFilter(edit_field.getEditText(),d.charLimit);

					// the skill field opens the skills picker screen
					if(d.key.equalsIgnoreCase("Skill")&&Utility.isServerVersionLatest(getContext())) {

						// The skills picker returns its selection through the fragment arguments.
						// When the arguments do not come from that picker and the list is empty,
						// the saved skills are loaded as the starting selection.
						if (getArguments() != null && getArguments().containsKey("selectedSkills")) {
							StringBuilder updatedSkills = new StringBuilder();
							ArrayList<SkillModel> skillModelArrayList = getArguments().getParcelableArrayList("selectedSkills");
							if (!getArguments().getBoolean("fromSkill")) {
								if (skillModelArrayList.isEmpty()) {
									if (!d.valueList.isEmpty()) {
                                        for(KeyValue keyValue: d.valueList)
                                            skillModelArrayList.add(new SkillModel(keyValue.key,keyValue.value));
                                    }
                                }
                            }

                            // Names are joined with plain commas and no trailing separator.
                            // Example: Java and Kotlin give "Java,Kotlin".
                            for (int skillIndex = 0; skillIndex < skillModelArrayList.size(); skillIndex++) {
                                updatedSkills.append(skillModelArrayList.get(skillIndex).name);
                                if (skillIndex != skillModelArrayList.size() - 1) updatedSkills.append(",");
                            }

                            editText.setText(updatedSkills.toString());
                            editText.setFocusable(false);
                            editText.setMaxLines(5);
                        }


                        editText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((EditProfileScreen) getActivity()).showSkillsFragment(d.key, d.label);
                            }
                        });
                    }
				}
				// The row goes in at index i so getData can read it with parent.getChildAt(i).
				parent.addView(v,i);
			}
		}
	}

	/**
	 * Walks mainData in order and reads each entry's row at the same index. It writes the edited
	 * values back into the KeyValue objects as it goes and collects one JSON member string for
	 * each entry. On the first failed check it shows a toast and returns null; entries already
	 * visited keep the values written into them.
	 */
	public ArrayList<String> getData(){
		final ArrayList<String> strings = new ArrayList<String>();
		for(int i=0;i<mainData.size();i++){
			final KeyValue d = mainData.get(i);
			boolean isOnAdditionalInfo = ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information");
			if(d.key.equals("kid"))
			{
				// The kid list is expected at child index 3 of the row, and each kid input at
				// child index 1 of its own row. Both positions come from the inflated layouts.
				final LinearLayout kidLayout = (LinearLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(3);
				String text = "";
				// subFields and valueList are rebuilt from the rows still on screen, so rows
				// removed with the clear icon drop out.
				d.subFields.clear();
				d.valueList.clear();
				if(kidLayout!=null && kidLayout.getChildCount()>0)
				{
					int childCount = kidLayout.getChildCount();
					for(int j=0;j<childCount;j++){

						TextInputLayout input = (TextInputLayout) ((RelativeLayout) kidLayout.getChildAt(j)).getChildAt(1);
						String s = input.getEditText().getText().toString().trim();
						if(d.mandatory)
						{
							if(TextUtils.isEmpty(s))
							{
								MAToast.makeText(getContext(), getString(R.string.is_mandetory,d.label), Toast.LENGTH_SHORT);
								return null;
							}
							else
							{
								// Each name is quoted and encoded, with a comma after it; the last
								// character is dropped once all rows are read. Example: Ann and
								// Ben give the member "kid":
								// {"value":["Ann","Ben"],"private":false}.
								text = text + "\"" + Utility.encodeTags(s) + "\",";
								KeyValue kv = new KeyValue(getString(R.string.child) + (j+1),s);
								kv.label = getString(R.string.child) + (j+1);
								d.subFields.add(kv);
							}
						}
						else
						{
							if(!TextUtils.isEmpty(s))
							{
								text = text + "\"" + Utility.encodeTags(s) + "\",";
								KeyValue kv = new KeyValue(getString(R.string.child) + (j+1),s);
								kv.label = getString(R.string.child) + (j+1);
								d.subFields.add(kv);
								d.valueList.add(kv);
							}
						}
					}
					if(!text.isEmpty())
						text= CommonHelpers.dropLast(text,1, 0);

					boolean isPrivate = d.isPrivate;
					if (d.visibilityEnabled) {
						RelativeLayout parentLayout = (RelativeLayout) parent.getChildAt(i);
						// The privacy switch is looked up in the row's children other than the
						// kid list, so the switches inside kid rows are not used.
						for (int c = 0; c < parentLayout.getChildCount(); c++) {
							View child = parentLayout.getChildAt(c);
							View sw = child == kidLayout ? null : child.findViewById(R.id.isPrivate);
							if (sw != null) {
								isPrivate = ((SwitchCompat) sw).isChecked();
								break;
							}
						}
					}

					String jsonObject = CommonHelpers.builderOf(" \"")
							.append(Utility.encodeTags(d.key))
							.append("\": {\"value\":[")
							.append(text)
							.append("],\"private\":")
							.append(isPrivate)
							.append("}")
							.toString();
					strings.add(jsonObject);
				}
				else
				{
					// With no kid rows, a mandatory entry fails; an optional one sends an empty
					// array and no private flag.
					if(d.mandatory)
					{
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,d.label), Toast.LENGTH_SHORT);
						return null;
					}
					else
					{
						String jsonObject = CommonHelpers.builderOf(" \"")
								.append(Utility.encodeTags(d.key))
								.append("\": {\"value\":[]}")
								.toString();
						strings.add(jsonObject);
					}
				}
			}

			else if(d.key.equals("work_fax") || d.key.equals("work_landline") || d.key.equals("work_mobile"))
			{
				// The phone row is a LinearLayout whose child 1 holds the code picker and, at its
				// own child index 1, the number input.
				LinearLayout parentLayout = (LinearLayout) parent.getChildAt(i);
				final TextInputLayout countryCodeInput = parentLayout.getChildAt(1).findViewById(R.id.country_code);
				final TextInputLayout holderNumberInput = (TextInputLayout) ((LinearLayout) parentLayout.getChildAt(1)).getChildAt(1);

				final String countryCode = countryCodeInput.getEditText().getText().toString().trim();
				final String s = holderNumberInput.getEditText().getText().toString().trim();

				// A mandatory phone needs both a number and a code. A number without a code is
				// rejected in every case, while two empty parts on an optional field save an empty
				// value.
				if((!TextUtils.isEmpty(s) && !TextUtils.isEmpty(countryCode)) || !d.mandatory)
				{
					if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(countryCode))
					{
						MAToast.makeText(getContext(), d.label + " " + getString(R.string.is_mandetory,getString(R.string.country_code)), Toast.LENGTH_SHORT);
						countryCodeInput.requestFocus();
						return null;
					}
					StringBuilder number;
					if(TextUtils.isEmpty(countryCode))
					{
						number = CommonHelpers.builderOf("");
					}
					else
					{
						number = new StringBuilder();
						// Only the part from "(" onward is kept. Example: the code text "Country
						// (+91)" with the number "98765" saves "(+91)98765", and
						// populateProfileFields parses that back into the same code and number.
						number.append(countryCode.substring(countryCode.contains("(") ? countryCode.indexOf("(") : 0, countryCode.length()));
					}
					String phoneValue = number.append(s).toString();
					boolean isPrivate = d.isPrivate;
					if (d.visibilityEnabled) {
						isPrivate = ((SwitchCompat) parentLayout.getChildAt(0).findViewById(R.id.isPrivate)).isChecked();
					}
					d.isPrivate = isPrivate;
					d.value = phoneValue;
					strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
							.append(Utility.encodeTags(phoneValue)).append("\"")
							.append(isOnAdditionalInfo ? CommonHelpers.appendTwo(CommonHelpers.builderOf(",\"type\":\""), d.type, "\"") : "")
							.append(",\"private\":").append(isPrivate).append("}").toString());
				}
				else
				{
					MAToast.makeText(getContext(), getString(R.string.is_mandetory,d.label), Toast.LENGTH_SHORT);
					return null;
				}
			}
			else if(d.key.equals("skill"))
			{
				// Skill ids come from the host's selectedSkills, not from the field text. The text
				// is kept only as the display value, and both are cleared when no skill is
				// selected.
				TextInputLayout input = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
				ArrayList<SkillModel> selectedSkills = ((EditProfileScreen) getActivity()).selectedSkills;
				ArrayList<String> skillIds = new ArrayList<>();
				d.valueList.clear();
				for(SkillModel model : selectedSkills)
				{
					skillIds.add(model.id);
					d.valueList.add(new KeyValue(model.id, model.name));
				}
				boolean isPrivate = d.isPrivate;
				if (d.visibilityEnabled) {
					isPrivate = ((SwitchCompat) ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate)).isChecked();
				}
				d.isPrivate = isPrivate;
				strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
						.append(TextUtils.join(",", skillIds)).append("\",\"private\":").append(isPrivate).append("}")
						.toString());
				d.value = input.getEditText().getText().toString();
				if(skillIds.isEmpty())
				{
					d.valueList.clear();
					d.value = "";
				}
			}
			else if(d.type.equals("user_typeahead"))
			{
				TextInputLayout input = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
				ArrayList<String> userIds = new ArrayList<>();
				// The field's own selection is kept as its EditText tag and filled by the picker
				// result (request 42). If the picker was never opened, the saved users in
				// valueList are used.
				ArrayList<EngageUser> fieldUsers = (ArrayList<EngageUser>) input.getEditText().getTag();
				if(fieldUsers == null)
				{
					fieldUsers = new ArrayList<>();
					for(KeyValue kv : d.valueList)
					{
						if(!kv.key.isEmpty())
							fieldUsers.add(new EngageUser(kv.key, kv.value));
					}
				}
				d.valueList.clear();
				if(!fieldUsers.isEmpty())
				{
					for(EngageUser user : fieldUsers)
					{
						userIds.add(user.id);
						d.valueList.add(new KeyValue(user.id, user.name));
					}
				}
				boolean isPrivate = d.isPrivate;
				if (d.visibilityEnabled) {
					isPrivate = ((SwitchCompat) ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate)).isChecked();
				}
				// Selected user ids take priority. Otherwise, free text is saved with the "~~"
				// marker when the entry allows it, and otherwise an empty value is sent. Example:
				// ids u1 and u2 give "value":"u1,u2".
				if(!userIds.isEmpty())
				{
					strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
							.append(TextUtils.join(",", userIds)).append("\",\"private\":").append(isPrivate).append("}").toString());
				}
				else if(input.getEditText().getText().length() != 0 && d.isAllowFreeFlowing)
				{
					strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"~~")
							.append(Utility.encodeTags(input.getEditText().getText().toString().trim())).append("\",\"private\":")
							.append(isPrivate).append("}").toString());
					// Free text is also kept in valueList under an empty key, so the next render
					// shows it as an uncoloured chip.
					d.valueList.add(new KeyValue("",
							CommonHelpers.builderOf("~~").append(input.getEditText().getText().toString().trim()).toString()));
				}
				else
				{
					strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key))
							.append("\": {\"value\":\"\",\"private\":").append(isPrivate).append("}").toString());
				}
				d.isPrivate = isPrivate;
			}
			else if(d.type.equals("media"))
			{
				// Attachment ids are joined with commas; with no attachments no member is written,
				// so the entry is left out.
				ArrayList<Object> attachmentIds = new ArrayList<>();
				for(Attachment attachment : d.attachments)
				{
					attachmentIds.add(attachment.id);
				}
				boolean isPrivate = d.isPrivate;
				if(!attachmentIds.isEmpty())
				{
					strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
							.append(TextUtils.join(",", attachmentIds)).append("\",\"private\":").append(isPrivate)
							.append(",\"type\":\"").append(d.type).append("\"}").toString());
				}
				d.isPrivate = isPrivate;
			}
			else if(d.key.equals("social_media_handles"))
			{
				LinearLayout list = ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.list);
				if(!d.isValueList)
					continue;
				boolean isPrivate = d.isPrivate;
				if (d.visibilityEnabled) {
					// The header's privacy switch is looked up inside child 2 of the row.
					isPrivate = ((SwitchCompat) ((RelativeLayout) parent.getChildAt(i)).getChildAt(2).findViewById(R.id.isPrivate)).isChecked();
				}
				d.isPrivate = isPrivate;
				int childCount = list.getChildCount();
				StringBuilder socialData = new StringBuilder();
				new ArrayList<>();
				for(int j=0;j<childCount;j++)
				{
					if(j != 0)
						socialData.append(",");
					TextInputLayout input = (TextInputLayout) ((RelativeLayout) list.getChildAt(j)).getChildAt(1);
					String tag = (String) input.getTag();
					String s = CommonHelpers.textOf(input);
					// Each non-empty handle must match the web URL pattern; empty handles are
					// allowed. Example result: "social_media_handles":
					// {"facebook":"…","twitter":"","private":false}.
					if(s.length() != 0 && !Patterns.WEB_URL.matcher(s).matches())
					{
						MAToast.makeText(getContext(), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
						input.getEditText().requestFocus();
						return null;
					}
					CommonHelpers.appendFour(socialData, "\"", tag, "\":", "\"");
					socialData.append(s);
					socialData.append("\"");
				}
				socialData.append(",\"");
				socialData.append("private\":");
				socialData.append(d.isPrivate);
				Log.d(TAG, CommonHelpers.builderOf("social_media_handles: ").append(socialData.toString()).toString());
				StringBuilder jsonObject = new StringBuilder();
				jsonObject.append(" \"");
				jsonObject.append(Utility.encodeTags(d.key));
				jsonObject.append("\": {");
				jsonObject.append(socialData.toString());
				jsonObject.append("}");
				strings.add(jsonObject.toString());
			}
			else if(d.isExperiance || d.isEducation || d.isAddress)
			{
				String resultData;
				if(d.isEducation)
					resultData = ((EditProfileScreen) getActivity()).resultDataEducation;
				else if(d.isExperiance)
					resultData = ((EditProfileScreen) getActivity()).resultDataExperiance;
				else
					resultData = ((EditProfileScreen) getActivity()).resultDatAddress;

				// no edited result available: rebuild the entries from the current sub fields
				if(resultData == null || resultData.isEmpty())
				{
					ArrayList<String> entries = new ArrayList<>();
					for(ArrayList<KeyValue> subFields : d.subFieldsList)
					{
						ArrayList<String> fields = new ArrayList<>();
						for(KeyValue field : subFields)
						{
							StringBuilder fieldJson = CommonHelpers.builderOf(" \"").append(Utility.encodeTags(field.key))
									.append("\": {\"value\":\"");
							String fieldValue = field.value;
							if(fieldValue == null)
								fieldValue = "";
							// Every sub field gets the parent's privacy flag. Values are inserted
							// with encodeTags.
							fields.add(fieldJson.append(Utility.encodeTags(fieldValue)).append("\",\"private\":").append(d.isPrivate)
									.append("}").toString());
						}
						entries.add(CommonHelpers.builderOf("{").append(TextUtils.join(",", fields)).append("}").toString());
					}
					resultData = TextUtils.join(",", entries);
				}
				StringBuilder jsonObject = CommonHelpers.builderOf("\"");
				jsonObject.append(Utility.encodeTags(d.key));
				jsonObject.append("\":[");
				strings.add(CommonHelpers.appendTwo(jsonObject, resultData, "]"));
			}
			else if(d.key.equalsIgnoreCase("signature"))
			{
				// A signature member is written only when a new signature was drawn in this
				// session. The entry is then marked as a drawn signature whose value is the image
				// url.
				if(signatureId != null)
				{
					String jsonObject = CommonHelpers.appendTwo(CommonHelpers.builderOf("\"").append(Utility.encodeTags(d.key)).append("\": {\"label\": \"")
							.append(d.key)
							.append("\",\"mandatory\": false,\"key\": \"signature\",\"type\": \"text\",\"value\": {\"type\": \"draw\",\"signature\": \""),
							signatureId, "\"}}");
					d.type = "draw";
					d.value = signatureUrl;
					strings.add(jsonObject);
				}
			}
			else
			{
				// The remaining fields are read from the TextInputLayout at child index 1 of the
				// row.
				TextInputLayout input = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
				boolean isPrivate = d.isPrivate;
				if (d.visibilityEnabled) {
					isPrivate = ((SwitchCompat) ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate)).isChecked();
				}
				d.isPrivate = isPrivate;
				if(!d.mandatory)
				{
					if(!d.type.equals("date"))
					{
						String s = input.getEditText().getText().toString().trim();
						d.value = s;
						String output;
						// The && binds tighter, so this branch is taken unless the field is on the
						// additional_information section and typed select or multi_select; those
						// are mapped back to option keys below.
						if(!isOnAdditionalInfo || !d.type.equalsIgnoreCase("multi_select") && !d.type.equalsIgnoreCase("select"))
						{
							if(d.key.equalsIgnoreCase("work_email"))
							{
								if(!s.trim().isEmpty() && !Utility.isValidEmail(s))
								{
									MAToast.makeText(getContext(), getString(R.string.is_not_valid, d.label), Toast.LENGTH_SHORT);
									return null;
								}
								output = s;
							}
							else if(d.type.equalsIgnoreCase("multi_select") || d.type.equalsIgnoreCase("select"))
							{
								if(d.isOptionArray)
								{
									output = "";
									for(String optionKey : d.optionsList.keySet())
									{
										// An option key is added when containsLowercase matches
										// its label against the lowercased text; the keys are
										// joined with commas.
										if(CommonHelpers.containsLowercase(d.optionsList.get(optionKey), s.toLowerCase()))
											output = CommonHelpers.concatThree(output, optionKey, ",");
									}
									if(output.length() > 0)
										output = CommonHelpers.dropLast(output, 1, 0);
									d.value = s;
								}
								else
								{
									d.value = s;
									if(d.type.equalsIgnoreCase("select"))
										s = s.toLowerCase();
									output = s;
								}
							}
							else
								output = s;
						}
						else
						{
							if(d.isOptionArray)
							{
								output = "";
								for(String optionKey : d.optionsList.keySet())
								{
									if(CommonHelpers.containsLowercase(d.optionsList.get(optionKey), s.toLowerCase()))
										output = CommonHelpers.concatThree(output, optionKey, ",");
								}
								if(output.length() > 0)
									output = CommonHelpers.dropLast(output, 1, 0);
							}
							else
							{
								output = "";
								// optionsModel maps each shown label to the value sent to the
								// server, so a matched label contributes its mapped value.
								for(String optionKey : d.optionsModel.keySet())
								{
									if(CommonHelpers.containsLowercase(optionKey, s.toLowerCase()))
										output = CommonHelpers.appendTwo(CommonHelpers.builderOf(output), d.optionsModel.get(optionKey), ",");
								}
								if(output.length() > 0)
									output = CommonHelpers.dropLast(output, 1, 0);
							}
							d.value = s;
						}
						strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
								.append(Utility.encodeTags(output)).append("\"")
								.append(isOnAdditionalInfo ? CommonHelpers.appendTwo(CommonHelpers.builderOf(",\"type\":\""), d.type, "\"") : "")
								.append(",\"private\":").append(isPrivate).append("}").toString());
					}
					else
					{
						String jsonObject;
						if(input.getTag() != null)
						{
							Date date = (Date) input.getTag();
							// The Date in milliseconds is turned into whole seconds by long
							// division. Example: 1700000000123 ms becomes "1700000000".
							d.value = "" + Math.round(date.getTime() / 1000L);
							jsonObject = CommonHelpers.appendFlagAndBuild(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
									.append(Math.round(date.getTime() / 1000L)).append("\"")
									.append(",\"type\":\"" + d.type + "\"").append(",\"private\":"), isPrivate, "}");
						}
						else
						{
							d.value = "";
							jsonObject = CommonHelpers.appendFlagAndBuild(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"\"")
									.append(",\"type\":\"" + d.type + "\"").append(",\"private\":"), isPrivate, "}");
						}
						strings.add(jsonObject);
					}
				}
				else if(d.type.equals("date"))
				{
					// A mandatory date must have a picked Date in its tag; otherwise saving stops.
					if(input.getTag() != null)
					{
						Date date = (Date) input.getTag();
						d.value = "" + Math.round(date.getTime() / 1000L);
						strings.add(CommonHelpers.appendFlagAndBuild(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
								.append(Math.round(date.getTime() / 1000L)).append("\"")
								.append(",\"type\":\"" + d.type + "\"").append(",\"private\":"), isPrivate, "}"));
					}
					else
					{
						d.value = "";
						MAToast.makeText(getContext(), getString(R.string.is_mandetory, d.label), Toast.LENGTH_SHORT);
						return null;
					}
				}
				else
				{
					String s = input.getEditText().getText().toString().trim();
					String output = "";
					if(isOnAdditionalInfo && (d.type.equalsIgnoreCase("multi_select") || d.type.equalsIgnoreCase("select")))
					{
						if(d.isOptionArray)
						{
							output = "";
							for(String optionKey : d.optionsList.keySet())
							{
								if(CommonHelpers.containsLowercase(d.optionsList.get(optionKey), s.toLowerCase()))
									output = CommonHelpers.concatThree(output, optionKey, ",");
							}
							if(output.length() > 0)
								output = CommonHelpers.dropLast(output, 1, 0);
							d.value = s;
							if(d.type.equalsIgnoreCase("select"))
								output = output.toLowerCase();
						}
						else
						{
							for(String optionKey : d.optionsModel.keySet())
							{
								// Here the match is a case-sensitive contains of the label in the
								// text, unlike the lowercase helper used in the other branches.
								if(s.contains(optionKey))
									output = CommonHelpers.appendTwo(CommonHelpers.builderOf(output), d.optionsModel.get(optionKey), ",");
							}
							if(output.length() > 0)
								output = CommonHelpers.dropLast(output, 1, 0);
							d.value = s;
						}
					}
					else if(d.key.equalsIgnoreCase("work_email"))
					{
						if(!Utility.isValidEmail(s))
						{
							MAToast.makeText(getContext(), getString(R.string.is_not_valid, d.label), Toast.LENGTH_SHORT);
							return null;
						}
						output = s;
					}
					else if(d.key.equalsIgnoreCase("desk_extn"))
					{
						// The extension must be digits, with an optional decimal part. Example:
						// "123" and "12.5" pass, while "12a" and an empty value fail.
						if(!s.matches("\\d+(?:\\.\\d+)?"))
						{
							MAToast.makeText(getContext(), getString(R.string.is_not_valid, d.label), Toast.LENGTH_SHORT);
							return null;
						}
						output = s;
					}
					else if(!d.type.equalsIgnoreCase("multi_select") && !d.type.equalsIgnoreCase("select"))
					{
						output = s;
					}
					else if(!d.isOptionArray)
					{
						output = "";
						for(String optionKey : d.optionsModel.keySet())
						{
							if(s.contains(optionKey))
								output = CommonHelpers.appendTwo(CommonHelpers.builderOf(output), d.optionsModel.get(optionKey), ",");
						}
						if(output.length() > 0)
							output = CommonHelpers.dropLast(output, 1, 0);
						d.value = s;
						if(d.type.equalsIgnoreCase("select"))
							output = output.toLowerCase();
					}
					else
					{
						output = "";
						for(String optionKey : d.optionsList.keySet())
						{
							if(CommonHelpers.containsLowercase(d.optionsList.get(optionKey), s.toLowerCase()))
								output = CommonHelpers.concatThree(output, optionKey, ",");
						}
						if(output.length() > 0)
							output = CommonHelpers.dropLast(output, 1, 0);
						d.value = s;
					}
					// Every mandatory field ends here: an empty result, including an unmatched
					// select, is rejected as missing.
					if(!TextUtils.isEmpty(output))
					{
						// Only first and last name take the mapped output back into d.value.
						if(d.key.equalsIgnoreCase("first_name") || d.key.equalsIgnoreCase("last_name"))
							d.value = output;
						strings.add(CommonHelpers.builderOf(" \"").append(Utility.encodeTags(d.key)).append("\": {\"value\":\"")
								.append(Utility.encodeTags(output)).append("\"")
								.append(isOnAdditionalInfo ? CommonHelpers.appendTwo(CommonHelpers.builderOf(",\"type\":\""), d.type, "\"") : "")
								.append(",\"private\":").append(isPrivate).append("}").toString());
					}
					else
					{
						MAToast.makeText(getContext(), getString(R.string.is_mandetory, d.label), Toast.LENGTH_SHORT);
						return null;
					}
				}
			}
		}
		return strings;
	}

    /**
     * Info icons carry their help text as the view tag, and a tap shows it in a dialog with a
     * single OK button.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.infoIcon) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.customMaterialDialogNoTiitle);
            builder.setMessage((String) view.getTag());
            builder.setPositiveButton(getString(R.string.ok),  (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * mainData is a new list over the host's KeyValue objects, so the changes getData writes into
     * them are also seen through the host's profileData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        parent = rootView.findViewById(R.id.parent);
        mainData = new ArrayList<>(((EditProfileScreen) getActivity()).profileData.other);
        populateProfileFields();
        return rootView;
    }

    /**
     * Puts each structured entry's sub field lists back from its backup, dropping changes made in
     * its separate editor.
     */
    @Override
    public void restoreData() {
        for(int i=0;i<mainData.size();i++){
            KeyValue keyValue = mainData.get(i);
            if(keyValue.isAddress || keyValue.isExperiance || keyValue.isEducation)
            {
                keyValue.subFieldsList.clear();
                keyValue.subFieldsList.addAll(keyValue.backupFieldList);
            }
        }
    }

    /**
     * Fixes the view height at 90 dp with the width left to wrap its content, and sets the aspect
     * ratio to the image's width over its height. Example: a 300 by 150 image gives a ratio of 2,
     * so the image is shown about 180 dp wide.
     */
    void updateViewSize(SimpleDraweeView draweeView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            draweeView.getLayoutParams().height = UiUtility.dpToPx(getContext(), 90);
            final int heightN = imageInfo.getHeight();
            float ratio = ((float) imageInfo.getWidth()) / heightN;
            draweeView.setAspectRatio(ratio);
        }
    }
}
