/*
 * Owns the shared selection for the four tabs. onCreate reloads MAColleaguesCache.tempSelection
 * from the ids passed in, creates one fragment per tab, and shows the first; the tabs then edit
 * tempSelection directly and call updateHeaderBarNameWithCount. The search field's text is kept in
 * filterText and pushed to the visible tab through refreshCurrentTab. Done reads tempSelection to
 * build the result, and Back returns RESULT_CANCELED without one.
 */
package com.ms.engage.invitecontacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Picks people to invite or add, on four tabs: colleagues of the network ("tab1",
 * MASelectDomainColleaguesListScreen), the phone's address book ("tab2"), Google contacts ("tab3")
 * and LinkedIn connections ("tab4"). Ticks go to MAColleaguesCache.tempSelection; the header shows
 * how many are ticked. Extra "user_id_list": ids ticked before. Done returns the ticked ids in
 * "data" and their e-mail addresses in "emails" with RESULT_OK.
 */
public class SelectColleaguesScreen extends EngageBaseActivity {

	/**
	 * Index i is the fragment tag of tab i and of fragments[i], and getCurrentTabTag hands it to
	 * the list adapters.
	 */
	private static final String[] TAB_TAGS = {"tab1", "tab2", "tab3", "tab4"};

	public EditText filterEditText;
	public String filterText;

	private WeakReference<SelectColleaguesScreen> instance;
	private MAToolBar headerBar;
	/**
	 * One fragment per tab, in tab order, created once so that each tab keeps its state while the
	 * others are on screen.
	 */
	private final Fragment[] fragments = new Fragment[4];
	private int currentTab;
	/**
	 * Stays an empty list when the caller passes no "user_id_list".
	 */
	private ArrayList<String> selectedColleagueIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.select_colleagues_screen);
		headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get());

		ArrayList<String> preselected = getIntent().getStringArrayListExtra("user_id_list");
		if (preselected != null)
			selectedColleagueIds = preselected;
		// Clearing drops ticks left by an earlier use of the screen. Ids that getColleague does
		// not return are left out, so they are neither ticked nor counted.
		MAColleaguesCache.tempSelection.clear();
		for (String id : selectedColleagueIds) {
			EngageUser user = MAColleaguesCache.getColleague(id);
			if (user != null)
				MAColleaguesCache.tempSelection.put(id, user);
		}
		updateHeaderBarNameWithCount();

		filterEditText = findViewById(R.id.select_colleagues_filter);
		filterEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit updates filterText and then refreshes the tab on screen.
				filterText = s.toString();
				refreshCurrentTab();
			}
		});

		fragments[0] = new MASelectDomainColleaguesListScreen();
		fragments[1] = new MASelectAddressbookColleaguesListScreen();
		fragments[2] = new MASelectGoogleColleaguesListScreen();
		fragments[3] = new MASelectLinkedinColleaguesListScreen();
		Bundle args = new Bundle();
		args.putStringArrayList("user_id_list", selectedColleagueIds);
		// Each fragment gets its own Bundle holding the preselected ids.
		for (Fragment fragment : fragments)
			fragment.setArguments(new Bundle(args));

		TabLayout tabs = findViewById(R.id.select_colleagues_tabs);
		int[] titles = {R.string.str_colleagues, R.string.uirest2_address_book, R.string.uirest2_google, R.string.uirest2_linkedin};
		for (int title : titles)
			tabs.addTab(tabs.newTab().setText(title));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The first tab added to the TabLayout is selected before the listener is attached, so no
		// onTabSelected call arrives for it and tab 0 must be shown here.
		showTab(0);
	}

	private void showTab(int position) {
		currentTab = position;
		// replace destroys the previous tab's view but not its fragment object, which stays in
		// fragments.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.select_colleagues_container, fragments[position], TAB_TAGS[position]).commit();
	}

	/** The tab on screen takes up the new search text. */
	private void refreshCurrentTab() {
		Fragment fragment = fragments[currentTab];
		// A tab whose view does not exist is skipped.
		if (fragment.getView() == null)
			return;
		if (fragment instanceof MASelectDomainColleaguesListScreen)
			((MASelectDomainColleaguesListScreen) fragment).refreshColleaguesView();
		else if (fragment instanceof MASelectGoogleColleaguesListScreen)
			((MASelectGoogleColleaguesListScreen) fragment).refreshColleaguesView();
		else if (fragment instanceof MASelectLinkedinColleaguesListScreen)
			((MASelectLinkedinColleaguesListScreen) fragment).refreshColleaguesView();
		else
			getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
	}

	public String getCurrentTabTag() {
		return TAB_TAGS[currentTab];
	}

	/** The ids ticked when the screen opened, which the tabs tick again. */
	public ArrayList<String> getSelectedColleagueIds() {
		return selectedColleagueIds;
	}

	public void updateHeaderBarNameWithCount() {
		int count = MAColleaguesCache.tempSelection.size();
		String title = getString(R.string.uirest2_select_people);
		// For example, three ticks give the title followed by " (3)", and zero ticks give the bare
		// title.
		headerBar.setActivityName(count > 0 ? title + " (" + count + ")" : title, instance.get(), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Google (100) and LinkedIn (101) sign-ins are started from their tabs but answer here.
		Fragment fragment = fragments[currentTab];
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The Done button is recognised by its tag, the same R.string.done id passed to
		// setTextButtonAction.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.done) {
			ArrayList<String> ids = new ArrayList<>();
			ArrayList<String> emails = new ArrayList<>();
			for (EngageUser user : MAColleaguesCache.tempSelection.values()) {
				ids.add(user.id);
				// Entries without an e-mail still add their id, so "emails" can be shorter than
				// "data" and the two lists are not aligned by index. For example, a colleague with
				// no address plus one address-book entry give two ids and one e-mail.
				if (user.emailId != null && !user.emailId.isEmpty())
					emails.add(user.emailId);
			}
			Intent result = new Intent();
			result.putStringArrayListExtra("data", ids);
			result.putStringArrayListExtra("emails", emails);
			setResult(RESULT_OK, result);
			isActivityPerformed = true;
			finish();
			return;
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns no data, but tempSelection is left as it is until the next onCreate
			// clears it.
			setResult(RESULT_CANCELED);
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
