/*
 * Shows a paged list of office locations copied from Cache.officeLocationLists and asks the server
 * for more as the user scrolls to the end or pulls to refresh. Replies pass through cacheModified,
 * which forwards the unhandled list and details replies to the handler as message 1. In that
 * message arg1 is the request type, arg2 is 4 on error and 3 otherwise, and obj is the error text.
 * handleUI then clears the request flag, shows errors, and either rebuilds the list from the cache
 * or opens the details dialog the user asked for.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.LocationExtraInfoModel;
import com.ms.engage.model.OfficeLocationModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The office locations page of the company pages (extras "id", "name"). The locations come page by
 * page (request 459, Cache.officeLocationLists); each row shows the location's listed fields, and
 * a tap shows its details (request 460, detailsList) in a dialog.
 */
public class LocationScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Weak reference to this screen, passed to the request and UI helpers in place of the activity
	 * itself.
	 */
	protected WeakReference<LocationScreen> _instance;
	/**
	 * The adapter's own copy of the cached locations. It is refilled from the cache only when a
	 * 459 reply is handled, so the rows change only together with notifyDataSetChanged.
	 */
	private final ArrayList<OfficeLocationModel> locations = new ArrayList<>();
	private LocationsAdapter adapter;
	/**
	 * Number of the page to request next; it starts at 1 and goes back to 1 on refresh.
	 */
	private int page = 1;
	/**
	 * True while a list request (459) is in flight, so repeated scroll events send no duplicate
	 * request.
	 */
	private boolean isRequestSent;
	/**
	 * Id of the location whose details were requested; a 460 reply opens a dialog only while this
	 * is set.
	 */
	private String pendingDetailsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		setContentView(R.layout.location_screen);
		MAToolBar headerBar = new MAToolBar(_instance.get(), (Toolbar) findViewById(R.id.headerBar));
		String name = getIntent().getStringExtra("name");
		headerBar.setActivityName(name != null && !name.isEmpty() ? name : getString(R.string.str_location), _instance.get(), true);

		EmptyRecyclerView list = findViewById(R.id.location_screen_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setEmptyView(findViewById(R.id.location_screen_empty));
		adapter = new LocationsAdapter();
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// The next page is asked for at the end of a list whose last page was full.
				if (dy > 0 && !recyclerView.canScrollVertically(1)
						&& Cache.officeLocationLists.size() >= page * Constants.LOCATION_LIMIT_SIZE) {
					// Example: with a limit of 20 and page 1, 20 or more cached locations count as
					// a full page, so page 2 is requested next; 19 would mean the last page has
					// arrived.
					page++;
					sendRequest();
				}
			}
		});
		((SwipeRefreshLayout) findViewById(R.id.location_screen_refresh)).setOnRefreshListener(this);

		// Locations cached by an earlier visit show at once; the server is asked only when none
		// are cached.
		locations.addAll(Cache.officeLocationLists);
		if (locations.isEmpty())
			sendRequest();
	}

	/**
	 * Sends at most one list request at a time. handleUI clears the flag when the 459 reply is
	 * handled, whether it succeeded or failed.
	 */
	private void sendRequest() {
		if (isRequestSent)
			return;
		isRequestSent = true;
		RequestUtility.getOfficeLocation(_instance.get(), page, null);
	}

	@Override
	public void onRefresh() {
		// Refresh starts over from the first page and clears the in-flight flag first, so it sends
		// even while an earlier request is pending.
		page = 1;
		isRequestSent = false;
		sendRequest();
	}

	/** The row text: the listed fields with a value, one per line. */
	private static String describe(ArrayList<LocationExtraInfoModel> fields) {
		ArrayList<String> lines = new ArrayList<>();
		if (fields != null) {
			for (LocationExtraInfoModel field : fields) {
				Object value = field.getValue();
				// Fields whose value is null or prints as empty are skipped. A field with an empty
				// label shows only its value, while label "City" with value "Paris" gives "City:
				// Paris".
				if (value != null && !value.toString().isEmpty())
					lines.add(field.getLabel().isEmpty() ? value.toString() : field.getLabel() + ": " + value);
			}
		}
		// Null or empty fields give the empty string, which showDetails treats as details not yet
		// loaded.
		return TextUtils.join("\n", lines);
	}

	/**
	 * Empty details mean they have not been fetched: the id is remembered and the details are
	 * requested. The dialog then opens from handleUI when the 460 reply arrives.
	 */
	private void showDetails(OfficeLocationModel model) {
		String text = describe(model.getDetailsList());
		if (text.isEmpty()) {
			pendingDetailsId = model.getId();
			RequestUtility.getOfficeLocationDetails(_instance.get(), model.getId());
			return;
		}
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Only replies that the base class left unhandled are forwarded here.
		if (!response.isHandled && (transaction.requestType == 459 || transaction.requestType == 460)) {
			mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		// Any other message goes to the base handler.
		if (msg.what != 1 || (msg.arg1 != 459 && msg.arg1 != 460)) {
			super.handleUI(msg);
			return;
		}
		// The reply may arrive after the screen has closed, and then nothing is touched.
		if (!UiUtility.isActivityAlive(_instance.get()))
			return;
		((SwipeRefreshLayout) findViewById(R.id.location_screen_refresh)).setRefreshing(false);
		// Only the list request sets isRequestSent, so only its reply clears it.
		if (msg.arg1 == 459)
			isRequestSent = false;
		// On error, the text is shown only when it is not blank; the list and any pending details
		// id stay as they were.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		if (msg.arg1 == 459) {
			// The whole list is rebuilt from the cache rather than appended to, so the adapter
			// shows exactly what the cache holds.
			locations.clear();
			locations.addAll(Cache.officeLocationLists);
			adapter.notifyDataSetChanged();
		} else if (pendingDetailsId != null) {
			// The details are read back by the remembered id. The id is cleared before the dialog
			// opens, so a later 460 reply does not open it again.
			OfficeLocationModel model = Cache.officeLocationMaster.get(pendingDetailsId);
			pendingDetailsId = null;
			// showDetails is called here only with loaded details, so it shows the dialog and does
			// not start another request.
			if (model != null && !describe(model.getDetailsList()).isEmpty())
				showDetails(model);
		}
	}

	/**
	 * Sets isActivityPerformed before finishing, as the other exits of these screens do.
	 */
	protected void handleBackKey() {
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows each location as one text row built by describe from its data list; a tap passes that
	 * row's model to showDetails.
	 */
	private class LocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			// An empty anonymous holder is enough, because binding looks up the text view again
			// each time.
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			OfficeLocationModel model = locations.get(position);
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(describe(model.getDataList()));
			holder.itemView.setOnClickListener(v -> showDetails(model));
		}

		@Override
		public int getItemCount() {
			return locations.size();
		}
	}
}
