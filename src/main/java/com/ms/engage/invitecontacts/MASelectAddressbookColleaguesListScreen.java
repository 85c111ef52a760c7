/*
 * Keeps one list of address-book entries for the life of the fragment and rebuilds the adapter
 * over it on each resume or permission grant. The entries are built from the phone's e-mail rows,
 * and their ticks come from MAColleaguesCache.tempSelection, the map that the parent screen and
 * the other tabs also use. onResume decides between asking for the contacts permission and
 * loading. showList applies the parent's filterText and the current ticks. onItemClick flips
 * membership in tempSelection and refreshes the parent's header count.
 */
package com.ms.engage.invitecontacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;

import java.util.Vector;

/**
 * The address book tab of SelectColleaguesScreen ("tab2"): the phone's contacts that have an
 * e-mail address, ticked into MAColleaguesCache.tempSelection like the other tabs. Without the
 * contacts permission it asks for it and shows the empty label.
 */
public class MASelectAddressbookColleaguesListScreen extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = MASelectAddressbookColleaguesListScreen.class.getSimpleName();
	private static final int CONTACTS_PERMISSION = 102;

	private SelectColleaguesScreen parentScreen;
	/**
	 * Kept across tab switches, because the parent holds this fragment instance and only its view
	 * is replaced.
	 */
	private final Vector<EngageUser> contacts = new Vector<>();
	private MASelectColleagueListAdapter adapter;
	private View rootView;
	/**
	 * Makes the permission request happen once per fragment, so coming back from the permission
	 * dialog or to the tab does not ask again after a denial.
	 */
	private boolean permissionRequested;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentScreen = (SelectColleaguesScreen) getActivity();
		rootView = inflater.inflate(R.layout.addressbook_contacts_layout, container, false);
		((ListView) rootView.findViewById(R.id.addressbook_list)).setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(parentScreen, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (!permissionRequested) {
				permissionRequested = true;
				parentScreen.isActivityPerformed = true;
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
			}
			// Without the permission, contacts stays empty, so the list is empty and the empty
			// label shows.
			showList();
			return;
		}
		// Contacts load only once. A phone with no usable e-mail rows, though, is queried again on
		// every resume.
		if (contacts.isEmpty())
			loadContacts();
		showList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a grant loads the list. A denial leaves the empty label that onResume already
		// showed.
		if (requestCode == CONTACTS_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
			showList();
		}
	}

	/** One entry per e-mail address, named after the contact. */
	private void loadContacts() {
		// Clearing first means that an exception partway through leaves only the rows read so far.
		contacts.clear();
		String[] projection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS};
		// try-with-resources closes the cursor on every path, including the early return on null.
		try (Cursor cursor = parentScreen.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {
			if (cursor == null)
				return;
			while (cursor.moveToNext()) {
				// Column indexes follow the projection order: 1 is the display name and 2 is the
				// address.
				String email = cursor.getString(2);
				if (email == null || email.trim().isEmpty())
					continue;
				String name = cursor.getString(1);
				EngageUser user = new EngageUser("addressbook_" + email.trim(), name != null && !name.isEmpty() ? name : email.trim());
				user.emailId = email.trim();
				user.userType = "Addressbook";
				contacts.add(user);
			}
		} catch (RuntimeException e) {
			Log.d(TAG, "loadContacts() " + e);
		}
	}

	/**
	 * This returns early while the view is not yet created, for example when the permission result
	 * arrives first.
	 */
	private void showList() {
		if (rootView == null)
			return;
		ListView listView = rootView.findViewById(R.id.addressbook_list);
		adapter = new MASelectColleagueListAdapter(parentScreen, parentScreen.getApplicationContext(), R.layout.ma_contact_item_layout,
				new int[]{R.id.checkbox_btn, R.id.contact_item_image, R.id.contact_name, R.id.contact_presence_imageView},
				contacts, parentScreen.getCurrentTabTag());
		for (EngageUser user : contacts)
			adapter.mCheckBoxData.put(user, MAColleaguesCache.tempSelection.containsKey(user.id));
		listView.setAdapter(adapter);
		// The empty label follows the whole contacts list, not the filtered rows.
		if (parentScreen.filterText != null)
			adapter.getFilter().filter(parentScreen.filterText);
		((TextView) rootView.findViewById(R.id.addressbook_empty)).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) view.getTag();
		CheckBox checkbox = holder.title;
		checkbox.toggle();
		// mCheckBoxData is keyed by the checkbox tag, which the adapter is expected to set to the
		// row's EngageUser.
		adapter.mCheckBoxData.put(checkbox.getTag(), checkbox.isChecked());
		adapter.notifyDataSetChanged();
		Object tag = checkbox.getTag();
		if (tag instanceof EngageUser) {
			EngageUser user = (EngageUser) tag;
			// Membership in tempSelection is flipped by id, independent of the checkbox state.
			// Only rows tagged with an EngageUser change the selection and the count.
			if (MAColleaguesCache.tempSelection.containsKey(user.id))
				MAColleaguesCache.tempSelection.remove(user.id);
			else
				MAColleaguesCache.tempSelection.put(user.id, user);
			parentScreen.updateHeaderBarNameWithCount();
		}
	}
}
