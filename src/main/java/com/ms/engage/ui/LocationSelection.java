/*
 * Keeps the choice in Cache.selectedLocation, keyed by location id. Each create clears it and
 * refills it from the incoming ids, row taps change it, and Done reads it back. Replies reach the
 * screen through cacheModified and then handleUI on the handler as message 1, carrying the request
 * type and an error or success code. Each handled reply resets the adapter to the cached list and
 * calls updateFooter, which asks for the next page while the last one was full.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Picks office locations for the colleague list filter. The extra Constants.SELECTED_LOCATION holds
 * the ids already chosen; Done (or the keyboard's done) returns the chosen ids under the same key
 * with RESULT_OK. The locations come page by page (request 469, Cache.officeLocationListsLite),
 * all pages in turn;
 * the search box filters them and, with few local matches, searches the server (470).
 */
public class LocationSelection extends EngageBaseActivity implements DecorationCallBack, OnLoadMoreListener {

	private WeakReference<LocationSelection> instance;
	private LocationAdapterLite adapter;
	private EditText searchEdit;
	/**
	 * Number of the last page requested; onLoadMore derives it from how many locations are cached.
	 */
	private int page = 1;
	/**
	 * Set while a list request is in flight, so updateFooter and onLoadMore cannot send a second
	 * one.
	 */
	private boolean isRequestSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.location_selection);
		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.str_location), instance.get(), true);
		headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get());

		// The chosen ids are kept by id in Cache.selectedLocation while the screen is open.
		Cache.selectedLocation.clear();
		ArrayList<String> selected = getIntent().getStringArrayListExtra(Constants.SELECTED_LOCATION);
		if (selected != null) {
			for (String id : selected) {
				OfficeLocationModelLite model = Cache.officeLocationMasterLite.get(id);
				// An id with no cached model still stays selected, with a placeholder model built
				// from the id, so it is returned on Done.
				Cache.selectedLocation.put(id, model != null ? model : new OfficeLocationModelLite(id, id));
			}
		}

		EmptyRecyclerView list = findViewById(R.id.location_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts from a new list holding the cached locations.
		adapter = new LocationAdapterLite(this, new ArrayList<>(Cache.officeLocationListsLite), this, this, this);
		list.setAdapter(adapter);

		searchEdit = findViewById(R.id.location_search);
		searchEdit.setOnTouchListener(new LocationSelectionTouchListener(this));
		searchEdit.setOnFocusChangeListener(new LocationFocusListener(this));
		searchEdit.setOnEditorActionListener(new LocationSelectionEditorActionListener(this));
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter narrows the list it holds, so it starts again from all locations.
				adapter.setData(Cache.officeLocationListsLite);
				adapter.getFilter().filter(s.toString());
			}
		});

		// With locations cached, the list shows at once, and updateFooter still fetches a further
		// page when the cache ends on a full one.
		if (Cache.officeLocationListsLite.isEmpty())
			sendRequest();
		else
			updateFooter();
	}

	public WeakReference<LocationSelection> getInstance() {
		return instance;
	}

	/**
	 * Sends the request for the current page unless one is still in flight; handleUI clears the
	 * flag when the 469 reply is handled.
	 */
	private void sendRequest() {
		if (isRequestSent)
			return;
		isRequestSent = true;
		RequestUtility.getOfficeLocationLite(instance.get(), page);
	}

	/** A full page means more may follow: the next page is fetched until a short one arrives. */
	private void updateFooter() {
		adapter.notifyDataSetChanged();
		// Example: with a limit of 50 and page 2, 100 cached locations mean page 2 was full, so
		// page 3 is requested; 80 would end the loading.
		if (Cache.officeLocationListsLite.size() >= page * Constants.LOCATION_LITE_LIMIT_SIZE)
			onLoadMore();
	}

	@Override
	public void onLoadMore() {
		if (isRequestSent)
			return;
		// The page is derived from the count rather than incremented. With a limit of 50, 100
		// cached locations give 100/50+1 = 3, and 120 give 120/50+1 = 3 as well, so a partly
		// filled page is requested again.
		page = Cache.officeLocationListsLite.size() / Constants.LOCATION_LITE_LIMIT_SIZE + 1;
		sendRequest();
	}

	@Override
	public void setHeaderDecorator() {
		// The empty view shows when the adapter has no rows.
		findViewById(R.id.location_empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
	}

	void showKeyBoard() {
		// The search box takes focus first, then the input method is asked to show the keyboard;
		// getSystemService may return null, hence the check.
		searchEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Done: the chosen location ids go back to the colleague list. */
	void handleButtonClickAction() {
		Utility.hideKeyboard(this);
		Intent result = new Intent();
		// Ids selected with a placeholder model are returned along with the others.
		result.putStringArrayListExtra(Constants.SELECTED_LOCATION, new ArrayList<>(Cache.selectedLocation.keySet()));
		setResult(RESULT_OK, result);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		// Row views carry their location model as the tag. A tap adds or removes that id, and the
		// rows are redrawn so they reflect the change.
		if (v.getTag() instanceof OfficeLocationModelLite) {
			OfficeLocationModelLite model = (OfficeLocationModelLite) v.getTag();
			if (Cache.selectedLocation.containsKey(model.getId()))
				Cache.selectedLocation.remove(model.getId());
			else
				Cache.selectedLocation.put(model.getId(), model);
			adapter.notifyDataSetChanged();
			return;
		}
		// The toolbar's Done button is recognised by an Integer tag equal to R.string.done, the id
		// passed to setTextButtonAction.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.done) {
			handleButtonClickAction();
			return;
		}
		super.onClick(v);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Unhandled replies to the list request (469) and the server search (470) are forwarded
		// with arg2 4 on error and 3 otherwise.
		if (!response.isHandled && (transaction.requestType == 469 || transaction.requestType == 470)) {
			mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || (msg.arg1 != 469 && msg.arg1 != 470)) {
			super.handleUI(msg);
			return;
		}
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		// Only the list request uses isRequestSent, so a search reply does not unblock paging.
		if (msg.arg1 == 469)
			isRequestSent = false;
		// An error shows its text when it is not blank and leaves the list as it is.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		// Both kinds of reply reset the adapter to the full cached list, but the typed text is
		// applied again only after a page load. A 470 reply is therefore shown without reapplying
		// the filter.
		adapter.setData(Cache.officeLocationListsLite);
		if (searchEdit.getText().length() > 0 && msg.arg1 == 469)
			adapter.getFilter().filter(searchEdit.getText().toString());
		// updateFooter may request the next page right away, so the whole list keeps loading page
		// by page until a short page arrives.
		updateFooter();
		setHeaderDecorator();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_CANCELED without any ids.
			setResult(RESULT_CANCELED);
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
