/*
 * Shows a colleague's profile inside a ColleagueProfileView host: a header with photo, name,
 * presence, custom status, follow button and up to three summary fields, then the profile sections
 * in either an expandable list or a recycler list. onCreate takes the colleague from the host
 * activity, and onCreateView draws any cached details or shows a spinner, then sends the office
 * card request once. cacheModified turns a profile response into a what=1 message on the
 * activity's handler, and handleUI answers it by rebuilding sections, header fields and the list
 * adapter. The serverVersionLatest flag, read in onCreateView, picks colors, which header blocks
 * appear and which request and adapter are used. sectionValues and sectionTitles are shared with
 * the expandable adapter, so buildSections must run before updateListAdapter.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NonScrollExpandableListView;
import com.ms.engage.widget.ProgressBarAnimation;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import app.util.prefs.version.VersionCompareHelper;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One onClick serves the follow button, status line, profile photo and social buttons, telling
 * them apart by view id.
 */
public class ColleagueInfoFragment extends Fragment implements View.OnClickListener {
	public static String TAG = ColleagueInfoFragment.class.getSimpleName();

	private RelativeLayout rootLayout;

	/**
	 * Starts false and is flipped only by setEditMode. Edit mode reaches the recycler adapters
	 * only when the shown colleague is the signed-in user.
	 */
	private boolean editMode;
	/**
	 * Set in populateFields by a case-insensitive id match. updateHeader, updateFollowIcon,
	 * updateStatus and onClick read it, so until populateFields runs they treat the colleague as
	 * someone else.
	 */
	boolean isSelf;
	private boolean fromLink;
	/**
	 * Set in onCreate and cleared the first time onCreateView sends the request, so a recreated
	 * view does not send it again. cacheModified also clears it for the three profile request
	 * types.
	 */
	private boolean requestPending;
	private ColleagueProfileView profileView;
	private NonScrollExpandableListView expandableListView;
	private ColleagueInfoExpandableListAdapter expandableListAdapter;
	/**
	 * Parallel to sectionTitles: entry i of each belongs to the same section. The entries are the
	 * colleague's own vectors, added by reference, and the outer vectors are handed to the
	 * expandable adapter, so buildSections changes what that adapter shows.
	 */
	private final Vector<Vector<KeyValue>> sectionValues = new Vector<>();
	private final Vector<Vector<KeyValue>> sectionTitles = new Vector<>();

	/**
	 * Replaced from the host activity after a response. Most rendering methods dereference it
	 * without a null check, so they must run only once it is set.
	 */
	private EngageUser colleague = null;
	ColleagueInfoRecyclerAdapter  recyclerAdapter;
	ColleagueInfoRecyclerAdapterCard  cardAdapter;
	EmptyRecyclerView recyclerView;

	/**
	 * serverVersionLatest is recomputed in onCreateView before anything is drawn. refreshName is
	 * set by onActivityResult for request 1515 and is cleared by populateFields only after both
	 * name parts are found.
	 */
	boolean serverVersionLatest = true, refreshName = false;

	
	/**
	 * Called when the fragment is created
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParentActivity caches the activity in profileView, and the cast requires a
		// ColleagueProfileView host.
		profileView = getParentActivity();
		colleague = profileView.colleague;
		fromLink = profileView.isFromLink;
		// Makes the first onCreateView send the office card request.
		requestPending = true;
		sectionValues.clear();
		sectionTitles.clear();
	}
	
	/**
	 * Cache Modified
	 * @param transaction MTransaction with request
	 * @param response MResponse with response
	 */
	public MResponse cacheModified(MTransaction transaction, MResponse response) {
		// Responses already marked handled are returned unchanged and post nothing.
		if (!response.isHandled) {
			Message msg;
			if (response.isError) {
				int requestType = transaction.requestType;
				// A "Not Specified" code clears the error text, so the error message below is
				// skipped for it.
				if (response.code != null && response.code.trim().length()>0 && response.code.equalsIgnoreCase("Not Specified")) {
					response.errorString = null;
				}

				// For the three profile request types a failure stops the spinner and posts what=1
				// with arg2=3. handleUI then rebuilds sections from whatever colleague data is
				// already loaded.
				if (requestType == 111 || requestType == 426 || requestType == 437) {
					requestPending = false;
					rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
					Message msg2 = getParentActivity().mHandler.obtainMessage(1, requestType, 3);
					getParentActivity().mHandler.sendMessage(msg2);
				}

				// The error text goes out as what=-1 with the string as obj. handleUI here ignores
				// every what other than 1.
				if (response.errorString != null && response.errorString.trim().length()>0) {
					msg = getParentActivity().mHandler.obtainMessage(-1, 0, 0, response.errorString);
					getParentActivity().mHandler.sendMessage(msg);
				}
			
			}else {
				int requestType = transaction.requestType;

				if (requestType == 111 || requestType == 426 || requestType == 437) {

					// When the request carried isFromLink=true, the colleague is taken again from
					// the host activity so later rendering uses that object.
					HashMap<String,Object> extraInfo = (HashMap<String,Object>) transaction.extraInfo;
					if(extraInfo.get("isFromLink") != null && (Boolean)extraInfo.get("isFromLink") && getParentActivity() != null) {
						colleague = getParentActivity().colleague;
					}

					requestPending = false;
					// requestPending is cleared before this check, so a detached fragment still
					// will not resend, but it posts no refresh.
					if (getParentActivity() == null) return response;

					// arg2=2 marks success, and handleUI answers with a full rebuild.
					msg = getParentActivity().mHandler.obtainMessage(1, requestType, 2);
					getParentActivity().mHandler.sendMessage(msg);
				}
			}
		}

		return response;
	}
	/**
	 * Handle UI
	 * @param msg Message
	 */
	public void handleUI(Message msg){
		// handleUI accepts 474 as well as the three types cacheModified posts. arg2=2 runs
		// buildSections, populateFields and updateListAdapter in that order. arg2=3 only rebuilds
		// sections, so an existing expandable adapter is not notified.
		if (msg.what == 1) {
			if (msg.arg1 == 111 || msg.arg1 == 426 || msg.arg1 == 474 || msg.arg1 == 437) {
				if(msg.arg2 == 2){
					// Reads the host's colleague again, since the response handling may have
					// updated the activity's object.
					colleague = profileView.colleague;

					if (colleague != null) {
						rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
						expandableListView.setVisibility(View.VISIBLE);

						buildSections();
						populateFields();
						updateListAdapter();

						// The host refreshes its own header only after the fields and adapter are
						// done.
						getParentActivity().updateColleagueHeaderDetails();

					}
				}else if(msg.arg2 == 3){
					if (colleague != null) {
						rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
						expandableListView.setVisibility(View.VISIBLE);

						buildSections();
					}
				}
			}
		}
	}
	/**
	 * updates ListAdapter
	 * @see ColleagueInfoExpandableListAdapter
	 */
	private void updateListAdapter() {
		// The version is compared numerically, part by part, so "9.0" ranks below "12.4" and
		// "12.10" ranks above it. Any value at or above "12.4" takes the recycler path and
		// anything below it takes the expandable list path.
		if(VersionCompareHelper.compareStoredVersion(PulsePreferencesUtility.INSTANCE, profileView, "mangoapps_current_version", "0.0", "12.4") >= 0) {
			// At or above the version threshold, serverVersionLatest picks the card adapter and
			// otherwise the plain recycler adapter.
			if(serverVersionLatest){
				// The card adapter gets its own copy of fullProfile, while the plain adapter below
				// gets the colleague's list itself.
				ArrayList<ProfileData> tmp = new ArrayList<>(colleague.fullProfile);

				if (cardAdapter == null) {
					// Editing is enabled only when the colleague's id equals the signed-in user's
					// felix id and editMode is on, so toggling edit mode on someone else's profile
					// has no effect here.
					cardAdapter = new ColleagueInfoRecyclerAdapterCard(tmp, getParentActivity(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) && editMode, this);
				} else {

					cardAdapter.setInEditMode(colleague.id.equals(Utility.getFelixID(getContext())) && editMode);

					cardAdapter = new ColleagueInfoRecyclerAdapterCard(tmp, getParentActivity(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) && editMode,this);

				}

				// setAdapter replaces whatever adapter the recycler held, so each call shows the
				// newly built one.
				recyclerView.setAdapter(cardAdapter);

			}else{
				if (recyclerAdapter == null) {
					recyclerAdapter = new ColleagueInfoRecyclerAdapter( colleague.fullProfile, getParentActivity(),(colleague.id.equals(Utility.getFelixID(getContext())) && editMode ) );
				} else {

					recyclerAdapter.setInEditMode(colleague.id.equals(Utility.getFelixID(getContext())) && editMode);

					recyclerAdapter = new ColleagueInfoRecyclerAdapter( colleague.fullProfile, getParentActivity(),(colleague.id.equals(Utility.getFelixID(getContext())) && editMode ) );

				}

				recyclerView.setAdapter(recyclerAdapter);

			}
			// Exactly one of the two lists is left visible on each path.
			recyclerView.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
		}else {
			if (expandableListAdapter == null) {
				// Built once. Later calls pass new data through setDataList and
				// notifyDataSetChanged instead of rebuilding.
				expandableListAdapter = new ColleagueInfoExpandableListAdapter(
						getParentActivity(), profileView, sectionValues, colleague.colleagueInfoGroupsVector, sectionTitles);
				expandableListView.setAdapter(expandableListAdapter);
			} else {
				expandableListAdapter.setDataList(sectionValues, colleague.colleagueInfoGroupsVector, sectionTitles);
				expandableListAdapter.notifyDataSetChanged();
			}

			// Expands every group so all sections start open. The count comes from
			// colleagueInfoGroupsVector, not sectionValues.
			for (int i = 0; i < colleague.colleagueInfoGroupsVector.size(); i++) {
				expandableListView.expandGroup(i);
			}
			expandableListView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds sections
	 */
	private void buildSections() {
		// Clearing first keeps repeated calls from stacking duplicate sections.
		sectionValues.clear();
		sectionTitles.clear();
		// Group order decides section order. For example, groups [education, overview] give
		// sectionValues [educationVector, overviewVector]. A group whose key matches none of the
		// eight constants adds nothing, so indices line up with the group vector only when every
		// key is recognised.
		for (int i = 0; i < colleague.colleagueInfoGroupsVector.size(); i++) {
			if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_OVERVIEW)) {
				sectionValues.add(colleague.overviewVector);
				sectionTitles.add(colleague.titleOverviewVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
				sectionValues.add(colleague.contactDetailsVector);
				sectionTitles.add(colleague.titleContactDetailsVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
				sectionValues.add(colleague.additionalInfoVector);
				sectionTitles.add(colleague.titleAdditionalInfoVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
				sectionValues.add(colleague.profBioVector);
				sectionTitles.add(colleague.titleProfBioVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
				sectionValues.add(colleague.aboutMeVector);
				sectionTitles.add(colleague.titleAboutMeVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_EXPERIENCE)) {
				sectionValues.add(colleague.experienceVector);
				sectionTitles.add(colleague.titleExperienceVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_EDUCATION)) {
				sectionValues.add(colleague.educationVector);
				sectionTitles.add(colleague.titleEducationVector);
			} else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
				sectionValues.add(colleague.personalDetailsVector);
				sectionTitles.add(colleague.titlePersonalDetailsVector);
			}
		}
	}
	/**
	 * Updates Header
	 */
	private void updateHeader() {
		SimpleDraweeView profileImage = rootLayout.findViewById(R.id.profile_img);
		((TextView) rootLayout.findViewById(R.id.name)).setText(colleague.name);

		profileImage.setVisibility(View.VISIBLE);
		// When getPhotoShape returns 2, the existing rounding params are switched to a circle. If
		// the hierarchy has no rounding params, the image keeps its shape.
		if (Utility.getPhotoShape(getParentActivity()) == 2) {
			RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
			if (roundingParams != null) {
				roundingParams.setRoundAsCircle(true);
				profileImage.getHierarchy().setRoundingParams(roundingParams);
			}
		}

		// A zero bgColor is replaced before the placeholder is built. The value is stored on the
		// colleague, so later calls reuse the same color.
		if(colleague.bgColor == 0)
			colleague.bgColor = UiUtility.getNextColor();

		// The placeholder is built from the user's name at 110dp and shows until the photo loads,
		// or stays when the Uri is empty.
		profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(getParentActivity(), colleague, UiUtility.dpToPx(getParentActivity(), 110)));

		// With a default photo or a null imageUrl the Uri stays EMPTY, so only the placeholder is
		// shown.
		Uri uri = Uri.EMPTY;

		if(!colleague.hasDefaultPhoto && colleague.imageUrl != null) {
			// Spaces are encoded before parsing, so "my photo.png" becomes "my%20photo.png".
			uri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
		}


		profileImage.setImageURI(uri);

		ImageView presenceImageView = rootLayout.findViewById(R.id.presence_bottom_imageview);

		PulsePreferencesUtility.INSTANCE.get(profileView).getString("self_presence", "Offline");

		// On the signed-in user's own SelfProfileView, presence shows only when chat is enabled,
		// and the change-picture overlay is tinted white and shown.
		if (isSelf && getParentActivity() instanceof SelfProfileView) {

			if (AppManager.isMangoChat) presenceImageView.setVisibility(View.VISIBLE);
			else presenceImageView.setVisibility(View.GONE);

			presenceImageView.setImageResource(UiUtility.getPresenceStatusIcon(colleague));

			ImageView changePic = rootLayout.findViewById(R.id.profile_image1);
			changePic.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
			changePic.setVisibility(View.VISIBLE);
		} else {
			// For others, presence needs both canShowPresence and chat to be enabled.
			if (Utility.canShowPresence(colleague) && AppManager.isMangoChat) {
				presenceImageView.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
				presenceImageView.setVisibility(View.VISIBLE);
			} else {
				presenceImageView.setVisibility(View.GONE);
			}

			// For the signed-in user outside SelfProfileView the icon is refreshed, but its
			// visibility stays as set above.
			if(Utility.getFelixID(getParentActivity()).equalsIgnoreCase(colleague.id)) {

				presenceImageView.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
			}
		}
	}
	/**
	 * Populates Fields
	 */
	private void populateFields() {


		// This must run before updateStatus and updateFollowIcon further down, because both read
		// isSelf.
		isSelf = Utility.getFelixID(getParentActivity()).equalsIgnoreCase(colleague.id);

		updateHeader();

		// Starts white, or black for an older server, and a parseable banner color can replace it
		// further down.
		int textColor = getResources().getColor(R.color.white);
		if( !serverVersionLatest){
			textColor = getResources().getColor(R.color.black);
		}

		TextView TWtitle = rootLayout.findViewById(R.id.name);
		TWtitle.setTextColor(textColor);

		LinearLayout first3Field = rootLayout.findViewById(R.id.first3Field);
		// Removing old rows first keeps repeated calls from adding rows twice.
		first3Field.removeAllViews();
		// The banner, the banner color and the summary rows are used only for the latest server
		// version.
		if(colleague != null && serverVersionLatest) {

			boolean isYMCA = profileView.getResources().getBoolean(R.bool.isYMCAApp);

			if (isYMCA) {
			rootLayout.findViewById(R.id.profileLayout).setBackgroundResource(R.color.sliding_menu_list_item_bg_default);
			}

			if(colleague.bannerUrl != null && !colleague.bannerUrl.isEmpty()){
				SimpleDraweeView img= rootLayout.findViewById(R.id.layoutBanner);
				img.setImageURI(colleague.bannerUrl);
			}

			// A value such as "#1A73E8" passes the length check and colors the name, divider, rows
			// and icons. An unparseable value is caught and the default stays.
			if(colleague.bannerColor != null && !colleague.bannerColor.isEmpty() && colleague.bannerColor.length() > 3){
				try {
					textColor = Color.parseColor(colleague.bannerColor);
				} catch (Exception e) {
				}

			}

			TWtitle.setTextColor(textColor);
			rootLayout.findViewById(R.id.collDevider).setBackgroundColor(textColor);

			if(colleague.name != null){
				TWtitle.setText(colleague.name);
			}

			String myfirstName = null;
			String mylastName = null;
			if(colleague.fullProfile != null && !colleague.fullProfile.isEmpty()) {
				// Only the first profile section's "other" entries are scanned. Experience,
				// address and education entries and the signature are skipped, and first and last
				// name are only collected for refreshName.
				for (KeyValue other_title11 : colleague.fullProfile.get(0).other) {
					if (!other_title11.isExperiance && !other_title11.isAddress && !other_title11.isEducation
							&& !other_title11.key.equalsIgnoreCase("first_name")
							&& !other_title11.key.equalsIgnoreCase("last_name")
							&& !other_title11.key.equalsIgnoreCase("signature")) {

						// Each non-empty single value becomes one row. Its key picks the icon or a
						// special layout, and every other key falls to the generic "label: value"
						// branch.
						if (other_title11.value != null && !other_title11.value.isEmpty()) {

							View fieldRow = LayoutInflater.from(ColleagueInfoFragment.this.getContext()).inflate(R.layout.user_fields, null, false);
							TextView fieldTV = (TextView) fieldRow.findViewById(R.id.field);
							fieldTV.setMovementMethod(LinkMovementMethod.getInstance());
							fieldTV.setLinksClickable(true);

							fieldTV.setText(Utility.linkifyHtml((CharSequence) other_title11.value, Linkify.ALL)); // the value as typed, not read as HTML
							fieldTV.setTextColor(textColor);
							fieldTV.setLinkTextColor(textColor);
							((TextAwesome) fieldRow.findViewById(R.id.fieldIcon)).setTextColor(textColor);
							fieldRow.findViewById(R.id.fieldIcon).setVisibility(View.VISIBLE);
							boolean addable = true;

							if (other_title11.key.equalsIgnoreCase("email_id")) {
								((TextAwesome) fieldRow.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_envelope));
							} else if (other_title11.key.equalsIgnoreCase("location")
									||
									other_title11.key.equalsIgnoreCase("office_location")) {
								((TextAwesome) fieldRow.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_map_marker_alt));
							} else if (other_title11.key.equalsIgnoreCase("title")) {
								((TextAwesome) fieldRow.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_briefcase));
							} else if (other_title11.key.equalsIgnoreCase("reportees")) {
								// A reportee count of "0" is dropped. Otherwise label "Reportees"
								// and value "4" give "Reportees: 4" with the number in bold.
								if (!other_title11.value.equals("0")) {
									((TextAwesome) fieldRow.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_users));
									fieldTV.setText(Utility.linkifyHtml((other_title11.label + ": <b>" + other_title11.value + "</b>"), Linkify.ALL));
								} else
									addable = false;
							} else if (other_title11.key.equalsIgnoreCase("user_custom_status")) {
								fieldRow.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
								if (!other_title11.value.isEmpty()) {
									fieldTV.setText(other_title11.value);
								} else
									addable = false;
							} else if (other_title11.key.equalsIgnoreCase("manager") && other_title11.man_id != null && !other_title11.man_id.isEmpty()) {
								fieldRow.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
								SpannableStringBuilder LinkText = new SpannableStringBuilder(KUtility.INSTANCE.fromHtml(other_title11.label + ": " + "<b>" + other_title11.value + "</b>"));
								ClickableSpan clickableSpan = new ClickableSpan() {
									@Override
									public void onClick(View textView) {
										textView.invalidate();
										Intent intent = new Intent(profileView, ColleagueProfileView.class);
										intent.putExtra("felixId", other_title11.man_id);
										intent.putExtra("FROM_LINK", true);
										profileView.isActivityPerformed = true;
										ColleagueInfoFragment.this.profileView.startActivity(intent);
									}
								};
								LinkText.setSpan(clickableSpan, (other_title11.label + ": ").length(), LinkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								fieldTV.setText(LinkText);
							} else {
								fieldRow.findViewById(R.id.fieldIcon).setVisibility(View.GONE);

								// Date values are epoch numbers. A value of up to 10 characters
								// gets "000" appended, so "1700000000" becomes "1700000000000" as
								// milliseconds. The KeyValue itself is changed, so a later call
								// sees 13 digits and appends nothing.
								if (other_title11.type != null && other_title11.type.equals("date")) {

									if (!other_title11.value.equals("0")) {

										if (other_title11.value.length() <= 10) {
											other_title11.value += "000";
										}
										// If parsing or formatting throws, the row keeps the text
										// set when it was inflated.
										try {
											String dateBirth = TimeUtility.getFormatForEventDate(Long.parseLong(other_title11.value));

											if (dateBirth.contains(", 1910")) {
												dateBirth = dateBirth.replace(", 1910", "");
											}
											// When the year is hidden, the date is formatted again
											// without it, which replaces the text from the suffix
											// strip above.
											if (!other_title11.isShowYear) {
												dateBirth = TimeUtility.getFormatForEventDateWithoutYear(Long.parseLong(other_title11.value));
											}
											fieldTV.setText(KUtility.INSTANCE.fromHtml(other_title11.label + ": " + "<b>" + dateBirth + "</b>"));
										} catch (Exception e) {
										}
									}
								} else {
									fieldTV.setMovementMethod(LinkMovementMethod.getInstance());
									fieldTV.setLinksClickable(true);
									fieldTV.setLinkTextColor(textColor);
									fieldTV.setText(Utility.linkifyHtml((other_title11.label + ":" + "<b>" + " " + other_title11.value + "</b>"), Linkify.ALL));
									// Phone keys get tel: links on top of the general linkify, so
									// tapping a number opens the dialer.
									if (other_title11.key.equalsIgnoreCase("work_landline") || other_title11.key.equalsIgnoreCase("work_mobile") || other_title11.key.equalsIgnoreCase("work_fax"))
										Linkify.addLinks(fieldTV, Utility.getPhoneNumberPattern(), "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
								}
							}

							// Rows set to not addable (zero reportees, empty custom status) are
							// inflated but never attached.
							if (addable) {
								first3Field.addView(fieldRow);
							}
						} else if (other_title11.isValueList && !other_title11.valueList.isEmpty()) {
							String customLabel = "";
							// user_typeahead lists become rounded chips, one per entry, with "~~"
							// removed from each value. An entry with a key is drawn in the theme
							// color and opens that user's profile on tap. An entry without a key
							// uses the row color and does nothing.
							if (other_title11.type.equalsIgnoreCase("user_typeahead")) {
								SpannableStringBuilder LinkText = new SpannableStringBuilder();
								View fieldRow = LayoutInflater.from(ColleagueInfoFragment.this.getContext()).inflate(R.layout.user_fields, null, false);
								TextView fieldTV = (TextView) fieldRow.findViewById(R.id.field);
								// ClickableMovementMethod is needed so taps reach
								// CustomSpan.onClick, which LinkMovementMethod would not call.
								fieldTV.setMovementMethod(ClickableMovementMethod.getInstance());
								RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(getContext())
										.setTextPadding(5)
										.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT)
										.setPartsSpacing(20);
								for (KeyValue temp2 : other_title11.valueList) {
									String temp = temp2.value.replace("~~", "");
									SpannableString span = new SpannableString(temp);
									span.setSpan(new ClickableRoundedBackgroundSpan(temp2.key != null && !temp2.key.isEmpty() ? getResources().getColor(R.color.theme_color) : textColor) {
										@Override
										public void onClick(View textView) {
											super.onClick(textView);
											textView.invalidate();
											Intent intent = new Intent(profileView, ColleagueProfileView.class);
											if (temp2.key != null && !temp2.key.isEmpty()) {
												intent.putExtra("felixId", temp2.key);
												intent.putExtra("FROM_LINK", true);
												profileView.isActivityPerformed = true;
												ColleagueInfoFragment.this.profileView.startActivity(intent);
											}
										}
									}, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									builder.addTextPart(span);
								}
								fieldTV.setMovementMethod(ClickableMovementMethod.getInstance());
								fieldTV.setLinksClickable(true);
								fieldTV.setLinkTextColor(textColor);
								CharSequence built = builder.build();
								customLabel = built.toString();
								fieldTV.setText(built);
								first3Field.addView(fieldRow);
							} else if(other_title11.key.equalsIgnoreCase("social_media_handles")){
								// Social media handles are not listed here
							}else {

								// Other value lists are joined with commas, so label "Skills" with
								// [a, b] shows "Skills: a,b".
								View fieldRow = LayoutInflater.from(ColleagueInfoFragment.this.getContext()).inflate(R.layout.user_fields, null, false);
								TextView fieldTV = (TextView) fieldRow.findViewById(R.id.field);
								fieldTV.setTextColor(textColor);
								fieldTV.setLinkTextColor(textColor);
								fieldTV.setMovementMethod(LinkMovementMethod.getInstance());
								fieldTV.setLinksClickable(true);
								ArrayList<String> values = new ArrayList<>();
								for (KeyValue key1 : other_title11.valueList) {
									values.add(key1.value);
								}
								customLabel = KUtility.INSTANCE.fromHtml(other_title11.label + ": " + "<b>" + TextUtils.join(",", values)).toString();
								customLabel += "</b>";
								fieldTV.setText(Utility.linkifyHtml(customLabel, Linkify.ALL));
								first3Field.addView(fieldRow);
							}
						}
					} else if (other_title11.key.equalsIgnoreCase("first_name")) {
						myfirstName = other_title11.value;
					} else if (other_title11.key.equalsIgnoreCase("last_name")) {
						mylastName = other_title11.value;
					}
					// Scanning stops once three rows exist, so a first or last name entry that
					// comes after the third row is never collected.
					if (first3Field.getChildCount() == 3)
						break;
				}

				// The name is rebuilt only when both parts were found. It updates the colleague,
				// the global user and the title, and refreshName stays set otherwise.
				if (isSelf && refreshName) {
					if (myfirstName != null && mylastName != null) {
						String FullName = myfirstName + " " + mylastName;
						colleague.name = FullName;
						Engage.myUser.name = FullName;
						TWtitle.setText(FullName);
						refreshName = false;
					}
				}
			}
		}

		updateStatus();
		updateFollowIcon(false);

		if( !serverVersionLatest){

			if (AppManager.isGamification && (!Engage.isGuestUser)) {


				String currentLevel = getString(R.string.str_level)+" " + colleague.currentLevel;
				String currentScore = colleague.currentPoints + "/" + colleague.pointsToClearNextLevel +" ";
				String totalPoints = getString(R.string.lbl_total_points)+" " + colleague.TotalPoints;


				 ((TextView)rootLayout.findViewById(R.id.current_level)).setText(currentLevel);
				((TextView)rootLayout.findViewById(R.id.total_score)).setText(currentScore);
				((TextView)rootLayout.findViewById(R.id.total_score)).setTextColor(textColor);
				((TextView)rootLayout.findViewById(R.id.total_points)).setText(totalPoints);

				ProgressBar score_progress_bar = rootLayout.findViewById(R.id.horizontal_progressbar);


				double percentage = 0;

				if (colleague.currentPoints != null
						&& colleague.pointsToClearNextLevel != null
						&& colleague.currentPoints.length() > 0 && colleague.pointsToClearNextLevel.length() > 0) {

					// Points above the target are capped. For example, 450 of 600 gives 75%, and
					// 700 of 600 gives 100%. A target of 0 gives 0/0, which is NaN, so the range
					// check fails and progress is set to 0. The last level forces 100% and hides
					// the score text.
					double dCurrentPoints = (double) Integer.parseInt(colleague.currentPoints);
					double dTotalPointsForNextLevel = (double) Integer.parseInt(colleague.pointsToClearNextLevel);

					if (dCurrentPoints > dTotalPointsForNextLevel)
						dCurrentPoints = dTotalPointsForNextLevel;



					percentage = (dCurrentPoints / dTotalPointsForNextLevel) * 100;
					if (colleague.isLastLevel) {
						rootLayout.findViewById(R.id.total_score).setVisibility(View.GONE);
						percentage = 100;
					}

					if (percentage > 0 && percentage <= 100) {

						// Animates from the bar's current progress to the new value over 1000 ms.
						final ProgressBarAnimation score_progress_bar_animation = new ProgressBarAnimation(score_progress_bar,
								score_progress_bar.getProgress(), (int)percentage);
						score_progress_bar_animation.setDuration(1000);
						score_progress_bar.startAnimation(score_progress_bar_animation);
					} else
						score_progress_bar.setProgress(0);

				} else {
					((TextView)rootLayout.findViewById(R.id.total_score)).setText("");
				}
				rootLayout.findViewById(R.id.profileLayout).setBackgroundColor(getResources().getColor(R.color.feed_list_bg));

				rootLayout.findViewById(R.id.level_layout).setVisibility(View.VISIBLE);

				// Only the progress layer is tinted with the theme color, and the track keeps its
				// own color.
				LayerDrawable layerDrawable = (LayerDrawable) score_progress_bar.getProgressDrawable();
				ClipDrawable progressNew = (ClipDrawable) layerDrawable
						.findDrawableByLayerId(android.R.id.progress);
				progressNew.setColorFilter(
						ContextCompat
								.getColor(getParentActivity(), R.color.theme_color), PorterDuff.Mode.SRC_IN);

				rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.layoutBanner).setVisibility(View.GONE);
			} else {
				rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			}
		}else{
			rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.layoutBanner).setVisibility(View.VISIBLE);
		}



		// Set on every populate, so the photo click works once fields have been drawn.
		rootLayout.findViewById(R.id.profile_img).setOnClickListener(this);
	}

    @Override
    public void onResume() {
		super.onResume();
		// Refreshes the header after returning from another screen, but only once a view and a
		// colleague exist.
		if(getView() != null && colleague != null) {
			updateHeader();
		}
	}
	/**
	 * Updates Follow Icon
	 */
	public void updateFollowIcon(boolean showProgress) {
		int textColor = getBannerTextColor();

		TextView followIcon = rootLayout.findViewById(R.id.followIcon);
		// Hidden for the signed-in user, for guest sessions, and when the colleague's userType is
		// missing or "G".
		if(isSelf || Engage.isGuestUser || (colleague.userType == null || colleague.userType.equalsIgnoreCase("G"))){
			followIcon.setVisibility(View.GONE);
		}else{
			followIcon.setOnClickListener(this);
			// showProgress comes true only from a tap, and the toggle itself is left to the host
			// activity.
			if(showProgress) {
				getParentActivity().handleFollowUnfollow();
			}
			// "Y" shows the unfollow label in the theme color. Any other value, including null,
			// shows the follow label in the banner text color.
			if(colleague.IAmFollowing!=null && colleague.IAmFollowing.equals("Y")){
				followIcon.setText(getString(R.string.un_follow_txt));
				followIcon.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));
				followIcon.setBackground(getResources().getDrawable(R.drawable.white_rect_border_less));
			}else{
				followIcon.setText(getString(R.string.follow_txt));
				followIcon.setTextColor(textColor);
				followIcon.setBackground(getResources().getDrawable(R.drawable.white_outline_bg));
			}
		}
	}
	/**
	 * Updates the custom status line
	 */
	public void updateStatus() {
		int textColor = getBannerTextColor();

		// On older servers black wins here even over a banner color.
		if( !serverVersionLatest){
			textColor = getResources().getColor(R.color.black);
		}

		TextView TWstatus = rootLayout.findViewById(R.id.status);
		TextView statusIcon = rootLayout.findViewById(R.id.statusIcon);

		TWstatus.setTextColor(textColor);
		TWstatus.setHintTextColor(textColor);
		statusIcon.setTextColor(textColor);

		// App type 7, or a server that passes the 13.2 check, hides the status, its icon and the
		// divider.
		if(EngageApp.getAppType() == 7 || Utility.isServerVersion13_2(getParentActivity())){
			statusIcon.setVisibility(View.GONE);
			TWstatus.setVisibility(View.GONE);
			rootLayout.findViewById(R.id.collDevider).setVisibility(View.GONE);
		} else {
			TWstatus.setVisibility(View.VISIBLE);
			TWstatus.setText(colleague.customStatus);
			// Only the signed-in user sees the edit icon and can tap the status to change it. For
			// others the hint is cleared so an empty status shows nothing.
			if (isSelf) {
				statusIcon.setVisibility(View.VISIBLE);
				TWstatus.setOnClickListener(this);
			} else {
				TWstatus.setHint("");
				statusIcon.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.followIcon) {
			updateFollowIcon(true);
		} else if (id == R.id.status || id == R.id.statusIcon) {
			getParentActivity().markActivityAsPerformed();
			Intent intent = new Intent(getParentActivity(), CustomStatusListScreen.class);
			// Started through the host with request code 300, so the result arrives at the
			// activity, not through this fragment's request code.
			getParentActivity().startActivityForResult(intent, 300);
		} else if (id == R.id.profile_img) {
			// Another user's photo opens a full-picture dialog. For the signed-in user, the photo
			// picker opens only if images can be shown and the host allows uploads, and that
			// branch requires a SelfProfileView host.
			if(!isSelf && colleague != null){
				Dialog dialog = UiUtility.getProfilePicDialog(profileView, colleague);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}else {
				if (!Utility.canShowImage(getParentActivity())) {
					UiUtility.showAlertDialog(getParentActivity(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
				} else if (getParentActivity().canUploadPhoto) {
					((SelfProfileView) getParentActivity()).subMenuDialog = UiUtility.showTakePhotoLibraryDialog(getParentActivity());
				}
			}
		} else if (id == R.id.tweeterBtn || id == R.id.facebookBtn || id == R.id.snapBtn || id == R.id.instagramBtn) {

			// Each social button's tag holds a handle or address string, and guessUrl adds a
			// scheme when it is missing.
			String link = URLUtil.guessUrl(((String) view.getTag()).trim());
			showCustomTab(link);
		}
	}
	/**
	 * Show Custom Tab
	 * @param link to be shown
	 */
	private void showCustomTab(String link) {
		Log.d("showCustomTab: ", link);
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// The host is marked as having started an activity before the launch. If no app can
			// open the link, the exception is logged and nothing else happens.
			getParentActivity().isActivityPerformed = true;
			getParentActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Toggles edit mode and updates the list adapter
	 * @return true if EditMode Set
	 */
	public boolean setEditMode() {
		// Returns the new state after rebuilding the adapter. Only the recycler adapters take edit
		// mode, so on the expandable path the toggle changes nothing visible.
		editMode = !editMode;
        updateListAdapter();
        return editMode;
	}


	/**
	 * This customized MovementMethod can help to get the clicked span,
	 * then we can run onClick().
	 */
	public static class ClickableMovementMethod extends LinkMovementMethod {

		/**
		 * Created lazily and shared by every TextView that uses it. It keeps no per-view state.
		 */
		private static ClickableMovementMethod instance;

		public static ClickableMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickableMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
			// Touch coordinates are moved into layout space by taking away padding and adding
			// scroll, then mapped to a line and a character offset. DOWN selects the span's range
			// and UP fires its onClick. Misses and other actions return false without calling the
			// parent method, so plain URL spans are not opened through this path.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= textView.getTotalPaddingLeft();
				y -= textView.getTotalPaddingTop();
				x += textView.getScrollX();
				y += textView.getScrollY();
				Layout layout = textView.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				CustomSpan[] link = spannable.getSpans(offset, offset, CustomSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(textView);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
					}
					return true;
				} else {
					Selection.removeSelection(spannable);
				}
			}
			return false;
		}
	}

	/**
	 * A colored text span with an abstract click hook, found by ClickableMovementMethod. As an
	 * inner class, each instance holds a reference to the fragment.
	 */
	public abstract class CustomSpan extends ForegroundColorSpan {

		public CustomSpan(int color) {
			super(color);
		}

		public CustomSpan(Parcel src) {
			super(src);
		}

		abstract public void onClick(View view);

	}

	/**
	 * onClick does nothing here, and the anonymous subclasses in populateFields supply the action.
	 */
	public class ClickableRoundedBackgroundSpan extends CustomSpan {

		public ClickableRoundedBackgroundSpan(int color) {
			super(color);
		}

		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * Hides the spinner and redraws everything. populateFields comes before buildSections here,
	 * which works because it does not read the sections.
	 */
	public void refreshColleagueInfo(){
		rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		populateFields();
		buildSections();
		updateListAdapter();
	}

	/**
	 * Refreshes only the status line and header, leaving the lists as they are.
	 */
	public void	updateUIonPush(){
		updateStatus();
		updateHeader();
	}

	/**
	 * On ActivityBack
	 * @see Fragment#onActivityResult(int, int, Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1515, with a live view, refreshes the name and the whole view. Any other request
		// code, including the status screen's, redraws only the status.
		if (requestCode == 1515 && getView() != null) {
			refreshName = true;
			refreshColleagueInfo();
		}
		else{
			updateStatus();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showPicProgressBar(boolean show){
		rootLayout.findViewById(R.id.pic_progress_bar).setVisibility(show? View.VISIBLE:View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropped so that a later view rebuilds the card adapter.
		cardAdapter = null;
	}

	public void updateImageURL(String url){
		((SimpleDraweeView)rootLayout.findViewById(R.id.profile_img)).setImageURI(url);
	}

	/**
	 * getActivity is null before attach. In that case null is returned and nothing is cached, so
	 * the next call tries again.
	 */
	private ColleagueProfileView getParentActivity() {
		if(profileView== null)
			profileView = ((ColleagueProfileView)getActivity());

		return profileView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The recycler starts hidden, and updateListAdapter decides which list shows.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.colleague_info_layout, container, false);
		expandableListView = rootLayout.findViewById(R.id.expandable_list);
		recyclerView = rootLayout.findViewById(R.id.expandable_list_recycler);
		recyclerView.setVisibility(View.GONE);
		UiUtility.setRecyclerDecoration(recyclerView, -1, getParentActivity(), null);
		ViewCompat.setNestedScrollingEnabled(expandableListView, true);


		// Read before any rendering, because colors, header blocks, the request type and the
		// adapter all depend on it.
		serverVersionLatest = Utility.isServerVersionLatest(getParentActivity());


		if (colleague != null) {

			// When details are already cached they are drawn at once, and the request below still
			// runs to refresh them.
			if (colleague.isDetailsAvailable) {
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
				buildSections();
				updateListAdapter();
				populateFields();
			} else {

				// With no details yet, a theme-tinted spinner shows until handleUI hides it.
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				((ProgressBar)rootLayout.findViewById(R.id.progress_loader)).getIndeterminateDrawable()
						.setColorFilter(ContextCompat.getColor(getParentActivity(), R.color.theme_color), PorterDuff.Mode.MULTIPLY);
				expandableListView.setVisibility(View.GONE);
			}

			// Sent at most once per fragment, with officeCardRequestSent marked. Older servers use
			// the original request and the latest uses the V2 one, both answered through
			// Cache.responseHandler.
			if (requestPending) {
				requestPending = false;
				colleague.officeCardRequestSent = 1;
				if( !serverVersionLatest) {
					RequestUtility.sendOfficeCardRequest(getParentActivity(), colleague.id, fromLink, true, Cache.responseHandler, getParentActivity());
				}else{
					RequestUtility.sendOfficeCardRequestNewV2(getParentActivity(), colleague.id, fromLink, true, Cache.responseHandler, getParentActivity());
				}
			}
		}

		return rootLayout;
	}

	/**
	 * Returns white for the latest server and black otherwise, unless the colleague has a
	 * parseable banner color of more than three characters.
	 */
	private int getBannerTextColor(){
		int textColor = getResources().getColor(R.color.white);

		if( !serverVersionLatest){
			textColor = getResources().getColor(R.color.black);
		}
		if(colleague != null) {
			// Like populateFields, a malformed banner color is caught here and keeps the default
			// color.
			if (colleague.bannerColor != null && !colleague.bannerColor.isEmpty() && colleague.bannerColor.length() > 3) {
				try {
					textColor = Color.parseColor(colleague.bannerColor);
				} catch (IllegalArgumentException e) {
				}
			}
		}

		return textColor;
	}

}
